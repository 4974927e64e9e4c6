/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the expedition: the bandit camps around the fief (5440), the picked generals' armies (4649), a march's
 * cost (5408) and the march (5410), on a bandit camp (kind 3), on another country's city (kind 0, fighting its garrison as a camp's march; a won
 * city has the account as its lord, World.Lordship.taken) or on a copy's stage (kind 14, the stage id in the low 16 bits of the target that
 * CopyerPanel.packValues gives), and the marches as they stand in the heartbeat load (each heartbeat while one is out):
 * a march fights its camp on arrival (its report left in the account's mail, Social.report), or its stage's foes in a battle (Battles.fight,
 * whose report goes to the mail too; a won stage gives its coin), turns back, and once back its generals lead the troops left.
 * A garrison (kind 6, the garrison page's 驻防 on the account's fief) stands there, its generals stationed in its city's garrison
 * (World.garrisons) until recalled there (World, 4884) or called back (Generals, 5632); sent to another of the account's fiefs, it stands there
 * (Fief.target). A plunder (kind 1, the fief menu's 掠夺) of another account's fief fights its idle troops and the garrisons standing there
 * (plunder); a garrison (kind 6) sent to another's fief stands among them (ON_FIEFS). A dispatch (kind 8) makes the generals another fief's
 * (Fief.dispatched); the gate's fight (kind 11) and a city's battle's join (kind 12) fight on arrival (Battles.arrived); a treasure's garrison
 * (kind 18) stands at it, and a seize (kind 19) of another's fights its garrisons there on arrival (Trade).
 * The world's mines (MINES, the same for every account in one run of the stand-in): those within reach of a place (5442, the expedition's
 * resources row), each with its holder, or its guards while none holds it; a march on one (kind 2) fights its guards or its holder's troops
 * standing there on arrival, as a camp's march does (its report in the mail), and a won mine is the account's, its holder's garrison there
 * turning back. The garrison page's second tab (5492): the account's mines, each with the generals standing there; from a mine's page there,
 * 驻防 (kind 7) marches the generals picked to it, where they stand in its garrison until called back (Generals, 5632). Its third tab (5490): the world's cities (World),
 * each with its lord, its talent and its garrison, in ExpeditionPage.loadSubTables' rows; its fourth (5488): where the account's generals stand
 * in garrison, in loadTables' three sections: their city (as the third tab's rows), the fiefs where they stand (kind 6, as 5474's rows), and the mines (kind 7).
 * The capture page (the expedition menu's Seize row): the countries other than the account's (5456: Social's leaders), each with the cities
 * it holds in the account's world (World), a country's cities (5458), the signed-in roles of those countries (5472), a role's fiefs by its
 * name (4880, kind 1) and all of those roles' fiefs (5474). The attack page's first tab (5376): the cities held by others within a page
 * of the fief's city, nearest first; its second (5378): the cities that the other countries hold.
 * A march sped up (5412) for SPEED_GOLD gold, the time to its next stop halved; generals or marches called back (5414: a stationed general
 * home, a march turning back where it stands); a strategy set (5416: a general's, or all of a march's, kept and shown with it); a march on another account's caravan (Social.Caravan: kind 16 guards
 * it, 17 robs it, Social.escortMet on arrival).
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Expedition {
    private Expedition() {
    }

    /** a march's time per tile of the way, a general's troops per level, the action (ScriptData's phase) of a return */
    static final long TILE_MS = 2000;
    static final int TROOPS_PER_LEVEL = 100;
    static final int RETURNING = 6;
    /** a garrison's kind: the garrison page's 驻防 on the account's fief */
    static final int GARRISON = 6;
    /** the copies' stages (scriptFB.sc's, as the copies' list gives them, Battles 6448), a stage's foes and the coin that winning it gives, per its id */
    static final short[] STAGES = { 1, Battles.TEAM_COPY };
    static final int STAGE_FOES = 6;
    static final int STAGE_COIN = 100;
    /** the gold that a march's speed-up (5412) takes */
    static final int SPEED_GOLD = 2;

    /** A bandit camp around the fief: its id, level, place and troops; or a copy's stage, by the march's target, at no place (-1). */
    static class Camp {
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
            troops = x < 0 ? STAGE_FOES * level : 50 * level;
        }

        String name() {
            return x < 0 ? "FB" + level : "Bandits Lv" + level;
        }
    }

    /** the kinds of a march on a mine (ExpeditionPage.resumeCapture's from the resources row) and of the garrison that the account's own mine takes (its page's 驻防) */
    static final int MINE = 2;
    static final int MINE_POST = 7;
    /** scriptMine.sc's kinds (PageData3's names, by key); a mine's guards, reserve and output (shown, not paid) a level; the generals that its garrison takes; the mines an account may hold (the base info's) */
    static final String[] MINE_KINDS = { "", "Mine1" };
    static final int MINE_GUARDS = 10, MINE_RESERVE = 10000, MINE_OUTPUT = 100, MINE_POSTS = 5, MINES_MAX = 1;

    /** A mine of the world: a camp of a kind whose troops are its guards while no account holds it; its holder's troops are then those of its generals standing there. */
    static final class Mine extends Camp {
        final int kind;
        Account holder;

        Mine(long id, int kind, int level, int x, int y) {
            super(id, level, x, y);
            this.kind = kind;
            troops = MINE_GUARDS * level;
        }

        @Override
        String name() {
            return MINE_KINDS[kind];
        }

        /** its holder's marches on it that stand there (its garrison) */
        List<March> posts(long now) {
            return holder == null ? List.of() : holder.marches.stream().filter(m -> m.kind == MINE_POST && m.target == id && m.back == 0 && now >= m.arrive).toList();
        }

        /** its guards, or its holder's troops standing there */
        int defenders(long now) {
            return holder == null ? troops : posts(now).stream().mapToInt(m -> Expedition.troops(holder, m.generals)).sum();
        }
    }

    /** The world's mines around the fiefs' city (tile 1, 1), and one afar. */
    static final List<Mine> MINES = List.of(new Mine(7001, 1, 1, 3, 1), new Mine(7002, 1, 2, 1, 4), new Mine(7003, 1, 3, 4, 4), new Mine(7004, 1, 2, 30, 30));

    static Mine mine(long id) {
        return MINES.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    /** The mines that the account holds. */
    static List<Mine> held(Account a) {
        return MINES.stream().filter(m -> m.holder == a).toList();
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
        /** each general's strategy (5416), 0 until one is set */
        final java.util.Map<Long, Integer> tactics = new java.util.HashMap<>();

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

        /** its action, the index of ScriptData's phase labels: destroy (bandits), plunder (掠夺), challenge, copy, dispatch (派遣, Fief), garrison (驻守), or the return */
        int phase() {
            return back != 0 ? RETURNING : kind == 3 ? 5 : kind == PLUNDER ? 1 : kind == 11 ? 8 : kind == 14 ? 11 : kind == Fief.DISPATCH ? 0 : kind == Social.ESCORT ? 13 : kind == Trade.HUNT || kind == Trade.SEIZE ? Trade.HUNT_PHASE : stands() ? 2 : 4;
        }

        /** a garrison, which stands where it marched to: in the account's fief, or at its mine */
        boolean stands() {
            return kind == GARRISON || kind == MINE_POST || kind == Trade.HUNT;
        }
    }

    /** A city's garrison as World.garrisons lists it: its lord's troops (unless sent off), and in city 0 the account's stationed generals' troops. */
    static int garrison(Account a, World.City c) {
        int troops = c.id() == 0 && World.lordship(a).troopsOff ? 0 : World.garrison(c);
        for (Fief.General g : a.generals) {
            if (c.id() == 0 && g.state == World.STATIONED) {
                troops += a.armies.getOrDefault(g.id, new int[2])[1];
            }
        }
        return troops;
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
        settle(a, now);
        switch (type) {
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
                    troop(o, "Bandits", c.level, 1, c.troops);
                }
            });
        }
        case 5442: { // the world's mines within a page (6 tiles) of a place, in ExpeditionPage.loadFiefData's layout
            int x = in.readShort();
            int y = in.readShort();
            List<Mine> near = MINES.stream().filter(c -> Math.abs(c.x - x) <= 6 && Math.abs(c.y - y) <= 6).toList();
            return GameServerStub.build(o -> {
                o.writeShort(100); // the map's size
                o.writeShort(100);
                o.writeByte(near.size());
                for (Mine c : near) {
                    mineRow(o, c, now);
                }
            });
        }
        case 5456: { // the capture page's first tab: the enemy countries, a page of them (ExpeditionPage.readEnemyCountries), each with the cities it holds
            int page = in.readByte();
            List<Account> enemies = Social.leaders(server, a).stream().filter(c -> !c.name.equals(Social.country(a))).toList();
            int pages = Math.max(1, (enemies.size() + Social.PAGE - 1) / Social.PAGE);
            int p = Math.min(Math.max(page, 1), pages);
            List<Account> rows = enemies.subList((p - 1) * Social.PAGE, Math.min(enemies.size(), p * Social.PAGE));
            return GameServerStub.build(o -> {
                o.writeByte(pages);
                o.writeByte(p);
                o.writeByte(rows.size());
                for (Account c : rows) { // its name, its tag (as the country page gives it) and its cities
                    o.writeUTF(c.name);
                    o.writeUTF(c.name.substring(0, 1));
                    o.writeShort(held(a, c.name).size());
                }
            });
        }
        case 5458: { // a country's row there: the cities it holds in the account's world (ExpeditionPage.readUnitList), a page of them
            in.readByte();
            String country = in.readUTF();
            int page = in.readByte();
            List<World.City> cities = held(a, country);
            if (Social.leaders(server, a).stream().noneMatch(c -> c.name.equals(country))) {
                return GameServerStub.build(o -> o.writeByte(1));
            }
            int pages = Math.max(1, (cities.size() + Social.PAGE - 1) / Social.PAGE);
            int p = Math.min(Math.max(page, 1), pages);
            List<World.City> rows = cities.subList((p - 1) * Social.PAGE, Math.min(cities.size(), p * Social.PAGE));
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF(country);
                o.writeUTF(country.substring(0, 1));
                o.writeByte(pages);
                o.writeByte(p);
                o.writeByte(rows.size());
                for (World.City c : rows) { // its name, level, place and the fiefs in it (whose list is the city's, World 4864)
                    o.writeUTF(c.name());
                    o.writeByte(c.stage());
                    o.writeShort(c.x());
                    o.writeShort(c.y());
                    o.writeShort(World.signedIn(server, a, c).size());
                }
            });
        }
        case 5472: { // its second tab: the roles of the enemy countries (ExpeditionPage.readEventList), whose row asks for the role's fiefs (4880)
            List<Account> roles = enemyRoles(server, a);
            return GameServerStub.build(o -> {
                o.writeByte(roles.size());
                for (Account n : roles) { // its name, sex, state (normal), country and its tag, level and head
                    o.writeUTF(Generals.roleName(n));
                    o.writeByte(1);
                    o.writeByte(0);
                    o.writeUTF(Social.country(n));
                    o.writeUTF(Social.country(n).substring(0, 1));
                    o.writeByte(1);
                    o.writeShort(0);
                }
            });
        }
        case 4880: { // a role's fiefs by its name or id (kind 1: the capture page's, ExpeditionPage.readTaskList; kind 0, the clan screen's, unanswered)
            if (in.readByte() != 1) {
                return null;
            }
            boolean byName = in.readByte() == 1;
            String name = byName ? in.readUTF() : null;
            long id = byName ? 0 : in.readLong();
            Account n = server.accounts.values().stream().filter(r -> r.password != null && (byName ? Generals.roleName(r).equals(name) : r.roleId() == id)).findFirst().orElse(null);
            List<Object[]> fiefs = n == null ? List.of() : fiefs(a, n);
            return GameServerStub.build(o -> {
                o.writeByte(1);
                o.writeByte(n == null ? 1 : 0);
                if (n != null) {
                    o.writeUTF(Generals.roleName(n)); // the role and its country
                    o.writeUTF(Social.country(n));
                    o.writeByte(fiefs.size());
                    for (Object[] f : fiefs) { // the fief, its name and level, its city, the city's level and place
                        World.City c = (World.City) f[1];
                        o.writeLong((Long) f[0]);
                        o.writeUTF((String) f[2]);
                        o.writeByte(World.FIEF_LEVEL);
                        o.writeUTF(c.name());
                        o.writeByte(c.stage());
                        o.writeShort(c.x());
                        o.writeShort(c.y());
                    }
                }
            });
        }
        case 5474: { // its third tab: the fiefs of the enemy countries' roles (ExpeditionPage.readMissionList)
            List<Account> roles = enemyRoles(server, a);
            return GameServerStub.build(o -> {
                o.writeByte(roles.stream().mapToInt(n -> fiefs(a, n).size()).sum());
                for (Account n : roles) {
                    for (Object[] f : fiefs(a, n)) {
                        fiefRow(o, n, f);
                    }
                }
            });
        }
        case 5376: { // the attack page's first tab: the cities within reach (a page, 6 tiles) of the fief's city held by another than the account, a page of them (ExpeditionPage.loadRecords)
            long fief = in.readLong();
            int page = in.readShort();
            World.City home = World.city(a, a.cityFiefs.getOrDefault(fief, 0L));
            List<World.City> near = new ArrayList<>(World.cities(a).stream().filter(c -> !c.lord().equals(a.name) && !c.lord().equals(Social.country(a))
                    && Math.abs(c.x() - home.x()) <= 6 && Math.abs(c.y() - home.y()) <= 6).toList());
            near.sort((m, n) -> World.distance(home, m) - World.distance(home, n));
            int pages = Math.max(1, (near.size() + Social.PAGE - 1) / Social.PAGE);
            int p = Math.min(Math.max(page, 1), pages);
            List<World.City> rows = near.subList((p - 1) * Social.PAGE, Math.min(near.size(), p * Social.PAGE));
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeShort(pages);
                o.writeShort(p);
                o.writeByte(rows.size());
                for (World.City c : rows) {
                    attackRow(o, server, a, c);
                }
            });
        }
        case 5378: { // its second tab: the cities that the other countries hold in the account's world, nearest the account's first fief's city first (ExpeditionPage.loadSecondaryRecords)
            World.City home = World.city(a, 0);
            List<World.City> held = new ArrayList<>(World.cities(a).stream().filter(c -> Social.leaders(server, a).stream()
                    .anyMatch(l -> !l.name.equals(Social.country(a)) && l.name.equals(c.lord()))).toList());
            held.sort((m, n) -> World.distance(home, m) - World.distance(home, n));
            return GameServerStub.build(o -> {
                o.writeByte(held.size());
                for (World.City c : held) {
                    attackRow(o, server, a, c);
                }
            });
        }
        case 4649: { // the picked generals' armies as they stand (each the troops given to it, Fief 4646)
            long[] ids = generals(in);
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
                o.writeLong(a.fief());
                o.writeByte(a.troops.size()); // the fief's idle troops
                for (Map.Entry<Integer, Long> t : a.troops.entrySet()) {
                    o.writeByte(t.getKey());
                    o.writeInt(t.getValue().intValue());
                }
            });
        }
        case 5408: // before a march: its cost in food, its time, the win chance and the target's place
        case 5410: { // the march: the generals set out with their armies, taking a day's food (one a soldier)
            int kind = in.readByte();
            long[] ids = generals(in);
            long target = in.readLong();
            boolean post = kind == GARRISON && target == a.fief(); // a garrison in the account's fief, at its city's place (World's city 0)
            World.City home = World.city(a, 0);
            Camp c = kind == 3 ? camp(a, target) : kind == 14 ? stage(target) : kind == Battles.LEVEL_MARCH ? Battles.level(a, target) : kind == CITY || kind == Battles.JOIN ? city(a, target) : post ? new Camp(target, 0, home.x(), home.y()) : kind == MINE || kind == MINE_POST ? mine(target)
                    : kind == Social.GUARD || kind == Social.ROB ? Social.caravan(server, target, kind, now) : kind == Trade.HUNT || kind == Trade.SEIZE ? Trade.treasure(server, a, kind, target)
                    : kind == Fief.DISPATCH || kind == GARRISON && Fief.slots(a, target) != null ? Fief.target(a, kind, ids, target) // the account's own fiefs
                    : kind == PLUNDER || kind == GARRISON ? fief(server, a, target, now) : null; // another's
            int troops = troops(a, ids);
            if (type == 5408) {
                return GameServerStub.build(o -> {
                    o.writeInt(troops);
                    o.writeLong(c == null ? 0 : way(c, now) / 1000);
                    o.writeLong(now);
                    o.writeByte(c == null ? -1 : troops > (c instanceof Mine mine ? mine.defenders(now) : c.troops) ? 90 : 10);
                    o.writeShort(c == null ? -1 : c.x);
                    o.writeShort(c == null ? -1 : c.y);
                });
            }
            String refused = c == null ? "no such target" : troops <= 0 && kind != Fief.DISPATCH ? "the generals have no troops" : null;
            if (refused == null && c instanceof Mine mine) { // a mine is marched on by another than its holder, up to the mines an account may hold; its holder garrisons it
                refused = kind == MINE_POST ? (mine.holder != a ? "not your mine" : null)
                        : mine.holder == a ? "that mine is yours" : held(a).size() >= MINES_MAX ? "no more mines can be held" : null;
            }
            if (refused == null && c instanceof Social.Caravan caravan) { // another account's caravan, for an escort token
                refused = caravan.owner == a ? "that caravan is yours" : Social.escortTokens(a) <= 0 ? "no escort token left" : null;
            }
            for (long id : ids) {
                refused = refused == null && marching(a, id) != null ? "that general is away" : refused;
            }
            if (refused == null && a.resources()[1] < troops) {
                refused = "not enough food";
            }
            if (refused == null && kind == 14) {
                refused = Battles.teamMarch(a, target); // the team copy's: it makes a team, or goes into the account's
            }
            if (refused == null) {
                refused = Battles.refusal(a, kind, target, now); // on the challenge's level, or a join of a city's battle
            }
            if (refused != null) {
                return Generals.refusal(refused);
            }
            a.resources()[1] -= troops;
            a.loadPending = true;
            for (long id : ids) {
                general(a, id).state = post ? World.STATIONED : 1; // a garrison's generals stand in the city's garrison (World.garrisons)
            }
            March m = new March(a.nextMarch++, kind, ids, c.id, post ? a.name : c.name(), c.x, c.y, now, now + way(c, now));
            a.marches.add(m);
            if (c instanceof Social.Caravan caravan) {
                Social.escortSet(a, m, caravan);
            }
            if (c instanceof Holding h) {
                ON_FIEFS.put(m, new Account[] { a, h.holder });
            }
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF("");
                o.writeLong(m.id);
                scriptData(o, a, now);
            });
        }
        case 5412: { // a march sped up (its page's speed-up: long march, short 0; the item panel's use: long march, byte page): the time to its next stop halved for SPEED_GOLD gold
            long id = in.readLong();
            March m = a.marches.stream().filter(x -> x.id == id).findFirst().orElse(null);
            long left = m == null ? 0 : (m.back != 0 ? m.back : m.arrive) - now;
            int refused = m == null || left <= 0 || m.stands() && m.back == 0 ? -2 : a.gold < SPEED_GOLD ? -1 : 0; // none there, or one that stands; too little gold
            if (refused == 0) {
                a.gold -= SPEED_GOLD;
                if (m.back != 0) {
                    m.back -= left / 2;
                } else {
                    m.arrive -= left / 2;
                }
                a.loadPending = true;
            }
            return GameServerStub.build(o -> {
                o.writeByte(refused);
                scriptData(o, a, now);
                Trade.bag(server, o, a); // the gold left
            });
        }
        case 5416: { // a strategy (sendForceRecall's mode, the army popup's and the battle's): byte 0 and a general on a march, or byte 1 and a march, all its generals
            int kind = in.readByte();
            long id = in.readLong();
            int mode = in.readByte();
            March m = kind == 1 ? a.marches.stream().filter(x -> x.id == id).findFirst().orElse(null) : marching(a, id);
            for (long g : m == null ? new long[0] : m.generals) {
                if (kind == 1 || g == id) {
                    m.tactics.put(g, mode);
                }
            }
            return GameServerStub.build(o -> {
                o.writeByte(m == null ? -28 : 0); // ExpeditionPage.applyResult reads the byte, then the marches
                scriptData(o, a, now);
            });
        }
        case 5414: { // a call back (sendRecallUnits): byte 1 and marches, or byte 0 and generals: a stationed one home at once, one on a march turning back with it
            int kind = in.readByte();
            long[] ids = generals(in);
            boolean any = ids.length > 0;
            for (long id : ids) {
                Fief.General g = kind == 0 ? general(a, id) : null;
                March m = kind == 1 ? a.marches.stream().filter(x -> x.id == id).findFirst().orElse(null) : g == null ? null : marching(a, id);
                any &= g != null && g.state == World.STATIONED || m != null && m.back == 0;
            }
            boolean found = any;
            if (found) {
                for (long id : ids) {
                    March m = kind == 1 ? a.marches.stream().filter(x -> x.id == id).findFirst().get() : marching(a, id);
                    if (kind == 0 && general(a, id).state == World.STATIONED) {
                        general(a, id).state = 0; // home from the city's garrison (a garrison's march leaves with its last general, settle)
                    } else if (m != null) {
                        m.back = now + (Math.min(now, m.arrive) - m.start); // it turns back where it stands
                        for (long g : m.generals) {
                            general(a, g).state = general(a, g).state == World.STATIONED ? 1 : general(a, g).state;
                        }
                    }
                }
                settle(a, now);
                a.loadPending = true;
            }
            return GameServerStub.build(o -> {
                o.writeByte(found ? 0 : -28); // ExpeditionPage.setTextField's: no such target
                if (found) {
                    o.writeLong(ids[0]);
                    scriptData(o, a, now);
                }
            });
        }
        case 5492: { // the garrison page's second tab: the account's mines (ExpeditionPage.loadScene, PageData3.loadPages), each with the generals standing there
            List<Mine> held = held(a);
            return GameServerStub.build(o -> {
                o.writeByte(held.size());
                for (Mine c : held) {
                    o.writeLong(c.id);
                    o.writeByte(c.kind);
                    o.writeShort(c.x);
                    o.writeShort(c.y);
                    o.writeByte(c.level);
                    o.writeInt(MINE_RESERVE * c.level);
                    o.writeInt(MINE_OUTPUT * c.level);
                    o.writeShort(MINE_POSTS);
                    long[] generals = c.posts(now).stream().flatMapToLong(m -> java.util.Arrays.stream(m.generals)).toArray();
                    o.writeByte(generals.length);
                    for (long g : generals) {
                        o.writeLong(g);
                    }
                    o.writeByte(0); // no other troops
                }
            });
        }
        case 5488: // the garrison page's fourth tab: where the account's generals stand in garrison (World.garrisons), in loadTables' sections: their city, their fiefs, their mines
        case 5490: { // its third tab: the world's cities (World), each with its garrison, in loadSubTables' rows (loadTables' first section's)
            List<World.City> cities = World.cities(a).stream().filter(c -> type == 5490 || c.id() == 0 && a.generals.stream().anyMatch(g -> g.state == World.STATIONED)).toList();
            List<Object[]> fiefs = server.accounts.values().stream().filter(n -> n.password != null).flatMap(n -> fiefs(a, n).stream().filter(f -> (Long) f[0] != a.fief()
                    && a.marches.stream().anyMatch(m -> m.kind == GARRISON && m.target == (Long) f[0] && m.back == 0 && now >= m.arrive)).map(f -> new Object[] { n, f })).toList(); // the fiefs after its first where its garrisons (kind 6) stand, each with its holder
            return GameServerStub.build(o -> {
                o.writeByte(cities.size());
                for (World.City c : cities) {
                    cityRow(o, server, a, c);
                }
                if (type == 5488) {
                    o.writeByte(fiefs.size());
                    for (Object[] f : fiefs) {
                        fiefRow(o, (Account) f[0], (Object[]) f[1]);
                    }
                    List<Mine> posted = held(a).stream().filter(c -> !c.posts(now).isEmpty()).toList(); // the mines where its generals stand
                    o.writeByte(posted.size());
                    for (Mine c : posted) {
                        mineRow(o, c, now);
                    }
                }
            });
        }
        default:
            return null;
        }
    }

    /** A city's row, in ExpeditionPage.loadSubTables' layout (loadTables' first section's; parseGameData's favourite city's first fields). */
    static void cityRow(DataOutputStream o, GameServerStub server, Account a, World.City c) throws IOException {
        o.writeLong(c.id());
        o.writeByte(c.stage());
        o.writeUTF(c.name());
        o.writeShort(c.x());
        o.writeShort(c.y());
        o.writeByte(0); // the country, by the load's table (0: the account's), the talent's kind (grain)
        o.writeByte(1);
        o.writeByte(c.id() == 0 ? 5 * World.lordship(a).talentLevel : 5); // and its bonus, as the city's record gives it (World.record)
        o.writeInt(1000); // road, then wall (as the city's record gives them)
        o.writeInt(0);
        o.writeInt(1000);
        o.writeInt(0);
        o.writeInt(0);
        o.writeInt(0);
        o.writeInt(World.signedIn(server, a, c).size()); // the fiefs in the city, of its places
        o.writeInt(World.CITY_FIEFS);
        o.writeShort(garrison(a, c)); // the garrison's troops, of its cap
        o.writeShort(500);
        o.writeUTF(c.lord()); // the lord and its level
        o.writeByte(c.lord().isEmpty() ? 0 : 1);
        o.writeUTF(Social.country(a)); // the country and its leader
        o.writeUTF(Social.country(a));
        o.writeShort(0);
        o.writeLong(0);
    }

    /** A role's fief (fiefs' row) in ExpeditionPage.readMissionList's layout (loadTables' second section's): the fief, its name, its lord and the lord's level, the city's lord, its level, its state (normal), its city and place. */
    static void fiefRow(DataOutputStream o, Account n, Object[] f) throws IOException {
        World.City c = (World.City) f[1];
        o.writeLong((Long) f[0]);
        o.writeUTF((String) f[2]);
        o.writeUTF(Generals.roleName(n));
        o.writeByte(1);
        o.writeUTF(c.lord());
        o.writeByte(World.FIEF_LEVEL);
        o.writeByte(0);
        o.writeUTF(c.name());
        o.writeShort(c.x());
        o.writeShort(c.y());
    }

    /** A mine's row, in ExpeditionPage.loadFiefData's layout (loadTables' third section's): its holder and the holder's corps when an account holds it, its guards or the generals standing there. */
    static void mineRow(DataOutputStream o, Mine c, long now) throws IOException {
        o.writeLong(c.id);
        o.writeByte(c.kind);
        o.writeByte(c.level);
        o.writeShort(c.x);
        o.writeShort(c.y);
        o.writeByte(c.holder == null ? 1 : 0); // its holder and the holder's corps, when an account holds it
        if (c.holder != null) {
            Account corps = c.holder.corps != null ? c.holder : Social.corpsLeaders.getOrDefault(c.holder, c.holder);
            o.writeUTF(Generals.roleName(c.holder));
            o.writeUTF(corps.corps == null ? "" : corps.corps);
        }
        o.writeInt(MINE_RESERVE * c.level);
        o.writeInt(MINE_OUTPUT * c.level);
        o.writeUTF(c.name()); // its description
        o.writeInt(0);
        o.writeInt(0);
        o.writeByte(0); // no drops
        List<March> posts = c.posts(now); // its troops: name, icon, level, general, soldier, count
        o.writeByte(c.holder == null ? 1 : posts.stream().mapToInt(m -> m.generals.length).sum());
        if (c.holder == null) {
            troop(o, "Guards", c.level, 1, c.troops);
        }
        for (March m : posts) {
            for (long id : m.generals) {
                int[] army = armies(c.holder).get(id);
                troop(o, general(c.holder, id).name, general(c.holder, id).level, Math.max(army[0], 0), army[1]);
            }
        }
    }

    /** A city's row on the attack page (ExpeditionPage.loadRecords' and loadSecondaryRecords'), as its info shows it. */
    static void attackRow(DataOutputStream o, GameServerStub server, Account a, World.City c) throws IOException {
        String country = c.lord().isEmpty() ? "" : Social.country(server.account(c.lord())); // its lord's country
        o.writeLong(c.id()); // the city, its level, name and place
        o.writeByte(c.stage());
        o.writeUTF(c.name());
        o.writeShort(c.x());
        o.writeShort(c.y());
        o.writeByte(10); // its tax rate, talent (grain) and its level (the info's 规模)
        o.writeByte(1);
        o.writeByte(c.stage());
        o.writeInt(100); // the repair's gold and stone
        o.writeInt(100);
        o.writeInt(100); // its road and wall (as the city's record gives them)
        o.writeInt(1000);
        o.writeInt(0);
        o.writeInt(0);
        o.writeInt(World.signedIn(server, a, c).size()); // the fiefs in it, of its places
        o.writeInt(World.CITY_FIEFS);
        o.writeShort(500); // its garrison's cap and troops (the lord's)
        o.writeShort(World.garrison(c));
        o.writeUTF(c.lord()); // its lord and level, its country and the country's tag
        o.writeByte(c.lord().isEmpty() ? 0 : 1);
        o.writeUTF(country);
        o.writeUTF(country.isEmpty() ? "" : country.substring(0, 1));
        o.writeShort(-1); // no totem
        o.writeLong(0);
        o.writeByte(0); // no famed generals helping it
        o.writeByte(0);
        o.writeByte(0);
        o.writeLong(World.TAXES); // what taking it gives the country: coin, food, merit
        o.writeLong(World.TAXES);
        o.writeLong(0);
        o.writeLong(0);
        o.writeLong(0);
    }

    /** The cities of the account's world that a country (its leader's name) holds. */
    static List<World.City> held(Account a, String country) {
        return World.cities(a).stream().filter(c -> c.lord().equals(country)).toList();
    }

    /** The signed-in roles of the countries other than the account's, by name. */
    static List<Account> enemyRoles(GameServerStub server, Account a) {
        return server.accounts.values().stream().filter(n -> n.password != null && !Social.country(n).equals(Social.country(a)))
                .sorted(java.util.Comparator.comparing(n -> n.name)).toList();
    }

    /** A role's fiefs in the account's world: id, city and name (its first named after its account, the others after their city, as World 4864 names them). */
    static List<Object[]> fiefs(Account a, Account n) {
        List<Object[]> fiefs = new ArrayList<>();
        for (World.City c : World.cities(a)) {
            for (long f : World.fiefs(n, c)) {
                fiefs.add(new Object[] { f, c, f == n.fief() ? n.name : c.name() });
            }
        }
        return fiefs;
    }

    /** A row of a place's troops: name, icon, level, no general, soldier, count. */
    static void troop(DataOutputStream o, String name, int level, int soldier, int count) throws IOException {
        o.writeUTF(name);
        o.writeShort(2126);
        o.writeByte(level);
        o.writeByte(0);
        o.writeByte(soldier);
        o.writeInt(count);
    }

    /** A request's generals: byte count, a long id each. */
    static long[] generals(DataInputStream in) throws IOException {
        long[] ids = new long[in.readByte()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = in.readLong();
        }
        return ids;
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

    /** a march on a city (the city-info page's Attack, ExpeditionPage's expedType 0), and the coin that taking one gives a level */
    static final int CITY = 0;
    static final int CITY_COIN = 100;

    /** A city's level as a camp's: 5 for a capital (its stage 0) down to 1 for a small town. */
    static int cityLevel(World.City c) {
        return 5 - c.stage();
    }

    /** Another's city that a march's target names, as a camp whose troops are its garrison, or null (the account's own too). */
    static Camp city(Account a, long id) {
        World.City c = World.city(a, id);
        if (c == null || c.lord().equals(a.name)) {
            return null;
        }
        Camp camp = new Camp(id, cityLevel(c), c.x(), c.y()) {
            @Override
            String name() {
                return c.name();
            }
        };
        camp.troops = garrison(a, c);
        return camp;
    }

    /** a march that plunders another account's fief (掠夺, the fief menu's comfief_capture), and the part of its holder's coin and food that a won one takes */
    static final int PLUNDER = 1, PLUNDER_PART = 10;
    /** the marches on other accounts' fiefs (a plunder, or a garrison standing there, the fief menu's comfief_garrison): march -> its account and the fief's holder */
    static final Map<March, Account[]> ON_FIEFS = new java.util.HashMap<>();

    /** Another account's fief, at its city's place in the account's world, with its holder. */
    static final class Holding extends Camp {
        final Account holder;
        final String name;

        Holding(long id, World.City c, Account holder, String name) {
            super(id, World.FIEF_LEVEL, c.x(), c.y());
            this.holder = holder;
            this.name = name;
        }

        @Override
        String name() {
            return name;
        }
    }

    /** Another account's fief that a march's target names (named as the fiefs' lists name it), its defenders as its troops, or null. */
    static Holding fief(GameServerStub server, Account a, long id, long now) {
        for (Account n : server.accounts.values()) {
            for (Object[] f : n == a || n.password == null ? List.<Object[]>of() : fiefs(a, n)) {
                if ((Long) f[0] == id) {
                    Holding h = new Holding(id, (World.City) f[1], n, (String) f[2]);
                    h.troops = defenders(n, id, now).stream().mapToInt(d -> troops((Account) d[0], (long[]) d[1])).sum() + idle(n, id, now);
                    return h;
                }
            }
        }
        return null;
    }

    /** A fief's idle troops. */
    static int idle(Account holder, long fief, long now) {
        Fief.settle(holder, now);
        return Fief.troops(holder, fief).values().stream().mapToInt(Long::intValue).sum();
    }

    /** The garrisons standing at a fief, its holder's and those of other accounts sent there: each its account and generals. */
    static List<Object[]> defenders(Account holder, long fief, long now) {
        ON_FIEFS.entrySet().removeIf(e -> !e.getValue()[0].marches.contains(e.getKey()));
        List<Object[]> sides = new ArrayList<>();
        for (March m : holder.marches) {
            if (m.kind == GARRISON && m.target == fief && m.back == 0) {
                sides.add(new Object[] { holder, m.generals });
            }
        }
        ON_FIEFS.forEach((m, w) -> {
            if (m.kind == GARRISON && w[1] == holder && m.target == fief && m.back == 0 && now >= m.arrive) {
                sides.add(new Object[] { w[0], m.generals });
            }
        });
        return sides;
    }

    /**
     * A plunder's fight on arrival: its armies against the fief's idle troops and the garrisons standing there, the larger force
     * winning, each side losing half the smaller's troops (each army its share); a won one takes a tenth of the holder's coin and
     * food. The report goes to both accounts' mails; it turns back.
     */
    static void plunder(Account a, March m, long now) {
        Account holder = ON_FIEFS.get(m)[1];
        List<Object[]> sides = defenders(holder, m.target, now);
        Map<Integer, Long> idle = Fief.troops(holder, m.target);
        int troops = troops(a, m.generals);
        int foes = idle(holder, m.target, now) + sides.stream().mapToInt(d -> troops((Account) d[0], (long[]) d[1])).sum();
        int lost = Math.min(troops, foes) / 2;
        m.result = troops > foes ? 1 : 2;
        long[] store = holder.resources();
        long coin = m.result == 1 ? store[0] / PLUNDER_PART : 0, food = m.result == 1 ? store[1] / PLUNDER_PART : 0;
        store[0] -= coin;
        store[1] -= food;
        a.resources()[0] += coin;
        a.resources()[1] += food;
        StringBuilder attackers = new StringBuilder("Attackers:");
        for (long id : m.generals) {
            attackers.append(' ').append(general(a, id).name).append('(').append(a.armies.getOrDefault(id, new int[2])[1]).append(')');
        }
        List<String> lines = new ArrayList<>(List.of(attackers.toString(), "Defenders: " + Generals.roleName(holder) + "'s " + m.name + "(" + foes + ")",
                "Attackers lose " + lost, "Defenders lose " + lost, "Plundered " + coin + " coin, " + food + " food", m.result == 1 ? "Won" : "Lost"));
        Social.report(a, m.name, lines);
        lines.set(lines.size() - 1, m.result == 1 ? "Lost" : "Won");
        Social.report(holder, Generals.roleName(a), lines);
        for (Map.Entry<Integer, Long> t : foes > 0 ? idle.entrySet() : Map.<Integer, Long>of().entrySet()) { // the losses, in each army's share of its side's troops
            holder.population -= lost * t.getValue() / foes;
            t.setValue(t.getValue() - lost * t.getValue() / foes);
        }
        sides.add(new Object[] { a, m.generals });
        Social.losses(sides, a, troops, foes, lost);
        holder.loadPending = true;
        m.back = m.arrive + (m.arrive - m.start);
    }

    /** The copy's stage that a march's target names (its stage id in the low 16 bits), or null. */
    static Camp stage(long target) {
        for (short s : STAGES) {
            if (s == (short) target) {
                return new Camp(target, s, -1, -1);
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
     * Each general's army: soldier and troops. A general leads the troops given to it (Fief, 4646), which it
     * takes with it when it marches and brings back; one given none (a general hired) leads none, of no soldier (-1).
     */
    static Map<Long, int[]> armies(Account a) {
        Map<Long, int[]> armies = new java.util.HashMap<>(a.armies);
        for (Fief.General g : a.generals) {
            armies.putIfAbsent(g.id, new int[] { -1, 0 });
        }
        return armies;
    }

    /** The way to a march's target: to a caravan as Social.Caravan gives it, else from the fief's city to the camp. */
    static long way(Camp c, long now) {
        return c instanceof Social.Caravan caravan ? caravan.way(now) : travel(c);
    }

    /** The way from the fief's city (tile 1, 1) to the camp. */
    static long travel(Camp c) {
        return TILE_MS * (Math.abs(c.x - 1) + Math.abs(c.y - 1));
    }

    /**
     * Settles the marches that time has moved on: one that has arrived fights (its armies against
     * the camp's troops: the larger wins and loses half the smaller's troops, the smaller loses half
     * its own; a camp that loses is gone and its coin, 100 a level, is the account's) and turns back;
     * one that is back is over, its generals leading the troops left.
     */
    static void settle(Account a, long now) {
        Fief.settle(a, now); // the troops trained since are the fief's idle troops
        for (March m : new ArrayList<>(a.marches)) {
            if (m.back == 0 && m.kind == 14 && Battles.waiting(a, m)) {
                continue; // in its team until the team's copy starts
            }
            if (m.back == 0 && now >= m.arrive && m.kind == 14) {
                fightStage(a, m);
            }
            if (m.back == 0 && now >= m.arrive && m.kind == Social.ESCORT) { // a caravan's arrival (Social, 25206): its reward, and it turns back
                Social.escortArrived(a, m);
            }
            if (m.back == 0 && now >= m.arrive && (m.kind == Social.GUARD || m.kind == Social.ROB)) { // at the caravan that it guards or robs
                Social.escortMet(a, m, now);
            }
            if (m.kind == Trade.HUNT || m.kind == Trade.SEIZE) { // a treasure's garrison, or a seize's fight on arrival
                Trade.guarded(a, m, now);
            }
            if (m.back == 0 && now >= m.arrive && m.kind == Fief.DISPATCH) {
                Fief.dispatched(a, m);
            }
            if (m.back == 0 && now >= m.arrive && m.kind == MINE) {
                fightMine(a, m, now);
            }
            if (m.back == 0 && now >= m.arrive && m.kind == PLUNDER) {
                plunder(a, m, now);
            }
            if (m.back == 0 && now >= m.arrive && (m.kind == Battles.LEVEL_MARCH || m.kind == Battles.JOIN)) { // at the challenge's level, or a city's battle joined (Battles)
                Battles.arrived(a, m);
            }
            if (m.kind == GARRISON && m.target == a.fief() && m.back == 0 && java.util.Arrays.stream(m.generals).noneMatch(g -> general(a, g).state == World.STATIONED)) {
                a.marches.remove(m); // its generals recalled from the garrison (World, 4884)
            }
            if (m.back == 0 && now >= m.arrive && !m.stands()) {
                Camp c = m.kind == CITY ? city(a, m.target) : camp(a, m.target);
                int troops = troops(a, m.generals);
                int foes = c == null ? 0 : c.troops;
                m.result = troops > foes ? 1 : 2;
                int lost = m.result == 1 ? foes / 2 : troops / 2;
                StringBuilder attackers = new StringBuilder("Attackers:");
                for (long id : m.generals) {
                    int[] army = a.armies.get(id);
                    attackers.append(' ').append(general(a, id).name).append('(').append(army == null ? 0 : army[1]).append(')');
                }
                Social.report(a, m.name, List.of(attackers.toString(), "Defenders: " + m.name + "(" + foes + ")",
                        "Attackers lose " + lost, "Defenders lose " + (m.result == 1 ? foes : troops / 2), m.result == 1 ? "Won" : "Lost"));
                for (long id : m.generals) {
                    int[] army = a.armies.get(id);
                    if (army != null && troops > 0) {
                        army[1] -= lost * army[1] / troops;
                    }
                }
                a.population -= lost;
                if (m.kind == CITY) { // its battle's info (Battles, 6418)
                    a.cityBattles.put(m.target, m);
                }
                if (c != null && m.result == 1 && m.kind == CITY) { // a won city is the account's (World.cities)
                    World.lordship(a).taken.add(c.id);
                }
                if (c != null && m.result == 1) {
                    a.camps.remove(c);
                    a.resources()[0] += 100 * c.level;
                } else if (c != null) {
                    c.troops -= troops / 2;
                }
                m.back = m.arrive + (m.arrive - m.start);
                a.loadPending = true;
            }
            if (m.back != 0 && now >= m.back) { // back: its generals lead the troops left
                for (long id : m.generals) {
                    general(a, id).state = 0;
                }
                a.marches.remove(m);
                a.loadPending = true;
            }
        }
    }

    /**
     * A copy march's fight on arrival: the account's generals against its stage's foes (Battles.fight, its report left in
     * the account's mail); the march's armies lose what the battle took from them, a won stage gives its coin, and it turns back.
     */
    static void fightStage(Account a, March m) {
        Camp stage = stage(m.target);
        Battles.Battle b = Battles.fight(a, m.name, stage.troops);
        for (int[][] round : b.rounds) {
            for (int[] hit : round) {
                int[] army = hit[1] < b.ids[0].length && java.util.Arrays.stream(m.generals).anyMatch(g -> g == b.ids[0][hit[1]]) ? a.armies.get(b.ids[0][hit[1]]) : null;
                if (army != null) {
                    army[1] -= hit[2];
                    a.population -= hit[2];
                }
            }
        }
        m.result = b.result;
        if (b.result == 1) {
            a.resources()[0] += STAGE_COIN * stage.level;
        }
        b.mail = Social.report(a, b.name, Battles.report(b)); // its report mail's replay finds it
        m.back = m.arrive + (m.arrive - m.start);
        a.loadPending = true;
    }

    /**
     * A mine march's fight on arrival, as a camp's: its armies against the mine's guards or its holder's troops standing there (the
     * larger wins and loses half the smaller's troops, the smaller half its own), its report left in the account's mail. A won mine is
     * the account's, its holder's garrison there turning back; it turns back.
     */
    static void fightMine(Account a, March m, long now) {
        Mine mine = mine(m.target);
        List<March> posts = mine.posts(now);
        int troops = troops(a, m.generals);
        int foes = mine.defenders(now);
        m.result = troops > foes ? 1 : 2;
        int lost = m.result == 1 ? foes / 2 : troops / 2;
        int foesLost = m.result == 1 ? (mine.holder == null ? foes : foes / 2) : troops / 2;
        StringBuilder attackers = new StringBuilder("Attackers:");
        for (long id : m.generals) {
            attackers.append(' ').append(general(a, id).name).append('(').append(a.armies.getOrDefault(id, new int[2])[1]).append(')');
        }
        Social.report(a, m.name, List.of(attackers.toString(), "Defenders: " + (mine.holder == null ? m.name : Generals.roleName(mine.holder)) + "(" + foes + ")",
                "Attackers lose " + lost, "Defenders lose " + foesLost, m.result == 1 ? "Won" : "Lost"));
        for (long id : m.generals) {
            int[] army = a.armies.get(id);
            if (army != null && troops > 0) {
                army[1] -= lost * army[1] / troops;
            }
        }
        a.population -= lost;
        for (March p : posts) { // the holder's troops standing there lose theirs
            for (long id : p.generals) {
                int[] army = mine.holder.armies.get(id);
                if (army != null && foes > 0) {
                    army[1] -= foesLost * army[1] / foes;
                }
            }
        }
        if (mine.holder != null) {
            mine.holder.population -= foesLost;
            mine.holder.loadPending = true;
        }
        if (m.result == 1) {
            for (March p : mine.holder == null ? List.<March>of() : mine.holder.marches) {
                if (p.kind == MINE_POST && p.target == mine.id && p.back == 0) {
                    p.back = now + (Math.min(now, p.arrive) - p.start); // it turns back where it stands
                }
            }
            mine.troops = 0;
            mine.holder = a;
        } else if (mine.holder == null) {
            mine.troops -= foesLost;
        }
        m.back = m.arrive + (m.arrive - m.start);
        a.loadPending = true;
    }

    /**
     * ScriptData.load's stream: the records (the treasures' garrisons, Trade), page 1 with the marches (id, generals, target, kind,
     * target's name and place, phase, time to its next stop, troops), the flags (a garrison's once it stands there: waiting), the generals
     * (GeneralCache list 0), none of list 1, and the armies (SlotTable).
     */
    static void scriptData(DataOutputStream o, Account a, long now) throws IOException {
        Trade.records(o, a); // the treasures' garrisons
        o.writeByte(1);
        o.writeByte(1);
        o.writeShort(0);
        o.writeShort(a.marches.size());
        for (March m : a.marches) {
            o.writeLong(m.id);
            o.writeByte(m.generals.length);
            for (long g : m.generals) {
                o.writeLong(g);
                o.writeByte(m.tactics.getOrDefault(g, 0)); // its strategy (ExpeditionPage's adjust tab)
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
        List<March> posts = a.marches.stream().filter(m -> m.stands() && m.back == 0 && now >= m.arrive).toList();
        o.writeShort(posts.size()); // ScriptData.getState's 等待中, once there
        for (March m : posts) {
            o.writeLong(m.id);
            o.writeByte(1);
        }
        o.writeShort(0);
        Fief.generals(o, a);
        o.writeByte(0);
        armies(o, a);
    }

    /**
     * The heartbeat load's ScriptData (after its flag): the marches as they stand, the generals and their armies.
     * While a march is out each heartbeat brings it, so that its fight and its return reach the client when they fall due.
     */
    static void marchLoad(DataOutputStream o, Account a) throws IOException {
        long now = System.currentTimeMillis();
        settle(a, now);
        o.writeBoolean(true);
        scriptData(o, a, now);
        a.loadPending |= a.marches.stream().anyMatch(m -> !m.stands() || m.back != 0 || now < m.arrive); // a garrison that stands there has nothing due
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
}
