package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class CityPanel {
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int lineHeight2 = ScriptGraphics.getLineHeight();
    static int lineHeight3 = TipDialog.getFrameWidth(8);
    /**
     * Margin scales with width at 5 px per 240 px; e.g. a 480-wide screen gives 10.
     */
    static int margin = CityPanel.screenWidth * 5 / 240;
    static int marginY = 0;
    static int rowHeight2 = CityPanel.margin * 2 + 40;
    static int labelH = CityPanel.margin * 2 + 60;
    static int PAGE_SIX = 6;
    static boolean active = false;
    static final short[][] emptyGrid = {{2253, 2245}, {2257, 2249}, {2293, 2289}, {2294, 2290}, {2295, 2291}};
    static boolean inputLocked = false;
    static String responseState = "responsing";
    static int eventType = -1;
    private static int netState3;
    static final byte iconCode99 = 99;
    static long cityId;
    static String cityName;
    static int pendingCy;
    static int rowHeight;
    static int selectedButton;
    static int actionKind;
    static byte nextState2;
    static int activeTab;
    static String cityTitle2;
    static String[][] cityLists;
    static byte[][] fiefRanks;
    static String[] cityNames2;
    static byte[] itemLevels;
    static short[] itemRanks;
    static String[] listNames;
    static short[] listValues;
    static byte[] listFlags;
    static int[] listCounts;
    static boolean panelFlag;
    static short[] cityBounds;
    static short[] managePanelBounds;
    static short[] listBounds;
    static short[] leftButtonBounds;
    static short[] secondaryBounds;
    static short[] cityBounds2;
    static int infoOpen;
    static int mainState;
    static int[] infoValues;
    static int[] rosterValues;
    static int[] rankValues;
    static int[] statusValues;
    static final String INFO_KEY = "info";
    static int scrollOffset;
    static short[] headerRect;
    static short[] bodyRect;
    static short[] footerRect;
    static byte announceStep;
    static byte enterState;
    static long enterCityId;
    static final int DEFAULT_MODE = 1;
    static String loadingText;
    static int enterTimer;
    static final int ROW_LIMIT = 14;
    static int focusIndex;
    static int selectedRow;
    static int[] acceptButtonRect;
    static int listGroup;
    static int supportFocus;
    static int defaultFocus;
    static int heroFocus;
    static int officerFocus;
    static int officerRow;
    static int wideFocus;
    static int levyMode;
    public static byte confirmMode;
    public static String pendingCityName;
    static long[] gateBounds;
    static short[][] officerIcons;
    static short[][] officerPosts;
    static short[] heroIcons;
    static short[] supportIcons;
    static long lastTick;
    static String announcement;
    static int menuPhase;

    private static void flushPanel() {
        if (netState3 == 1) {
            // The tip dialog is drawn only while netState3 is 1.
            TipDialog.drawTipDialog();
        }
    }

    public static void hideCityPanels() {
        CommandBuffer.clear();
        ItemGroups.clearAll();
        ListManager.clearAll();
    }

    static void showAnnounceButtons(int i1) {
        String[] ss = {"announce_repair", "announce_return", "announce_sure", "announce_cancel"};
        ItemGroups.removeGroup("announce", true);
        CommandBuffer.addCommandWithText(ss[0], 8, 2848, 2848, "", rowHeight2);
        CommandBuffer.addCommandWithText(ss[1], 8, 2547, 2547, "", rowHeight2);
        CommandBuffer.addCommandWithText(ss[2], 8, 2570, 2570, "", rowHeight2);
        CommandBuffer.addCommandWithText(ss[3], 8, 2569, 2569, "", rowHeight2);
        // Items are placed only when the group is newly added (result 0); step 0 shows
        // repair/return, step 1 shows sure/cancel, and other steps add the commands but place
        // none.
        if (ItemGroups.addGroup("announce") == 0) {
            // Buttons sit 5 px above the dialog's bottom edge, one frame height tall, pinned to
            // the left and right edges with a 5 px inset.
            int i2 = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight3;
            if (i1 == 0) {
                ItemGroups.addPositionedItem("announce", ss[0], TipDialog.panelX + 5, i2);
                ItemGroups.addPositionedItem("announce", ss[1], TipDialog.panelX + TipDialog.panelWidth - 5 - rowHeight2, i2);
            } else if (i1 == 1) {
                ItemGroups.addPositionedItem("announce", ss[2], TipDialog.panelX + 5, i2);
                ItemGroups.addPositionedItem("announce", ss[3], TipDialog.panelX + TipDialog.panelWidth - 5 - rowHeight2, i2);
            }
        }
    }

    static void drawHeroEntry(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (heroFocus == 0 && selectedRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        short c1 = TipDialog.getArrowIcon(heroIcons[i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        // The icon is centred vertically in the row height i5; text starts after the icon width
        // plus margin and 5 px.
        ScriptResourceApi.drawImage(c1, i2, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        TipDialog.drawTextAt(cityNames2[i1] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
                new String[][]{{"\u7b49\u7ea7", "" + (int) itemLevels[i1]}}) + ")", margin + (i7 + a1), i3 + ScriptGraphics.getLineHeight() / 3,
                0, i6 != 0 ? 8321219 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null) + ScriptState.lookupText((int) itemRanks[i1]),
                margin + (i7 + a1), i3 + ScriptGraphics.getLineHeight() * 4 / 3, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
    }

    /**
     * Request layout: one flag byte, then the name as UTF when a name is given (flag 1), otherwise
     * the long id (flag 0); the name wins when both are present. The same layout is used by the
     * other city requests here.
     */
    static void requestCityTraitLevelUp(long l1, String s1) {
        DataStore.openOutput("reqCityTraitLevelUp");
        if (s1 != null) {
            DataStore.writeByte2("reqCityTraitLevelUp", (byte) 1);
            DataStore.writeUTF2("reqCityTraitLevelUp", s1);
        } else {
            DataStore.writeByte2("reqCityTraitLevelUp", (byte) 0);
            DataStore.writeLong2("reqCityTraitLevelUp", l1);
        }
        // The bytes are taken before the output stream is closed, since closing ends access to the
        // buffer under that name.
        byte[] bs1 = DataStore.getOutputBytes("reqCityTraitLevelUp");
        DataStore.closeOutput("reqCityTraitLevelUp");
        PacketBuffer.addPacket((short) 4900, bs1);
    }

    static void requestCityResidePermission(long l1, String s1, int i1) {
        DataStore.openOutput("reqCityChangeShowResidePermission");
        if (s1 != null) {
            DataStore.writeByte2("reqCityChangeShowResidePermission", (byte) 1);
            DataStore.writeUTF2("reqCityChangeShowResidePermission", s1);
        } else {
            DataStore.writeByte2("reqCityChangeShowResidePermission", (byte) 0);
            DataStore.writeLong2("reqCityChangeShowResidePermission", l1);
        }
        // The permission value is cast to a byte, so only its low 8 bits reach the packet.
        DataStore.writeByte2("reqCityChangeShowResidePermission", (byte) i1);
        byte[] bs1 = DataStore.getOutputBytes("reqCityChangeShowResidePermission");
        DataStore.closeOutput("reqCityChangeShowResidePermission");
        PacketBuffer.addPacket((short) 4907, bs1);
    }

    static void initCityTitle(String ep1) {
        cityTitle2 = ep1;
        int i1 = margin * 2 + 40;
        int b1 = TipDialog.getFrameWidth(8);
        // The accept button is rowHeight2 wide (margin*2+40) and sits 5 px from the right edge,
        // raised by an eighth of the panel height above the bottom frame.
        acceptButtonRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - i1 - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - b1 - TipDialog.panelHeight / 4 / 2, i1, b1};
        selectedButton = 0;
        BattleScreen.flushPending = true;
    }

    static void initMenuLayout2() {
        int b1 = ScriptResourceApi.getImageHeight(1876, 0);
        short[] ss = BattleScreen.computeScreenSize();
        short s1 = ss[0];
        short s2 = ss[1];
        // The city panel is centred on screen; e.g. a 240-wide screen with a 200-wide panel gives
        // x = 20.
        cityBounds = new short[]{(short) ((screenWidth - s1) / 2), (short) ((screenHeight - s2) / 2), (short) s1, (short) s2};
        // The manage area is inset 10 px at the sides, 35 px from the top and leaves 35 px at the
        // bottom for the button row.
        managePanelBounds = new short[]{(short) (cityBounds[0] + 10), (short) (cityBounds[1] + 35), (short) (cityBounds[2] - 20), (short) (cityBounds[3] - 70)};
        // The list starts below the tab strip image (height of image 1876) plus 5 px of padding.
        listBounds = new short[]{(short) (managePanelBounds[0] + 5), (short) (managePanelBounds[1] + b1 + 5), (short) (managePanelBounds[2] - 10), (short) (managePanelBounds[3] - b1 - 10)};
        int b2 = TipDialog.getFrameWidth(8);
        leftButtonBounds = new short[]{(short) (cityBounds[0] + cityBounds[2] - 40 - TipDialog.getFrameHeight(8)), (short) (cityBounds[1] + 10), 50, (short) b2};
        // The back button's width uses marginY, which starts at 0, so it is 40 unless marginY is
        // changed.
        cityBounds2 = new short[]{(short) (managePanelBounds[0] + managePanelBounds[2] - 50 - 2), (short) (managePanelBounds[1] + managePanelBounds[3] + 3), (short) (marginY * 2 + 40), (short) b2};
        TabBar.removeTab("citymenu");
        TabBar.addTab("citymenu", managePanelBounds);
        // One tab is added per emptyGrid pair, five tabs in all, matching main states 0 to 4.
        for (int i1 = 0; i1 < emptyGrid.length; i1++) {
            TabBar.addItem("citymenu", emptyGrid[i1], null);
        }
        initLayout3();
        // Focus starts on the left button and mainState -1 forces the first tab selection to count
        // as a switch.
        infoOpen = 0;
        mainState = -1;
        BattleScreen.computeIllustrationRect();
    }

    static void setRoleKind(int i1) {
        announceStep = (byte) i1;
        showAnnounceButtons(announceStep);
    }

    static void drawOfficerEntry(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (officerFocus == 2 && officerRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        // Outside event type 0 the second row group is always used, whatever listGroup holds.
        short c1 = TipDialog.getArrowIcon(officerIcons[eventType == 0 ? listGroup : 1][i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        ScriptResourceApi.drawImage(c1, i2, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        TipDialog.drawTextAt(new StringBuilder().append(cityLists[eventType == 0 ? listGroup : 1][i1]).append("(")
                .append(TextLoader.getText(2267, "re_\u7b49\u7ea7",
                new String[][]{{"\u7b49\u7ea7",
                new StringBuilder().append("").append(fiefRanks[eventType == 0 ? listGroup : 1][i1]).toString()}})).append(")").toString(),
                margin + (i7 + a1), i3 + (rowHeight - lineHeight2 * 2) / 2, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
        String s1 = new StringBuilder().append(TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null))
                .append(ScriptState.lookupText((int) officerPosts[eventType == 0 ? listGroup : 1][i1])).toString();
        int i8 = margin + (i7 + a1);
        int i9 = lineHeight2 + i3;
        TipDialog.drawTextAt(s1, i8, (rowHeight - lineHeight2 * 2) / 2 + i9, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
    }

    static void requestCityCountryCollectInfo(long l1, String s1) {
        DataStore.openOutput("reqCityCountryCollectInfo");
        if (s1 != null) {
            DataStore.writeByte2("reqCityCountryCollectInfo", (byte) 1);
            DataStore.writeUTF2("reqCityCountryCollectInfo", s1);
        } else {
            DataStore.writeByte2("reqCityCountryCollectInfo", (byte) 0);
            DataStore.writeLong2("reqCityCountryCollectInfo", l1);
        }
        byte[] bs1 = DataStore.getOutputBytes("reqCityCountryCollectInfo");
        DataStore.closeOutput("reqCityCountryCollectInfo");
        PacketBuffer.addPacket((short) 4914, bs1);
    }

    public static void openCityMenu(String fl1) {
        inputLocked = false;
        pendingCityName = fl1;
        // Only next states 0, 12 and 22 pick a layout; any other value keeps the previous
        // confirmMode and builds no layout.
        if (nextState2 == 0) {
            confirmMode = 0;
            initContestLayout();
        } else if (nextState2 == 12) {
            confirmMode = 1;
            initLayout2();
        } else if (nextState2 == 22) {
            confirmMode = 2;
            initLayout();
        }
    }

    // A trailing "2" is stripped; codes ending in 1, 3, 4 or 5 are also kept as the response state.
    static String parseMenuCode(String s1) {
        // Clearing first means every path except the 1/3/4/5 suffixes leaves responseState empty,
        // including the "2" suffix and the "no" fallback.
        responseState = "";
        String s2 = ItemGroups.moveSelection(s1, 3);
        if (s2.endsWith("2")) {
            s2 = s2.substring(0, s2.length() - 1);
        } else if (s2.endsWith("1")) {
            responseState = s2;
        } else if (s2.endsWith("3")) {
            responseState = s2;
        } else if (s2.endsWith("4")) {
            responseState = s2;
        } else if (s2.endsWith("5")) {
            responseState = s2;
        } else {
            // Any code whose last character is not 1 to 5 collapses to "no"; an empty selection
            // also lands here since endsWith fails on "".
            s2 = "no";
        }
        return s2;
    }

    static void updateCityMenu3() {
        int c1 = TipDialog.getTipState();
        int i1;
        if (c1 == 0) {
            if (ScriptSystem.applyFlagsInverted(1, leftButtonBounds[0], leftButtonBounds[1], leftButtonBounds[2], leftButtonBounds[3])) {
                infoOpen = 0;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
                i1 = 0;
            } else if (ScriptSystem.applyFlagsInverted(1, cityBounds2[0], cityBounds2[1], cityBounds2[2], cityBounds2[3])) {
                infoOpen = 2;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
                i1 = 0;
            } else if (!ScriptSystem.hasState(262144) && BattleScreen.pollRectTouch() != 1) {
                // While the list entry is focused (infoOpen 1) the left/right keys do not move
                // focus between the two bottom buttons.
                if (infoOpen != 1) {
                    if (ScriptSystem.hasState(1)) {
                        // infoOpen is clamped to 0..2 when moved by keys: 0 is the left button, 1
                        // the list entry, 2 the back button.
                        if (infoOpen > 0) {
                            infoOpen--;
                        }
                        ScriptSystem.resetCounters();
                        i1 = 0;
                    } else if (ScriptSystem.hasState(2)) {
                        if (infoOpen < 2) {
                            infoOpen++;
                        }
                        ScriptSystem.resetCounters();
                        i1 = 0;
                    } else if (ScriptSystem.hasState(65536)) {
                        i1 = 1;
                        ScriptSystem.resetCounters();
                    } else {
                        i1 = 0;
                    }
                } else {
                    i1 = 0;
                }
                // The previous tab index is kept so a tab switch can be told apart from input on
                // the current tab; only when the index is unchanged does the tab get its own input
                // handler.
                int i2 = mainState;
                TabBar.handleInput("citymenu", 3);
                mainState = TabBar.getSelectedIndex("citymenu");
                if (i2 == mainState) {
                    int j1;
                    if (mainState == 0) {
                        j1 = handleInput2();
                    } else if (mainState == 1) {
                        j1 = StatePanel.handleGarrisonInput();
                    } else if (mainState == 2) {
                        j1 = handlePlayerInput();
                    } else if (mainState == 3) {
                        j1 = handleNeighborInput();
                    } else if (mainState == 4) {
                        j1 = pollManageAction();
                    } else {
                        j1 = 0;
                    }
                    // A tab handler returns 1 to activate the focused entry, 2 to focus the left
                    // button and 3 to focus the back button; any other value leaves infoOpen as it
                    // was.
                    if (j1 == 1) {
                        infoOpen = 1;
                    } else if (j1 == 2) {
                        infoOpen = 0;
                    } else if (j1 == 3) {
                        infoOpen = 2;
                    }
                } else {
                    BattleScreen.applyPendingBgm();
                    if (mainState == 0) {
                        initLayout3();
                    } else if (mainState == 1) {
                        StatePanel.garrisonList = null;
                        StatePanel.setGarrisonMode(1);
                        sendGarrisonListReq(lastTick, null, 1);
                    } else if (mainState == 2) {
                        sendCityRoleListReq(1, lastTick, CityTable.getKey(lastTick));
                        loadingText = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
                        gateBounds = null;
                        initPlayerList();
                    } else if (mainState == 3) {
                        levyMode = 2;
                        sendConnectCities(lastTick, CityTable.getKey(lastTick));
                        initRosterList();
                    } else if (mainState == 4) {
                        showManagePanel();
                    }
                }
            } else {
                infoOpen = 2;
                TipDialog.resetTimer();
                ScriptSystem.resetCounters();
                i1 = 0;
            }
        } else {
            i1 = 0;
        }
        // Tip state 2 or a confirm key press acts on the current infoOpen: 0 goes to state 2 with
        // page six, 1 activates the entry of the open tab, 2 clears input groups and goes back a
        // scene.
        if (c1 == 2 || i1 != 0) {
            if (infoOpen == 0) {
                BattleScreen.flushPending = true;
                StatePanel.changeState(2, 0);
                menuPhase = PAGE_SIX;
            } else if (infoOpen == 1) {
                if (mainState == 0) {
                    activateInfoEntry();
                } else if (mainState == 1) {
                    BattleScreen.flushPending = true;
                    StatePanel.activateGarrison();
                } else if (mainState == 2) {
                    activatePlayerEntry();
                } else if (mainState == 3) {
                    active = false;
                    activateNeighbor();
                } else if (mainState == 4) {
                    applyAction();
                }
            } else if (infoOpen == 2) {
                ScriptSystem.resetCounters();
                ItemGroups.clearAll();
                CommandBuffer.clear();
                SceneManager.goBackScene();
            }
        }
    }

    static void onReturnToCity(int i1) {
        RoleManager.roleGuardOpen = false;
        BattleScreen.flushPending = true;
        RoleManager.initCityPanel();
        TipDialog.showLoading(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
        if (i1 == 1) {
            sendCityCollection(cityId, cityName, (byte) 0);
        } else if (i1 == 2) {
            // Mode 2 sends by the current city tick and announcement name; mode 1 by the stored
            // city id and name; other modes only show the loading tip.
            sendCityCollection(lastTick, announcement, (byte) 0);
        }
    }

    static void drawOfficerEntryWide(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (wideFocus == 0 && selectedRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        short c1 = TipDialog.getArrowIcon(officerIcons[eventType == 0 ? listGroup : 1][i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        ScriptResourceApi.drawImage(c1, i2 + 5, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        // The wide entry shifts the icon 5 px right, so text is offset by an extra 5 px compared
        // with the narrow entry.
        byte b2 = fiefRanks[eventType == 0 ? listGroup : 1][i1];
        TipDialog.drawTextAt(new StringBuilder().append(cityLists[eventType == 0 ? listGroup : 1][i1]).append("(")
                .append(TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + (int) b2}}))
                .append(")").toString(), i7 + a1 + margin + 5, i3 + (rowHeight - lineHeight2 * 2) / 2, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
        String s1 = new StringBuilder().append(TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null))
                .append(ScriptState.lookupText((int) officerPosts[eventType == 0 ? listGroup : 1][i1])).toString();
        int i8 = i7 + a1 + margin + 5;
        int i9 = lineHeight2 + i3;
        TipDialog.drawTextAt(s1, i8, (rowHeight - lineHeight2 * 2) / 2 + i9, 0, i6 != 0 ? 8321219 : BattleScreen.paletteColors[2]);
    }

    static void requestCityCountryCollect(long l1, String s1) {
        DataStore.openOutput("reqCityCountryCollect");
        if (s1 != null) {
            DataStore.writeByte2("reqCityCountryCollect", (byte) 1);
            DataStore.writeUTF2("reqCityCountryCollect", s1);
        } else {
            DataStore.writeByte2("reqCityCountryCollect", (byte) 0);
            DataStore.writeLong2("reqCityCountryCollect", l1);
        }
        byte[] bs1 = DataStore.getOutputBytes("reqCityCountryCollect");
        DataStore.closeOutput("reqCityCountryCollect");
        PacketBuffer.addPacket((short) 4916, bs1);
    }

    static void drawCityMenu() {
        BattleScreen.drawBackgroundImage();
        TipDialog.drawPanel(1, cityBounds[0], cityBounds[1], cityBounds[2], cityBounds[3]);
        TipDialog.drawPanel(6, managePanelBounds[0], cityBounds[1] + 8, managePanelBounds[2], listBounds[1] - cityBounds[1] - 8);
        TipDialog.drawPanel(6, managePanelBounds[0], managePanelBounds[1] + managePanelBounds[3] - 3, managePanelBounds[2], lineHeight3 + 9);
        BattleScreen.drawIlluImage();
        TabBar.render("citymenu");
        if (mainState == 0) {
            drawInfoPanel2();
        } else if (mainState == 1) {
            StatePanel.drawGarrisonPanel();
        } else if (mainState == 2) {
            drawPlayerList();
        } else if (mainState == 3) {
            drawNeighborList();
        } else if (mainState == 4) {
            drawManageButtons();
        }
        // The header shows the city key with parent and owner ids in brackets, centred in the
        // height of the top button.
        TipDialog.drawTextOutlined(CityTable.getKey(lastTick) + "(" + CityTable.getParentId(lastTick) + "," + CityTable.getOwnerId(lastTick) + ")", managePanelBounds[0] + 2,
                leftButtonBounds[1] + (leftButtonBounds[3] - ScriptGraphics.getLineHeight()) / 2, 8321219, 0, 0);
        // The bottom button frames are highlighted when infoOpen matches their focus value, 0 and
        // 2.
        TipDialog.drawCenteredFrame(leftButtonBounds[0], leftButtonBounds[1], 8, 50, 2548, infoOpen == 0);
        TipDialog.drawCenteredFrame(cityBounds2[0], cityBounds2[1], 8, 50, 2547, infoOpen == 2);
    }

    static void setPendingCy(int cy1) {
        pendingCy = cy1;
    }

    static void drawSupportEntry(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (supportFocus == 0 && selectedRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        short c1 = TipDialog.getArrowIcon(supportIcons[i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        ScriptResourceApi.drawImage(c1, i2, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        TipDialog.drawTextAt(listNames[i1] + "("
                + TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + (int) listFlags[i1]}})
                + ")", margin + (i7 + a1), i3, 0, i6 != 0 ? 8321219 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(282, "di_\u652f\u6301\u4eba\u6570", (String[][]) null) + (int) listValues[i1],
                margin + (i7 + a1), i3 + ScriptGraphics.getLineHeight(), 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(283, "di_\u53c2\u6218\u90e8\u961f", (String[][]) null) + listCounts[i1], margin + (i7 + a1),
                i3 + ScriptGraphics.getLineHeight() * 2, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
    }

    static void requestCityOwnerCampaignInfo(long l1, String s1) {
        DataStore.openOutput("reqCityOwnerCampaignInfo");
        if (s1 != null) {
            DataStore.writeByte2("reqCityOwnerCampaignInfo", (byte) 1);
            DataStore.writeUTF2("reqCityOwnerCampaignInfo", s1);
        } else {
            DataStore.writeByte2("reqCityOwnerCampaignInfo", (byte) 0);
            DataStore.writeLong2("reqCityOwnerCampaignInfo", l1);
        }
        byte[] bs1 = DataStore.getOutputBytes("reqCityOwnerCampaignInfo");
        DataStore.closeOutput("reqCityOwnerCampaignInfo");
        PacketBuffer.addPacket((short) 4928, bs1);
    }

    public static void handleEnterCityResult(String s1) {
        byte c1 = DataStore.readByte2(s1);
        // Page data and city records are read only on success, so the packet holds them only after
        // a zero result byte; the boolean read after page data tells whether city records follow.
        if (c1 == 0) {
            PageDataStore.loadAll(s1);
            if (!DataStore.readBoolean2(s1)) {
                CityTable.loadRecords(s1);
            }
        }
        TipDialog.setVisible(false);
        if (c1 == 0) {
            // enterTimer starts at 22 on success; enterState 1 marks success and 2 failure for
            // code that polls it.
            enterState = 1;
            enterTimer = 22;
            TipDialog.showTipWithType(TextLoader.getText(203, "re_\u63d0\u793a\u8fdb\u5165\u5c01\u5730",
                    new String[][]{{"\u5c01\u5730\u540d", CityTable.getKey(enterCityId)}}), 0);
        } else {
            enterState = 2;
            if (c1 == -1) {
                TipDialog.showTip(TextLoader.getText(292, "di_\u63d0\u793a\u6ca1\u6709\u7a7a\u4f4d", (String[][]) null));
            } else if (c1 == -2) {
                TipDialog.showTip(TextLoader.getText(293, "di_\u63d0\u793a\u5c01\u5730\u4e0a\u9650", (String[][]) null));
            } else if (c1 == -3) {
                TipDialog.showTip(TextLoader.getText(201, "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3", (String[][]) null));
            } else if (c1 == -4) {
                TipDialog.showTip(TextLoader.getText(294, "di_\u63d0\u793a\u91d1\u94b1\u4e0d\u8db3", (String[][]) null));
            } else if (c1 == -5) {
                TipDialog.showTip(TextLoader.getText(295, "di_\u63d0\u793a\u7b49\u5f85\u57ce\u4e3b", (String[][]) null));
            } else {
                TipDialog.showTip(TextLoader.getText(296, "di_\u63d0\u793a\u7533\u8bf7\u5931\u8d25", (String[][]) null));
            }
        }
    }

    public static int getMenuSelection() {
        return TabBar.getSelectedIndex("citymenu");
    }

    static void setFocusIndex(int cz1) {
        focusIndex = cz1;
    }

    static void drawDefaultOfficerEntry(int i1, int i2, int i3, int i4, int i5) {
        int i6;
        if (defaultFocus == 0 && selectedRow == i1) {
            i6 = 1;
        } else {
            i6 = 0;
        }
        short c1 = TipDialog.getArrowIcon(officerIcons[0][i1], 0);
        int b1 = ScriptResourceApi.getImageHeight(c1, 0);
        int a1 = ScriptResourceApi.getImageWidth(c1, 0);
        ScriptResourceApi.drawImage(c1, i2, (i5 - b1) / 2 + i3, 0);
        int i7 = i2 + 5;
        TipDialog.drawTextAt(cityLists[0][i1] + "("
                + TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + (int) fiefRanks[0][i1]}})
                + ")", i7 + a1 + margin + 5, i3 + ScriptGraphics.getLineHeight() / 3, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
        TipDialog.drawTextAt(TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null) + ScriptState.lookupText((int) officerPosts[0][i1]),
                i7 + a1 + margin + 5, i3 + ScriptGraphics.getLineHeight() * 4 / 3, 0, i6 != 0 ? 3381657 : BattleScreen.paletteColors[2]);
    }
}
