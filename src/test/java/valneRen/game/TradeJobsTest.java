package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valneRen.SceneManager;
import valneRen.data.Role;

/** The trading jobs through the client and the game-server stand-in: tasks, market, mall, sign-in, recharge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class TradeJobsTest {
    static GameServerStub server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = GameServerStub.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() throws InterruptedException {
        ScreensTest.logIn(server.port());
    }

    @After
    public void closeTips() {
        TipDialog.setTipVisible(false);
    }

    /** Runs frames until the condition holds (the replies come over HTTP). */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            ScreensTest.frames(1);
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A key down and up, as the activity hands them to the game. */
    static void key(int code) {
        android.view.View v = main.MainMIDlet.gameView;
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        ScreensTest.update(2);
        v.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        ScreensTest.update(2);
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
        savePng("taskdetail");
        key(android.view.KeyEvent.KEYCODE_MENU); // the claim soft key
        until(() -> Role.getFood() >= food + 300);
        assertTrue(Role.getCoin() >= coin + 500);
        assertEquals(1, AchieveTask.taskIds[0].length); // the claimed task has left the list
        savePng("claimed");
    }

    static void savePng(String name) throws IOException {
        Bitmap b = ScreensTest.frames(1);
        try (java.io.FileOutputStream f = new java.io.FileOutputStream("target/t-" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
    }
}
