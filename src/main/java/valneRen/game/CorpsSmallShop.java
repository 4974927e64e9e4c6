/*
 * Drives a paged shop screen backed by a server: open() queues a goods-list request, readGoodsList
 * and readPurchaseResult parse the replies from DataStore, and update() and render() are called
 * each frame to run and draw the screen. Each request zeroes a response time stamp and each reader
 * sets it, so the per-frame polls can tell when fresh data has come in. Input and drawing follow
 * three nested state values: shopState for the first load, tickState for browsing, paging,
 * refreshing and the purchase panel, and buyState inside that panel. The list shows only occupied
 * slots, and a chosen row opens a panel where a slider picks the quantity sent in the buy request.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.PageData2;
import valneRen.data.ScriptState;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

/**
 * All state is static, so there is one shop screen at a time; values such as lastInfoTime and the
 * filtered arrays persist from one open to the next.
 */
public class CorpsSmallShop {
    /**
     * Compacted copies of the raw response arrays with negative item ids dropped; index i in each
     * of them is list row i, and listIndices[i] gives the raw slot it came from.
     */
    private static short[] filteredItemIds;
    private static short[] filteredGoodsIds;
    private static int[] filteredPrices;
    private static short[] filteredBoughtCounts;
    private static short[] filteredLimitCounts;
    private static byte[] filteredLevelLimits;
    /**
     * Purchase-panel sub-state: 0 accepts touches, 1 waits for the buy response, 2 shows the
     * response message until processTip returns 0 or more.
     */
    private static int buyState = 0;
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DONE = 2;
    /**
     * Purchase-panel rectangles as {x, y, width, height}; the two button arrays carry a fifth
     * value, 8, passed to drawCenteredFrame as the frame kind. setSelectedItem rebuilds them each
     * time a row is chosen.
     */
    private static short[] hintBounds;
    private static short[] progressBarBounds;
    private static short[] buyButtonBounds;
    private static short[] refreshButtonBounds;
    /**
     * Quantity picked on the slider, kept between 0 and maxBuyCount; maxBuyCount is the slider's
     * top value and is 0 when the player's level is below requiredLevel.
     */
    private static int buyCount;
    private static int maxBuyCount;
    private static short selectedItem;
    /**
     * Page and slot of the chosen goods, sent unchanged in the buy request.
     */
    private static int detailPage;
    private static int detailSlot;
    private static int goodsId;
    private static int price;
    /**
     * Receives the row's bought count from handleTouch and later the count returned by a purchase;
     * it seeds maxBuyCount.
     */
    private static int ownedCount;
    private static int limitCount;
    private static long savedCoins;
    private static int requiredLevel;
    /**
     * Top-level screen state: 0 while the first goods list loads, 1 once the layout is built and
     * the list is interactive.
     */
    private static int shopState = 0;
    /**
     * Raw fields of the latest goods-list response as read by readGoodsList; applyGoodsInfo copies
     * them into the displayed fields. infoResponseTime is zeroed by each request, so a poll only
     * sees a response that came after it.
     */
    private static long infoRequestTime;
    private static long infoResponseTime;
    private static int infoResult;
    private static String infoMessage;
    private static long infoCoinBalance;
    private static long infoRefreshTime;
    private static int infoCoinCost;
    private static int infoCurrentPage;
    private static int infoPageCount;
    /**
     * Raw per-slot arrays from the response, in the order sent; a negative item id marks an empty
     * slot.
     */
    private static short[] itemIds;
    private static short[] goodsIds;
    private static int[] prices;
    private static short[] boughtCounts;
    private static short[] limitCounts;
    private static byte[] levelLimits;
    /**
     * buyResponseTime is zeroed by sendBuyRequest and set by readPurchaseResult; handleBuyTouch
     * treats a positive value as the response having arrived.
     */
    private static long buyRequestTime;
    private static long buyResponseTime;
    /**
     * Purchase response fields read by readPurchaseResult: a result byte, the message shown
     * afterwards, the filtered row to update, its new bought count and the new coin balance.
     */
    private static int refreshResult;
    private static String refreshMessage;
    private static short purchaseIndex;
    private static int purchasedOwnedCount;
    private static int purchaseExtra;
    private static int purchaseCoinBalance;
    private static final int MODE_OFF = 0;
    private static final int MODE_ON = 1;
    /**
     * Loading sub-state used by waitInfoResponse: 0 waits for the response under the loading tip,
     * 1 shows an error message. Every beginLoadPage resets it to 0.
     */
    private static int loadState = 0;
    /**
     * Browsing sub-state inside shopState 1: 0 handles list and button touches, 1 runs the
     * purchase panel, 2 waits for a page or refresh load, 3 shows the not-enough-coins tip.
     */
    private static int tickState = 0;
    private static final int KIND_NONE = 0;
    private static final int KIND_FIRST = 1;
    private static final int KIND_SECOND = 2;
    private static final int KIND_THIRD = 3;
    /**
     * Main-screen rectangles as {x, y, width, height}, built by buildLayout from TipDialog's panel
     * geometry and the screen size.
     */
    private static short[] windowBounds;
    private static short[] listBarBounds;
    private static short[] titleBarBounds;
    private static short[] freeRefreshButtonBounds;
    private static short[] closeButtonBounds;
    private static short[] prevPageButtonBounds;
    private static short[] nextPageButtonBounds;
    private static short[] pageLabelBounds;
    /**
     * Key under which this screen's scrolling list is registered with ListManager.
     */
    private static String goodsListId = "armyGoodsList";
    /**
     * Response time of the last goods list applied; applyGoodsInfo skips a response whose time is
     * not newer, so the same data is not loaded into the list twice.
     */
    private static long lastInfoTime;
    /**
     * Values shown on the main screen; coinBalance is also updated after each purchase response
     * for a valid row. refreshEndTime is compared with SceneManager.getTimeMillis() in drawMain
     * and handleTouch.
     */
    private static long coinBalance;
    private static long refreshEndTime;
    private static int coinCost;
    private static int currentPage;
    private static int pageCount;
    /**
     * Maps each list row to its slot in the raw response arrays.
     */
    private static short[] listIndices;
    /**
     * Highlighted control on the main screen: -1 none, 0 after an idle pass with no hit, 1
     * previous page, 2 next page, 3 close, 4 refresh, 10 + r for list row r.
     */
    private static int selectedButton = -1;
    /**
     * Highlighted control in the purchase panel: -1 none, 0 buy, 1 the right-hand button that
     * closes the panel, 2 dragging the quantity slider.
     */
    private static int buyChoice = -1;

    /**
     * Entry point: starts loading page 1 with request kind 0 and puts the screen in its loading
     * state; update and render then drive it each frame.
     */
    public static void open() {
        beginLoadPage(0, 1);
        shopState = 0;
    }

    /**
     * Shows the loading tip, sends the info request and resets loadState so waitInfoResponse
     * starts fresh. Used for the first load and page changes (kind 0) and for the refresh button
     * (kind 1, page 1).
     */
    private static void beginLoadPage(int kind, int pageNo) {
        TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(2637, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", (String[][]) null));
        TipDialog.setPromptShown(false);
        TipDialog.setTipVisible(false);
        sendInfoRequest(kind, pageNo);
        loadState = 0;
    }

    /**
     * Writes page, slot and count as three shorts into a DataStore buffer and queues it with
     * packet type 25208; each value is cast to short, so it must fit in 16 bits.
     */
    private static void sendBuyRequest(int page, int slot, int count) {
        // Zeroing the response time first lets handleBuyTouch tell this request's answer from an
        // older one.
        buyRequestTime = ScriptUtil.getCurrentTime();
        buyResponseTime = 0L;
        DataStore.openOutput("REQ_CORPSMALL_BUY");
        DataStore.writeShort("REQ_CORPSMALL_BUY", (short) page);
        DataStore.writeShort("REQ_CORPSMALL_BUY", (short) slot);
        DataStore.writeShort("REQ_CORPSMALL_BUY", (short) count);
        byte[] data = DataStore.getOutputBytes("REQ_CORPSMALL_BUY");
        DataStore.closeOutput("REQ_CORPSMALL_BUY");
        PacketBuffer.addPacket((short) 25208, data);
    }

    /**
     * Parses a goods-list response from the DataStore input named by modeKey; the reads must
     * follow the server's field order exactly: result byte, message, coin balance, refresh time,
     * cost, page, page count, item count, then six fields per item.
     */
    public static void readGoodsList(String modeKey) {
        // Setting this first marks the response as arrived for waitInfoResponse and for
        // applyGoodsInfo's newer-than check.
        infoResponseTime = ScriptUtil.getCurrentTime();
        infoResult = DataStore.readByte(modeKey);
        infoMessage = DataStore.readUTF(modeKey);
        infoCoinBalance = DataStore.readLong(modeKey);
        infoRefreshTime = DataStore.readLong(modeKey);
        infoCoinCost = DataStore.readInt(modeKey);
        infoCurrentPage = DataStore.readShort(modeKey);
        infoPageCount = DataStore.readShort(modeKey);
        // All six per-item arrays are reallocated at this count, so each response replaces the
        // previous list completely; a count of 0 yields empty arrays.
        byte itemCount = DataStore.readByte(modeKey);
        itemIds = new short[itemCount];
        goodsIds = new short[itemCount];
        prices = new int[itemCount];
        levelLimits = new byte[itemCount];
        boughtCounts = new short[itemCount];
        limitCounts = new short[itemCount];

        // Each item is read as short item id, short goods id, int price, byte level limit, short
        // bought count, short limit count.
        for (int itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
            itemIds[itemIndex] = DataStore.readShort(modeKey);
            goodsIds[itemIndex] = DataStore.readShort(modeKey);
            prices[itemIndex] = DataStore.readInt(modeKey);
            levelLimits[itemIndex] = DataStore.readByte(modeKey);
            boughtCounts[itemIndex] = DataStore.readShort(modeKey);
            limitCounts[itemIndex] = DataStore.readShort(modeKey);
        }
    }

    /**
     * Copies the chosen row into the purchase panel fields, derives the slider range and lays out
     * the panel's buttons, hint area and slider from TipDialog's panel geometry.
     */
    private static void setSelectedItem(short itemId, int page, int slot, int goods, int itemPrice, int owned, int limit, long coins, int level) {
        selectedItem = itemId;
        detailPage = page;
        detailSlot = slot;
        goodsId = goods;
        price = itemPrice;
        ownedCount = owned;
        limitCount = limit;
        savedCoins = coins;
        requiredLevel = level;
        // The slider's top is the bought count passed in, and a limit of 0 lifts it to 99; for
        // example owned 3 with limit 5 gives a range of 0..3, while limit 0 gives 0..99.
        maxBuyCount = ownedCount;
        if (limitCount == 0) {
            maxBuyCount = 99;
        }

        // Quantity starts at 1 when the range is above zero, else at 0.
        if (maxBuyCount > 0) {
            buyCount = 1;
        } else {
            buyCount = 0;
        }

        // A player below the level limit gets a zero range.
        if (ScriptState.getExtraA() < level) {
            maxBuyCount = 0;
        }

        // Each selection starts with the panel idle and nothing highlighted.
        buyState = STATE_IDLE;
        buyChoice = -1;
        int panelX = TipDialog.panelX;
        int panelY = TipDialog.panelY;
        int panelWidth = TipDialog.panelWidth;
        int panelHeight = TipDialog.panelHeight;
        int closeY = TipDialog.closeButtonY;
        int bottomY = TipDialog.bottomY;
        short[] panel = new short[]{(short) panelX, (short) panelY, (short) panelWidth, (short) panelHeight};
        int screenWidth = ScriptUtil.getScreenWidth();
        int screenHeight = ScriptUtil.getScreenHeight();
        // Margins scale from a 240x320 base: a 240-wide screen gives marginX 5 and buttons 50
        // wide, a 480-wide screen gives 10 and 60.
        int marginX = screenWidth * 5 / 240;
        int marginY = screenHeight * 5 / 320;
        int buttonWidth = marginX * 2 + 40;
        int buttonHeight = TipDialog.getFrameWidth(8);
        // Both buttons sit 38 px above the panel bottom (closeButtonY + bottomY): buy 10 px from
        // the left edge, the other right-aligned 10 px from the right edge.
        buyButtonBounds = new short[]{(short) (panel[0] + 10), (short) (closeY + bottomY - 38), (short) buttonWidth, (short) buttonHeight, 8};
        refreshButtonBounds = new short[]{(short) (panel[0] + panel[2] - buttonWidth - 10), (short) (closeY + bottomY - 38), (short) buttonWidth, (short) buttonHeight, 8};
        // The 60 px hint area ends 55 px above the panel bottom, and the slider sits in its lower
        // part, inset 60 px on each side; handleBuyTouch hit-tests that slider rectangle.
        hintBounds = new short[]{panel[0], (short) (closeY + bottomY - 55 - 60), panel[2], 60};
        progressBarBounds = new short[]{(short) (panel[0] + 60), (short) (closeY + bottomY - 55 - 20), (short) (panel[2] - 120), (short) buttonHeight};
    }

    /**
     * Per-frame logic: returns 0 when the screen should close (after calling close) and -1 while
     * it keeps running.
     */
    public static int update() {
        int done = 0;
        if (shopState == 0) {
            // While loading, 0 means processTip returned 0 or more before a good response or after
            // an error message, and closes the screen; 10 means a good response, which builds the
            // layout.
            int response = waitInfoResponse();
            if (response == 0) {
                close();
                return done;
            }

            if (response == 10) {
                buildLayout();
                shopState = 1;
            }
        } else if (shopState == 1) {
            // A visible tip takes all input until processTip returns 0 or more; list and button
            // touches are not handled meanwhile.
            if (TipDialog.visible) {
                if (TipDialog.processTip() >= 0) {
                    TipDialog.visible = false;
                }
            } else if (handleTouch() == 0) {
                close();
                return done;
            }
        }

        return -1;
    }

    /**
     * Writes the request kind as a byte and the page as a short and queues them with packet type
     * 25209; zeroing infoResponseTime first makes the next poll wait for this request's answer.
     */
    private static void sendInfoRequest(int kind, int pageNo) {
        infoRequestTime = ScriptUtil.getCurrentTime();
        infoResponseTime = 0L;
        DataStore.openOutput("REQ_CORPSMALL_INFO");
        DataStore.writeByte("REQ_CORPSMALL_INFO", (byte) kind);
        DataStore.writeShort("REQ_CORPSMALL_INFO", (short) pageNo);
        byte[] data = DataStore.getOutputBytes("REQ_CORPSMALL_INFO");
        DataStore.closeOutput("REQ_CORPSMALL_INFO");
        PacketBuffer.addPacket((short) 25209, data);
    }

    /**
     * Parses a purchase response from the DataStore input named by modeKey, in order: result byte,
     * message, index short, bought count, one further int, coin balance. The time stamp set first
     * is what handleBuyTouch waits for.
     */
    public static void readPurchaseResult(String modeKey) {
        buyResponseTime = ScriptUtil.getCurrentTime();
        refreshResult = DataStore.readByte(modeKey);
        refreshMessage = DataStore.readUTF(modeKey);
        purchaseIndex = DataStore.readShort(modeKey);
        purchasedOwnedCount = DataStore.readInt(modeKey);
        purchaseExtra = DataStore.readInt(modeKey);
        purchaseCoinBalance = DataStore.readInt(modeKey);
    }

    /**
     * Draws whatever update's current state shows: the loading tip while shopState is 0, otherwise
     * the main screen with any visible tip on top.
     */
    public static void render() {
        if (shopState == 0) {
            drawWaitIndicator();
        } else if (shopState == 1) {
            drawMain();
            if (TipDialog.visible) {
                TipDialog.paint();
            }
        }
    }

    /**
     * Polls the pending info request: returns 10 when a response with result 0 has arrived, 0 when
     * processTip returns 0 or more under the loading or error tip, and -1 while still waiting. The
     * request must have gone through beginLoadPage so loadState and infoResponseTime start at 0.
     */
    private static int waitInfoResponse() {
        int done = 0;
        if (loadState == 0) {
            // processTip is checked before the response, so a tip that returns 0 or more on the
            // same frame ends the wait with 0 even if data has come in.
            if (TipDialog.processTip() >= 0) {
                return done;
            }

            if (infoResponseTime > 0L) {
                // Any nonzero result is treated as a failure: its message replaces the loading tip
                // and loadState 1 waits on that tip instead.
                if (infoResult == 0) {
                    return 10;
                }

                TipDialog.showTip(infoMessage);
                TipDialog.setTipVisible(false);
                loadState = 1;
            }
        } else if (loadState == 1 && TipDialog.processTip() >= 0) {
            return done;
        }

        return -1;
    }

    /**
     * Both loading sub-states draw only the active tip, the loading text first and the error
     * message after.
     */
    private static void drawWaitIndicator() {
        if (loadState == 0) {
            TipDialog.paint();
        } else if (loadState == 1) {
            TipDialog.paint();
        }
    }

    /**
     * Lays out the main screen once the first list has arrived, registers the goods list with
     * ListManager and fills it from the response. Resets tickState and selectedButton so a
     * reopened screen starts in browse mode.
     */
    private static void buildLayout() {
        tickState = 0;
        selectedButton = -1;
        int pw = TipDialog.panelWidth;
        int ph = TipDialog.panelHeight;
        int px = TipDialog.panelX;
        int py = TipDialog.panelY;
        int cy = TipDialog.closeButtonY;
        int by = TipDialog.bottomY;
        windowBounds = new short[]{(short) px, (short) py, (short) pw, (short) ph};
        // The list bar spans the panel from closeButtonY down bottomY pixels; every lower control
        // is placed relative to its bottom edge cy + by.
        listBarBounds = new short[]{(short) px, (short) cy, (short) pw, (short) by};
        int titleX = listBarBounds[0] + 5;
        int titleY = listBarBounds[1] + 5;
        int titleWidth = listBarBounds[2] - 10;
        // The title bar is inset 5 px inside the list bar and is 56 px tall; for a list bar at x 0
        // with width 240, it starts at x 5 with width 230.
        titleBarBounds = new short[]{(short) titleX, (short) titleY, (short) titleWidth, 56};
        int screenWidth = ScriptUtil.getScreenWidth();
        int screenHeight = ScriptUtil.getScreenHeight();
        int marginX = screenWidth * 5 / 240;
        int marginY = screenHeight * 5 / 320;
        int buttonWidth = marginX * 2 + 40;
        int buttonHeight = TipDialog.getFrameWidth(8);
        // The refresh button is right-aligned 10 px inside the title bar and vertically centred in
        // its 56 px; with that title bar and 50 px buttons its x is 5 + 230 - 50 - 10 = 175.
        freeRefreshButtonBounds = new short[]{(short) (titleX + titleWidth - buttonWidth - 10), (short) ((56 - buttonHeight) / 2 + titleY), (short) buttonWidth, (short) buttonHeight, 8};
        closeButtonBounds = new short[]{(short) (listBarBounds[0] + listBarBounds[2] - buttonWidth - 10), (short) (cy + by - 38), (short) buttonWidth, (short) buttonHeight, 8};
        short labelWidth = (short) buttonWidth;
        // The page row sits 38 px above the bottom: previous button, page label and next button,
        // each buttonWidth wide with 10 px gaps.
        int prevX = listBarBounds[0] + 10;
        int pageButtonY = cy + by - 38;
        int labelX = prevX + buttonWidth + 10;
        pageLabelBounds = new short[]{(short) labelX, (short) pageButtonY, labelWidth, (short) buttonHeight};
        prevPageButtonBounds = new short[]{(short) prevX, (short) pageButtonY, (short) buttonWidth, (short) buttonHeight};
        nextPageButtonBounds = new short[]{(short) (labelX + labelWidth + 10), (short) pageButtonY, (short) buttonWidth, (short) buttonHeight};
        // The list fills the space from 5 px under the title bar to 50 px above the bottom,
        // leaving room for the page row, and is 16 px narrower than the title bar.
        short[] listArea = new short[]{(short) (titleX + 5), (short) (titleY + 56 + 5), (short) (titleWidth - 16), (short) (cy + by - (titleY + 56 + 5) - 50)};
        // Removing before adding keeps a single list under goodsListId when the screen is opened
        // again.
        ListManager.removeList(goodsListId);
        ListManager.addList(goodsListId, listArea);
        applyGoodsInfo();
    }

    /**
     * Copies a newer goods-list response into the displayed fields and rebuilds the list rows;
     * called after the first load and after each good page or refresh load.
     */
    private static void applyGoodsInfo() {
        if (infoResponseTime > lastInfoTime) {
            lastInfoTime = infoResponseTime;
            coinBalance = infoCoinBalance;
            refreshEndTime = infoRefreshTime;
            coinCost = infoCoinCost;
            currentPage = infoCurrentPage;
            pageCount = infoPageCount;
            int total = itemIds.length;
            int itemCount = 0;

            // The first pass only counts occupied slots so the filtered arrays can be sized
            // exactly.
            for (int index = 0; index < total; ++index) {
                if (itemIds[index] >= 0) {
                    ++itemCount;
                }
            }

            listIndices = new short[itemCount];
            filteredItemIds = new short[itemCount];
            filteredGoodsIds = new short[itemCount];
            filteredPrices = new int[itemCount];
            filteredBoughtCounts = new short[itemCount];
            filteredLimitCounts = new short[itemCount];
            filteredLevelLimits = new byte[itemCount];
            int filteredIndex = 0;

            // negative item ids mark empty slots
            for (int index = 0; index < total; ++index) {
                // For raw ids {5, -1, 7} the rows become {5, 7} and listIndices {0, 2}, so row 1
                // buys from slot 2.
                short itemId = itemIds[index];
                if (itemId >= 0) {
                    listIndices[filteredIndex] = (short) index;
                    filteredItemIds[filteredIndex] = itemId;
                    filteredGoodsIds[filteredIndex] = goodsIds[index];
                    filteredPrices[filteredIndex] = prices[index];
                    filteredBoughtCounts[filteredIndex] = boughtCounts[index];
                    filteredLimitCounts[filteredIndex] = limitCounts[index];
                    filteredLevelLimits[filteredIndex] = levelLimits[index];
                    ++filteredIndex;
                }
            }

            // Each row is three text lines plus 8 px tall; with 16 px lines that is 56 px.
            int lineHeight = ScriptGraphics.getLineHeight() * 3 + 8;
            ListManager.clearItems(goodsListId);

            for (int index = 0; index < filteredItemIds.length; ++index) {
                ListManager.appendItem(goodsListId, lineHeight);
            }

            // The cursor returns to the top after each load, so a new page starts at its first
            // row.
            ListManager.setCursor(goodsListId, 0);
        }
    }

    /**
     * Main-screen input for shopState 1, dispatched on tickState. Returns 0 only when the close
     * button's action runs, otherwise -1.
     */
    private static int handleTouch() {
        if (tickState == 0) {
            // Touches are taken only while getPressDelayState returns 0; a hit calls
            // startPressDelay, and the highlighted control's action runs on a later pass when the
            // state is 2.
            int tipState = TipDialog.getPressDelayState();
            if (tipState == 0) {
                selectedButton = 0;
                // Controls are tested in a fixed order, previous, next, close, refresh, then the
                // list, and the first hit wins.
                if (ScriptSystem.applyFlagsInverted(1, prevPageButtonBounds[0], prevPageButtonBounds[1], prevPageButtonBounds[2], prevPageButtonBounds[3])) {
                    selectedButton = 1;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.applyFlagsInverted(1, nextPageButtonBounds[0], nextPageButtonBounds[1], nextPageButtonBounds[2], nextPageButtonBounds[3])) {
                    selectedButton = 2;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.applyFlagsInverted(1, closeButtonBounds[0], closeButtonBounds[1], closeButtonBounds[2], closeButtonBounds[3])) {
                    selectedButton = 3;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.applyFlagsInverted(1, freeRefreshButtonBounds[0], freeRefreshButtonBounds[1], freeRefreshButtonBounds[2], freeRefreshButtonBounds[3])) {
                    selectedButton = 4;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (ListManager.getItemCount(goodsListId) > 0) {
                    if (selectedButton >= 10) {
                        selectedButton = -1;
                    }

                    // a tapped row is reported as -100 - rowIndex
                    int action = ListManager.updateInput(goodsListId, 2);
                    if (action <= -100) {
                        // For example action -103 gives row 3; the row is checked against the
                        // filtered arrays before it is highlighted.
                        int row = -action - 100;
                        if (filteredItemIds != null && row < filteredItemIds.length) {
                            selectedButton = 10 + row;
                            TipDialog.startPressDelay();
                            ScriptSystem.resetCounters();
                        }
                    }
                }
            }

            if (tipState == 2) {
                if (selectedButton == 1) {
                    // Paging stops at the ends: from page 1 the previous page is 0 and nothing is
                    // sent, and from the last page the next one would exceed pageCount.
                    int page = currentPage - 1;
                    if (page > 0) {
                        beginLoadPage(0, page);
                        // tickState 2 waits for the new page while the current rows stay on
                        // screen.
                        tickState = 2;
                    }

                    // The highlight is cleared whether or not a page was requested.
                    selectedButton = 0;
                } else if (selectedButton == 2) {
                    int page = currentPage + 1;
                    if (page <= pageCount) {
                        beginLoadPage(0, page);
                        tickState = 2;
                    }

                    selectedButton = 0;
                } else {
                    if (selectedButton == 3) {
                        ScriptSystem.resetCounters();
                        // Returning 0 makes update close the screen.
                        return 0;
                    }

                    if (selectedButton == 4) {
                        long now = SceneManager.getTimeMillis();
                        // While the refresh timer is still running, a refresh costs coinCost and
                        // is refused with a tip when the balance is short; once the timer has
                        // passed, the request is sent whatever the balance.
                        if (refreshEndTime > now && coinBalance < coinCost) {
                            TipDialog.showTip(valneRen.data.TextLoader.getText(2666, "di_\u519b\u56e2\u5e01\u4e0d\u8db3\u63d0\u793a", (String[][]) null));
                            TipDialog.setTipVisible(false);
                            tickState = 3;
                        } else {
                            // Kind 1 is sent with page 1, and its response is applied like any
                            // page load.
                            beginLoadPage(1, 1);
                            tickState = 2;
                        }
                    } else if (selectedButton >= 10) {
                        // The row's data and its raw slot go to setSelectedItem, with the bought
                        // count as the owned value; the current page and that slot later form the
                        // buy request.
                        int index = selectedButton - 10;
                        short slot = listIndices[index];
                        short itemId = filteredItemIds[index];
                        short goods = filteredGoodsIds[index];
                        int itemPrice = filteredPrices[index];
                        short bought = filteredBoughtCounts[index];
                        short limit = filteredLimitCounts[index];
                        byte level = filteredLevelLimits[index];
                        setSelectedItem(itemId, currentPage, slot, goods, itemPrice, bought, limit, coinBalance, level);
                        // selectedButton keeps 10 + row, so drawMain outlines the chosen row while
                        // the panel is open.
                        tickState = 1;
                    }
                }
            }
        } else if (tickState == 1) {
            // The purchase panel owns input until it returns 0.
            if (handleBuyTouch() == 0) {
                tickState = 0;
            }
        } else if (tickState == 2) {
            // A failed or dismissed load returns to browsing with the old rows; a good one
            // replaces them.
            int response = waitInfoResponse();
            if (response == 0) {
                tickState = 0;
            } else if (response == 10) {
                applyGoodsInfo();
                tickState = 0;
            }
        } else if (tickState == 3 && TipDialog.processTip() >= 0) {
            tickState = 0;
        }

        return -1;
    }

    /**
     * Draws the main screen: the coin bar with balance and refresh timer, the visible list rows,
     * the page controls and close button, then the overlay for the current tickState.
     */
    private static void drawMain() {
        PageTitle.draw((short) 12080);
        int lineHeight = ScriptGraphics.getLineHeight();
        short x = titleBarBounds[0];
        short y = titleBarBounds[1];
        short width = titleBarBounds[2];
        short height = titleBarBounds[3];
        TipDialog.drawPanel(24, x, y, width, height);
        int armyGoodsImageWidth = ScriptResourceApi.getImageWidth(12082, 0);
        int armyGoodsImageHeight = ScriptResourceApi.getImageHeight(12082, 0);
        int coinIconX = x + 20;
        ScriptResourceApi.drawImage(12082, coinIconX, (height - armyGoodsImageHeight) / 2 + y, 0);
        int boxHeight = lineHeight + 6;
        int boxX = coinIconX + armyGoodsImageWidth + 5;
        int boxY = y + (height - boxHeight) / 2;
        TipDialog.drawPanel(5, boxX, boxY, 80, boxHeight);
        // The balance is centred in an 80 px box beside the coin icon.
        String coinText = "" + coinBalance;
        TipDialog.drawTextOutlined(coinText, (80 - ScriptGraphics.getTextWidth(coinText)) / 2 + boxX, (boxHeight - lineHeight) / 2 + boxY, 16777215, 0, 0);
        int armyGoodsVerifyWidth = ScriptResourceApi.getImageWidth(12083, 0);
        int armyGoodsVerifyHeight = ScriptResourceApi.getImageHeight(12083, 0);
        short clipX = freeRefreshButtonBounds[0];
        short clipY = freeRefreshButtonBounds[1];
        short refreshWidth = freeRefreshButtonBounds[2];
        short refreshHeight = freeRefreshButtonBounds[3];
        TipDialog.drawCenteredFrame(clipX, clipY, freeRefreshButtonBounds[4], refreshWidth, 2574, selectedButton == 4);
        long now = SceneManager.getTimeMillis();
        // Seconds left on the refresh timer; integer division rounds toward zero, so up to 999 ms
        // past the end still shows 00:00:00, and after that the timer block is hidden.
        long secondsLeft = (refreshEndTime - now) / 1000L;
        // While the timer runs, the refresh cost is drawn to the left of the button and the
        // countdown label further left.
        if (secondsLeft >= 0L) {
            String costText = "" + coinCost;
            int costX = clipX - armyGoodsVerifyWidth - ScriptGraphics.getTextWidth(costText) - 10;
            int costY = (refreshHeight - armyGoodsVerifyHeight) / 2 + clipY;
            ScriptResourceApi.drawImage(12083, costX, costY, 0);
            TipDialog.drawTextOutlined(costText, costX + armyGoodsVerifyWidth + 5, (armyGoodsVerifyHeight - lineHeight) / 2 + costY, 16777215, 0, 0);
            // For 3725 seconds: hours 1, minutes 125 / 60 = 2, seconds 125 % 60 = 5, drawn as
            // 01:02:05; hours above 99 are shown in full.
            int hours = (int) (secondsLeft / 3600L);
            int minutes = (int) (secondsLeft % 3600L) / 60;
            int seconds = (int) (secondsLeft % 3600L) % 60;
            String freeLabel = valneRen.data.TextLoader.getText(2681, "di_\u514d\u8d39\u5237\u65b0", (String[][]) null);
            String timeText = (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
            int labelWidth = ScriptGraphics.getTextWidth(freeLabel);
            int timeWidth = ScriptGraphics.getTextWidth(timeText);
            // The label and time are right-aligned against the cost by the wider of the two texts,
            // and the time is centred under the label.
            int labelX = costX - (labelWidth > timeWidth ? labelWidth : timeWidth) - 8;
            int labelY = (refreshHeight - lineHeight * 2) / 2 + clipY;
            TipDialog.drawTextOutlined(freeLabel, labelX, labelY, 3381657, 0, 0);
            TipDialog.drawTextOutlined(timeText, labelX + (labelWidth - timeWidth) / 2, labelY + lineHeight, 3381657, 0, 0);
        }

        if (filteredItemIds != null) {
            int playerLevel = ScriptState.getExtraA();
            int itemCount = ListManager.getItemCount(goodsListId);
            if (itemCount > 0) {
                // getStats gives the list's x, y, width and height in 0..3, its scroll offset in 4
                // and its total content height in 5.
                short[] stats = ListManager.getStats(goodsListId);
                short listX = stats[0];
                short listY = stats[1];
                short listWidth = stats[2];
                short listHeight = stats[3];
                short totalHeight = stats[5];
                short cursorOffset = stats[4];
                // The clip is saved here and restored after the rows, so rows drawn past the list
                // edges stay inside the list.
                int[] clipBounds = ScriptGraphics.getClip();
                ListManager.drawList(goodsListId, listX + listWidth, listY + 5, listHeight - 10);
                int scrollBarWidth;
                // 15 px is reserved for the scroll bar only when the content is taller than the
                // visible area.
                if (totalHeight > listHeight) {
                    scrollBarWidth = 15;
                } else {
                    scrollBarWidth = 0;
                }

                int clipWidth;
                int rowWidth = clipWidth = listWidth - scrollBarWidth;
                ScriptGraphics.setClip(listX, listY, clipWidth, listHeight);
                // Row height is total height over row count minus 3 px of spacing; three rows of
                // 56 px give 168 / 3 - 3 = 53.
                int itemHeight = stats[5] / ListManager.getItemCount(goodsListId) - 3;
                int listLen = filteredItemIds.length;

                // The loop stops at the smaller of ListManager's row count and the filtered array
                // length.
                for (int index = 0; index < itemCount && index < listLen; ++index) {
                    int itemOffset = ListManager.itemOffset(goodsListId, index) - cursorOffset;
                    // Only rows that overlap the visible window after subtracting the scroll
                    // offset are drawn.
                    if (itemOffset < listHeight && itemOffset + itemHeight > 0) {
                        int rowY = listY + itemOffset;
                        TipDialog.drawPanel(5, listX, itemOffset + listY, rowWidth, itemHeight);
                        short goods = filteredGoodsIds[index];
                        short icon = TipDialog.getArrowIcon(PageData2.getSlotValue(goods), 0);
                        String name = PageData2.getName(goods);
                        int itemPrice = filteredPrices[index];
                        short bought = filteredBoughtCounts[index];
                        short limit = filteredLimitCounts[index];
                        byte level = filteredLevelLimits[index];
                        ScriptResourceApi.drawImage(icon, listX + 8, rowY + 7, 0);
                        ScriptGraphics.setColor(14408104);
                        ScriptGraphics.drawText(name, listX + 68, rowY + 8 + (20 - lineHeight) / 2, 0);
                        int priceX = listX + 68;
                        int priceY = rowY + 35;
                        // Unlimited goods (limit 0) have no count box and their price is shifted
                        // right to x + 100; limited goods show bought/limit in a box at the right
                        // edge, clear of the scroll bar.
                        if (limit == 0) {
                            priceX = listX + 100;
                        }

                        ScriptResourceApi.drawImage(12083, priceX, priceY, 0);
                        String priceText = "" + itemPrice;
                        int textY = priceY + (armyGoodsVerifyHeight - lineHeight) / 2;
                        ScriptGraphics.drawText(priceText, priceX + armyGoodsVerifyWidth + 4, textY, 0);
                        if (limit > 0) {
                            String countText = bought + "/" + limit;
                            int countX = listX + listWidth - scrollBarWidth - 10 - 54;
                            ScriptGraphics.setColor(8321219);
                            TipDialog.drawPanel(5, countX - 4, textY - 1, 62, lineHeight + 2);
                            ScriptGraphics.drawText(countText, (54 - ScriptGraphics.getTextWidth(countText)) / 2 + countX, textY, 0);
                        }

                        // A locked row is covered with a panel and the level it needs, but stays
                        // selectable; the purchase panel then shows the level text instead of the
                        // slider.
                        if (playerLevel < level) {
                            TipDialog.drawPanel(10, listX, rowY, listWidth, itemHeight);
                            String lockText = valneRen.data.TextLoader.getText(2682, "re_\u519b\u56e2\u7b49\u7ea7\u89e3\u9501",
                                    new String[][]{{"\u9650\u5236\u7b49\u7ea7", "" + level + ""}});
                            ScriptGraphics.setColor(14408104);
                            ScriptGraphics.drawText(lockText, (listWidth - ScriptGraphics.getTextWidth(lockText)) / 2 + listX, (itemHeight - lineHeight) / 2 + rowY, 0);
                        }

                        // The highlighted row gets an outline 2 px larger on every side.
                        if (selectedButton >= 10 && selectedButton - 10 == index) {
                            rowY -= 2;
                            TipDialog.drawPanel(3, listX - 2, rowY, listWidth + 4, itemHeight + 4);
                        }
                    }
                }

                ScriptGraphics.setClip(clipBounds[0], clipBounds[1], clipBounds[2], clipBounds[3]);
            }
        }

        // This separator runs across the list bar 50 px above its bottom, over the page row.
        TipDialog.drawFramedBox(listBarBounds[0] + 2, listBarBounds[1] + listBarBounds[3] - 50, 10, listBarBounds[2] - 4, false);
        // Page controls appear only once the server has reported at least one page.
        if (pageCount > 0) {
            TipDialog.drawCenteredFrame(prevPageButtonBounds[0], prevPageButtonBounds[1], 8, prevPageButtonBounds[2], 2612, selectedButton == 1);
            TipDialog.drawCenteredFrame(nextPageButtonBounds[0], nextPageButtonBounds[1], 8, nextPageButtonBounds[2], 2617, selectedButton == 2);
            TipDialog.drawCenteredText(pageLabelBounds[0], pageLabelBounds[1], 8, pageLabelBounds[2], currentPage + "/" + pageCount, false);
        }

        TipDialog.drawCenteredFrame(closeButtonBounds[0], closeButtonBounds[1], closeButtonBounds[4], closeButtonBounds[2], 2547, selectedButton == 3);
        // The overlay is drawn last so it covers the list.
        if (tickState == 1) {
            drawPurchasePanel();
        } else if (tickState == 2) {
            drawWaitIndicator();
        } else if (tickState == 3) {
            TipDialog.paint();
        }
    }

    /**
     * Input for the purchase panel, dispatched on buyState. Returns 0 when the panel should close:
     * its right-hand button's action ran, or processTip returned 0 or more while waiting for the
     * buy response; otherwise -1.
     */
    private static int handleBuyTouch() {
        if (buyState == 0) {
            int playerLevel = ScriptState.getExtraA();
            int stateTip = TipDialog.getPressDelayState();
            if (stateTip == 0) {
                // The buy button responds only when the player meets the level limit and no other
                // control is held.
                if (playerLevel >= requiredLevel && buyChoice == -1 && ScriptSystem.applyFlagsInverted(1, buyButtonBounds[0], buyButtonBounds[1], buyButtonBounds[2], buyButtonBounds[3])) {
                    buyChoice = 0;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (buyChoice == -1 && ScriptSystem.applyFlagsInverted(1, refreshButtonBounds[0], refreshButtonBounds[1], refreshButtonBounds[2], refreshButtonBounds[3])) {
                    buyChoice = 1;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (!ScriptSystem.applyFlagsInverted(1, progressBarBounds[0], progressBarBounds[1], progressBarBounds[2], progressBarBounds[3]) && (buyChoice != 2 || !ScriptSystem.applyFlagsInverted(8, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight()))) {
                    buyChoice = -1;
                } else {
                    // dragging on the slider sets the amount to buy, from where the finger is or
                    // lifted (the pointer is -1 once it is up); a lift's click is then consumed
                    buyChoice = 2;
                    int offsetX = ScriptSystem.getPointerEndX() - progressBarBounds[0];
                    ScriptSystem.resetCounters();
                    if (offsetX > 0 && offsetX < progressBarBounds[2]) {
                        // The quantity is proportional to the touch's x within the bar: with a 120
                        // px bar and a range of 10, x 30 gives 2 and x 119 gives 9; only x at or
                        // past the bar's right end gives the full 10, and x at or before its left
                        // end gives 0.
                        buyCount = offsetX * maxBuyCount / progressBarBounds[2];
                    } else if (offsetX <= 0) {
                        buyCount = 0;
                    } else if (offsetX >= progressBarBounds[2]) {
                        buyCount = maxBuyCount;
                    }
                }
            } else if (stateTip == 2) {
                // The request goes out only for a positive quantity and a met level; the loading
                // tip covers the panel while buyState 1 waits.
                if (buyChoice == 0 && buyCount > 0 && playerLevel >= requiredLevel) {
                    TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null));
                    TipDialog.setPromptShown(false);
                    TipDialog.setTipVisible(false);
                    sendBuyRequest(detailPage, detailSlot, buyCount);
                    buyState = 1;
                }

                // The right-hand button closes the panel; any other finished press just clears the
                // highlight.
                if (buyChoice == 1) {
                    return 0;
                }

                buyChoice = -1;
                ScriptSystem.resetCounters();
            }
        } else if (buyState == 1) {
            // This check comes first, so the panel closes on it even if a response is waiting.
            if (TipDialog.processTip() >= 0) {
                return 0;
            }

            if (buyResponseTime > 0L) {
                short index = purchaseIndex;
                // purchaseIndex is used as a filtered row; an index outside the rows leaves the
                // local figures unchanged, but the message still shows.
                if (index >= 0 && index < filteredItemIds.length) {
                    ownedCount = purchasedOwnedCount;
                    savedCoins = purchaseCoinBalance;
                    // The slider range is recomputed from the new bought count as in
                    // setSelectedItem and the quantity clamped into it: quantity 5 with a new
                    // range of 3 becomes 3, and a range of 0 makes it 0.
                    maxBuyCount = ownedCount;
                    if (limitCount == 0) {
                        maxBuyCount = 99;
                    }

                    if (maxBuyCount > 0) {
                        if (buyCount > maxBuyCount) {
                            buyCount = maxBuyCount;
                        }
                    } else {
                        buyCount = 0;
                    }

                    filteredBoughtCounts[index] = (short) purchasedOwnedCount;
                    filteredBoughtCounts[index] = (short) purchasedOwnedCount;
                    // The main screen's balance follows the purchase, so drawMain shows it once
                    // the panel closes.
                    coinBalance = purchaseCoinBalance;
                }

                // The server's message is shown whatever the result, and buyState 2 waits on it
                // before the panel takes input again.
                TipDialog.showTip(refreshMessage);
                TipDialog.setTipVisible(false);
                buyState = 2;
            }
        } else if (buyState == 2 && TipDialog.processTip() >= 0) {
            buyState = 0;
        }

        return -1;
    }

    /**
     * Draws the purchase panel over the main screen from the fields set by setSelectedItem and
     * handleBuyTouch: goods icon, name and limit, price and balance, description, then the slider
     * or a level notice, the buttons and any pending tip.
     */
    private static void drawPurchasePanel() {
        int lineHeight = ScriptGraphics.getLineHeight();
        PageTitle.draw((short) 2560);
        int panelX = TipDialog.panelX;
        int panelY = TipDialog.panelY;
        int panelWidth = TipDialog.panelWidth;
        int panelHeight = TipDialog.panelHeight;
        int closeY = TipDialog.closeButtonY;
        int bottomY = TipDialog.bottomY;
        short x1 = hintBounds[0];
        short y1 = hintBounds[1];
        short x2 = hintBounds[2];
        short y2 = hintBounds[3];
        short[] conWin = new short[]{(short) panelX, (short) panelY, (short) panelWidth, (short) panelHeight};
        int x3 = conWin[0] + 5;
        int width = conWin[2] - 10;
        short height = conWin[3];
        // The content box starts 5 px below closeButtonY and is 55 px shorter than bottomY,
        // leaving the button row clear.
        TipDialog.drawPanel(24, x3, closeY + 5, width, bottomY - 55);
        short imageId = TipDialog.getArrowIcon(PageData2.getSlotValue(goodsId), 0);
        int imageWidth = ScriptResourceApi.getImageWidth(imageId, 0);
        int imageHeight = ScriptResourceApi.getImageHeight(imageId, 0);
        int x4 = x3 + 10;
        int y4 = closeY + 5 + 10;
        ScriptResourceApi.drawImage(imageId, x4, y4, 0);
        String name = PageData2.getName(goodsId);
        int x5 = x4 + imageWidth + 8;
        int y5 = (imageHeight - lineHeight * 2 - 5) / 2 + y4;
        ScriptGraphics.setColor(8321219);
        ScriptGraphics.drawText(name, x5, y5, 0);
        String limitText = valneRen.data.TextLoader.getText(2683, "di_\u9650\u8d2d", (String[][]) null);
        String unlimitedText = valneRen.data.TextLoader.getText(2684, "di_\u4e0d\u9650\u91cf", (String[][]) null);
        // Limited goods show bought/limit, unlimited ones (limit 0) a text instead.
        ScriptGraphics.drawText(limitText + "\uff1a" + (limitCount != 0 ? ownedCount + "/" + limitCount : unlimitedText), x5, y5 + lineHeight + 5, 0);
        int coinWidth = ScriptResourceApi.getImageWidth(12082, 0);
        int coinHeight = ScriptResourceApi.getImageHeight(12082, 0);
        String priceLabel = valneRen.data.TextLoader.getText(868, "di_\u552e\u4ef7", (String[][]) null);
        int priceX = x4 + 2;
        int priceY = imageHeight + y4 + 8;
        ScriptGraphics.drawText(priceLabel, priceX, priceY, 0);
        int priceValueX = ScriptGraphics.getTextWidth(priceLabel) + priceX;
        ScriptResourceApi.drawImage(12082, priceValueX, (lineHeight - coinHeight) / 2 + priceY - 2, 0);
        ScriptGraphics.drawText("" + price, priceValueX + coinWidth + 5, priceY, 0);
        String currentCoinLabel = valneRen.data.TextLoader.getText(2685, "di_\u73b0\u6709\u519b\u56e2\u5e01", (String[][]) null) + "\uff1a";
        // The balance is drawn 160 px to the right of the price, on the same line.
        int currentCoinX = priceX + 160;
        ScriptGraphics.drawText(currentCoinLabel, currentCoinX, priceY, 0);
        int currentCoinValueX = ScriptGraphics.getTextWidth(currentCoinLabel) + currentCoinX;
        ScriptResourceApi.drawImage(12082, currentCoinValueX, (lineHeight - coinHeight) / 2 + priceY - 2, 0);
        ScriptGraphics.drawText("" + savedCoins, currentCoinValueX + coinWidth + 5, priceY, 0);
        int descY = 8 + (priceY + lineHeight);
        ScriptGraphics.setColor(3328089);
        // The description wraps within the content box's width minus the left inset on both sides
        // and stops 10 px above the hint area.
        ScriptGraphics.drawWrappedText(PageData2.getAltName(goodsId) + "\n" + PageData2.getText(goodsId), priceX, descY, priceX, descY, width - (priceX - x3) * 2, y1 - descY - 10, 2);
        int lineX = x3 + 20;
        int lineY = y1 - 5;
        int lineWidth = width - (lineX - x3) * 2;
        TipDialog.drawCenteredFrame(lineX, lineY, 10, lineWidth, -1, false);
        int playerLevel = ScriptState.getExtraA();
        // The slider and count appear only when the player meets the level limit; otherwise the
        // level notice takes their place and the buy button is not drawn.
        if (playerLevel >= requiredLevel) {
            short barX = progressBarBounds[0];
            int barY = progressBarBounds[1];
            short barWidth = progressBarBounds[2];
            short barHeight = progressBarBounds[3];
            int barStatus = 0;
            if (maxBuyCount > 0) {
                // The knob position is a percentage of the range: 3 of 10 gives 30, placing the
                // knob centre 30% along the bar; a range of 0 leaves it at 0 instead of dividing
                // by zero.
                barStatus = buyCount * 100 / maxBuyCount;
            }

            TipDialog.drawProgressBar(barX, barY, barWidth, barStatus, 2);
            ScriptResourceApi.drawImage(1893, barStatus * barWidth / 100 + barX - ScriptResourceApi.getImageWidth(1893, 0) / 2,
                    (barHeight - ScriptResourceApi.getImageHeight(1893, 0)) / 2 + barY - 7, 0);
            String buyCountText = valneRen.data.TextLoader.getText(2687, "di_\u8d2d\u4e70\u6570\u76ee", (String[][]) null) + "\uff1a";
            int textWidth = ScriptGraphics.getTextWidth(buyCountText);
            // The count label sits 32 px above the bar and, with its 100 px box, is centred over
            // it.
            int textX = barX + (barWidth - textWidth - 100) / 2;
            barY -= 32;
            ScriptGraphics.setColor(8321219);
            ScriptGraphics.drawText(buyCountText, textX, barY, 0);
            int boxX = textX + textWidth;
            int boxH = lineHeight + 6;
            int boxY = barY + (lineHeight - boxH) / 2;
            TipDialog.drawPanel(5, boxX, boxY, 100, boxH);
            String countText = buyCount + "/" + maxBuyCount;
            ScriptGraphics.drawText(countText, boxX + (100 - ScriptGraphics.getTextWidth(countText)) / 2, (boxH - lineHeight) / 2 + boxY, 0);
        } else {
            String levelText = valneRen.data.TextLoader.getText(2688, "re_\u519b\u56e2\u7b49\u7ea7\u89e3\u9501\u8d2d\u4e70", new String[][]{{"\u9650\u5236\u7b49\u7ea7", "" + requiredLevel}});
            ScriptGraphics.setColor(16711680);
            int levelX = lineX + (lineWidth - ScriptGraphics.getTextWidth(levelText)) / 2;
            lineY += 30;
            ScriptGraphics.drawText(levelText, levelX, lineY, 0);
        }

        if (playerLevel >= requiredLevel) {
            TipDialog.drawCenteredFrame(buyButtonBounds[0], buyButtonBounds[1], buyButtonBounds[4], buyButtonBounds[2], 2560, buyChoice == 0);
        }

        TipDialog.drawCenteredFrame(refreshButtonBounds[0], refreshButtonBounds[1], refreshButtonBounds[4], refreshButtonBounds[2], 2547, buyChoice == 1);
        // A request or result tip is drawn over the panel while buyState is 1 or 2.
        if (buyState == 1) {
            TipDialog.paint();
        } else if (buyState == 2) {
            TipDialog.paint();
        }
    }

    private static void close() {
    }
}
