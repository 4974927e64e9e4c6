/*
 * Runs the packet queue of PacketSync against local HTTP servers and checks what the reply
 * handlers write into Role and SceneManager. Each test queues requests, then calls
 * PacketSync.pumpPackets every 10 ms until a handler's effect shows. The private static fields
 * retryCount and lastCoinTick are read and written by reflection, both to set up and to observe
 * that effect. The @Before method points the server list and the HTTP URL at GameServerStub; a
 * test may send the HTTP URL to its own server instead.
 */
package valneRen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gartelix.king.KingActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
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
        // a session's start: no packet that another test class queued waits to go first
        PacketBuffer.clearPackets();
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

    /**
     * Wraps the reflection's checked exceptions in an AssertionError, so this can run inside a
     * BooleanSupplier lambda.
     */
    static int retries() {
        try {
            return retryCount().getInt(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
        // Setting retryCount above 0 lets the wait below notice the handled reply, which brings it
        // back to 0.
        retryCount().setInt(null, 2);
        Role.reqFlushRoleResource();
        PacketBuffer.addPacket((short) 4368, new byte[0]);
        pumpUntil(() -> retries() == 0);
        assertEquals(0, retries());
        assertEquals("the stand-in's first count", 1000, Role.getCoin());

        // with nothing sent, no reply is handled again
        retryCount().setInt(null, 2);
        // Five pumps with an empty queue must leave the 2 written just above, which shows the
        // earlier reply is not handled a second time.
        for (int i = 0; i < 5; i++) {
            PacketSync.pumpPackets();
        }
        assertEquals(2, retries());
    }

    /** A server that sends the resource reply in two parts; the second when the client asks for it. */
    @Test
    public void aReplyInTwoPartsIsJoinedBeforeItsHandler() throws Exception {
        // The resource body is 56 bytes: coin and food as longs (16), two ints (8) and four longs
        // (32). The server below splits it after byte 20.
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(full);
        r.writeLong(4321); // coin
        r.writeLong(8765); // food
        r.writeInt(0);
        r.writeInt(0);
        for (int i = 0; i < 4; i++) {
            r.writeLong(0);
        }
        byte[] body = full.toByteArray();
        HttpServer split = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        split.createContext("/", ex -> {
            DataInputStream in = new DataInputStream(ex.getRequestBody());
            in.readUTF();
            in.readByte();
            in.readLong();
            long id = in.readLong(); // 0, or the id of the part asked for
            in.readShort();
            short type = in.readShort();
            // A first request has id 0 and type 4128. A request for the rest carries id 99, which
            // every reply frame holds, and type -32736. Any other request still gets the tail from
            // byte 20, with the second header byte set to 0.
            boolean first = id == 0 && type == 4128;
            boolean second = id == 99 && type == -32736;
            byte[] part = first ? Arrays.copyOf(body, 20) : Arrays.copyOfRange(body, 20, body.length);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            DataOutputStream f = new DataOutputStream(frame);
            f.writeByte(1);
            f.writeByte(first || second ? 1 : 0);
            f.writeLong(0);
            f.writeLong(99);
            f.writeInt(part.length);
            f.writeShort(-32736);
            // The boolean is true only on the first part, so the client knows more is to come. The
            // first frame carries 20 bytes and the second carries the remaining 36.
            f.writeBoolean(first);
            f.write(part);
            ex.sendResponseHeaders(200, frame.size());
            ex.getResponseBody().write(frame.toByteArray());
            ex.close();
        });
        split.start();
        try {
            GameConfig.setHttpUrl("http://127.0.0.1:" + split.getAddress().getPort());
            Role.reqFlushRoleResource();
            // This test expects the handler to run only on the joined 56 bytes, so waiting for the
            // food value waits for both parts.
            pumpUntil(() -> Role.getFood() == 8765);
            assertEquals(4321, Role.getCoin());
            assertEquals(8765, Role.getFood());
        } finally {
            // Stops the extra server even when an assertion fails, so its port and thread do not
            // stay open.
            split.stop(0);
        }
    }

    @Test
    public void resourceReplyRestartsTheLocalCoinAccrual() throws Exception {
        // the last local accrual an hour ago: the server's count already holds that hour
        Field tick = Role.class.getDeclaredField("lastCoinTick");
        tick.setAccessible(true);
        tick.setLong(null, SceneManager.getTimeMillis() - 3600000L);
        // -1 marks the coin as not yet answered, so the wait below ends once the reply writes its
        // count.
        Role.setCoin(-1);
        Role.reqFlushRoleResource();
        pumpUntil(() -> Role.getCoin() != -1);
        long counted = Role.getCoin();
        assertTrue("the reply came", counted >= 0);
        // Without a reset, run would add the hour since lastCoinTick. An unchanged coin shows the
        // reply moved that tick to when it arrived.
        Role.run();
        assertEquals(counted, Role.getCoin());
    }
}
