/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the role's items and name, and military.
 * The role page (RoleManager): the use of an item 4420 (long role, short item, short count: the count
 * leaves the bag and the role is in the item's status for an hour) and its drop 4355 (short item, short
 * count), each answered with the bag (4356's reply, RoleTable.loadRoles: an item used up is no longer in it)
 * and then the item and the count left; the role's statuses 4416, a status row 4418
 * (ends that status), the depot's expansion 4448 (by DEPOT_STEP up to DEPOT_MAX; then the bag, whose first counter,
 * RoleTable.countA, gives the depot's size from the login on) and the rename 4424
 * (a name of 1 to 16 characters that no other role has). Each reply starts with byte 0, or 1 and the reason.
 * Military (MilitaryScreen) 5632: byte 0 asks for the rows, one a march of the account's (its action, ScriptData's
 * phase, and its kind); byte 1, long march id, byte kind calls that march back. Both are answered with op 0 and
 * the rows as they then stand.
 * Equipment (ProfileSync's equipment tab): a general's slots 4688 (long general: byte 0, the general, its four
 * slots' units and those units) and a piece put on or taken off 4690 (long general, long unit, byte 0 on or 1
 * off: its outcome, the message, the general's slots and the generals, the bag and the armies). A piece goes
 * to the slot of its type (scriptEquip.sc's group) and one worn there before goes back to the bag; the
 * account comes by equipment in the mall (Trade).
 * A general's growth 4725 (long general, short times: each time takes an item 286 from the bag and raises its
 * growth value by one, up to Fief.GROWTH_MAX), answered with byte 0 and the general (ProfileSync.handleRecruitReply)
 * and then the bag, or 1 when it is at its top or the bag holds fewer item 286, 2 when there is no such general.
 * A general's page (ProfileSync.handleGeneralInput): its rename 4628 (long general, its new name of 1 to 4 characters that
 * none of the account's other generals has: byte 0, the general and the name), its points 4640 (long general, the points
 * added to its force, intellect and command, at most the points it has, POINTS when hired: byte 0, the bag, the general
 * twice and its record), its dismissal 4644 (long general, idle: it stays, state 9, for DISMISS_MS, then leaves the
 * account; byte 0, the general twice and its record, or -1) and its reinstatement 4684 in that time (state 0: byte 0, the
 * general and its record); the generals again 4629 (GeneralCache.tick, once a dismissal's time is over: byte 0, list 0, the
 * account's generals). PageData2's tables 4422 (byte 0: byte 1, page 2 and its one item, the recruit page's first
 * button's refresh item, Fief.REFRESH_ITEMS). A point bought and used on a general, its page's buy-and-use 4637 (long
 * general, byte page 3: POINT_GOLD gold; byte 0, the bag, the general and its record). A skill book used on a general
 * 4706 (byte 0, long general, short item: the general learns the book's skill, SKILL_BOOKS, into one of its SKILL_SLOTS;
 * byte 0 or 1, the message, mode 1 and the generals, the bag) and a general's skills 4704 (byte 0, the general and its
 * slots' skills, -1 a slot not learnt). A refusal is byte 1 and the reason, unless said otherwise.
 * The famous generals (FAMOUS, scriptRoleName.sc's names, each with its level, its price in items FAMOUS_ITEM and in gold,
 * and its id FAMOUS_ID + its index): a search 4722 (byte 1, the name: byte 0 and its record, or byte 1 none), its hire
 * 4724 (byte 1, the name, byte 0 for its items or 1 for its gold: the generals with it first, then byte 0, the message,
 * byte 0 and its record, and the bag; or byte 1, the reason, byte 1; refused when it is already the account's, the
 * account has Fief.GENERALS_MAX, or is short of the price), its detail 4726 (byte 1, the name: its holder's fief and
 * city, and the holder as its lord, the asking account's own first) and the recruit list 4728
 * (byte 0: the famous generals, each its name, head and level).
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
    /** the item that a general's growth takes, one a time (scriptItem.sc) */
    static final int GROWTH_ITEM = 286;
    /** a general's points to add when hired, and the time in which a dismissed general may be reinstated */
    static final int POINTS = 3;
    /** the gold that a point bought on a general's page costs (4637) */
    static final int POINT_GOLD = 5;
    static final long DISMISS_MS = 20000;
    /** the skill books (scriptItem.sc's items of kind 6 -> the skill each teaches, its count there) and a general's skill slots */
    static final Map<Integer, Integer> SKILL_BOOKS = Map.of(600, 1);
    static final int SKILL_SLOTS = 5;
    /** the famous generals (scriptRoleName.sc's names), their levels, their price in items FAMOUS_ITEM and in gold, and their ids (FAMOUS_ID + index) */
    static final String[] FAMOUS = { "Zhao", "Yun", "Lan" };
    static final int[] FAMOUS_LEVELS = { 3, 4, 5 };
    static final int FAMOUS_ITEM = 1;
    static final int[] FAMOUS_ITEMS = { 2, 3, 6 };
    static final int[] FAMOUS_GOLD = { 5, 8, 20 };
    static final long FAMOUS_ID = 100;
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
            int item = in.readShort();
            int count = in.readShort();
            int left = a.items.getOrDefault(item, 0);
            if (count <= 0 || count > left) {
                return refusal("not so many of that item");
            }
            left -= count;
            if (left == 0) {
                a.items.remove(item);
            } else {
                a.items.put(item, left);
            }
            int rest = left;
            if (type == 4420) {
                a.statuses.put(item, now + STATUS_MS);
            }
            // the bag first (RoleTable.loadRoles), without an item used up, then the item and its count left
            server.extra(GameServerStub.replyType((short) 4356), server.answer((short) 4356, server.asking, new byte[0]));
            server.extra(GameServerStub.replyType(type), GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeShort(item);
                o.writeShort(rest);
                if (type == 4420) {
                    o.writeUTF(itemName(item) + " used");
                }
            }));
            return null;
        }
        case 4416: // the role's statuses: id, name, time left
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeByte(a.statuses.size());
                for (Map.Entry<Integer, Long> s : a.statuses.entrySet()) {
                    o.writeShort(s.getKey());
                    o.writeUTF(itemName(s.getKey()));
                    o.writeLong(s.getValue() - now);
                }
            });
        case 4418: { // a status row: the role leaves that status
            int id = in.readShort();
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
            server.extra(GameServerStub.replyType((short) 4356), server.answer((short) 4356, server.asking, new byte[0])); // the bag, whose first counter is the depot's size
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
        case 4688: { // a general's equipment
            long general = in.readLong();
            return GameServerStub.build(o -> {
                o.writeByte(0);
                equipment(o, a, general);
            });
        }
        case 4690: { // a piece of equipment put on (0) or taken off (1)
            long general = in.readLong();
            long unit = in.readLong();
            boolean off = in.readByte() == 1;
            long[] worn = a.worn.computeIfAbsent(general, g -> new long[] { -1, -1, -1, -1 });
            Integer code = a.equipment.get(unit);
            int slot = code == null ? -1 : GROUPS[code];
            boolean hers = false;
            for (Fief.General g : a.generals) {
                hers |= g.id == general;
            }
            String refused = !hers || code == null ? "no such general or equipment"
                    : off ? (worn[slot] != unit ? "the general does not wear it" : null)
                    : worn(a, unit) ? "that equipment is worn" : null;
            if (refused == null) {
                worn[slot] = off ? -1 : unit;
            }
            byte[] bag = server.answer((short) 4356, server.asking, new byte[0]);
            return GameServerStub.build(o -> {
                o.writeBoolean(refused == null);
                o.writeUTF(refused == null ? (off ? "Taken off." : "Equipped.") : refused);
                o.writeByte(0);
                equipment(o, a, general);
                Fief.generals(o, a);
                o.write(bag);
                Expedition.armies(o, a);
            });
        }
        case 4725: { // a general's growth, cultivated that many times: each takes an item 286 and raises its growth value by one, up to its top
            long id = in.readLong();
            int times = in.readShort();
            Fief.General g = Expedition.general(a, id);
            int grown = g == null ? 0 : Math.min(times, Fief.GROWTH_MAX - g.growth);
            if (grown <= 0 || a.items.getOrDefault(GROWTH_ITEM, 0) < grown) { // ProfileSync.handleRecruitReply: 1 at its top or short of item 286, 2 none such
                return new byte[] { (byte) (g == null || times <= 0 ? 2 : 1) };
            }
            g.growth += grown;
            a.items.merge(GROWTH_ITEM, -grown, Integer::sum);
            server.extra(GameServerStub.replyType((short) 4356), server.answer((short) 4356, server.asking, new byte[0])); // the bag, with the items left
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeLong(id);
                Fief.entry(o, g);
            });
        }
        case 4628: { // a general's rename: 1 to 4 characters, no other general's of the account
            long id = in.readLong();
            String name = in.readUTF().trim();
            Fief.General g = Expedition.general(a, id);
            boolean taken = a.generals.stream().anyMatch(o -> o != g && o.name.equals(name));
            if (g == null || name.isEmpty() || name.length() > 4 || taken) {
                return refusal(g == null ? "no such general" : taken ? "another general has that name" : "a name has 1 to 4 characters");
            }
            g.name = name;
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeLong(id);
                o.writeUTF(name);
            });
        }
        case 4640: { // a general's points added to its force, intellect and command (ProfileSync.applyAddResult: the bag, then the general)
            long id = in.readLong();
            int[] added = { in.readShort(), in.readShort(), in.readShort() };
            Fief.General g = Expedition.general(a, id);
            int sum = added[0] + added[1] + added[2];
            boolean done = g != null && sum > 0 && sum <= g.points && java.util.Arrays.stream(added).allMatch(n -> n >= 0);
            if (done) {
                g.points -= sum;
                for (int i = 0; i < 3; i++) {
                    g.attributes[i] += added[i];
                }
            }
            byte[] bag = server.answer((short) 4356, server.asking, new byte[0]);
            return GameServerStub.build(o -> {
                o.writeByte(done ? 0 : 1); // 1: no such general, or not so many points
                o.write(bag);
                if (done) {
                    o.writeLong(id);
                    o.writeLong(id);
                    Fief.entry(o, g);
                }
            });
        }
        case 4644: { // dismissal: the general leaves once DISMISS_MS are over, unless reinstated (ProfileSync.handlePracticeResult: -1 other error)
            long id = in.readLong();
            Fief.General g = Expedition.general(a, id);
            if (g == null || g.state != 0) {
                return new byte[] { -1 };
            }
            g.state = 9;
            g.until = now + DISMISS_MS;
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeLong(id);
                o.writeLong(id);
                Fief.entry(o, g);
            });
        }
        case 4684: { // reinstatement of a general dismissed
            long id = in.readLong();
            Fief.General g = Expedition.general(a, id);
            if (g == null || g.state != 9) {
                return refusal("the general is not dismissed");
            }
            g.state = 0;
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeLong(id);
                Fief.entry(o, g);
            });
        }
        case 4422: // PageData2's tables (loadIndex): page 2, the recruit page's first button's refresh item (its picture's, ProfileSync.drawRecruitPage)
            in.readByte();
            return GameServerStub.build(o -> {
                o.writeByte(1);
                o.writeByte(2);
                o.writeByte(1);
                o.writeShort(Fief.REFRESH_ITEMS[0]);
            });
        case 4637: { // a point bought and used on the general (BattleView.sendBuyUse: long general, byte page 3) for POINT_GOLD gold
            long id = in.readLong();
            Fief.General g = Expedition.general(a, id);
            if (g == null || a.gold < POINT_GOLD) {
                return refusal(g == null ? "no such general" : "not enough gold");
            }
            a.gold -= POINT_GOLD;
            g.points++;
            byte[] bag = server.answer((short) 4356, server.asking, new byte[0]);
            return GameServerStub.build(o -> { // ProfileSync.onReply32227: byte 0, the bag, the general
                o.writeByte(0);
                o.write(bag);
                o.writeLong(id);
                Fief.entry(o, g);
            });
        }
        case 4706: { // a skill book used on a general (ProfileSync.sendSkillCtrl: byte 0, long general, short item): it learns the book's skill
            in.readByte();
            long id = in.readLong();
            int book = in.readShort();
            Fief.General g = Expedition.general(a, id);
            Integer skill = SKILL_BOOKS.get(book);
            List<Integer> known = a.skills.getOrDefault(id, new ArrayList<>());
            String refused = g == null ? "no such general" : skill == null || a.items.getOrDefault(book, 0) <= 0 ? "no such skill book"
                    : known.contains(skill) ? "the general knows that skill" : known.size() >= SKILL_SLOTS ? "the general's skills are full" : null;
            if (refused == null) {
                known.add(skill);
                a.skills.put(id, known);
                a.items.merge(book, -1, Integer::sum);
                a.items.remove(book, 0);
            }
            byte[] bag = server.answer((short) 4356, server.asking, new byte[0]);
            return GameServerStub.build(o -> { // ProfileSync.finishEvent: byte, the message, mode 1 and the generals, the bag
                o.writeByte(refused == null ? 0 : 1);
                o.writeUTF(refused == null ? "Skill learnt." : refused);
                o.writeByte(1);
                Fief.generals(o, a);
                o.write(bag);
            });
        }
        case 4704: { // a general's skills (ProfileSync.onReply32160, as applyEvent: byte 0, the general, its slots' skills, -1 for each slot still locked)
            long id = in.readLong();
            List<Integer> known = a.skills.getOrDefault(id, List.of());
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeLong(id);
                o.writeByte(SKILL_SLOTS);
                for (int i = 0; i < SKILL_SLOTS; i++) {
                    o.writeShort(i < known.size() ? known.get(i) : -1);
                }
            });
        }
        case 4629: // the generals again, once a general's dismissal is over (GeneralCache.tick)
            return generalsReply(a);
        case 5632: { // military: the marches' rows, or a march called back first
            Expedition.settle(a, now);
            if (in.readByte() == 1) {
                Expedition.March m = marchOf(a, in.readLong(), in.readByte());
                if (m == null || m.back != 0) {
                    return refusal(m == null ? "no such march" : "that march is on its way back");
                }
                m.back = now + (Math.min(now, m.arrive) - m.start); // it turns back where it stands (a garrison from its post)
                a.loadPending = true;
            }
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeByte(0);
                o.writeShort(a.marches.size());
                for (Expedition.March m : a.marches) {
                    o.writeShort(m.phase());
                    o.writeShort(m.kind);
                }
            });
        }
        case 4722: { // a famous general searched for by name (ProfileSync.selectRole): byte 1 when none has it
            in.readByte();
            int i = famous(in.readUTF());
            if (i < 0) {
                return new byte[] { 1 };
            }
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF(FAMOUS[i]);
                o.writeByte(i + 1); // rarity
                o.writeShort(FAMOUS_LEVELS[i]);
                o.writeShort(10 * FAMOUS_LEVELS[i]); // attack and defense
                o.writeShort(10 * FAMOUS_LEVELS[i]);
                o.writeShort(FAMOUS_ITEM); // its price in items of that id, and in gold
                o.writeShort(FAMOUS_ITEMS[i]);
                o.writeShort(FAMOUS_GOLD[i]);
                o.writeBoolean(false);
            });
        }
        case 4724: { // a famous general hired by name: byte 1, name, byte 0 for its items or 1 for its gold (ProfileSync.applyRecruitMessage)
            in.readByte();
            int i = famous(in.readUTF());
            boolean gold = in.readByte() == 1;
            String refused = i < 0 ? "no such famous general"
                    : Expedition.general(a, FAMOUS_ID + i) != null ? "that general is already hired"
                    : a.generals.size() >= Fief.GENERALS_MAX ? "no room for another general"
                    : gold ? (a.gold < FAMOUS_GOLD[i] ? "not enough gold" : null)
                    : a.items.getOrDefault(FAMOUS_ITEM, 0) < FAMOUS_ITEMS[i] ? "not enough items" : null;
            Fief.General g = refused == null ? new Fief.General(FAMOUS_ID + i, FAMOUS[i], FAMOUS_LEVELS[i]) : null;
            if (g != null) {
                if (gold) {
                    a.gold -= FAMOUS_GOLD[i];
                } else {
                    a.items.merge(FAMOUS_ITEM, -FAMOUS_ITEMS[i], Integer::sum);
                    a.items.remove(FAMOUS_ITEM, 0);
                }
                g.fief = a.fief();
                a.generals.add(g);
                server.extra(GameServerStub.replyType((short) 4629), generalsReply(a)); // the generals with it first, as 4648's hire (updateEntry reads only a general held)
            }
            server.extra(GameServerStub.replyType(type), GameServerStub.build(o -> {
                o.writeByte(g != null ? 0 : 1);
                o.writeUTF(g != null ? FAMOUS[i] + " hired" : refused);
                o.writeByte(g != null ? 0 : 1);
                if (g != null) {
                    o.writeLong(g.id);
                    Fief.entry(o, g);
                }
            }));
            server.extra(GameServerStub.replyType((short) 4356), server.answer((short) 4356, server.asking, new byte[0])); // the bag, with the gold or items left
            return null;
        }
        case 4726: { // a famous general seen in detail (ProfileSync.readInfo): byte 1, its name; byte 1 when none has it
            in.readByte();
            int i = famous(in.readUTF());
            if (i < 0) {
                return new byte[] { 1 };
            }
            int level = FAMOUS_LEVELS[i];
            // its holder (the asking account first, else any that hired it), its fief and that fief's city
            Account h = Expedition.general(a, FAMOUS_ID + i) != null ? a
                    : server.accounts.values().stream().filter(n -> Expedition.general(n, FAMOUS_ID + i) != null).findFirst().orElse(null);
            Fief.General g = h == null ? null : Expedition.general(h, FAMOUS_ID + i);
            World.City c = g == null ? null : World.city(h, h.cityFiefs.getOrDefault(g.fief, 0L));
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF(FAMOUS[i]);
                o.writeLong(g == null ? -1 : g.fief); // its place (its first tab): the fief that holds it, or none
                if (g != null) {
                    o.writeUTF(g.fief == h.fief() ? h.name : c.name()); // the fief's name, as the fiefs' list names it (World.pages)
                    o.writeLong(c.id());
                    o.writeUTF(c.name()); // its city, its level and place
                    o.writeByte(c.stage());
                    o.writeShort(c.x());
                    o.writeShort(c.y());
                }
                o.writeUTF("level " + level + ", force, intellect and command " + 10 * level + ", " + FAMOUS_ITEMS[i] + " of item " + FAMOUS_ITEM
                        + " or " + FAMOUS_GOLD[i] + " gold" + (h == a ? ", hired" : "")); // its second tab
                o.writeUTF(h == null ? "" : roleName(h)); // its lord (its first tab)
                o.writeByte(3); // no target (its third tab)
            });
        }
        case 4728: // the famous generals' recruit list (ProfileSync.startGeneral): short count, each its name, head, level and the time the list holds
            in.readByte();
            return GameServerStub.build(o -> {
                o.writeShort(FAMOUS.length);
                for (int i = 0; i < FAMOUS.length; i++) {
                    o.writeUTF(FAMOUS[i]);
                    o.writeShort(Fief.HEAD);
                    o.writeByte(FAMOUS_LEVELS[i]);
                    o.writeLong(0);
                }
            });
        default:
            return null;
        }
    }

    /** The famous general of that name (its index in FAMOUS), or -1. */
    static int famous(String name) {
        for (int i = 0; i < FAMOUS.length; i++) {
            if (FAMOUS[i].equalsIgnoreCase(name.trim())) {
                return i;
            }
        }
        return -1;
    }

    /** A dismissal over takes the general. */
    static void settle(Account a, long now) {
        a.generals.removeIf(g -> g.state == 9 && g.until <= now);
    }

    /** GeneralCache.loadSlot's reply (-32235): byte 0, list 0, the fief's generals. */
    static byte[] generalsReply(Account a) throws IOException {
        return GameServerStub.build(o -> {
            o.writeByte(0);
            o.writeByte(0);
            Fief.generals(o, a);
        });
    }

    static Expedition.March marchOf(Account a, long id, int kind) {
        for (Expedition.March m : a.marches) {
            if (m.id == id && m.kind == kind) {
                return m;
            }
        }
        return null;
    }

    /** scriptEquip.sc's equipment: the group (the general's slot) of equipment ids 1 and 2 */
    static final int[] GROUPS = { -1, 1, 2 };

    static boolean worn(Account a, long unit) {
        for (long[] slots : a.worn.values()) {
            for (long u : slots) {
                if (u == unit) {
                    return true;
                }
            }
        }
        return false;
    }

    /** GeneralCache.loadSubEntries: the general, its four slots' units (-1 none), then those units (UnitStats.loadEntries). */
    static void equipment(DataOutputStream o, Account a, long general) throws IOException {
        long[] worn = a.worn.getOrDefault(general, new long[] { -1, -1, -1, -1 });
        o.writeLong(general);
        o.writeByte(worn.length);
        for (long u : worn) {
            o.writeLong(u);
        }
        o.writeByte(worn.length);
        for (long u : worn) {
            o.writeLong(u);
            if (u != -1) {
                unit(o, a, u);
            }
        }
    }

    /** The bag's units (UnitStats.loadPlayers): the account's equipment that no general wears. */
    static void bagUnits(DataOutputStream o, Account a) throws IOException {
        List<Long> bag = new ArrayList<>();
        for (long u : a.equipment.keySet()) {
            if (!worn(a, u)) {
                bag.add(u);
            }
        }
        o.writeShort(bag.size());
        for (long u : bag) {
            o.writeLong(u);
            unit(o, a, u);
        }
    }

    /** A unit's record after its id: equipment id, its level and strengthening, base value, flags, extra, range and its soul lines. */
    static void unit(DataOutputStream o, Account a, long u) throws IOException {
        o.writeShort(a.equipment.get(u));
        o.writeByte(2);
        o.writeByte(0); // level
        o.writeByte(0); // strengthened
        o.writeShort(10);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(0);
        o.writeUTF(a.soulTexts.getOrDefault(u, ""));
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
}
