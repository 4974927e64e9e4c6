/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: tasks, market, mall,
 * daily sign-in, recharge, VIP, treasure and equipment soul.
 * Tasks (4400/4402/4404): the task ids that AchieveTask names (31001, 31003, 31004), each done from
 * the account's state, a claim paying its coin and food; an activation code (CODES) pays its reward once an account. Market (4432/4434): fixed rates, exchanges
 * moving the account's coin, food, gold and silver, refused with the client's codes beyond its means.
 * Mall (4353/4354): three goods pages (the third scriptEquip.sc's equipment, bought into the bag's
 * units; item 9, which the world chat asks for, on the second), bought with gold or silver, a purchase answered with the bag.
 * Sign-in (25088/25090/25092/25094/25095): once a day, a reward then and at 3 and 7 days a month; a day of the month
 * before today not signed is made up for gold, its reward claimed as a task (4404); a day's sign-in gives activity,
 * whose reward (25095) is paid once a day, or refused, in a 4404 reply alone, as the client reads no reply to 25095. VIP (25120/25122/25123): the automatic functions'
 * switches and their records; the VIP page's description (4120, slot 10) tells them, as 4120 tells each page's rules that the client asks for
 * (the expedition's 4, the country's 5, the relations' 6, 7 and 8, the team copy's 11). Treasure
 * (25210-25214): a search item (items 1 and 2) that the bag holds, named by the page's kind or the
 * item menu's item, finds a treasure in the fief for a day; another is refused, spending nothing. A treasure's garrison
 * (Expedition's 5408/5410 of kind HUNT on the fief) marches to its first treasure that none of the account's is on, a tile
 * from the fief's city, and stands there, shown on the treasure's row and panel (ScriptData's records), until it is called
 * back or the treasure is gone. The page's all view (mode 0) lists the treasures of the world's signed-in accounts, its
 * "my treasures" (mode 1) the account's own; a seize (SEIZE, the panel's second button on another's treasure) marches on the
 * first of that fief's treasures that none of its seizes is on, a tile away, fights the owner's garrisons standing there on
 * arrival (the report in both mails), a won treasure passing to the seizer, and turns back. Equipment
 * soul (25215-25217): its material table, a refine's new lines (locked ones kept) for the material, lock items and gold that the page
 * shows it needs (refused when short), its help. Recharge's text GETs: the channel list (Xiaomi and a card gateway)
 * and an order serial; billing stays unpaid (a card charge is refused; Xiaomi's pay stand-in answers
 * unpaid).
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.List;

final class Trade {
    private Trade() {
    }

    /** The tasks: id, page, title, description, target, coin, food. */
    static final Object[][] TASKS = {
        { 31001L, 0, "Welcome", "Enter your fief.", "Log in", 500, 300 },
        { 31003L, 0, "Treasury", "Gather coin.", "Own 5000 coin", 800, 0 },
        { 31004L, 1, "First sign-in", "Sign in on the sign-in page.", "Sign in once", 0, 200 },
    };
    /** 10 coin buy COIN_RATE food, 10 food buy FOOD_RATE coin, one gold buys GOLD_RATE coin or GRAIN_RATE food */
    static final int COIN_RATE = 25, FOOD_RATE = 3, GOLD_RATE = 100, GRAIN_RATE = 100;
    /** The mall's goods: id, page, item type (scriptItem.sc; on EQUIP_PAGE scriptEquip.sc's equipment), gold price, silver price (0: gold only). */
    static final int[][] GOODS = { { 101, 1, 1, 5, 50 }, { 102, 1, 2, 8, 0 }, { 201, 2, 2, 3, 30 }, { 202, 2, 9, 2, 20 }, { 301, 3, 1, 3, 30 }, { 302, 3, 2, 3, 30 } };
    static final int EQUIP_PAGE = 3;
    static final int MALL_STOCK = 99;
    /** Cumulative sign-in rewards: days signed this month, coin. */
    static final int[][] SIGN_REWARDS = { { 3, 300 }, { 7, 700 } };
    static final int SIGN_COIN = 100;
    /** The activation codes (4404), each redeemed once per account: code, coin, food, item (scriptItem.sc), its count, the reward's text. */
    static final Object[][] CODES = {
        { "KING1000", 1000, 0, 0, 0, "1000 coin" },
        { "FOOD1000", 0, 1000, 0, 0, "1000 food" },
        { "HORN3", 0, 0, 9, 3, "3 x item 9" },
    };
    /** a make-up's gold, and the task that its reward is claimed under (4404): this plus the made-up day's epoch day */
    static final int MAKEUP_COST = 10;
    static final long MAKEUP_TASK = 40000000L;
    /** the activity that today's sign-in gives, and the activity rewards: activity reached, coin */
    static final int SIGN_ACTIVITY = 10;
    static final int[][] ACTIVITY_REWARDS = { { 10, 200 } };
    /** a treasure lasts a day; at most three are kept */
    static final long TREASURE_MS = 86400000L;
    static final int TREASURES_MAX = 3;
    /** a treasure's garrison: its march kind (the treasure panel's first button, TreasurePage.startTargetAction's code 18, which the march page reads 驻防到), its phase (寻宝) */
    static final int HUNT = 18, HUNT_PHASE = 14;
    /** a march on another account's treasure: its kind (the panel's second button, code 19, which the march page reads 攻占) */
    static final int SEIZE = 19;
    /** the treasures that each account's seizes are marching on: seizer -> treasure id -> its owner */
    static final java.util.Map<Account, java.util.Map<Long, Account>> SEIZES = new java.util.WeakHashMap<>();
    /** the VIP page's batch limit and its automatic functions (the expedition page's sweep 8, the challenge 10) */
    static final int VIP_BATCH = 10;
    static final short[] VIP_CHANNELS = { 8, 10 };
    /** equipment soul: the material's rates (its base and a tier's share, the advanced refine's gold, in ten-thousandths), the lock item and how many a locked line takes */
    static final int SOUL_BASE = 5000, SOUL_TIER = 100, SOUL_GOLD = 3000, SOUL_LOCK_ITEM = 2, SOUL_LOCK = 1;
    /** scriptEquip.sc's tier of equipment ids 1 and 2 */
    static final int[] EQUIP_TIERS = { 0, 1, 1 };

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        switch (type) {
        case 4400: // task sync: status, the task lists
            return GameServerStub.build(o -> {
                o.writeByte(0);
                tasks(o, a);
            });
        case 4402: { // task detail: byte page, long id
            byte page = in.readByte();
            Object[] t = task(in.readLong());
            if (t == null) {
                return GameServerStub.build(o -> o.writeByte(-1));
            }
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeByte(page);
                o.writeLong((Long) t[0]);
                o.writeUTF((String) t[3]);
                o.writeByte(1);
                o.writeUTF((String) t[4]);
                o.writeUTF(""); // guide
                if (page == 0) {
                    o.writeByte(2);
                    o.writeShort(-4); // copper
                    o.writeInt((Integer) t[5]);
                    o.writeShort(-3); // grain
                    o.writeInt((Integer) t[6]);
                } else {
                    o.writeUTF(t[5] + " coin, " + t[6] + " food");
                }
                if (page == 1) {
                    o.writeUTF(""); // no prize prompt
                    o.writeByte(0); // no recharge button
                }
            });
        }
        case 4404: { // claim: long id, byte 1 when an activation code follows
            long id = in.readLong();
            if (in.readByte() == 1) { // an activation code's reward, once an account
                Object[] c = code(in.readUTF());
                if (c == null || !a.codesRedeemed.add((String) c[0])) {
                    return gain(server, a, -1, c == null ? "No such activation code." : "This activation code is used.");
                }
                a.resources();
                a.store[0] += (Integer) c[1];
                a.store[1] += (Integer) c[2];
                if ((Integer) c[4] > 0) {
                    a.items.merge((Integer) c[3], (Integer) c[4], Integer::sum);
                }
                return gain(server, a, 0, c[0] + ": " + c[5]);
            }
            if (id > MAKEUP_TASK && a.signedDays.contains(LocalDate.ofEpochDay(id - MAKEUP_TASK)) && a.tasksClaimed.add(id)) {
                a.resources();
                a.store[0] += SIGN_COIN;
                return gain(server, a, 0, "Made up " + LocalDate.ofEpochDay(id - MAKEUP_TASK) + ": " + SIGN_COIN + " coin");
            }
            Object[] t = task(id);
            if (t == null || a.tasksClaimed.contains(id) || !done(id, a)) {
                return gain(server, a, -1, "This task is not complete.");
            }
            a.tasksClaimed.add(id);
            a.resources();
            a.store[0] += (Integer) t[5];
            a.store[1] += (Integer) t[6];
            return gain(server, a, 0, t[2] + ": " + t[5] + " coin, " + t[6] + " food");
        }
        case 4432: // market prices
            return GameServerStub.build(o -> {
                o.writeInt(a.goldToSell);
                o.writeLong(COIN_RATE);
                o.writeLong(FOOD_RATE);
                o.writeInt(1); // the role's level (base info)
                o.writeLong(GOLD_RATE);
                o.writeLong(GRAIN_RATE);
                o.writeShort(0);
            });
        case 4434: { // exchange: byte code, long amount
            int status = exchange(a, in.readByte(), in.readLong());
            long[] r = a.resources();
            return GameServerStub.build(o -> {
                o.writeByte(status);
                o.writeLong(r[0]);
                o.writeLong(r[1]);
                o.writeLong(a.gold);
                o.writeLong(a.silver);
                o.writeInt(a.goldToSell);
            });
        }
        case 4353: { // mall goods: byte page, short page number
            byte page = in.readByte();
            return GameServerStub.build(o -> {
                o.writeByte(page);
                o.writeShort(1); // pages
                o.writeShort(1); // this page
                int n = 0;
                for (int[] g : GOODS) {
                    n += g[1] == page ? 1 : 0;
                }
                o.writeByte(n);
                for (int[] g : GOODS) {
                    if (g[1] == page) {
                        o.writeLong(g[0]);
                        o.writeShort(g[2]);
                        o.writeInt(MALL_STOCK - a.mallSold.getOrDefault(g[0], 0));
                        o.writeShort(g[3]);
                        o.writeShort(g[4]);
                    }
                }
            });
        }
        case 4354: { // mall purchase: long id, int count, byte 1 when paid in silver
            long id = in.readLong();
            int count = in.readInt();
            boolean silver = in.readByte() == 1;
            String refused = buy(a, id, count, silver);
            return GameServerStub.build(o -> {
                o.writeByte(refused == null ? 0 : -1);
                o.writeUTF(refused == null ? "Bought " + count + ", " + a.gold + " gold and " + a.silver + " silver left." : refused);
                if (refused == null) {
                    bag(server, o, a); // the gold, silver, items and equipment left
                }
            });
        }
        case 25088: // the sign-in page's data
            return GameServerStub.build(o -> signInData(o, a));
        case 25090: { // sign in, once a day
            if (!a.signedDays.add(LocalDate.now())) {
                return GameServerStub.build(o -> {
                    o.writeByte(-1);
                    o.writeUTF("Already signed in today.");
                });
            }
            a.resources();
            a.store[0] += SIGN_COIN;
            server.extra(GameServerStub.replyType((short) 4404), gain(server, a, 0, "Signed in: " + SIGN_COIN + " coin"));
            return GameServerStub.build(o -> o.writeByte(0));
        }
        case 25092: { // make-up: short cost, byte day, byte index
            in.readShort();
            int day = in.readByte();
            LocalDate missed = missedDays(a).stream().filter(d -> d.getDayOfMonth() == day).findFirst().orElse(null);
            String refused = missed == null ? "No such day to make up." : a.gold < MAKEUP_COST ? "Not enough gold." : null;
            if (refused == null) {
                a.gold -= MAKEUP_COST;
                a.signedDays.add(missed);
            }
            return GameServerStub.build(o -> {
                o.writeByte(refused == null ? 0 : -1);
                if (refused != null) {
                    o.writeUTF(refused);
                }
            });
        }
        case 25095: { // activity reward: byte index; the client reads no reply to it, so its payment or refusal comes only as 4404's reply
            int i = in.readByte();
            boolean paid = i >= 0 && i < ACTIVITY_REWARDS.length && activity(a) >= ACTIVITY_REWARDS[i][0]
                    && a.signRewardsClaimed.add(LocalDate.now() + " activity " + ACTIVITY_REWARDS[i][0]);
            if (paid) {
                a.resources();
                a.store[0] += ACTIVITY_REWARDS[i][1];
            }
            server.extra(GameServerStub.replyType((short) 4404), paid ? gain(server, a, 0, ACTIVITY_REWARDS[i][0] + " activity: " + ACTIVITY_REWARDS[i][1] + " coin")
                    : gain(server, a, -1, "No activity reward reached."));
            return null;
        }
        case 25094: { // cumulative sign-in reward
            int signed = signedThisMonth(a);
            for (int[] r : SIGN_REWARDS) {
                if (signed >= r[0] && a.signRewardsClaimed.add(LocalDate.now().withDayOfMonth(1) + "/" + r[0])) {
                    a.resources();
                    a.store[0] += r[1];
                    server.extra(GameServerStub.replyType((short) 4404), gain(server, a, 0, r[0] + " days signed: " + r[1] + " coin"));
                    return GameServerStub.build(o -> o.writeByte(0));
                }
            }
            return GameServerStub.build(o -> {
                o.writeByte(-1);
                o.writeUTF("No reward reached.");
            });
        }
        case 4120: { // a page's description (BattleScreen.handleItemResponse): byte slot -> byte 0, UTF text, the rules that the slot's page applies
            int slot = in.readByte();
            StringBuilder text = new StringBuilder();
            if (slot == 4) { // the expedition page
                text.append("Marches set out from the fief's city, ").append(Expedition.TILE_MS / 1000).append(" s a tile, and come back as long.\nA general leads up to ")
                        .append(Expedition.TROOPS_PER_LEVEL).append(" troops a level.\nOn arrival the larger side wins: it loses half the smaller's troops, the smaller half its own.\nA camp or city won gives ")
                        .append(Expedition.CITY_COIN).append(" coin a level; a city won is yours.\nA speed-up takes ").append(Expedition.SPEED_GOLD).append(" gold and halves the time to the next stop.\nA mine has ")
                        .append(Expedition.MINE_GUARDS).append(" guards a level; ").append(Expedition.MINES_MAX).append(" held at most.");
            } else if (slot == 5) { // the country page
                Account leader = Social.leader(server, a);
                text.append(leader.name).append("'s country: its king ").append(leader.name).append(", ").append(Social.members(server, leader.name))
                        .append(" lords.\nEach lord leads a country of its own name until it joins another's.\nThe king alone raises the techs from the free points (")
                        .append(leader.techs[0]).append(" left) and allots the treasury.\nA king leaves once it has named its heir, who leads ").append(Social.HANDOVER_MS / 60000)
                        .append(" min later, or at once when the king leaves; a citizen who leaves leads its own again.");
            } else if (slot == 6 || slot == 7) { // the master and apprentices page, the sworn brothers page
                text.append(slot == 6 ? "Master and apprentices" : "Sworn brothers").append(": none are kept for ").append(Generals.roleName(a)).append('.');
            } else if (slot == 8) { // the relations page
                text.append("Friends: the roles mailed or chatted with privately, either way (").append(a.contacts.size()).append(").\nStrangers and enemies: none are kept.");
            } else if (slot == 10) { // the VIP page
                text.append("VIP automatic functions, up to ").append(VIP_BATCH).append(" a batch:");
                for (short channel : VIP_CHANNELS) {
                    text.append("\nChannel ").append(channel).append(a.vipAuto.getOrDefault(channel, (byte) 0) == 1 ? ": on" : ": off");
                }
            } else if (slot == 11) { // the team copy's list and page
                text.append("Team copy ").append(Expedition.stage(Battles.TEAM_COPY).name()).append(": a march on it with no team makes one, led by you; others join from the list and march their troops in.\nA team takes ")
                        .append(Battles.TEAM_MAX).append(" members at most; its leader starts the copy once ").append(Battles.TEAM_MIN)
                        .append(" members' troops are in (one made so starts once full).\nThe leader's exit disbands the team, a member's leaves it; their troops turn back.\nA won stage gives ")
                        .append(Expedition.STAGE_COIN).append(" coin a level.");
            } else {
                return null;
            }
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF(text.toString());
            });
        }
        case 25120: // VIP config: the batch limit and the automatic functions' states
            in.readByte();
            return GameServerStub.build(o -> {
                o.writeInt(VIP_BATCH);
                o.writeByte(VIP_CHANNELS.length);
                for (short channel : VIP_CHANNELS) {
                    o.writeShort(channel);
                    o.writeByte(a.vipAuto.getOrDefault(channel, (byte) 0));
                }
            });
        case 25122: { // VIP switch: short channel, byte on
            short channel = in.readShort();
            byte on = in.readByte();
            a.vipAuto.put(channel, on);
            a.vipRecords.add(channel + "`" + java.time.LocalTime.now().withNano(0) + (on == 1 ? " on" : " off"));
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeShort(channel);
                o.writeByte(on);
            });
        }
        case 25123: { // VIP record: short channel
            short channel = in.readShort();
            java.util.List<String> lines = new java.util.ArrayList<>();
            for (String r : a.vipRecords) {
                if (r.startsWith(channel + "`")) {
                    lines.add(r.substring(r.indexOf('`') + 1));
                }
            }
            return GameServerStub.build(o -> {
                o.writeShort(channel);
                o.writeShort(lines.size());
                for (String line : lines) {
                    o.writeUTF(line);
                }
            });
        }
        case 25210: { // treasure page: short mode, short page
            short mode = in.readShort();
            return GameServerStub.build(o -> {
                troopLimits(o);
                o.writeShort(1); // the search items
                o.writeShort(2);
                treasures(o, server, a, mode);
            });
        }
        case 25211: { // search: the page's byte, the kind (0 item 1, else 2); or the item menu's long, item, count
            int item;
            if (in.available() == 1) {
                item = in.readByte() == 0 ? 1 : 2;
            } else {
                in.readLong(); // the fief
                item = in.readShort(); // its count is 1: a search spends one
            }
            boolean found = (item == 1 || item == 2) && a.items.getOrDefault(item, 0) > 0 && a.treasures.size() < TREASURES_MAX;
            if (found) {
                a.items.merge(item, -1, Integer::sum);
                a.treasureSeq = server.accounts.values().stream().mapToLong(n -> n.treasureSeq).max().getAsLong() + 1; // an id that no account's treasure has
                a.treasures.put(a.treasureSeq, System.currentTimeMillis());
            }
            int left = a.items.getOrDefault(item, 0);
            return GameServerStub.build(o -> {
                o.writeInt(found ? 0 : -1);
                o.writeUTF(found ? "" : "No search item, or three treasures held.");
                o.writeLong(found ? a.treasureSeq : -1);
                o.writeShort(item);
                o.writeInt(left);
                bag(server, o, a);
                treasures(o, server, a, 0);
            });
        }
        case 25212: // how the treasures refresh
            return GameServerStub.build(o -> o.writeUTF("A search item finds a treasure in your fief; it lasts a day."));
        case 25213: { // give up: long id
            boolean held = a.treasures.remove(in.readLong()) != null;
            return GameServerStub.build(o -> {
                o.writeInt(held ? 0 : -1);
                o.writeUTF(held ? "Given up." : "No such treasure.");
                treasures(o, server, a, 0);
            });
        }
        case 25214: { // the treasure at a place: long id (a city, or the fief)
            long target = in.readLong();
            Long id = target == a.fief() && !a.treasures.isEmpty() ? a.treasures.keySet().iterator().next() : null;
            return GameServerStub.build(o -> {
                troopLimits(o);
                o.writeLong(id == null ? -1 : id);
                o.writeUTF(id == null ? "" : a.name);
                o.writeLong(target);
                if (id != null) {
                    o.writeShort(1);
                    o.writeUTF("Treasure " + id);
                    o.writeShort(2126);
                    o.writeLong(a.treasures.get(id) + TREASURE_MS);
                    o.writeLong(a.roleId());
                    o.writeUTF(a.name);
                    o.writeUTF("");
                    o.writeInt(1000);
                    o.writeUTF("coin");
                    o.writeUTF("100 coin an hour");
                }
            });
        }
        case 25215: // equipment soul: the material table (each equipment type of scriptEquipType.sc, levels 1-3), rates, lock item
            return GameServerStub.build(o -> {
                o.writeShort(2);
                for (int kind = 0; kind < 2; kind++) {
                    o.writeByte(3);
                    for (int level = 1; level <= 3; level++) {
                        o.writeByte(level);
                        o.writeShort(1); // item 1
                        o.writeShort(level);
                    }
                }
                o.writeInt(SOUL_BASE);
                o.writeInt(SOUL_TIER);
                o.writeInt(SOUL_GOLD);
                o.writeShort(SOUL_LOCK_ITEM);
                o.writeShort(SOUL_LOCK);
                o.writeByte(2); // lines from level 2 up ask to be locked
            });
        case 25216: { // refine: long item, long key, byte advanced, byte n, n locks
            long item = in.readLong();
            in.readLong();
            boolean advanced = in.readByte() == 1;
            boolean[] locks = new boolean[in.readByte()];
            for (int i = 0; i < locks.length; i++) {
                locks[i] = in.readBoolean();
            }
            int locked = 0;
            for (boolean l : locks) {
                locked += l ? 1 : 0;
            }
            int material = a.equipment.containsKey(item) ? soulMaterial(a.equipment.get(item)) : 0;
            int gold = advanced ? Math.max(1, material * SOUL_GOLD / 10000) : 0;
            String refused = material == 0 ? "No such equipment." : a.items.getOrDefault(1, 0) < material ? "Not enough Item1."
                    : a.items.getOrDefault(SOUL_LOCK_ITEM, 0) < locked * SOUL_LOCK ? "Not enough Item2." : a.gold < gold ? "Not enough gold." : null;
            if (refused != null) {
                return GameServerStub.build(o -> {
                    o.writeInt(a.soulRefines);
                    o.writeUTF(refused);
                    o.writeLong(item);
                    o.writeUTF(a.soulTexts.getOrDefault(item, ""));
                    bag(server, o, a);
                    o.writeLong(-1);
                });
            }
            a.items.merge(1, -material, Integer::sum);
            a.items.merge(SOUL_LOCK_ITEM, -locked * SOUL_LOCK, Integer::sum);
            a.gold -= gold;
            String[] old = a.soulTexts.getOrDefault(item, "").split("\n");
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < Math.max(3, locks.length); i++) {
                int roll = ++a.soulRefines * 7 + i;
                text.append(i > 0 ? "\n" : "").append(i < locks.length && locks[i] && i < old.length ? old[i]
                        : (1 + roll % (advanced ? 3 : 2)) + "<#>" + new String[] { "Attack", "Defence", "Speed" }[roll % 3] + " +" + (roll % 9 + 1));
            }
            a.soulTexts.put(item, text.toString());
            return GameServerStub.build(o -> {
                o.writeInt(a.soulRefines);
                o.writeUTF("Refined.");
                o.writeLong(item);
                o.writeUTF(text.toString());
                bag(server, o, a);
                o.writeLong(-1); // no general's entry to update
            });
        }
        case 25217: // the equipment soul's help
            return GameServerStub.build(o -> o.writeUTF("Refining gives an equipment new soul lines; locked lines are kept."));
        default:
            return null;
        }
    }

    /** A refine's material (item 1), as the soul page counts it: the table's count for the piece's level (Generals.unit: level 0, its first row, one) by its tier's rate, less 3 below tier 80, at least one. */
    static int soulMaterial(int equip) {
        int tier = EQUIP_TIERS[equip];
        return Math.max(1, (SOUL_BASE + SOUL_TIER * tier) / 10000 - (tier < 80 ? 3 : 0));
    }

    static Object[] task(long id) {
        for (Object[] t : TASKS) {
            if ((Long) t[0] == id) {
                return t;
            }
        }
        return null;
    }

    /** Whether the account has done what the task asks. */
    static boolean done(long id, Account a) {
        return id == 31001L || id == 31003L && a.resources()[0] >= 5000 || id == 31004L && !a.signedDays.isEmpty();
    }

    /** AchieveTask.loadAchieveData's stream: per page the ready (done) tasks, then the others; then the task bits. */
    static void tasks(DataOutputStream o, Account a) throws IOException {
        for (int page = 0; page < 4; page++) {
            int[] counts = new int[2]; // ready, other
            for (int pass = 0; pass < 3; pass++) { // counts, then the ready rows, then the others
                for (Object[] t : TASKS) {
                    long id = (Long) t[0];
                    if ((Integer) t[1] == page && !a.tasksClaimed.contains(id)) {
                        boolean done = done(id, a);
                        if (pass == 0) {
                            counts[done ? 0 : 1]++;
                        } else if (done == (pass == 1)) {
                            o.writeLong(id);
                            o.writeUTF((String) t[2]);
                            o.writeBoolean(done);
                        }
                    }
                }
                if (pass == 0) {
                    o.writeByte(counts[0]);
                    o.writeByte(counts[1]);
                }
            }
        }
        o.writeShort(0);
    }

    static Object[] code(String code) {
        for (Object[] c : CODES) {
            if (c[0].equals(code)) {
                return c;
            }
        }
        return null;
    }

    /** AchieveTask.onGainAward's stream: result, the task lists, on success the role's level, honor, coin, food and bag; the message. */
    static byte[] gain(GameServerStub server, Account a, int result, String message) throws IOException {
        return GameServerStub.build(o -> {
            o.writeByte(result);
            tasks(o, a);
            if (result == 0) {
                long[] r = a.resources();
                o.writeByte(1);
                o.writeLong(0);
                o.writeLong(r[0]);
                o.writeLong(r[1]);
                bag(server, o, a);
            }
            o.writeUTF(message);
        });
    }

    /** RoleTable.loadRoles's stream: the core's bag reply, the account's gold, silver and items. */
    static void bag(GameServerStub server, DataOutputStream o, Account a) throws IOException {
        o.write(server.answer((short) 4356, server.asking, new byte[0]));
    }

    /** The treasure page's header (TreasurePage.readRowHeaders), the limits of a march from its panel (ExpeditionPage's capture buffers): each soldier that it takes, and its least troops. */
    static void troopLimits(DataOutputStream o) throws IOException {
        o.writeShort(Fief.SOLDIERS.length);
        for (int soldier : Fief.SOLDIERS) {
            o.writeShort(soldier);
            o.writeInt(1);
        }
    }

    /** TreasurePage.readTreasureList's stream: mode 0 the treasures of the world's signed-in accounts (the account's first), mode 1 the account's own, each found in the last day in its fief. */
    static void treasures(DataOutputStream o, GameServerStub server, Account a, int mode) throws IOException {
        long now = System.currentTimeMillis();
        java.util.List<Account> owners = new java.util.ArrayList<>(List.of(a));
        server.accounts.values().stream().filter(n -> n != a && n.password != null && mode == 0).sorted(java.util.Comparator.comparing(n -> n.name)).forEach(owners::add);
        server.accounts.values().forEach(n -> Expedition.settle(n, now)); // the seizes that have arrived have fought
        owners.forEach(n -> n.treasures.values().removeIf(found -> found + TREASURE_MS < now));
        o.writeShort(a.treasures.size()); // owned
        o.writeShort(TREASURES_MAX);
        o.writeShort(mode);
        o.writeShort(1); // page
        o.writeShort(1); // pages
        o.writeShort(owners.stream().mapToInt(n -> n.treasures.size()).sum());
        for (Account n : owners) {
            for (java.util.Map.Entry<Long, Long> t : n.treasures.entrySet()) {
                o.writeLong(t.getKey());
                o.writeShort(1); // kind
                o.writeUTF("Treasure " + t.getKey());
                o.writeShort(2126); // icon
                o.writeLong(t.getValue() + TREASURE_MS);
                o.writeUTF(n.name); // the fief's name (base info)
                o.writeLong(n.fief()); // the fief
                o.writeLong(n.roleId());
                o.writeUTF(Generals.roleName(n));
                o.writeUTF("");
                o.writeInt(1000); // storage
                o.writeUTF("coin");
                o.writeUTF("100 coin an hour");
                o.writeInt(1);
                o.writeLong(t.getValue());
                o.writeLong(TREASURE_MS);
            }
        }
    }

    /**
     * The treasure that a march of that kind goes to at a place (a fief), as its camp, or null: a garrison's (HUNT) the account's own
     * treasure there that none of its garrisons is on; a seize's (SEIZE) another signed-in account's there that none of its seizes is
     * on, its guards (its owner's garrisons standing there) its troops.
     */
    static Expedition.Camp treasure(GameServerStub server, Account a, int kind, long place) {
        long now = System.currentTimeMillis();
        Account owner = kind == HUNT ? (place == a.fief() ? a : null)
                : server.accounts.values().stream().filter(n -> n != a && n.password != null && n.fief() == place).findFirst().orElse(null);
        for (Long id : owner == null ? java.util.Set.<Long>of() : owner.treasures.keySet()) {
            if (a.marches.stream().noneMatch(m -> m.kind == kind && m.target == id && m.back == 0)) {
                Expedition.Camp c = new Expedition.Camp(id, 1, 1, 2) {
                    @Override
                    String name() {
                        return "Treasure " + id;
                    }
                };
                c.troops = guards(owner, id, now).stream().mapToInt(m -> Expedition.troops(owner, m.generals)).sum();
                if (kind == SEIZE) {
                    SEIZES.computeIfAbsent(a, n -> new java.util.HashMap<>()).put(id, owner);
                }
                return c;
            }
        }
        return null;
    }

    /** The owner's garrisons standing at its treasure. */
    static List<Expedition.March> guards(Account owner, long id, long now) {
        return owner.marches.stream().filter(m -> m.kind == HUNT && m.target == id && m.back == 0 && now >= m.arrive).toList();
    }

    /**
     * A seize's fight on arrival, as a mine's: its armies against the treasure's guards (the larger wins and loses half the smaller's
     * troops, the smaller half its own); a won treasure is the account's, its owner's garrisons there turning back. The report goes to
     * both accounts' mails; it turns back. A treasure gone before it arrives leaves it nothing to fight.
     */
    static void seize(Account a, Expedition.March m, long now) {
        Account owner = SEIZES.getOrDefault(a, java.util.Map.of()).get(m.target);
        Long found = owner == null ? null : owner.treasures.get(m.target);
        List<Expedition.March> guards = found == null ? List.of() : guards(owner, m.target, now);
        int troops = Expedition.troops(a, m.generals);
        int foes = guards.stream().mapToInt(g -> Expedition.troops(owner, g.generals)).sum();
        m.result = found != null && troops > foes ? 1 : 2;
        int lost = m.result == 1 ? foes / 2 : troops / 2; // each side's
        if (found != null) {
            StringBuilder attackers = new StringBuilder("Attackers:");
            for (long id : m.generals) {
                attackers.append(' ').append(Expedition.general(a, id).name).append('(').append(a.armies.getOrDefault(id, new int[2])[1]).append(')');
            }
            List<String> lines = new java.util.ArrayList<>(List.of(attackers.toString(), "Defenders: " + Generals.roleName(owner) + "'s " + m.name + "(" + foes + ")",
                    "Attackers lose " + lost, "Defenders lose " + lost, m.result == 1 ? "Won: " + m.name + " is yours" : "Lost"));
            Social.report(a, m.name, lines);
            lines.set(lines.size() - 1, m.result == 1 ? "Lost: " + m.name + " is " + Generals.roleName(a) + "'s" : "Won");
            Social.report(owner, Generals.roleName(a), lines);
            losses(a, m.generals, lost, troops);
            for (Expedition.March g : guards) {
                losses(owner, g.generals, lost, foes);
                if (m.result == 1) { // a lost treasure's garrison turns back
                    g.back = now + (g.arrive - g.start);
                }
            }
            owner.loadPending = true;
        }
        if (m.result == 1) {
            a.treasures.put(m.target, owner.treasures.remove(m.target));
        }
        m.back = m.arrive + (m.arrive - m.start);
        a.loadPending = true;
    }

    /** An account's armies losing their share of a side's loss. */
    static void losses(Account a, long[] generals, int lost, int of) {
        for (long id : generals) {
            int[] army = a.armies.get(id);
            if (army != null && of > 0) {
                a.population -= lost * army[1] / of;
                army[1] -= lost * army[1] / of;
            }
        }
    }

    /** A treasure's garrison that stands on once the treasure is gone (given up, or its day over) turns back from there. */
    static void guarded(Account a, Expedition.March m, long now) {
        if (m.kind == SEIZE) {
            if (m.back == 0 && now >= m.arrive) {
                seize(a, m, now);
            }
            return;
        }
        Long found = a.treasures.get(m.target);
        if (m.back == 0 && now >= m.arrive && (found == null || found + TREASURE_MS < now)) {
            m.back = now + (m.arrive - m.start);
            a.loadPending = true;
        }
    }

    /** ScriptData.load's records: each treasure's garrison and seize on the march list (its index there), which the treasure page counts and lists under its treasure. */
    static void records(DataOutputStream o, Account a) throws IOException {
        java.util.List<Integer> hunts = java.util.stream.IntStream.range(0, a.marches.size()).filter(i -> a.marches.get(i).kind == HUNT || a.marches.get(i).kind == SEIZE).boxed().toList();
        o.writeShort(hunts.size());
        for (int i : hunts) {
            o.writeByte(1);
            o.writeShort(i);
        }
    }

    /** A market exchange (MarketScene.sendExchange's codes): its status, the resources moved when it is 0. */
    static int exchange(Account a, int code, long amount) {
        long[] r = a.resources();
        long gold = code == 3 || code == 5 ? amount / 10 : amount; // codes 3 and 5 pay ten silver a gold
        if (amount <= 0 || code < 0 || code > 5 || code >= 2 && gold > a.goldToSell) {
            return -1;
        }
        if (code == 0 && amount > r[0] || code == 1 && amount > r[1]) {
            return code == 0 ? -2 : -3;
        }
        if ((code == 2 || code == 4) && amount > a.gold || (code == 3 || code == 5) && amount > a.silver) {
            return code == 2 || code == 4 ? -4 : -5;
        }
        if (code == 0) {
            r[0] -= amount;
            r[1] += amount * COIN_RATE / 10;
        } else if (code == 1) {
            r[1] -= amount;
            r[0] += amount * FOOD_RATE / 10;
        } else {
            if (code == 2 || code == 4) {
                a.gold -= amount;
            } else {
                a.silver -= amount;
            }
            a.goldToSell -= gold;
            r[code <= 3 ? 0 : 1] += gold * (code <= 3 ? GOLD_RATE : GRAIN_RATE);
        }
        return 0;
    }

    /** A mall purchase: null when bought, else the refusal. */
    static String buy(Account a, long id, int count, boolean silver) {
        for (int[] g : GOODS) {
            if (g[0] == id) {
                long price = (long) (silver ? g[4] : g[3]) * count;
                int sold = a.mallSold.getOrDefault(g[0], 0);
                if (count <= 0 || sold + count > MALL_STOCK || silver && g[4] == 0) {
                    return "Not on sale.";
                }
                if (price > (silver ? a.silver : a.gold)) {
                    return silver ? "Not enough silver." : "Not enough gold.";
                }
                if (silver) {
                    a.silver -= price;
                } else {
                    a.gold -= price;
                }
                a.mallSold.put(g[0], sold + count);
                if (g[1] == EQUIP_PAGE) { // each piece of equipment a unit of the bag's
                    for (int i = 0; i < count; i++) {
                        a.equipment.put(a.nextId++, g[2]);
                    }
                } else {
                    a.items.merge(g[2], count, Integer::sum);
                }
                return null;
            }
        }
        return "Not on sale.";
    }

    static int signedThisMonth(Account a) {
        int n = 0;
        for (LocalDate d : a.signedDays) {
            n += d.withDayOfMonth(1).equals(LocalDate.now().withDayOfMonth(1)) ? 1 : 0;
        }
        return n;
    }

    /** The days of this month before today that the account has not signed, oldest first. */
    static java.util.List<LocalDate> missedDays(Account a) {
        java.util.List<LocalDate> days = new java.util.ArrayList<>();
        for (LocalDate d = LocalDate.now().withDayOfMonth(1); d.isBefore(LocalDate.now()); d = d.plusDays(1)) {
            if (!a.signedDays.contains(d)) {
                days.add(d);
            }
        }
        return days;
    }

    /** Today's activity: today's sign-in gives it. */
    static int activity(Account a) {
        return a.signedDays.contains(LocalDate.now()) ? SIGN_ACTIVITY : 0;
    }

    /** SignInPage.loadData's stream: the month's sign-ins, the days to make up, its cumulative rewards, today's activity and its rewards. */
    static void signInData(DataOutputStream o, Account a) throws IOException {
        LocalDate today = LocalDate.now();
        java.util.List<LocalDate> missed = missedDays(a);
        LocalDate makeup = missed.isEmpty() ? null : missed.get(missed.size() - 1); // the latest missed day
        o.writeByte(0);
        o.writeLong(makeup == null ? 0 : MAKEUP_TASK + makeup.toEpochDay()); // the task that a make-up's reward is claimed under
        o.writeShort(MAKEUP_COST);
        o.writeByte(makeup == null ? 0 : makeup.getDayOfMonth()); // the day a make-up makes up
        o.writeByte(today.getDayOfMonth());
        o.writeByte(0);
        int week = 0;
        for (LocalDate d : a.signedDays) {
            week += today.toEpochDay() - d.toEpochDay() < today.getDayOfWeek().getValue() ? 1 : 0;
        }
        o.writeByte(week);
        o.writeByte(signedThisMonth(a));
        for (LocalDate d : a.signedDays) {
            if (d.withDayOfMonth(1).equals(today.withDayOfMonth(1))) {
                o.writeByte(d.getDayOfMonth());
            }
        }
        o.writeByte(missed.size());
        for (LocalDate d : missed) {
            o.writeByte(d.getDayOfMonth());
        }
        o.writeByte(SIGN_REWARDS.length);
        for (int[] r : SIGN_REWARDS) {
            o.writeByte(r[0]);
            o.writeUTF(r[1] + " coin");
            o.writeByte(a.signRewardsClaimed.contains(today.withDayOfMonth(1) + "/" + r[0]) ? 1 : 0);
        }
        o.writeUTF(SIGN_COIN + " coin a day");
        o.writeLong(0);
        o.writeShort(activity(a));
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(ACTIVITY_REWARDS.length);
        for (int[] r : ACTIVITY_REWARDS) {
            o.writeShort(r[0]);
            o.writeUTF(r[1] + " coin");
            o.writeShort(a.signRewardsClaimed.contains(today + " activity " + r[0]) ? 1 : 0);
        }
    }

    /** order serials made */
    static int orders;

    /** The answer to a text GET of this family, or null when the path is none of its. */
    static String text(GameServerStub server, String path, java.util.Map<String, String> q) {
        if (path.endsWith("/asset/type/list.action")) { // id`mode`name`passage`description`icon lines, then the icons' address`route
            return "2201`1`Xiaomi`2201`Pay with the Xiaomi account`\n100`2`Card`100`Pay with a card number and password`\n`";
        }
        if (path.endsWith("/asset/charge/order-serial.action")) {
            return "ord" + ++orders;
        }
        if (path.endsWith("/asset/charge/order.action")) {
            return "-1`The card was not charged (payment stand-in).";
        }
        return null;
    }

    /** The heartbeat load's task counters (AchieveTask.applyAchieveData): the ready tasks, no cooldown. */
    static void achieveLoad(DataOutputStream o, Account a) throws IOException {
        int ready = 0;
        for (Object[] t : TASKS) {
            ready += !a.tasksClaimed.contains(t[0]) && done((Long) t[0], a) ? 1 : 0;
        }
        o.writeByte(ready);
        o.writeBoolean(false);
        o.writeLong(-1);
        o.writeLong(-1);
    }
}
