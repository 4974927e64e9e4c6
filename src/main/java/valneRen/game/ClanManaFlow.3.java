package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.ScenarioTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

// This file is one excerpt of the ClanManaFlow class. It covers the mail panel,
// the army list, relation handling, clan data storage and a few state helpers.
// Members declared in other excerpts that this excerpt uses are listed below.
// Used here, declared in other parts:
//   static int margin
//   public static void clearAllCaches()
//   public static void initLayout()
//   static void showBroMana(int slot)
//   static void setMode(int mode)
public class ClanManaFlow {
    static String pendingName;
    static byte   nextState;
    static int    applyChoice;
    static byte   applyMode;
    static byte   applyState;
    static byte   memberState;
    static boolean listDirty;
    static short[]  bounds;
    static byte   masterIndex;
    static byte   masterIndex2;
    static boolean active;
    static final byte MODE_CONFIRM = 3;
    public static byte kingState;
    public static boolean dirty;
    static byte    kingMode;
    public static long[] itemIds;
    public static byte kingStep;
    public static byte kingPhase;
    public static short[] greetButtonRect;
    public static short[] deleteButtonRect;
    public static short[] inviteButtonRect;
    static boolean chatOpened;
    static byte broIndex;
    static String chatInput = "", brotherName = "";
    static byte nameState;
    static byte[][] cachedBytes;
    static String[][] cachedNames;
    static boolean pendingFlag;
    static long[][] clanIds;
    static byte[][] clanLevels;
    static String[][] clanTags;
    static short chatX, chatY;
    static long[][] broSlots;
    static String[][] itemTitles;
    static byte[][] itemKinds;
    static byte dataA;
    static byte dataB;
    static long dataTime;
    static short dataShortA, dataShortB, dataShortC;
    static long[] cityIds;
    static int[] cityStatA;
    static int[] cityStatB;
    static int[] cityStatC;
    static int[] cityStatD;
    static String currentName;
    static long inviteId;
    static byte flagA, flagB, flagC;
    static String countryName, countryCode;
    static long friendCount;
    static int intT;
    static String kingTitle, armyGroupName;
    static byte armyGroupId;
    static long labelTimeC;
    static short labelShort;
    static byte byteZ;
    private static short[]     abilityShorts;
    private static long[]      abilityLongs;
    private static int[]       abilityIntsA;
    private static int[]       abilityIntsB;
    static byte bufferByte;
    static short[] bufferShortsB;
    static short[] bounds2;
    static int bufferIntB;
    static String selectedName;
    static final int screenWidth   = ScriptUtil.getScreenWidth();
    static final int screenHeight  = ScriptUtil.getScreenHeight();
    static final int lineHeight    = ScriptGraphics.getLineHeight();
    static int panelWidth          = 0;
    static int panelHeight         = 0;
    static int bottomMargin        = Painter.getHeight(8);
    static int buttonWidth         = ClanManaFlow.margin * 2 + 40;
    static int bottomPad           = ClanManaFlow.margin * 2 + 60;
    static final short[][] cmdTable   = {};
    static byte stateDefault       = 0;
    public static int handleMailInput() {
        int returnValue = 0;
        String mailContent = ScriptSystem.getLabel("mailCont");
        if (!mailContent.equals("") && !mailContent.equals(chatInput)) {
            chatInput = mailContent;
            Palette.needsRepaint = true;
        }
        String mailTitle = ScriptSystem.getLabel("");
        if (!mailTitle.equals("") && !mailTitle.equals(brotherName)) {
            brotherName = mailTitle;
            Palette.needsRepaint = true;
        }
        if (ScriptSystem.hasState(131072)) {
            Painter.prepareSelection();
            ItemGroups.setSelectedIndex("mail", 2);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            Painter.prepareSelection();
            ItemGroups.setSelectedIndex("mail", ItemGroups.getFreeItemSlot("mail") - 1);
            ScriptSystem.resetCounters();
        }
        if (ItemGroups.moveSelection("mail", 3).endsWith("2")) {
            byte selected = ItemGroups.getSelectedIndex("mail");
            if (selected == 0) {
                ScriptSystem.createLabel("", TextLoader.getText(1661, "", (String[][])null), brotherName, 0, 0, 100, 0, false);
            } else if (selected == 1) {
                ScriptSystem.createLabel("mailCont", TextLoader.getText(170, "", (String[][])null), chatInput, 0, 0, 100, 0, false);
            } else if (selected == 2) {
                ItemGroups.removeGroup("mail", true);
                returnValue = 1;
                return returnValue;
            } else if (selected == 3) {
                ItemGroups.removeGroup("mail", true);
                return returnValue;
            }
        }
        returnValue = -1;
        return returnValue;
    }
    public static void drawMailPanel() {
        int headerHeight = Painter.getHeight(9);
        Painter.drawTitleBar((screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2, 9, panelWidth, 2601, false);
        Painter.drawBox(4, (screenWidth - panelWidth) / 2, (screenHeight - panelHeight) / 2 + headerHeight, panelWidth, panelHeight - headerHeight);
        Painter.drawBox(5, chatX + 5, chatY + headerHeight + 5, panelWidth - 10, panelHeight - headerHeight - 15 - bottomMargin);
        ItemGroups.drawSelectedGroup("mail", true);
        int x = chatX + 10;
        int y = chatY + headerHeight + 5;
        int rowGap = (panelHeight - headerHeight - 15 - bottomMargin - 75) / 4;
        Painter.drawText(TextLoader.getText(169, "", (String[][])null) + "" + pendingName, x, y + rowGap, 0, 3381657);
        Painter.drawText(TextLoader.getText(1661, "", (String[][])null) + "" , x, rowGap * 2 + y + 25 + (25 - lineHeight) / 2, 0, 3381657);
        Painter.drawText(TextLoader.getText(170, "", (String[][])null) + "", x, y + rowGap * 3 + 50 + (25 - lineHeight) / 2, 0, 3381657);
        if (!brotherName.equals("")) {
            int tx = ItemGroups.getItemX("mail", "mail_inputTitle");
            int ty = ItemGroups.getItemY("mail", "mail_inputTitle");
            Painter.drawTextClipped(brotherName, tx, ty - (lineHeight - Painter.getHeight(11)) / 2, panelWidth / 2, 16383799);
        }
        if (!chatInput.equals("")) {
            int tx = ItemGroups.getItemX("mail", "mail_inputCont");
            int ty = ItemGroups.getItemY("mail", "mail_inputCont");
            Painter.drawTextClipped(chatInput, tx, ty - (lineHeight - Painter.getHeight(11)) / 2, panelWidth / 2, 16383799);
        }
    }
    public static int updateNameState() {
        int result;
        if (nameState == 0) {
            result = handleArmyInput();
        } else {
            if (nameState == 2) {
                if (getNameResult() == 0) {
                    nameState = 0;
                }
            } else if (nameState == 3 && Painter.updateDialog() == 1) {
                nameState = 0;
            }
            result = -1;
        }
        return result;
    }
    public static void drawNameState() {
        if (nameState == 0) {
            drawArmyList();
        } else if (nameState == 2) {
            noopAlt();
        }
    }
    public static void setupArmyList() {
        String[] labels = {"", ""};
        ItemGroups.removeGroup("armyact", true);
        CommandBuffer.addCommandWithText(labels[0], 8, 2640, 2640, "", bottomPad);
        CommandBuffer.addCommandWithText(labels[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("armyact") == 0) {
            ItemGroups.addPositionedItem("armyact", labels[0], Painter.contentX + 5, Painter.contentY + Painter.contentHeight - 5 - bottomMargin);
            ItemGroups.addPositionedItem("armyact", labels[1], Painter.contentX + Painter.contentWidth - 5 - buttonWidth, Painter.contentY + Painter.contentHeight - 5 - bottomMargin);
        }
        ListManager.removeList("armyact");
        if (ListManager.addList("armyact", new short[] { }) == 0 && clanIds != null && clanIds[kingState] != null) {
            for (int idx = 0; idx < clanIds[kingState].length; idx++) {
                ListManager.appendItem("armyact", 30);
            }
        }
        kingMode = 0;
    }
    public static int handleArmyInput() {
        int defaultIndex = 3;
        int state = Painter.getInputState();
        if (state == 0) {
            if (kingMode == 1) {
                byte selected = ItemGroups.getSelectedIndex("armyact");
                if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && selected == 0) {
                    kingMode = 0;
                    ScriptSystem.resetCounters();
                }
            }
            if (ScriptSystem.hasState(131072)) {
                kingMode = 1;
                Painter.prepareSelection();
                ItemGroups.setSelectedIndex("armyact", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                kingMode = 1;
                Painter.prepareSelection();
                ItemGroups.setSelectedIndex("armyact", ItemGroups.getFreeItemSlot("armyact") - 1);
                ScriptSystem.resetCounters();
            }
            String choice = ItemGroups.moveSelection("armyact", kingMode == 1 ? 3 : 2);
            if (choice.endsWith("2")) {
                state = 2;
            } else if (choice.endsWith("1")) {
                kingMode = 1;
            }
            int newIndex = ListManager.updateInput("armyact", kingMode != 0 ? 2 : defaultIndex);
            if (ListManager.getItemCount("armyact") <= 0 && kingMode == 0) {
                kingMode = 1;
            } else if (newIndex == ListManager.getItemCount("armyact") && kingMode == 0) {
                kingMode = 1;
                ScriptSystem.resetCounters();
            } else if (newIndex <= -100) {
                kingMode = 0;
            } else if (newIndex >= 10000) {
                kingMode = 0;
                state = 2;
            }
        }
        if (state == 2) {
            if (kingMode == 0) {
                ListManager.getCursor("armyact");
            } else if (kingMode == 1) {
                byte selected = ItemGroups.getSelectedIndex("armyact");
                if (selected == 1) {
                    ItemGroups.removeGroup("armyact", true);
                    ListManager.removeList("armyact");
                    return 0;
                } else if (selected == 0) {
                    Painter.showTip(TextLoader.getText(284, "", (String[][])null));
                }
            }
        }
        return -1;
    }
    public static void drawArmyList() {
        Palette.drawTitle(TextLoader.getText(1077, "", (String[][])null));
        ItemGroups.drawGroup("armyact", kingMode == 1, false);
        short left = ListManager.getStats("armyact")[0];
        short top  = ListManager.getStats("armyact")[1];
        short width = ListManager.getStats("armyact")[2];
        short height = ListManager.getStats("armyact")[3];
        if (ListManager.getItemCount("armyact") > 0 && !dirty) {
            ListManager.drawList("armyact", left + width, top, height);
            int rowHeight = ListManager.getStats("armyact")[5] / ListManager.getItemCount("armyact") - 3;
            short scrollTop = ListManager.getStats("armyact")[4];
            int[] savedClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(left, top - 3, width, height);
            for (int row = 0; row < ListManager.getItemCount("armyact"); row++) {
                int rowY = ListManager.itemOffset("armyact", row);
                if (rowY + rowHeight - scrollTop > 0 && rowY - scrollTop <= height) {
                    int isCursor = ListManager.getCursor("armyact") == row && kingMode == 0 ? 1 : 0;
                    Painter.drawBox(5, left, top + rowY - scrollTop, width, rowHeight);
                    int textY = top + rowY - scrollTop;
                    int iconId;
                    if (clanLevels[kingState][row] == 0) {
                        iconId = 1993;
                    } else {
                        iconId = 1994;
                    }
                    int imageH = ScriptResourceApi.getImageHeight(iconId, 0);
                    int imageW = ScriptResourceApi.getImageWidth(iconId, 0);
                    String rowText = clanTags[kingState][row];
                    ScriptResourceApi.drawImage(iconId, left + 5, (rowHeight - imageH) / 2 + textY, 0);
                    Painter.drawTextClipped(rowText, left + 10 + imageW, textY, width - 15 - imageW, 8321219);
                    if (isCursor != 0) {
                        textY -= 3;
                        Painter.drawBox(3, left - 2, textY, width + 4, rowHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        } else {
            Painter.drawBox(5, left, top, width, height);
            Painter.drawTextArea(dirty ? TextLoader.getText(1078, "", (String[][])null) : TextLoader.getText(5, "", (String[][])null), left + 5, top + 10, 8321219, 0, 0);
        }
    }
    public static void noop() {
    }
    public static int getNameResult() {
        return -1;
    }
    public static void noopAlt() {
    }
    public static void layoutRelation() {
        (new String[1])[0] = "relation_delete";
        kingPhase = (byte)bufferIntB;
        if (kingPhase == 0) {
            greetButtonRect = new short[]{(short)(bufferShortsB[0] + bottomPad + 5), (short)(bufferShortsB[1] + bufferShortsB[3] + 3), (short)buttonWidth, (short)bottomMargin};
            deleteButtonRect = new short[]{bufferShortsB[0], (short)(bufferShortsB[1] + bufferShortsB[3] + 3), (short)bottomPad, (short)bottomMargin};
        } else {
            greetButtonRect  = new short[]{bufferShortsB[0], (short)(bufferShortsB[1] + bufferShortsB[3] + 3), (short)bottomPad, (short)bottomMargin};
            if (kingPhase == 1) {
                inviteButtonRect = new short[]{(short)(bufferShortsB[0] + bufferShortsB[2] / 2 - buttonWidth / 2), (short)(bufferShortsB[1] + bufferShortsB[3] + 3), (short)buttonWidth, (short)bottomMargin};
            }
        }
        int rowHeight = 30;
        if (kingPhase == 2) {
            rowHeight = lineHeight * 2 + 6;
        }
        ListManager.removeList("relation");
        if (ListManager.addList("relation", new short[]{bounds2[0], bounds2[1], bounds2[2], bounds2[3]}) == 0 && itemIds != null) {
            for (int row = 0; row < itemIds.length; row++) {
                ListManager.appendItem("relation", rowHeight);
            }
        }
        kingStep = 0;
    }
    public static void init() {
        ClanManaFlow.clearAllCaches();
        bufferByte = 0;
        ClanManaFlow.initLayout();
        Palette.setVisible(false);
    }
    public static void setMenuTab(int tab) {
        bufferIntB = -1;
        TabBar.setSelectedIndex("maimenu", tab);
    }
    static void loadTable(int index, String storeName) {
        short count = DataStore.readShort2(storeName);
        broSlots[index] = new long[count];
        itemTitles[index] = new String[count];
        itemKinds[index]= new byte[count];
        cachedBytes[index] = new byte[count];
        cachedNames[index] = new String[count];
        for (int row = 0; row < count; row++) {
            broSlots[index][row] = DataStore.readLong2(storeName);
            itemTitles[index][row] = DataStore.readUTF2(storeName);
            DataStore.readShort2(storeName);
            itemKinds[index][row]= DataStore.readByte2(storeName);
            cachedBytes[index][row] = DataStore.readByte2(storeName);
            cachedNames[index][row] = DataStore.readUTF2(storeName);
        }
        if (index == 0) {
            ScenarioTable.setPhase(broSlots[index].length);
        } else if (index == 1) {
            ScenarioTable.setSubPhase(broSlots[index].length);
        } else if (index == 2) {
            ScenarioTable.setVariant(broSlots[index].length);
        }
        pendingFlag = true;
        if (index == broIndex) {
            chatOpened = false;
            showBroMana(index);
        }
    }
    public static void openAccountByRole(long roleId) {
        Account.setRoleId(roleId);
        Account.open(1);
    }
    static void sendRoleInfoRequest(long roleId, String roleName) {
        ClanManaFlow.setMode(0);
        DataStore.openOutput("reqRoleInfo");
        if (roleName != null) {
            DataStore.writeByte2("reqRoleInfo", (byte)1);
            DataStore.writeUTF2("reqRoleInfo", roleName);
        } else {
            DataStore.writeByte2("reqRoleInfo", (byte)0);
            DataStore.writeLong2("reqRoleInfo", roleId);
        }
        byte[] body = DataStore.getOutputBytes("reqRoleInfo");
        DataStore.closeOutput("reqRoleInfo");
        PacketBuffer.addPacket((short)4384, body);
        ClanManaFlow.resetStateFlag();
    }
    public static void sendCountryMemberCtrl(long id, String name, int op) {
        DataStore.openOutput("reqCountryMemberCtrl");
        if (name != null) {
            DataStore.writeByte2("reqCountryMemberCtrl", (byte)1);
            DataStore.writeUTF2("reqCountryMemberCtrl", name);
        } else {
            DataStore.writeByte2("reqCountryMemberCtrl", (byte)0);
            DataStore.writeLong2("reqCountryMemberCtrl", id);
        }
        DataStore.writeByte2("reqCountryMemberCtrl", (byte)op);
        byte[] body = DataStore.getOutputBytes("reqCountryMemberCtrl");
        DataStore.closeOutput("reqCountryMemberCtrl");
        PacketBuffer.addPacket((short)5120, body);
    }
    public static void sendActRoleRelation(long id, String name, int relation, int action) {
        DataStore.openOutput("ReqActRoleRelation");
        if (name != null) {
            DataStore.writeByte2("ReqActRoleRelation", (byte)1);
            DataStore.writeUTF2("ReqActRoleRelation", name);
        } else {
            DataStore.writeByte2("ReqActRoleRelation", (byte)0);
            DataStore.writeLong2("ReqActRoleRelation", id);
        }
        DataStore.writeByte2("ReqActRoleRelation", (byte)relation);
        DataStore.writeByte2("ReqActRoleRelation", (byte)action);
        byte[] body = DataStore.getOutputBytes("ReqActRoleRelation");
        DataStore.closeOutput("ReqActRoleRelation");
        PacketBuffer.addPacket((short)4386, body);
    }
    public static void updateAbilityById(long id, short shortValue, long longValue) {
        if (cityIds != null) {
            for (int idx = 0; idx < cityIds.length; idx++) {
                if (id == cityIds[idx]) {
                    abilityShorts[idx] = shortValue;
                    abilityLongs[idx] = longValue;
                    return;
                }
            }
        }
    }
    public static void updateCityStats(long id, int[] statsCD, int[] statsAB, int[] abilityPair) {
        if (cityIds != null) {
            for (int idx = 0; idx < cityIds.length; idx++) {
                if (id == cityIds[idx]) {
                    cityStatC[idx] = statsCD[0];
                    cityStatD[idx] = statsCD[1];
                    cityStatA[idx] = statsAB[0];
                    cityStatB[idx] = statsAB[1];
                    abilityIntsA[idx] = abilityPair[0];
                    abilityIntsB[idx] = abilityPair[1];
                    return;
                }
            }
        }
    }
    public static void openMailPanel(String name) {
        pendingName = name;
        String[] labels = {"", "", "", ""};
        int headerHeight = Painter.getHeight(9);
        panelWidth = Painter.contentWidth * 3 / 4;
        panelHeight = Painter.viewHeight * 3 / 4;
        chatX = (short)((screenWidth - panelWidth) / 2);
        chatY = (short)((screenHeight - panelHeight) / 2);
        int rowGap = (panelHeight - headerHeight - 15 - bottomMargin - 75) / 4;
        ItemGroups.removeGroup("mail", true);
        CommandBuffer.addCommandWithText(labels[0], 11, -1, -1, "", panelWidth / 2);
        CommandBuffer.addCommandWithText(labels[1], 11, -1, -1, "", panelWidth / 2);
        CommandBuffer.addCommandWithText(labels[2], 8, 2833, 2833, "", buttonWidth);
        CommandBuffer.addCommandWithText(labels[3], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("mail") == 0) {
            ItemGroups.addPositionedItem("mail", labels[0], chatX + 10 + ScriptGraphics.getTextWidth(""), chatY + headerHeight + 5 + rowGap * 2 + 25 + (25 - Painter.getHeight(11)) / 2);
            String secondLabel = labels[1];
            int textX = chatX + 10 + ScriptGraphics.getTextWidth("");
            int rowY = chatY + headerHeight + 5 + rowGap * 3 + 50;
            ItemGroups.addPositionedItem("mail", secondLabel, textX, (25 - Painter.getHeight(11)) / 2 + rowY);
            ItemGroups.addPositionedItem("mail", labels[2], chatX + 10, chatY + panelHeight - 5 - bottomMargin);
            ItemGroups.addPositionedItem("mail", labels[3], chatX + panelWidth - 5 - buttonWidth, chatY + panelHeight - 5 - bottomMargin);
        }
    }
    public static void setClanInfo(String currentName1, byte flagA1, long inviteId1, byte flagB1, byte flagC1, String countryName1, String countryCode1,
                                   long friendCount1, int intT1, String kingTitle1, long labelTimeC1, short labelShort1, byte byteZ1, byte dataA1,
                                   long dataTime1, byte dataB1, String armyGroupName1, byte armyGroupId1, short dataShortA1, short dataShortB1, short dataShortC1) {
        currentName = currentName1;
        inviteId = inviteId1;
        flagA = flagA1;
        flagB = flagB1;
        flagC = flagC1;
        countryName = countryName1;
        countryCode = countryCode1;
        friendCount = friendCount1;
        intT = intT1;
        kingTitle = kingTitle1;
        labelTimeC = labelTimeC1;
        labelShort = labelShort1;
        byteZ = byteZ1;
        dataA = dataA1;
        dataTime = dataTime1;
        dataB = dataB1;
        armyGroupName = armyGroupName1;
        armyGroupId = armyGroupId1;
        dataShortA = dataShortA1;
        dataShortB = dataShortB1;
        dataShortC = dataShortC1;
    }
    static void setStateFlag(boolean enabled) {
        if (enabled) {
            stateDefault = 1;
        } else {
            stateDefault = -1;
        }
    }
    static void resetStateFlag() {
        stateDefault = 0;
    }
    static int getStateFlag() {
        return stateDefault;
    }
    static void sendStatePacket() {
        PacketBuffer.addPacket((short)6157, new byte[] {0});
    }
}
