/*
 * Runs a treasure-search screen. It queues request packets for the list, an item search, a
 * treasure detail, a give-up and a refresh notice, and parses each reply into pending fields while
 * stamping that reply's arrival time. A request zeroes its reply time before sending, so the tick
 * methods treat a positive time as "answer arrived". On a later tick, refreshList copies a newly
 * arrived list into the shown arrays and the list rows. tickOpen/drawOpen wait for the first list
 * and then hand each frame to tickState/drawMain, which switch on mainState. Picking a row opens
 * the action panel, run by tickAction/drawAction on actionState, whose sub-states pass control to
 * ExpeditionPage, BattleView and BattleScreen screens and to the speed-up and give-up flows.
 */
package valneRen.game;

import valneRen.data.Role;

/**
 * Every field and method is static, so the screen's data survives between openings unless reset.
 * openWithMode resets only openState, and initLayout resets mainState, pressedButton and
 * shownMode; the action, search, give-up and speed-up states are reset by the methods that start
 * those flows.
 */
public class TreasurePage {
    /**
     * STEP_4, STEP_6 and STEP_8 act as popup type codes in showActionPopup, alongside CHOICE_0 to
     * CHOICE_2 and the literal 9.
     */
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;
    private static final int STEP_4 = 4;
    private static final int STEP_5 = 5;
    private static final int STEP_6 = 6;
    private static final int STEP_7 = 7;
    private static final int STEP_8 = 8;
    /**
     * Item ids behind the two search buttons, applied from pendingItemIdA/B by refreshList;
     * startSearch uses itemIdA for kind 0 and itemIdB for kind 1, and drawMain shows the player's
     * count of each.
     */
    private static int itemIdA;
    private static int itemIdB;
    /**
     * fetchTime of the list last applied by refreshList. Because refreshList then zeroes
     * fetchTime, a later reply that stamps fetchTime makes fetchTime > loadedTime, which is how
     * tickState spots a newer list after a search or the action panel.
     */
    private static long loadedTime;
    /**
     * Header values of the applied list. shownIndex and shownTotal drive paging,
     * shownOwned/shownMax form the owned counter, and shownMode is toggled 0/1 by the my-treasure
     * button and sent as the first value of each list request.
     */
    private static int shownOwned;
    private static int shownMax;
    private static int shownMode;
    private static int shownIndex;
    private static int shownTotal;
    /**
     * Shown per-treasure data, with all arrays parallel by row index and the same length; only
     * refreshList fills them, and tickState row presses and drawMain read them.
     */
    private static long[] ids;
    private static short[] kinds;
    private static String[] names;
    private static short[] iconIds;
    private static long[] endTimes;
    private static String[] cityNames;
    private static long[] targetIds;
    private static long[] ownerIds;
    private static String[] ownerNames;
    private static String[] ownerAlliances;
    private static int[] storages;
    private static String[] storageNames;
    private static String[] yieldTexts;
    private static int[] counts;
    private static long[] startTimes;
    private static long[] spanTimes;
    /**
     * Start of the row flash; drawMain flashes the row whose id equals highlightId and clears both
     * fields once more than 1000 ms have passed.
     */
    private static long highlightStart;
    /**
     * Search flow state used by tickSearchReply and drawSearch: 0 waits for the search reply, 1
     * shows the result tip, 2 runs the item-use panel.
     */
    private static int searchState;
    private static int searchKind;
    /**
     * Detail flow state for tickDetail: 0 waits for readDetail, 2 runs the action panel; 1 only
     * polls the tip.
     */
    private static int detailState;
    /**
     * Action panel sub-state: 0 idle panel, 1 target action through ExpeditionPage, 2 popup menu,
     * 3/6/7 ExpeditionPage menus, 4 speed-up, 5 attack, 8 give-up.
     */
    private static int actionState;
    /**
     * STATE values are shared by every state machine here and are also used as plain small numbers
     * for button codes, record types and the divisor 2.
     */
    private static final int STATE_0 = 0;
    private static final int STATE_1 = 1;
    private static final int STATE_2 = 2;
    private static final int STATE_3 = 3;
    private static final int STATE_4 = 4;
    private static final int STATE_5 = 5;
    private static final int STATE_6 = 6;
    private static final int STATE_7 = 7;
    private static final int STATE_8 = 8;
    /**
     * CHOICE_0 to CHOICE_2 act as popup type codes in showActionPopup.
     */
    private static final int CHOICE_0 = 0;
    private static final int CHOICE_1 = 1;
    private static final int CHOICE_2 = 2;
    private static final int CHOICE_3 = 3;
    /**
     * x, y, width and height of the treasure summary box at the top of the action panel, built by
     * setActionTarget and read by drawAction.
     */
    private static short[] actionPanelBounds;
    private static final int MODE_0 = 0;
    /**
     * Header values exactly as readTreasureList parsed them; they wait here until refreshList
     * copies them into the shown fields.
     */
    private static int ownedCount;
    private static int maxCount;
    private static int mode;
    private static int index;
    private static int total;
    /**
     * Parallel arrays of the latest list reply in server order. They stay set until refreshList
     * copies and clears them; the give-up branch of tickAction also reads them before that
     * happens.
     */
    private static long[] pendingIds;
    private static short[] pendingKinds;
    private static String[] pendingNames;
    private static short[] pendingIconIds;
    private static long[] pendingEndTimes;
    private static String[] pendingCityNames;
    private static long[] pendingTargetIds;
    private static long[] pendingOwnerIds;
    private static String[] pendingOwnerNames;
    private static String[] pendingOwnerAlliances;
    private static int[] pendingStorages;
    private static String[] pendingStorageNames;
    private static String[] pendingYieldTexts;
    private static int[] pendingCounts;
    private static long[] pendingStartTimes;
    private static long[] pendingSpanTimes;
    /**
     * Arrival time of the latest list; 0 means nothing is waiting. Set by readTreasureInfo,
     * readRewardInfo and readGiveUp, cleared by requestTreasureInfo and refreshList.
     */
    private static long requestTime;
    private static long fetchTime;
    /**
     * Detail request and reply times; requestDetail zeroes the reply time and readDetail stamps
     * it, and tickDetail waits for it to become positive.
     */
    private static long detailRequestTime;
    private static long detailReplyTime;
    private static long detailTreasureId;
    private static int openStep;
    private static short[] extraRectA;
    private static short[] extraRectB;
    private static int extraIntA;
    /**
     * Arguments of the last startTargetAction call; actionType 1 selects expedition code 18 and
     * any other value code 19.
     */
    private static int actionType;
    private static String targetName;
    private static long targetItemId;
    private static String targetCityName;
    private static int targetIconId;
    private static long targetOwnerId;
    private static String targetOwnerName;
    private static String targetOwnerAlliance;
    private static int targetStorage;
    private static String targetYieldText;
    private static short[] extraRectC;
    private static short[] extraRectD;
    /**
     * Give-up flow state for tickGiveUp and closeRemoveWait: 0 confirmation tip shown, 1 waiting
     * for the reply, 2 result tip shown.
     */
    private static int giveUpState;
    private static final int GIVE_UP_0 = 0;
    private static final int GIVE_UP_1 = 1;
    private static final int GIVE_UP_2 = 2;
    /**
     * Treasure id that confirmGiveUp stores and that tickGiveUp sends once the player confirms.
     */
    private static long giveUpTargetId;
    /**
     * Id/value pairs from the row header block at the start of list and detail replies;
     * startTargetAction passes them to ExpeditionPage.setCaptureBuffers.
     */
    private static short[] pendingRowIds;
    private static int[] pendingRowValues;
    /**
     * Item ids read from the list reply, applied to itemIdA/itemIdB only when refreshList runs.
     */
    private static int pendingItemIdA;
    private static int pendingItemIdB;
    private static final int MODE_1 = 1;
    /**
     * Detail reply fields filled by readDetail; tickDetail passes them all to setActionTarget once
     * the reply time is positive.
     */
    private static String detailTreasureName;
    private static int detailKind;
    private static long detailTargetId;
    private static String detailCityName;
    private static int detailIconId;
    private static int detailStorage;
    private static String detailStorageName;
    private static String detailYieldText;
    private static long detailOwnerId;
    private static String detailOwnerName;
    private static String detailOwnerAlliance;
    private static long detailEndTime;
    /**
     * Search request bookkeeping: useResult 0 means success, and any other value makes
     * tickSearchReply show useMessage instead.
     */
    private static long useRequestTime;
    private static long useReplyTime;
    private static int useResult;
    private static String useMessage;
    /**
     * Id of the treasure found by a search, negative when none. The name and city are looked up in
     * that reply's list and stay empty when the id is not in it.
     */
    private static long rewardTreasureId;
    private static String rewardTreasureName;
    private static String rewardCityName;
    /**
     * Give-up request bookkeeping; giveUpMessage is shown as the result tip whatever giveUpResult
     * holds.
     */
    private static long giveUpRequestTime;
    private static long giveUpReplyTime;
    private static int giveUpResult;
    private static String giveUpMessage;
    /**
     * Refresh notice bookkeeping. refreshMessage stays null until the first reply, after which the
     * refresh button shows the cached text without sending another request.
     */
    private static long refreshRequestTime;
    private static long refreshReplyTime;
    private static String refreshMessage;
    /**
     * Main page state: 0 reads input, 1 search flow, 2 action panel, 3 waits for a list page, 4
     * falls back to 0 on the next tick, 5 waits for the refresh reply, 6 shows the refresh
     * message.
     */
    private static byte mainState;
    private static final int PHASE_0 = 0;
    private static final int PHASE_1 = 1;
    private static final int PHASE_2 = 2;
    private static final int PHASE_3 = 3;
    private static final int PHASE_4 = 4;
    private static final int PHASE_5 = 5;
    private static final int PHASE_6 = 6;
    /**
     * Layout rectangles built by initLayout as x, y, width, height; button arrays add a fifth
     * element, frame 8, and myTreasureBounds adds two image ids.
     */
    private static short[] panelBounds;
    private static short[] headerBounds;
    private static short[] listBounds;
    private static short[] myTreasureBounds;
    private static short[] firstTreasureBounds;
    private static short[] secondTreasureBounds;
    private static short[] refreshBounds;
    private static short[] searchBounds;
    private static short[] closeBounds;
    private static short[] prevBounds;
    private static short[] nextBounds;
    private static short[] indexBounds;
    private static final int FLAG_1 = 1;
    /**
     * Key of the main treasure list in ListManager; initLayout removes and re-adds it under this
     * key.
     */
    private static String treasureListId = "treasureList";
    /**
     * Code of the pressed control on the main page: -1 none, 1 to 8 the header and footer buttons,
     * row + 10 for a list row.
     */
    private static int pressedButton = -1;
    /**
     * Id of the row to flash, -1 when no row flashes.
     */
    private static long highlightId = -1L;
    /**
     * Pressed control in the action panel: -1 none, 0 to 3 the footer buttons, row + 10 for a list
     * row.
     */
    private static int actionChoice = -1;
    private static int pendingChoice = -1;
    /**
     * Action panel footer and button rectangles from setActionTarget, each button as x, y, width,
     * height, frame 8.
     */
    private static short[] actionFooterBounds;
    private static short[] actionBtnFirst;
    private static short[] actionBtnSecond;
    private static short[] actionBtnFourth;
    private static short[] actionBtnThird;
    private static final String ACTION_LIST_ID = "detail_armyAction_list";
    /**
     * Parallel arrays of the action list rows. Each kind is the record type 1, 2 or 3, and the id
     * is later resolved through the ScriptData lookup matching that kind.
     */
    private static short[] actionKinds;
    private static long[] actionIds;
    /**
     * Treasure shown in the action panel, set by setActionTarget and refreshed from the new list
     * after a give-up.
     */
    private static long treasureId;
    private static String treasureName;
    private static long targetId;
    private static String cityName;
    private static int iconId;
    private static int storage;
    private static String storageName;
    private static String yieldText;
    private static long ownerId;
    private static String ownerName;
    private static String ownerAlliance;
    private static long endTime;
    /**
     * Kind and id of the row whose popup is open; currentActionChoice passes them back with the
     * chosen key.
     */
    private static int actionKind;
    private static long actionId;
    /**
     * Keys of the open popup in button order; currentActionChoice maps the menu's index back to
     * one of them.
     */
    private static String[] actionChoices;
    /**
     * Speed-up flow state for checkSpeedUpDone and drawSpeedUp: 0 a refusal tip, 1 an item page
     * opened through BattleView.
     */
    private static int speedUpState;
    private static final int SPEED_0 = 0;
    private static final int SPEED_1 = 1;
    /**
     * Outer state for tickOpen/drawOpen: 0 waits for the first list reply, 1 runs the page.
     */
    private static int openState;

    /**
     * Paints the give-up tip for each of the three give-up states; any other value draws nothing.
     */
    private static void closeRemoveWait() {
        if (giveUpState == 0) {
            TipDialog.paint();
        } else if (giveUpState == 1) {
            TipDialog.paint();
        } else if (giveUpState == 2) {
            TipDialog.paint();
        }
    }

    /**
     * Dropping the pending arrays after a copy lets refreshList's pendingIds check pass once per
     * reply, so a later call cannot reapply an old list.
     */
    private static void clearPendingLists() {
        pendingIds = null;
        pendingKinds = null;
        pendingNames = null;
        pendingIconIds = null;
        pendingEndTimes = null;
        pendingCityNames = null;
        pendingTargetIds = null;
        pendingOwnerIds = null;
        pendingOwnerNames = null;
        pendingOwnerAlliances = null;
        pendingStorages = null;
        pendingStorageNames = null;
        pendingYieldTexts = null;
        pendingCounts = null;
        pendingStartTimes = null;
        pendingSpanTimes = null;
    }

    /**
     * Zeroing the reply time before queueing lets tickState's state 5 wait for readRefresh to make
     * it positive; the payload is a single zero byte.
     */
    private static void requestRefreshDetail() {
        refreshRequestTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        refreshReplyTime = 0L;
        valneRen.net.PacketBuffer.addPacket((short) 25212, new byte[]{0});
    }

    /**
     * Returns 0 when the screen should close and -1 while it keeps running.
     */
    public static int tickOpen() {
        int result = STATE_0;
        if (openState == STATE_0) {
            // checkStatus gives 1 once the first list arrived, 0 if the loading tip was dismissed
            // (the screen closes without a layout), and -1 while still waiting.
            int status = checkStatus();
            if (status == 1) {
                openState = STATE_1;
                // initLayout builds the layout and then applies the waiting list through
                // refreshList.
                initLayout();
            } else if (status == 0) {
                return result;
            }
        } else if (openState == STATE_1) {
            // While a modal tip is visible it takes all input, and the page ticks again only after
            // processTip reports a non-negative result.
            if (TipDialog.visible) {
                if (TipDialog.processTip() >= 0) {
                    TipDialog.visible = false;
                }
            } else if (tickState() == 0) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Resetting openState before the request makes tickOpen wait for the reply; the second value
     * sent is page index 0.
     */
    public static void openWithMode(int openKind) {
        openState = STATE_0;
        waitThenRequest(openKind, MODE_0);
    }

    /**
     * Despite the parameter names, the shown callers pass the list mode and the page index, each
     * written as a short in that order.
     */
    public static void requestTreasureInfo(int itemA, int itemB) {
        requestTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        // Clearing fetchTime makes checkStatus report -1 until readTreasureInfo stamps the reply.
        fetchTime = 0;
        // The DataStore output buffer is addressed by name: opened, written, taken as bytes and
        // closed before packet 25210 is queued.
        scriptAPI.api.DataStore.openOutput("REQ_XUNBAO_INFO");
        scriptAPI.api.DataStore.writeShort("REQ_XUNBAO_INFO", (short) itemA);
        scriptAPI.api.DataStore.writeShort("REQ_XUNBAO_INFO", (short) itemB);
        byte[] payload = scriptAPI.api.DataStore.getOutputBytes("REQ_XUNBAO_INFO");
        scriptAPI.api.DataStore.closeOutput("REQ_XUNBAO_INFO");
        valneRen.net.PacketBuffer.addPacket((short) 25210, payload);
    }

    /**
     * Picks a popup type from the row kind and the record's ScriptData state, then opens a state
     * menu whose key order currentActionChoice relies on.
     */
    private static void showActionPopup(int kind, long id) {
        actionKind = kind;
        actionId = id;
        int popupType = -1;
        // Kind 1: a record whose state (getState) is 1 gets the garrison-check popup for tier 2 or
        // 0 and the battle-info popup otherwise; state 3 gets type 9; any other state gets
        // speed-up, expedition check and return.
        if (kind == 1) {
            int index = valneRen.data.ScriptData.findIndexByKey(id);
            int kindCode = valneRen.data.ScriptData.getState(index);
            int stateCode = valneRen.data.ScriptData.getTier(index);
            if (kindCode == 1) {
                if (stateCode == 2 || stateCode == 0) {
                    popupType = CHOICE_2;
                } else {
                    popupType = STEP_4;
                }
            } else if (kindCode == 3) {
                popupType = 9;
            } else {
                popupType = CHOICE_0;
            }
        } else if (kind == 2) {
            // Kind 2: once the timeout has run out (remaining ≤ 0) only battle info is offered;
            // otherwise attack, warning check and return.
            if (valneRen.data.ScriptData.getTimeoutRemaining(valneRen.data.ScriptData.indexOfId(id)) <= 0L) {
                popupType = STEP_8;
            } else {
                popupType = CHOICE_1;
            }
        } else if (kind == 3) {
            // Kind 3: flag 1 gets the four-entry popup with battle info and callback; any other
            // flag gets garrison check and return.
            if (valneRen.data.ScriptData.getFlag(valneRen.data.ScriptData.findIndexByKeyB(id)) == STATE_1) {
                popupType = STEP_6;
            } else {
                popupType = CHOICE_2;
            }
        }
        TipDialog.preloadFrames(7);
        int rowHeight = (TipDialog.getFrameWidth(7) + 15) * 3;
        // Removing the old popup group first keeps a previous popup's items from staying alongside
        // the new menu.
        valneRen.game.comUI.ItemGroups.removeGroup("actionpop", true);
        String[] texts;
        short[] buttonIds;
        String[] keys;
        // Each branch fills three parallel arrays of equal length: keys, empty texts and button
        // ids, so key i belongs to button i.
        if (popupType == CHOICE_0) {
            keys = new String[]{"actionpop_speedup", "actionpop_expcheck", "actionpop_return"};
            texts = new String[]{"", "", ""};
            buttonIds = new short[]{2945, 2933, 2938};
        } else if (popupType == 9) {
            keys = new String[]{"actionpop_expcheck", "actionpop_return"};
            texts = new String[]{"", ""};
            buttonIds = new short[]{2933, 2938};
        } else if (popupType == CHOICE_1) {
            keys = new String[]{"actionpop_attack", "actionpop_warncheck", "actionpop_return"};
            texts = new String[]{"", "", ""};
            buttonIds = new short[]{2954, 2933, 2938};
        } else if (popupType == CHOICE_2) {
            keys = new String[]{"actionpop_garcheck", "actionpop_return"};
            texts = new String[]{"", ""};
            buttonIds = new short[]{2933, 2938};
        } else if (popupType == STEP_4 || popupType == STEP_8) {
            keys = new String[]{"actionpop_infoBattle", "actionpop_return"};
            texts = new String[]{"", ""};
            buttonIds = new short[]{3292, 2938};
        } else if (popupType == STEP_6) {
            keys = new String[]{"actionpop_infoBattle", "actionpop_callback", "actionpop_garcheck", "actionpop_return"};
            texts = new String[]{"", "", "", ""};
            buttonIds = new short[]{3292, 2953, 2933, 2938};
        } else {
            keys = new String[]{"actionpop_return"};
            texts = new String[]{""};
            buttonIds = new short[]{2938};
        }
        // Stored so currentActionChoice can turn the menu's index back into a key.
        actionChoices = keys;
        BattleScreen.showStateMenu(buttonIds, keys, texts, 120);
        // Resetting input counters and starting the press delay matches what every button press in
        // this class does.
        scriptAPI.api.ScriptSystem.resetCounters();
        TipDialog.startPressDelay();
    }

    /**
     * Stores the target, picks expedition code 18 for type 1 and 19 otherwise, and hands the
     * capture to ExpeditionPage; tickAction then polls checkAttackResult in state 1.
     */
    public static void startTargetAction(int newActionType, long newTargetItemId, String newTargetName, String newTargetCityName, int newTargetIconId, int newTargetStorage, String newTargetYieldText, long newTargetOwnerId, String newTargetOwnerName, String newTargetOwnerAlliance) {
        openStep = STATE_0;
        actionType = newActionType;
        targetName = newTargetName;
        targetItemId = newTargetItemId;
        targetCityName = newTargetCityName;
        targetIconId = newTargetIconId;
        targetStorage = newTargetStorage;
        targetOwnerId = newTargetOwnerId;
        targetOwnerName = newTargetOwnerName;
        targetOwnerAlliance = newTargetOwnerAlliance;
        targetYieldText = newTargetYieldText;
        int actionCode = 19;
        if (actionType == 1) {
            actionCode = 18;
        }
        // The battle map id is taken from the page data store's entry 0.
        BattleView.setMapId(valneRen.data.PageDataStore.getId(MODE_0));
        // A selectedIndex4 of -1 means no expedition record is chosen yet, so record 0 is selected
        // before the capture starts.
        if (ExpeditionPage.selectedIndex4 == -1) {
            ExpeditionPage.selectRecord(MODE_0);
        }
        ExpeditionPage.resumeCapture(null, actionCode, targetItemId, targetName);
        // The row header pairs of the last list or detail reply are handed over after
        // resumeCapture.
        ExpeditionPage.setCaptureBuffers(pendingRowIds, pendingRowValues);
        openStep = 1;
    }

    /**
     * Shows the wait tip with the same three calls used before each request here, then asks for
     * the detail; detailState 0 makes tickDetail wait for readDetail.
     */
    public static void beginSearch(long id) {
        TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(2648, "di_寻宝中", (String[][]) null));
        TipDialog.setActive(false);
        TipDialog.setTipVisible(false);
        requestDetail(id);
        detailState = 0;
    }

    /**
     * Stores the treasure shown in the action panel, resets the panel's input state, lays out the
     * panel from TipDialog's panel fields and rebuilds its list of linked records.
     */
    private static void setActionTarget(long newTreasureId, String newTreasureName, long newTargetId, String newCityName, int newIconId, int newStorage, String newStorageName, String newYieldText, long newOwnerId, String newOwnerName, String newOwnerAlliance, long newEndTime) {
        treasureId = newTreasureId;
        treasureName = newTreasureName;
        targetId = newTargetId;
        cityName = newCityName;
        iconId = newIconId;
        storage = newStorage;
        storageName = newStorageName;
        yieldText = newYieldText;
        ownerId = newOwnerId;
        ownerName = newOwnerName;
        ownerAlliance = newOwnerAlliance;
        endTime = newEndTime;
        actionState = 0;
        actionChoice = -1;
        int panelX = TipDialog.panelX;
        int panelY = TipDialog.panelY;
        int panelWidth = TipDialog.panelWidth;
        int panelHeight = TipDialog.panelHeight;
        // The panel's bottom edge is closeButtonY + bottomY; the footer is the last 50 px above it
        // and the buttons sit 38 px above that edge.
        int panelTop = TipDialog.closeButtonY;
        int panelSpan = TipDialog.bottomY;
        short[] panel = {(short) panelX, (short) panelY, (short) panelWidth, (short) panelHeight};
        int innerX = panelX + 5;
        int innerY = panelTop + 5;
        int innerWidth = panelWidth - 10;
        // The summary box is four text lines plus 10 px tall, matching the four lines drawAction
        // stacks in its first column.
        int innerHeight = scriptAPI.api.ScriptGraphics.getLineHeight() * 4 + 10;
        actionPanelBounds = new short[]{(short) innerX, (short) innerY, (short) innerWidth, (short) innerHeight};
        actionFooterBounds = new short[]{(short) panelX, (short) (panelTop + panelSpan - 50), (short) panelWidth, 50};
        int screenWidth = scriptAPI.api.ScriptUtil.getScreenWidth();
        int screenHeight = scriptAPI.api.ScriptUtil.getScreenHeight();
        // Button width grows with screen width: a 480-px screen gives scaleX 480*5/240 = 10 and
        // width 2*10 + 40 = 60.
        int scaleX = screenWidth * 5 / 240;
        int scaleY = screenHeight * 5 / 320;
        int buttonWidth = scaleX * 2 + 40;
        int buttonHeight = TipDialog.getFrameWidth(8);
        // Button positions with a 400-px panel at x 0 and 60-px buttons: first at 15, second at
        // 15+60+20 = 95, fourth centred at 170, third right-aligned at 400-60-15 = 325.
        actionBtnFirst = new short[]{(short) (panel[0] + 15), (short) (panelTop + panelSpan - 38), (short) buttonWidth, (short) buttonHeight, (short) 8};
        actionBtnSecond = new short[]{(short) (actionBtnFirst[0] + buttonWidth + 20), (short) (panelTop + panelSpan - 38), (short) buttonWidth, (short) buttonHeight, (short) 8};
        actionBtnFourth = new short[]{(short) (panel[0] + (panel[2] - buttonWidth) / 2), (short) (panelTop + panelSpan - 38), (short) buttonWidth, (short) buttonHeight, (short) 8};
        short[] thirdBounds = new short[5];
        short panelLeft = panel[0];
        thirdBounds[0] = (short) (panel[2] + panelLeft - buttonWidth - 15);
        thirdBounds[1] = (short) (panelTop + panelSpan - 38);
        thirdBounds[2] = (short) buttonWidth;
        thirdBounds[3] = (short) buttonHeight;
        thirdBounds[4] = (short) 8;
        actionBtnThird = thirdBounds;
        // The list fills the space from 5 px below the summary box down to the footer's top, 16 px
        // narrower than the box.
        short[] listArea = {(short) (innerX + 5), (short) (innerY + innerHeight + 5), (short) (innerWidth - 16), (short) (panelTop + panelSpan - (innerY + innerHeight + 5) - 50)};
        // Removing before adding gives a reopened panel a fresh list with the new area.
        valneRen.game.comUI.ListManager.removeList(ACTION_LIST_ID);
        valneRen.game.comUI.ListManager.addList(ACTION_LIST_ID, listArea);
        refreshActionList();
    }

    /**
     * Reply layout: row header block, two item ids as shorts, then the treasure list. fetchTime is
     * stamped first, which is what checkStatus and tickState look for.
     */
    public static void readTreasureInfo(String packet) {
        fetchTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        readRowHeaders(packet);
        pendingItemIdA = scriptAPI.api.DataStore.readShort(packet);
        pendingItemIdB = scriptAPI.api.DataStore.readShort(packet);
        readTreasureList(packet);
    }

    /**
     * In state 0 only the loading tip is painted; in state 1 the page is drawn and any modal tip
     * is painted over it.
     */
    public static void drawOpen() {
        if (openState == 0) {
            closeWait();
        } else if (openState == 1) {
            drawMain();
            if (TipDialog.visible) {
                TipDialog.paint();
            }
        }
    }

    /**
     * Kind 0 uses itemIdA and kind 1 itemIdB.
     */
    private static void startSearch(int kind) {
        searchKind = kind;
        int itemId = itemIdA;
        if (kind == 1) {
            itemId = itemIdB;
        }
        // When the player holds any of that item, the search request is sent directly and
        // searchState 0 waits for its reply. Otherwise BattleView's item menu opens for that id
        // with request code 25211, and searchState 2 polls it.
        if (valneRen.data.RoleTable.sumRoleValues((long) itemId) > 0) {
            TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(2648, "di_寻宝中", (String[][]) null));
            TipDialog.setActive(false);
            TipDialog.setTipVisible(false);
            requestUseItem(kind);
            searchState = STATE_0;
        } else {
            searchState = STATE_2;
            BattleView.openMenu(new short[]{(short) itemId}, 25211);
            BattleView.returnMode = 101;
        }
    }

    /**
     * Shows the network-loading tip as a modal wait, then queues the list request; callers move to
     * a waiting state that uses checkStatus.
     */
    private static void waitThenRequest(int first, int second) {
        TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(2637, "di_联网数据载入中", (String[][]) null));
        TipDialog.setActive(false);
        TipDialog.setTipVisible(false);
        requestTreasureInfo(first, second);
    }

    /**
     * Points ExpeditionPage at the expedition record, then refuses the speed-up or opens one of
     * two BattleView pages according to the record's tier and kind.
     */
    private static void speedUpTreasure(int speedMode, long id) {
        int index = valneRen.data.ScriptData.findIndexByKey(id);
        ExpeditionPage.expedId = valneRen.data.ScriptData.getKeys()[index];
        int stateCode = valneRen.data.ScriptData.getTier(index);
        byte kindCode = valneRen.data.ScriptData.getKind(index);
        // Tiers 8, 9 and 10 are refused with tip 15.
        if (stateCode != 8 && stateCode != 9 && stateCode != 10) {
            // Tiers 3, 1, 0 and 6, tier 2 unless the kind is 6, and tier 4 with level 0 open page
            // 12. For them tip 16 is shown instead when at most 1,200,000 ms (20 minutes) remain
            // and the first configured server entry differs from the fixed one compared here.
            // Every other tier opens page 13.
            if (stateCode != 3 && (stateCode != 2 || kindCode == 6) && stateCode != STATE_1 && stateCode != STATE_0 && (stateCode != 4 || valneRen.data.ScriptData.getLevel(index) != STATE_0) && stateCode != 6) {
                BattleView.openPage(13, 5412);
                speedUpState = STATE_1;
            } else if (valneRen.data.ScriptData.getRemaining(index) <= 1200000L && !valneRen.GameConfig.serverUrls[0].equals("http://203.0.113.10:28020/")) {
                TipDialog.showTip(valneRen.data.TextLoader.getText(16, "di_提示不能加速1", (String[][]) null));
                TipDialog.setTipVisible(false);
                speedUpState = STATE_0;
            } else {
                BattleView.openPage(12, 5412);
                speedUpState = STATE_1;
            }
        } else {
            TipDialog.showTip(valneRen.data.TextLoader.getText(15, "di_提示不能加速", (String[][]) null));
            TipDialog.setTipVisible(false);
            speedUpState = STATE_0;
        }
    }

    /**
     * Shows a type 0 tip, which tickGiveUp reads in state 0: result 0 sends the give-up and result
     * 1 cancels.
     */
    private static void confirmGiveUp(long newGiveUpTargetId) {
        giveUpTargetId = newGiveUpTargetId;
        TipDialog.showTipWithType(valneRen.data.TextLoader.getText(2652, "di_放弃宝藏提示", (String[][]) null), STATE_0);
        TipDialog.setTipVisible(false);
        giveUpState = STATE_0;
    }

    /**
     * Reply layout: row header block, treasure id, city name and target id, then the remaining
     * treasure fields only when the id is not negative.
     */
    public static void readDetail(String packet) {
        detailReplyTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        readRowHeaders(packet);
        detailTreasureId = scriptAPI.api.DataStore.readLong(packet);
        detailCityName = scriptAPI.api.DataStore.readUTF(packet);
        detailTargetId = scriptAPI.api.DataStore.readLong(packet);
        if (detailTreasureId >= 0L) {
            detailKind = scriptAPI.api.DataStore.readShort(packet);
            detailTreasureName = scriptAPI.api.DataStore.readUTF(packet);
            detailIconId = scriptAPI.api.DataStore.readShort(packet);
            detailEndTime = scriptAPI.api.DataStore.readLong(packet);
            detailOwnerId = scriptAPI.api.DataStore.readLong(packet);
            detailOwnerName = scriptAPI.api.DataStore.readUTF(packet);
            detailOwnerAlliance = scriptAPI.api.DataStore.readUTF(packet);
            detailStorage = scriptAPI.api.DataStore.readInt(packet);
            detailStorageName = scriptAPI.api.DataStore.readUTF(packet);
            detailYieldText = scriptAPI.api.DataStore.readUTF(packet);
        } else {
            detailKind = -1;
            detailTreasureName = valneRen.data.TextLoader.getText(2654, "di_未知宝藏", (String[][]) null);
            detailIconId = 2126;
            detailStorage = -1;
            detailStorageName = "";
            detailYieldText = null;
            detailOwnerId = -1L;
            detailOwnerName = valneRen.data.TextLoader.getText(185, "di_未知", (String[][]) null);
            detailOwnerAlliance = "";
            detailEndTime = -1L;
        }
    }

    /**
     * Returns 0 when the detail screen should close and -1 otherwise.
     */
    public static int tickDetail() {
        if (detailState == 0) {
            // Dismissing the wait tip before the reply ends the flow.
            if (TipDialog.processTip() >= 0) {
                return 0;
            }
            if (detailReplyTime > 0L) {
                long copyTreasureId = detailTreasureId;
                long copyTargetId = detailTargetId;
                String copyCityName = detailCityName;
                // Once the reply has arrived, the detail fields become the action target, which
                // also lays out the panel and builds its list.
                setActionTarget(copyTreasureId, detailTreasureName, copyTargetId, copyCityName, detailIconId, detailStorage, detailStorageName, detailYieldText, detailOwnerId, detailOwnerName, detailOwnerAlliance, detailEndTime);
                detailState = STATE_2;
            }
        } else if (detailState == STATE_1) {
            if (TipDialog.processTip() >= 0) {
                return 0;
            }
        } else if (detailState == STATE_2 && tickAction() == 0) {
            return 0;
        }
        return -1;
    }

    /**
     * Clearing the reply fields lets tickSearchReply wait for readRewardInfo; the kind goes out as
     * one byte.
     */
    private static void requestUseItem(int kind) {
        useRequestTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        useReplyTime = 0;
        useResult = 0;
        useMessage = null;
        scriptAPI.api.DataStore.openOutput("REQ_XUNBAO_ITEMUSE");
        scriptAPI.api.DataStore.writeByte("REQ_XUNBAO_ITEMUSE", (byte) kind);
        byte[] payload = scriptAPI.api.DataStore.getOutputBytes("REQ_XUNBAO_ITEMUSE");
        scriptAPI.api.DataStore.closeOutput("REQ_XUNBAO_ITEMUSE");
        valneRen.net.PacketBuffer.addPacket((short) 25211, payload);
    }

    /**
     * Clearing detailReplyTime makes tickDetail wait for the new reply; the id goes out as a long.
     */
    private static void requestDetail(long id) {
        detailRequestTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        detailReplyTime = 0L;
        scriptAPI.api.DataStore.openOutput("REQ_XUNBAO_DETAIL");
        scriptAPI.api.DataStore.writeLong("REQ_XUNBAO_DETAIL", id);
        byte[] payload = scriptAPI.api.DataStore.getOutputBytes("REQ_XUNBAO_DETAIL");
        scriptAPI.api.DataStore.closeOutput("REQ_XUNBAO_DETAIL");
        valneRen.net.PacketBuffer.addPacket((short) 25214, payload);
    }

    /**
     * Stamps both the search reply and the list, since this reply carries a full list. That lets
     * tickState's fetchTime > loadedTime check apply it after the search.
     */
    public static void readRewardInfo(String packet) {
        useReplyTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        fetchTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        useResult = scriptAPI.api.DataStore.readInt(packet);
        useMessage = scriptAPI.api.DataStore.readUTF(packet);
        rewardTreasureId = scriptAPI.api.DataStore.readLong(packet);
        // Java evaluates the arguments left to right, so the short id is read before the int
        // value, matching the reply's byte order.
        valneRen.data.RoleTable.setRoleValue(scriptAPI.api.DataStore.readShort(packet), scriptAPI.api.DataStore.readInt(packet));
        valneRen.data.RoleTable.loadRoles(packet);
        readTreasureList(packet);
        rewardTreasureName = "";
        rewardCityName = "";
        // The found treasure's name and city come from this reply's list; an id not in the list
        // leaves both empty, and tickSearchReply then shows the not-found text even when useResult
        // is 0.
        if (rewardTreasureId >= 0L) {
            int index = scriptAPI.api.ScriptMath.indexOfLong(rewardTreasureId, pendingIds);
            if (index >= 0) {
                rewardTreasureName = pendingNames[index];
                rewardCityName = pendingCityNames[index];
            }
        }
    }

    /**
     * The wait and tip states paint the tip; state 2 draws the action panel.
     */
    public static void drawDetailPanel() {
        if (detailState == STATE_0) {
            TipDialog.paint();
        } else if (detailState == STATE_1) {
            TipDialog.paint();
        } else if (detailState == STATE_2) {
            drawAction();
        }
    }

    /**
     * Clears the reply fields so tickGiveUp's state 1 waits for readGiveUp, then sends the
     * treasure id as a long.
     */
    private static void requestGiveUp(long giveUpId) {
        giveUpRequestTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        giveUpReplyTime = 0L;
        giveUpResult = 0;
        giveUpMessage = null;
        scriptAPI.api.DataStore.openOutput("REQ_XUNBAO_GIVEUP");
        scriptAPI.api.DataStore.writeLong("REQ_XUNBAO_GIVEUP", giveUpId);
        byte[] payload = scriptAPI.api.DataStore.getOutputBytes("REQ_XUNBAO_GIVEUP");
        scriptAPI.api.DataStore.closeOutput("REQ_XUNBAO_GIVEUP");
        valneRen.net.PacketBuffer.addPacket((short) 25213, payload);
    }

    /**
     * Also stamps fetchTime because a full list follows the result. tickAction's give-up branch
     * and later tickState use that to pick up the new list.
     */
    public static void readGiveUp(String packet) {
        giveUpReplyTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        fetchTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        giveUpResult = scriptAPI.api.DataStore.readInt(packet);
        giveUpMessage = scriptAPI.api.DataStore.readUTF(packet);
        readTreasureList(packet);
    }

    /**
     * State 0 paints the refusal tip; state 1 draws BattleView's item panel.
     */
    public static void drawSpeedUp() {
        if (speedUpState == STATE_0) {
            TipDialog.paint();
        } else if (speedUpState == STATE_1) {
            BattleView.drawPropPanel();
        }
    }

    public static void readRefresh(String packet) {
        refreshReplyTime = scriptAPI.api.ScriptUtil.getCurrentTime();
        refreshMessage = scriptAPI.api.DataStore.readUTF(packet);
    }

    /**
     * ExpeditionPage codes 0 and -100 both count as finished and give 0; any other code gives -1.
     */
    public static int checkAttackResult() {
        int code = ExpeditionPage.runStateMachine();
        return (code != 0 && code != -100) ? -1 : 0;
    }

    /**
     * Reads a short count followed by that many (short id, int value) pairs; a count of 0 gives
     * empty arrays, and a negative count makes the array allocation throw
     * NegativeArraySizeException.
     */
    private static void readRowHeaders(String packet) {
        short count = scriptAPI.api.DataStore.readShort(packet);
        pendingRowIds = new short[count];
        pendingRowValues = new int[count];
        for (int i = MODE_0; i < count; i++) {
            pendingRowIds[i] = scriptAPI.api.DataStore.readShort(packet);
            pendingRowValues[i] = scriptAPI.api.DataStore.readInt(packet);
        }
    }

    public static void drawAttackPanel() {
        ExpeditionPage.finishPending();
    }

    /**
     * Five header shorts (owned, max, mode, page index, page total), then a short count and 16
     * fields per treasure in this fixed order. New arrays replace any pending list that was not
     * yet applied.
     */
    private static void readTreasureList(String packet) {
        ownedCount = scriptAPI.api.DataStore.readShort(packet);
        maxCount = scriptAPI.api.DataStore.readShort(packet);
        mode = scriptAPI.api.DataStore.readShort(packet);
        index = scriptAPI.api.DataStore.readShort(packet);
        total = scriptAPI.api.DataStore.readShort(packet);
        short count = scriptAPI.api.DataStore.readShort(packet);
        pendingIds = new long[count];
        pendingKinds = new short[count];
        pendingNames = new String[count];
        pendingIconIds = new short[count];
        pendingEndTimes = new long[count];
        pendingCityNames = new String[count];
        pendingTargetIds = new long[count];
        pendingOwnerIds = new long[count];
        pendingOwnerNames = new String[count];
        pendingOwnerAlliances = new String[count];
        pendingStorages = new int[count];
        pendingStorageNames = new String[count];
        pendingYieldTexts = new String[count];
        pendingCounts = new int[count];
        pendingStartTimes = new long[count];
        pendingSpanTimes = new long[count];
        for (int i = MODE_0; i < count; i++) {
            pendingIds[i] = scriptAPI.api.DataStore.readLong(packet);
            pendingKinds[i] = scriptAPI.api.DataStore.readShort(packet);
            pendingNames[i] = scriptAPI.api.DataStore.readUTF(packet);
            pendingIconIds[i] = scriptAPI.api.DataStore.readShort(packet);
            pendingEndTimes[i] = scriptAPI.api.DataStore.readLong(packet);
            pendingCityNames[i] = scriptAPI.api.DataStore.readUTF(packet);
            pendingTargetIds[i] = scriptAPI.api.DataStore.readLong(packet);
            pendingOwnerIds[i] = scriptAPI.api.DataStore.readLong(packet);
            pendingOwnerNames[i] = scriptAPI.api.DataStore.readUTF(packet);
            pendingOwnerAlliances[i] = scriptAPI.api.DataStore.readUTF(packet);
            pendingStorages[i] = scriptAPI.api.DataStore.readInt(packet);
            pendingStorageNames[i] = scriptAPI.api.DataStore.readUTF(packet);
            pendingYieldTexts[i] = scriptAPI.api.DataStore.readUTF(packet);
            pendingCounts[i] = scriptAPI.api.DataStore.readInt(packet);
            pendingStartTimes[i] = scriptAPI.api.DataStore.readLong(packet);
            pendingSpanTimes[i] = scriptAPI.api.DataStore.readLong(packet);
        }
    }

    /**
     * The tip check comes first, so a dismissed tip gives 0 even when the reply arrived in the
     * same frame.
     */
    private static int checkStatus() {
        return TipDialog.processTip() >= 0 ? 0 : fetchTime > 0 ? 1 : -1;
    }

    private static void closeWait() {
        TipDialog.paint();
    }

    /**
     * Builds the main page layout, centred and capped at 800x480, then re-creates the treasure
     * list and applies the waiting list.
     */
    private static void initLayout() {
        mainState = (byte) 0;
        pressedButton = -1;
        shownMode = (int) 0;
        short[] offset = BattleScreen.computeScreenSize();
        short offsetX = offset[0];
        short offsetY = offset[1];
        int maxWidth = 800;
        int maxHeight = 480;
        int screenWidth = scriptAPI.api.ScriptUtil.getScreenWidth();
        int screenHeight = scriptAPI.api.ScriptUtil.getScreenHeight();
        if (800 > screenWidth) {
            maxWidth = screenWidth;
        }
        if (480 > screenHeight) {
            maxHeight = screenHeight;
        }
        // The panel is centred: a 1024x600 screen gives x (1024-800)/2 = 112, y (600-480)/2 = 60,
        // size 800x480; a smaller screen uses its full size at 0,0.
        panelBounds = new short[]{(short) ((screenWidth - maxWidth) / 2), (short) ((screenHeight - maxHeight) / 2), (short) maxWidth, (short) maxHeight};
        short headerX = (short) (panelBounds[0] + 25);
        short headerY = (short) (20 + panelBounds[1]);
        short headerWidth = (short) (panelBounds[2] - 50);
        headerBounds = new short[]{headerX, headerY, headerWidth, 60};
        // The list starts under the 60-px header and leaves 40 + 60 + 50 px for margins, header
        // and footer: a 480-px panel gives a 330-px list.
        listBounds = new short[]{headerX, (short) (headerY + 60), headerWidth, (short) (panelBounds[3] - 40 - 60 - 50)};
        int myIconWidth = scriptAPI.api.ScriptResourceApi.getImageWidth(1656, MODE_0);
        int myIconHeight = scriptAPI.api.ScriptResourceApi.getImageHeight(1656, MODE_0);
        // The icon is centred vertically in the 60-px header, 10 px in from its left; the last two
        // entries are the base image and the image drawn over it when shownMode is 1.
        myTreasureBounds = new short[]{(short) (headerX + 10), (short) ((60 - myIconHeight) / 2 + headerY), (short) myIconWidth, (short) myIconHeight, (short) 1656, (short) 1657};
        int scaleX = screenWidth * 5 / 240;
        int scaleY = screenHeight * 5 / 320;
        int buttonWidth = scaleX * 2 + 40;
        int buttonHeight = TipDialog.getFrameWidth(8);
        // The two search buttons are 235 px apart. drawMain right-aligns each item label 3 px left
        // of its button, so the second label sits in that gap.
        firstTreasureBounds = new short[]{(short) (headerX + headerWidth - 235 - buttonWidth - 10), (short) ((60 - buttonHeight) / 2 + headerY), (short) buttonWidth, (short) buttonHeight, (short) 8};
        secondTreasureBounds = new short[]{(short) (headerX + headerWidth - buttonWidth - 10), (short) ((60 - buttonHeight) / 2 + headerY), (short) buttonWidth, (short) buttonHeight, (short) 8};
        // Footer row 12 px under the list: refresh at +10, search at +100, close right-aligned 10
        // px from the list's right edge.
        refreshBounds = new short[]{(short) (listBounds[0] + 10), (short) (listBounds[1] + listBounds[3] + 12), (short) buttonWidth, (short) buttonHeight, (short) 8};
        searchBounds = new short[]{(short) (listBounds[0] + 100), (short) (listBounds[1] + listBounds[3] + 12), (short) buttonWidth, (short) buttonHeight, (short) 8};
        closeBounds = new short[]{(short) (listBounds[0] + listBounds[2] - buttonWidth - 10), (short) (listBounds[1] + listBounds[3] + 12), (short) buttonWidth, (short) buttonHeight, (short) 8};
        short buttonW = (short) buttonWidth;
        short buttonH = (short) buttonHeight;
        // The page-index box is centred under the list, with previous and next 10 px to either
        // side; their vertical offset is 0 because both heights are the same.
        int centerX = listBounds[0] + (listBounds[2] - buttonW) / 2;
        int centerY = listBounds[1] + listBounds[3] + 12;
        indexBounds = new short[]{(short) centerX, (short) centerY, buttonW, buttonH};
        prevBounds = new short[]{(short) (centerX - 10 - buttonWidth), (short) ((buttonH - buttonHeight) / 2 + centerY), (short) buttonWidth, (short) buttonHeight};
        nextBounds = new short[]{(short) (buttonW + centerX + 10), (short) ((buttonH - buttonHeight) / 2 + centerY), (short) buttonWidth, (short) buttonHeight};
        // Row area inset 10 px inside the list frame, 30 px narrower and 20 px shorter than the
        // list box.
        short[] listArea = {(short) (headerX + 10), (short) (headerY + 60 + 10), (short) (headerWidth - 30), (short) (listBounds[3] - 20)};
        // Removing before adding re-creates the list with this area whenever the page opens again.
        valneRen.game.comUI.ListManager.removeList(treasureListId);
        valneRen.game.comUI.ListManager.addList(treasureListId, listArea);
        refreshList();
    }

    /**
     * Applies a pending list: copies header values and all 16 arrays into the shown fields, adds
     * one row per treasure, then clears fetchTime and the pending arrays. With nothing pending,
     * the rows are still cleared, so drawMain shows the hint text.
     */
    private static void refreshList() {
        // Each row is three text lines plus 8 px tall.
        int rowHeight = scriptAPI.api.ScriptGraphics.getLineHeight() * 3 + 8;
        if (treasureListId != null) {
            valneRen.game.comUI.ListManager.clearItems(treasureListId);
            if (pendingIds != null) {
                shownMode = (int) mode;
                // loadedTime takes the reply's stamp before fetchTime is zeroed; that stamp is
                // what later replies are compared against.
                loadedTime = fetchTime;
                itemIdA = (int) pendingItemIdA;
                itemIdB = (int) pendingItemIdB;
                shownOwned = (int) ownedCount;
                shownMax = (int) maxCount;
                shownIndex = (int) index;
                shownTotal = (int) total;
                int length = pendingIds.length;
                ids = new long[length];
                kinds = new short[length];
                names = new String[length];
                iconIds = new short[length];
                endTimes = new long[length];
                cityNames = new String[length];
                targetIds = new long[length];
                ownerIds = new long[length];
                ownerNames = new String[length];
                ownerAlliances = new String[length];
                storages = new int[length];
                storageNames = new String[length];
                yieldTexts = new String[length];
                counts = new int[length];
                startTimes = new long[length];
                spanTimes = new long[length];
                // The pending arrays are copied element by element into freshly sized shown
                // arrays.
                for (int i = MODE_0; i < length; i++) {
                    ids[i] = (long) pendingIds[i];
                    kinds[i] = (short) pendingKinds[i];
                    names[i] = (String) pendingNames[i];
                    iconIds[i] = (short) pendingIconIds[i];
                    endTimes[i] = (long) pendingEndTimes[i];
                    cityNames[i] = (String) pendingCityNames[i];
                    targetIds[i] = (long) pendingTargetIds[i];
                    ownerIds[i] = (long) pendingOwnerIds[i];
                    ownerNames[i] = (String) pendingOwnerNames[i];
                    ownerAlliances[i] = (String) pendingOwnerAlliances[i];
                    storages[i] = (int) pendingStorages[i];
                    storageNames[i] = (String) pendingStorageNames[i];
                    yieldTexts[i] = (String) pendingYieldTexts[i];
                    counts[i] = (int) pendingCounts[i];
                    startTimes[i] = (long) pendingStartTimes[i];
                    spanTimes[i] = (long) pendingSpanTimes[i];
                }
                for (int i = MODE_0; i < ids.length; i++) {
                    valneRen.game.comUI.ListManager.appendItem(treasureListId, rowHeight);
                }
                // Clearing both makes this call apply each reply only once.
                fetchTime = 0L;
                clearPendingLists();
            }
        }
        // The scroll position goes back to the top after each refresh.
        valneRen.game.comUI.ListManager.setScrollOffset(treasureListId, MODE_0);
    }

    /**
     * Returns 0 only after the close button is released, and -1 otherwise.
     */
    private static int tickState() {
        if (mainState == MODE_0) {
            // Press delay state 0 reads new presses and state 2 acts on the control recorded at
            // press time; any other value changes nothing, so the button stays drawn pressed
            // during the delay.
            int button = TipDialog.getPressDelayState();
            if (button == MODE_0) {
                // Hit tests run in a fixed order and the first match wins; each match records its
                // code, starts the press delay and resets the input counters.
                if (scriptAPI.api.ScriptSystem.applyFlags(1, myTreasureBounds[0], myTreasureBounds[1], myTreasureBounds[2], myTreasureBounds[3])) {
                    pressedButton = 8;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlags(1, firstTreasureBounds[0], firstTreasureBounds[1], firstTreasureBounds[2], firstTreasureBounds[3])) {
                    pressedButton = 1;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlags(1, secondTreasureBounds[0], secondTreasureBounds[1], secondTreasureBounds[2], secondTreasureBounds[3])) {
                    pressedButton = 2;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlags(1, closeBounds[0], closeBounds[1], closeBounds[2], closeBounds[3])) {
                    pressedButton = 3;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlags(1, prevBounds[0], prevBounds[1], prevBounds[2], prevBounds[3])) {
                    pressedButton = 4;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlags(1, nextBounds[0], nextBounds[1], nextBounds[2], nextBounds[3])) {
                    pressedButton = 5;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlags(1, refreshBounds[0], refreshBounds[1], refreshBounds[2], refreshBounds[3])) {
                    pressedButton = 6;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlags(1, searchBounds[0], searchBounds[1], searchBounds[2], searchBounds[3])) {
                    pressedButton = 7;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else {
                    pressedButton = -1;
                }
                // Rows are checked after the buttons. A leftover row code (10 or more) is cleared
                // first, and a row press opens the action panel at once, without the press delay.
                if (valneRen.game.comUI.ListManager.getItemCount(treasureListId) > 0) {
                    if (pressedButton >= 10) {
                        pressedButton = -1;
                    }
                    // A pressed row is reported as -100 - row
                    int rowPressed = valneRen.game.comUI.ListManager.updateInput(treasureListId, 2);
                    // Example: a report of -103 gives row 3 and pressedButton 13.
                    if (rowPressed <= -100) {
                        int row = -rowPressed - 100;
                        // The bound check keeps the row index inside the shown arrays.
                        if (ids != null && row < ids.length) {
                            pressedButton = row + 10;
                            setActionTarget(ids[row], names[row], targetIds[row], cityNames[row], iconIds[row], storages[row], storageNames[row], yieldTexts[row], ownerIds[row], ownerNames[row], ownerAlliances[row], endTimes[row]);
                            mainState = STATE_2;
                        }
                    }
                }
            } else if (button == STATE_2) {
                // Button 8 flips shownMode between 0 and 1 and reloads the current page in that
                // mode.
                if (pressedButton == 8) {
                    if (shownMode == 0) {
                        shownMode = 1;
                    } else {
                        shownMode = MODE_0;
                    }
                    waitThenRequest(shownMode, shownIndex);
                    mainState = STATE_3;
                } else if (pressedButton == 1) {
                    startSearch(MODE_0);
                    mainState = STATE_1;
                } else if (pressedButton == STATE_2) {
                    startSearch(1);
                    mainState = STATE_1;
                } else {
                    // The close button returns 0, and tickOpen then ends the screen.
                    if (pressedButton == STATE_3) {
                        scriptAPI.api.ScriptSystem.resetCounters();
                        return MODE_0;
                    }
                    if (pressedButton == STATE_4) {
                        // Pages start at 1, so from page 1 the previous button sends nothing.
                        int prevIndex = shownIndex - 1;
                        if (prevIndex > 0) {
                            waitThenRequest(shownMode, prevIndex);
                            mainState = STATE_3;
                        }
                    } else if (pressedButton == STATE_5) {
                        // On the last page, for example 3 of 3, next gives 4 > 3 and sends
                        // nothing.
                        int nextIndex = shownIndex + 1;
                        if (nextIndex <= shownTotal) {
                            waitThenRequest(shownMode, nextIndex);
                            mainState = STATE_3;
                        }
                    } else if (pressedButton == STATE_6) {
                        // Only the first refresh press sends a request; later presses show the
                        // cached message.
                        if (refreshMessage == null) {
                            TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(2637, "di_联网数据载入中", (String[][]) null));
                            TipDialog.setActive(false);
                            TipDialog.setTipVisible(false);
                            requestRefreshDetail();
                            mainState = STATE_5;
                        } else {
                            showRefreshMessage();
                            mainState = STATE_6;
                        }
                    } else if (pressedButton == STATE_7) {
                        waitThenRequest(shownMode, shownIndex);
                        mainState = STATE_3;
                    }
                }
                // Clearing the code after acting ends the pressed highlight.
                pressedButton = -1;
                scriptAPI.api.ScriptSystem.resetCounters();
            }
        } else if (mainState == STATE_1) {
            // When the search flow ends, a newer list from the search reply is applied, and a
            // found treasure is flashed for one second.
            if (tickSearchReply() == 0) {
                if (fetchTime > loadedTime) {
                    refreshList();
                    if (rewardTreasureId > 0L) {
                        highlightId = rewardTreasureId;
                        highlightStart = valneRen.SceneManager.getTimeMillis();
                    }
                }
                mainState = MODE_0;
            }
        } else if (mainState == STATE_2) {
            // When the action panel closes, any list that arrived meanwhile (for example after a
            // give-up) is applied.
            if (tickAction() == 0) {
                if (fetchTime > loadedTime) {
                    refreshList();
                }
                mainState = MODE_0;
            }
        } else if (mainState == STATE_3) {
            // A dismissed wait tip returns to idle without applying anything; otherwise the page
            // stays in this state until the reply is applied.
            int status = checkStatus();
            if (status == 1) {
                refreshList();
                mainState = MODE_0;
            } else if (status == 0) {
                mainState = MODE_0;
            }
        } else if (mainState == STATE_4) {
            mainState = MODE_0;
        } else if (mainState == STATE_5) {
            // Dismissing the wait tip abandons the refresh; otherwise the message is shown once
            // readRefresh stamps the reply.
            if (TipDialog.processTip() >= 0) {
                mainState = MODE_0;
            } else if (refreshReplyTime > 0L) {
                showRefreshMessage();
                mainState = STATE_6;
            }
        } else if (mainState == STATE_6 && checkRefresh() == 0) {
            mainState = MODE_0;
        }
        return -1;
    }

    /**
     * The main page is drawn for the idle, search, list-wait, refresh and message states, with any
     * overlay drawn on top. The action panel replaces the page entirely.
     */
    private static void drawMain() {
        BattleScreen.drawBackgroundImage();
        // State 2 draws only the action panel; the other listed states draw the page with their
        // overlay on top.
        if (mainState != MODE_0 && mainState != STATE_1 && mainState != STATE_3 && mainState != STATE_4 && mainState != STATE_5 && mainState != STATE_6) {
            if (mainState == STATE_2) {
                drawAction();
            }
        } else {
            long now = valneRen.SceneManager.getTimeMillis();
            TipDialog.drawPanel(1, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);
            TipDialog.drawPanel(4, listBounds[0], listBounds[1], listBounds[2], listBounds[3]);
            int lineHeight = scriptAPI.api.ScriptGraphics.getLineHeight();
            short hdrX = headerBounds[0];
            short hdrY = headerBounds[1];
            short hdrW = headerBounds[2];
            short hdrH = headerBounds[3];
            TipDialog.drawPanel(6, hdrX, hdrY, hdrW, hdrH);
            TipDialog.drawPanel(6, listBounds[0], listBounds[1] + listBounds[3], listBounds[2], 50);
            short myX = myTreasureBounds[0];
            short myY = myTreasureBounds[1];
            short myW = myTreasureBounds[2];
            short myH = myTreasureBounds[3];
            short myIcon = myTreasureBounds[4];
            short myIconAlt = myTreasureBounds[5];
            scriptAPI.api.ScriptResourceApi.drawImage(myIcon, myX, myY, MODE_0);
            // In mode 1 the second image is drawn over the icon, centred vertically and 1 px to
            // the right.
            if (shownMode == 1) {
                scriptAPI.api.ScriptResourceApi.drawImage(myIconAlt, myX + 1, (myH - scriptAPI.api.ScriptResourceApi.getImageHeight(myIconAlt, MODE_0)) / 2 + myY, MODE_0);
            }
            // The owned counter reads as the label followed by owned/max, for example "…3/5".
            TipDialog.drawTextOutlined(valneRen.data.TextLoader.getText(2644, "di_我的宝藏", (String[][]) null) + shownOwned + "/" + shownMax, myX + myW + 3, myY + (myH - lineHeight) / 2, (int) 8321219, MODE_0, MODE_0);
            short firstX = firstTreasureBounds[0];
            short firstY = firstTreasureBounds[1];
            short firstW = firstTreasureBounds[2];
            short firstH = firstTreasureBounds[3];
            // The item count is summed from the role table, and the label falls back to a fixed
            // name when page data has none.
            int countA = valneRen.data.RoleTable.sumRoleValues((long) itemIdA);
            String nameA = valneRen.data.PageData2.getName(itemIdA);
            String labelA = nameA != null && !nameA.equals("") ? nameA : "指南针";
            String unitSuffix;
            String unitText = unitSuffix = valneRen.data.TextLoader.getText(858, "di_个", (String[][]) null);
            String firstLabel = "【" + labelA + "】" + countA + unitSuffix;
            TipDialog.drawTextOutlined(firstLabel, firstX - 3 - scriptAPI.api.ScriptGraphics.getTextWidth(firstLabel), (firstH - lineHeight) / 2 + firstY, (int) 8321219, MODE_0, MODE_0);
            // The button frame image depends on whether the player holds any of the item, and it
            // is drawn pressed while pressedButton is 1.
            TipDialog.drawCenteredFrame(firstX, firstY, firstTreasureBounds[4], firstW, countA > 0 ? 2899 : 2560, pressedButton == 1);
            short secondX = secondTreasureBounds[0];
            short secondY = secondTreasureBounds[1];
            short secondW = secondTreasureBounds[2];
            short secondH = secondTreasureBounds[3];
            int countB = valneRen.data.RoleTable.sumRoleValues((long) itemIdB);
            String secondLabel = valneRen.data.PageData2.getName(itemIdB);
            if (secondLabel == null || secondLabel.equals("")) {
                secondLabel = "藏宝图";
            }
            String secondText = "【" + secondLabel + "】" + countB + unitText;
            TipDialog.drawTextOutlined(secondText, secondX - 3 - scriptAPI.api.ScriptGraphics.getTextWidth(secondText), (secondH - lineHeight) / 2 + secondY, (int) 8321219, MODE_0, MODE_0);
            // The second button uses the first button's frame id; both are 8.
            TipDialog.drawCenteredFrame(secondX, secondY, firstTreasureBounds[4], secondW, countB > 0 ? 2899 : 2560, pressedButton == STATE_2);
            int rowCount = valneRen.game.comUI.ListManager.getItemCount(treasureListId);
            // Rows are drawn only when shown data exists and the list has rows; otherwise the
            // usage hint is drawn.
            if (ids != null && rowCount > 0) {
                // getStats gives the view rectangle in entries 0 to 3 and the scroll offset in
                // entry 4. Entry 5 is compared with the view height and divided by the row count,
                // so it serves as the total row extent.
                short[] listRect = valneRen.game.comUI.ListManager.getStats(treasureListId);
                short listX = listRect[0];
                short listY = listRect[1];
                short listW = listRect[2];
                short listH = listRect[3];
                short listCol = listRect[5];
                short scrollOffset = listRect[4];
                int[] savedClip = scriptAPI.api.ScriptGraphics.getClip();
                valneRen.game.comUI.ListManager.drawList(treasureListId, listX + listW, listY + 5, listH - 10);
                // When the rows are taller than the view, rows are drawn 15 px narrower, leaving
                // room for the bar drawList draws at the list's right edge.
                int rowW = listW - (listCol > listH ? 15 : 0);
                scriptAPI.api.ScriptGraphics.setClip(listX, listY, rowW, listH);
                // Example: 5 rows with an extent of 300 give rowH 300/5 - 3 = 57.
                int rowH = listRect[5] / valneRen.game.comUI.ListManager.getItemCount(treasureListId) - 3;
                int length = ids.length;
                for (int row = MODE_0; row < rowCount && row < length; row++) {
                    int rowOffset = valneRen.game.comUI.ListManager.itemOffset(treasureListId, row) - scrollOffset;
                    // Rows lying wholly above or below the view are skipped.
                    if (rowOffset < listH && rowOffset + rowH > 0) {
                        int rowY = listY + rowOffset;
                        TipDialog.drawPanel(5, listX, listY + rowOffset, rowW, rowH);
                        // The flash lasts one second and is lit for the first 200 ms of every 400
                        // ms: lit from 0 to 199, dark from 200 to 399, lit again from 400. After
                        // 1000 ms the highlight is cleared.
                        if (highlightId > 0L && ids[row] == highlightId) {
                            long elapsed = now - highlightStart;
                            if (elapsed > 1000L) {
                                highlightId = -1L;
                                highlightStart = 0L;
                            } else if (elapsed % 400L < 200L) {
                                TipDialog.drawPanel(24, listX, listY + rowOffset, rowW, rowH);
                            }
                        }
                        String rowName = names[row];
                        short rowIcon = iconIds[row];
                        long ownerId = ownerIds[row];
                        String rowOwnerName = ownerNames[row];
                        String rowOwnerAlliance = ownerAlliances[row];
                        String rowCity = cityNames[row];
                        int rowStorage = storages[row];
                        String rowStorageName = storageNames[row];
                        String rowYield = yieldTexts[row];
                        int iconW = scriptAPI.api.ScriptResourceApi.getImageWidth(rowIcon, MODE_0);
                        int iconH = scriptAPI.api.ScriptResourceApi.getImageHeight(rowIcon, MODE_0);
                        int iconX = listX + 5;
                        int textY = (rowH - iconH) / 2 + rowY;
                        scriptAPI.api.ScriptResourceApi.drawImage(rowIcon, iconX, textY, MODE_0);
                        int textX = iconX + iconW + 10;
                        int nameY = (iconH - lineHeight * 3 - 4) / 2 + textY;
                        scriptAPI.api.ScriptGraphics.setColor(8321219);
                        scriptAPI.api.ScriptGraphics.drawText(rowName, textX, nameY, MODE_0);
                        int cityY = nameY + lineHeight + 2;
                        String cityLabel = valneRen.data.TextLoader.getText(148, "di_城池", (String[][]) null);
                        scriptAPI.api.ScriptGraphics.drawText(new StringBuilder().append(cityLabel).append("：").append(rowCity).toString(), textX, cityY, MODE_0);
                        // The owner line is drawn in a different colour when the player owns the
                        // treasure.
                        if (ownerId == Role.getId()) {
                            scriptAPI.api.ScriptGraphics.setColor(16776960);
                        } else {
                            scriptAPI.api.ScriptGraphics.setColor(8321219);
                        }
                        int allianceY = cityY + lineHeight + 2;
                        String belongLabel = valneRen.data.TextLoader.getText(2092, "di_归属", (String[][]) null);
                        String ownerLabel = valneRen.data.TextLoader.getText(2274, "di_无", (String[][]) null);
                        StringBuilder builder = new StringBuilder().append(belongLabel).append("：");
                        // Owner id -1 means no owner, and the "none" text is kept.
                        if (ownerId != -1L) {
                            ownerLabel = "【" + rowOwnerAlliance + "】" + rowOwnerName;
                        }
                        scriptAPI.api.ScriptGraphics.drawText(builder.append(ownerLabel).toString(), textX, allianceY, MODE_0);
                        scriptAPI.api.ScriptGraphics.setColor(8321219);
                        // The second text column starts 125 px to the right of the first.
                        textX += 125;
                        scriptAPI.api.ScriptGraphics.drawText(valneRen.data.TextLoader.getText(1787, "di_标题储量", (String[][]) null) + "：" + rowStorage + "（" + rowStorageName + "）", textX, nameY, MODE_0);
                        scriptAPI.api.ScriptGraphics.drawText(valneRen.data.TextLoader.getText(613, "di_产量", (String[][]) null) + rowYield, textX, nameY + lineHeight + 2, MODE_0);
                        // Seconds left, never below 0: 3725 s gives 3725/3600 = 1 h, 125/60 = 2
                        // min, 125%60 = 5 s, drawn as 01:02:05.
                        long remaining = (endTimes[row] - now) / 1000L;
                        if (remaining < 0L) {
                            remaining = 0L;
                        }
                        // The timer sits in an 80-px box at x + 390, two lines centred in the row,
                        // each line centred in the box.
                        int boxX = listX + 390;
                        int boxY = (rowH - lineHeight * 2 - 2) / 2 + rowY;
                        int hours = (int) (remaining / 3600L);
                        int minutes = (int) (remaining % 3600L) / 60;
                        int seconds = (int) (remaining % 3600L) % 60;
                        scriptAPI.api.ScriptGraphics.setColor(3328089);
                        String titleText = valneRen.data.TextLoader.getText(1810, "di_标题刷新", (String[][]) null);
                        // Owned treasures (ownerId ≥ 0) show the remaining-time label; unowned
                        // ones show the refresh label.
                        if (ownerId >= 0L) {
                            titleText = valneRen.data.TextLoader.getText(1805, "di_标题剩余时间", (String[][]) null);
                        }
                        scriptAPI.api.ScriptGraphics.drawText(titleText, (80 - scriptAPI.api.ScriptGraphics.getTextWidth(titleText)) / 2 + boxX, boxY, MODE_0);
                        int timeY = boxY + (lineHeight + 2);
                        String timeText = new StringBuilder().append("").append(hours < 10 ? "0" : "").append(hours).append(":").append(minutes < 10 ? "0" : "").append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).toString();
                        scriptAPI.api.ScriptGraphics.drawText(timeText, (80 - scriptAPI.api.ScriptGraphics.getTextWidth(timeText)) / 2 + boxX, timeY, MODE_0);
                        // Counts records linked to this treasure: type 1 with tier 14 and a
                        // matching time field, type 2 with type 14 and a matching id, type 3 with
                        // byte 6 and a matching id.
                        int reinforceCount = MODE_0;
                        short[][] records = valneRen.data.ScriptData.getRecordTable();
                        if (records != null) {
                            long treasureKey = ids[row];
                            int garrisonCount = MODE_0;
                            int alertCount = MODE_0;
                            for (int k = MODE_0; k < records.length; k++) {
                                short[] record = records[k];
                                short recordType = record[0];
                                short recordArg = record[1];
                                if (recordType == 1) {
                                    if (valneRen.data.ScriptData.getTier(recordArg) == 14 && valneRen.data.ScriptData.getTime(recordArg) == treasureKey) {
                                        reinforceCount++;
                                    }
                                } else if (recordType == STATE_2) {
                                    if (valneRen.data.ScriptData.getType(recordArg) == 14 && valneRen.data.ScriptData.getLongS(recordArg) == treasureKey) {
                                        alertCount++;
                                    }
                                } else if (recordType == STATE_3 && valneRen.data.ScriptData.getByteX(recordArg) == 6 && valneRen.data.ScriptData.getLongY(recordArg) == treasureKey) {
                                    garrisonCount++;
                                }
                            }
                            // groupCount is the number of non-empty tag kinds. The tags stack 100
                            // px from the row's right edge, centred: two tags with 20-px lines in
                            // a 60-px row give tagSpan 20 and tagY = rowY + (20 - 2)/2 = rowY + 9.
                            int groupCount = (garrisonCount > 0 ? 1 : MODE_0) + ((reinforceCount > 0 ? 1 : MODE_0) + (alertCount > 0 ? 1 : MODE_0));
                            if (groupCount > 0) {
                                int tagX = listX + listW - 100;
                                int tagSpan = rowH - groupCount * lineHeight;
                                groupCount--;
                                int tagY = rowY + (tagSpan - groupCount * 2) / 2;
                                if (reinforceCount > 0) {
                                    TipDialog.drawTextOutlined(valneRen.data.TextLoader.getText(621, "di_联网出征", (String[][]) null) + "（" + reinforceCount + "）", tagX, tagY, 3328089, MODE_0, MODE_0);
                                    tagY += lineHeight + 2;
                                }
                                if (alertCount > 0) {
                                    TipDialog.drawTextOutlined(valneRen.data.TextLoader.getText(2645, "di_警情", (String[][]) null) + "（" + alertCount + "）", tagX, tagY, 3328089, MODE_0, MODE_0);
                                    tagY += lineHeight + 2;
                                }
                                if (garrisonCount > 0) {
                                    TipDialog.drawTextOutlined(valneRen.data.TextLoader.getText(195, "di_驻防", (String[][]) null) + "（" + garrisonCount + "）", tagX, tagY, 3328089, MODE_0, MODE_0);
                                    int unusedY = lineHeight + 2 + tagY;
                                }
                            }
                        }
                        // The pressed overlay covers the row whose code is row + 10.
                        if (pressedButton >= 10 && pressedButton - 10 == row) {
                            TipDialog.drawPanel(3, listX, listY + rowOffset, rowW, rowH);
                        }
                    }
                }
                // Restoring the saved clip keeps the buttons below from being clipped to the list
                // area.
                scriptAPI.api.ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                // Paging controls appear only when the server reports at least one page.
                if (shownTotal > 0) {
                    TipDialog.drawCenteredFrame(prevBounds[0], prevBounds[1], 8, prevBounds[2], (int) 2612, pressedButton == STATE_4);
                    TipDialog.drawCenteredText(indexBounds[0], indexBounds[1], 8, indexBounds[2], shownIndex + "/" + shownTotal, false);
                    TipDialog.drawCenteredFrame(nextBounds[0], nextBounds[1], 8, nextBounds[2], (int) 2617, pressedButton == STATE_5);
                }
            } else {
                // The hint names both items, falling back to fixed names when page data has none.
                String hintTitle = valneRen.data.TextLoader.getText(2646, "di_主公可使用", (String[][]) null);
                String nameOfA = valneRen.data.PageData2.getName(itemIdA);
                if (nameOfA == null || nameOfA.equals("")) {
                    nameOfA = "指南针";
                }
                String nameOfB = valneRen.data.PageData2.getName(itemIdB);
                if (nameOfB == null || nameOfB.equals("")) {
                    nameOfB = "藏宝图";
                }
                String hintText = "【" + nameOfA + "】或【" + nameOfB + "】";
                String hintSearch = valneRen.data.TextLoader.getText(2647, "di_寻找宝藏所在", (String[][]) null);
                short[] listBox = listBounds;
                short listLeft = listBox[0];
                // The three hint lines are centred vertically in the list area below the header.
                int hintY = hdrY + hdrH + (listBox[3] - hdrH - (lineHeight + 5) * 3) / 2;
                scriptAPI.api.ScriptGraphics.setColor(8321219);
                scriptAPI.api.ScriptGraphics.drawText(hintTitle, (listBox[2] - scriptAPI.api.ScriptGraphics.getTextWidth(hintTitle)) / 2 + listLeft, hintY, MODE_0);
                int hintY2 = lineHeight + 5 + hintY;
                scriptAPI.api.ScriptGraphics.drawText(hintText, (listBox[2] - scriptAPI.api.ScriptGraphics.getTextWidth(hintText)) / 2 + listLeft, hintY2, MODE_0);
                scriptAPI.api.ScriptGraphics.drawText(hintSearch, (listBox[2] - scriptAPI.api.ScriptGraphics.getTextWidth(hintSearch)) / 2 + listLeft, hintY2 + (lineHeight + 5), MODE_0);
            }
            TipDialog.drawCenteredFrame(refreshBounds[0], refreshBounds[1], refreshBounds[4], refreshBounds[2], (int) 3671, pressedButton == STATE_6);
            TipDialog.drawCenteredFrame(searchBounds[0], searchBounds[1], searchBounds[4], searchBounds[2], (int) 2574, pressedButton == STATE_7);
            TipDialog.drawCenteredFrame(closeBounds[0], closeBounds[1], closeBounds[4], closeBounds[2], (int) 2547, pressedButton == STATE_3);
            // Each state's overlay is drawn over the page; state 4 adds none.
            if (mainState == STATE_1) {
                drawSearch();
            } else if (mainState == STATE_3) {
                closeWait();
            } else if (mainState == STATE_4) {
            } else if (mainState == STATE_5) {
                TipDialog.paint();
            } else if (mainState == STATE_6) {
                drawOverlay();
            }
        }
    }

    /**
     * Returns 0 when the search flow has finished or been dismissed, and -1 while it runs.
     */
    private static int tickSearchReply() {
        if (searchState == 0) {
            // Dismissing the wait tip before the reply ends the flow.
            if (TipDialog.processTip() >= 0) {
                return 0;
            }
            if (useReplyTime > 0L) {
                // With useResult 0, a found treasure gives the found text with name and city, and
                // otherwise the not-found text; any other result shows the server's message. Each
                // is a type 1 tip.
                TipDialog.showTipWithType(useResult == 0 ? (rewardTreasureName != null && !rewardTreasureName.equals("") ? valneRen.data.TextLoader.getText(2649, "re_寻得宝藏提示", new String[][]{{"宝藏名称", rewardTreasureName + "【" + rewardCityName + "】。"}}) : valneRen.data.TextLoader.getText(2650, "di_未寻得宝藏提示", (String[][]) null)) : useMessage, 1);
                TipDialog.setTipVisible(false);
                searchState = STATE_1;
            }
        } else if (searchState == STATE_1) {
            if (TipDialog.processTip() >= 0) {
                return 0;
            }
        } else if (searchState == STATE_2) {
            // Code 0 from the item panel ends the flow without a search.
            int replyCode = BattleView.updateUseState();
            if (replyCode == 0) {
                return 0;
            }
            // Code 1 means the panel sent the search with its item: its reply (a find, or the
            // refusal) is waited for as a search's.
            if (replyCode == 1) {
                TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(2648, "di_寻宝中", (String[][]) null));
                TipDialog.setActive(false);
                TipDialog.setTipVisible(false);
                // Zeroing useReplyTime makes state 0 wait for the reply to the request the panel
                // sent, since requestUseItem did not run on this path.
                useReplyTime = 0L;
                searchState = MODE_0;
            }
        }
        return -1;
    }

    /**
     * States 0 and 1 paint the tip; state 2 draws the item-use panel.
     */
    private static void drawSearch() {
        if (searchState == STATE_0) {
            TipDialog.paint();
        } else if (searchState == STATE_1) {
            TipDialog.paint();
        } else if (searchState == STATE_2) {
            BattleView.drawPropPanel();
        }
    }

    private static void showRefreshMessage() {
        // Shows the cached refresh text in a BattleScreen panel; checkRefresh polls it and
        // drawOverlay draws it.
        BattleScreen.showIlluPanel(refreshMessage, (short) 3671, null, MODE_0);
    }

    private static int checkRefresh() {
        // A menu choice of 0 closes the message; any other poll result keeps it open.
        return BattleScreen.pollIlluChoice() == 0 ? 0 : -1;
    }

    private static void drawOverlay() {
        // Fills the whole screen through setColorAlphaClip before drawing the message panel over
        // it.
        scriptAPI.api.ScriptGraphics.setColorAlphaClip(0, 70, 0, MODE_0, scriptAPI.api.ScriptUtil.getScreenWidth(), scriptAPI.api.ScriptUtil.getScreenHeight());
        BattleScreen.drawIlluPanel();
    }

    /**
     * Rebuilds the action rows for the current treasure in two passes over the record table: the
     * first counts matches and the second fills the arrays under the same tests, so fill never
     * goes past count.
     */
    private static void refreshActionList() {
        long currentId = treasureId;
        short[][] records = valneRen.data.ScriptData.getRecordTable();
        int count;
        if (records != null) {
            count = MODE_0;
            for (int i = MODE_0; i < records.length; i++) {
                short[] record = records[i];
                short recordType = record[0];
                short recordArg = record[1];
                if (recordType == 1) {
                    int stateCode = valneRen.data.ScriptData.getTier(recordArg);
                    byte kindCode = valneRen.data.ScriptData.getKind(recordArg);
                    // Unlike the tag counts in drawMain, a type 1 record also matches through kind
                    // 6, not only tier 14.
                    if ((stateCode == 14 || kindCode == 6) && valneRen.data.ScriptData.getTime(recordArg) == currentId) {
                        count++;
                    }
                } else if (recordType == STATE_2) {
                    if (valneRen.data.ScriptData.getType(recordArg) == 14 && valneRen.data.ScriptData.getLongS(recordArg) == currentId) {
                        count++;
                    }
                } else if (recordType == STATE_3 && valneRen.data.ScriptData.getByteX(recordArg) == 6 && valneRen.data.ScriptData.getLongY(recordArg) == currentId) {
                    count++;
                }
            }
            actionKinds = new short[count];
            actionIds = new long[count];
            long[] allIds = valneRen.data.ScriptData.getKeys();
            int fill = MODE_0;
            for (int i = MODE_0; i < records.length; i++) {
                short[] record = records[i];
                short recordType = record[0];
                short recordArg = record[1];
                if (recordType == 1) {
                    int stateCode = valneRen.data.ScriptData.getTier(recordArg);
                    byte kindCode = valneRen.data.ScriptData.getKind(recordArg);
                    if ((stateCode == 14 || kindCode == 6) && valneRen.data.ScriptData.getTime(recordArg) == currentId) {
                        actionKinds[fill] = (short) recordType;
                        // Each kind stores the id that its lookup in needsRefresh and tickAction
                        // expects: a key for type 1, an id for type 2, a second key for type 3.
                        actionIds[fill] = allIds[recordArg];
                        fill++;
                    }
                } else if (recordType == STATE_2) {
                    if (valneRen.data.ScriptData.getType(recordArg) == 14 && valneRen.data.ScriptData.getLongS(recordArg) == currentId) {
                        actionKinds[fill] = (short) recordType;
                        actionIds[fill] = valneRen.data.ScriptData.getId(recordArg);
                        fill++;
                    }
                } else if (recordType == STATE_3 && valneRen.data.ScriptData.getByteX(recordArg) == 6 && valneRen.data.ScriptData.getLongY(recordArg) == currentId) {
                    actionKinds[fill] = (short) recordType;
                    actionIds[fill] = valneRen.data.ScriptData.getKeyB(recordArg);
                    fill++;
                }
            }
        } else {
            count = MODE_0;
        }
        if (ACTION_LIST_ID != null) {
            valneRen.game.comUI.ListManager.clearItems(ACTION_LIST_ID);
            for (int i = MODE_0; i < count; i++) {
                // Each action row is 60 px tall.
                valneRen.game.comUI.ListManager.appendItem(ACTION_LIST_ID, 60);
            }
        }
        valneRen.game.comUI.ListManager.setScrollOffset(ACTION_LIST_ID, MODE_0);
    }

    /**
     * Returns true as soon as one row's id no longer resolves in ScriptData, so tickAction
     * rebuilds the list; kinds other than 1 to 3, and an empty or null list, never trigger it.
     */
    private static boolean needsRefresh() {
        boolean result = true;
        if (actionKinds != null) {
            int length = actionKinds.length;
            for (int i = MODE_0; i < length; i++) {
                short kind = actionKinds[i];
                long id = actionIds[i];
                if (kind == 1 ? valneRen.data.ScriptData.findIndexByKey(id) < 0
                        : kind == STATE_2 ? valneRen.data.ScriptData.indexOfId(id) < 0 : kind == STATE_3 && valneRen.data.ScriptData.findIndexByKeyB(id) < 0) {
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when the panel should close (the close button, or an attack ended with code -100)
     * and -1 otherwise.
     */
    private static int tickAction() {
        int result = MODE_0;
        if (actionState == 0) {
            // Stale rows are rebuilt before input is read, so row indexes match actionKinds.
            if (needsRefresh()) {
                refreshActionList();
            }
            int button = TipDialog.getPressDelayState();
            if (button == MODE_0) {
                // The second button is hit-tested only for treasures the player does not own and
                // the fourth only for owned ones, matching which buttons drawAction draws.
                if (scriptAPI.api.ScriptSystem.applyFlags(1, actionBtnFirst[0], actionBtnFirst[1], actionBtnFirst[2], actionBtnFirst[3])) {
                    actionChoice = MODE_0;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (ownerId != Role.getId() && scriptAPI.api.ScriptSystem.applyFlags(1, actionBtnSecond[0], actionBtnSecond[1], actionBtnSecond[2], actionBtnSecond[3])) {
                    actionChoice = 1;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.applyFlags(1, actionBtnThird[0], actionBtnThird[1], actionBtnThird[2], actionBtnThird[3])) {
                    actionChoice = STATE_2;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (ownerId == Role.getId() && scriptAPI.api.ScriptSystem.applyFlags(1, actionBtnFourth[0], actionBtnFourth[1], actionBtnFourth[2], actionBtnFourth[3])) {
                    actionChoice = STATE_3;
                    TipDialog.startPressDelay();
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else {
                    actionChoice = -1;
                }
                if (valneRen.game.comUI.ListManager.getItemCount(ACTION_LIST_ID) > 0) {
                    if (actionChoice >= 10) {
                        actionChoice = -1;
                    }
                    // A pressed row is reported as -100 - row
                    int rowPressed = valneRen.game.comUI.ListManager.updateInput(ACTION_LIST_ID, 2);
                    if (rowPressed <= -100) {
                        // The row is used without a bound check; refreshActionList gives
                        // actionKinds one entry per list row.
                        int row = -rowPressed - 100;
                        actionChoice = row + 10;
                        short kind = actionKinds[row];
                        long id = actionIds[row];
                        if (kind == 1) {
                            int index = valneRen.data.ScriptData.findIndexByKey(id);
                            if (index >= 0) {
                                // A kind 1 record in state 1 opens the battle view directly, or
                                // shows tip 20 when GameConfig.getResNum() is 3; records in other
                                // states get the popup.
                                if (valneRen.data.ScriptData.getState(index) == 1) {
                                    if (GameConfig.getResNum() == 3) {
                                        TipDialog.showTip(valneRen.data.TextLoader.getText(20, "di_提示版本过低", (String[][]) null));
                                    } else {
                                        BattleView.setBattle(id, MODE_0);
                                        BattleView.open(1);
                                        scriptAPI.api.ScriptSystem.resetCounters();
                                        if (scriptAPI.api.Platform2.getPlatform() == 3 || scriptAPI.api.Platform2.getPlatform() == 3) {
                                            valneRen.SceneManager.setLastScene(60);
                                        }
                                    }
                                } else {
                                    showActionPopup(kind, id);
                                    scriptAPI.api.ScriptSystem.resetCounters();
                                    TipDialog.startPressDelay();
                                    actionState = STATE_2;
                                }
                            }
                        } else if (kind == STATE_2) {
                            // Kind 2 and kind 3 rows open the popup only when their record still
                            // resolves.
                            if (valneRen.data.ScriptData.indexOfId(id) >= 0) {
                                showActionPopup(kind, id);
                                actionState = STATE_2;
                            }
                        } else if (kind == STATE_3 && valneRen.data.ScriptData.findIndexByKeyB(id) >= 0) {
                            showActionPopup(kind, id);
                            actionState = STATE_2;
                        }
                    }
                }
            } else if (button == STATE_2) {
                // On release the recorded choice is taken and cleared: 0 and 1 start target
                // actions of type 1 and 0, 2 closes the panel, 3 asks to confirm a give-up.
                int previousChoice = actionChoice;
                actionChoice = -1;
                scriptAPI.api.ScriptSystem.resetCounters();
                if (previousChoice == 0) {
                    startTargetAction(1, targetId, treasureName, cityName, iconId, storage, yieldText, ownerId, ownerName, ownerAlliance);
                    actionState = STATE_1;
                } else if (previousChoice == 1) {
                    startTargetAction(0, targetId, treasureName, cityName, iconId, storage, yieldText, ownerId, ownerName, ownerAlliance);
                    actionState = STATE_1;
                } else {
                    if (previousChoice == STATE_2) {
                        return MODE_0;
                    }
                    if (previousChoice == STATE_3) {
                        confirmGiveUp(treasureId);
                        actionState = 8;
                    }
                }
            }
        } else if (actionState == STATE_1) {
            // Once the target action finishes, the rows are rebuilt because it may have added or
            // removed records.
            if (checkAttackResult() == 0) {
                refreshActionList();
                actionState = MODE_0;
            }
        } else if (actionState == STATE_2) {
            // The popup answer arrives as key, kind and id strings; the value null means no choice
            // yet.
            String[] choice = currentActionChoice();
            if (choice != null) {
                String key = choice[0];
                int choiceValue = scriptAPI.api.ScriptUtil.parseIntSafe(choice[1]);
                long choiceId = scriptAPI.api.ScriptUtil.parseLong(choice[2]);
                // Each key moves to the sub-state that polls its screen; a lookup that fails
                // returns to the idle panel.
                if (key.equals("actionpop_speedup")) {
                    speedUpTreasure(choiceValue, choiceId);
                    actionState = 4;
                } else if (key.equals("actionpop_expcheck")) {
                    int index = valneRen.data.ScriptData.findIndexByKey(choiceId);
                    if (index >= 0) {
                        ExpeditionPage.expedId = choiceId;
                        ExpeditionPage.expedIndex = (short) index;
                        ExpeditionPage.initMenu();
                        scriptAPI.api.ScriptSystem.resetCounters();
                        TipDialog.startPressDelay();
                        actionState = STATE_3;
                    } else {
                        actionState = MODE_0;
                    }
                } else if (key.equals("actionpop_infoBattle") || key.equals("actionpop_infoBattle")) {
                    // After the battle view opens, actionState stays 2.
                    if (GameConfig.getResNum() == 3) {
                        TipDialog.showTip(valneRen.data.TextLoader.getText(20, "di_提示版本过低", (String[][]) null));
                    } else {
                        BattleView.setBattle(choiceId, MODE_0);
                        BattleView.open(1);
                        scriptAPI.api.ScriptSystem.resetCounters();
                        if (scriptAPI.api.Platform2.getPlatform() == 3 || scriptAPI.api.Platform2.getPlatform() == 3) {
                            valneRen.SceneManager.setLastScene(60);
                        }
                    }
                } else if (key.equals("actionpop_attack")) {
                    // The attack uses expedition code 4 with the record's label as its name; state
                    // 5 polls it.
                    ExpeditionPage.resumeCapture(null, 4, choiceId, valneRen.data.ScriptData.getLabel(valneRen.data.ScriptData.indexOfId(choiceId)));
                    actionState = STATE_5;
                } else if (key.equals("actionpop_warncheck")) {
                    int index = valneRen.data.ScriptData.indexOfId(choiceId);
                    if (index >= 0) {
                        ExpeditionPage.expedId = choiceId;
                        ExpeditionPage.expedIndex = (short) index;
                        ExpeditionPage.initMenu();
                        scriptAPI.api.ScriptSystem.resetCounters();
                        TipDialog.startPressDelay();
                        actionState = STATE_6;
                    } else {
                        actionState = MODE_0;
                    }
                } else if (key.equals("actionpop_garcheck")) {
                    int stateIndex = valneRen.data.ScriptData.findIndexByKeyB(choiceId);
                    if (stateIndex >= 0) {
                        ExpeditionPage.expedId = choiceId;
                        ExpeditionPage.expedIndex = (short) stateIndex;
                        ExpeditionPage.initMenu();
                        scriptAPI.api.ScriptSystem.resetCounters();
                        TipDialog.startPressDelay();
                        actionState = STATE_7;
                    } else {
                        actionState = MODE_0;
                    }
                }
                // The return key closes the popup back to the idle panel.
                if (key.equals("actionpop_return")) {
                    actionState = MODE_0;
                }
            }
        } else if (actionState == STATE_3) {
            // States 3, 6 and 7 each wait for ExpeditionPage's menu to report 0.
            if (ExpeditionPage.updateMenu() == 0) {
                actionState = MODE_0;
            }
        } else if (actionState == STATE_4) {
            if (checkSpeedUpDone() == 0) {
                actionState = MODE_0;
            }
        } else if (actionState == STATE_5) {
            // Attack code 0 returns to the panel; -100 closes the whole panel.
            int code = ExpeditionPage.runStateMachine();
            if (code == 0) {
                actionState = MODE_0;
            } else if (code == -100) {
                return MODE_0;
            }
        } else if (actionState == STATE_6) {
            if (ExpeditionPage.updateMenu() == 0) {
                actionState = MODE_0;
            }
        } else if (actionState == STATE_7) {
            if (ExpeditionPage.updateMenu() == 0) {
                actionState = MODE_0;
            }
        } else if (actionState == STATE_8 && tickGiveUp() == 0) {
            if (fetchTime > 0L && pendingIds != null) {
                int index = scriptAPI.api.ScriptMath.indexOfLong(treasureId, pendingIds);
                if (index < 0) {
                    return result;
                }
                treasureName = pendingNames[index];
                cityName = pendingCityNames[index];
                iconId = pendingIconIds[index];
                storage = pendingStorages[index];
                storageName = pendingStorageNames[index];
                yieldText = pendingYieldTexts[index];
                ownerId = pendingOwnerIds[index];
                ownerName = pendingOwnerNames[index];
                ownerAlliance = pendingOwnerAlliances[index];
                endTime = pendingEndTimes[index];
            }
            actionState = MODE_0;
        }
        return -1;
    }

    /**
     * States 0, 2 and 8 draw the panel, with the popup or the give-up tip on top; the other
     * sub-states draw only their own screen over the full-screen fill.
     */
    private static void drawAction() {
        scriptAPI.api.ScriptGraphics.setColorAlphaClip(0, 70, 0, MODE_0, scriptAPI.api.ScriptUtil.getScreenWidth(), scriptAPI.api.ScriptUtil.getScreenHeight());
        if (actionState != MODE_0 && actionState != STATE_2 && actionState != 8) {
            if (actionState == STATE_1) {
                drawAttackPanel();
            } else if (actionState == STATE_3) {
                ExpeditionPage.drawMenu();
            } else if (actionState == STATE_4) {
                drawSpeedUp();
            } else if (actionState == STATE_5) {
                ExpeditionPage.finishPending();
            } else if (actionState == STATE_6) {
                ExpeditionPage.drawMenu();
            } else if (actionState == STATE_7) {
                ExpeditionPage.drawMenu();
            }
        } else {
            PageTitle.draw((short) 12084);
            int lineHeight = scriptAPI.api.ScriptGraphics.getLineHeight();
            short panelX = actionPanelBounds[0];
            short panelY = actionPanelBounds[1];
            short panelW = actionPanelBounds[2];
            short panelH = actionPanelBounds[3];
            TipDialog.drawPanel(24, panelX, panelY, panelW, panelH);
            long currentId = treasureId;
            String currentName = treasureName;
            int currentIcon = iconId;
            long currentOwner = ownerId;
            String currentOwnerName = ownerName;
            String currentAlliance = ownerAlliance;
            String currentCity = cityName;
            int currentStorage = storage;
            String currentStorageName = storageName;
            String currentYield = yieldText;
            int iconW = scriptAPI.api.ScriptResourceApi.getImageWidth(currentIcon, MODE_0);
            int iconH = scriptAPI.api.ScriptResourceApi.getImageHeight(currentIcon, MODE_0);
            int textBaseX = panelX + 5;
            int textBaseY = panelY + (panelH - iconH) / 2;
            scriptAPI.api.ScriptResourceApi.drawImage(currentIcon, textBaseX, textBaseY, MODE_0);
            int nameX = textBaseX + iconW + 10;
            // The four text lines of the first column are centred on the icon's height.
            int nameY = textBaseY + (iconH - lineHeight * 4 - 6) / 2;
            scriptAPI.api.ScriptGraphics.setColor(8321219);
            scriptAPI.api.ScriptGraphics.drawText(currentName, nameX, nameY, MODE_0);
            int cityY = nameY + lineHeight + 2;
            scriptAPI.api.ScriptGraphics.drawText(valneRen.data.TextLoader.getText(148, "di_城池", (String[][]) null) + "：" + currentCity, nameX, cityY, MODE_0);
            if (currentOwner == Role.getId()) {
                scriptAPI.api.ScriptGraphics.setColor(16776960);
            } else {
                scriptAPI.api.ScriptGraphics.setColor(8321219);
            }
            int ownerY = cityY + lineHeight + 2;
            String belongLabel = valneRen.data.TextLoader.getText(2092, "di_归属", (String[][]) null);
            String noneLabel = valneRen.data.TextLoader.getText(2274, "di_无", (String[][]) null);
            String ownerText = new StringBuilder().append(belongLabel).append("：").append(currentOwner != -1L ? "【" + currentAlliance + "】" + currentOwnerName : noneLabel).toString();
            // A negative treasure id, the unknown treasure from readDetail, shows dashes for
            // owner, storage, yield and time.
            scriptAPI.api.ScriptGraphics.drawText(currentId < 0L ? belongLabel + "：--" : ownerText, nameX, ownerY, MODE_0);
            scriptAPI.api.ScriptGraphics.setColor(8321219);
            int col2X = nameX + 125;
            String storageLabel = valneRen.data.TextLoader.getText(1787, "di_标题储量", (String[][]) null);
            String storageText = storageLabel + "：" + currentStorage + "（" + currentStorageName + "）";
            scriptAPI.api.ScriptGraphics.drawText(currentId < 0L ? storageLabel + "：--" : storageText, col2X, nameY, MODE_0);
            String yieldLabel = valneRen.data.TextLoader.getText(613, "di_产量", (String[][]) null);
            String yieldFull = yieldLabel + currentYield;
            scriptAPI.api.ScriptGraphics.drawText(currentId < 0L ? yieldLabel + "--" : yieldFull, col2X, nameY + lineHeight + 2, MODE_0);
            int timeY = ownerY + lineHeight + 2;
            long now = valneRen.SceneManager.getTimeMillis();
            // Same clamp and h:m:s split as drawMain: 59 s gives 00:00:59.
            long remaining = (endTime - now) / 1000L;
            if (remaining < 0L) {
                remaining = 0L;
            }
            int hours = (int) (remaining / 3600L);
            int minutes = (int) (remaining % 3600L) / 60;
            int seconds = (int) (remaining % 3600L) % 60;
            scriptAPI.api.ScriptGraphics.setColor(3328089);
            String refreshLabel = valneRen.data.TextLoader.getText(1810, "di_标题刷新", (String[][]) null);
            String refreshColon = refreshLabel + "：";
            // Owned treasures show the remaining-time label; unowned ones show the refresh label.
            String timeLabel = currentOwner >= 0L ? valneRen.data.TextLoader.getText(1805, "di_标题剩余时间", (String[][]) null) : refreshColon;
            String timeFull = new StringBuilder().append(timeLabel).append("").append(hours < 10 ? "0" : "").append(hours).append(":").append(minutes < 10 ? "0" : "").append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).toString();
            scriptAPI.api.ScriptGraphics.drawText(currentId < 0L ? refreshLabel + "：--" : timeFull, nameX, timeY, MODE_0);
            int rowCount = valneRen.game.comUI.ListManager.getItemCount(ACTION_LIST_ID);
            if (rowCount > 0) {
                short[] listRect = valneRen.game.comUI.ListManager.getStats(ACTION_LIST_ID);
                short listX = listRect[0];
                short listY = listRect[1];
                int listW = listRect[2];
                short listH = listRect[3];
                short listCol = listRect[5];
                valneRen.game.comUI.ListManager.drawList(ACTION_LIST_ID, listX + listW, listY + 5, listH - 10);
                // When the rows overflow, the width shrinks by 5 px; otherwise it grows by 10. Row
                // panels are then drawn 5 px narrower than that width.
                if (listCol > listH) {
                    listW -= 5;
                } else {
                    listW += 10;
                }
                short scrollOffset = listRect[4];
                // Example: 4 rows with an extent of 240 give rowH 240/4 - 3 = 57.
                int rowH = listRect[5] / rowCount - 3;
                int[] savedClip = scriptAPI.api.ScriptGraphics.getClip();
                scriptAPI.api.ScriptGraphics.setClip(listX, listY, listW, listH);
                for (int row = MODE_0; row < rowCount; row++) {
                    int rowOffset = valneRen.game.comUI.ListManager.itemOffset(ACTION_LIST_ID, row) - scrollOffset;
                    if (rowOffset < listH && rowOffset + rowH > 0) {
                        int rowY = listY + rowOffset;
                        TipDialog.drawPanel(5, listX, listY + rowOffset, listW - 5, rowH);
                        short kind = actionKinds[row];
                        long id = actionIds[row];
                        String troopName = "";
                        String rightText = "";
                        String rightRedText = "";
                        String statusText = "";
                        // For kind 1, getState selects the branch and getTier the text: state 1
                        // with tier 2, tier 0 or tier 7 gets a fixed status, and other tiers get
                        // the red command text; state 3 gets no right text; other states show the
                        // remaining time.
                        if (kind == 1) {
                            int index = valneRen.data.ScriptData.findIndexByKey(id);
                            if (index >= 0) {
                                int stateCode = valneRen.data.ScriptData.getTier(index);
                                int kindCode = valneRen.data.ScriptData.getState(index);
                                statusText = valneRen.data.TextLoader.getText(1978, "di_标题状态", (String[][]) null) + ":" + valneRen.data.ScriptData.getStateName(kindCode);
                                if (kindCode == 1) {
                                    if (stateCode == STATE_2) {
                                        statusText = valneRen.data.TextLoader.getText(7, "di_状态驻防", (String[][]) null);
                                        rightRedText = "";
                                        rightText = "";
                                    } else if (stateCode == 0) {
                                        statusText = valneRen.data.TextLoader.getText(8, "di_状态到达", (String[][]) null);
                                        rightRedText = "";
                                        rightText = "";
                                    } else if (stateCode == STATE_7) {
                                        rightRedText = valneRen.data.TextLoader.getText(13, "di_侦查结果", (String[][]) null);
                                        statusText = valneRen.data.TextLoader.getText(9, "di_侦查结束", (String[][]) null);
                                        rightText = "";
                                    } else {
                                        rightRedText = valneRen.data.TextLoader.getText(10, "di_指挥战斗", (String[][]) null);
                                        rightText = "";
                                    }
                                } else if (kindCode == STATE_3) {
                                    rightRedText = "";
                                    rightText = "";
                                } else {
                                    rightText = valneRen.data.TextLoader.getText(1805, "di_标题剩余时间", (String[][]) null) + ":" + TipDialog.formatDuration((long) ((int) valneRen.data.ScriptData.getRemaining(index) / 1000));
                                    rightRedText = "";
                                }
                                // The troop name comes from the first entry of the record's key
                                // row, except for tier 7.
                                troopName = stateCode == STATE_7 ? "" : valneRen.data.GeneralCache.getNameQ(0, valneRen.data.GeneralCache.indexOfEntry(0, valneRen.data.ScriptData.getKeyRow(index)[0]));
                            } else {
                                statusText = "";
                                rightRedText = "";
                                rightText = "";
                                troopName = "";
                            }
                        } else if (kind == STATE_2) {
                            int fIndex = valneRen.data.ScriptData.indexOfId(id);
                            if (fIndex >= 0) {
                                troopName = valneRen.data.ScriptData.getLabel(fIndex);
                                long remainingMs = valneRen.data.ScriptData.getTimeoutRemaining(fIndex);
                                // Once a kind 2 timeout has run out, the red command text replaces
                                // the countdown.
                                if (remainingMs <= 0L) {
                                    rightRedText = valneRen.data.TextLoader.getText(10, "di_指挥战斗", (String[][]) null);
                                } else {
                                    rightText = valneRen.data.TextLoader.getText(1805, "di_标题剩余时间", (String[][]) null) + ":" + TipDialog.formatDuration((long) (int) (remainingMs / 1000L));
                                }
                            }
                        } else if (kind == STATE_3) {
                            int stateIndex = valneRen.data.ScriptData.findIndexByKeyB(id);
                            if (stateIndex >= 0) {
                                troopName = valneRen.data.GeneralCache.getNameQ(0, valneRen.data.GeneralCache.indexOfEntry(0, valneRen.data.ScriptData.getKeyList(stateIndex)[0]));
                                // Kind 3 rows show the time passed since the record's stored
                                // timestamp; flag 1 turns it into the battle status with red
                                // command text.
                                long elapsed = valneRen.SceneManager.getTimeMillis() - valneRen.data.ScriptData.getElapsed(stateIndex);
                                rightText = valneRen.data.TextLoader.getText(12, "di_持续时间", (String[][]) null) + TipDialog.formatDuration(elapsed / 1000L);
                                if (valneRen.data.ScriptData.getFlag(stateIndex) == 1) {
                                    statusText = valneRen.data.TextLoader.getText(11, "di_状态战斗", (String[][]) null);
                                    rightRedText = valneRen.data.TextLoader.getText(10, "di_指挥战斗", (String[][]) null);
                                    rightText = "";
                                } else {
                                    statusText = valneRen.data.TextLoader.getText(50, "di_驻防中", (String[][]) null);
                                }
                            }
                        }
                        int rowTop = listY + rowOffset;
                        // The two text lines are centred in the row, since STATE_2 equals 2 here.
                        int textTop = (rowH - (lineHeight * STATE_2 + STATE_2)) / STATE_2 + rowTop;
                        scriptAPI.api.ScriptGraphics.setColor(8321219);
                        String troopLabel = valneRen.data.TextLoader.getText(2651, "di_部队", (String[][]) null);
                        scriptAPI.api.ScriptGraphics.drawText(new StringBuilder().append(troopLabel).append(":").append(troopName).toString(), listX + 10, textTop, MODE_0);
                        scriptAPI.api.ScriptGraphics.setColor(3328089);
                        scriptAPI.api.ScriptGraphics.drawText(statusText, listX + 10, textTop + lineHeight + 2, MODE_0);
                        // Both right texts are right-aligned 20 px from the row edge on the same
                        // line; every branch leaves at most one of them non-empty, so they never
                        // overlap.
                        scriptAPI.api.ScriptGraphics.setColor(16711680);
                        scriptAPI.api.ScriptGraphics.drawText(rightRedText, listX + listW - 20 - scriptAPI.api.ScriptGraphics.getTextWidth(rightRedText), textTop + lineHeight + 2, MODE_0);
                        scriptAPI.api.ScriptGraphics.setColor(8321219);
                        scriptAPI.api.ScriptGraphics.drawText(rightText, listX + listW - 20 - scriptAPI.api.ScriptGraphics.getTextWidth(rightText), textTop + lineHeight + 2, MODE_0);
                        if (actionChoice >= 10 && actionChoice - 10 == row) {
                            TipDialog.drawPanel(3, listX, listY + rowOffset, listW, rowH);
                        }
                    }
                }
                scriptAPI.api.ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
            }
            TipDialog.drawFramedBox(actionFooterBounds[0] + 2, actionFooterBounds[1], 10, actionFooterBounds[2] - 4, false);
            TipDialog.drawCenteredFrame(actionBtnFirst[0], actionBtnFirst[1], actionBtnFirst[4], actionBtnFirst[2], (int) 2544, actionChoice == 0);
            // The owner check picks between the second button (not owned) and the fourth button
            // (owned), matching tickAction's hit tests.
            if (currentOwner != Role.getId()) {
                TipDialog.drawCenteredFrame(actionBtnSecond[0], actionBtnSecond[1], actionBtnSecond[4], actionBtnSecond[2], (int) 2632, actionChoice == 1);
            }
            if (currentOwner == Role.getId()) {
                TipDialog.drawCenteredFrame(actionBtnFourth[0], actionBtnFourth[1], actionBtnFourth[4], actionBtnFourth[2], (int) 2651, actionChoice == STATE_3);
            }
            TipDialog.drawCenteredFrame(actionBtnThird[0], actionBtnThird[1], actionBtnThird[4], actionBtnThird[2], (int) 2547, actionChoice == STATE_2);
            // The popup frame or the give-up tip is drawn over the panel in states 2 and 8.
            if (actionState == STATE_2) {
                closeAction();
            } else if (actionState == 8) {
                closeRemoveWait();
            }
        }
    }

    /**
     * The menu index is shifted by one: index i ≥ 1 maps to key i - 1, and index 0 maps to the
     * last key. With keys [garcheck, return], 1 gives garcheck and both 2 and 0 give return.
     */
    private static String[] currentActionChoice() {
        int choiceIndex = BattleScreen.pollStateMenuChoice();
        String[] choice;
        if (choiceIndex >= 0) {
            int last = actionChoices.length - 1;
            int previous = choiceIndex >= 1 ? choiceIndex - 1 : last;
            choice = new String[]{actionChoices[previous], "" + actionKind, "" + actionId};
        } else {
            choice = null;
        }
        return choice;
    }

    private static void closeAction() {
        BattleScreen.drawStateMenuFrame();
    }

    /**
     * Gives 0 when state 0's tip has been processed or state 1's item panel reports 0, and -1 in
     * every other case.
     */
    private static int checkSpeedUpDone() {
        return (speedUpState == 0 ? TipDialog.processTip() < 0 : speedUpState != 1 || BattleView.updateUseState() != 0) ? -1 : 0;
    }

    /**
     * Returns 0 when the give-up flow ends (cancelled, dismissed or shown), and -1 while it runs.
     */
    private static int tickGiveUp() {
        if (giveUpState == 0) {
            int pollResult = TipDialog.processTip();
            // Confirmation result 0 sends the give-up behind a wait tip; 1 cancels; other results
            // keep waiting.
            if (pollResult == 0) {
                TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(2653, "di_宝藏放弃中", (String[][]) null));
                TipDialog.setActive(false);
                TipDialog.setTipVisible(false);
                requestGiveUp(giveUpTargetId);
                giveUpState = 1;
            } else if (pollResult == 1) {
                return 0;
            }
        } else if (giveUpState == 1) {
            // Dismissing the wait tip ends the flow; otherwise the server's message is shown once
            // readGiveUp stamps the reply.
            if (TipDialog.processTip() >= 0) {
                return 0;
            }
            if (giveUpReplyTime > 0L) {
                giveUpState = STATE_2;
                TipDialog.showTipWithType(giveUpMessage, 1);
                TipDialog.setTipVisible(false);
            }
        } else if (giveUpState == STATE_2 && TipDialog.processTip() >= 0) {
            return 0;
        }
        return -1;
    }
}
