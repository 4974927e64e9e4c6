package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.data.ScenarioTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;

public class ClanManaFlow {
    static final int lineHeight = ScriptGraphics.getLineHeight();
    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final byte STATE_MEMBER = 0;
    static final byte STATE_KING_WITH_MEMBERS = 1;
    static final byte STATE_KING_EMPTY = 2;
    static final byte STATE_CODE_B = 4;
    static final byte MODE_MEMBER = 0;
    static final byte MODE_KING = 1;
    static final byte MENU_MENTOR = 0;
    static final byte MENU_STUDENT = 1;
    static short[] bounds2;
    static int bufferIntA;
    static byte bufferByteB;
    static boolean bufferFlag;
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int bottomMargin = Painter.getButtonHeight(8);
    static int buttonWidth = ClanManaFlow.margin * 2 + 40;
    static short gap;
    static byte defaultMode;
    static String selectedName;
    static int bottomPad = ClanManaFlow.margin * 2 + 60;
    static boolean deleting, cancelFlag;
    public static long[] itemIds;
    static String currentName;
    public static boolean kingReady;
    static String chatInput = "";
    static boolean chatOpened;
    static void setMode(int mode){
        defaultMode = (byte) mode;
    }
    static void drawKingPanel(int mode) {
        defaultMode = (byte) mode;
        panelWidth = Painter.contentWidth - 10;
        panelHeight = Painter.contentHeight - 20 - bottomMargin * 2;
        gap = 4;

        int btnCount = 16;
        String[] btnKey = {
            "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", ""
        };
        short[] btnId = { };
        String[] PermissionKey = {
            "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", ""
        };

        ItemGroups.removeGroup("kinginfo", true);
        for (int i = 0; i < btnCount; i++) {
            CommandBuffer.addCommandWithText(btnKey[i], 8, btnId[i], btnId[i], PermissionKey[i], buttonWidth);
        }
        if (ItemGroups.addGroup("kinginfo") == 0) {
            if (defaultMode == MODE_MEMBER) {
                ItemGroups.addPositionedItem("kinginfo", btnKey[0], Painter.contentX + panelWidth - buttonWidth, Painter.contentY + 10 + lineHeight * 5);
                ItemGroups.addPositionedItem("kinginfo", btnKey[1], Painter.contentX + panelWidth - buttonWidth, Painter.contentY + 10 + lineHeight * 5 + bottomMargin);
                ItemGroups.addPositionedItem("kinginfo", btnKey[2], Painter.contentX + panelWidth - buttonWidth, Painter.contentY + 10 + lineHeight * 5 + bottomMargin * 2);
                ItemGroups.addPositionedItem("kinginfo", btnKey[3], Painter.contentX + panelWidth - buttonWidth, Painter.contentY + 10 + lineHeight * 5 + bottomMargin * 3);
                int startX = Painter.contentX + 5;
                int startY = Painter.areaY + Painter.areaHeight - 10 - bottomMargin * 2;
                int buttonGap = (Painter.contentWidth - buttonWidth * 4 - 10) / 3;
               
                ItemGroups.addPositionedItem("kinginfo", btnKey[5], startX, startY);
                if (ScenarioTable.getMentorState() == STATE_KING_EMPTY || ScenarioTable.getMentorState() == -1) {
                    ItemGroups.addPositionedItem("kinginfo", btnKey[6], startX + buttonGap + buttonWidth, startY);
                    ItemGroups.addPositionedItem("kinginfo", btnKey[7], startX + (buttonWidth + buttonGap) * 2, startY);
                }else if (ScenarioTable.getMentorState() ==  STATE_MEMBER) {
                    if (ScenarioTable.getStatusOf(currentName) == 0) {
                        ItemGroups.addPositionedItem("kinginfo", btnKey[14], (screenWidth - buttonWidth) / 2, startY);
                    } else {
                        ItemGroups.addPositionedItem("kinginfo", btnKey[7], (screenWidth - buttonWidth) / 2, startY);
                    }
                } else if (ScenarioTable.getMentorState() == STATE_KING_WITH_MEMBERS) {
                }
                ItemGroups.addPositionedItem("kinginfo", btnKey[8], startX + (buttonWidth + buttonGap) * 3, startY);
               
                startY += bottomMargin + 5;
                 buttonGap = (Painter.contentWidth - buttonWidth * 4 - 10) / 3;
               
                ItemGroups.addPositionedItem("kinginfo", btnKey[9], startX, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[10], startX + buttonGap + buttonWidth, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[15], startX + (buttonWidth + buttonGap) * 2, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[11], startX + (buttonWidth + buttonGap) * 3, startY);
                
               if (deleting) {
            if (ScenarioTable.getMentorState() == STATE_KING_WITH_MEMBERS) {
                ItemGroups.setSelectedIndex("kinginfo", 6);
            } else if (ScenarioTable.getMentorState() == STATE_MEMBER) {
                ItemGroups.setSelectedIndex("kinginfo", 7);
            } else {
                ItemGroups.setSelectedIndex("kinginfo", 8);
            }
            deleting = false;
        }if(cancelFlag){
            ItemGroups.setSelectedIndex("kinginfo", 7);
            cancelFlag = false;
        }
            } else if (defaultMode == MODE_KING) {
                ItemGroups.addPositionedItem("kinginfo", btnKey[0], Painter.contentX + panelWidth - buttonWidth, Painter.contentY + 10 + lineHeight * 5);
                ItemGroups.addPositionedItem("kinginfo", btnKey[1], Painter.contentX + panelWidth - buttonWidth, Painter.contentY + 10 + lineHeight * 5 + bottomMargin);
                ItemGroups.addPositionedItem("kinginfo", btnKey[2], Painter.contentX + panelWidth - buttonWidth, Painter.contentY + 10 + lineHeight * 5 + bottomMargin * 2);
                ItemGroups.addPositionedItem("kinginfo", btnKey[3], Painter.contentX + panelWidth - buttonWidth, Painter.contentY + 10 + lineHeight * 5 + bottomMargin * 3);
                int startX = Painter.contentX + 5;
                int startY = Painter.areaY + Painter.areaHeight - 5 - bottomMargin;
                int buttonGap = (Painter.contentWidth - buttonWidth * 3 - 10) / 2;
                ItemGroups.addPositionedItem("kinginfo", btnKey[12], startX, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[13], startX + buttonGap + buttonWidth, startY);
                ItemGroups.addPositionedItem("kinginfo", btnKey[11], startX + (buttonWidth + buttonGap) * 2, startY);
            }
        }
        PanelManager.removePanel("kinginfo");
        PanelManager.addPanel("kinginfo", new short[] { (short) (Painter.contentX + 5), (short) (Painter.contentY + 5), (short) (Painter.contentWidth), (short) (panelHeight) });
        PanelManager.setRange("kinginfo", Painter.contentWidth, lineHeight * 14 + 10);
    }
    
     public static void draw() {
        if (bufferFlag) {
            Painter.drawFrame(5, bounds2[0], bounds2[1], bounds2[2], bounds2[3]);
            Painter.drawString(TextLoader.getText(1045, "", null), bounds2[0] + 5, bounds2[1] + 10, 0x7EF8C3, 0, 0);
        } else {
            String groupName = "shitu";

            ItemGroups.drawGroup(groupName, bufferByteB == 2 && bufferIntA == 0, false);
            if (ScenarioTable.getMentorState() == STATE_KING_EMPTY) {
                short startX = bounds2[0];
                int startY = bounds2[1] + bounds2[3] / 2;
                Painter.drawFrame(5, startX, startY, bounds2[2], bounds2[3] / 2);
                ScriptGraphics.setColor(0x339999);
                int centerX = (screenWidth - bottomPad - 5) / 2;
                int lineSpace = ((bounds2[3] / 2 - bottomMargin * 3) / 4);
                int sw = Painter.getSymbolWidth(5);
                int gap2 = Painter.getSymbolHeight(5);
                int dragonWidth = ScriptResourceApi.getImageWidth(2900, 0);
                int dragonHeight = ScriptResourceApi.getImageHeight(2900, 0);
                // icon, then the value framed by symbols 14 and 15
                int startGap = (bottomPad + 30 - (dragonWidth + 3 + sw * 2 + 4)) / 2;
                ScriptResourceApi.drawImage(2854, centerX + startGap, bounds2[1] + lineSpace + (bottomMargin - dragonHeight) / 2, 0);
                Painter.drawSymbol(14, 5, centerX + startGap + dragonWidth + 3, bounds2[1] + lineSpace + (bottomMargin - gap2) / 2);
                Painter.drawNumber(5, ScenarioTable.getLevelValue(), -1, centerX + startGap + dragonWidth + 3 + sw + 2, bounds2[1] + lineSpace + (bottomMargin - gap2) / 2, true);
                Painter.drawSymbol(15, 5, centerX + startGap + dragonWidth + 3 + sw * 2 + 4, bounds2[1] + lineSpace + (bottomMargin - gap2) / 2);
                ScriptResourceApi.drawImage(2900, centerX + startGap, bounds2[1] + lineSpace * 2 + bottomMargin + (bottomMargin - dragonHeight) / 2, 0);
                Painter.drawSymbol(14, 5, centerX + startGap + dragonWidth + 3, bounds2[1] + lineSpace * 2 + bottomMargin + (bottomMargin - gap2) / 2);
                Painter.drawNumber(5, ScenarioTable.getPowerValue(), -1, centerX + startGap + dragonWidth + 3 + sw + 2, bounds2[1] + lineSpace * 2 + bottomMargin + (bottomMargin - gap2) / 2, true);
                Painter.drawSymbol(15, 5, centerX + startGap + dragonWidth + 3 + sw * 2 + 2, bounds2[1] + lineSpace * 2 + bottomMargin + (bottomMargin - gap2) / 2);
                ScriptGraphics.drawWrappedText(TextLoader.getText(1048, "", null), startX + 5, startY + 5, startX + 5, startY + 5, bounds2[2] - 10, bounds2[3] / 2 - 10);
            } else {
                if (ScenarioTable.getMentorState() == STATE_KING_WITH_MEMBERS) {
                    short startX = bounds2[0];
                    short startY = bounds2[1];
                    int imgWidth = ScriptResourceApi.getImageWidth(3489, 0);
                    ScriptResourceApi.drawImage(3492, startX, startY + (imgWidth - 25) / 2, 0);
                    startY += 25;
                    Painter.drawFrame(5, startX, startY, bounds2[2], 30);
                    if (bufferByteB == MENU_MENTOR) {
                        Painter.drawFrame(3, startX - 2, startY - 2, bounds2[2] + 4, 34);
                    }
                    String kingName = ScenarioTable.getMentorName();
                    String clanName = ScenarioTable.getMentorClanName();
                    int clanLevel = ScenarioTable.getMentorClanLevel();
                    String info = "  " + (ScenarioTable.getMentorStatus() == 0 ? TextLoader.getText(222, "", null) : TextLoader.getText(221, "", null))+" ("+clanName+" "+TextLoader.getText(2267, "", new String[][]{{"", clanLevel + ""}})+")";
                    Painter.drawString(kingName, startX + 5, startY + (30 - lineHeight) / 2, 0x7EF8C3, 0, 0);
                    Painter.drawString(info, ScriptGraphics.getTextWidth(kingName) + (startX + 15) - 5, startY + (30 - lineHeight) / 2, 0x339999, 0, 0);

                    startY += 30;
                    startX += ScriptResourceApi.getImageWidth(3489, 0);
                    // student count out of at most 30
                    Painter.drawColoredString((itemIds==null?0:itemIds.length) + "/" + 30, startX + 5, startY + (30 - lineHeight) / 2, 0, 0xF9FF37);
                    ScriptResourceApi.drawImage(3489, bounds2[0], startY + (imgWidth - 25) / 2, 0);
                } else if (ScenarioTable.getMentorState() == STATE_MEMBER) {
                    short startX = bounds2[0];
                    short startY = bounds2[1];
                    int imgHeight = ScriptResourceApi.getImageHeight(3489, 0);
                    int imgWidth = ScriptResourceApi.getImageWidth(3489, 0);
                    Painter.drawColoredString((itemIds==null?0:itemIds.length) + "/" + 30, startX + imgWidth + 5, startY + (25 - FontInfo.fontHeight) / 2, 0, 0xF9FF37);
                    ScriptResourceApi.drawImage(3489, startX, startY + (25 - imgHeight) / 2, 0);
                }
                if (ListManager.getBounds(groupName) != null) {
                    short startX = ListManager.getBounds(groupName)[0];
                    short startY = ListManager.getBounds(groupName)[1];
                    short width = ListManager.getBounds(groupName)[2];
                    short height = ListManager.getBounds(groupName)[3];
                    if (ListManager.getCount(groupName) > 0 && !kingReady) {
                        ListManager.drawScrollBar(groupName, startX + width, startY, height);
                        int lineSpace = ListManager.getBounds(groupName)[5] / ListManager.getCount(groupName)-3;
                        short pageInterval = ListManager.getBounds(groupName)[4];
                        int[] oldClip = ScriptGraphics.getClip();
                        ScriptGraphics.setClip(startX, startY-3, width, height);
                        try {
                            for (int index = 0; index < ListManager.getCount(groupName); index++) {
                                int p = ListManager.getItemOffset(groupName, index);
                                // only rows that are at least partly visible
                                if (p + lineSpace - pageInterval > 0 && (p - pageInterval <= height)) {
                                    boolean selected = (ListManager.getSelectedIndex(groupName) == index && bufferByteB == MENU_STUDENT && bufferIntA == 0);
                                    Painter.drawFrame(5, startX, startY + p - pageInterval, width, lineSpace);
                                    p -= pageInterval;
                                    String name=ScenarioTable.getName((byte) 3, itemIds[index]);
                                    String clanName=ScenarioTable.getClanName((byte) 3, itemIds[index]);
                                    int clanLevel=ScenarioTable.getClanLevel((byte) 3, itemIds[index]);
                                    String info = "  " + (ScenarioTable.getStatus((byte) 3, itemIds[index])== 0 ? TextLoader.getText(222, "", null) : TextLoader.getText(221, "", null))+" ("+clanName+" "+TextLoader.getText(2267, "", new String[][]{{"", clanLevel + ""}})+")";
                                    String level=TextLoader.getText(1050, "", null)+""+TextLoader.getText(2267, "", new String[][]{{"", (int)ScenarioTable.getLevel(itemIds[index]) + ""}});
                                    String distribute="   "+TextLoader.getText(2608, "", null)+""+(ScenarioTable.getContribution(itemIds[index]));
                                    name=name+info+level+distribute;
                                     RollField.draw("StudentInfo", name, startX + 5, startY + p +(lineSpace-lineHeight)/2, width-10, width-10 < ScriptGraphics.getTextWidth(name), 0x7EF8C3);
                                    if (selected) {
                                        Painter.drawFrame(3, startX - 2, startY + p - 3, width + 4, lineSpace + 6);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
                    } else {
                        Painter.drawFrame(5, startX, startY, width, height);
                        Painter.drawString(bufferFlag ? TextLoader.getText(219, "", null) : TextLoader.getText(1049, "", null), startX + 5, startY + 10, 0x7EF8C3, 0, 0);
                    }
                }

            }
        }
    }
      public static void handleResult(String onId) {
        byte result = DataStore.readByte2(onId);
        byte type = DataStore.readByte2(onId);
        ScenarioTable.load(onId);

        byte ID = DataStore.readByte2(onId);
        if (ID == 1) {
            applyPhaseData(MODE_MEMBER, onId);
        } else if (ID == 2) {
            applyPhaseData(MODE_KING, onId);
        }

        if (result == 0) {
            if (type == 0 || type == 2) {
               Painter.showMessage(TextLoader.getText(1109, "", null));
            } else {
                Painter.setLoading(false);
                if (type == 7) {
                    itemIds = ScenarioTable.getIdList(3);
                    openTudiPage();
                    showMentorPanel();
                }
            }
        } else {

            Painter.showMessage(result == -1 ? TextLoader.getText(1110, "", null) :
                    (result == -2 ? TextLoader.getText(566, "", null):result == -3 ?TextLoader.getText(558, "", null):
                    (result == -4 ? TextLoader.getText(1111, "", null) :
                    (result == -5 ? TextLoader.getText(1112, "", null) :
                    (result == -6 ? TextLoader.getText(1113, "", null) :
                    (result == -15 ? TextLoader.getText(1114, "", null) :
                    (result == -7 ? TextLoader.getText(1115, "", null) :
                    (result == -8 ? TextLoader.getText(1116, "", null) :
                    (result == -9 ? TextLoader.getText(1117, "", null) :
                    (result == -10 ? TextLoader.getText(1118, "", null) :
                    (result == -12 ? TextLoader.getText(1119, "", null) :
                    (result == -13 ? TextLoader.getText(1120, "", null) :
                    (result == -11 ? TextLoader.getText(1121, "", null) :
                    (result == -14 ? TextLoader.getText(1122, "", null) :
                    (result == -16 ? TextLoader.getText(1123, "", null) :
                    (result == -17 ? TextLoader.getText(1124, "", null) :
                    (result == -18 ? TextLoader.getText(1125, "", null) :
                    TextLoader.getText(558, "", null)
                    )))))))))))))))));
        }
    }

    public static void handleReply(String onId) {
        byte result = DataStore.readByte2(onId);
        byte type = DataStore.readByte2(onId);
        String text = DataStore.readUTF2(onId);
        if (type == 1) {
            ScenarioTable.load(onId);
            allocNameTables();
            applyPhaseData(2, onId);
        } else if (type == 2) {
            ScenarioTable.load(onId);
        } else if (type == 3) {
            allocNameTables();
            applyPhaseData(2, onId);
        }
        requestClanReqList(2);
        chatOpened = true;
        if (result == 0) {
            if (type == 0) {
                Painter.showMessage(TextLoader.getText(1109, "", null));
            } else {
                Painter.setLoading(false);
            }
        } else {
            Painter.showMessage(text);
        }
    }

}
