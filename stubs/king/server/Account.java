/*
 * Part of the game-server STAND-IN (see GameServerStub), not the game's server: the state that the
 * stand-in keeps for one account, only what the client's jobs read back. Each job family's file
 * (Generals, Expedition, Battles, Social, Trade, World, Fief, Entry) keeps its fields in its own section below.
 */
package king.server;

final class Account {
    final String name;
    /** the password of the account's first login */
    String password;
    /** set when something waits for the heartbeat's load (GameServerStub.heartbeatLoad) */
    boolean loadPending;
    /** coin, food, and the time they were last counted */
    final long[] store = { 1000, 1000, System.currentTimeMillis() };
    /** the bag (RoleTable.loadRoles): gold and silver, its two leading longs, and its items (item id -> count; scriptItem.sc's items 1 and 2, a few of item 286 for growth and of item 389 for a totem's renewal, an item 20 for a refresh of the recruit building's generals, and two skill books, item 600, to start with) */
    long gold = 10, silver = 100;
    final java.util.Map<Integer, Integer> items = new java.util.TreeMap<>(java.util.Map.of(1, 5, 2, 1, 20, 1, 286, 3, 389, 3, 600, 2));

    Account(String name) {
        this.name = name;
    }

    /** The role id that the base info gives this account. */
    long roleId() {
        return Math.abs((long) name.hashCode()) + 1;
    }

    /** Coin and food, grown at GameServerStub.RATE since they were last counted. */
    long[] resources() {
        long now = System.currentTimeMillis();
        long gain = GameServerStub.RATE * (now - store[2]) / 3600000;
        if (gain > 0) {
            store[0] += gain;
            store[1] += gain;
            store[2] = now;
        }
        return store;
    }

    // Generals: the role's items and name, military
    /** the role's name once renamed (null: the account's name), its statuses (id -> when each ends), its depot space */
    String roleName;
    final java.util.Map<Integer, Long> statuses = new java.util.TreeMap<>();
    short depot = Generals.DEPOT;
    /** the account's equipment (unit id -> scriptEquip.sc's equipment id), and what each general wears (general id -> a unit id, or -1, for each of its four slots) */
    final java.util.Map<Long, Integer> equipment = new java.util.TreeMap<>();
    final java.util.Map<Long, long[]> worn = new java.util.HashMap<>();
    /** the skills that each general learnt from skill books (general id -> scriptSkill.sc's skill ids) */
    final java.util.Map<Long, java.util.List<Integer>> skills = new java.util.HashMap<>();

    // Expedition: the marches
    /** the armies on the marches (general id -> soldier, troops), keyed in the client by the general's id */
    final java.util.Map<Long, int[]> armies = new java.util.TreeMap<>();
    /** the marches under way, and the bandit camps around the fief */
    final java.util.List<Expedition.March> marches = new java.util.ArrayList<>();
    final java.util.List<Expedition.Camp> camps = Expedition.camps();
    long nextMarch = 5000;

    // Battles: challenge, dungeons, battle
    /** the challenge's next level (an index into Battles.LEVELS), when its cooldown ends, and whether its last result is unread */
    int challengeLevel;
    long challengeUntil;
    boolean resultUnread;
    /** the hurdle challenged (0 when none: a lost level ends the challenge until a hurdle level is picked, 6408), and the day (since the epoch) and count of the challenge's fights */
    long hurdle = Battles.HURDLE;
    long challengeDay;
    int challengesToday;
    /** the battles fought, oldest first */
    final java.util.List<Battles.Battle> battles = new java.util.ArrayList<>();
    /** the team copy's team that the account is in (null: none; Battles, 6450-6462) */
    Battles.Team team;
    /** the last march that fought each city, by the city's id (its battle info, 6418) */
    final java.util.Map<Long, Expedition.March> cityBattles = new java.util.HashMap<>();

    // Social: mail, chat, country, rankings
    /** the received and the sent mails, newest first, and the received ones for the next heartbeat load: those since the last load, after a login the whole inbox (GameServerStub, 4096) */
    final java.util.List<Social.Mail> inbox = new java.util.ArrayList<>(), sent = new java.util.ArrayList<>(),
            newMail = new java.util.ArrayList<>();
    /** the accounts mailed or chatted with (privately), either way, first met first: the write page's contacts */
    final java.util.Set<String> contacts = new java.util.LinkedHashSet<>();
    /** the chat lines for the next heartbeat load */
    final java.util.List<Social.Line> chat = new java.util.ArrayList<>();
    /** the leader of the country the account is in (null: its own country, of its name), and its own country's events, newest first */
    String country;
    final java.util.List<Social.Event> events = new java.util.ArrayList<>();
    /** its own country's free tech points, then its three techs' levels (attack, defence, resources; 5128) */
    final short[] techs = { Social.TECH_POINTS, 0, 0, 0 };
    /** the heir its king named (5167; null: none) and when the handover is done */
    String heir;
    long handoverAt;
    /** the name of the corps the account founded (null: none), and its join mode (5138: 0 anyone joins at once, 1 the leader approves, 2 none may join) */
    String corps;
    byte joinMode = 1;
    /** its corps' notice and manifesto (5182) */
    final String[] corpsNotes = { "", "" };
    /** its corps coin, the corps shop's goods bought since its last refresh (slot -> count), and when its free refresh comes */
    long corpsCoin;
    final java.util.Map<Integer, Integer> corpsBought = new java.util.HashMap<>();
    long corpsRefreshUntil;

    // Trade: tasks, market, mall, sign-in, recharge, VIP
    /** the gold that the market still sells */
    int goldToSell = 20;
    /** the tasks whose reward was claimed (Trade.TASKS) */
    final java.util.Set<Long> tasksClaimed = new java.util.HashSet<>();
    /** the activation codes redeemed (Trade.CODES) */
    final java.util.Set<String> codesRedeemed = new java.util.HashSet<>();
    /** goods id -> count sold in the mall (what is bought goes into the bag's items) */
    final java.util.Map<Integer, Integer> mallSold = new java.util.HashMap<>();
    /** the days signed in, and the cumulative sign-in rewards claimed ("first day of the month/days") */
    final java.util.Set<java.time.LocalDate> signedDays = new java.util.TreeSet<>();
    final java.util.Set<String> signRewardsClaimed = new java.util.HashSet<>();
    /** the VIP automatic functions: channel -> on (1) or off, and the switches made ("channel`time on") */
    final java.util.Map<Short, Byte> vipAuto = new java.util.HashMap<>();
    final java.util.List<String> vipRecords = new java.util.ArrayList<>();
    /** treasures found: id -> when, the last id given; equipment soul lines by item ("level<#>name" lines), refines made */
    final java.util.Map<Long, Long> treasures = new java.util.TreeMap<>();
    long treasureSeq;
    final java.util.Map<Long, String> soulTexts = new java.util.HashMap<>();
    int soulRefines;

    // World: cities and the city menu
    /** the fiefs that the account has collected, by id (its favourites) */
    final java.util.List<Long> favourites = new java.util.ArrayList<>();
    /** the cities that the account has collected, by id (its favourites' first section) */
    final java.util.List<Long> favouriteCities = new java.util.ArrayList<>();
    /** the fiefs opened in the cities after the first (4875): city id by fief id */
    final java.util.Map<Long, Long> cityFiefs = new java.util.TreeMap<>();
    /** the announcements of the cities that the account's lord changed (4872), by city id; when it last collected its city's taxes (4912) */
    final java.util.Map<Long, String> notices = new java.util.HashMap<>();
    long taxesCollected;

    // Fief: the fief's slots, buildings, recruiting, generals
    /** The fief's id, its own to each account: its role id's. */
    long fief() {
        return 1000 + roleId();
    }
    /** the fief's buildings (a hall to start with), and those of each fief opened in a city by its id (none to start with) */
    final java.util.List<Fief.Slot> slots = Fief.enrol(this);
    final java.util.Map<Long, java.util.List<Fief.Slot>> citySlots = new java.util.TreeMap<>();
    /** idle troops by soldier id, those of each fief opened in a city by its id, and the population they and the recruiting take */
    final java.util.Map<Integer, Long> troops = new java.util.TreeMap<>();
    final java.util.Map<Long, java.util.Map<Integer, Long>> cityTroops = new java.util.TreeMap<>();
    long population = 100;
    /** the fief's generals, and the generals that the recruit building offers until candidatesUntil */
    final java.util.List<Fief.General> generals = new java.util.ArrayList<>();
    final java.util.List<Fief.General> candidates = new java.util.ArrayList<>();
    long candidatesUntil;
    /** the fief last built, upgraded, demolished or recruited in (the slots' refresh answers it) */
    long lastFief;
    /** the next id of a building, a recruit order or a general */
    long nextId = 2000;

    // Entry: the phone binding
    /** the bound phone number, null while none is */
    String phone;
    /** the last verification code sent: the phone number, the code */
    String[] phoneCode;
}
