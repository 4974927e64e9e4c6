package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.ScenarioTable;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class ClanManaFlow {
    static final byte modeNone = 0;
    static final byte modeAsk = 2;
    static final byte MODE_CONFIRM = 3;
    static final byte MODE_ITEM = 6;
    static final byte MODE_MAIL = 8;
    static final byte MODE_SHOP = 9;
    static final byte MODE_STORE = 19;
    static final byte MODE_VIEW = 20;
    static final byte SUB_MASTER = 6;
    static final byte SUB_MEMBER = 8;
    static final byte STATE_ASK = 2;
    static final byte STATE_RESTART = 4;
    static final byte STATE_MASTER = 6;
    static byte actionCode;
    static byte nextState;
    static int applyChoice;
    static byte menuState;
    static byte applyState;
    static short[] bounds;
    public static byte pageMode;
    static int dataMode;
    static boolean chatOpened;
    static byte broIndex;
    static String pendingName;
    static byte defaultMode;
    static byte dataType;
    static long[][] broSlots;
    static byte dataA;
    static byte dataB;
    static long dataTime;
    static short dataShortA;
    static short dataShortB;
    static short dataShortC;
    static byte countA;
    static byte countB;
    static long[] cityIds;
    static byte[] cityIds2;
    static String[] cityNames;
    static short[] cityRankA;
    static short[] cityRankB;
    static byte[] cityKinds;
    static byte[] cityGrades;
    static byte[] cityStates;
    static int[] cityStatA;
    static int[] cityStatB;
    static int[] cityStatC;
    static int[] cityStatD;
    static int[] cityStatE;
    static int[] cityMaxTroops;
    static short[] cityExtraA;
    static short[] cityExtraB;
    static String[] cityTitles;
    static byte[] cityMarks;
    static String currentName;
    static long inviteId;
    static byte socialStatus;
    static byte socialType;
    static byte socialGrade;
    static String countryName;
    static String countryCode;
    static long friendCount;
    static int socialValue;
    static String kingTitle;
    static String armyGroupName;
    static byte armyGroupId;
    static long labelTimeC;
    static short labelShort;
    static byte socialFlag;
    static String[] cityOwners;
    static String[] cityOwners2;
    static String clanTitle;
    static String clanNotice;
    static String[] inviteNames;
    static long[] inviteIds;
    static byte[] inviteFlags;
    static String[] inviteTitles;
    static byte[] inviteLevels;
    static short[] inviteXs;
    static short[] inviteYs;
    private static short[] abilityShorts;
    private static long[] abilityLongs;
    private static int[] abilityIntsA;
    private static int[] abilityIntsB;
    static byte bufferByte;
    static short[] memberBounds;
    static short[] reportBounds;
    static int listOffset;
    static int selectedIndex;
    static short[] tudiBounds;
    static byte subState;
    static String inputText;
    static int bottomMargin = TipDialog.getLineHeight(8);
    static int buttonWidth = ClanManaFlow.fontWidth * 2 + 40;
    static int bottomPad = ClanManaFlow.fontWidth * 2 + 60;
    static final short[][] cmdTable = {};
    static String chatInput = "";
    static String brotherName = "";

    static int advanceState() {
        if (actionCode == 0) {
            int i1;
            i1 = handleTradeInput();
            if (i1 == 0) {
                return 0;
            }
            if (i1 == 1) {
                nextState = 0;
                if (broSlots[broIndex].length > 0) {
                    TipDialog.showTipWithType(valneRen.data.TextLoader.getText(1054, "", (String[][]) null), 0);
                    actionCode = 4;
                } else {
                    TipDialog.showTip(valneRen.data.TextLoader.getText(1055, "", (String[][]) null));
                }

            } else if (i1 == 2) {
                int c1 = ListManager.getCursor("");
                nextState = 0;
                actionCode = 2;
                sendManaAction(broSlots[broIndex][c1], null);
                TipDialog.showMessage(valneRen.data.TextLoader.getText(2100, "", (String[][]) null));
                setMode(1);

            }
        } else if (actionCode == 4) {
            int p1 = TipDialog.pollTipAndClose();
            if (p1 == 0) {
                if (broIndex == 0) {
                    sendActClanCtrl(-1, null, 20);
                } else if (broIndex == 1) {
                    sendActClanCtrl(-1, null, 21);
                }
                TipDialog.showMessage(valneRen.data.TextLoader.getText(1056, "", (String[][]) null));
                if (nextState == 0 || nextState == -1) {
                    return 0;
                }
                actionCode = nextState;
            } else if (p1 == 1) {
                actionCode = nextState;
            }
        } else if (actionCode == 2) {
            int aB1 = pollInputResult();
            if (aB1 == 0) {
                return 0;
            }
            if (aB1 == -1) {
                handleCancelAction();
            } else if (aB1 == 1) {
                int aj1 = updateSubState();
                if (aj1 == 0) {
                    if (nextState == modeNone) {
                        actionCode = modeNone;
                        showBroMana(broIndex);
                    } else if (nextState == MODE_ITEM) {
                        actionCode = MODE_ITEM;
                        setupMasterChooser();
                    } else if (nextState == MODE_MAIL) {
                        actionCode = MODE_MAIL;
                        openMemberPage();
                    } else if (nextState == 17) {
                        actionCode = 17;
                        showManaPanel();
                        resetManaView(1);
                    } else if (nextState == -1) {
                        return 0;
                    }

                }
                else if (aj1 == 1) {
                    if (broIndex == 0) {
                        sendActClanCtrl(inviteId, null, 1);
                        TipDialog.showMessage(valneRen.data.TextLoader.getText(1057, "", (String[][]) null));
                    } else if (broIndex == 1) {
                        sendActClanCtrl(inviteId, null, 3);
                        TipDialog.showMessage(valneRen.data.TextLoader.getText(1058, "", (String[][]) null));

                    }
                    return 0;
                } else if (aj1 == 2) {
                    if (broIndex == 0) {
                        sendActClanCtrl(inviteId, null, 5);
                        TipDialog.showMessage(valneRen.data.TextLoader.getText(1059, "", (String[][]) null));
                    } else if (broIndex == 1) {
                        sendActClanCtrl(inviteId, null, 6);
                        TipDialog.showMessage(valneRen.data.TextLoader.getText(1060, "", (String[][]) null));
                    }
                    actionCode = modeNone;
                    showBroMana(broIndex);

                }
            }
        } else if (actionCode == 6) {
            return updateMasterChooser();
        } else if (actionCode == 9) {
            int aB1 = pollInputResult();
            if (aB1 == 0) {
                int i1 = updateFindKing();
                if (i1 == 0) {
                    actionCode = nextState;
                } else if (i1 == 1) {
                    if (getKingName().equals("")) {
                        TipDialog.showTip(valneRen.data.TextLoader.getText(1061, "", (String[][]) null));
                        if (applyChoice == 0) {
                            actionCode = MODE_ITEM;
                        } else if (applyChoice == 1) {
                            actionCode = MODE_MAIL;
                        }
                    } else if (getKingName().equals(Role.getName())) {
                        if (applyChoice == 0) {
                            TipDialog.showTip(valneRen.data.TextLoader.getText(1062, "", (String[][]) null));
                            actionCode = MODE_ITEM;
                        } else if (applyChoice == 1) {
                            TipDialog.showTip(valneRen.data.TextLoader.getText(1063, "", (String[][]) null));
                            actionCode = MODE_MAIL;
                        }
                    } else {
                        sendManaAction(-1, getKingName());
                        TipDialog.showMessage(valneRen.data.TextLoader.getText(2100, "", (String[][]) null));
                        setMode(modeNone);
                    }
                }
            } else if (aB1 == -1) {
                handleCancelAction();
            } else if (aB1 == 1) {
                actionCode = modeAsk;
            }
        } else if (actionCode == MODE_MAIL) {
            return handleMemberInput();
        } else if (actionCode == 10) {
            int p1 = TipDialog.pollTipAndClose();
            if (p1 == 0) {
                sendActClanCtrl(-1, Role.getName(), 4);
                TipDialog.showMessage(valneRen.data.TextLoader.getText(1064, "", (String[][]) null));
                return 0;
            } else if (p1 == 1) {
                return 0;
            }
        } else if (actionCode == 11) {
            int i1 = pollNextState();
            if (i1 == 0) {
                return 0;
            }
            if (i1 == 1) {
                if (brotherName.equals("")) {
                    TipDialog.showTip(valneRen.data.TextLoader.getText(1065, "", (String[][]) null));
                    bufferByte = 0;
                } else {
                    if (!chatInput.equals("")) {
                        //发送消息
                        MailPanel.sendMessage(2, "", brotherName, chatInput);
                        return 0;
                    }
                    //请输入内容
                    TipDialog.showTip(valneRen.data.TextLoader.getText(1066, "", (String[][]) null));
                    bufferByte = 0;
                }
            }
        } else if (actionCode == 13) {
            int p1 = TipDialog.pollTipAndClose();
            if (p1 == 0) {
                actionCode = 19;
                TipDialog.showTipWithType(valneRen.data.TextLoader.getText(1052, "", (String[][]) null), 0);
            } else if (p1 == 1) {
                return 0;
            }
        } else if (actionCode == 15) {
            int pollMenuChoice = pollMenuChoice();
            if (pollMenuChoice == 0) {
                return 0;
            }
        } else if (actionCode == 17) {
            return pollManaState();
        } else if (actionCode == 18) {
            return AchieveTask.runTaskScreen();
        } else if (actionCode == 19) {
            int p1 = TipDialog.pollTipAndClose();
            if (p1 == 0) {
                sendActClanCtrl(-1, Role.getName(), 4);
                TipDialog.showMessage(valneRen.data.TextLoader.getText(1067, "", (String[][]) null));
                return 0;
            } else if (p1 == 1) {
                return 0;
            }
        } else if (actionCode == MODE_VIEW){
            return BattleScreen.pollIlluChoice();
        }
        return -1;
    }

    public static void requestSocialInfo(int i1) {
        DataStore.openOutput("reqSocialInfo");
        DataStore.writeByte2("reqSocialInfo", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqSocialInfo");
        DataStore.closeOutput("reqSocialInfo");
        PacketBuffer.addPacket((short) 6144, bs1);
    }

    public static void loadSocialInfo(String s1) {

        if (DataStore.readByte2(s1) == 0) {
            socialStatus = DataStore.readByte2(s1);
            inviteId = DataStore.readLong2(s1);
            currentName = DataStore.readUTF2(s1);
            dataShortA = DataStore.readShort2(s1);
            socialType = DataStore.readByte2(s1);
            socialGrade = DataStore.readByte2(s1);
            countryName = DataStore.readUTF2(s1);
            countryCode = DataStore.readUTF2(s1);
            friendCount = DataStore.readLong2(s1);
            socialValue = DataStore.readInt2(s1);
            kingTitle = DataStore.readUTF2(s1);
            armyGroupName = DataStore.readUTF2(s1);
            armyGroupId = DataStore.readByte2(s1);
            labelTimeC = DataStore.readLong2(s1);
            dataTime = DataStore.readLong2(s1);
            labelShort = DataStore.readShort2(s1);
            socialFlag = DataStore.readByte2(s1);
            dataA = DataStore.readByte2(s1);
            dataB = DataStore.readByte2(s1);
            dataShortB = DataStore.readShort2(s1);
            dataShortC = DataStore.readShort2(s1);
            if (SceneManager.currentScene != 6 && SceneManager.currentScene != 9 && SceneManager.currentScene != 13
                    && SceneManager.currentScene != 14 || ChatWindow.subMenu != 21) {
                showSocialPage(defaultMode);
                TipDialog.setVisible(false);
                setBusyFlag(true);
            } else if (socialStatus == 0) {
                ChatWindow.showSocialCard();
                TipDialog.setVisible(false);
            } else {
                ChatWindow.panelState = 0;
                ChatWindow.screenState = 0;
                TipDialog.setVisible(false);
                setBusyFlag(false);
                inviteId = -1;
                TipDialog.showTip(valneRen.data.TextLoader.getText(1126, "", (String[][]) null));
            }
        } else {
            if(SceneManager.currentScene == 6 || SceneManager.currentScene == 12 || SceneManager.currentScene == 13) {
                if(ChatWindow.subMenu == 21) {
                    ChatWindow.panelState = 0;
                    ChatWindow.screenState = 0;
                }
            }
            TipDialog.setVisible(false);
            setBusyFlag(false);
            inviteId = -1;
            TipDialog.showTip(valneRen.data.TextLoader.getText(2176, "", (String[][]) null));
        }
    }

    static void updateState() {
        if (actionCode == 0) {
            drawItemList();
        } else if (actionCode == 4) {
            TipDialog.drawTipDialog();
        } else if (actionCode == 2) {
            int pollInputResult = pollInputResult();
            if (pollInputResult == 1) {
                dispatchPage();
            }
        } else if (actionCode == 6) {
            drawMasterChooser();
        } else if (actionCode == 9) {
            drawFindKing();
        } else if (actionCode == 8) {
            drawMemberList();
        } else if (actionCode == 10) {
            TipDialog.drawTipDialog();
        } else if (actionCode == 11) {
            runApplyChoice();
        } else if (actionCode == 13) {
            TipDialog.drawTipDialog();
        } else if (actionCode == 15) {
            runApplyState();
        } else if (actionCode == 17) {
            refreshManaPanel();
        } else if (actionCode == 18) {
            AchieveTask.drawTaskScreen();
        } else if (actionCode == 19) {
            TipDialog.drawTipDialog();
        } else if (actionCode == 20) {
            BattleScreen.drawIlluPanel();
        }
    }

    public static void setPhase2(int i1) {
        dataType = (byte) i1;
    }

    public static void loadTroopData(String s1) {
        if (DataStore.readByte2(s1) == 0) {
            if (DataStore.readByte2(s1) == 0) {
                CityTable.loadRecords(s1);
            }
        } else {
            if (DataStore.readByte2(s1) == 0) {
                countB = DataStore.readByte2(s1);
                countA = DataStore.readByte2(s1);
                byte c1 = DataStore.readByte2(s1);
                cityIds = new long[c1];
                cityIds2 = new byte[c1];
                cityNames = new String[c1];
                cityRankA = new short[c1];
                cityRankB = new short[c1];
                cityKinds = new byte[c1];
                cityGrades = new byte[c1];
                cityStates = new byte[c1];
                cityStatA = new int[c1];
                cityStatB = new int[c1];
                cityStatC = new int[c1];
                cityStatD = new int[c1];
                cityStatE = new int[c1];
                cityMaxTroops = new int[c1];
                cityExtraA = new short[c1];
                cityExtraB = new short[c1];
                cityTitles = new String[c1];
                cityMarks = new byte[c1];
                cityOwners = new String[c1];
                cityOwners2 = new String[c1];
                abilityShorts = new short[c1];
                abilityLongs = new long[c1];
                abilityIntsA = new int[c1];
                abilityIntsB = new int[c1];

                for (int i1 = 0; i1 < c1; ++i1) {
                    cityIds[i1] = DataStore.readLong2(s1);
                    cityIds2[i1] = DataStore.readByte2(s1);
                    cityNames[i1] = DataStore.readUTF2(s1);
                    cityRankA[i1] = DataStore.readShort2(s1);
                    cityRankB[i1] = DataStore.readShort2(s1);
                    cityKinds[i1] = DataStore.readByte2(s1);
                    cityGrades[i1] = DataStore.readByte2(s1);
                    cityStates[i1] = DataStore.readByte2(s1);
                    cityStatA[i1] = DataStore.readInt2(s1);
                    cityStatB[i1] = DataStore.readInt2(s1);
                    cityStatC[i1] = DataStore.readInt2(s1);
                    cityStatD[i1] = DataStore.readInt2(s1);
                    abilityIntsA[i1] = DataStore.readInt2(s1);
                    abilityIntsB[i1] = DataStore.readInt2(s1);
                    cityStatE[i1] = DataStore.readInt2(s1);
                    cityMaxTroops[i1] = DataStore.readInt2(s1);
                    cityExtraA[i1] = DataStore.readShort2(s1);
                    cityExtraB[i1] = DataStore.readShort2(s1);
                    cityTitles[i1] = DataStore.readUTF2(s1);
                    cityMarks[i1] = DataStore.readByte2(s1);
                    cityOwners[i1] = DataStore.readUTF2(s1);
                    cityOwners2[i1] = DataStore.readUTF2(s1);
                    abilityShorts[i1] = DataStore.readShort2(s1);
                    abilityLongs[i1] = DataStore.readLong2(s1);
                }

                TipDialog.setVisible(false);
                dataMode = 1;
                openCityList();
            } else {
                TipDialog.showTip(valneRen.data.TextLoader.getText(2176, "", (String[][]) null));
            }
        }
    }

    static void showManaPanel() {

        String[] ss = {"", ""};
        int b1 = ScriptResourceApi.getImageHeight(1876, 0);
        bounds = new short[]{};
        String[] ss1 = {"", ""};
        TabBar.removeTab("shimenMana");
        TabBar.addTab("shimenMana", new short[]{(short) TipDialog.panelX, (short) (TipDialog.closeButtonY), (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        for (int i1 = 0; i1 < ss1.length; ++i1) {

            TabBar.addItem("shimenMana", cmdTable[i1], null);
        }
        ItemGroups.removeGroup("shimenMana", true);
        CommandBuffer.addCommandWithText(ss[0], 8, 2893, 2893, "", bottomPad);
        CommandBuffer.addCommandWithText(ss[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("shimenMana") == 0) {
            int i1 = TipDialog.panelX + 5;
            int i2 = TipDialog.closeButtonY + TipDialog.bottomY - 5 - bottomMargin;
            ItemGroups.addPositionedItem("shimenMana", ss[0], i1, i2);
            ItemGroups.addPositionedItem("shimenMana", ss[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, i2);
        }

        menuState = -1;
    }

    static void requestClanReqList(int i1) {
        DataStore.openOutput("reqClanReqList");
        DataStore.writeByte2("reqClanReqList", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqClanReqList");
        DataStore.closeOutput("reqClanReqList");
        PacketBuffer.addPacket((short) 6146, bs1);
    }

    public static void loadClanData(String s1) {
        if (DataStore.readByte2(s1) == 0) {
            clanTitle = DataStore.readUTF2(s1);
            clanNotice = DataStore.readUTF2(s1);
            byte c1 = DataStore.readByte2(s1);
            inviteNames = new String[c1];
            inviteFlags = new byte[c1];
            inviteTitles = new String[c1];
            inviteLevels = new byte[c1];
            inviteIds = new long[c1];
            inviteXs = new short[c1];
            inviteYs = new short[c1];

            for (int i1 = 0; i1 < c1; ++i1) {
                inviteIds[i1] = DataStore.readLong2(s1);
                inviteNames[i1] = DataStore.readUTF2(s1);
                inviteFlags[i1] = DataStore.readByte2(s1);
                inviteTitles[i1] = DataStore.readUTF2(s1);
                inviteLevels[i1] = DataStore.readByte2(s1);
                inviteXs[i1] = DataStore.readShort2(s1);
                inviteYs[i1] = DataStore.readShort2(s1);
            }

            TipDialog.setVisible(false);
            dataMode = 3;

            ClanListPage.setRange(0, 3);
        } else {
            TipDialog.showTip("");
        }
    }

    static int pollManaState() {
        TabBar.handleInput("shimenMana", 3);

        int b2 = TabBar.getSelectedIndex("shimenMana");
        if (menuState == b2) {
            if (menuState == 0) {
                if (takePendingFlag()) {
                    showApplyManaPanel();
                }
                return handleManaInput();
            } else if (menuState == 1) {
                return handleTudiInput();

            }
        } else if (menuState != b2) {
            menuState = (byte) b2;
            if (menuState == 0) {
                if (broSlots == null || broSlots[0] == null) {
                    chatOpened = true;
                    requestClanReqList(2);
                }
                showApplyManaPanel();
            } else if (menuState == 1) {
                openTudiPage();
            }
        }

        return -1;
    }

    static void requestClanReqRoleList(int i1) {
        DataStore.openOutput("reqClanReqRoleList");
        DataStore.writeByte2("reqClanReqRoleList", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqClanReqRoleList");
        DataStore.closeOutput("reqClanReqRoleList");
        PacketBuffer.addPacket((short) 6148, bs1);
    }

    public static void onIgnoredPacket(String s1) {

    }

    static void refreshManaPanel() {
        TipDialog.drawPanel(5, TipDialog.panelX, TipDialog.panelY, TipDialog.panelWidth, 50);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3127, false);
        TabBar.render("shimenMana");
        if (menuState == 0) {
            drawManaList();
        } else if (menuState == 1) {
            drawTudiList();
        }

    }

    static void requestClanBrotherReportList(int i1) {
        DataStore.openOutput("reqClanBrotherBattleReportList");
        DataStore.writeByte2("reqClanBrotherBattleReportList", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqClanBrotherBattleReportList");
        DataStore.closeOutput("reqClanBrotherBattleReportList");
        PacketBuffer.addPacket((short) 6150, bs1);
    }

    public static void loadAbilityData(String s1) {
        ScriptUtil.print(valneRen.data.TextLoader.getText(1127, "", (String[][]) null));
        byte c1 = DataStore.readByte2(s1);

        for (int i1 = 0; i1 < c1; ++i1) {
            byte c2 = DataStore.readByte2(s1); //ability type
            if (c2 == 1) {
                ScenarioTable.setPhase(DataStore.readShort2(s1));
            } else if (c2 == 2) {
                ScenarioTable.setSubPhase(DataStore.readShort2(s1));
            } else if (c2 == 3) {
                ScenarioTable.markRequested(3);
            } else if (c2 == 4) {
                ScenarioTable.setVariant(DataStore.readShort2(s1));
            } else if (c2 == 5) {
                ScenarioTable.markRequested(4);
            } else if (c2 == 6) {
                ScenarioTable.markRequested(2);
            } else if (c2 == 7) {
                ScenarioTable.markRequested(0);
            } else if (c2 == 8) {
                ScenarioTable.markRequested(1);
            }

        }
        ScenarioTable.setFlagOne(DataStore.readBoolean2(s1));
        ScenarioTable.setFlagTwo(DataStore.readBoolean2(s1));
    }

    static void showApplyManaPanel() {
        String[] ss = new String[]{"", ""};
        ItemGroups.removeGroup("applymana", true);

        CommandBuffer.addCommandWithText(ss[0], 8, 2893, 2893, "", bottomPad);
        CommandBuffer.addCommandWithText(ss[1], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("applymana") == 0) {
            ItemGroups.addPositionedItem("applymana", ss[0], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            ItemGroups.addPositionedItem("applymana", ss[1], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        }
        ListManager.removeList("applymana");
        if (ListManager.addList("applymana", new short[]{bounds[0], bounds[1], bounds[2], (short) (bounds[3] - 5 - bottomMargin)}) == 0 && broSlots != null && broSlots[0] != null) {
            for (int i = 0; i < broSlots[0].length; i++) {
                ListManager.appendItem("applymana", 30);
            }

        }
        applyState = 0;
    }

}
