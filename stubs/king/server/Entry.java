/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the phone binding
 * (the text GETs of PhoneBindPanel's verification code and its use, codes 31/32, the reset packet
 * 25220 and the heartbeat's feature items that open the binding). It sends no text message: the
 * verification code that it would send is printed on its console.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Random;

final class Entry {
    private Entry() {
    }

    static final Random RANDOM = new Random();

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        if (type == 25220) { // the phone state after a verification or an unbinding: byte bound, UTF text
            return GameServerStub.build(o -> {
                o.writeByte(a.phone == null ? 0 : 1);
                o.writeUTF(a.phone == null ? "no phone bound" : "phone " + a.phone + " bound");
            });
        }
        return null;
    }

    /** The account that the area list gave this session ("s" and its name's hash), or null. */
    static Account bySession(GameServerStub server, String session) {
        for (Account a : server.accounts.values()) {
            if (("s" + Math.abs(a.name.hashCode())).equals(session)) {
                return a;
            }
        }
        return null;
    }

    /** The answer to a text GET of this family, or null when the path is none of its. */
    static String text(GameServerStub server, String path, Map<String, String> q) {
        if (path.endsWith("/system/user/phoneverificationcode.action")) { // code`text; 1 sent
            Account a = bySession(server, q.get("Session"));
            String mobile = q.getOrDefault("Mobile", "");
            if (a == null) {
                return "0`no session";
            }
            if (!mobile.matches("\\d{5,15}")) {
                return "0`not a phone number: " + mobile;
            }
            a.phoneCode = new String[] { mobile, String.valueOf(1000 + RANDOM.nextInt(9000)) };
            System.out.println("game server stand-in: text message to " + mobile + ": code " + a.phoneCode[1]);
            return "1`code sent to " + mobile;
        }
        if (path.endsWith("/system/user/phoneusevercode.action")) { // code`text; 1 done
            Account a = bySession(server, q.get("Session"));
            String mobile = q.getOrDefault("mobile", "");
            if (a == null || a.phoneCode == null || !a.phoneCode[0].equals(mobile)) {
                return "0`no code sent to " + mobile;
            }
            if (!a.phoneCode[1].equals(q.get("Vcode"))) {
                return "0`wrong code";
            }
            a.phoneCode = null;
            a.phone = "3".equals(q.get("code")) ? null : mobile; // code 3 unbinds, the others bind
            a.loadPending = true; // the feature items change with it
            return "1`" + (a.phone == null ? "phone " + mobile + " unbound" : "phone " + mobile + " bound");
        }
        return null;
    }

    /**
     * The heartbeat load's feature items (PhoneBindPanel.loadItems): 1, verify before speaking in
     * chat, and 2, bind before recharging; each on while the account has no phone bound.
     */
    static void phoneItemsLoad(DataOutputStream o, Account a) throws IOException {
        o.writeShort(2);
        for (short item = 1; item <= 2; item++) {
            o.writeShort(item);
            o.writeBoolean(a.phone == null);
        }
    }
}
