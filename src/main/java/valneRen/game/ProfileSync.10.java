package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.PageDataStore;
import valneRen.data.RoleTable;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.data.UnitStats;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

public class ProfileSync
{
    // ============================================================
    // 字段
    // ============================================================

    static final int fullWidth  = ScriptUtil.getScreenWidth();
    static final int fullHeight = ScriptUtil.getScreenHeight();
    static final int rowHeight  = ScriptGraphics.getLineHeight();

    static final short STRENGTHEN_TEXT_ID_ATK  = 2013;
    static final short STRENGTHEN_TEXT_ID_CONFIRM = 2012;
    static final short STRENGTHEN_TEXT_ID_CANCEL  = 2014;
    static final short STRENGTHEN_TEXT_ID_INFO = 2010;
    static final short STRENGTHEN_TEXT_ID_HINT = 2007;

    static final byte STATE_CLOSE = 29;
    static final byte ACTION_ID_30 = 30;

    static long fiefId;
    static int cityId;

    static int equipMode;
    static int selectedIndex2;
    static int unitSize = fullWidth * 3 / 240;
    static int busyState;
    static int rowGap = fullHeight * 3 / 320;

    static boolean active;

    static long equipUid;
    static long channelTime;
    static int equipSlot;

    // 装备商店状态
    static byte detailState;
    static long[] equipUids;
    static byte storeState;

    // 面板宽度/高度
    static int panelWidth2 = 0;
    static int panelHeight2 = 0;
    static int contentHeight = 0;
    static int buttonHeight = Painter.spacing(8);
    static int buttonWidth = unitSize * 2 + 40;
    static int popupWidth = unitSize * 2 + 60;

    static short[] infoData;

    static byte clickPhase;
    static byte lastMode;
    static byte direction;

    static byte dropFlag;
    static byte flagByteL;

    static int cityKind;
    static byte listType;

    public static long[] generalIds;
    static String[] generalNames3;
    static short[] costs;
    static String[] generalTitles;
    static int[] generalLevels;

    static int[][] pageStats;

    static String[] buttonLabels;
    static String[] buttonNames = new String[]{
            "general_commmandlist_popup",
            "General_SURE_CANCEL",
            "General_AdvanceOneLoyal"
    };
    static String respondingText = "responsing";

    // 按当前状态绘制对应界面
    public static void drawEquipScreen() {
        if (detailState == 0) {
            showEquipPopupFrame();
        } else if (detailState == 1) {
            drawStoreItems();
        } else if (detailState == 2) {
            drawStrongerPanel();
        } else if (detailState == 3) {
            DetailView.draw();
        } else if (detailState == 3) {
            DetailView.draw();
        } else if (detailState == 4) {
            ActionDispatcher.drawMessage(null, (short) 2659);
        } else if (detailState == 5) {
            Painter.drawDialog();
        } else if (detailState == 6) {
            Painter.drawDialog();
        } else if (detailState == 7) {
            RoleManager.draw();
        } else if (detailState == 8) {
            ActionHandler.draw();
        } else if (detailState == 9) {
            RefineManager.draw();
        }
    }

    static int handleEquipPopupResult() {
        String id = ItemGroups.moveSelection("equippop", 3);
        if (id.endsWith("2")) {
            id = id.substring(0, id.length() - 1);
            ItemGroups.removeGroup("equippop", true);
            if (id.equals("equippop_equip")) {
                equipUids = UnitStats.getIds(1, equipSlot);
                if (equipUids.length <= 0) {
                    Painter.showMessage(TextLoader.getText(2130, "", (String[][]) null));
                    return 0;
                } else {
                    openStoreList();
                    detailState = 1;
                }
            } else if (id.equals("equippop_change")) {
                equipUids = UnitStats.getIds(1, equipSlot);
                if (equipUids.length <= 0) {
                    Painter.showMessage(TextLoader.getText(2130, "", (String[][]) null));
                    return 0;
                } else {
                    openStoreList();
                    detailState = 1;
                }
            } else if (id.equals("equippop_stronger")) {
                if (UnitStats.getParam(equipUid) >= 30) {
                    Painter.showMessage(TextLoader.getText(2188, "", (String[][]) null));
                    return 0;
                } else {
                    detailState = 2;
                    openStrongerPanel();
                    notifyEquipStronger(1);
                    Palette.flushPending = true;
                }
            } else if (id.equals("equippop_lianhun")) {
                RefineManager.open(equipUid, channelTime);
                detailState = 9;
            } else if (id.equals("equippop_dropoff")) {
                dropFlag = 0;
                setGeneralEquip(channelTime, equipUid, 1);
                Painter.showNotice(TextLoader.getText(1352, "", (String[][]) null));
                return 0;
            } else if (id.equals("equippop_return")) {
                return 0;
            }
        }
        return -1;
    }

    static void showEquipPopupFrame() {
        Painter.drawPanel(4, ItemGroups.getGroupRect("equippop")[0] - 5, ItemGroups.getGroupRect("equippop")[1] - 5, ItemGroups.getGroupRect("equippop")[2] + 10, ItemGroups.getGroupRect("equippop")[3] + 10);
        ItemGroups.drawGroup("equippop", true, false);
    }

    public static void openStoreList() {
        String[] ok = new String[]{"", ""};
        panelHeight2 = 55;
        panelWidth2 = Painter.panelWidth - 10;
        contentHeight = Painter.bodyHeight - 20 - buttonHeight - panelHeight2;
        ItemGroups.removeGroup("equip_store", true);
        CommandBuffer.addCommandWithText(ok[0], 8, 2658, 2658, "", buttonWidth);
        CommandBuffer.addCommandWithText(ok[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("equip_store") == 0) {
            int py = Painter.panelY + Painter.panelHeight - 5 - buttonHeight;
            ItemGroups.addPositionedItem("equip_store", ok[0], Painter.panelX + 5, py);
            ItemGroups.addPositionedItem("equip_store", ok[1], Painter.panelX + Painter.panelWidth - 5 - buttonWidth, py);
        }
        ListManager.removeList("equip_store");
        int itemHeight = rowHeight;
        if (itemHeight < 25) {
            itemHeight = 25;
        }
        if (ListManager.addList("equip_store", new short[]{
                (short) (Painter.panelX + 5),
                (short) (Painter.bodyY + 15 + panelHeight2),
                (short) panelWidth2,
                (short) (contentHeight - 2 * 5)}) == 0 && equipUids != null) {
            for (int i = 0; i < equipUids.length; i++) {
                ListManager.appendItem("equip_store", itemHeight);
            }
        }
        storeState = 0;
    }

    // ========== 装备商店操作 ==========

    public static int handleStoreInput() {
        int key = 3;
        int handled = Painter.checkInput();
        if (handled == 0) {
            if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("equip_store") == 0 && storeState == 1) {
                storeState = 0;
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(131072)) {
                storeState = 1;
                Painter.clearInput();
                ItemGroups.setSelectedIndex("equip_store", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                storeState = 1;
                Painter.clearInput();
                ItemGroups.setSelectedIndex("equip_store", ItemGroups.getFreeItemSlot("equip_store") - 1);
                ScriptSystem.resetCounters();
            }
            String resp = ItemGroups.moveSelection("equip_store", storeState == 1 ? 3 : 2);
            if (resp.endsWith("1")) {
                storeState = 1;
                return -1;
            } else if (resp.endsWith("2")) {
                handled = 2;
            }
            int sel = ListManager.updateInput("equip_store", storeState != 0 ? 2 : key);
            if (storeState == 0 && ListManager.getItemCount("equip_store") <= 0) {
                storeState = 1;
            } else if (sel <= -100) {
                storeState = 0;
            } else if (sel >= 10000) {
                handled = 2;
            } else if (sel == ListManager.getItemCount("equip_store")) {
                storeState = 1;
                ScriptSystem.resetCounters();
            }
        }
        if (handled == 2) {
            if (storeState == 0) {
                dropFlag = 0;
                setGeneralEquip(channelTime, equipUids[ListManager.getCursor("equip_store")], 0);
                Painter.showNotice(TextLoader.getText(1353, "", (String[][]) null));
                return 0;
            } else if (storeState == 1) {
                byte act = ItemGroups.getSelectedIndex("equip_store");
                if (act == 0) {
                    SceneManager.setScene(28);
                    ActionHandler.run();
                } else if (act == 1) {
                    ItemGroups.removeGroup("equip_store", true);
                    return 0;
                }
            }
        }
        return -1;
    }

    public static void drawStoreItems() {
        Palette.drawFrame((short) 2653);
        int px = Painter.panelX + 5, py = Painter.bodyY + 5;
        Painter.drawPanel(5, px, py, panelWidth2, panelHeight2);
        if (ListManager.getItemCount("equip_store") <= 0) {
            Painter.drawTextAt(TextLoader.getText(1304, "", (String[][]) null), px + 5, py + 5, 0, 13421772);
        } else {
            int cur = ListManager.getCursor("equip_store");
            short ic = Painter.toIconId(UnitStats.getIconName(equipUids[cur]), 0);
            int iw = ScriptResourceApi.getImageWidth(ic, 0);
            int ih = ScriptResourceApi.getImageHeight(ic, 0);
            ScriptResourceApi.drawImage(ic, px + 5, py + (panelHeight2 - ih) / 2, 0);
            String name = UnitStats.getName(equipUids[cur]);
            int level = UnitStats.getParam(equipUids[cur]);
            int price = UnitStats.getCost(equipUids[cur]);
            String typeName = UnitStats.getTypeLabel(equipUids[cur]);
            String rName = UnitStats.getRankName(equipUids[cur]);
            String desc;
            if (equipUid > 0L) {
                int diff = UnitStats.compareStat(equipUid, equipUids[cur]);
                desc = diff < 0 ? typeName + "" + ScriptMath.abs(diff) : typeName + "" + ScriptMath.abs(diff);
            } else {
                desc = typeName + UnitStats.getTotalStat(equipUids[cur]);
            }
            int rih = UnitStats.getLevel(equipUids[cur]);
            if (rih < 0) rih = 0;
            if (rih >= UnitStats.rankNames.length) rih = UnitStats.rankNames.length - 1;
            String fullTitle = name + "+" + level + "(" + TextLoader.getText(2267, "", new String[][]{{"", price + ""}}) + rName + ")";
            int[] rc = {};
            Painter.drawTextAt(fullTitle, px + 10 + iw, py + 5, 0, rc[rih % 4]);
            ScriptGraphics.getWrappedTextHeight(desc, px + 10 + iw, py + 5 + rowHeight, px + 10 + iw, py, panelWidth2 - iw - 10, panelHeight2);
        }
        py += panelHeight2 + 5;
        ItemGroups.drawGroup("equip_store", storeState == 1, false);
        short listW = ListManager.getStats("equip_store")[2];
        short listH = ListManager.getStats("equip_store")[3];
        if (ListManager.getItemCount("equip_store") <= 0) {
            Painter.drawPanel(5, px, py, panelWidth2, contentHeight);
            String txt = TextLoader.getText(1305, "", (String[][]) null);
            py += 10;
            Painter.drawTextOutlined(txt, px + 5, py, 8321219, 0, 0);
        } else {
            Painter.drawPanel(5, px, py, panelWidth2, contentHeight);
            ListManager.drawList("equip_store", px + listW - 10, py + 3, listH);
            int lih = ListManager.getStats("equip_store")[5] / ListManager.getItemCount("equip_store") - 3;
            short lih2 = ListManager.getStats("equip_store")[4];
            int[] sclip = ScriptGraphics.getClip();
            short itemTop = ListManager.getStats("equip_store")[1];
            int lihLx = px + 5;
            ScriptGraphics.setClip(lihLx, itemTop - 3, listW, listH);
            for (int i = 0; i < ListManager.getItemCount("equip_store"); i++) {
                int offY = ListManager.itemOffset("equip_store", i);
                if (offY + lih - lih2 > 0 && offY - lih2 <= listH) {
                    boolean _done = (ListManager.getCursor("equip_store") == i && storeState == 0);
                    if (_done) {
                        Painter.drawCenteredText(lihLx, itemTop + offY - lih2 - 3, 12, listW - 20, "", false);
                    }
                    String nm = UnitStats.getName(equipUids[i]) + "+" + UnitStats.getParam(equipUids[i]) + "(" + UnitStats.getCost(equipUids[i]) + TextLoader.getText(1586, "", (String[][]) null) + UnitStats.getRankName(equipUids[i]) + ")";
                    int lvl = UnitStats.getLevel(equipUids[i]);
                    if (lvl < 0) lvl = 0;
                    if (lvl >= UnitStats.rankNames.length) lvl = UnitStats.rankNames.length - 1;
                    int[] colors = {};
                    Painter.drawTextAt(nm, lihLx, itemTop + offY - lih2, 0, colors[lvl % 4]);
                    Palette.drawDetail();
                }
            }
            ScriptGraphics.setClip(sclip[0], sclip[1], sclip[2], sclip[3]);
        }
    }

    public static void openStrongerPanel() {
        int h = ScriptResourceApi.getImageHeight(1876, 0);
        infoData = new short[]{};
        panelWidth2 = Painter.panelWidth - 10;
        panelHeight2 = infoData[3] - 5 - buttonHeight;
        short[][] tabs = new short[][]{};
        TabBar.reset("equipstronger");
        TabBar.addTab("equipstronger", new short[]{
                (short) Painter.panelX,
                (short) Painter.bodyY,
                (short) Painter.panelWidth,
                (short) Painter.bodyHeight});
        for (int i = 0; i < tabs.length; i++) TabBar.addItem("equipstronger", tabs[i], "");
        String[] ok = new String[]{"", "", ""};
        ItemGroups.removeGroup("equipstronger", true);
        CommandBuffer.addCommandWithText(ok[0], 8, 2655, 2655, "", buttonWidth);
        CommandBuffer.addCommandWithText(ok[1], 8, 2659, 2659, "", buttonWidth);
        CommandBuffer.addCommandWithText(ok[2], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("equipstronger") == 0) {
            int py = Painter.panelY + Painter.panelHeight - 5 - buttonHeight, px = Painter.panelX + 5;
            int space = (Painter.panelWidth - buttonWidth * 3 - popupWidth - 5 * 2) / 3;
            ItemGroups.addPositionedItem("equipstronger", ok[0], px, py);
            ItemGroups.addPositionedItem("equipstronger", ok[1], space * 3 / 2 + px + buttonWidth + popupWidth / 2, py);
            ItemGroups.addPositionedItem("equipstronger", ok[2], px + space * 3 + buttonWidth * 2 + popupWidth, py);
        }
        clickPhase = 1;
        direction = -1;
    }

    public static int getStrongerSelection() {
        return TabBar.getSelectedIndex("equipstronger");
    }

    // ========== 装备强化操作 ==========

    public static int updateStrongerPanel() {
        if (!isEquipValid(equipUid)) return 0;
        if (Painter.paused) {
            if (Painter.pollInput() >= 0) Painter.setPaused(false);
            return -1;
        }
        int key = Painter.checkInput();
        if (key == 0) {
            byte old = direction;
            TabBar.handleInput("equipstronger", 3);
            direction = (byte) TabBar.getSelectedIndex("equipstronger");
            if (clickPhase == 1 && ItemGroups.getSelectedIndex("equipstronger") == 0 && ScriptSystem.hasState(1)) {
                clickPhase = 0;
                ScriptSystem.resetCounters();
                return -1;
            } else if (ScriptSystem.hasState(131072)) {
                clickPhase = 1;
                Painter.clearInput();
                ItemGroups.setSelectedIndex("equipstronger", 0);
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144)) {
                clickPhase = 1;
                Painter.clearInput();
                ItemGroups.setSelectedIndex("equipstronger", ItemGroups.getFreeItemSlot("equipstronger") - 1);
                ScriptSystem.resetCounters();
            }
            String resp = ItemGroups.moveSelection("equipstronger", clickPhase == 1 ? 3 : 2);
            if (resp.endsWith("2")) {
                clickPhase = 1;
                key = 2;
            } else if (resp.endsWith("1")) {
                clickPhase = 1;
                return -1;
            }
            if (old == direction) {
                int vkey = -1;
                if (old == 0) vkey = getStrongerDefaultMode();
                else if (old == 1) vkey = handleInput();
                if (vkey >= 0) clickPhase = (byte) vkey;
            } else if (old != direction) {
                if (direction == 0) resetStrongerPanel();
                else if (direction == 1) computeButtonLayout();
            }
        }
        if (key == 2) {
            if (clickPhase == 1) {
                byte act = ItemGroups.getSelectedIndex("equipstronger");
                if (act == 0) {
                    setSide(0);
                    int skill = RoleTable.sumRoleValues(UnitStats.getBaseValue(equipUid)[0]);
                    if (skill >= UnitStats.getBaseValue(equipUid)[1] && skill != 0) {
                        if (UnitStats.getParam(equipUid) >= 30) {
                            Painter.showMessage(TextLoader.getText(2188, "", (String[][]) null));
                        } else {
                            requestFamousVisit(channelTime, equipUid, 0);
                            Painter.showNotice(TextLoader.getText(1354, "", (String[][]) null));
                            notifyEquipStronger(1);
                        }
                    } else {
                        Painter.showDialog(TextLoader.getText(905, "", (String[][]) null), 0);
                        detailState = 5;
                    }
                } else if (act == 1) {
                    ActionDispatcher.showMessage(TextLoader.getText(1359, "", (String[][]) null));
                    detailState = 4;
                } else if (act == 2) {
                    return 0;
                }
            } else if (direction == 1) {
                confirmStrengthen();
            }
        }
        return -1;
    }

    public static void drawStrongerPanel() {
        if (isEquipValid(equipUid)) {
            Painter.drawPanel(6, Painter.panelX + 1, Painter.panelY, Painter.panelWidth - 2, 50);
            Painter.drawTitleBar(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 2655, false);
            TabBar.render("equipstronger");
            ItemGroups.drawGroup("equipstronger", clickPhase == 1, false);
            if (direction == 0) drawGeneralInfo();
            else if (direction == 1) drawStrengthen();
        }
    }

    public static void resetStrongerPanel() {}

    public static int getStrongerDefaultMode() { return 1; }

    static int countEntries(int m, short[][][] d) {
        int s = 0;
        for (int i = 0; i < m; i++) s += d[i].length;
        return s;
    }

    static void loadPageData(byte mode) {
        lastMode = mode;
        if (lastMode == 0) {
            generalIds = GeneralCache.findIdsByKey(fiefId, 0);
            listType = 0;
        } else if (lastMode == 1) {
            generalIds = GeneralCache.getValidIds(0);
            listType = 0;
        } else if (lastMode == 2) {
            generalIds = GeneralCache.findIdsByKey(fiefId, 1);
            listType = 1;
        }
        int n2 = generalIds.length;
        generalNames3 = new String[n2]; costs = new short[n2];
        pageStats = new int[n2][4];
        generalTitles = new String[n2]; generalLevels = new int[n2];
        for (int i = 0; i < n2; i++) {
            int idx = GeneralCache.indexOfEntry(listType, generalIds[i]);
            costs[i] = GeneralCache.getSlotT(listType, idx);
            generalNames3[i] = GeneralCache.getNameQ(listType, idx);
            generalTitles[i] = GeneralCache.getStrS(listType, idx);
            generalLevels[i] = GeneralCache.getSlotV(listType, idx);
            pageStats[i][0] = GeneralCache.getSlotY2(listType, idx);
            pageStats[i][1] = GeneralCache.getSlotZ(listType, idx);
            pageStats[i][2] = GeneralCache.getSlotA(listType, idx);
            pageStats[i][3] = GeneralCache.getSlotU(listType, idx);
        }
    }

    static void openPageDialog(int selIdx) {
        rowGap = 960 / fullHeight;
        int rowH = Painter.spacing(7);
        int contH;
        if (selIdx == 0) {
            contH = (rowGap + rowH + 5) * 5;
        } else {
            CommandBuffer.removeCommand(labelKeys[20]);
            CommandBuffer.removeCommand(labelKeys[4]);
            CommandBuffer.addCommandWithText(labelKeys[20], 7, iconPositions[20][0], iconPositions[20][1], "", unitSize * 2 + 50);
            CommandBuffer.addCommandWithText(labelKeys[4], 7, iconPositions[4][0], iconPositions[4][1], "", unitSize * 2 + 50);
            contH = (rowGap + rowH + 5) * 2;
        }
        int mw = unitSize * 2 + 50 + 10;
        ItemGroups.removeGroup(buttonNames[0], false);
        if (ItemGroups.addMenuGroup(buttonNames[0], (fullWidth - mw) / 2, (fullHeight - contH) / 2, mw, contH) == 0) {
            if (selIdx == 0) {
                int gb = GeneralCache.indexOfEntry(listType, generalIds[selectedIndex2]);
                busyState = GeneralCache.getSlotAh(listType, gb);
                cityKind = SlotTable.getTag(GeneralCache.getKeyR(listType, gb));
                int mlevel = PageDataStore.findEffectValue(cityId, cityKind);
                if (busyState != 0) {
                    if (busyState == 2) {
                        ItemGroups.addItem(buttonNames[0], labelKeys[22]);
                    }
                    ItemGroups.addItem(buttonNames[0], labelKeys[1]);
                    ItemGroups.addItem(buttonNames[0], labelKeys[0]);
                    ItemGroups.addItem(buttonNames[0], labelKeys[4]);
                } else {
                    if (cityKind >= 0 && mlevel > 0) ItemGroups.addItem(buttonNames[0], labelKeys[3]);
                    ItemGroups.addItem(buttonNames[0], labelKeys[2]);
                    ItemGroups.addItem(buttonNames[0], labelKeys[1]);
                    ItemGroups.addItem(buttonNames[0], labelKeys[0]);
                    ItemGroups.addItem(buttonNames[0], labelKeys[4]);
                }
            } else {
                ItemGroups.addItem(buttonNames[0], labelKeys[20]);
                ItemGroups.addItem(buttonNames[0], labelKeys[4]);
            }
        }
    }
}
