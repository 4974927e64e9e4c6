package valneRen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartelix.king.KingActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.Role;

/** Packets queued by the game go to the game-server stand-in and its replies reach their handlers. */
@RunWith(RobolectricTestRunner.class)
public class PacketSyncTest {
    GameServerStub server;

    @Before
    public void connect() throws Exception {
        Robolectric.buildActivity(KingActivity.class).create();
        valneRen.game.GameConfig.load();
        server = GameServerStub.start(0);
        GameConfig.setServerUrls(new String[] { "http://127.0.0.1:" + server.port() + "/" });
        GameConfig.setHttpUrl("http://127.0.0.1:" + server.port());
    }

    @After
    public void stop() {
        server.stop();
    }

    static Field retryCount() throws Exception {
        Field f = SceneManager.class.getDeclaredField("retryCount");
        f.setAccessible(true);
        return f;
    }

    static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
            PacketSync.pumpPackets();
            Thread.sleep(10);
        }
    }

    @Test
    public void heartbeatAndResourceRequestAreAnsweredOnce() throws Exception {
        SceneManager.setScene(9);
        retryCount().setInt(null, 2);
        Role.reqFlushRoleResource();
        PacketBuffer.addPacket((short) 4368, new byte[0]);
        pumpUntil(() -> Role.getFood() > 0 && PacketSync.isConnected());
        assertEquals(0, retryCount().getInt(null));
        assertTrue(Role.getCoin() > 0);

        // with nothing sent, no reply is handled again
        retryCount().setInt(null, 2);
        for (int i = 0; i < 5; i++) {
            PacketSync.pumpPackets();
        }
        assertEquals(2, retryCount().getInt(null));
    }
}
