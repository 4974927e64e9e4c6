package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptSystem;
import valneRen.data.PageData2;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class ExpeditionPage {

    static final int MARGIN = 12;
    static final int colWidth = 15;
    static final int gridGap = 16;
    static byte[] rowFlags;
    static short[] frameRect;
    static short[] panelRect;
    static short[] hurdleRect;
    static short[] infoRect;
    static short[] bottomLeftRect;
    static short[] bottomRect;
    static short[][] rowLevels;
    static short[] centerButtonRect;
    static int selectedIndex;
    static int phase;
    static int lastIndex;
    static int slotMode;
    static int slotParam;
    static final int MODE_COUNT = 3;
    static int listIndex;
    static byte focusState;
    static boolean loaded;
    static byte attackMode;
    public static byte captureStep;
    static int captureStep2;
    static int actionParam;
    static byte dataMode;
    static int totalCount;
    static int[] entryYs;
    static String[] countryNames;
    static int[] fiefStone;
    static int[] fiefIron;
    static byte[][] buildTypes;
    static short[][] buildIds;
    static String detectCondition;
    static int valueA;
    static int valueB;
    static int countA;
    static int countB;
    static String[] cityNames;
    static String[] cityCodes;
    static short[] cityCounts;
    static byte subMode2;
    static String[] fiefNames;
    static byte[] fiefKinds;
    static short[] fiefX3;
    static short[] fiefY3;
    static short[] fiefCounts;
    static String pendingMsg;
    static String fiefKey;
    static String pendingTarget;
    static short rankA;
    static short rankB;
    static String ownerName2;
    static long[] memberIds;
    static String[] memberNames;
    static String[] memberTitles;
    static byte[] memberLevels;
    static byte[] memberKinds;
    static String[] missionIcons;
    static short[] levelF;
    static short[] idF;
    static String[] missionNotes;
    static byte[] memberStates;
    static byte[] memberFlags;
    static byte loadedFlag;
    static String[] eventNames;
    static byte[] eventKinds;
    static byte[] eventTypes;
    static String[] eventOwners;
    static String[] eventIcons;
    static byte[] eventLevels;
    static short[] eventValues;
    static long[] armyA;
    static String taskTitle;
    static String taskNote;
    static String[] guardNames;
    static byte[] guardLevels;
    static String[] nameH;
    static short[] levelH;
    static short[] levelI;
    static byte[] kindH;
    static long[] armyB;
    static String[] missionNames;
    static byte[] missionKinds;
    static String[] missionDescs;
    static byte[] flagC;
    static byte[] flagD;
    static byte[] missionStates;
    static int inputMode;
    static int screenMode;
    static final int FLAG_ON = 1;
    static long NO_TIME = -1L;
    static short[] EMPTY_SHORTS = new short[]{};
    static int entryCount = -1;
    public static String hurdleText = "";
    public static boolean adjusting = false;
    static String expedGeneKey = "expedGene";
    static byte initState = -1;

    static final int getSlotFlags(int i) {
        int i2 = 0;
        if (countryNames != null && i < countryNames.length) {
            if (fiefStone[i] > 0 || fiefIron[i] > 0) {
                i2 = 2;
            }
            int j = 0;
            while (j < buildTypes.length) {
                i2 = buildTypes[i][j] == 1 ? i2 | 4 : PageData2.getFlag(buildIds[i][j]) == 3 ? i2 | 16 : i2 | 8;
                j++;
            }
        }
        return i2;
    }

    static void drawMenu2() {

        drawFiefInfo();
        BattleScreen.drawIlluImage();

        TipDialog.drawPanel(4, panelRect[0], panelRect[1], panelRect[2], panelRect[3]);

        int n = rowLevels.length;
        for (int i = 0; i < n; i++) {

            TipDialog.drawCenteredFrame(rowLevels[i][0], rowLevels[i][1], 22, rowLevels[i][2], EMPTY_SHORTS[i], selectedIndex == i + 1);
        }

        TipDialog.drawCenteredFrame(infoRect[0], infoRect[1], 8, infoRect[2], 2548, selectedIndex == 0);

        TipDialog.drawCenteredFrame(bottomLeftRect[0], bottomLeftRect[1], 8, bottomLeftRect[2], 2680, selectedIndex == 7);

        TipDialog.drawCenteredFrame(centerButtonRect[0], centerButtonRect[1], 8, centerButtonRect[2], 3503, selectedIndex == 8);

        if (Platform2.getType() == 0 && ScriptManager.getStatusCode() == 0) {
            TipDialog.drawIconRow(9, 1, -1, bottomLeftRect[0], bottomLeftRect[1] + bottomLeftRect[3] - TipDialog.getIconHeight(9), true);
        }
        TipDialog.drawCenteredFrame(bottomRect[0], bottomRect[1], 8, bottomRect[2], 2547, selectedIndex == 9);
    }

    public static void showResult(String data) {

        valueB = DataStore.readInt2(data);
        valueA = DataStore.readInt2(data);
        TipDialog.setVisible(false);
        String msgDate = TextLoader.getText(701, "", new String[][]{{"", detectCondition}, {"", valueB + ""}, {"", TipDialog.formatDuration((long) valueA)}, {"", detectCondition}});
        TipDialog.showTipWithType(msgDate, 0);
    }

    static int update3() {
        int sele;
        if (TipDialog.visible) {

            if (TipDialog.pollTipAndClose() >= 0) {
                TipDialog.visible = false;
            }
        } else {
            if (phase == 0) {
                return handleInput2();
            }
            if (phase == 2) {
                return updateSelection();
            }
            if (phase == 4) {

                sele = runStateMachine();
                if (sele == 0) {
                    phase = 0;
                    setSlot(lastIndex, slotMode, slotParam);
                } else if (sele == -100) {
                    return -100;
                }
            } else if (phase == 8) {
                sele = applyCoordinateInput();
                if (sele != 0) {
                    return sele;
                }
                phase = 0;
            } else if (phase == 10) {

                sele = BattleInfoPanel.update();
                if (sele != 0) {
                    return sele;
                }
                phase = 0;
            } else if (phase == 12) {

                sele = CopyerPanel.tick();
                if (sele != 0) {
                    return sele;
                }
                phase = 0;
            }
        }
        return -1;
    }

    public static void setTab(int initState2) {
        initState = (byte) initState2;
    }

    public static void applyCoinReward(String data) {

        byte type = DataStore.readByte2(data);
        DataStore.readInt2(data);
        DataStore.readLong2(data);
        Role.setCoin(DataStore.readLong2(data));
        if (type == 0) {
            TipDialog.setVisible(false);
        } else {
            showNotice(type, "");
        }
    }

    static void draw() {

        if (phase == 0) {
            drawPanel();
        } else if (phase == 2) {
            drawDetailPanel();
        } else if (phase == 4) {
            finishPending();
        } else if (phase == 8) {
            drawPanel();
            drawCoordinateInput();
        } else if (phase == 10) {
            drawPanel();
            BattleInfoPanel.updateFrame();
        } else if (phase == 12) {
            drawPanel();
            CopyerPanel.update();
        }
        if (TipDialog.visible) {
            TipDialog.drawTipDialog();
        }
    }

    public static void requestEnemyCountries(int mode) {

        cityNames = null;
        DataStore.openOutput("reqEnemyCountryList");
        DataStore.writeByte2("reqEnemyCountryList", (byte) mode);
        byte[] bs = DataStore.getOutputBytes("reqEnemyCountryList");
        DataStore.closeOutput("reqEnemyCountryList");
        PacketBuffer.addPacket((short) 5456, bs);
    }

    public static void readEnemyCountries(String data) {

        countA = DataStore.readByte2(data);
        countB = DataStore.readByte2(data);
        byte n = DataStore.readByte2(data);
        int i=0;
        cityNames = new String[n];
        cityCodes = new String[n];
        cityCounts = new short[n];

        for (i = 0; i < n; i++) {
            cityNames[i] = DataStore.readUTF2(data);
            cityCodes[i] = DataStore.readUTF2(data);
            cityCounts[i] = DataStore.readShort2(data);
        }
        if (captureStep2 == 0) {

            actionParam = cityNames.length;
            updateCountryList();
        }
    }

    static void resetPoint() {

        TabBar.removeTab("point");
        int itemLevel = lastIndex == 0 ? 2337 : 2336;

        short[][] itemIcons = new short[][]{};

        if (TabBar.addTab("point", new short[]{panelRect[0], panelRect[1], panelRect[2], panelRect[3]})) {

            TabBar.addItem("point", itemIcons[0], null);
            TabBar.addItem("point", itemIcons[1], null);
            TabBar.addItem("point", itemIcons[2], null);
        }

        attackMode = -1;
    }

    static void setSubMode(int mode) {
        subMode2 = (byte) mode;
    }

    public static void readUnitList(String data) {

        byte type = DataStore.readByte2(data);
        int n=0;

        if (type == 0) {

            pendingMsg = DataStore.readUTF2(data);
            fiefKey = DataStore.readUTF2(data);
            countA = DataStore.readByte2(data);
            countB = DataStore.readByte2(data);
            n = DataStore.readByte2(data);
            fiefNames = new String[n];
            fiefKinds = new byte[n];
            fiefX3 = new short[n];
            fiefY3 = new short[n];
            fiefCounts = new short[n];

            for (int i = 0; i < n; i++) {
                fiefNames[i] = DataStore.readUTF2(data);
                fiefKinds[i] = DataStore.readByte2(data);
                fiefX3[i] = DataStore.readShort2(data);
                fiefY3[i] = DataStore.readShort2(data);
                fiefCounts[i] = DataStore.readShort2(data);
            }
            if (captureStep2 == 0) {
                actionParam = fiefNames.length;
                updateCountryList();
            }
        } else if (captureStep2 == 0) {
            actionParam = -1;
        }
    }

    static int handleInput2() {
        int state = TipDialog.getTipState();

        if (state == 0) {

            byte prevMode = attackMode;
            TabBar.handleInput("point", 3);
            attackMode = (byte) TabBar.getSelectedIndex("point");
            if (attackMode != prevMode) {

                if (attackMode == 0) {
                    layoutButtons();
                } else if (attackMode != 1 && attackMode != 2) {
                } else {
                    if ((attackMode == 2) && hurdleText.equals("")) {
                        adjusting = true;
                        BattleScreen.requestUseItem((byte) 10);
                    }
                    showHurdleWindow();
                }
            } else if (attackMode == 0) {
                return handleSelection();
            } else {
                if (attackMode == 1 || attackMode == 2) {
                    return handlePointHurdle();
                }
            }
        }

        if (state == 2) {
            if (attackMode == 0) {
                return handleInput3();
            }
            if (attackMode == 1 || attackMode == 2) {
                return pointHurdleResult();
            }
        }

        if (loaded) {
            TipDialog.enableGlass();
        }
        return -1;
    }

    public static void readRewardList(String data) {

        byte type = DataStore.readByte2(data);
        if (type == 0) {
            pendingTarget = DataStore.readUTF2(data);
            rankA = DataStore.readShort2(data);
            rankB = DataStore.readShort2(data);
            ownerName2 = DataStore.readUTF2(data);
            countA = DataStore.readInt2(data);
            countB = DataStore.readInt2(data);
            byte n = DataStore.readByte2(data);
            memberIds = new long[n];
            memberNames = new String[n];
            memberTitles = new String[n];
            memberKinds = new byte[n];
            memberLevels = new byte[n];
            memberStates = new byte[n];
            memberFlags = new byte[n];

            for (int i = 0; i < n; i++) {
                memberIds[i] = DataStore.readLong2(data);
                memberNames[i] = DataStore.readUTF2(data);
                memberKinds[i] = DataStore.readByte2(data);
                memberTitles[i] = DataStore.readUTF2(data);
                memberLevels[i] = DataStore.readByte2(data);
                memberStates[i] = DataStore.readByte2(data);
                // a state of 100 or more carries an extra flag
                if (memberStates[i] >= 100) {
                    memberStates[i] -= 100;
                    memberFlags[i] = 1;
                }
            }
            TipDialog.setVisible(false);
            if (loadedFlag == 0) {
                ListPage.waiting = false;
                ListPage.changeState(0, 4);
            } else if (loadedFlag == 1) {
                if (screenMode == 2) {
                    if (captureStep2 == 0) {
                        actionParam = memberNames.length;
                        updateCountryList();
                    }
                } else if (screenMode == 5 && dataMode == 0) {
                    totalCount = memberNames.length;
                    updateSubList();
                }
            }
        } else {
            TipDialog.setVisible(false);
            if (loadedFlag == 0) {
                ListPage.waiting = false;
                ListPage.changeState(0, 4);
            } else if (loadedFlag == 1) {
                if (screenMode == 2) {
                    if (captureStep2 == 0) {
                        actionParam = 0;
                    }
                } else if (screenMode == 5 && dataMode == 0) {
                    totalCount = 0;
                }
            }
        }
    }

    static void drawPanel() {

        drawFiefInfo();

        TipDialog.drawPanel(4, panelRect[0], panelRect[1] + TipDialog.getFrameWidth(4), panelRect[2], panelRect[3] - TipDialog.getFrameWidth(4));
        TabBar.render("point");
        if (attackMode == 0) {
            drawList();
        } else if (attackMode == 1 || attackMode == 2) {
            drawPointHurdle();

            if (attackMode == 2 && adjusting) {
                TipDialog.enableGlass();
            }
        }
    }

    public static void readEventList(String data) {

        byte n = DataStore.readByte2(data);
        eventNames = new String[n];
        eventKinds = new byte[n];
        eventTypes = new byte[n];
        eventOwners = new String[n];
        eventIcons = new String[n];
        eventLevels = new byte[n];
        eventValues = new short[n];

        for (int i = 0; i < n; i++) {
            eventNames[i] = DataStore.readUTF2(data);
            eventKinds[i] = DataStore.readByte2(data);
            eventTypes[i] = DataStore.readByte2(data);
            eventOwners[i] = DataStore.readUTF2(data);
            eventIcons[i] = DataStore.readUTF2(data);
            eventLevels[i] = DataStore.readByte2(data);
            eventValues[i] = DataStore.readShort2(data);
        }
        if (captureStep2 == 1) {
            actionParam = eventNames.length;
            updateCountryList();
        }
    }

    static int barUnit = ExpeditionPage.viewWidth * 5 / 240;
    static int buttonWidth = ExpeditionPage.barUnit * 2 + 40;

    static void layoutButtons() {
        ListManager.removeList("point");
        if (ListManager.addList("point", new short[]{hurdleRect[0], hurdleRect[1], (short) (hurdleRect[2] - 10), (short) (hurdleRect[3] - 3)}) == 0) {
            for (int i = 0; i < entryCount; i++) {
                ListManager.appendItem("point", 60);
            }
        }

        String[] items = new String[]{"", "", "", "", "", ""};
        short[] iconIds = new short[]{};

        int edge = 0;
        int interval = 0;
        int btnSize = 0;
        int y = panelRect[1] + panelRect[3] + 2;


        if (BattleScreen.screenWidth <= 240) {
            edge = hurdleRect[0] - 10 + 5;
            btnSize = barUnit * 2 + 20;
            interval = (panelRect[2] - btnSize * 5 - (buttonWidth - 10) - 10) / 5;
        } else if (BattleScreen.getLayoutMode() != 0) {
            edge = hurdleRect[0] - 10 + 15;
            btnSize = barUnit * 2 + 30;
            interval = (panelRect[2] - btnSize * 5 - (buttonWidth - 10) - 10) / 5;
        } else {
            edge = hurdleRect[0] - 10;
            btnSize = barUnit * 2 + 30;
            interval = (panelRect[2] - btnSize * 5 - (buttonWidth - 10) - 10) / 5;
        }


        int gap = 10;

        ItemGroups.removeGroup("point", true);
        ItemGroups.addGroup("point");

        for (int i = 0; i < iconIds.length; i++) {
            if (i == iconIds.length - 1) {
                CommandBuffer.addCommandWithText(items[i], 8, iconIds[i], iconIds[i], "", 10 + btnSize);
            } else if (i == 0) {
                CommandBuffer.addCommandWithText(items[i], 8, iconIds[i], iconIds[i], "", 10 + btnSize);
            } else {
                CommandBuffer.addCommandWithText(items[i], 8, iconIds[i], iconIds[i], "", btnSize);
            }
        }

        for (int i = 0; i < items.length; i++) {
            ItemGroups.addPositionedItem("point", items[i], edge + (btnSize + interval) * i + (i == 0 ? 0 : gap), y);
        }
        listIndex = 0;
        focusState = FLAG_ON;
    }

    public static void readTaskList(String data) {

        byte type = DataStore.readByte2(data);
        if (type == 0) {
            taskTitle = DataStore.readUTF2(data);
            taskNote = DataStore.readUTF2(data);
            byte n = DataStore.readByte2(data);
            int n2=0;
            armyA = new long[n];
            guardNames = new String[n];
            guardLevels = new byte[n];
            nameH = new String[n];
            levelH = new short[n];
            levelI = new short[n];
            kindH = new byte[n];


            for (int i = 0; i < n; i++) {
                armyA[i] = DataStore.readLong2(data);
                guardNames[i] = DataStore.readUTF2(data);
                guardLevels[i] = DataStore.readByte2(data);
                nameH[i] = DataStore.readUTF2(data);
                n2 = DataStore.readByte2(data);
                kindH[i] = (byte) n2;
                levelH[i] = DataStore.readShort2(data);
                levelI[i] = DataStore.readShort2(data);
            }

            if (captureStep2 == 1) {
                actionParam = guardNames.length;
                updateCountryList();
            }
        } else if (captureStep2 == 1) {
            actionParam = 0;
        }
    }

    static int handleSelection() {
        if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && ItemGroups.getSelectedIndex("point") == 0 && focusState == 1) {

            focusState = 0;
            ScriptSystem.resetCounters();
        }

        if (ScriptSystem.hasState(32)) {
            focusState = FLAG_ON;
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("point", 1);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(2048)) {
            focusState = FLAG_ON;
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("point", 2);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(128)) {
            focusState = FLAG_ON;
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("point", 3);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(512)) {
            focusState = FLAG_ON;
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("point", 4);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(262144)) {
            focusState = FLAG_ON;
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("point", ItemGroups.getFreeItemSlot("point") - 1);
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(131072)) {
            focusState = FLAG_ON;
            TipDialog.resetTimer();
            ItemGroups.setSelectedIndex("point", 0);
            ScriptSystem.resetCounters();
        }


        String result = ItemGroups.moveSelection("point", focusState == FLAG_ON ? 3 : 2);
        if (result.endsWith("2")) {
            ScriptSystem.resetCounters();
            return handleInput3();
        }
        if (result.endsWith(FLAG_ON + "")) {
            focusState = FLAG_ON;
            ScriptSystem.resetCounters();
            return -1;
        }

        int index = ListManager.updateInput("point", focusState != 0 ? 2 : 3);
        if (index >= 10000) {
            listIndex = index - 10000;

            return handleInput3();
        }
        if (index > -100) {
            if (index < entryCount) {
                if (index != -1) {
                    listIndex = index;
                }
            } else if (index == entryCount) {
                focusState = FLAG_ON;
                ScriptSystem.resetCounters();
            }
        } else {
            focusState = 0;
            listIndex = -index - 100;
            ScriptSystem.resetCounters();
        }

        if (loaded) {
            TipDialog.enableGlass();
        }

        return -1;
    }

    public static void readMissionList(String data) {

        byte n = DataStore.readByte2(data);

        armyB = new long[n];
        missionNames = new String[n];
        missionDescs = new String[n];
        missionKinds = new byte[n];
        flagC = new byte[n];
        missionStates = new byte[n];
        missionIcons = new String[n];
        levelF = new short[n];
        idF = new short[n];
        missionNotes = new String[n];
        flagD = new byte[n];

        for (int i = 0; i < n; i++) {
            armyB[i] = DataStore.readLong2(data);
            missionNames[i] = DataStore.readUTF2(data);
            missionDescs[i] = DataStore.readUTF2(data);
            flagC[i] = DataStore.readByte2(data);
            missionNotes[i] = DataStore.readUTF2(data);
            missionKinds[i] = DataStore.readByte2(data);
            missionStates[i] = DataStore.readByte2(data);
            if (missionStates[i] >= 100) {
                missionStates[i] -= 100;
                flagD[i] = 1;
            }
            missionIcons[i] = DataStore.readUTF2(data);
            levelF[i] = DataStore.readShort2(data);
            idF[i] = DataStore.readShort2(data);
        }
        if (captureStep2 == 2) {
            actionParam = armyB.length;
            updateCountryList();
        }
    }


}
