package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.core.ScriptAPI;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.GeneralCache;
import valneRen.data.PageData3;
import valneRen.data.PageDataStore;
import valneRen.data.ScriptData;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.MenuButton;
import valneRen.game.comUI.PopupMenu;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class ExpeditionPage {

    static short[] frameRect;
    static short[] panelRect;
    static short[] infoRect;
    static short[] centerButtonRect;
    static int expedStep;
    static final int STATE_IDLE = 1;
    static final int STEP_MENU = 11;
    static long expedKey;
    static long expedId;
    static long[] rewardBuffer;
    static int selectedIndex;
    /** Selected tab of the "detail" tab bar. */
    static int detailIndex;
    /** Focused control: 0 = list, 1..4 = the buttons below it. */
    static int choiceState;
    static short[] detailBox;
    public static final int EXTRA_WIDTH = 40;
    static int garrisonCount;
    public static byte armyMode;
    static long[] candidateUnits;
    static long[] cityCosts;
    public static final byte TYPE_ONE = 1;
    public static final byte TYPE_ZERO = 0;
    public static byte captureStep;
    static int cursor;
    /** Height of the header panel and of each list row. */
    static int panelHeight;
    static int totalCount;
    static int listType;
    static long[] cacheIds;
    static int dataFlag;
    static short[] option1Rect;
    static short[] option2Rect;
    static short[] option4Rect;
    static short[] option3Rect;
    static long expedTargetId;
    static int cityIndex;
    static int osgeCount;
    static int pendingCallCount;
    static int countA;
    static int countB;
    static String[] cityNames2;
    static byte loadedFlag2;
    static byte loadAction;
    static long[] cachedTimes;
    static int screenMode;
    static final int FILTER_TERRITORY_1 = 1;
    static int screenWidth = ScriptAPI.scrW();
    static int screenHeight = ScriptAPI.scrH();
    /** Unit size for dynamic spacing. */
    static int barUnit = ExpeditionPage.screenWidth * 5 / 240;
    static int buttonWidth = ExpeditionPage.barUnit * 2 + 40;
    /** Width of popup menu. */
    static int popupWidth = ExpeditionPage.barUnit * 2 + 80;
    /** Height of text line. */
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static long NO_TIME = -1L;
    static int fiefIndex = -1;
    static short[] emptyShorts = {};
    static String expedGeneKey = "expedGene";
    static int geneX = TipDialog.areaX + TipDialog.unitSize(9) - 15;
    static int geneWidth = TipDialog.panelWidth + 30;
    static int geneHeight = TipDialog.areaHeight - TipDialog.unitSize(9) + 25;
    static String inputValue = "";
    static String nameText = "";
    static String descText = "";
    static int batchCount = 1;
    static byte[][] zeroTable = {{0, 0}, {0, 0}};
    static String tipText = "";
    static String sceneText = "";

    public static void updateState2() {
        BattleScreen.flushBackBuffer();
        if (dataFlag != 0) {
            drawInfoPanel();
        }
        if (BattleScreen.needsRedraw) {
            BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
                    BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0,
                    ScriptAPI.scrW(), ScriptAPI.scrH());
        }
        if (TipDialog.visible) {
            TipDialog.drawTipDialog();
        } else if (dataFlag == 0) {
            drawInfoPanel();
        } else if (dataFlag == 1) {
            drawDetailPanel2();
        } else if (dataFlag == 2) {

        } else if (dataFlag == 3) {
            TipDialog.drawTipDialog();
        } else if (dataFlag == 4) {
            finishPending();
        } else if (dataFlag == 5) {
            TipDialog.drawTipDialog();
        } else if (dataFlag == 6) {
            TipDialog.drawTipDialog();
        }
    }

    public static void onPause() {
    }

    public static void initInfoPanel() {
        RoleManager.initInfoResoPanel();
    }

    public static int runInfoPanel() {
        return RoleManager.runInfoResoPanel();
    }

    public static void drawInfoPanel() {
        RoleManager.drawInfoResoPanel();
    }

    public static int handleSelect() {
        int iReturnState = 0;
        int action = TipDialog.getTipState();

        if (action == 0) {
            if (ScriptSystem.isPointerIn(1, option1Rect[0], option1Rect[1], option1Rect[2], option1Rect[3])) {
                choiceState = 1;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.isPointerIn(1, option2Rect[0], option2Rect[1], option2Rect[2], option2Rect[3])) {
                choiceState = 2;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.isPointerIn(1, option3Rect[0], option3Rect[1], option3Rect[2], option3Rect[3])) {
                choiceState = 3;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.isPointerIn(1, option4Rect[0], option4Rect[1], option4Rect[2], option4Rect[3])) {
                choiceState = 4;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.isKeyPressed(262144)) {
                choiceState = 4;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
            } else {
                TabBar.handleInput("detail", 3);
                osgeCount = ListManager.getCursor("osge");
                // Key navigation among the buttons below the list
                if (choiceState != 0) {
                    if (ScriptSystem.isKeyPressed(2)) {
                        if (choiceState < 4) {
                            choiceState++;
                        }
                    } else if (ScriptSystem.isKeyPressed(1)) {
                        if (choiceState > 0) {
                            choiceState--;
                        }
                    } else if (ScriptSystem.isKeyPressed(65536)) {
                        action = 2;
                    }
                    ScriptSystem.updateCounters();
                }
                int tabIndex = TabBar.getSelectedIndex("detail");
                if (detailIndex == tabIndex) {
                    if (detailIndex == 2) {
                        // This tab has no list, so focus stays on the buttons
                        if (choiceState == 0) {
                            choiceState = 1;
                        }
                    } else if (ListManager.getItemCount("osge") != 0) {
                        int osgeValue = ListManager.updateInput("osge", choiceState == 0 ? 3 : 2);
                        if (ListManager.getItemCount("osge") <= 0 && choiceState == 0) {
                            choiceState = 1;
                        } else if (osgeValue >= 10000) {
                            action = 2;
                        } else if (osgeValue <= -100) {
                            choiceState = 0;
                        } else if (osgeValue == ListManager.getItemCount("osge")
                                && ListManager.getItemCount("osge") - 1 == ListManager.getItemCount("osge") - 1) {
                            choiceState = 1;
                        }
                    } else {
                        int osgeValue = ListManager.updateInput("osge", choiceState == 0 ? 3 : 2);
                        if (ListManager.getItemCount("osge") <= 0 && choiceState == 0) {
                            choiceState = 1;
                        } else if (osgeValue >= 10000) {
                            action = 2;
                        } else if (osgeValue <= -100) {
                            choiceState = 0;
                        }
                    }
                } else {
                    detailIndex = tabIndex;
                    if (detailIndex == 0) {
                        ListManager.clearItems("osge");
                        for (int i = 0; i < PageData3.getCostIds(cityIndex).length; i++) {
                            ListManager.appendItem("osge", panelHeight);
                        }
                    } else if (detailIndex == 1) {
                        ListManager.clearItems("osge");
                        for (int i = 0; i < PageData3.getRewardIds(cityIndex).length; i++) {
                            ListManager.appendItem("osge", panelHeight);
                        }
                    } else if (detailIndex == 2) {
                        choiceState = 1;
                    }
                }
            }
        }
        if (action == 2) {
            if (choiceState == 0) {
                if (detailIndex != 1) {
                    TipDialog.showTipWithType(TextLoader.getText(652, "", (String[][]) null), 0);
                    dataFlag = 6;
                }
            } else if (choiceState == 1) {
                if (!containsId(NO_TIME)) {
                    resetSelection();
                }
                showRecallPanel(null, 7, expedTargetId, PageData3.describeEntry(cityIndex));
                dataFlag = 4;
            } else if (choiceState == 2) {
                TipDialog.showTipWithType(TextLoader.getText(653, "", (String[][]) null), 0);
                dataFlag = 3;
            } else if (choiceState == 3) {
                if (PageData3.getCostIds(cityIndex).length <= 0) {
                    TipDialog.showTip(TextLoader.getText(654, "", (String[][]) null));
                } else if (detailIndex != 1) {
                    TipDialog.showTipWithType(TextLoader.getText(655, "", (String[][]) null), 0);
                    dataFlag = 5;
                }
            } else if (choiceState == 4) {
                return iReturnState;
            }
        }
        return -1;
    }

    public static void drawDetailPanel2() {
        BattleScreen.drawTitle((short) 2810);
        int int_5 = TipDialog.panelX + 5;
        int int_6 = TipDialog.closeButtonY + 5;
        int int_7 = TipDialog.panelWidth - 10;
        TipDialog.drawPanel(5, int_5, TipDialog.closeButtonY + 5, int_7, panelHeight);
        int iconId = PageData3.getIconId(PageData3.getFlag(cityIndex));
        int int_21 = ScriptResourceApi.getImageWidth(iconId, 0);
        int int_22 = ScriptResourceApi.getImageHeight(iconId, 0);
        ScriptResourceApi.drawImage(iconId, int_5 + 5, (panelHeight - int_22) / 2 + int_6, 0);
        TipDialog.drawTextAt(TextLoader.getText(2267, "",
                new String[][]{{"", "" + PageData3.getKind(cityIndex)}}) + PageData3.describeEntry(cityIndex),
                int_5 + 5 + int_21 + barUnit, int_6, 0, 16383799);
        TipDialog.drawTextAt(TextLoader.getText(613, "", (String[][]) null), int_5 + 5 + int_21 + barUnit,
                panelHeight / 3 + int_6, 0, 3381657);
        String string_8 = PageData3.getRank(cityIndex) + "/" + TextLoader.getText(1785, "", (String[][]) null);
        int textX = barUnit + (int_5 + 5 + int_21);
        TipDialog.drawTextAt(string_8, ScriptGraphics.getTextWidth(TextLoader.getText(1981, "", (String[][]) null)) + textX,
                panelHeight / 3 + int_6, 0, BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(1787, "", (String[][]) null) + ":" + PageData3.getWeight(cityIndex),
                int_21 + (int_5 + 5) + barUnit, int_6 + panelHeight * 2 / 3, 0, 15204202);
        TabBar.render("detail");
        int[] int_23 = ScriptGraphics.getClip();
        TipDialog.drawCenteredText(int_5, detailBox[1] + detailBox[3], 10, detailBox[2], "", false);
        if (detailIndex == 2) {
            TipDialog.drawPanel(5, detailBox[0], detailBox[1], detailBox[2], detailBox[3]);
            ScriptGraphics.setColor(3328089);
            ScriptGraphics.drawWrappedText(PageData3.getDescription(PageData3.getFlag(cityIndex))
                    + TextLoader.getText(656, "", (String[][]) null), detailBox[0] + 5, detailBox[1] + 5,
                    detailBox[0], detailBox[1], detailBox[2], detailBox[3]);
        } else {
            ListManager.drawList("osge", TipDialog.panelX + TipDialog.panelWidth - 10, detailBox[1], detailBox[3]);
            ScriptGraphics.setClip(detailBox[0], detailBox[1] - 3, detailBox[2], detailBox[3]);
            int int_26 = int_7 - 10;
            int int_27 = panelHeight;
            short int_28 = ListManager.getStats("osge")[4];
            short int_29 = detailBox[1];
            if (ListManager.getItemCount("osge") == 0) {
                TipDialog.drawPanel(5, int_5, int_29, int_26, detailBox[1] + detailBox[3] - detailBox[1] - 5);
                TipDialog.drawTextAt(TextLoader.getText(657, "", (String[][]) null), int_5 + 10, int_29 + 10, 0,
                        13421772);
            }
            for (int int_30 = 0; int_30 < ListManager.getItemCount("osge"); int_30++) {
                int int_25 = ListManager.itemOffset("osge", int_30);
                // Only rows that intersect the visible list area are drawn
                if (int_25 + int_27 - int_28 > 0 && int_25 - int_28 < detailBox[3]) {
                    TipDialog.drawPanel(5, int_5, int_29 + int_25 - int_28, int_26, int_27);
                    int int_33 = ScriptResourceApi.getImageWidth(128, 0);
                    int int_34 = ScriptResourceApi.getImageHeight(128, 0);
                    short iconId_temp;
                    long long_1;
                    String string_12;
                    byte byte_4;
                    if (detailIndex == 0) {
                        int int_35 = GeneralCache.indexOfId(0, PageData3.getCostIds(cityIndex)[int_30]);
                        iconId_temp = GeneralCache.getIcon(0, int_35);
                        string_12 = GeneralCache.getName(0, int_35);
                        byte_4 = (byte) GeneralCache.getLevel(0, int_35);
                        long_1 = SlotTable.getAmount(PageData3.getCostIds(cityIndex)[int_30]);
                    } else {
                        iconId_temp = PageData3.getRewardIcons(cityIndex)[int_30];
                        string_12 = PageData3.getRewardNames(cityIndex)[int_30];
                        byte_4 = PageData3.getRewardLevels(cityIndex)[int_30];
                        long_1 = PageData3.getRewardCounts(cityIndex)[int_30];
                    }
                    int int_31 = int_5 + 5;
                    int int_32 = int_29 + int_25;
                    ScriptResourceApi.drawImage(iconId_temp, int_31, (panelHeight - int_34) / 2 + int_32 - int_28, 0);
                    TipDialog.drawTextAt(string_12, int_5 + 10 + int_33, int_29 + int_25 - int_28, 0, 8321219);
                    TipDialog.drawTextAt(TextLoader.getText(223, "", (String[][]) null) + "" + (int) byte_4,
                            int_5 + 10 + int_33, int_29 + int_25 + lineHeight2 - int_28, 0, 13421772);
                    TipDialog.drawTextAt(TextLoader.getText(1981, "", (String[][]) null) + long_1,
                            int_5 + 10 + int_33, int_29 + int_25 + lineHeight2 * 2 - int_28, 0, 6280918);
                    if (choiceState == 0 && ListManager.getCursor("osge") == int_30) {
                        TipDialog.drawPanel(3, int_5 - 2, int_29 + int_25 - int_28 - 3, int_26 + 6, int_27 + 6);
                    }
                }
            }
            ScriptGraphics.setClip(int_23[0], int_23[1], int_23[2], int_23[3]);
        }
        TipDialog.drawCenteredFrame(option1Rect[0], option1Rect[1], 8, option1Rect[2], 2544, choiceState == 1);
        TipDialog.drawCenteredFrame(option2Rect[0], option2Rect[1], 8, option2Rect[2], 2651, choiceState == 2);
        TipDialog.drawCenteredFrame(option3Rect[0], option3Rect[1], 8, option3Rect[2], 2629, choiceState == 3);
        TipDialog.drawCenteredFrame(option4Rect[0], option4Rect[1], 8, option4Rect[2], 2547, choiceState == 4);
    }

    public static void onResume() {
    }

    public static void onShow() {
    }

    public static void onHide() {
    }

    static void drawFiefInfo() {
        boolean minusAuto = true;
        TipDialog.drawPanel(1, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
        TipDialog.drawPanel(6, panelRect[0], frameRect[1] + 6, panelRect[2], screenMode == 10
                ? panelRect[1] - frameRect[1] - 3
                : panelRect[1] - frameRect[1] - 3 + TipDialog.unitSize(4) - 2);
        int panelH = panelRect[1] - frameRect[1] - 3;
        TipDialog.drawPanel(6, panelRect[0] - 1, frameRect[1] + panelH + panelRect[3], panelRect[2], panelH + 3);
        if (getCurrentRecordId() >= 0L) {
            String string = PageDataStore.getName(PageDataStore.indexOfId(getCurrentRecordId()));
            String string2 = TextLoader.getText(658, "", (String[][]) null) + string;
            RollField.draw("expeitFief", string2, panelRect[0] + 2,
                    infoRect[1] + (infoRect[3] - ScriptGraphics.getLineHeight()) / 2,
                    infoRect[0] - (panelRect[0] + 2) - 5,
                    ScriptGraphics.getTextWidth("" + string) <= infoRect[0] - (panelRect[0] + 2) - 5 ? false : minusAuto,
                    8321219);
        }
    }

    public static void clearSelection() {
        if (SceneManager.getScene() != 6) {
            BattleScreen.flushBackBuffer();
        }
        if (BattleScreen.needsRedraw) {
            BattleScreen.needsRedraw = false;
            BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
                    BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0, ScriptAPI.scrW(), ScriptAPI.scrH());
        }
        if (screenMode == 10) {
            drawMenu2();
        } else if (screenMode == 0) {
            draw();
        } else if (screenMode == 1) {
            draw();
        } else if (screenMode == 6) {
            TreasurePage.updateTreasureView();
        } else if (screenMode == 2) {
            runFiefFlow();
        } else if (screenMode == 3) {
            tick();
        } else if (screenMode == 4) {
            runFrame();
        } else if (screenMode == 5) {
            runGarrisonPhase();
        } else if (screenMode == 6) {
            TreasurePage.updateTreasureView();
        } else if (screenMode == 12) {
            drawAdjustDialog();
        } else if (screenMode == 15) {
            drawSelectList();
        } else if (screenMode == 16) {
            BattleScreen.drawIlluPanel();
        }
    }

    public static void showArmyPopup(int mode) {
        int i = 0;
        armyMode = (byte) mode;
        short[] iconIds;
        short[] iconIds2;
        String[] keys;
        if (armyMode == 0) {
            keys = new String[]{"solecallback", "adjust", "armypopreturn"};
            iconIds2 = new short[]{};
            iconIds = new short[]{};
        } else if (armyMode == 1) {
            keys = new String[]{"solecallback", "choosetarget", "adjust", "armypopreturn"};
            iconIds2 = new short[]{};
            iconIds = new short[]{};
        } else if (armyMode == 2) {
            keys = new String[]{"", "", "jiaomie", "straillu", "armypopreturn"};
            iconIds2 = new short[]{};
            iconIds = new short[]{};
        } else if (armyMode == 3) {
            keys = new String[]{"", "", "jiaomie", "straillu", "armypopreturn"};
            iconIds2 = new short[]{};
            iconIds = new short[]{};
        } else {
            iconIds = null;
            iconIds2 = null;
            keys = null;
        }
        PopupMenu.open("armypop", true);
        for (int k = 0; k < keys.length; k++) {
            MenuButton.create(keys[k], 7, iconIds2[k], iconIds[k], "", popupWidth);
        }
        int height = keys.length * (TipDialog.unitSize(7) + 5);
        if (PopupMenu.layout("armypop", (screenWidth - popupWidth) / 2, (screenHeight - height) / 2, popupWidth, height) == 0) {
            for (; i < keys.length; i++) {
                PopupMenu.addItem("armypop", keys[i]);
            }
        }
    }

    static void setListType(int type, int param) {
        listType = (byte) type;
        totalCount = -1;
        if (listType == 0) {
            CityListPage.entries = PageDataStore.getAll();
            totalCount = PageDataStore.getAll().length;
        } else if (listType == 1) {
            if (cityNames2 == null) {
                countB = 1;
                countA = 1;
                String cityName = CityTable.getCityName(PageDataStore.getFiefId(fiefIndex));
                setFiefPage(0);
                sendCityFiefList(cityName, 1);
                loadedFlag2 = 1;
            } else {
                totalCount = cityNames2.length;
                showLoadedList();
            }
        } else if (listType == 2) {
            resetRankList();
            loadAction = 0;
        } else if (listType == 3) {
            if (cachedTimes != null) {
                totalCount = cachedTimes.length;
                showLoadedList();
            } else {
                requestTimeList();
            }
        } else if (listType == 4) {
            cacheIds = CityTable.getFiefIds();
            totalCount = cacheIds.length;
        } else if (listType == 5) {
            showGarrisonList();
        } else if (listType == 6) {
            initIllustration();
            setIllustrationTab(3);
        }
    }

    public static void setExpedId(long v) {
        selectExped(v);
    }

    public static void sendExpeditionSpeedUp(long expId, int speedUpArr) {
        DataStore.openOutput("expeditionSpeedUp");
        DataStore.writeLong2("expeditionSpeedUp", expId);
        DataStore.writeShort2("expeditionSpeedUp", (short) speedUpArr);
        byte[] b = DataStore.getOutputBytes("expeditionSpeedUp");
        DataStore.closeOutput("expeditionSpeedUp");
        PacketBuffer.addPacket((short) 5412, b);
    }

    public static void handleResult(String name) {
        byte int_3 = DataStore.readByte2(name);
        String string_6 = DataStore.readUTF2(name);
        if (int_3 == 0) {
            expedId = DataStore.readLong2(name);
            ScriptData.load(name);
        }
        if (int_3 == 0) {
            TipDialog.setVisible(false);
            if (SceneManager.getScene() == 14) {
                BattleField.battleStep = 0;
            } else if (SceneManager.getScene() == 69) {
                CopyerPanel.refreshTeamCopy(-100);
            } else {
                expedStep = 11;
                initMenu();
            }
        } else if (int_3 == -38) {
            CopyerPanel.refreshTeamCopy(-100);
        } else if (int_3 == -40) {
            CopyerPanel.refreshTeamCopy(-100);
        } else if (int_3 == -35) {
            CopyerPanel.sendStartCopy();
            TipDialog.showTipText(TextLoader.getText(697, "", (String[][]) null) + "\n");
        } else if (int_3 == -32) {
            TipDialog.showTip(string_6);
        } else {
            setTextField(int_3, string_6);
        }
    }

    static int indexOfLong(long long_1) {
        return ScriptMath.indexOfLong(long_1, candidateUnits);
    }

    public static void clearState() {
        if (screenMode == 0) {
            drawPanel();
        } else if (screenMode == 1) {
            drawPanel();
        } else if (screenMode == 6) {
            TreasurePage.updateTreasureView();
        } else if (screenMode == 2) {
            drawCapture();
        } else if (screenMode == 3) {
            paintAttackMenu();
        } else if (screenMode == 5) {
            drawButtons();
        } else if (screenMode == 6) {
            TreasurePage.updateTreasureView();
        } else if (screenMode != 12) {
            drawMenu2();
        }
    }

    static void setCurrentIndex(int index) {
        cursor = index;
    }

    public static void sendReqThiefList(int pageStart, int pageEnd) {
        DataStore.openOutput("reqThiefList");
        DataStore.writeShort2("reqThiefList", (short) pageStart);
        DataStore.writeShort2("reqThiefList", (short) pageEnd);
        byte[] b = DataStore.getOutputBytes("reqThiefList");
        DataStore.closeOutput("reqThiefList");
        PacketBuffer.addPacket((short) 5440, b);
    }

    public static void sendReqExpeditionAttCityList(long cityId, int accerateTime) {
        DataStore.openOutput("ReqExpeditionAttCityList");
        DataStore.writeLong2("ReqExpeditionAttCityList", cityId);
        DataStore.writeShort2("ReqExpeditionAttCityList", (short) accerateTime);
        byte[] packetData = DataStore.getOutputBytes("ReqExpeditionAttCityList");
        DataStore.closeOutput("ReqExpeditionAttCityList");
        PacketBuffer.addPacket((short) 5376, packetData);
    }
}
