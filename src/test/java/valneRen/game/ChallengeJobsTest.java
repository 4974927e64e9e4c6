package valneRen.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowDialog;

import valneRen.SceneManager;
import valneRen.data.PageDataStore;
import valneRen.game.comUI.ItemGroups;

/** The challenge page's rows, a level's battle and where its end leads, and its report's pages, through the client and the stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ChallengeJobsTest {
    GameServerStub server;

    /** A fresh account logs in and opens the challenge page from the fief map's 闯关 button, until its state has come. */
    @Before
    public void openChallenge() throws IOException, InterruptedException {
        server = GameServerStub.start(0);
        ScreensTest.logIn(server.port());
        WorldMapScene.handleSceneTask(5);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.cityStatusCode != -1 && CopyerPanel.boxMode != -1);
    }

    @After
    public void stopServer() {
        TipDialog.setTipVisible(false);
        server.stop();
    }

    static void key(int code) {
        BattleJobsTest.key(code);
    }

    /** The second row's first level, fought, until its result has come. */
    static void fightTheFirstLevel() throws InterruptedException {
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.entryLabels != null);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> SceneManager.getScene() == 14);
    }

    @Test
    public void theThirdRowsListIsAnsweredAndKey4LeavesIt() throws InterruptedException {
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.cityNames != null); // the cities up for battle (6414): none, as no march of the account attacks a city
        assertEquals(BattleInfoPanel.stateList, BattleInfoPanel.listState); // its list shown
        key(KeyEvent.KEYCODE_BACK);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.pendingAction == BattleInfoPanel.defaultAction); // the page's rows again
        assertEquals(60, SceneManager.getScene());
    }

    @Test
    public void theLeftBottomButtonsPageGoesBackByItsReturnAndTheBackKey() throws InterruptedException {
        for (int leave = 0; leave < 2; leave++) {
            ScreensTest.tap(ItemGroups.getItemX(BattleInfoPanel.mainListKey, "") + 5, ItemGroups.getItemY(BattleInfoPanel.mainListKey, "") + 5);
            BattleJobsTest.runUntil(() -> BattleInfoPanel.pendingAction == BattleInfoPanel.ACTION_VIEW); // its page
            if (leave == 0) {
                int[] back = BattleInfoPanel.infoBackButtonRect;
                ScreensTest.tap(back[0] + 5, back[1] + 5); // its Return
            } else {
                key(KeyEvent.KEYCODE_BACK);
            }
            BattleJobsTest.runUntil(() -> BattleInfoPanel.pendingAction == BattleInfoPanel.defaultAction
                    && BattleInfoPanel.cityStatusCode != -1 && CopyerPanel.boxMode != -1); // the challenge page, its state asked again
            assertEquals(60, SceneManager.getScene());
        }
    }

    @Test
    public void aBattlesRoundsComeBeforeItsResultAndItsTotalsFall() throws InterruptedException {
        key(KeyEvent.KEYCODE_BACK);
        BattleJobsTest.runUntil(() -> SceneManager.getScene() == 9);
        // an infantry camp in place 7, and four soldiers trained in it: the fief's idle troops, which the role leads
        ExpeditionJobsTest.pickPlaceRow(7, 4608, 4);
        ExpeditionJobsTest.waitFor(() -> PageDataStore.getStateKind(ExpeditionJobsTest.fief(),
                PageDataStore.findSlotIndex(ExpeditionJobsTest.fief(), 7)) == 1, 20000);
        ExpeditionJobsTest.pickPlaceRow(7, 4614, 1);
        AlertDialog count = (AlertDialog) ShadowDialog.getLatestDialog();
        ExpeditionJobsTest.findEdit(count.getWindow().getDecorView()).setText("4");
        count.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ExpeditionJobsTest.waitFor(() -> PageDataStore.findEffectValue(ExpeditionJobsTest.fief(), 1) == 4, 20000);
        WorldMapScene.handleSceneTask(5);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.cityStatusCode == 3);
        fightTheFirstLevel();
        // its first round: the units fight (no result yet, so their bars are drawn), the totals those they began with
        assertEquals(-1, BattleScene.pendingTarget);
        assertArrayEquals(new int[] { 4, 40 }, BattleScene.sideScores);
        BattleJobsTest.runUntil(() -> BattleScene.pendingTarget != -1); // then its result, the totals the troops left
        assertArrayEquals(new int[] { 0, 38 }, BattleScene.sideScores);
    }

    @Test
    public void theBattlesEndLeadsBackToTheFiefMapItWasOpenedFrom() throws InterruptedException {
        long fief = WorldMapScene.currentMapId;
        fightTheFirstLevel();
        BattleJobsTest.runUntil(() -> BattleScene.battleState == 1); // its end's tip
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> SceneManager.getScene() == 9 || SceneManager.getScene() == 13);
        assertEquals(fief, PageConsts.currentId); // the fief it was on
    }

    @Test
    public void theCooldownPageSeesTheCooldownThatTheReplyGaveRunOut() throws InterruptedException {
        fightTheFirstLevel();
        BattleJobsTest.runUntil(() -> BattleScene.battleState == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> SceneManager.getScene() != 14);
        WorldMapScene.handleSceneTask(5);
        BattleInfoPanel.cityStatusCode = -1;
        BattleJobsTest.runUntil(() -> BattleInfoPanel.cityStatusCode == 0 && BattleInfoPanel.cooldownMs > 0); // cooling down, the stand-in's minute
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the challenge's row: its result
        BattleJobsTest.runUntil(() -> BattleInfoPanel.state == BattleInfoPanel.STATE_RESULT && !TipDialog.visible);
        ScreensTest.tap(60, 418); // its left button: the cooldown page
        BattleJobsTest.runUntil(() -> BattleInfoPanel.nextState == BattleInfoPanel.kindThreeB);
        // counted down on the page, which notices its end and asks the challenge again: no longer cooling down, its hurdle's page opens
        ExpeditionJobsTest.waitFor(() -> (BattleInfoPanel.cityStatusCode == 1 || BattleInfoPanel.cityStatusCode == 3)
                && BattleInfoPanel.state == BattleInfoPanel.STATE_DETAIL, 90000);
    }

    /** A lost level's cooldown paid, a hurdle level picked: the level page's fight marches the general picked on it (kind 11), which fights it on arrival. */
    @Test
    public void aHurdleLevelsFightMarchesTheGeneralPickedAndFightsTheLevelOnArrival() throws InterruptedException {
        key(KeyEvent.KEYCODE_BACK);
        BattleJobsTest.runUntil(() -> SceneManager.getScene() == 9);
        long general = ExpeditionJobsTest.hire();
        ExpeditionJobsTest.train(4);
        ExpeditionJobsTest.giveTroops(general, 4);
        WorldMapScene.handleSceneTask(5);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.cityStatusCode == 3);
        fightTheFirstLevel(); // lost: the challenge ends, cooling down
        BattleJobsTest.runUntil(() -> BattleScene.battleState == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> SceneManager.getScene() != 14);
        WorldMapScene.handleSceneTask(5);
        BattleInfoPanel.cityStatusCode = -1;
        BattleJobsTest.runUntil(() -> BattleInfoPanel.cityStatusCode == 0 && BattleInfoPanel.cleared);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the challenge's row: its result, then the cooldown's page, its cost paid (6410)
        BattleJobsTest.runUntil(() -> BattleInfoPanel.state == BattleInfoPanel.STATE_RESULT);
        key(KeyEvent.KEYCODE_DPAD_UP);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.state == 6);
        BattleJobsTest.pause(1000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.nextState == BattleInfoPanel.kindFifteen); // the cost's question
        BattleJobsTest.pause(1000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.nextState == BattleInfoPanel.kindTwentyFive); // paid: its reply's tip (loadRewardInfo), which a loaded machine brings later than the pause
        BattleJobsTest.pause(1000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.cooldownMs == -1 && BattleInfoPanel.cityStatusCode == 1 && BattleInfoPanel.hurdleNames != null);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the hurdle picked (6408), its first level's gate (6406), its fight: the general picked, the march's cost (5408), the march (5410)
        BattleJobsTest.runUntil(() -> BattleInfoPanel.challengeId == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.gateText != null);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> ExpeditionPage.expedStep == 9 || ExpeditionPage.expedStep == 8);
        if (ExpeditionPage.expedStep == 9) {
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            BattleJobsTest.runUntil(() -> ExpeditionPage.expedStep == 8);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> ExpeditionPage.slotIds[0] == general);
        ScreensTest.tap(57, 418);
        BattleJobsTest.runUntil(() -> ExpeditionPage.expedStep == 0 && ExpeditionPage.armyCost == 4);
        ScreensTest.tap(57, 418);
        BattleJobsTest.runUntil(() -> valneRen.data.ScriptData.findIndexByKey(ExpeditionPage.expedId) >= 0);
        assertEquals("Hurdle 1 Level 1", valneRen.data.ScriptData.getName(valneRen.data.ScriptData.findIndexByKey(ExpeditionPage.expedId)));
        // on arrival (8 s) it fights the level: lost, cooling down again, its result and report the general's
        BattleJobsTest.runUntil(ExpeditionJobsTest::fought);
        TipDialog.setTipVisible(false);
        SceneManager.setScene(9);
        WorldMapScene.handleSceneTask(5);
        BattleInfoPanel.cityStatusCode = -1;
        BattleJobsTest.runUntil(() -> BattleInfoPanel.cityStatusCode == 0 && BattleInfoPanel.cooldownMs > 0 && BattleInfoPanel.cleared);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> BattleInfoPanel.state == BattleInfoPanel.STATE_RESULT && BattleInfoPanel.grabTime > 0);
        int[] report = BattleInfoPanel.bestScores;
        ScreensTest.tap(report[0] + report[2] / 2, report[1] + report[3] / 2);
        BattleJobsTest.runUntil(() -> MailPanel.reportLines != null && MailPanel.currentPage == 1);
        assertTrue(MailPanel.reportLines[0], MailPanel.reportLines[0].matches("Attackers: .+\\(4\\)")); // the general with its 4 troops
        MailPanel.clearDetailCaches();
    }

    @Test
    public void theReportsNextPageIsFilled() throws InterruptedException {
        long coin = valneRen.data.Role.getCoin();
        fightTheFirstLevel();
        BattleJobsTest.runUntil(() -> BattleScene.battleState == 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        BattleJobsTest.runUntil(() -> SceneManager.getScene() != 14);
        BattleJobsTest.runUntil(() -> valneRen.data.Role.getCoin() < coin); // the heartbeat's load in first, as in BattleJobsTest
        WorldMapScene.handleSceneTask(5);
        BattleInfoPanel.cityStatusCode = -1;
        BattleJobsTest.runUntil(() -> BattleInfoPanel.cityStatusCode == 0 && BattleInfoPanel.cleared);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the challenge's row: its result
        BattleJobsTest.runUntil(() -> BattleInfoPanel.state == BattleInfoPanel.STATE_RESULT && BattleInfoPanel.grabTime > 0);
        int[] report = BattleInfoPanel.bestScores;
        ScreensTest.tap(report[0] + report[2] / 2, report[1] + report[3] / 2);
        BattleJobsTest.runUntil(() -> MailPanel.reportLines != null && MailPanel.currentPage == 1);
        assertEquals(3, MailPanel.pageCount); // its three lines, one a page
        ScreensTest.tap(ItemGroups.getItemX("process", "process_down") + 5, ItemGroups.getItemY("process", "process_down") + 5);
        BattleJobsTest.runUntil(() -> MailPanel.currentPage == 2 && MailPanel.pageTitle != null && MailPanel.pageTitle.startsWith("Defenders: "));
        assertEquals(3, MailPanel.pageCount);
    }
}
