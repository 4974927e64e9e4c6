/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the world map's cities and the city menu.
 * Each account sees a small world of its own: a few cities with their lords, the first held by the
 * account's country (the account is its lord, and its first fief, whose parent is city 0, lies
 * there). It hands the cities over in the base info's CityTable block and in the reply to the role's
 * city list (4879, which the client asks for when it refreshes its cities); the heartbeat's refresh
 * flag stays off, as the cities don't change after the base info. It answers a city's record (4888,
 * a tap on the world map), and the city menu's tabs: the cities around a city (4891, neighbours), the
 * players whose fiefs lie in a city (4877, players: the stand-in's accounts, each of whose first fief
 * lies in city 0), the fiefs in a city (4864, its fief row and its lord's fief page: those accounts'
 * fiefs, each with its own id, Account.fief) and a city's garrison (4866: its lord's troops, as many as its
 * record gives, and the account's generals stationed there); from the menu of another player's fief, a fief collected or dropped (5394, the account's
 * favourites: a fief collected twice is answered as collected already), and from another country's city-info page the city saved
 * there the same way (5394 of kind 1), a spy's cost (5421) and the spy (5419: its coin taken, its report left in the mail), and
 * the figures of an attack on it (4892), whose march Expedition sends (kind 0; a city that it takes has the account as its lord);
 * from a city of the account's country (its first, of the country that it is in, and those taken), the lord election (4891 by
 * the country's name: the cities whose election the role stands in; 4928 its state, 4932 its candidates (each with its account's duty as its office), 4930 a candidate's record,
 * 4934 a candidacy, vote (one a role) or withdrawal; one election a city for every account, GameServerStub.elections) and the country's levy (4914 what the city holds, 4916 the
 * levy), kept in the account's Lordship; a fief opened in a city (4875, the lease
 * dialog of the info tab's last button: the account's fiefs, the new one named after its city, its coin paid
 * as the client counts the lease's cost, up to FIEFS_MAX fiefs, none in a city where the account holds one),
 * the taxes that a city's lord collects (4912, once an hour), a city's totem (4918) and its announcement,
 * which its lord changes (4872). The totem table (the totems, their costs by city level) goes out unasked
 * with the base info (-32366, World.totemTable); the lord of city 0 raises one of them there for an hour
 * (4917: activated, renewed by periods of an hour for item 389 each, of which the starting bag holds a few,
 * the bag sent after, a renewal short of them or of no periods refused, or replaced), which the city's record and 4918 then give.
 * The country page's cities page (5124): the world's cities, all on its first tab and each level's on the next five.
 * The lord's pages of the manage tab, each kept in the account's Lordship: a fief expelled from its city
 * (4896: the fiefs list leaves it out), its talent and what raising it costs (4898), raised (4900), its tax
 * rate (4902, which the city's record gives back), its garrison (4866): its lord's troops and the
 * account's generals stationed there, one sent off (4882), recalled (4884) or stationed (4886), the
 * notice's flag (4907), and the city handed to another account by name (4909: its lord changes; a name
 * that no account holds is refused).
 */
package king.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class World {
    private World() {
    }

    /** One city: its id, name, level (0 capital to 4 small town), tile position and lord. */
    record City(long id, String name, int stage, int x, int y, String lord) {
    }

    /** What the account changed as its city's lord (the manage tab's pages), kept while the account is. */
    static final class Lordship {
        /** the account that city 0 was handed to (null: the account is still its lord) */
        String lord;
        /** the fiefs expelled from city 0 */
        final Set<Long> expelled = new java.util.HashSet<>();
        /** the tax rate, the level of its talent (its first kind, grain) and the notice's flag */
        int taxRate = 10, talentLevel = 1, noticeFlag;
        /** whether its lord's troops were sent off from its garrison */
        boolean troopsOff;
        /** the cities that the account's marches took (Expedition, kind 0): the account is their lord */
        final Set<Long> taken = new java.util.HashSet<>();
        /** each city's levies of the last day (when each was made) */
        final Map<Long, List<Long>> levies = new java.util.HashMap<>();
        /** the totem that its lord raised (its id in the totem table) and when it ends */
        short totem;
        long totemEnds;
    }

    static final Map<Account, Lordship> LORDSHIPS = new java.util.WeakHashMap<>();

    static Lordship lordship(Account a) {
        return LORDSHIPS.computeIfAbsent(a, n -> new Lordship());
    }

    /** The account's world: city 0's lord is the one it was handed to, if it was; a city that it took is its own. */
    static List<City> cities(Account a) {
        List<City> cities = cities(a.name);
        String lord = lordship(a).lord;
        if (lord != null) {
            City c = cities.get(0);
            cities.set(0, new City(c.id(), c.name(), c.stage(), c.x(), c.y(), lord));
        }
        cities.replaceAll(c -> lordship(a).taken.contains(c.id()) ? new City(c.id(), c.name(), c.stage(), c.x(), c.y(), a.name) : c);
        return cities;
    }

    /** The world of the account of that name: city 0 is held by its country, with the account as its lord. */
    static List<City> cities(String account) {
        List<City> cities = new ArrayList<>();
        cities.add(new City(0, "洛阳", 1, 1, 1, account));
        cities.add(new City(1, "许昌", 2, 3, 3, "曹仁"));
        cities.add(new City(2, "宛城", 3, 1, 5, ""));
        cities.add(new City(3, "新野", 4, 2, 6, "刘封"));
        return cities;
    }

    static City city(Account a, long id) {
        for (City c : cities(a)) {
            if (c.id() == id) {
                return c;
            }
        }
        return null;
    }

    static City city(Account a, String name) {
        for (City c : cities(a)) {
            if (c.name().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** A city named by a request: byte 1 and its name, or byte 0 and its id. */
    static City named(Account a, DataInputStream in) throws IOException {
        return in.readByte() == 1 ? city(a, in.readUTF()) : city(a, in.readLong());
    }

    /** The reply to a request of this family, or null when the request is none of its. */
    static byte[] answer(GameServerStub server, short type, Account a, DataInputStream in) throws IOException {
        switch (type) {
            case 4879: { // the role's city list: the client's refresh (CityTable.sendRefreshNotice) asks by the role's own name
                if (in.readByte() != 1 || !in.readUTF().equals(a.name)) {
                    return null;
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0); // the role's own list (ClanManaFlow.loadTroopData)
                    o.writeByte(0);
                    cityTable(o, a);
                });
            }
            case 5124: { // the country page's cities page: the country, a tab (0 all the world's cities, 1 to 5 those of level 0 to 4) and a page
                in.readLong();
                int tab = in.readByte();
                int page = in.readShort();
                List<City> here = cities(a);
                here.removeIf(c -> tab > 0 && c.stage() != tab - 1);
                int pages = Math.max(1, (here.size() + PAGE_ROWS - 1) / PAGE_ROWS);
                int first = Math.min(Math.max(page, 1), pages);
                List<City> rows = here.subList((first - 1) * PAGE_ROWS, Math.min(here.size(), first * PAGE_ROWS));
                return GameServerStub.build(o -> {
                    o.writeByte(0); // CountryScreen.loadNewsData
                    o.writeByte(tab);
                    o.writeShort(pages);
                    o.writeShort(first);
                    o.writeByte(rows.size());
                    for (City c : rows) { // its name, level, place and lord, two shorts unread, its fiefs of its places, no entries
                        o.writeUTF(c.name());
                        o.writeByte(c.stage());
                        o.writeShort(c.x());
                        o.writeShort(c.y());
                        o.writeUTF(c.lord());
                        o.writeInt(0);
                        o.writeInt(signedIn(server, a, c).size());
                        o.writeInt(CITY_FIEFS);
                        o.writeByte(0);
                    }
                });
            }
            case 4888: { // a city's record (CityPanel.applyPendingAction)
                City c = named(a, in);
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    if (c == null) {
                        o.writeByte(-1);
                        return;
                    }
                    o.writeByte(0);
                    record(o, a, signedIn(server, a, c).size(), c);
                });
            }
            case 4891: { // the cities around a city, nearest first (the city menu's neighbours tab)
                boolean byName = in.readByte() == 1;
                String name = byName ? in.readUTF() : null;
                City c = byName ? city(a, name) : city(a, in.readLong());
                if (c == null && Social.country(a).equals(name)) { // by its country's name (the header's, which the city-info page's Elect and Levy send): the cities whose election the role stands in
                    List<City> standing = cities(a);
                    standing.removeIf(n -> !candidates(server, n).containsKey(Generals.roleName(a)));
                    return GameServerStub.build(o -> {
                        o.writeByte(0);
                        o.writeByte(standing.size());
                        for (City n : standing) {
                            neighbour(o, server, a, n);
                        }
                    });
                }
                if (c == null) {
                    return GameServerStub.build(o -> o.writeByte(-1));
                }
                List<City> list = cities(a);
                list.removeIf(n -> n.id() == c.id());
                list.sort((m, n) -> distance(c, m) - distance(c, n));
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeByte(list.size());
                    for (City n : list) {
                        neighbour(o, server, a, n);
                    }
                });
            }
            case 5421: { // a spy's cost (the city-info page's Spy): kind 0 names the city (byte 1 and its name, or 0 and its id), kind 1 by its id
                in.readLong();
                City c = in.readByte() == 1 ? city(a, in.readLong()) : named(a, in);
                return GameServerStub.build(o -> {
                    o.writeInt(c == null ? 0 : SPY_COST); // ExpeditionPage.showResult: the coin, the time (the report comes at once)
                    o.writeInt(0);
                });
            }
            case 5419: { // the spy sent (its cost's Sure): its coin taken, its report of the city left in the account's mail
                in.readLong();
                in.readByte();
                City c = city(a, in.readLong());
                long[] r = a.resources();
                int result = c == null || c.lord().equals(a.name) ? 1 : r[0] < SPY_COST ? 2 : 0;
                if (result == 0) {
                    r[0] -= SPY_COST;
                    Social.Mail m = new Social.Mail(Social.nextMail++, 32, c.name(), c.name() + ": spied", c.name() + " (" + c.x() + "," + c.y() + ")\nLord: "
                            + (c.lord().isEmpty() ? "none" : c.lord()) + "\nGarrison: " + Expedition.garrison(a, c) + "\nFiefs: " + signedIn(server, a, c).size() + "/" + CITY_FIEFS);
                    a.inbox.add(0, m);
                    a.newMail.add(0, m);
                    a.loadPending = true;
                }
                return GameServerStub.build(o -> {
                    o.writeByte(result); // ExpeditionPage.applyCoinReward: the outcome (a tip when not 0), the cost, the city, the coin left
                    o.writeInt(result == 0 ? SPY_COST : 0);
                    o.writeLong(c == null ? -1 : c.id());
                    o.writeLong(r[0]);
                });
            }
            case 4892: { // a city's attack figures (the city-info page's Attack), before the march (Expedition, kind 0): none for the account's own
                City c = city(a, in.readLong());
                return GameServerStub.build(o -> {
                    o.writeInt(c == null || c.lord().equals(a.name) ? 1 : 0); // ExpeditionPage.requestPageData
                    if (c != null && !c.lord().equals(a.name)) {
                        o.writeByte(0); // no famed generals defend it (their chance, their count)
                        o.writeShort(0);
                        o.writeShort(0);
                        o.writeLong(Expedition.CITY_COIN * Expedition.cityLevel(c)); // taking it gives coin, no food or merit
                        o.writeLong(0);
                        o.writeLong(0);
                        o.writeInt(1000); // its wall and road, as its record gives them, and three unread
                        o.writeInt(1000);
                        o.writeInt(0);
                        o.writeShort(0);
                        o.writeLong(0);
                    }
                });
            }
            case 4928: // a city's lord election (its info page's Elect): its state, the sign-up until the hour's end, and the role's candidacy
            case 4932: { // its candidates, each with its supporters
                City c = named(a, in);
                if (c == null || !ownCountry(a, c)) {
                    return GameServerStub.build(o -> { // CityPanel.loadScene, loadListingScene: the cities again
                        o.writeByte(1);
                        cityTable(o, a);
                    });
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    election(o, server, a, c);
                    if (type == 4932) {
                        Map<String, Integer> names = candidates(server, c);
                        o.writeByte(0); // CityPanel.loadTableData's sign-up list
                        o.writeShort(names.size());
                        for (String n : names.keySet()) {
                            candidate(o, server, n);
                        }
                    }
                });
            }
            case 4930: { // a candidate's record (the contest page's candidate rows): refused (1) for a role that doesn't stand there
                City c = named(a, in);
                String name = in.readByte() == 1 ? in.readUTF() : null;
                if (name == null) {
                    in.readLong();
                }
                boolean own = c != null && ownCountry(a, c);
                if (own && !candidates(server, c).containsKey(name)) {
                    return GameServerStub.build(o -> o.writeByte(1));
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0); // CityPanel.handleReply: the cities again, or the candidate's row (loadCityData's single row)
                    o.writeByte(own ? 0 : 1);
                    if (!own) {
                        cityTable(o, a);
                        return;
                    }
                    o.writeByte(1);
                    candidate(o, server, name);
                });
            }
            case 4934: { // the contest page's candidacy (0), a vote for a candidate named (1) or the candidacy withdrawn (2)
                City c = named(a, in);
                String name = in.readByte() == 1 ? in.readUTF() : null;
                if (name == null) {
                    in.readLong();
                }
                int kind = in.readByte();
                String role = Generals.roleName(a);
                Map<String, Integer> names = c == null || !ownCountry(a, c) ? null : candidates(server, c);
                boolean done = names != null && (kind == 0 ? names.putIfAbsent(role, 0) == null
                        : kind == 1 ? names.containsKey(name) && server.voters.computeIfAbsent(c.id(), n -> new java.util.HashSet<>()).add(role)
                        && names.computeIfPresent(name, (n, v) -> v + 1) != null : kind == 2 && names.remove(role) != null);
                return GameServerStub.build(o -> {
                    o.writeByte(names == null ? 1 : 0); // CityPanel.applyEventReply: the outcome's notice, then the election as it stands (or the cities again)
                    if (names == null) {
                        cityTable(o, a);
                        return;
                    }
                    o.writeBoolean(done);
                    o.writeUTF(done ? new String[] { "you stand for " + c.name(), "your vote goes to " + name, "you stand no more" }[kind]
                            : "refused: " + (kind == 0 ? "you stand already" : kind == 1 ? names.containsKey(name) ? "you voted already" : "no such candidate" : "you do not stand"));
                    election(o, server, a, c);
                });
            }
            case 4914: // a country's levy of its city (its info page's Levy): what the city holds to levy, and the levies of the day
            case 4916: { // the levy: the city's coin and food the account's
                City c = named(a, in);
                long now = System.currentTimeMillis();
                if (c == null || !ownCountry(a, c)) {
                    return GameServerStub.build(o -> {
                        if (type == 4916) { // CityPanel.applyRoleReply: refused, the cities again
                            o.writeBoolean(false);
                            o.writeUTF("not a city of your country");
                        }
                        o.writeByte(1);
                        cityTable(o, a);
                    });
                }
                List<Long> levies = lordship(a).levies.computeIfAbsent(c.id(), n -> new ArrayList<>());
                levies.removeIf(t -> now - t >= 24 * 3600000L);
                long held = levies.isEmpty() ? LEVY : Math.min(LEVY, LEVY * (now - levies.get(levies.size() - 1)) / 3600000);
                int state = levies.size() >= LEVIES ? 2 : held < LEVY ? 1 : 0; // 2 the day's levies made, 1 not yet full
                long[] r = a.resources();
                if (type == 4916) {
                    if (state == 0) {
                        levies.add(now);
                        r[0] += held;
                        r[1] += held;
                    }
                    return GameServerStub.build(o -> {
                        o.writeBoolean(state == 0);
                        o.writeUTF(state == 0 ? "levied " + held + " coin and " + held + " food" : state == 2 ? "the day's levies are made" : "the city holds too little to levy");
                        o.writeByte(0);
                        o.writeLong(r[0]);
                        o.writeLong(r[1]);
                        o.writeLong(0); // no reward, no expiry
                        o.writeLong(0);
                    });
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0); // CityPanel.loadRoleStats: the state, the levies made of the day's, the coin and the food held of what a levy takes
                    o.writeByte(state);
                    o.writeByte(levies.size());
                    o.writeByte(LEVIES);
                    o.writeLong(held);
                    o.writeLong(LEVY);
                    o.writeLong(held);
                    o.writeLong(LEVY);
                });
            }
            case 4877: { // the players of a city, a page of them (the city menu's players tab): the accounts whose fiefs lie there
                City c = named(a, in);
                int page = in.readByte();
                if (c == null) {
                    return GameServerStub.build(o -> o.writeByte(-1));
                }
                List<Account> here = signedIn(server, a, c);
                int pages = Math.max(1, (here.size() + PAGE_ROWS - 1) / PAGE_ROWS);
                int first = Math.min(Math.max(page, 1), pages);
                List<Account> rows = here.subList((first - 1) * PAGE_ROWS, Math.min(here.size(), first * PAGE_ROWS));
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeInt(first);
                    o.writeInt(pages);
                    o.writeByte(rows.size());
                    for (Account n : rows) {
                        player(o, n);
                    }
                });
            }
            case 4864: { // the fiefs of a city (the city menu's fief row and its lord's fief page); kind 1 is the expedition's
                if (in.readByte() != 0) { // the garrison page's city fiefs, a page of them (ExpeditionPage.readRewardList): each account's fiefs there
                    City c = named(a, in);
                    int page = in.readInt();
                    List<Map.Entry<Long, Account>> here = new ArrayList<>();
                    for (Account n : c == null ? List.<Account>of() : signedIn(server, a, c)) {
                        for (long fief : fiefs(n, c)) {
                            if (c.id() != 0 || !lordship(a).expelled.contains(fief)) {
                                here.add(Map.entry(fief, n));
                            }
                        }
                    }
                    int pages = Math.max(1, (here.size() + PAGE_ROWS - 1) / PAGE_ROWS);
                    int first = Math.min(Math.max(page, 1), pages);
                    List<Map.Entry<Long, Account>> rows = here.subList((first - 1) * PAGE_ROWS, Math.min(here.size(), first * PAGE_ROWS));
                    return GameServerStub.build(o -> {
                        o.writeByte(1);
                        o.writeByte(c == null ? -1 : 0);
                        if (c != null) {
                            o.writeUTF(c.name());
                            o.writeShort(c.x());
                            o.writeShort(c.y());
                            o.writeUTF(c.lord());
                            o.writeInt(pages);
                            o.writeInt(first);
                            o.writeByte(rows.size());
                            for (Map.Entry<Long, Account> f : rows) { // the fief (its first named after its account, the others after the city), its lord, each with its level, and its state
                                o.writeLong(f.getKey());
                                o.writeUTF(f.getKey() == f.getValue().fief() ? f.getValue().name : c.name());
                                o.writeByte(FIEF_LEVEL);
                                o.writeUTF(f.getValue().name);
                                o.writeByte(1);
                                o.writeByte(0);
                            }
                        }
                    });
                }
                City c = named(a, in);
                if (c == null) {
                    return GameServerStub.build(o -> {
                        o.writeByte(0);
                        o.writeByte(-1);
                    });
                }
                List<Account> here = signedIn(server, a, c);
                return GameServerStub.build(o -> {
                    o.writeByte(0); // kind 0 (CityPanel.parseMemberList)
                    o.writeByte(0);
                    o.writeUTF(c.name());
                    o.writeShort(c.x());
                    o.writeShort(c.y());
                    o.writeUTF(c.lord());
                    o.writeInt(here.size()); // fiefs, of its places
                    o.writeInt(CITY_FIEFS);
                    o.writeByte(here.size());
                    for (Account n : here) { // each account's fief there, as its base info gives it
                        o.writeLong(fiefs(n, c).get(0));
                        o.writeUTF(n.name);
                        o.writeByte(1);
                        o.writeUTF(n.name); // its country
                        o.writeByte(0);
                        o.writeByte(0); // its state: normal (not in truce or a newcomer's protection), unflagged
                    }
                });
            }
            case 4866: { // a city's garrisons (the city menu's garrison tab, a city's management): its lord's troops, the account's generals
                City c = named(a, in);
                in.readByte(); // the list's purpose: the client keeps it
                if (c == null) {
                    return GameServerStub.build(o -> o.writeByte(-1));
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeLong(c.id());
                    o.writeByte(c.id() == 0 ? lordship(a).noticeFlag : 0); // the notice's flag (CityTable's priority)
                    garrisons(o, server, a, c);
                });
            }
            case 4882: { // a garrison sent off by the city's lord (the lord's garrison page): the lord's troops; the account's generals are recalled instead
                City c = named(a, in);
                long id = in.readLong();
                Lordship l = lordship(a);
                boolean troops = c != null && id == lordTroops(server, c);
                int result = c == null || !c.lord().equals(a.name) ? -2 : !troops || l.troopsOff ? -1 : 0;
                if (result == 0) {
                    l.troopsOff = true;
                }
                return garrisonReply(server, a, c, result, o -> {
                });
            }
            case 4884: { // one of the account's generals recalled from a city's garrison (the lord's garrison page): idle again
                boolean byName = in.readByte() == 1;
                String name = byName ? in.readUTF() : null;
                long id = byName ? -1 : in.readLong();
                City c = city(a, in.readLong());
                Fief.General g = null;
                for (Fief.General n : a.generals) {
                    if (n.state == STATIONED && (byName ? n.name.equals(name) : n.id == id)) {
                        g = n;
                    }
                }
                if (c == null || c.id() != 0 || g == null) {
                    return garrisonReply(server, a, c, -1, o -> {
                    });
                }
                Fief.General back = g;
                back.state = 0;
                return garrisonReply(server, a, c, 0, o -> {
                    o.writeLong(back.id); // the general's entry (GeneralCache.updateEntry)
                    Fief.entry(o, back);
                });
            }
            case 4886: { // the account's idle generals stationed in its city (the lord's garrison page's 驻防)
                City c = named(a, in);
                int n = in.readByte();
                List<Fief.General> sent = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    long id = in.readLong();
                    for (Fief.General g : a.generals) {
                        if (g.id == id && g.state == 0) {
                            sent.add(g);
                        }
                    }
                }
                if (c == null || c.id() != 0 || !c.lord().equals(a.name) || sent.isEmpty()) {
                    return garrisonReply(server, a, c, -1, o -> {
                    });
                }
                for (Fief.General g : sent) {
                    g.state = STATIONED;
                }
                return garrisonReply(server, a, c, 0, o -> {
                    o.writeByte(sent.size()); // each general's new state (defending)
                    for (Fief.General g : sent) {
                        o.writeLong(g.id);
                        o.writeByte(STATIONED);
                    }
                });
            }
            case 4875: { // a fief opened in a city (the city menu's lease dialog): byte 0, the account's fiefs, no cities
                in.readByte();
                City c = named(a, in);
                int count = 1 + a.cityFiefs.size();
                long cost = COSTS[Math.min(count - 1, COSTS.length - 1)];
                int result = c == null || signedIn(server, a, c).size() >= CITY_FIEFS ? -1 : !fiefs(a, c).isEmpty() ? -6 // held there already: the request failed
                        : count >= FIEFS_MAX ? -2 : cost > a.resources()[0] ? -3 : 0;
                if (result != 0) {
                    return new byte[] { (byte) result };
                }
                a.store[0] -= cost;
                a.cityFiefs.put(a.fief() * 16 + count, c.id());
                a.loadPending = true;
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    pages(o, a);
                    o.writeBoolean(true);
                });
            }
            case 4872: { // a city's announcement, changed by its lord (the info tab's announcement row)
                City c = named(a, in);
                String text = in.readUTF();
                if (c == null || !c.lord().equals(a.name)) {
                    return new byte[] { 1 };
                }
                a.notices.put(c.id(), text);
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    o.writeLong(c.id());
                    o.writeUTF(text);
                });
            }
            case 4896: { // a fief expelled from the city by its lord (the lord's fiefs page): any but the lord's own
                City c = named(a, in);
                long fief = in.readLong();
                boolean here = c != null && signedIn(server, a, c).stream().anyMatch(n -> fiefs(n, c).contains(fief));
                int result = c == null || !c.lord().equals(a.name) ? -2 : !here || fiefs(a, c).contains(fief) ? -4 : 0;
                if (result == 0) {
                    lordship(a).expelled.add(fief);
                }
                return new byte[] { (byte) result }; // CityPanel.showFixResult
            }
            case 4898: { // a city's talent (the lord's talent page): its kind, level and what raising it costs
                City c = named(a, in);
                if (c == null) {
                    return new byte[] { -1 };
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    talent(o, a, c);
                });
            }
            case 4900: { // the city's talent raised by its lord for its coin (the lord's talent page)
                City c = named(a, in);
                Lordship l = lordship(a);
                long[] r = a.resources();
                int result = c == null || c.id() != 0 || !c.lord().equals(a.name) ? -3 : talentCost(l) > r[0] ? -4 : 0;
                if (result == 0) {
                    r[0] -= talentCost(l);
                    l.talentLevel++;
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0); // CityPanel.showWallResult: the outcome, then the talent as raised
                    o.writeByte(result);
                    if (result == 0) {
                        talent(o, a, c);
                    }
                });
            }
            case 4902: { // the city's tax rate set by its lord (the lord's tax-rate page), 5% to 30%
                City c = named(a, in);
                int rate = in.readInt();
                if (c == null || c.id() != 0) {
                    return new byte[] { 1 };
                }
                if (!c.lord().equals(a.name)) {
                    return new byte[] { 2 };
                }
                lordship(a).taxRate = Math.max(5, Math.min(30, rate));
                return GameServerStub.build(o -> {
                    o.writeByte(0); // CityPanel.showUpgradeResult
                    o.writeLong(c.id());
                    o.writeInt(lordship(a).taxRate);
                });
            }
            case 4907: { // the notice's flag, set by the city's lord (the lord's announcement page)
                City c = named(a, in);
                int flag = in.readByte();
                if (c == null || c.id() != 0 || !c.lord().equals(a.name)) {
                    return new byte[] { 1 };
                }
                lordship(a).noticeFlag = flag;
                return GameServerStub.build(o -> {
                    o.writeByte(0); // CityPanel.applyWallData
                    o.writeLong(c.id());
                    o.writeByte(flag);
                });
            }
            case 4909: { // the city handed by its lord to another account, by its name (the lord's last-but-one page)
                City c = named(a, in);
                String to = in.readByte() == 1 ? in.readUTF() : null;
                Account heir = to == null ? null : server.accounts.get(to);
                int result = c == null || c.id() != 0 || !c.lord().equals(a.name) ? -2 : heir == null || heir.password == null ? -4
                        : heir == a ? -5 : c.stage() == 0 ? -6 : 1;
                if (result == 1) {
                    lordship(a).lord = heir.name;
                }
                return GameServerStub.build(o -> {
                    o.writeByte(result); // CityPanel.appointLord: the outcome, then the cities
                    cityTable(o, a);
                });
            }
            case 4912: { // the city's taxes, collected by its lord (the manage tab's last command): coin and food, once an hour
                City c = named(a, in);
                in.readByte();
                long now = System.currentTimeMillis();
                String refused = c == null || !c.lord().equals(a.name) ? "only the city's lord collects its taxes"
                        : now - a.taxesCollected < 3600000 ? "the taxes were collected within the hour" : null;
                long[] r = a.resources();
                if (refused == null) {
                    a.taxesCollected = now;
                    r[0] += TAXES;
                    r[1] += TAXES;
                }
                return GameServerStub.build(o -> {
                    o.writeBoolean(refused == null); // CityPanel.handleResourceResponse: the outcome in the result panel, coin and food
                    o.writeUTF(refused == null ? "collected " + TAXES + " coin and " + TAXES + " food" : refused);
                    o.writeByte(0);
                    o.writeByte(0);
                    o.writeLong(r[0]);
                    o.writeLong(r[1]);
                });
            }
            case 4918: { // a city's totem (the city menu's totem row, the manage tab's first command): the active one, the totem items held
                City c = city(a, in.readLong());
                return GameServerStub.build(o -> {
                    o.writeBoolean(c != null); // CityPanel.applyEvent: its notice is shown only on a failure
                    o.writeUTF(c == null ? "no such city" : "");
                    o.writeByte(c == null ? 0 : 1);
                    if (c != null) {
                        totem(o, a, c); // the totem and when it ends, as the city's record gives them
                        o.writeInt(a.items.getOrDefault(TOTEM_ITEM, 0));
                    }
                });
            }
            case 4917: { // a totem that the city's lord activates (1), renews by a count of periods (2) or replaces (3) from the totem page
                City c = city(a, in.readLong());
                int op = in.readInt();
                short id = in.readShort();
                int periods = op == 2 ? in.readInt() : 1;
                Lordship l = lordship(a);
                boolean active = c != null && c.id() == 0 && l.totemEnds > System.currentTimeMillis();
                int cost = (op == 2 ? TOTEM_RENEW : TOTEM_COST) * periods;
                boolean fits = op == 1 ? !active : op == 2 ? active && id == l.totem : op == 3 && active && id != l.totem;
                String refused = c == null || c.id() != 0 || !c.lord().equals(a.name) ? "only the city's lord raises its totem"
                        : periods < 1 ? "no periods to renew" // the count dialog stops at the items held, 0 without
                        : cost > a.items.getOrDefault(TOTEM_ITEM, 0) ? "not enough totem items"
                        : !fits || id < 1 || id > TOTEMS.length ? "no such totem to raise" : null;
                if (refused != null) { // its notice goes in the totem info's reply (CityPanel.applyEvent), which shows it
                    server.extra(GameServerStub.replyType((short) 4918), GameServerStub.build(o -> {
                        o.writeBoolean(false);
                        o.writeUTF(refused);
                        o.writeByte(0);
                    }));
                    return new byte[] { 0 };
                }
                if (cost > 0) {
                    a.items.merge(TOTEM_ITEM, -cost, Integer::sum);
                    server.extra(GameServerStub.replyType((short) 4356), server.answer((short) 4356, server.asking, new byte[0])); // the bag, with the items left
                }
                l.totemEnds = (op == 2 ? l.totemEnds : System.currentTimeMillis()) + periods * TOTEM_TIME;
                l.totem = id;
                return GameServerStub.build(o -> {
                    o.writeByte(1); // CityPanel.applyEventAndReset: the city's totem and when it ends
                    totem(o, a, c);
                });
            }
            case 5392: // the favourites list (ExpeditionPage.parseData)
                return GameServerStub.build(o -> favourites(o, server, a));
            case 5394: { // a city (kind 1, the city-info page's Save) or a fief (kind 2, the city menu's fief commands) collected (flag 0) or dropped (flag 1) from the favourites
                int kind = in.readByte();
                long id = in.readLong();
                boolean drop = in.readByte() == 1;
                List<Long> saved = kind == 1 ? a.favouriteCities : a.favourites;
                if (!drop && saved.contains(id)) {
                    return new byte[] { -1 }; // collected already
                }
                if ((kind == 1 ? city(a, id) == null : kind != 2 || fiefOwner(server, id) == null) || drop && !saved.remove(id)) {
                    return new byte[] { 1 };
                }
                if (!drop) {
                    saved.add(id);
                }
                return GameServerStub.build(o -> {
                    o.writeByte(0);
                    favourites(o, server, a);
                });
            }
            default:
                return null;
        }
    }

    /** The account whose fief has that id, or null. */
    static Account fiefOwner(GameServerStub server, long fief) {
        for (Account n : server.accounts.values()) {
            if (n.fief() == fief) {
                return n;
            }
        }
        return null;
    }

    /**
     * The favourites that ExpeditionPage.parseGameData reads: the collected cities (each as the garrison page's third tab
     * gives it, Expedition.cityRow, then no flag, marks or times), the collected fiefs (each
     * in city 0 of the account's world, its player's name as its fief's, lord's and country's), no others.
     */
    static void favourites(DataOutputStream o, GameServerStub server, Account a) throws IOException {
        City c = city(a, 0);
        o.writeByte(a.favouriteCities.size());
        for (long id : a.favouriteCities) {
            Expedition.cityRow(o, server, a, city(a, id));
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(0);
            o.writeLong(0);
            o.writeLong(0);
            o.writeLong(0);
        }
        o.writeByte(a.favourites.size());
        for (long fief : a.favourites) {
            String name = fiefOwner(server, fief).name;
            o.writeLong(fief);
            o.writeUTF(name);
            o.writeUTF(name); // its lord and the lord's level
            o.writeByte(1);
            o.writeUTF(name); // its country
            o.writeByte(1);
            o.writeByte(0); // its state: normal
            o.writeUTF(c.name());
            o.writeShort(c.x());
            o.writeShort(c.y());
        }
        o.writeByte(0);
    }

    /** The signed-in accounts whose fiefs lie in the city of the account's world (but those that its lord expelled), by name. */
    static List<Account> signedIn(GameServerStub server, Account a, City c) {
        List<Account> here = new ArrayList<>();
        for (Account n : server.accounts.values()) {
            if (n.password != null && !fiefs(n, c).isEmpty() && !(c.id() == 0 && lordship(a).expelled.containsAll(fiefs(n, c)))) {
                here.add(n);
            }
        }
        here.sort((m, n) -> m.name.compareTo(n.name));
        return here;
    }

    /** Whether the city is of the account's country: its first, and those that it took. */
    static boolean ownCountry(Account a, City c) {
        return c.id() == 0 || lordship(a).taken.contains(c.id());
    }

    /** The candidates of the city's lord election, by role name, each with its supporters. */
    static Map<String, Integer> candidates(GameServerStub server, City c) {
        return server.elections.computeIfAbsent(c.id(), n -> new java.util.LinkedHashMap<>());
    }

    /** A candidate's row (CityPanel.loadTableData's and loadCityData's): its name, head, level and office (its account's country duty, an id of the table of ids and texts). */
    static void candidate(DataOutputStream o, GameServerStub server, String name) throws IOException {
        o.writeUTF(name);
        o.writeShort(0);
        o.writeByte(1);
        o.writeShort(server.accounts.values().stream().filter(r -> r.password != null && Generals.roleName(r).equals(name)).findFirst().map(Social::duty).orElse((short) 0));
    }

    /** The role's candidacy (CityPanel.loadCityData): none (0), or its row (1). */
    static void candidacy(DataOutputStream o, GameServerStub server, Account a, City c) throws IOException {
        boolean standing = candidates(server, c).containsKey(Generals.roleName(a));
        o.writeByte(standing ? 1 : 0);
        if (standing) {
            candidate(o, server, Generals.roleName(a));
        }
    }

    /** A city's election as CityPanel.handleTimedEvent reads it: the city, the sign-up (0) with its text, the time left to the hour's end, its candidates' count, and the role's candidacy. */
    static void election(DataOutputStream o, GameServerStub server, Account a, City c) throws IOException {
        o.writeLong(c.id());
        o.writeByte(0);
        o.writeUTF(c.name());
        o.writeInt((int) (ELECTION_TIME - System.currentTimeMillis() % ELECTION_TIME));
        o.writeShort(candidates(server, c).size());
        candidacy(o, server, a, c);
    }

    /** an election's sign-up ends at each hour's end; what a city holds to levy when full (it fills in an hour), and the levies a day */
    static final long ELECTION_TIME = 3600000;
    static final long LEVY = 200;
    static final int LEVIES = 3;

    /** the coin that spying on a city costs */
    static final int SPY_COST = 50;

    /** players on a page of a city's players */
    static final int PAGE_ROWS = 10;

    /** The garrison of a city: its lord's troops. */
    static int garrison(City c) {
        return c.lord().isEmpty() ? 0 : 100;
    }

    /** a general's state while it defends a city (ProfileSync's 防守) */
    static final int STATIONED = 2;

    /** The id of the row of a city's lord's troops in its garrison: the lord's role id. */
    static long lordTroops(GameServerStub server, City c) {
        Account lord = server.accounts.get(c.lord());
        return lord == null ? 0 : lord.roleId();
    }

    /**
     * A city's garrison as CityPanel.loadTerritoryData reads it: its lord's troops (unless sent off),
     * and in the account's city 0 the account's generals stationed there, each with its army's troops.
     */
    static void garrisons(DataOutputStream o, GameServerStub server, Account a, City c) throws IOException {
        List<Object[]> rows = new ArrayList<>(); // id, troops, leader
        if (c != null && !c.lord().isEmpty() && !(c.id() == 0 && lordship(a).troopsOff)) {
            rows.add(new Object[] { lordTroops(server, c), garrison(c), c.lord() });
        }
        for (Fief.General g : a.generals) {
            if (c != null && c.id() == 0 && g.state == STATIONED) {
                rows.add(new Object[] { g.id, a.armies.getOrDefault(g.id, new int[2])[1], g.name });
            }
        }
        o.writeLong(c == null ? -1 : c.id());
        o.writeShort(c != null && c.id() == 0 ? 1 : 0); // the holding country, state and region
        o.writeShort(0);
        o.writeInt(0);
        o.writeByte(0); // post of the lord, occupied
        o.writeByte(0);
        o.writeByte(rows.size());
        for (Object[] row : rows) {
            o.writeLong((Long) row[0]); // the troops: id, count, leader
            o.writeInt((Integer) row[1]);
            o.writeUTF((String) row[2]);
            o.writeByte(0); // type, takeover, pending
            o.writeByte(0);
            o.writeInt(0);
            o.writeLong(-1); // no receiver
            o.writeUTF("");
            o.writeByte(1); // stationed
            o.writeUTF(c.name());
        }
    }

    /** A reply of the garrison page's commands: the outcome, the city's garrison, then what a success adds. */
    static byte[] garrisonReply(GameServerStub server, Account a, City c, int result, GameServerStub.Fields success) throws IOException {
        return GameServerStub.build(o -> {
            o.writeByte(result);
            garrisons(o, server, a, c);
            if (result == 0) {
                success.write(o);
            }
        });
    }

    /** the coin that raising the city's talent from its level costs */
    static long talentCost(Lordship l) {
        return 100L * l.talentLevel;
    }

    /** the level of a city's talent: city 0's as its lord raised it, the others' 1 */
    static int talentLevel(Account a, City c) {
        return c.id() == 0 ? lordship(a).talentLevel : 1;
    }

    /**
     * A city's talent as CityPanel.storeFixData reads it: its level (CityTable's category), its cost to raise in
     * coin (city 0's alone can be raised), then its kind (weight: 1, grain, the first of
     * CityTable.getCategoryName's) and its bonus (grade, 5% a level), as the city's record gives them.
     */
    static void talent(DataOutputStream o, Account a, City c) throws IOException {
        o.writeLong(c.id());
        o.writeByte(talentLevel(a, c));
        o.writeInt(c.id() == 0 ? (int) talentCost(lordship(a)) : 0); // the coin and food to raise it, the time left of its raising
        o.writeInt(0);
        o.writeInt(0);
        o.writeInt(0);
        o.writeByte(1);
        o.writeInt(5 * talentLevel(a, c));
    }

    /** One row of a city's players that CityPanel.parseRoleList reads: the account's base info, its country of its own name. */
    static void player(DataOutputStream o, Account n) throws IOException {
        o.writeByte(0); // status
        o.writeLong(n.roleId());
        o.writeUTF(n.name);
        o.writeShort(0); // head
        o.writeByte(0); // sex, level
        o.writeByte(1);
        o.writeUTF(n.name); // country and its leader
        o.writeUTF(n.name);
        o.writeLong(0); // friends
        o.writeInt(0);
        o.writeUTF(""); // office, army group and its post
        o.writeUTF("");
        o.writeByte(0);
        o.writeLong(0);
        o.writeLong(0);
        o.writeShort(0); // buildings
        o.writeByte(0);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
    }

    /** the coin and food that a city's taxes give its lord, and the item that its totem page counts (RoleTable 389) */
    static final long TAXES = 500;
    static final int TOTEM_ITEM = 389;

    /** fief places in a city */
    static final int CITY_FIEFS = 10;

    static int distance(City c, City n) {
        return (c.x() - n.x()) * (c.x() - n.x()) + (c.y() - n.y()) * (c.y() - n.y());
    }

    /**
     * One row of the city list that CityPanel.parseCampaignRoles reads, which a neighbour row's city-info
     * page (CityPanel.activateNeighbor) shows as it shows a city's record (CityPanel's reply to 4888 when
     * the table lacks the city): its tax rate, talent, the repair's costs, wall, bonus, fiefs of its places,
     * garrison of its cap, lord, country and totem, each as the city's record gives it.
     */
    static void neighbour(DataOutputStream o, GameServerStub server, Account a, City c) throws IOException {
        o.writeLong(c.id());
        o.writeByte(c.stage());
        o.writeUTF(c.name());
        o.writeShort(c.x());
        o.writeShort(c.y());
        o.writeByte(c.id() == 0 ? lordship(a).taxRate : 10); // tax rate, the talent's kind and its bonus
        o.writeByte(1);
        o.writeByte(5 * talentLevel(a, c));
        o.writeInt(100); // the repair's gold and stone, the wall of its cap, the repair's bonus
        o.writeInt(100);
        o.writeInt(1000);
        o.writeInt(1000);
        o.writeInt(0);
        o.writeInt(10);
        o.writeInt(signedIn(server, a, c).size()); // the signed-in accounts' fiefs in the city, of its places
        o.writeInt(CITY_FIEFS);
        o.writeShort(garrison(c)); // garrison, of its cap
        o.writeShort(500);
        o.writeUTF(c.lord());
        o.writeByte(c.lord().isEmpty() ? 0 : 1);
        String country = ownCountry(a, c) ? Social.country(a) : c.lord(); // the holding country and its leader: the one the account is in, or the lord's
        o.writeUTF(country);
        o.writeUTF(country);
        totem(o, a, c);
    }

    /**
     * The CityTable records block (CityTable.loadRecords) of the account of that name, also in the base
     * info: each city's id, level and ownership (1: held by the account's country), name and position.
     */
    static void cityTable(DataOutputStream o, Account a) throws IOException {
        cityTable(o, cities(a), a.name);
    }

    static void cityTable(DataOutputStream o, List<City> cities, String account) throws IOException {
        o.writeShort(cities.size());
        for (City c : cities) {
            o.writeLong(c.id());
            o.writeByte(c.stage() | (c.id() == 0 && c.lord().equals(account) ? 1 : 0) << 4);
            o.writeUTF(c.name());
            o.writeShort(c.x());
            o.writeShort(c.y());
        }
    }

    /** One city's full record (CityTable.loadRecord). */
    static void record(DataOutputStream o, Account a, int fiefs, City c) throws IOException {
        o.writeLong(c.id());
        o.writeByte(c.stage());
        o.writeUTF(c.name());
        o.writeShort(c.x());
        o.writeShort(c.y());
        Lordship l = lordship(a);
        o.writeByte(c.id() == 0 ? l.taxRate : 10); // tax rate
        o.writeByte(1); // the talent's kind (grain) and its bonus
        o.writeShort(5 * talentLevel(a, c));
        o.writeInt(fiefs); // the signed-in accounts' fiefs in the city, of its places
        o.writeInt(CITY_FIEFS);
        o.writeShort(garrison(c)); // garrison, of its cap
        o.writeShort(500);
        o.writeUTF(c.lord());
        o.writeByte(c.lord().isEmpty() ? 0 : 1); // the lord's level
        o.writeUTF(a.notices.getOrDefault(c.id(), "")); // announcement
        o.writeInt(1000); // wall, road and tower, each of its cap
        o.writeInt(1000);
        o.writeInt(100);
        o.writeInt(100);
        o.writeInt(0);
        o.writeInt(10);
        totem(o, a, c);
    }

    /** A city's totem and when it ends: in the account's city 0 the one its lord raised while it lasts, else none. */
    static void totem(DataOutputStream o, Account a, City c) throws IOException {
        Lordship l = lordship(a);
        boolean active = c.id() == 0 && l.totemEnds > System.currentTimeMillis();
        o.writeShort(active ? l.totem : -1);
        o.writeLong(active ? l.totemEnds : 0);
    }

    /** the totems that a city's lord may raise (ids 1 on), how long one lasts, and its cost in totem items to raise and to renew a period */
    static final String[] TOTEMS = { "青龙", "白虎", "朱雀", "玄武" };
    static final long TOTEM_TIME = 3600000;
    static final int TOTEM_COST = 0, TOTEM_RENEW = 1;

    /**
     * The totem table (CityTable.loadHeader, reply -32366), sent unasked with the base info: each totem's id,
     * icon (0: the page's own), name and no subtitle; each city level's costs (to renew a period, to raise
     * one); then three longs, the last two the time that a totem must have left to be replaced (none).
     */
    static void totemTable(DataOutputStream o) throws IOException {
        o.writeInt(TOTEMS.length);
        for (int i = 0; i < TOTEMS.length; i++) {
            o.writeShort(i + 1);
            o.writeShort(0);
            o.writeUTF(TOTEMS[i]);
            o.writeUTF(""); // no subtitle: the page's row would draw it over the name, beside its small default icon
        }
        o.writeInt(5);
        for (int stage = 0; stage < 5; stage++) {
            o.writeShort(stage);
            o.writeInt(TOTEM_RENEW);
            o.writeInt(TOTEM_COST);
        }
        o.writeLong(0);
        o.writeLong(0);
        o.writeLong(0);
    }

    /** The account's fiefs in the city: its first fief lies in city 0, the others where they were opened. */
    static List<Long> fiefs(Account a, City c) {
        List<Long> ids = new ArrayList<>();
        if (c.id() == 0) {
            ids.add(a.fief());
        }
        a.cityFiefs.forEach((fief, city) -> {
            if (city == c.id()) {
                ids.add(fief);
            }
        });
        return ids;
    }

    /** the fiefs an account may hold, and what the next one costs (as CityPanel.openFiefLease counts it) */
    static final int FIEFS_MAX = 3;
    static final long[] COSTS = { 1000, 2000, 5000, 10000, 20000, 80000, 200000, 500000, 1500000 };

    /**
     * PageDataStore.loadAll's block of the account's fiefs (the base info's and 4875's): its first with
     * its idle troops and buildings (Fief), then those opened in the cities, each named after its city, with its own.
     */
    static void pages(DataOutputStream o, Account a) throws IOException {
        long now = System.currentTimeMillis();
        Fief.settle(a, now);
        o.writeByte(Fief.PLACES);
        o.writeByte(1 + a.cityFiefs.size());
        page(o, a.fief(), a.name, 0, a.troops);
        Fief.slots(o, a.slots, now);
        for (java.util.Map.Entry<Long, Long> f : a.cityFiefs.entrySet()) {
            page(o, f.getKey(), city(a, f.getValue()).name(), f.getValue(), Fief.troops(a, f.getKey()));
            Fief.slots(o, Fief.slots(a, f.getKey()), now);
        }
    }

    /** a fief's level: the stand-in's fiefs don't rise */
    static final int FIEF_LEVEL = 1;

    /** One fief's entry (PageDataStore.loadEntry): its id, name, city, level and idle troops. */
    static void page(DataOutputStream o, long id, String name, long city, java.util.Map<Integer, Long> troops) throws IOException {
        o.writeLong(id);
        o.writeByte(0); // group, tier
        o.writeByte(1);
        o.writeUTF(name);
        o.writeLong(city);
        o.writeInt(GameServerStub.RATE);
        o.writeInt(GameServerStub.RATE);
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(FIEF_LEVEL); // default level, stars, rank, category
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(0);
        o.writeByte(0); // three timed lists: no timed effects, and its level, with no time left to change (PageDataStore.getLevel reads its first entry)
        o.writeByte(0);
        o.writeByte(1);
        o.writeByte(FIEF_LEVEL);
        o.writeLong(0);
        o.writeByte(0);
        o.writeByte(Fief.SOLDIERS.length); // effects: the idle troops of each soldier
        for (int soldier : Fief.SOLDIERS) {
            o.writeByte(soldier);
            o.writeInt(troops.getOrDefault(soldier, 0L).intValue());
        }
        o.writeByte(0); // secondary effects
    }

    /** The heartbeat load's notice (CityMapPanel.queueString). */
    static void noticeLoad(DataOutputStream o, Account a) throws IOException {
        o.writeUTF("");
    }

    /** The heartbeat load's city refresh flag (CityTable.requestRefresh): none, the cities don't change after the base info. */
    static void refreshLoad(DataOutputStream o, Account a) throws IOException {
        o.writeBoolean(false);
    }
}
