/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: generals, the role's items and name, military, expedition, challenge, dungeons and battle.
 * The role page (RoleManager): the use of an item 4420 (long role, short item, short count: the count
 * leaves the bag and the role is in the item's status for an hour) and its drop 4355 (short item, short
 * count), each answered with the item and the count left; the role's statuses 4416, a status row 4418
 * (ends that status), the depot's expansion 4448 (by DEPOT_STEP up to DEPOT_MAX) and the rename 4424
 * (a name of 1 to 16 characters that no other role has). Each reply starts with byte 0, or 1 and the reason.
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Generals {
    private Generals() {
    }

    /** the names of scriptItem.sc's items, which the statuses of their use carry */
    static final String[] ITEM_NAMES = { "", "Item1", "Item2" };
    static final long STATUS_MS = 3600000;
    static final short DEPOT = 20;
    static final int DEPOT_STEP = 10;
    static final int DEPOT_MAX = 100;
    /** a march's time per tile of the way, a general's troops per level, the action (ScriptData's phase) of a return */
    static final long TILE_MS = 2000;
    static final int TROOPS_PER_LEVEL = 100;
    static final int RETURNING = 6;

    /** A bandit camp around the fief: its id, level, place and troops. */
    static final class Camp {
        final long id;
        final int level;
        final int x;
        final int y;
        int troops;

        Camp(long id, int level, int x, int y) {
            this.id = id;
            this.level = level;
            this.x = x;
            this.y = y;
            troops = 50 * level;
        }

        String name() {
            return "Bandits Lv" + level;
        }
    }

    /** A march: its generals, its target, when it set out, arrives and is back (0 until it has fought), and how it fought. */
    static final class March {
        final long id;
        final int kind;
        final long[] generals;
        final long target;
        final String name;
        final int x;
        final int y;
        final long start;
        long arrive;
        long back;
        /** 0 until it fights, then 1 won or 2 lost */
        int result;

        March(long id, int kind, long[] generals, long target, String name, int x, int y, long start, long arrive) {
            this.id = id;
            this.kind = kind;
            this.generals = generals;
            this.target = target;
            this.name = name;
            this.x = x;
            this.y = y;
            this.start = start;
            this.arrive = arrive;
        }

        /** its action, the index of ScriptData's phase labels: destroy (bandits), challenge, copy, or the return */
        int phase() {
            return back != 0 ? RETURNING : kind == 3 ? 5 : kind == 11 ? 8 : kind == 14 ? 11 : 4;
        }
    }

    /** A new account's bandit camps, near its fief's city (tile 1, 1). */
    static List<Camp> camps() {
        List<Camp> camps = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            camps.add(new Camp(9000 + i, i, 1 + i, 2 + i));
        }
        return camps;
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        long now = System.currentTimeMillis();
        a.statuses.values().removeIf(end -> end <= now);
        settle(a, now);
        switch (type) {
        case 4420: // use an item
        case 4355: { // drop an item
            if (type == 4420) {
                in.readLong();
            }
            short item = in.readShort();
            short count = in.readShort();
            short left = a.items.getOrDefault(item, (short) 0);
            if (count <= 0 || count > left) {
                return refusal("not so many of that item");
            }
            left -= count;
            if (left == 0) {
                a.items.remove(item);
            } else {
                a.items.put(item, left);
            }
            short rest = left;
            if (type == 4355) {
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeShort(item);
                    o.writeShort(rest);
                });
            }
            a.statuses.put(item, now + STATUS_MS);
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeShort(item);
                o.writeShort(rest);
                o.writeUTF(itemName(item) + " used");
            });
        }
        case 4416: // the role's statuses: id, name, time left
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeByte(a.statuses.size());
                for (Map.Entry<Short, Long> s : a.statuses.entrySet()) {
                    o.writeShort(s.getKey());
                    o.writeUTF(itemName(s.getKey()));
                    o.writeLong(s.getValue() - now);
                }
            });
        case 4418: { // a status row: the role leaves that status
            short id = in.readShort();
            if (a.statuses.remove(id) == null) {
                return refusal("the role is not in that status");
            }
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF(itemName(id) + " ended");
            });
        }
        case 4448: // the depot's expansion
            if (a.depot + DEPOT_STEP > DEPOT_MAX) {
                return refusal("the depot is at its largest");
            }
            a.depot += DEPOT_STEP;
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeShort(a.depot);
            });
        case 4424: { // the rename
            String name = in.readUTF().trim();
            boolean taken = false;
            for (Account other : server.accounts.values()) {
                taken |= other != a && name.equals(roleName(other));
            }
            if (name.isEmpty() || name.length() > 16 || taken) {
                return refusal(taken ? "that name is taken" : "a name has 1 to 16 characters");
            }
            a.roleName = name;
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF(name);
            });
        }
        case 5440: { // the bandit camps within a page (6 tiles) of a place
            int x = in.readShort();
            int y = in.readShort();
            List<Camp> near = new ArrayList<>();
            for (Camp c : a.camps) {
                if (Math.abs(c.x - x) <= 6 && Math.abs(c.y - y) <= 6) {
                    near.add(c);
                }
            }
            return GameServerStub.build(o -> {
                o.writeShort(100); // the map's size
                o.writeShort(100);
                o.writeByte(near.size());
                for (Camp c : near) {
                    o.writeLong(c.id);
                    o.writeUTF(c.name());
                    o.writeShort(2126); // icon
                    o.writeByte(0);
                    o.writeShort(c.x);
                    o.writeShort(c.y);
                    o.writeUTF(c.name());
                    o.writeInt(c.x);
                    o.writeInt(c.y);
                    o.writeByte(0); // no drops
                    o.writeByte(1); // its troops: name, icon, level, general, soldier, count
                    o.writeUTF("Bandits");
                    o.writeShort(2126);
                    o.writeByte(c.level);
                    o.writeByte(0);
                    o.writeByte(1);
                    o.writeInt(c.troops);
                }
            });
        }
        case 4649: { // the picked generals' armies as they stand (an idle general leads its share of the fief's idle troops)
            long[] ids = new long[in.readByte()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.readLong();
            }
            Map<Long, int[]> armies = armies(a);
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF("");
                o.writeByte(ids.length);
                for (long id : ids) {
                    int[] army = armies.getOrDefault(id, new int[2]);
                    o.writeLong(id);
                    o.writeByte(army[0]);
                    o.writeInt(army[1]);
                }
                o.writeLong(Fief.FIEF);
                o.writeByte(a.troops.size()); // the fief's idle troops
                for (Map.Entry<Integer, Long> t : a.troops.entrySet()) {
                    o.writeByte(t.getKey());
                    o.writeInt(t.getValue().intValue());
                }
            });
        }
        case 5408: { // before a march: its cost in food, its time, the win chance and the target's place
            int kind = in.readByte();
            long[] ids = new long[in.readByte()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.readLong();
            }
            Camp c = kind == 3 ? camp(a, in.readLong()) : null;
            int troops = troops(a, ids);
            return GameServerStub.build(o -> {
                o.writeInt(troops);
                o.writeLong(c == null ? 0 : travel(c) / 1000);
                o.writeLong(now);
                o.writeByte(c == null ? -1 : troops > c.troops ? 90 : 10);
                o.writeShort(c == null ? -1 : c.x);
                o.writeShort(c == null ? -1 : c.y);
            });
        }
        case 5410: { // the march: the generals set out with their armies, taking a day's food (one a soldier)
            int kind = in.readByte();
            long[] ids = new long[in.readByte()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = in.readLong();
            }
            Camp c = kind == 3 ? camp(a, in.readLong()) : null;
            int troops = troops(a, ids);
            String refused = c == null ? "no such target" : troops <= 0 ? "the generals have no troops" : null;
            for (long id : ids) {
                refused = refused == null && marching(a, id) != null ? "that general is away" : refused;
            }
            if (refused == null && a.resources()[1] < troops) {
                refused = "not enough food";
            }
            if (refused != null) {
                return refusal(refused);
            }
            a.resources()[1] -= troops;
            a.loadPending = true;
            Map<Long, int[]> armies = armies(a);
            for (long id : ids) { // the armies leave the fief's idle troops
                int[] army = armies.get(id);
                a.armies.put(id, army);
                a.troops.merge(army[0], (long) -army[1], Long::sum);
            }
            a.troops.values().removeIf(n -> n == 0);
            March m = new March(a.nextMarch++, kind, ids, c.id, c.name(), c.x, c.y, now, now + travel(c));
            a.marches.add(m);
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF("");
                o.writeLong(m.id);
                scriptData(o, a, now);
            });
        }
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

    static Fief.General general(Account a, long id) {
        for (Fief.General g : a.generals) {
            if (g.id == id) {
                return g;
            }
        }
        return null;
    }

    static Camp camp(Account a, long id) {
        for (Camp c : a.camps) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    /** The march that the general is on, or null. */
    static March marching(Account a, long general) {
        for (March m : a.marches) {
            for (long g : m.generals) {
                if (g == general) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The troops of these generals' armies (none for a general of another account). */
    static int troops(Account a, long[] generals) {
        Map<Long, int[]> armies = armies(a);
        int n = 0;
        for (long id : generals) {
            n += armies.containsKey(id) ? armies.get(id)[1] : 0;
        }
        return n;
    }

    /**
     * Each general's army: soldier and troops. A general on a march has the army it took; an idle
     * one leads its share of the fief's idle troops (100 a level, of one soldier, shared out in the
     * order the generals were hired), which it takes with it when it marches.
     */
    static Map<Long, int[]> armies(Account a) {
        Map<Long, int[]> armies = new java.util.HashMap<>(a.armies);
        Map<Integer, Long> idle = new java.util.TreeMap<>(a.troops);
        for (Fief.General g : a.generals) {
            if (!armies.containsKey(g.id)) {
                int[] army = new int[2];
                for (Map.Entry<Integer, Long> t : idle.entrySet()) {
                    if (army[1] == 0 && t.getValue() > 0) {
                        army[0] = t.getKey();
                        army[1] = (int) Math.min(t.getValue(), TROOPS_PER_LEVEL * g.level);
                        t.setValue(t.getValue() - army[1]);
                    }
                }
                armies.put(g.id, army);
            }
        }
        return armies;
    }

    /** The way from the fief's city (tile 1, 1) to the camp. */
    static long travel(Camp c) {
        return TILE_MS * (Math.abs(c.x - 1) + Math.abs(c.y - 1));
    }

    /**
     * Settles the marches that time has moved on: one that has arrived fights (its armies against
     * the camp's troops: the larger wins and loses half the smaller's troops, the smaller loses half
     * its own; a camp that loses is gone and its coin, 100 a level, is the account's) and turns back;
     * one that is back is over, its troops the fief's idle troops again.
     */
    static void settle(Account a, long now) {
        Fief.settle(a, now); // the troops trained since are the fief's idle troops
        for (March m : new ArrayList<>(a.marches)) {
            if (m.back == 0 && now >= m.arrive) {
                Camp c = camp(a, m.target);
                int troops = troops(a, m.generals);
                int foes = c == null ? 0 : c.troops;
                m.result = troops > foes ? 1 : 2;
                int lost = m.result == 1 ? foes / 2 : troops / 2;
                for (long id : m.generals) {
                    int[] army = a.armies.get(id);
                    if (army != null && troops > 0) {
                        army[1] -= lost * army[1] / troops;
                    }
                }
                a.population -= lost;
                if (c != null && m.result == 1) {
                    a.camps.remove(c);
                    a.resources()[0] += 100 * c.level;
                } else if (c != null) {
                    c.troops -= troops / 2;
                }
                m.back = m.arrive + (m.arrive - m.start);
                a.loadPending = true;
            }
            if (m.back != 0 && now >= m.back) { // back: the troops left are the fief's idle troops again
                for (long id : m.generals) {
                    int[] army = a.armies.remove(id);
                    if (army != null && army[1] > 0) {
                        a.troops.merge(army[0], (long) army[1], Long::sum);
                    }
                }
                a.marches.remove(m);
                a.loadPending = true;
            }
        }
    }

    /**
     * ScriptData.load's stream: no records, page 1 with the marches (id, generals, target, kind,
     * target's name and place, phase, time to its next stop, troops), no flags, the generals
     * (GeneralCache list 0), none of list 1, and the armies (SlotTable).
     */
    static void scriptData(DataOutputStream o, Account a, long now) throws IOException {
        o.writeShort(0);
        o.writeByte(1);
        o.writeByte(1);
        o.writeShort(0);
        o.writeShort(a.marches.size());
        for (March m : a.marches) {
            o.writeLong(m.id);
            o.writeByte(m.generals.length);
            for (long g : m.generals) {
                o.writeLong(g);
                o.writeByte(0);
            }
            o.writeLong(m.target);
            o.writeByte(m.kind);
            o.writeUTF(m.name);
            o.writeShort(m.x);
            o.writeShort(m.y);
            o.writeByte(m.phase() << 4);
            o.writeInt((int) ((m.back != 0 ? m.back : m.arrive) - now));
            o.writeLong(troops(a, m.generals));
        }
        o.writeShort(0);
        o.writeShort(0);
        Fief.generals(o, a);
        o.writeByte(0);
        armies(o, a);
    }

    /** The heartbeat load's ScriptData (after its flag): the marches as they stand, the generals and their armies. */
    static void marchLoad(DataOutputStream o, Account a) throws IOException {
        settle(a, System.currentTimeMillis());
        o.writeBoolean(true);
        scriptData(o, a, System.currentTimeMillis());
    }

    /** SlotTable.load's stream: each general's army, keyed by the general's id: general, soldier, troops. */
    static void armies(DataOutputStream o, Account a) throws IOException {
        Map<Long, int[]> armies = armies(a);
        o.writeByte(a.generals.size());
        for (Fief.General g : a.generals) {
            int[] army = armies.get(g.id);
            o.writeLong(g.id);
            o.writeLong(g.id);
            o.writeByte(army[0]);
            o.writeInt(army[1]);
        }
    }

    static String itemName(int item) {
        return item > 0 && item < ITEM_NAMES.length ? ITEM_NAMES[item] : "Item" + item;
    }

    /** The role's name: the account's, until it is renamed. */
    static String roleName(Account a) {
        return a.roleName == null ? a.name : a.roleName;
    }

    static byte[] refusal(String reason) throws IOException {
        return GameServerStub.build(o -> {
            o.writeByte(1);
            o.writeUTF(reason);
        });
    }

    /** The heartbeat load's copy fields: CopyerPanel.setPhase2, setSelectedSlot, setSelectedId. */
    static void copyLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
    }
}
