package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.GeneralCache;
import valneRen.data.TextLoader;
import valneRen.data.UnitStats;
import valneRen.game.comUI.ButtonGroup;
import valneRen.game.comUI.CommandItem;
import valneRen.game.comUI.InfoPanel;
import valneRen.game.comUI.ItemList;
import valneRen.net.PacketBuffer;

public class ProfileSync {
    public static short headerX = 0;
    static final String labelNameKey = "general_labelname";
    static int scrollOffset;
    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final int screenHeight = ScriptUtil.getScreenHeight();
    static int unitSize = (screenWidth * 3) / 240;
    static int buttonHeight = Painter.getUiSize(8);
    static int buttonWidth = (unitSize * 2) + 40;
    static int popupWidth = (unitSize * 2) + 60;
    public static long generalKey;
    public static byte mode2;
    public static short panelX;
    public static short panelY;
    public static short panelWidth;
    public static short panelHeight;
    public static String panelTitle;
    static short[] costList2;
    static long channelTime;
    static long[] cityTimes;
    static byte cityKind;
    static String[] generalRowNames;
    static short[] outerBounds = new short[4];
    static short[] buttonBoundsF = new short[4];
    public static long[] famousGeneralIds;
    public static String[] generalNames;
    public static byte[] generalGenders;
    public static byte[] generalFactions;
    public static short[] generalIcons;
    public static String[] generalFactions2;
    public static String[] generalBios;
    public static byte[] generalGrades;
    public static String[] generalTags;
    public static short currentGeneralIndex = 0;
    public static short[] generalRanks;
    public static byte[] generalLoyalty;
    public static long[] generalExpA;
    public static long[] generalExpB;
    public static short[] generalAttackValues;
    public static short[] generalDefenseValues;
    public static short[] generalGrowth;
    public static short[] generalCommandValues;
    public static short[] generalSpeedValues;
    public static short[] attackVals;
    public static short[] generalLuckValues;
    public static short[] defenseVals;
    public static short[] generalItemSlots;
    public static short[] generalBondValues;
    static byte growMode = 0;
    static short[] listBounds;
    static int pageIndex = 0;
    static short[][][] frameSetsA = new short[10][][];
    static int itemListState;
    static int selectedGeneral;
    static int commonListResult;
    static int infoComResult;
    static byte currentState = 0;
    static int itemHeight;
    static byte STATE_WAIT_CHANGE = 2;
    static byte STATE_WAIT_LOAD = 3;
    static int infoPanelState;
    static byte STATE_CONFIRM2 = 4;
    static String famousItemListKey = "famousgeneralItemlist";
    static String commonListComponent = "famousgeneralcommonlist";
    static String famousInfoComId = "famousGeneralInfoCom";
    static String infoPanelFamousId = "infopanelFamousGeneral";
    static int selectedIndex;
    static boolean active;
    static byte[] buffer;
    static short[][] heroStats;

    public static void requestCountryGenerals(int countryId, int limit) {
        DataStore.openOutput("reqFamousList_Country");
        short countryId16 = (short) countryId;
        DataStore.writeShort2("reqFamousList_Country", countryId16);
        short limit16 = (short) limit;
        DataStore.writeShort2("reqFamousList_Country", limit16);
        byte[] _args = DataStore.getOutputBytes("reqFamousList_Country");
        DataStore.closeOutput("reqFamousList_Country");
        PacketBuffer.addPacket((short) 4721, _args);
    }

    static void drawGeneralRow(int index, int x, int y, int width, int itemHeight2) {
        Painter.drawFrame(5, x, y, width, itemHeight2);
        if (index == selectedIndex && growMode == 2) {
            Painter.drawFrame(3, x - 1, y - 3, width + 2, itemHeight2 + 4);
        }
        short avatarId = Painter.getIconImage(costList2[index], 0);
        ScriptResourceApi.drawImage(avatarId, unitSize + x, ((itemHeight2 - ScriptResourceApi.getImageHeight(avatarId, 0)) / 2) + y, 0);
        int x4 = x + (unitSize * 2) + ScriptResourceApi.getImageWidth(avatarId, 0);
        int y3 = y + 3;
        int infoImgWidth = ScriptResourceApi.getImageWidth(2013, 0);
        int tW = ScriptGraphics.getTextWidth("100");
        Painter.drawString(generalRowNames[index] + "[" + GeneralCache.getName(buffer[index]) + "]", x4, y3, 0, 3381657);
        int y4 = y3 + 20;
        ScriptResourceApi.drawImage(2010, x4, y4 + 3, 0);
        String memresult = "";
        if (heroStats[index][3] < 60) {
            ScriptGraphics.setColor(8321219);
            memresult = TextLoader.getText(1214, "", (String[][]) null);
        } else if (heroStats[index][3] >= 60 && heroStats[index][3] < 70) {
            ScriptGraphics.setColor(6280918);
            memresult = TextLoader.getText(1215, "", (String[][]) null);
        } else if (heroStats[index][3] >= 70 && heroStats[index][3] < 80) {
            ScriptGraphics.setColor(15121270);
            memresult = TextLoader.getText(1216, "", (String[][]) null);
        } else if (heroStats[index][3] >= 80) {
            ScriptGraphics.setColor(16383799);
            memresult = TextLoader.getText(1217, "", (String[][]) null);
        }
        ScriptGraphics.drawText("" + ((int) heroStats[index][3]) + "(" + memresult + ")", x4 + infoImgWidth + unitSize, y4, 0);
        int y5 = y4 + 16;
        ScriptResourceApi.drawImage(2013, x4, y5 + 3, 0);
        Painter.drawString("" + ((int) heroStats[index][0]), x4 + infoImgWidth + unitSize, y5, 0, Palette.colors[2]);
        ScriptResourceApi.drawImage(2012, x4 + infoImgWidth + tW + (unitSize * 2), y5 + 3, 0);
        Painter.drawString("" + ((int) heroStats[index][1]), x4 + (infoImgWidth * 2) + tW + (unitSize * 3), y5, 0, Palette.colors[2]);
        ScriptResourceApi.drawImage(2014, x4 + (infoImgWidth * 2) + (tW * 2) + (unitSize * 3), y5 + 3, 0);
        Painter.drawString("" + ((int) heroStats[index][2]), x4 + (infoImgWidth * 3) + (tW * 2) + (unitSize * 4), y5, 0, Palette.colors[2]);
    }

    public static void setSelectedGeneral(long generalKey2, int mode) {
        generalKey = generalKey2;
        byte mode8 = (byte) mode;
        mode2 = mode8;
    }

    public static void requestFamousVisit(long key, int arg1, int arg2) {
        DataStore.openOutput("reqFamousVisit");
        DataStore.writeLong2("reqFamousVisit", key);
        short arg116 = (short) arg1;
        DataStore.writeShort2("reqFamousVisit", arg116);
        short arg216 = (short) arg2;
        DataStore.writeShort2("reqFamousVisit", arg216);
        byte[] _args = DataStore.getOutputBytes("reqFamousVisit");
        DataStore.closeOutput("reqFamousVisit");
        PacketBuffer.addPacket((short) 4723, _args);
    }

    static void requestAddPoint(long key, int arg1, int arg2, int arg3) {
        DataStore.openOutput("generalAddPoint");
        DataStore.writeLong2("generalAddPoint", key);
        short arg116 = (short) arg1;
        DataStore.writeShort2("generalAddPoint", arg116);
        short arg216 = (short) arg2;
        DataStore.writeShort2("generalAddPoint", arg216);
        short arg316 = (short) arg3;
        DataStore.writeShort2("generalAddPoint", arg316);
        byte[] _args = DataStore.getOutputBytes("generalAddPoint");
        DataStore.closeOutput("generalAddPoint");
        PacketBuffer.addPacket((short) 4640, _args);
    }

    public static void requestEquipLevelup(long key, long code, int type) {
        DataStore.openOutput("reqGeneralEquipLevelup");
        DataStore.writeLong2("reqGeneralEquipLevelup", key);
        DataStore.writeLong2("reqGeneralEquipLevelup", code);
        byte type8 = (byte) type;
        DataStore.writeByte2("reqGeneralEquipLevelup", type8);
        byte[] _args = DataStore.getOutputBytes("reqGeneralEquipLevelup");
        DataStore.closeOutput("reqGeneralEquipLevelup");
        PacketBuffer.addPacket((short) 4692, _args);
    }

    static void requestFamousDetail(long key, String name) {
        DataStore.openOutput("reqFamousDetail");
        DataStore.writeByte2("reqFamousDetail", (byte) 1);
        DataStore.writeUTF2("reqFamousDetail", name);
        byte[] _args = DataStore.getOutputBytes("reqFamousDetail");
        DataStore.closeOutput("reqFamousDetail");
        PacketBuffer.addPacket((short) 4726, _args);
    }

    public static void openPanel(String title) {
        panelWidth = (short) ((Painter.areaWidth * 4) / 5);
        if (panelWidth < (popupWidth * 2) + buttonWidth) {
            panelWidth = (short) ((popupWidth * 2) + buttonWidth + 10);
        }
        panelTitle = title;
        panelHeight = (short) (Painter.getTextBlockHeight(panelTitle, panelWidth - 15) + 10 + 15 + buttonHeight);
        if (panelHeight < Painter.areaWidth / 2) {
            panelHeight = (short) (Painter.areaWidth / 2);
        }
        panelX = (short) ((screenWidth - panelWidth) / 2);
        panelY = (short) ((screenHeight - panelHeight) / 2);
        String[] labelNames = {"", "", ""};
        ButtonGroup.removeGroup("resumutype", true);
        CommandItem.addCommandWithText(labelNames[0], 8, 3217, 3217, "", popupWidth);
        CommandItem.addCommandWithText(labelNames[1], 8, 3218, 3218, "", popupWidth);
        CommandItem.addCommandWithText(labelNames[2], 8, 2547, 2547, "", buttonWidth);
        if (ButtonGroup.addGroup("resumutype") == 0) {
            int buttonY = panelY + panelHeight - 5 - buttonHeight;
            int gap = (panelWidth - ((popupWidth * 2) + buttonWidth + 10)) / 2;
            ButtonGroup.addPositionedItem("resumutype", labelNames[1], panelX + 5, buttonY);
            ButtonGroup.addPositionedItem("resumutype", labelNames[0], gap + (panelX + 5) + popupWidth, buttonY);
            ButtonGroup.addPositionedItem("resumutype", labelNames[2], panelX + panelWidth - 5 - buttonWidth, buttonY);
        }
    }

    private static void loadGeneralData(String key, int index) {
        generalNames[index] = DataStore.readUTF2(key);
        generalGenders[index] = DataStore.readByte2(key);
        generalFactions[index] = DataStore.readByte2(key);
        generalIcons[index] = DataStore.readShort2(key);
        generalFactions2[index] = DataStore.readUTF2(key);
        generalBios[index] = DataStore.readUTF2(key);
        generalGrades[index] = DataStore.readByte2(key);
        generalTags[index] = DataStore.readUTF2(key);
        generalRanks[index] = DataStore.readShort2(key);
        generalLoyalty[index] = DataStore.readByte2(key);
        generalExpA[index] = DataStore.readLong2(key);
        generalExpB[index] = DataStore.readLong2(key);
        generalAttackValues[index] = DataStore.readShort2(key);
        generalDefenseValues[index] = DataStore.readShort2(key);
        generalGrowth[index] = DataStore.readShort2(key);
        generalCommandValues[index] = DataStore.readShort2(key);
        generalSpeedValues[index] = DataStore.readShort2(key);
        attackVals[index] = DataStore.readShort2(key);
        generalLuckValues[index] = DataStore.readShort2(key);
        defenseVals[index] = DataStore.readShort2(key);
        generalItemSlots[index] = DataStore.readShort2(key);
        generalBondValues[index] = DataStore.readShort2(key);
    }

    public static boolean isOpen() {
        return active;
    }

    public static boolean isInGeneralList(long generalKey2) {
        long[] generalList;
        boolean isHave = false;
        if (RoleManager.fiefResult == 1) {
            generalList = UnitStats.getActiveIds();
        } else {
            generalList = UnitStats.getPlayerIds();
        }
        if (generalList != null && generalList.length > 0) {
            for (int i = 0; i < generalList.length; i++) {
                if (generalList[i] == generalKey2) {
                    return true;
                }
            }
        }
        cityTimes = GeneralCache.getSubEntries(channelTime);
        if (cityTimes != null && cityTimes.length > 0) {
            for (int i2 = 0; i2 < cityTimes.length; i2++) {
                if (cityTimes[i2] == generalKey2) {
                    return true;
                }
            }
            return isHave;
        }
        return isHave;
    }

    static int updateItemList() {
        int tfResult;
        boolean isDo = false;
        int flag = -1;
        if (Painter.dialogActive) {
            if (Painter.updateDialog() >= 0) {
                Painter.setDialogMode(false);
            }
            flag = -1;
        } else {
            int touchId = Painter.pollInput();
            if (touchId == 0) {
                if (itemListState != 0 && ButtonGroup.getSelected(commonListComponent) == 0 && ScriptSystem.hasState(1)) {
                    if (itemListState == 1) {
                        itemListState = 0;
                    }
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(4)) {
                    itemListState = 1;
                    ButtonGroup.setSelectedIndex(commonListComponent, 1);
                    Painter.onKeyHandled();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(8)) {
                    itemListState = 1;
                    ButtonGroup.setSelectedIndex(commonListComponent, 2);
                    Painter.onKeyHandled();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(131072)) {
                    itemListState = 1;
                    ButtonGroup.setSelectedIndex(commonListComponent, 0);
                    Painter.onKeyHandled();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(262144)) {
                    itemListState = 1;
                    ButtonGroup.setSelectedIndex(commonListComponent, 4);
                    Painter.onKeyHandled();
                    ScriptSystem.resetCounters();
                }
                String btResult = ButtonGroup.moveSelection(commonListComponent, itemListState == 1 ? 3 : 2);
                if (btResult.endsWith("2")) {
                    itemListState = 1;
                    isDo = true;
                } else if (btResult.endsWith("1")) {
                    itemListState = 1;
                    ScriptSystem.resetCounters();
                }
                commonListResult = ButtonGroup.getSelected(commonListComponent);
                if (itemListState != 0) {
                    tfResult = ItemList.updateInput(famousItemListKey, 2);
                } else {
                    tfResult = ItemList.updateInput(famousItemListKey, 3);
                }
                selectedGeneral = ItemList.getCursor(famousItemListKey);
                if (ItemList.getItemCount(famousItemListKey) != 0) {
                    if (tfResult >= 10000 && itemListState == 0) {
                        int selected = tfResult - 10000;
                        itemListState = 0;
                        isDo = true;
                    } else if (tfResult == ItemList.getItemCount(famousItemListKey)) {
                        if (ItemList.getItemCount(famousItemListKey) - 1 == ItemList.getItemCount(famousItemListKey) - 1) {
                            itemListState = 1;
                            ButtonGroup.setSelectedIndex(commonListComponent, 0);
                            ScriptSystem.resetCounters();
                        }
                    } else if (tfResult == -1) {
                        itemListState = 0;
                    } else if (tfResult <= -100) {
                        Painter.onKeyHandled();
                        itemListState = 0;
                    }
                }
            }
            // Page jump input: load the entered page when it is a valid page number
            String compage1 = ScriptSystem.getLabel("FamousCompage");
            if (!compage1.equals("") && ScriptUtil.isNumeric(compage1) && famousGeneralIds != null && !compage1.equals("" + ((int) currentGeneralIndex))) {
                int c = ScriptUtil.parseIntSafe(compage1);
                if (c >= 1 && c <= headerX) {
                    famousGeneralIds = null;
                    ItemList.clearItems(famousItemListKey);
                    requestCountryGenerals(c, 10);
                    setModeFlag((byte) 1);
                    ScriptSystem.removeLabel("FamousCompage");
                }
            }
            if (touchId == 2 || isDo) {
                flag = handleItemListAction();
            }
        }
        return flag;
    }

    static int handleItemListAction() {
        int closeResult = 0;
        if (itemListState == 1) {
            if (commonListResult == 0) {
                currentState = STATE_WAIT_LOAD;
                Palette.showConfirm(TextLoader.getText(2605, "", (String[][]) null), (short) 2659, null, 0);
            } else if (commonListResult == 1) {
                int tmpIndex2 = currentGeneralIndex;
                if (currentGeneralIndex > 1 && currentGeneralIndex <= headerX) {
                    famousGeneralIds = null;
                    ItemList.clearItems(famousItemListKey);
                    tmpIndex2--;
                    requestCountryGenerals(tmpIndex2, 10);
                    setModeFlag((byte) 1);
                }
            } else if (commonListResult == 2) {
                int tmpIndex3 = currentGeneralIndex;
                if (currentGeneralIndex >= 1 && currentGeneralIndex < headerX) {
                    famousGeneralIds = null;
                    ItemList.clearItems(famousItemListKey);
                    tmpIndex3++;
                    requestCountryGenerals(tmpIndex3, 10);
                    setModeFlag((byte) 1);
                }
            } else if (commonListResult == 3) {
                ScriptSystem.createLabel("FamousCompage", TextLoader.getText(115, "", (String[][]) null), "" + ((int) currentGeneralIndex), 0, 1, 5, 1, false);
            } else if (commonListResult == 4) {
                return closeResult;
            }
        } else if (itemListState == 0) {
            showInfoCom();
            currentState = STATE_WAIT_CHANGE;
        }
        return -1;
    }

    static void drawItemList() {
        Palette.drawTitle((short) 7965);
        ButtonGroup.drawGroup(commonListComponent, itemListState == 1, false);
        String showText = ((int) currentGeneralIndex) + "/" + ((int) headerX);
        Painter.drawString(showText, ButtonGroup.getItemX(commonListComponent, "famgenpagejumppage") + ((Palette.commandWidth - 15) - ScriptGraphics.getTextWidth(showText)) / 2, ButtonGroup.getItemY(commonListComponent, "famgenpagejumppage") + ((Palette.commandHeight - Palette.fontHeight) / 2), 0, 16777215);
        short x = listBounds[0];
        short y = listBounds[1];
        short width = listBounds[2];
        short height = listBounds[3];
        Painter.drawString(TextLoader.getText(2594, "", (String[][]) null), x + 5, (y - 25) + ((25 - Palette.fontHeight) / 2), 0, Palette.colors[2]);
        Painter.drawString(TextLoader.getText(2595, "", (String[][]) null), x + 5, y + height + ((25 - Palette.fontHeight) / 2), 0, 8321219);
        if (ItemList.getItemCount(famousItemListKey) <= 0) {
            Palette.beginListDraw();
            Painter.drawFrame(5, x, y, width, height);
            String text = famousGeneralIds == null ? TextLoader.getText(2593, "", (String[][]) null) : TextLoader.getText(1593, "", (String[][]) null);
            Painter.drawTextBlock(text, x + 5, y + 5, 13421772, 0, 0);
        } else {
            Palette.beginListDraw();
            ItemList.drawList(famousItemListKey, x + width + 8, y, height);
            int[] oldClip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(x, y, width, height);
            short scrollY = ItemList.getStats(famousItemListKey)[4];
            for (int i = 0; i < ItemList.getItemCount(famousItemListKey); i++) {
                int offset = ItemList.itemOffset(famousItemListKey, i);
                if ((offset + height) - scrollY > 0 && offset - scrollY <= ItemList.getStats(famousItemListKey)[3]) {
                    Painter.drawFrame(5, x, (y + offset) - scrollY, width, itemHeight);
                    if (selectedGeneral == i && itemListState == 0) {
                        Painter.drawFrame(3, x - 2, ((y - 3) + offset) - scrollY, width + 4, itemHeight + 6);
                    }
                    drawGeneralEntry(i, x, (offset + y) - scrollY, width, itemHeight);
                }
            }
            ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
        }
    }

    static void showInfoCom() {
        ButtonGroup.removeGroup(famousInfoComId, true);
        ButtonGroup.addGroup(famousInfoComId);
        String[] commandIds = {"", ""};
        String[] textArr = {"", ""};
        short[] menuIconArr = {};
        short[] pressedIconArr = {};
        CommandItem.addCommandWithText(commandIds[0], 8, menuIconArr[0], pressedIconArr[0], textArr[0], Palette.commandWidth);
        CommandItem.addCommandWithText(commandIds[1], 8, menuIconArr[1], pressedIconArr[1], textArr[1], Palette.commandWidth);
        ButtonGroup.addPositionedItem(famousInfoComId, commandIds[0], Painter.areaX + 5, (Painter.areaY + Painter.areaHeight) - Palette.commandHeight - 5);
        ButtonGroup.addPositionedItem(famousInfoComId, commandIds[1], (Painter.areaX + Painter.areaWidth) - Palette.commandWidth - 5, (Painter.areaY + Painter.areaHeight) - Palette.commandHeight - 5);
        InfoPanel.removePanel(infoPanelFamousId);
        int left = Painter.areaX + 5;
        int top = Painter.areaY + Painter.getUiSize(9) + 5 + 60 + 3;
        int width = Painter.areaWidth - 10;
        short[] boundsArr = {(short) left, (short) top, (short) width, (short) (Painter.areaHeight - Palette.commandHeight - Painter.getUiSize(9) - 15 - 10 - 60)};
        InfoPanel.addPanel(infoPanelFamousId, boundsArr);
        InfoPanel.setRange(infoPanelFamousId, width - 20, (Palette.fontHeight + 6) * 11);
        infoPanelState = 1;
    }

    static int updateInfoCom() {
        String btResult;
        int touchId = Painter.pollInput();
        if (touchId == 0) {
            if (ScriptSystem.hasState(131072)) {
                ButtonGroup.setSelectedIndex(famousInfoComId, 0);
                Painter.onKeyHandled();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                ButtonGroup.setSelectedIndex(famousInfoComId, 1);
                Painter.onKeyHandled();
                ScriptSystem.resetCounters();
            } else if (infoPanelState == 1 && ButtonGroup.getSelected(famousInfoComId) == 0 && ScriptSystem.hasState(1)) {
                infoPanelState = 0;
                ScriptSystem.resetCounters();
            }
            if (infoPanelState == 1) {
                btResult = ButtonGroup.moveSelection(famousInfoComId, 3);
            } else {
                btResult = ButtonGroup.moveSelection(famousInfoComId, 2);
            }
            infoComResult = ButtonGroup.getSelected(famousInfoComId);
            if (btResult.endsWith("2")) {
                infoPanelState = 1;
                ScriptSystem.resetCounters();
                touchId = 2;
            } else if (btResult.endsWith("1")) {
                infoPanelState = 1;
                ScriptSystem.resetCounters();
            }
            int panelResult = InfoPanel.handlePanelInput(infoPanelFamousId, infoPanelState == 0 ? 3 : 2);
            if (panelResult == 2 || InfoPanel.getPanelRect(infoPanelFamousId)[3] >= InfoPanel.getPanelRect(infoPanelFamousId)[7]) {
                infoPanelState = 1;
                if (panelResult == 2) {
                    ScriptSystem.resetCounters();
                }
            }
        }
        if (touchId == 2 && infoPanelState == 1) {
            if (infoComResult == 0) {
                currentState = STATE_CONFIRM2;
                // Cost by rank: 0, 100, 500, 5000
                Painter.showMessage(TextLoader.getText(2601, "", new String[][]{new String[]{"", "" + ((int) generalRanks[selectedGeneral])}, new String[]{"", "" + new int[]{0, 100, 500, 5000}[generalRanks[selectedGeneral]]}}), 0);
                Painter.setDialogMode(false);
            } else if (infoComResult == 1) {
                return 0;
            }
        }
        return -1;
    }
}
