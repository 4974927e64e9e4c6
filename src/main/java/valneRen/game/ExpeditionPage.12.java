package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import valneRen.SceneManager;
import valneRen.data.PageData3;
import valneRen.data.PageDataStore;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

// Expedition and fief page: fief query, adjust, detail and garrison panels.
public class ExpeditionPage {
    static byte adjustIndex;
    static byte[] adjustStates;
    static int itemCount;
    static final int STATE_INIT = 0;
    static final int STATE_REFRESH = 1;
    static final int STATE_MAIN = 10;
    static short[] extraRect;
    static long[] fiefIds;
    static byte fiefPage;
    static boolean fiefSelected;
    static int detailSelection;
    static int detailTab;
    static short[] detailListRect;
    public static final int PAGE_SIZE = 40;
    static final String EXPED_INFO = "expedinfo";
    static String fiefTitle;
    static String fiefText;
    static int fiefSlot;
    static final String ARRIVE = "arrive";
    static short[][] arriveRects;
    static int arriveIndex;
    static int fiefQueryState;
    static int garrisonIndex;
    static byte garrisonFlag;
    static long[] garrisonIds;
    static long[] garrisonHeroIds;
    static int panelWidth;
    static int panelHeight;
    static String[] garrisonResources;
    static int fiefTier;
    static int actionResult;
    static byte actionType;
    static int garrisonPhase;
    static byte garrisonSelection;
    static byte garrisonType;
    static int listHeight;
    public static int fiefTotal;
    public static int fiefMax;
    static short[] firstButtonRect;
    static short[] secondButtonRect;
    static short[] fourthButtonRect;
    static short[] thirdButtonRect;
    static long detailId;
    static int detailIndex;
    static long detailTotal;
    static byte[][] fiefMemberFlags;
    static int[][] fiefMemberValues;
    static String[] fiefTypeNames;
    static byte[] fiefTypes;
    static byte[] fiefLevels;
    static short[] fiefPosX;
    static short[] fiefPosY;
    static String[] fiefOwnerNames;
    static String[] fiefOwnerGuilds;
    static int[] fiefFirstValues;
    static int[] fiefSecondValues;
    static int[] fiefThirdValues;
    static int[] fiefFourthValues;
    static String[] fiefDescriptions;
    static byte[][] fiefTroopTypes;
    static short[][] fiefTroopCounts;
    static byte[][] fiefTroopLevels;
    static String[][] fiefMemberNames;
    static short[][] fiefMemberIcons;
    static byte[][] fiefMemberLevels;
    static byte[][] fiefMemberGrades;
    static long[] entryIds;
    static String[] entryNames;
    static byte[] entryTypes;
    static String[] entryTitles;
    static byte[] entryStates;
    static byte[] entryFlags;
    static String[] entryNotes;
    static byte[] entryLevels;
    static String[] entryDescriptions;
    static short[] entryIcons;
    static short[] entryImages;
    static long[] recordIds;
    static byte[] recordTypes;
    static String[] mailTitles;
    static short[] mailSenderIds;
    static short[] mailPortraits;
    static byte[] recordFlags;
    static byte[] recordStates;
    static byte[] recordKinds;
    static int[] recordStartTimes;
    static int[] recordEndTimes;
    static int[] recordAmounts;
    static int[] recordLimits;
    static int[] recordRewards;
    public static byte favoriteFlag;
    static int favoriteType;
    static int[] recordCosts;
    static short[] recordIconIds;
    static short[] recordImageIds;
    static String[] recordTexts;
    static byte[] recordLevels;
    static String[] recordSenders;
    static String[] recordReceivers;
    static byte[] recordReadFlags;
    static short[][] recordItemIds;
    static long[][] recordItemKeys;
    static long[] buildIds;
    static String[] buildNames;
    static byte[] buildTypes;
    static short[] buildLevels;
    static short[] buildIcons;
    static String[] buildTitles;
    static String[] buildDescriptions;
    static int[] buildCosts;
    static int[] buildTimes;
    static byte[][] buildRequirementTypes;
    static byte[][] buildRequirementLevels;
    static String[][] buildRequirementNames;
    static byte[][] buildFlags;
    static byte[][] buildStates;
    static byte[][] buildKinds;
    static int[][] buildValues;
    private static int[] recordOffsets;
    private static int[] recordLengths;
    static int adjustType;
    static int returnState;
    static int pageState;
    static int scaleUnit = ExpeditionPage.screenWidth * 5 / 240;
    static int buttonHeight = TipDialog.getFrameWidth(8);
    static int returnButtonWidth = ExpeditionPage.scaleUnit * 2 + 40;
    static int garrisonButtonWidth = ExpeditionPage.scaleUnit * 2 + 60;
    static int lineHeight = ScriptGraphics.getLineHeight();
    static long expedId = -1L;
    static int expedIndex = -1;
    static short[] tabImageIds = {2969, 2970, 12085, 2971, 2972, 2973, 2974};
    static int fiefCount = -1;
    static long lastTime = 0L;
    static String currentTab = "expedinfo";
    static String filterText = "";
    static String searchText = "";
    static final short[][] detailTabImages = {{2379, 2378}, {2383, 2382}, {3276, 3275}};

    /**
     * Polls the fief query sub-page once per tick. Returns -1 to stay on this page; -100 only when
     * the capture step answers -100 from state 4, which tells getMode to stop at once. A visible
     * tip dialog takes every tick until it is polled closed, so no state runs under it.
     */
    static int updateFiefQuery() {
        if (TipDialog.visible) {
            if (TipDialog.pollTipAndClose() >= 0) {
                TipDialog.visible = false;
            }
            return -1;
        } else if (fiefQueryState == 0) {
            return updateCapture();
        } else {
            // State 2 is the city menu. Each command name is matched against the pressed button,
            // and a null button means nothing was pressed this tick.
            if (fiefQueryState == 2) {
                String button = CityPanel.pollDetectButton();
                // The order of this array matters: each branch below reads a fixed index, so
                // inserting a name shifts every later branch.
                String[] cmds = {"comfief_detect", "comfief_capture", "comfief_collect", "comfief_garrison", "comfief_return", "comfief_detecting"};
                if (button == null) {
                    return -1;
                }
                if (button.equals(cmds[0])) {
                    // A detect status of 1 blocks the detect request; only a tip is shown and the
                    // state stays at 2.
                    if (CityPanel.detectStatus == 1) {
                        TipDialog.showTip(TextLoader.getText(237, "di_\u63d0\u793a\u65e0\u6cd5\u4fa6\u67e5", (String[][]) null));
                        return -1;
                    }
                    // Moves to state 8 so the confirm dialog shown next is polled there. The
                    // consume request goes out first; the real detect request is sent only after
                    // the player confirms.
                    fiefQueryState = 8;
                    TipDialog.showMessage(TextLoader.getText(247, "di_\u8054\u7f51\u4fa6\u67e5\u4fe1\u606f", (String[][]) null));
                    sendDetectConsumeRequest(expedId, 1, CityPanel.selectedFiefId, "");
                    return -1;
                } else if (button.equals(cmds[1])) {
                    // Capture and garrison both reuse the capture flow, with action 1 or 6, and
                    // wait in state 4 until it finishes.
                    resumeCapture(null, 1, CityPanel.selectedFiefId, CityPanel.cityTitle);
                    fiefQueryState = 4;
                    return -1;
                } else if (button.equals(cmds[2])) {
                    // The pending action is recorded before the favorite packet is queued, so the
                    // reply can be matched to a collect.
                    CityPanel.setPendingAction(2);
                    sendAddFavorite(2, CityPanel.selectedFiefId, 0);
                    TipDialog.showMessage(TextLoader.getText(238, "di_\u8054\u7f51\u6536\u85cf\u5c01\u5730", (String[][]) null));
                    return -1;
                } else if (button.equals(cmds[3])) {
                    resumeCapture(null, 6, CityPanel.selectedFiefId, CityPanel.cityTitle);
                    fiefQueryState = 4;
                    return -1;
                } else if (button.equals(cmds[4])) {
                    // Return drops back to state 0 and removes the "comfief" button group so the
                    // menu is rebuilt on re-entry.
                    fiefQueryState = 0;
                    ItemGroups.removeGroup("comfief", true);
                    return -1;
                } else if (!button.equals(cmds[5])) {
                    return -1;
                } else {
                    // The last command leaves this page for the military screen, recording 6 as
                    // the scene to come back to.
                    MilitaryScreen.enterMilitaryScreen();
                    SceneManager.setScene(32);
                    SceneManager.setLastScene(6);
                    return -1;
                }
            } else if (fiefQueryState == 4) {
                // Result 0 means the capture flow is done: return to the menu and lay its buttons
                // out again. A result of -100 is passed up; anything else keeps waiting.
                int result = runStateMachine();
                if (result == 0) {
                    fiefQueryState = 2;
                    CityPanel.layoutMenuButtons();
                    return -1;
                } else if (result != -100) {
                    return -1;
                } else {
                    return -100;
                }
            } else if (fiefQueryState == 8) {
                int ret = TipDialog.pollTipAndClose();
                // Dialog answer 1 cancels back to the menu. Answer 0 confirms, so the detect
                // request is sent. Any other value means the dialog is still open.
                if (ret == 1) {
                    fiefQueryState = 2;
                    CityPanel.layoutMenuButtons();
                    return -1;
                } else if (ret != 0) {
                    return -1;
                } else {
                    TipDialog.showMessage(TextLoader.getText(239, "di_\u8054\u7f51\u8bf7\u6c42\u4fa6\u67e5", (String[][]) null));
                    fiefQueryState = 2;
                    sendDetectRequest(expedId, 1, CityPanel.selectedFiefId);
                    return -1;
                }
            } else if (fiefQueryState != 10) {
                return -1;
            } else {
                // State 10 is the cancel-favorite prompt. Choice 0 backs out to the menu; choice 1
                // sends the favorite packet with flag 1.
                int choice = RoleManager.handleSelectorTouch();
                if (choice == 0) {
                    fiefQueryState = 2;
                    return -1;
                } else if (choice != 1) {
                    return -1;
                } else {
                    sendAddFavorite(2, CityPanel.selectedFiefId, 1);
                    TipDialog.showMessage(TextLoader.getText(639, "di_\u63d0\u793a\u53d6\u6d88\u6536\u85cf1", (String[][]) null));
                    return -1;
                }
            }
        }
    }

    /**
     * Draw counterpart of updateFiefQuery. It must branch on the same state values, and it draws
     * the tip dialog last so it sits on top.
     */
    static void runFiefFlow() {
        if (fiefQueryState == 0) {
            drawCapture();
        } else if (fiefQueryState == 2) {
            CityPanel.drawCityInfo2();
        } else if (fiefQueryState == 4) {
            finishPending();
        } else if (fiefQueryState == 8) {
            TipDialog.drawTipDialog();
        } else if (fiefQueryState == 10) {
            RoleManager.drawInfoPanel();
        }
        if (TipDialog.visible) {
            TipDialog.drawTipDialog();
        }
    }

    /**
     * Top-level tick for the expedition page. State 10 runs the main action handler. Every other
     * state runs one sub-page and returns -1, except the early exits shown below. Sub-pages report
     * completion with 0, which returns control to state 10.
     */
    public static int getMode() {
        int result = 0;
        if (pageState == 10) {
            result = handleAction();
        } else {
            // a sub-page answering -100 makes this return 0 at once
            if (pageState == 0) {
                int status = updateList();
                if (status == 0) {
                    pageState = 10;
                } else if (status == -100) {
                    SceneManager.goBackScene();
                    return result;
                }
            } else if (pageState == 1) {
                int status = updateList();
                if (status == 0) {
                    pageState = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (pageState == 6) {
                // State 6 is tested again further down; that later branch can never be reached
                // because this one matches first.
                if (TreasurePage.tickTreasureSearch() == 0) {
                    pageState = 10;
                }
            } else if (pageState == 2) {
                int status = updateFiefQuery();
                if (status == 0) {
                    pageState = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (pageState == 3) {
                int status = updateState();
                if (status == 0) {
                    pageState = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (pageState == 4) {
                int status = updateBattleState();
                if (status == 0) {
                    pageState = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (pageState == 5) {
                int status = update();
                if (status == 0) {
                    pageState = 10;
                } else if (status == -100) {
                    return result;
                }
            } else if (pageState == 6) {
                if (TreasurePage.tickTreasureSearch() == 0) {
                    pageState = 10;
                }
            } else if (pageState == 12) {
                // On -100 from the count step, returnState decides what happens next. A value of
                // -1 leaves at once; 10 restores the main layout; any other value keeps state 12.
                // Status 0 opens the adjust panel, and status 1 is returned unchanged.
                int status = getCount();
                if (status == -100) {
                    if (returnState == -1) {
                        return result;
                    }
                    if (returnState == 10) {
                        pageState = 10;
                        initLayout();
                    }
                } else if (status == 0) {
                    pageState = 15;
                    buildAdjustPanel(adjustType);
                } else if (status == 1) {
                    return 1;
                }
            } else if (pageState == 15) {
                // The selection encodes its meaning in its value. -10 starts the current
                // expedition. Any non-negative value is an id to start. Values of -100 or below
                // carry an id offset by 100, so -105 opens battle view with delay 5.
                long selection = pollSelection();
                if (selection == -10L) {
                    startExpedition(expedId);
                } else if (selection >= 0L) {
                    startExpedition(selection);
                    BattleView.setDelay(selection);
                } else if (selection <= -100L) {
                    BattleView.reset();
                    BattleView.setDelay(-selection - 100L);
                    SceneManager.setScene(12);
                    BattleView.setMode(2);
                }
            } else if (pageState == 16 && BattleScreen.pollIlluChoice() == 0) {
                pageState = 10;
            }
            result = -1;
        }
        return result;
    }

    /**
     * Lays out the adjust panel. The hint's measured height fixes the list height, and the list
     * holds one row and one state byte per valid id. adjustStates[i] lines up with
     * getValidIds()[i]. If the ids change while the panel is open, the two drift apart.
     */
    public static void buildAdjustPanel(int type) {
        String hint = TextLoader.getText(596, "di_\u63d0\u793a\u6ce8\u90e8\u5206", (String[][]) null);
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.measureText(hint, panelWidth - 10) + 6;
        // The list fills whatever height is left under the hint, the 20 px margin and the button
        // row.
        listHeight = TipDialog.bottomY - panelHeight - 20 - buttonHeight;
        ItemGroups.removeGroup("adjust", true);
        CommandBuffer.addCommandWithText("return", 8, 2547, 2547, "", returnButtonWidth);
        // The return button is placed only when the group is newly added, that is, when addGroup
        // returns 0.
        if (ItemGroups.addGroup("adjust") == 0) {
            ItemGroups.addPositionedItem("adjust", "return", TipDialog.panelX + TipDialog.panelWidth - 5 - returnButtonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight);
        }
        ListManager.removeList("adjust");
        ListManager.addList("adjust", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (panelWidth - 5), (short) listHeight});
        for (int i = 0; i < PageDataStore.getValidIds().length; i++) {
            ListManager.appendItem("adjust", 55);
        }
        adjustStates = new byte[PageDataStore.getValidIds().length];
        for (int i2 = 0; i2 < PageDataStore.getValidIds().length; i2++) {
            adjustStates[i2] = (byte) computeChecksum(PageDataStore.getValidIds()[i2], type);
        }
        adjustIndex = 0;
    }

    /**
     * Records the action type and clears the result to -1 before any request goes out, so a stale
     * result can't be read as this action's reply.
     */
    static void performAction(int type, int index) {
        actionType = (byte) type;
        actionResult = -1;
        if (actionType == 0) {
            sendReqExpeditionAttCityList(expedId, index);
        } else if (actionType == 1) {
            sendRecall();
        } else if (actionType == 2) {
            sendCancelExped();
            // After a cancel, the view switches to tab 1.
            setTab(1);
        }
    }

    /**
     * The type and flag are kept so the server's reply can be interpreted. The payload layout is
     * byte type, long id, byte flag, sent as packet 5394.
     */
    public static void sendAddFavorite(int i, long id, int j) {
        favoriteFlag = (byte) j;
        favoriteType = i;
        DataStore.openOutput("ReqAddFavoriteSpace");
        DataStore.writeByte2("ReqAddFavoriteSpace", (byte) i);
        DataStore.writeLong2("ReqAddFavoriteSpace", id);
        DataStore.writeByte2("ReqAddFavoriteSpace", (byte) j);
        byte[] data = DataStore.getOutputBytes("ReqAddFavoriteSpace");
        DataStore.closeOutput("ReqAddFavoriteSpace");
        PacketBuffer.addPacket((short) 5394, data);
    }

    static void setExpedId(long id) {
        expedId = id;
        // The index is looked up once here. Code that uses expedIndex depends on it staying in
        // step with expedId.
        expedIndex = PageDataStore.indexOfId(id);
    }

    /**
     * Despite its name, this sets up the detail view for an entry: a three-tab bar, the "osge"
     * list and four equal buttons. It also sums detailTotal from the cost extras and the reward
     * counts of that entry.
     */
    public static void setTimerOffset(long y2, int world) {
        detailId = y2;
        detailIndex = world;
        TabBar.removeTabBar("detail");
        // The header is three lines tall but never under 60 px.
        panelHeight = lineHeight * 3;
        if (panelHeight < 60) {
            panelHeight = 60;
        }
        int x = TipDialog.panelX + 5;
        int y = TipDialog.closeButtonY + panelHeight + 10;
        int frame = TipDialog.getFrameWidth(8);
        int bottom = TipDialog.panelY + TipDialog.panelHeight;
        TabBar.addTabBar("detail", new short[]{(short) (x - 5), (short) y, (short) TipDialog.panelWidth, (short) (bottom - y)});
        TabBar.addTab("detail", detailTabImages[0], null);
        TabBar.addTab("detail", detailTabImages[1], null);
        TabBar.addTab("detail", detailTabImages[2], null);
        detailListRect = new short[]{(short) x, (short) (ScriptResourceApi.getImageHeight(1876, 0) + y + 5), (short) (TipDialog.panelWidth - 10),
                (short) (bottom - (frame + 10) - (y + ScriptResourceApi.getImageHeight(1876, 0) + 5))};
        ListManager.removeList("osge");
        ListManager.addList("osge", detailListRect);
        int btnW = scaleUnit * 2 + 50;
        int btnY = TipDialog.panelY + TipDialog.panelHeight - 5 - frame;
        // Four buttons share the width, with three equal gaps between them. For example, a width
        // of 410 with 90 px buttons leaves (400-360)/3 = 13 px per gap.
        int gap = (TipDialog.panelWidth - 10 - btnW * 4) / 3;
        firstButtonRect = new short[]{(short) x, (short) btnY, (short) btnW, (short) frame};
        secondButtonRect = new short[]{(short) (x + btnW + gap), (short) btnY, (short) btnW, (short) frame};
        thirdButtonRect = new short[]{(short) ((btnW + gap) * 2 + x), (short) btnY, (short) btnW, (short) frame};
        fourthButtonRect = new short[]{(short) (x + (gap + btnW) * 3), (short) btnY, (short) btnW, (short) frame};
        detailTab = 1;
        detailSelection = -1;
        detailTotal = 0L;
        // The total must be reset before summing, because the method can run again for another
        // entry.
        long[] costIds = PageData3.getCostIds(detailIndex);
        for (int i = 0; i < costIds.length; i++) {
            detailTotal += SlotTable.findExtraByValue(costIds[i]);
        }
        for (int i = 0; i < PageData3.getRewardCounts(detailIndex).length; i++) {
            detailTotal += PageData3.getRewardCounts(detailIndex)[i];
        }
    }

    /**
     * Reads a fief list. Field order must match the server stream exactly: a short total, a short
     * max, a byte count, then one record per fief holding nested troop and member lists. A count
     * byte above 127 reads as negative and makes the array allocation throw.
     */
    public static void loadFiefData(String fn) {
        fiefTotal = DataStore.readShort2(fn);
        fiefMax = DataStore.readShort2(fn);
        byte count = DataStore.readByte2(fn);
        fiefIds = new long[count];
        fiefTypeNames = new String[count];
        fiefTypes = new byte[count];
        fiefLevels = new byte[count];
        fiefPosX = new short[count];
        fiefPosY = new short[count];
        fiefOwnerNames = new String[count];
        fiefOwnerGuilds = new String[count];
        fiefFirstValues = new int[count];
        fiefSecondValues = new int[count];
        fiefThirdValues = new int[count];
        fiefFourthValues = new int[count];
        fiefDescriptions = new String[count];
        fiefTroopTypes = new byte[count][];
        fiefTroopCounts = new short[count][];
        fiefTroopLevels = new byte[count][];
        fiefMemberNames = new String[count][];
        fiefMemberIcons = new short[count][];
        fiefMemberLevels = new byte[count][];
        fiefMemberGrades = new byte[count][];
        fiefMemberFlags = new byte[count][];
        fiefMemberValues = new int[count][];
        for (int index = 0; index < count; index++) {
            fiefIds[index] = DataStore.readLong2(fn);
            fiefTypes[index] = DataStore.readByte2(fn);
            fiefTypeNames[index] = PageData3.getName(fiefTypes[index]);
            fiefLevels[index] = DataStore.readByte2(fn);
            fiefPosX[index] = DataStore.readShort2(fn);
            fiefPosY[index] = DataStore.readShort2(fn);
            // Owner name and guild are present only when this byte is 0. Otherwise they stay null,
            // so readers must allow for null.
            if (DataStore.readByte2(fn) == 0) {
                fiefOwnerNames[index] = DataStore.readUTF2(fn);
                fiefOwnerGuilds[index] = DataStore.readUTF2(fn);
            }
            // The description sits between the second and third values in the stream, not after
            // the four values.
            fiefFirstValues[index] = DataStore.readInt2(fn);
            fiefSecondValues[index] = DataStore.readInt2(fn);
            fiefDescriptions[index] = DataStore.readUTF2(fn);
            fiefThirdValues[index] = DataStore.readInt2(fn);
            fiefFourthValues[index] = DataStore.readInt2(fn);
            byte troopCount = DataStore.readByte2(fn);
            fiefTroopTypes[index] = new byte[troopCount];
            fiefTroopCounts[index] = new short[troopCount];
            fiefTroopLevels[index] = new byte[troopCount];
            for (int i = 0; i < troopCount; i++) {
                fiefTroopTypes[index][i] = DataStore.readByte2(fn);
                fiefTroopCounts[index][i] = DataStore.readShort2(fn);
                fiefTroopLevels[index][i] = DataStore.readByte2(fn);
            }
            byte memberCount = DataStore.readByte2(fn);
            fiefMemberNames[index] = new String[memberCount];
            fiefMemberIcons[index] = new short[memberCount];
            fiefMemberLevels[index] = new byte[memberCount];
            fiefMemberGrades[index] = new byte[memberCount];
            fiefMemberFlags[index] = new byte[memberCount];
            fiefMemberValues[index] = new int[memberCount];
            for (int i2 = 0; i2 < memberCount; i2++) {
                fiefMemberNames[index][i2] = DataStore.readUTF2(fn);
                fiefMemberIcons[index][i2] = DataStore.readShort2(fn);
                fiefMemberLevels[index][i2] = DataStore.readByte2(fn);
                fiefMemberGrades[index][i2] = DataStore.readByte2(fn);
                fiefMemberFlags[index][i2] = DataStore.readByte2(fn);
                fiefMemberValues[index][i2] = DataStore.readInt2(fn);
            }
        }
        // fiefCount is set only after every record has been read. While loading it still holds the
        // old count, or -1 before the first load.
        fiefCount = count;
        resetPoint();
        fiefPage = 0;
        fiefSelected = false;
    }

    /**
     * The payload is two bytes of 1, the id string, then an int world, sent as packet 4864.
     */
    public static void sendCityFiefList(String id, int world) {
        DataStore.openOutput("reqCityFiefList");
        DataStore.writeByte2("reqCityFiefList", (byte) 1);
        DataStore.writeByte2("reqCityFiefList", (byte) 1);
        DataStore.writeUTF2("reqCityFiefList", id);
        DataStore.writeInt2("reqCityFiefList", world);
        byte[] data = DataStore.getOutputBytes("reqCityFiefList");
        DataStore.closeOutput("reqCityFiefList");
        PacketBuffer.addPacket((short) 4864, data);
    }

    public static void sendCancelExped() {
        PacketBuffer.addPacket((short) 5392, new byte[0]);
    }

    public static String[] getMailTitles() {
        return mailTitles;
    }

    public static short[] getMailPortraits() {
        return mailPortraits;
    }

    public static short[] getMailSenderIds() {
        return mailSenderIds;
    }

    /**
     * Drops every cached record, entry and build array so a later load starts empty. Readers must
     * handle null after this.
     */
    static void clearFiefData() {
        recordIds = null;
        recordTypes = null;
        mailTitles = null;
        mailSenderIds = null;
        mailPortraits = null;
        recordFlags = null;
        recordStates = null;
        recordKinds = null;
        recordStartTimes = null;
        recordEndTimes = null;
        recordAmounts = null;
        recordLimits = null;
        recordOffsets = null;
        recordLengths = null;
        recordRewards = null;
        recordCosts = null;
        recordIconIds = null;
        recordImageIds = null;
        recordTexts = null;
        recordLevels = null;
        entryFlags = null;
        recordSenders = null;
        recordReceivers = null;
        recordReadFlags = null;
        recordItemIds = null;
        recordItemKeys = null;
        entryIds = null;
        entryNames = null;
        entryTitles = null;
        entryNotes = null;
        entryTypes = null;
        entryStates = null;
        entryLevels = null;
        entryDescriptions = null;
        entryIcons = null;
        entryImages = null;
        buildIds = null;
        buildNames = null;
        buildTypes = null;
        buildLevels = null;
        buildIcons = null;
        buildTitles = null;
        buildDescriptions = null;
        buildCosts = null;
        buildTimes = null;
        buildRequirementTypes = null;
        buildRequirementLevels = null;
        buildRequirementNames = null;
        buildFlags = null;
        buildStates = null;
        buildKinds = null;
        buildValues = null;
    }

    public static void sendRecall() {
        PacketBuffer.addPacket((short) 5378, new byte[0]);
    }

    public static void sendSpeedUp() {
        PacketBuffer.addPacket((short) 5472, new byte[0]);
    }

    public static void sendDismiss() {
        PacketBuffer.addPacket((short) 5474, new byte[0]);
    }

    public static void sendAccept() {
        PacketBuffer.addPacket((short) 5488, new byte[0]);
    }

    static void sendDecline() {
        PacketBuffer.addPacket((short) 5490, new byte[0]);
    }

    static void sendCollect() {
        PacketBuffer.addPacket((short) 5492, new byte[0]);
    }

    /**
     * Draws the garrison sub-page for phases 0, 2 and 6. Other phases draw only the tip dialog.
     */
    static void runGarrisonPhase() {
        if (garrisonPhase == 0) {
            drawButtons();
        } else if (garrisonPhase == 2) {
            drawGarrison();
        } else if (garrisonPhase == 6) {
            finishPending();
        }
        if (TipDialog.visible) {
            TipDialog.drawTipDialog();
        }
    }

    /**
     * Rebuilds the garrison panel from a clean state. It clears every command and item group, so
     * any buttons placed earlier by other panels are removed. Type 2 shows a resource list; types
     * 0 and 1 show a scroll panel with 5 or 8 lines of content.
     */
    static void buildGarrisonPanel() {
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.bottomY - 15 - buttonHeight;
        CommandBuffer.clear();
        ItemGroups.clearAll();
        CommandBuffer.addCommandWithText("garrison", 8, 2635, 2635, "", garrisonButtonWidth);
        CommandBuffer.addCommandWithText("garrison_return", 8, 2547, 2547, "", returnButtonWidth);
        if (ItemGroups.addGroup("garrison") == 0) {
            int dx = TipDialog.panelX + 5;
            int dy = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight;
            ItemGroups.addPositionedItem("garrison", "garrison", dx, dy);
            ItemGroups.addPositionedItem("garrison", "garrison_return", dx + panelWidth - returnButtonWidth, dy);
        }
        garrisonSelection = 0;
        if (garrisonType == 2) {
            int h = ScriptResourceApi.getImageHeight(2482, 0);
            int w = TipDialog.panelWidth - 15;
            // Room is taken for the header image and a 60 px block above the resource list.
            panelHeight = panelHeight - 60 - 5 - h;
            int dy2 = h + (TipDialog.closeButtonY + 10) + 60;
            ListManager.removeList("garrisonRes");
            if (ListManager.addList("garrisonRes", new short[]{(short) (TipDialog.panelX + 5), (short) dy2, (short) w, (short) panelHeight}) == 0) {
                for (int i = 0; i < garrisonResources.length; i++) {
                    ListManager.appendItem("garrisonRes", 60);
                }
            }
        } else {
            PanelManager.removePanel("garrsion");
            // Any other garrison type leaves the content height at 0.
            int ih = 0;
            if (garrisonType == 0) {
                ih = lineHeight * 5;
            } else if (garrisonType == 1) {
                ih = (lineHeight * 8) + 10;
            }
            PanelManager.addPanel("garrsion", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) panelWidth, (short) (panelHeight - 20)});
            PanelManager.setRange("garrsion", panelWidth, ih);
        }
    }

    public static int getFiefTier() {
        return fiefTier;
    }
}
