/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the fief's slots and buildings, recruiting, the prison and famous generals.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Fief {
    private Fief() {
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        return null;
    }

    /** The heartbeat load's fief effects (PageDataStore.loadEffects). */
    static void effectsLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
    }

    /** The heartbeat load's fief stars (PageDataStore.loadStates). */
    static void statesLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
    }
}
