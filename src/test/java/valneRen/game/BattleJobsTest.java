package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import king.server.GameServerStub;

import main.MainMIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valneRen.SceneManager;
import valneRen.data.GeneralCache;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

/** The challenge page, the dungeons it opens and a battle, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class BattleJobsTest {
    GameServerStub server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** A fresh account (a level fought leaves its cooldown): logs in and opens the challenge page from the fief map's 闯关 button, as its task 5 does, until its state has come. */
    @Before
    public void openChallenge() throws IOException, InterruptedException {
        server = GameServerStub.start(0);
        ScreensTest.logIn(server.port());
        WorldMapScene.handleSceneTask(5);
        runUntil(() -> BattleInfoPanel.cityStatusCode != -1 && CopyerPanel.boxMode != -1);
    }

    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;) { // a minute: a loaded machine's replies take their time
            ScreensTest.frames(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static void pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        runUntil(() -> System.currentTimeMillis() >= end);
    }

    /** An Android key down and up, then the frames of the press delay. */
    static void key(int code) {
        ScreensTest.keyGap();
        MainMIDlet.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ScreensTest.frames(1); // held one frame: a key held over two repeats once a frame takes 150 ms
        MainMIDlet.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        ScreensTest.frames(8);
    }

    @Test
    public void challengePageListsItsRowsWithTheirStates() {
        assertEquals(60, SceneManager.getScene());
        assertEquals(4, ListManager.getItemCount(BattleInfoPanel.mainListKey));
        assertEquals(0, CopyerPanel.boxMode); // the team copy: none
        assertEquals(3, BattleInfoPanel.cityStatusCode); // the challenge at its first level
        assertEquals(BattleInfoPanel.MODE_TIMER, BattleInfoPanel.marchState);
        assertEquals("Hurdle 1", BattleInfoPanel.challengerName);
    }

    @Test
    public void challengePageOpensADungeonAndItsStage() throws InterruptedException {
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the first row: the copies
        runUntil(() -> SceneManager.getScene() == 69 && CopyerPanel.groupNames != null);
        assertEquals("Chapter 1", CopyerPanel.groupNames[0]);
        assertEquals(1, CopyerPanel.chapterItems[0][0]);
        Thread.sleep(500);
        ScreensTest.frames(2);
        ScreensTest.tap(150, 110); // the chapter: the choice of its stages
        runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_CONFIRM);
        ScreensTest.tap(150, 150); // its stage: the stage's panel
        runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_CANCEL);
    }

    @Test
    public void aLevelIsFoughtToItsEndAndItsReportRead() throws InterruptedException {
        long coin = valneRen.data.Role.getCoin();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the second row: the challenge's levels
        runUntil(() -> BattleInfoPanel.entryLabels != null);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its first level, fought
        runUntil(() -> SceneManager.getScene() == 14);
        runUntil(() -> scriptAPI.api.ScriptResourceApi.getLoadState(valneRen.data.Role.getName()) == 0); // its units' figures play, as its cells draw them
        runUntil(() -> BattleScene.battleState == 1); // its result's group shown: the end
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> SceneManager.getScene() == 9 || SceneManager.getScene() == 13);
        runUntil(() -> valneRen.data.Role.getCoin() < coin); // the fight's cost: the load of the heartbeat sent as the map came back is in before the page opens, as a player's tap comes after it (its copy phase, come later, took the page's 6456 reply to the copies, scene 69)
        WorldMapScene.handleSceneTask(5); // again: cooling down, the result unread
        BattleInfoPanel.cityStatusCode = -1;
        runUntil(() -> BattleInfoPanel.cityStatusCode == 0 && BattleInfoPanel.cleared);
        assertTrue(BattleInfoPanel.cooldownMs > 0);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the challenge's row: its result
        runUntil(() -> BattleInfoPanel.state == BattleInfoPanel.STATE_RESULT && BattleInfoPanel.grabTime > 0);
        int[] report = BattleInfoPanel.bestScores;
        ScreensTest.tap(report[0] + report[2] / 2, report[1] + report[3] / 2);
        runUntil(() -> MailPanel.reportLines != null);
        assertTrue(MailPanel.reportLines[0].startsWith("Attackers: " + valneRen.data.Role.getName() + "(0)"));
        assertEquals(1, MailPanel.currentPage); // the page shown: its lines, not the loading text
        assertEquals(MailPanel.reportLines[0] + "\n", MailPanel.pageTitle);
        long battle = MailPanel.mailId; // the level's battle, whose report the challenge page opens

        WorldMapScene.selectedIndex = 8; // the mail page: the level's report mail, its course (the selected button), its next page
        WorldMapScene.handleSceneTask(7);
        runUntil(() -> ListManager.getItemCount("all") > 0); // its first row the newest (a job before may leave its own)
        short[] rows = ListManager.getStats("all");
        ScreensTest.tap(rows[0] + 20, rows[1] + 10);
        runUntil(() -> MailPanel.dialogType == MailPanel.STATE_DELETE_ALL);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> MailPanel.loadMode == 0 && MailPanel.reportLines != null && MailPanel.currentPage == 1);
        ScreensTest.tap(ItemGroups.getItemX("process", "process_down") + 5, ItemGroups.getItemY("process", "process_down") + 5);
        runUntil(() -> MailPanel.currentPage == 2 && MailPanel.pageTitle.startsWith("Defenders: "));
        ScreensTest.tap(ItemGroups.getItemX("process", "process_war") + 5, ItemGroups.getItemY("process", "process_war") + 5); // its replay: that battle from its start (its units march in) to its result
        runUntil(() -> SceneManager.getScene() == 14 && BattleScene.battleId == battle && scriptAPI.api.ScriptResourceApi.getLoadState(valneRen.data.Role.getName()) == 0);
        runUntil(() -> BattleScene.battleState == 1);
    }

    /** A lost level's report is listed on the mail page's battle tab opened first: its rows' height as no other mail tab (mail, system) has set it in this JVM (0, reset here as none of this class's tests opens those tabs). */
    @Test
    public void aLostLevelsReportIsListedOnTheBattleTabOpenedFirst() throws InterruptedException {
        long coin = valneRen.data.Role.getCoin();
        ChallengeJobsTest.fightTheFirstLevel(); // fought and lost
        runUntil(() -> BattleScene.battleState == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> SceneManager.getScene() == 9 || SceneManager.getScene() == 13);
        runUntil(() -> valneRen.data.Role.getCoin() < coin);
        MailPanel.rowHeight = 0;
        WorldMapScene.selectedIndex = 8; // the mail page, on its all tab
        WorldMapScene.handleSceneTask(7);
        runUntil(() -> ListManager.getItemCount("all") > 0);
        ScreensTest.tap(68, 45); // the battle tab
        runUntil(() -> MailPanel.currentTab == 1 && ListManager.getItemCount("doc") == 1);
    }

    /** The expedition page's third tab tells of the VIP page and opens it, left by the back key; its second (the lossless challenge) opens the challenge. */
    @Test
    public void theExpeditionPagesTabsOpenTheChallengeAndTheVipPage() throws InterruptedException {
        key(KeyEvent.KEYCODE_BACK);
        runUntil(() -> SceneManager.getScene() == 9);
        WorldMapScene.selectedIndex = 2; // a general hired: the page opens on its rows
        WorldMapScene.handleSceneTask(7);
        runUntil(() -> WorldMapScene.nextSceneTask == 10 && WorldMapScene.sceneState == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> SceneManager.getScene() == 12);
        key(KeyEvent.KEYCODE_MENU);
        runUntil(() -> valneRen.data.GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0).length == 1);
        SceneManager.setScene(9);
        WorldMapScene.handleSceneTask(1); // the map's expedition button; the page's first row: its tabs
        ScreensTest.frames(5);
        ScreensTest.tap(160, 95);
        ScreensTest.frames(10);
        while (ExpeditionPage.attackMode < 2) {
            key(KeyEvent.KEYCODE_DPAD_RIGHT); // to the third tab, its text asked for
        }
        pause(1000);
        assertTrue(ExpeditionPage.hurdleText.startsWith("VIP automatic functions")); // the server's description (4120)
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> ExpeditionPage.phase == 4 && ExpeditionPage.expedType == 100); // the VIP page: its automatic sweep
        key(KeyEvent.KEYCODE_BACK);
        runUntil(() -> ExpeditionPage.phase == 0 && ExpeditionPage.entryCount > 0); // the expedition page again, its list come
        MainMIDlet.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ScreensTest.frames(1); // one frame held: one tab to the right, the second
        MainMIDlet.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        runUntil(() -> ExpeditionPage.attackMode == 1);
        pause(500);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> SceneManager.getScene() == 60);
    }

    /** The challenge page lies over the fief map as it stands, its top bar's figures those the map shows. */
    @Test
    public void theChallengePageLiesOverTheMapAsItStands() throws InterruptedException {
        key(KeyEvent.KEYCODE_BACK);
        runUntil(() -> SceneManager.getScene() == 9);
        valneRen.data.Role.setCoin(123);
        Bitmap map = ScreensTest.frames(3);
        WorldMapScene.handleSceneTask(5);
        Bitmap page = ScreensTest.frames(3);
        int[] a = new int[160 * 24];
        int[] b = new int[160 * 24];
        map.getPixels(a, 0, 160, 160, 0, 160, 24); // the bar's coin and food
        page.getPixels(b, 0, 160, 160, 0, 160, 24);
        assertTrue(Arrays.equals(a, b));
    }

    @Test
    public void theBattlesUnitsAreInView() throws InterruptedException {
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> BattleInfoPanel.entryLabels != null);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its first level, fought
        runUntil(() -> scriptAPI.api.ScriptResourceApi.getLoadState(valneRen.data.Role.getName()) == 0);
        ScreensTest.frames(2);
        int x = scriptAPI.api.ScriptResourceApi.getSpriteLayer(valneRen.data.Role.getName()); // the figure, where its cell draws it
        assertTrue(x > 0 && x < 320);
    }

    /** A lost level ends the challenge: cooling down, its fights are listed (6412); the cooldown ended, a hurdle level is picked (6408), its levels listed, the first ready, whose gate shows its foes (6406). */
    @Test
    public void aLostLevelEndsTheChallengeAndAHurdleLevelIsPickedAgain() throws InterruptedException {
        long coin = valneRen.data.Role.getCoin();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> BattleInfoPanel.entryLabels != null);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its first level, fought to its end: lost, as the role leads no troops
        runUntil(() -> BattleScene.battleState == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> SceneManager.getScene() == 9 || SceneManager.getScene() == 13);
        runUntil(() -> valneRen.data.Role.getCoin() < coin); // the heartbeat's load in first, as above
        WorldMapScene.handleSceneTask(5);
        BattleInfoPanel.cityStatusCode = -1;
        runUntil(() -> BattleInfoPanel.cityStatusCode == 0 && BattleInfoPanel.cleared);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the challenge's row: its result, cooling down
        runUntil(() -> BattleInfoPanel.state == BattleInfoPanel.STATE_RESULT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the cooldown's page
        runUntil(() -> BattleInfoPanel.state == 6);
        pause(1000);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its fights
        runUntil(() -> BattleInfoPanel.menuLabels != null);
        ScreensTest.frames(2);
        assertEquals(1, ListManager.getItemCount(BattleInfoPanel.commonListKey)); // the first level's, lost
        assertEquals("Level 1", BattleInfoPanel.menuLabels[0][0]);
        key(KeyEvent.KEYCODE_BACK); // the list's Return: the cooldown's page again
        pause(1000);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its cost
        runUntil(() -> BattleInfoPanel.nextState == BattleInfoPanel.kindFifteen);
        pause(1000);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // paid (6410): the level open
        runUntil(() -> BattleInfoPanel.nextState == BattleInfoPanel.kindTwentyFive); // its reply's tip, later than the pause on a loaded machine
        pause(1000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> BattleInfoPanel.cooldownMs == -1 && BattleInfoPanel.cityStatusCode == 1 && BattleInfoPanel.hurdleNames != null); // in no challenge: the hurdle levels
        ScreensTest.frames(2);
        assertEquals(1, ListManager.getItemCount(BattleInfoPanel.chooseLevelKey));
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the first, picked
        runUntil(() -> BattleInfoPanel.challengeId == 1);
        ScreensTest.frames(2);
        assertEquals(3, ListManager.getItemCount(BattleInfoPanel.choosePointKeyName));
        key(KeyEvent.KEYCODE_DPAD_CENTER); // its first level, ready: its gate
        runUntil(() -> BattleInfoPanel.gateText != null);
        ScreensTest.frames(2);
        assertEquals("Hurdle 1 Level 1", BattleInfoPanel.gateText);
        assertEquals(2, ListManager.getItemCount(BattleInfoPanel.killListKey)); // its foes
    }

    /** While the account's march attacks a city, the city's battle page's join (kind 12) marches another general on it (5408, 5410), which turns back on arrival once the attack has taken the city. */
    @Test
    public void aCitysBattleIsJoinedFromItsPage() throws InterruptedException {
        key(KeyEvent.KEYCODE_BACK);
        runUntil(() -> SceneManager.getScene() == 9);
        ExpeditionJobsTest.hire();
        GeneralPageJobsTest.hire();
        runUntil(() -> GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0).length == 2);
        long first = GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0)[0];
        long second = GeneralCache.findIdsByKey(WorldMapScene.currentMapId, 0)[1];
        ExpeditionJobsTest.train(8);
        ExpeditionJobsTest.giveTroops(first, 4);
        ExpeditionJobsTest.giveTroops(second, 4);
        TipDialog.setTipVisible(false);
        ExpeditionJobsTest.attackNeighbour(3, 0, first, 4); // 宛城, lordless: a way of 8 s
        SceneManager.setScene(9); // the challenge page's third row: the city under attack, its battle page, its join
        BattleInfoPanel.cityNames = null;
        BattleInfoPanel.detailName = null;
        WorldMapScene.handleSceneTask(5);
        runUntil(() -> BattleInfoPanel.cityStatusCode != -1);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> BattleInfoPanel.cityNames != null);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        runUntil(() -> BattleInfoPanel.detailName != null);
        ScreensTest.tap(ItemGroups.getItemX(BattleInfoPanel.startInfoKey, "joinBattle") + 5, ItemGroups.getItemY(BattleInfoPanel.startInfoKey, "joinBattle") + 5);
        runUntil(() -> ExpeditionPage.expedStep == 9 || ExpeditionPage.expedStep == 8);
        if (ExpeditionPage.expedStep == 9) {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            runUntil(() -> ExpeditionPage.expedStep == 8);
        }
        short[] rows = ListManager.getStats("expedGene");
        ScreensTest.tap(rows[0] + rows[2] / 2, rows[1] + 30); // its first row: the general that may march
        runUntil(() -> ExpeditionPage.slotIds[0] == second);
        ScreensTest.tap(57, 418);
        runUntil(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.armyCost == 4);
        ScreensTest.tap(57, 418);
        runUntil(() -> valneRen.data.ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        assertEquals("宛城", valneRen.data.ScriptData.getName(valneRen.data.ScriptData.findIndexByKey(ExpeditionPage.expedId)));
        runUntil(ExpeditionJobsTest::fought); // on arrival: the city the account's, it turns back
    }
}
