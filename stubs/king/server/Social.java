/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: mail, chat, the country page and rankings.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Social {
    private Social() {
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        return null;
    }

    /** The heartbeat load's chat lines (ChatPanel.onMessages). */
    static void chatLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
    }

    /** The heartbeat load's mail list (MailPanel.loadList). */
    static void mailLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
    }

    /** The heartbeat load's mail states (MailPanel.refreshStatus). */
    static void mailStatusLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
    }
}
