package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.net.PacketBuffer;

// City panel: the manage list, the fief and garrison requests, the announcement view and the
// drawing of fief rows.
public class CityPanel {
    static short[] listBounds;
    static final String INFO_KEY = "info";
    static int lineHeight;
    static int menuState;
    static int garrisonCount;
    public static byte cityMode;
    static String announceText;
    static byte announceState;
    static byte announceY;
    static byte repairFlag;
    static final byte STATE_IDLE = 0;
    static final byte STATE_ACTIVE = 1;
    static byte enterState;
    static long enterCityId;
    static long fiefCost;
    static byte fiefLevel;
    static int cityX;
    static int cityY2;
    static byte initFlag;
    static long cityId;
    static int[] garrisonIds;
    static int[] garrisonMoney;
    static int lastAction;
    static final byte CODE_A = 77;
    static int panelWidth;
    static final int MODE_TRAIT = 6;
    static int panelHeight;
    static int focusMode;
    static int hoverIndex2;
    static long[] cityLongIds;
    static int[] cityGold;
    static int[] cityTroops;
    static int[] cityDefense;
    static int[] cityWalls;
    static byte previousState;
    private static int[] cannonRange;
    private static short[] cityCapacities;
    private static long[] cityPowers;
    private static int[] cityExtraA;
    private static int[] cityExtraB;
    private static int flowState;
    private static long eventKey;
    private static int pendingIndex;
    private static String pendingName;
    static String[][] cityLists;
    static short[][] accessItems;
    static byte[][] fiefRanks;
    static short[][] fiefOffices;
    private static short itemHeld;
    private static long itemEndTime;
    private static int itemAction;
    private static int itemSelected;
    static long lastTick;
    static int currentFiefLevel;
    static String announcement;
    static String currentOwner;
    static int menuPhase;
    static int margin = screenWidth * 5 / 240;
    static int marginY = 0;
    static int rowHeight2 = margin * 2 + 40;
    static int PAGE_NONE = 0;
    static int PAGE_THREE = 3;
    static int PAGE_FOUR = 4;
    static int PAGE_FIVE = 5;
    static int TAB_BASE = 4;
    static int TAB_BUILD = 8;
    static int TAB_MANAGE = 9;
    static int TAB_ANNOUNCE = 15;
    static final short[] iconIds = { 12041, 6759, 6760, 6761, 6762, 6763, 6764, 6765 };
    static byte DEFAULT_ALPHA = 100;
    private static boolean totemPending = false;

    static void showManagePanel() {
        RoleManager.roleSortMode = 43;
        int panelW = listBounds[2] / 2, itemH;
        itemH = TipDialog.getFrameWidth(22);
        ListManager.removeList("manage");
        // The list is centred in the bounds: it starts a quarter of the width in and is half the
        // width wide. Items are added only when addList returns 0, so a failed add leaves the list
        // empty.
        if (ListManager.addList("manage", new short[] { (short) (listBounds[0] + listBounds[2] / 4), (short) (listBounds[1] + 10 + marginY), (short) panelW, (short) (listBounds[3] - (marginY + 10) * 2) }) == 0) {
            int i, count;
            // There is one row per entry in iconIds, so eight rows. A null table gives no rows.
            for (i = 0, count = iconIds == null ? 0 : iconIds.length; i < count; i++)
                ListManager.appendItem("manage", itemH);
        }
    }

    /**
     * Returns 2 when the list reports -1, 1 when an encoded action was handled, 0 for a plain row
     * index, and 3 when nothing was picked or the value equals the item count.
     */
    static int pollManageAction() {
        int r = 3;
        lastAction = ListManager.updateInput("manage", 3);
        if (lastAction == -1)
            r = 2;
        else if (lastAction != ListManager.getItemCount("manage")) {
            // Values of 10000 and up carry a confirmed row as row + 10000. For example, 10003
            // becomes row 3 and is applied right away.
            if (lastAction >= 10000) {
                lastAction -= 10000;
                applyAction();
                r = 1;
            } else if (lastAction <= -100) {
                lastAction = -lastAction - 100;
                r = 1;
            } else {
                if (lastAction == -1)
                    lastAction = 0;
                r = 0;
            }
        }
        return r;
    }

    /**
     * Actions 1 to 6 open an owner screen only when the current fief's owner is the player. Anyone
     * else gets the building info with alpha 88. Each owner action sets its own DEFAULT_ALPHA and
     * cityDetailState, and other code may test those values.
     */
    static void applyAction() {
        if (lastAction == 0) {
            menuPhase = PAGE_FIVE;
            DEFAULT_ALPHA = 101;
            // Action 0 starts the pending item flow from the current fief's stage, type, value and
            // owner.
            beginPending(lastTick, CityTable.getStage(lastTick), CityTable.getTypeId(lastTick), CityTable.getValue(lastTick), CityTable.getOwner(lastTick));
        } else if (lastAction == 1) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                DEFAULT_ALPHA = 99;
                RoleManager.cityDetailState = 30;
                RoleManager.hasCityEntries = true;
                openCityPanel();
            } else {
                DEFAULT_ALPHA = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 2) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                DEFAULT_ALPHA = 98;
                RoleManager.cityDetailState = 40;
                RoleManager.hasCityEntries = true;
                initTalentScreen();
            } else {
                DEFAULT_ALPHA = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 3) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                DEFAULT_ALPHA = 97;
                RoleManager.cityDetailState = 50;
                RoleManager.hasCityEntries = true;
                showUpgradeDialog();
            } else {
                DEFAULT_ALPHA = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 4) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                DEFAULT_ALPHA = 96;
                RoleManager.cityDetailState = 60;
                RoleManager.hasCityEntries = true;
                openTownMenu();
            } else {
                DEFAULT_ALPHA = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 5) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                DEFAULT_ALPHA = 95;
                RoleManager.cityDetailState = 61;
                RoleManager.hasCityEntries = true;
                // The notice flag is set before the label is created, so the editor opens with the
                // current notice state.
                setNoticeFlag(CityTable.getNoticeFlag(lastTick));
                ScriptSystem.createLabel("announce", TextLoader.getText(225, "di_标题编辑公告", null), announceText, 0, 0, 15, 0, false);
            } else {
                DEFAULT_ALPHA = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 6) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                DEFAULT_ALPHA = 94;
                RoleManager.cityDetailState = 80;
                RoleManager.hasCityEntries = true;
                openHomeMenu();
            } else {
                DEFAULT_ALPHA = 88;
                drawBuildingInfo();
            }
        } else if (lastAction == 7) {
            menuPhase = PAGE_FIVE;
            if (CityTable.getOwner(lastTick).equals(Role.getName())) {
                DEFAULT_ALPHA = 93;
                RoleManager.cityDetailState = 29;
                RoleManager.hasCityEntries = true;
                onReturnToCity(2);
            }
            else {
                DEFAULT_ALPHA = 93;
                RoleManager.cityDetailState = 29;
                RoleManager.hasCityEntries = true;
                onReturnToCity(2);
                RoleManager.cityPanelFlag = true;
            }
        }
        // Every path, including a value with no matching branch, ends by flushing and setting
        // display flags to 2.
        BattleScreen.flushPending = true;
        BattleScreen.setDisplayFlags((byte) 2);
    }

    public static void reloadPanel() {
        hideCityPanels();
        setView(PAGE_NONE);
        BattleScreen.setBgmEnabled(false);
    }

    static void setTab(byte tab) {
        previousState = tab;
    }

    public static void setView(int view) {
        menuPhase = view;
        if (menuPhase == PAGE_NONE) {
            // The selection is read before the layout is rebuilt, and it is reopened afterwards
            // only when it is positive.
            int p = getMenuSelection();
            initMenuLayout2();
            if (p > 0)
                openCityMenu(p);
        }
    }

    static void sendRepairRank(int rank, int value) {
        DataStore.openOutput("reqRepairRank");
        DataStore.writeByte2("reqRepairRank", (byte) rank);
        DataStore.writeShort2("reqRepairRank", (short) value);
        byte[] bytes = DataStore.getOutputBytes("reqRepairRank");
        DataStore.closeOutput("reqRepairRank");
        // The rank goes as one byte and the value as a short. Values outside those ranges wrap.
        PacketBuffer.addPacket((short) 0x1306, bytes);
    }

    /**
     * Here y is the horizontal position and x the vertical one. The icon is centred vertically in
     * height.
     */
    static void drawFiefEntry(int model, int y, int x, int width, int height) {
        int focus = focusMode == 0 && hoverIndex2 == model ? 1 : 0;
        short _image = TipDialog.getArrowIcon(accessItems[0][model], 0);
        int imgH = ScriptResourceApi.getImageHeight(_image, 0), imgW = ScriptResourceApi.getImageWidth(_image, 0);
        ScriptResourceApi.drawImage(_image, y, (height - imgH) / 2 + x, 0);
        // The text starts 5 pixels plus imgW plus margin right of the icon.
        y += 5;
        // The focused row is drawn in highlight colours. Other rows use palette colour 2.
        TipDialog.drawTextAt(cityLists[0][model] + "(" + TextLoader.getText(32, "res_将领等级", new String[][] { { "\u7b49\u7ea7", "" + (int) fiefRanks[0][model] } }) + ")", margin + (y + imgW), x + ScriptGraphics.getLineHeight() / 3, 0, focus != 0 ? 0x7EF8C3 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(224, "di_官职", null) + ScriptState.lookupText((int) fiefOffices[0][model]), margin + (y + imgW), x + ScriptGraphics.getLineHeight() * 4 / 3, 0, focus != 0 ? 0x339999 : BattleScreen.paletteColors[2]);
    }

    /**
     * The row, the icon and the frame are all centred vertically in height. The frame sits 15
     * pixels in from the right edge.
     */
    private static void drawFiefRow(int x, int y, int width, int height, short index, int model) {
        boolean focus = false;
        String title = CityTable.getNameById(index), desc = CityTable.getSubtitle(index);
        int state = CityTable.getSortOrder(index);
        TipDialog.drawPanel(5, x, y, width, height);
        short _image = TipDialog.getArrowIcon(state, 0);
        int pad = 5, imgW = ScriptResourceApi.getImageWidth(_image, 0), imgH = ScriptResourceApi.getImageHeight(_image, 0);
        int imgX = x + pad;
        int imgY = (height - imgH) / 2 + y;
        ScriptResourceApi.drawImage(_image, imgX, imgY, 0);
        ScriptGraphics.setFontSize(-1, 16);
        int textX = imgX + imgW + 12;
        TipDialog.drawTextAt(title, textX, imgY + 1, 0, 0x339999);
        TipDialog.drawTextAt(desc, textX, imgY + imgH - ScriptGraphics.getLineHeight() - 3, 0, 0xF9FF37);
        ScriptGraphics.useDefaultFont();
        int frameW = rowHeight2;
        int frameH = TipDialog.getFrameWidth(8);
        int frameX = x + width - frameW - 15;
        int frameY = (height - frameH) / 2 + y;
        if (itemAction == 4 && itemSelected == model)
            focus = true;
        // The frame style shows whether no item, this item or another item is held.
        if (itemHeld <= 0)
            TipDialog.drawCenteredFrame(frameX, frameY, 8, frameW, 3818, focus);
        else if (itemHeld == index)
            TipDialog.drawCenteredFrame(frameX, frameY, 8, frameW, 2579, focus);
        else
            TipDialog.drawCenteredFrame(frameX, frameY, 8, frameW, 2548, focus);
    }

    static void sendApplyFief(int state, long cityId, String name) {
        DataStore.openOutput("reqApplyFief");
        DataStore.writeByte2("reqApplyFief", (byte) state);
        // Each request that names a city writes a flag byte first: 1 followed by the name as UTF,
        // or 0 followed by the long id. A non-null name wins over the id.
        if (name != null) {
            DataStore.writeByte2("reqApplyFief", (byte) 1);
            DataStore.writeUTF2("reqApplyFief", name);
        } else {
            DataStore.writeByte2("reqApplyFief", (byte) 0);
            DataStore.writeLong2("reqApplyFief", cityId);
        }
        byte[] bytes = DataStore.getOutputBytes("reqApplyFief");
        DataStore.closeOutput("reqApplyFief");
        PacketBuffer.addPacket((short) 0x130B, bytes);
    }

    /**
     * The caller's arrays are kept, not copied. The layout is built before fixCity, and the
     * garrison list is requested last with type 4.
     */
    public static void startFief(int index, long blockId, int[] longIds, int[] money, int[] rowCount, int number) {
        cityId = blockId;
        garrisonIds = longIds;
        garrisonMoney = money;
        cannonRange = rowCount;
        garrisonCount = number;
        cityMode = (byte) index;
        // initFlag marks that the fief data has been started.
        initFlag = 1;
        initLayout4();
        fixCity(index);
        sendGarrisonList(blockId, null, 4, 0, 0L);
    }

    static void drawAnnounce(int desc, String strmsg) {
        byte pad = 5;
        // A non-null message is shown as text. Otherwise desc is used as a notice id.
        if (strmsg != null)
            BattleScreen.showNotice(strmsg);
        else
            BattleScreen.showNoticeById((short) desc);
        // From here on, desc is reused as the panel's left edge.
        desc = TipDialog.panelX + pad;
        int top = TipDialog.closeButtonY + pad;
        TipDialog.drawPanel(5, desc, top, panelWidth, panelHeight);
        PanelManager.showPanel("announce", panelWidth + desc, top + 3, panelHeight - 6);
        String msg, empty = TextLoader.getText(197, "di_没有公告", null);
        // With an empty announcement text, the fallback depends on announceY: non-zero picks the
        // no-declaration text, and zero picks the no-announcement text.
        msg = announceY != 0 ? TextLoader.getText(2269, "di_没有宣言", null) : empty;
        // The text is shifted up by the panel's scroll offset, held in rect entry 5.
        TipDialog.drawShadowText(!announceText.equals("") ? announceText : msg, desc + 5, top + 5 - PanelManager.getPanelRect("announce")[5], desc, top, panelWidth, panelHeight, 0xCCCCCC, 0);
        ItemGroups.drawGroup("announce", announceState == 1 ? true : false, false);
    }

    public static void setCurrentFief(long index) {
        lastTick = index;
        // currentFiefLevel holds the table index of the fief, not a level.
        currentFiefLevel = CityTable.findIndexById(lastTick);
        announcement = CityTable.getKey(index);
        currentOwner = CityTable.getOwner(index);
    }

    public static void sendTotemControl(long cityId, int operator, short index, int type) {
        DataStore.openOutput("REQ_CITY_TOTEM_CTRL");
        DataStore.writeLong2("REQ_CITY_TOTEM_CTRL", cityId);
        DataStore.writeInt2("REQ_CITY_TOTEM_CTRL", operator);
        DataStore.writeShort2("REQ_CITY_TOTEM_CTRL", index);
        // The type field is written only for operator 2. Any other operator sends the id, operator
        // and index alone.
        if (operator == 2) {
            DataStore.writeInt2("REQ_CITY_TOTEM_CTRL", type);
        }
        byte[] bytes = DataStore.getOutputBytes("REQ_CITY_TOTEM_CTRL");
        DataStore.closeOutput("REQ_CITY_TOTEM_CTRL");
        PacketBuffer.addPacket((short) 0x1335, bytes);
        // totemPending is set once the packet is queued and is not cleared here.
        totemPending = true;
    }

    /**
     * The pending fields are stored before the totem info request and before the item list is
     * rebuilt, and flowState restarts at 0.
     */
    private static void beginPending(long cityId, int model, short typeId, long expireTime, String ref) {
        CityPanel.eventKey = cityId;
        CityPanel.pendingIndex = model;
        CityPanel.pendingName = ref;
        itemHeld = typeId;
        itemEndTime = expireTime;
        requestTotemInfo(eventKey);
        flowState = 0;
        initItemList();
    }

    public static void sendConnectCities(long cityId, String name) {
        DataStore.openOutput("reqCityConnectCities");
        if (name != null) {
            DataStore.writeByte2("reqCityConnectCities", (byte) 1);
            DataStore.writeUTF2("reqCityConnectCities", name);
        } else {
            DataStore.writeByte2("reqCityConnectCities", (byte) 0);
            DataStore.writeLong2("reqCityConnectCities", cityId);
        }
        byte[] bytes = DataStore.getOutputBytes("reqCityConnectCities");
        DataStore.closeOutput("reqCityConnectCities");
        PacketBuffer.addPacket((short) 0x131B, bytes);
    }

    static void sendCityCollection(long blockId, String block, byte type) {
        DataStore.openOutput("reqCityCollection");
        if (block != null) {
            DataStore.writeByte2("reqCityCollection", (byte) 1);
            DataStore.writeUTF2("reqCityCollection", block);
        } else {
            DataStore.writeByte2("reqCityCollection", (byte) 0);
            DataStore.writeLong2("reqCityCollection", blockId);
        }
        DataStore.writeByte2("reqCityCollection", type);
        byte[] bytes = DataStore.getOutputBytes("reqCityCollection");
        DataStore.closeOutput("reqCityCollection");
        PacketBuffer.addPacket((short) 0x1330, bytes);
    }

    public static void openFiefLease(long id, String name, byte level, int x, int y) {
        int pad = 8;
        int[] ref = { 1000, 2000, 5000, 10000, 20000, 80000, 200000, 500000, 1500000 };
        // The cost is chosen by the number of valid ids minus one, clamped to 0 to 8. With 0 ids
        // the cost is 1000, with 3 ids it is 5000, and with 12 ids the index stays 8 and the cost
        // is 1500000.
        int last = PageDataStore.getValidIds().length - 1;
        if (last < 0)
            pad = 0;
        else if (last <= 8)
            pad = last;
        fiefCost = ref[pad];
        enterCityId = id;
        fiefLevel = level;
        cityX = x;
        cityY2 = y;
        // repairFlag is reset so each lease dialog starts fresh.
        repairFlag = 0;
        drawLeaseDialog(name);
    }

    public static void sendFiefList(long id, String name, int page) {
        DataStore.openOutput("reqCityFiefList");
        // A leading 0 byte comes before the name-or-id field.
        DataStore.writeByte2("reqCityFiefList", (byte) 0);
        if (name != null) {
            DataStore.writeByte2("reqCityFiefList", (byte) 1);
            DataStore.writeUTF2("reqCityFiefList", name);
        } else {
            DataStore.writeByte2("reqCityFiefList", (byte) 0);
            DataStore.writeLong2("reqCityFiefList", id);
        }
        DataStore.writeInt2("reqCityFiefList", page);
        byte[] bytes = DataStore.getOutputBytes("reqCityFiefList");
        DataStore.closeOutput("reqCityFiefList");
        PacketBuffer.addPacket((short) 0x1300, bytes);
    }

    static void sendGarrisonList(long cityId, String name, int type, int layout, long showTips) {
        DataStore.openOutput("reqCityGarrisonList");
        if (name != null) {
            DataStore.writeByte2("reqCityGarrisonList", (byte) 1);
            DataStore.writeUTF2("reqCityGarrisonList", name);
        } else {
            DataStore.writeByte2("reqCityGarrisonList", (byte) 0);
            DataStore.writeLong2("reqCityGarrisonList", cityId);
        }
        DataStore.writeByte2("reqCityGarrisonList", (byte) type);
        DataStore.writeByte2("reqCityGarrisonList", (byte) layout);
        DataStore.writeLong2("reqCityGarrisonList", showTips);
        byte[] bytes = DataStore.getOutputBytes("reqCityGarrisonList");
        DataStore.closeOutput("reqCityGarrisonList");
        PacketBuffer.addPacket((short) 0x1304, bytes);
    }

    public static void sendForceExpel(long cityId, String name, long index) {
        DataStore.openOutput("reqCityForceExpel");
        if (name != null) {
            DataStore.writeByte2("reqCityForceExpel", (byte) 1);
            DataStore.writeUTF2("reqCityForceExpel", name);
        } else {
            DataStore.writeByte2("reqCityForceExpel", (byte) 0);
            DataStore.writeLong2("reqCityForceExpel", cityId);
        }
        DataStore.writeLong2("reqCityForceExpel", index);
        byte[] bytes = DataStore.getOutputBytes("reqCityForceExpel");
        DataStore.closeOutput("reqCityForceExpel");
        PacketBuffer.addPacket((short) 0x1312, bytes);
    }

    /**
     * Two independent name-or-id pairs are sent, each with its own flag byte.
     */
    static void sendCityYield(long cellId, String enHistory, long cityId, String cnHistory) {
        DataStore.openOutput("reqCityYield");
        if (enHistory != null) {
            DataStore.writeByte2("reqCityYield", (byte) 1);
            DataStore.writeUTF2("reqCityYield", enHistory);
        } else {
            DataStore.writeByte2("reqCityYield", (byte) 0);
            DataStore.writeLong2("reqCityYield", cellId);
        }
        if (cnHistory != null) {
            DataStore.writeByte2("reqCityYield", (byte) 1);
            DataStore.writeUTF2("reqCityYield", cnHistory);
        } else {
            DataStore.writeByte2("reqCityYield", (byte) 0);
            DataStore.writeLong2("reqCityYield", cityId);
        }
        byte[] bytes = DataStore.getOutputBytes("reqCityYield");
        DataStore.closeOutput("reqCityYield");
        PacketBuffer.addPacket((short) 0x132D, bytes);
    }

    static void sendOwnerCampaign(long blockId, String block, long cityId, String element, int type) {
        DataStore.openOutput("reqCityOwnerCampaignCtrl");
        if (block != null) {
            DataStore.writeByte2("reqCityOwnerCampaignCtrl", (byte) 1);
            DataStore.writeUTF2("reqCityOwnerCampaignCtrl", block);
        } else {
            DataStore.writeByte2("reqCityOwnerCampaignCtrl", (byte) 0);
            DataStore.writeLong2("reqCityOwnerCampaignCtrl", blockId);
        }
        if (element != null) {
            DataStore.writeByte2("reqCityOwnerCampaignCtrl", (byte) 1);
            DataStore.writeUTF2("reqCityOwnerCampaignCtrl", element);
        } else {
            DataStore.writeByte2("reqCityOwnerCampaignCtrl", (byte) 0);
            DataStore.writeLong2("reqCityOwnerCampaignCtrl", cityId);
        }
        DataStore.writeByte2("reqCityOwnerCampaignCtrl", (byte) type);
        byte[] bytes = DataStore.getOutputBytes("reqCityOwnerCampaignCtrl");
        DataStore.closeOutput("reqCityOwnerCampaignCtrl");
        PacketBuffer.addPacket((short) 0x1346, bytes);
    }

    static void sendModifyNotice(long blockId, String block, String layoutId) {
        DataStore.openOutput("reqModifyNotice");
        if (block != null) {
            DataStore.writeByte2("reqModifyNotice", (byte) 1);
            DataStore.writeUTF2("reqModifyNotice", block);
        } else {
            DataStore.writeByte2("reqModifyNotice", (byte) 0);
            DataStore.writeLong2("reqModifyNotice", blockId);
        }
        DataStore.writeUTF2("reqModifyNotice", layoutId);
        byte[] bytes = DataStore.getOutputBytes("reqModifyNotice");
        DataStore.closeOutput("reqModifyNotice");
        PacketBuffer.addPacket((short) 0x1308, bytes);
    }

    public static void sendCityGarrison(long cityId, String name, long[] longIds) {
        DataStore.openOutput("reqCityGarrison");
        if (name != null) {
            DataStore.writeByte2("reqCityGarrison", (byte) 1);
            DataStore.writeUTF2("reqCityGarrison", name);
        } else {
            DataStore.writeByte2("reqCityGarrison", (byte) 0);
            DataStore.writeLong2("reqCityGarrison", cityId);
        }
        // The count goes as one byte, so it keeps its value only up to 127 ids.
        DataStore.writeByte2("reqCityGarrison", (byte) longIds.length);
        for (int i = 0; i < longIds.length; i++) {
            DataStore.writeLong2("reqCityGarrison", longIds[i]);
        }
        byte[] bytes = DataStore.getOutputBytes("reqCityGarrison");
        DataStore.closeOutput("reqCityGarrison");
        PacketBuffer.addPacket((short) 0x1316, bytes);
    }

    /**
     * Every entry that matches the id is updated, not only the first.
     */
    public static void updateFiefState(long cityId, short index, long millis) {
        if (cityLongIds != null)
            for (int i = 0; i < cityLongIds.length; i++) {
                if (cityId == cityLongIds[i]) {
                    cityCapacities[i] = index;
                    cityPowers[i] = millis;
                }
            }
    }

    // Clears the city's type and value once its expiry time has passed.
    private static void checkFiefExpiry(long cityId, short index, long millis, boolean flush) {
        // An expiry of 0 or less means no expiry. Otherwise the city is cleared once the current
        // time reaches it.
        if (millis > 0L && millis - SceneManager.getTimeMillis() <= 0L) {
            if (CityTable.findIndexById(cityId) >= 0) {
                CityTable.setTypeId(cityId, (short) -1);
                CityTable.setValue(cityId, 0L);
            }
            // Listeners are told about the clearing even when the city is not in the table.
            notifyCityUpdate(cityId, (short) -1, 0L);
            if (flush)
                initItemList();
        }
    }

    /**
     * Each array needs at least two entries. Only the first matching city is updated.
     */
    public static void updateFiefCosts(long index, int[] defense, int[] gold, int[] extra) {
        if (cityLongIds != null) {
            for (int a = 0; a < cityLongIds.length; a++) {
                if (index == cityLongIds[a]) {
                    cityDefense[a] = defense[0];
                    cityWalls[a] = defense[1];
                    cityGold[a] = gold[0];
                    cityTroops[a] = gold[1];
                    cityExtraA[a] = extra[0];
                    cityExtraB[a] = extra[1];
                    break;
                }
            }
        }
    }

    /**
     * Each of ids, money and rowCount carries a pair that feeds the layout, the positions, the
     * costs and the map panel in this order.
     */
    static void refreshFiefAll(long id, int[] ids, int[] money, int[] rowCount, int allRow) {
        setLayoutArrays(ids, money, rowCount, allRow);
        setPositions(ids, money, rowCount);
        updateFiefCosts(id, ids, money, rowCount);
        LayoutConsts.updateCityValues(id, ids, money, rowCount);
        CityMapPanel.setPosition(id, ids[0], ids[1], money[0], money[1], rowCount[0], rowCount[1]);
    }

    static void drawLeaseDialog(String name) {
        // This call throws if the level name is empty. Its result is not used.
        CityTable.getLevelName((int) fiefLevel).substring(0, 1);
        // The scale placeholder is filled with an empty string.
        TipDialog.showTipWithType(TextLoader.getText(200, "re_开辟封地", new String[][] { { "数量1", "" + fiefCost }, { "城池名", name }, { "城池规模", "" }, { "城池坐标X", "" + cityX }, { "城池坐标Y", "" + cityY2 } }), 0);
        // enterState -1 marks the dialog as shown and waiting for an answer.
        enterState = -1;
    }

}
