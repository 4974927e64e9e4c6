/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: mail, chat, the country page and rankings.
 * Mail: a mail sent (4376) to an account, the sender's own included, lands in that account's inbox
 * and reaches its client in the next heartbeat load (MailPanel.loadList); the sender's sent box keeps
 * a copy (the send's reply, and the sent list 4378). A mail is read (4372: its body, or a report's record; it is then read)
 * and mails are deleted or marked read one or a whole box at a time (4374: the box's list, or the ids
 * marked). The write page's contacts (6154) and friends (6144, kind 0) are the accounts mailed or chatted with privately, either way.
 * A fight that the stand-in settles (a challenge level, a march's fight at its bandit camp) leaves its report in the account's inbox, a
 * mail of kind 16 from the foe whose body is the report's lines; the report view asks for its record (4372: MailPanel.readPageRecord's kind-16
 * block), for its result (4383: its sides and who won) and for its lines a page at a time (4381). Chat: a line sent (4370) is echoed to its sender in the reply and reaches every other
 * account (a private line only the account it names) in that account's next heartbeat load
 * (ChatPanel.onMessages); a world line takes one item 9 (the reply brings the bag with what is left), and with none it is refused (-2, the chat's shortage dialog); a role's record (4384, by id or name: the private chat's lookup of the name
 * it is given, the info tab's king row) is the account's, or none for a role that is no account (a lord made on first sight). A role's achievements of a rank
 * (4480, the player page's achievements list, another's or the account's own) are none, as the stand-in keeps no achievements. Countries: each account leads a country of its own name (as the core's
 * country header says) until it changes country: the change (its founding record 5186: none, as the
 * stand-in founds no countries; the list of countries 5158; a country's record 4106; the choice 4107,
 * answered with the new country's header, or from the record's "2" 4104, answered with its id and header too) puts it in the chosen leader's country, whose events (the
 * trends tab's, 5164) tell of it. A country's leader has the king's duty, its lords the citizen's (duty: ids of the table of ids and
 * texts, with the texts that the page compares); the lords ranked (5126), the country's techs raised by its king from its free points (5128),
 * its info page's text (25218), the treasury's allotment tip for a lord (5149), the king's abdication to a lord of it (5167: the heir leads
 * the country after HANDOVER_MS, or at once when the king leaves, 5165; a citizen leaving leads its own again; the member control that the client
 * sends after the leave, 5120, is done for the account itself out of any other's country, an invitation refused); no alliance applications
 * (5162). An account may found one corps (5170) while in none, of which it is the leader; the army tab lists the corps
 * founded by the run's accounts to join (5168: each with its country, members and leader), a role in no corps asks to join one (5178,
 * action 0), and by the corps' join mode, which its leader sets (5138, answered with the mode kept; any other role is refused), is a member at
 * once (0, the reply bringing the corps' record), is refused (2), or, as a new corps has it (1), lands in the corps' join list (5136, with
 * the mode), where its leader approves or refuses it or all (5140, answered with the list left); one approved is a member, on its members page (5174) and in its count, and the leader leaving
 * disbands it (5178, action 3: its members and those who asked are free again; a member leaving leaves it). Its leader kicks a member out of
 * it (5178, action 2) and points a member as a vice or removes one (5, 6: the duties' deputies, as many as their seats; a vice's row on the
 * members page is marked so, the corps' record counts them), each answered with the corps' record; another's, or one on a role not its
 * member or on itself, is refused. The stand-in keeps no
 * alliances or war reports, so the allies (5156) and the war reports list none. The corps' pages: its founder has 100 corps coin; the corps
 * shop (25209) lists its goods (scriptItem.sc items, each with its price in corps coin, the corps level it needs and how many are left of
 * what it sells until its refresh, free hourly, else for corps coin) and sells them (25208) into the bag while the coin pays, to a member too
 * (its own corps coin, its caravans'); the escort
 * (25203) has the day as its window, three tokens a day for a corps member, the soldiers that may escort with the troops a general needs
 * to, the tokens' refill price, and on its second tab the account's caravans on the road; its info (25205) is a text of those, and the
 * account's caravans to send (25204) are one of each kind with its reward in coin and corps coin, a new lot once the free refresh's time has
 * come (then an hour on), else for gold. A caravan sent (25206) with the account's generals at home spends a token, leaves the list and goes
 * out with the generals' troops as a march (kind 102, Expedition's), on the road until it arrives, when its reward in coin and corps coin is
 * the account's (Expedition.settle hands the arrival here) and its generals turn back; the escort's first tab lists the other
 * accounts' caravans on the road, which a march guards (kind 16) or robs (17: a fight on meeting it, a won one taking half its reward left); refused with no token left, a caravan not in the list or
 * no general. The tokens' refill (25207) puts them back to their most for its price in gold, refused short of gold or when they are full. The
 * corps' notice and manifesto (5182) are its leader's to edit and its record gives them; the corps' record (5172) is given for the account's own corps, another existing corps' in the reader's other shape, refused for an id of no corps; the
 * manage tab lists the corps' duties with their seats, the leader's held by the founder (5142), those who asked to join (5136) and the vagrants, the lords of the account's country in no corps (5146). Rankings (4464-4470): the
 * accounts, lords by their coin, generals by their food, countries by their members; the corps (4470) by their members' coin and
 * food together.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.ToLongFunction;

final class Social {
    private Social() {
    }

    /** A mail in a box: kind 32 received, 33 sent, 16 a battle report (its body its lines); party is the sender of a received mail, the receiver of a sent one, the foe of a report. */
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

    /** An event of a country: when, and what. */
    record Event(long time, String text) {
    }

    /** A chat line: its channel flag, text, sender, city (city channel) and whether the receiver sent it. */
    record Line(short channel, String text, long senderId, String sender, long city, boolean own) {
    }

    static long nextMail = 1;
    /** the world channel's flag (ChatPanel.channelFlags), and the item that each of its lines takes */
    static final short WORLD = 2;
    static final int WORLD_ITEM = 9;
    /** the members a corps may have */
    static final int CORPS_MEMBERS = 10;
    /** the corps coin a founder starts with, the corps shop's goods (slot, scriptItem.sc item, price in corps coin, corps level, most sold until a refresh), a refresh's cost (of the goods in corps coin, of the escort's caravans in gold) and its free time */
    static final int CORPS_COIN = 100;
    static final int[][] CORPS_GOODS = { { 0, 1, 30, 1, 5 }, { 1, 2, 80, 1, 2 }, { 2, 1, 20, 3, 9 } };
    static final int REFRESH_COST = 10;
    static final long REFRESH_MS = 3600000;
    /** the escort's caravan kinds, a kind's reward in coin and in corps coin per its rank, the escorts (tokens) a day, the troops a general needs to escort, their refill's price in gold, a caravan's way, and its march's kind (the picker's, ExpeditionPage's 102) */
    static final String[] ESCORTS = { "Silk", "Tea" };
    static final int ESCORT_REWARD = 200;
    static final int ESCORT_COIN = 20;
    static final int ESCORT_TOKENS = 3;
    static final int ESCORT_TROOPS = 10;
    static final int ESCORT_REFILL = 5;
    static final long ESCORT_MS = 120000;
    static final int ESCORT = 102;
    /** the marches on another account's caravan (EscortPanel.openEscortDialog's modes): to guard it, or to rob it of half its reward left */
    static final int GUARD = 16, ROB = 17;
    /** the corps' duties and their seats */
    static final String[] DUTIES = { "Leader", "Deputy", "Guard" };
    static final int[] DUTY_SEATS = { 1, 2, 4 };

    /** the country duties' ids in the table of ids and texts (the king's, a citizen's), and their texts, those the country page compares (TextLoader 330, 435) */
    static final short KING = 1, CITIZEN = 2;
    static final String[] DUTY_TEXTS = { "di_\u56fd\u738b", "di_\u56fd\u6c11" };

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        handover(server, leader(server, a)); // a handover of the account's country whose time is up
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
                a.contacts.add(to);
                receiver.contacts.add(a.name);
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
            case 6154: // the write page's contacts (MailPanel.onContactList): byte 0 -> byte n, per account mailed or chatted with its role id, name, level, type, state, note (its country)
                return GameServerStub.build(o -> {
                    o.writeByte(a.contacts.size());
                    for (String name : a.contacts) {
                        Account c = server.account(name);
                        o.writeLong(c.roleId());
                        o.writeUTF(name);
                        o.writeShort(1); // the role's level (base info)
                        o.writeByte(0);
                        o.writeByte(0);
                        o.writeUTF(country(c));
                    }
                });
            case 6144: { // a relation list (ClanManaFlow.applyServerData, ScenarioTable.load): byte kind; kind 0, the friends that the write page's picker lists: the accounts mailed or chatted with, each its role id, name, level, type, subtype, alt name
                if (in.readByte() != 0) {
                    return null; // the relations screen's other lists: nothing starts that screen
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeShort(a.contacts.size());
                    for (String name : a.contacts) {
                        Account c = server.account(name);
                        o.writeLong(c.roleId());
                        o.writeUTF(name);
                        o.writeShort(1);
                        o.writeByte(0);
                        o.writeByte(0);
                        o.writeUTF(country(c));
                    }
                });
            }
            case 4381: { // a battle report's lines (its course): long mail id, short page
                Mail m = find(a, in.readLong());
                int page = in.readShort();
                return m == null || m.kind != REPORT ? new byte[] { -1 } : GameServerStub.build(o -> Battles.reportPage(o, m.id, lines(m), page));
            }
            case 4383: { // a battle report's result (MailPanel.onMailContent): long mail id -> its sides and its result
                Mail m = find(a, in.readLong());
                return GameServerStub.build(o -> {
                    o.writeByte(m == null || m.kind != REPORT ? 1 : 0);
                    if (m != null && m.kind == REPORT) {
                        List<String> lines = lines(m);
                        o.writeLong(m.id);
                        o.writeUTF(lines.get(0) + "\n" + lines.get(1) + "\n" + lines.get(lines.size() - 1));
                    }
                });
            }
            case 4378: // the sent box
                return GameServerStub.build(o -> mails(o, a.sent));
            case 4372: { // a mail read (MailPanel.readPageRecord): long id -> its box, the id, and a mail's body or a battle report's kind, name, result, sides and spoils
                long id = in.readLong();
                Mail m = find(a, id);
                return GameServerStub.build(o -> {
                    o.writeByte(m != null && a.sent.contains(m) ? 1 : 0);
                    o.writeLong(m == null ? -1 : id);
                    if (m == null) {
                        return;
                    }
                    m.read = true;
                    if (m.kind != REPORT) {
                        o.writeUTF(m.body);
                        o.writeBoolean(false);
                        return;
                    }
                    List<String> lines = lines(m);
                    o.writeByte(0);
                    o.writeUTF(m.party);
                    o.writeUTF(lines.get(lines.size() - 1).equals("Won") ? "\u6211\u519b\u80dc\u5229!" : "\u6211\u519b\u5931\u8d25!"); // our side won, or lost
                    o.writeByte(1); // the attackers' line, the defenders' line
                    o.writeUTF(lines.get(0));
                    o.writeByte(1);
                    o.writeUTF(lines.get(1));
                    o.writeInt(0); // no places of either side
                    o.writeInt(0);
                    o.writeUTF(""); // no spoils
                    o.writeByte(0);
                    o.writeBoolean(false);
                });
            }
            case 4374: { // delete (0) or mark read (1): byte action, byte box (-1 one received, 0 one sent, 1 or 6 all received, 7 all sent), long id
                int action = in.readByte();
                int box = in.readByte();
                long id = in.readLong();
                List<Mail> mails = box == 0 || box == 7 ? a.sent : a.inbox;
                List<Mail> hit = new ArrayList<>();
                for (Mail m : mails) {
                    if (box == 1 || box == 6 || box == 7 || box <= 0 && m.id == id) {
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
                boolean world = channel == WORLD;
                if (to != null && receiver == null || world && !a.items.containsKey(WORLD_ITEM)) {
                    return GameServerStub.build(o -> {
                        o.writeByte(world ? -2 : 1); // -2: no item for the world line (the shortage dialog); 1 the client has no status for: its send fails when it times out
                        o.writeUTF("");
                    });
                }
                if (receiver != null) {
                    a.contacts.add(to);
                    receiver.contacts.add(a.name);
                }
                if (world) { // a world line takes one item 9
                    a.items.computeIfPresent(WORLD_ITEM, (item, n) -> n > 1 ? n - 1 : null);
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
                    if (world) {
                        Trade.bag(server, o, a); // the items left
                    }
                });
            }
            case 4464:
            case 4466:
            case 4468:
            case 4470: { // a rankings tab: short n, then per account (the corps tab: per corps, by its founder) long id, UTF name, UTF group, long value
                // lords by coin, generals by food, countries by the members of the account's country, corps by their members' coin and food
                List<ToLongFunction<Account>> rankedBy = List.of(r -> r.resources()[0], r -> r.resources()[1],
                        r -> members(server, country(r)), r -> corpsMembers(r).stream().mapToLong(m -> m.resources()[0] + m.resources()[1]).sum());
                ToLongFunction<Account> value = rankedBy.get((type - 4464) / 2);
                List<Account> ranked = new ArrayList<>(server.accounts.values());
                ranked.removeIf(r -> r.password == null || type == 4470 && r.corps == null);
                ranked.sort(Comparator.comparingLong(value).reversed().thenComparing(r -> r.name));
                return GameServerStub.build(o -> {
                    o.writeShort(ranked.size());
                    for (Account r : ranked) {
                        o.writeLong(r.roleId()); // a corps' id is its founder's
                        o.writeUTF(type == 4470 ? r.corps : r.name);
                        o.writeUTF(country(r)); // its country, of its leader's name
                        o.writeLong(value.applyAsLong(r));
                    }
                });
            }
            case 5168: { // the army tab's corps to join: byte list, short page -> the corps of the run's accounts, by name
                int list = in.readByte();
                int page = in.readShort();
                List<Account> founders = new ArrayList<>();
                for (Account f : server.accounts.values()) {
                    if (f.corps != null) {
                        founders.add(f);
                    }
                }
                founders.sort(Comparator.comparing(f -> f.corps));
                int pages = Math.max(1, (founders.size() + PAGE - 1) / PAGE);
                int p = Math.min(Math.max(page, 1), pages);
                List<Account> rows = founders.subList((p - 1) * PAGE, Math.min(founders.size(), p * PAGE));
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeByte(list);
                    o.writeShort(pages);
                    o.writeShort(p);
                    o.writeByte(rows.size());
                    for (Account f : rows) { // its id, name, country, members and their most, its leader (male, level 1)
                        o.writeLong(f.roleId());
                        o.writeUTF(f.corps);
                        o.writeUTF(country(f));
                        o.writeShort(corpsMembers(f).size());
                        o.writeShort(CORPS_MEMBERS);
                        o.writeUTF(f.roleName == null ? f.name : f.roleName);
                        o.writeByte(1);
                        o.writeByte(1);
                    }
                });
            }
            case 5178: { // a corps member's request (CountryPanel.loadCountryData): long corps id, byte action (0 ask to join, 3 leave: its leader disbands it, 2 kick, 5 point a vice, 6 remove a vice), long, long member, short, short, short
                Account f = byId(server, in.readLong());
                int action = in.readByte();
                in.readLong();
                Account t = byId(server, in.readLong());
                Account led = corpsLeaders.get(a);
                String name = t == null ? "" : t.roleName == null ? t.name : t.roleName;
                String refused;
                if (action == 0) { // by the corps' join mode: in at once (0), on its join list (1), or refused (2)
                    refused = f == null || f.corps == null ? "no such corps" : a.corps != null || led != null ? "already in a corps"
                            : f.joinMode == 2 ? f.corps + " takes no one" : corpsMembers(f).size() >= CORPS_MEMBERS ? f.corps + " is full" : null;
                    if (refused == null) {
                        corpsApplicants.computeIfAbsent(f, k -> new ArrayList<>()).remove(a);
                        if (f.joinMode == 0) {
                            corpsLeaders.put(a, f);
                        } else {
                            corpsApplicants.get(f).add(a);
                        }
                    }
                } else if (action == 3) {
                    refused = a.corps == null && led == null ? "no corps" : null;
                } else if (action == 2 || action == 5 || action == 6) { // the leader's, on a member of its corps other than itself
                    refused = a.corps == null || f != a ? "only the corps' leader does that" : t == a ? "not on the leader itself"
                            : t == null || corpsLeaders.get(t) != a ? "not a member of " + a.corps
                            : action == 5 && vices(a).contains(t) ? name + " is a deputy already" : action == 6 && !vices(a).contains(t) ? name + " is no deputy"
                            : action == 5 && vices(a).size() >= DUTY_SEATS[1] ? "no deputy's seat is free" : null;
                    if (refused == null && action == 5) {
                        vices(a).add(t);
                    } else if (refused == null) { // a kicked member is out of the corps, and no vice
                        vices(a).remove(t);
                        if (action == 2) {
                            corpsLeaders.remove(t);
                        }
                    }
                } else {
                    return null;
                }
                boolean joined = refused == null && action == 0 && f.joinMode == 0;
                String tip = refused != null ? refused : joined ? "joined " + f.corps : action == 0 ? "asked to join " + f.corps
                        : action == 2 ? name + " kicked from " + a.corps : action == 5 ? name + " made a deputy" : action == 6 ? name + " no longer a deputy"
                        : a.corps != null ? a.corps + " disbanded" : "left " + led.corps;
                if (refused == null && action == 3) {
                    if (a.corps != null) { // its members, its vices and those who asked are free again
                        corpsLeaders.values().removeIf(l -> l == a);
                        corpsApplicants.remove(a);
                        corpsVices.remove(a);
                        a.corps = null;
                    } else {
                        vices(led).remove(a);
                    }
                    corpsLeaders.remove(a);
                }
                return GameServerStub.build(o -> {
                    o.writeByte(action);
                    o.writeUTF(tip);
                    o.writeByte(refused == null ? 0 : 1);
                    if (refused == null) { // out of its corps (1), or the corps' record once in it or changed, and no lists
                        o.writeByte(action == 3 ? 1 : 0);
                        if (action != 3) {
                            o.writeBoolean(joined || action != 0);
                            if (joined || action != 0) {
                                corpsRecord(o, f);
                            }
                            o.writeByte(0);
                        }
                    }
                });
            }
            case 5126: { // the country's lords ranked (CountryScreen.selectCountry): long session, byte list (0 by duty, 1 coin, 2 food, 3 gold; 4 the first page of 0), short page
                in.readLong();
                int list = in.readByte() % 4;
                int page = in.readShort();
                List<Account> lords = lords(server, country(a));
                lords.sort(list == 0 ? Comparator.comparingInt((Account m) -> duty(m)).thenComparing(m -> m.name) // the king first
                        : Comparator.comparingLong((Account m) -> -lordValue(m, list)).thenComparing(m -> m.name));
                int pages = Math.max(1, (lords.size() + PAGE - 1) / PAGE);
                int p = Math.min(Math.max(page, 1), pages);
                List<Account> rows = lords.subList((p - 1) * PAGE, Math.min(lords.size(), p * PAGE));
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeByte(list);
                    o.writeShort(pages);
                    o.writeShort(p);
                    o.writeByte(rows.size());
                    for (Account m : rows) { // name, male, level 1, its duty's id (list 0) or its coin, food or gold
                        o.writeUTF(m.roleName == null ? m.name : m.roleName);
                        o.writeByte(1);
                        o.writeByte(1);
                        if (list == 0) {
                            o.writeShort(duty(m));
                        } else {
                            o.writeLong(lordValue(m, list));
                        }
                    }
                });
            }
            case 5128: { // a point added to a tech of the country (AllyPanel.sendPointAdd): byte kind (0 attack, 1 defence, 2 resources), short points -> CountryScreen.handleCountryResult
                int kind = in.readByte();
                int points = in.readShort();
                Account leader = leader(server, a);
                int code = duty(a) != KING ? -2 : kind < 0 || kind > 2 || points <= 0 ? -6 : leader.techs[0] < points ? -3 : 0; // -2 no right, -3 too few points
                if (code == 0) {
                    leader.techs[0] -= points;
                    leader.techs[kind + 1] += points;
                }
                long[] r = a.resources();
                return GameServerStub.build(o -> {
                    o.writeByte(code);
                    o.writeLong(r[0]); // coin, food, gold, then the country's data
                    o.writeLong(r[1]);
                    o.writeLong(a.gold);
                    o.writeByte(0);
                    countryData(o, leader);
                });
            }
            case 5149: { // the treasury's allotment to a lord (CountryPage.requestAssign): UTF name -> ActionDispatcher.assignTarget: byte, its text
                String name = in.readUTF();
                Account m = lords(server, country(a)).stream().filter(l -> name.equals(l.roleName == null ? l.name : l.roleName)).findFirst().orElse(null);
                String text = duty(a) != KING ? "only the king allots" : m == null ? name + " is not of " + country(a) + "'s country"
                        : name + ": " + m.resources()[0] + " coin, " + m.resources()[1] + " food; the treasury 0 coin, 0 food";
                return GameServerStub.build(o -> {
                    o.writeByte(duty(a) == KING && m != null ? 0 : 1);
                    o.writeUTF(text);
                });
            }
            case 5167: { // the king hands its country to a lord of it (CountryScene.requestAbdicate): UTF name -> onTitleCancelResponse: int result, the handover's text, the time left
                String name = in.readUTF();
                Account heir = lords(server, a.name).stream().filter(l -> l != a && name.equals(l.roleName == null ? l.name : l.roleName)).findFirst().orElse(null);
                boolean done = duty(a) == KING && heir != null;
                if (done) { // the heir leads it once the time is up (settle), or at once when the king leaves (5165)
                    a.heir = heir.name;
                    a.handoverAt = System.currentTimeMillis() + HANDOVER_MS;
                    a.events.add(0, new Event(System.currentTimeMillis(), a.name + " hands the country to " + heir.name));
                }
                return GameServerStub.build(o -> {
                    o.writeInt(done ? 0 : 1);
                    o.writeUTF(done ? "to " + name : "");
                    o.writeLong(done ? a.handoverAt - System.currentTimeMillis() : 0);
                });
            }
            case 5165: { // leaving the country (AllyPanel.sendQuitCountry): byte 0 -> CountryPage.handleQuitResponse: byte result, text, the role's id; a citizen leads its own again, a king once it has named its heir (who then leads)
                in.readByte();
                String refused = duty(a) == KING && a.heir == null ? "a king names its heir first" : null;
                if (refused == null) {
                    if (a.heir != null) {
                        a.handoverAt = 0;
                        handover(server, a);
                    }
                    Account old = leader(server, a);
                    old.events.add(0, new Event(System.currentTimeMillis(), a.name + " left"));
                    a.country = null;
                    a.loadPending = true;
                }
                return GameServerStub.build(o -> {
                    o.writeByte(refused == null ? 0 : 1);
                    o.writeUTF(refused == null ? "left " + country(a) + "'s country" : refused);
                    o.writeLong(a.roleId());
                });
            }
            case 5120: { // a role's membership of the account's country (ClanManaFlow.sendCountryMemberCtrl, after a leave 5165: the account itself, op 0 out of it): byte 0 and long id or byte 1 and UTF name, byte op -> ClanManaFlow.onInviteResult: byte 0 done; an invitation (op 1) is refused, as the stand-in keeps none
                Account named = in.readByte() == 0 ? byId(server, in.readLong()) : server.accounts.get(in.readUTF());
                boolean out = in.readByte() == 0 && named == a && a.country == null; // it is out of any other's country
                return GameServerStub.build(o -> o.writeByte(out ? 0 : 1));
            }
            case 25218: { // the country's info page (AllyPanel.loadCountryData): byte 0 and long id or byte 1 and UTF name -> CountryUI.initStatus: its text
                if (in.readByte() == 0) {
                    in.readLong();
                } else {
                    in.readUTF();
                }
                Account leader = leader(server, a);
                String text = leader.name + "'s country: king " + leader.name + ", " + members(server, leader.name) + " lords, " + leader.techs[0] + " tech points, attack "
                        + leader.techs[1] + "%, defence " + leader.techs[2] + "%, resources " + leader.techs[3] + "%";
                return GameServerStub.build(o -> o.writeUTF(text));
            }
            case 5182: { // the corps' notice (0) or manifesto (1) edited (AllyPanel.sendCorpNoticeModify): byte kind, UTF text -> CountryPage.handleNoticeModifyResponse; only its leader edits them
                int kind = in.readByte();
                String text = in.readUTF();
                int result = a.corps == null ? -1 : kind != 0 && kind != 1 ? -2 : 0;
                if (result == 0) {
                    a.corpsNotes[kind] = text;
                }
                return GameServerStub.build(o -> {
                    o.writeByte(result);
                    if (result == 0) {
                        o.writeByte(kind);
                        o.writeUTF(text);
                    }
                });
            }
            case 5162: { // the alliance applications, ours (0) or to us (1) (CountryScreen.sendNormalCountryUpdate): byte tab, short page -> CountryPanel.handleDissolveResult: none, as no alliances are kept
                int tab = in.readByte();
                in.readShort();
                return GameServerStub.build(o -> {
                    o.writeByte(tab);
                    o.writeByte(0);
                });
            }
            case 5156: // the allies of the account's country -> none
                return GameServerStub.build(o -> countries(o, a, List.of(), 1));
            case 5158: { // a country list: short page, byte list (0 the countries, 2 those being founded: none)
                int page = in.readShort();
                int list = in.readByte();
                List<Account> leaders = list == 0 ? leaders(server, a) : List.of();
                // its reader is CountryPanel.handleAllyListResult's (the reply type of 5176), not the 5158 reply's
                server.extra((short) -31688, GameServerStub.build(o -> {
                    o.writeByte(list);
                    countries(o, a, leaders, page);
                }));
                return null;
            }
            case 5164: { // the trends tab: byte tab (0 war reports: none, 1 the country's events), short page
                int tab = in.readByte();
                int page = in.readShort();
                List<Event> events = tab == 1 ? leader(server, a).events : List.of();
                int pages = Math.max(1, (events.size() + PAGE - 1) / PAGE);
                int p = Math.min(Math.max(page, 1), pages);
                List<Event> rows = events.subList((p - 1) * PAGE, Math.min(events.size(), p * PAGE));
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeByte(tab);
                    o.writeShort(pages);
                    o.writeShort(p);
                    o.writeByte(rows.size());
                    for (Event e : rows) {
                        o.writeLong(e.time());
                        o.writeUTF(e.text());
                    }
                });
            }
            case 4384: { // a role's record (ClanManaFlow.loadSocialInfo; the private chat's name, the country's king): byte 0 and long id or byte 1 and UTF name
                Account named = in.readByte() == 0 ? byId(server, in.readLong()) : server.accounts.get(in.readUTF());
                Account r = named == null || named.password == null ? null : named; // a lord made on first sight (leaders) is no account: none
                return GameServerStub.build(o -> {
                    o.writeByte(1); // another's record, found (0) or not (1)
                    o.writeByte(r == null ? 1 : 0);
                    if (r != null) { // status 0, id, name, level 1, two kinds, its country and tag, no friends, value, title, corps, times or figures
                        o.writeByte(0);
                        o.writeLong(r.roleId());
                        o.writeUTF(r.name);
                        o.writeShort(1);
                        o.writeShort(0);
                        o.writeUTF(r.country == null ? r.name : r.country);
                        o.write(new byte[2 + 8 + 4 + 2 + 2 + 1 + 8 + 8 + 2 + 3 + 4]);
                    }
                });
            }
            case 4480: { // a role's achievements of a rank (AchievementScreen.sendAchievementList, loadRollGroups): byte rank 1-4, byte, long role (-100 the account's own), UTF name; the tasks page's 4480 (AchieveTask: byte tab, short page) is another layout, not answered
                if (in.available() < 10) {
                    return null;
                }
                int rank = in.readByte();
                in.readByte();
                boolean own = in.readLong() == -100L;
                return GameServerStub.build(o -> { // whose list (the account's own, else another's), no reward pending; no achievements are kept, so none in all, none done, none of the rank
                    o.writeBoolean(own);
                    o.writeBoolean(false);
                    o.writeShort(0);
                    o.writeShort(0);
                    o.writeByte(rank);
                    o.writeShort(0);
                });
            }
            case 4106: { // a country's record: byte 0 and long id (the leader's role) or byte 1 and UTF name, byte kind 1
                Account leader = in.readByte() == 0 ? byId(server, in.readLong()) : server.accounts.get(in.readUTF());
                if (in.readByte() != 1) {
                    return null;
                }
                boolean found = leader != null && leaders(server, a).contains(leader);
                return GameServerStub.build(o -> {
                    o.writeByte(1); // not the role's own header
                    o.writeByte(found ? 0 : 1);
                    o.writeUTF(found ? leader.name : ""); // name, title, notice, king, motto
                    o.writeUTF("");
                    o.writeUTF("");
                    o.writeUTF(found ? leader.name : "");
                    o.writeUTF("");
                    o.writeInt(found ? rank(server, a, leader) : 0); // its place by members, and no second rank
                    o.writeInt(0);
                    o.writeShort(found ? members(server, leader.name) : 0); // members, and no cap beyond them
                    o.writeShort(found ? members(server, leader.name) : 0);
                    o.writeInt(0); // gold, funds
                    o.writeLong(0);
                    o.writeLong(0);
                    o.writeInt(0); // the cost of joining: none
                    o.writeLong(found ? leader.roleId() : -1);
                });
            }
            case 4104: // the change asked from a country's record (its "2"), answered with the new country's id
            case 4107: { // the change of country: long id of the chosen country's leader
                Account leader = byId(server, in.readLong());
                Account old = leader(server, a);
                String result = leader == null || !leaders(server, a).contains(leader) ? "no such country"
                        : leader == old ? "already in " + leader.name + "'s country" : null;
                if (result != null) {
                    return GameServerStub.build(o -> {
                        o.writeByte(1);
                        o.writeUTF(result);
                    });
                }
                long now = System.currentTimeMillis();
                old.events.add(0, new Event(now, a.name + " left"));
                leader.events.add(0, new Event(now, a.name + " joined"));
                a.country = leader == a ? null : leader.name;
                a.loadPending = true; // the new duty comes with the heartbeat's load
                server.extra(GameServerStub.replyType((short) 4106), GameServerStub.countryHeader(leader));
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    if (type == 4104) { // CityMapPanel.onForceDataReceived: the country's id, the leader's role
                        o.writeLong(leader.roleId());
                    } else {
                        o.writeUTF("joined " + leader.name + "'s country");
                    }
                });
            }
            case 5186: // the change of country asks for the founding record of a role's country -> none
                return GameServerStub.build(o -> o.writeByte(1));
            case 5174: { // the corps' members page (CountryPanel.loadArmy), the leader's or a member's: byte list (0 prestige, 1 merit), short page -> its founder, the leader, and the members it took in
                int list = in.readByte();
                Account f = a.corps != null ? a : corpsLeaders.getOrDefault(a, a);
                List<Account> members = corpsMembers(f);
                return GameServerStub.build(o -> {
                    o.writeByte(f.corps == null ? 1 : 0);
                    o.writeShort(1); // its rank and members allowed, as 5170 gives them
                    o.writeShort(CORPS_MEMBERS);
                    o.writeByte(list);
                    o.writeShort(1); // pages, page, rows: name, id, male, level 1, role 0 (leader), 1 (vice) or 2 (member), prestige or merit
                    o.writeShort(1);
                    o.writeByte(members.size());
                    for (Account m : members) {
                        o.writeUTF(m.roleName == null ? m.name : m.roleName);
                        o.writeLong(m.roleId());
                        o.writeByte(1);
                        o.writeByte(1);
                        o.writeByte(m == f ? 0 : vices(f).contains(m) ? 1 : 2);
                        o.writeLong(0);
                    }
                });
            }
            case 5170: { // a corps founded: UTF name -> byte 0, its record (ScriptState.loadTaskInfo) and its members (CountryPanel.loadPoints)
                String name = in.readUTF();
                if (a.corps != null || corpsLeaders.containsKey(a) || name.isEmpty()) {
                    return GameServerStub.build(o -> o.writeByte(-1));
                }
                a.corps = name;
                a.corpsCoin = CORPS_COIN;
                a.joinMode = 1;
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeBoolean(true);
                    corpsRecord(o, a);
                });
            }
            case 5172: { // a corps' record (CountryPage.loadCorpData): long corps id -> the account's own corps' record and member rows, another corps' in the reader's other shape, or a refusal (no such corps)
                Account f = byId(server, in.readLong());
                boolean found = f != null && f.corps != null;
                boolean own = found && (f == a || corpsLeaders.get(a) == f);
                return GameServerStub.build(o -> {
                    o.writeByte(found ? 0 : 1);
                    if (!found) {
                        return;
                    }
                    o.writeBoolean(own);
                    if (own) {
                        corpsRecord(o, f);
                        return;
                    }
                    o.writeLong(f.roleId()); // its id, name, level, leader, members and their most, funds, deputies, guards, two notices
                    o.writeUTF(f.corps);
                    o.writeShort(1);
                    o.writeUTF(f.roleName == null ? f.name : f.roleName);
                    o.writeShort(corpsMembers(f).size());
                    o.writeShort(CORPS_MEMBERS);
                    o.writeLong(0);
                    o.writeShort(vices(f).size());
                    o.writeShort(0);
                    o.writeUTF(f.corpsNotes[0]);
                    o.writeUTF(f.corpsNotes[1]);
                    o.writeByte(f.joinMode); // how roles join it, and whether the account has asked to
                    o.writeByte(corpsApplicants.getOrDefault(f, List.of()).contains(a) ? 1 : 0);
                });
            }
            case 25209: { // the corps shop: byte kind (0 a page, 1 the goods' refresh: free once its time has come, else for corps coin), short page
                int kind = in.readByte();
                in.readShort(); // one page
                long now = System.currentTimeMillis();
                boolean paid = a.corpsRefreshUntil > now;
                String refused = !inCorps(a) ? "no corps" : kind == 1 && paid && a.corpsCoin < REFRESH_COST ? "not enough corps coin" : null;
                if (refused == null && kind == 1) { // the goods in stock again
                    a.corpsCoin -= paid ? REFRESH_COST : 0;
                    a.corpsBought.clear();
                    a.corpsRefreshUntil = now + REFRESH_MS;
                }
                return GameServerStub.build(o -> {
                    o.writeByte(refused == null ? 0 : 1);
                    o.writeUTF(refused == null ? "" : refused);
                    o.writeLong(a.corpsCoin);
                    o.writeLong(a.corpsRefreshUntil);
                    o.writeInt(REFRESH_COST);
                    o.writeShort(1); // page 1 of 1
                    o.writeShort(1);
                    o.writeByte(CORPS_GOODS.length);
                    for (int[] g : CORPS_GOODS) { // slot, item, price, corps level, left of the limit, limit
                        o.writeShort(g[0]);
                        o.writeShort(g[1]);
                        o.writeInt(g[2]);
                        o.writeByte(g[3]);
                        o.writeShort(g[4] - a.corpsBought.getOrDefault(g[0], 0));
                        o.writeShort(g[4]);
                    }
                });
            }
            case 25208: { // a corps shop purchase: short page, short slot, short count -> the goods bought go into the bag
                in.readShort();
                int slot = in.readShort();
                int count = in.readShort();
                int[] g = slot >= 0 && slot < CORPS_GOODS.length ? CORPS_GOODS[slot] : null;
                int left = g == null ? 0 : g[4] - a.corpsBought.getOrDefault(g[0], 0);
                String refused = !inCorps(a) ? "no corps" : g == null ? "no such goods"
                        : count <= 0 || count > left ? "only " + left + " left" : a.corpsCoin < (long) g[2] * count ? "not enough corps coin" : null;
                if (refused == null) {
                    a.corpsCoin -= (long) g[2] * count;
                    a.corpsBought.merge(g[0], count, Integer::sum);
                    a.items.merge(g[1], count, Integer::sum);
                    left -= count;
                }
                int leftNow = left;
                return GameServerStub.build(o -> {
                    o.writeByte(refused == null ? 0 : 1);
                    o.writeUTF(refused == null ? "bought " + count : refused);
                    o.writeShort(refused == null ? slot : -1);
                    o.writeInt(leftNow);
                    o.writeInt(g == null ? 0 : a.items.getOrDefault(g[1], 0));
                    o.writeInt((int) a.corpsCoin);
                });
            }
            case 25203: { // the escort: byte tab, short type (-1 all), short page -> the window, the tokens, and on tab 1 the account's caravans on the road
                int tab = in.readByte();
                int kind = in.readShort();
                int page = in.readShort();
                long now = System.currentTimeMillis();
                Expedition.settle(a, now); // a caravan that has arrived has paid its reward and left the road
                List<Expedition.March> road = (tab == 1 ? onRoad(a) : roads(server, a, now)).stream().filter(m -> kind <= 0 || caravanKind(m) == kind).toList();
                int pages = Math.max(1, (road.size() + PAGE - 1) / PAGE);
                int p = Math.min(Math.max(page, 1), pages);
                List<Expedition.March> rows = road.subList((p - 1) * PAGE, Math.min(road.size(), p * PAGE));
                long start = escortDay(0);
                long end = escortDay(1);
                return GameServerStub.build(o -> {
                    o.writeShort(Fief.SOLDIERS.length); // the soldiers that may escort, each with the troops a general needs to (the picker's, ExpeditionPage.setCaptureBuffers)
                    for (int soldier : Fief.SOLDIERS) {
                        o.writeShort(soldier);
                        o.writeInt(ESCORT_TROOPS);
                    }
                    o.writeShort(ESCORTS.length); // the kinds by name
                    for (int i = 0; i < ESCORTS.length; i++) {
                        o.writeShort(i + 1);
                        o.writeUTF(ESCORTS[i]);
                    }
                    o.writeByte(1); // the day is its window
                    o.writeLong(start);
                    o.writeLong(end);
                    o.writeLong(start);
                    o.writeLong(end);
                    o.writeShort(escortTokens(a)); // tokens left and their most, the gold their refill (25207) costs
                    o.writeShort(ESCORT_TOKENS);
                    o.writeShort(ESCORT_REFILL);
                    o.writeByte(tab);
                    o.writeShort(p);
                    o.writeShort(pages);
                    o.writeShort(rows.size());
                    for (Expedition.March m : rows) { // id, icon, name, picture, reward left, corps coin, owner (id, name, country), set out, arrives, leaves the road (on arrival), no battle, its guards' troops, its robbers'
                        int k = caravanKind(m);
                        Account owner = tab == 1 ? a : caravan(server, m.target, ROB, now).owner;
                        o.writeLong(m.target);
                        o.writeShort(2126);
                        o.writeUTF(m.name);
                        o.writeShort(2126);
                        o.writeInt(ESCORT_REWARD * k - robbed.getOrDefault(m, 0));
                        o.writeInt(ESCORT_COIN * k);
                        o.writeLong(owner.roleId());
                        o.writeUTF(owner.roleName == null ? owner.name : owner.roleName);
                        o.writeUTF(country(owner));
                        o.writeLong(m.start);
                        o.writeLong(m.arrive);
                        o.writeLong(m.arrive);
                        o.writeLong(-1);
                        o.writeShort(defenders(owner, m));
                        o.writeShort(escorts.entrySet().stream().filter(e -> e.getValue().caravan() == m && e.getKey().kind == ROB && e.getKey().back == 0)
                                .mapToInt(e -> Expedition.troops(e.getValue().who(), e.getKey().generals)).sum());
                    }
                });
            }
            case 25205: { // the escort's info (EscortPanel.parseAssignResult): byte 0 -> one text, from the escort's state as 25203 gives it
                in.readByte();
                Expedition.settle(a, System.currentTimeMillis());
                java.time.format.DateTimeFormatter hm = java.time.format.DateTimeFormatter.ofPattern("MM-dd HH:mm").withZone(java.time.ZoneId.systemDefault());
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < ESCORTS.length; i++) {
                    text.append(ESCORTS[i]).append(' ').append(ESCORT_REWARD * (i + 1)).append(" coin\n");
                }
                text.append(escortTokens(a)).append('/').append(ESCORT_TOKENS).append(" tokens\n").append(hm.format(java.time.Instant.ofEpochMilli(escortDay(0))))
                        .append(" - ").append(hm.format(java.time.Instant.ofEpochMilli(escortDay(1)))).append('\n').append(onRoad(a).size()).append(" on the road");
                return GameServerStub.build(o -> o.writeUTF(text.toString()));
            }
            case 25204: { // the account's caravans to send (EscortPanel.parseMyEscortList): byte 0 the list, 1 its free refresh, 2 a refresh for gold
                int mode = in.readByte();
                long now = System.currentTimeMillis();
                long free = escortRefresh.getOrDefault(a, 0L); // the next free refresh: at once, until one is taken
                String refused = !inCorps(a) ? "no corps" : mode == 1 && free > now ? "no free refresh before " + new java.util.Date(free)
                        : mode == 2 && a.gold < REFRESH_COST ? "a refresh takes " + REFRESH_COST + " gold" : null;
                if (refused == null && mode == 1) {
                    escortRefresh.put(a, now + REFRESH_MS);
                } else if (refused == null && mode == 2) {
                    a.gold -= REFRESH_COST;
                }
                if (refused == null && mode != 0) {
                    caravansLeft.remove(a); // a new lot
                }
                return GameServerStub.build(o -> {
                    o.writeInt(refused == null ? 0 : 1);
                    o.writeUTF(refused == null ? "" : refused);
                    if (refused != null) {
                        return;
                    }
                    o.writeInt(mode == 2 ? REFRESH_COST : 0); // the gold it took
                    caravans(o, a);
                });
            }
            case 25206: { // a caravan sent (EscortPanel.sendEscortLockRequest): long caravan, byte count, a long general each -> parseYabiaoList
                long id = in.readLong();
                long[] ids = Expedition.generals(in);
                long now = System.currentTimeMillis();
                Expedition.settle(a, now); // generals back from an earlier march are home again
                List<long[]> left = caravans(a);
                long[] caravan = left.stream().filter(c -> c[0] == id).findFirst().orElse(null);
                boolean generals = ids.length > 0;
                for (long g : ids) {
                    generals &= Expedition.general(a, g) != null && Expedition.marching(a, g) == null;
                }
                String refused = !inCorps(a) ? "no corps" : escortTokens(a) <= 0 ? "no escort token left" : caravan == null ? "no such caravan to send"
                        : !generals ? "pick a general of yours at home" : null;
                Expedition.March m = refused == null ? new Expedition.March(a.nextMarch++, ESCORT, ids, id, ESCORTS[(int) caravan[1] - 1],
                        World.city(a, 0).x(), World.city(a, 0).y(), now, now + ESCORT_MS) : null;
                if (m != null) { // a token spent, the caravan off the list and on the road with the generals' troops
                    tokens.put(a, new long[] { escortDay(0), escortTokens(a) - 1 });
                    left.remove(caravan);
                    for (long g : ids) {
                        Expedition.general(a, g).state = 1;
                    }
                    a.marches.add(m);
                    a.loadPending = true;
                }
                return GameServerStub.build(o -> {
                    o.writeInt(m == null ? 1 : 0);
                    o.writeUTF(m == null ? refused : m.name + " sent");
                    caravans(o, a);
                    if (m != null) {
                        Expedition.scriptData(o, a, now);
                    }
                });
            }
            case 25207: { // the tokens refilled (EscortPanel.requestTokenRefill): byte 0 -> result, text, tokens left, their most, the refill's price
                in.readByte();
                int had = escortTokens(a);
                String refused = !inCorps(a) ? "no corps" : had >= ESCORT_TOKENS ? "the tokens are full"
                        : a.gold < ESCORT_REFILL ? "a refill takes " + ESCORT_REFILL + " gold" : null;
                if (refused == null) {
                    a.gold -= ESCORT_REFILL;
                    tokens.put(a, new long[] { escortDay(0), ESCORT_TOKENS });
                    a.loadPending = true; // the gold left comes with the heartbeat's load
                }
                return GameServerStub.build(o -> {
                    o.writeInt(refused == null ? 0 : 1);
                    o.writeUTF(refused == null ? (ESCORT_TOKENS - had) + " tokens for " + ESCORT_REFILL + " gold" : refused);
                    o.writeShort(escortTokens(a));
                    o.writeShort(ESCORT_TOKENS);
                    o.writeShort(ESCORT_REFILL);
                });
            }
            case 5142: { // the corps' manage tab, its duties: each with its seats and who holds them (the leader, its founder; the deputies, its vices)
                in.readByte();
                List<Account> vices = vices(a);
                return GameServerStub.build(o -> {
                    o.writeByte(a.corps == null ? 1 : 0);
                    if (a.corps == null) {
                        return;
                    }
                    o.writeByte(DUTIES.length);
                    for (int d = 0; d < DUTIES.length; d++) {
                        o.writeUTF(DUTIES[d]);
                        o.writeByte(DUTY_SEATS[d]);
                        o.writeByte(DUTY_SEATS[d]);
                        for (int s = 0; s < DUTY_SEATS[d]; s++) {
                            o.writeShort(d * 10 + s + 1); // the seat, its title
                            o.writeUTF(DUTIES[d] + " " + (s + 1));
                            Account h = d == 0 ? a : d == 1 && s < vices.size() ? vices.get(s) : null;
                            o.writeByte(h != null ? 0 : 1); // held (the leader, a vice) or free
                            if (h != null) {
                                o.writeUTF(h.roleName == null ? h.name : h.roleName);
                                o.writeByte(0);
                            }
                        }
                    }
                });
            }
            case 5136: { // the corps' join list: short page -> those who asked to join
                int page = in.readShort();
                return GameServerStub.build(o -> {
                    o.writeByte(a.corps == null ? 1 : 0);
                    o.writeByte(a.joinMode);
                    joinList(o, a, page);
                });
            }
            case 5138: { // the corps' join mode set (CountryPage.loadJoinSettings): byte mode -> result, the mode kept, a refusal's text; only its leader sets it
                byte mode = in.readByte();
                if (a.corps != null) {
                    a.joinMode = mode;
                }
                Account corps = a.corps != null ? a : corpsLeaders.getOrDefault(a, a);
                return GameServerStub.build(o -> {
                    o.writeByte(a.corps == null ? 1 : 0);
                    o.writeByte(corps.joinMode);
                    o.writeUTF(a.corps == null ? "only the corps' leader sets how roles join" : "");
                });
            }
            case 5140: { // the join list's answer: byte action (0 approve all, 1 refuse all, 2 approve, 3 refuse the one named), byte 0 and long id or byte 1 and UTF name, short page
                int action = in.readByte();
                String named = in.readByte() == 0 ? String.valueOf(in.readLong()) : in.readUTF();
                int page = in.readShort();
                List<Account> asked = corpsApplicants.getOrDefault(a, new ArrayList<>());
                List<Account> hit = new ArrayList<>();
                for (Account m : asked) {
                    if (action <= 1 || (m.roleName == null ? m.name : m.roleName).equals(named)) {
                        hit.add(m);
                    }
                }
                for (Account m : hit) { // approved while the corps has room and the role is in none
                    if ((action == 0 || action == 2) && m.corps == null && !corpsLeaders.containsKey(m) && corpsMembers(a).size() < CORPS_MEMBERS) {
                        corpsLeaders.put(m, a);
                    }
                }
                asked.removeAll(hit);
                return GameServerStub.build(o -> {
                    o.writeByte(a.corps == null ? 1 : 0);
                    o.writeByte(a.corps == null ? 1 : 0);
                    if (a.corps != null) {
                        joinList(o, a, page);
                    }
                });
            }
            case 5146: { // the corps' vagrant list: short page -> the lords of the account's country in no corps
                int page = in.readShort();
                List<Account> vagrants = new ArrayList<>();
                for (Account m : server.accounts.values()) {
                    if (m != a && m.password != null && m.corps == null && !corpsLeaders.containsKey(m) && country(m).equals(country(a))) {
                        vagrants.add(m);
                    }
                }
                vagrants.sort(Comparator.comparing(m -> m.name));
                int pages = Math.max(1, (vagrants.size() + PAGE - 1) / PAGE);
                int p = Math.min(Math.max(page, 1), pages);
                List<Account> rows = vagrants.subList((p - 1) * PAGE, Math.min(vagrants.size(), p * PAGE));
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeShort(pages);
                    o.writeShort(p);
                    o.writeByte(rows.size());
                    for (Account m : rows) {
                        o.writeUTF(m.roleName == null ? m.name : m.roleName);
                        o.writeByte(1); // male
                        o.writeByte(1); // level
                    }
                });
            }
            default:
                return null;
        }
    }

    /** The escort's window: the start of today (0) or of tomorrow (1). */
    static long escortDay(int days) {
        return java.time.LocalDate.now().plusDays(days).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static boolean inCorps(Account a) {
        return a.corps != null || corpsLeaders.containsKey(a);
    }

    /** The escort tokens that a corps member, its leader too, has left today (a day's when none spent today). */
    static int escortTokens(Account a) {
        long[] t = tokens.get(a);
        return !inCorps(a) ? 0 : t == null || t[0] != escortDay(0) ? ESCORT_TOKENS : (int) t[1];
    }

    /** When each account's next free refresh of its caravans comes (none taken: at once). */
    static final Map<Account, Long> escortRefresh = new WeakHashMap<>();
    /** Each account's tokens (the day, the tokens left then), and its caravans to send (id, kind), a lot of one of each kind until one is sent or refreshed. */
    static final Map<Account, long[]> tokens = new WeakHashMap<>();
    static final Map<Account, List<long[]>> caravansLeft = new WeakHashMap<>();
    static long nextCaravan = 1;

    static List<long[]> caravans(Account a) {
        return caravansLeft.computeIfAbsent(a, k -> {
            List<long[]> lot = new ArrayList<>();
            for (int i = 0; i < ESCORTS.length; i++) {
                lot.add(new long[] { nextCaravan++, i + 1 });
            }
            return lot;
        });
    }

    /** The next free refresh and the caravans to send, as parseMyEscortList and parseYabiaoList read them: id, kind, name, icon, reward, corps coin. */
    static void caravans(DataOutputStream o, Account a) throws IOException {
        o.writeLong(escortRefresh.getOrDefault(a, 0L));
        List<long[]> left = caravans(a);
        o.writeShort(left.size());
        for (long[] c : left) {
            int k = (int) c[1];
            o.writeLong(c[0]);
            o.writeShort(k);
            o.writeUTF(ESCORTS[k - 1]);
            o.writeShort(2126);
            o.writeInt(ESCORT_REWARD * k);
            o.writeInt(ESCORT_COIN * k);
        }
    }

    /** The account's caravans on the road: its escort marches not yet arrived. */
    static List<Expedition.March> onRoad(Account a) {
        return a.marches.stream().filter(m -> m.kind == ESCORT && m.back == 0).toList();
    }

    static int caravanKind(Expedition.March m) {
        return List.of(ESCORTS).indexOf(m.name) + 1;
    }

    /** The caravans of other accounts on the road (tab 0), by their owners. */
    static List<Expedition.March> roads(GameServerStub server, Account a, long now) {
        List<Expedition.March> road = new ArrayList<>();
        for (Account b : server.accounts.values()) {
            if (b != a) {
                Expedition.settle(b, now);
                road.addAll(onRoad(b));
            }
        }
        return road;
    }

    /** A caravan on the road as a march's target (Expedition 5408/5410, kind GUARD or ROB): its owner and its march, its troops its defenders'. */
    static final class Caravan extends Expedition.Camp {
        final Account owner;
        final Expedition.March road;
        final int kind;

        Caravan(Account owner, Expedition.March road, int kind) {
            super(road.target, caravanKind(road), road.x, road.y);
            this.owner = owner;
            this.road = road;
            this.kind = kind;
            troops = defenders(owner, road);
        }

        @Override
        String name() {
            return road.name;
        }

        /** a robber meets it halfway along the rest of its road; a guard goes with it to its end */
        long way(long now) {
            return kind == ROB ? (road.arrive - now) / 2 : road.arrive - now;
        }
    }

    /** The caravan of that id on the road, for a march of that kind, or null. */
    static Caravan caravan(GameServerStub server, long id, int kind, long now) {
        for (Account b : server.accounts.values()) {
            Expedition.settle(b, now);
            for (Expedition.March m : onRoad(b)) {
                if (m.target == id) {
                    return new Caravan(b, m, kind);
                }
            }
        }
        return null;
    }

    /** The marches on caravans (a guard's or a robber's march -> its account, the caravan's owner and its march), and the coin robbed from each caravan. */
    record Escort(Account who, Account owner, Expedition.March caravan) {
    }

    static final Map<Expedition.March, Escort> escorts = new WeakHashMap<>();
    static final Map<Expedition.March, Integer> robbed = new WeakHashMap<>();

    /** A caravan's defenders: its generals' troops and its guards' on their way. */
    static int defenders(Account owner, Expedition.March caravan) {
        return Expedition.troops(owner, caravan.generals) + escorts.entrySet().stream().filter(e -> e.getValue().caravan() == caravan && e.getKey().kind == GUARD && e.getKey().back == 0)
                .mapToInt(e -> Expedition.troops(e.getValue().who(), e.getKey().generals)).sum();
    }

    /** A march set out to guard or rob a caravan: a token spent. */
    static void escortSet(Account a, Expedition.March m, Caravan c) {
        tokens.put(a, new long[] { escortDay(0), escortTokens(a) - 1 });
        escorts.put(m, new Escort(a, c.owner, c.road));
    }

    /**
     * A march at the caravan (Expedition.settle): a guard's, with it at its end, turns back; a robber's fights its defenders (the larger wins,
     * each side losing half the smaller's troops, the generals' armies in their share), a won fight taking half the reward left, its report
     * left in both accounts' mails; it turns back.
     */
    static void escortMet(Account a, Expedition.March m, long now) {
        Escort e = escorts.get(m);
        m.back = m.arrive + (m.arrive - m.start);
        a.loadPending = true;
        if (m.kind != ROB || e == null || e.caravan().back != 0) {
            return;
        }
        Expedition.March caravan = e.caravan();
        List<Object[]> defenders = new ArrayList<>(); // each side's armies: account and generals
        defenders.add(new Object[] { e.owner(), caravan.generals });
        escorts.forEach((g, ge) -> {
            if (ge.caravan() == caravan && g.kind == GUARD && g.back == 0) {
                defenders.add(new Object[] { ge.who(), g.generals });
            }
        });
        int troops = Expedition.troops(a, m.generals);
        int foes = defenders(e.owner(), caravan);
        int lost = Math.min(troops, foes) / 2;
        m.result = troops > foes ? 1 : 2;
        StringBuilder attackers = new StringBuilder("Attackers:");
        for (long id : m.generals) {
            attackers.append(' ').append(Expedition.general(a, id).name).append('(').append(a.armies.getOrDefault(id, new int[2])[1]).append(')');
        }
        int take = m.result == 1 ? (ESCORT_REWARD * caravanKind(caravan) - robbed.getOrDefault(caravan, 0)) / 2 : 0;
        List<String> lines = new ArrayList<>(List.of(attackers.toString(), "Defenders: " + Generals.roleName(e.owner()) + "'s " + caravan.name + "(" + foes + ")",
                "Attackers lose " + lost, "Defenders lose " + lost, "Robbed " + take + " coin", m.result == 1 ? "Won" : "Lost"));
        report(a, caravan.name, lines);
        lines.set(lines.size() - 1, m.result == 1 ? "Lost" : "Won");
        report(e.owner(), Generals.roleName(a), lines);
        defenders.add(new Object[] { a, m.generals });
        losses(defenders, a, troops, foes, lost);
        robbed.merge(caravan, take, Integer::sum);
        a.resources()[0] += take;
    }

    /** A fight's losses, in each army's share of its side's troops: the sides' accounts and generals, a's the attackers' troops, the others' the foes'. */
    static void losses(List<Object[]> sides, Account a, int troops, int foes, int lost) {
        for (Object[] side : sides) {
            Account b = (Account) side[0];
            Trade.losses(b, (long[]) side[1], lost, b == a ? troops : foes);
            b.loadPending = true;
        }
    }

    /** A caravan's arrival (Expedition.settle), after the robbers met on its way: its reward left in coin and its corps coin are the account's, and its generals turn back. */
    static void escortArrived(Account a, Expedition.March m) {
        for (Map.Entry<Expedition.March, Escort> r : new ArrayList<>(escorts.entrySet())) {
            if (r.getValue().caravan() == m && r.getKey().kind == ROB && r.getKey().back == 0 && r.getKey().arrive <= m.arrive) {
                escortMet(r.getValue().who(), r.getKey(), r.getKey().arrive);
            }
        }
        int k = caravanKind(m);
        a.resources()[0] += ESCORT_REWARD * k - robbed.getOrDefault(m, 0);
        a.corpsCoin += ESCORT_COIN * k;
        m.result = 1;
        m.back = m.arrive + (m.arrive - m.start);
        a.loadPending = true;
    }

    /** The corps' members beyond their founders (a member -> its corps' founder), and those who asked to join (a founder -> them, in order). */
    static final Map<Account, Account> corpsLeaders = new WeakHashMap<>();
    static final Map<Account, List<Account>> corpsApplicants = new WeakHashMap<>();
    /** The vices of each corps (a founder -> the members it pointed, in order). */
    static final Map<Account, List<Account>> corpsVices = new WeakHashMap<>();

    static List<Account> vices(Account founder) {
        return corpsVices.computeIfAbsent(founder, k -> new ArrayList<>());
    }

    /** The members of the corps the account founded: it, then those it took in. */
    static List<Account> corpsMembers(Account founder) {
        List<Account> members = new ArrayList<>(List.of(founder));
        for (Map.Entry<Account, Account> e : corpsLeaders.entrySet()) {
            if (e.getValue() == founder) {
                members.add(e.getKey());
            }
        }
        return members;
    }

    /** The corps' record (ScriptState.loadTaskInfo) and its member rows (CountryPanel.loadPoints), as its founding and a role joining it get them. */
    static void corpsRecord(DataOutputStream o, Account founder) throws IOException {
        String leader = founder.roleName == null ? founder.name : founder.roleName;
        List<Account> members = corpsMembers(founder);
        o.writeLong(founder.roleId()); // the corps' id
        o.writeUTF(founder.corps);
        o.writeShort(1); // level, experience and the next level's
        o.writeInt(0);
        o.writeInt(100);
        o.writeShort(1); // rank, members allowed, its funds, members, deputies, guards
        o.writeShort(CORPS_MEMBERS);
        o.writeLong(0);
        o.writeShort(members.size());
        o.writeShort(vices(founder).size());
        o.writeShort(0);
        o.writeUTF(founder.corpsNotes[0]); // its two notices (5182) and its leader
        o.writeUTF(founder.corpsNotes[1]);
        o.writeUTF(leader);
        o.writeByte(CORPS_MEMBERS); // the member rows: the founder, then those it took in
        o.writeByte(members.size());
        for (Account m : members) {
            o.writeUTF(m.roleName == null ? m.name : m.roleName);
            o.writeLong(m.roleId());
            o.writeByte(1); // male
            o.writeByte(1); // level, merit, prestige
            o.writeLong(0);
            o.writeLong(0);
        }
    }

    /** A page of the join list as CountryPage.loadRecruitList reads it: the page, the pages, then each who asked by name, male, level 1. */
    static void joinList(DataOutputStream o, Account founder, int page) throws IOException {
        List<Account> asked = corpsApplicants.getOrDefault(founder, List.of());
        int pages = Math.max(1, (asked.size() + PAGE - 1) / PAGE);
        int p = Math.min(Math.max(page, 1), pages);
        List<Account> rows = asked.subList((p - 1) * PAGE, Math.min(asked.size(), p * PAGE));
        o.writeShort(p);
        o.writeShort(pages);
        o.writeByte(rows.size());
        for (Account m : rows) {
            o.writeUTF(m.roleName == null ? m.name : m.roleName);
            o.writeByte(1);
            o.writeByte(1);
        }
    }

    /** The name of the leader of the account's country. */
    static String country(Account a) {
        return a.country == null ? a.name : a.country;
    }

    /** A country's data as ActionDispatcher.applyRoleData reads it: tech level, its points and the next level's, cost, the treasury's coin and food, the free tech points and the three techs (attack, defence, resources, in %). */
    static void countryData(DataOutputStream o, Account leader) throws IOException {
        o.writeInt(1);
        o.writeLong(0);
        o.writeLong(100);
        o.writeInt(0);
        o.writeLong(0);
        o.writeLong(0);
        for (short t : leader.techs) {
            o.writeShort(t);
        }
    }

    /** the free tech points that a country starts with */
    static final short TECH_POINTS = 3;

    /** The lords of a country: its leader and the accounts in it, as members counts them. */
    static List<Account> lords(GameServerStub server, String country) {
        List<Account> lords = new ArrayList<>();
        for (Account m : server.accounts.values()) {
            if ((m.password != null || m.name.equals(country)) && country(m).equals(country)) {
                lords.add(m);
            }
        }
        return lords;
    }

    /** A lord's value on a ranking list: 1 its coin, 2 its food, 3 its gold. */
    static long lordValue(Account m, int list) {
        return list == 3 ? m.gold : m.resources()[list - 1];
    }

    /** how long a king's handover (5167) takes */
    static final long HANDOVER_MS = 600000;

    /** A king's handover once its time is up: its heir leads the country, with its techs, its lords (the old king too) in the heir's. */
    static void handover(GameServerStub server, Account king) {
        if (king.heir == null || king.handoverAt > System.currentTimeMillis()) {
            return;
        }
        Account heir = server.account(king.heir);
        for (Account m : lords(server, king.name)) {
            m.country = m == heir ? null : heir.name;
            m.loadPending = true; // the new duties come with the heartbeat's load
        }
        System.arraycopy(king.techs, 0, heir.techs, 0, king.techs.length);
        heir.events.add(0, new Event(System.currentTimeMillis(), heir.name + " is king"));
        king.heir = null;
    }

    /** The account's duty in its country: the king leads its own, a citizen is in another's. */
    static short duty(Account a) {
        return a.country == null ? KING : CITIZEN;
    }

    static Account leader(GameServerStub server, Account a) {
        return server.account(country(a));
    }

    static Account byId(GameServerStub server, long roleId) {
        for (Account c : server.accounts.values()) {
            if (c.roleId() == roleId) {
                return c;
            }
        }
        return null;
    }

    /** The members of a country: the accounts in it, and its leader. */
    static int members(GameServerStub server, String country) {
        int n = 0;
        for (Account m : server.accounts.values()) {
            if ((m.password != null || m.name.equals(country)) && country(m).equals(country)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The leaders of the countries the account sees, by name: the accounts that lead their own, and
     * the other lords of its world's cities (World), whose accounts the stand-in makes on first sight.
     */
    static List<Account> leaders(GameServerStub server, Account a) {
        List<Account> leaders = new ArrayList<>();
        for (World.City c : World.cities(a.name)) {
            if (!c.lord().isEmpty() && !c.lord().equals(a.name)) {
                server.account(c.lord());
            }
        }
        for (Account c : server.accounts.values()) {
            if ((c.password != null || isLord(a, c.name)) && c.country == null) {
                leaders.add(c);
            }
        }
        leaders.sort(Comparator.comparing(c -> c.name));
        return leaders;
    }

    static boolean isLord(Account a, String name) {
        for (World.City c : World.cities(a.name)) {
            if (!name.isEmpty() && c.lord().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** A country's place among the countries by members. */
    static int rank(GameServerStub server, Account a, Account leader) {
        int n = members(server, leader.name);
        int place = 1;
        for (Account c : leaders(server, a)) {
            if (members(server, c.name) > n) {
                place++;
            }
        }
        return place;
    }

    /** countries, events on a page */
    static final int PAGE = 10;

    /** A page of countries as CountryPanel.readCityData reads it: each of its leader's name, led by it, with the cities it holds in the viewer's world. */
    static void countries(DataOutputStream o, Account viewer, List<Account> leaders, int page) throws IOException {
        int pages = Math.max(1, (leaders.size() + PAGE - 1) / PAGE);
        int p = Math.min(Math.max(page, 1), pages);
        List<Account> rows = leaders.subList((p - 1) * PAGE, Math.min(leaders.size(), p * PAGE));
        o.writeShort(p);
        o.writeShort(pages);
        o.writeByte(rows.size());
        for (Account c : rows) {
            o.writeByte(0);
            o.writeLong(c.roleId());
            o.writeUTF(c.name);
            o.writeUTF(c.name.substring(0, 1)); // its tag
            o.writeUTF(c.name); // its king
            o.writeByte(0);
            o.writeShort((int) World.cities(viewer.name).stream().filter(city -> city.lord().equals(c.name)).count());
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

    /** the kind of a battle report's mail */
    static final int REPORT = 16;

    /** Leaves a fight's report in the account's inbox for its next heartbeat load: a mail of kind REPORT from the foe, its lines its body (the last "Won" or "Lost"); its id. */
    static long report(Account a, String foe, List<String> lines) {
        Mail m = new Mail(nextMail++, REPORT, foe, foe + (lines.get(lines.size() - 1).equals("Won") ? ": won" : ": lost"), String.join("\n", lines));
        a.inbox.add(0, m);
        a.newMail.add(0, m);
        a.loadPending = true;
        return m.id;
    }

    static List<String> lines(Mail m) {
        return List.of(m.body.split("\n"));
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

    /** The heartbeat load's mail list (MailPanel.loadList): the mails received since the last load (after a login, the whole inbox: GameServerStub, 4096), newest first. */
    static void mailLoad(DataOutputStream o, Account a) throws IOException {
        mails(o, a.newMail);
        a.newMail.clear();
    }

    /** The heartbeat load's mail states (MailPanel.refreshStatus). */
    static void mailStatusLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
    }
}
