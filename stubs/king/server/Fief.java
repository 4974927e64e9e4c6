/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the fief's slots and buildings, recruiting and the recruit building's generals.
 * It answers, from the fief that a request names (the account's first, or one opened in a city, each with its own slots, troops and timers): build 4608 (long fief, byte place, byte kind), upgrade 4610 and demolish
 * 4612 (long fief, long building), recruit troops 4614 (long fief, long building, short soldier, int count) and
 * the slots' refresh 4683 (the fief last acted on), each with byte 0, the fief id and its slots (byte 1 and a reason when refused);
 * the recruit building's generals 4635 (byte refresh kind; the item panel's use, long general, short item, short count,
 * or buy and use, long general, byte page: byte 1 and a reason, the lot unchanged, without the item or the gold) and the hire of one of them 4648 (long fief, long
 * general); a general's troops 4646 (long general, byte, short soldier, int count: that many of the soldier, at most
 * the troops it can lead, from its fief's idle troops, what it led before going back to them), answered with byte 1,
 * the general's army and the fief's idle troops (byte 0 and its army unchanged when it is not idle).
 * Buildings and their costs follow scriptBuilding.sc (kind, level: coin 100 x level, food 50 x level,
 * 10 x level seconds; the infantry camp trains scriptSoldier.sc's soldiers 1 and 2, 10 coin, 10 food and 1
 * population each); a timer's end, a recruit order's troops and the coin and food spent are settled when the
 * account is next answered, and the coin and food reach the client with the heartbeat's load.
 * A dispatch (DISPATCH, Expedition's 5408/5410 of kind 8 on one of the account's fiefs): the generals picked march, with their
 * troops or none, from their fief to another of the account's, and are that fief's once there (Expedition.settle). A garrison (kind 6) on
 * one of the account's fiefs after the first marches there and stands there, its generals away, until called back (Expedition, 5414).
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Fief {
    private Fief() {
    }

    /** the building places on the fief's map, and the population cap of the base info */
    static final int PLACES = 13;
    static final long POPULATION_MAX = 1000;
    /** the kinds of scriptBuilding.sc (0 the hall, 4 the infantry camp), their top level, and the soldiers the camp trains */
    static final int[] KINDS = { 0, 1, 2, 4 };
    static final int TOP_LEVEL = 5;
    static final int CAMP = 4;
    static final int[] SOLDIERS = { 1, 2 };
    /** a soldier's coin, food and population, and the time it takes to train */
    static final int SOLDIER_COST = 10;
    static final int SOLDIER_MS = 1000;
    /** the generals that the recruit building offers at once, the time until it offers others, a general's cap and the top of its growth */
    static final int CANDIDATES = 3;
    static final long CANDIDATES_MS = 600000;
    static final int GENERALS_MAX = 5;
    static final int GROWTH_MAX = 100;
    /** the items of the recruit page's refreshes of kind 1 to 3 (ProfileSync.updateRecruit), one of which each takes */
    static final int[] REFRESH_ITEMS = { 20, 172, 364 };
    /** the gold of the item panel's buy and use of a refresh's item */
    static final int REFRESH_GOLD = 2;
    /** a general's head picture (one of the placeholders the client ships) */
    static final int HEAD = 2126;

    /** A building in a place of the fief, its timer, and the recruit orders of a camp. */
    static final class Slot {
        final int place;
        final long id;
        final int kind;
        int level;
        /** when the running timer ends (0: none), and whether it takes a level down */
        long timerEnd;
        boolean demolishing;
        /** order id, soldier, troops left, when the next starts training */
        final List<long[]> orders = new ArrayList<>();

        Slot(int place, long id, int kind, int level) {
            this.place = place;
            this.id = id;
            this.kind = kind;
            this.level = level;
        }
    }

    /** A general of the fief or of the recruit building. */
    static final class General {
        final long id;
        String name;
        final int level;
        long fief;
        /** 0 idle, 1 away on a march (Expedition), 9 dismissed until `until` (Generals) */
        int state;
        long until;
        /** its growth value, which cultivating it raises up to GROWTH_MAX (Generals, 4725) */
        int growth;
        /** its force, intellect and command, and its points to add to them (Generals) */
        final int[] attributes;
        int points = Generals.POINTS;

        General(long id, String name, int level) {
            this.id = id;
            this.name = name;
            this.level = level;
            growth = 10 * level;
            attributes = new int[] { 10 * level, 10 * level, 10 * level };
        }

        /** the troops that it can lead */
        int cap() {
            return Expedition.TROOPS_PER_LEVEL * level;
        }

        /** the coin that hiring it costs */
        int cost() {
            return 100 * level;
        }
    }

    /** A new account's buildings, a hall of level 1 in the first place. */
    static List<Slot> enrol(Account a) {
        List<Slot> slots = new ArrayList<>();
        slots.add(new Slot(0, 1000, 0, 1));
        return slots;
    }

    static long coin(int level) {
        return 100L * level;
    }

    static long food(int level) {
        return 50L * level;
    }

    static long seconds(int level) {
        return 10L * level;
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        long now = System.currentTimeMillis();
        settle(a, now);
        switch (type) {
        case 4608: {
            long fief = in.readLong();
            List<Slot> slots = slots(a, fief);
            int place = in.readByte();
            int kind = in.readByte();
            String refused = slots == null ? "no such fief"
                    : place < 0 || place >= PLACES || slot(slots, place) != null ? "the place is taken"
                    : indexOf(KINDS, kind) < 0 ? "no such building"
                    : kind == 0 && hall(slots) != null ? "the fief has its hall" : pay(a, coin(1), food(1));
            if (refused != null) {
                return refusal(refused);
            }
            Slot s = new Slot(place, a.nextId++, kind, 0);
            s.timerEnd = now + seconds(1) * 1000;
            slots.add(s);
            a.lastFief = fief;
            return slotsReply(a, fief, now);
        }
        case 4610:
        case 4612: {
            long fief = in.readLong();
            List<Slot> slots = slots(a, fief);
            Slot s = building(slots, in.readLong());
            String refused = s == null ? "no such building" : s.timerEnd != 0 ? "the building is busy" : null;
            if (refused == null && type == 4610) {
                Slot hall = hall(slots);
                refused = s.level >= TOP_LEVEL ? "the building is at its top level"
                        : s.kind != 0 && (hall == null || s.level >= hall.level) ? "the hall's level comes first"
                        : pay(a, coin(s.level + 1), food(s.level + 1));
            }
            if (refused != null) {
                return refusal(refused);
            }
            s.demolishing = type == 4612;
            // a level down takes half the time that the level took to build
            s.timerEnd = now + (s.demolishing ? seconds(s.level) * 500 : seconds(s.level + 1) * 1000);
            a.lastFief = fief;
            return slotsReply(a, fief, now);
        }
        case 4614: {
            long fief = in.readLong();
            Slot s = building(slots(a, fief), in.readLong());
            int soldier = in.readShort();
            int count = in.readInt();
            long queued = 0;
            long start = now;
            for (List<Slot> slots : fiefs(a)) { // the population that the orders of all the account's fiefs take
                for (Slot t : slots) {
                    for (long[] order : t.orders) {
                        queued += order[2];
                        if (t == s) {
                            start = Math.max(start, order[3] + order[2] * SOLDIER_MS);
                        }
                    }
                }
            }
            String refused = s == null || s.kind != CAMP || s.level < 1 ? "no camp to train in"
                    : indexOf(SOLDIERS, soldier) < 0 || count <= 0 ? "no such troops"
                    : a.population + queued + count > POPULATION_MAX ? "not enough population"
                    : pay(a, (long) SOLDIER_COST * count, (long) SOLDIER_COST * count);
            if (refused != null) {
                return refusal(refused);
            }
            s.orders.add(new long[] { a.nextId++, soldier, count, start });
            a.lastFief = fief;
            return slotsReply(a, fief, now);
        }
        case 4683: { // a timer ran out: the slots of the fief last acted on
            long fief = slots(a, a.lastFief) != null ? a.lastFief : a.fief();
            return GameServerStub.build(o -> {
                o.writeLong(fief);
                slots(o, slots(a, fief), now);
            });
        }
        case 4635: { // the recruit building's generals: a new lot once the last one's time is up, or for an item or REFRESH_GOLD gold
            int size = in.available();
            if (size > 1) { // the item panel's (BattleView.sendUse, sendBuyUse): the general it is used on
                in.readLong();
            }
            int kind = size == 1 ? in.readByte() : 0; // the refresh with its item held (ProfileSync.startAddPoint)
            int item = size > 9 ? in.readShort() : kind >= 1 && kind <= 3 ? REFRESH_ITEMS[kind - 1] : 0; // the panel's use names its item
            boolean buy = size == 9; // the panel's buy and use (its page) pays gold
            String refused = buy ? (a.gold < REFRESH_GOLD ? "not enough gold" : null)
                    : item != 0 && (java.util.Arrays.stream(REFRESH_ITEMS).noneMatch(i -> i == item) || a.items.getOrDefault(item, 0) <= 0) ? "no such item" : null;
            if (refused == null && buy) {
                a.gold -= REFRESH_GOLD;
            } else if (refused == null && item != 0) {
                a.items.merge(item, -1, Integer::sum);
            }
            if (refused == null && (buy || item != 0) || now >= a.candidatesUntil) {
                a.candidates.clear();
                for (int i = 0; i < CANDIDATES; i++) {
                    long id = a.nextId++;
                    a.candidates.add(new General(id, "General " + id, 1 + i));
                }
                a.candidatesUntil = now + CANDIDATES_MS;
            }
            byte[] bag = server.answer((short) 4356, server.asking, new byte[0]);
            return GameServerStub.build(o -> { // ProfileSync.loadGeneralList reads all of it after the result and its reason
                o.writeByte(refused == null ? 0 : 1);
                o.writeUTF(refused == null ? "" : refused);
                o.writeLong(a.candidatesUntil - now);
                o.write(bag);
                o.writeByte(a.candidates.size());
                for (General g : a.candidates) {
                    o.writeLong(g.id);
                    o.writeUTF(g.name);
                    o.writeByte(g.level);
                    o.writeByte(0);
                    o.writeShort(HEAD);
                    o.writeByte(0);
                    for (int i = 0; i < 4; i++) {
                        o.writeShort(10 * g.level); // force, intellect, command, loyalty
                    }
                }
            });
        }
        case 4648: { // the hire: the fief's generals with the new one (as 4629 answers them), then the result
            long fief = in.readLong();
            long id = in.readLong();
            General g = null;
            for (General c : a.candidates) {
                if (c.id == id) {
                    g = c;
                }
            }
            int result = g == null ? 2 : a.generals.size() >= GENERALS_MAX || pay(a, g.cost(), 0) != null ? 1 : 0;
            if (result == 0) {
                a.candidates.remove(g);
                g.fief = fief;
                a.generals.add(g);
                General hired = g;
                server.extra(GameServerStub.replyType((short) 4629), GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeByte(0);
                    generals(o, a);
                }));
                server.extra(GameServerStub.replyType(type), GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeLong(hired.id);
                    entry(o, hired);
                }));
            } else {
                server.extra(GameServerStub.replyType(type), new byte[] { (byte) result });
            }
            return null;
        }
        case 4646: { // a general's troops (filled, adjusted or released): that many of the soldier, at most its cap, from its fief's idle troops
            long id = in.readLong();
            in.readByte();
            int soldier = in.readShort();
            int count = in.readInt();
            General g = Expedition.general(a, id);
            int[] army = Expedition.armies(a).getOrDefault(id, new int[2]);
            Map<Integer, Long> idle = troops(a, g == null ? a.fief() : g.fief);
            boolean done = g != null && g.state == 0 && indexOf(SOLDIERS, soldier) >= 0;
            if (done) { // what it leads goes back to the idle troops, and it takes the count from them
                int[] held = a.armies.remove(id);
                if (held != null) {
                    idle.merge(held[0], (long) held[1], Long::sum);
                }
                army = new int[] { soldier, (int) Math.min(Math.min(count, g.cap()), idle.getOrDefault(soldier, 0L)) };
                idle.merge(soldier, (long) -army[1], Long::sum);
                idle.values().removeIf(n -> n == 0);
                a.armies.put(id, army);
                a.loadPending = true;
            }
            int[] led = army;
            return GameServerStub.build(o -> { // ProfileSync.applyRecruitResult2: 1 done, the general's army, the fief's idle troops
                o.writeByte(done ? 1 : 0);
                o.writeLong(id);
                o.writeShort(0);
                o.writeShort(0);
                o.writeShort(led[0]);
                o.writeShort(led[1]);
                if (done) {
                    o.writeByte(idle.size());
                    for (Map.Entry<Integer, Long> t : idle.entrySet()) {
                        o.writeByte(t.getKey());
                        o.writeInt(t.getValue().intValue());
                    }
                }
            });
        }
        default:
            return null;
        }
    }

    /** The ids of the account's fiefs: its first, then those opened in cities. */
    static List<Long> fiefIds(Account a) {
        List<Long> ids = new ArrayList<>();
        ids.add(a.fief());
        ids.addAll(a.cityFiefs.keySet());
        return ids;
    }

    /** The buildings of each of the account's fiefs. */
    static List<List<Slot>> fiefs(Account a) {
        List<List<Slot>> fiefs = new ArrayList<>();
        for (long fief : fiefIds(a)) {
            fiefs.add(slots(a, fief));
        }
        return fiefs;
    }

    /** The buildings of the account's fief of that id, null when it holds no such fief. */
    static List<Slot> slots(Account a, long fief) {
        return fief == a.fief() ? a.slots : a.cityFiefs.containsKey(fief) ? a.citySlots.computeIfAbsent(fief, f -> new ArrayList<>()) : null;
    }

    /** The idle troops of the account's fief of that id. */
    static Map<Integer, Long> troops(Account a, long fief) {
        return fief == a.fief() ? a.troops : a.cityTroops.computeIfAbsent(fief, f -> new java.util.TreeMap<>());
    }

    /** Ends the timers and trains the troops that the time since the last answer allows, in each of the account's fiefs. */
    static void settle(Account a, long now) {
        for (long fief : fiefIds(a)) {
            settle(a, fief, now);
        }
    }

    static void settle(Account a, long fief, long now) {
        List<Slot> slots = slots(a, fief);
        for (Slot s : new ArrayList<>(slots)) {
            if (s.timerEnd != 0 && now >= s.timerEnd) {
                s.timerEnd = 0;
                s.level += s.demolishing ? -1 : 1;
                if (s.level <= 0) {
                    slots.remove(s);
                }
            }
            for (long[] order : new ArrayList<>(s.orders)) {
                long trained = Math.min(order[2], Math.max(0, (now - order[3]) / SOLDIER_MS));
                order[2] -= trained;
                order[3] += trained * SOLDIER_MS;
                troops(a, fief).merge((int) order[1], trained, Long::sum);
                a.population += trained;
                a.loadPending |= trained > 0;
                if (order[2] == 0) {
                    s.orders.remove(order);
                }
            }
        }
    }

    /** Null when the account has the coin and food (and takes them), else the refusal. */
    static String pay(Account a, long coin, long food) {
        long[] r = a.resources();
        if (r[0] < coin || r[1] < food) {
            return "not enough coin or food";
        }
        r[0] -= coin;
        r[1] -= food;
        a.loadPending = true; // the heartbeat's load brings the coin and food left
        return null;
    }

    static byte[] refusal(String reason) throws IOException {
        return GameServerStub.build(o -> {
            o.writeByte(1);
            o.writeUTF(reason);
        });
    }

    static byte[] slotsReply(Account a, long fief, long now) throws IOException {
        return GameServerStub.build(o -> {
            o.writeByte(0);
            o.writeLong(fief);
            slots(o, slots(a, fief), now);
        });
    }

    static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    static Slot slot(List<Slot> slots, int place) {
        for (Slot s : slots) {
            if (s.place == place) {
                return s;
            }
        }
        return null;
    }

    static Slot building(List<Slot> slots, long id) {
        for (Slot s : slots == null ? List.<Slot>of() : slots) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    static Slot hall(List<Slot> slots) {
        for (Slot s : slots) {
            if (s.kind == 0) {
                return s;
            }
        }
        return null;
    }

    /** PageDataStore.loadSlots: each building's place, id, kind, level, timer, and its recruit orders (PageStore.load). */
    static void slots(DataOutputStream o, List<Slot> slots, long now) throws IOException {
        o.writeByte(slots.size());
        for (Slot s : slots) {
            o.writeByte(s.place);
            o.writeLong(s.id);
            o.writeByte(s.kind);
            o.writeByte(s.level);
            o.writeInt((int) Math.max(0, s.timerEnd - now));
            o.writeInt(0);
            // the tick's sign tells a level up (positive) from a level down (negative)
            o.writeLong(s.timerEnd == 0 ? 0 : s.demolishing ? -now : now);
            o.writeByte(s.orders.isEmpty() ? 0 : 1);
            o.writeLong(s.id);
            if (!s.orders.isEmpty()) {
                o.writeByte(s.orders.size());
                for (long[] order : s.orders) {
                    boolean training = order[3] <= now;
                    o.writeLong(order[0]);
                    o.writeByte(training ? 0 : 1); // training, or waiting for the one before it
                    o.writeShort((int) order[1]);
                    o.writeInt((int) order[2]);
                    o.writeInt(0);
                    o.writeInt((int) (order[2] * SOLDIER_MS - (training ? now - order[3] : 0)));
                    o.writeByte(0);
                    o.writeInt(SOLDIER_MS);
                }
            }
        }
    }

    /** GeneralCache.loadSlot's list: the fief's generals. */
    static void generals(DataOutputStream o, Account a) throws IOException {
        o.writeByte(a.generals.size());
        for (General g : a.generals) {
            o.writeLong(g.id);
            entry(o, g);
        }
    }

    /** GeneralCache.readEntry of a general of the account (list 0): whether it can grow, the troops it can lead, its growth, its state. */
    static void entry(DataOutputStream o, General g) throws IOException {
        o.writeUTF(g.name);
        o.writeByte(g.growth < GROWTH_MAX ? 1 : 0);
        o.writeByte(Math.min(Byte.MAX_VALUE, g.cap())); // the troops it can lead, as the general's menu fills them (a byte)
        o.writeShort(HEAD);
        o.writeShort(g.growth);
        o.writeByte(g.level);
        o.writeInt(0);
        o.writeInt(0);
        for (int a : g.attributes) {
            o.writeShort(a); // force, intellect, command
        }
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(100); // stamina and its top
        o.writeShort(100);
        o.writeShort(0);
        o.writeShort(0);
        o.writeInt(g.cap()); // the troops it can lead, as its soldier tab fills them
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(g.points); // its points to add
        o.writeShort(0);
        o.writeShort(0);
        o.writeLong(g.fief);
        o.writeLong(g.id); // its army
        o.writeInt(0);
        o.writeInt(0);
        o.writeShort(0);
        o.writeShort(0);
        o.writeLong(0);
        o.writeByte(g.state); // idle, away on a march or dismissed
        o.writeShort(0);
        o.writeShort(0);
        o.writeLong(g.state == 9 ? g.until : 0); // when its dismissal takes it
        o.writeByte(0); // quality
        o.writeShort(0);
        o.writeShort(0);
        o.writeInt(0);
        o.writeInt(0);
        o.writeShort(0);
    }

    /** Role.loadRoleAllBaseInfo's fief part: PageDataStore.loadAll (the account's fiefs, World.pages), then the generals. */
    static void baseInfo(DataOutputStream o, Account a) throws IOException {
        World.pages(o, a);
        o.writeByte(0); // GeneralCache short list
        generals(o, a); // slot 0
        o.writeByte(0); // slot 1
        o.writeByte(0); // entries
        Expedition.armies(o, a); // SlotTable
    }

    /** The heartbeat load's fief effects (PageDataStore.loadEffects): each fief's troops trained since. */
    static void effectsLoad(DataOutputStream o, Account a) throws IOException {
        settle(a, System.currentTimeMillis());
        List<Long> fiefs = fiefIds(a);
        o.writeByte(fiefs.size());
        for (long fief : fiefs) {
            o.writeLong(fief);
            o.writeByte(troops(a, fief).size());
            for (Map.Entry<Integer, Long> t : troops(a, fief).entrySet()) {
                o.writeByte(t.getKey());
                o.writeInt(t.getValue().intValue());
            }
            o.writeByte(0);
        }
    }

    /** The heartbeat load's fief stars (PageDataStore.loadStates). */
    static void statesLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
    }

    /** a march of generals to another of the account's fiefs (ExpeditionPage's EXPED_TYPE_FIEF: the expedition menu's sixth row, 派遣到), troops or none */
    static final int DISPATCH = 8;

    /**
     * The account's fief that a dispatch or a garrison on one of its fiefs after the first (the garrison page's first tab, 驻防) names, as a camp
     * at its city's place named as the fief, or null: no fief of the account's, or, for a dispatch, the generals' own.
     */
    static Expedition.Camp target(Account a, int kind, long[] generals, long fief) {
        if (slots(a, fief) == null || kind == DISPATCH && java.util.Arrays.stream(generals).anyMatch(g -> Expedition.general(a, g) == null || Expedition.general(a, g).fief == fief)) {
            return null;
        }
        World.City c = World.city(a, a.cityFiefs.getOrDefault(fief, 0L));
        String name = fief == a.fief() ? a.name : c.name();
        return new Expedition.Camp(fief, 0, c.x(), c.y()) {
            @Override
            String name() {
                return name;
            }
        };
    }

    /** A dispatch's arrival (Expedition.settle): its generals are the fief's, with their troops, and the march is over there. */
    static void dispatched(Account a, Expedition.March m) {
        for (long g : m.generals) {
            Expedition.general(a, g).fief = m.target;
        }
        m.result = 1;
        m.back = m.arrive;
    }
}
