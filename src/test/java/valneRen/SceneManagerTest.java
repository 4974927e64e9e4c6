/*
 * Checks SceneManager's frame loop, its clock and its heartbeat, the last against a local server
 * started on a free port. The clock is set from a server time and then advances with the device
 * clock. A heartbeat raises retryCount when it is sent, and its reply sets the count back to zero.
 * Once retryCount has reached MAX_RETRY, the next due heartbeat drops the player to scene 4 with a
 * tip shown.
 */
package valneRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.gartelix.king.KingActivity;

import king.server.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import valneRen.game.LoginScreen;
import valneRen.game.ScreensTest;
import valneRen.game.SplashScreen;
import valneRen.game.TipDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SceneManagerTest {

    @Test
    public void firstFrameEntersTheSplashAndEachFrameRunsIt() throws InterruptedException {
        SceneManager.started = false;
        // Scene 58 is set before a fresh start, so reaching scene 0 on the first update shows that
        // the first frame enters the splash regardless of the scene left set.
        SceneManager.setScene(58);
        Robolectric.buildActivity(KingActivity.class).setup();
        SceneManager.update();
        assertEquals(0, SceneManager.getScene());
        byte loadFrame = SplashScreen.loadFrame;
        // Sleeping past FRAME_INTERVAL_MS lets the next update advance the splash animation by one
        // frame, wrapping at LOAD_FRAME_COUNT.
        Thread.sleep(SplashScreen.FRAME_INTERVAL_MS + 5);
        SceneManager.update();
        assertEquals((loadFrame + 1) % SplashScreen.LOAD_FRAME_COUNT, SplashScreen.loadFrame);
    }

    @Test
    public void clockFollowsTheServerTimeItWasGiven() throws InterruptedException {
        long server = System.currentTimeMillis() + 3600000L;
        SceneManager.setBaseTime(server);
        long t = SceneManager.getTimeMillis();
        assertTrue(t >= server && t < server + 1000);
        // currentTime stays on the device clock: with the server an hour ahead, it is more than
        // 3,000,000 ms behind the server time.
        assertTrue(SceneManager.currentTime() < server - 3000000L);
        Thread.sleep(20);
        assertNotEquals(t, SceneManager.getTimeMillis());
    }

    @Test
    public void theFirstHeartbeatGoesOutAsTheGameIsEntered() throws Exception {
        GameServerStub server = GameServerStub.start(0);
        try {
            ScreensTest.logIn(server.port());
            // from the login page into the game again: its first frame sends the heartbeat, whose load the pages read
            SceneManager.setScene(4);
            SceneManager.update();
            assertEquals(0, SceneManager.retryCount);
            LoginScreen.enterGame();
            SceneManager.update();
            assertEquals(1, SceneManager.retryCount);
        } finally {
            server.stop();
        }
    }

    @Test
    public void heartbeatKeepsTheSessionUntilRepliesStayAway() throws Exception {
        GameServerStub server = GameServerStub.start(0);
        try {
            ScreensTest.logIn(server.port());
            // idle past the heartbeat delay: one heartbeat goes out, and its reply resets the count
            SceneManager.idleStart = SceneManager.currentTime() - SceneManager.HEARTBEAT_MS;
            SceneManager.update();
            assertEquals(1, SceneManager.retryCount);
            long end = System.currentTimeMillis() + 5000;
            // Frames keep running so that the client reads the reply; the loop gives up after five
            // seconds, and the assertion after it then fails.
            while (SceneManager.retryCount != 0 && System.currentTimeMillis() < end) {
                ScreensTest.frames(1);
                Thread.sleep(10);
            }
            assertEquals(0, SceneManager.retryCount);
            // as many heartbeats as allowed without a reply: the session is dropped to the login
            SceneManager.retryCount = SceneManager.MAX_RETRY;
            SceneManager.idleStart = SceneManager.currentTime() - SceneManager.HEARTBEAT_MS;
            SceneManager.update();
            assertEquals(4, SceneManager.getScene());
            assertTrue(TipDialog.isVisible());
        } finally {
            TipDialog.setTipVisible(false);
            server.stop();
        }
    }
}
