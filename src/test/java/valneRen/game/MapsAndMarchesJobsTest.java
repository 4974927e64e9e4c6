package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.IOException;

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
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.ScriptData;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

/** The fief and world maps' controls, and the marches (military list, copies), through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class MapsAndMarchesJobsTest {
    static GameServerStub server;

    @Before
    public void logIn() throws IOException, InterruptedException {
        server = GameServerStub.start(0); // each test's account new
        ScreensTest.logIn(server.port());
    }

    @After
    public void closeTips() {
        TipDialog.setTipVisible(false);
        server.stop();
    }

    /** A general hired, a camp built and eight of its soldiers trained for him to lead: his id. */
    static long generalWithTroops() throws InterruptedException {
        WorldMapScene.selectedIndex = 2; // the recruit building
        WorldMapScene.handleSceneTask(7);
        GeneralsJobsTest.runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        ScreensTest.frames(2);
        long general = ProfileSync.idList[1];
        FiefJobsTest.pickRow(ProfileSync.itemlistRecruitKey, 1);
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 12);
        FiefJobsTest.key(KeyEvent.KEYCODE_MENU);
        GeneralsJobsTest.runUntil(() -> GeneralCache.indexOfEntry(0, general) >= 0);
        SceneManager.setScene(9);
        FiefJobsTest.build(5, 4);
        FiefJobsTest.waitFor(() -> PageDataStore.getRepeatCountAt(FiefJobsTest.fief(), FiefJobsTest.slot(5)) == 1, 15000);
        FiefJobsTest.openPlace(5);
        FiefJobsTest.pickDetailRow(FiefJobsTest.detailRow(4614, 1));
        GeneralsJobsTest.type("8");
        FiefJobsTest.waitFor(() -> PageDataStore.findEffectValue(FiefJobsTest.fief(), 1) == 8, 15000);
        ExpeditionJobsTest.giveTroops(general, 8); // its soldier tab: the eight are its army
        return general;
    }

    @Test
    public void key23AfterAControlsTapOpensThePlaceAtTheCursorNotTheOneUnderTheControl() throws InterruptedException {
        ScreensTest.frames(2);
        byte cursor = WorldMapScene.selectedIndex;
        short[] expedition = BattleLauncher.gridRects[0];
        ScreensTest.scrollUnder(0, expedition); // the bag under 出征
        ScreensTest.press(expedition[0] + expedition[2] / 2, expedition[1] + expedition[3] / 2);
        SocialJobsTest.runUntil(true, () -> SceneManager.getScene() == 15); // its page opens on its reply
        ScreensTest.key(KeyEvent.KEYCODE_BACK);
        SocialJobsTest.runUntil(true, () -> SceneManager.getScene() == 9);
        assertEquals(cursor, WorldMapScene.selectedIndex);
        ScreensTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotEquals(9, WorldMapScene.nextSceneTask); // not the bag's list
    }

    @Test
    public void worldMapDrawsItsFunctionsAndItsTaskMenusFiefRowOpensTheFiefPicker() throws InterruptedException {
        BattleLauncher.launch();
        short[] country = BattleLauncher.gridRects[2];
        Bitmap map = ScreensTest.frames(2);
        assertNotEquals(0xff2f4f2f, map.getPixel(country[0] + country[2] / 2, country[1] + country[3] / 2)); // 国家 is drawn where its tap acts
        short[] task = CityMapPanel.bottomButtonRects[0];
        ScreensTest.tap(task[0] + task[2] / 2, task[1] + task[3] / 2);
        ScreensTest.frames(2);
        short[] menu = ItemGroups.getGroupRect(BattleLauncher.TASK_KEY); // its rows, as the group lays them out
        int h = CommandBuffer.getWidth(BattleLauncher.TASK_KEY + 1);
        int spacing = (menu[3] - h * (BattleLauncher.GRID_TEXTS.length + 1)) / (BattleLauncher.GRID_TEXTS.length + 2);
        ScreensTest.tap(menu[0] + menu[2] / 2, menu[1] + spacing * 2 + h + h / 2); // the second, 领地
        SocialJobsTest.runUntil(true, () -> WorldMapScene.sceneState == WorldMapScene.modeRoute && BattleView.pickerRect != null);
        short[] list = ListManager.getStats(BattleView.PICK_KEY);
        Bitmap picker = ScreensTest.frames(2);
        assertEquals(6, SceneManager.getScene());
        assertNotEquals(map.getPixel(list[0] + 4, list[1] + 4), picker.getPixel(list[0] + 4, list[1] + 4)); // the picker over the map
        ScreensTest.key(KeyEvent.KEYCODE_BACK); // the picker closes: the map again
        SocialJobsTest.runUntil(true, () -> WorldMapScene.sceneState == WorldMapScene.modeIdle);
    }

    @Test
    public void militaryListDropsAMarchCalledBackOnceItsTroopsAreHome() throws InterruptedException {
        long general = generalWithTroops();
        ExpeditionPage.sendExpedition(3, new long[] { general }, 9003, (byte) 0, (byte) 0, (byte) 0, 0); // on the farthest bandits, 14 s away
        GeneralsJobsTest.runUntil(() -> ScriptData.getKeys() != null && ScriptData.getKeys().length == 1);
        WorldMapScene.selectedIndex = 9; // the military building
        WorldMapScene.handleSceneTask(7);
        GeneralsJobsTest.runUntil(() -> MilitaryScreen.catalogPhases.length == 1 && MilitaryScreen.catalogPhases[0] == 5);
        FiefJobsTest.pickRow(MilitaryScreen.LIST_KEY, 0);
        GeneralsJobsTest.runUntil(() -> MilitaryScreen.catalogPhases.length == 1 && MilitaryScreen.catalogPhases[0] == 6); // called back
        FiefJobsTest.waitFor(() -> ScriptData.getKeys().length == 0, 15000); // home: the heartbeat's marches
        assertEquals(32, SceneManager.getScene());
        assertEquals(0, MilitaryScreen.catalogPhases.length);
        assertEquals(0, ListManager.getItemCount(MilitaryScreen.LIST_KEY));
    }

    @Test
    public void aMarchOnACopysStageFightsItsFoesAndAWinGivesItsCoin() throws InterruptedException {
        long general = generalWithTroops();
        long coin = Role.getCoin();
        long stage = CopyerPanel.packValues((short) 1, 4, 0, -1L); // FB1, as the copy's info panel sends its march
        ExpeditionPage.sendExpedition(14, new long[] { general }, stage, (byte) 0, (byte) 0, (byte) 0, -1L);
        GeneralsJobsTest.runUntil(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        assertEquals("FB1", ScriptData.getName(ScriptData.findIndexByKey(ExpeditionPage.expedId)));
        FiefJobsTest.waitFor(ExpeditionJobsTest::fought, 20000); // fought: on its way back, or back
        FiefJobsTest.waitFor(() -> Role.getCoin() >= coin + 100, 5000); // the eight against its six won its coin
    }

    /** A general with troops marched on FB1 from the copies page (闯关's copies row), until its reply has refreshed the page. */
    static void marchOnFB1FromTheCopiesPage() throws InterruptedException {
        long general = generalWithTroops();
        WorldMapScene.handleSceneTask(5); // 闯关
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 60 && CopyerPanel.boxMode == 0);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its copies row: the copies page
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 69 && CopyerPanel.groupNames != null && !TipDialog.visible);
        ExpeditionPage.sendExpedition(14, new long[] { general }, CopyerPanel.packValues((short) 1, 4, 0, -1L), (byte) 0, (byte) 0, (byte) 0, -1L);
        GeneralsJobsTest.runUntil(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0); // its reply: the page's refresh and its tip
        GeneralsJobsTest.runUntil(() -> !TipDialog.visible);
    }

    @Test
    public void afterACopyStagesMarchTheCopiesPageLetsGoAndItsFightsResultIsGiven() throws InterruptedException {
        marchOnFB1FromTheCopiesPage();
        assertEquals(0, CopyerPanel.boxMode); // on its way, unfought: none
        FiefJobsTest.key(KeyEvent.KEYCODE_BACK);
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 9);
        FiefJobsTest.waitFor(ExpeditionJobsTest::fought, 20000); // fought
        WorldMapScene.handleSceneTask(5);
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 60 && CopyerPanel.boxMode == 3);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the copies row asks for the fight's result
        GeneralsJobsTest.runUntil(() -> "FB1: won".equals(CopyerPanel.headerText) && !TipDialog.visible);
        assertEquals(1, CopyerPanel.targetId);
        assertEquals("100 coin", CopyerPanel.extraNames[0]);
    }

    @Test
    public void theStageChooserFramesTheStagePicked() throws InterruptedException {
        WorldMapScene.handleSceneTask(5); // 闯关
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 60 && CopyerPanel.boxMode == 0);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its copies row: the copies page
        GeneralsJobsTest.runUntil(() -> SceneManager.getScene() == 69 && CopyerPanel.groupNames != null && !TipDialog.visible);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the chapter: its stages, the last (FB2) picked
        GeneralsJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_CONFIRM);
        Bitmap fb2 = ScreensTest.frames(2);
        int x = CopyerPanel.listX + CopyerPanel.scrollOffset + 1; // the highlight's left edge, beside FB2's icon
        int y = CopyerPanel.listY + (CommandBuffer.getWidth("sel0") + 6) / 2;
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_LEFT); // FB1
        GeneralsJobsTest.runUntil(() -> CopyerPanel.itemIndex == 0);
        assertNotEquals(ScreensTest.frames(2).getPixel(x, y), fb2.getPixel(x, y)); // around FB2 while picked, not after
    }

    @Test
    public void aCopyStagesStrategyListsItsFightsWhoseRowOpensItsPopupWhoseReturnGoesBack() throws InterruptedException {
        marchOnFB1FromTheCopiesPage();
        FiefJobsTest.waitFor(ExpeditionJobsTest::fought, 20000); // FB1 fought: in its records
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the chapter: its stages, the last (FB2) picked
        GeneralsJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_CONFIRM);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_LEFT); // FB1
        GeneralsJobsTest.runUntil(() -> CopyerPanel.itemIndex == 0);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its panel
        GeneralsJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_CANCEL);
        assertEquals(0, CopyerPanel.getMode());
        ExpeditionJobsTest.tap(TipDialog.panelX + (TipDialog.panelWidth + 10) / 2, TipDialog.panelY + TipDialog.panelHeight - CopyerPanel.bottomMargin); // its middle button: the strategy, its records (6460)
        GeneralsJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.MODE_9 && CopyerPanel.copyerNames3 != null && !CopyerPanel.needsRefresh);
        assertEquals("bob", CopyerPanel.copyerNames3[0]);
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its row: the popup
        GeneralsJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.MODE_10);
        long asked = BattleScene.battleStartTime;
        FiefJobsTest.key(KeyEvent.KEYCODE_BACK); // its last button, Return: back to the list
        GeneralsJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.MODE_9);
        assertEquals(asked, BattleScene.battleStartTime); // not its first button's fight
        assertEquals(69, SceneManager.getScene());
    }

    /** Another player's fief in the city (alice signs in), opened from the city menu's fiefs row: its menu, and one of its buttons tapped, then the fief and its general picked and the march page's Sure (5408). */
    static void marchOnAlicesFief(String button, long general) throws InterruptedException, IOException {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.port() + "/common/area/list.action?username=alice&password=a").openStream()) {
            in.readAllBytes();
        }
        BattleLauncher.launch();
        WorldJobsTest.openTab(0);
        CityPanel.menuState = 5; // the fiefs row
        CityPanel.handleCityState();
        WorldJobsTest.pumpUntil(() -> CityPanel.memberNames != null);
        short[] row = ListManager.getStats(BattleView.PICK_KEY);
        ScreensTest.tap(row[0] + 40, row[1] + 8); // her row, confirmed: its menu
        WorldJobsTest.framesUntil(() -> CityPanel.nextState == CityPanel.TAB_MANAGE);
        ExpeditionTargetsJobsTest.tapItem("comfief", button);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 9 || ExpeditionPage.expedStep == 8);
        if (ExpeditionPage.expedStep == 9) { // the fiefs to march from, until one is picked
            short[] fiefs = ListManager.getStats("adjust");
            ScreensTest.tap(fiefs[0] + 40, fiefs[1] + 20);
            GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 8);
        }
        FiefJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.slotIds[0] == general);
        ExpeditionJobsTest.tap(57, 418);
        GeneralsJobsTest.runUntil(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.armyCost == 8);
    }

    @Test
    public void aPlunderOfAnotherPlayersFiefFightsItAndTakesATenthOfHerCoin() throws InterruptedException, IOException {
        long general = generalWithTroops();
        marchOnAlicesFief("comfief_capture", general);
        assertEquals(90, ExpeditionPage.mainStatus); // 掠夺 alice: her fief has no troops
        long coin = Role.getCoin();
        ExpeditionJobsTest.tap(57, 418);
        FiefJobsTest.waitFor(() -> MailPanel.mailBodies != null && java.util.Arrays.asList(MailPanel.mailBodies[0]).contains("alice: won"), 15000); // in her city: fought at once
        FiefJobsTest.waitFor(() -> Role.getCoin() >= coin + 100, 5000); // a tenth of her coin
    }

    @Test
    public void aGarrisonSentToAnotherPlayersFiefStandsThere() throws InterruptedException, IOException {
        long general = generalWithTroops();
        marchOnAlicesFief("comfief_garrison", general);
        ExpeditionJobsTest.tap(57, 418);
        GeneralsJobsTest.runUntil(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        int post = ScriptData.findIndexByKey(ExpeditionPage.expedId);
        assertEquals("alice", ScriptData.getName(post));
        assertEquals(2, ScriptData.getTier(post)); // 驻守, waiting there
        assertEquals(3, ScriptData.getState(post));
    }
}
