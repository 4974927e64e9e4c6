package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.net.PacketBuffer;

public class BattleInfoPanel {
    static int auxValue;
    static boolean autoBattleOn;
    static int cityIndex;
    static byte state;
    static int[] choiceRectA;
    static int[] bestScores;
    static int[] choiceRectC;
    static String battleName;
    static int selectedIndex;
    static int cursorMode;
    static int[] backButtonRect;
    static int levelTotal;
    static int listTopOffset;
    static int armyCount;
    static int animFrame;
    static int battleMode;
    static int clickCount;
    static int[] extraValues;
    static int hurdleCount;
    static byte nextState;
    static int reservedCounter;
    static int clickY;
    static byte lastState;
    static int[] auxList;
    static byte pendingAction;
    static boolean canRequest;
    static int battleState;
    static int cityCount;
    static boolean isLoaded;
    static int dataCount;
    static int pageIndex;
    public static byte battleType;
    public static long challengeId;
    static int selectedCity;
    static int requestStep;
    public static String[][] armyNotes;
    public static String[][][] panelHeads;
    public static int cityTotal;
    static int groupSize;
    static long[] cityIds;
    static short[] cityCodes;
    static String[] cityNames;
    static byte[][] cityFlags;
    static long[] cityTimes;
    static byte[] cityStates;
    static long[] cityCooldowns;
    static byte[] cityTypes;
    public static boolean[] cityVisited;
    public static long grabTime;
    public static String titleText;
    public static String rewardText;
    public static String teamText;
    public static long[] hurdleTimes;
    public static byte[] hurdleFlags;
    public static String[] hurdleNames;
    public static short[][] courseTable;
    public static String[][] entryLabels;
    public static int gateId;
    public static String dataUrl;
    public static String gateText;
    public static String[] levelNames2;
    public static int[] levelIconIds;
    public static String[] levelDescs;
    public static int[] levelRanks;
    public static int[] menuLocks;
    public static long[][] armyIds;
    public static String[][] menuLabels;
    public static String[][] armyDescs;
    public static String[][] armyTitles;
    public static String[][] levelDetail;
    static int listBottom;
    static boolean refreshPending;
    static int[] colorTable;
    static int tickCount;
    static int lineHeight = ScriptGraphics.getLineHeight();
    static int contentWidth = TipDialog.panelWidth - 15;
    static int marginX = BattleInfoPanel.screenWidth * 5 / 240;
    static int marginY = BattleInfoPanel.screenHeight * 5 / 320;
    static int buttonWidth = marginX * 2 + 40;
    static int buttonWidthWide = marginX * 2 + 60;
    static int buttonHeight = TipDialog.getFrameWidth(8);
    static int colorIndex = 0;
    static byte STATE_RESULT = 2;
    static byte STATE_LIST = 4;
    static byte stateThree = 6;
    static byte stateCommand = 8;
    static String resultPanelName = "Infopanel_BattleResult";
    static String challengeListKey = "challgestart";
    static byte pageSix = 3;
    static byte kindFour = 4;
    static byte kindFiveB = 5;
    static byte kindNineB = 9;
    static byte kindElevenB = 11;
    static byte kindTwentyFive = 25;
    static byte kindTwentySeven = 27;
    static byte actionKindOne = 1;
    static byte actionKindFive = 5;
    public static byte cityStatusCode = -1;
    public static short cardNone = -1;

    public static void loadStage(String name) {
        TipDialog.setVisible(false);
        byte result = DataStore.readByte2(name);
        if (result == -1) {
            TipDialog.showTip(TextLoader.getText(2127, "di_没有未读", (String[][]) null));
        }
        else if (result == 0) {
            cityStatusCode = DataStore.readByte2(name);
            grabTime = DataStore.readLong2(name);
            titleText = DataStore.readUTF2(name);
            rewardText = DataStore.readUTF2(name);
            teamText = DataStore.readUTF2(name);
            state = STATE_RESULT;
            if (cityStatusCode == 0 || challengeId == -1L) {
                setSelectedIndex(2);
            }
            else {
                setSelectedIndex(0);
            }
            layoutPanels();
        }
    }

    public static void update3() {
        if (state == STATE_RESULT) {
            drawSelection();
        }
        else {
            if (state == STATE_LIST) {
                renderStageList();
                return;
            }
            if (state == stateThree) {
                if (cityIndex == 0) {
                    drawState2();
                }
                else if (cityIndex == 1) {
                    renderState();
                }
                else if (cityIndex == 2) {
                    drawPage();
                }
            }
            else if (state == stateCommand) {
                MailPanel.drawBattleBar();
            }
        }
    }

    static void setCityIndex2(int arg0) {
        animFrame = arg0;
    }

    public static void loadHurdleData(String name) {
        TipDialog.setVisible(false);
        int arg1 = DataStore.readInt2(name);
        hurdleTimes = new long[arg1];
        hurdleFlags = new byte[arg1];
        hurdleNames = new String[arg1];
        courseTable = new short[arg1][];
        entryLabels = new String[arg1][];
        for (int i = 0; i < arg1; ++i) {
            hurdleTimes[i] = DataStore.readLong2(name);
            hurdleFlags[i] = DataStore.readByte2(name);
            hurdleNames[i] = DataStore.readUTF2(name);
            int j = DataStore.readInt2(name);
            courseTable[i] = new short[j];
            entryLabels[i] = new String[j];
            for (int k = 0; k < j; ++k) {
                courseTable[i][k] = DataStore.readShort2(name);
                entryLabels[i][k] = DataStore.readUTF2(name);
            }
        }
        dataCount = arg1;
        if (autoBattleOn) {
            state = STATE_LIST;
            drawBattleMenu();
        }
        else if (clickY == 2) {
            int[] an = findIndex2D(cardNone);
            if (an[1] > 0) {
                setLayoutMode(1);
                pageIndex = indexOfTimestamp(challengeId);
                nextState = kindFiveB;
                initBattleLayout();
            }
            else {
                setLayoutMode(0);
                pageIndex = indexOfTimestamp(challengeId);
                nextState = kindFiveB;
                initBattleLayout();
            }
        }
        else {
            setLayoutMode(0);
        }
    }

    public static void layoutPanels() {
        int i = marginX * 2 + 40;
        int j = TipDialog.getFrameWidth(8);
        int k = marginX * 2 + 60;
        int l = marginX * 2 + 80;
        choiceRectA = new int[] {TipDialog.panelX + TipDialog.panelWidth - i - 5,
                TipDialog.panelY + TipDialog.panelHeight - 2 - j, i, j};
        choiceRectC = new int[] {TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - j, k, j};
        // middle button sits centred between the left and right buttons
        bestScores = new int[] {
                (k + TipDialog.panelX + TipDialog.panelX + TipDialog.panelWidth - i - l) / 2,
                TipDialog.panelY + TipDialog.panelHeight - 2 - j, l, j};
        PanelManager.removePanel(resultPanelName);
        int w = TipDialog.panelY + 10;
        int angle = ScriptResourceApi.getImageHeight(2933, 0) + w;
        int h = TipDialog.panelY + TipDialog.panelHeight - 2 - buttonWidth - 20 - angle;
        battleName = titleText + "\n" + TextLoader.getText(82, "di_奖励信息", (String[][]) null) + "\n"
                + rewardText + "\n" + TextLoader.getText(81, "di_将领信息", (String[][]) null) + teamText;
        short[] panel = new short[] {(short) (TipDialog.panelX + 5), (short) (angle + 5), (short) (ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short) h};
        PanelManager.addPanel(resultPanelName, panel);
        int measureTextHeight = TipDialog.measureTextHeight(battleName, contentWidth - 10);
        PanelManager.setRange(resultPanelName, panel[2], measureTextHeight);
        selectedIndex = 2;
        cursorMode = 0;
    }

    static void setHurdleIndex(int arg0) {
        battleMode = arg0;
    }

    public static void loadChallenge(String name) {
        TipDialog.setVisible(false);
        int s = DataStore.readInt2(name);
        String content = DataStore.readUTF2(name);
        isLoaded = false;
        if (s == 1) {
            challengeId = DataStore.readLong2(name);
            cardNone = DataStore.readShort2(name);
            state = stateThree;
            nextState = kindFiveB;
            initBattleLayout();
        }
        else {
            TipDialog.showTip(content);
        }
    }

    public static int pollSelection2() {
        boolean confirm = false;
        int tipState = TipDialog.getTipState();
        if (tipState == 0) {
            if (ScriptSystem.applyFlagsInverted(1, choiceRectA[0], choiceRectA[1], choiceRectA[2], choiceRectA[3])) {
                selectedIndex = 0;
                cursorMode = 0;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.hasState(262144)) {
                selectedIndex = 0;
                cursorMode = 0;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, bestScores[0], bestScores[1], bestScores[2], bestScores[3])) {
                selectedIndex = 1;
                cursorMode = 0;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, choiceRectC[0], choiceRectC[1], choiceRectC[2], choiceRectC[3])) {
                selectedIndex = 2;
                cursorMode = 0;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.hasState(131072)) {
                selectedIndex = 2;
                cursorMode = 0;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            }
            else {
                int panelResult = PanelManager.handlePanelInput(resultPanelName, cursorMode == 1 ? 3 : 2);
                if (cursorMode == 0) {
                    if (ScriptSystem.hasState(1)) {
                        if (selectedIndex == 2) {
                            cursorMode = 1;
                        }
                        else {
                            ++selectedIndex;
                        }
                        ScriptSystem.resetCounters();
                    }
                    else if (ScriptSystem.hasState(2)) {
                        if (selectedIndex == 0) {
                            cursorMode = 1;
                        }
                        else {
                            --selectedIndex;
                        }
                        ScriptSystem.resetCounters();
                    }
                    else if (ScriptSystem.hasState(65536)) {
                        ScriptSystem.resetCounters();
                        confirm = true;
                    }
                }
                else if (cursorMode == 1) {
                    // leave the scrolled text once it is scrolled to its end
                    if (panelResult == 2
                            || PanelManager.getPanelRect(resultPanelName)[3] >= PanelManager.getPanelRect(resultPanelName)[7]) {
                        cursorMode = 0;
                        selectedIndex = 2;
                    }
                }
            }
        }
        if (confirm || tipState == 2) {
            if (selectedIndex == 0) {
                return 0;
            }
            if (selectedIndex == 1) {
                return 1;
            }
            if (selectedIndex == 2) {
                return 2;
            }
        }
        return -1;
    }

    static void setStageIndex(int arg0) {
        clickCount = arg0;
    }

    public static void loadGateOptions(String name) {
        TipDialog.setVisible(false);
        byte ret = DataStore.readByte2(name);
        if (ret == -1) {
            TipDialog.showTip(TextLoader.getText(134, "di_提示选择关卡", (String[][]) null));
        }
        else {
            gateId = DataStore.readShort2(name);
            dataUrl = DataStore.readUTF2(name);
            gateText = DataStore.readUTF2(name);
            int arg1 = DataStore.readInt2(name);
            levelNames2 = new String[arg1];
            levelRanks = new int[arg1];
            menuLocks = new int[arg1];
            levelDescs = new String[arg1];
            levelIconIds = new int[arg1];
            for (int i = 0; i < arg1; ++i) {
                levelNames2[i] = DataStore.readUTF2(name);
                levelIconIds[i] = DataStore.readInt2(name);
                levelRanks[i] = DataStore.readInt2(name);
                levelDescs[i] = DataStore.readUTF2(name);
                menuLocks[i] = DataStore.readInt2(name);
            }
            hurdleCount = arg1;
            if (autoBattleOn) {
                state = stateThree;
                nextState = kindElevenB;
                initKillLayout();
            }
            else {
                nextState = kindElevenB;
                initKillLayout();
            }
        }
    }

    public static void drawSelection() {
        BattleScreen.showNoticeById((short) 3209);
        int y = TipDialog.panelX + 5;
        int itemadd = TipDialog.panelY + 10 + 15 + 5 + 5;
        int h = TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight - 20 - itemadd;
        short[] panel = PanelManager.getPanelRect(resultPanelName);
        TipDialog.drawPanel(5, y, itemadd, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, h);
        TipDialog.drawShadowText(battleName, y + 5, itemadd - panel[5] + 5, y + 5, itemadd + 5,
                ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 15,
                h - 15, colorTable[colorIndex], 0);
        PanelManager.showPanel(resultPanelName, ScriptUtil.getScreenWidth() + y - 10 - TipDialog.panelX * 2 - 8, itemadd + 2, h - 4);
        TipDialog.drawCenteredFrame(choiceRectA[0], choiceRectA[1], 8, choiceRectA[2], 2547, selectedIndex == 0 && selectedIndex == 0);
        TipDialog.drawCenteredFrame(bestScores[0], bestScores[1], 8, bestScores[2], 2857, selectedIndex == 1 && selectedIndex == 1);
        TipDialog.drawCenteredFrame(choiceRectC[0], choiceRectC[1], 8, choiceRectC[2], 3205, selectedIndex == 2 && selectedIndex == 2);
    }

    static void setBattleState(int argo) {
        battleState = argo;
    }

    public static void loadRewardInfo(String name) {
        TipDialog.setVisible(false);
        int an = DataStore.readInt2(name);
        String strMessage = DataStore.readUTF2(name);
        UserSession.setLastLoginTime(DataStore.readLong2(name));
        if (an == 0) {
            nextState = kindTwentyFive;
            TipDialog.showTipWithType(TextLoader.getText(135, "di_提示关卡开启", (String[][]) null), 0);
        }
        else {
            nextState = kindTwentySeven;
            TipDialog.showTipWithType(strMessage, 0);
        }
    }

    public static void drawBattleMenu() {
        if (indexOfTimestamp(challengeId) < 0 || challengeId < 0L) {
            state = stateThree;
            updateMode();
        }
        else {
            backButtonRect = new int[] {TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
                    TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
            listTopOffset = 30;
            ListManager.removeList(challengeListKey);
            int itemheight = lineHeight * 2;
            if (itemheight <= 50)
                itemheight = 50;
            short[] panel = new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5 + listTopOffset + lineHeight),
                    (short) (contentWidth), (short) ((listBottom - (listTopOffset + lineHeight)))};
            if (ListManager.addList(challengeListKey, panel) == 0) {
                for (int i = 0; i < entryLabels[indexOfTimestamp(challengeId)].length; ++i) {
                    ListManager.appendItem(challengeListKey, itemheight);
                }
            }
            levelTotal = 1;
        }
    }

    public static void requestHurdleSelect(int index) {
        DataStore.openOutput("reqHurdleSelect");
        DataStore.writeInt2("reqHurdleSelect", index);
        byte[] buf = DataStore.getOutputBytes("reqHurdleSelect");
        DataStore.closeOutput("reqHurdleSelect");
        PacketBuffer.addPacket((short) 6408, buf);
    }

    public static void loadArmyList(String pname) {
        TipDialog.setVisible(false);
        int legs = DataStore.readInt2(pname);
        if (legs == 0) {
            int al = DataStore.readInt2(pname);
            armyIds = new long[al][];
            menuLabels = new String[al][];
            armyDescs = new String[al][];
            armyTitles = new String[al][];
            levelDetail = new String[al][];
            armyNotes = new String[al][];
            panelHeads = new String[al][][];
            for (int i = 0; i < al; ++i) {
                int arg2 = DataStore.readInt2(pname);
                armyIds[i] = new long[arg2];
                menuLabels[i] = new String[arg2];
                armyDescs[i] = new String[arg2];
                armyTitles[i] = new String[arg2];
                levelDetail[i] = new String[arg2];
                armyNotes[i] = new String[arg2];
                panelHeads[i] = new String[arg2][];
                for (int j = 0; j < arg2; ++j) {
                    armyIds[i][j] = DataStore.readLong2(pname);
                    menuLabels[i][j] = DataStore.readUTF2(pname);
                    armyDescs[i][j] = DataStore.readUTF2(pname);
                    armyTitles[i][j] = DataStore.readUTF2(pname);
                    levelDetail[i][j] = DataStore.readUTF2(pname);
                    armyNotes[i][j] = DataStore.readUTF2(pname);
                    int ln = DataStore.readInt2(pname);
                    panelHeads[i][j] = new String[ln];
                    for (int k = 0; k < ln; ++k) {
                        panelHeads[i][j][k] = DataStore.readUTF2(pname);
                    }
                }
                groupSize = arg2;
            }
            cityTotal = al;
            if (battleType <= 0) {
                lastState = pageSix;
                openList(0);
            }
            else {
                nextState = kindNineB;
                openList(0);
            }

        }
        else if (legs == -1) {
            TipDialog.showTip(TextLoader.getText(136, "di_提示没有战绩", (String[][]) null));
        }
    }

    public static int pollBattleInput() {
        int ret = 0;
        if (indexOfTimestamp(challengeId) >= 0 && challengeId >= 0L) {
            int t = TipDialog.getTipState();
            armyCount = ListManager.getCursor(challengeListKey);
            boolean bAction;
            if (t == 0) {
                if (ScriptSystem.applyFlagsInverted(1, backButtonRect[0], backButtonRect[1], backButtonRect[2], backButtonRect[3])
                        || ScriptSystem.hasState(262144)) {
                    levelTotal = 0;
                    TipDialog.resetTimer();
                    ScriptSystem.resetCounters();
                    bAction = false;
                }
                else if (levelTotal != 1) {
                    if (ScriptSystem.hasState(1)) {
                        if (levelTotal == 0) {
                            levelTotal = 1;
                        }
                        else if (levelTotal == 1) {
                            levelTotal = 0;
                        }
                        ScriptSystem.resetCounters();
                        bAction = false;
                    }
                    else if (ScriptSystem.hasState(2)) {
                        if (levelTotal == 1) {
                            levelTotal = 0;
                        }
                        ScriptSystem.resetCounters();
                        bAction = false;
                    }
                    else if (ScriptSystem.hasState(65536)) {
                        bAction = true;
                        ScriptSystem.resetCounters();
                    }
                    else {
                        bAction = false;
                    }
                }
                else {
                    bAction = false;
                }
            }
            else {
                bAction = false;
            }
            int result = ListManager.handleInput(challengeListKey, 3);
            if (ListManager.getItemCount(challengeListKey) != 0) {
                if (result == ListManager.getItemCount(challengeListKey)) {
                    if (ListManager.getItemCount(challengeListKey) - 1 == ListManager.getItemCount(challengeListKey) - 1) {
                        levelTotal = 0;
                    }
                }
                else if (result <= -100) {
                    levelTotal = 1;
                }
                else if (result >= 10000) {
                    levelTotal = 1;
                    bAction = true;
                    ScriptSystem.resetCounters();
                }
            }
            if (bAction || t == 2) {
                if (levelTotal == 0) {
                    return ret;
                }
                if (levelTotal == 1) {
                    return 1;
                }
            }
            ret = -1;
        }
        return ret;
    }

    public static void loadCityList(String name) {
        int status = DataStore.readInt2(name);
        if (status == 0) {
            int count = DataStore.readInt2(name);
            cityIds = new long[count];
            cityCodes = new short[count];
            cityNames = new String[count];
            cityTypes = new byte[count];
            cityFlags = new byte[count][2];
            cityTimes = new long[count];
            cityStates = new byte[count];
            cityVisited = new boolean[count];
            cityCooldowns = new long[count];
            for (int i = 0; i < count; i++) {
                cityIds[i] = DataStore.readLong2(name);
                cityCodes[i] = DataStore.readShort2(name);
                cityNames[i] = DataStore.readUTF2(name);
                // the city rank is taken from the city's name
                if (cityNames[i].indexOf("小城") >= 0) {
                    cityTypes[i] = 0;
                } else if (cityNames[i].indexOf("县城") >= 0) {
                    cityTypes[i] = 1;
                } else if (cityNames[i].indexOf("郡城") >= 0) {
                    cityTypes[i] = 2;
                } else if (cityNames[i].indexOf("州城") >= 0) {
                    cityTypes[i] = 3;
                } else if (cityNames[i].indexOf("都城") >= 0) {
                    cityTypes[i] = 4;
                }
                cityFlags[i][0] = DataStore.readByte2(name);
                cityFlags[i][1] = DataStore.readByte2(name);
                cityTimes[i] = DataStore.readLong2(name);
                cityStates[i] = DataStore.readByte2(name);
                cityCooldowns[i] = DataStore.readLong2(name);
                cityVisited[i] = false;
            }
            cityCount = count;
        } else if (status == -1) {
            onCityListEmpty();
        }
        if (getDefaultMode() == 1) {
            TipDialog.setVisible(false);
            if (cityStates[selectedCity] != 3) {
                pendingAction = actionKindOne;
                openCityView();
            } else {
                CityScreen.openCity(cityIds[selectedCity], 2);
            }
        } else if (battleState == 1) {
            if (cityCooldowns[selectedCity] >= 0L && cityStates[selectedCity] == 1) {
                setCanRequest(true);
            } else {
                setCanRequest(false);
            }
            if (canRequest) {
                requestStep = 0;
                requestCityData(cityIds[selectedCity], 1);
                TipDialog.showTipMessage(TextLoader.getText(53, "di_联网数据请求", (String[][]) null));
            } else {
                pendingAction = actionKindFive;
                openRequestView();
            }
        }
    }

    public static boolean consumeVisited(int index) {
        boolean visited = false;
        if (cityVisited[index]) {
            cityVisited[index] = false;
            visited = true;
        }
        return visited;
    }
}
