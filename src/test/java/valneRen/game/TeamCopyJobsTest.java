package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import valneRen.data.ScriptData;
import valneRen.game.comUI.ListManager;

/** The team copy (the copies page's teams, scene 69): two accounts in one world, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class TeamCopyJobsTest {
    GameServerStub server;

    @Before
    public void logIn() throws IOException, InterruptedException {
        server = GameServerStub.start(0);
        ScreensTest.logIn(server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** bob makes a team for FB2, opens its page from the challenge page, refreshes it and leaves it. */
    static void bobsTeamPageRefreshed() throws InterruptedException {
        long bobs = MapsAndMarchesJobsTest.generalWithTroops();
        // bob's march from the team settings (the copy FB2, no restriction, started once full): his team
        ExpeditionPage.sendExpedition(14, new long[] { bobs }, CopyerPanel.packValues((short) 2, 4, 1, -1L), (byte) 0, (byte) 0, (byte) 0, -1L);
        BattleJobsTest.runUntil(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        WorldMapScene.handleSceneTask(5); // 闯关
        BattleJobsTest.runUntil(() -> SceneManager.getScene() == 60 && CopyerPanel.boxMode > 0);
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its copies row: his team's page
        BattleJobsTest.runUntil(() -> SceneManager.getScene() == 69 && CopyerPanel.copyerNames2 != null && !TipDialog.visible);
        String[] team = CopyerPanel.copyerNames2;
        ExpeditionTargetsJobsTest.tapItem(CopyerPanel.createGroupCmd, "creategroup_refresh"); // the team page's Refresh: the team asked for again
        BattleJobsTest.runUntil(() -> !CopyerPanel.canRefresh && CopyerPanel.copyerNames2 != null && CopyerPanel.copyerNames2 != team); // its reply read
        assertEquals("bob", CopyerPanel.copyerNames2[0]);
        ExpeditionTargetsJobsTest.tapItem(CopyerPanel.createGroupCmd, "creategroup_return"); // its Return leaves the page
        BattleJobsTest.runUntil(() -> SceneManager.getScene() != 69);
    }

    /** The logged-in account opens FB2's team list from the challenge page's copies row. */
    static void teamList() throws InterruptedException {
        fb2Panel();
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its first button: the teams (6450)
        BattleJobsTest.runUntil(() -> CopyerPanel.copyData != null);
    }

    /** The logged-in account opens FB2's panel from the challenge page's copies row. */
    static void fb2Panel() throws InterruptedException {
        WorldMapScene.handleSceneTask(5); // 闯关
        BattleJobsTest.runUntil(() -> SceneManager.getScene() == 60 && CopyerPanel.boxMode == 0);
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its copies row: the copies page
        BattleJobsTest.runUntil(() -> SceneManager.getScene() == 69 && CopyerPanel.groupNames != null && !TipDialog.visible);
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the chapter: its stages, the last (FB2) picked
        BattleJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_CONFIRM);
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // FB2's panel: a team copy's
        BattleJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_CANCEL);
        assertEquals(1, CopyerPanel.getMode());
    }

    @Test
    public void theLeaderOfATeamMadeFromTheSettingsGetsItsTeamPage() throws InterruptedException {
        long bobs = MapsAndMarchesJobsTest.generalWithTroops();
        fb2Panel();
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // its first button: the teams, none
        BattleJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_BACK && !TipDialog.visible);
        ExpeditionJobsTest.tap(199, 418); // its third bottom button: the copies a team is made for
        BattleJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.CMD_REFRESH);
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // FB2's row: the settings
        BattleJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.MODE_6);
        ExpeditionTargetsJobsTest.tapItem(CopyerPanel.createGroupSetComKey, "createGroupSet"); // their Sure: the march page
        BattleJobsTest.runUntil(() -> CopyerPanel.dialogMode == CopyerPanel.MODE_DETAIL && CopyerPanel.isReady2());
        CopyerPanel.copyerNames2 = null;
        BattleJobsTest.runUntil(() -> ExpeditionPage.expedStep == 9); // the march page's generals: bob's picked, its cost, then the making march
        ExpeditionJobsTest.tap(150, 130); // the first row's general, picked
        ExpeditionJobsTest.tap(150, 140);
        BattleJobsTest.runUntil(() -> ExpeditionPage.slotIds != null && ExpeditionPage.slotIds[0] == bobs);
        ExpeditionJobsTest.tap(57, 418);
        BattleJobsTest.runUntil(() -> ExpeditionPage.expedStep == 0);
        ExpeditionJobsTest.tap(57, 418);
        // the team's state, the leader's lookup (6459) and the state again: the team page, bob's team of one
        BattleJobsTest.runUntil(() -> CopyerPanel.copyerNames2 != null && !TipDialog.visible);
        assertEquals(1, CopyerPanel.copyerNames2.length);
        assertEquals("bob", CopyerPanel.copyerNames2[0]);
    }

    @Test
    public void aTeamMadeByOneAccountIsJoinedByAnotherAndItsCopyFought() throws InterruptedException {
        bobsTeamPageRefreshed();
        CorpsJobsTest.logInAs("ann");
        long anns = MapsAndMarchesJobsTest.generalWithTroops();
        teamList();
        assertEquals("bob", CopyerPanel.copyNames[0][0]);
        assertEquals(1, CopyerPanel.byteGridB[0][0]); // one member
        assertTrue(ListManager.getStats(CopyerPanel.copyerListComId)[3] > 0); // the list has room below its header: its row shows
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the row's join (6459), then the team's state (6456) and page (6454)
        BattleJobsTest.runUntil(() -> CopyerPanel.copyerNames2 != null && CopyerPanel.copyerNames2.length == 2);
        assertEquals(3, CopyerPanel.groupType); // joined, no troops marched in yet
        assertEquals("ann", CopyerPanel.copyerNames2[1]);
        // the team page's March, with the team that its page gave: the team is full, its copy starts
        ExpeditionPage.sendExpedition(14, new long[] { anns }, CopyerPanel.packValues((short) CopyerPanel.copyId, 0, 0, CopyerPanel.columnCount2), (byte) 0, (byte) 0, (byte) 0, -1L);
        BattleJobsTest.runUntil(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        FiefJobsTest.waitFor(ExpeditionJobsTest::fought, 20000);
        SceneManager.setScene(9);
        WorldMapScene.handleSceneTask(5);
        BattleJobsTest.runUntil(() -> SceneManager.getScene() == 60 && CopyerPanel.boxMode == 3);
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the copies row asks for the fight's result
        BattleJobsTest.runUntil(() -> CopyerPanel.headerText.startsWith("FB2: ") && !TipDialog.visible);
        assertEquals(2, CopyerPanel.targetId);
    }

    @Test
    public void theTeamPageAsksForItsFoughtCopysResultOnce() throws InterruptedException {
        bobsTeamPageRefreshed();
        CorpsJobsTest.logInAs("ann");
        long anns = MapsAndMarchesJobsTest.generalWithTroops();
        teamList();
        BattleJobsTest.key(KeyEvent.KEYCODE_DPAD_CENTER); // the row's join: ann's team page
        BattleJobsTest.runUntil(() -> CopyerPanel.copyerNames2 != null && CopyerPanel.copyerNames2.length == 2);
        ExpeditionPage.sendExpedition(14, new long[] { anns }, CopyerPanel.packValues((short) CopyerPanel.copyId, 0, 0, CopyerPanel.columnCount2), (byte) 0, (byte) 0, (byte) 0, -1L);
        BattleJobsTest.runUntil(() -> ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        FiefJobsTest.waitFor(ExpeditionJobsTest::fought, 20000);
        CopyerPanel.headerText = "";
        // the page's refresh, 20 s after it came: the team's state is 3 (fought), its result asked for
        BattleJobsTest.runUntil(() -> CopyerPanel.headerText.startsWith("FB2: "));
        CopyerPanel.headerText = "";
        BattleJobsTest.pause(1000);
        assertEquals("", CopyerPanel.headerText); // asked once: the page asks no more while its state stays 3 (was each frame)
    }

    @Test
    public void theTeamListsRefreshAsksForTheListAgainAfterTheTeamPagesRefresh() throws InterruptedException {
        bobsTeamPageRefreshed(); // the team page keeps its Refresh's time in milliseconds
        CorpsJobsTest.logInAs("ann");
        teamList();
        int[] teams = CopyerPanel.copyData[0];
        BattleJobsTest.key(KeyEvent.KEYCODE_MENU); // the list's Refresh (its first bottom button): the list asked for again
        BattleJobsTest.key(KeyEvent.KEYCODE_MENU); // a second at once: "too fast"
        BattleJobsTest.runUntil(() -> CopyerPanel.copyData[0] != teams && TipDialog.visible);
        assertEquals("bob", CopyerPanel.copyNames[0][0]);
    }
}
