package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class CountryPage {

    public static short[] panelBounds;
    // 1 while the bottom buttons have focus, 0 while the list has it
    static byte armyPhase;
    // currently selected tab of the city panel
    static byte armyStep;
    static boolean armyFetchedA;
    static boolean armyFetchedB;
    static byte activeCountry;
    static int adjustPanelHeight;
    static int panelHeight;
    static byte donateStage;
    static byte storeMode;
    static String storeDescription;
    private static long guildId;
    static int menuIndex;
    static int panelWidth = TipDialog.panelWidth - 10;
    static int lineHeight = TipDialog.getFrameWidth(8);
    static int buttonWidth = CountryPage.buttonMargin * 2 + 40;
    static int lineHeight2 = ScriptGraphics.getFontHeight();

    static int selectedIndex;
    static int itemCount;
    static String inputName;
    static byte layoutState;
    static byte phase;
    static short[] cityPositions;
    static final byte MODE_NONE = 0;
    static final byte MODE_ACTIVE = 2;
    static byte actionCode;
    static byte activeCityIndex;
    // per tab: [0] page count, [1] current page
    static short[][] cityCoords;
    static String[][] cityNames;
    static String[][] cityDescs;
    static short[][] armyCounts;
    static long[][] armyGroups;
    static String[][] armyTypeNames;
    static String[][] armyTypeSuffixes;
    static short[][] armyCurrentCounts;
    static short[][] armyMaxCounts;
    static String[][] armyLeaderNames;
    static byte[][] armySexFlags;
    static byte[][] armyLevels;
    static boolean corpInfoStale;
    static long savedTime;
    static String savedName;
    static int savedByte;
    static String savedText;
    static short savedShortA;
    static short savedShortB;
    static long savedLong;
    static short savedShortC;
    static short savedShortD;
    static String savedTextA;
    static String savedTextB;
    static byte savedByteA;
    static byte savedByteB;

    public static String battleGainNote = TextLoader.getText(450, "di_说明战功获取", (String[][]) null);
    static String infoLossTitle = TextLoader.getText(453, "di_说明贡献衰减", (String[][]) null);
    static String infoPanelStyle = "Infopanel_Common ";

    public static int handleDonateAction() {
        int cmd = PanelManager.handlePanelInput("storeinfo", storeMode == 0 ? 3 : 2);
        // Input focus moves to the buttons on command 2, or once the panel's scroll value reaches
        // its limit.
        if (cmd == 2 || PanelManager.getPanelRect("storeinfo")[3] >= PanelManager.getPanelRect("storeinfo")[7]) {
            storeMode = 1;
        }
        // This state moves the focus onto the last button and resets the input counters so the
        // same press is not handled twice.
        if (ScriptSystem.hasState(262144)) {
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("storeinfo", ItemGroups.getFreeItemSlot("storeinfo") - 1);
            ScriptSystem.resetCounters();
        }
        String rawInput = ItemGroups.moveSelection("storeinfo", storeMode == 1 ? 3 : 2);
        if (rawInput.endsWith("2")) {
            byte sel = ItemGroups.getSelectedIndex("storeinfo");
            if (sel == 3) {
                // Donating with gold needs role level 30 or above; lower levels get a tip instead
                // of the panel.
                if (Role.getLevel() < 30) {
                    TipDialog.setVisible(true);
                    TipDialog.showTipWithType(TextLoader.getText(377, "di_提示君主捐献", (String[][]) null), 1);
                } else {
                    showPanel(TextLoader.getText(378, "di_国库资源", (String[][]) null) + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getReward() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getExpireTime() + "\n【" + TextLoader.getText(352, "di_联网捐献黄金", (String[][]) null) + "】\n" + TextLoader.getText(379, "di_捐献比例", (String[][]) null) + TextLoader.getText(380, "di_捐献剩余", (String[][]) null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getBonusJ() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getBonusK(), new short[]{5980, 2547}, new String[]{"使用黄金捐献", "返回"});
                    donateStage = 2;
                }
            } else if (sel == 1) {
                String dutyName = ScriptState.lookupText(Role.getCountryDuty());
                // Only the king, chancellor or grand commander duties may open the member-rank
                // page.
                if (!dutyName.equals(TextLoader.getText(330, "di_国王", (String[][]) null)) && !dutyName.equals(TextLoader.getText(381, "di_丞相", (String[][]) null)) && !dutyName.equals(TextLoader.getText(382, "di_大都督", (String[][]) null))) {
                    TipDialog.setVisible(true);
                    TipDialog.showTipWithType(TextLoader.getText(383, "di_提示多多努力", (String[][]) null), 1);
                } else {
                    openPage();
                    selectMemberRank(1);
                    donateStage = 17;
                }
            } else if (sel == 2) {
                layoutApplyPanel();
                donateStage = 9;
            } else if (sel == 0) {
                if (Role.getLevel() < 30) {
                    TipDialog.setVisible(true);
                    TipDialog.showTipWithType(TextLoader.getText(377, "di_提示君主捐献", (String[][]) null), 1);
                } else {
                    showPanel(TextLoader.getText(378, "di_国库资源", (String[][]) null) + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getReward() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getExpireTime() + "\n" + TextLoader.getText(384, "di_个人资源", (String[][]) null) + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + Role.getCoin() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + Role.getFood() + "\n" + TextLoader.getText(380, "di_捐献剩余", (String[][]) null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getBonusJ() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getBonusK() + "\n" + TextLoader.getText(385, "di_您还可捐", (String[][]) null) + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getBonusH() + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getBonusI() + "\n", new short[]{5983, 5984, 2547}, new String[]{"捐献铜钱", "捐献粮食", "返回"});
                    donateStage = 4;
                }
            } else if (sel == 4) {
                layoutTakeAddPanel();
                donateStage = 7;
            } else if (sel == 5) {
                storeDescription = null;
                CommandBuffer.clear();
                ItemGroups.clearAll();
                return 0;
            }
        }
        return -1;
    }

    /**
     * Reads one country's army list from the stream. The layout is a status byte (0 = ok), the
     * country index (0 or 1), two shorts, a count, then count records, each a long, two strings,
     * two shorts, a string and two bytes. The order of reads must match that layout exactly.
     */
    public static void loadCityData(String filename) {
        if (DataStore.readByte2(filename) == 0) {
            // The per-country arrays are created once and shared by both countries, so loading one
            // country keeps the other's data.
            if (armyGroups == null) {
                armyCounts = new short[2][2];
                armyGroups = new long[2][];
                armyTypeNames = new String[2][];
                armyTypeSuffixes = new String[2][];
                armyCurrentCounts = new short[2][];
                armyMaxCounts = new short[2][];
                armyLeaderNames = new String[2][];
                armySexFlags = new byte[2][];
                armyLevels = new byte[2][];
            }
            byte country = DataStore.readByte2(filename);
            armyCounts[country][0] = DataStore.readShort2(filename);
            armyCounts[country][1] = DataStore.readShort2(filename);
            byte count = DataStore.readByte2(filename);
            armyGroups[country] = new long[count];
            armyTypeNames[country] = new String[count];
            armyTypeSuffixes[country] = new String[count];
            armyCurrentCounts[country] = new short[count];
            armyMaxCounts[country] = new short[count];
            armyLeaderNames[country] = new String[count];
            armySexFlags[country] = new byte[count];
            armyLevels[country] = new byte[count];
            for (int i = 0; i < count; i++) {
                armyGroups[country][i] = DataStore.readLong2(filename);
                armyTypeNames[country][i] = DataStore.readUTF2(filename);
                armyTypeSuffixes[country][i] = DataStore.readUTF2(filename);
                armyCurrentCounts[country][i] = DataStore.readShort2(filename);
                armyMaxCounts[country][i] = DataStore.readShort2(filename);
                armyLeaderNames[country][i] = DataStore.readUTF2(filename);
                armySexFlags[country][i] = DataStore.readByte2(filename);
                armyLevels[country][i] = DataStore.readByte2(filename);
            }
            // Only when the data is for the country being shown are its fetched flag cleared and,
            // with no guild id (-1), the list rebuilt.
            if (country == activeCountry) {
                if (country == 0) {
                    armyFetchedA = false;
                    if (guildId == -1L) {
                        resetArmyList();
                    }
                } else if (country == 1) {
                    armyFetchedB = false;
                    if (guildId == -1L) {
                        resetArmyListAlt();
                    }
                }
            }
        } else {
            // On a failed status both fetched flags are cleared so that either country can be
            // requested again.
            armyFetchedA = false;
            armyFetchedB = false;
        }
    }

    public static void drawStorePanel() {
        Npc4Battle.showNoticeById((short) 2689);
        int px = TipDialog.panelX + 5;
        int py = TipDialog.closeButtonY + 5;
        TipDialog.drawPanel(5, px, py, panelWidth, panelHeight);
        String line = TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + ScriptState.getReward();//铜钱
        TipDialog.drawTextOutlined(line, px + 5, py + 10, 8321219, 0, 0);
        line = TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + ScriptState.getExpireTime();//粮食
        TipDialog.drawTextOutlined(line, px + 5, py + 10 + lineHeight2, 8321219, 0, 0);
        TipDialog.drawCenteredText(px + 5, py + 10 + lineHeight2 * 2, 10, panelWidth - 15, "", false);
        int tmpY = py + 10 + lineHeight2 * 2;
        short scrollOffset = PanelManager.getPanelRect("storeinfo")[5];
        PanelManager.showPanel("storeinfo", px + panelWidth - 7, tmpY + 3, adjustPanelHeight - 6);
        ScriptGraphics.setColor(3328089);
        storeDescription = TextLoader.getText(376, "di_说明国库", (String[][]) null);
        // The description is drawn shifted up by the panel's scroll offset and clipped to the
        // visible box.
        ScriptGraphics.getWrappedTextHeight(storeDescription, px + 5, tmpY + 5 - scrollOffset, px + 5, tmpY + 5, panelWidth - 10, adjustPanelHeight - 10);
        ItemGroups.drawGroup("storeinfo", storeMode == 1, false);
    }

    /**
     * Builds a one-field payload holding the name as UTF and queues it as packet 5170. The output
     * must be closed only after its bytes have been taken.
     */
    static void sendCorpCreateRequest(String name) {
        DataStore.openOutput("reqCountryCorpCreate");
        DataStore.writeUTF2("reqCountryCorpCreate", name);
        byte[] data = DataStore.getOutputBytes("reqCountryCorpCreate");
        DataStore.closeOutput("reqCountryCorpCreate");
        PacketBuffer.addPacket((short) 5170, data);
    }

    public static void initCityPanel() {
        String[] cmds = {"up", "page", "down", "return"};
        int startX = TipDialog.panelX + 5;
        int startY = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight;
        // Spreads the four buttons evenly: the gap is the width left after four buttons, split
        // into three spaces between them.
        int xGap = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
        short[][] tabDefs = {{2159, 2153}, {2231, 2230}, {2243, 2242}, {2237, 2236}, {2163, 2157}, {2241, 2240}};
        int tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
        // Holds x, y, width and height of the list area below the tab images; the list rectangle
        // later takes 5 plus one line height off its height for the button row.
        panelBounds = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + tabHeight + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - tabHeight - 10)};
        CommandBuffer.clear();
        ItemGroups.removeGroup("city", true);
        CommandBuffer.addCommandWithText(cmds[0], 8, 2612, 2612, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[1], 8, -1, -1, "0/0", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[2], 8, 2617, 2617, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[3], 8, 2547, 2547, "", buttonWidth);
        // Button positions are added only when the group is newly created, which is signalled by a
        // result of 0.
        if (ItemGroups.addGroup("city") == 0) {
            ItemGroups.addPositionedItem("city", cmds[0], startX, startY);
            ItemGroups.addPositionedItem("city", cmds[1], startX + xGap + buttonWidth, startY);
            ItemGroups.addPositionedItem("city", cmds[2], startX + (xGap + buttonWidth) * 2, startY);
            ItemGroups.addPositionedItem("city", cmds[3], startX + (xGap + buttonWidth) * 3, startY);
        }
        TabBar.removeTab("city");
        TabBar.addTab("city", new short[]{(short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        for (int i = 0; i < tabDefs.length; i++) {
            TabBar.addItem("city", tabDefs[i], "");
        }
        ListManager.removeList("city");
        ListManager.addList("city", new short[]{(short) (TipDialog.panelX + 5), panelBounds[1], (short) (TipDialog.panelWidth - 15), (short) (panelBounds[3] - 5 - lineHeight)});
        armyPhase = 1;
        // -1 is never a valid tab index, so the first updateCityPage call always counts as a tab
        // change and loads the first tab.
        armyStep = -1;
    }

    public static void onCityCreated(String packet) {
        byte result = DataStore.readByte2(packet);
        // Result 0 means the city was created. The boolean read right after it is skipped but must
        // still be read so the rest of the packet lines up.
        if (result == 0) {
            DataStore.readBoolean2(packet);
            ScriptState.loadTaskInfo(packet);
            loadPoints(packet);
            TipDialog.setVisible(false);
            guildId = ScriptState.getTaskId();
            // A task id of -1 means no guild, which chooses the other layout.
            if (guildId == -1L) {
                layoutPanels();
            } else {
                initLayout();
            }
        } else {
            // Codes -1 to -8 each map to their own failure text; any other code shows an empty
            // tip.
            String msg = "";
            if (result == -1) {
                msg = TextLoader.getText(581, "di_提示创建失败", (String[][]) null);
            } else if (result == -2) {
                msg = TextLoader.getText(582, "di_提示创建失败1", (String[][]) null);
            } else if (result == -3) {
                msg = TextLoader.getText(583, "di_提示创建失败2", (String[][]) null);
            } else if (result == -4) {
                msg = TextLoader.getText(584, "di_提示创建失败3", (String[][]) null);
            } else if (result == -5) {
                msg = TextLoader.getText(585, "di_提示创建失败4", (String[][]) null);
            } else if (result == -6) {
                msg = TextLoader.getText(586, "di_提示创建失败5", (String[][]) null);
            } else if (result == -7) {
                msg = TextLoader.getText(587, "di_提示创建失败6", (String[][]) null);
            } else if (result == -8) {
                msg = TextLoader.getText(588, "di_提示创建失败7", (String[][]) null);
            }
            TipDialog.showTip(msg);
        }
    }

    public static int getSelectedCity() {
        return TabBar.getSelectedIndex("city");
    }

    public static void loadCorpData(String packet) {
        boolean isGuildLeader;
        TipDialog.setVisible(false);
        if (DataStore.readByte2(packet) == 0) {
            isGuildLeader = DataStore.readBoolean2(packet);
            // The flag read from the packet is stored in TopListPage.isOnline and also chooses
            // which record shape follows in the packet.
            if (TopListPage.isOnline = isGuildLeader) {
                ScriptState.loadTaskInfo(packet);
                loadPoints(packet);
                corpInfoStale = false;
            } else {
                savedTime = DataStore.readLong2(packet);
                savedName = DataStore.readUTF2(packet);
                savedByte = DataStore.readShort2(packet);
                savedText = DataStore.readUTF2(packet);
                savedShortA = DataStore.readShort2(packet);
                savedShortB = DataStore.readShort2(packet);
                savedLong = DataStore.readLong2(packet);
                savedShortC = DataStore.readShort2(packet);
                savedShortD = DataStore.readShort2(packet);
                savedTextA = DataStore.readUTF2(packet);
                savedTextB = DataStore.readUTF2(packet);
                savedByteA = DataStore.readByte2(packet);
                savedByteB = DataStore.readByte2(packet);
            }
            TopListPage.state = 5;
            TopListPage.initCountryDetail();
        } else {
            TipDialog.showTip(TextLoader.getText(589, "di_提示军团不在", (String[][]) null));
        }
    }

    public static int updateCityPage() {
        int action = 0;
        // The previous tab is kept so the list is rebuilt only in the frame where the tab actually
        // changes.
        byte prevStep = armyStep;
        TabBar.handleInput("city", 3);
        armyStep = (byte) TabBar.getSelectedIndex("city");
        // A tab switch rebuilds the list: cached rows for that tab are shown directly, otherwise
        // page 1 is requested from the server.
        if (prevStep != armyStep) {
            ListManager.clearItems("city");
            if (cityNames != null && cityNames[armyStep] != null) {
                short[] listRect = new short[]{(short) (TipDialog.panelX + 5), panelBounds[1], (short) (TipDialog.panelWidth - 15), (short) (panelBounds[3] - 5 - lineHeight)};
                ListManager.removeList("city");
                ListManager.addList("city", listRect);
                for (int i = 0; i < cityNames[armyStep].length; i++) {
                    ListManager.appendItem("city", 60);
                }
                // Shows "current/total" from cityCoords, e.g. page 2 of 5 reads "2/5".
                CommandBuffer.setText("page", (int) cityCoords[armyStep][1] + "/" + (int) cityCoords[armyStep][0]);
            } else {
                short[] listRect = new short[]{(short) (TipDialog.panelX + 5), panelBounds[1], (short) (TipDialog.panelWidth - 15), (short) (panelBounds[3] - 5 - lineHeight)};
                ListManager.removeList("city");
                ListManager.addList("city", listRect);
                activeCityIndex = 0;
                sendReqCityList(armyStep, 1);
            }
            ScriptSystem.removeLabel("compage");
        } else {
            int tipState = TipDialog.getTipState();
            boolean tabChanged = false;
            if (tipState == 0) {
                // Pressing up from the first button moves focus from the buttons into the list.
                if (armyPhase == 1 && ItemGroups.getSelectedIndex("city") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                    armyPhase = 0;
                    ScriptSystem.resetCounters();
                }
                if (ScriptSystem.hasState(262144)) {
                    armyPhase = 1;
                    TipDialog.resetTimer();
                    ItemGroups.setSelectedIndex("city", ItemGroups.getFreeItemSlot("city") - 1);
                    ScriptSystem.resetCounters();
                }
                String moveResult = ItemGroups.moveSelection("city", armyPhase == 1 ? 3 : 2);
                if (moveResult.endsWith("2")) {
                    ScriptSystem.resetCounters();
                    tabChanged = true;
                } else if (moveResult.endsWith("1")) {
                    armyPhase = 1;
                }
                // The tip state is read again because the button handling above may have opened a
                // tip, in which case list input is skipped this frame.
                tipState = TipDialog.getTipState();
                if (tipState == 0) {
                    int listCmd = ListManager.updateInput("city", armyPhase == 0 ? 3 : 2);
                    // An empty list cannot hold focus, so it goes back to the buttons at once.
                    if (ListManager.getItemCount("city") == 0 && armyPhase == 0) {
                        armyPhase = 1;
                    } else if (listCmd != -1) {
                        // A list command equal to the item count means the cursor moved past the
                        // last row, so focus passes down to the bottom buttons.
                        if (listCmd == ListManager.getItemCount("city")) {
                            armyPhase = 1;
                        } else if (listCmd <= -100) {
                            armyPhase = 0;
                        } else if (listCmd >= 10000) {
                            armyPhase = 0;
                            tabChanged = true;
                        }
                    }
                }
            }
            String pageText = ScriptSystem.getLabel("compage");
            if (!pageText.equals("") && ScriptUtil.isNumeric(pageText) && cityCoords != null && cityCoords[armyStep] != null && !pageText.equals("" + (int) cityCoords[armyStep][1])) {
                int pageNum = ScriptUtil.parseIntSafe(pageText);
                // A typed page number only triggers a fetch when it is numeric, differs from the
                // current page and lies within 1..page count; anything else leaves the label in
                // place and nothing is requested.
                if (pageNum >= 1 && pageNum <= cityCoords[armyStep][0]) {
                    ListManager.clearItems("city");
                    activeCityIndex = 0;
                    sendReqCityList(armyStep, pageNum);
                    TipDialog.showTipMessage(TextLoader.getText(386, "di_联网翻页中", (String[][]) null));
                    ScriptSystem.removeLabel("compage");
                }
            }
            if (tipState == 2 || tabChanged) {
                if (armyPhase == 1) {
                    byte cmdIdx = ItemGroups.getSelectedIndex("city");
                    if (cmdIdx == 0) {
                        // With no page data yet, the current page counts as 1, so "up" does
                        // nothing until the first page has loaded.
                        int curPage = cityCoords != null ? cityCoords[armyStep][1] : 1;
                        if (curPage > 1) {
                            ListManager.clearItems("city");
                            activeCityIndex = 0;
                            sendReqCityList(armyStep, curPage - 1);
                            TipDialog.showTipMessage(TextLoader.getText(386, "di_联网翻页中", (String[][]) null));
                            ScriptSystem.removeLabel("compage");
                        }
                    } else if (cmdIdx == 1) {
                        // Opens a numeric input labelled "compage"; its result is picked up on a
                        // later call by the page-number check above, not here.
                        ScriptSystem.createLabel("compage", TextLoader.getText(115, "di_标题输入页码", (String[][]) null), "" + (int) cityCoords[armyStep][1], 0, 1, 5, 1, false);
                    } else if (cmdIdx == 2) {
                        if (cityCoords != null) {
                            int curPage = cityCoords[armyStep][1];
                            if (curPage < cityCoords[armyStep][0]) {
                                ListManager.clearItems("city");
                                activeCityIndex = 0;
                                sendReqCityList(armyStep, curPage + 1);
                                TipDialog.showTipMessage(TextLoader.getText(386, "di_联网翻页中", (String[][]) null));
                                ScriptSystem.removeLabel("compage");
                            }
                        }
                    } else if (cmdIdx == 3) {
                        // Dropping the cached city names makes every tab fetch again the next time
                        // the panel is opened.
                        cityNames = null;
                        // Returns 0 to signal the caller to close the page; every other path
                        // returns -1.
                        return action;
                    }
                } else if (armyPhase == 0) {
                    int sel = ListManager.getCursor("city");
                    // Passes 1 only when the row's description is not the player's own name and no
                    // ids are stored for that city name; otherwise 0.
                    int desc = (!cityDescs[armyStep][sel].equals(Role.getName()) && PageDataStore.getIdsForName(cityNames[armyStep][sel]).length <= 0) ? 1 : 0;
                    CityPanel.requestCityInfo(desc, -1L, cityNames[armyStep][sel]);
                    CityPanel.setHoverRow(1);
                    CityPanel.setHqType((byte) 1);
                    TipDialog.showTipMessage(TextLoader.getText(387, "di_联网城池信息", (String[][]) null));
                    actionCode = 18;
                    CityPanel.setFocusIndex(0);
                }
            }
        }
        return -1;
    }
}
