/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: register, password change, server shift, phone binding and the other parts joined from the start.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Entry {
    private Entry() {
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        return null;
    }

    /** The answer to a text GET of this family, or null when the path is none of its. */
    static String text(GameServerStub server, String path, java.util.Map<String, String> q) {
        return null;
    }

    /** The heartbeat load's phone-binding items (PhoneBindPanel.loadItems). */
    static void phoneItemsLoad(DataOutputStream o, Account a) throws IOException {
        o.writeShort(0);
    }
}
