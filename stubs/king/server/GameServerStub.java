/*
 * STAND-IN, not the game's server and not a rebuilt one: a plain loopback HTTP stand-in that lets
 * the client log in and reach its fief. It answers the passport and area-list GETs (text replies
 * split on "`"), the resource and script lists ("-1": nothing new), and the binary POSTs to
 * /kingWapServer/HttpClient in the client's framing (PacketBuffer.buildPacket / PacketSync
 * .pumpPackets): the sequence, the login (each account keeps the password of its first login),
 * the role's base info with one fief and its country's header, the bag, the resources and the
 * heartbeat (the bag, the resources and the heartbeat's load carry the account's gold and silver).
 * Each account's state is an Account; the requests of each job family are answered in a file of
 * their own (Generals, Social, Trade, World, Fief, Entry), each keeping its part of the
 * account. What the server sends unasked rides on the heartbeat's reply with its load flag set,
 * and the totem table (World.totemTable) on the base info's.
 * Other request codes get an empty answer (no reply packet). It binds to 127.0.0.1 only.
 *
 * Start: java -cp <classes> king.server.GameServerStub [PORT | path/to/defautConfig.properties]
 * With no argument the port is read from src/main/assets/script/defautConfig.properties
 * (channel.passport, the address the client is pointed at; 18080 there).
 */
package king.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GameServerStub {

    static final String CONFIG = "src/main/assets/script/defautConfig.properties";

    final HttpServer server;
    /** account name -> its state (the password of its first login among it) */
    final Map<String, Account> accounts = new HashMap<>();
    /** each city's lord election's candidates (role name -> supporters), one election a city for all the accounts, as their fiefs there (World) */
    final Map<Long, Map<String, Integer>> elections = new HashMap<>();
    /** each city's election's voters (role names), one vote each */
    final Map<Long, java.util.Set<String>> voters = new HashMap<>();
    /** sequence number -> account logged in under it */
    final Map<Long, String> sessions = new HashMap<>();
    String lastAccount = "";
    long nextSeq = 1000;

    GameServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static GameServerStub start(int port) throws IOException {
        GameServerStub stub = new GameServerStub(port);
        stub.server.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Port of the first channel.passport address in the client's settings. */
    public static int portFromConfig(String path) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        }
        String url = p.getProperty("channel.passport", "").split(",")[0].trim();
        String hostPort = url.replaceFirst("^https?://", "").replaceFirst("/.*$", "");
        int colon = hostPort.lastIndexOf(':');
        return colon < 0 ? 80 : Integer.parseInt(hostPort.substring(colon + 1));
    }

    public static void main(String[] args) throws IOException {
        String arg = args.length > 0 ? args[0] : CONFIG;
        int port = arg.matches("\\d+") ? Integer.parseInt(arg) : portFromConfig(arg);
        GameServerStub stub = start(port);
        System.out.println("game server stand-in on 127.0.0.1:" + stub.port());
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        String path = ex.getRequestURI().getPath();
        if ("POST".equals(ex.getRequestMethod()) && path.endsWith("/kingWapServer/HttpClient")) {
            reply = packets(ex.getRequestBody().readAllBytes());
        } else {
            reply = text(path, query(ex.getRequestURI().getRawQuery()), "http://" + ex.getRequestHeaders().getFirst("Host") + "/")
                    .getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** The account of that name, made on first use. */
    Account account(String name) {
        return accounts.computeIfAbsent(name, Account::new);
    }

    /** Null when the password fits the account (kept on first use), else the refusal text. */
    String checkPassword(String account, String password) {
        if (account == null || account.isEmpty()) {
            return "no account given";
        }
        Account a = account(account);
        if (a.password == null) {
            a.password = password == null ? "" : password;
        }
        return a.password.equals(password) ? null : "wrong password for " + account;
    }

    String text(String path, Map<String, String> q, String self) {
        if (path.endsWith("/common/area/list.action")) {
            String user = q.get("username");
            String refused = checkPassword(user, q.get("password"));
            if (refused != null) {
                return "-1`" + refused;
            }
            // code`session`last area`count, then key`name`url`status per server
            return "0`" + "s" + Math.abs(user.hashCode()) + "`1`1`1`S1`" + self + "`1";
        }
        if (path.endsWith("/system/user/register.action")) {
            String user = q.get("username");
            if (user == null || user.isEmpty() || accounts.containsKey(user)) {
                return "-1`account not available";
            }
            account(user).password = q.getOrDefault("password", "");
            return "0`" + user;
        }
        if (path.endsWith("/system/user/password.action")) {
            String user = q.get("username");
            if (user == null) {
                return "0`";
            }
            String refused = checkPassword(user, q.get("password"));
            if (refused != null) {
                return "-1`" + refused;
            }
            account(user).password = q.getOrDefault("newPassword", "");
            return "0`";
        }
        if (path.endsWith("/common/bulletin/list.action")) {
            return "0`0";
        }
        String answer = Trade.text(this, path, q);
        if (answer == null) {
            answer = Entry.text(this, path, q);
        }
        // resource/list, resource/get and anything else: nothing new here
        return answer == null ? "-1" : answer;
    }

    /** One request frame in, one response frame out: a reply packet for each known request. */
    byte[] packets(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        in.readUTF(); // clientStatus`deviceId`accountKey
        int n = in.readByte();
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(items);
        int count = 0;
        for (int i = 0; i < n; i++) {
            long seq = in.readLong();
            in.readLong(); // packet id
            byte[] data = new byte[in.readShort()];
            short type = in.readShort();
            in.readFully(data);
            extras.clear();
            asking = seq;
            byte[] answer = answer(type, seq, data);
            if (answer != null) {
                reply(out, seq, replyType(type), answer);
                count++;
            }
            if (type == 4100) { // with the base info, the header of the player's country
                reply(out, seq, replyType((short) 4106), countryHeader(Social.leader(this, account(sessions.getOrDefault(seq == 0 ? currentSeq : seq, lastAccount)))));
                count++;
            }
            for (Object[] extra : extras) { // further replies that a part queued for this request
                reply(out, seq, (Short) extra[0], (byte[]) extra[1]);
                count++;
            }
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(frame);
        f.writeByte(1);
        f.writeByte(count);
        f.write(items.toByteArray());
        return frame.toByteArray();
    }

    /** the sequence of the request being answered: a part's bag beside its reply (answer 4356) is its account's */
    long asking;

    /** Replies queued by a part beside its answer to the request being handled: reply type, data. */
    final java.util.List<Object[]> extras = new java.util.ArrayList<>();

    /** Queues a further reply packet of that type to go out with the current request's answer. */
    void extra(short replyType, byte[] data) {
        extras.add(new Object[] { replyType, data });
    }

    /** Writes one reply's fields. */
    interface Fields {
        void write(DataOutputStream o) throws IOException;
    }

    /** A reply's bytes, from what the writer writes. */
    static byte[] build(Fields fields) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        fields.write(new DataOutputStream(b));
        return b.toByteArray();
    }

    /** One reply packet: its sequence, length, type and data. */
    static void reply(DataOutputStream out, long seq, short type, byte[] data) throws IOException {
        out.writeLong(0);
        out.writeLong(seq);
        out.writeInt(data.length);
        out.writeShort(type);
        out.writeBoolean(false);
        out.write(data);
    }

    /** 0x1xxx answers at +0x7000 (4097 -> -32767), 0x6xxx at +0x8000. */
    static short replyType(short type) {
        return (short) ((type & 0xF000) == 0x6000 ? type + 0x8000 : type + 0x7000);
    }

    long currentSeq;
    /** coin and food per hour of every account */
    static final int RATE = 360;

    /** The account's coin and food, grown at RATE since they were last counted. */
    long[] resources(String account) {
        return account(account).resources();
    }

    byte[] answer(short type, long seq, byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        String account = sessions.getOrDefault(seq == 0 ? currentSeq : seq, lastAccount);
        Account acc = account(account);
        switch (type) {
            case 4097: // sequence: byte, long
                currentSeq = nextSeq++;
                o.writeByte(0);
                o.writeLong(currentSeq);
                break;
            case 4096: { // login: UTF account, UTF password, UTF channel -> byte result, UTF message
                String user = in.readUTF();
                String refused = checkPassword(user, in.readUTF());
                if (refused != null) {
                    o.writeByte(-1);
                    o.writeUTF(refused);
                } else {
                    sessions.put(seq == 0 ? currentSeq : seq, user); // the login comes with 0 (LoginScreen.connect resets the sequence before its 4097 and this, sent in one frame): the key is the sequence that the frame's 4097 just gave, which the client keeps for its later packets
                    lastAccount = user;
                    Account a = account(user);
                    a.loadPending = true; // the first heartbeat brings the account's load
                    a.newMail.clear(); // whose mail list, the session's first (MailPanel.loadList), is the whole inbox, read state kept
                    a.newMail.addAll(a.inbox.subList(0, Math.min(50, a.inbox.size()))); // the client's list keeps 50
                    o.writeByte(0);
                    o.writeUTF("");
                }
                break;
            }
            case 4102: // create player
                o.writeByte(0);
                o.writeUTF("");
                break;
            case 4100:
                baseInfo(o, acc);
                extra(replyType((short) 4498), build(World::totemTable)); // unasked with it, the totem table (CityTable.loadHeader)
                break;
            case 4356: // bag: gold, silver, the account's items, the equipment no general wears, four counters, the first the depot's size (RoleManager)
                o.writeLong(acc.gold);
                o.writeLong(acc.silver);
                acc.items.values().removeIf(n -> n <= 0); // an item used up leaves the bag
                o.writeShort(acc.items.size());
                for (Map.Entry<Integer, Integer> e : acc.items.entrySet()) {
                    o.writeShort(e.getKey());
                    o.writeShort(e.getValue());
                }
                Generals.bagUnits(o, acc);
                o.writeShort(acc.depot);
                o.writeShort(0);
                o.writeShort(0);
                o.writeByte(0);
                break;
            case 4128: { // coin, food, their rates, population and its cap, gold and silver
                long[] r = resources(account);
                o.writeLong(r[0]);
                o.writeLong(r[1]);
                o.writeInt(RATE);
                o.writeInt(RATE);
                o.writeLong(acc.population);
                o.writeLong(Fief.POPULATION_MAX);
                o.writeLong(acc.gold);
                o.writeLong(acc.silver);
                break;
            }
            case 4368: // heartbeat: the load flag, and when it is set what the account has been sent unasked
                if (!acc.loadPending) {
                    o.writeByte(0);
                    break;
                }
                acc.loadPending = false;
                o.writeByte(1);
                heartbeatLoad(o, acc);
                break;
            default:
                byte[] r = Generals.answer(this, type, acc, in);
                if (r == null) {
                    r = Expedition.answer(this, type, acc, in);
                }
                if (r == null) {
                    r = Battles.answer(this, type, acc, in);
                }
                if (r == null) {
                    r = Social.answer(this, type, acc, in);
                }
                if (r == null) {
                    r = Trade.answer(this, type, acc, in);
                }
                if (r == null) {
                    r = World.answer(this, type, acc, in);
                }
                if (r == null) {
                    r = Fief.answer(this, type, acc, in);
                }
                if (r == null) {
                    r = Entry.answer(this, type, acc, in);
                }
                return r;
        }
        return b.toByteArray();
    }

    /** The heartbeat's load, in the order PacketDispatcher reads it (-32496 after is_load 1). */
    void heartbeatLoad(DataOutputStream o, Account acc) throws IOException {
        Expedition.settle(acc, System.currentTimeMillis()); // the marches' fights and returns before the coin and troops
        long[] r = acc.resources();
        o.writeLong(r[0]); // Role.flushRoleInfo: coin, food, their rates, gold and silver, vip, no fields
        o.writeLong(r[1]);
        o.writeInt(RATE);
        o.writeInt(RATE);
        o.writeInt((int) acc.gold);
        o.writeInt((int) acc.silver);
        o.writeByte(0);
        o.writeByte(1); // one field: 11, the country duty, and no flags
        o.writeByte(11);
        o.writeShort(Social.duty(acc));
        o.writeByte(0);
        Account corps = acc.corps != null ? acc : Social.corpsLeaders.get(acc); // the leader of the corps the account is in
        o.writeByte(0); // ScriptState.loadFromScript: status, cooldown, its corps' id and name (fields 30, 31) or none, and its table
        o.writeInt(0);
        o.writeByte(corps == null ? 0 : 2);
        if (corps != null) {
            o.writeByte(30);
            o.writeLong(corps.roleId());
            o.writeByte(31);
            o.writeUTF(corps.corps);
        }
        o.writeBoolean(true); // the table of ids and texts (lookupText): id 0 names the account's country, which holds its cities (the country of the garrison page's cities, 5490); the duties (Social.duty) by the texts that the country page compares
        o.writeByte(1);
        o.writeByte(1 + Social.DUTY_TEXTS.length);
        o.writeShort(0);
        o.writeUTF(Social.country(acc));
        for (int d = 0; d < Social.DUTY_TEXTS.length; d++) {
            o.writeShort(Social.KING + d);
            o.writeUTF(Social.DUTY_TEXTS[d]);
        }
        Social.chatLoad(o, acc); // ChatPanel.onMessages
        Social.mailLoad(o, acc); // MailPanel.loadList
        Trade.achieveLoad(o, acc); // AchieveTask.applyAchieveData
        Fief.effectsLoad(o, acc); // PageDataStore.loadEffects
        Fief.statesLoad(o, acc); // PageDataStore.loadStates
        World.noticeLoad(o, acc); // CityMapPanel.queueString
        Expedition.marchLoad(o, acc); // ScriptData
        World.refreshLoad(o, acc); // CityTable.requestRefresh
        o.writeLong(System.currentTimeMillis()); // SceneManager.setBaseTime
        o.writeBoolean(false); // AchieveTask.setConsumed
        o.writeBoolean(false); // UserSession.setDebugMode
        o.writeByte(0); // UserSession.setState
        o.writeUTF(""); // UserSession.setPendingCommand
        Battles.copyLoad(o, acc); // CopyerPanel.setPhase2, setSelectedSlot, setSelectedId
        Social.mailStatusLoad(o, acc); // MailPanel.refreshStatus
        o.writeByte(0); // ProfileSync.onReply32496
        o.writeByte(0); // dropped
        Entry.phoneItemsLoad(o, acc); // PhoneBindPanel.loadItems
    }

    /** ScriptState.loadHeader's stream after status 0 and country 0: a country of the account's own name. */
    static byte[] countryHeader(Account leader) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        String account = leader.name;
        o.writeByte(0); // status
        o.writeByte(0); // country
        o.writeLong(1); // country id
        o.writeUTF(account); // name
        o.writeInt(1); // level
        o.writeUTF(account); // leader
        Social.countryData(o, leader); // its tech, treasury and tech points
        o.writeUTF(""); // notice
        o.writeUTF(""); // subtitle
        o.writeLong(leader.roleId()); // its king's id and role's name (the info tab's king row, ActionDispatcher.drawSituation, processState)
        o.writeUTF(Generals.roleName(leader));
        o.writeLong(0); // gold
        o.writeUTF(""); // icon
        o.writeLong(0); // budget
        return b.toByteArray();
    }

    /** Role.loadRoleAllBaseInfo's stream: the role, its fief and generals, and its cities. */
    static void baseInfo(DataOutputStream o, Account acc) throws IOException {
        long[] r = acc.resources();
        o.writeLong(acc.roleId()); // role id
        o.writeUTF(Generals.roleName(acc));
        o.writeByte(1); // level
        o.writeLong(r[0]); // coin
        o.writeLong(r[1]); // food
        o.writeLong(1); // country
        o.writeByte(0); // sex
        o.writeShort(0); // head
        o.writeByte(0); // vip
        for (int i = 0; i < 4; i++) {
            o.writeLong(0); // honor, honor of the level, honor of the next level, exploits
        }
        o.writeByte(0); // status
        o.writeInt(RATE); // coin per hour
        o.writeInt(RATE); // food per hour
        o.writeLong(0); // credit
        o.writeLong(0); // offer
        o.writeLong(acc.population); // population
        o.writeLong(Fief.POPULATION_MAX); // population cap
        o.writeByte(World.FIEFS_MAX); // fiefs max
        o.writeByte(5); // roles max
        o.writeByte(Expedition.held(acc).size()); // mines
        o.writeByte(1); // mines max
        o.writeByte(8); // buildings max
        o.writeShort(Social.duty(acc)); // country duty
        for (int i = 0; i < 5; i++) {
            o.writeInt(0); // ranks
        }
        o.writeLong(0); // general refresh time
        o.writeLong(System.currentTimeMillis()); // last run
        o.writeInt(0);
        o.writeByte(1); // ConfigTable: one entry for each tech of scriptTech.sc (tech 1)
        o.writeByte(1); // tech id
        o.writeByte(0); // stage
        o.writeByte(2); // state: settled
        o.writeLong(-1); // start
        o.writeLong(-1); // end
        o.writeLong(0); // ready
        Fief.baseInfo(o, acc); // PageDataStore (the fief, its troops and building slots), GeneralCache, SlotTable
        World.cityTable(o, acc); // CityTable records
        o.writeBoolean(false);
        o.writeBoolean(false);
    }
}
