/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: mail, chat, the country page and rankings.
 * Mail: a mail sent (4376) to an account, the sender's own included, lands in that account's inbox
 * and reaches its client in the next heartbeat load (MailPanel.loadList); the sender's sent box keeps
 * a copy (the send's reply, and the sent list 4378). A mail is read (4372: its body; it is then read)
 * and mails are deleted or marked read one or a whole box at a time (4374: the box's list, or the ids
 * marked). Chat: a line sent (4370) is echoed to its sender in the reply and reaches every other
 * account (a private line only the account it names) in that account's next heartbeat load
 * (ChatPanel.onMessages). Country page: each account leads a country of its own name (as the core's
 * country header says); the stand-in keeps no corps, alliances, war reports or country being founded,
 * so the army tab's corps (5168), the allies tab (5156), the trends tab's war reports and events
 * (5164) and the founding record of the change of country (5186) answer with what there is: none.
 * Rankings (4464-4470): the accounts, lords by their coin, generals by their food, countries by their
 * members and corps by coin and food together.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToLongFunction;

final class Social {
    private Social() {
    }

    /** A mail in a box: kind 32 received, 33 sent; party is the sender of a received mail, the receiver of a sent one. */
    static final class Mail {
        final long id;
        final int kind;
        final String party;
        final String title;
        final String body;
        final long time = System.currentTimeMillis();
        boolean read;

        Mail(long id, int kind, String party, String title, String body) {
            this.id = id;
            this.kind = kind;
            this.party = party;
            this.title = title;
            this.body = body;
        }
    }

    /** A chat line: its channel flag, text, sender, city (city channel) and whether the receiver sent it. */
    record Line(short channel, String text, long senderId, String sender, long city, boolean own) {
    }

    static long nextMail = 1;

    /** Accounts ranked by each rankings tab: lords by coin, generals by food, countries by members, corps by coin and food. */
    static final List<ToLongFunction<Account>> RANKED_BY = List.of(a -> a.resources()[0], a -> a.resources()[1],
            a -> 1, a -> a.resources()[0] + a.resources()[1]);

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        switch (type) {
            case 4376: { // a mail sent: byte kind, UTF receiver, UTF title, UTF body
                in.readByte();
                String to = in.readUTF();
                String title = in.readUTF();
                String body = in.readUTF();
                Account receiver = server.accounts.get(to);
                if (receiver == null) {
                    return GameServerStub.build(o -> {
                        o.writeByte(1);
                        o.writeUTF("no role named " + to);
                    });
                }
                Mail got = new Mail(nextMail++, 32, a.name, title, body);
                receiver.inbox.add(0, got);
                receiver.newMail.add(0, got);
                receiver.loadPending = true;
                Mail sent = new Mail(nextMail++, 33, to, title, body);
                sent.read = true;
                a.sent.add(0, sent);
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeUTF("mail sent to " + to);
                    mails(o, List.of(sent));
                });
            }
            case 4378: // the sent box
                return GameServerStub.build(o -> mails(o, a.sent));
            case 4372: { // a mail's body: long id
                long id = in.readLong();
                Mail m = find(a, id);
                return GameServerStub.build(o -> {
                    o.writeByte(m == null ? 1 : 0);
                    if (m != null) {
                        m.read = true;
                        o.writeLong(id);
                        o.writeUTF(m.body);
                    }
                });
            }
            case 4374: { // delete (0) or mark read (1): byte action, byte box (-1 one received, 0 one sent, 6 all received, 7 all sent), long id
                int action = in.readByte();
                int box = in.readByte();
                long id = in.readLong();
                List<Mail> mails = box == 0 || box == 7 ? a.sent : a.inbox;
                List<Mail> hit = new ArrayList<>();
                for (Mail m : mails) {
                    if (box == 6 || box == 7 || box <= 0 && m.id == id) {
                        hit.add(m);
                    }
                }
                if (action == 0) {
                    mails.removeAll(hit);
                    a.newMail.removeAll(hit);
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeByte(box);
                    o.writeByte(action);
                    if (action == 0) {
                        mails(o, mails);
                        return;
                    }
                    o.writeByte(hit.size());
                    for (Mail m : hit) {
                        m.read = true;
                        o.writeLong(m.id);
                    }
                });
            }
            case 4370: { // a chat line: short channel, byte 1 and UTF receiver or byte 0 and long city, UTF text
                short channel = in.readShort();
                String to = in.readByte() == 1 ? in.readUTF() : null;
                long city = to == null ? in.readLong() : -1;
                String text = in.readUTF();
                Account receiver = to == null ? null : server.accounts.get(to);
                if (to != null && receiver == null) {
                    return GameServerStub.build(o -> {
                        o.writeByte(1); // the client has no status for it: its send fails when it times out
                        o.writeUTF("");
                    });
                }
                for (Account other : server.accounts.values()) {
                    if (other != a && (receiver == null || other == receiver)) {
                        other.chat.add(new Line(channel, text, a.roleId(), a.name, city, false));
                        other.loadPending = true;
                    }
                }
                // the sender's own line names the receiver of a private line
                Line own = new Line(channel, text, a.roleId(), to == null ? a.name : to, city, true);
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeUTF("");
                    lines(o, List.of(own));
                });
            }
            case 4464:
            case 4466:
            case 4468:
            case 4470: { // a rankings tab: short n, then per account long id, UTF name, UTF group, long value
                ToLongFunction<Account> value = RANKED_BY.get((type - 4464) / 2);
                List<Account> ranked = new ArrayList<>(server.accounts.values());
                ranked.removeIf(r -> r.password == null);
                ranked.sort(Comparator.comparingLong(value).reversed().thenComparing(r -> r.name));
                return GameServerStub.build(o -> {
                    o.writeShort(ranked.size());
                    for (Account r : ranked) {
                        o.writeLong(r.roleId());
                        o.writeUTF(r.name);
                        o.writeUTF(r.name); // its country, of its own name
                        o.writeLong(value.applyAsLong(r));
                    }
                });
            }
            case 5168: { // the army tab's corps: byte list, short page -> none
                int list = in.readByte();
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeByte(list);
                    o.writeShort(1); // pages, page
                    o.writeShort(1);
                    o.writeByte(0);
                });
            }
            case 5156: // the allies of the account's country -> none
                return GameServerStub.build(o -> {
                    o.writeShort(1); // pages, page
                    o.writeShort(1);
                    o.writeByte(0);
                });
            case 5164: { // the trends tab: byte tab (0 war reports, 1 events), short page -> none
                int tab = in.readByte();
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeByte(tab);
                    o.writeShort(1); // pages, page
                    o.writeShort(1);
                    o.writeByte(0);
                });
            }
            case 5186: // the change of country asks for the founding record of a role's country -> none
                return GameServerStub.build(o -> o.writeByte(1));
            default:
                return null;
        }
    }

    static Mail find(Account a, long id) {
        for (List<Mail> box : List.of(a.inbox, a.sent)) {
            for (Mail m : box) {
                if (m.id == id) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Mail rows as MailPanel.loadList reads them; its screens show the first text as the sender (or receiver), the second as the title. */
    static void mails(DataOutputStream o, List<Mail> mails) throws IOException {
        o.writeByte(mails.size());
        for (Mail m : mails) {
            o.writeLong(m.id);
            o.writeByte(m.kind);
            o.writeUTF(m.party);
            o.writeUTF(m.title);
            o.writeLong(m.time);
            o.writeByte(m.read ? 1 : 0);
        }
    }

    /** Chat lines as ChatPanel.onMessages reads them (a city line with its city). */
    static void lines(DataOutputStream o, List<Line> lines) throws IOException {
        o.writeByte(lines.size());
        for (Line l : lines) {
            o.writeShort(l.channel());
            o.writeUTF(l.text());
            o.writeByte(l.own() ? 0 : 1);
            o.writeLong(l.senderId());
            o.writeByte(0); // vip
            o.writeUTF(l.sender());
            if (l.channel() == 4) {
                o.writeLong(l.city());
            }
        }
    }

    /** The heartbeat load's chat lines (ChatPanel.onMessages): those sent to the account since its last load. */
    static void chatLoad(DataOutputStream o, Account a) throws IOException {
        lines(o, a.chat);
        a.chat.clear();
    }

    /** The heartbeat load's mail list (MailPanel.loadList): the mails received since the last load, newest first. */
    static void mailLoad(DataOutputStream o, Account a) throws IOException {
        mails(o, a.newMail);
        a.newMail.clear();
    }

    /** The heartbeat load's mail states (MailPanel.refreshStatus). */
    static void mailStatusLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
    }
}
