package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.ItemTable;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.net.PacketBuffer;

public class ProfileSync
{
    static byte[] buffer;

    static short[][] heroStats;

    static long fiefId;

    static byte pendingAction;

    static boolean recruitListReady;

    static byte generalTab;

    public static String commandName;

    public static byte generalKind;

    public static byte generalLevel;

    public static boolean configEnabled;

    public static short[] configValues;

    static final byte PAGE_ID = 17;

    public static short configShort;

    public static long generalKey;
    public static byte mode2;
    public static byte activeState;

    static byte listMode;

    static long channelTime;

    static long[] cityTimes;

    static byte addPointType;

    static byte dropFlag;

    static int exchangeResult;

    public static long[] generalIds;

    static String[] generalNames3;

    static short[] valueTable;

    static final byte SUB_PAGE_ID = 6;

    static long[] idList;
    static String[] buttonLabels;
    static byte[] heroLevels;
    static short[] costList2;
    static final int screenWidth = ScriptUtil.getScreenWidth();

    static final int lineHeight = ScriptGraphics.getLineHeight();
    static int panelWidth2 = 0;
    static int panelHeight2 = 0;
    static int contentHeight    = 0;

    static int buttonHeight = TipDialog.getFrameWidth(8);

    static int buttonWidth = 40 + 2 * unitSize;

    static int popupWidth = 60 + 2 * unitSize;
    static byte lastMode = 0;

    static short generalIconId = 2126;
    static byte growMode   = 0;

    static short[] outerBounds = new short[4];
    static short[] listRowPos;

    static short[] firstButtonRect;
    static short[] skillTextBuf;

    static short[] leftActionRect;

    static short[] rightActionRect;

    static short[] centerActionRect;
    static short[][] generalIconsC = new short[10][];

    static void drawRecruitPage() {

        BattleScreen.showNoticeById((short)2766);
        int item20Count = RoleTable.sumRoleValues(20l);
        int item172Count = RoleTable.sumRoleValues(172l);
        int item364Count = RoleTable.sumRoleValues(364l);
        TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, panelWidth2, panelHeight2);
        if (item20Count > 0) {
            TipDialog.drawCenteredFrame(listRowPos[0], listRowPos[1], 8, listRowPos[2], 2899, growMode == 1);
        } else {
            TipDialog.drawCenteredFrame(listRowPos[0], listRowPos[1], 8, listRowPos[2], 2560, growMode == 1);
        }
        if (item172Count > 0) {
            TipDialog.drawCenteredFrame(firstButtonRect[0], firstButtonRect[1], 8, firstButtonRect[2], 2899, growMode == 0);
        } else {
            TipDialog.drawCenteredFrame(firstButtonRect[0], firstButtonRect[1], 8, firstButtonRect[2], 2560, growMode == 0);
        }

        TipDialog.drawCenteredFrame(skillTextBuf[0], skillTextBuf[1], 8, skillTextBuf[2], item364Count > 0 ? 2899 : 2560, growMode == 6);
        TipDialog.drawCenteredFrame(leftActionRect[0], leftActionRect[1], 8, leftActionRect[2], 2889, growMode == 3);
        TipDialog.drawCenteredFrame(rightActionRect[0], rightActionRect[1], 8, rightActionRect[2], 2547, growMode == 4);
        TipDialog.drawCenteredFrame(centerActionRect[0], centerActionRect[1], 8, centerActionRect[2], 7967, growMode == 4);
        TipDialog.drawCenteredText(TipDialog.panelX, rightActionRect[1] - 5, 10, panelWidth2 + 5, "", false);
        String[] labels = {TextLoader.getText(1209, "", (String[][]) null) + "", TextLoader.getText(1810, "", (String[][]) null) + "", TextLoader.getText(1210, "", (String[][]) null), TextLoader.getText(1211, "", (String[][]) null), "" + ItemTable.getName(364) + ""};
        String[] values = new String[]
            {GeneralCache.getEntryList(0).length + "/" + Role.getRoleNumMax(), TipDialog.formatDuration((long) (int) Role.getFlushPrepRsRemainTime()), item172Count + TextLoader.getText(858, "", (String[][]) null), item20Count + TextLoader.getText(858, "", (String[][]) null), item364Count + TextLoader.getText(858, "", (String[][]) null)};
        ScriptGraphics.setColor(3381657);
        ScriptGraphics.drawText(labels[0] + values[0], TipDialog.panelX + 10, TipDialog.closeButtonY + 8, 0);
        ScriptGraphics.drawText(labels[1] + values[1], TipDialog.panelX + panelWidth2 - ScriptGraphics.getTextWidth(labels[1] + values[1]), TipDialog.closeButtonY + 8, 0);
        ScriptGraphics.drawText(labels[2] + values[2], TipDialog.panelX + 10, TipDialog.closeButtonY + 5 + panelHeight2 / 4, 0);
        ScriptGraphics.drawText(labels[3] + values[3], TipDialog.panelX + 10, TipDialog.closeButtonY + 5 + panelHeight2 * 2 / 4, 0);
        ScriptGraphics.drawText(labels[4] + values[4], TipDialog.panelX + 10, TipDialog.closeButtonY + 5 + panelHeight2 * 3 / 4, 0);

        int listY = 10 + panelHeight2 + TipDialog.closeButtonY;
        int listX = TipDialog.panelX + 5;
        ListManager.drawList("itemlist_recruit", TipDialog.panelX + TipDialog.panelWidth - 10, listY, contentHeight);
        if (ListManager.getItemCount("itemlist_recruit") <= 0) {
            TipDialog.drawPanel(5, TipDialog.panelX + 5, listY, panelWidth2, contentHeight);
            String emptyText = recruitListReady ? TextLoader.getText(1212, "", (String[][]) null) : TextLoader.getText(1213, "", (String[][]) null);
            TipDialog.drawTextOutlined(emptyText, TipDialog.panelX + 10, listY + 5, 8321219, 0, 0);

        } else {
            short scrollY = ListManager.getStats("itemlist_recruit")[4];
            int rowHeight = ListManager.getStats("itemlist_recruit")[5] / ListManager.getItemCount("itemlist_recruit") - 3;
            int[] clip = ScriptGraphics.getClip();

            ScriptGraphics.setClip(TipDialog.panelX, listY, panelWidth2, contentHeight);
            for (int index = 0; index < ListManager.getItemCount("itemlist_recruit"); ++index) {
                int itemY = ListManager.getItemSize("itemlist_recruit", index);
                // only rows that are at least partly inside the visible list area are drawn
                if (itemY - scrollY < contentHeight && itemY - scrollY + rowHeight > 0) {
                    drawGeneralRow(index, listX, itemY + listY - scrollY, ListManager.getStats("itemlist_recruit")[2], rowHeight);
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        ScriptGraphics.setColor(8321219);
    }

    static void requestFamousList(int page) {
        DataStore.beginPacket("reqGeneralFamousList");
        DataStore.writeShort("reqGeneralFamousList", (short) page);
        byte[] data = DataStore.toBytes("reqGeneralFamousList");
        DataStore.endPacket("reqGeneralFamousList");
        PacketBuffer.addPacket((short)4720, data);
    }

    public static void applyRecruitResult2(String key) {
        byte result = DataStore.readByte(key);
        long generalId = DataStore.readLong(key);
        DataStore.readShort(key);
        DataStore.readShort(key);
        short tag = DataStore.readShort(key);
        short extra = DataStore.readShort(key);

        int index = GeneralCache.indexOfEntry(0, generalId);
        long slotKey = GeneralCache.getKeyR(0, index);
        SlotTable.setValue(slotKey, generalId);
        SlotTable.setTag(slotKey, tag);
        SlotTable.setExtra(slotKey, extra);
        if (result == 1) {
            int pageIndex = PageDataStore.indexOfId(GeneralCache.getKeyQ(0, index));
            byte effectCount = DataStore.readByte(key);

            byte[] effectIds = new byte[effectCount];
            int[] effectValues = new int[effectCount];
            for (int i = 0; i < effectCount; ++i) {
                effectIds[i] = DataStore.readByte(key);
                effectValues[i] = DataStore.readInt(key);
            }

            PageDataStore.setEffectIds(pageIndex, effectIds);
            PageDataStore.setEffectValues(pageIndex, effectValues);
        }

        if (result == 1) {
            TipDialog.visible = false;
            if (initLayoutFlagCheck() == 1 && dropFlag == 0) {
                dropFlag = 1;
            }

            if (dropFlag == 1) {
                BattleView.resetState2();
                BattleView.selectFief(GeneralCache.getKeyQ(0, RoleManager.currentItemId));
                BattleView.selectTab(2);
                SceneManager.setScene(12);
            } else {
                loadPageData(lastMode);
                markDirty();
            }
        } else {

            TipDialog.showTip(TextLoader.getText(1348, "", (String[][]) null));
            initSoldierLists();
            pendingAction = 2;
        }

    }

    public static String pollGeneralTab() {
        if (PanelManager.handlePanelInput("comGeneral", generalTab == 0 ? 3 : 2) == 2 || PanelManager.getPanelRect("comGeneral")[3] >= PanelManager.getPanelRect("comGeneral")[7] && generalTab == 0) {
            generalTab = 1;
            ScriptSystem.resetCounters();
        }

        if (generalTab == 1 && ItemGroups.getSelectedIndex("comGeneral") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
            generalTab = 0;
            ScriptSystem.resetCounters();
        }

        if (ScriptSystem.hasState(262144)) {
            generalTab = 1;
            TipDialog.resetTimer();
            ItemGroups.selectItem("comGeneral", "comGeneral_return");
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(131072)) {
            generalTab = 1;
            TipDialog.resetTimer();
            ItemGroups.selectItem("comGeneral", "comGeneral_recruit");
            ScriptSystem.resetCounters();
        }

        String selected = ItemGroups.moveSelection("comGeneral", generalTab == 1 ? 3 : 2);
        return selected.endsWith("2") ? selected.substring(0, selected.length() - 1) : "";
    }

    public static void setScrollOffset(int value) {
        exchangeResult = value;
    }

    public static void loadGeneralList(String key) {
        DataStore.readByte(key);
        DataStore.readString(key);
        Role.setFlushGeneralTime(DataStore.readLong(key) + SceneManager.getTimeMillis());
        RoleTable.loadRoles(key);
        int count = DataStore.readByte(key);
        idList = new long[count];
        buttonLabels = new String[count];
        heroLevels = new byte[count];
        costList2 = new short[count];
        buffer = new byte[count];
        heroStats = new short[count][5];
        for (int i = 0; i < count; ++i) {
            idList[i] = DataStore.readLong(key);
            buttonLabels[i] = DataStore.readString(key);
            heroLevels[i] = DataStore.readByte(key);
            heroStats[i][4] = (short) DataStore.readByte(key);
            costList2[i] = DataStore.readShort(key);
            buffer[i] = DataStore.readByte(key);
            heroStats[i][0] = DataStore.readShort(key);
            heroStats[i][1] = DataStore.readShort(key);
            heroStats[i][2] = DataStore.readShort(key);
            heroStats[i][3] = DataStore.readShort(key);
        }

        TipDialog.visible = false;
        if (addPointType == 1) {
            WorldMapScene.sceneState = 1;
            WorldMapScene.nextSceneTask = 10;
        } else {
            BattleView.pendingAction2 = 4;
        }
        pendingAction = 1;
        initLayout3();
    }

    public static void drawGeneralInfo3() {
        BattleScreen.showNoticeById((short) 5976);
        ItemGroups.drawGroup("comGeneral", generalTab == 1, false);
        int left = TipDialog.panelX + 5;
        int top = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, left, top, panelWidth2, panelHeight2);
        left += 5;
        top += 5;
        short iconId = configShort;
        int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
        int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
        String suffix = configEnabled ? "(" + TextLoader.getText(1219, "", (String[][]) null) + ")" : "";
        ScriptResourceApi.drawImage(iconId, left, top, 0);

        TipDialog.drawTextAt(commandName + suffix, left + iconWidth + 5, top + 3, 0, 16383799);
        TipDialog.drawTextAt(TextLoader.getText(1220, "", (String[][]) null) + ":" + GeneralCache.getKindName(generalKind), left + iconWidth + 5, iconHeight / 2 + top, 0, 13421772);
        top += iconHeight + 5;
        TipDialog.drawCenteredText(left - 2, top - 2, 10, panelWidth2 - 4, "", false);

        PanelManager.showPanel("comGeneral", left + panelWidth2 - 15, top + 3, panelHeight2 - iconHeight - 20);
        int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(left, top - 3, panelWidth2, panelHeight2 - iconHeight - 20);
        int rowY = top - PanelManager.getPanelRect("comGeneral")[5];
        short[] rowIcons = {};
        String[] labels = {TextLoader.getText(223, "", (String[][]) null) + ":", TextLoader.getText(1995, "", (String[][]) null) + ":", TextLoader.getText(1221, "", (String[][]) null) + ":", TextLoader.getText(1222, "", (String[][]) null) + ":", TextLoader.getText(1223, "", (String[][]) null) + ":", TextLoader.getText(1224, "", (String[][]) null) + ":"};
        String[] values = {"" + TextLoader.getText(2267, "", new String[][] {{"", "" + (int) generalLevel}}), "" + (int) configValues[0], "" + (int) configValues[1], "" + (int) configValues[2], "" + (int) configValues[3], "" + (int) configValues[4]};
        for (int row = 0; row < labels.length; ++row) {
            short rowIcon = rowIcons[row];
            TipDialog.drawTextAt(labels[row], left + 0 + 3, lineHeight * row + rowY - 3, 0, 3381657);
            TipDialog.drawTextAt(values[row], 0 + (ScriptGraphics.getTextWidth(labels[row]) + left) + 3, lineHeight * row + rowY, 0, 8321219);
        }

        int textY = rowY + values.length * lineHeight;
        ScriptGraphics.setColor(3328089);
        ScriptGraphics.getWrappedTextHeight(TextLoader.getText(1225, "", (String[][]) null) + "\n" + TextLoader.getText(1218, "", (String[][]) null), left, textY, left, top, panelWidth2 - 20, panelHeight2 - iconHeight - 20);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    public static void handleRecruitReply(String key) {
        byte result = DataStore.readByte(key);
        if (result == 0) {
            GeneralCache.mergeEntries(0, key);
        }
        if (result == 0) {
            TipDialog.visible = false;
            BattleView.pendingAction2 = 0;

            showInfoOrDefault(lastMode);
        } else if (result == 1) {
            TipDialog.showTip(TextLoader.getText(1349, "", (String[][]) null));
            growMode = 2;

        } else {
            TipDialog.showTip(TextLoader.getText(943, "", (String[][]) null));
            growMode = 2;
        }
    }

    public static int processPrisonAction() {
        int result = 0;
        if (GeneralCache.indexOfEntry(mode2, generalKey) < 0) {
            TipDialog.showTip(TextLoader.getText(2076, "", (String[][]) null));
        } else if (activeState == 0) {
            result = drawRecruitPageFlag();
        } else {
            int choice;
            if (activeState == 2) {
                choice = handleResumeMenu();
                if (choice == 0) {
                    activeState = 0;
                } else if (choice == 1) {
                    if (BattleView.rewardAmount > Role.getCoin()) {
                        activeState = 0;
                        TipDialog.showTip(TextLoader.getText(201, "", (String[][]) null));
                    } else {
                        BattleView.sendPrisonerLure(4664, fiefId, generalKey, 0);
                        TipDialog.showMessageText(TextLoader.getText(1226, "", (String[][]) null));
                    }
                } else if (choice == 2) {
                    if (BattleView.rewardAmountAlt > UserSession.getLastLoginTime()) {
                        activeState = 0;
                        TipDialog.showTip(TextLoader.getText(2098, "", (String[][]) null));
                    } else {
                        BattleView.sendPrisonerLure(4664, fiefId, generalKey, 1);
                        TipDialog.showMessageText(TextLoader.getText(1226, "", (String[][]) null));
                    }
                }

            } else if (activeState == 3) {
                choice = TipDialog.pollTipAndClose();
                if (choice == 0) {
                    BattleView.sendPrisonerLure(4667, fiefId, generalKey, 0);
                    TipDialog.showMessageText(TextLoader.getText(1227, "", (String[][]) null));
                    activeState = 0;
                } else if (choice == 1) {
                    activeState = 0;
                }
            } else if (activeState == 4) {
                choice = handleResumeMenu();
                if (choice == 0) {
                    activeState = 0;
                } else if (choice == 1) {
                    if (BattleView.rewardAmount > Role.getCoin()) {
                        activeState = 0;
                        TipDialog.showTip(TextLoader.getText(201, "", (String[][]) null));
                    } else {
                        BattleView.sendPrisonerLure(4660, fiefId, generalKey, 0);
                        TipDialog.showMessageText(TextLoader.getText(1228, "", (String[][]) null));
                    }
                } else if (choice == 2) {
                    if (BattleView.rewardAmountAlt > UserSession.getLastLoginTime()) {
                        activeState = 0;
                        TipDialog.showTip(TextLoader.getText(2098, "", (String[][]) null));
                    } else {
                        BattleView.sendPrisonerLure(4660, fiefId, generalKey, 1);
                        TipDialog.showMessageText(TextLoader.getText(1228, "", (String[][]) null));
                    }
                }
            } else if (activeState == 5) {
                choice = TipDialog.pollTipAndClose();
                if (choice == 0) {
                    BattleView.sendPrisonerLure(4662, fiefId, generalKey, 0);
                    TipDialog.showMessageText(TextLoader.getText(1229, "", (String[][]) null));
                    activeState = 0;
                } else if (choice == 1) {
                    activeState = 0;
                }
            }
            result = -1;
        }
        return result;
    }

    public static void loadPrisonEntry(String key) {
        DataStore.readByte(key);
        RoleTable.loadRoles(key);
        if (DataStore.readByte(key) == 0) {
            GeneralCache.loadEntries(0, key);
        } else {
            GeneralCache.mergeEntries(0, key);
        }

        TipDialog.setVisible(false);
        loadPageData(lastMode);
    }

    public static void updatePrisonState() {
        if (activeState == 0) {
            drawPrisonPanel();
        } else if (activeState == 2) {
            drawResumeWindow();
        } else if (activeState == 3) {
            TipDialog.drawTipDialog();
        } else if (activeState == 4) {
            drawResumeWindow();
        } else if (activeState == 5) {
            TipDialog.drawTipDialog();
        }

    }

    public static void loadPrisonList(String key) {
        if (DataStore.readByte(key) == 0) {
            GeneralCache.loadSubEntries(key);
        } else {
            GeneralCache.mergeEntries(0, key);
        }
        cityTimes = GeneralCache.getSubEntries(channelTime);
    }

    static void initPrisonPage() {
        String[] labels = {"", "", "", "", ""};
        panelWidth2 = TipDialog.panelWidth - 10;
        panelHeight2 = TipDialog.bottomY - 15 - buttonHeight;
        ItemGroups.addGroup("GeneralPrison", true);
        CommandBuffer.addCommandWithText(labels[0], 8, 3221, 3221, "", popupWidth);
        CommandBuffer.addCommandWithText(labels[1], 8, 3212, 3212, "", popupWidth);
        CommandBuffer.addCommandWithText(labels[2], 8, 2547, 2547, "", buttonWidth);
        CommandBuffer.addCommandWithText(labels[3], 8, 2593, 2593, "", buttonWidth);
        CommandBuffer.addCommandWithText(labels[4], 8, 2595, 2595, "", buttonWidth);

        if (ItemGroups.getItemCount("GeneralPrison") == 0) {
            int buttonY = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;

            if (mode2 == 0) {
                ItemGroups.addPositionedItem("GeneralPrison", labels[0], TipDialog.panelX + 5, buttonY);
                ItemGroups.addPositionedItem("GeneralPrison", labels[1], (screenWidth - popupWidth) / 2, buttonY);
            } else {
                ItemGroups.addPositionedItem("GeneralPrison", labels[3], TipDialog.panelX + 5, buttonY);
                ItemGroups.addPositionedItem("GeneralPrison", labels[4], (screenWidth - buttonWidth) / 2, buttonY);
            }

            ItemGroups.addPositionedItem("GeneralPrison", labels[2], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, buttonY);
        }

        PanelManager.removePanel("GeneralPrison");
        PanelManager.addPanel("GeneralPrison", new short[] {});
        int rangeHeight = lineHeight * 15;
        PanelManager.setRange("GeneralPrison", TipDialog.panelWidth - 25, rangeHeight);
        listMode = 1;
    }

    public static void applyRecruitOutcome(String key) {
        boolean success = DataStore.readBoolean(key);
        String message = DataStore.readString(key);
        if (DataStore.readByte(key) == 0) {
            GeneralCache.loadSubEntries(key);
            GeneralCache.loadEntries(0, key);
        } else {
            GeneralCache.mergeEntries(0, key);
        }

        RoleTable.loadRoles(key);
        SlotTable.load(key);

        cityTimes = GeneralCache.getSubEntries(channelTime);
        if (success) {
            if (dropFlag == 1) {
                if (generalIds == null) {
                    loadPageData((byte) 1);
                }

                TipDialog.setVisible(false);
                RoleManager.resetSelection();
                RoleManager.menuState = 6;
                RoleManager.showNotice(message);
            } else if (dropFlag == 0) {
                TipDialog.showTipWithType(message, 1);
                TipDialog.setVisible(true);
            }
        } else if (dropFlag == 1) {
            RoleManager.menuState = 8;
            TipDialog.showTipWithType(message, 1);
            TipDialog.setVisible(true);
        } else if (dropFlag == 0) {
            TipDialog.showTip(message);
            TipDialog.setVisible(true);
        }

    }


}
