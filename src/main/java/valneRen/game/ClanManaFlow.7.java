package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScenarioTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

public class ClanManaFlow
{

    static final byte MODE_DETAIL = 4;
    static final byte MODE_INVITE = 10;
    static final byte MODE_GIFT = 11;
    static final byte MODE_LIST = 13;
    static final byte MODE_BUY = 15;

    public static byte kingState;

    public static long[] itemIds;

    public static boolean kingReady;

    static int dataMode;
    static boolean chatVisible;

    static byte action;

    static final byte STATE_IDLE = 0;

    static boolean chatOpened;
    static byte broIndex;

    static byte nameState;

    static final byte STATE_CODE_PAGE = 2;

    static long[][] clanIds;
    static String[][] clanNames;
    static byte[][] clanLevels;
    static String[][] clanTags;

    static long[][] broSlots;

    static final int screenWidth = ScriptUtil.getScreenWidth();
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int gapA = 0;

    static int bottomMargin = TipDialog.getFrameWidth(8);
    /**
     * buttonWidth and bottomPad depend on margin. Field initializers run in textual order, so
     * margin must already be initialized when this class loads.
     */
    static int buttonWidth = margin * 2 + 40;
    static int bottomPad = margin * 2 + 60;

    static final short[][] cmdTable = new short[][]{{3096, 3095}, {3100, 3099}};
    static String hintText = "";
    static String chatInput = "";

    public static void runAction(int step)
    {
        action = (byte) step;
        if(action == 0)
        {
            showMessage(TextLoader.getText(1071, "di_\u6240\u6709\u7ed3\u62dc", (String[][]) null));
        }
        else if(action == 2)
        {
            setPage(1);
        }
        else if(action == 4)
        {
            BattleScreen.flushPending = true;
            showBroMana(2);
            chatOpened = true;
            sendEmptyRequest();
        }
        else if(action == 6)
        {
            TipDialog.showTipWithType(TextLoader.getText(1072, "di_\u63d0\u793a\u9000\u51fa\u7ed3\u62dc", (String[][]) null), 0);
        }
        else if(action == 8)
        {
            int index = ListManager.getCursor("brother");
            // Same self check as in the mentor list. This one looks up name kind 4 by the list
            // cursor.
            if(ScenarioTable.getNameById(4, itemIds[index]).equals(Role.getName()))
            {
                RoleManager.init();
                SceneManager.setScene(42);
                SceneManager.setLastScene(6);
            }
            else
            {
                showMemberInfo(itemIds[index], null);
                TipDialog.showHint(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
                resetView(0);
            }
        }
        else if(action == 10)
        {
            setupFindKing();
        }
        else if(action == 13)
        {
            BattleScreen.showIlluPanel(BattleScreen.itemNames[7], (short) 3680, null, 0);
        }
    }

    public static void selectTarget(String name)
    {
        allocNameTables();
        showResultText(2, name);
    }

    static byte nextState;
    static boolean active;
    public static boolean dirty;
    static byte kingFlags;

    public static int updateFrame()
    {
        int result = 0;
        boolean flag = false;
        int eventType = TipDialog.getTipState();

        if(eventType == 0)
        {
            // The tab index before input is remembered. If the tab changes this frame, the else
            // branch below loads its ids and builds its panel instead of routing input.
            int prevIndex = bufferIntB;
            int dir = 3;
            TabBar.handleInput("maimenu", dir);
            bufferIntB = TabBar.getSelectedIndex("maimenu");
            // A pending read flag on the selected tab forces prevIndex to -1, so the tab is
            // treated as newly entered and its panel is rebuilt even when the index did not
            // change.
            if(bufferIntB >= 0 && ScenarioTable.takeReadFlag(bufferIntB))
            {
                prevIndex = -1;
            }
            // A touch inside the frame rectangle from bufferShortsD selects the close frame
            // (bufferIntA = 1). Note that width is passed where a height might be expected.
            if(ScriptSystem.applyFlagsInverted(1, bufferShortsD[0], bufferShortsD[1], bufferShortsD[2], bufferShortsD[2]))
            {
                bufferIntA = 1;
                ScriptSystem.resetCounters();
                TipDialog.resetTimer();
                flag = false;
            }
            else if(ScriptSystem.hasState(262144) || BattleScreen.pollRectTouch() == 1)
            {
                bufferIntA = 1;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
                flag = false;
            }
            else
            {
                // bufferIntA picks focus: 0 is the tab content and 1 is the close frame. State 1
                // moves focus back to the content, and state 65536 on the frame confirms it
                // through flag.
                if(bufferIntA != 0)
                {
                    if(ScriptSystem.hasState(1))
                    {
                        bufferIntA = 0;
                        ScriptSystem.resetCounters();
                    }
                    else if(ScriptSystem.hasState(65536))
                    {
                        flag = true;
                        bufferIntA = 1;
                        ScriptSystem.resetCounters();
                    }
                }
                // Input goes to the tab body only when the tab is unchanged. A tab handler
                // returning 0 or more hands focus to that slot, and -1 keeps it.
                if(prevIndex == bufferIntB)
                {
                    int slot;
                    if(bufferIntB < 2)
                    {
                        if(ScenarioTable.takeRequestFlag(bufferIntB))
                        {
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                        }
                        slot = tickRelation();
                    }
                    else if(bufferIntB == 2)
                    {
                        if(ScenarioTable.takeRequestFlag(2))
                        {
                            ExpeditionPage.setPendingCount(1);
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                        }
                        slot = tickRelation();
                    }
                    else if(bufferIntB == 3)
                    {
                        if(ScenarioTable.takeRequestFlag(3))
                        {
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                        }
                        slot = updateMentorInput();
                    }
                    else if(bufferIntB == 4)
                    {
                        if(ScenarioTable.takeRequestFlag(4))
                        {
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                        }
                        slot = handleBrotherInput();
                    }
                    else
                    {
                        slot = -1;
                    }
                    if(slot >= 0)
                    {
                        bufferIntA = slot;
                    }
                }
                else
                {
                    // On a tab switch, a null id array means the data has not been fetched yet. A
                    // request is sent and the panel is built empty until the reply arrives.
                    itemIds = ScenarioTable.getIdsForGroup(bufferIntB);
                    if(bufferIntB < 3)
                    {
                        if(itemIds == null)
                        {
                            ExpeditionPage.setPendingCount(1);
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                            kingReady = true;
                        }
                        refreshMemberList();
                    }
                    else if(bufferIntB == 3)
                    {
                        // The mentor tab requests data only when there are no ids and no kind is
                        // known yet (-1). That request also sets bufferFlag, which later makes
                        // mentor actions show a network tip.
                        if(itemIds == null && ScenarioTable.getCurrentKind() == -1)
                        {
                            ExpeditionPage.setPendingCount(1);
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                            bufferFlag = true;
                        }
                        showMentorPanel();
                    }
                    else if(bufferIntB == 4)
                    {
                        if(itemIds == null)
                        {
                            ExpeditionPage.setPendingCount(1);
                            requestSocialInfo(bufferIntB);
                            setPhase2(0);
                            chatVisible = true;
                        }
                        openBrotherPanel();
                    }
                }
            }
        }
        // A confirm arrives either from the tip state 2 event or from flag, which is set by state
        // 65536 while the frame has focus.
        if(eventType == 2 || flag)
        {
            if(bufferIntA == 0)
            {
                if(bufferIntB < 3)
                {
                    openRelationAction();
                }
                else if(bufferIntB == 3)
                {
                    handleMentorAction();
                }
                else if(bufferIntB == 4)
                {
                    runBrotherAction();
                }
            }
            else if(bufferIntA == 1)
            {
                // Confirming on the close frame clears the table and the ids and returns 0 to
                // leave. Every other path returns -1, meaning stay.
                ScenarioTable.reset();
                itemIds = null;
                return result;
            }
        }
        return -1;
    }

    static final byte STATE_CODE_A = 2;
    static short[] bufferShortsA;
    static short[] bufferShortsB;
    static short[] bounds2;
    static short[] bufferShortsD;
    static short[] bufferShortsE;
    static int bufferIntA;
    // selected tab: 0-2 relation lists, 3 mentor page, 4 member list
    static int bufferIntB;

    /**
     * Rebuilds the rejection panel for slot broIndex. It adds one list row of height 30 per entry
     * in broSlots[slot], or no rows when that slot is null.
     */
    public static void showBroMana(int slot)
    {
        broIndex = (byte) slot;
        String[] buttons = new String[]{"broMana_allrejust",
                "broMana_return"};
        ItemGroups.removeGroup("broMana", true);
        CommandBuffer.addCommandWithText(buttons[0], 8, 2893, 2893, "\u5168\u90e8\u62d2\u7edd", bottomPad);
        CommandBuffer.addCommandWithText(buttons[1], 8, 2547, 2547, "", buttonWidth);
        // Buttons are placed only when the group was newly added (0). Otherwise the group keeps
        // its positions.
        if(ItemGroups.addGroup("broMana") == 0)
        {
            ItemGroups.addPositionedItem("broMana", buttons[0],
                    TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
            ItemGroups.addPositionedItem("broMana", buttons[1],
                    TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        }
        ListManager.removeList("broMana");
        // The list spans from just below the close button to just above the bottom buttons, with
        // bottomMargin kept clear for them.
        if(ListManager.addList("broMana", new short[]{(short) (TipDialog.panelX + 5),
                (short) (TipDialog.closeButtonY + 5),
                (short) (TipDialog.panelWidth - 15),
                (short) (TipDialog.bottomY - 15 - bottomMargin)}) == 0)
        {
            if(broSlots != null && broSlots[broIndex] != null)
            {
                for(int j = 0; j < broSlots[broIndex].length; j++)
                {
                    ListManager.appendItem("broMana", 30);
                }
            }
        }
        broState = STATE_IDLE;
    }

    /**
     * Reads a group index, then a count, then that many (id, name, level) records. The group index
     * must be a valid row of the clan tables, and a negative count would make the array allocation
     * throw.
     */
    public static void loadMemberTable(String name)
    {
        allocClanTables();
        byte count1 = DataStore.readByte2(name);
        byte count2 = DataStore.readByte2(name);
        clanIds[count1] = new long[count2];
        clanNames[count1] = new String[count2];
        clanLevels[count1] = new byte[count2];
        for(int j = 0; j < count2; j++)
        {
            clanIds[count1][j] = DataStore.readLong2(name);
            clanNames[count1][j] = DataStore.readUTF2(name);
            clanLevels[count1][j] = DataStore.readByte2(name);
        }
        refreshCmdTable();
        dirty = false;
    }

    public static void drawMenu()
    {
        BattleScreen.drawBackgroundImage();
        TipDialog.drawPanel(1, bufferShortsA[0], bufferShortsA[1], bufferShortsA[2], bufferShortsA[3]);
        TipDialog.drawPanel(6, bufferShortsB[0], bufferShortsA[1] + 6,
                bufferShortsB[2], bounds2[1] - bufferShortsA[1] - 4);
        TipDialog.drawPanel(6, bufferShortsB[0], bufferShortsB[1] + bufferShortsB[3] - 3,
                bufferShortsB[2], bottomMargin + 9);
        BattleScreen.drawIlluImage();
        TabBar.render("maimenu");
        if(bufferIntB < 3 && bufferIntB >= 0)
        {
            String[] names = new String[]{TextLoader.getText(1041, "di_\u597d\u53cb", (String[][]) null),
                    TextLoader.getText(1042, "di_\u964c\u751f\u4eba", (String[][]) null),
                    TextLoader.getText(1043, "di_\u4ec7\u4eba", (String[][]) null)};
            int count = itemIds != null ? itemIds.length : 0;
            TipDialog.drawTextOutlined(names[bufferIntB] + count + "/100", bufferShortsB[0] + 2,
                    bufferShortsA[1] + 6, 8321219, 0, 0);
            drawRelationList();
        }
        else if(bufferIntB == 3)
        {
            draw();
        }
        else if(bufferIntB == 4)
        {
            int count = itemIds != null ? itemIds.length : 0;
            TipDialog.drawTextOutlined(TextLoader.getText(1044, "di_\u6210\u5458\u5217\u8868", (String[][]) null)
                            + "(" + count + "/7)", bufferShortsB[0] + 2,
                    bufferShortsA[1] + 6, 8321219, 0, 0);
            drawBrotherList();
        }
        TipDialog.drawCenteredFrame(bufferShortsD[0], bufferShortsD[1], 8,
                bufferShortsD[2], 2547, bufferIntA == 1);
    }

    public static void setPage(int page)
    {
        kingState = (byte) page;
        dirty = true;
        requestClanBrotherReportList(kingState);
        nameState = 0;
        refreshCmdTable();
    }

    /**
     * Finds every entry that has the id read from the stream, stores the tag that follows, and
     * sets that entry's level to 1. One tag is read for each match, so the stream must carry one
     * tag per occurrence. Each row of clanIds and clanTags must be allocated before this runs.
     */
    public static void updateMemberText(String name)
    {
        long id = DataStore.readLong2(name);
        for(int a = 0; a < clanIds.length; a++)
        {
            for(int b = 0; b < clanIds[a].length; b++)
            {
                if(clanIds[a][b] == id)
                {
                    clanTags[a][b] = DataStore.readUTF2(name);
                    clanLevels[a][b] = 1;
                }
            }
        }
    }

    static byte bufferByte;
    static byte broState;

    /**
     * Lays out the mentor page by kind. Kind 2 has request and info buttons and no list. Kind 1
     * has two bottom buttons and a header strip 30 high above its list. Kind 0 has a 2x2 button
     * block plus two bottom buttons. Focus is left on the buttons (bufferByteB = 2).
     */
    public static void showMentorPanel()
    {
        int i = 0;
        String[] keys = new String[]{"shitu_baishiReq",
                "shitu_shoutuReq",
                "shitu_drenation",
                "shitu_baishi",
                "shitu_shoutu",
                "shitu_armyact",
                "shitu_quit",
                "shitu_mailall",
                "shitu_mana",
                "shitu_dismiss",
                "shitu_takeaword"};
        String[] labels = new String[]{"",
                "",
                "\u5e08\u5f92\u8bf4\u660e",
                "\u6211\u8981\u62dc\u5e08",
                "\u6211\u8981\u6536\u5f92",
                "\u5e08\u95e8\u6218\u62a5",
                "\u9000\u51fa\u5e08\u95e8",
                "\u7fa4\u53d1\u90ae\u4ef6",
                "\u5e08\u95e8\u7ba1\u7406",
                "\u89e3\u6563\u5e08\u95e8",
                "\u9886\u53d6\u5956\u52b1"};
        // This array has one more entry than keys. Only the first keys.length entries are read, by
        // index.
        short[] iconIds = new short[]{-1, -1, 3679, 2902, 2903, 3128, 3273,
                3126, 3127, 3116, 2639, -1};
        ItemGroups.removeGroup("shitu", true);
        for(int j = 0; j < keys.length; j++)
        {
            CommandBuffer.remove(keys[j]);
        }
        CommandBuffer.addCommandWithText(keys[0], 8, iconIds[0], iconIds[0], labels[0], bottomPad + 30);
        CommandBuffer.addCommandWithText(keys[1], 8, iconIds[1], iconIds[1], labels[1], bottomPad + 30);
        CommandBuffer.addCommandWithText(keys[2], 8, iconIds[2], iconIds[2], labels[2], bottomPad + 30);
        for(int j = 3; j < keys.length; j++)
        {
            CommandBuffer.addCommandWithText(keys[j], 8, iconIds[j], iconIds[j], labels[j], bottomPad);
        }

        short startX = bufferShortsB[0];
        int itemY = bufferShortsB[1] + bufferShortsB[3];
        ItemGroups.addGroup("shitu");
        int listY;
        if(ScenarioTable.getCurrentKind() == 2)
        {
            int x1 = (screenWidth - bottomPad - 5) / 2;
            // The upper half of bounds2, minus three button heights, is split into four equal gaps
            // around the three stacked request buttons.
            int gap = (bounds2[3] / 2 - bottomMargin * 3) / 4;
            ItemGroups.addPositionedItem("shitu", keys[0], x1, bounds2[1] + gap);
            ItemGroups.addPositionedItem("shitu", keys[1], x1, bounds2[1] + gap * 2 + bottomMargin);
            ItemGroups.addPositionedItem("shitu", keys[2], x1, gap * 3 + bounds2[1] + bottomMargin * 2);
            ItemGroups.addPositionedItem("shitu", keys[3], startX, itemY + 3);
            ItemGroups.addPositionedItem("shitu", keys[4],
                    startX + bottomPad + 5, itemY + 3);
            listY = 0;
        }
        else if(ScenarioTable.getCurrentKind() == 1)
        {
            ItemGroups.addPositionedItem("shitu", keys[5], startX, itemY + 3);
            ItemGroups.addPositionedItem("shitu", keys[6],
                    startX + bottomPad + 5, itemY + 3);
            bufferShortsE = new short[]{bounds2[0],
                    (short) (bounds2[1] + 25),
                    bounds2[2], 30};
            // The list starts 80 below the area top, 50 plus the 30-high strip, and its height is
            // reduced by the same 80.
            panelHeight = bounds2[3] - 50 - 30;
            listY = bounds2[1] + 50 + 30;
        }
        else if(ScenarioTable.getCurrentKind() == 0)
        {
            int x1 = (screenWidth - bottomPad * 2 - 5) / 2;
            int y2 = bounds2[1] + bounds2[3] - bottomMargin * 2 - 5;
            ItemGroups.addPositionedItem("shitu", keys[7], x1, y2);
            ItemGroups.addPositionedItem("shitu", keys[8], bottomPad + x1 + 5, y2);
            ItemGroups.addPositionedItem("shitu", keys[5], x1, y2 + 5 + bottomMargin);
            ItemGroups.addPositionedItem("shitu", keys[9], bottomPad + x1 + 5, y2 + 5 + bottomMargin);
            ItemGroups.addPositionedItem("shitu", keys[10], startX, itemY + 3);
            ItemGroups.addPositionedItem("shitu", keys[4],
                    bottomPad / 2 + x1 + 5, itemY + 3);
            panelHeight = bounds2[3] - 25 - 10 - bottomMargin * 2;
            listY = bounds2[1] + 25;
        }
        else
        {
            listY = 0;
        }

        if(ScenarioTable.getCurrentKind() != 2)
        {
            ListManager.removeList("shitu");
            if(ListManager.addList("shitu", new short[]{bounds2[0], (short) listY,
                    (short) (bounds2[2] - 10),
                    (short) panelHeight}) == 0 && itemIds != null)
            {
                for(; i < itemIds.length; i++)
                {
                    ListManager.appendItem("shitu", 30);
                }
            }
        }
        bufferByteB = 2;
    }

    static byte bufferByteB;

    public static void setSubMode(int flags)
    {
        kingFlags = (byte) flags;
        if(kingFlags == 0)
        {
            layoutDeletePanel();
        }
        else if(kingFlags == MODE_DETAIL)
        {
            resetView(0);
        }
        else if(kingFlags == 6)
        {
            setupFindKing();
        }
        else if(kingFlags == 8)
        {
            BattleScreen.showIlluPanel(BattleScreen.itemNames[8], (short) 2659, null, 0);
        }
    }

    static boolean bufferFlag;

    public static void onResult(String s1)
    {
        // The reply opens with a result code, then a second byte. On success that second byte
        // picks add (0) or delete (any other value).
        byte resultCode = DataStore.readByte2(s1);
        byte extra = DataStore.readByte2(s1);
        TipDialog.setVisible(false);
        if(resultCode == 0)
        {
            if(extra == 0)
            {
                // On a successful add, three ScenarioTable blocks follow in the stream. All three
                // must be consumed in order so later reads stay aligned.
                TipDialog.showTip(TextLoader.getText(1099, "di_\u63d0\u793a\u6dfb\u52a0\u6210\u529f", (String[][]) null));
                bufferByte = 0;
                // Success with a non-zero second byte is a delete: one table block follows instead
                // of three, and the delete panel is laid out again.
                ScenarioTable.load(s1);
                ScenarioTable.load(s1);
                ScenarioTable.load(s1);
                // The ids are reloaded for the current tab, so a draw after the reply sees the
                // updated list.
                itemIds = ScenarioTable.getIdsForGroup(bufferIntB);
            }
            else
            {
                TipDialog.showTip(TextLoader.getText(1100, "di_\u63d0\u793a\u5220\u9664\u6210\u529f", (String[][]) null));
                ScenarioTable.load(s1);
                itemIds = ScenarioTable.getIdsForGroup(bufferIntB);
                layoutDeletePanel();
            }
            // The member list is rebuilt only while scene 20 is showing.
            if(SceneManager.getScene() == 20)
            {
                refreshMemberList();
            }
        }
        else
        {
            // Failure codes -1 to -7 each map to their own tip. Any other non-zero code shows an
            // empty tip rather than no tip.
            TipDialog.showTip(resultCode == -1
                    ? TextLoader.getText(1101, "di_\u63d0\u793a\u6807\u541b\u4e0d\u5728", (String[][]) null) : resultCode == -2
                    ? TextLoader.getText(1102, "di_\u63d0\u793a\u540d\u989d\u4e0d\u8db3", (String[][]) null) : resultCode == -3
                    ? TextLoader.getText(1103, "di_\u63d0\u793a\u5df2\u6709\u5173\u7cfb", (String[][]) null) : resultCode == -4
                    ? TextLoader.getText(1104, "di_\u63d0\u793a\u5bf9\u8c61\u81ea\u5df1", (String[][]) null) : resultCode == -5
                    ? TextLoader.getText(1105, "di_\u63d0\u793a\u4ec7\u4e0d\u80fdNPC", (String[][]) null) : resultCode == -6
                    ? TextLoader.getText(1106, "di_\u63d0\u793a\u4ec7\u4e0d\u80fd\u7ed3", (String[][]) null) : resultCode == -7
                    ? TextLoader.getText(1107, "di_\u63d0\u793a\u4ec7\u4e0d\u80fd\u5e08", (String[][]) null) : "");
        }
    }

    static String selectedName;

    /**
     * bufferByteB is the focus: 2 is the buttons, 1 is the member list, and 0 is the header strip
     * that only kind 1 shows. The method returns 1 to move focus to the close frame, 0 when it
     * handled the input, and -1 otherwise.
     */
    public static int updateMentorInput()
    {
        int three = 3;
        if(bufferByteB == 2)
        {
            byte selected = ItemGroups.getSelectedIndex("shitu");
            // State 2 pressed on the last button in the group leaves the page upward.
            if(ScriptSystem.hasState(2)
                    && selected == ItemGroups.getFreeItemSlot("shitu") - 1)
            {
                ScriptSystem.resetCounters();
                return 1;
            }
            if(ScriptSystem.hasState(1) && selected == 0)
            {
                if(ScenarioTable.getCurrentKind() != 2)
                {
                    if(ScenarioTable.getCurrentKind() == 1)
                    {
                        bufferByteB = 1;
                    }
                    else if(ScenarioTable.getCurrentKind() == 0)
                    {
                        bufferByteB = 1;
                    }
                }
                ScriptSystem.resetCounters();
            }
        }
        else if(bufferByteB == 0)
        {
            if(ScriptSystem.hasState(2))
            {
                bufferByteB = 1;
                ScriptSystem.resetCounters();
            }
            else if(ScriptSystem.hasState(65536))
            {
                bufferByteB = 0;
                ScriptSystem.resetCounters();
                handleMentorAction();
                return 0;
            }
        }
        // Keys with suffix 2 are activations and trigger the action. Keys with suffix 1 only
        // select, and focus returns to the buttons. The suffix is stripped to get the command key.
        String key = ItemGroups.moveSelection("shitu", bufferByteB == 2 ? 3 : 2);
        if(key.endsWith("2"))
        {
            selectedName = key.substring(0, key.length() - 1);
            handleMentorAction();
            return 0;
        }
        if(key.endsWith("1"))
        {
            selectedName = key.substring(0, key.length() - 1);
            bufferByteB = 2;
            return 0;
        }
        if(ScenarioTable.getCurrentKind() == 1
                && ScriptSystem.applyFlagsInverted(1, bufferShortsE[0],
                bufferShortsE[1], bufferShortsE[2], bufferShortsE[3]))
        {
            bufferByteB = 0;
            TipDialog.resetTimer();
            ScriptSystem.resetCounters();
            return 0;
        }
        if(ScenarioTable.getCurrentKind() != 2)
        {
            int delta = ListManager.updateInput("shitu", bufferByteB != 1 ? 2 : three);
            // An empty list, or the cursor moved past the last row, hands focus back to the
            // buttons while the tab body has focus.
            if(ListManager.getItemCount("shitu") <= 0 && bufferByteB == 1 && bufferIntA == 0)
            {
                bufferByteB = 2;
            }
            else if(delta == ListManager.getItemCount("shitu") && bufferByteB == 1 && bufferIntA == 0)
            {
                bufferByteB = 2;
                ScriptSystem.resetCounters();
            }
            else
            {
                // The list reports a move up past its top as -100 or less, a selection as 10000 or
                // more, and -1 on kind 1 as a move to the header strip.
                if(delta <= -100)
                {
                    bufferByteB = 1;
                    return 0;
                }
                if(delta >= 10000)
                {
                    handleMentorAction();
                }
                else if(delta == -1 && ScenarioTable.getCurrentKind() == 1)
                {
                    bufferByteB = 0;
                }
            }
        }
        if(ScenarioTable.getCurrentKind() == 2)
        {
            CommandBuffer.setText("shitu_baishiReq", "");
            CommandBuffer.setText("shitu_shoutuReq", "");
        }
        if(bufferFlag)
        {
            TipDialog.enableGlass();
        }
        return -1;
    }

    static void resetView(int group)
    {
        dataMode = 0;
        drawKingPanel(group);
    }

    public static void onInviteResult(String s1)
    {
        boolean result = DataStore.readByte2(s1) == 0;
        if(result)
        {
            TipDialog.setVisible(false);
        }
        else
        {
            TipDialog.showTip(TextLoader.getText(1108, "di_\u63d0\u793a\u9080\u8bf7\u5931\u8d25", (String[][]) null));
        }
    }

    /**
     * With bufferFlag set, meaning data was requested because no kind was known, only a network
     * tip is shown. Otherwise the action depends on focus: a button key, the header strip showing
     * the owner, or the selected list member.
     */
    public static void handleMentorAction()
    {
        if(bufferFlag)
        {
            TipDialog.showTip(TextLoader.getText(1045, "di_\u8054\u7f51\u5e08\u5f92\u5173\u7cfb", (String[][]) null));
        }
        else if(bufferByteB == 2)
        {
            String[] keys = new String[]{"shitu_baishiReq",
                    "shitu_shoutuReq",
                    "shitu_drenation",
                    "shitu_baishi",
                    "shitu_shoutu",
                    "shitu_armyact",
                    "shitu_quit",
                    "shitu_mailall",
                    "shitu_mana",
                    "shitu_dismiss",
                    "shitu_takeaword"};
            if(selectedName.equals(keys[0]))
            {
                // A request list opens only if the phase count is positive. broIndex 0 selects the
                // apprentice-request slot and 1 the disciple-request slot.
                if(ScenarioTable.getPhase() > 0)
                {
                    broIndex = 0;
                    bufferByte = MODE_DETAIL;
                    dispatchAction(0);
                }
                else
                {
                    TipDialog.showTip(TextLoader.getText(1046, "di_\u63d0\u793a\u62dc\u5e08\u8bf7\u6c42", (String[][]) null));
                    TipDialog.setActive(false);
                }
            }
            else if(selectedName.equals(keys[1]))
            {
                if(ScenarioTable.getSubPhase() > 0)
                {
                    broIndex = 1;
                    bufferByte = MODE_DETAIL;
                    dispatchAction(0);
                }
                else
                {
                    TipDialog.showTip(TextLoader.getText(1047, "di_\u63d0\u793a\u6536\u5f92\u8bf7\u6c42", (String[][]) null));
                }
            }
            else if(selectedName.equals(keys[2]))
            {
                BattleScreen.flushPending = true;
                // The description text is cached in itemNames[6]. If it is missing it is requested
                // first, and the user must select again after it arrives.
                if(BattleScreen.itemNames != null && BattleScreen.itemNames[6] != null)
                {
                    bufferByte = MODE_DETAIL;
                    dispatchAction(20);
                }
                else
                {
                    TipDialog.showHint(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                    BattleScreen.requestUseItem((byte) 6);
                }
            }
            else if(selectedName.equals(keys[3]))
            {
                dispatchAction(6);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[4]))
            {
                dispatchAction(8);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[5]))
            {
                TipDialog.showTip(TextLoader.getText(68, "di_\u63d0\u793a\u672a\u5f00\u653e", (String[][]) null));
            }
            else if(selectedName.equals(keys[6]))
            {
                dispatchAction(10);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[7]))
            {
                dispatchAction(11);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[8]))
            {
                dispatchAction(17);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[9]))
            {
                dispatchAction(13);
                bufferByte = MODE_DETAIL;
            }
            else if(selectedName.equals(keys[10]))
            {
                dispatchAction(18);
                bufferByte = MODE_DETAIL;
            }
        }
        else if(bufferByteB == 0)
        {
            nextState = -1;
            bufferByte = MODE_DETAIL;
            dispatchAction(2);
            showMemberInfo(-1L, ScenarioTable.getOwnerName());
            TipDialog.showHint(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
            setMode(0);
        }
        else if(bufferByteB == 1)
        {
            int index = ListManager.getCursor("shitu");
            // Selecting your own name opens your role scene instead of a member info request.
            // Scene 6 is stored as the scene to return to.
            if(Role.getName().equals(ScenarioTable.getNameById(3, itemIds[index])))
            {
                RoleManager.init();
                SceneManager.setScene(42);
                SceneManager.setLastScene(6);
            }
            else
            {
                nextState = -1;
                bufferByte = MODE_DETAIL;
                dispatchAction(2);
                showMemberInfo(itemIds[index], null);
                TipDialog.showHint(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
                setMode(0);
            }
        }
    }
}
