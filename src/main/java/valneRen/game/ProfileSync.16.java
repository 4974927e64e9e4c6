package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.PageData2;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.data.UnitStats;
import valneRen.data.UserSession;
import valneRen.game.comUI.Button;
import valneRen.game.comUI.ButtonGroup;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class ProfileSync
{

    static byte[] buffer;
    static short[][] heroStats;
    static long fiefId;
    static byte pendingAction;
    static final byte STATE_BACK = 8;
    static int generalCursor;
    static int mode;
    static byte direction;
    static int side;
    public static int checkSkill;
    public static int checkSkillType;
    static byte currentPage;
    static byte addPointType;
    static byte dropFlag;
    static byte subMode;
    static byte subState;
    public static long[] generalIds;
    static String[] generalNames;
    static short[] iconIds;
    static long[] idList;
    static String[] buttonLabels;
    static byte[] heroLevels;
    static short[] costList2;
    static short[] listRowPos;
    static short[] firstButtonRect;
    static short[] skillTextBuf;
    static short[] leftActionRect;
    static short[] rightActionRect;
    static short[] centerActionRect;
    static boolean flushPending;
    static int unitSize = 3 * ProfileSync.screenWidth / 240;
    static int rowGap = 3 * ProfileSync.screenHeight / 320;
    static int panelWidth2 = 0;
    static int panelHeight2 = 0;
    static int contentHeight = 0;
    static int buttonHeight = TipDialog.getFrameWidth(8);
    static int buttonWidth = unitSize * 2 + 40;
    static int popupWidth = unitSize * 2 + 60;
    static byte lastMode = (byte) 0;
    static short[] activeRect;
    static short[] footerRect;
    static int selectedIndex;
    static String tabKey = "generalTabName";
    static byte growMode = (byte) 0;
    static byte recruitKind = (byte) 0;
    public static long generalKey;
    static short[] outerBounds = new short[4];
    static short[][] generalIconsC = new short[10][];
    static String attributeListKey = "Itemlist_attribute";
    static int extraValue;
    static long coinRate;
    static long pendingRoleKeyB;
    static short[][] armyTable = new short[][]
    {

    };

    static void drawGeneralList()
    {
        ListManager.drawList(ProfileSync.tabKey, ProfileSync.activeRect[0] + ProfileSync.activeRect[2] - 3, ProfileSync.activeRect[1], ProfileSync.activeRect[3] - TipDialog.getFrameWidth(8));
        short generalNum = ListManager.getStats(ProfileSync.tabKey)[4];
        int itemCount = ListManager.getItemCount(ProfileSync.tabKey);
        if (itemCount <= 0)
        {
            TipDialog.drawPanel(5, ProfileSync.activeRect[0], ProfileSync.activeRect[1], ProfileSync.activeRect[2], ProfileSync.activeRect[3] - TipDialog.getFrameWidth(8));
            TipDialog.drawTextOutlined(TextLoader.getText(1206, "", (String[][]) null), ProfileSync.activeRect[0] + 5, ProfileSync.activeRect[1] + 10, 8321219, 0, 0);

        }
        else if (itemCount > 0)
        {
            int drawHeight = ListManager.getStats(ProfileSync.tabKey)[5] / ListManager.getItemCount(ProfileSync.tabKey) - 3;
            final int rectData[] = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ProfileSync.activeRect[0], ProfileSync.activeRect[1] - 3, ProfileSync.activeRect[2], ProfileSync.activeRect[3] - TipDialog.getFrameWidth(8));
            for (int j = 0; j < generalIds.length; j++)
            {
                int drawY = ListManager.itemOffset(ProfileSync.tabKey, j);
                // only rows that are at least partly inside the visible area are drawn
                if (drawY - generalNum < ProfileSync.activeRect[3] - TipDialog.getFrameWidth(8))
                {
                    if (drawY - generalNum + drawHeight > 0)
                    {
                        drawGeneralItem(j, ProfileSync.activeRect[0] + ProfileSync.unitSize, drawY + ProfileSync.activeRect[1] - generalNum, ProfileSync.activeRect[2] - 2 * ProfileSync.unitSize, drawHeight);
                    }
                }
            }
            ScriptGraphics.setClip(rectData[0], rectData[1], rectData[2], rectData[3]);
        }
        RollField.draw("selfFiefGeneralNum", TextLoader.getText(1207, "", (String[][]) null) + GeneralCache.findIdsByKey(fiefId, 0).length + "/" + GeneralCache.getValidIds(0).length, ProfileSync.activeRect[0], ProfileSync.footerRect[1], ProfileSync.footerRect[0] - (TipDialog.panelX + 5) - 5, ScriptGraphics.getTextWidth("\u672c\u5c01\u5730\u5c06\u9886\u6570:" + GeneralCache.findIdsByKey(fiefId, 0).length + "/" + GeneralCache.getValidIds(0).length) > ProfileSync.footerRect[0] - (TipDialog.panelX + 5) - 5, 16383799);
        TipDialog.drawCenteredText(ProfileSync.activeRect[0], ProfileSync.footerRect[1] - 3, 10, ProfileSync.activeRect[2], "", false);
        boolean b1 = ProfileSync.mode == 1 && BattleView.activeState == 1;
        TipDialog.drawCenteredFrame(ProfileSync.footerRect[0], ProfileSync.footerRect[1], 8, ProfileSync.footerRect[2], 2766, b1);
    }

    public static short[] getTableRow(int key)
    {
        final short[] result = new short[2];
        for (int i = 0; i < ProfileSync.armyTable.length; ++i)
        {
            if (ProfileSync.armyTable[i][0] == key)
            {
                result[0] = ProfileSync.armyTable[i][1];
                result[1] = ProfileSync.armyTable[i][2];
            }
        }
        return result;
    }

    static long remainingTime(long endTime)
    {
        long remain = endTime - SceneManager.getTimeMillis();
        return remain >= 0L ? remain : 0L;
    }

    public static void setGeneralId(final int checkSkill)
    {
        ProfileSync.checkSkill = checkSkill;
        ProfileSync.checkSkillType = PageData2.getCount(ProfileSync.checkSkill);
        final String[] buttonLabels = new String[]
        {
            "", ""
        };
        ProfileSync.panelWidth2 = TipDialog.panelWidth - 10;
        ProfileSync.panelHeight2 = TipDialog.bottomY - 15 - ProfileSync.buttonHeight;
        ButtonGroup.create("skillcheck", true);
        Button.create(buttonLabels[0], 8, -1, -1, TextLoader.getText(1364, "", (String[][]) null), ProfileSync.buttonWidth);
        Button.create(buttonLabels[1], 8, 2547, 2547, "", ProfileSync.buttonWidth);
        if (ButtonGroup.getState("skillcheck") == 0)
        {
            int buttonY = TipDialog.panelY + TipDialog.panelHeight - 5 - ProfileSync.buttonHeight;
            ButtonGroup.addButton("skillcheck", buttonLabels[0], TipDialog.panelX + 5, buttonY);
            ButtonGroup.addButton("skillcheck", buttonLabels[1], TipDialog.panelX + TipDialog.panelWidth - 5 - ProfileSync.buttonWidth, buttonY);
        }
    }

    static void setAddPointType(final int n)
    {
        ProfileSync.addPointType = (byte) n;
    }


    public static void consumeSkillBook(final int n)
    {
        if (n > 0)
        {
            if (ListManager.getItemCount("skillbook") <= n)
            {
                ListManager.setCursor("skillbook", ListManager.getItemCount("skillbook") - 1);
            }
            else
            {
                ListManager.setCursor("skillbook", n);
            }
        }
    }

    public static void reset2()
    {
        clearGeneralLists();
        clearItemLists();
    }

    public static void applyAssignResult(final String inputName)
    {
        final long generalKey;
        final byte state02 = DataStore.readByte2(inputName);
        final byte byte2 = DataStore.readByte2(inputName);
        generalKey = DataStore.readLong2(inputName);
        DataStore.readLong2(inputName);
        final long l3 = DataStore.readLong2(inputName);
        final long l4 = DataStore.readLong2(inputName);
        final long l5 = DataStore.readLong2(inputName);
        Role.setCoin(l3);
        UserSession.setLastLoginTime(l4);
        UserSession.setLastSyncTime(l5);
        if (state02 != 2)
        {
            if (byte2 == 2)
            {
                final int readByte3 = DataStore.readByte2(inputName);
                for (int i = 0; i < readByte3; ++i)
                {
                    final int indexOfEntry = GeneralCache.indexOfEntry(0, DataStore.readLong2(inputName));
                    if (indexOfEntry >= 0)
                    {
                        GeneralCache.setSlotI(0, indexOfEntry, DataStore.readShort2(inputName));
                        GeneralCache.setSlotJ(0, indexOfEntry, DataStore.readShort2(inputName));
                    }
                }
                TipDialog.showTip(TextLoader.getText(1267, "", (String[][]) null));
            }
            else
            {
                final int indexOfEntry2 = GeneralCache.indexOfEntry(0, generalKey);
                if (indexOfEntry2 >= 0)
                {
                    GeneralCache.setSlotI(0, indexOfEntry2, DataStore.readShort2(inputName));
                    GeneralCache.setSlotJ(0, indexOfEntry2, DataStore.readShort2(inputName));
                }
                TipDialog.visible = false;
            }
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(1342, "", (String[][]) null));
        }
        loadPageData(ProfileSync.lastMode);
        ProfileSync.pendingAction = 2;
    }

    public static void applyFiefResult(final String inputName)
    {
        long generalKey02;
        long l2;
        long l3;
        byte state01;
        byte state02 = 0;
        state01 = DataStore.readByte2(inputName);
        state02 = DataStore.readByte2(inputName);
        generalKey02 = DataStore.readLong2(inputName);
        DataStore.readInt2(inputName);
        l2 = DataStore.readLong2(inputName);
        l3 = DataStore.readLong2(inputName);
        final byte state03 = DataStore.readByte2(inputName);
        if (state03 == 0)
        {
            final int indexOfEntry = GeneralCache.indexOfEntry(0, generalKey02);
            if (indexOfEntry >= 0)
            {
                GeneralCache.setSlotAh2(0, indexOfEntry, DataStore.readByte2(inputName));
                GeneralCache.setSlotZ(0, indexOfEntry, SceneManager.getTimeMillis() + l2);
                if (state02 == 0)
                {
                    Role.setCoin(l3);
                }
                else
                {
                    UserSession.setLastLoginTime(l3);
                }
            }
            TipDialog.visible = false;
        }
        if (state01 == 0)
        {
            ProfileSync.pendingAction = 16;
            showTrainingPopup();
        }
        else
        {
            final java.lang.String showTip = (state01 == (byte) - 1) ? TextLoader.getText(1343, "", (String[][]) null) : ((state01 == (byte) - 2) ? TextLoader.getText(201, "", (String[][]) null) : ((state01 == (byte) - 3) ? TextLoader.getText(2098, "", (String[][]) null) : ((state01 == (byte) - 4) ? TextLoader.getText(300, "", (String[][]) null) : ((state01 == (byte) - 5) ? TextLoader.getText(2070, "", (String[][]) null) : ((state01 == (byte) - 7) ? TextLoader.getText(1344, "", (String[][]) null) : "")))));
            TipDialog.showTip(showTip);
        }
        loadPageData(ProfileSync.lastMode);
    }

    public static void applyRecruitResult(final String inputName)
    {
        final byte b = DataStore.readByte2(inputName);
        final String msg = DataStore.readUTF2(inputName);
        final long key = DataStore.readLong2(inputName);
        final long coin = DataStore.readLong2(inputName);
        Role.setCoin(coin);
        if (b == 0)
        {
            UnitStats.removeByKey(key);
            GeneralCache.loadSlot(0, inputName);
            RoleTable.loadRoles(inputName);
            SlotTable.remove(key);
            TipDialog.showTipWithType(msg, 1);
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(1347, "", (String[][]) null));
        }
        if (getOpenSource() == 1 && ProfileSync.dropFlag == 0)
        {
            ProfileSync.dropFlag = 1;
        }
        if (ProfileSync.dropFlag == 1)
        {
            if (getOpenSource() == 1)
            {
                BattleView.resetState2();
                BattleView.selectFief(RoleManager.General_FiefId);
                BattleView.selectTab(2);
                SceneManager.setScene(12);

                TipDialog.showTipWithType(msg, 1);
            }
            else
            {
                BattleView.viewState = 0;
                initLayout(ProfileSync.lastMode);
            }
        }
        else
        {
            BattleView.viewState = 0;
            initLayout(ProfileSync.lastMode);
        }
    }

    public static void applyRecruitResultAlt(final String inputName)
    {
        final byte b = DataStore.readByte2(inputName);
        final String msg = DataStore.readUTF2(inputName);
        final long key = DataStore.readLong2(inputName);
        final long coin = DataStore.readLong2(inputName);
        Role.setCoin(coin);
        if (b == 0)
        {
            UnitStats.removeByKey(key);
            SlotTable.remove(key);
            GeneralCache.loadSlot(0, inputName);
            RoleTable.loadRoles(inputName);
            TipDialog.showTipWithType(msg, 1);
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(1347, "", (String[][]) null));
        }
        if (getOpenSource() == 1 && ProfileSync.dropFlag == 0)
        {
            ProfileSync.dropFlag = 1;
        }
        if (ProfileSync.dropFlag == 1)
        {
            if (getOpenSource() == 1)
            {
                BattleView.resetState2();
                BattleView.selectFief(RoleManager.General_FiefId);
                BattleView.selectTab(2);
                SceneManager.setScene(12);

                TipDialog.showTipWithType(msg, 1);
            }
            else
            {
                BattleView.viewState = 0;
                initLayout(ProfileSync.lastMode);
            }
        }
        else
        {
            BattleView.viewState = 0;
            initLayout(ProfileSync.lastMode);
        }
    }

    public static void applyRemove(final String inputName)
    {
        final byte state01 = DataStore.readByte2(inputName);
        if (state01 == 0)
        {
            GeneralCache.updateEntry(0, inputName);
            TipDialog.visible = false;
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(549, "", (String[][]) null));
        }
        loadPageData(ProfileSync.lastMode);
        refreshLayout();
    }

    static int updateGeneralList()
    {
        int result = 1;
        if (ScriptSystem.applyFlagsInverted(1, ProfileSync.footerRect[0], ProfileSync.footerRect[1], ProfileSync.footerRect[2], ProfileSync.footerRect[3]))
        {
            ProfileSync.mode = 1;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
        }
        else
        {
            boolean confirm;
            if (ProfileSync.mode != 0)
            {
                if (ScriptSystem.hasState(2))
                {
                    return 3;
                }
                if (ScriptSystem.hasState(1))
                {
                    if (ProfileSync.generalIds.length == 0)
                    {
                        return 2;
                    }
                    ProfileSync.mode = 0;
                    ScriptSystem.resetCounters();
                    confirm = false;
                }
                else if (ScriptSystem.hasState(65536))
                {
                    confirm = true;
                }
                else
                {
                    confirm = false;
                }
            }
            else
            {
                confirm = false;
            }
            if (ProfileSync.generalIds.length == 0)
            {
                ProfileSync.mode = 1;
            }
            else
            {
                // the list returns -1 above its top, its length below its end,
                // 10000 + index for a confirmed row and -100 - index for a touched row
                ProfileSync.generalCursor = ListManager.updateInput(ProfileSync.tabKey, 3);
                if (ProfileSync.generalCursor == -1)
                {
                    ProfileSync.generalCursor = 0;
                    return 2;
                }
                if (ProfileSync.generalCursor == ProfileSync.generalIds.length)
                {
                    ProfileSync.generalCursor--;
                    if (ProfileSync.generalCursor < 0)
                    {
                        ProfileSync.generalCursor = 0;
                    }
                    ProfileSync.mode = 1;
                }
                else if (ProfileSync.generalCursor >= 10000)
                {
                    ProfileSync.generalCursor -= 10000;
                    confirm = true;
                }
                else if (ProfileSync.generalCursor <= -100)
                {
                    ProfileSync.generalCursor = -ProfileSync.generalCursor - 100;
                    ProfileSync.mode = 0;
                    return result;
                }
            }
            if (confirm)
            {
                confirmGeneralAction();
            }
            result = 0;
        }
        return result;
    }

    static void confirmGeneralAction()
    {
        if (ProfileSync.mode == 1)
        {
            startAddPoint(0);
            TipDialog.showNotice(TextLoader.getText(51, "", (String[][]) null));
        }
        else if (ProfileSync.mode == 0)
        {
            BattleView.viewState = 4;
            enterGeneralDetail();
            BattleScreen.needsRefresh = true;
        }
    }

    static void startAddPoint(final int index)
    {
        addPointType = 0;
        DataStore.openOutput("generalAddPoint");
        DataStore.writeByte2("generalAddPoint", (byte) index); //type
        final byte[] rawData = DataStore.getOutputBytes("generalAddPoint");
        DataStore.closeOutput("generalAddPoint");
        PacketBuffer.addPacket((short) 4635, rawData);
    }

    public static void loadTimes(final String s)
    {
        final int readByte2 = DataStore.readByte2(s);
        if (readByte2 == 0)
        {
            ProfileSync.coinRate = DataStore.readLong2(s);
            ProfileSync.pendingRoleKeyB = DataStore.readLong2(s);
            ProfileSync.extraValue = DataStore.readInt2(s);
        }
    }

    public static void notifyEquipStronger(final int n)
    {
        if (ProfileSync.side == 0)
        {
            ProfileSync.direction = 1;
        }
        else if (ProfileSync.side == 1)
        {
            ProfileSync.direction = -1;
        }
        else
        {
            ProfileSync.direction = -1;
        }
        TabBar.setSelectedIndex("equipstronger", n);
    }

    public static void applyRecruitMessage(final String s)
    {
        final byte b = DataStore.readByte2(s);
        String s2 = DataStore.readUTF2(s);
        final byte b2 = DataStore.readByte2(s);
        if (b2 == 0)
        {
            GeneralCache.updateEntry(0, s);
        }
        else
        {
            final String showTip = TextLoader.getText(1345, "", (String[][]) null);
            TipDialog.showTip(showTip);
        }
        if (b == 0)
        {
            TipDialog.showTipWithType(s2, 1);
        }
        else
        {
            s2 = TextLoader.getText(1346, "", (String[][]) null);
            TipDialog.showTip(s2);
        }
    }

    public static void setSide(final int side)
    {
        ProfileSync.side = side;
    }

    static void initLayout3()
    {
        ProfileSync.selectedIndex = 0;
        ProfileSync.growMode = (byte) 2;
        ProfileSync.panelWidth2 = TipDialog.panelWidth - 10;
        ProfileSync.panelHeight2 = BattleScreen.fontHeight + 8 + 2 * ProfileSync.buttonHeight + ProfileSync.buttonHeight + 3;
        ProfileSync.contentHeight = TipDialog.bottomY - 1 * ProfileSync.panelHeight2 - ProfileSync.buttonHeight - 20;
        final int buttonWidth = ProfileSync.buttonWidth;
        final short[] values = {};
        ListManager.removeList("itemlist_recruit");
        if (ListManager.addList("itemlist_recruit", values) == 0)
        {
            if (ProfileSync.idList != null)
            {
                for (int i = 0; i < ProfileSync.idList.length; ++i)
                {
                    ListManager.appendItem("itemlist_recruit", 60);
                }
            }
        }
        ListManager.setCursor("itemlist_recruit", 0);
        ProfileSync.listRowPos = new short[]
        {
            (short)(TipDialog.panelX + ProfileSync.panelWidth2 - buttonWidth), (short)(TipDialog.closeButtonY + 5 + BattleScreen.fontHeight + 3), (short) buttonWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.firstButtonRect = new short[]
        {
            (short)(TipDialog.panelX + ProfileSync.panelWidth2 - buttonWidth), (short)(TipDialog.closeButtonY + 5 +
            BattleScreen.fontHeight + 3 + ProfileSync.buttonHeight + 3), (short) buttonWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.skillTextBuf = new short[]
        {
            (short)(TipDialog.panelX + ProfileSync.panelWidth2 - buttonWidth), (short)(TipDialog.closeButtonY +
            5 + BattleScreen.fontHeight + 9 + 2 * ProfileSync.buttonHeight), (short) buttonWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.leftActionRect = new short[]
        {
            (short)(TipDialog.panelX + 5), (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - ProfileSync.buttonHeight), (short) ProfileSync.popupWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.rightActionRect = new short[]
        {
            (short)(TipDialog.panelX + TipDialog.panelWidth - ProfileSync.buttonWidth - 5), (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - ProfileSync.buttonHeight), (short) buttonWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.centerActionRect = new short[]
        {
            (short)(TipDialog.panelX + (TipDialog.panelWidth - ProfileSync.popupWidth) / 2), (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - ProfileSync.buttonHeight), (short) ProfileSync.popupWidth, (short) ProfileSync.buttonHeight
        };
        ProfileSync.flushPending = false;
    }

    static int updateRecruit()
    {
        boolean b2 = false;
        if (Role.getFlushPrepRsRemainTime() <= 0L && !ProfileSync.flushPending)
        {
            ProfileSync.flushPending = true;
            startAddPoint(0);
        }
        final int tipState = TipDialog.getTipState();
        if (tipState == 0)
        {
            if (ScriptSystem.applyFlagsInverted(1, ProfileSync.listRowPos[0], ProfileSync.listRowPos[1], ProfileSync.listRowPos[2], ProfileSync.listRowPos[3]))
            {
                TipDialog.resetTimer();
                ProfileSync.growMode = (byte) 0;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.firstButtonRect[0], ProfileSync.firstButtonRect[1], ProfileSync.firstButtonRect[2], ProfileSync.firstButtonRect[3]))
            {
                TipDialog.resetTimer();
                ProfileSync.growMode = (byte) 1;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.skillTextBuf[0], ProfileSync.skillTextBuf[1], ProfileSync.skillTextBuf[2], ProfileSync.skillTextBuf[3]))
            {
                TipDialog.resetTimer();
                ProfileSync.growMode = (byte) 6;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.rightActionRect[0], ProfileSync.rightActionRect[1], ProfileSync.rightActionRect[2], ProfileSync.rightActionRect[3]))
            {
                TipDialog.resetTimer();
                ProfileSync.growMode = (byte) 5;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.leftActionRect[0], ProfileSync.leftActionRect[1], ProfileSync.leftActionRect[2], ProfileSync.leftActionRect[3]))
            {
                TipDialog.resetTimer();
                ProfileSync.growMode = (byte) 3;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.applyFlagsInverted(1, ProfileSync.centerActionRect[0], ProfileSync.centerActionRect[1], ProfileSync.centerActionRect[2], ProfileSync.centerActionRect[3]))
            {
                TipDialog.resetTimer();
                ProfileSync.growMode = (byte) 4;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.hasState(131072))
            {
                TipDialog.resetTimer();
                ProfileSync.growMode = (byte) 3;
                ScriptSystem.resetCounters();
            }
            else if (ScriptSystem.hasState(262144))
            {
                TipDialog.resetTimer();
                ProfileSync.growMode = (byte) 5;
                ScriptSystem.resetCounters();
            }
            if (ProfileSync.growMode != 2)
            {
                if (ScriptSystem.hasState(1))
                {
                    if (ProfileSync.growMode > 0)
                    {
                        --ProfileSync.growMode;
                    }
                    ScriptSystem.updateCounters();
                }
                else if (ScriptSystem.hasState(2))
                {
                    if (ProfileSync.growMode < 5)
                    {
                        ++ProfileSync.growMode;
                    }
                    ScriptSystem.updateCounters();
                }
                else if (ScriptSystem.hasState(65536))
                {
                    b2 = true;
                }
                ScriptSystem.updateCounters();
            }
            if (ListManager.getItemCount("itemlist_recruit") <= 0)
            {
                if (ProfileSync.growMode == 2)
                {
                    if (ScriptSystem.hasState(1))
                    {
                        --ProfileSync.growMode;
                        ScriptSystem.updateCounters();
                    }
                    else if (ScriptSystem.hasState(2))
                    {
                        ++ProfileSync.growMode;
                        ScriptSystem.updateCounters();
                    }
                }
            }
            else if (ListManager.getItemCount("itemlist_recruit") > 0)
            {
                ProfileSync.selectedIndex = ListManager.updateInput("itemlist_recruit", (ProfileSync.growMode == 2) ? 3 : 2);
                if (ProfileSync.selectedIndex == -1)
                {
                    ProfileSync.growMode = (byte) 1;
                }
                else if (ProfileSync.selectedIndex == ProfileSync.idList.length)
                {
                    ProfileSync.growMode = (byte) 3;
                }
                else if (ProfileSync.selectedIndex >= 10000)
                {
                    ProfileSync.selectedIndex -= 10000;
                    b2 = true;
                }
                else if (ProfileSync.selectedIndex <= -100)
                {
                    ProfileSync.selectedIndex = -ProfileSync.selectedIndex - 100;
                    ProfileSync.growMode = (byte) 2;
                }
            }
        }
        if (tipState == 2 || b2)
        {
            if (ProfileSync.growMode == 0)
            {
                final long sumRoleValues = RoleTable.sumRoleValues(172L);
                if (sumRoleValues > 0L)
                {
                    startAddPoint(2);
                    TipDialog.showNotice(TextLoader.getText(879, "", (String[][]) null));
                }
                else
                {
                    ProfileSync.recruitKind = 2;
                    ProfileSync.pendingAction = 12;
                    BattleView.openMenu(new short[]
                    {
                        172
                    }, 4635);
                    BattleView.menuCursor2 = 2;
                }
            }

            else if (ProfileSync.growMode == 1)
            {
                final short[] table = PageData2.getTable(2);
                long sumRoleValues2 = 0L;
                if (table == null)
                {
                    PageData2.reset();
                }
                else
                {
                    sumRoleValues2 = RoleTable.sumRoleValues(table[0]);
                }
                if (sumRoleValues2 > 0L)
                {
                    startAddPoint(1);
                    TipDialog.showNotice(TextLoader.getText(879, "", (String[][]) null));
                }
                else
                {
                    ProfileSync.recruitKind = 1;
                    ProfileSync.pendingAction = 12;
                    BattleView.openPage(2, 4635);
                }
            }
            else
            {
                if (ProfileSync.growMode == 5)
                {
                    return 0;
                }
                if (ProfileSync.growMode == 2)
                {
                    ProfileSync.pendingAction = 17;
                    setConfig(ProfileSync.buttonLabels[ProfileSync.selectedIndex], ProfileSync.buffer[ProfileSync.selectedIndex], ProfileSync.heroLevels[ProfileSync.selectedIndex], false, new short[]
                    {
                        ProfileSync.heroStats[ProfileSync.selectedIndex][3], ProfileSync.heroStats[ProfileSync.selectedIndex][0], ProfileSync.heroStats[ProfileSync.selectedIndex][1], ProfileSync.heroStats[ProfileSync.selectedIndex][2], ProfileSync.heroStats[ProfileSync.selectedIndex][4]
                    }
                    , ProfileSync.costList2[ProfileSync.selectedIndex]);
                    showGeneralInfo(1);
                }
                else if (ProfileSync.growMode == 3)
                {
                    ProfileSync.pendingAction = 24;
                    ProfileSync.currentPage = 24;
                    ProfileSync.initButtons();
                }
                else if (ProfileSync.growMode == 4)
                {
                    requestCountryGenerals(1, 10);
                    setModeFlag((byte) 0);
                    TipDialog.showNotice(TextLoader.getText(2592, "", (String[][]) null));
                }
                else if (ProfileSync.growMode == 6)
                {
                    final long sumRoleValues = RoleTable.sumRoleValues(364L);
                    if (sumRoleValues > 0L)
                    {
                        startAddPoint(3);
                        TipDialog.showNotice(TextLoader.getText(879, "", (String[][]) null));
                    }
                    else
                    {
                        ProfileSync.recruitKind = 3;
                        ProfileSync.pendingAction = 12;
                        BattleView.menuCursor2 = 2;
                        BattleView.openMenu(new short[]
                        {
                            364
                        }, 4635);
                    }
                }
            }
            ScriptSystem.resetCounters();
        }
        return -1;
    }

}
