package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.core.ScriptInput;
import scriptAPI.api.ScriptUtil;
import valneRen.data.Role;
import valneRen.data.ScenarioTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class ClanManaFlow {

    static final byte MODE_CONFIRM = 3;
    static final byte MODE_ITEM = 6;
    static final byte MODE_MAIL = 8;
    static final byte MODE_SHOP = 9;
    static byte pageMode;
    public static byte kingState;
    public static long[] itemIds;
    public static boolean kingReady;
    public static byte kingStep;
    public static byte kingPhase;
    public static short[] greetButtonRect;
    public static short[] deleteButtonRect;
    public static short[] inviteButtonRect;
    static byte kingFlags;
    static boolean deleting;
    static boolean cancelFlag;
    public static byte deleteStage;
    static int dataMode;
    static boolean chatVisible;
    static String chatText;
    static int inputIndex;
    static byte action;
    static final byte STATE_IDLE = 0;
    static final byte STATE_CHAT = 2;
    static final byte STATE_LIST = 4;
    static final byte STATE_MAIL = 6;
    static final byte STATE_MENU = 8;
    static final byte STATE_DONE = 9;
    static String pendingName;
    static byte defaultMode;
    static String chatTitle;
    static byte dataB;
    static String currentName;
    static long inviteId;
    static byte flagN;
    static byte flagP;
    static String countryCode;
    static String clanTitle;
    static String clanNotice;
    static String[] inviteNames;
    static long[] inviteIds;
    static byte[] inviteFlags;
    static String[] inviteTitles;
    static byte[] inviteLevels;
    static short[] inviteXs;
    static short[] inviteYs;
    static byte bufferByte;
    static int bufferIntA;

    static String selectedName;

    /**
     * Returns 0 when input was consumed by a button or a list signal, 1 when focus walked off the
     * right edge of the button row, and -1 when nothing ended the tick.
     */
    public static int tickRelation() {
        if (ScriptInput.applyFlagsInverted(1, greetButtonRect[0], greetButtonRect[1], greetButtonRect[2], greetButtonRect[3])) {
            TipDialog.onSelect();
            kingStep = 2;
            ScriptInput.resetCounters();
            return 0;
        }
        if (kingPhase == 0 && ScriptInput.applyFlagsInverted(1, deleteButtonRect[0], deleteButtonRect[1], deleteButtonRect[2], deleteButtonRect[3])) {
            TipDialog.onSelect();
            kingStep = 1;
            ScriptInput.resetCounters();
            return 0;
        }
        if (kingPhase == 1 && ScriptInput.applyFlagsInverted(1, inviteButtonRect[0], inviteButtonRect[1], inviteButtonRect[2], inviteButtonRect[3])) {
            TipDialog.onSelect();
            kingStep = 3;
            ScriptInput.resetCounters();
            return 0;
        }
        // Keyboard handling runs only while focus is on a button row (kingStep != 0) and
        // bufferIntA is zero; with kingStep 0 the list owns the keys.
        if (kingStep != 0 && bufferIntA == 0) {
            if (ScriptInput.hasState(2)) {
                ScriptInput.resetCounters();
                // The rightmost button index depends on the phase: 3 when the invite button is
                // shown (kingPhase 1), otherwise 2. Moving right past it returns 1 to the caller
                // instead of stepping further.
                if (kingStep >= (kingPhase == 1 ? 3 : 2)) {
                    return 1;
                }
                ++kingStep;
            } else if (ScriptInput.hasState(1)) {
                if (kingPhase == 0) {
                    if (kingStep > 0) {
                        --kingStep;
                    }
                } else if (2 == kingStep) {
                    kingStep = 0;
                } else if (kingStep > 0) {
                    --kingStep;
                }
                ScriptInput.resetCounters();
            } else if (ScriptInput.hasState(65536)) {
                openRelationAction();
                ScriptInput.resetCounters();
            }
        }
        // The list gets mode 2 (passive) while a button has focus or bufferIntA is set, and mode 3
        // (active) only when the list itself has focus.
        int selectionResult = ListManager.updateInput("relation", kingStep != 0 || bufferIntA != 0 ? 2 : 3);
        // An empty list cannot hold focus, so focus is pushed onto button step 1 whenever there
        // are no items and nothing else is active.
        if (ListManager.getItemCount("relation") <= 0 && kingStep == 0 && bufferIntA == 0) {
            kingStep = 1;
        } else if (selectionResult == ListManager.getItemCount("relation") && kingStep == 0 && bufferIntA == 0) {
            if (kingPhase == 0) {
                kingStep = 1;
            } else {
                kingStep = 2;
            }
            ScriptInput.resetCounters();
        } else if (selectionResult <= -100) {
            kingStep = 0;
            return 0;
        } else if (selectionResult >= 10000) {
            openRelationAction();
        }
        if (kingReady) {
            TipDialog.enableGlass();
        }
        return -1;
    }

    /**
     * Acts on whichever control kingStep points at: 1 opens the delete panel, 2 the greet page, 0
     * requests details for the row under the list cursor, 3 the invite page.
     */
    public static void openRelationAction() {
        if (kingStep == 1) {
            setSubMode(6);
            BattleScreen.kingReadyFlag = true;
            bufferByte = 2;
        } else if (kingStep == 2) {
            BattleScreen.kingReadyFlag = true;
            setSubMode(0);
            bufferByte = 2;
        } else if (kingStep == 0) {
            BattleScreen.kingReadyFlag = true;
            setSubMode(4);
            bufferByte = 2;
            // itemIds is indexed by the relation list cursor, so itemIds must hold at least as
            // many entries as the list has rows.
            sendRequest(itemIds[ListManager.getCursor("relation")], null);
            TipDialog.showWaiting(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
        } else if (kingStep == 3) {
            BattleScreen.kingReadyFlag = true;
            // Step 3 needs BattleScreen.itemNames[8]; when it is not loaded yet a request is sent
            // and the sub-mode is left unchanged, so the user must trigger the action again after
            // the data arrives.
            if (BattleScreen.itemNames == null || BattleScreen.itemNames[8] == null) {
                TipDialog.showWaiting(TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
                BattleScreen.requestUseItem((byte) 8);
            } else {
                setSubMode(8);
                bufferByte = 2;
            }
        }
    }

    public static void drawRelationList() {
        final short listX = ListManager.getStats("relation")[0], listY = ListManager.getStats("relation")[1];
        final short listW = ListManager.getStats("relation")[2], listH = ListManager.getStats("relation")[3];
        if (ListManager.getItemCount("relation") > 0 && !kingReady) {
            ListManager.drawList("relation", listX + listW, listY, listH);
            // Cell height is the total content height divided evenly among rows, less 3 pixels of
            // spacing; for example 330 over 10 rows gives 30. The item count is checked above, so
            // this never divides by zero.
            final int cellHeight = ListManager.getStats("relation")[5] / ListManager.getItemCount("relation") - 3;
            final short scrollOffset = ListManager.getStats("relation")[4];
            final int[] clipStats = ScriptGraphics.getClip();
            // The clip is narrowed to the list area so scrolled rows do not draw over the frame,
            // and the saved clip is restored after the loop.
            ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int itemIdx = 0; itemIdx < ListManager.getItemCount("relation"); ++itemIdx) {
                final int itemOffset = ListManager.itemOffset("relation", itemIdx);
                // Rows entirely above the visible window (bottom edge at or above zero after
                // scrolling) and rows starting below listH are skipped.
                if (itemOffset + cellHeight - scrollOffset > 0) {
                    if (itemOffset - scrollOffset > listH) {
                        continue;
                    }
                    final boolean isSelected = ListManager.getCursor("relation") == itemIdx && kingStep == 0 && bufferIntA == 0;
                    TipDialog.drawFrame(5, listX, listY + itemOffset - scrollOffset, listW, cellHeight);
                    final int yPosition = listY - scrollOffset + itemOffset;
                    final String npcName = ScenarioTable.getNameById(kingPhase, itemIds[itemIdx]);
                    final String cityFullName = ScenarioTable.getAltNameById(kingPhase, itemIds[itemIdx]);
                    final int cityLevel = ScenarioTable.getSubtypeById(kingPhase, itemIds[itemIdx]);
                    final String cityName = "  " + ((ScenarioTable.getTypeById(kingPhase, itemIds[itemIdx]) == 0) ? TextLoader.getText(222, "di_\u5973", (String[][]) null) : TextLoader.getText(221, "di_\u7537", (String[][]) null)) + " (" + cityFullName + " " + TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + cityLevel}}) + ")";
                    // Text is centred in a fixed 30-pixel row; this matches the row height of 30
                    // that layoutDeletePanel uses for phases other than 2.
                    TipDialog.drawText(npcName, listX + 5, yPosition + (30 - lineHeight) / 2, 8321219, 0, 0);
                    TipDialog.drawText(cityName, listX + 15 + ScriptGraphics.getTextWidth(npcName) - 5, yPosition + (30 - lineHeight) / 2, 3381657, 0, 0);
                    // Phase 2 rows carry an extra line with the score from
                    // ScenarioTable.getScoreById, drawn one line height below the name.
                    if (kingPhase == 2) {
                        final int hatredValue = ScenarioTable.getScoreById(itemIds[itemIdx]);
                        TipDialog.drawText(TextLoader.getText(1079, "di_\u4ec7\u6068\u503c", (String[][]) null) + hatredValue, listX + 5, yPosition + (30 - lineHeight) / 2 + lineHeight, 3328089, 0, 0);
                    }
                    if (isSelected) {
                        TipDialog.drawFrame(3, listX - 2, yPosition - 3, listW + 4, cellHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clipStats[0], clipStats[1], clipStats[2], clipStats[3]);
        } else {
            TipDialog.drawFrame(5, listX, listY, listW, listH);
            String text;
            if (kingReady) {
                text = TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null);
            } else {
                text = TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
            }
            TipDialog.drawText(text, listX + 5, listY + 10, 8321219, 0, 0);
        }
        // Phase 0 shows the delete button and phase 1 the invite button; the greet button is
        // always drawn. Each is highlighted only when it has focus and bufferIntA is zero.
        if (kingPhase == 0) {
            TipDialog.drawButton(deleteButtonRect[0], deleteButtonRect[1], 8, deleteButtonRect[2], 2792, kingStep == 1 && bufferIntA == 0);
        } else if (kingPhase == 1) {
            TipDialog.drawButton(inviteButtonRect[0], inviteButtonRect[1], 8, inviteButtonRect[2], 2659, kingStep == 3 && bufferIntA == 0);
        }
        TipDialog.drawButton(greetButtonRect[0], greetButtonRect[1], 8, greetButtonRect[2], 2643, kingStep == 2 && bufferIntA == 0);
    }

    static void resetDeleteFlags() {
        deleting = false;
        cancelFlag = false;
    }

    /**
     * kingFlags selects the active sub-screen: 0 delete list, 2 yes/no confirm, 4 the nested
     * sub-state, 6 the name search, 8 a BattleScreen page. Returns 0 when the flow should close
     * and -1 otherwise.
     */
    public static int updateDeleteFlow() {
        if (kingFlags == 0) {
            return updateDeleteConfirm();
        }
        if (kingFlags == 2) {
            final int yesNoResult = TipDialog.getConfirmResult();
            // A confirm result of 0 means yes and sends the delete request for the row under the
            // reldel cursor; 1 means no. Any other value leaves the dialog open.
            if (0 == yesNoResult) {
                final int[] confirmResult = {1, 3, 2};
                kingFlags = 0;
                sendRelationRequest(itemIds[ListManager.getCursor("reldel")], null, 1, kingPhase);
                TipDialog.showWaiting(TextLoader.getText(1080, "di_\u8054\u7f51\u5220\u9664\u8bf7\u6c42", (String[][]) null));
            } else if (1 == yesNoResult) {
                kingFlags = 0;
            }
        } else if (kingFlags == 4) {
            if (0 == updateSubState()) {
                return 0;
            }
        } else if (kingFlags == 6) {
            // checkKingResult gives 0 while the search is still running, -1 to abort it, and 1 to
            // move on to the sub-state screen (kingFlags 4).
            final int kingResult = checkKingResult();
            if (0 == kingResult) {
                final int findResult = updateFindKing();
                if (0 == findResult) {
                    return 0;
                }
                if (1 == findResult) {
                    // An empty name and the player's own name are rejected with a tip before any
                    // request is sent.
                    if (getKingName().equals("")) {
                        TipDialog.showTip(TextLoader.getText(1061, "di_\u63d0\u793a\u541b\u4e3b\u540d\u4e3a\u7a7a", (String[][]) null));
                    } else if (getKingName().equals(Role.getName())) {
                        final String errorMsg = TextLoader.getText(1081, "di_\u63d0\u793a\u4e0d\u80fd\u53cb\u5df1", (String[][]) null);
                        TipDialog.showTip(errorMsg);
                        bufferByte = 0;
                    } else {
                        deleting = true;
                        sendRequest(-1L, getKingName());
                        TipDialog.showWaiting(TextLoader.getText(2100, "di_\u83b7\u53d6\u541b\u4fe1\u606f", (String[][]) null));
                        setMode(0);
                    }
                }
            } else if (-1 == kingResult) {
                deleting = false;
                resetKingRequest();
            } else if (1 == kingResult) {
                kingFlags = 4;
            }
        } else if (kingFlags == 8) {
            return BattleScreen.updatePage();
        }
        return -1;
    }

    /**
     * Draws the sub-screen matching kingFlags; it must stay in step with the branches in
     * updateDeleteFlow.
     */
    public static void updateDeleteFlowTick() {
        if (kingFlags == 0) {
            drawDeletePanel();
        } else if (kingFlags == 2) {
            TipDialog.drawConfirm();
        } else if (kingFlags == 4) {
            dispatchPage();
        } else if (kingFlags == 6) {
            drawFindKing();
        } else if (kingFlags == 8) {
            BattleScreen.drawPage();
        }
    }

    public static void layoutDeletePanel() {
        final String[] commandButtons = {"reldel_return"};
        // The group and the list are removed before they are added again, so calling this again on
        // fresh data does not leave duplicate entries.
        ItemGroups.removeGroup("reldel", true);
        CommandBuffer.addCommandWithText(commandButtons[0], 8, 2547, 2547, "", buttonWidth);
        if (ItemGroups.addGroup("reldel") == 0) {
            ItemGroups.addPositionedItem("reldel", commandButtons[0], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        }
        // Rows are 30 pixels tall, except in phase 2 where there are two text lines plus 6 pixels
        // of padding; with a 12-pixel font that gives 30 as well.
        int deltaY = 30;
        if (kingPhase == 2) {
            deltaY = lineHeight * 2 + 6;
        }
        ListManager.removeList("reldel");
        if (ListManager.addList("reldel", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.contentY + 5), (short) (TipDialog.panelWidth - 10), (short) (TipDialog.contentHeight - 15 - bottomMargin)}) == 0) {
            // One row is added for each entry in itemIds, so the list length follows itemIds at
            // the moment of layout.
            for (int itemIdx = 0; itemIdx < itemIds.length; ++itemIdx) {
                ListManager.appendItem("reldel", deltaY);
            }
        }
        deleteStage = 0;
    }

    /**
     * deleteStage 0 means the list has focus and 1 means the return button has focus. Returns 0 to
     * leave the panel and -1 to stay.
     */
    public static int updateDeleteConfirm() {
        // The panel is rebuilt only when ScenarioTable reports fresh data for this phase.
        if (ScenarioTable.takeReadFlag(kingPhase)) {
            layoutDeletePanel();
        }
        int result = TipDialog.checkInput();
        if (result == 0) {
            if (deleteStage == 1) {
                final byte sel = ItemGroups.getSelectedIndex("reldel");
                // With the button focused, a back or left input on the first button gives focus
                // back to the list.
                if ((ScriptInput.hasState(1) || ScriptInput.hasFlag(1)) && sel == 0) {
                    deleteStage = 0;
                    ScriptInput.resetCounters();
                }
            }
            // These two inputs jump straight to the first or the last button of the group.
            if (ScriptInput.hasState(131072)) {
                deleteStage = 1;
                TipDialog.onSelect();
                ItemGroups.setSelectedIndex("reldel", 0);
                ScriptInput.resetCounters();
            } else if (ScriptInput.hasState(262144)) {
                deleteStage = 1;
                TipDialog.onSelect();
                ItemGroups.setSelectedIndex("reldel", ItemGroups.getFreeItemSlot("reldel") - 1);
                ScriptInput.resetCounters();
            }
            String sel2 = ItemGroups.moveSelection("reldel", deleteStage == 1 ? 3 : 2);
            // The suffix of the returned selection tells the outcome: "2" means activate and "1"
            // means focus moved onto the buttons.
            if (sel2.endsWith("2")) {
                result = 2;
            } else if (sel2.endsWith("1")) {
                deleteStage = 1;
            }
            final int listAction = ListManager.updateInput("reldel", deleteStage == 0 ? 3 : 2);
            if (ListManager.getItemCount("reldel") > 0 || deleteStage != 0) {
                if (listAction == ListManager.getItemCount("reldel") && deleteStage == 0) {
                    deleteStage = 1;
                    ScriptInput.resetCounters();
                } else if (listAction <= -100) {
                    deleteStage = 0;
                } else if (listAction >= 10000) {
                    deleteStage = 0;
                    result = 2;
                }
            }
        }
        // Result 2 means delete the selected row when the list has focus, but leave the panel when
        // the return button has focus.
        if (result == 2) {
            if (deleteStage == 0) {
                kingFlags = 2;
                final int selIndex = ListManager.getCursor("reldel");
                final String[] text = {TextLoader.getText(1041, "di_\u597d\u53cb", (String[][]) null), TextLoader.getText(1042, "di_\u964c\u751f\u4eba", (String[][]) null), TextLoader.getText(1043, "di_\u4ec7\u4eba", (String[][]) null)};
                // The relation label is text[kingPhase], so kingPhase must be 0, 1 or 2 here.
                final String changeStr = TextLoader.getText(1082, "re_\u5220\u9664\u793e\u4ea4", new String[][]{{"\u793e\u4ea4\u7c7b\u578b", text[kingPhase]}, {"\u541b\u4e3b\u540d", ScenarioTable.getNameById(kingPhase, itemIds[selIndex])}});
                TipDialog.showConfirm(changeStr, 0);
            } else if (deleteStage == 1) {
                return 0;
            }
        }
        return -1;
    }

    public static void drawDeletePanel() {
        BattleScreen.drawTitle((short) 2905);
        ItemGroups.drawGroup("reldel", deleteStage == 1, false);
        final short listX = ListManager.getStats("reldel")[0], listY = ListManager.getStats("reldel")[1];
        final short listW = ListManager.getStats("reldel")[2], listH = ListManager.getStats("reldel")[3];
        if (ListManager.getItemCount("reldel") > 0 && !kingReady) {
            ListManager.drawList("reldel", listX + listW, listY, listH);
            final int cellHeight = ListManager.getStats("reldel")[5] / ListManager.getItemCount("reldel") - 3;
            final short scrollOffset = ListManager.getStats("reldel")[4];
            final int[] clipStats = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int itemIdx = 0; itemIdx < ListManager.getItemCount("reldel"); ++itemIdx) {
                final int itemOffset = ListManager.itemOffset("reldel", itemIdx);
                // The same visibility culling and clipping as drawRelationList; here the row
                // height follows the list stats instead of a fixed 30.
                if (itemOffset + cellHeight - scrollOffset > 0) {
                    if (itemOffset - scrollOffset > listH) {
                        continue;
                    }
                    final boolean isSelected = ListManager.getCursor("reldel") == itemIdx && deleteStage == 0;
                    TipDialog.drawFrame(5, listX, listY + itemOffset - scrollOffset, listW, cellHeight);
                    int yPosition = listY - scrollOffset + itemOffset;
                    final String npcName = ScenarioTable.getNameById(kingPhase, itemIds[itemIdx]);
                    final String cityFullName = ScenarioTable.getAltNameById(kingPhase, itemIds[itemIdx]);
                    final int cityLevel = ScenarioTable.getSubtypeById(kingPhase, itemIds[itemIdx]);
                    final String cityName = ((ScenarioTable.getTypeById(kingPhase, itemIds[itemIdx]) == 0) ? TextLoader.getText(222, "di_\u5973", (String[][]) null) : TextLoader.getText(221, "di_\u7537", (String[][]) null)) + " (" + cityFullName + " " + TextLoader.getText(2267, "re_\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + cityLevel}}) + ")";
                    if (kingPhase == 2) {
                        TipDialog.drawText(npcName, listX + 5, yPosition, 8321219, 0, 0);
                        TipDialog.drawText(cityName, listX + 15 + ScriptGraphics.getTextWidth(npcName) - 5, yPosition, 3381657, 0, 0);
                        final int hatredValue = ScenarioTable.getScoreById(itemIds[itemIdx]);
                        TipDialog.drawText(TextLoader.getText(1079, "di_\u4ec7\u6068\u503c", (String[][]) null) + hatredValue, listX + 5, yPosition + lineHeight, 3328089, 0, 0);
                    } else {
                        TipDialog.drawText(npcName, listX + 5, yPosition + (cellHeight - lineHeight) / 2, 8321219, 0, 0);
                        TipDialog.drawText(cityName, listX + 15 + ScriptGraphics.getTextWidth(npcName) - 5, yPosition + (cellHeight - lineHeight) / 2, 3381657, 0, 0);
                    }
                    if (isSelected) {
                        yPosition -= 3;
                        TipDialog.drawFrame(3, listX - 2, yPosition, listW + 4, cellHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clipStats[0], clipStats[1], clipStats[2], clipStats[3]);
            BattleScreen.drawFooter();
        } else {
            TipDialog.drawFrame(5, listX, listY, listW, listH);
            String text;
            if (kingReady) {
                text = TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null);
            } else {
                text = TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);
            }
            TipDialog.drawText(text, listX + 5, listY + 10, 8321219, 0, 0);
        }
    }

    /**
     * dataMode picks the nested screen. Each confirm dialog treats result 0 as yes (send the
     * request) and 1 as no, and both go back to mode 0. Returns 0 only on abort, from mode 0's
     * handler, or after the mode 15 request is sent.
     */
    static int updateSubState() {
        if (checkKingResult() == -1) {
            resetKingRequest();
            return 0;
        }
        if (0 == dataMode) {
            return handleKingInput();
        }
        if (1 == dataMode) {
            handleCityListInput();
        } else if (2 == dataMode) {
            final int cityResult = CityPanel.updateCityMenu();
            if (0 == cityResult) {
                dataMode = 1;
            }
        } else if (3 == dataMode) {
            // Selection result 0 goes back to the king panel; 1 opens city details using the
            // parallel invite* arrays, which must all be indexed by the same
            // BattleView.selectedIndex.
            final int listResult = BattleView.updateSelection();
            if (0 == listResult) {
                dataMode = 0;
                drawKingPanel(defaultMode);
            } else if (1 == listResult) {
                dataMode = 4;
                CityPanel.setCityInfo(inviteTitles[BattleView.selectedIndex], inviteLevels[BattleView.selectedIndex], inviteXs[BattleView.selectedIndex], inviteYs[BattleView.selectedIndex], clanNotice, countryCode, inviteNames[BattleView.selectedIndex], clanTitle, flagP, flagN, inviteIds[BattleView.selectedIndex], inviteFlags[BattleView.selectedIndex], dataB);
            }
        } else if (4 == dataMode) {
            final int menuResult = CityPanel.runSelectMenu();
            if (0 == menuResult) {
                dataMode = 3;
            }
        } else if (11 == dataMode) {
            final int fansResult = TipDialog.getConfirmResult();
            if (1 == fansResult) {
                dataMode = 0;
            } else if (0 == fansResult) {
                TipDialog.showWaiting(TextLoader.getText(1083, "di_\u8054\u7f51\u6536\u5f92\u9080\u8bf7", (String[][]) null));
                sendActClanCtrl(inviteId, currentName, 2);
                dataMode = 0;
            }
        } else if (5 == dataMode) {
            final int fansResult = TipDialog.getConfirmResult();
            if (1 == fansResult) {
                dataMode = 0;
            } else if (0 == fansResult) {
                TipDialog.showWaiting(TextLoader.getText(1084, "di_\u8054\u7f51\u7ed3\u62dc\u9080\u8bf7", (String[][]) null));
                sendActBrotherCtrl(inviteId, currentName, 0);
                dataMode = 0;
            }
        } else if (14 == dataMode) {
            final int fansResult = TipDialog.getConfirmResult();
            if (1 == fansResult) {
                dataMode = 0;
            } else if (0 == fansResult) {
                TipDialog.showWaiting(TextLoader.getText(1085, "di_\u8054\u7f51\u62dc\u5e08\u8bf7\u6c42", (String[][]) null));
                sendActClanCtrl(inviteId, currentName, 0);
                dataMode = 0;
            }
        } else if (13 == dataMode) {
            final int fansResult = TipDialog.getConfirmResult();
            if (1 == fansResult) {
                dataMode = 0;
            } else if (0 == fansResult) {
                TipDialog.showWaiting(TextLoader.getText(1086, "di_\u8054\u7f51\u9080\u8bf7\u5165\u56fd", (String[][]) null));
                sendCountryRequest(inviteId, currentName, 1);
                dataMode = 0;
            }
        } else if (7 == dataMode) {
            final int mailResult = TipDialog.getConfirmResult();
            if (1 == mailResult) {
                dataMode = 0;
            }
        } else if (10 == dataMode) {
            int mailResult = pollNextState();
            if (0 == mailResult) {
                dataMode = 0;
                drawKingPanel(defaultMode);
            } else if (1 == mailResult) {
                // The recipient and the body are both checked for emptiness before sending;
                // whatever the outcome, the mode returns to 0 and the panel is redrawn.
                if (brotherName.equals("")) {
                    final String errorMsg = TextLoader.getText(1065, "di_\u63d0\u793a\u90ae\u6807\u4e3a\u7a7a", (String[][]) null);
                    TipDialog.showTip(errorMsg);
                } else if (chatInput.equals("")) {
                    final String errorMsg = TextLoader.getText(1066, "di_\u63d0\u793a\u90ae\u5bb9\u4e3a\u7a7a", (String[][]) null);
                    TipDialog.showTip(errorMsg);
                } else {
                    MailPanel.sendMessage(0, pendingName, brotherName, chatInput);
                }
                dataMode = 0;
                drawKingPanel(defaultMode);
            }
        } else if (9 == dataMode) {
            final int mailResult = handleChatInput();
            if (0 == mailResult) {
                dataMode = 0;
                drawKingPanel(defaultMode);
            } else if (1 == mailResult) {
                final boolean sendResult = ChatWindow.trySend(ChatWindow.indexOfChannelFlag(8), -1L, lastChatText, chatTitle);
                if (sendResult) {
                    final String errorMsg = TextLoader.getText(1087, "di_\u63d0\u793a\u53d1\u9001\u6210\u529f", (String[][]) null);
                    TipDialog.showTip(errorMsg);
                } else {
                    final String errorMsg = TextLoader.getText(1088, "di_\u63d0\u793a\u53d1\u9001\u5931\u8d25", (String[][]) null);
                    TipDialog.showTip(errorMsg);
                }
                dataMode = 0;
                drawKingPanel(defaultMode);
            }
        } else if (15 == dataMode) {
            final int fansResult = TipDialog.getConfirmResult();
            if (0 == fansResult) {
                TipDialog.showWaiting(TextLoader.getText(1089, "di_\u8054\u7f51\u8e22\u51fa\u5e08\u95e8", (String[][]) null));
                sendActClanCtrl(inviteId, currentName, 7);
                return 0;
            } else if (1 == fansResult) {
                dataMode = 0;
            }
            return -1;
        } else if (16 == dataMode) {
            // Mode 16 closes at once when no country entry is selected (currentIndex -1);
            // otherwise it closes when the panel update reports 0.
            if (CountryPanel.currentIndex == -1 || 0 == CountryPanel.updatePanel()) {
                dataMode = 0;
            }
        } else if (17 == dataMode) {
            if (0 == AchievementScreen.updateState()) {
                dataMode = 0;
                // After the achievement screen closes, a full-screen translucent fill redraws the
                // backdrop behind the panel.
                BattleScreen.fillRect(1714690, 80, 0, 0, screenWidth, screenHeight);
            }
        } else if (18 == dataMode) {
            if (0 == AchievementScreen.updateState()) {
                dataMode = 0;
                BattleScreen.fillRect(1714690, 80, 0, 0, screenWidth, screenHeight);
            }
        }
        return -1;
    }

    static final int screenWidth;
    static final int screenHeight;
    static final int lineHeight;
    static int bottomMargin;
    static int buttonWidth;
    static int bottomPad;
    static boolean chatOpened;
    static String hintText;
    static String chatInput;
    static String brotherName;
    static String lastChatText;

    static {
        screenWidth = ScriptUtil.getScreenWidth();
        screenHeight = ScriptUtil.getScreenHeight();
        lineHeight = ScriptGraphics.getFontHeight();
        bottomMargin = TipDialog.scaledSize(8);
        // Both widths derive from margin; with a margin of 10, buttonWidth is 60 and bottomPad is
        // 80.
        buttonWidth = ClanManaFlow.margin * 2 + 40;
        bottomPad = ClanManaFlow.margin * 2 + 60;
        // The text fields start empty rather than null, so the equals("") checks above do not see
        // null on first use.
        hintText = "";
        chatInput = "";
        brotherName = "";
        lastChatText = "";
    }
}
