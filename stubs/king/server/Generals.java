/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: generals, the role's items and name, military, expedition, challenge, dungeons and battle.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Generals {
    private Generals() {
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        return null;
    }

    /** The heartbeat load's copy fields: CopyerPanel.setPhase2, setSelectedSlot, setSelectedId. */
    static void copyLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
    }
}
