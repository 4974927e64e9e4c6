/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the world map's cities and the city menu.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class World {
    private World() {
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        return null;
    }

    /** The heartbeat load's notice (CityMapPanel.queueString). */
    static void noticeLoad(DataOutputStream o, Account a) throws IOException {
        o.writeUTF("");
    }

    /** The heartbeat load's city refresh flag (CityTable.requestRefresh). */
    static void refreshLoad(DataOutputStream o, Account a) throws IOException {
        o.writeBoolean(false);
    }
}
