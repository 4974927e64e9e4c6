package main;

import static org.junit.Assert.assertTrue;

import java.util.Map;

import king.server.GameServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** The start command's run in a stand-in that listens already, as one started alone does (a class of its own: a run starts the game afresh). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class SharedStandInTest {
    /** The run logs in there instead of waiting for the port, and the account it made stays in that stand-in after the run. */
    @Test
    public void runPlaysInTheStandInAlreadyListening() throws Exception {
        // the client is pointed at the settings' port, which a start command's run beside may hold for minutes
        GameServerStub server = null;
        for (int tries = 0; server == null; tries++) {
            try {
                server = GameServerStub.start(GameServerStub.portFromConfig("src/main/assets/script/defautConfig.properties"));
            } catch (java.net.BindException e) {
                if (tries == 1200) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        try {
            System.setProperty("steps", "start.steps");
            new StartRunner().run();
            java.lang.reflect.Field accounts = GameServerStub.class.getDeclaredField("accounts");
            accounts.setAccessible(true);
            assertTrue(((Map<?, ?>) accounts.get(server)).containsKey("player1"));
        } finally {
            System.clearProperty("steps");
            server.stop();
        }
    }
}
