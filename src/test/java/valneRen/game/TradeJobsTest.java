package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import main.MainMIDlet;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScriptData;
import valneRen.game.comUI.ItemGroups;

/**
 * The trading and reward jobs through the client and the game-server stand-in, each from the
 * client's own request to what its screen shows: tasks, market, mall, sign-in, recharge, VIP,
 * treasure and equipment soul.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class TradeJobsTest {
    GameServerStub server;

    @Before
    public void logIn() throws Exception {
        server = GameServerStub.start(0); // a fresh account each job
        ScreensTest.logIn(server.port());
    }

    @After
    public void stop() {
        TipDialog.setTipVisible(false);
        AchieveTask.taskIds = null; // the tasks page's lists stay the client's, and the next job's page waits for its own
        server.stop();
    }

    /** Runs frames until the condition holds (the replies come over HTTP). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean() && System.currentTimeMillis() < end;) { // a minute: a loaded machine's replies take their time
            ScreensTest.frames(1);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A key down and up, as the activity hands them to the game. */
    static void key(int code) {
        ScreensTest.keyGap();
        View v = MainMIDlet.gameView;
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ScreensTest.update(2);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ScreensTest.update(2);
    }

    static boolean tip(String part) {
        return TipDialog.getTipText() != null && TipDialog.getTipText().contains(part);
    }

    /** A screen's own state that it keeps private. */
    static Object field(Class<?> c, String name) {
        try {
            java.lang.reflect.Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void tasksPageListsTheTasksAndAClaimPaysItsCoinAndFood() throws Exception {
        WorldMapScene.selectedIndex = 4; // the tasks building
        WorldMapScene.handleSceneTask(7);
        assertEquals(22, SceneManager.getScene());
        until(() -> AchieveTask.taskIds != null && AchieveTask.listCount == 2);
        assertEquals("Welcome", AchieveTask.taskTitles[0][0]);
        assertEquals(1, AchieveTask.taskState[0][0]); // ready to claim
        long coin = Role.getCoin();
        long food = Role.getFood();
        ScreensTest.tap(100, 115); // its row
        until(() -> AchieveTask.screenState == 1 && AchieveTask.taskDescs[0][0] != null);
        assertEquals("Enter your fief.", AchieveTask.taskDescs[0][0]);
        key(KeyEvent.KEYCODE_MENU); // the claim soft key
        until(() -> Role.getFood() >= food + 300);
        assertTrue(Role.getCoin() >= coin + 500);
        assertEquals(1, AchieveTask.taskIds[0].length); // the claimed task has left the list
    }

    @Test
    public void anActivationCodePaysItsRewardOnceAndIsThenRefused() throws Exception {
        WorldMapScene.selectedIndex = 4; // the tasks building
        WorldMapScene.handleSceneTask(7);
        until(() -> AchieveTask.taskIds != null && AchieveTask.listCount == 2);
        long coin = Role.getCoin();
        redeem("KING1000");
        until(() -> tip("KING1000: 1000 coin"));
        assertTrue(Role.getCoin() >= coin + 1000);
        TipDialog.setTipVisible(false);
        redeem("KING1000");
        until(() -> tip("used"));
    }

    /** The unfinished task's row (Treasury), its activation code typed in its input, and its claim button. */
    static void redeem(String code) throws InterruptedException {
        ScreensTest.tap(100, 137);
        until(() -> AchieveTask.screenState == 1 && ItemGroups.getItemX("task", "task_input") > 0);
        ScreensTest.tap(ItemGroups.getItemX("task", "task_input") + 5, ItemGroups.getItemY("task", "task_input") + 5);
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText(code);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> code.equals(AchieveTask.inputCode));
        ScreensTest.tap(ItemGroups.getItemX("task", "task_aword") + 5, ItemGroups.getItemY("task", "task_aword") + 5);
    }

    /**
     * A market trade on the current tab's focused row as a player makes it: the row opens the
     * amount dialog (CountryPage.openAdjustDialog), the amount is typed into its input and
     * confirmed, then the first option and the confirm tip.
     */
    static void trade(long amount) throws InterruptedException {
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> MarketScene.stage != MarketScene.NONE);
        tapItem("inputadjust");
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("" + amount);
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> CountryScreen.adjustValue == amount); // the dialog takes the typed amount
        tapItem("sureadjust");
        until(() -> MarketScene.phase == MarketScene.PHASE_CHOICE); // its options, with the price of the amount
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the first option
        until(() -> MarketScene.phase == MarketScene.PHASE_CONFIRM);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the confirm tip
    }

    static void tapItem(String item) {
        ScreensTest.tap(ItemGroups.getItemX("adjust", item) + 5, ItemGroups.getItemY("adjust", item) + 5);
    }

    @Test
    public void marketShowsItsRatesAndAnExchangeMovesCoinAndFoodOrIsRefused() throws Exception {
        WorldMapScene.selectedIndex = 1; // the market building
        WorldMapScene.handleSceneTask(7);
        assertEquals(26, SceneManager.getScene());
        until(() -> MarketScene.coinRate != 0);
        assertEquals(25, MarketScene.coinRate);
        assertEquals(100, MarketScene.goldRate);
        key(KeyEvent.KEYCODE_DPAD_RIGHT); // the exchange tab, its coin row focused
        assertEquals(1, MarketScene.resourceType);
        long coin = Role.getCoin();
        long food = Role.getFood();
        trade(100); // 100 food for 40 coin
        until(() -> Role.getFood() >= food + 100);
        assertTrue(Role.getCoin() <= coin - 39);
        assertTrue(tip("转换成功"));
        key(KeyEvent.KEYCODE_DPAD_CENTER); // closes the tip
        key(KeyEvent.KEYCODE_DPAD_LEFT); // the buy tab
        key(KeyEvent.KEYCODE_DPAD_DOWN); // its gold-for-coin row
        long before = Role.getCoin();
        trade(1500); // 15 gold, more than the account's 10
        until(() -> tip("黄金不足"));
        assertTrue(Role.getCoin() < before + 100);
    }

    @Test
    public void mallListsItsGoodsAndAnswersAPurchase() throws Exception {
        ChatPanel.showItemShortage(); // the tip after which the game opens the mall
        SceneManager.setScene(28);
        MallPanel.open();
        until(() -> MallPanel.goodsIds != null && MallPanel.goodsIds[1] != null);
        assertArrayEquals(new short[] { 1, 2 }, MallPanel.goodsTypes[1]);
        assertArrayEquals(new short[] { 5, 8 }, MallPanel.goodsPrices[1]);
        ScreensTest.tap(100, 200); // the first row: Item1 for 5 gold
        key(KeyEvent.KEYCODE_DPAD_CENTER); // buys it
        until(() -> tip("Bought 1, 5 gold"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        MallPanel.requestGoods(1, 1); // the page again: one fewer in stock
        until(() -> MallPanel.goodsCounts[1][0] == 98);
    }

    @Test
    public void signInPageOpensFromTheTasksPageAndSignsInOnceADay() throws Exception {
        WorldMapScene.selectedIndex = 4;
        WorldMapScene.handleSceneTask(7);
        until(() -> AchieveTask.taskIds != null && AchieveTask.listCount == 2);
        key(KeyEvent.KEYCODE_DPAD_UP); // above the first row: the menu button
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> SceneManager.getScene() == 80 && SignInPage.loadResult == 0);
        assertEquals(0, SignInPage.totalSignCount);
        long coin = Role.getCoin();
        valneRen.game.comUI.TabBar.setSelectedIndex("lable_menu", 1); // the month tab
        ScreensTest.update(2);
        short[] b = SignInPage.monthButtonBounds;
        ScreensTest.tap(b[0] + b[2] / 2, b[1] + b[3] / 2);
        until(() -> SignInPage.totalSignCount == 1 && Role.getCoin() >= coin + 100);
        assertTrue(tip("Signed in"));
        TipDialog.setTipVisible(false);
        ScreensTest.tap(b[0] + b[2] / 2, b[1] + b[3] / 2);
        until(() -> tip("Already signed in today."));
        assertEquals(1, SignInPage.totalSignCount);
        TipDialog.setTipVisible(false);
        key(KeyEvent.KEYCODE_BACK); // closed: the tasks page again, laid out anew
        until(() -> SceneManager.getScene() == 22 && AchieveTask.listCount == 2);
        ScreensTest.frames(2);
    }

    /** The sign-in page as the tasks page's menu button opens it, on its month tab: its sign button. */
    static short[] signInButton() throws InterruptedException {
        WorldMapScene.selectedIndex = 4;
        WorldMapScene.handleSceneTask(7);
        until(() -> AchieveTask.taskIds != null && AchieveTask.listCount == 2);
        for (int i = 0; i < 4 && AchieveTask.focusArea != 2; i++) {
            key(KeyEvent.KEYCODE_DPAD_UP); // up the list's rows to the menu button above them
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> SceneManager.getScene() == 80 && SignInPage.loadResult == 0);
        valneRen.game.comUI.TabBar.setSelectedIndex("lable_menu", 1);
        ScreensTest.update(2);
        return SignInPage.monthButtonBounds;
    }

    @Test
    public void signInButtonTakesATapLowOnItsPicture() throws Exception {
        short[] b = signInButton();
        ScreensTest.tap(b[0] + b[2] / 2, b[1] + TipDialog.getFrameWidth(8) - 4); // the picture is 28 high
        until(() -> SignInPage.totalSignCount == 1);
    }

    @Test
    public void signInPageStaysOpenWhenItsTipIsClosed() throws Exception {
        short[] b = signInButton();
        ScreensTest.tap(b[0] + b[2] / 2, b[1] + 3);
        until(() -> SignInPage.totalSignCount == 1);
        TipDialog.setTipVisible(false);
        ScreensTest.tap(b[0] + b[2] / 2, b[1] + 3);
        until(() -> tip("Already signed in today.") && TipDialog.isVisible());
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the tip's button
        until(() -> !TipDialog.isVisible());
        ScreensTest.frames(2);
        assertEquals(80, SceneManager.getScene());
    }

    @Test
    public void secondSignInOfTheDayAndTheMallsBuyDialogShowTheirTips() throws Exception {
        short[] b = signInButton();
        ScreensTest.tap(b[0] + b[2] / 2, b[1] + 3);
        until(() -> SignInPage.totalSignCount == 1);
        TipDialog.setTipVisible(false);
        ScreensTest.tap(b[0] + b[2] / 2, b[1] + 3);
        until(() -> tip("Already signed in today."));
        assertTrue(TipDialog.isVisible()); // the page runs and draws a visible tip only
        TipDialog.setTipVisible(false);

        SceneManager.setScene(28);
        MallPanel.open();
        until(() -> MallPanel.goodsIds != null && MallPanel.goodsIds[1] != null);
        ScreensTest.tap(100, 200); // the first row's buy dialog
        until(() -> tip("Item1 x1"));
        android.graphics.Bitmap f = ScreensTest.frames(1);
        int text = 0; // its text's pixels (colour 8321219) in its box
        for (int x = TipDialog.boxX; x < TipDialog.boxX + TipDialog.boxWidth; x++) {
            for (int y = TipDialog.boxY; y < TipDialog.boxY + 30; y++) {
                text += (f.getPixel(x, y) & 0xffffff) == 8321219 ? 1 : 0;
            }
        }
        assertTrue(text > 10);
    }

    @Test
    public void rechargeListsTheChannelsAndAnOrderEndsUnpaid() throws Exception {
        // Recharge.init (once the phone is bound) stops at its platform check: init_unCheckBinding
        // tests startsWith of a string the first commit left empty. The list and the orders are
        // asked as the page asks them past it.
        Recharge.init_unCheckBinding();
        assertEquals(Recharge.STATUS_CHECK_ISRECHARGE, Recharge.status);
        Recharge.reqRechargeList();
        until(() -> Recharge.channelName != null);
        assertArrayEquals(new String[] { "Xiaomi", "Card" }, Recharge.channelName);
        Recharge.ChargeList_Sel = 0;
        Recharge.reqRechargeOrder();
        until(() -> Recharge.order != null);
        assertEquals(Recharge.status_GB, Recharge.status); // Xiaomi's gold page, its pay stand-in answers unpaid
        Recharge.ChargeList_Sel = 1;
        Recharge.reqCharge(Recharge.channelId[1], 1000, "card", "pw");
        until(() -> tip("not charged"));
    }

    @Test
    public void vipPageShowsTheAutomaticFunctionsAndASwitchIsRecorded() throws Exception {
        VipPanel.open(2); // as the expedition's hurdle confirm opens it
        until(() -> VipPanel.autoChannels.length == 2);
        assertEquals(0, VipPanel.autoStates[0]);
        VipPanel.sendAutoSwitch((short) 8, 1);
        until(() -> VipPanel.autoStates[0] == 1);
        VipPanel.requestAutoRecord((short) 8);
        until(() -> tip(" on\n"));
    }

    @Test
    public void teamListsSecondButtonShowsTheTeamCopysRules() throws Exception {
        WorldMapScene.handleSceneTask(5); // 闯关, its copies row: the copies page
        until(() -> SceneManager.getScene() == 60 && CopyerPanel.boxMode == 0);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> SceneManager.getScene() == 69 && CopyerPanel.groupNames != null && !TipDialog.visible);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the chapter: its stages, FB2 picked
        until(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_CONFIRM);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // FB2's panel, its first button: the team list
        until(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_CANCEL);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_BACK && CopyerPanel.groupStep == 2 && !TipDialog.visible && (Long) field(TipDialog.class, "pauseStart") == 0); // the last key's press delay over: a tap counts
        // the list's second bottom button, where layoutCopyerPanel puts it: the page's description (4120, slot 11)
        ExpeditionJobsTest.tap(TipDialog.panelX + (TipDialog.panelWidth - CopyerPanel.buttonWidth * 3 - CopyerPanel.cancelButtonY - 10) / 3 + 5 + CopyerPanel.buttonWidth + CopyerPanel.cancelButtonY / 2,
                TipDialog.panelY + TipDialog.panelHeight - 5 - CopyerPanel.bottomMargin / 2);
        until(() -> CopyerPanel.dialogMode == 16);
        assertTrue(BattleScreen.itemNames[11].startsWith("Team copy FB2") && BattleScreen.itemNames[11].contains("2 members at most"));
        assertFalse(TipDialog.visible); // the reply closed its wait
        key(KeyEvent.KEYCODE_BACK);
        until(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_BACK); // the description closed: the list again
    }

    @Test
    public void treasurePageListsTheFindsAndASearchItemFindsOne() throws Exception {
        SceneManager.setScene(15); // the expedition page's treasure entry, as its menu opens it
        TreasurePage.openWithMode(0);
        ExpeditionPage.screenMode = 6;
        until(() -> (Integer) field(TreasurePage.class, "openState") == 1);
        assertEquals(0, ((long[]) field(TreasurePage.class, "ids")).length);
        int item1 = valneRen.data.RoleTable.sumRoleValues(1);
        short[] search = (short[]) field(TreasurePage.class, "firstTreasureBounds");
        ScreensTest.tap(search[0] + search[2] / 2, search[1] + search[3] / 2); // search with item 1
        until(() -> "Treasure 1".equals(field(TreasurePage.class, "rewardTreasureName")) && valneRen.data.RoleTable.sumRoleValues(1) == item1 - 1); // its reply (the other test leaves its find's name)
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> ((long[]) field(TreasurePage.class, "ids")).length == 1);
    }

    @Test
    public void aTreasuresFirstButtonMarchesAGarrisonToItThatItsPanelLists() throws Exception {
        long general = ExpeditionJobsTest.hire();
        ExpeditionJobsTest.train(4);
        ExpeditionJobsTest.giveTroops(general, 4);
        WorldMapScene.handleSceneTask(1); // the expedition menu, its third row: the treasure page
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.screenMode == 10 && ExpeditionPage.rowLevels != null, 3000);
        short[] r = ExpeditionPage.rowLevels[2];
        ScreensTest.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
        until(() -> ExpeditionPage.screenMode == 6 && (Integer) field(TreasurePage.class, "openState") == 1);
        int item1 = valneRen.data.RoleTable.sumRoleValues(1);
        short[] search = (short[]) field(TreasurePage.class, "firstTreasureBounds");
        ScreensTest.tap(search[0] + search[2] / 2, search[1] + search[3] / 2); // a search with item 1: a treasure in the fief
        until(() -> "Treasure 1".equals(field(TreasurePage.class, "rewardTreasureName")) && valneRen.data.RoleTable.sumRoleValues(1) == item1 - 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> ((long[]) field(TreasurePage.class, "ids")).length == 1);
        short[] list = (short[]) field(TreasurePage.class, "listBounds");
        ScreensTest.tap(list[0] + list[2] / 2, list[1] + 30); // its row: its panel, whose first button marches (18, 驻防到 the treasure)
        until(() -> (Byte) field(TreasurePage.class, "mainState") == 2);
        long shown = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > shown); // the row's press delay (100 ms of the wall clock) over, as a player's next tap comes
        short[] first = (short[]) field(TreasurePage.class, "actionBtnFirst");
        ScreensTest.tap(first[0] + first[2] / 2, first[1] + first[3] / 2);
        until(() -> (Integer) field(TreasurePage.class, "actionState") == 1 && ExpeditionPage.expedStep == 8); // the march page's general picker
        long picker = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > picker); // its press delay over too
        ScreensTest.tap(150, 140); // the general's row: picked
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.slotIds[0] == general, 2000);
        ScreensTest.tap(57, 418);
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.armyCost == 4, 5000); // its time (a tile, 2 s)
        ScreensTest.tap(57, 418);
        until(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        int march = ScriptData.findIndexByKey(ExpeditionPage.expedId);
        assertEquals("Treasure 1", ScriptData.getName(march));
        assertEquals(14, ScriptData.getTier(march)); // 寻宝
        key(KeyEvent.KEYCODE_BACK); // the march's page closed: the treasure's panel lists its garrison
        until(() -> java.util.Arrays.equals(new long[] { ExpeditionPage.expedId }, (long[]) field(TreasurePage.class, "actionIds")));
    }

    @Test
    public void anotherAccountsTreasureIsListedInTheAllViewAndItsSecondButtonSeizesIt() throws Exception {
        CorpsJobsTest.logInAs("ann"); // ann finds a treasure in her fief
        SceneManager.setScene(15);
        TreasurePage.openWithMode(0);
        ExpeditionPage.screenMode = 6;
        until(() -> (Integer) field(TreasurePage.class, "openState") == 1);
        short[] search = (short[]) field(TreasurePage.class, "firstTreasureBounds");
        ScreensTest.tap(search[0] + search[2] / 2, search[1] + search[3] / 2);
        until(() -> "Treasure 1".equals(field(TreasurePage.class, "rewardTreasureName")));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        CorpsJobsTest.logInAs("bob"); // bob, with a general of 4 troops, sees it in the page's all view
        long general = ExpeditionJobsTest.hire();
        ExpeditionJobsTest.train(4);
        ExpeditionJobsTest.giveTroops(general, 4);
        WorldMapScene.handleSceneTask(1);
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.screenMode == 10 && ExpeditionPage.rowLevels != null, 3000);
        short[] r = ExpeditionPage.rowLevels[2];
        ScreensTest.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
        until(() -> ExpeditionPage.screenMode == 6 && (Integer) field(TreasurePage.class, "openState") == 1 && ((long[]) field(TreasurePage.class, "ids")).length == 1);
        assertEquals("ann", ((String[]) field(TreasurePage.class, "ownerNames"))[0]);
        short[] list = (short[]) field(TreasurePage.class, "listBounds");
        ScreensTest.tap(list[0] + list[2] / 2, list[1] + 30); // its panel: its second button (19, 攻占) marches on it
        until(() -> (Byte) field(TreasurePage.class, "mainState") == 2);
        long shown = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > shown);
        short[] second = (short[]) field(TreasurePage.class, "actionBtnSecond");
        ScreensTest.tap(second[0] + second[2] / 2, second[1] + second[3] / 2);
        until(() -> (Integer) field(TreasurePage.class, "actionState") == 1 && ExpeditionPage.expedStep == 8);
        long picker = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > picker);
        ScreensTest.tap(150, 140);
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.slotIds[0] == general, 2000);
        ScreensTest.tap(57, 418);
        ExpeditionJobsTest.waitFor(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.armyCost == 4, 5000);
        assertEquals(90, ExpeditionPage.mainStatus); // no guards stand there
        ScreensTest.tap(57, 418);
        until(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        long march = ExpeditionPage.expedId;
        assertEquals("Treasure 1", ScriptData.getName(ScriptData.findIndexByKey(march)));
        until(() -> ScriptData.findIndexByKey(march) < 0); // it fought on arrival and is back
        key(KeyEvent.KEYCODE_BACK);
        short[] third = (short[]) field(TreasurePage.class, "actionBtnThird");
        until(() -> (Integer) field(TreasurePage.class, "actionState") == 0 && (Long) field(TipDialog.class, "pauseStart") == 0);
        ScreensTest.tap(third[0] + third[2] / 2, third[1] + third[3] / 2); // the panel closed, the list asked again: the treasure is bob's
        until(() -> (Byte) field(TreasurePage.class, "mainState") == 0);
        short[] again = (short[]) field(TreasurePage.class, "searchBounds");
        ScreensTest.tap(again[0] + again[2] / 2, again[1] + again[3] / 2);
        until(() -> ((long[]) field(TreasurePage.class, "ownerIds"))[0] == Role.getId());
    }

    @Test
    public void itemMenusSearchWithAnItemNoneLeftIsRefusedAndSpendsNoOther() throws Exception {
        SceneManager.setScene(15);
        TreasurePage.openWithMode(0);
        ExpeditionPage.screenMode = 6;
        until(() -> (Integer) field(TreasurePage.class, "openState") == 1);
        int item1 = valneRen.data.RoleTable.sumRoleValues(1);
        short[] search2 = (short[]) field(TreasurePage.class, "secondTreasureBounds");
        ScreensTest.tap(search2[0] + search2[2] / 2, search2[1] + search2[3] / 2); // the account's one item 2
        until(() -> "Treasure 1".equals(field(TreasurePage.class, "rewardTreasureName")) && valneRen.data.RoleTable.sumRoleValues(2) == 0); // its reply, the item spent
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> ((long[]) field(TreasurePage.class, "ids")).length == 1);
        ScreensTest.tap(search2[0] + search2[2] / 2, search2[1] + search2[3] / 2); // none left: the item menu
        until(() -> BattleView.propOpen);
        short[] r = BattleView.propRect;
        ScreensTest.tap(r[0] + 20, r[1] + r[3] - BattleView.ROW_H / 2 - 4); // its 使用: the search's refusal shown
        until(() -> tip("No search item") && (Integer) field(TreasurePage.class, "searchState") == 1 || valneRen.data.RoleTable.sumRoleValues(1) != item1);
        assertEquals(item1, valneRen.data.RoleTable.sumRoleValues(1));
        assertEquals(1, ((long[]) field(TreasurePage.class, "ids")).length);
    }

    @Test
    public void equipmentSoulPageLoadsItsTableAndItsHelp() throws Exception {
        EquipLianhunPage.open(5, 6); // as the equipment's popup opens it; the general's page ticks it
        soulTicks(() -> (Integer) field(EquipLianhunPage.class, "state") == 1);
        assertEquals(2, valneRen.data.UnitStats.getLevelTableArray().length); // one row set a type of scriptEquipType.sc
        assertEquals(2, ((Short) field(EquipLianhunPage.class, "advancedItemId")).intValue());
        short[] help = (short[]) field(EquipLianhunPage.class, "slot2Rect");
        View v = MainMIDlet.gameView;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, help[0] + 5, help[1] + 5, 0));
        soulTicks(() -> true);
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, help[0] + 5, help[1] + 5, 0));
        soulTicks(() -> field(EquipLianhunPage.class, "pendingName") != null);
        assertTrue(((String) field(EquipLianhunPage.class, "pendingName")).startsWith("Refining"));
    }

    /** The general's page's frames, which tick the soul page, until the check holds. */
    static void soulTicks(BooleanSupplier check) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !check.getAsBoolean() && System.currentTimeMillis() < end;) {
            EquipLianhunPage.tick();
            ScreensTest.frames(1);
            Thread.sleep(10);
        }
        EquipLianhunPage.tick();
        assertTrue(check.getAsBoolean());
    }
}
