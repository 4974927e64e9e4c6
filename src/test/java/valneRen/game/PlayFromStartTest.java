package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

import king.server.GameServerStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import main.MainMIDlet;
import valneRen.GameLaunch;
import valneRen.SceneManager;
import valneRen.game.comUI.TabBar;

/** A new player's first steps, each played through the game's own frames as launched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class PlayFromStartTest {
    static GameServerStub server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = GameServerStub.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Runs the game's frames for about ms milliseconds of the wall clock, by which the game times itself. */
    static void play(int ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
            ScreensTest.frames(1);
            Thread.sleep(25);
        }
    }

    static void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MainMIDlet.gameView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void tap(int x, int y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        ScreensTest.frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        play(300);
    }

    static void tap(short[] r) throws InterruptedException {
        tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    static void back() throws InterruptedException {
        View v = MainMIDlet.gameView;
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ScreensTest.frames(1);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        play(300);
    }

    /** One press of a key, held a quarter of a second (under the key repeat's delay) as a finger does. */
    static void key(int code) throws InterruptedException {
        View v = MainMIDlet.gameView;
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        play(250);
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        play(300);
    }

    @Test
    public void tappedBuildingOpensItsScreen() throws InterruptedException {
        ScreensTest.logIn(server.port());
        // the tasks building (4), at the right edge of the map's first view
        short[] r = WorldMapScene.buildingRects[4];
        tap(r[0] - WorldMapScene.cameraX - 36, r[1] - WorldMapScene.cameraY);
        assertEquals(22, SceneManager.getScene());
    }

    @Test
    public void buildingPressedThenDraggedSidewaysOpensNothing() throws InterruptedException {
        ScreensTest.logIn(server.port());
        short[] r = WorldMapScene.buildingRects[4];
        int x = r[0] - WorldMapScene.cameraX - 36;
        int y = r[1] - WorldMapScene.cameraY;
        touch(MotionEvent.ACTION_DOWN, x, y);
        ScreensTest.frames(2);
        // a level drag of the map, held past the press delay
        for (int i = 1; i <= 8; i++) {
            touch(MotionEvent.ACTION_MOVE, x - 6 * i, y);
            play(50);
        }
        touch(MotionEvent.ACTION_UP, x - 48, y);
        play(300);
        assertEquals(9, SceneManager.getScene());
    }

    @Test
    public void countryPageFitsTheScreenAndItsBackButtonLeavesIt() throws InterruptedException {
        ScreensTest.logIn(server.port());
        tap(BattleLauncher.gridRects[2]);
        assertEquals(8, SceneManager.getScene());
        short[] r = CountryScreen.footerBounds;
        assertTrue(r[0] >= 0 && r[0] + r[2] <= 320 && r[1] + r[3] <= 480);
        tap(r);
        assertEquals(9, SceneManager.getScene());
    }

    /**
     * The login page's X opens the start menu, whose first frame draws without a crash (its picture
     * has an emptied name). Its choice test is an emptied first-commit string, true at once, so it
     * goes on with its default item, the Xiaomi sign-in.
     */
    @Test
    public void loginPagesCloseButtonGoesThroughTheStartMenu() throws InterruptedException {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(src -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3600000, 0)); // the map's music, as ScreensTest.logIn has it
        GameLaunch.launch();
        ScreensTest.frames(2);
        SceneManager.setScene(4);
        LoginScreen.init();
        // its sign-in is the class's own stand-in's, not one that a start command beside runs at the settings' address
        valneRen.GameConfig.setServerUrls(new String[] { "http://127.0.0.1:" + server.port() + "/" });
        play(250);
        int[] x = LoginScreen.backRect;
        tap(x[0] + x[2] / 2, x[1] + x[3] / 2);
        assertEquals(4, SceneManager.getScene());
        assertEquals(LoginScreen.PAGE_WAIT, LoginScreen.pageState);
        // and logs in there, before the next test launches the game again
        for (long end = System.currentTimeMillis() + 60000; SceneManager.getScene() != 9 && System.currentTimeMillis() < end;) {
            play(25);
        }
        assertEquals(9, SceneManager.getScene());
    }

    @Test
    public void worldMapPaintsItsOwnBackground() throws InterruptedException {
        ScreensTest.logIn(server.port());
        back();
        for (long end = System.currentTimeMillis() + 60000; SceneManager.getScene() != 6 && System.currentTimeMillis() < end;) {
            play(25);
        }
        assertEquals(6, SceneManager.getScene());
        Bitmap shot = ScreensTest.frames(1);
        int fill = 0;
        for (int y = 0; y < 480; y += 8) {
            for (int x = 0; x < 320; x += 8) {
                fill += shot.getPixel(x, y) == 0xff315131 ? 1 : 0; // 0x2f4f2f through the back buffer, RGB 565
            }
        }
        assertTrue(fill > 40 * 60 / 2);
    }

    @Test
    public void challengePageIsLeftWithTheBackKey() throws InterruptedException {
        ScreensTest.logIn(server.port());
        tap(BattleLauncher.gridRects[4]);
        assertEquals(60, SceneManager.getScene());
        back();
        assertEquals(9, SceneManager.getScene());
    }

    @Test
    public void onePressMovesTheCountryPagesTabsByOne() throws InterruptedException {
        ScreensTest.logIn(server.port());
        tap(BattleLauncher.gridRects[2]);
        assertEquals(8, SceneManager.getScene());
        int tab = TabBar.getSelectedIndex("country");
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(tab + 1, TabBar.getSelectedIndex("country"));
    }

    @Test
    public void worldMapScrollsByDragAndItsFirstBottomButtonOpensTheTaskMenu() throws InterruptedException {
        ScreensTest.logIn(server.port());
        back();
        for (long end = System.currentTimeMillis() + 60000; SceneManager.getScene() != 6 && System.currentTimeMillis() < end;) {
            play(25);
        }
        touch(MotionEvent.ACTION_DOWN, 250, 300);
        ScreensTest.frames(2);
        for (int i = 1; i <= 8; i++) {
            touch(MotionEvent.ACTION_MOVE, 250 - 25 * i, 300 - 25 * i);
            ScreensTest.frames(1);
        }
        touch(MotionEvent.ACTION_UP, 50, 100);
        play(300);
        assertTrue(CityMapPanel.cameraY > 0);
        assertEquals(CityMapPanel.mapHeight - 480, CityMapPanel.cameraY);
        tap(CityMapPanel.bottomButtonRects[0]);
        assertEquals(1, BattleLauncher.getStatus());
    }

    /** The copies' chapter page, opened from the challenge page's first row, is left by its return button and the back key. */
    @Test
    public void copiesChapterPageIsLeftByItsReturnButtonAndTheBackKey() throws InterruptedException {
        ScreensTest.logIn(server.port());
        for (int i = 0; i < 2; i++) {
            tap(BattleLauncher.gridRects[4]);
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            play(2000);
            assertEquals(69, SceneManager.getScene());
            if (i == 0) {
                tap(270, 418);
            } else {
                back();
            }
            play(500);
            assertEquals(9, SceneManager.getScene());
        }
    }
}
