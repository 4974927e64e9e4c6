/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the challenge (its state 6400, its hurdle 6404, a hurdle level picked 6408,
 * the next level's gate 6406, the level page's march on it (kind 11: Expedition's 5408/5410, its generals fighting the level on arrival, arrived), its fights' records 6412, the cost that ends its cooldown 6410, its last result 6402 and that battle's report 6422, the cities up for battle 6414: those that the account's marches attack, a city's battle page 6416 (its join: a march, kind 12, fighting the city's garrison on arrival, arrived), the notices 6420 and the description 6424), the team copy's state (6456: 3, fought, while the last fight of a
 * copy march on its stage, Expedition.fightStage, has a result not yet given; in a team 9, 11 or 10, else 0, none) and that result (6462: the stage, the troops each side lost, the way there, the
 * stars, its name and outcome, a won stage's chest), the copies (6448), the team copy's teams (Team: listed 6450, made or joined by a march, joined 6459/6452 and
 * started 6459, looked up by its leader after the making march 6459, its page 6454, left or disbanded 6458) and its records (6460), the battle (0x1700: a
 * level of the challenge fought, or a fought battle watched again, a command group a reply until its result) and the copy fields of the heartbeat load. A level fought leaves its report in
 * the account's mail (Social.report).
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

    /** the challenge's hurdle, its levels (course ids) and their foes' troops; the cooldown after a fight and the coin a level's fight or its cooldown's end costs */
    static final long HURDLE = 1;
    static final String HURDLE_NAME = "Hurdle 1";
    /** the hurdle's level, which a pick (6408) names it by */
    static final byte HURDLE_FLAG = 1;
    static final short[] LEVELS = { 101, 102, 103 };
    static final int FOES_PER_LEVEL = 40;
    static final long COOLDOWN_MS = 60000;
    static final int COST_PER_LEVEL = 50;
    /** the challenge's fights a day, and a level's foes */
    static final int FIGHTS_A_DAY = 10;
    static final String[] FOE_NAMES = { "Guard", "Archer" };
    /** a fight's rounds at most, the report's lines per page (one: the report view takes a reply that holds all of a report's lines as that many pages) */
    static final int ROUNDS = 10;
    static final int LINES_PER_PAGE = 1;

    /** A fought battle: its two sides' units (ids, names, troops at the start), each round's attacks (from, to, damage; cells counted across both sides) and its result. */
    static final class Battle {
        final long id;
        final String name;
        final long[][] ids = new long[2][];
        final String[][] names = new String[2][];
        final int[][] troops = new int[2][];
        final List<int[][]> rounds = new ArrayList<>();
        /** 1 won, 2 lost */
        int result;
        /** the command groups sent so far to the scene that shows it (its rounds', then its result's) */
        int sent;
        /** a copy stage's fight: whether its result (6462) has been given */
        boolean resultGiven;
        /** its report's mail id (Social.report's), by which the report mail's replay asks for it */
        long mail;

        Battle(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** the team copy (scriptFB.sc's FB2, whose flags, the most members, are 2 or more) and its fewest and most members (its level and flags); a team's restriction (only the country's, corps', school's or brothers' roles, or none) by the making march's (CopyerPanel.handleGroupSetInput's copyMode) */
    static final short TEAM_COPY = 2;
    static final int TEAM_MIN = 2;
    static final int TEAM_MAX = 2;
    static final String[] RESTRICTIONS = { "di_义", "di_师", "di_军", "di_国", "" }; // the team page's short labels (CopyerPanel.drawPanel's, by their texts' keys)

    /** A team of the team copy: its id (its leader's role id), copy, leader, restriction and whether it starts once full (the making march's), its members (the leader first), those whose troops have marched in, and whether its copy has started. */
    static final class Team {
        final int id;
        final short copy;
        final Account leader;
        final int restriction;
        final boolean auto;
        final List<Account> members = new ArrayList<>();
        final List<Account> marched = new ArrayList<>();
        boolean started;

        Team(Account leader, short copy, int restriction, boolean auto) {
            this.id = (int) leader.roleId();
            this.copy = copy;
            this.leader = leader;
            this.restriction = restriction;
            this.auto = auto;
        }
    }

    /**
     * A march on the team copy (kind 14; the target's low 16 bits its copy, the high 32 its team, -1 for a new one, CopyerPanel.packValues):
     * one naming no team makes one, its leader's, the account's troops in it; one naming the account's team brings its troops in, and a
     * team made to start once full starts. The refusal, or null (a march on another copy, or taken in).
     */
    static String teamMarch(Account a, long target) {
        short copy = (short) target;
        int id = (int) (target >> 32);
        if (copy != TEAM_COPY) {
            return null;
        }
        Team t = a.team;
        if (id == -1) {
            if (t != null) {
                return "you are in a team";
            }
            a.team = t = new Team(a, copy, Math.min((int) (target >> 16 & 0xff), RESTRICTIONS.length - 1), (target >> 24 & 0xff) == 1);
            t.members.add(a);
        } else if (t == null || t.id != id || t.copy != copy) {
            return "you are not in that team";
        } else if (t.marched.contains(a) || t.started) {
            return t.started ? "its copy has started" : "your troops are in the team";
        }
        t.marched.add(a);
        t.started = t.auto && t.marched.size() == TEAM_MAX;
        return null;
    }

    /** Whether a copy march waits in its team (not started) before it fights. */
    static boolean waiting(Account a, Expedition.March m) {
        return a.team != null && a.team.copy == (short) m.target && !a.team.started;
    }

    /** The account's march in the team (the copy's, not turned back), or null. */
    static Expedition.March teamMarch(Account a, Team t) {
        return a.marches.stream().filter(m -> m.kind == 14 && (short) m.target == t.copy && m.back == 0).findFirst().orElse(null);
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    /** the city levels' names (CityTable's, by stage), in the names of the cities up for battle */
    static final String[] CITY_LEVELS = { "都城", "州城", "郡城", "县城", "小城" };

    /** The account's marches on cities (Expedition, kind 0) still on their way: those cities are under attack. */
    static List<Expedition.March> attacks(Account a) {
        return a.marches.stream().filter(m -> m.kind == Expedition.CITY && m.back == 0).toList();
    }

    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        long now = System.currentTimeMillis();
        switch (type) {
        case 6456: { // the team copy's state (CopyerPanel.handleCommand): 3 (fought) while a copy stage's fight has a result that 6462 has not given; in a team 9 (its leader), 11 (its troops marched in) or 10, with its copy and id; else 0 (none)
            Expedition.settle(a, now);
            Battle b = copyFight(a);
            Team t = a.team;
            if (b != null && !b.resultGiven || t == null) {
                return new byte[] { (byte) (b != null && !b.resultGiven ? 3 : 0) };
            }
            return GameServerStub.build(o -> {
                o.writeByte(t.leader == a ? 9 : t.marched.contains(a) ? 11 : 10);
                o.writeShort(t.copy);
                o.writeInt(t.id);
            });
        }
        case 6450: { // the teams of a team copy that the world's accounts lead, not started (CopyerPanel.loadGroupRecords): the copy, then each team's id, members, restriction and leader
            short copy = in.readShort();
            List<Team> teams = server.accounts.values().stream().map(r -> r.team).filter(t -> t != null && t.leader.team == t && t.copy == copy && !t.started).distinct().toList();
            return GameServerStub.build(o -> {
                o.writeByte(teams.size());
                if (!teams.isEmpty()) {
                    o.writeShort(copy);
                }
                for (Team t : teams) {
                    o.writeInt(t.id);
                    o.writeByte(t.members.size());
                    o.writeUTF(RESTRICTIONS[t.restriction]);
                    o.writeUTF(Generals.roleName(t.leader));
                }
            });
        }
        case 6452: // the team joined from its confirmation (CopyerPanel.handleResponse: 0, or the refusal)
        case 6459: { // a team's row (its join) or the team page's Start (CopyerPanel.requestStart's flag false): one in no team joins it (without troops, until it marches in); its leader starts its copy once enough troops have marched in. Its flag true, the state's ask after the settings' making march (CopyerPanel.handleCommand), looks the account's team up: 0, then the team's state (6456) opens its page (CopyerPanel.handleLookup)
            short copy = in.readShort();
            int id = in.readInt();
            boolean lookup = type == 6459 && in.readBoolean();
            Team t = server.accounts.values().stream().map(r -> r.team).filter(r -> r != null && r.copy == copy && r.id == id).findFirst().orElse(null);
            String refused = lookup ? (t == null || a.team != t ? "not in that team" : null) : t == null ? "no such team" : t.started ? "its copy has started" : a.team == null ? (t.members.size() >= TEAM_MAX ? "the team is full" : null)
                    : a.team != t ? "you are in another team" : t.leader != a ? "only its leader starts the copy" : t.marched.size() < TEAM_MIN ? "the copy needs " + TEAM_MIN + " members' troops" : null;
            if (refused != null) {
                return Generals.refusal(refused);
            }
            if (a.team == null) {
                t.members.add(a);
                a.team = t;
            } else if (!lookup) {
                t.started = true;
            }
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF("");
            });
        }
        case 6454: { // a team's page (CopyerPanel.loadGroupList): the account's state (as 6456's), the team's id, copy and restriction, and each member's level and the generals that it marched in (troops, soldier)
            short copy = in.readShort();
            int id = in.readInt();
            Team t = a.team != null && a.team.copy == copy && a.team.id == id ? a.team : null;
            return GameServerStub.build(o -> {
                o.writeByte(t == null ? 0 : t.leader == a ? 9 : t.marched.contains(a) ? 11 : 10);
                o.writeByte(t == null ? 1 : 0);
                if (t == null) {
                    return;
                }
                o.writeInt(t.id);
                o.writeShort(t.copy);
                o.writeUTF(RESTRICTIONS[t.restriction]);
                o.writeByte(t.members.size());
                for (Account m : t.members) {
                    o.writeLong(m.roleId());
                    o.writeUTF(Generals.roleName(m));
                    o.writeByte(1);
                    Expedition.March march = teamMarch(m, t);
                    long[] generals = march == null ? new long[0] : march.generals;
                    o.writeByte(generals.length);
                    for (long g : generals) {
                        Fief.General general = Expedition.general(m, g);
                        int[] army = m.armies.getOrDefault(g, new int[2]);
                        o.writeUTF(general.name);
                        o.writeShort(0);
                        o.writeByte(general.level);
                        o.writeByte(0);
                        o.writeInt(general.growth);
                        o.writeInt(Fief.GROWTH_MAX);
                        o.writeByte(army[0]);
                        o.writeInt(army[1]);
                        o.writeInt(Expedition.TROOPS_PER_LEVEL * general.level);
                    }
                }
            });
        }
        case 6458: { // the team page's exit (CopyerPanel.handleError): its leader disbands the team, a member leaves it; the troops marched in turn back
            short copy = in.readShort();
            int id = in.readInt();
            Team t = a.team;
            if (t == null || t.copy != copy || t.id != id || t.started) {
                return Generals.refusal(t == null || t.copy != copy || t.id != id ? "not in that team" : "its copy has started");
            }
            for (Account m : t.leader == a ? List.copyOf(t.members) : List.of(a)) {
                Expedition.March march = teamMarch(m, t);
                if (march != null) {
                    march.back = now + Math.min(now, march.arrive) - march.start;
                    m.loadPending = true;
                }
                t.members.remove(m);
                t.marched.remove(m);
                m.team = null;
            }
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeUTF("");
            });
        }
        case 6460: { // a copy's records (CopyerPanel.loadTable): the world's fights on its stage, newest first, each with its role, result and way there, and the account's own fights' ids to watch (-1 another's)
            short copy = in.readShort();
            Expedition.Camp stage = Expedition.stage(copy);
            List<Object[]> fights = new ArrayList<>();
            for (Account r : server.accounts.values()) {
                for (Battle f : r.battles) {
                    if (stage != null && f.name.equals(stage.name())) {
                        fights.add(new Object[] { r, f });
                    }
                }
            }
            fights.sort((x, y) -> Long.compare(((Battle) y[1]).id, ((Battle) x[1]).id));
            return GameServerStub.build(o -> {
                o.writeShort(fights.size());
                o.writeByte(Math.min(fights.size(), 10));
                for (Object[] f : fights.subList(0, Math.min(fights.size(), 10))) {
                    Battle b = (Battle) f[1];
                    o.writeLong(b.id);
                    o.writeUTF(Generals.roleName((Account) f[0]));
                    o.writeUTF("(" + b.name + (b.result == 1 ? ": won" : ": lost"));
                    o.writeLong(Expedition.travel(stage));
                    o.writeLong(f[0] == a ? b.id : -1);
                }
            });
        }
        case 6462: { // the copy stage's result (CopyerPanel.loadCopyData) from its last fight: the stage, the troops each side lost, the way there, stars, name and result, the chest asked for and its reward
            int box = in.readByte();
            Battle b = copyFight(a);
            if (b == null) {
                return new byte[] { 1 };
            }
            b.resultGiven = true;
            if (a.team != null && a.team.started) { // its team's copy fought: the account is in no team
                a.team.members.remove(a);
                a.team = null;
            }
            Expedition.Camp stage = stageOf(b);
            boolean won = b.result == 1;
            int lost = lost(b, 0);
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeShort(stage.level);
                o.writeInt(lost);
                o.writeInt(lost(b, 1));
                o.writeLong(Expedition.travel(stage));
                o.writeByte(!won ? 0 : lost == 0 ? 3 : lost * 2 < sum(b.troops[0]) ? 2 : 1);
                o.writeUTF(b.name + (won ? ": won" : ": lost"));
                o.writeBoolean(false);
                o.writeBoolean(true);
                o.writeByte(won ? 1 : 0); // a won stage's chest opens: the one asked for, with the stage's coin
                if (won) {
                    o.writeByte(box);
                }
                o.writeByte(won ? 1 : 0);
                if (won) {
                    o.writeUTF(Expedition.STAGE_COIN * stage.level + " coin");
                }
            });
        }
        case 6448: // the copies: chapter 1, open, with scriptFB.sc's copies (1, and the team copy 2), open, not won
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeByte(1);
                o.writeShort(1);
                o.writeShort(3159); // its pictures: title, icon, name
                o.writeShort(3159);
                o.writeShort(3171);
                o.writeUTF("Chapter 1");
                o.writeBoolean(true);
                o.writeByte(Expedition.STAGES.length);
                for (short stage : Expedition.STAGES) {
                    o.writeShort(stage);
                    o.writeBoolean(true);
                    o.writeByte(0);
                }
            });
        case 6400: // the challenge: cooling down (0: time left, the coin that ends it), in no challenge (1: no hurdle, no level) or at its next level (3: hurdle, level, name); the fights left today
            return GameServerStub.build(o -> {
                o.writeLong(a.battles.isEmpty() ? -1 : a.battles.get(a.battles.size() - 1).id);
                boolean cooling = a.challengeUntil > now;
                o.writeByte(cooling ? 0 : a.hurdle == 0 ? 1 : 3);
                o.writeByte(fightsLeft(a, now));
                o.writeByte(0);
                o.writeByte(0);
                o.writeBoolean(a.resultUnread);
                if (cooling) {
                    o.writeLong(a.challengeUntil - now);
                    o.writeInt(cost(a));
                } else if (a.hurdle == 0) {
                    o.writeLong(-1);
                    o.writeShort(-1);
                } else {
                    o.writeLong(HURDLE);
                    o.writeShort(LEVELS[a.challengeLevel % LEVELS.length]);
                    o.writeByte(0);
                    o.writeUTF(HURDLE_NAME);
                }
            });
        case 6404: // the hurdles: one, with its levels
            return GameServerStub.build(o -> {
                o.writeInt(1);
                o.writeLong(HURDLE);
                o.writeByte(HURDLE_FLAG);
                o.writeUTF(HURDLE_NAME);
                o.writeInt(LEVELS.length);
                for (int i = 0; i < LEVELS.length; i++) {
                    o.writeShort(LEVELS[i]);
                    o.writeUTF("Level " + (i + 1));
                }
            });
        case 6408: { // a hurdle level picked (BattleInfoPanel.loadChallenge: 1, its hurdle and first level): the challenge begins there; refused while cooling down, in a challenge, or for no such level
            int flag = in.readInt();
            String refused = a.challengeUntil > now ? "cooling down" : a.hurdle != 0 ? "already in a challenge" : flag != HURDLE_FLAG ? "no such hurdle level" : null;
            if (refused == null) {
                a.hurdle = HURDLE;
                a.challengeLevel = 0;
            }
            return GameServerStub.build(o -> {
                o.writeInt(refused == null ? 1 : 0);
                o.writeUTF(refused == null ? "" : refused);
                if (refused == null) {
                    o.writeLong(HURDLE);
                    o.writeShort(LEVELS[0]);
                }
            });
        }
        case 6406: { // the gate of the challenge's next level (BattleInfoPanel.loadGateOptions): its course, name and foes (name, icon, level, troops); -1 in no challenge
            if (a.hurdle == 0) {
                return new byte[] { -1 };
            }
            int level = a.challengeLevel % LEVELS.length;
            int[] foes = foes(FOES_PER_LEVEL * (level + 1));
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeShort(LEVELS[level]);
                o.writeUTF("");
                o.writeUTF(HURDLE_NAME + " Level " + (level + 1));
                o.writeInt(foes.length);
                for (int i = 0; i < foes.length; i++) {
                    o.writeUTF(FOE_NAMES[i]);
                    o.writeInt(0);
                    o.writeInt(level + 1);
                    o.writeUTF("");
                    o.writeInt(foes[i]);
                }
            });
        }
        case 6412: { // the challenge's fights (BattleInfoPanel.loadArmyList): a group a level, a row a fight (its id for its report, the level, its name, won or lost, its sides); -1 with none
            List<List<Battle>> levels = new ArrayList<>();
            for (int i = 0; i < LEVELS.length; i++) {
                List<Battle> fought = new ArrayList<>();
                for (Battle b : a.battles) {
                    if (b.name.equals(HURDLE_NAME + " Level " + (i + 1))) {
                        fought.add(b);
                    }
                }
                if (!fought.isEmpty()) {
                    levels.add(fought);
                }
            }
            return levels.isEmpty() ? GameServerStub.build(o -> o.writeInt(-1)) : GameServerStub.build(o -> {
                o.writeInt(0);
                o.writeInt(levels.size());
                for (List<Battle> fought : levels) {
                    o.writeInt(fought.size());
                    for (Battle b : fought) {
                        o.writeLong(b.id);
                        o.writeUTF(b.name.substring(HURDLE_NAME.length() + 1));
                        o.writeUTF(b.name);
                        o.writeUTF(b.result == 1 ? "won" : "lost");
                        o.writeUTF(String.join(", ", b.names[0]) + " / " + String.join(", ", b.names[1]));
                        o.writeUTF("");
                        o.writeInt(0);
                    }
                }
            });
        }
        case 6414: { // the cities up for battle (BattleInfoPanel.loadCityList: status, count, the cities): those that the account's marches are on their way to attack, or fought and on their way back
            Expedition.settle(a, now);
            List<Expedition.March> attacks = a.marches.stream().filter(m -> m.kind == Expedition.CITY).toList();
            return GameServerStub.build(o -> {
                o.writeInt(0);
                o.writeInt(attacks.size());
                for (Expedition.March m : attacks) {
                    World.City c = World.city(a, m.target);
                    o.writeLong(c.id()); // the city, its name with its level's (the list's rank is read from it), the levels that may join
                    o.writeShort(0);
                    o.writeUTF(c.name() + "(" + CITY_LEVELS[c.stage()] + ")");
                    o.writeByte(1);
                    o.writeByte(100);
                    o.writeLong(Math.max(0, (m.back == 0 ? m.arrive : m.back) - now)); // the time to the fight or, fought, to the march's return (when its battle info is asked), its state (1: under attack, 2: fought), no cooldown
                    o.writeByte(m.back == 0 ? 1 : 2);
                    o.writeLong(0);
                }
            });
        }
        case 6416: { // a city's battle page (BattleInfoPanel.parseCityDetail): the city, its lord, and the march on it
            long id = in.readLong();
            in.readShort();
            Expedition.March m = attacks(a).stream().filter(n -> n.target == id).findFirst().orElse(null);
            if (m == null) {
                return GameServerStub.build(o -> o.writeInt(-1)); // no such city under attack: its tip
            }
            World.City c = World.city(a, id);
            Account lord = server.accounts.get(c.lord());
            return GameServerStub.build(o -> {
                o.writeInt(0);
                o.writeLong(c.id());
                o.writeByte(4 - c.stage()); // its rank, as the list reads it, and its lord's role (0: none)
                o.writeLong(lord == null ? 0 : lord.roleId());
                o.writeLong(m.id); // the march, its account, its troops, the city it fights and its attacker
                o.writeLong(a.roleId());
                o.writeInt(Expedition.troops(a, m.generals));
                o.writeUTF(c.name());
                o.writeUTF(Generals.roleName(a));
                o.writeBoolean(false);
            });
        }
        case 6418: { // a city's battle info (BattleInfoPanel.parseCityInfo, its pages view): the city, its lord, its page of pages (one) and the generals of the last march that fought it; 1 with none
            long id = in.readLong();
            Expedition.March m = a.cityBattles.get(id);
            if (m == null) {
                return GameServerStub.build(o -> o.writeInt(1));
            }
            World.City c = World.city(a, id);
            Account lord = server.accounts.get(c.lord());
            return GameServerStub.build(o -> {
                o.writeInt(0);
                o.writeLong(id);
                o.writeByte(4 - c.stage());
                o.writeLong(lord == null ? 0 : lord.roleId());
                o.writeShort(1);
                o.writeShort(1);
                o.writeInt(m.generals.length);
                for (long g : m.generals) { // each as its row draws it: its name, its picture (none), its level, and its troops left
                    int[] army = a.armies.get(g);
                    o.writeUTF(Expedition.general(a, g).name);
                    o.writeInt(0);
                    o.writeInt(Expedition.general(a, g).level);
                    o.writeUTF("");
                    o.writeLong(army == null ? 0 : army[1]);
                }
            });
        }
        case 6420: // the city battles' notices (BattleInfoPanel.parseBattleReports): a line for each march on a city, under way or fought
            return GameServerStub.build(o -> {
                List<String> lines = new ArrayList<>();
                for (Expedition.March m : a.marches) {
                    if (m.kind == Expedition.CITY) {
                        lines.add(m.name + ": " + (m.result == 0 ? "under attack by " + Generals.roleName(a) : m.result == 1 ? "taken by " + Generals.roleName(a) : "held against " + Generals.roleName(a)));
                    }
                }
                o.writeInt(0);
                o.writeInt(lines.size());
                for (String l : lines) {
                    o.writeUTF(l);
                }
            });
        case 6424: // the city battles' description (BattleInfoPanel.loadList)
            return GameServerStub.build(o -> o.writeUTF("The cities that your marches attack are listed while the marches are on their way; each fights the city's garrison on arrival."));
        case 6410: { // the cooldown ended for its cost in coin
            long[] r = a.resources();
            int cost = cost(a);
            boolean paid = a.challengeUntil > now && r[0] >= cost;
            if (paid) {
                r[0] -= cost;
                a.challengeUntil = 0;
                a.loadPending = true;
            }
            return GameServerStub.build(o -> {
                o.writeInt(paid ? 0 : 1);
                o.writeUTF(paid ? "" : a.challengeUntil > now ? "not enough coin" : "no cooldown to end");
                o.writeLong(now);
            });
        }
        case 6402: { // the last fight's result, read once
            Battle b = a.battles.isEmpty() ? null : a.battles.get(a.battles.size() - 1);
            if (b == null) {
                return new byte[] { -1 };
            }
            a.resultUnread = false;
            return GameServerStub.build(o -> {
                o.writeByte(0);
                o.writeByte(a.challengeUntil > now ? 0 : a.hurdle == 0 ? 1 : 3);
                o.writeLong(b.id);
                o.writeUTF(b.name + (b.result == 1 ? ": won" : ": lost"));
                o.writeUTF(b.result == 1 ? "the next level is open" : "the challenge ends");
                o.writeUTF(String.join(", ", b.names[0]));
            });
        }
        case 6422: { // a battle's report, a page of its lines
            Battle b = battle(a, in.readLong());
            int page = in.readShort();
            return b == null ? new byte[] { -1 } : GameServerStub.build(o -> reportPage(o, b.id, report(b), page));
        }
        case 0x1700: { // a battle: type 2 fights the challenge's next level, type 1 asks for the next part of the battle of that id, any other shows that battle (or that report mail's) from its start
            int kind = in.readByte();
            long target = in.readLong();
            Battle b = kind == 2 && target == a.hurdle && a.challengeUntil <= now && fightsLeft(a, now) > 0 ? challenge(a, null) : battle(a, target);
            return GameServerStub.build(o -> {
                if (b == null || kind == 1 && b.sent > b.rounds.size()) { // none, or asked for more after its result: it is over
                    o.writeByte(1);
                    o.writeBoolean(false);
                } else {
                    if (kind != 1) {
                        b.sent = 0;
                    }
                    battle(o, b);
                }
            });
        }
        default:
            return null;
        }
    }

    /** The coin that the challenge's next level costs, and that ends its cooldown. */
    static int cost(Account a) {
        return COST_PER_LEVEL * (a.challengeLevel % LEVELS.length + 1);
    }

    static Battle battle(Account a, long id) {
        for (Battle b : a.battles) {
            if (b.id == id || b.mail == id) {
                return b;
            }
        }
        return null;
    }

    /** The challenge's fights left today. */
    static int fightsLeft(Account a, long now) {
        return a.challengeDay == now / 86400000 ? FIGHTS_A_DAY - a.challengesToday : FIGHTS_A_DAY;
    }

    /** A level's foes' troops, in its two units. */
    static int[] foes(int troops) {
        return new int[] { troops - troops / 2, troops / 2 };
    }

    /** a march on the challenge's next level (the level page's fight, BattleInfoPanel's kindElevenB: on the role's own id, with the level's name) */
    static final int LEVEL_MARCH = 11;

    /** The challenge's next level as a march's target (the role's own id), at no place as a copy's stage, its foes the level's; null in no challenge or for another id. */
    static Expedition.Camp level(Account a, long target) {
        int level = a.challengeLevel % LEVELS.length + 1;
        if (target != a.roleId() || a.hurdle == 0) {
            return null;
        }
        Expedition.Camp c = new Expedition.Camp(target, level, -1, -1) {
            @Override
            String name() {
                return HURDLE_NAME + " Level " + level; // the camp's level, the level's number
            }
        };
        c.troops = FOES_PER_LEVEL * level;
        return c;
    }

    /** a march that joins a city's battle (its battle page's join, BattleInfoPanel.updateState2: on the city, with its name) */
    static final int JOIN = 12;

    /** Why a march of these kinds is refused (on the level: cooling down, no fights left today, one on its way already; a join: the city not under attack), or null. */
    static String refusal(Account a, int kind, long target, long now) {
        if (kind == JOIN) {
            return attacks(a).stream().anyMatch(m -> m.target == target) ? null : "that city is not under attack";
        }
        return kind != LEVEL_MARCH ? null : a.challengeUntil > now ? "cooling down" : fightsLeft(a, now) <= 0 ? "no fights left today"
                : a.marches.stream().anyMatch(m -> m.kind == LEVEL_MARCH && m.back == 0) ? "a march is on its way to the level" : null;
    }

    /**
     * A march of these kinds on arrival. On the level, its generals fight the challenge's next level (challenge), unless the challenge has
     * ended or cools down meanwhile. A join, unless the city is the account's by then, fights the city's garrison (fight), its report in
     * the mail and its battle's info (6418) its generals; won, the city is the account's. It turns back.
     */
    static void arrived(Account a, Expedition.March m) {
        Expedition.Camp c = m.kind == JOIN ? Expedition.city(a, m.target) : null;
        if (m.kind == LEVEL_MARCH && a.hurdle != 0 && a.challengeUntil <= m.arrive) {
            m.result = challenge(a, m.generals).result;
        } else if (c != null) {
            Battle b = fight(a, c.name(), c.troops, m.generals);
            b.mail = Social.report(a, b.name, report(b));
            m.result = b.result;
            a.cityBattles.put(m.target, m);
            if (b.result == 1) {
                World.lordship(a).taken.add(c.id);
            }
        }
        m.back = m.arrive + (m.arrive - m.start);
        a.loadPending = true;
    }

    /** The challenge's next level fought (by these generals, or null for all that lead troops), its cost paid: won, the level after it is next, lost, the challenge ends; either way the cooldown runs and the result waits to be read. */
    static Battle challenge(Account a, long[] picked) {
        int level = a.challengeLevel % LEVELS.length;
        long[] r = a.resources();
        r[0] = Math.max(0, r[0] - cost(a));
        long now = System.currentTimeMillis();
        a.challengesToday = FIGHTS_A_DAY - fightsLeft(a, now) + 1;
        a.challengeDay = now / 86400000;
        Battle b = fight(a, HURDLE_NAME + " Level " + (level + 1), FOES_PER_LEVEL * (level + 1), picked);
        if (b.result == 1) {
            a.challengeLevel++;
        } else {
            a.hurdle = 0;
            a.challengeLevel = 0;
        }
        a.challengeUntil = now + COOLDOWN_MS;
        b.mail = Social.report(a, b.name, report(b));
        a.resultUnread = true;
        a.loadPending = true;
        return b;
    }

    static Battle fight(Account a, String name, int foes) {
        return fight(a, name, foes, null);
    }

    /**
     * A fight of the account's generals (those picked, or null for all) that lead troops, each with its army (or, with none, of its role with the
     * fief's idle troops), against foes of that many troops in two units. Each round every unit
     * still standing strikes the first standing foe for half its own troops (one at least); it ends
     * when a side has none left, or after ROUNDS, won when the account's side has more troops left.
     */
    static Battle fight(Account a, String name, int foes, long[] picked) {
        Battle b = new Battle(a.nextId++, name);
        Map<Long, int[]> armies = Expedition.armies(a);
        List<Fief.General> generals = a.generals.stream().filter(g -> armies.get(g.id)[1] > 0 && (picked == null || java.util.Arrays.stream(picked).anyMatch(p -> p == g.id))).limit(5).toList();
        if (generals.isEmpty()) {
            b.ids[0] = new long[] { a.roleId() };
            b.names[0] = new String[] { a.roleName != null ? a.roleName : a.name };
            b.troops[0] = new int[] { (int) a.troops.values().stream().mapToLong(Long::longValue).sum() };
        } else {
            b.ids[0] = new long[generals.size()];
            b.names[0] = new String[generals.size()];
            b.troops[0] = new int[generals.size()];
            for (int i = 0; i < generals.size(); i++) {
                b.ids[0][i] = generals.get(i).id;
                b.names[0][i] = generals.get(i).name;
                b.troops[0][i] = armies.getOrDefault(generals.get(i).id, new int[2])[1];
            }
        }
        b.ids[1] = new long[] { b.id * 10 + 1, b.id * 10 + 2 };
        b.names[1] = FOE_NAMES.clone();
        b.troops[1] = foes(foes);
        int[][] hp = { b.troops[0].clone(), b.troops[1].clone() };
        while (b.rounds.size() < ROUNDS && sum(hp[0]) > 0 && sum(hp[1]) > 0) {
            List<int[]> attacks = new ArrayList<>();
            for (int side = 0; side < 2; side++) {
                for (int i = 0; i < hp[side].length; i++) {
                    int foe = firstStanding(hp[1 - side]);
                    if (hp[side][i] > 0 && foe >= 0) {
                        int damage = Math.min(hp[1 - side][foe], Math.max(1, hp[side][i] / 2));
                        hp[1 - side][foe] -= damage;
                        int base = side == 0 ? 0 : hp[0].length;
                        attacks.add(new int[] { base + i, (side == 0 ? hp[0].length : 0) + foe, damage });
                    }
                }
            }
            b.rounds.add(attacks.toArray(new int[0][]));
        }
        b.result = sum(hp[0]) > sum(hp[1]) ? 1 : 2;
        a.battles.add(b);
        return b;
    }

    static int sum(int[] troops) {
        int n = 0;
        for (int t : troops) {
            n += t;
        }
        return n;
    }

    static int firstStanding(int[] troops) {
        for (int i = 0; i < troops.length; i++) {
            if (troops[i] > 0) {
                return i;
            }
        }
        return -1;
    }

    /** The copy stage that a battle was fought on (Expedition.fightStage names the battle after its stage), or null. */
    static Expedition.Camp stageOf(Battle b) {
        for (short s : Expedition.STAGES) {
            Expedition.Camp c = Expedition.stage(s);
            if (c.name().equals(b.name)) {
                return c;
            }
        }
        return null;
    }

    /** The account's last copy stage's fight, or null. */
    static Battle copyFight(Account a) {
        for (int i = a.battles.size() - 1; i >= 0; i--) {
            if (stageOf(a.battles.get(i)) != null) {
                return a.battles.get(i);
            }
        }
        return null;
    }

    /** The troops that a side (0 the account's) lost in the battle. */
    static int lost(Battle b, int side) {
        int n = 0;
        for (int[][] round : b.rounds) {
            for (int[] hit : round) {
                n += (hit[1] < b.ids[0].length) == (side == 0) ? hit[2] : 0;
            }
        }
        return n;
    }

    /** The battle's report: its sides, each attack, its result. */
    static List<String> report(Battle b) {
        List<String> lines = new ArrayList<>();
        for (int side = 0; side < 2; side++) {
            StringBuilder s = new StringBuilder(side == 0 ? "Attackers:" : "Defenders:");
            for (int i = 0; i < b.ids[side].length; i++) {
                s.append(' ').append(b.names[side][i]).append('(').append(b.troops[side][i]).append(')');
            }
            lines.add(s.toString());
        }
        for (int r = 0; r < b.rounds.size(); r++) {
            for (int[] hit : b.rounds.get(r)) {
                lines.add("Round " + (r + 1) + ": " + cellName(b, hit[0]) + " hits " + cellName(b, hit[1]) + " for " + hit[2]);
            }
        }
        lines.add(b.result == 1 ? "Won" : "Lost");
        return lines;
    }

    /** A page of a report's lines as MailPanel.onBattleReportPage reads them: the report's id, its lines, LINES_PER_PAGE a page. */
    static void reportPage(DataOutputStream o, long id, List<String> lines, int page) throws IOException {
        int p = Math.max(1, page);
        int start = Math.min(lines.size(), (p - 1) * LINES_PER_PAGE);
        List<String> shown = lines.subList(start, Math.min(lines.size(), start + LINES_PER_PAGE));
        o.writeByte(0);
        o.writeLong(id);
        o.writeShort(lines.size());
        o.writeShort(LINES_PER_PAGE);
        o.writeShort(p);
        o.writeShort(start);
        o.writeByte(shown.size());
        for (String line : shown) {
            o.writeUTF(line);
        }
    }

    static String cellName(Battle b, int cell) {
        return cell < b.ids[0].length ? b.names[0][cell] : b.names[1][cell - b.ids[0].length];
    }

    /**
     * BattleScene.loadBattle's stream for the battle's next part, one command group a reply, as the scene asks for more every two
     * seconds until it has the result: with the first, each side's units marched in; a round's group (each side's units in one row
     * with their troops at the round's start, the round's attacks), and after the last round one with the troops left and the
     * result. The sides' totals are their troops at the group's start.
     */
    static void battle(DataOutputStream o, Battle b) throws IOException {
        int[][] hp = { b.troops[0].clone(), b.troops[1].clone() };
        for (int r = 0; r < b.sent; r++) {
            for (int[] hit : b.rounds.get(r)) {
                int side = hit[1] < b.ids[0].length ? 0 : 1;
                hp[side][hit[1] - (side == 0 ? 0 : b.ids[0].length)] -= hit[2];
            }
        }
        o.writeByte(0);
        o.writeLong(b.id);
        o.writeLong(0); // time since it began
        o.writeBoolean(true); // the cells carry their names
        o.writeInt(sum(hp[0]));
        o.writeInt(sum(hp[1]));
        for (int side = 0; side < 2; side++) {
            o.writeShort(b.ids[side].length);
            if (b.sent > 0) { // they have marched in
                o.writeByte(0);
                continue;
            }
            o.writeByte(1); // one marching group, arrived (life and progress): the side's units, whose figures the cells then show
            o.writeInt(1);
            o.writeInt(1);
            o.writeByte(b.ids[side].length);
            for (int i = 0; i < b.ids[side].length; i++) {
                o.writeLong(b.ids[side][i]);
                o.writeUTF(b.names[side][i]);
                o.writeByte(0);
            }
        }
        o.writeByte(1);
        for (int side = 0; side < 2; side++) {
            o.writeByte(0); // no units behind the lines
        }
        for (int side = 0; side < 2; side++) {
            o.writeByte(1);
            o.writeByte(b.ids[side].length);
            for (int i = 0; i < b.ids[side].length; i++) {
                o.writeLong(b.ids[side][i]);
                o.writeShort(hp[side][i]);
                o.writeShort(b.troops[side][i]);
                o.writeUTF(b.names[side][i]);
                o.writeByte(0);
            }
        }
        if (b.sent < b.rounds.size()) {
            int[][] attacks = b.rounds.get(b.sent);
            o.writeByte(attacks.length);
            for (int[] hit : attacks) {
                o.writeByte(0);
                o.writeByte(hit[0]);
                o.writeByte(hit[1]);
                o.writeShort(hit[2]);
            }
        } else {
            o.writeByte(1);
            o.writeByte(10);
            o.writeByte(b.result);
        }
        b.sent++;
        o.writeBoolean(false);
    }

    /** The heartbeat load's copy fields: CopyerPanel.setPhase2, setSelectedSlot, setSelectedId. */
    static void copyLoad(DataOutputStream o, Account a) throws IOException {
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
    }
}
