package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.data.RoleTable;
import valneRen.data.UnitStats;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/** The sign-in's make-up and activity reward, the mall's item 9 for the world chat, and the 炼魂 page, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class MallAndRefineJobsTest {
    GameServerStub server;

    @Before
    public void logIn() throws Exception {
        server = GameServerStub.start(0); // a fresh account each job
        ScreensTest.logIn(server.port());
    }

    @After
    public void stop() {
        TipDialog.setTipVisible(false);
        server.stop();
    }

    @Test
    public void signInPageMakesUpAMissedDay() throws Exception {
        assumeTrue(LocalDate.now().getDayOfMonth() > 1); // the 1st has no day before it to make up
        short[] b = TradeJobsTest.signInButton();
        ScreensTest.tap(b[0] + b[2] / 2, b[1] + 3); // today's sign-in
        TradeJobsTest.until(() -> SignInPage.totalSignCount == 1);
        TipDialog.setTipVisible(false);
        assertEquals(LocalDate.now().getDayOfMonth() - 1, SignInPage.makeupTimes); // the days before today
        long gold = valneRen.data.UserSession.getLastLoginTime();
        short[] m = SignInPage.makeupButtonBounds;
        ScreensTest.tap(m[0] + m[2] / 2, m[1] + m[3] / 2); // 补签: its gold confirm
        TradeJobsTest.until(() -> TipDialog.isVisible());
        TradeJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        TradeJobsTest.until(() -> SignInPage.totalSignCount == 2 && TradeJobsTest.tip("Made up"));
        assertEquals(LocalDate.now().getDayOfMonth() - 2, SignInPage.makeupTimes);
        assertEquals(gold - 10, valneRen.data.UserSession.getLastLoginTime());
    }

    @Test
    public void activityRewardIsPaidInTheClaimsReplyAndNoReplyGoesTo25095() throws Exception {
        short[] b = TradeJobsTest.signInButton();
        ScreensTest.tap(b[0] + b[2] / 2, b[1] + 3); // today's sign-in
        TradeJobsTest.until(() -> SignInPage.totalSignCount == 1);
        TipDialog.setTipVisible(false);
        TabBar.setSelectedIndex("lable_menu", 0); // the activity tab: today's sign-in reached its reward
        TradeJobsTest.until(() -> SignInPage.rewardAvailable);
        short[] r = SignInPage.signInButtonBounds;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true)); // the dispatcher logs a reply that it reads nowhere
        try {
            ScreensTest.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
            TradeJobsTest.until(() -> TradeJobsTest.tip("10 activity: 200 coin"));
            TradeJobsTest.until(() -> SignInPage.activityClaimed[0] == 1 && !SignInPage.rewardAvailable);
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString().contains("pType=-7673"));
    }

    @Test
    public void worldLineTakesAnItem9BoughtInTheMallAndWithNoneLeftIsRefused() throws Exception {
        ChatPanel.showItemShortage(); // the tip after which the game opens the mall
        TipDialog.clearPressDelay();
        SceneManager.setScene(28);
        MallPanel.open();
        MallPanel.selectTab(1); // its second page
        GeneralsJobsTest.runUntil(() -> MallPanel.goodsIds != null && MallPanel.goodsIds[2] != null);
        assertEquals(9, MallPanel.goodsTypes[2][1]);
        ScreensTest.tap(100, 262); // its second row: item 9
        TradeJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> RoleTable.sumRoleValues(9L) == 1);
        TipDialog.setTipVisible(false);

        PacketBuffer.addPacket((short) 4368, new byte[0]); // the first heartbeat brings the (empty) chat lines
        BattleLauncher.launch(); // the world map, which draws the chat ticker
        SocialJobsTest.runUntil(true, () -> ChatPanel.tickerVisible);
        ScreensTest.tap(ChatPanel.listX + 4, ChatPanel.listY + 4);
        ScreensTest.frames(1);
        assertTrue(ChatPanel.trySend(ChatPanel.channelIndexOf(2), 0, "hello world", "")); // the world channel
        SocialJobsTest.runUntil(true, () -> ListManager.getItemCount(ChatPanel.listKey) == 1);
        assertTrue(String.join("", ChatPanel.msgLines[0][0]).endsWith("bob\uff1ahello world"));
        assertEquals(0, RoleTable.sumRoleValues(9L)); // the line took it (the reply's bag)
        long next = System.currentTimeMillis() + 5000; // the chat's interval between lines
        FiefJobsTest.waitFor(() -> System.currentTimeMillis() >= next, 15000);
        assertFalse(ChatPanel.trySend(ChatPanel.channelIndexOf(2), 0, "hello again", "")); // none left: its shortage dialog
        assertEquals(25, ChatPanel.dialogType);
        FiefJobsTest.key(KeyEvent.KEYCODE_BACK); // its second choice: the chat again
        SocialJobsTest.runUntil(true, () -> ChatPanel.state == 0);
        ChatPanel.sendMessage(2, 0, "", "hello again"); // as a client still counting one sends it: refused, the shortage dialog
        SocialJobsTest.runUntil(true, () -> ChatPanel.state == 1 && ChatPanel.dialogType == 25);
        assertEquals(1, ListManager.getItemCount(ChatPanel.listKey));
    }

    /**
     * The 炼魂 page of a piece from the mall, as a player reaches it: the piece bought, a general
     * hired, the piece put on in the general's equipment tab, its slot's popup's 炼魂.
     */
    static void soulPage() throws InterruptedException {
        ChatPanel.showItemShortage(); // the tip after which the game opens the mall
        TipDialog.clearPressDelay();
        SceneManager.setScene(28);
        MallPanel.open();
        MallPanel.selectTab(2); // its third page: equipment
        GeneralsJobsTest.runUntil(() -> MallPanel.goodsIds != null && MallPanel.goodsIds[3] != null);
        ScreensTest.tap(100, 200); // its first row
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> UnitStats.getPlayerIds() != null && UnitStats.getPlayerIds().length == 1);
        TipDialog.setTipVisible(false);

        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 2; // a general from the recruit building
        WorldMapScene.handleSceneTask(7);
        GeneralsJobsTest.runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        ScreensTest.frames(2);
        long general = ProfileSync.idList[0];
        FiefJobsTest.pickRow(ProfileSync.itemlistRecruitKey, 0);
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 12);
        FiefJobsTest.key(KeyEvent.KEYCODE_MENU);
        GeneralsJobsTest.runUntil(() -> GeneralCache.indexOfEntry(0, general) >= 0);
        SceneManager.setScene(9);
        WorldMapScene.selectedIndex = 3; // the generals tab, its row's detail
        WorldMapScene.handleSceneTask(7);
        ScreensTest.frames(2);
        FiefJobsTest.pickRow(ProfileSync.tabKey, GeneralCache.indexOfEntry(0, general));
        FiefJobsTest.command("popup_addsoldier");
        GeneralsJobsTest.equipTab();
        GeneralsJobsTest.tapTopSlot(); // empty: its popup's equip, the store's piece
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ProfileSync.detailState == 1);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> UnitStats.getPlayerIds().length == 0); // worn
        TipDialog.setTipVisible(false);
        GeneralsJobsTest.runUntil(() -> ProfileSync.cityTimes != null && ProfileSync.cityTimes[1] != -1);
        GeneralsJobsTest.tapTopSlot(); // worn: its popup's 炼魂
        ItemGroups.selectItem("equippop", "equippop_lianhun");
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> (Integer) TradeJobsTest.field(EquipLianhunPage.class, "state") == 1);
    }

    /** A tap on one of the soul page's buttons. */
    static void soulTap(String button) {
        short[] r = (short[]) TradeJobsTest.field(EquipLianhunPage.class, button);
        ScreensTest.tap(r[0] + 5, r[1] + 5);
    }

    @Test
    public void tabChangeStartsThePagingFromThePageTheTabShows() throws Exception {
        SceneManager.setScene(28);
        MallPanel.open();
        MallPanel.selectTab(0);
        GeneralsJobsTest.runUntil(() -> MallPanel.goodsIds != null && MallPanel.goodsIds[1] != null);
        MallPanel.currentPage = 3; // as two pages forward on this tab leave it
        MallPanel.selectTab(1);
        GeneralsJobsTest.runUntil(() -> MallPanel.goodsIds[2] != null);
        assertEquals(1, MallPanel.currentPage); // its page: the next asked for is its second
    }

    @Test
    public void silverMallPageOpensAndDraws() throws Exception {
        SceneManager.setScene(28);
        MallPanel.open();
        MallPanel.initSilverMall();
        MallPanel.subState = 25;
        ScreensTest.frames(2);
        assertEquals(25, MallPanel.subState);
    }

    @Test
    public void silverNextPageBeforeTheFirstSilverReplyAsksForNothing() throws Exception {
        SceneManager.setScene(28);
        MallPanel.open();
        MallPanel.silverPageInfo = null; // as in a run whose silver page has had no reply yet
        server.stop(); // its first reply does not come
        MallPanel.initSilverMall();
        MallPanel.subState = 25;
        int page = MallPanel.silverPage;
        // the next page's arrow, where initSilverMall puts it
        ScreensTest.tap(TipDialog.panelX + 5 + (TipDialog.panelWidth - TipDialog.buttonWidth) / 2 + TipDialog.buttonWidth + 5 + 2,
                TipDialog.panelY + TipDialog.panelHeight - TipDialog.getFrameWidth(8) - 3 + 2);
        GeneralsJobsTest.runUntil(() -> (Long) TradeJobsTest.field(TipDialog.class, "pauseStart") == 0L); // the press's delay over: its page command taken
        assertEquals(1, MallPanel.silverFocus); // on the page's buttons
        assertEquals(25, MallPanel.subState);
        assertEquals(page, MallPanel.silverPage); // no page to go on to yet
    }

    @Test
    public void refineTakesItsMaterialAndThePieceShowsItsPicture() throws Exception {
        soulPage();
        short[] text = (short[]) TradeJobsTest.field(EquipLianhunPage.class, "textRect");
        // the piece's picture (10) left of its text, once the resource loader's thread has it (a stand-in's picture till then)
        GeneralsJobsTest.runUntil(() -> (ScreensTest.frames(1).getPixel(text[0] - 7 - 16, text[1] + text[3] / 2) & 0xffffff) == 0xb4783c);
        assertEquals(5, GeneralsJobsTest.count(1));
        soulTap("slot1Rect"); // 炼魂
        GeneralsJobsTest.runUntil(() -> GeneralsJobsTest.count(1) == 4); // Item1 4/1
        assertEquals(1, GeneralsJobsTest.count(2)); // no line locked: no Item2 taken
    }

    @Test
    public void refineHelpShowsItsText() throws Exception {
        soulPage();
        soulTap("slot2Rect"); // 帮助
        GeneralsJobsTest.runUntil(() -> AllyPanel.illuText != null && CountryScreen.illuFlag == 1);
        android.graphics.Bitmap f = ScreensTest.frames(2);
        int text = 0; // the help text's pixels (colour 6280918) in its panel
        for (int x = TipDialog.panelX; x < TipDialog.panelX + TipDialog.panelWidth; x++) {
            for (int y = TipDialog.closeButtonY; y < TipDialog.closeButtonY + 100; y++) {
                text += (f.getPixel(x, y) & 0xffffff) == 6280918 ? 1 : 0;
            }
        }
        assertTrue(text > 50);
    }
}
