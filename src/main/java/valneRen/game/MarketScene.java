/*
 * Runs a tabbed market page with a buy tab and an exchange tab, and every method works on the
 * static fields declared here. open clears the shared UI and price fields, lays out the page and
 * sends a price query, and loadPrices fills in the rates and quotas when the reply arrives. Each
 * frame, update sends input either to the tabbed page or to a BUY or EXCHANGE stage. A stage steps
 * through an amount dialog, a choice of buttons, a confirmation tip and sendExchange, or hands
 * control to Recharge, and draw follows the same stage and phase. onExchangeResult reads the trade
 * reply, stores the new totals and goldOwned, and returns to the page.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class MarketScene {
    /**
     * Status codes read as the first byte of an exchange reply in onExchangeResult. Each non-zero
     * code shows its own tip and closes the stage, and any value not listed here shows the generic
     * failure tip.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;
    public static final int RESULT_NO_COPPER = -2;
    public static final int RESULT_NO_GRAIN = -3;
    public static final int RESULT_NO_GOLD = -4;
    public static final int RESULT_NO_SILVER = -5;
    static int spareCountA;
    static int spareCountB;
    static int spareCountC;
    /**
     * Top-level mode. NONE means the tabbed page takes input, and BUY or EXCHANGE means a trade
     * dialog for that tab is running through phase. update sets it back to NONE when updateStage
     * returns 0.
     */
    static int stage;
    static final int NONE = 0;
    static final int BUY = 2;
    static final int EXCHANGE = 4;
    /**
     * Rectangles are stored as {x, y, width, height}. layout fills panelBounds, contentBounds,
     * headerBounds and actionBounds, and the row rectangles are filled by layoutBuy and
     * layoutExchange, so they stay null until those have run.
     */
    static short[] panelBounds;
    static short[] contentBounds;
    static short[] headerBounds;
    static short[] actionBounds;
    static short[] buyRowBoundsA;
    static short[] buyRowBoundsB;
    static short[] buyRowBoundsC;
    static short[] exchangeRowA;
    static short[] exchangeRowB;
    static final String TAB_ID = "Market";
    /**
     * These screen-derived sizes are fixed once, when the class is initialised. For a 240 by 320
     * screen, OPTION_WIDTH and ACTION_WIDTH are both 5, so a button spans 5 * 2 + 40 = 50 pixels.
     */
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int OPTION_WIDTH = screenWidth * 5 / 240;
    static int ACTION_WIDTH = screenHeight * 5 / 320;
    static int BUTTON_WIDTH = OPTION_WIDTH * 2 + 40;
    static int DIALOG_WIDTH = OPTION_WIDTH * 2 + 60;
    static int ROW_GAP = TipDialog.getFrameWidth(8);
    static int NAME_HEIGHT = ScriptGraphics.getLineHeight();

    /**
     * Holds one icon pair per tab, in tab order: index 0 is the buy tab and index 1 the exchange
     * tab. layout adds exactly these two items.
     */
    static final short[][] TAB_ICON_IDS = new short[][] { { 2347, 2346 }, { 2391, 2390 } };

    /**
     * Index of the focused button. On the buy tab, 0, 2 and 3 are the three rows from top to
     * bottom and 1 is the action button. On the exchange tab, 0 and 2 are the two rows and 1 is
     * the action button. The trade dialogs read this value later to decide what is being traded.
     */
    static int tradePending;

    /**
     * Selected tab as last handled by handleIdleInput: 0 for buy, 1 for exchange, and -1 to force
     * the tab to be laid out again on the next input frame.
     */
    static int resourceType;

    static int pendingState;

    /**
     * Amount chosen in the adjust dialog, in units of the resource being obtained. checkPhase sets
     * it when the dialog reports a value of zero or more.
     */
    static long pendingAmount;

    /**
     * Cost of the current buy for the two price rows, rounded up from pendingAmount by goldRate
     * and grainRate respectively. confirmChoice and drawOptions recompute both every frame.
     */
    static long goldAmount;

    static long silverAmount;

    static int[] optionRectA;
    static int[] optionRectB;
    static int[] optionRectC;
    static int[] exchangeRectA;

    /**
     * Focused button in the choice phase. When buying, 0 and 1 are the two payment buttons and 2
     * cancels. When exchanging, 0 confirms and 1 cancels.
     */
    static int choice;

    /**
     * Resource that must be given up for an exchange of pendingAmount. drawOptions computes it,
     * and updateStage checks it against the player's totals before sending.
     */
    static long coinAmount;

    static long foodAmount;

    /**
     * These fields are filled by loadPrices in this order and zeroed by resetState, and every
     * exchange reply also refreshes goldOwned. coinRate doubles as the loaded flag: while it is 0,
     * the page shows the updating text and layout sends a new query.
     */
    static int goldOwned;

    static long coinRate;

    static long foodRate;

    /**
     * Player level at the time the prices were loaded, which isUpdate compares with the current
     * level.
     */
    static int marketLevel;

    static long goldRate;

    static long grainRate;

    static int extraCount;

    /**
     * Set when the second payment button is confirmed while buying. It sends updateStage down the
     * codes that charge ten times the amount against the balance from getLastSyncTime. It is
     * cleared at that step or when the tip returns 1.
     */
    static boolean pendingContinue;

    /**
     * True while no prices are loaded. drawBuy and drawExchange then show the updating text in
     * place of each rate.
     */
    static boolean isUpdating;

    /**
     * Set by drawIdle from the tab it has just drawn, and used later in the same call to choose
     * the title text.
     */
    static boolean buyMode;

    /**
     * Row sizes computed by layoutExchange and layoutBuy. The draw methods read the same values,
     * so panels and buttons stay aligned.
     */
    static int innerRowHeight;

    static int contentHeight;

    static int rowHeight;

    /**
     * Step inside a BUY or EXCHANGE stage. IDLE shows the adjust dialog or a notice, CHOICE shows
     * the payment or confirm buttons, CONFIRM waits on a tip whose result 0 sends and 1 backs out,
     * and RECHARGE hands control to Recharge.
     */
    static byte phase;
    static final byte PHASE_IDLE = 0;
    static final byte PHASE_CHOICE = 2;
    static final byte PHASE_CONFIRM = 4;
    static final byte PHASE_RECHARGE = 6;

    /**
     * True when the player's level no longer matches the level stored with the prices, which makes
     * layout ask the server again.
     */
    static boolean isUpdate() {
        if (Role.getLevel() != marketLevel) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues a one-byte packet with a zero payload. layout sends it whenever prices are missing or
     * stale.
     */
    public static void sendQuery() {
        byte[] buffer = new byte[1];
        buffer[0] = 0;
        PacketBuffer.addPacket((short) 0x1150, buffer);
    }

    /**
     * Entry point for the scene. clearUi zeroes coinRate through resetState, so the layout call
     * that follows always shows the request tip and sends a fresh query. The scene then starts on
     * the tabbed page.
     */
    public static void open() {
        clearUi();
        layout();
        stage = NONE;
        BattleScreen.setBgmEnabled(false);
    }

    /**
     * Marks resourceType as unset, so the next handleIdleInput sees a tab change and lays out the
     * chosen tab before reading its input.
     */
    public static void selectTab(int tabIndex) {
        resourceType = -1;
        TabBar.setSelectedIndex(TAB_ID, tabIndex);
    }

    /**
     * Builds the request as one code byte followed by an eight-byte amount. updateStage uses codes
     * 0 and 1 for the two exchanges and 2 and 4 for buying against the getLastLoginTime balance.
     * It uses 3 and 5 for buying against the getLastSyncTime balance at ten times the amount.
     */
    static void sendExchange(int code, long amount) {
        // write to stream output
        DataStore.openOutput("reqExchange"); // "reqExchange" = request market exchange
        DataStore.writeByte("reqExchange", (byte) code);
        DataStore.writeLong("reqExchange", amount);
        byte[] payload = DataStore.getOutputBytes("reqExchange");
        DataStore.closeOutput("reqExchange");
        PacketBuffer.addPacket((short) 0x1152, payload);
    }

    /**
     * Reads the price reply in a fixed order: an int, two longs, an int, two longs and a short,
     * matching the fields set below. Reading them in any other order would shift every value. It
     * then hides the request tip that layout opened.
     */
    public static void loadPrices(String scene) {
        goldOwned = DataStore.readInt(scene);

        coinRate = DataStore.readLong(scene);

        foodRate = DataStore.readLong(scene);

        marketLevel = DataStore.readInt(scene);

        goldRate = DataStore.readLong(scene);

        grainRate = DataStore.readLong(scene);

        extraCount = DataStore.readShort(scene);

        TipDialog.setTipVisible(false);
    }

    /**
     * Per-frame logic. An open tip takes all input until processTip returns 0. Otherwise the idle
     * page or the active stage runs, and a stage ends when updateStage returns 0. Every path,
     * including handleIdleInput, ends with -1.
     */
    public static int update() {
        if (TipDialog.visible) {
            if (TipDialog.processTip() == 0) {
                TipDialog.visible = false;
            }
        } else {
            // The idle page returns from here, and stage frames fall through to the shared -1.
            if (stage == NONE) {
                return handleIdleInput();
            }
            if (stage == BUY) {
                if (updateStage() == 0) {
                    stage = NONE;
                }
            } else if (stage == EXCHANGE) {
                if (updateStage() == 0) {
                    stage = NONE;
                }
            }
        }
        return -1;
    }


    /**
     * Handles the reply to sendExchange, read in this order: a status byte, the new coin and food
     * totals, the two balances stored through UserSession, and the remaining goldOwned. Each
     * status shows a tip and returns to the page. A success while resourceType is neither 0 nor 1
     * shows nothing and leaves stage as it was.
     */
    public static void onExchangeResult(String scene) {
        byte status = DataStore.readByte(scene);

        Role.setCoin(DataStore.readLong(scene));

        Role.setFood(DataStore.readLong(scene));

        UserSession.setLastLoginTime(DataStore.readLong(scene));

        UserSession.setLastSyncTime(DataStore.readLong(scene));

        goldOwned = DataStore.readInt(scene);
        // Hides the in-progress tip that was shown when the request was sent, before the result
        // tip replaces it.
        TipDialog.setTipVisible(false);
        switch (status) {
            case RESULT_OK:
                // The success text depends on the tab the trade started from: 0 uses text 1703 and
                // 1 uses text 1702.
                switch (resourceType) {
                    case 0:
                        TipDialog.showTip(TextLoader.getText(1703, "di_提示购买成功", null));
                        stage = NONE;
                        break;
                    case 1:
                        TipDialog.showTip(TextLoader.getText(1702, "di_提示转换成功", null));
                        stage = NONE;
                        break;
                }
                break;
            case RESULT_FAILED:
                TipDialog.showTip(TextLoader.getText(1704, "di_提示转换失败", null));
                stage = NONE;
                break;
            case RESULT_NO_COPPER:
                TipDialog.showTip(TextLoader.getText(201, "di_提示铜钱不足", null));
                stage = NONE;
                break;
            case RESULT_NO_GRAIN:
                TipDialog.showTip(TextLoader.getText(2124, "di_粮食不足", null));
                stage = NONE;
                break;
            case RESULT_NO_GOLD:
                TipDialog.showTip(TextLoader.getText(2098, "di_黄金不足", null) + ".");
                stage = NONE;
                break;
            case RESULT_NO_SILVER:
                TipDialog.showTip(TextLoader.getText(876, "di_提示白银不足", null));
                stage = NONE;
                break;
            default:
                TipDialog.showTip(TextLoader.getText(558, "di_提示操作失败", null));
                stage = NONE;
                break;
        }
    }

    /**
     * Per-frame drawing. While a stage or tip is open, the current screen is drawn underneath it.
     * A pending flush fills the whole screen with the colour pair picked by getBgmState before
     * anything else is painted.
     */
    public  static void draw() {
        BattleScreen.flushBackBuffer();
        // the page under its dialogs and its tips too (the back buffer holds the fief map as it was when the market opened)
        if (stage != NONE || TipDialog.visible) {
            BattleScreen.drawCurrentScreen();
        }
        if (BattleScreen.flushPending) {
            // While a stage is open, the flag is kept, so every stage frame is filled before it is
            // drawn. The first frame back on the page clears it.
            if (stage == NONE) {
                BattleScreen.flushPending = false;
            }
            BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
                    BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0, ScriptUtil.getScreenWidth(),
                    ScriptUtil.getScreenHeight());
        }
        if (TipDialog.visible) {
            TipDialog.paint();
        } else if (stage == NONE) {
            drawIdle();
        } else if (stage == PHASE_CHOICE) {
            drawStage();
        } else if (stage == PHASE_CONFIRM) {
            drawStage();
        }

    }
    /**
     * Empties the shared list, item, command, panel and tab state and the input counters, then
     * zeroes the loaded prices. After this, coinRate stays 0 until a new price reply is read.
     */
    public static void clearUi() {
        ListManager.clearAll();
        ItemGroups.clearAll();
        CommandBuffer.clear();
        PanelManager.clearPanels();
        TabBar.reset();
        ScriptSystem.resetCounters();
        resetState();
    }

    /**
     * Centres the panel on the screen and derives nested rectangles from it. For a 240 by 320
     * panel at the origin with a 16-pixel line, contentBounds becomes {10, 52, 220, 233}: three
     * lines plus 4 pixels are kept above for the title and 35 pixels below for the action row.
     * headerBounds is the tab body, which starts below the tab strip whose height comes from image
     * 1876.
     */
    static void layout() {
        int tabHeight = ScriptResourceApi.getImageHeight(1876, 0);
        short[] screenSize = BattleScreen.computeScreenSize();
        short panelWidth = screenSize[0];
        short panelHeight = screenSize[1];
        panelBounds = new short[] { (short) ((MarketScene.screenWidth - panelWidth) / 2),
                (short) ((MarketScene.screenHeight - panelHeight) / 2), panelWidth, panelHeight };
        contentBounds = new short[] { (short) (panelBounds[0] + 10),
                (short) (panelBounds[1] + ScriptGraphics.getLineHeight() * 3 + 4), (short) (panelBounds[2] - 20),
                (short) (panelBounds[3] - ScriptGraphics.getLineHeight() * 3 - 4 - 35) };
        headerBounds = new short[] { (short) (contentBounds[0] + 5), (short) (contentBounds[1] + tabHeight + 5),
                (short) (contentBounds[2] - 10), (short) (contentBounds[3] - tabHeight - 10) };
        int buttonHeight = TipDialog.getFrameWidth(8);
        String[] tabNames = new String[] { "购买资源", "转换资源" };
        // The action button is right-aligned in contentBounds with 2 pixels to spare and placed 3
        // pixels below it, inside the 35 pixels reserved there.
        actionBounds = new short[] { (short) (contentBounds[0] + contentBounds[2] - (OPTION_WIDTH * 2 + 40) - 2),
                (short) (contentBounds[1] + contentBounds[3] + 3), (short) (ACTION_WIDTH * 2 + 40),
                (short) buttonHeight };

        // The tab is removed first, so calling layout again does not add a second set of items.
        // tabNames is used only for its length, and each item gets an icon pair and no label.
        TabBar.removeTab(TAB_ID);
        TabBar.addTab(TAB_ID, contentBounds);
        for (int i = 0; i < tabNames.length; i++) {
            TabBar.addItem(TAB_ID, TAB_ICON_IDS[i], (String) null);
        }
        // Asks for prices when none are loaded or the player's level has changed. The request tip
        // stays up until loadPrices hides it.
        if (coinRate == 0L || isUpdate()) {
            TipDialog.showTipAndActivate(TextLoader.getText(53, "di_联网数据请求", (String[][]) null));
            sendQuery();
        }

        // Resets focus to the first row of whichever tab is laid out next.
        tradePending = 0;
        BattleScreen.computeIllustrationRect();
    }

    /**
     * Input for the tabbed page. Touching the action button, state 262144, or a touch reported by
     * pollRectTouch moves focus to the action button. Otherwise the tab bar gets input and, if the
     * tab is unchanged, that tab's own handler runs. A tab change only lays out the new tab, so
     * its input is read from the next frame on.
     */
    static int handleIdleInput() {
        boolean confirmed = false;
        if (coinRate != 0L) {
        }

        // Input is read only when this returns 0. A return of 2, or state 65536 read below, runs
        // the action for the focused button.
        int dialogAction = TipDialog.getPressDelayState();
        if (dialogAction == 0) {
            if (!ScriptSystem.applyFlagsInverted(1, actionBounds[0], actionBounds[1], actionBounds[2], actionBounds[3])
                    && !ScriptSystem.hasState(262144)
                    && BattleScreen.pollRectTouch() != 1) {
                if (ScriptSystem.hasState(65536)) {
                    confirmed = true;
                    ScriptSystem.resetCounters();
                }

                // newTab differs from resourceType after a tab switch or after selectTab has set
                // -1.
                TabBar.handleInput(TAB_ID, 3);
                int newTab = TabBar.getSelectedIndex(TAB_ID);
                if (newTab == resourceType) {
                    int result;
                    if (resourceType == 0) {
                        result = handleBuyInput();
                    } else if (resourceType == 1) {
                        result = confirmExchangeInput();
                    } else {
                        result = -1;
                    }

                    // handleBuyInput returns 2 when focus moves onto the action button and 0 when
                    // that button is confirmed. confirmExchangeInput and the -1 default never give
                    // either value.
                    if (result == 0) {
                        pendingState = 5;
                    } else if (result == 2) {
                        pendingState = 4;
                    }
                } else {
                    // Storing the new tab first means the next frame takes the unchanged-tab
                    // branch and reads the tab's input.
                    resourceType = newTab;
                    if (resourceType == 0) {
                        layoutBuy();
                    } else if (resourceType == 1) {
                        layoutExchange();
                    }
                }
            } else {
                tradePending = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }
        }

        // The buy tab goes through confirmExchange and the exchange tab through
        // handleExchangeInput. Both start a dialog for the focused row, or leave the scene when
        // the action button has focus.
        if (dialogAction == 2 || confirmed) {
            if (resourceType == 0) {
                confirmExchange();
            } else if (resourceType == 1) {
                handleExchangeInput();
            }
        }

        return -1;
    }

    /**
     * Draws the page from back to front: background, outer panel, title strip, footer strip,
     * illustration and tabs, then the selected tab's body. A shorter title strip is then drawn
     * again on top, followed by the title text and the action button.
     */
    static void drawIdle() {
        // With no rates loaded, the page shows the updating text wherever a rate or the buy quota
        // would appear.
        if (coinRate == 0L) {
            isUpdating = true;
        } else {
            isUpdating = false;
        }

        BattleScreen.drawBackgroundImage();

        TipDialog.drawPanel(1, panelBounds[0], panelBounds[1], panelBounds[2], panelBounds[3]);

        TipDialog.drawPanel(6, contentBounds[0], panelBounds[1] + 8, contentBounds[2],
                headerBounds[1] - panelBounds[1]);

        TipDialog.drawPanel(6, contentBounds[0], contentBounds[1] + contentBounds[3] - 3, contentBounds[2],
                ROW_GAP + 9);

        BattleScreen.drawIlluImage();
        TabBar.render(TAB_ID);
        if (resourceType == 0) {
            drawBuy();
            buyMode = true;
        } else if (resourceType == 1) {
            drawExchange();
            buyMode = false;
        }

        Role.getName();
        String level = "" + Role.getLevel();
        TipDialog.drawPanel(6, contentBounds[0], panelBounds[1] + 8, contentBounds[2],
                ScriptGraphics.getLineHeight() * 3 - 5);
        // Image 76 is centred vertically in the title strip, and the title text starts 3 pixels to
        // its right.
        int imageHeight = ScriptResourceApi.getImageHeight(76, 0);
        int imageWidth = ScriptResourceApi.getImageWidth(76, 0);
        int headerHeight = ScriptGraphics.getLineHeight() * 3 - 5;
        int imageX = contentBounds[0] + 5;
        int imageY = panelBounds[1] + 8;
        ScriptResourceApi.drawImage(76, imageX, (headerHeight - imageHeight) / 2 + imageY, 0);
        TipDialog.drawTextOutlined(TextLoader.getText(1972, "di_标题市场", (String[][]) null) + ": ",
                contentBounds[0] + 5 + imageWidth + 3, panelBounds[1] + 10, 8321219, 0, 0);
        int textX = contentBounds[0] + 5 + imageWidth + 3;
        int textY = panelBounds[1] + 10 + ScriptGraphics.getLineHeight();
        int maxWidth = contentBounds[0] + contentBounds[2] - textX;
        // On the buy tab, the second line fills text 1645 with goldOwned and ten times goldOwned,
        // or shows the updating text while no prices are loaded. The exchange tab always shows
        // text 1647.
        if (buyMode) {
            String buyText = TextLoader.getText(1645, "re_可购资源",
                    new String[][] { { "数量", "" + goldOwned }, { "数量1", "" + goldOwned * 10 } });
            ScriptGraphics.getWrappedTextHeight(
                    isUpdating ? TextLoader.getText(1646, "di_更新中", (String[][]) null) : buyText, textX, textY,
                    textX, textY, contentBounds[2], headerHeight - ScriptGraphics.getLineHeight() * 2 / 3);
        } else {
            ScriptGraphics.getWrappedTextHeight(TextLoader.getText(1647, "di_铜粮转换", (String[][]) null), textX,
                    textY, textX, textY, maxWidth, headerHeight - ScriptGraphics.getLineHeight() * 2 / 3);
        }

        // The action button is drawn focused when tradePending is 1, the value that every touch on
        // it sets.
        TipDialog.drawCenteredFrame(actionBounds[0], actionBounds[1], 8, OPTION_WIDTH * 2 + 40, 2547,
                tradePending == 1);
    }

    /**
     * Splits the buy tab body into five equal row units and three gaps of b pixels: one unit for
     * the balance row, two for the two price rows and two for the description. contentHeight runs
     * from the tab body top to 2 pixels above the bottom of the action button. With contentHeight
     * 200 and b = 3, rowHeight is (200 - 9) / 5 = 38.
     */
    static void layoutBuy() {
        int b;
        if (MarketScene.screenHeight < 320) {
            b = 1;
        } else {
            b = 3;
        }

        // 计算 row height
        MarketScene.contentHeight = actionBounds[1] + actionBounds[3] + 3 - 5 - headerBounds[1];
        MarketScene.rowHeight = (MarketScene.contentHeight - b * 3) / 5;
        int frameWidth = TipDialog.getFrameWidth(8);
        int buttonWidth = OPTION_WIDTH * 2 + 40;
        int rowTopA = headerBounds[1] + b;
        int contentX = contentBounds[0] + 5;
        int contentW = contentBounds[2] - 5 - 5;
        ScriptGraphics.getLineHeight();
        // rowTopB centres a block of two stacked buttons plus 4 pixels inside the two-unit price
        // panel. buyRowBoundsB and buyRowBoundsC sit back to back, 2 pixels into that block.
        int rowTopB = rowTopA + b + MarketScene.rowHeight + (MarketScene.rowHeight * 2 - (frameWidth * 2 + 4)) / 2;
        // All three buttons are right-aligned in the row with 2 pixels to spare, and the first is
        // centred in the one-unit balance row.
        buyRowBoundsA = new short[] { (short) (contentX + contentW - buttonWidth - 2),
                (short) (b + headerBounds[1] + (MarketScene.rowHeight - frameWidth) / 2), (short) (ACTION_WIDTH * 2 + 40),
                (short) frameWidth };
        buyRowBoundsB = new short[] { (short) (contentX + contentW - buttonWidth - 2), (short) (rowTopB + 2),
                (short) (ACTION_WIDTH * 4 + 40), (short) frameWidth };
        buyRowBoundsC = new short[] { (short) (contentX + contentW - buttonWidth - 2),
                (short) (rowTopB + frameWidth + 2), (short) (ACTION_WIDTH * 4 + 40), (short) frameWidth };
    }

    /**
     * Buy tab input. Touching a row, or state 262144 for row 2, focuses that row, and states 1 and
     * 2 step focus through the order 0, 2, 3, 1 in opposite directions, wrapping at each end.
     * Confirming row 2 or 3 opens the amount dialog, row 0 starts Recharge, and the action button
     * returns 0.
     */
    static int handleBuyInput() {
        boolean confirmed = false;
        int leaveCode = 2;
        int dialogAction = TipDialog.getPressDelayState();
        if (dialogAction == 0) {
            if (ScriptSystem.applyFlagsInverted(1, buyRowBoundsB[0], buyRowBoundsB[1], buyRowBoundsB[2],
                    buyRowBoundsB[3]) || ScriptSystem.hasState(262144)) {
                tradePending = leaveCode;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            if (ScriptSystem.applyFlagsInverted(1, buyRowBoundsC[0], buyRowBoundsC[1], buyRowBoundsC[2],
                    buyRowBoundsC[3])) {
                tradePending = 3;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            if (ScriptSystem.applyFlagsInverted(1, buyRowBoundsA[0], buyRowBoundsA[1], buyRowBoundsA[2],
                    buyRowBoundsA[3])) {
                tradePending = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            // In this direction, 1 goes to 3, 2 to 0 and 3 to 2. The step from row 0 onto the
            // action button returns 2 at once, before the counters are reset.
            if (ScriptSystem.hasState(1)) {

                if (tradePending == 1) {
                    tradePending = 3;
                } else if (tradePending == leaveCode) {
                    tradePending = 0;
                } else if (tradePending == 3) {
                    tradePending = leaveCode;
                } else if (tradePending == 0) {
                    tradePending = 1;
                    return leaveCode;
                }

                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536)) {
                confirmed = true;
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(2)) {

                if (tradePending == 0) {
                    tradePending = leaveCode;
                } else if (tradePending == 1) {
                    tradePending = 0;
                } else if (tradePending == leaveCode) {
                    tradePending = 3;
                } else if (tradePending == 3) {
                    tradePending = 1;
                    return leaveCode;
                }

                ScriptSystem.resetCounters();
            }
        }

        // Rows 2 and 3 both start a BUY stage at the amount dialog. tradePending is kept, so the
        // later steps know which price applies.
        if (confirmed || dialogAction == 2) {
            if (tradePending == leaveCode) {
                ScriptSystem.resetCounters();
                stage = BUY;
                phase = PHASE_IDLE;
                showConfirm();
            } else if (tradePending == 3) {
                ScriptSystem.resetCounters();
                stage = BUY;
                phase = PHASE_IDLE;
                showConfirm();
            } else if (tradePending == 0) {
                // Row 0 hands control to Recharge instead of opening the amount dialog.
                phase = PHASE_RECHARGE;
                Recharge.init();
            } else if (tradePending == 1) {
                return 0;
            }
        }

        return -1;
    }

    /**
     * Draws the buy tab using the rows laid out by layoutBuy. imageWidth here holds the same 1- or
     * 3-pixel gap as b there, and the three panels use the same offsets, so the buttons land
     * inside them.
     */
    static void drawBuy() {
        int imageWidth;
        if (MarketScene.screenHeight < 320) {
            imageWidth = 1;
        } else {
            imageWidth = 3;
        }


        int iconWidth = ScriptResourceApi.getImageWidth(2005, 0);
        int iconImageHeight = ScriptResourceApi.getImageHeight(2005, 0);
        int named = TipDialog.getFrameWidth(5);
        int rowTopA = headerBounds[1] + imageWidth;
        int contentX = contentBounds[0] + 5;
        int contentW = contentBounds[2] - 5 - 5;
        String description = TextLoader.getText(1721, "di_说明市场", (String[][]) null);
        TipDialog.drawPanel(5, contentX, rowTopA, contentW, MarketScene.rowHeight);

        int rowContentX = contentX + 5;
        // Two lines, each an icon followed by a number, are centred in the first row. Each number
        // is centred against the icon image height, and the second line starts iconImageHeight + 2
        // lower.
        int rowContentTop = rowTopA + (MarketScene.rowHeight - 2 - named * 2) / 2;
        ScriptResourceApi.drawImage(2006, rowContentX, rowContentTop, 0);
        byte iconHeight = 16;
        byte iconWidth2 = 5;
        TipDialog.drawIcon(iconHeight, iconWidth2, rowContentX + iconWidth + 3,
                (iconImageHeight - named) / 2 + rowContentTop);
        // The first balance shown is the value from UserSession.getLastLoginTime and the second
        // the value from getLastSyncTime. updateStage checks buys against these same two values.
        TipDialog.drawNumber(iconWidth2, (int) UserSession.getLastLoginTime(), -1,
                rowContentX + iconWidth + 10, (iconImageHeight - named) / 2 + rowContentTop, true);
        int rowContentTop2 = rowContentTop + (iconImageHeight + 2);
        ScriptResourceApi.drawImage(2005, rowContentX, rowContentTop2, 0);
        iconHeight = 16;
        iconWidth2 = 6;
        TipDialog.drawIcon(iconHeight, iconWidth2, rowContentX + iconWidth + 3,
                (iconImageHeight - named) / 2 + rowContentTop2);
        TipDialog.drawNumber(iconWidth2, (int) UserSession.getLastSyncTime(), -1,
                rowContentX + iconWidth + 10, rowContentTop2 + (iconImageHeight - named) / 2, true);
        int buttonHeight = TipDialog.getFrameWidth(8);
        int nameHeight = ScriptGraphics.getLineHeight();

        int priceTop = buyRowBoundsB[1];
        TipDialog.drawPanel(5, contentX, rowTopA + imageWidth + MarketScene.rowHeight, contentW,
                MarketScene.rowHeight * 2);

        String goldTitle = TextLoader.getText(1917, "di_标题黄金", (String[][]) null);
        String copperTitle = TextLoader.getText(1919, "di_标题铜钱", (String[][]) null);
        String grainTitle = TextLoader.getText(1918, "di_标题粮食", (String[][]) null);
        // With goldRate 100, the first price line reads 1, the gold title, =, 100 and the copper
        // title. While isUpdating is set, it reads the updating text instead.
        String priceText = isUpdating ? TextLoader.getText(1646, "di_更新中", (String[][]) null)
                : "1" + goldTitle + "=" + goldRate + copperTitle;

        TipDialog.drawTextAt(priceText, contentX + 5, priceTop + (buttonHeight - nameHeight) / 2, 0,
                BattleScreen.paletteColors[0]);

        priceTop = buyRowBoundsC[1];
        priceText = isUpdating ? TextLoader.getText(1646, "di_更新中", (String[][]) null)
                : "1" + goldTitle + "=" + grainRate + grainTitle;

        TipDialog.drawTextAt(priceText, contentX + 5, (buttonHeight - nameHeight) / 2 + priceTop, 0,
                BattleScreen.paletteColors[0]);

        TipDialog.drawPanel(5, contentX, rowTopA + imageWidth * 2 + MarketScene.rowHeight * 3, contentW,
                MarketScene.rowHeight * 2);

        // The description starts b + 2 pixels below the top of the third panel, which begins at
        // rowTopA + 2b + 3 rowHeight.
        ScriptGraphics.drawWrappedText(description, contentX + 5,
                (MarketScene.rowHeight + imageWidth) * 3 + rowTopA + 2, contentX + 5,
                (MarketScene.rowHeight + imageWidth) * 3 + rowTopA + 2, contentW - 5,
                ScriptGraphics.getLineHeight() * 2, 0);
        // Each button is drawn focused when tradePending equals its row value of 0, 2 or 3.
        TipDialog.drawCenteredFrame(buyRowBoundsA[0], buyRowBoundsA[1], 8, OPTION_WIDTH * 2 + 40, 2557,
                tradePending == 0);
        TipDialog.drawCenteredFrame(buyRowBoundsB[0], buyRowBoundsB[1], 8, OPTION_WIDTH * 2 + 40, 2560,
                tradePending == 2);
        TipDialog.drawCenteredFrame(buyRowBoundsC[0], buyRowBoundsC[1], 8, OPTION_WIDTH * 2 + 40, 2560,
                tradePending == 3);
    }

    static void clearTrade() {
        if (phase == PHASE_IDLE) {
        }

    }

    /**
     * Runs one frame of a BUY or EXCHANGE stage. A value other than -1 can come from checkPhase,
     * from a non-zero Recharge.run, from handleExchangeChoice, or from a tip result of 1 in
     * CONFIRM, and a 0 closes the stage. A request sent from CONFIRM leaves the stage open until
     * onExchangeResult closes it.
     */
    static int updateStage() {
        int result;
        if (phase == PHASE_IDLE) {
            result = checkPhase();
        } else {
            if (phase == PHASE_CHOICE) {
                if (resourceType == 0) {
                    return confirmChoice();
                }
                if (resourceType == 1) {
                    return handleExchangeChoice();
                }
            } else if (phase == PHASE_RECHARGE) {
                result = Recharge.run();
                // A non-zero result from Recharge is passed up unchanged. When Recharge finishes
                // with 0, the stage is closed here and -1 is returned.
                if (result != 0) {
                    return result;
                }
                stage = NONE;
            } else if (phase == PHASE_CONFIRM) {
                // Tip result 0 checks the chosen amount against the limits. It then either shows a
                // shortfall tip and closes the stage, or shows the in-progress tip and sends the
                // request. Result 1 backs out.
                int tipResult = TipDialog.processTip();
                if (tipResult == 0) {
                    // Second payment button: goldAmount or silverAmount must not exceed goldOwned,
                    // and ten times it must fit the balance from getLastSyncTime. With goldAmount
                    // 3, goldOwned 5 and a balance of 25, the cost of 30 exceeds 25, so tip 876 is
                    // shown and nothing is sent.
                    if (pendingContinue) {
                        pendingContinue = false;
                        if (tradePending == 2 && resourceType == 0) {
                            if (goldAmount > goldOwned) {
                                TipDialog.showTip(TextLoader.getText(1699, "di_提示今银不足", (String[][]) null));
                                stage = NONE;
                            } else if (10L * goldAmount > UserSession.getLastSyncTime()) {
                                TipDialog.showTip(TextLoader.getText(876, "di_提示白银不足", (String[][]) null));
                                stage = NONE;
                            } else {
                                TipDialog.showTipAndActivate(TextLoader.getText(1358, "di_联网购买中", (String[][]) null));
                                sendExchange(3, goldAmount * 10L);
                            }
                        } else if (tradePending == 3) {
                            if (silverAmount > goldOwned) {
                                TipDialog.showTip(TextLoader.getText(1699, "di_提示今银不足", (String[][]) null));
                                stage = NONE;
                            } else if (10L * silverAmount > UserSession.getLastSyncTime()) {
                                TipDialog.showTip(TextLoader.getText(876, "di_提示白银不足", (String[][]) null));
                                stage = NONE;
                            } else {
                                TipDialog.showTipAndActivate(TextLoader.getText(1358, "di_联网购买中", (String[][]) null));
                                sendExchange(5, silverAmount * 10L);
                            }
                        }
                    } else if (tradePending == 0) {
                        if (coinAmount > Role.getCoin()) {
                            TipDialog.showTip(TextLoader.getText(201, "di_提示铜钱不足", (String[][]) null));
                            stage = NONE;
                        } else {
                            TipDialog.showTipAndActivate(TextLoader.getText(1691, "di_提示资源转换", (String[][]) null));
                            sendExchange(0, coinAmount);
                        }
                    } else if (tradePending == 2 && resourceType == 1) {
                        if (foodAmount > Role.getFood()) {
                            TipDialog.showTip(TextLoader.getText(2124, "di_粮食不足", (String[][]) null));
                            stage = NONE;
                        } else {
                            TipDialog.showTipAndActivate(TextLoader.getText(1691, "di_提示资源转换", (String[][]) null));
                            sendExchange(1, foodAmount);
                        }
                    } else if (tradePending == 2 && resourceType == 0) {
                        if (goldAmount > goldOwned) {
                            TipDialog.showTip(TextLoader.getText(1692, "di_提示今金不足", (String[][]) null));
                            stage = NONE;
                        } else if (goldAmount > UserSession.getLastLoginTime()) {
                            TipDialog.showTip(TextLoader.getText(2098, "di_黄金不足", (String[][]) null));
                            stage = NONE;
                        } else {
                            TipDialog.showTipAndActivate(TextLoader.getText(1358, "di_联网购买中", (String[][]) null));
                            sendExchange(2, goldAmount);
                        }
                    } else if (tradePending == 3) {
                        if (silverAmount > UserSession.getLastLoginTime()) {
                            TipDialog.showTip(TextLoader.getText(2098, "di_黄金不足", (String[][]) null) + ".");
                            stage = NONE;
                        } else if (silverAmount > goldOwned) {
                            TipDialog.showTip(TextLoader.getText(1692, "di_提示今金不足", (String[][]) null));
                            stage = NONE;
                        } else {
                            TipDialog.showTipAndActivate(TextLoader.getText(1358, "di_联网购买中", (String[][]) null));
                            sendExchange(4, silverAmount);
                        }
                    }
                } else if (tipResult == 1) {
                    pendingContinue = false;
                    return 0;
                }
            }
            result = -1;
        }
        return result;
    }

    /**
     * Draws the active step of a stage, matching the phases that updateStage handles.
     */
    static void drawStage() {
        if (phase == PHASE_IDLE) {
            drawPhase();
        } else if (phase == PHASE_CHOICE) {
            drawOptions();
        } else if (phase == PHASE_CONFIRM) {
            TipDialog.paint();
        } else if (phase == PHASE_RECHARGE) {
            Recharge.draw();
        }
    }

    /**
     * Opens the amount dialog for the focused row, or a notice when there is nothing to trade: the
     * buy tab with goldOwned 0, or an exchange with fewer than 10 coin or 10 food. checkPhase and
     * drawPhase repeat the same test, so a change here must be made in all three. The dialog runs
     * from 1 up to the most that can be obtained.
     */
    static void showConfirm() {
        if (goldOwned == 0 && resourceType == 0) {
            BattleScreen.showIlluPanel(TextLoader.getText(1693, "di_提示明天继续", (String[][]) null), (short) 2572, null, 0);
        } else if (Role.getCoin() != 0L && Role.getCoin() >= 10L || resourceType != 1 || tradePending != 0) {
            if (Role.getFood() != 0L && Role.getFood() >= 10L || resourceType != 1 || tradePending != 2) {
                String lineBreak;
                // Short screens drop the line breaks in the buy messages. The exchange messages
                // always use newlines.
                if (screenHeight < 320) {
                    lineBreak = "";
                } else {
                    lineBreak = "\n";
                }
                String ownedTitle = TextLoader.getText(1654, "di_现有资源", (String[][]) null);
                String goldLabel = TextLoader.getText(1917, "di_标题黄金", (String[][]) null) + "：";
                String silverLabel = TextLoader.getText(1916, "di_标题白银", (String[][]) null) + "：";
                String copperUnit = TextLoader.getText(1652, "di_铜钱数", (String[][]) null);
                String grainUnit = TextLoader.getText(214, "di_粮食数", (String[][]) null);
                String copperLabel = TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + "：";
                String grainLabel = TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + "：";
                // Buy limits are goldOwned times the rate, so goldOwned 5 at goldRate 100 allows
                // up to 500.
                if (tradePending == 2 && resourceType == 0) {
                    String message = ownedTitle + lineBreak + goldLabel + UserSession.getLastLoginTime() + lineBreak
                            + silverLabel + UserSession.getLastSyncTime() + lineBreak
                            + TextLoader.getText(2194, "di_黄金税白银", (String[][]) null) + lineBreak
                            + TextLoader.getText(1653, "di_还可够钱", (String[][]) null) + goldOwned * goldRate;
                    CountryPage.openAdjustDialog(1L, goldOwned * goldRate, message, copperUnit);
                } else if (tradePending == 3) {
                    String message = ownedTitle + lineBreak + goldLabel + UserSession.getLastLoginTime() + lineBreak
                            + silverLabel + UserSession.getLastSyncTime() + lineBreak
                            + TextLoader.getText(2194, "di_黄金税白银", (String[][]) null) + lineBreak
                            + TextLoader.getText(2112, "di_今天粮食", (String[][]) null) + ":"
                            + goldOwned * grainRate;
                    CountryPage.openAdjustDialog(1L, goldOwned * grainRate, message, grainUnit);
                } else if (tradePending == 0) {
                    // Exchange limits count only whole tens of the input: 95 coin at coinRate 25
                    // allows 95 / 10 * 25 = 225.
                    String message = ownedTitle + "\n" + copperLabel + Role.getCoin() + "\n"
                            + TextLoader.getText(1656, "di_可转化粮", (String[][]) null)
                            + Role.getCoin() / 10L * coinRate;
                    CountryPage.openAdjustDialog(1L, Role.getCoin() / 10L * coinRate, message, grainUnit);
                } else if (tradePending == 2 && resourceType == 1) {
                    String message = ownedTitle + "\n" + grainLabel + Role.getFood() + "\n"
                            + TextLoader.getText(1655, "di_可转换钱", (String[][]) null)
                            + Role.getFood() / 10L * foodRate;
                    CountryPage.openAdjustDialog(1L, Role.getFood() / 10L * foodRate, message, copperUnit);
                }
            } else {
                BattleScreen.showIlluPanel(TextLoader.getText(1695, "di_提示粮不够转", (String[][]) null), (short) 2572, null, 0);
            }
        } else {
            BattleScreen.showIlluPanel(TextLoader.getText(1694, "di_提示钱不够转", (String[][]) null), (short) 2572, null, 0);
        }
    }

    /**
     * Polls the step that showConfirm opened. The notice returns whatever pollIlluChoice gives.
     * The dialog returns 0 when it reports -100, and moves to the CHOICE phase with the amount
     * when it reports zero or more. Any other value keeps it waiting with -1.
     */
    static int checkPhase() {
        if (goldOwned == 0 && resourceType == 0
                || (Role.getCoin() == 0L || Role.getCoin() < 10L) && resourceType == 1
                && tradePending == 0
                || (Role.getFood() == 0L || Role.getFood() < 10L) && resourceType == 1
                && tradePending == 2) {
            return BattleScreen.pollIlluChoice();
        } else {
            long rc = CountryScreen.fetchDonateResult();
            if (rc == -100L) {
                return 0;
            } else {
                if (rc >= 0L) {
                    phase = PHASE_CHOICE;
                    pendingAmount = rc;
                    layoutOptions();
                }
                return -1;
            }
        }
    }

    /**
     * Draws the notice or the adjust dialog, using the same test that showConfirm used to open one
     * of them.
     */
    static void drawPhase() {
        if (goldOwned == 0 && resourceType == 0
                || (Role.getCoin() == 0L || Role.getCoin() < 10L) && resourceType == 1
                && tradePending == 0
                || (Role.getFood() == 0L || Role.getFood() < 10L) && resourceType == 1
                && tradePending == 2) {
            BattleScreen.drawIlluPanel();
        } else {
            CountryScreen.drawAdjustPanel();
        }
    }

    /**
     * Places the buttons along the bottom of the TipDialog panel, 2 pixels above its edge.
     * optionRectA is right-aligned, optionRectB and exchangeRectA sit at the left, and optionRectC
     * is centred on the screen. Focus starts on choice 0.
     */
    static void layoutOptions() {
        int optionWidth = OPTION_WIDTH * 2 + 40;
        int buttonWidth = OPTION_WIDTH * 2 + 40;
        int buttonHeight = TipDialog.getFrameWidth(8);
        int spacing = (TipDialog.panelWidth - 10 - optionWidth * 4) / 3;
        optionRectA = new int[] { TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5,
                TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight };
        optionRectB = new int[] { TipDialog.panelX + 10 - 5,
                TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight };
        optionRectC = new int[] { ScriptUtil.getScreenWidth() / 2 - optionWidth / 2,
                TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight };
        exchangeRectA = new int[] { TipDialog.panelX + 10 - 5,
                TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight };

        choice = 0;
    }

    /**
     * Buy choice input. Touching optionRectA or state 262144 focuses cancel (2), optionRectB
     * focuses the first payment (0), and optionRectC the second (1). States 1 and 2 cycle through
     * 2, 1 and 0 in opposite directions. Cancel sets stage to NONE directly, so this method only
     * returns -1.
     */
    static int confirmChoice() {
        // Rounds the cost up. A pendingAmount of 250 at goldRate 100 gives 2 with remainder 50, so
        // goldAmount is 3. An amount of 0, or an exact multiple, is divided as is.
        if (pendingAmount != 0L && pendingAmount % goldRate != 0L) {
            goldAmount = pendingAmount / goldRate + 1L;
        } else {
            goldAmount = pendingAmount / goldRate;
        }

        if (pendingAmount != 0L && pendingAmount % grainRate != 0L) {
            silverAmount = pendingAmount / grainRate + 1L;
        } else {
            silverAmount = pendingAmount / grainRate;
        }

        boolean confirmed = false;
        int dialogAction = TipDialog.getPressDelayState();
        if (dialogAction == 0) {
            if (!ScriptSystem.applyFlagsInverted(1, optionRectA[0], optionRectA[1], optionRectA[2], optionRectA[3])
                    && !ScriptSystem.hasState(262144)) {
                if (ScriptSystem.applyFlagsInverted(1, optionRectB[0], optionRectB[1], optionRectB[2],
                        optionRectB[3])) {
                    choice = 0;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.applyFlagsInverted(1, optionRectC[0], optionRectC[1], optionRectC[2],
                        optionRectC[3])) {
                    choice = 1;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                }
            } else {
                // Reached by touching optionRectA or by state 262144, so that state also moves
                // focus to cancel.
                choice = 2;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            if (ScriptSystem.hasState(1)) {

                if (choice == 2) {
                    choice = 1;
                } else if (choice == 1) {
                    choice = 0;
                } else if (choice == 0) {
                    choice = 2;
                }

                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536)) {
                confirmed = true;
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(2)) {

                if (choice == 2) {
                    choice = 0;
                } else if (choice == 1) {
                    choice = 2;
                } else if (choice == 0) {
                    choice = 1;
                }

                ScriptSystem.resetCounters();
            }

            ScriptSystem.updateCounters();
        }

        if (confirmed || dialogAction == 2) {
            if (choice == 2) {
                ScriptSystem.resetCounters();
                stage = NONE;
            } else if (choice == 1) {
                // The second payment button sets pendingContinue, which updateStage reads to
                // charge ten times the amount against the getLastSyncTime balance.
                phase = PHASE_CONFIRM;
                pendingContinue = true;
                TipDialog.showTipWithType(TextLoader.getText(2153, "di_确定购买", (String[][]) null), 0);
                BattleScreen.flushPending = true;
            } else if (choice == 0) {
                phase = PHASE_CONFIRM;
                TipDialog.showTipWithType(TextLoader.getText(2153, "di_确定购买", (String[][]) null), 0);
                BattleScreen.flushPending = true;
            }
        }

        return -1;
    }

    /**
     * Draws the choice step: the notice frame, a text panel above the buttons, the buttons for the
     * current tab with the focused one highlighted, and a prompt built from the amounts recomputed
     * below.
     */
    static void drawOptions() {
        BattleScreen.showNoticeById((short) 2572);
        int buttonHeight = TipDialog.getFrameWidth(8);
        int defaultWidth = TipDialog.panelX + 5;
        int defaultHeight = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
        int height = TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight - buttonHeight
                - TipDialog.closeButtonY - 5;
        int width = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
        TipDialog.drawCenteredText(defaultWidth - 3, TipDialog.panelY + TipDialog.panelHeight - 2 - buttonHeight
                - buttonHeight / 2, 10, width + 15, "", false);
        TipDialog.drawPanel(5, defaultWidth, defaultHeight, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2,
                height);

        // Buying shows three buttons, using images 2873, 2852 and 2547 for choices 0, 1 and 2.
        // Exchanging uses the left and right slots for choices 0 and 1.
        if (resourceType == 0) {
            TipDialog.drawCenteredFrame(optionRectB[0], optionRectB[1], 8, optionRectB[2], 2873, choice == 0);
            TipDialog.drawCenteredFrame(optionRectC[0], optionRectC[1], 8, optionRectC[2], 2852, choice == 1);
            TipDialog.drawCenteredFrame(optionRectA[0], optionRectA[1], 8, optionRectA[2], 2547, choice == 2);
        } else if (resourceType == 1) {
            TipDialog.drawCenteredFrame(exchangeRectA[0], exchangeRectA[1], 8, exchangeRectA[2], 2570,
                    choice == 0);
            TipDialog.drawCenteredFrame(optionRectA[0], optionRectA[1], 8, optionRectA[2], 2547, choice == 1);
        }

        // Same rounding as confirmChoice. Both methods write the same two fields.
        if (pendingAmount != 0L && pendingAmount % goldRate != 0L) {
            goldAmount = pendingAmount / goldRate + 1L;
        } else {
            goldAmount = pendingAmount / goldRate;
        }

        if (pendingAmount != 0L && pendingAmount % grainRate != 0L) {
            silverAmount = pendingAmount / grainRate + 1L;
        } else {
            silverAmount = pendingAmount / grainRate;
        }

        // Both the quotient and the remainder are scaled by foodRate.
        if (pendingAmount != 0L && pendingAmount % foodRate != 0L) {
            // With foodRate 30 and pendingAmount 100, this gives 3 * 10 + 10 * 10 / 30 + 1 = 34
            // food, and 34 food at 30 coin per 10 is 102, just enough.
            foodAmount = pendingAmount / foodRate * 10L + pendingAmount % foodRate * 10L / foodRate + 1L;
        } else {
            // Exact multiples need no extra unit: a pendingAmount of 90 at foodRate 30 gives 30.
            foodAmount = pendingAmount / foodRate * 10L;
        }

        // Same shape as the food case, with the remainder scaled by coinRate. With
        // coinRate 25 and pendingAmount 30 this gives 10 + 5 * 10 / 25 + 1 = 13.
        if (pendingAmount != 0L && pendingAmount % coinRate != 0L) {
            coinAmount = pendingAmount / coinRate * 10L + pendingAmount % coinRate * 10L / coinRate + 1L;
        } else {
            coinAmount = pendingAmount / coinRate * 10L;
        }

        // Each prompt matches its send path in updateStage. The buy prompts show the unscaled cost
        // and ten times it, and the exchange prompts show the resource given and the amount
        // obtained.
        if (tradePending == 2 && resourceType == 0) {
            TipDialog.drawShadowText(TextLoader.getText(1696, "re_提示金转铜钱",
                            new String[][] { { "数量", "" + goldAmount }, { "数量1", "" + goldAmount * 10L },
                                    { "数量2", "" + pendingAmount } }),
                    defaultWidth + 5, defaultHeight + 5, defaultWidth + 5, defaultHeight + 5,
                    ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10,
                    ScriptUtil.getScreenHeight() / 2 - 15, BattleScreen.paletteColors[0], 0);
        } else if (tradePending == 3) {
            TipDialog.drawShadowText(TextLoader.getText(1697, "re_提示金转粮食",
                            new String[][] { { "数量", "" + silverAmount },
                                    { "数量1", "" + silverAmount * 10L },
                                    { "数量2", "" + pendingAmount } }),
                    defaultWidth + 5, defaultHeight + 5, defaultWidth + 5, defaultHeight + 5,
                    ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10,
                    ScriptUtil.getScreenHeight() / 2 - 15, BattleScreen.paletteColors[0], 0);
        } else if (tradePending == 2 && resourceType == 1) {
            TipDialog.drawShadowText(TextLoader.getText(1698, "re_提示粮食换钱",
                            new String[][] { { "数量", "" + foodAmount },
                                    { "数量1", "" + pendingAmount } }),
                    defaultWidth + 5, defaultHeight + 5, defaultWidth + 5, defaultHeight + 5,
                    ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10,
                    ScriptUtil.getScreenHeight() / 2 - 15, BattleScreen.paletteColors[0], 0);
        } else if (tradePending == 0) {
            TipDialog.drawShadowText(TextLoader.getText(1700, "re_提示钱换粮食",
                            new String[][] { { "数量", "" + coinAmount },
                                    { "数量1", "" + pendingAmount } }),
                    defaultWidth + 5, defaultHeight + 5, defaultWidth + 5, defaultHeight + 5,
                    ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10,
                    ScriptUtil.getScreenHeight() / 2 - 15, BattleScreen.paletteColors[0], 0);
        }

    }

    /**
     * Action for the buy tab when the page confirms. Rows 2 and 3 open the amount dialog, row 0
     * starts Recharge, and the action button clears the item and command state and returns to the
     * previous scene. Each trade branch also sets flushPending, so the stage is drawn on a filled
     * screen.
     */
    static void confirmExchange() {
        if (tradePending == 2) {
            ScriptSystem.resetCounters();
            stage = BUY;
            phase = PHASE_IDLE;
            showConfirm();
            BattleScreen.flushPending = true;
        } else if (tradePending == 3) {
            ScriptSystem.resetCounters();
            stage = BUY;
            phase = PHASE_IDLE;
            showConfirm();
            BattleScreen.flushPending = true;
        } else if (tradePending == 0) {
            ScriptSystem.resetCounters();
            stage = BUY;
            phase = PHASE_RECHARGE;
            Recharge.init();
            BattleScreen.flushPending = true;
        } else if (tradePending == 1) {
            ScriptSystem.resetCounters();
            ItemGroups.clearAll();
            CommandBuffer.clear();
            SceneManager.goBackScene();
        }

    }

    /**
     * Splits the exchange tab body into two sections, each an icon row of iconHeight followed by a
     * panel of innerRowHeight, with 7 pixels of spacing in all. With contentHeight 200 and an icon
     * 30 high, innerRowHeight is (200 - 60 - 7) / 2 = 66. Each button is centred in its panel and
     * right-aligned 5 pixels in.
     */
    static void layoutExchange() {

        MarketScene.contentHeight = actionBounds[1] + actionBounds[3] + 3 - 5 - headerBounds[1];
        int frameWidth = TipDialog.getFrameWidth(8);
        short contentTop = headerBounds[1];
        int contentX = contentBounds[0] + 5;
        int contentW = contentBounds[2] - 5 - 5;
        int iconHeight = ScriptResourceApi.getImageHeight(2537, 0);
        innerRowHeight = (MarketScene.contentHeight - iconHeight * 2 - 5 - 2) / 2;
        int rowTop = contentTop + iconHeight + 1;
        exchangeRowA = new short[] { (short) (contentX + contentW - 40 - OPTION_WIDTH * 2 - 5),
                (short) ((innerRowHeight - frameWidth) / 2 + rowTop), (short) (ACTION_WIDTH * 4 + 40),
                (short) frameWidth };
        // drawExchange places its second panel at this same offset, so the two must change
        // together.
        rowTop += iconHeight + innerRowHeight + 5 + 1;
        exchangeRowB = new short[] { (short) (contentX + contentW - 40 - OPTION_WIDTH * 2 - 5),
                (short) (rowTop + (innerRowHeight - frameWidth) / 2), (short) (ACTION_WIDTH * 4 + 40),
                (short) frameWidth };
        // Focus starts on the first row whenever this tab is laid out.
        tradePending = 0;
    }

    /**
     * Exchange tab input. confirmed starts true, and only the state 65536 branch leaves it set.
     * Touching a row, or state 262144 for row 0, focuses that row, and states 1 and 2 cycle
     * through 0, 2 and 1 in opposite directions. Confirming either row opens the amount dialog in
     * an EXCHANGE stage, and the action button is left to handleExchangeInput. It always returns
     * -1.
     */
    static int confirmExchangeInput() {
        boolean confirmed = true;
        int dialogAction = TipDialog.getPressDelayState();
        if (dialogAction == 0) {
            if (ScriptSystem.applyFlagsInverted(1, exchangeRowA[0], exchangeRowA[1], exchangeRowA[2],
                    exchangeRowA[3]) || ScriptSystem.hasState(262144)) {
                tradePending = 0;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            if (ScriptSystem.applyFlagsInverted(1, exchangeRowB[0], exchangeRowB[1], exchangeRowB[2],
                    exchangeRowB[3])) {
                tradePending = 2;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            if (ScriptSystem.hasState(1)) {
                if (tradePending == 1) {
                    tradePending = 2;
                } else if (tradePending == 2) {
                    tradePending = 0;
                } else if (tradePending == 0) {
                    tradePending = 1;
                }

                ScriptSystem.resetCounters();
                confirmed = false;
            } else if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(2)) {

                if (tradePending == 0) {
                    tradePending = 2;
                } else if (tradePending == 1) {
                    tradePending = 0;
                } else if (tradePending == 2) {
                    tradePending = 1;
                }

                confirmed = false;
                ScriptSystem.resetCounters();
            } else {
                confirmed = false;
            }
        } else {
            confirmed = false;
        }

        if (confirmed || dialogAction == 2) {
            if (tradePending == 2) {
                stage = EXCHANGE;
                phase = PHASE_IDLE;
                showConfirm();
            } else if (tradePending == 0) {
                stage = EXCHANGE;
                phase = PHASE_IDLE;
                showConfirm();
            }
        }

        return -1;
    }

    /**
     * Draws the two exchange sections, each an icon row with the coin or food total, then a panel
     * with its rate. For example, the first panel reads 10 copper = 25 grain when coinRate is 25.
     * Positions follow layoutExchange, so the buttons land inside the panels.
     */
    static void drawExchange() {
        int lineHeight = ScriptGraphics.getLineHeight();
        int iconWidth = ScriptResourceApi.getImageWidth(2537, 0);
        int iconHeight = ScriptResourceApi.getImageHeight(2537, 0);
        int iconHeightIcon = TipDialog.getFrameWidth(5);
        int contentTop = headerBounds[1];
        int contentX = contentBounds[0] + 5;
        int contentWidth = contentBounds[2] - 5 - 5;
        int subOptionTop = contentTop + iconHeight + 1;


        String loadingText = TextLoader.getText(1646, "di_更新中", (String[][]) null);
        ScriptResourceApi.drawImage(2537, contentX, contentTop, 0);
        ScriptResourceApi.drawImage(2002, contentX + iconWidth + 2,
                contentTop + (iconHeight - ScriptResourceApi.getImageHeight(2002, 0)) / 2, 0);
        TipDialog.drawNumber(5, (int) Role.getCoin(), -1, contentX + iconWidth + 2 + 20,
                (iconHeight - iconHeightIcon) / 2 + contentTop, true);
        TipDialog.drawPanel(5, contentX, subOptionTop, contentWidth, innerRowHeight);

        String priceText = isUpdating ? loadingText
                : "10" + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + "=" + coinRate
                        + TextLoader.getText(1918, "di_标题粮食", (String[][]) null);
        TipDialog.drawTextAt(priceText, contentX + 5, (innerRowHeight - lineHeight) / 2 + subOptionTop, 0,
                BattleScreen.paletteColors[0]);

        // optionTop is the top of the second icon row, 4 pixels below the bottom of the first
        // panel. The second panel starts 2 pixels below that icon row.
        int optionTop = innerRowHeight + contentTop + iconHeight + 5;


        ScriptResourceApi.drawImage(2535, contentX, optionTop, 0);
        ScriptResourceApi.drawImage(2003, contentX + iconWidth + 2,
                optionTop + (iconHeight - ScriptResourceApi.getImageHeight(2002, 0)) / 2, 0);
        TipDialog.drawNumber(5, (int) Role.getFood(), -1, contentX + iconWidth + 2 + 20,
                optionTop + (iconHeight - iconHeightIcon) / 2, true);

        TipDialog.drawPanel(5, contentX, subOptionTop + (innerRowHeight + 5 + iconHeight + 1), contentWidth,
                innerRowHeight - 2);

        priceText = isUpdating ? loadingText
                : "10" + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + "=" + foodRate
                        + TextLoader.getText(1919, "di_标题铜钱", (String[][]) null);
        TipDialog.drawTextAt(priceText, contentX + 5,
                (innerRowHeight - lineHeight) / 2 + (subOptionTop + (innerRowHeight + 5 + iconHeight + 1)),
                0, BattleScreen.paletteColors[0]);
        // Both buttons use image 2917 and are focused for tradePending 0 and 2, the values that
        // confirmExchangeInput sets.
        TipDialog.drawCenteredFrame(exchangeRowA[0], exchangeRowA[1], 8, OPTION_WIDTH * 2 + 40, 2917,
                tradePending == 0);
        TipDialog.drawCenteredFrame(exchangeRowB[0], exchangeRowB[1], 8, OPTION_WIDTH * 2 + 40, 2917,
                tradePending == 2);
    }

    /**
     * Exchange tab counterpart of confirmExchange. Either row opens the amount dialog in an
     * EXCHANGE stage, and the action button leaves the scene the same way.
     */
    static void handleExchangeInput() {
        if (tradePending == 2) {
            ScriptSystem.resetCounters();
            stage = EXCHANGE;
            phase = PHASE_IDLE;
            showConfirm();
            BattleScreen.flushPending = true;
        } else if (tradePending == 0) {
            ScriptSystem.resetCounters();
            stage = EXCHANGE;
            phase = PHASE_IDLE;
            showConfirm();
            BattleScreen.flushPending = true;
        } else if (tradePending == 1) {
            ScriptSystem.resetCounters();
            ItemGroups.clearAll();
            CommandBuffer.clear();
            SceneManager.goBackScene();
        }

    }

    /**
     * Exchange choice input with two buttons. Touching optionRectA or state 262144 focuses cancel
     * (1), touching exchangeRectA or state 131072 focuses confirm (0), and states 1 and 2 both
     * toggle between them. Cancel returns 0, so update closes the stage, and confirm opens tip
     * 1701 in the CONFIRM phase.
     */
    static int handleExchangeChoice() {
        int cancelResult = 0;
        boolean confirmed = false;
        int dialogAction = TipDialog.getPressDelayState();
        if (dialogAction == 0) {
            if (!ScriptSystem.applyFlagsInverted(1, optionRectA[0], optionRectA[1], optionRectA[2], optionRectA[3])
                    && !ScriptSystem.hasState(262144)) {
                if (ScriptSystem.applyFlagsInverted(1, exchangeRectA[0], exchangeRectA[1], exchangeRectA[2],
                        exchangeRectA[3]) || ScriptSystem.hasState(131072)) {
                    choice = 0;
                    TipDialog.startPressDelay();
                    ScriptSystem.resetCounters();
                }
            } else {
                choice = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            }

            if (ScriptSystem.hasState(1)) {
                if (choice == 1) {
                    choice = 0;
                } else if (choice == 0) {
                    choice = 1;
                }

                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
                confirmed = true;
            } else if (ScriptSystem.hasState(2)) {
                if (choice == 1) {
                    choice = 0;
                } else if (choice == 0) {
                    choice = 1;
                }

                ScriptSystem.resetCounters();
            }

            ScriptSystem.updateCounters();
        }

        // Cancel returns before the confirm branch, so only one of the two can run in a frame.
        if (confirmed || dialogAction == 2) {
            if (choice == 1) {
                ScriptSystem.resetCounters();
                return cancelResult;
            }

            if (choice == 0) {
                phase = PHASE_CONFIRM;
                TipDialog.showTipWithType(TextLoader.getText(1701, "di_提示确定转换", (String[][]) null), 0);
                BattleScreen.flushPending = true;
            }
        }

        return -1;
    }

    /**
     * Zeroes every loaded price field. With coinRate back at 0, the page shows the updating text
     * and the next layout sends a new query.
     */
    static void resetState() {
        goldOwned = 0;
        coinRate = 0L;
        foodRate = 0L;
        marketLevel = 0;
        goldRate = 0L;
        grainRate = 0L;
        extraCount = 0;
    }
}
