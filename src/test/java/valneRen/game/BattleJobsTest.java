package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import king.server.GameServerStub;

import main.MainMIDlet;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valneRen.SceneManager;
import valneRen.game.comUI.ListManager;

/** The challenge page, the dungeons it opens and a battle, through the client and the game-server stand-in together. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class BattleJobsTest {
    static GameServerStub server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = GameServerStub.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Logs in and opens the challenge page from the fief map's 闯关 button, as its task 5 does, until its state has come. */
    @Before
    public void openChallenge() throws InterruptedException {
        ScreensTest.logIn(server.port());
        WorldMapScene.handleSceneTask(5);
        runUntil(() -> BattleInfoPanel.cityStatusCode != -1 && CopyerPanel.boxMode != -1);
    }

    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ScreensTest.frames(1);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** An Android key down and up, then the frames of the press delay. */
    static void key(int code) {
        MainMIDlet.gameView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        ScreensTest.frames(2);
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
        runUntil(() -> SceneManager.getScene() == 6);

        WorldMapScene.handleSceneTask(5); // again: cooling down, the result unread, the fight's cost paid
        BattleInfoPanel.cityStatusCode = -1;
        runUntil(() -> BattleInfoPanel.cityStatusCode == 0 && BattleInfoPanel.cleared);
        assertTrue(BattleInfoPanel.cooldownMs > 0);
        runUntil(() -> valneRen.data.Role.getCoin() < coin);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER); // the challenge's row: its result
        runUntil(() -> BattleInfoPanel.state == BattleInfoPanel.STATE_RESULT && BattleInfoPanel.grabTime > 0);
        int[] report = BattleInfoPanel.bestScores;
        ScreensTest.tap(report[0] + report[2] / 2, report[1] + report[3] / 2);
        runUntil(() -> MailPanel.reportLines != null);
        assertTrue(MailPanel.reportLines[0].startsWith("Attackers: " + valneRen.data.Role.getName() + "(0)"));
        assertEquals("Lost", MailPanel.reportLines[MailPanel.reportLines.length - 1]);
        assertEquals(1, MailPanel.currentPage); // the page shown: its lines, not the loading text
        assertTrue(MailPanel.pageTitle.startsWith(MailPanel.reportLines[0] + "\n"));
        assertTrue(MailPanel.pageTitle.endsWith("Lost\n"));
    }
}
