package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.PageData2;
import valneRen.data.RoleTable;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

public class CountryPage {

    static final String COUNTRY_KEY = "country";
    static byte pageReset = 0;
    static byte flowState = 0;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int panelWidth = TipDialog.panelWidth - 10;
    static int textPanelHeight;
    static int lineHeight = TipDialog.getFrameWidth(8);
    static int buttonWidth = CountryPage.scaleUnit * 2 + 40;
    static int popupWidth = CountryPage.scaleUnit * 2 + 60;
    static int lineHeight2 = ScriptGraphics.getFontHeight();
    static short[] recruitPaging;
    final static short[][] COUNTRY_BUTTONS = new short[][]{
    };
    public static boolean joinLoading;
    public static boolean dataRequesting;
    public static byte requitoolMode;
    public static byte armyGroup;
    static short[][] convertArmyIds;
    static int errorCode;
    public static int[] armyPanelIds = new int[]{115, 114, 113};
    static byte commandType;
    static int dutyIndex;
    static boolean dirty;
    static boolean allyDone;
    public static boolean armyOpen;
    static byte cancelSent;
    public static boolean dirty2;
    static byte illuStep;
    static int menuIndex;
    static final int SLOT_FIRST = 0;
    static final int SLOT_SECOND = 2;
    static final int SLOT_THIRD = 4;
    static final int SLOT_FOURTH = 6;
    static short[] listBounds;
    public static String memberNote = "";
    public static byte autoRefreshMode;
    public static String[] memberList;
    static int selectedIndex = -1;
    static String[] recruitNames;
    static byte[] mapKinds;
    static byte[] mapBytes;
    static String[] dutyNames;
    static byte[] dutyCounts;
    static String[][] dutyNames2;
    static short[][] dutyPoints;
    static String[][] dutyMembers;
    static byte[][] groupKinds;
    public static long enemyId;
    public static byte memberType;
    public static String enemyTitle;
    public static String enemyName;
    public static int posX;
    public static int posY;
    public static int[] enemyPages;
    public static String[] enemyEntries;
    public static long goldAmount;
    public static long foodAmount;
    public static long memberTroop;

    public static void showMemberPopup(int panelType) {
        String[] members2 = new String[]{"", "", "", "", ""};
        int[] memberPops2;
        memberPops2 = new int[]{2933, 2930, 2927, 2928, 2938};
        int i;
        ItemGroups.removeGroup("memberPop", true);
        for (i = 0; i < members2.length; i++) {
            CommandBuffer.remove(members2[i]);
        }
        CommandBuffer.addCommandWithText(members2[0], 7, memberPops2[0], memberPops2[0], "", popupWidth);
        CommandBuffer.addCommandWithText(members2[1], 7, memberPops2[1], memberPops2[1], "", popupWidth);
        CommandBuffer.addCommandWithText(members2[2], 7, memberPops2[2], memberPops2[2], "", popupWidth);
        CommandBuffer.addCommandWithText(members2[3], 7, memberPops2[3], memberPops2[3], "", popupWidth);
        CommandBuffer.addCommandWithText(members2[4], 7, memberPops2[4], memberPops2[4], "", popupWidth);
        int lineSpacing;
        lineSpacing = TipDialog.getFrameWidth(7) + 10;
        int menuPanelX;
        menuPanelX = (screenWidth - popupWidth) / 2;
        int menuPanelY;
        menuPanelY = (screenHeight - 4 * lineSpacing) / 2;
        int panelHeightTotal;
        panelHeightTotal = 4 * lineSpacing;
        if (ItemGroups.addMenuGroup("memberPop", menuPanelX, menuPanelY, popupWidth, panelHeightTotal) == 0) {
            if (panelType == 0) {
                ItemGroups.addItem("memberPop", members2[0]);
            } else if (panelType == 1) {
                ItemGroups.addItem("memberPop", members2[0]);
                ItemGroups.addItem("memberPop", members2[2]);
                ItemGroups.addItem("memberPop", members2[3]);
            } else if (panelType == 2) {
                ItemGroups.addItem("memberPop", members2[0]);
                ItemGroups.addItem("memberPop", members2[1]);
                ItemGroups.addItem("memberPop", members2[3]);
            }

            ItemGroups.addItem("memberPop", members2[4]);
        }
    }

    public static void loadMember(String key) {
        int result = DataStore.readInt2(key);
        TipDialog.setVisible(false);
        if (result == 0) {
            enemyId = DataStore.readLong2(key);
            memberType = DataStore.readByte2(key);
            enemyTitle = DataStore.readUTF2(key);
            enemyName = DataStore.readUTF2(key);
            memberNote = DataStore.readUTF2(key);
            posX = DataStore.readInt2(key);
            posY = DataStore.readInt2(key);
            if (memberType == 2) {
                if (enemyPages == null) {
                    enemyPages = new int[2];
                }

                enemyPages[0] = DataStore.readInt2(key);
                enemyPages[1] = DataStore.readInt2(key);
                int dutyCount = DataStore.readInt2(key);
                enemyEntries = new String[dutyCount];

                for (int i = 0; i < dutyCount; i++) {
                    enemyEntries[i] = DataStore.readUTF2(key);
                }
            } else {
                goldAmount = DataStore.readLong2(key);
                foodAmount = DataStore.readLong2(key);
                memberTroop = DataStore.readLong2(key);
            }

            menuIndex = 3;
            setCountryMode(memberType);
        } else {
            menuIndex = 0;
            TipDialog.showTip(TextLoader.getText(559, "", null));

            ListManager.clearItems("trends");
            sendNewsRequest(commandType, 1);
            if (commandType == 0) {
                dirty = true;
            } else if (commandType == 1) {
                allyDone = true;
            }
        }

        armyOpen = false;
    }

    public static int tickRequisition() {
        int result;
        int tipResult;
        if (pageReset == 0) {
            result = handleRequitoolInput();
            return result;
        } else {
            if (pageReset == 1) {
                result = updateRecruit2();
                if (result == 0) {
                    pageReset = 0;
                    showRequitool();
                }
            } else if (pageReset == 2) {
                result = updateIllu();
                if (result == 0) {
                    pageReset = 1;
                }
            } else if (pageReset == 3) {
                tipResult = TipDialog.pollTipAndClose();
                if (tipResult == 0) {
                    int index = ListManager.getCursor("requiArmy");
                    sendUseItemConvertArmy(armyGroup, convertArmyIds[armyGroup][index]);
                    TipDialog.showMessage(TextLoader.getText(340, "", null));
                    pageReset = 0;
                    showRequitool();
                } else if (tipResult == 1) {
                    pageReset = 1;
                }
            }

            result = -1;
            return result;
        }
    }

    public static void showAllyPopup(int type) {
        int index = 0;
        cancelSent = (byte) type;
        short[] allypops4;
        short[] allypops2;
        String[] allypops;
        if (cancelSent == 0) {
            allypops = new String[]{"release", "pop_return1"};
            allypops2 = new short[]{};
            allypops4 = new short[]{};
        } else if (cancelSent == 1) {
            allypops = new String[]{"checkadd", "ally", "pop_return2"};
            allypops2 = new short[]{};
            allypops4 = new short[]{};
        } else if (cancelSent == 2) {
            allypops = new String[]{"checkmyapl", "removeapply", "pop_return3"};
            allypops4 = new short[]{};
            allypops2 = new short[]{};
        } else if (cancelSent == 3) {
            allypops = new String[]{"checkallyapl", "agreeally", "rejust", "pop_return3"};
            allypops4 = new short[]{};
            allypops2 = new short[]{};
        } else {
            allypops4 = null;
            allypops2 = null;
            allypops = null;
        }

        int panelHeight = allypops.length * (TipDialog.getFrameWidth(7) + 10);
        ItemGroups.removeGroup("ally_pop", true);

        for (int i = 0; i < allypops.length; ++i) {
            CommandBuffer.remove(allypops[i]);
        }

        for (int i = 0; i < allypops.length; ++i) {
            CommandBuffer.addCommandWithText(allypops[i], 7, allypops2[i], allypops4[i], "", popupWidth);
        }

        int panelX = (screenWidth - popupWidth) / 2;
        int panelY = (screenHeight - panelHeight) / 2;
        if (ItemGroups.addMenuGroup("ally_pop", panelX, panelY, popupWidth, panelHeight) == 0) {
            for (; index < allypops.length; ++index) {
                ItemGroups.addItem("ally_pop", allypops[index]);
            }
        }

    }

    public static void loadJoinRequest(String key) {
        if (DataStore.readByte2(key) == 0) {
            selectedIndex = DataStore.readByte2(key);
            loadRecruitList(key);
        }

        joinLoading = false;
    }

    public static void refreshState() {
        if (pageReset == 0) {
            drawRequitool();
        } else if (pageReset == 1) {
            drawRecruitList2();
        } else if (pageReset == 2) {
            showIllustration(null, (short) 2659);
        } else if (pageReset == 3) {
            TipDialog.drawTipDialog();
        }
    }

    public static void showPrepareMember(int i) {
        int half;
        int gap;
        int y;
        autoRefreshMode = (byte) i;
        syncMemberList();
        String[] cmds = new String[]{"", "", "", ""};
        int[] icons;
        icons = new int[]{2612, -1, 2617, 2547};
        ItemGroups.removeGroup("prepareMem", true);
        CommandBuffer.addCommandWithText(cmds[0], 8, icons[0], icons[0], "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[1], 8, icons[1], icons[1], "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[2], 8, icons[2], icons[2], "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[3], 8, icons[3], icons[3], "", buttonWidth);
        if (ItemGroups.addGroup("prepareMem") == 0) {
            y = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight;
            half = TipDialog.panelX + 5;
            gap = (TipDialog.panelWidth - buttonWidth * 4 - 10) / 3;
            ItemGroups.addPositionedItem("prepareMem", cmds[0], half, y);
            ItemGroups.addPositionedItem("prepareMem", cmds[1], half + buttonWidth + gap, y);
            ItemGroups.addPositionedItem("prepareMem", cmds[2], half + (gap + buttonWidth) * 2, y);
            ItemGroups.addPositionedItem("prepareMem", cmds[3], half + (gap + buttonWidth) * 3, y);
        }

        ListManager.removeList("prepareMem");
        if (ListManager.addList("prepareMem", new short[]{}) == 0 && memberList != null) {
            for (y = 0; y < memberList.length; ++y) {
                ListManager.appendItem("prepareMem", lineHeight2 + 6);
            }
        }

    }

    static void loadRecruitList(String key) {
        recruitPaging = new short[2];
        recruitPaging[0] = DataStore.readShort2(key);
        recruitPaging[1] = DataStore.readShort2(key);
        int count = DataStore.readByte2(key);
        recruitNames = new String[count];
        mapKinds = new byte[count];
        mapBytes = new byte[count];

        int i;
        for (i = 0; i < count; i++) {
            recruitNames[i] = DataStore.readUTF2(key);
            mapKinds[i] = DataStore.readByte2(key);
            mapBytes[i] = DataStore.readByte2(key);
        }

        ListManager.clearItems("recruit");

        for (i = 0; i < recruitNames.length; i++) {
            ListManager.appendItem("recruit", lineHeight2 + 6);
        }
    }

    public static void showRequitool() {
        panelWidth = TipDialog.panelWidth - 10;
        textPanelHeight = TipDialog.bottomY - 20 - lineHeight - 165 - 6;
        String[] cmds = new String[]{""};
        int[] icons;
        icons = new int[]{2547};
        ItemGroups.removeGroup("requitool", true);
        CommandBuffer.addCommandWithText(cmds[0], 8, icons[0], icons[0], "", buttonWidth);
        if (ItemGroups.addGroup("requitool") == 0) {
            int lineSpacing = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight;
            ItemGroups.addPositionedItem("requitool", cmds[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, lineSpacing);
        }

        ListManager.removeList("requitool");
        short panelX = (short) (TipDialog.panelX + 5);
        short panelY = (short) (TipDialog.closeButtonY + 10 + textPanelHeight);
        short listWidth = (short) panelWidth;
        short panelHeight = 171;
        short[] rect;
        rect = new short[]{panelX, panelY, listWidth, panelHeight};
        if (ListManager.addList("requitool", rect) == 0) {
            for (int lineSpacing = 0; lineSpacing < armyPanelIds.length; ++lineSpacing) {
                ListManager.appendItem("requitool", 55);
            }
        }

        requitoolMode = 0;
    }

    static void sendJoinListRequest(int type) {
        DataStore.openOutput("reqCountryReqJoinList");
        DataStore.writeShort2("reqCountryReqJoinList", (short) type);
        byte[] output = DataStore.getOutputBytes("reqCountryReqJoinList");
        DataStore.closeOutput("reqCountryReqJoinList");
        PacketBuffer.addPacket((short) 5136, output);
    }

    public static void loadJoinSettings(String key) {
        byte result = DataStore.readByte2(key);
        byte index = DataStore.readByte2(key);
        selectedIndex = index;
        String message = DataStore.readUTF2(key);
        if (result == 0) {
            TipDialog.setVisible(false);
            showRecruitPanel(selectedIndex);
        } else {
            TipDialog.showTip(message);
        }
    }

    public static int handleRequitoolInput() {
        String selectedKey;
        int handled = 3;
        boolean confirmed = false;
        int tipState;
        int idx;
        int result;
        int dialogState = TipDialog.getTipState();
        if (dialogState == 0) {
            if (requitoolMode == 1) {
                if (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) {
                    if (ItemGroups.getSelectedIndex("requitool") == 0) {
                        requitoolMode = 0;
                        ScriptSystem.resetCounters();
                    }
                }
            }

            if (ScriptSystem.hasState(262144)) {
                TipDialog.resetTimer();
                tipState = ItemGroups.getFreeItemSlot("requitool");
                idx = tipState - 1;
                ItemGroups.setSelectedIndex("requitool", idx);
                ScriptSystem.resetCounters();
            }

            tipState = 2;
            if (requitoolMode == 1) {
                tipState = 3;
            }

            selectedKey = ItemGroups.moveSelection("requitool", tipState);
            if (selectedKey.endsWith("2")) {
                confirmed = true;
            } else if (selectedKey.endsWith("1")) {
                requitoolMode = 1;
                idx = -1;
                return idx;
            }

            if (requitoolMode != 0) {
                handled = 2;
            }

            tipState = ListManager.updateInput("requitool", handled);
            if (ListManager.getItemCount("requitool") > 0 || requitoolMode != 0) {
                idx = ListManager.getItemCount("requitool");
                if (tipState == idx && requitoolMode == 0) {
                    requitoolMode = 1;
                    ScriptSystem.resetCounters();
                } else if (tipState <= -100) {
                    requitoolMode = 0;
                } else if (tipState >= 10000) {
                    requitoolMode = 0;
                    confirmed = true;
                }
            }
        }

        if (dialogState == 2 || confirmed) {
            if (requitoolMode == 0) {
                if (ScriptState.getMaxTeam() <= 0) {
                    TipDialog.showTip(TextLoader.getText(341, "", null));
                } else {
                    idx = ListManager.getCursor("requitool");
                    if (idx == 0) {
                        requestCanConvertSoldiers(2);
                        initRequiPanel(2);
                    } else if (idx == 1) {
                        requestCanConvertSoldiers(1);
                        initRequiPanel(1);
                    } else if (idx == 2) {
                        requestCanConvertSoldiers(0);
                        initRequiPanel(0);
                    }

                    pageReset = 1;
                }
            } else if (requitoolMode == 1) {
                if (ItemGroups.getSelectedIndex("requitool") == 0) {
                    ItemGroups.removeGroup("requitool", true);
                    result = 0;
                    return result;
                }
            }
        }

        result = -1;
        return result;
    }

    static void sendJoinSetRequest(int type) {
        DataStore.openOutput("reqCountryReqJoinSet");
        DataStore.writeByte2("reqCountryReqJoinSet", (byte) type);
        byte[] output = DataStore.getOutputBytes("reqCountryReqJoinSet");
        DataStore.closeOutput("reqCountryReqJoinSet");
        PacketBuffer.addPacket((short) 5138, output);
    }

    public static void handleJoinResult2(String key) {
        byte result = DataStore.readByte2(key);
        byte listResult = DataStore.readByte2(key);
        if (listResult == 0) {
            loadRecruitList(key);
            TipDialog.setVisible(false);
        } else {
            TipDialog.showTip(TextLoader.getText(543, "", null));
        }

        if (result == 0) {
            flowState = 0;
            initManageLayout();
            BattleScreen.flushPending = true;
        } else if (errorCode == 0) {
            TipDialog.showTip(TextLoader.getText(560, "", null));
        } else if (errorCode == 1) {
            TipDialog.showTip(TextLoader.getText(561, "", null));
        } else if (errorCode == 2) {
            TipDialog.showTip(TextLoader.getText(562, "", null));
        } else if (errorCode == 3) {
            TipDialog.showTip(TextLoader.getText(563, "", null));
        } else {
            TipDialog.showTip(TextLoader.getText(558, "", null));
        }
    }

    public static void drawRequitool() {
        BattleScreen.showNoticeById((short) 2913);
        int x = TipDialog.panelX + 5;
        int y = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, x, y, panelWidth, textPanelHeight);
        String msg = TextLoader.getText(342, "", new String[][]{{"", "" + ScriptState.getMaxTeam()}});
        ScriptGraphics.setColor(3381657);
        ScriptGraphics.getWrappedTextHeight(msg, x + 5, y + 5, x + 5, y + 5, panelWidth - 10, textPanelHeight - 10);
        ItemGroups.drawGroup("requitool", requitoolMode == 1, true);
        short listX = ListManager.getStats("requitool")[0];
        short listY = ListManager.getStats("requitool")[1];
        short listWidth = ListManager.getStats("requitool")[2];
        short listHeight = ListManager.getStats("requitool")[3];
        if (ListManager.getItemCount("requitool") <= 0) {
            TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
            TipDialog.drawTextOutlined(TextLoader.getText(343, "", null), listX + 5, listY + 10, 8321219, 0, 0);
        } else {
            int itemHeight = ListManager.getStats("requitool")[5] / ListManager.getItemCount("requitool") - 3;
            short scroll = ListManager.getStats("requitool")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);

            for (int i = 0; i < ListManager.getItemCount("requitool"); i++) {
                int offset = ListManager.itemOffset("requitool", i);
                // only items inside the visible part of the list are drawn
                if (offset + itemHeight - scroll > 0 && offset - scroll <= listHeight) {
                    boolean selected = ListManager.getCursor("requitool") == i && requitoolMode == 0;
                    TipDialog.drawPanel(5, listX, listY + offset - scroll, listWidth, itemHeight);
                    int itemY = listY - scroll + offset;
                    short icon = TipDialog.getArrowIcon(PageData2.getSlotValue(armyPanelIds[i]), 0);
                    int imgwidth = ScriptResourceApi.getImageWidth(icon, 0);
                    ScriptResourceApi.drawImage(icon, listX + 3, (itemHeight - ScriptResourceApi.getImageHeight(icon, 0)) / 2 + itemY, 0);
                    TipDialog.drawText(TextLoader.getText(344, "", new String[][]{{"", PageData2.getName(armyPanelIds[i])}, {"", "" + RoleTable.sumRoleValues((long) armyPanelIds[i])}}), imgwidth + (listX + 10), itemY + (itemHeight - lineHeight2) / 2, 0, 13421772);
                    if (selected) {
                        TipDialog.drawPanel(3, listX - 2, offset + listY - 3 - scroll, listWidth + 4, itemHeight + 6);
                    }
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            TipDialog.drawCenteredText(listX, listY + listHeight, 10, listWidth, "", false);
        }
    }

    static void sendVagrantListRequest(int type) {
        DataStore.openOutput("reqCountryVagrantList");
        DataStore.writeShort2("reqCountryVagrantList", (short) type);
        byte[] output = DataStore.getOutputBytes("reqCountryVagrantList");
        DataStore.closeOutput("reqCountryVagrantList");
        PacketBuffer.addPacket((short) 5146, output);
    }

    public static void loadPointData(String key) {
        byte loadResult = DataStore.readByte2(key);
        int j;
        if (loadResult == 0) {
            byte dutyCount = DataStore.readByte2(key);
            dutyNames = new String[dutyCount];
            dutyCounts = new byte[dutyCount];
            dutyNames2 = new String[dutyCount][];
            dutyPoints = new short[dutyCount][];
            dutyMembers = new String[dutyCount][];
            groupKinds = new byte[dutyCount][];

            int itemCount;
            int k;
            for (j = 0; j < dutyCount; ++j) {
                dutyNames[j] = DataStore.readUTF2(key);
                dutyCounts[j] = DataStore.readByte2(key);
                itemCount = DataStore.readByte2(key);
                dutyNames2[j] = new String[itemCount];
                dutyPoints[j] = new short[itemCount];
                dutyMembers[j] = new String[itemCount];
                groupKinds[j] = new byte[itemCount];

                for (k = 0; k < itemCount; ++k) {
                    dutyPoints[j][k] = DataStore.readShort2(key);
                    dutyNames2[j][k] = DataStore.readUTF2(key);
                    byte hasMember = DataStore.readByte2(key);
                    if (hasMember == 0) {
                        dutyMembers[j][k] = DataStore.readUTF2(key);
                        groupKinds[j][k] = DataStore.readByte2(key);
                    }
                }
            }

            ListManager.clearItems("point");

            if (dutyNames != null) {
                for (j = 0; j < dutyNames.length; ++j) {
                    ListManager.appendItem("point", lineHeight2);
                }
            }

            ListManager.removeList("dutymana");
            if (ListManager.addList("dutymana", new short[]{}) == 0 && dutyPoints != null && dutyPoints[dutyIndex] != null) {
                for (k = 0; k < dutyPoints[dutyIndex].length; ++k) {
                    ListManager.appendItem("dutymana", lineHeight2 + 6);
                }
            }
        }

        dataRequesting = false;
    }

}
