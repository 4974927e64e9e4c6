package valneRen.game;

import valneRen.SceneManager;
import valneRen.data.PageData;
import valneRen.data.PageDataStore;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class CopyerPanel {
    static byte copyerMode1;
    static byte dialogMode;
    static final byte MODE_6 = 6;
    static final byte MODE_7 = 7;
    static final byte MODE_8 = 8;
    static final byte MODE_9 = 9;
    static final byte MODE_10 = 10;
    static final byte MODE_RESULT = 11;
    static final byte ROW_LIMIT = 12;
    static final byte MODE_DETAIL = 13;
    static final byte actionLinkBox = 14;
    static final byte actionBoxOpen = 15;
    static final byte actionTopBar = 17;
    static final byte actionBottomBar = 18;
    static int groupStep;
    static final byte HEADER_HEIGHT = 19;
    static int pageIndex2;
    static int itemIndex;
    static int groupIndex;
    static int headerHeight;
    static int selectedButton;
    static int rowHeight5;
    static byte copyMode;
    static byte copyerMode2;
    static short[][] boxRects;
    static int selectedBox;
    static short panelHeight;
    static long openTime;
    public static byte boxMode;
    public static short[] copyIds;
    public static byte[][] byteGridB;
    public static String[][] copyNames;
    public static String[][] copySubtitles;
    static byte[] boxOrder;
    static int pageIndex1;
    static int[] colorTable;
    static boolean active3;
    static int screenWidth = scriptAPI.api.ScriptUtil.getScreenWidth();
    static int screenHeight = scriptAPI.api.ScriptUtil.getScreenHeight();
    static int lineHeight = scriptAPI.api.ScriptGraphics.getFontHeight();
    static int buttonWidth = buttonPadding * 2 + 40;
    static int bottomMargin = Painter.getButtonHeight(8);
    static int colorIndex = 0;
    static boolean firstDraw = true;
    static byte chestMode = 0;
    static String groupBakImageKey = "copyergroupbakimage";
    static String createSelectComKey = "createselectcom";
    static String copyerListComId = "createcopyerlist";
    static String copyerComId = "createcopyercom";
    static String copyerJoinComId = "createcopyerjoincom";
    static boolean connectFailed = false;
    static String createGroupSetComKey = "creategroupsetcom";
    static boolean[] selectedFlags = {false, false, false, false, true};
    static boolean[] boxDone = {false, false, false};
    static byte boxStep = 0;

    static void drawCopyerList2() {
        Palette.applyPalette((short) 3714);
        int x = Painter.marginX + 5;
        int y = Painter.marginY + 10 + (scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0)) + headerHeight + 10;
        int width = scriptAPI.api.ScriptUtil.getScreenWidth() - 10 - Painter.marginX * 2;
        int height = Painter.marginY + Painter.panelHeight - 4 - bottomMargin - 5 - y;
        int buttonW = scriptAPI.api.ScriptResourceApi.getImageWidth(1644, 2);
        int buttonH = scriptAPI.api.ScriptResourceApi.getImageHeight(1644, 2);
        int tabWidth = width - buttonW * 2;
        Painter.drawBox(5, x + buttonW - 5 - 3, y - headerHeight - 3, Painter.panelWidth - buttonW * 2 + 6, headerHeight);
        String[] groupNames = new String[copyIds.length];
        for(int i = 0; i < copyIds.length; i++){
            groupNames[i] = PageData.getName(copyIds[i]);
        }
        Painter.drawText(groupNames[groupIndex], (Painter.panelWidth - scriptAPI.api.ScriptGraphics.stringWidth(groupNames[groupIndex])) / 2 + (x - 5), y - headerHeight - 3 + (headerHeight - lineHeight) / 2, 0, 11674146);
        x = x - 5;
        scriptAPI.api.ScriptResourceApi.drawFrame(1644, x, y - headerHeight + (headerHeight - buttonH) / 2 - 3, 2);
        scriptAPI.api.ScriptResourceApi.drawFrame(1644, Painter.marginX + Painter.panelWidth - buttonW, y - headerHeight + (headerHeight - buttonH) / 2 - 3, 0);
        ItemGroups.drawGroup(createSelectComKey, groupStep == 0 ? true : false, false);
        ItemGroups.drawGroup(copyerComId, groupStep == 2 ? true : false, false);

        // List bounds: defaults below the header until the list has its own stats
        short[] stats = ListManager.getStats(copyerListComId) == null
                ? new short[]{(short) (Painter.marginX + 5), (short) (y + lineHeight + 5), (short) width, (short) (height - lineHeight - 5)}
                : new short[]{ListManager.getStats(copyerListComId)[0], ListManager.getStats(copyerListComId)[1], ListManager.getStats(copyerListComId)[2], ListManager.getStats(copyerListComId)[3]};

        int dialogImageCx = (Painter.getWidth() - scriptAPI.api.ScriptResourceApi.getImageWidth(3743, 0)) / 2;
        int dialogImageY = (stats[1] - y - scriptAPI.api.ScriptResourceApi.getImageHeight(3741, 0)) / 2 + y;
        scriptAPI.api.ScriptResourceApi.drawFrame(3743, dialogImageCx + stats[0], dialogImageY, 0);
        Painter.drawBox(5, stats[0], stats[1], stats[2], stats[3]);
        if (ListManager.getItemCount(copyerListComId) <= 0) {
            Painter.drawTextShadow(connectFailed ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null) : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), stats[0] + 5, stats[1] + 10, 0x7EF8C3, 0, 0);
        } else {
            int itemTextWidth = scriptAPI.api.ScriptUtil.getScreenWidth() - Painter.marginX * 2 - 20;
            Palette.beginBatch();
            ListManager.drawList(copyerListComId, stats[0] + stats[2] - 5, stats[1], stats[3]);
            // Item height is the list's total height divided evenly among its items, minus a 3
            // pixel gap. This branch only runs when the count is positive, so the division never
            // divides by zero.
            int itemH = ListManager.getStats(copyerListComId)[5] / ListManager.getItemCount(copyerListComId) - 3;
            short scrollOffset = ListManager.getStats(copyerListComId)[4];
            int[] oldClip = scriptAPI.api.ScriptGraphics.getClip();
            scriptAPI.api.ScriptGraphics.setClip(stats[0], stats[1] - 3, stats[2], stats[3] - 3);
            for (int i = 0; i < ListManager.getItemCount(copyerListComId); i++) {
                int itemY = ListManager.itemOffset(copyerListComId, i);
                // Only rows that overlap the visible window after scrolling are drawn. The clip
                // set above trims any partial rows at the edges.
                if (itemY + itemH - scrollOffset > 0 && itemY - scrollOffset <= stats[3]) {
                    boolean isSelected = ListManager.getCursor(copyerListComId) == i && groupStep == 1;
                    Painter.drawLabelBox(stats[0] + 5, stats[1] + itemY - scrollOffset + 25, 10, stats[2] - 5 - 10, "", false);
                    String nameA = copyNames[groupIndex][i];
                    // If the name plus subtitle would run into the count column, the name is cut
                    // to its first three characters plus "...". This assumes every name has at
                    // least three characters.
                    String nameB = scriptAPI.api.ScriptGraphics.stringWidth( copyNames[groupIndex][i] + (copySubtitles[groupIndex][i].equals("") ? "" : "(" + copySubtitles[groupIndex][i] + ")")) + (stats[0]+ 5) > stats[0] + stats[2] - 5 - 10 - scriptAPI.api.ScriptGraphics.stringWidth("(3/3)") - buttonWidth - 5 ? copyNames[groupIndex][i].substring(0, 3) + "..." : nameA;
                    Painter.drawText(nameB + (copySubtitles[groupIndex][i].equals("") ? "" : "(" + copySubtitles[groupIndex][i] + ")"), stats[0] + 5, stats[1] + itemY - scrollOffset + ((itemH - lineHeight) / 2), 0, colorTable[colorIndex]);
                    // Shows byteGridB as a count against the second value from getLevelAndFlags
                    // for the current group. The column x is reserved using the width of "(3/3)".
                    Painter.drawText("(" + byteGridB[groupIndex][i] + "/" + (int) PageData.getLevelAndFlags(copyIds[groupIndex])[1] + ")", stats[0] + stats[2] - 5 - 10 - scriptAPI.api.ScriptGraphics.stringWidth("(3/3)") - buttonWidth - 5, stats[1] + itemY - scrollOffset + ((itemH - lineHeight) / 2), 0, colorTable[colorIndex]);
                }
            }
            ItemGroups.drawGroup(copyerJoinComId, groupStep == 1 ? true : false, false);
            // The clip saved before the loop is restored afterwards, so later drawing is not
            // confined to the list area.
            scriptAPI.api.ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);

        }
    }

    static void drawGroupSetButtons() {
        String[] keys = {"selfCountry", "selfArmy", "selfTeacher", "selfBrother", "startFlight", "createGroupSet", "createroupReturn"};
        int panelX = Painter.marginX + 5;
        int panelY = Painter.marginY + 10 + (scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0)) + 10;
        int panelWidth = scriptAPI.api.ScriptUtil.getScreenWidth() - 10 - Painter.marginX * 2;
        int panelHeight = Painter.marginY + Painter.panelHeight - 4 - bottomMargin - 5 - panelY;
        ItemGroups.addGroup(createGroupSetComKey, true);
        // The free height is split into nine rows, rounding up by adding 8. Rows 2 to 4 hold
        // single-row buttons. After indices 1 and 2 there is a double gap. For example,
        // panelHeight 172 gives rowHeight5 20.
        rowHeight5 = (panelHeight + 8) / 9;
        int buttonY = (panelY - 8) + rowHeight5 * 2;
        for (int i = 0; i < keys.length - 2; i++) {
            CommandBuffer.addCommand(keys[i], scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0), scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0));
            // The first button goes 30 pixels further right than the others, which all line up at
            // the same x.
            if (ItemGroups.getItemCount(createGroupSetComKey) == 0) {
                ItemGroups.addPositionedItem(createGroupSetComKey, keys[i], panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 45 + 30, buttonY);
            } else {
                ItemGroups.addPositionedItem(createGroupSetComKey, keys[i], panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 15, buttonY);
            }

            // With seven keys, this is true for i == 3 and i == 4, so the last restriction and the
            // auto option each get one extra empty row below them. drawCopyerList repeats this
            // spacing, so the two must stay in step.
            if (i == keys.length - 3 || i == keys.length - 4) {
                buttonY += rowHeight5 * 2;
            } else {
                buttonY += rowHeight5;
            }
        }
        CommandBuffer.addCommandWithText(keys[5], 8, 3704, 3704, "", buttonWidth);
        CommandBuffer.addCommandWithText(keys[6], 8, 2547, 2547, "", buttonWidth);
        ItemGroups.addPositionedItem(createGroupSetComKey, keys[5], Painter.marginX + 5, Painter.marginY + Painter.panelHeight - 5 - bottomMargin);
        ItemGroups.addPositionedItem(createGroupSetComKey, keys[6], Painter.marginX + panelWidth - buttonWidth, Painter.marginY + Painter.panelHeight - 5 - bottomMargin);
    }

    static int handleGroupSetInput() {
        int result;
        int closeCode;
        String selected;
        result = 1;
        closeCode = 0;
        int inputState = Painter.getInputState();
        if (inputState == 0) {
            // These two keys jump the selection straight to the confirm button (index 5) or the
            // return button (index 6).
            if (scriptAPI.api.ScriptSystem.isKeyPressed(131072)) {
                Painter.resetInput();
                ItemGroups.setSelectedIndex(createGroupSetComKey,  5);
                scriptAPI.api.ScriptSystem.clearKeys();
            } else if (scriptAPI.api.ScriptSystem.isKeyPressed(262144)) {
                Painter.resetInput();
                ItemGroups.setSelectedIndex(createGroupSetComKey,  6);
                scriptAPI.api.ScriptSystem.clearKeys();
            }
            selected = ItemGroups.moveSelection(createGroupSetComKey,  3);
            selectedButton = ItemGroups.getSelectedIndex(createGroupSetComKey);
            // The selection string's last character says how it was confirmed: "2" is treated like
            // a tap on the button, and "1" marks the result as -1 so the toggle below cannot
            // switch a box on.
            if (selected.endsWith("2")) {
                inputState = 2;
            } else if (selected.endsWith("1")) {
                result = -1;
            }
        }
        if (inputState == 2) {
            if (selectedButton < 5) {
                // The first four restrictions exclude each other
                if (selectedButton < 4){
                    for(int i = 0; i < 4; i++){
                        if(selectedButton == i) continue;
                        selectedFlags[i] = false;
                    }
                }
                // A button that is already on always turns off; one that is off turns on only
                // while result is non-zero, and result is 1 unless the key path set it to -1.
                selectedFlags[selectedButton] = selectedFlags[selectedButton] ? false : result != 0 ;
            } else if (selectedButton == 6) {
                // Return is the only path that gives back closeCode (0). Every other path returns
                // -1.
                return closeCode;
            } else if (selectedButton == 5) {

                // The four restriction flags are saved before the request goes out, so
                // loadOptionsState restores them the next time the panel opens. Flag 4 is not
                // saved and always comes back as true.
                UserSession.saveOptions(selectedFlags[0], selectedFlags[1], selectedFlags[2], selectedFlags[3]);

                setRefreshPending(true);
                copyMode = 0;
                // Scans the four restrictions in order and stops at the first one that is on: flag
                // 0 gives 3, flag 1 gives 2, flag 2 gives 1, flag 3 gives 0. If none is on, the
                // last pass leaves copyMode at 4.
                for (int i = 0; i < 4; i++) {
                    if (!selectedFlags[i]) {
                        copyMode = 4;
                    } else {
                        if (i == 0) {
                            copyMode = 3;
                        } else if (i == 1) {
                            copyMode = 2;
                        } else if (i == 2) {
                            copyMode = 1;
                        } else if (i == 3) {
                            copyMode = 0;
                        }
                        break;
                    }
                }

                // The command buffer and item groups are cleared before sending, so the set
                // panel's buttons don't stay behind after the request.
                CommandBuffer.clear();
                ItemGroups.clearAll();
                BuildingBinder.activeBuilding = PageDataStore.getId(0);
                setPendingRefresh(false);

                // Uses pageIndex2, not groupIndex, to pick the instance id. The last packed value
                // is a fixed -1.
                ArmyCommands.sendCopy(null, 14, packValues(copyIds[pageIndex2], copyMode, selectedFlags[4] ? 1 : 0, -1L), TextLoader.getText(947, "di_\u526f\u672c", (String[][]) null) + "\u300a" + PageData.getName(copyIds[pageIndex2]) + "\u300b");
                dialogMode = MODE_DETAIL;
            }
        }

        return -1;
    }

    static void drawCopyerList() {
        Palette.applyPalette((short) 3734);
        String[] keys = {"selfCountry", "selfArmy", "selfTeacher", "selfBrother", "startFlight", "createGroupSet", "createroupReturn"};
        String[] labels = {TextLoader.getText(1153, "di_\u4ec5\u9650\u672c\u56fd", (String[][]) null), TextLoader.getText(1154, "di_\u4ec5\u9650\u672c\u56e2", (String[][]) null), TextLoader.getText(1155, "di_\u4ec5\u9650\u5e08\u95e8", (String[][]) null), TextLoader.getText(1156, "di_\u4ec5\u9650\u7ed3\u62dc", (String[][]) null), TextLoader.getText(1157, "di_\u6ee1\u5458\u81ea\u52a8", (String[][]) null)};
        int panelX = Painter.marginX + 5;
        int panelY = Painter.marginY + 10 + (scriptAPI.api.ScriptResourceApi.getImageHeight(2933, 0)) + 10;
        int panelWidth = scriptAPI.api.ScriptUtil.getScreenWidth() - 10 - Painter.marginX * 2;
        Painter.drawBox(5, panelX, panelY - 5, panelWidth, Painter.marginY + Painter.panelHeight - 4 - bottomMargin - 5 - panelY + 5);
        ItemGroups.drawGroup(createGroupSetComKey,  true, selectedButton <= 4);
        int buttonY = (panelY - 8) + rowHeight5 * 2;
        if (selectedButton <= 3) {
            Painter.drawBox(3, panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 15 - 6, buttonY + selectedButton * rowHeight5 - 6, scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) + 12 + 2, scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) + 12);
        } else if (selectedButton == 4) {
            // Index 4 sits one row lower than its position suggests because of the double gap
            // after index 3. That is why the highlight box uses selectedButton + 1.
            Painter.drawBox(3, panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 15 - 6, buttonY + (selectedButton + 1) * rowHeight5 - 6, scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) + 12 + 2, scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) + 12);
        }
        for (int i = 0; i < keys.length - 2; i++) {
          Painter.drawCheckbox(panelX + panelWidth - scriptAPI.api.ScriptResourceApi.getImageHeight(1656, 0) - 15, buttonY, selectedFlags[i]);
            Painter.drawText(labels[i], panelX + 5, buttonY - 3, 0, colorTable[colorIndex]);
            if (i == keys.length - 3 || i == keys.length - 4) {
                buttonY += rowHeight5 * 2;
            } else {
                buttonY += rowHeight5;
            }
        }
    }

    static void loadOptionsState() {
        UserSession.loadOptions();
        selectedFlags[0] = UserSession.isOptionA();
        selectedFlags[1] = UserSession.isOptionB();
        selectedFlags[2] = UserSession.isOptionC();
        selectedFlags[3] = UserSession.isOptionD();
        selectedFlags[4] = true;
    }

    static int updateBoxState() {
        int result;
        // copyerMode2 chooses the handler: 1 and 4 are input, 2 is the chest picker, 3 is the team
        // step, and 5 is the network wait. Mode 4 moves to mode 3 and rebuilds the chests once
        // input returns 0.
        if (copyerMode2 == 1) {
            result = handleInput();
        } else {
            if (copyerMode2 == 2) {
                result = updateTreasureBoxes();
                if (result != 0) {
                    return result;
                }
            } else if (copyerMode2 == 3) {
                result = getTeamReturnCode();
                if (result != 0) {
                    return result;
                }
            } else if (copyerMode2 == 4) {
                result = handleInput();
                if (result != 0) {
                    return result;
                }
                copyerMode2 = 3;
                layoutChests();
            } else if (copyerMode2 == 5) {
                // In chestMode 0 the code waits for a connection, then requests the list and
                // switches to mode 2. Mode 2 waits for the message to close, then shows a prompt
                // and switches to mode 1. In mode 1, a result of 0 requests again, and a result of
                // 1 starts the battle scene. Any other chestMode requests on every connected tick
                // without changing state.
                if (chestMode == 0) {
                    Net.pump();
                    if (Net.isConnected()) {
                        chestMode = 2;
                        Painter.showMessage(TextLoader.getText(1144, "di_\u8054\u7f51\u526f\u672c\u6570\u636e", (String[][]) null));
                        sendRefreshList();
                    }
                } else if (chestMode == 1) {
                    result = Painter.pollResult();
                    if (result == 0) {
                        chestMode = 2;
                        Painter.showMessage(TextLoader.getText(1144, "di_\u8054\u7f51\u526f\u672c\u6570\u636e", (String[][]) null));
                        sendRefreshList();
                    } else {
                        if (result == 1) {
                            BattleLauncher.start();
                            SceneManager.setScene(6);
                        }
                    }
                    Painter.dirty = false;
                } else if (chestMode == 2) {
                    if (Painter.pollResult() >= 0) {
                        Painter.showText(TextLoader.getText(1158, "di_\u63d0\u793a\u4e16\u754c\u7ee7\u7eed", (String[][]) null), 0);
                        chestMode = 1;
                    }
                    Painter.dirty = false;
                } else {
                    Net.pump();
                    if (Net.isConnected()) {
                        Painter.showMessage(TextLoader.getText(1144, "di_\u8054\u7f51\u526f\u672c\u6570\u636e", (String[][]) null));
                        sendRefreshList();
                    }
                    Painter.dirty = false;
                }
                Painter.setBusy(false);
            }
            result = -1;
        }
        return result;
    }

    static void tickBoxState() {
        if (copyerMode2 == 1) {
            drawInfoPanel();
        } else if (copyerMode2 == 2) {
            drawChestDialog();
        } else if (copyerMode2 == 3) {
            advanceState();
        } else if (copyerMode2 == 4) {
              drawInfoPanel();
        } else if (copyerMode2 == 5) {
            // While a dialog is showing (chestMode 1 or 2), the screen is redrawn instead of
            // flushing the network.
            if (chestMode != 2 && chestMode != 1) {
                Net.flush();
            } else {
                Painter.redraw();
            }
        }
    }

    static void initTreasureBoxes() {
        boxStep = 0;
        for (int i = 0; i < 3; i++) {
            boxDone[i] = false;
        }
        int boxH = scriptAPI.api.ScriptResourceApi.getImageHeight(3693, 0);
        // For example, a line height of 16 and a box image height of 60 give a panel height of
        // 106. The three 70 pixel boxes sit at offsets 30, 110 and 190 inside a 290 pixel band
        // centred on the screen.
        panelHeight = (short) (lineHeight + boxH + 30);
        int startX = (screenWidth - 290) / 2;
        int startY = (screenHeight - panelHeight) / 2;
        boxRects = new short[3][];
        boxRects[0] = new short[]{(short) (startX + 30), (short) (lineHeight + startY + 5), (short) 70, (short) boxH};
        boxRects[1] = new short[]{(short) (startX + 40 + 70), (short) (lineHeight + startY + 5), (short) 70, (short) boxH};
        boxRects[2] = new short[]{(short) (startX + 50 + 140), (short) (lineHeight + startY + 5), (short) 70, (short) boxH};
        selectedBox = 0;
        for (int i = 0; i < boxRects.length; i++) {
            // Any sprite left from an earlier round is removed before a new one is created under
            // the same name, so each box keeps exactly one sprite.
            scriptAPI.api.ScriptResourceApi.removeSprite(new StringBuilder().append("baoxiang").append(i).toString(), false);
            scriptAPI.api.ScriptResourceApi.createSprite(new StringBuilder().append("baoxiang").append(i).toString(), 3702, boxRects[i][0] + 35 - 3, boxRects[i][1] + scriptAPI.api.ScriptResourceApi.getImageHeight(3702, 0) / 2 + 10);
            scriptAPI.api.ScriptResourceApi.setSpritePosition(new StringBuilder().append("baoxiang").append(i).toString(), 1, -1);
        }
        firstDraw = true;
    }

    // boxStep: 0 choosing, 1 waiting for the result, 2 linking, 3 link animation, 4 opening animation
    static int updateTreasureBoxes() {
        if (boxStep == 0) {
            int inputState = Painter.getInputState();
            boolean trigger = false;
            if (inputState == 0) {
                if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1,  boxRects[0][0], boxRects[0][1], boxRects[0][2], boxRects[0][3])) {
                    Painter.resetInput();
                    selectedBox = 0;
                    scriptAPI.api.ScriptSystem.clearKeys();
                } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1,  boxRects[1][0], boxRects[1][1], boxRects[1][2], boxRects[1][3])) {
                    Painter.resetInput();
                    selectedBox = 1;
                    scriptAPI.api.ScriptSystem.clearKeys();
                } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1,  boxRects[2][0], boxRects[2][1], boxRects[2][2], boxRects[2][3])) {
                    Painter.resetInput();
                    selectedBox = 2;
                    scriptAPI.api.ScriptSystem.clearKeys();
                }
                if (scriptAPI.api.ScriptSystem.isKeyPressed(4) || scriptAPI.api.ScriptSystem.isKeyPressed(1)) {
                    if (selectedBox != 0) {
                        selectedBox--;
                    } else {
                        selectedBox = 2;
                    }
                    scriptAPI.api.ScriptSystem.clearKeys();
                } else if (scriptAPI.api.ScriptSystem.isKeyPressed(8) || scriptAPI.api.ScriptSystem.isKeyPressed(2)) {
                    if (selectedBox != 2) {
                        selectedBox++;
                    } else {
                        selectedBox = 0;
                    }
                    scriptAPI.api.ScriptSystem.clearKeys();
                } else if (scriptAPI.api.ScriptSystem.isKeyPressed(65536)) {
                    trigger = true;
                    scriptAPI.api.ScriptSystem.clearKeys();
                }
            }
            if (inputState == 2 || trigger) {
                boxStep = 1;
                openTime = SceneManager.getTimeMillis();
                requestFbResult(selectedBox);
            }
        } else {
            if (boxStep == 1) {
                // If no result arrives within 30 seconds, the picker resets and shows a failure
                // toast, so the player can choose again.
                if (SceneManager.getTimeMillis() - openTime >= 30000L) {
                    boxStep = 0;
                    Painter.showToast(TextLoader.getText(1159, "di_\u63d0\u793a\u5b9d\u7bb1\u5931\u8d25", (String[][]) null));
                    Painter.clearPopup();
                    initTreasureBoxes();
                }
                Painter.flush();
            } else if (boxStep == 2) {
                // boxOrder holds the boxes that open. With three, two links are drawn, between
                // boxes 0 and 1 and between boxes 1 and 2. With two, a single link is drawn only
                // when they are next to each other. With one or none, the code goes straight to
                // opening.
                if (boxOrder.length > 2) {
                    int baseY = boxRects[0][1] + scriptAPI.api.ScriptResourceApi.getImageHeight(3702, 0) / 2 + 13;

                    scriptAPI.api.ScriptResourceApi.createSprite("liansuo0", 3702, boxRects[0][0] + 35, baseY);
                    scriptAPI.api.ScriptResourceApi.setSpritePosition("liansuo0", 2, 2);
                    scriptAPI.api.ScriptResourceApi.createSprite("liansuo1", 3702, boxRects[1][0] + 35, baseY);
                    scriptAPI.api.ScriptResourceApi.setSpritePosition("liansuo1", 2, 2);
                    boxStep = 3;
                } else if (boxOrder.length == 2) {
                    int baseY = boxRects[0][1] + scriptAPI.api.ScriptResourceApi.getImageHeight(3702, 0) / 2 + 13;
                    // If the two boxes are 0 and 2, they aren't next to each other, so no link
                    // sprite is made. Step 3 then still waits on "liansuo0".
                    if ((boxOrder[0] == 0 && boxOrder[1] == 1)
                            || (boxOrder[0] == 1 && boxOrder[1] == 0)) {
                        scriptAPI.api.ScriptResourceApi.createSprite("liansuo0", 3702, boxRects[0][0] + 35, baseY);
                        scriptAPI.api.ScriptResourceApi.setSpritePosition("liansuo0", 2, 2);
                    } else if ((boxOrder[0] == 1 && boxOrder[1] == 2)
                            || (boxOrder[0] == 2 && boxOrder[1] == 1)) {
                        scriptAPI.api.ScriptResourceApi.createSprite("liansuo0", 3702, boxRects[1][0] + 35, baseY);
                        scriptAPI.api.ScriptResourceApi.setSpritePosition("liansuo0", 2, 2);
                    }
                    boxStep = 3;
                } else {
                    boxStep = 4;

                    for (int i = 0; i < boxOrder.length; i++) {
                        scriptAPI.api.ScriptResourceApi.setSpritePosition(
                                new StringBuilder().append("baoxiang").append(boxOrder[i])
                                        .toString(),
                                0, 0);
                    }
                }
            } else if (boxStep == 3) {
                if (scriptAPI.api.ScriptResourceApi.getLoadState("liansuo0") != 0) {
                    scriptAPI.api.ScriptResourceApi.removeSprite("liansuo0", false);
                    if (boxOrder.length > 2) {
                        scriptAPI.api.ScriptResourceApi.removeSprite("liansuo1", false);
                    }
                    for (int i = 0; i < boxOrder.length; i++) {
                        scriptAPI.api.ScriptResourceApi.setSpritePosition(
                                new StringBuilder().append("baoxiang").append(boxOrder[i])
                                        .toString(),
                                0, 0);
                    }
                    boxStep = 4;
                }

                scriptAPI.api.ScriptResourceApi.drawImage("liansuo0");
                scriptAPI.api.ScriptResourceApi.drawImage("liansuo1");
            } else if (boxStep == 4) {
                // The opening is done once the first opened box's sprite reports it has loaded, or
                // when its frame count reaches the last frame. Each opened box is then left on its
                // final frame.
                if (scriptAPI.api.ScriptResourceApi.getLoadState(
                        new StringBuilder().append("baoxiang").append(boxOrder[0]).toString()) != 0
                        || scriptAPI.api.ScriptResourceApi.getSpriteCount(
                        new StringBuilder().append("baoxiang").append(boxOrder[0]).toString()) == scriptAPI.api.ScriptResourceApi
                        .getSpriteValue(new StringBuilder().append("baoxiang").append(boxOrder[0])
                                .toString()) - 1) {
                    boxStep = 0;
                    for (int i = 0; i < boxOrder.length; i++) {
                        scriptAPI.api.ScriptResourceApi.setSpritePosition(
                                new StringBuilder().append("baoxiang").append(boxOrder[i])
                                        .toString(),
                                0, 0);
                        scriptAPI.api.ScriptResourceApi.setSpriteFrame(
                                new StringBuilder().append("baoxiang").append(boxOrder[i])
                                        .toString(),
                                0, scriptAPI.api.ScriptResourceApi.getSpriteValue(
                                        new StringBuilder().append("baoxiang").append(boxOrder[i])
                                                .toString())
                                        - 1,
                                false);
                    }
                    SceneManager.setScene(69);
                    if (boxMode == 3) {
                        setPhase((byte) 4);
                        advanceStep((byte) 0);
                    } else if (boxMode == 4 || boxMode == 5) {
                        for (int i = 0; i < boxOrder.length; i++) {
                            // In modes 4 and 5, the opened boxes are marked done before going back
                            // to the team step. Mode 3 moves on to the next phase instead.
                            boxDone[boxOrder[i]] = true;
                        }
                        copyerMode2 = 3;
                        layoutChests();
                    }
                }
            }
        }

        // All three boxes are drawn on every tick, whatever the step, so they stay visible during
        // waits and animations.
        for (int i = 0; i < boxRects.length; i++) {
            scriptAPI.api.ScriptResourceApi.drawImage(new StringBuilder().append("baoxiang").append(i).toString());
        }
        return -1;
    }
}
