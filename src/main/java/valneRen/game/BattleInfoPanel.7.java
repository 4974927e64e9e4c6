package valneRen.game;

import valneRen.data.ResIdMapping;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;

public class BattleInfoPanel
{
    static int focusArea;
    static int entryIndex;
    static boolean autoBattleOn;
    static int actionMode;
    static int cityIndex;
    static int battleIndex;
    static byte state;
    static int[] confirmButtonRect;
    static int armyCount;
    static int[] itemMatrix;
    static byte pendingAction;
    static int animFrame;
    static int clickY;
    static int listSelected;
    static int listPhase;
    static int cityRegion;
    static int currentCity;
    static int focusLocked;
    static int lastStatus;
    static boolean popupShown;
    static boolean drawPending;
    static int lastMessageId;
    static int[] barHeights;
    static int barX;
    static String infoText;
    public static byte battleType;
    public static byte battleSide;
    public static long challengeId;
    public static byte battleFlag2;
    public static String challengerName;
    public static long battleId;
    public static int levelCost;
    public static int cityTotal;
    static String[] cityNames;
    static byte[][] cityFlags;
    static byte[] cityStates;
    static long[] cityTimes;
    static byte[] cityTypes;
    public static long grabTime;
    public static String[][] armyNames;
    public static String[][] armyTitles;
    public static String[][] armyIcons;
    public static String[][] armyDescs;
    static int listBottom;
    static int battleMode2;
    static boolean awaitingReply;
    static int[] colorTable;
    static byte defaultAction = 1;
    static byte ACTION_OPEN = 3;
    static byte ACTION_BROWSE = 5;
    static byte ACTION_VIEW = 7;
    static int lineHeight = scriptAPI.api.ScriptGraphics.getLineHeight();
    static int contentWidth = GameUI.panelWidth - 15;
    static int buttonWidth = BattleInfoPanel.marginX * 2 + 40;
    static int panelWidth = BattleInfoPanel.marginX * 2 + 60;
    static int buttonHeight = GameUI.getFrameWidth(8);
    static int colorIndex = 0;
    static byte MODE_TIMER = 7;
    static byte MODE_WAIT = 5;
    static byte MODE_DEFENSE = 3;
    static byte MODE_IDLE = 1;
    static String mainListKey = "mainitemlist";
    static String infoKey = valneRen.data.TextLoader.getText(67, "", (String[][])null);
    static byte STATE_MAIN = 2;
    static byte STATE_LIST = 4;
    static byte STATE_DETAIL = 6;
    static byte STATE_ENTRY = 8;
    static String commonListKey = "commonlist";
    static String infoPanelId = "Infopanel_ProintDrenation";
    static String confirmText = valneRen.data.TextLoader.getText(101, "", (String[][])null);
    static byte MODE_MARCH = 3;
    static byte MODE_SIEGE = 4;
    static final short[] cityTypeIcons = {};
    static String responseKey = "responsing";
    static String commonKey = "Infopanel_Common ";
    public static byte cityStatusCode = -1;
    public static long cooldownMs = -1L;
    public static short cardNone = -1;
    public static boolean cleared = false;
    public static long expireMs = -1L;
    public static byte autoBattle = 0;
    static boolean dirty = false;
    
    public static void open() {
        setCityIndex2(0);
        BattleInfoPanel.cityStatusCode = -1;
        CopyerPanel.boxMode = -1;
        CopyerPanel.sendStartCopy();
        CopyerPanel.setPhase2((byte)1);
        sendRequest6400();
        final String[] buttons = { "", "" };
        BattleInfoPanel.contentWidth = GameUI.panelWidth - 15;
        BattleInfoPanel.listBottom = GameUI.bottomY - 15 - BattleInfoPanel.buttonHeight;
        ItemGroups.removeGroup(BattleInfoPanel.mainListKey, true);
        CommandBuffer.addCommandWithText(buttons[1], 8, 2659, 2659, "", BattleInfoPanel.buttonWidth);
        CommandBuffer.addCommandWithText(buttons[0], 8, 2547, 2547, "", BattleInfoPanel.buttonWidth);
        if (ItemGroups.addGroup(BattleInfoPanel.mainListKey) == 0) {
            ItemGroups.addPositionedItem(BattleInfoPanel.mainListKey, buttons[1], GameUI.panelX + 5, GameUI.panelY + GameUI.panelHeight - 5 - BattleInfoPanel.buttonHeight);
            ItemGroups.addPositionedItem(BattleInfoPanel.mainListKey, buttons[0], GameUI.panelX + GameUI.panelWidth - 5 - BattleInfoPanel.buttonWidth, GameUI.panelY + GameUI.panelHeight - 5 - BattleInfoPanel.buttonHeight);
        }
        ListManager.removeList(BattleInfoPanel.mainListKey);
        int baseHeight = BattleInfoPanel.lineHeight * 3;
        if (baseHeight < 60) {
            baseHeight = 60;
        }
        final short[] listRect = new short[4];
        listRect[0] = (short)(GameUI.panelX + 5);
        listRect[1] = (short)(GameUI.closeButtonY + 5);
        listRect[2] = (short)BattleInfoPanel.contentWidth;
        listRect[3] = (short)(BattleInfoPanel.listBottom - 5);
        if (ListManager.addList(BattleInfoPanel.mainListKey, listRect) == 0) {
            for (int i = 0; i < 4; ++i) {
                ListManager.appendItem(BattleInfoPanel.mainListKey, baseHeight);
            }
        }
        BattleInfoPanel.focusArea = 0;
        ListManager.setCursor(BattleInfoPanel.mainListKey, BattleInfoPanel.battleMode2);
    }
    
    public static void setCityIndex(final int index) {
        BattleInfoPanel.cityIndex = index;
    }
    
    static void drawUnitRow(final int i, final int x, final int y, final int width, final int height) {
        final short[] images = {};
        final String[] armyNames = { valneRen.data.TextLoader.getText(88, "", (String[][])null), valneRen.data.TextLoader.getText(89, "", (String[][])null), valneRen.data.TextLoader.getText(90, "", (String[][])null), valneRen.data.TextLoader.getText(91, "", (String[][])null), valneRen.data.TextLoader.getText(92, "", (String[][])null), valneRen.data.TextLoader.getText(93, "", (String[][])null), valneRen.data.TextLoader.getText(94, "", (String[][])null), valneRen.data.TextLoader.getText(95, "", (String[][])null), valneRen.data.TextLoader.getText(96, "", (String[][])null), valneRen.data.TextLoader.getText(97, "", (String[][])null) };
        final int[] armyNumbers = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
        int index = 0;
        for (int k = 0; k < armyNames.length; ++k) {
            if (BattleInfoPanel.armyNames[i][0].equals(i + 1 + valneRen.data.TextLoader.getText(98, "", new String[][] { { "", String.valueOf(armyNumbers[k]) } }))) {
                index = k;
            }
        }
        String status = valneRen.data.TextLoader.getText(99, "", (String[][])null);
        for (int m = 0; m < BattleInfoPanel.armyTitles[i].length; ++m) {
            if (BattleInfoPanel.armyTitles[i][m].equals(valneRen.data.TextLoader.getText(100, "", (String[][])null))) {
                status = valneRen.data.TextLoader.getText(100, "", (String[][])null);
            }
        }
        final int imgH = scriptAPI.api.ScriptResourceApi.getImageHeight(images[index], 0);
        final int imgW = scriptAPI.api.ScriptResourceApi.getImageWidth(images[index], 0);
        final int iconX = x + 5;
        final int iconY = (height - imgH) / 2 + y;
        scriptAPI.api.ScriptResourceApi.drawImage(images[index], iconX, iconY, 0);
        final int textX = x + 7 + imgW + 5;
        final int textY = (height - BattleInfoPanel.lineHeight) / 2 + y;
        GameUI.drawTextAt(BattleInfoPanel.armyIcons[i][0] + "(" + status + ")", textX, textY, 0, 8321219);
    }
    
    public static void requestCityDetail(final long cityId, final int row) {
        scriptAPI.api.DataStore.openOutput("reqGrabCityDetail");
        scriptAPI.api.DataStore.writeLong2("reqGrabCityDetail", cityId);
        scriptAPI.api.DataStore.writeShort2("reqGrabCityDetail", (short)row);
        final byte[] data = scriptAPI.api.DataStore.getOutputBytes("reqGrabCityDetail");
        scriptAPI.api.DataStore.closeOutput("reqGrabCityDetail");
        valneRen.net.PacketBuffer.addPacket((short)6416, data);
    }
    
    static void drawTitlePanel(final String title) {
        GameUI.drawTitle(GameUI.panelX, GameUI.panelY + (GameUI.panelHeight / 4 + GameUI.getFrameWidth(9)) / 2, 9, GameUI.panelWidth, title, false);
        GameUI.drawPanel(4, GameUI.panelX, GameUI.panelY + GameUI.getFrameWidth(9) + (GameUI.panelHeight / 4 + GameUI.getFrameWidth(9)) / 2, GameUI.panelWidth, GameUI.panelHeight * 3 / 4 - GameUI.getFrameWidth(9));
    }
    
    static void setPopupShown(final boolean shown) {
        BattleInfoPanel.popupShown = shown;
    }
    
    public static int handleMainInput() {
        final int result = 0;
        if (needsRefresh()) {
            BattleInfoPanel.cityStatusCode = -1;
            open();
        }
        final String listKey = BattleInfoPanel.mainListKey;
        final int inputMode = GameUI.getInputMode();
        final int cursor = ListManager.getCursor(listKey);
        final byte focusState = ItemGroups.getFocusState(listKey);
        int confirmed;
        if (inputMode == 0) {
            if (BattleInfoPanel.focusArea == 1 && ItemGroups.getFocusState(listKey) == 0 && scriptAPI.api.InputKeys.isKeyPressed(1)) {
                BattleInfoPanel.focusArea = 0;
                scriptAPI.api.InputKeys.clearKeys();
            }
            // jump to the last button
            if (scriptAPI.api.InputKeys.isKeyPressed(262144)) {
                BattleInfoPanel.focusArea = 1;
                GameUI.clearPointer();
                ItemGroups.setFocus(listKey, ItemGroups.getItemCount(listKey) - 1);
                scriptAPI.api.InputKeys.clearKeys();
                return -1;
            }
            // jump to the first button
            if (scriptAPI.api.InputKeys.isKeyPressed(131072)) {
                BattleInfoPanel.focusArea = 1;
                GameUI.clearPointer();
                ItemGroups.setFocus(listKey, 0);
                scriptAPI.api.InputKeys.clearKeys();
                return -1;
            }
            final String action = ItemGroups.handleInput(listKey, BattleInfoPanel.focusArea == 1 ? 3 : 2);
            if (action.endsWith("2")) {
                scriptAPI.api.InputKeys.clearKeys();
                confirmed = 1;
            }
            else {
                if (action.endsWith("1")) {
                    BattleInfoPanel.focusArea = 1;
                    scriptAPI.api.InputKeys.clearKeys();
                    return -1;
                }
                confirmed = 0;
            }
            if (ListManager.getItemCount(listKey) <= 0 && BattleInfoPanel.focusArea == 0) {
                BattleInfoPanel.focusArea = 1;
            }
            else {
                final int move = ListManager.handleInput(listKey, BattleInfoPanel.focusArea == 0 ? 3 : 2);
                if (move == ListManager.getItemCount(listKey) && BattleInfoPanel.focusArea == 0) {
                    BattleInfoPanel.focusArea = 1;
                }
                else if (move <= -100) {
                    BattleInfoPanel.focusArea = 0;
                }
                else if (move >= 10000) {
                    BattleInfoPanel.focusArea = 0;
                    confirmed = 1;
                    scriptAPI.api.InputKeys.clearKeys();
                }
            }
        }
        else {
            confirmed = 0;
        }
        if (inputMode == 2 || confirmed != 0) {
            if (BattleInfoPanel.focusArea == 0) {
                if (cursor == 0) {
                    if (CopyerPanel.boxMode != -1) {
                        if (CopyerPanel.boxMode != 9 && CopyerPanel.boxMode != 10 && CopyerPanel.boxMode != 11) {
                            CopyerPanel.openPanel(1);
                        }
                        else {
                            GameUI.panelWidth = 221;
                            CopyerPanel.openPanel(1);
                            GameUI.relayout();
                        }
                    }
                }
                else if (cursor == 1) {
                    if (BattleInfoPanel.cityStatusCode != -1) {
                        BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_OPEN;
                        setBusy(BattleInfoPanel.cleared);
                        handleAction();
                    }
                }
                else if (cursor == 2) {
                    BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_BROWSE;
                    showBrowseList();
                }
                else if (cursor == 3) {
                    GameRequests.sendRefresh();
                    GameUI.showMessage(valneRen.data.TextLoader.getText(2476, "", (String[][])null));
                }
            }
            else if (BattleInfoPanel.focusArea == 1) {
                if (focusState == 1) {
                    return result;
                }
                if (focusState == 0) {
                    BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_VIEW;
                    showPopup(BattleInfoPanel.infoKey);
                }
            }
        }
        return -1;
    }
    
    static String pollResponse(final String key) {
        BattleInfoPanel.responseKey = "";
        String response = ItemGroups.handleInput(key, 3);
        if (response.endsWith("2")) {
            response = response.substring(0, response.length() - 1);
        }
        else if (response.endsWith("1")) {
            BattleInfoPanel.responseKey = response;
        }
        else if (response.endsWith("3")) {
            BattleInfoPanel.responseKey = response;
        }
        else if (response.endsWith("4")) {
            BattleInfoPanel.responseKey = response;
        }
        else if (response.endsWith("5")) {
            BattleInfoPanel.responseKey = response;
        }
        else {
            response = "";
        }
        return response;
    }
    
    public static void setBattleIndex(final int index) {
        BattleInfoPanel.battleIndex = index;
    }
    
    static void drawCityRow(final int index, final int x, final int y, final int width, final int height) {
        final int slot = index % 5;
        final short image = (new short[] {})[slot];
        final int imgH = scriptAPI.api.ScriptResourceApi.getImageHeight(image, 0);
        final int imgW = scriptAPI.api.ScriptResourceApi.getImageWidth(image, 0);
        final int iconX = x + 5;
        final int iconY = (height - imgH) / 2 + y;
        scriptAPI.api.ScriptResourceApi.drawImage(image, iconX, iconY, 0);
        final String status = BattleInfoPanel.armyTitles[BattleInfoPanel.currentCity][index];
        final String desc = BattleInfoPanel.armyDescs[BattleInfoPanel.currentCity][index];
        final int textX = x + 7 + imgW + 5;
        final int textY = (height - BattleInfoPanel.lineHeight) / 2 + y;
        GameUI.drawTextAt(index + 1 + desc + "(" + status + ")", textX, textY, 0, 8321219);
    }
    
    public static void requestBattleInfo(final long cityId) {
        scriptAPI.api.DataStore.openOutput("reqGrabBattleInfo");
        scriptAPI.api.DataStore.writeLong2("reqGrabBattleInfo", cityId);
        final byte[] data = scriptAPI.api.DataStore.getOutputBytes("reqGrabBattleInfo");
        scriptAPI.api.DataStore.closeOutput("reqGrabBattleInfo");
        valneRen.net.PacketBuffer.addPacket((short)6418, data);
    }
    
    static void setDrawPending(final boolean value) {
        BattleInfoPanel.drawPending = value;
    }
    
    public static void drawList2() {
        final boolean empty = BattleInfoPanel.cityStatusCode == -1;
        BattleScreen.showNoticeById((short)3197);
        ItemGroups.drawGroup(BattleInfoPanel.mainListKey, BattleInfoPanel.focusArea == 1, false);
        final int x = ListManager.getStats(BattleInfoPanel.mainListKey)[0];
        final int y = ListManager.getStats(BattleInfoPanel.mainListKey)[1];
        final int width = ListManager.getStats(BattleInfoPanel.mainListKey)[2];
        final int h = ListManager.getStats(BattleInfoPanel.mainListKey)[3];
        if (ListManager.getItemCount(BattleInfoPanel.mainListKey) <= 0) {
            GameUI.drawPanel(5, x, y, width, h);
            final String emptyText = empty ? valneRen.data.TextLoader.getText(53, "", (String[][])null) : valneRen.data.TextLoader.getText(5, "", (String[][])null);
            GameUI.drawTextOutlined(emptyText, x + 5, y + 10, 8321219, 0, 0);
        }
        else {
            final int textWidth = scriptAPI.api.ScriptUtil.getScreenWidth() - GameUI.panelX * 2 - 20;
            BattleScreen.drawTipBar();
            ListManager.drawList(BattleInfoPanel.mainListKey, x + width, y, h);
            int listHeight = ListManager.getStats(BattleInfoPanel.mainListKey)[5];
            final int itemHeight = listHeight / ListManager.getItemCount(BattleInfoPanel.mainListKey) - 3;
            final short scroll = ListManager.getStats(BattleInfoPanel.mainListKey)[4];
            final int[] prevClip = scriptAPI.api.ScriptGraphics.getClip();
            scriptAPI.api.ScriptGraphics.setClip(x, y - 3, width, h);
            for (int i = 0; i < ListManager.getItemCount(BattleInfoPanel.mainListKey); ++i) {
                int itemHeight2 = BattleInfoPanel.lineHeight * 3;
                if (itemHeight2 < 60) {
                    itemHeight2 = 60;
                }
                final int top = ListManager.itemOffset(BattleInfoPanel.mainListKey, i);
                if (top + itemHeight2 - scroll > 0 && top - scroll <= h) {
                    final boolean selected = ListManager.getCursor(BattleInfoPanel.mainListKey) == i && BattleInfoPanel.focusArea == 0;
                    final int drawWidth = width - 10;
                    GameUI.drawPanel(5, x, y + top - scroll, drawWidth, itemHeight2);
                    drawCourseEntry(i, x - 2, y + top - scroll, width, itemHeight2);
                    if (selected) {
                        itemHeight2 += 6;
                        GameUI.drawPanel(3, x - 2, top + y - 3 - scroll, drawWidth + 4, itemHeight2);
                    }
                }
            }
            scriptAPI.api.ScriptGraphics.setClip(prevClip[0], prevClip[1], prevClip[2], prevClip[3]);
        }
    }
    
    static void setSelectedRow(final int row) {
        BattleInfoPanel.clickY = row;
    }
    
    static void drawEntry(final int index, final int x, final int y, final int width, final int height) {
        final String[] statusText = { "", valneRen.data.TextLoader.getText(116, "", (String[][])null), valneRen.data.TextLoader.getText(117, "", (String[][])null), valneRen.data.TextLoader.getText(118, "", (String[][])null), valneRen.data.TextLoader.getText(119, "", (String[][])null) };
        final short iconId = BattleInfoPanel.cityTypeIcons[BattleInfoPanel.cityTypes[index]];
        final short icon = ResIdMapping.getMappingId(iconId);
        final int imgH = scriptAPI.api.ScriptResourceApi.getImageHeight(icon, 0);
        final int imgW = scriptAPI.api.ScriptResourceApi.getImageWidth(icon, 0);
        final int iconX = x + 5;
        final int iconY = (height - imgH) / 2 + y;
        scriptAPI.api.ScriptResourceApi.drawImage(icon, iconX, iconY, 0);
        int textX = iconX + imgW + 5;
        int textY = (height - scriptAPI.api.ScriptGraphics.getLineHeight() * 3) / 2 + y;
        GameUI.drawTextAt(BattleInfoPanel.cityNames[index], textX, textY, 0, 3381657);
        textY += BattleInfoPanel.lineHeight;
        final String posText = valneRen.data.TextLoader.getText(120, "", (String[][])null) + (int)BattleInfoPanel.cityFlags[index][0] + "-" + (int)BattleInfoPanel.cityFlags[index][1] + valneRen.data.TextLoader.getText(223, "", (String[][])null);
        GameUI.drawTextAt(posText, textX, textY, 0, 8321219);
        textY += BattleInfoPanel.lineHeight;
        final String stateText = statusText[BattleInfoPanel.cityStates[index]];
        final String timeText = GameUI.formatDuration(BattleInfoPanel.cityTimes[index] / 1000L);
        GameUI.drawTextAt(stateText + valneRen.data.TextLoader.getText(1438, "", (String[][])null) + ":" + timeText, textX, textY, 0, BattleInfoPanel.colorTable[BattleInfoPanel.colorIndex]);
    }
    
    static void showPopup(final String text) {
        BattleInfoPanel.barHeights = new int[] { GameUI.panelX + GameUI.panelWidth - BattleInfoPanel.buttonWidth - 5, GameUI.panelY + GameUI.panelHeight - 2 - BattleInfoPanel.buttonHeight, BattleInfoPanel.buttonWidth, BattleInfoPanel.buttonHeight };
        final int topL = GameUI.panelY + 10 + scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0);
        final int bottom = GameUI.panelY + GameUI.panelHeight - 2 - BattleInfoPanel.buttonWidth - 20;
        final int availH = bottom - topL;
        BattleInfoPanel.barX = 0;
        BattleInfoPanel.infoText = text;
        PanelManager.removePanel(BattleInfoPanel.commonKey);
        final short[] panelRect = {};
        PanelManager.addPanel(BattleInfoPanel.commonKey, panelRect);
        final int contentH = GameUI.measureText(text, BattleInfoPanel.contentWidth - 10);
        PanelManager.setRange(BattleInfoPanel.commonKey, panelRect[2], contentH);
    }
    
    public static void handleAction() {
        if (BattleInfoPanel.autoBattleOn) {
            sendRequest6402();
            GameUI.showMessage(valneRen.data.TextLoader.getText(53, "", (String[][])null));
        }
        else if (!BattleInfoPanel.autoBattleOn) {
            BattleInfoPanel.state = BattleInfoPanel.STATE_DETAIL;
            updateMode();
        }
    }
    
    static void setSubSelection(final int value) {
        BattleInfoPanel.lastStatus = value;
    }
    
    public static void loadState(final String key) {
        GameUI.setVisible(false);
        BattleInfoPanel.expireMs = -1L;
        BattleInfoPanel.cooldownMs = -1L;
        BattleInfoPanel.battleId = scriptAPI.api.DataStore.readLong2(key);
        BattleInfoPanel.cityStatusCode = scriptAPI.api.DataStore.readByte2(key);
        BattleInfoPanel.battleType = scriptAPI.api.DataStore.readByte2(key);
        BattleInfoPanel.battleSide = scriptAPI.api.DataStore.readByte2(key);
        BattleInfoPanel.autoBattle = scriptAPI.api.DataStore.readByte2(key);
        BattleInfoPanel.cleared = scriptAPI.api.DataStore.readBoolean2(key);
        if (BattleInfoPanel.cityStatusCode == 0) {
            BattleInfoPanel.cooldownMs = scriptAPI.api.DataStore.readLong2(key);
            BattleInfoPanel.levelCost = scriptAPI.api.DataStore.readInt2(key);
            BattleInfoPanel.challengeId = -1L;
            BattleInfoPanel.cardNone = -1;
        }
        else if (BattleInfoPanel.cityStatusCode == 3) {
            BattleInfoPanel.challengeId = scriptAPI.api.DataStore.readLong2(key);
            BattleInfoPanel.cardNone = scriptAPI.api.DataStore.readShort2(key);
            BattleInfoPanel.battleFlag2 = scriptAPI.api.DataStore.readByte2(key);
            BattleInfoPanel.challengerName = scriptAPI.api.DataStore.readUTF2(key);
            BattleInfoPanel.expireMs = 60000L;
        }
        else {
            BattleInfoPanel.challengeId = scriptAPI.api.DataStore.readLong2(key);
            BattleInfoPanel.cardNone = scriptAPI.api.DataStore.readShort2(key);
        }
        BattleInfoPanel.dirty = false;
        if (BattleInfoPanel.cityStatusCode == 0) {
            if (BattleInfoPanel.cooldownMs > 0L) {
                setPhase(BattleInfoPanel.MODE_DEFENSE);
                setCityIndex(1);
                setSelectedRow(1);
            }
        }
        else if (BattleInfoPanel.cityStatusCode == 4) {
            if (BattleInfoPanel.battleType == 0) {
                setPhase(BattleInfoPanel.MODE_WAIT);
                setCityIndex(0);
            }
        }
        else if (BattleInfoPanel.cityStatusCode == 3) {
            setPhase(BattleInfoPanel.MODE_TIMER);
            setCityIndex(2);
            setHurdleIndex(0);
        }
        else {
            setPhase(BattleInfoPanel.MODE_IDLE);
            setCityIndex(1);
            if (BattleInfoPanel.challengeId == -1L) {
                setSelectedRow(0);
            }
            else {
                setSelectedRow(2);
            }
        }
        if (BattleInfoPanel.animFrame == 1) {
            setCityIndex2(0);
            BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_OPEN;
            setBusy(BattleInfoPanel.cleared);
            handleAction();
        }
        if (BattleInfoPanel.battleIndex == 1 || BattleInfoPanel.battleIndex == 2) {
            setBattleIndex(0);
            BattleInfoPanel.pendingAction = BattleInfoPanel.ACTION_OPEN;
            setBusy(BattleInfoPanel.cleared);
            handleAction();
        }
    }
    
    public static int tickState() {
        int w = -1;
        if (BattleInfoPanel.state == BattleInfoPanel.STATE_MAIN) {
            w = pollSelection2();
            if (w == 0) {
                BattleInfoPanel.pendingAction = BattleInfoPanel.defaultAction;
                open();
                return -1;
            }
            if (w == 1) {
                BattleInfoPanel.state = BattleInfoPanel.STATE_ENTRY;
                MailPanel.enterEntryMode(1);
                sendCourseRequest(BattleInfoPanel.grabTime, 1);
            }
            else if (w == 2) {
                if (BattleInfoPanel.cityStatusCode == 4) {
                    GameUI.showTip(valneRen.data.TextLoader.getText(80, "", (String[][])null));
                }
                else if (BattleInfoPanel.autoBattle == 1) {
                    GameUI.showTip(valneRen.data.TextLoader.getText(2607, "", (String[][])null));
                }
                else if (BattleInfoPanel.actionMode == 2) {
                    BattleInfoPanel.state = BattleInfoPanel.STATE_DETAIL;
                    updateMode();
                    setSelectedIndex(-1);
                }
                else {
                    setSelectedIndex(-1);
                    sendRequest6404();
                    GameUI.showMessage(valneRen.data.TextLoader.getText(53, "", (String[][])null));
                }
            }
        }
        else if (BattleInfoPanel.state == BattleInfoPanel.STATE_LIST) {
            w = pollBattleInput();
            if (w == 0) {
                BattleInfoPanel.state = BattleInfoPanel.STATE_MAIN;
                return -1;
            }
            if (w == 1) {
                final int[] pos = findIndex2D(BattleInfoPanel.cardNone);
                if (BattleInfoPanel.armyCount >= pos[1] && BattleInfoPanel.armyCount == pos[1]) {
                    requestTodayScore();
                    GameUI.showMessage(valneRen.data.TextLoader.getText(53, "", (String[][])null));
                }
            }
        }
        else if (BattleInfoPanel.state == BattleInfoPanel.STATE_DETAIL) {
            w = advanceState();
        }
        else if (BattleInfoPanel.state == BattleInfoPanel.STATE_ENTRY) {
            w = MailPanel.handlePaging();
            if (w == 0) {
                BattleInfoPanel.state = BattleInfoPanel.STATE_MAIN;
                return -1;
            }
        }
        return w;
    }
    
    public static void openList(final int w) {
        final int bottom = GameUI.panelY + scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0) + (GameUI.panelHeight / 4 + GameUI.getFrameWidth(9)) / 2 + GameUI.panelHeight * 3 / 4 - GameUI.getFrameWidth(9) - 3;
        BattleInfoPanel.contentWidth = GameUI.panelWidth - 15;
        BattleInfoPanel.listBottom = GameUI.bottomY - 15 - BattleInfoPanel.buttonHeight;
        BattleInfoPanel.confirmButtonRect = new int[] { GameUI.panelX + GameUI.panelWidth - BattleInfoPanel.buttonWidth - 5, GameUI.panelY + GameUI.panelHeight - 2 - BattleInfoPanel.buttonHeight, BattleInfoPanel.buttonWidth, BattleInfoPanel.buttonHeight };
        ListManager.removeList(BattleInfoPanel.commonListKey);
        final int f = BattleInfoPanel.lineHeight * 2;
        final int e = (f <= 50) ? 50 : f;
        int count = 0;
        final short[] listRect = (w == 1) ? new short[] { (short)(GameUI.panelX + 5), (short)(GameUI.closeButtonY + 5 + BattleInfoPanel.lineHeight + 5), (short)BattleInfoPanel.contentWidth, (short)(BattleInfoPanel.listBottom - (BattleInfoPanel.lineHeight + 5)) } : new short[] { (short)(GameUI.panelX + 5), (short)(GameUI.closeButtonY + 5), (short)BattleInfoPanel.contentWidth, (short)BattleInfoPanel.listBottom };
        if (ListManager.addList(BattleInfoPanel.commonListKey, listRect) == 0) {
            if (w == 0) {
                count = BattleInfoPanel.cityTotal;
            }
            else {
                count = BattleInfoPanel.armyDescs[BattleInfoPanel.cityRegion].length;
            }
            for (int i = 0; i < count; ++i) {
                ListManager.appendItem(BattleInfoPanel.commonListKey, e);
            }
        }
        BattleInfoPanel.listPhase = w;
        BattleInfoPanel.listSelected = 0;
        BattleInfoPanel.focusLocked = w;
    }
}
