/*
 * Queues outgoing request packets and reassembles response bodies that arrive split into parts. Up
 * to ten outgoing packets sit in parallel type, id and body arrays until buildPacket writes them
 * behind a header into one byte array and empties the queue. A separate thirty-slot cache keyed by
 * packet id collects partial response bodies through mergeBody. releaseCacheIfIdle wipes that
 * cache once nothing is queued and no host in PacketSync has a request in flight. All state is
 * static and shared with PacketSync, which drives both sides.
 */
package valneRen.net;

import scriptAPI.api.DataStore;

import valneRen.GameConfig;

public class PacketBuffer {

    /**
     * Caps the outgoing queue; the cap also fits the single byte that carries the packet count on
     * the wire.
     */
    public static final byte MAX_PACKETS = 10;

    static long sequenceNum = 0;
    static int packetCount = 0;
    static short[] packetTypes = new short[MAX_PACKETS];
    static long[] packetIds = new long[MAX_PACKETS];
    static byte[][] packetBodies = new byte[MAX_PACKETS][];

    static int ackCount = 0;
    static short[] ackTypes = new short[MAX_PACKETS];
    static byte[][] ackBodies = new byte[MAX_PACKETS][];

    // 缓存的包(针对大包的拆分 先拆分后到了,得先保存起来  ,针对服务器返回)
    static boolean dirty = false;
    /**
     * An id of 0 marks a free slot; three times the queue size lets that many bodies be
     * mid-reassembly at once.
     */
    static long[] cachedIds = new long[MAX_PACKETS * 3];
    /**
     * Slots start as empty arrays, not null, so mergeBody can read their length before any part
     * arrives.
     */
    static byte[][] cachedBodies = new byte[MAX_PACKETS * 3][0];

    public static void init() {

    }

    public static void setSequenceNum(long seq) {
        sequenceNum = seq;
    }

    /**
     * Queues a bodiless packet under an existing id; PacketSync adds one per continuation part
     * received, so the next request sends that id back. Returns false and drops the packet when
     * all ten slots are used.
     */
    public static boolean addEmptyPacket(long id, short type) {
        boolean result = false;
        if (packetCount < packetTypes.length) {
            packetTypes[packetCount] = type;
            packetBodies[packetCount] = new byte[0];
            packetIds[packetCount] = id;
            packetCount++;
            result = true;
        }
        return result;
    }

    /**
     * New requests carry id 0; when the queue is full this returns false and the body is not
     * queued.
     */
    public static boolean addPacket(short type, byte[] body) {
        boolean result = false;
        if (packetCount < packetTypes.length) {
            packetTypes[packetCount] = type;
            packetBodies[packetCount] = body;
            packetIds[packetCount] = 0;
            packetCount++;
            result = true;
        }

        return result;
    }

    /**
     * Returns the body to use for this part. If the id already has a cached prefix, the two are
     * joined: a cached 3-byte part plus a 2-byte final part returns 5 bytes and frees the slot,
     * while with hasMore the joined 5 bytes stay cached. An uncached id is copied into the first
     * free slot only when more parts follow; if all slots are taken the part is not stored.
     */
    static byte[] mergeBody(long id, byte[] body, boolean hasMore) {
        int i;
        int j;
        for (i = 0; i < cachedIds.length; i++) {
            if (cachedIds[i] == id) {
                byte[] tmp = new byte[cachedBodies[i].length + body.length];
                for (j = 0; j < tmp.length; j++) {
                    if (j < cachedBodies[i].length) {
                        tmp[j] = cachedBodies[i][j];
                    } else {
                        tmp[j] = body[j - cachedBodies[i].length];
                    }
                }
                if (hasMore) {
                    cachedBodies[i] = tmp;
                } else {
                    cachedIds[i] = 0;
                    cachedBodies[i] = new byte[0];
                }
                body = tmp;
                break;
            }
        }
        // i reaches the array length only when the search above found no slot for this id.
        if (i >= cachedIds.length && hasMore) {
            for (i = 0; i < cachedIds.length; i++) {
                if (cachedIds[i] == 0) {
                    // Marks the cache as holding data so releaseCacheIfIdle knows there is
                    // something to clear.
                    dirty = true;
                    cachedIds[i] = id;
                    cachedBodies[i] = new byte[body.length];
                    for (j = 0; j < body.length; j++) {
                        cachedBodies[i][j] = body[j];
                    }
                    break;
                }
            }
        }
        return body;
    }

    public static void resetSequence() {
        sequenceNum = 0;
    }

    /**
     * Returns the first cached body for the id, or null when no slot holds it.
     */
    static byte[] findCachedBody(long id) {
        for (int i = 0; i < cachedIds.length; i++) {
            if (cachedIds[i] == id) {
                return cachedBodies[i];
            }
        }
        return null;
    }

    public static void clearPackets() {
        // Only the count is reset; stale references stay in the arrays until the next add
        // overwrites them.
        packetCount = 0;
    }

    /**
     * Frees the slot for the id and reports whether one was found.
     */
    static boolean removeCached(long id) {
        boolean result = false;
        for (int i = 0; i < cachedIds.length; i++) {
            if (cachedIds[i] == id) {
                cachedIds[i] = 0;
                cachedBodies[i] = new byte[0];
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Joins status, device id and account key with backticks, e.g. 3`ab`k for values 3, ab and k.
     */
    public static String buildHeader() {
        String header = "";
        header += GameConfig.getClientStatus();
        header += "`" + GameConfig.getDeviceId();
        header += "`" + GameConfig.getAccountKey();
        return header;

    }

    public static byte[] buildPacket() {

        byte[] result = null;
        if (packetCount > 0) {

            // Closing first discards any stream left open under the packet name before a fresh one
            // is opened.
            DataStore.closeOutput("packet");
            DataStore.openOutput("packet");

            String header = buildHeader();
            DataStore.writeUTF("packet", header);

            // Wire layout: UTF header, packet count byte, then per packet the shared sequence
            // number, id, body length as a short, type and body bytes; bodies over 32767 bytes
            // wrap to a negative length.
            DataStore.writeByte("packet", (byte) packetCount);
            for (int i = 0; i < packetCount; i++) {
                DataStore.writeLong("packet", sequenceNum);

                DataStore.writeLong("packet", packetIds[i]);
                DataStore.writeShort("packet", (short) packetBodies[i].length);
                DataStore.writeShort("packet", packetTypes[i]);

                DataStore.writeBytes("packet", packetBodies[i]);
            }
            // Returns null when the queue is empty; otherwise the queue is emptied after
            // serialising, so each queued packet is written once.
            result = DataStore.getOutputBytes("packet");
            DataStore.closeOutput("packet");
            clearPackets();
        }

        return result;
    }

    /**
     * Keeps the reassembly cache while packets wait or any host still awaits a reply, since more
     * parts may arrive; otherwise every slot is reset and dirty is cleared.
     */
    static void releaseCacheIfIdle() {
        boolean allDone = true;
        if (packetCount <= 0 && dirty) {
            for (int i = 0; i < PacketSync.sentFlags.length; i++) {
                if (PacketSync.sentFlags[i]) {
                    allDone = false;
                    break;
                }
            }
            if (allDone) {
                dirty = false;
                for (int i = 0; i < cachedIds.length; i++) {
                    cachedIds[i] = 0;
                    cachedBodies[i] = new byte[0];
                }
            }
        }
    }

}
