package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.data.EquipTable;
import valneRen.data.GeneralCache;
import valneRen.data.PlayerAssets;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.SlotTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.LabelInputs;
import valneRen.net.PacketBuffer;

/**
 * Static state for the general panel. pendingAction drives both handleInput and draw, so a new
 * state needs a branch in each.
 */
public class ProfileSync {
    static byte[] tabFlags;
    static short[][] heroStats;
    static int pageIndex;
    static long fiefId;
    // current screen state of the general panel
    static byte pendingAction;
    /**
     * handleInput and draw compare pendingAction with literal numbers, not with these constants.
     * Several states in use (2, 5, 11, 14, 15, 17, 18, 20, 22, 23, 24, 26, 27, 30) have no named
     * constant.
     */
    static final byte STATE_MAIN = 0;
    static final byte STATE_LIST = 1;
    static final byte STATE_VIEW = 3;
    static final byte STATE_PREVIEW = 4;
    static final byte STATE_LOYALTY_INPUT = 6;
    static final byte STATE_RENAME = 7;
    static final byte STATE_EQUIP = 8;
    static final byte STATE_SKILL = 9;
    static final byte STATE_ATTRIBUTE = 10;
    static long loyaltyAmount;
    static int recruitIndex;
    static short[] leftActionRect;
    static short[] rightActionRect;
    public static short[] configValues;
    static final byte STATE_RENAME_DIALOG = 12;
    static final byte STATE_TROOP_INPUT = 13;
    static final byte STATE_FORMATION = 16;
    static final byte STATE_DISMISS_WAIT = 28;
    static final byte STATE_REINSTATE_CONFIRM = 29;
    static int selectedIndex;
    static int pointCursor;
    static int[] attributePoints;
    static short pointLimit;
    static int maxLoyaltyGain;
    static short[][][] buttonPositions;
    static short[][][] buttonFrames;
    static short[][] buttonTextIds;
    public static byte confirmState;
    public static short configShort;
    static long equipUid;
    static int equipSlot;
    static byte detailState;
    static long[] idList;
    static int troopSlot;
    public static final byte NO_VALUE = -1;
    static int pendingCommand;
    public static String[] generalNames;
    public static byte[] generalLevels;
    public static short[] generalIcons;
    public static byte[] generalGrades;
    public static short[] generalRanks;
    public static short[] attackVals;
    public static short[] defenseVals;
    public static short[] generalItemSlots;
    static byte listFilter;
    static byte cityKind;
    public static long[] generalIds;
    static String[] generalListNames;
    static short[] rowIcons;
    static long[] recruitIds;
    /**
     * Screen size is read once, when the class initializes.
     */
    static final int screenWidth = ScriptUtil.getScreenWidth();
    static final int screenHeight = ScriptUtil.getScreenHeight();
    /**
     * Scales with screen width. A width of 240 gives 3 and 480 gives 6, so popupWidth is 66 or 72.
     */
    static int unitSize = ProfileSync.screenWidth * 3 / 240;
    static int panelWidth = 0;
    static int panelHeight = 0;
    static int popupWidth2 = ProfileSync.unitSize * 2 + 40;
    static int popupWidth = ProfileSync.unitSize * 2 + 60;
    static byte lastMode = 0;
    public static boolean dirty = false;
    static String[] buttonNames = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
    static short[] buttonBoundsA = new short[4];
    static short[] buttonBoundsB = new short[4];
    static short[] buttonBoundsC = new short[4];
    static int pendingPoints = 0;
    static String hintText = "";
    static int hoverIndex = 0;
    public static boolean payPromptShown = false;
    public static boolean payDialogOpen = false;

    /**
     * Mode 0 renames the selected general and mode 1 the role. Other modes draw no background and
     * no old-name line. hoverIndex 0 is the input box, and 1 and 2 are the two buttons.
     */
    static void drawNamePanel(int mode) {
        if (mode == 0) {
            Palette.drawBackground((short) 2757);
        } else if (mode == 1) {
            Palette.drawBackground((short) 3672);
        }
        // Centers a four-line block: a height of 320 with a line height of 20 gives (320 - 80) / 2
        // = 120.
        int textY = (screenHeight - ScriptGraphics.getLineHeight() * 4) / 2;
        Painter.drawFrame(5, Painter.panelX + 5, Painter.panelY + 5, panelWidth, panelHeight);
        String newTitle = TextLoader.getText(1797, "di_\u6807\u9898\u65b0\u540d\u5b57", (String[][]) null);
        String oldTitle = TextLoader.getText(719, "di_\u539f\u540d\u5b57", (String[][]) null);
        if (mode == 0) {
            Painter.drawText(oldTitle + generalListNames[selectedIndex], Painter.panelX + 5 + unitSize * 2, textY, 0, Palette.textColors[2]);
        } else if (mode == 1) {
            Painter.drawText(oldTitle + Role.getName(), Painter.panelX + 5 + unitSize * 2, textY, 0, Palette.textColors[2]);
        }
        Painter.drawText(newTitle, Painter.panelX + 5 + unitSize * 2, ScriptGraphics.getLineHeight() + textY, 0, Palette.textColors[2]);
        // The box takes three quarters of the width left after the label. A panel of 200 with a
        // label of 60 gives 105.
        Painter.drawInputBox(Painter.panelX + 5 + unitSize * 2 + ScriptGraphics.getTextWidth(newTitle),
                ScriptGraphics.getLineHeight() + textY, (panelWidth - ScriptGraphics.getTextWidth(newTitle)) * 3 / 4,
                ScriptGraphics.getLineHeight(), hintText, hoverIndex == 0);
        Painter.drawOptionRow(buttonPositions[1][0][0], buttonPositions[1][0][1], 8,
                buttonFrames[1][0][0], buttonTextIds[1][0], hoverIndex == 1);
        Painter.drawOptionRow(buttonPositions[2][0][0], buttonPositions[2][0][1], 8,
                buttonFrames[2][0][0], buttonTextIds[2][0], hoverIndex == 2);
    }

    /**
     * index addresses the parallel general arrays, so all of them must be filled to at least index
     * + 1.
     */
    static void drawGeneralInfo(int index, int x, int y, int w, int h) {
        short imageId = generalIcons[index];
        int imgW = ScriptResourceApi.getImageWidth(imageId, 0);
        int imgH = ScriptResourceApi.getImageHeight(imageId, 0);
        int imageX = x + 10;
        ScriptResourceApi.drawImage(imageId, imageX, (h - imgH) / 2 + y, 0);
        // Text starts 20 pixels right of the portrait, which is itself 10 pixels in from x.
        int textX = imageX + (imgW + 20);
        Painter.drawText(generalNames[index] + "(" + generalLevels[index] + TextLoader.getText(1586, "di_\u7ea7", (String[][]) null) + generalRanks[index]
                + TextLoader.getText(2596, "di_\u661f", (String[][]) null) + GeneralCache.getGradeName(generalGrades[index]) + ")", textX,
                (h - Palette.lineGap * 2 - 6) / 2 + y, 0, 3381657);
        int statY = y + ((h - Palette.lineGap * 2) / 2 + Palette.lineGap + 3);
        int iconW = ScriptResourceApi.getImageWidth(2013, 0);
        ScriptResourceApi.getImageHeight(2013, 0);
        short[] images = {2013, 2012, 2014};
        String[] texts = {": " + attackVals[index], ": " + defenseVals[index], ": " + generalItemSlots[index]};
        for (int i = 0; i < images.length; i++) {
            ScriptResourceApi.drawImage(images[i], textX, statY, 0);
            // Each stat advances by the icon width of image 2013, plus 5, plus its text width,
            // plus 5. All three icons are assumed to share that width.
            int valueX = textX + (iconW + 5);
            Painter.drawText(texts[i], valueX, statY - 1, 0, Palette.textColors[2]);
            textX = valueX + (ScriptGraphics.getTextWidth(texts[i]) + 5);
        }
    }

    /**
     * The bytes are taken before the named output is closed. sendDismiss uses the same output name
     * with packet 4644, so the two must not run interleaved.
     */
    static void sendReinstate(long generalId) {
        DataStore.openOutput("generalAddPoint");
        DataStore.writeLong("generalAddPoint", generalId);
        byte[] data = DataStore.getOutputBytes("generalAddPoint");
        DataStore.closeOutput("generalAddPoint");
        PacketBuffer.sendPacket((short) 4684, data);
    }

    /**
     * The reads follow the response layout: result byte, role block, then the general id.
     * Reordering them shifts every later field.
     */
    public static void applyAddResult(String responseKey) {
        byte code = DataStore.readByte(responseKey);
        RoleTable.loadRoles(responseKey);
        if (code == 0) {
            // The cache is updated only when the general is already in list 0. Otherwise the rest
            // of the response is not read.
            if (GeneralCache.indexOf(0, DataStore.readLong(responseKey)) >= 0) {
                GeneralCache.updateFromResponse(0, responseKey);
            }
            Painter.dialogShown = false;
        } else {
            Painter.showMessage(TextLoader.getText(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", (String[][]) null));
        }
        // Both branches reload lastMode. A returnMode of 1 also puts the panel back in the detail
        // state.
        if (StatePanel.returnMode == 1) {
            pendingAction = 2;
            loadPageData(lastMode);
        } else {
            loadPageData(lastMode);
        }
    }

    /**
     * Read-and-clear: returns true at most once per markDirty.
     */
    public static boolean takeDirtyFlag() {
        boolean result = false;
        if (dirty) {
            dirty = false;
            result = true;
        }
        return result;
    }

    public static void markDirty() {
        dirty = true;
    }

    /**
     * Action 0 opens the slot popup, 1 lists items for equipSlot, and 2 opens the detail view. Any
     * other value is stored but opens nothing.
     */
    public static void openEquipAction(int action) {
        detailState = (byte) action;
        if (detailState == 0) {
            detailState = 0;
            // -1 means the slot is empty, so only "equip" is offered
            if (equipUid == -1L) {
                showEquipPopup(0);
            } else {
                showEquipPopup(1);
            }
        } else if (detailState == 2) {
            openEquipDetail();
        } else if (detailState == 1) {
            // idList is refreshed before the list opens, so the list reflects the current slot.
            idList = EquipTable.listIds(1, equipSlot);
            openEquipList();
        }
    }

    static void sendDismiss(long generalId) {
        DataStore.openOutput("generalAddPoint");
        DataStore.writeLong("generalAddPoint", generalId);
        byte[] data = DataStore.getOutputBytes("generalAddPoint");
        DataStore.closeOutput("generalAddPoint");
        PacketBuffer.sendPacket((short) 4644, data);
    }

    /**
     * Layout: result byte, role block, general id, then two shorts (status, then status time). The
     * two shorts are read only when the general is cached.
     */
    public static void applyUpdateResult(String responseKey) {
        byte code = DataStore.readByte(responseKey);
        RoleTable.loadRoles(responseKey);
        if (code == 0) {
            int index = GeneralCache.indexOf(0, DataStore.readLong(responseKey));
            if (index >= 0) {
                GeneralCache.setStatus(0, index, DataStore.readShort(responseKey));
                GeneralCache.setStatusTime(0, index, DataStore.readShort(responseKey));
            }
            Painter.dialogShown = false;
            loadPageData(lastMode);
            markDirty();
        } else {
            Painter.setItemRows(panelTitles, panelBounds, unitSize);
            Painter.showMessage(TextLoader.getText(1339, "di_\u63d0\u793a\u589e\u52a0\u5931\u8d25", (String[][]) null));
            pendingAction = 2;
            setListSort((byte) 0);
            initDetailButtons();
            resetDetailFocus();
        }
    }

    /**
     * Dispatches one frame of input on pendingAction. Most paths return -1. Sending a recruit
     * request or refusing an unusable selection returns 0, and sub-page results are passed up.
     */
    public static int handleInput() {
        int result;
        // The list state and states 17, 12, 26, 24 and 30 are handled before the selection guard
        // below, because they do not need a selected general.
        if (pendingAction == 1) {
            if (Painter.dialogShown) {
                if (Painter.pollDialogResult() >= 0) {
                    Painter.setDialogShown(false);
                }
                result = -1;
            } else {
                result = handleListInput();
            }
        } else {
            // Recruiting returns 0 right after sending, so no other state handling runs this
            // frame.
            if (pendingAction == 17) {
                String[] commands = {"comGeneral_recruit", "comGeneral_return"};
                String command = getSelectedCommand();
                if (command.equals(commands[0])) {
                    Painter.dialogShown = true;
                    Painter.showLoading(TextLoader.getText(1194, "di_\u8054\u7f51\u62db\u52df\u5c06\u9886", (String[][]) null));
                    sendRecruit(fiefId, recruitIds[recruitIndex]);
                    return 0;
                }
                if (command.equals(commands[1])) {
                    pendingAction = 1;
                    showGeneralList();
                } else if (command.equals("")) {}
            } else if (pendingAction == 12) {
                if (StatePanel.handleRenameDialog() == 0) {
                    // A lastCommand of 4635 returns to the list. Anything else goes back to the
                    // detail view and applies the chosen label only when it is positive.
                    if (StatePanel.lastCommand == 4635) {
                        pendingAction = 1;
                    } else {
                        Painter.setItemRows(panelTitles, panelBounds, unitSize);
                        pendingAction = 2;
                        int label = LabelInputs.getValue("general_labelname");
                        setListSort((byte) 0);
                        initDetailButtons();
                        if (label > 0) {
                            applyLabel(label);
                        }
                    }
                }
            } else {
                if (pendingAction == 26) {
                    return handleTransferPage();
                }
                if (pendingAction == 24) {
                    return handleFatePage();
                }
                if (pendingAction == 30) {
                    // A nonzero result from the soul page is passed up unchanged. Zero returns to
                    // the general list.
                    result = handleSoulPage();
                    if (result != 0) {
                        return result;
                    }
                    pendingAction = 1;
                    showGeneralList();
                } else {
                    // && binds tighter than ||, so the time check applies only to status 9. Input
                    // is refused with 0 when nothing is selected, the status is negative, or the
                    // status is 9 with a time of 0 or less.
                    if (selectedIndex < 0 || getSelectedStatus() < 0 || getSelectedStatus() == 9
                            && GeneralCache.getStatusTime(0, GeneralCache.indexOf(0, generalIds[selectedIndex])) <= 0L) {
                        return 0;
                    }
                    // The selected general is refreshed before the status 3 check, so the check
                    // sees current data.
                    updateSelectedGeneral();
                    // Status 3 blocks every further action on this general.
                    if (getSelectedStatus() == 3) {
                        markDirty();
                        Painter.showMessage(TextLoader.getText(1195, "di_\u63d0\u793a\u5c06\u9886\u88ab\u4fd8", (String[][]) null));
                        return -1;
                    }
                    if (pendingAction == 0) {
                        return handleMainInput();
                    }
                    if (pendingAction == 2) {
                        // Order matters here. The open pay dialog comes first, then the prompt
                        // offering it, then any other dialog, and only then detail input, so a
                        // dialog always swallows the keypress.
                        if (payPromptShown && payDialogOpen) {
                            if (StatePanel.handlePayDialog() >= 0) {
                                payPromptShown = false;
                                payDialogOpen = false;
                                Painter.setDialogShown(false);
                            }
                            return -1;
                        }
                        if (Painter.dialogShown && payPromptShown) {
                            int choice = Painter.pollDialogResult();
                            // Choice 0 swaps the prompt for pay dialog 286. Choice 1 clears both
                            // pay flags.
                            if (choice == 0) {
                                payDialogOpen = true;
                                Painter.setDialogShown(false);
                                StatePanel.openPayDialog(286);
                                return -1;
                            }
                            if (choice == 1) {
                                payPromptShown = false;
                                payDialogOpen = false;
                                Painter.setDialogShown(false);
                            }
                            return -1;
                        }
                        if (Painter.dialogShown) {
                            if (Painter.pollDialogResult() >= 0) {
                                Painter.setDialogShown(false);
                            }
                            return -1;
                        }
                        return handleDetailInput();
                    }
                    if (pendingAction == 6) {
                        long value = NumberInput.pollValue();
                        // -100 means the input was cancelled
                        if (value == -100L) {
                            pendingAction = 2;
                        } else if (value >= 0L) {
                            // The entered amount is capped: input 50 with maxLoyaltyGain 30 sends
                            // 30. Negative values other than -100 are ignored, so the input stays
                            // open.
                            loyaltyAmount = value > maxLoyaltyGain ? maxLoyaltyGain : value;
                            openLoyaltyPayChoice();
                            pendingAction = 22;
                        }
                    } else if (pendingAction == 22) {
                        // confirmState -1 means the payment kind is still being chosen. 0 (copper)
                        // or 1 (gold) means a confirm dialog is up, and that value is sent as the
                        // payment kind.
                        if (confirmState == -1) {
                            int choice = handleLoyaltyPayChoice();
                            if (choice == 0) {
                                pendingAction = 2;
                            } else if (choice == 1) {
                                int index = GeneralCache.indexOf(cityKind, generalIds[selectedIndex]);
                                String name = GeneralCache.getName(cityKind, index);
                                int cost = GeneralCache.getLoyaltyCost(cityKind, index, (int) loyaltyAmount);
                                // The balance must exceed the cost. An equal balance takes the
                                // shortfall branch below.
                                if (Role.getCoin() > cost) {
                                    confirmState = 0;
                                    Painter.showDialog(TextLoader.getText(1196, "re_\u63d0\u793a\u94dc\u94b1\u63d0\u5fe0",
                                            new String[][]{{"\u6570\u91cf", "" + cost}, {"\u5c06\u9886\u540d", name},
                                            {"\u6570\u91cf1", "" + loyaltyAmount}}), 0);
                                } else {
                                    // On a shortfall the panel drops back to the detail state with
                                    // the dialog flagged as shown. The detail branch then polls
                                    // and closes the message.
                                    confirmState = -1;
                                    pendingAction = 2;
                                    Painter.setDialogShown(true);
                                    Painter.showDialog(TextLoader.getText(1197, "re_\u63d0\u793a\u82b1\u8d39\u94dc\u94b1",
                                            new String[][]{{"\u5c06\u9886\u540d", name}, {"\u6570\u91cf", "" + loyaltyAmount},
                                            {"\u6570\u91cf1", "" + cost}}), 1);
                                }
                            } else if (choice == 2) {
                                int index = GeneralCache.indexOf(cityKind, generalIds[selectedIndex]);
                                String name = GeneralCache.getName(cityKind, index);
                                int cost = GeneralCache.getLoyaltyCost(cityKind, index, (int) loyaltyAmount);
                                // gold price is the copper cost in units of 10000, rounded up, at least 1
                                int wholeUnits = cost / 10000;
                                // For example, a cost of 25000 gives 2 whole units plus 1 for the
                                // remainder, so 3. A cost of 20000 gives 2, and a cost of 0 gives
                                // 0, which the next check raises to 1.
                                int goldCost = (cost % 10000 > 0 ? 1 : 0) + wholeUnits;
                                if (goldCost <= 0) {
                                    goldCost = 1;
                                }
                                // Same strict rule as the copper check: gold equal to goldCost is
                                // treated as too little.
                                if (PlayerAssets.getGold() > goldCost) {
                                    confirmState = 1;
                                    Painter.showDialog(TextLoader.getText(1198, "re_\u63d0\u793a\u9ec4\u91d1\u63d0\u5fe0",
                                            new String[][]{{"\u6570\u91cf", "" + goldCost}, {"\u5c06\u9886\u540d", name},
                                            {"\u6570\u91cf1", "" + loyaltyAmount}}), 0);
                                } else {
                                    confirmState = -1;
                                    pendingAction = 2;
                                    Painter.setDialogShown(true);
                                    Painter.showDialog(TextLoader.getText(1199, "re_\u63d0\u793a\u82b1\u8d39\u9ec4\u91d1",
                                            new String[][]{{"\u5c06\u9886\u540d", name}, {"\u6570\u91cf", "" + loyaltyAmount},
                                            {"\u6570\u91cf1", "" + goldCost}}), 1);
                                }
                            }
                        } else {
                            // Choice 0 sends the request and leaves pendingAction at 22. Choice 1
                            // goes back to the amount input.
                            int choice = Painter.pollDialogResult();
                            if (choice == 0) {
                                sendAddLoyalty(generalIds[selectedIndex], 0, (int) loyaltyAmount, confirmState);
                                Painter.showLoading(TextLoader.getText(1200, "di_\u8054\u7f51\u589e\u52a0\u5fe0\u8bda",
                                        (String[][]) null));
                            } else if (choice == 1) {
                                pendingAction = 6;
                            }
                        }
                    } else {
                        if (pendingAction == 7) {
                            return handleRenameInput(0);
                        }
                        if (pendingAction == 8) {
                            handleEquipPage();
                        } else if (pendingAction == 9) {
                            handleSkillPage();
                        } else if (pendingAction == 10) {
                            if (Painter.dialogShown) {
                                if (Painter.pollDialogResult() >= 0) {
                                    Painter.setDialogShown(false);
                                }
                                return -1;
                            }
                            handleAttributePage();
                        } else if (pendingAction == 11) {
                            // The dismiss flow takes two confirms. State 11 leads to state 27,
                            // where focus starts on option 1, the choice that returns to the
                            // detail view.
                            int choice = Painter.pollDialogResult();
                            if (choice == 0) {
                                pendingAction = 27;
                                Painter.showDialog(TextLoader.getText(1201, "di_\u63d0\u793a\u89e3\u96c7\u5c06\u9886",
                                        (String[][]) null), 0);
                                ItemGroups.selectItem(Painter.dialogGroup, 1);
                            } else if (choice == 1) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 13) {
                            long value = NumberInput.pollValue();
                            // -100 cancels the input, as in the loyalty amount state.
                            if (value == -100L) {
                                pendingAction = 2;
                            } else if (value >= 0L) {
                                sendAdjustTroops(generalIds[selectedIndex], 0, troopSlot, (int) value);
                                Painter.showLoading(TextLoader.getText(1202, "di_\u8054\u7f51\u8c03\u6574\u5175\u529b",
                                        (String[][]) null));
                            }
                        } else if (pendingAction == 14) {
                            int choice = Painter.pollDialogResult();
                            if (choice == 1) {
                                pendingAction = 2;
                            } else if (choice == 0) {
                                // The cursor maps to an attribute slot in steps of two: cursor 3
                                // goes to slot 0, 5 to slot 1 and 7 to slot 2. Pending points are
                                // folded in and cleared before all three totals are sent.
                                attributePoints[(pointCursor - 3) / 2] += pendingPoints;
                                pendingPoints = 0;
                                sendAddPoints(generalIds[selectedIndex], attributePoints[0], attributePoints[1], attributePoints[2]);
                                Painter.showLoading(TextLoader.getText(1203, "di_\u8054\u7f51\u5c06\u9886\u52a0\u70b9",
                                        (String[][]) null));
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 15) {
                            if (handleTrainPage() == 0) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 16) {
                            if (handleFormationPage() == 0) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 18) {
                            if (handleProducePage() == 0) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 20) {
                            int choice = Painter.pollDialogResult();
                            if (choice == 0) {
                                GeneralCommands.sendRecall(0, new long[]{generalIds[selectedIndex]});
                                Painter.showLoading(TextLoader.getText(1204, "di_\u8054\u7f51\u53ec\u56de\u5c06\u9886",
                                        (String[][]) null));
                                pendingAction = 2;
                            } else if (choice == 1) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 23) {
                            if (handleStarPage() == 0) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 27) {
                            int choice = Painter.pollDialogResult();
                            if (choice == 0) {
                                sendDismiss(generalIds[selectedIndex]);
                                Painter.showLoading(TextLoader.getText(1205, "di_\u8054\u7f51\u89e3\u96c7\u5c06\u9886",
                                        (String[][]) null));
                            } else if (choice == 1) {
                                pendingAction = 2;
                            }
                        } else if (pendingAction == 29) {
                            int choice = Painter.pollDialogResult();
                            if (choice == 0) {
                                sendReinstate(generalIds[selectedIndex]);
                                Painter.showLoading("\u6b63\u5728\u8bf7\u6c42\u5c06\u9886\u590d\u804c...");
                            } else if (choice == 1) {
                                pendingAction = 2;
                            }
                        }
                    }
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Mode 0 builds the empty-slot popup, and any other mode builds the popup for an occupied
     * slot. Each row is measureRows(7) + 10 tall: a result of 20 gives rows of 30 and a mode 0
     * height of 60.
     */
    static void showEquipPopup(int mode) {
        int rowHeight = Painter.measureRows(7);
        int height;
        if (mode == 0) {
            rowHeight += 10;
            height = rowHeight * 2;
        } else {
            rowHeight += 10;
            height = rowHeight * 4;
        }
        int width = ProfileSync.popupWidth;
        // The old group is removed first, so reopening rebuilds the popup instead of adding to it.
        // Items are added only when addMenuGroup returns 0.
        ItemGroups.removeGroup("equippop", true);
        // Centered on screen: on 240 by 320 with a popup of 66 by 60, the origin is (87, 130).
        if (ItemGroups.addMenuGroup("equippop", (screenWidth - width) / 2, (screenHeight - height) / 2, width, height) == 0) {
            if (mode == 0) {
                CommandBuffer.addCommandWithText("equippop_equip", 8, 2967, 2967, "\u88c5\u5907", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_return", 8, 2938, 2938, "", ProfileSync.popupWidth);
                ItemGroups.addItem("equippop", "equippop_equip");
                ItemGroups.addItem("equippop", "equippop_return");
            } else {
                CommandBuffer.addCommandWithText("equippop_change", 8, 2923, 2923, "\u66f4\u6362", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_stronger", 8, 2965, 2965, "\u5f3a\u5316", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_lianhun", 8, 12128, 12088, "\u70bc\u9b42", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_dropoff", 8, 2966, 2966, "\u5378\u8f7d", ProfileSync.popupWidth);
                CommandBuffer.addCommandWithText("equippop_return", 8, 2938, 2938, "", ProfileSync.popupWidth);
                ItemGroups.addItem("equippop", "equippop_change");
                ItemGroups.addItem("equippop", "equippop_stronger");
                ItemGroups.addItem("equippop", "equippop_lianhun");
                ItemGroups.addItem("equippop", "equippop_dropoff");
                ItemGroups.addItem("equippop", "equippop_return");
            }
        }
    }

    /**
     * The payload is only the general id.
     */
    public static void sendEquipInfo(long generalId) {
        DataStore.openOutput("reqGeneralEquipInfo");
        DataStore.writeLong("reqGeneralEquipInfo", generalId);
        byte[] data = DataStore.getOutputBytes("reqGeneralEquipInfo");
        DataStore.closeOutput("reqGeneralEquipInfo");
        PacketBuffer.sendPacket((short) 4688, data);
    }

    /**
     * Read order: result byte, cache entry, general id, tag byte, extra int, and then the role
     * block at the end. Every result code reloads the page and returns to the detail state.
     */
    public static void onRecruitResult(String responseKey) {
        Painter.setItemRows(panelTitles, panelBounds, unitSize);
        byte code = DataStore.readByte(responseKey);
        if (code == 0) {
            GeneralCache.updateFromResponse(0, responseKey);
            long key = GeneralCache.getEntryKey(0, GeneralCache.indexOf(0, DataStore.readLong(responseKey)));
            SlotTable.setTag(key, DataStore.readByte(responseKey));
            SlotTable.setExtra(key, DataStore.readInt(responseKey));
            Painter.dialogShown = false;
        } else if (code == 2) {
            // Code 2 removes the entry named in the response from list 0.
            GeneralCache.removeFromResponse(0, responseKey);
            Painter.showMessage(TextLoader.getText(1340, "di_\u63d0\u793a\u83b7\u5c06\u5931\u8d25", (String[][]) null));
        } else {
            Painter.showMessage(TextLoader.getText(1341, "di_\u63d0\u793a\u6d17\u70b9\u5931\u8d25", (String[][]) null));
        }
        RoleTable.loadRoles(responseKey);
        loadPageData(lastMode);
        pendingAction = 2;
        setListSort((byte) 0);
        initDetailButtons();
        resetDetailFocus();
    }

    /**
     * Mirrors the states of handleInput. State 5, and any state without a branch, draws only the
     * background gradient.
     */
    public static void draw() {
        if (Palette.gradientEnabled) {
            ScriptGraphics.fillGradient(Palette.gradientColors[Palette.getSkinIndex()][0], Palette.gradientColors[Palette.getSkinIndex()][1],
                    0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        }
        if (pendingAction == 0) {
            drawMainView();
        } else if (pendingAction == 1) {
            drawGeneralList();
        } else if (pendingAction == 2) {
            // The pay dialog replaces the detail view under the same two-flag condition that
            // handleInput uses.
            if (payPromptShown && payDialogOpen) {
                StatePanel.drawPayDialog();
            } else {
                drawDetail();
            }
        } else if (pendingAction != 5) {
            if (pendingAction == 6) {
                NumberInput.draw();
            } else if (pendingAction == 7) {
                drawNamePanel(0);
            } else if (pendingAction == 8) {
                drawEquipPage();
            } else if (pendingAction == 9) {
                drawSkillPage();
            } else if (pendingAction == 10) {
                drawAttributePage();
            } else if (pendingAction == 11) {
                Painter.drawDialog();
            } else if (pendingAction == 12) {
                StatePanel.drawRenameDialog();
            } else if (pendingAction == 13) {
                NumberInput.draw();
            } else if (pendingAction == 22) {
                // Same split as in handleInput: -1 shows the payment choice, any other value the
                // confirm dialog.
                if (confirmState == -1) {
                    drawLoyaltyPayChoice();
                } else {
                    Painter.drawDialog();
                }
            } else if (pendingAction == 15) {
                drawTrainPage();
            } else if (pendingAction == 16) {
                drawFormationPage();
            } else if (pendingAction == 17) {
                drawRecruitMenu();
            } else if (pendingAction == 18) {
                drawProducePage();
            } else if (pendingAction == 20) {
                Painter.drawDialog();
            } else if (pendingAction == 14) {
                Painter.drawDialog();
            } else if (pendingAction == 23) {
                drawStarPage();
            } else if (pendingAction == 24) {
                drawFatePage();
            } else if (pendingAction == 26) {
                drawTransferPage();
            } else if (pendingAction == 27) {
                Painter.drawDialog();
            } else if (pendingAction == 29) {
                Painter.drawDialog();
            } else if (pendingAction == 30) {
                drawSoulPage();
            }
        }
    }

    /**
     * Same layout as sendEquipInfo, under its own output name and packet 4704.
     */
    public static void sendSkillInfo(long generalId) {
        DataStore.openOutput("reqGeneralSkillInfo");
        DataStore.writeLong("reqGeneralSkillInfo", generalId);
        byte[] data = DataStore.getOutputBytes("reqGeneralSkillInfo");
        DataStore.closeOutput("reqGeneralSkillInfo");
        PacketBuffer.sendPacket((short) 4704, data);
    }
}
