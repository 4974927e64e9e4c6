/*
 * Runs a modal refining screen for one equipment item. The player locks some of the item's
 * attribute lines, chooses normal or advanced refining, and sends the request to the server. The
 * host calls open first, then tick once per frame for input and state changes and refresh to
 * paint; tick returns 0 when the page should close and -1 otherwise. Server replies arrive through
 * loadConfig, setItemData and setSearchData. Each reads a DataStore stream under a key and sets a
 * timestamp that tick or isLoadDone polls to leave a waiting state. All state is static, so the
 * page holds a single item at a time, and prepareLayout must build the rectangles before
 * handleInput or draw runs.
 */
package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.data.GeneralCache;
import valneRen.data.PageData2;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.data.UnitStats;
import valneRen.data.UserSession;
import valneRen.game.comUI.ListManager;

public class EquipLianhunPage {
    /**
     * Control whose press delay is running (one of the OPTION_ values below), or -1 when none;
     * draw highlights it and the second phase of handleInput acts on it.
     */
    private static int selectedOption = -1;
    /**
     * Hit-test order in handleInput: the three bottom buttons, then goldRect, costRect, normalRect
     * and advancedRect, which map to OPTION_NORMAL through OPTION_SET_ADVANCED in that order.
     */
    private static int OPTION_SLOT1 = 0;
    private static int OPTION_SLOT2 = 1;
    private static int OPTION_SLOT3 = 2;
    private static int OPTION_NORMAL = 3;
    private static int OPTION_ADVANCED = 4;
    private static int OPTION_RESET = 5;
    private static int OPTION_SET_ADVANCED = 6;

    /**
     * Rectangles are {x, y, width, height}: backRect is the body panel, frameRect the item header
     * box, and textRect the description area to the right of the icon.
     */
    private static short[] backRect;
    private static short[] frameRect;
    private static short[] textRect;

    /**
     * Attribute line texts parsed by buildOptionList, parallel to itemLevels, selectedFlags and
     * the list rows.
     */
    private static String[] itemNames;

    /**
     * Level prefix of each line; an unlocked line at or above minLevel triggers a confirmation
     * before refining.
     */
    private static byte[] itemLevels;

    /**
     * selectedFlags marks locked lines by row. keptNames holds the locked line texts so locks
     * carry over when buildOptionList reparses the lines after a refine reply.
     */
    private static boolean[] selectedFlags;
    private static String[] keptNames;

    private static final String listId = "equipLianhunList";
    /**
     * targetId is the material consumed by refining, neededCount how many are needed, and goldCost
     * the gold for advanced refining; prepareLayout sets all three.
     */
    private static int targetId;
    private static int neededCount;
    private static int goldCost;

    private static long lastSendTime;
    /**
     * Cleared by sendStartRequest and set by loadConfig; STATE_INIT waits for it to become
     * positive.
     */
    private static long loadStartTime;
    private static long requestSentTime;
    /**
     * Stays 0 from sendRefine until setItemData stores the reply, which lets STATE_WAIT finish.
     */
    private static long replyWaitStart;
    private static int searchCount;
    private static String searchText;

    /**
     * state holds the STATE_ values; remoteState is the step inside STATE_RESULT: 0 while waiting
     * for the server, 1 while the illustration runs.
     */
    private static int state;
    private static int remoteState;

    /**
     * Name received by setSearchData and passed to AllyPanel.showIllustration; once it is set,
     * later visits skip the server request.
     */
    private static String pendingName;
    private static final int STATE_INIT = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_WAIT = 2;
    private static final int STATE_RESULT = 3;
    private static final int STATE_CLOSED = 4;
    /**
     * Identify the item being refined; both are sent with each refine request.
     */
    private static long itemId;
    private static long itemKey;
    /**
     * Filled by loadConfig. baseAttack, levelFactor and ratioFactor are scaled by 1/10000 in
     * prepareLayout; advancedItemId is the item consumed per locked line; costPerItem is the
     * amount per lock; minLevel is the threshold for the unlocked-line warning.
     */
    private static int baseAttack;
    private static int levelFactor;
    private static int ratioFactor;
    private static short advancedItemId;
    private static int costPerItem;
    private static int minLevel;
    /**
     * 1 while the unlocked-high-level confirmation is up; handleInput then only feeds that dialog.
     */
    private static int promptState;
    private static short[] listRect;
    private static short[] panelRect;
    /**
     * Button rectangles carry a fifth value, the frame style passed to drawCenteredFrame.
     */
    private static short[] slot1Rect;
    private static short[] slot2Rect;
    private static short[] slot3Rect;
    /**
     * goldRect and costRect carry two image ids after the rectangle: the first is drawn while the
     * button is pressed, the second otherwise.
     */
    private static short[] goldRect;
    private static short[] costRect;
    /**
     * 0 for normal refining, 1 for advanced refining, which also checks goldCost; sendRefine sends
     * it as the level byte.
     */
    private static int advancedFlag;

    /**
     * Checkbox positions for the normal and advanced refining choices.
     */
    private static short[] normalRect;
    private static short[] advancedRect;

    /**
     * Advances the page once per frame. In STATE_INIT, a result from the loading tip closes the
     * page (returns 0). In STATE_WAIT and STATE_RESULT, a tip result instead returns to
     * STATE_READY, so abandoning a wait keeps the page open.
     */
    public static int tick() {
        if(state == STATE_INIT) {
            if(TipDialog.processTip() >= 0) {
                return 0;
            }

            // loadConfig sets loadStartTime when the configuration reply arrives.
            if(loadStartTime > 0) {
                prepareLayout();
                state = STATE_READY;
            }
        } else if(state == STATE_READY) {
            int result = handleInput();
            if(result == 0) {
                return 0;
            }

            // Confirmed refine: send the current locks and mode, then wait in STATE_WAIT for
            // setItemData.
            if(result == 1) {
                sendRefine(itemId, itemKey, advancedFlag, selectedFlags);
                TipDialog.showTipAndActivate(TextLoader.getText(2638, "di_联网炼魂中", null));
                TipDialog.setActive(false);
                TipDialog.setTipVisible(false);
                state = STATE_WAIT;
                return -1;
            }

            // Result 2 opens the illustration, loading its name from the server first if needed.
            if(result == 2) {
                startLoad();
                state = STATE_RESULT;
                return -1;
            }

            // Results 3 and 4 open the source view for the refining material and the lock item;
            // STATE_CLOSED runs that view until checkReturnCode returns 0.
            if(result == 3) {
                short[] levelValues = UnitStats.getLevelValuesAlt(itemId);
                if(levelValues != null) {
                    sendPacket(levelValues[0]);
                    state = STATE_CLOSED;
                }
                return -1;
            }

            if(result == 4) {
                sendPacket(advancedItemId);
                state = STATE_CLOSED;
            }
        } else if(state == STATE_WAIT) {
            if(TipDialog.processTip() >= 0) {
                state = STATE_READY;
                return -1;
            }

            // Once setItemData stores the reply, its message is shown and the attribute lines are
            // reparsed, keeping locks by line text.
            if(replyWaitStart > 0) {
                TipDialog.showTip(searchText);
                buildOptionList();
                state = STATE_READY;
            }
        } else if(state == STATE_RESULT) {
            if(isLoadDone() == 0) {
                state = STATE_READY;
                return -1;
            }
        } else if(state == STATE_CLOSED) {
            if(checkReturnCode() == 0) {
                state = STATE_READY;
            }
        }

        return -1;
    }

    /**
     * Builds the header text. The first line holds the name, +param and the level in parentheses,
     * then a quality label with level+1 stars and the rank name; the stat text follows on the next
     * lines. For level 2 the stars are ★★★. prepareLayout measures this same text, so both must
     * stay in step.
     */
    private static String describeItem(long id) {
        int starCount = UnitStats.getLevel(id) + 1;
        String stars = "";

        for(int i = 0; i < starCount; i++) {
            stars = stars + "★";
        }

        String head = UnitStats.getName(id)
                + "+" + UnitStats.getParam(id)
                + "(" + UnitStats.getCost(id) + TextLoader.getText(1586, "di_级", null) + ")";
        String spaced = head + "   ";
        String line = spaced + TextLoader.getText(1813, "di_标题品质", null)
                + "：" + stars + "(" + UnitStats.getRankName(id) + ")";
        String withNl = line + "\n";
        return withNl + UnitStats.getStatText(id);
    }

    /**
     * Starts the page for an item. When the level table is not loaded yet, it asks the server for
     * configuration and waits in STATE_INIT; otherwise it builds the layout at once.
     */
    public static void open(long itemId, long itemKey) {
        EquipLianhunPage.itemId = itemId;
        EquipLianhunPage.itemKey = itemKey;

        if(UnitStats.getLevelTableArray() == null) {
            TipDialog.showTipAndActivate(TextLoader.getText(2637, "di_联网数据载入中", null));
            TipDialog.setActive(false);
            TipDialog.setTipVisible(false);
            sendStartRequest();
            state = STATE_INIT;
        } else {
            prepareLayout();
            state = STATE_READY;
        }
    }

    /**
     * Writes packet 25216 in this order: item id and key as longs, the mode as a byte, the lock
     * count as a byte, then one boolean per line. Clearing replyWaitStart first makes STATE_WAIT
     * ignore any earlier reply.
     */
    private static void sendRefine(long itemId, long itemKey, int level, boolean[] flags) {
        int idx = 0;
        requestSentTime = ScriptUtil.getCurrentTime();
        replyWaitStart = 0;
        scriptAPI.api.DataStore.openOutput("REQ_GENERAL_EQUIP_LIANHUN");
        scriptAPI.api.DataStore.writeLong("REQ_GENERAL_EQUIP_LIANHUN", itemId);
        scriptAPI.api.DataStore.writeLong("REQ_GENERAL_EQUIP_LIANHUN", itemKey);
        scriptAPI.api.DataStore.writeByte("REQ_GENERAL_EQUIP_LIANHUN", (byte) level);
        // A null flag array is sent as zero locks with no booleans.
        int count;
        if(flags != null) {
            count = flags.length;
        } else {
            count = 0;
        }

        scriptAPI.api.DataStore.writeByte("REQ_GENERAL_EQUIP_LIANHUN", (byte) count);

        for(; idx < count; idx++) {
            scriptAPI.api.DataStore.writeBoolean("REQ_GENERAL_EQUIP_LIANHUN", flags[idx]);
        }

        byte[] bytes = scriptAPI.api.DataStore.getOutputBytes("REQ_GENERAL_EQUIP_LIANHUN");
        scriptAPI.api.DataStore.closeOutput("REQ_GENERAL_EQUIP_LIANHUN");
        valneRen.net.PacketBuffer.addPacket((short) 25216, bytes);
    }

    /**
     * Reads the configuration reply under key. The reads must keep this order and width (strings,
     * three ints, two shorts, one byte) to match the stream. Setting loadStartTime lets STATE_INIT
     * move on at the next tick.
     */
    public static void loadConfig(String key) {
        loadStartTime = ScriptUtil.getCurrentTime();
        UnitStats.loadStrings(key);
        baseAttack = scriptAPI.api.DataStore.readInt(key);
        levelFactor = scriptAPI.api.DataStore.readInt(key);
        ratioFactor = scriptAPI.api.DataStore.readInt(key);
        advancedItemId = scriptAPI.api.DataStore.readShort(key);
        costPerItem = scriptAPI.api.DataStore.readShort(key);
        minLevel = scriptAPI.api.DataStore.readByte(key);
    }

    /**
     * Opens BattleView's item source view for the given item id.
     */
    private static void sendPacket(short packetType) {
        BattleView.openItemSource(packetType);
    }

    /**
     * Paints the page, then the overlay for the current state. In STATE_INIT only the tip is
     * painted, because the layout rectangles may not be built yet.
     */
    public static void refresh() {
        if(state == STATE_INIT) {
            TipDialog.paint();
        } else {
            draw();
            if(state == STATE_WAIT) {
                TipDialog.paint();
            } else if(state == STATE_RESULT) {
                drawLoading();
            } else if(state == STATE_CLOSED) {
                cancelPending();
            }
        }
    }

    /**
     * Reads the refine reply in stream order: a count, a message that tick shows, new attribute
     * text for an item id, role holdings, and a long whose non-negative value updates general
     * cache entry 0. replyWaitStart lets STATE_WAIT finish at the next tick.
     */
    public static void setItemData(String key) {
        replyWaitStart = ScriptUtil.getCurrentTime();
        searchCount = scriptAPI.api.DataStore.readInt(key);
        searchText = scriptAPI.api.DataStore.readUTF(key);
        UnitStats.setText(scriptAPI.api.DataStore.readLong(key), scriptAPI.api.DataStore.readUTF(key));
        RoleTable.loadRoles(key);
        if(scriptAPI.api.DataStore.readLong(key) >= 0L) {
            GeneralCache.updateEntry(0, key);
        }
    }

    /**
     * Computes material and gold costs and every rectangle for the current item, then rebuilds the
     * list rows. It also resets the pressed control, the confirmation and the mode.
     */
    private static void prepareLayout() {
        promptState = 0;
        selectedFlags = null;
        int cost = UnitStats.getCost(itemId);
        short[] levelValues = UnitStats.getLevelValuesAlt(itemId);
        if(levelValues != null) {
            targetId = levelValues[0];
            // Example: levelValues[1] = 20, baseAttack = 5000, levelFactor = 100, cost = 50 gives
            // 20 * (5000 + 5000) / 10000 = 20, lowered to 17 because cost is under 80; with
            // ratioFactor = 3000, goldCost = 17 * 3000 / 10000 = 5.
            neededCount = levelValues[1] * (baseAttack + levelFactor * cost) / 10000;
            if(cost < 80) {
                neededCount -= 3;
            }

            // Both amounts are floored at 1.
            if(neededCount <= 0) {
                neededCount = 1;
            }

            goldCost = neededCount * ratioFactor / 10000;
            if(goldCost <= 0) {
                goldCost = 1;
            }
        }

        int px = TipDialog.panelX;
        int py = TipDialog.panelY;
        int pw = TipDialog.panelWidth;
        int ph = TipDialog.panelHeight;
        int ry = TipDialog.closeButtonY;
        int rh = TipDialog.bottomY;
        short[] panel = new short[]{(short) px, (short) py, (short) pw, (short) ph};
        int left = px + 5;
        int top = ry + 5;
        int bodyW = pw - 10;
        // The body height leaves a 45-pixel strip at the bottom of the panel for the buttons.
        int bottomY = rh - 45;
        backRect = new short[]{(short) left, (short) top, (short) bodyW, (short) bottomY};
        // The list leaves 75 pixels under it for the mode panel (panelRect).
        int listBottom = bottomY - 75;
        short iconId = TipDialog.getArrowIcon(UnitStats.getItemCode(itemId), 0);
        int iconW = ScriptResourceApi.getImageWidth(iconId, 0);
        int iconH = ScriptResourceApi.getImageHeight(iconId, 0);
        // Text width leaves room for the icon, a 10-pixel left margin and a 5-pixel gap.
        int textW = bodyW - (iconW + 10 + 5);
        int textH = TipDialog.getTextHeight(describeItem(itemId), textW);
        // The header row is as tall as the taller of the icon and the wrapped description.
        if(iconH <= textH) {
            iconH = textH;
        }

        int rowH = iconH + 10;
        int iconX = iconW + (left + 10) + 5;
        int contentY = top + 5;
        frameRect = new short[]{(short) left, (short) top, (short) bodyW, (short) rowH};
        textRect = new short[]{(short) iconX, (short) contentY, (short) textW, (short) iconH};
        // The list is removed and added again so its rectangle follows the new header height.
        ListManager.removeList("equipLianhunList");
        // The list sits under the header text and is 30 pixels narrower than it; draw places the
        // list's scroll bar at its right edge.
        listRect = new short[]{(short) iconX, (short) (contentY + iconH + 5), (short) (textW - 30), (short) (listBottom - iconH - 5)};
        ListManager.addList("equipLianhunList", listRect);
        buildOptionList();
        panelRect = new short[]{(short) left, (short) (contentY + listBottom), (short) bodyW, (short) 75};
        int screenW = ScriptUtil.getScreenWidth();
        int screenH = ScriptUtil.getScreenHeight();
        // Buttons widen with the screen: a 480-pixel-wide screen gives scaleX = 10 and btnW = 60.
        int scaleX = screenW * 5 / 240;
        int scaleY = screenH * 5 / 320;
        int btnW = scaleX * 2 + 40;
        int btnH = TipDialog.getFrameWidth(8);
        // The three buttons are centered vertically in the 45-pixel strip: left-aligned, centered
        // and right-aligned, 10 pixels from the panel edges.
        slot1Rect = new short[]{(short) (panel[0] + 10), (short) (ry + rh - 45 + (45 - btnH) / 2), (short) btnW, (short) btnH, (short) 8};
        slot2Rect = new short[]{(short) (panel[0] + (panel[2] - btnW) / 2), (short) (ry + rh - 45 + (45 - btnH) / 2), (short) btnW, (short) btnH, (short) 8};
        short[] slot3 = new short[5];
        short panelLeft = panel[0];
        slot3[0] = (short) (panel[2] + panelLeft - btnW - 10);
        slot3[1] = (short) ((45 - btnH) / 2 + (ry + rh - 45));
        slot3[2] = (short) btnW;
        slot3[3] = (short) btnH;
        slot3[4] = (short) 8;
        slot3Rect = slot3;
        int addW = ScriptResourceApi.getImageWidth(1656, 0);
        int addH = ScriptResourceApi.getImageHeight(1656, 0);
        normalRect = new short[]{(short) (panelRect[0] + 25), (short) (panelRect[1] + 16), (short) addW, (short) addH};
        advancedRect = new short[]{(short) (panelRect[0] + 25), (short) (panelRect[1] + 45), (short) addW, (short) addH};
        int goldImgW = ScriptResourceApi.getImageWidth(2089, 0);
        int goldImgH = ScriptResourceApi.getImageHeight(2089, 0);
        // The same image id fills both the pressed and the normal slot.
        goldRect = new short[]{(short) (panelRect[0] + panelRect[2] - 50), (short) (panelRect[1] + 16), (short) goldImgW, (short) goldImgH, 2089, 2089};
        costRect = new short[]{(short) (panelRect[0] + panelRect[2] - 50), (short) (panelRect[1] + 45), (short) goldImgW, (short) goldImgH, 2089, 2089};
        selectedOption = -1;
        advancedFlag = 0;
    }

    /**
     * Reads the illustration name reply; readyTime lets isLoadDone move on.
     */
    public static void setSearchData(String key) {
        readyTime = ScriptUtil.getCurrentTime();
        pendingName = scriptAPI.api.DataStore.readUTF(key);
    }

    /**
     * Parses the item's attribute text into list rows, one per line; each line is either
     * "level<#>text" or plain text at level 0. Example: "3<#>Attack+5" gives level 3 and name
     * "Attack+5"; a non-numeric prefix also gives level 0.
     */
    private static void buildOptionList() {
        int i = 0;
        ListManager.clearItems("equipLianhunList");
        String[] lines = TextWrapper.splitText(UnitStats.getText(itemId), "\n");
        // With no text the flags stay null and the list stays empty, which draw and the refine
        // checks treat as no rows.
        selectedFlags = null;
        if(lines != null) {
            int count = lines.length;
            if(count > 0) {
                itemNames = new String[count];
                itemLevels = new byte[count];

                for(int idx = 0; idx < count; idx++) {
                    String[] parts = TextWrapper.splitText(lines[idx], "<#>");
                    int level;
                    String name;
                    if(parts.length > 1) {
                        String key = parts[0];
                        if(ScriptUtil.isNumeric(key)) {
                            level = ScriptUtil.parseIntSafe(key);
                        } else {
                            level = 0;
                        }

                        name = parts[1];
                    } else {
                        name = parts[0];
                        level = 0;
                    }

                    itemNames[idx] = name;
                    itemLevels[idx] = (byte) level;
                }

                selectedFlags = new boolean[count];
                if(keptNames != null) {
                    String[] kept = new String[count];

                    for(int idx = 0; idx < count; idx++) {
                        String name = itemNames[idx];
                        // A kept name is cleared once matched, so duplicate lines are relocked
                        // only as many times as that text was locked before.
                        int pos = ScriptUtil.indexOf(name, keptNames);
                        if(pos >= 0) {
                            selectedFlags[idx] = true;
                            kept[idx] = name;
                            keptNames[pos] = null;
                        }
                    }

                    // keptNames is now indexed by the new rows.
                    keptNames = kept;
                }

                // Rows are one text line plus 4 pixels, at least 24 pixels.
                int rowH = ScriptGraphics.getLineHeight() + 4;
                if(rowH < 24) {
                    rowH = 24;
                }

                for(; i < count; i++) {
                    ListManager.appendItem("equipLianhunList", rowH);
                }
            }
        }
    }

    /**
     * Handles touch in two phases through TipDialog's press delay. State 0 hit-tests the controls
     * and remembers the pressed one; state 2 acts on it once the delay ends. Returns 1 to refine,
     * 2 for the illustration, 3 or 4 for a source view, 0 to close, and -1 otherwise.
     */
    private static int handleInput() {
        int result = -1;
        int idx = 0;
        int choice = 1;
        if(promptState == 0) {
            // While a tip is showing, input only goes to it.
            if(TipDialog.isVisible()) {
                if(TipDialog.processTip() == 0) {
                    TipDialog.setTipVisible(false);
                }
            } else {
                int clickType = TipDialog.getPressDelayState();
                if(clickType == 0) {
                    // The first rectangle hit wins.
                    if(ScriptSystem.applyFlagsInverted(1, slot1Rect[0], slot1Rect[1], slot1Rect[2], slot1Rect[3])) {
                        selectedOption = OPTION_SLOT1;
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                    } else if(ScriptSystem.applyFlagsInverted(1, slot2Rect[0], slot2Rect[1], slot2Rect[2], slot2Rect[3])) {
                        selectedOption = OPTION_SLOT2;
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                    } else if(ScriptSystem.applyFlagsInverted(1, slot3Rect[0], slot3Rect[1], slot3Rect[2], slot3Rect[3])) {
                        selectedOption = OPTION_SLOT3;
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                    } else if(ScriptSystem.applyFlagsInverted(1, goldRect[0], goldRect[1], goldRect[2], goldRect[3])) {
                        selectedOption = OPTION_NORMAL;
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                    } else if(ScriptSystem.applyFlagsInverted(1, costRect[0], costRect[1], costRect[2], costRect[3])) {
                        selectedOption = OPTION_ADVANCED;
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                    } else if(ScriptSystem.applyFlagsInverted(1, normalRect[0] - 10, normalRect[1] - 5, normalRect[2] + 60, normalRect[3] + 10)) {
                        selectedOption = OPTION_RESET;
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                    } else if(ScriptSystem.applyFlagsInverted(1, advancedRect[0] - 10, advancedRect[1] - 5, advancedRect[2] + 60, advancedRect[3] + 10)) {
                        selectedOption = OPTION_SET_ADVANCED;
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                    } else {
                        selectedOption = -1;
                    }

                    // List input is read on every idle frame, even when a control was also hit.
                    if(ListManager.getItemCount("equipLianhunList") > 0) {
                        int input = ListManager.updateInput("equipLianhunList", 2);
                        // a tap on a row's lock box is reported as -(row + 100)
                        if(input <= -100) {
                            // Example: input -102 toggles row 2; keptNames is then rebuilt from
                            // all flags, one slot per row.
                            int index = -input - 100;
                            selectedFlags[index] = !selectedFlags[index];
                            int length = selectedFlags.length;
                            if(keptNames == null) {
                                keptNames = new String[length];
                            }

                            for(; idx < length; idx++) {
                                if(selectedFlags[idx]) {
                                    keptNames[idx] = itemNames[idx];
                                } else {
                                    keptNames[idx] = null;
                                }
                            }
                        }
                    }
                } else if(clickType == 2) {
                    // Refine checks run in order: enough material, enough lock items for the
                    // locked lines, enough gold in advanced mode, then a confirmation when an
                    // unlocked line has level at least minLevel. Any failure shows a tip and
                    // yields -1.
                    if(selectedOption == OPTION_SLOT1) {
                        short[] levelValues = UnitStats.getLevelValuesAlt(itemId);
                        if(levelValues != null) {
                            short itemCode = levelValues[0];
                            if(neededCount > RoleTable.sumRoleValues((long) itemCode)) {
                                TipDialog.showTip("【" + PageData2.getName(itemCode) + "】" + TextLoader.getText(905, "di_提示道具不足", null));
                                choice = -1;
                            } else {
                                int selCount;
                                int needLevel;
                                if(selectedFlags != null) {
                                    int length = selectedFlags.length;
                                    selCount = 0;
                                    needLevel = 0;
                                    for(int k = 0; k < length; k++) {
                                        if(selectedFlags[k]) {
                                            selCount++;
                                        } else if(itemLevels[k] >= minLevel) {
                                            needLevel = 1;
                                        }
                                    }
                                } else {
                                    selCount = 0;
                                    needLevel = 0;
                                }
                                // Example: 3 locked lines with costPerItem = 2 need 6 of
                                // advancedItemId.
                                if(selCount * costPerItem > RoleTable.sumRoleValues((long) advancedItemId)) {
                                    TipDialog.showTip("【" + PageData2.getName(advancedItemId) + "】" + TextLoader.getText(905, "di_提示道具不足", null));
                                    choice = -1;
                                } else if(advancedFlag == 1 && UserSession.getLastLoginTime() < goldCost) {
                                    TipDialog.showTip(TextLoader.getText(2098, "di_黄金不足", null));
                                    choice = -1;
                                } else if(needLevel != 0) {
                                    TipDialog.showTipWithType(TextLoader.getText(2639, "di_炼魂高级属性未锁定提示", null), 0);
                                    promptState = 1;
                                    choice = -1;
                                }
                            }
                        } else {
                            choice = -1;
                        }
                    } else if(selectedOption == OPTION_SLOT2) {
                        choice = 2;
                    } else {
                        // The third button closes the page at once.
                        if(selectedOption == OPTION_SLOT3) {
                            ScriptSystem.resetCounters();
                            return 0;
                        }

                        if(selectedOption == OPTION_NORMAL) {
                            choice = 3;
                        } else if(selectedOption == OPTION_ADVANCED) {
                            choice = 4;
                        } else if(selectedOption == OPTION_RESET) {
                            advancedFlag = 0;
                            choice = -1;
                        } else {
                            if(selectedOption == OPTION_SET_ADVANCED) {
                                advancedFlag = 1;
                            }

                            choice = -1;
                        }
                    }

                    selectedOption = -1;
                    ScriptSystem.resetCounters();
                    result = choice;
                }
            }
        } else if(promptState == 1) {
            int p1 = TipDialog.processTip();
            if(p1 == 0) {
                promptState = 0;
                result = 1;
            } else if(p1 == 1) {
                promptState = 0;
            }
        }

        return result;
    }

    /**
     * Paints the header with icon and description, the attribute rows with lock boxes, the mode
     * panel with material counts, and the three buttons. All positions come from prepareLayout.
     */
    private static void draw() {
        int lineHeight = ScriptGraphics.getLineHeight();
        BattleScreen.showNoticeById((short) 12088);
        TipDialog.drawPanel(5, backRect[0], backRect[1], backRect[2], backRect[3]);
        TipDialog.drawPanel(5, frameRect[0] + 2, frameRect[1] + 2, frameRect[2] - 4, frameRect[3] - 4);
        short tx = textRect[0];
        short ty = textRect[1];
        short tw = textRect[2];
        short th = textRect[3];
        short iconId = TipDialog.getArrowIcon(UnitStats.getItemCode(itemId), 0);
        ScriptResourceApi.drawImage(iconId, tx - ScriptResourceApi.getImageWidth(iconId, 0) - 7, (th - ScriptResourceApi.getImageHeight(iconId, 0)) / 2 + ty, 0);
        ScriptGraphics.setColor(ProfileSync.getTierColor(itemId));
        ScriptGraphics.getWrappedTextHeight(describeItem(itemId), tx, ty, tx, ty, tw, th);
        if(itemNames != null && selectedFlags != null) {
            int addW = ScriptResourceApi.getImageWidth(1656, 0);
            int addH = ScriptResourceApi.getImageHeight(1656, 0);
            ScriptResourceApi.getImageWidth(1657, 0);
            int checkH = ScriptResourceApi.getImageHeight(1657, 0);
            String lockText = TextLoader.getText(2640, "di_锁定", null);
            int lockW = ScriptGraphics.getTextWidth(lockText);
            int listCount = ListManager.getItemCount("equipLianhunList");
            if(itemNames != null && listCount > 0) {
                // List stats: x, y, width, height, scroll offset and content height.
                short[] stats = ListManager.getStats("equipLianhunList");
                short listX = stats[0];
                short listY = stats[1];
                int innerW = stats[2];
                short listH = stats[3];
                short contentH = stats[5];
                ListManager.drawList("equipLianhunList", listX + innerW, listY + 5, listH - 10);
                // When the content is taller than the list, rows narrow by 5 pixels; otherwise
                // they widen by 10.
                if(contentH > listH) {
                    innerW -= 5;
                } else {
                    innerW += 10;
                }

                short scrollOffset = stats[4];
                int[] savedClip = ScriptGraphics.getClip();
                ScriptGraphics.setClip(listX - 5, listY - 5, innerW + 10, listH + 10);
                // Row height is the average content height per row minus 3: for example, 5 rows in
                // 140 pixels give 25.
                int itemH = contentH / ListManager.getItemCount("equipLianhunList") - 3;
                int length = itemNames.length;

                for(int i = 0; i < listCount && i < length; i++) {
                    int rowY = ListManager.itemOffset("equipLianhunList", i) - scrollOffset;
                    // Rows outside the visible band are skipped; the clip trims partly visible
                    // ones.
                    if(rowY < listH && rowY + itemH > 0) {
                        int y = rowY + listY;
                        int x = listX + innerW - 80;
                        int iconY = (itemH - addH) / 2 + y;
                        boolean checked = selectedFlags[i];
                        if(checked) {
                            // A locked row gets a highlight from the row's left edge to the end of
                            // the lock label.
                            TipDialog.drawPanel(24, listX - 5, y - 1, x + addW + 3 + lockW + 5 - (listX - 5), itemH + 2);
                        }

                        ScriptResourceApi.drawImage(1656, x, iconY, 0);
                        if(checked) {
                            ScriptResourceApi.drawImage(1657, x + 1, (addH - checkH) / 2 + iconY, 0);
                        }

                        String name = itemNames[i];
                        ScriptGraphics.drawText(lockText, x + addW + 3, iconY + (addH - lineHeight) / 2 + 1, 0);
                        ScriptGraphics.drawText(name, listX, y + (itemH - lineHeight) / 2 + 1, 0);
                    }
                }

                ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            }
        }

        TipDialog.drawCenteredFrame(panelRect[0] + 20, panelRect[1] + 5, 10, panelRect[2] - 40, -1, false);
        int addW = ScriptResourceApi.getImageWidth(1656, 0);
        int addH = ScriptResourceApi.getImageHeight(1656, 0);
        ScriptResourceApi.getImageWidth(1657, 0);
        int checkH = ScriptResourceApi.getImageHeight(1657, 0);
        short normalX = normalRect[0];
        short normalY = normalRect[1];
        ScriptResourceApi.drawImage(1656, normalX, normalY, 0);
        ScriptGraphics.setColor(8321219);
        ScriptGraphics.drawText(TextLoader.getText(2641, "di_普通炼魂", null), normalX + addW + 3, (addH - lineHeight) / 2 + normalY + 1, 0);
        // A check mark shows on whichever mode advancedFlag selects.
        if(advancedFlag == 0) {
            ScriptResourceApi.drawImage(1657, normalX + 1, (addH - checkH) / 2 + normalY, 0);
        }

        short advX = advancedRect[0];
        short advY = advancedRect[1];
        ScriptResourceApi.drawImage(1656, advX, advY, 0);
        String advText = TextLoader.getText(2642, "di_高级炼魂", null);
        int advTextX = advX + addW + 3;
        ScriptGraphics.drawText(advText, advTextX, (addH - lineHeight) / 2 + advY + 1, 0);
        int imgW = ScriptResourceApi.getImageWidth(2006, 0);
        int imgH = ScriptResourceApi.getImageHeight(2006, 0);
        int countX = ScriptGraphics.getTextWidth(advText) + advTextX + 3;
        int countY = (addH - imgH) / 2 + advY;
        ScriptResourceApi.drawImage(2006, countX, countY, 0);
        // The advanced label is followed by a gold icon and goldCost.
        ScriptGraphics.drawText("" + goldCost, countX + imgW + 2, countY + (imgH - lineHeight) / 2 + 1, 0);
        if(advancedFlag == 1) {
            ScriptResourceApi.drawImage(1657, advX + 1, (addH - checkH) / 2 + advY, 0);
        }

        int goldW = ScriptResourceApi.getImageWidth(2090, 0);
        int goldH = ScriptResourceApi.getImageHeight(2090, 0);
        short goldX = goldRect[0];
        short goldY = goldRect[1];
        short goldWidth = goldRect[2];
        short goldHeight = goldRect[3];
        // goldRect[4] is drawn while this button is pressed (OPTION_NORMAL), goldRect[5]
        // otherwise.
        ScriptResourceApi.drawImage(selectedOption == 3 ? goldRect[4] : goldRect[5], goldX, goldY, 0);
        ScriptResourceApi.drawImage(2090, (goldWidth - goldW) / 2 + goldX, (goldHeight - goldH) / 2 + goldY, 0);
        int needed = targetId;
        int neededTotal = neededCount;
        // Shows the held and needed amounts of the refining material, such as "name 12/17".
        int haveGold = RoleTable.sumRoleValues((long) needed);
        int rowH = lineHeight + 4;
        int boxX = goldX - 145 - 3;
        int boxY = goldY + (goldHeight - rowH) / 2;
        TipDialog.drawPanel(23, boxX, boxY, 145, rowH);
        String goldLabel = PageData2.getName(needed) + " " + haveGold + "/" + neededTotal;
        ScriptGraphics.setColor(8321219);
        ScriptGraphics.drawText(goldLabel, boxX + 10, boxY + (rowH - lineHeight) / 2 + 1, 0);
        String needText = TextLoader.getText(2643, "di_需要", null);
        ScriptGraphics.drawText(needText, boxX - ScriptGraphics.getTextWidth(needText) - 10, panelRect[1] + (panelRect[3] - lineHeight) / 2, 0);
        short costX = costRect[0];
        short costY = costRect[1];
        short costWidth = costRect[2];
        short costHeight = costRect[3];
        ScriptResourceApi.drawImage(selectedOption == 4 ? costRect[4] : costRect[5], costX, costY, 0);
        ScriptResourceApi.drawImage(2090, (costWidth - goldW) / 2 + costX, (costHeight - goldH) / 2 + costY, 0);
        short advItem = advancedItemId;
        int costPer = costPerItem;
        int haveAdv = RoleTable.sumRoleValues((long) advItem);
        int rowH2 = lineHeight + 4;
        int boxX2 = costX - 145 - 3;
        int boxY2 = costY + (costHeight - rowH2) / 2;
        TipDialog.drawPanel(23, boxX2, boxY2, 145, rowH2);
        int selectedCount = 0;
        if(selectedFlags != null) {
            for(int i13 = 0; i13 < selectedFlags.length; i13++) {
                if(selectedFlags[i13]) {
                    selectedCount++;
                }
            }
        }

        // Lock cost is costPerItem times the locked rows: for example, 2 × 3 = 6.
        int totalCost = costPer * selectedCount;
        String advLabel = PageData2.getName(advItem) + " " + haveAdv + "/" + totalCost;
        ScriptGraphics.setColor(8321219);
        ScriptGraphics.drawText(advLabel, boxX2 + 10, (rowH2 - lineHeight) / 2 + boxY2 + 1, 0);
        TipDialog.drawCenteredFrame(slot1Rect[0], slot1Rect[1], slot1Rect[4], slot1Rect[2], 12088, selectedOption == 0);
        TipDialog.drawCenteredFrame(slot2Rect[0], slot2Rect[1], slot2Rect[4], slot2Rect[2], 2659, selectedOption == 1);
        TipDialog.drawCenteredFrame(slot3Rect[0], slot3Rect[1], slot3Rect[4], slot3Rect[2], 2547, selectedOption == 2);
        // The confirmation is painted last so it lies over the page.
        if(promptState == 1) {
            TipDialog.paint();
        }
    }

    /**
     * Advances the source view. 0 or 1 means it finished and the page returns to STATE_READY; any
     * other code keeps it open.
     */
    private static int checkReturnCode() {
        int code = BattleView.updateItemSource();
        return code != 0 && code != 1 ? -1 : 0;
    }

    /**
     * Paints the source view over the page.
     */
    private static void cancelPending() {
        BattleView.drawItemSource();
    }

    /**
     * Shows the illustration for pendingName, asking the server for the name first (packet 25217)
     * when none has been received.
     */
    private static void startLoad() {
        if(pendingName == null) {
            TipDialog.showTipAndActivate(TextLoader.getText(2637, "di_联网数据载入中", null));
            TipDialog.setActive(false);
            TipDialog.setTipVisible(false);
            sendLoadRequest();
            remoteState = 0;
        } else {
            AllyPanel.showIllustration(pendingName);
            remoteState = 1;
        }
    }

    /**
     * Returns 0 when STATE_RESULT should end: the loading tip gave a result, or updateIllu
     * returned 0. Otherwise it returns -1, switching to the illustration once setSearchData has
     * set readyTime.
     */
    private static int isLoadDone() {
        int result = 0;
        if(remoteState == 0) {
            if(TipDialog.processTip() >= 0) {
                return result;
            }

            if(readyTime > 0) {
                AllyPanel.showIllustration(pendingName);
                remoteState = 1;
            }
        } else if(remoteState == 1) {
            if(CountryScreen.updateIllu() == 0) {
                return result;
            }
        }

        return -1;
    }

    /**
     * Paints the loading tip while the name is awaited, then the illustration.
     */
    private static void drawLoading() {
        if(remoteState == 0) {
            TipDialog.paint();
        } else if(remoteState == 1) {
            CountryUI.showIllustration(null, (short) 2659);
        }
    }

    /**
     * Sends packet 25215 with one zero byte and clears loadStartTime so STATE_INIT waits for
     * loadConfig.
     */
    private static void sendStartRequest() {
        lastSendTime = ScriptUtil.getCurrentTime();
        loadStartTime = 0;
        valneRen.net.PacketBuffer.addPacket((short) 25215, new byte[]{0});
    }

    private static long timerMark;
    /**
     * Cleared by sendLoadRequest and set by setSearchData.
     */
    private static long readyTime;

    /**
     * Sends packet 25217 with one zero byte and clears readyTime so isLoadDone waits for a fresh
     * reply.
     */
    private static void sendLoadRequest() {
        timerMark = ScriptUtil.getCurrentTime();
        readyTime = 0;
        valneRen.net.PacketBuffer.addPacket((short) 25217, new byte[]{0});
    }
}
