/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the challenge (6400), the team copy's state (6456), the copies (6448)
 * and the copy fields of the heartbeat load.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Battles {
    private Battles() {
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        switch (type) {
        case 6456: // the team copy's state: no team
            return new byte[] { 0 };
        case 6448: // the copies: one chapter, open, with scriptFB.sc's copy 1
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeByte(1);
                o.writeShort(1);
                o.writeShort(3159); // its pictures: title, icon, name
                o.writeShort(3159);
                o.writeShort(3171);
                o.writeUTF("Chapter 1");
                o.writeBoolean(true);
                o.writeByte(1);
                o.writeShort(1);
                o.writeBoolean(true);
                o.writeByte(0);
            });
        case 6400: // the challenge: idle, no cooldown, its cost
            return GameServerStub.build(o -> {
                o.writeLong(-1);
                o.writeByte(0);
                o.writeByte(0);
                o.writeByte(0);
                o.writeByte(0);
                o.writeBoolean(false);
                o.writeLong(0);
                o.writeInt(100);
            });
        default:
            return null;
        }
    }

    /** The heartbeat load's copy fields: CopyerPanel.setPhase2, setSelectedSlot, setSelectedId. */
    static void copyLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
    }
}
