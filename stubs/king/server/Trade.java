/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: tasks, market, mall, daily sign-in, recharge and VIP.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Trade {
    private Trade() {
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        return null;
    }

    /** The answer to a text GET of this family, or null when the path is none of its. */
    static String text(GameServerStub server, String path, java.util.Map<String, String> q) {
        return null;
    }

    /** The heartbeat load's task counters (AchieveTask.applyAchieveData). */
    static void achieveLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
        o.writeBoolean(false);
        o.writeLong(-1);
        o.writeLong(0);
    }
}
