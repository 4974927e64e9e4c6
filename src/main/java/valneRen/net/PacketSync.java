/*
 * Drives the request and response cycle over two named hosts and is meant to be called repeatedly.
 * Each pumpPackets pass sends the queued PacketBuffer packets through a host with no request in
 * flight and reads at most one ready response. Split bodies from that response are reassembled and
 * complete ones are handed to PacketDispatcher, then requests older than the timeout are expired.
 * sentFlags and sentTimes record per host whether and when a request went out, and PacketBuffer
 * reads sentFlags to decide when its cache may be cleared.
 */
package valneRen.net;

import scriptAPI.api.DataStore;

import scriptAPI.api.ScriptUtil;

import valneRen.GameConfig;

public class PacketSync {

    /**
     * Milliseconds a host may wait for a response before its request is abandoned.
     */
    static long timeoutMillis = 30000;
    /**
     * Used as DataStore keys for both the outgoing request and the returned memory file; their
     * count sets the size of the per-host arrays.
     */
    static String[] hostNames = new String[]{ "h1", "h2" };

    public static boolean[] sentFlags = new boolean[hostNames.length];
    static long[] sentTimes = new long[hostNames.length];

    public static void initialize() {

    }

    public static void pumpPackets() {
        ScriptUtil.getCurrentTime();
        String servletUrl = GameConfig.getHttpUrl();
        boolean responseProcessed = false;

        for (int i = 0; i < sentFlags.length; i++) {
            String targetHost = hostNames[i];

            // buildPacket empties the queue, so when both hosts are idle the first takes every
            // packet and the second sends only packets queued afterwards, such as the empty ones
            // added while reading a response.
            if (!sentFlags[i] && PacketBuffer.packetCount > 0) {
                byte[] payload = PacketBuffer.buildPacket();
                DataStore.saveFile(targetHost, servletUrl, payload, GameConfig.getPasswordUrl());
                sentFlags[i] = true;
                sentTimes[i] = ScriptUtil.getCurrentTime();
            }

            // only one response is handled per call
            if (!responseProcessed && DataStore.isMemoryFileReady(targetHost)) {
                byte[] fileBody = DataStore.getMemoryFileBytes(targetHost);
                DataStore.removeMemoryFile(targetHost);
                DataStore.openFromBytes(fileBody, "respPack");

                // A body cannot be longer than the whole response, so the file size bounds each
                // declared length before allocation.
                int bodyLimit = fileBody == null ? 0 : fileBody.length;
                boolean malformed = false;
                // Response layout: a group count, then per group an item count, and per item an
                // unused long, the sequence id, body length, type, continuation flag and body
                // bytes.
                byte groupCount = DataStore.readByte("respPack");
                for (int j = 0; j < groupCount; j++) {
                    byte itemCount = DataStore.readByte("respPack");
                    boolean removed = false;
                    for (int k = 0; k < itemCount; k++) {
                        DataStore.readLong("respPack");
                        long sequence = DataStore.readLong("respPack");
                        int length = DataStore.readInt("respPack");
                        short packetType = DataStore.readShort("respPack");

                        boolean isContinuation = DataStore.readBoolean("respPack");
                        // A negative or oversized length abandons the rest of the response,
                        // including the remaining groups.
                        if (length < 0 || length > bodyLimit) {
                            malformed = true;
                            break;
                        }
                        byte[] rawBody = new byte[length];
                        DataStore.readBytes("respPack", rawBody);

                        // A continuation part comes back merged with the parts cached so far; a
                        // final part comes back joined with any earlier cached parts of the same
                        // sequence.
                        rawBody = PacketBuffer.mergeBody(sequence, rawBody, isContinuation);

                        if (isContinuation) {
                            // Queuing an empty packet with this sequence sends the id back to the
                            // server on the next request.
                            PacketBuffer.addEmptyPacket(sequence, packetType);
                        } else {
                            removed = PacketDispatcher.dispatch(packetType, rawBody, "packetExe");
                            // A true result from dispatch stops reading the rest of this response,
                            // including the remaining groups.
                            if (removed) {
                                break;
                            }
                        }
                    }

                    if (removed || malformed) {
                        break;
                    }
                }
                DataStore.closeInput("respPack");
                // Clearing the flag lets this host send the next batch on a later pass.
                sentFlags[i] = false;
                responseProcessed = true;
            }

            if (sentFlags[i]) {
                if ((ScriptUtil.getCurrentTime() - sentTimes[i]) >= timeoutMillis) {
                    sentFlags[i] = false;
                    // Removing the file keeps a late reply to the abandoned request from being
                    // parsed on a later pass.
                    DataStore.removeMemoryFile(targetHost);
                }
            }
        }

        // Runs after every host has been handled, so the cache check sees the updated flags.
        PacketBuffer.releaseCacheIfIdle();
    }

    /** True when no host has a request in flight: every request sent has been answered or has timed out. */
    public static boolean isConnected() {
        for (int i = 0; i < sentFlags.length; i++) {
            if (sentFlags[i]) {
                return false;
            }
        }
        return true;
    }
}
