/*
 * Tests the passport request queue of Account against a local game server. A request is enqueued,
 * then Account.dispatchResults is polled until its reply has been handled. After that, the HTTP
 * packet URL in GameConfig must point at the server that answered. The @Before method resets the
 * shared static state each test reads: it empties the HTTP URL and puts the passport index back to
 * 0.
 */
package valneRen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.gartelix.king.KingActivity;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import king.server.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valneRen.GameConfig;

/** The text channel: a passport GET through the memory files, its reply handed to the handler of its code. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    GameServerStub server;
    String live;

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(KingActivity.class).create();
        valneRen.game.GameConfig.load();
        server = GameServerStub.start(0);
        live = "http://127.0.0.1:" + server.port() + "/";
        GameConfig.setHttpUrl("");
        Account.setCurrentIndex(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Polls for up to ten seconds. It never fails by itself, so a reply that does not come shows
     * up in the assertions after it.
     */
    static void dispatchUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
            Account.dispatchResults();
            Thread.sleep(10);
        }
    }

    boolean connected() {
        return GameConfig.getHttpUrl().equals(live + "kingWapServer/HttpClient");
    }

    @Test
    public void areaListPointsThePacketChannelAtTheListedServer() throws Exception {
        GameConfig.setServerUrls(new String[] { live });
        PacketBuffer.clearPackets();
        Account.enqueue(Account.CODE_0, "common/area/list.action?username=alice&password=pw");
        dispatchUntil(this::connected);
        assertEquals(live + "kingWapServer/HttpClient", GameConfig.getHttpUrl());
        assertFalse(Account.getFirstData().isEmpty());
        // the reply is handled once: the sequence and login packets are queued once
        for (int i = 0; i < 5; i++) {
            Account.dispatchResults();
        }
        assertEquals(2, PacketBuffer.packetCount);
    }

    @Test
    public void loginRequestThatTimesOutMovesToTheNextPassport() throws Exception {
        // Binding port 0 and closing the socket at once gives a local port with no listener, so
        // the first passport in the list refuses the connection.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        GameConfig.setServerUrls(new String[] { "http://127.0.0.1:" + closed.getLocalPort() + "/", live });
        // A short timeout makes the refused request give up quickly. timeoutMs is static, so it is
        // set back to 30000 before the second wait, and later requests get the long timeout again.
        Account.timeoutMs = 300;
        Account.enqueue(Account.CODE_0, "common/area/list.action?username=bob&password=pw");
        dispatchUntil(() -> Account.getCurrentIndex() == 1);
        Account.timeoutMs = 30000;
        dispatchUntil(this::connected);
        assertEquals(live, GameConfig.getBaseUrl());
        assertEquals(live + "kingWapServer/HttpClient", GameConfig.getHttpUrl());
    }
}
