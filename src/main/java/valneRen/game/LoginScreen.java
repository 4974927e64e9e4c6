/*
 * Runs the login scene's account page and both halves of sign-in: the passport service's text
 * replies, split on backticks, and the game server's byte replies, read through DataStore. State
 * passes between steps in static fields. The typed account and password are copied into username
 * and accountToken before tryLogin. The area-list reply fills the three server lists that
 * pickServer reads to set areaKey and the server URL, and areaKey and the stored session then feed
 * later requests. Most text handlers go through replyFields, which turns an error reply into a tip
 * and returns the page to PAGE_LOGIN. The four boxes from layoutButtons are shared by the login,
 * password-change, paged-text and country-detail panels, so layoutButtons has to run before any of
 * them draws or reads input.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.net.Account;
import valneRen.net.PacketBuffer;
import valneRen.net.PacketCodes;

/**
 * Login scene (scene 4, status code 0): the account page, the passport exchange over Account's
 * text channel and the login packets over PacketBuffer, up to the main map.
 *
 * <p>Order of the exchange: the area list (text code 0) answers with the session and the servers;
 * the chosen server gets 4097 (sequence) and 4096 (login); a good login reply asks 4100 (role base
 * info), and that reply asks the bag (4356) and the resources (4128); the bag reply enters the
 * game. SceneManager calls {@link #update()} and {@link #renderScene()} once a frame.</p>
 */
public class LoginScreen {

    /**
     * Values of pageState. update takes input only on PAGE_LOGIN. tryLogin sets PAGE_WAIT, which
     * greys the login box. The account, settings and register pages are entered through
     * selectGroup, and on them update returns at once and renderScene draws only the window.
     */
    public static final int PAGE_LOGIN = 0;
    public static final int PAGE_WAIT = 1;
    public static final int PAGE_ACCOUNT = 5;
    public static final int PAGE_SETTINGS = 6;
    public static final int PAGE_REGISTER = 7;

    /** Text-channel request codes, see Account.dispatchResults. */
    static final int REQ_AREA_LIST = 0;
    /**
     * Each code is passed to Account.enqueue by exactly one method here: submitRegistration,
     * updateAlterPage, bindAccount, resetPassword and requestBulletinList, in that order.
     */
    static final int REQ_REGISTER = 1;
    static final int REQ_PASSWORD = 2;
    static final int REQ_BIND = 5;
    static final int REQ_RESET = 6;
    static final int REQ_BULLETIN = 25;

    public static int pageState;
    public static int nextScene;
    /**
     * The page that selectGroup left, or whatever setReturnPage stored. restorePreviousState and
     * getSelectedOption both return it unchanged.
     */
    public static int previousPage;
    /**
     * Filled by layoutPanel. The panel is two thirds of the screen each way and centred, and
     * originX is the same value as panelX.
     */
    public static int panelX;
    public static int panelWidth;
    public static int panelHeight;
    public static int originX;
    public static int originY;
    public static int menuRowGap;
    public static int itemGap;
    public static final short screenFlag = 0;
    /**
     * Drawn by renderWindow under every page of this class.
     */
    public static short backgroundImageId = 1629;

    /**
     * The account page's fields. They come from the saved session or the input labels, and they
     * are copied into username and accountToken when a login starts.
     */
    public static String account = "";
    public static String password = "";
    /**
     * Copies taken by loadSavedLogin after it reloads the saved account into the fields above.
     */
    public static String savedAccount = "";
    public static String savedPassword = "";
    /**
     * Set by the registration reply and by the bind reply. drawRegisterSuccess shows it.
     */
    public static String accountName = "";
    public static String bindPwdResult = "";
    public static String bulletinTitle = "";
    public static String helpPage = "";
    /**
     * Key of the chosen server. pickServer sets it, and it travels in 4097, 4100, 4102 and the
     * bulletin query.
     */
    public static String areaKey = "";
    /** The resource path that Recharge registers as a download channel when it is set. */
    public static String resChannel = "";
    public static boolean reconnecting;

    /**
     * username and accountToken are what the area-list URL and the 4096 login packet carry. token
     * and session go into the area-list query too, with token only while useToken holds.
     */
    static String username = "";
    static String accountToken = "";
    static String session = "";
    static String token = "";
    /**
     * Name for a new role. setPendingName sets it, a refusal in handleCharacterCheck empties it,
     * and afterLogin uses username instead while it is empty.
     */
    static String pendingName = "";
    /**
     * Also chooses the 1 or 0 byte that connect puts in the 4097 packet.
     */
    static boolean useToken = true;
    static boolean offlineMode;
    /**
     * enterGame stores the token for the next start only when this is true.
     */
    static boolean rememberPassword = true;
    /** Set when the bag is asked for during login; the bag reply then enters the game. */
    static boolean enterPending;

    /** Server tables by list: [0] recommended, [1] last used, [2] all. */
    public static String[] areaTypes;
    /**
     * parseServerList fills four [3][] tables with parallel rows: actionNames holds the keys,
     * itemStrA the names, extraTexts the URLs and itemFlags the status numbers. itemNames is set
     * to the very same array as itemStrA.
     */
    public static String[] menuLabels;
    public static byte[] buffer;
    public static String[][] itemNames;
    public static String[][] actionNames;
    public static String[][] itemStrA;
    public static String[][] extraTexts;
    public static byte[][] itemFlags;
    public static int[][] itemCounts;
    public static long[][] itemLevels;
    public static byte[][] itemTypes;
    public static byte[][] itemQualities;
    public static String[][] itemIcons;
    public static String[][] itemUrls;
    public static short[][] itemSortKeys;
    public static String[] statusLabels = new String[] { "", "", "", "" };

    /** Bulletin (activity) list, one entry per activity. */
    public static String[] fieldKeys;
    /**
     * Parallel by index with fieldKeys, filled by handleActivityMessage.
     */
    public static String[] activityNames;
    public static String[] activityRegions;
    public static String[] activityPeriods;
    public static String[] activityDetails;

    public static String[] menuEntries = new String[] { "" };
    /**
     * [0] is the username and [1] the password, read by submitRegistration and by the registration
     * reply.
     */
    public static String[] registFields = new String[] { "", "", "", "" };

    /**
     * Pages of the paged text panel, and the index of the page shown.
     */
    static String[] treatyPages;
    static int treatyPage;
    /**
     * Entered on the password-change page. newPassword becomes password only once the change is
     * answered without error.
     */
    static String oldPassword = "";
    static String newPassword = "";
    /**
     * Filled either from a packet (loadItems) or from a text reply (parseItemList).
     */
    static String[] itemList;

    /**
     * Names of the input labels. An empty value from getLabel leaves the matching field as it was,
     * so a field is not cleared through its label.
     */
    static final String LABEL_ACCOUNT = "account";
    static final String LABEL_PASSWORD = "passWord";
    static final String LABEL_OLD = "oldPassWord";
    static final String LABEL_NEW = "newPassWord";
    /**
     * Input name for byte[] replies. Each handler closes it before acting on what it read.
     */
    static final String PACKET_STREAM = "loginPacket";

    /**
     * Boxes of {x, y, w, h}. accountRect and passwordRect are the two fields, loginRect the main
     * button and backRect the close square.
     */
    static int[] accountRect;
    static int[] passwordRect;
    static int[] loginRect;
    static int[] backRect;

    // ---- setters the channel flows call ----

    public static void setUsername(String name) {
        username = name;
    }

    public static void setAccountToken(String t) {
        accountToken = t;
    }

    public static void setSession(String s) {
        session = s;
    }

    public static void setAccount(String a) {
        account = a;
    }

    public static void setPassword(String p) {
        password = p;
    }

    public static void setToken(String t) {
        token = t;
    }

    public static void setUseToken(boolean use) {
        useToken = use;
    }

    public static void setOfflineMode(boolean offline) {
        offlineMode = offline;
    }

    public static void setRememberPassword(boolean remember) {
        rememberPassword = remember;
    }

    public static void setNextScene(int scene) {
        nextScene = scene;
    }

    public static void setReturnPage(int page) {
        previousPage = page;
    }

    public static int restorePreviousState() {
        return previousPage;
    }

    /**
     * Keeps one level only: a second call overwrites the page saved by the first.
     */
    public static void selectGroup(int page) {
        previousPage = pageState;
        pageState = page;
    }

    public static int getSelectedOption() {
        return previousPage;
    }

    public static boolean isSpecialChannel() {
        // Reads the game package's GameConfig, not the valneRen.GameConfig imported above.
        return valneRen.game.GameConfig.getSpecialAttr() != 0;
    }

    // ---- the page ----

    /** Opens the login page with the saved account. */
    public static void init() {
        // The saved account is loaded before the page resets. The panel is laid out before the
        // buttons, because button positions come from the panel.
        loadSavedAccount();
        clearState();
        layoutPanel();
        layoutButtons();
    }

    public static void clearState() {
        pageState = PAGE_LOGIN;
        // Dropping enterPending here keeps a stale bag reply from entering the game.
        enterPending = false;
    }

    public static void clearPages() {
        // Also removes every input label, so any open account or password label goes away.
        treatyPages = null;
        pageState = PAGE_LOGIN;
        ScriptSystem.clearLabels();
    }

    public static void resetLoginStage() {
        clearPages();
        layoutButtons();
    }

    public static void resetLoadState() {
        // Sends the area-list request again with the current username and token. enterGame clears
        // reconnecting once the game is entered.
        enterPending = false;
        reconnecting = true;
        tryLogin();
    }

    public static void clearAreaLists() {
        // Once these are null, pickServer returns null until the next area list is parsed.
        areaTypes = null;
        menuLabels = null;
        buffer = null;
        itemNames = null;
        actionNames = null;
        itemStrA = null;
        extraTexts = null;
        itemFlags = null;
    }

    public static void layoutPanel() {
        int w = ScriptUtil.getScreenWidth();
        int h = ScriptUtil.getScreenHeight();
        // Example: on a 480x320 screen the panel is 320x213, at panelX 80 and originY 53.
        panelWidth = w * 2 / 3;
        panelHeight = h * 2 / 3;
        panelX = (w - panelWidth) / 2;
        originX = panelX;
        originY = (h - panelHeight) / 2;
    }

    public static void layoutButtons() {
        // A zero width means layoutPanel has not run yet.
        if (panelWidth == 0) {
            layoutPanel();
        }
        // A row is two text lines high, and the height left over is split into four gaps around
        // the three rows. Example: line height 16 gives a row of 32. A panel height of 213 gives a
        // gap of 29, so the boxes start at originY+29, +90 and +151.
        int row = ScriptGraphics.getLineHeight() * 2;
        int gap = (panelHeight - row * 3) / 4;
        int fieldX = originX + panelWidth / 4;
        int fieldW = panelWidth / 2;
        accountRect = new int[] { fieldX, originY + gap, fieldW, row };
        passwordRect = new int[] { fieldX, originY + gap * 2 + row, fieldW, row };
        loginRect = new int[] { originX + panelWidth / 3, originY + gap * 3 + row * 2, panelWidth / 3, row };
        // The close box is a row-sized square in the panel's top-right corner.
        backRect = new int[] { originX + panelWidth - row, originY, row, row };
    }

    public static void loadSavedAccount() {
        UserSession.loadAccount();
        // A missing saved value becomes "", so the equals checks in update work on it.
        account = UserSession.getUserId() == null ? "" : UserSession.getUserId();
        password = UserSession.getPassword() == null ? "" : UserSession.getPassword();
    }

    public static void loadSavedLogin() {
        loadSavedAccount();
        savedAccount = account;
        savedPassword = password;
    }

    public static void openAccountManage() {
        selectGroup(PAGE_ACCOUNT);
    }

    public static void openSettings() {
        selectGroup(PAGE_SETTINGS);
    }

    public static void startRegister() {
        selectGroup(PAGE_REGISTER);
    }

    static boolean tapped(int[] r) {
        // A null box counts as no tap. Every box in this class is tested with the same call.
        return r != null && ScriptSystem.applyFlagsInverted(1, r[0], r[1], r[2], r[3]);
    }

    /** Per-frame input of scene 4. */
    public static void update() {
        // On the first frame the page lays itself out.
        if (accountRect == null) {
            init();
        }
        // While a tip is shown it takes all input and the page behind gets none.
        if (TipDialog.isVisible()) {
            TipDialog.processTip();
            return;
        }
        if (pageState != PAGE_LOGIN) {
            return;
        }
        // Labels are read before taps are handled, so text entered in a label reaches account and
        // password before the login tap is checked.
        String value = ScriptSystem.getLabel(LABEL_ACCOUNT);
        if (!value.equals("")) {
            account = value;
        }
        value = ScriptSystem.getLabel(LABEL_PASSWORD);
        if (!value.equals("")) {
            password = value;
        }
        if (tapped(accountRect)) {
            ScriptSystem.createLabel(LABEL_ACCOUNT, TextLoader.getText(1366, "di_账号", (String[][]) null), account, 0, 3, 16, 3, false);
        } else if (tapped(passwordRect)) {
            ScriptSystem.createLabel(LABEL_PASSWORD, TextLoader.getText(1367, "", (String[][]) null), password, 0, 6, 12, 3, true);
        } else if (tapped(loginRect)) {
            // An empty field is refused with the label of that field, and nothing is sent.
            if (account.equals("")) {
                TipDialog.showTip(TextLoader.getText(1366, "di_账号", (String[][]) null));
            } else if (password.equals("")) {
                // 1367's key is emptied; the channel login menu names this field "密码".
                TipDialog.showTip("密码");
            } else {
                // tryLogin sends username and accountToken, not the field values, so the fields
                // are copied first.
                setUsername(account);
                setAccountToken(password);
                tryLogin();
            }
        } else if (tapped(backRect)) {
            // Leaving drops the input labels and goes back to scene 2.
            ScriptSystem.clearLabels();
            SceneManager.setScene(2);
            StartScreen.start();
        }
    }

    public static void drawBackground(int imageId) {
        // The solid fill covers whatever the background image leaves uncovered.
        ScriptGraphics.setColor(0x1A2A3A);
        ScriptGraphics.fillRect(0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        ScriptResourceApi.drawImage(imageId, 0, 0, 0);
    }

    /** Background and the login panel frame, under the page a channel flow draws on top. */
    public static void renderWindow(int imageId) {
        // Every page's draw goes through here, so the panel is laid out on first use.
        if (panelWidth == 0) {
            layoutPanel();
        }
        drawBackground(imageId);
        ScriptGraphics.setColor(0x2E4A62);
        ScriptGraphics.fillRect(panelX, originY, panelWidth, panelHeight);
        ScriptGraphics.setColor(0xE6BB76);
        ScriptGraphics.drawRect(panelX, originY, panelWidth, panelHeight);
    }

    static void drawBox(int[] r, String text, int fill) {
        ScriptGraphics.setColor(fill);
        ScriptGraphics.fillRect(r[0], r[1], r[2], r[3]);
        ScriptGraphics.setColor(0xFFFFFF);
        ScriptGraphics.drawRect(r[0], r[1], r[2], r[3]);
        // The text sits 6 px in and is centred vertically. Example: a 32 px box with 16 px lines
        // puts it 8 px down.
        ScriptGraphics.drawText(text, r[0] + 6, r[1] + (r[3] - ScriptGraphics.getLineHeight()) / 2, 0);
    }

    /** Per-frame drawing of scene 4. */
    public static void renderScene() {
        // layoutButtons lays out the panel as well when it is needed.
        if (accountRect == null) {
            layoutButtons();
        }
        renderWindow(backgroundImageId);
        if (pageState == PAGE_LOGIN || pageState == PAGE_WAIT) {
            ScriptGraphics.setColor(0xFFFFFF);
            String label = TextLoader.getText(1366, "di_账号", (String[][]) null);
            // Each caption is right-aligned 6 px left of its box.
            ScriptGraphics.drawText(label, accountRect[0] - ScriptGraphics.getTextWidth(label) - 6, accountRect[1] + 4, 0);
            label = TextLoader.getText(1367, "", (String[][]) null);
            ScriptGraphics.drawText(label, passwordRect[0] - ScriptGraphics.getTextWidth(label) - 6, passwordRect[1] + 4, 0);
            drawBox(accountRect, account, 0x102030);
            // The password always shows as six stars, whatever its length, and as nothing when it
            // is empty.
            drawBox(passwordRect, password.length() == 0 ? "" : "******", 0x102030);
            // The grey wait box takes no taps, because update returns on any page but PAGE_LOGIN.
            drawBox(loginRect, pageState == PAGE_WAIT ? "登陆中..." : "登陆", pageState == PAGE_WAIT ? 0x555555 : 0x2F7D32);
            drawBox(backRect, "X", 0x8B1A1A);
        }
        if (TipDialog.isVisible()) {
            // Painted last so the tip lies over the page.
            TipDialog.paint();
        }
    }

    // ---- the passport (text) exchange ----

    static String encode(String s) {
        // null becomes ""; anything else is URL-encoded.
        return s == null ? "" : ScriptUtil.urlEncode(s);
    }

    static String areaListPath(String user, String pass) {
        if (GameConfig.serverUrls == null) {
            // The server URLs come from the passport list the first time one is needed.
            GameConfig.setServerUrls(valneRen.game.GameConfig.getPassportList());
        }
        String query = "cType=" + GameConfig.getDeviceId() + "&cVersion=" + GameConfig.getClientStatus();
        // The token is left empty unless useToken is set. The session from the last area list is
        // passed back.
        return LoginScreen2.buildAreaListUrl(encode(user), encode(pass), encode(useToken ? token : ""), encode(session),
                GameConfig.getAccountKey(), GameConfig.getAppName(), query, GameConfig.getAppName(), "1,91");
    }

    /** Asks the area list with the username and token set by the page or a channel. */
    public static void tryLogin() {
        // The page stays on PAGE_WAIT until a reply arrives. An error reply, no usable server, a
        // refused login or a failed role creation each set PAGE_LOGIN again.
        pageState = PAGE_WAIT;
        Account.enqueue(REQ_AREA_LIST, areaListPath(username, accountToken));
    }

    /** Area list for the account page's own fields (both may be empty). */
    public static void requestAreaList() {
        // Does the same as startLogin.
        setUsername(account);
        setAccountToken(password);
        tryLogin();
    }

    /** A channel's sign-in handed over: username, token and session are set. */
    public static void checkServer() {
        // Switching to scene 4 lets the wait page show while the channel's sign-in goes on.
        if (SceneManager.getScene() != 4) {
            SceneManager.setScene(4);
        }
        tryLogin();
    }

    /** Login with account and password set through setAccount/setPassword. */
    public static void startLogin() {
        setUsername(account);
        setAccountToken(password);
        tryLogin();
    }

    /** Splits a "code`text`..." reply; a code starting with "-" is an error shown as a tip. */
    static String[] replyFields(String reply) {
        // A null reply is treated as "-1", so it takes the error path with an empty tip. Example:
        // "-3`bad name" shows "bad name" and returns null, while "0`abc" returns both parts.
        String[] parts = TextWrapper.splitText(reply == null ? "-1" : reply, "`");
        if (parts == null || parts.length == 0 || parts[0].startsWith("-")) {
            pageState = PAGE_LOGIN;
            TipDialog.showTip(parts != null && parts.length > 1 ? parts[1] : "");
            return null;
        }
        return parts;
    }

    static String field(String[] parts, int i) {
        return parts != null && parts.length > i ? parts[i] : "";
    }

    /** Area list reply to the login request: keep the session, then log in to the chosen server. */
    public static void handleDefaultReply(String reply) {
        String[] parts = replyFields(reply);
        if (parts == null) {
            return;
        }
        // The whole reply is parsed again, from its first field.
        parseServerList(reply);
        String url = pickServer();
        if (url == null) {
            pageState = PAGE_LOGIN;
            TipDialog.showTip("没有可用的服务器");
            return;
        }
        connect(url);
    }

    /**
     * Area list: code`session`lastAreaKey`count, then count times key`name`url`status. Fills the
     * three lists [0] recommended (the first), [1] last used, [2] all.
     */
    public static void parseServerList(String reply) {
        String[] parts = TextWrapper.splitText(reply, "`");
        if (parts == null || parts.length < 4 || parts[0].startsWith("-")) {
            return;
        }
        // The session is kept in Account. getFirstData returns it later for 4102, binding and the
        // bulletin query.
        Account.setFirstData(parts[1]);
        String last = parts[2];
        // The count is capped by the fields that are present and kept at 0 or more. Example: 13
        // parts with a count of "3" give (13-4)/4 = 2 servers.
        int n = Math.max(0, Math.min(ScriptUtil.parseIntSafe(parts[3]), (parts.length - 4) / 4));
        int lastIndex = -1;
        String[] keys = new String[n];
        String[] names = new String[n];
        String[] urls = new String[n];
        byte[] flags = new byte[n];
        for (int i = 0; i < n; i++) {
            keys[i] = parts[4 + i * 4];
            names[i] = parts[5 + i * 4];
            urls[i] = parts[6 + i * 4];
            flags[i] = (byte) ScriptUtil.parseIntSafe(parts[7 + i * 4]);
            // When several keys match, the last one found is used.
            if (keys[i].equals(last)) {
                lastIndex = i;
            }
        }
        actionNames = new String[3][];
        itemStrA = new String[3][];
        extraTexts = new String[3][];
        itemFlags = new byte[3][];
        for (int list = 0; list < 2; list++) {
            // List 0 gets the first server and list 1 the last-used one. Each holds one entry, or
            // none when there is no such server.
            int i = list == 0 ? (n > 0 ? 0 : -1) : lastIndex;
            actionNames[list] = i < 0 ? new String[0] : new String[] { keys[i] };
            itemStrA[list] = i < 0 ? new String[0] : new String[] { names[i] };
            extraTexts[list] = i < 0 ? new String[0] : new String[] { urls[i] };
            itemFlags[list] = i < 0 ? new byte[0] : new byte[] { flags[i] };
        }
        actionNames[2] = keys;
        itemStrA[2] = names;
        extraTexts[2] = urls;
        itemFlags[2] = flags;
        itemNames = itemStrA;
        areaTypes = new String[] { "0", "1", "2" };
        menuLabels = new String[] { "", "", "" };
        buffer = new byte[3];
    }

    /** The last used server, else the recommended one; sets areaKey. Null when there is none. */
    static String pickServer() {
        if (actionNames == null) {
            return null;
        }
        // The last-used list is chosen when it has an entry, otherwise the recommended list. Both
        // are empty only when the reply listed no servers.
        int list = actionNames[1].length > 0 ? 1 : 0;
        if (actionNames[list].length == 0) {
            return null;
        }
        areaKey = actionNames[list][0];
        return extraTexts[list][0];
    }

    /** Points the packet channel at the server and sends the sequence and login requests. */
    static void connect(String url) {
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        GameConfig.setHttpUrl(url);
        // the chosen server also serves the resource lists and files (Account code 91, ResDownloader)
        GameConfig.setUserName(url + "/");
        // The sequence is reset first, then 4097 is queued ahead of 4096.
        PacketBuffer.resetSequence();
        // Carries areaKey and the token flag.
        PacketBuffer.addPacket(PacketCodes.CODE_4097, PacketCodes.encodeBytes(areaKey, (byte) (useToken ? 1 : 0), 0));
        PacketBuffer.addPacket(PacketCodes.CODE_4096, PacketCodes.encodeBytesWithKey(username, accountToken));
    }

    /** Code 92: code`serverUrl. */
    public static void connectServer(String reply) {
        String[] parts = replyFields(reply);
        // On an error, replyFields has already shown the tip.
        if (parts != null) {
            connect(field(parts, 1));
        }
    }

    // ---- the game server's replies ----

    /** Reply to 4096: byte result (0 has a role, 1 new account, negative refused), UTF message. */
    public static void handleLoginResponse(byte[] data) {
        // The input is closed before afterLogin queues any packet.
        DataStore.openFromBytes(data, PACKET_STREAM);
        byte result = DataStore.readByte(PACKET_STREAM);
        String message = DataStore.readUTF(PACKET_STREAM);
        DataStore.closeInput(PACKET_STREAM);
        afterLogin(result, message);
    }

    static void afterLogin(byte result, String message) {
        // A negative result resets the sequence and goes back to the page with the message. 1
        // means a new account, so a create-player packet is sent with the pending name or the
        // username, areaKey and the session. Any other value, 0 or above 1, asks for the base
        // info.
        if (result < 0) {
            PacketBuffer.resetSequence();
            pageState = PAGE_LOGIN;
            TipDialog.showTip(message);
        } else if (result == 1) {
            PacketBuffer.addPacket(PacketCodes.CODE_4102,
                    PacketCodes.encodeBytesWithKeys(pendingName.equals("") ? username : pendingName, areaKey, Account.getFirstData()));
        } else {
            requestBaseInfo();
        }
    }

    static void requestBaseInfo() {
        // Uses the same encoder as 4097, with the flag byte set to 0.
        PacketBuffer.addPacket(PacketCodes.CODE_4100, PacketCodes.encodeBytes(areaKey, (byte) 0, 0));
    }

    /** Reply to 4102 (create player): byte result, UTF message. */
    public static void handleCreatePlayerReply(byte[] data) {
        DataStore.openFromBytes(data, PACKET_STREAM);
        byte result = DataStore.readByte(PACKET_STREAM);
        String message = DataStore.readUTF(PACKET_STREAM);
        DataStore.closeInput(PACKET_STREAM);
        // A created role goes on to the same base-info step as an existing one.
        if (result == 0) {
            requestBaseInfo();
        } else {
            pageState = PAGE_LOGIN;
            TipDialog.showTip(message);
        }
    }

    /** Reply to 4100: the role's base info; then the bag and the resources are asked. */
    public static void onLoginResult(byte[] data) {
        DataStore.openFromBytes(data, PACKET_STREAM);
        Role.loadRoleAllBaseInfo(PACKET_STREAM);
        DataStore.closeInput(PACKET_STREAM);
        // Set before the two requests are queued, so the flag is already up when the bag reply
        // comes.
        enterPending = true;
        RoleTable.sendRefreshRequest();
        Role.reqFlushRoleResource();
    }

    public static boolean consumeDirtyFlag() {
        // Returns true once per login and clears the flag in the same call.
        boolean pending = enterPending;
        enterPending = false;
        return pending;
    }

    /** Leaves login for the fief map and keeps the account for the next start. */
    public static void enterGame() {
        // Without rememberPassword the token is saved as "".
        UserSession.saveAccount(username, rememberPassword ? accountToken : "", "", rememberPassword);
        ScriptSystem.clearLabels();
        pageState = PAGE_LOGIN;
        reconnecting = false;
        WorldMapScene.enterMap(-1L);
    }

    /** Reply to 4101: short result, UTF message. */
    public static void handleAccountCheck(String handle) {
        // Reads from a handle the caller opened and closes it here. A negative result returns to
        // the login page, and the message is shown in every case.
        short result = DataStore.readShort(handle);
        String message = DataStore.readUTF(handle);
        if (result < 0) {
            pageState = PAGE_LOGIN;
        }
        TipDialog.showTip(message);
    }

    /** Reply to 4098 (register on the game server): byte result, UTF message. */
    public static void handleRegisterReply(byte[] data) {
        DataStore.openFromBytes(data, PACKET_STREAM);
        byte result = DataStore.readByte(PACKET_STREAM);
        String message = DataStore.readUTF(PACKET_STREAM);
        DataStore.closeInput(PACKET_STREAM);
        afterLogin(result, message);
    }

    /** -32757 at login: byte result, UTF message. */
    public static void handleRegisterResult(String handle) {
        // Same outcome as the 4096 reply, but read from a handle the caller opened, which stays
        // open here.
        byte result = DataStore.readByte(handle);
        String message = DataStore.readUTF(handle);
        afterLogin(result, message);
    }

    /** -32761: byte result, UTF message. */
    public static void handleLoginResult(String handle) {
        byte result = DataStore.readByte(handle);
        String message = DataStore.readUTF(handle);
        afterLogin(result, message);
    }

    /** -32732: byte result, UTF message; a free name is kept for the new role. */
    public static void handleCharacterCheck(String handle) {
        byte result = DataStore.readByte(handle);
        String message = DataStore.readUTF(handle);
        // A refused name is dropped, so afterLogin falls back to username. On 0, pendingName keeps
        // whatever setPendingName stored.
        if (result != 0) {
            pendingName = "";
        }
        TipDialog.showTip(message);
    }

    /** -32748: short count, then count UTF item names. */
    public static void loadItems(String handle) {
        // A count read as a short, then that many strings.
        int n = DataStore.readShort(handle);
        itemList = new String[n];
        for (int i = 0; i < n; i++) {
            itemList[i] = DataStore.readUTF(handle);
        }
    }

    /** -32746: UTF message. */
    public static void showResult(String handle) {
        TipDialog.showTip(DataStore.readUTF(handle));
    }

    // ---- text replies (Account codes) ----

    /** Code 1: registration reply. */
    public static void handleServerReply(String reply) {
        String[] parts = replyFields(reply);
        if (parts != null) {
            // The registered name and password become the account page's fields. LoginMenu then
            // moves to state 7.
            accountName = registFields[0];
            account = registFields[0];
            password = registFields[1];
            LoginMenu.setState(7);
        }
    }

    public static void submitRegistration() {
        // The username and password are URL-encoded; the channel key is appended as it is.
        Account.enqueue(REQ_REGISTER, "system/user/register.action?username=" + encode(registFields[0]) + "&password="
                + encode(registFields[1]) + "&channelId=" + GameConfig.getAccountKey());
    }

    public static void handleRegisterSuccess() {
        // A tap anywhere on the screen leaves the success page for LoginMenu state 1.
        if (ScriptSystem.applyFlagsInverted(1, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight())) {
            LoginMenu.setState(1);
        }
    }

    public static void drawRegisterSuccess() {
        renderWindow(backgroundImageId);
        ScriptGraphics.setColor(0xFFFFFF);
        ScriptGraphics.drawText(accountName, originX + 10, originY + 10, 0);
    }

    /** Code 2: password change reply. */
    public static void onPasswordChanged(String reply) {
        String[] parts = replyFields(reply);
        if (parts != null) {
            // The new password replaces password only on a reply without an error.
            password = newPassword;
            TipDialog.showTip(field(parts, 1));
            LoginMenu.setState(1);
        }
    }

    public static void initAlterPage() {
        // Cleared so an earlier attempt does not carry over. The page reuses the login page's
        // boxes.
        oldPassword = "";
        newPassword = "";
        layoutButtons();
    }

    public static void updateAlterPage() {
        String value = ScriptSystem.getLabel(LABEL_OLD);
        if (!value.equals("")) {
            oldPassword = value;
        }
        value = ScriptSystem.getLabel(LABEL_NEW);
        if (!value.equals("")) {
            newPassword = value;
        }
        // The account box takes the old password and the password box the new one. The login box
        // sends the change as entered, and the close box returns to LoginMenu state 1.
        if (tapped(accountRect)) {
            ScriptSystem.createLabel(LABEL_OLD, TextLoader.getText(1367, "", (String[][]) null), oldPassword, 0, 6, 12, 3, true);
        } else if (tapped(passwordRect)) {
            ScriptSystem.createLabel(LABEL_NEW, TextLoader.getText(1367, "", (String[][]) null), newPassword, 0, 6, 12, 3, true);
        } else if (tapped(loginRect)) {
            Account.enqueue(REQ_PASSWORD, "system/user/password.action?username=" + encode(account) + "&password="
                    + encode(oldPassword) + "&newPassword=" + encode(newPassword));
        } else if (tapped(backRect)) {
            LoginMenu.setState(1);
        }
    }

    public static void drawAlterPage() {
        renderWindow(backgroundImageId);
        drawBox(accountRect, oldPassword.length() == 0 ? "" : "******", 0x102030);
        drawBox(passwordRect, newPassword.length() == 0 ? "" : "******", 0x102030);
        drawBox(loginRect, "OK", 0x2F7D32);
        drawBox(backRect, "X", 0x8B1A1A);
    }

    public static void bindAccount() {
        // The session comes from the last area list and is appended without encoding.
        Account.enqueue(REQ_BIND, "system/user/bind.action?session=" + Account.getFirstData());
    }

    /** Code 5: the bound account name. */
    public static void onSessionReceived(String reply) {
        String[] parts = replyFields(reply);
        if (parts != null) {
            accountName = field(parts, 1);
        }
    }

    public static void resetPassword() {
        Account.enqueue(REQ_RESET, "system/user/reset-password.action?username=" + encode(account));
    }

    /** Code 6: the reset result text. */
    public static void onAddressReceived(String reply) {
        String[] parts = replyFields(reply);
        if (parts != null) {
            bindPwdResult = field(parts, 1);
        }
    }

    public static void requestBulletinList(int page) {
        // The page number, areaKey and session go into the query unencoded.
        Account.enqueue(REQ_BULLETIN, "common/bulletin/list.action?page=" + page + "&areaKey=" + areaKey + "&session="
                + Account.getFirstData());
    }

    /** Code 25: code`count, then count times key`name`start`end`detail. */
    public static void handleActivityMessage(String reply) {
        String[] parts = replyFields(reply);
        if (parts == null) {
            return;
        }
        // Capped like the server count. Example: 12 parts with a count of 3 give (12-2)/5 = 2
        // entries.
        int n = Math.max(0, Math.min(ScriptUtil.parseIntSafe(field(parts, 1)), (parts.length - 2) / 5));
        fieldKeys = new String[n];
        activityNames = new String[n];
        activityRegions = new String[n];
        activityPeriods = new String[n];
        activityDetails = new String[n];
        for (int i = 0; i < n; i++) {
            // Entry i occupies fields 2+5i to 6+5i, stored into the five arrays in that order.
            fieldKeys[i] = parts[2 + i * 5];
            activityNames[i] = parts[3 + i * 5];
            activityRegions[i] = parts[4 + i * 5];
            activityPeriods[i] = parts[5 + i * 5];
            activityDetails[i] = parts[6 + i * 5];
        }
    }

    /** Codes whose reply is a message: code`message. */
    static void showReply(String reply) {
        // Error replies are shown by replyFields; success shows a tip only when a message came
        // with it.
        String[] parts = replyFields(reply);
        if (parts != null && !field(parts, 1).equals("")) {
            TipDialog.showTip(field(parts, 1));
        }
    }

    /**
     * These handlers, and the others below that call showReply, differ only in the code they
     * answer.
     */
    public static void onConfirmClick(String reply) {
        showReply(reply);
    }

    public static void onLoginFlagCheck(String reply) {
        showReply(reply);
    }

    public static void updateField(String reply) {
        showReply(reply);
    }

    public static void checkNameAvailable(String reply) {
        showReply(reply);
    }

    public static void applyResourceList(String reply) {
        // The whole reply is passed on without the error check of replyFields.
        ScriptManager.splitDownloadList(reply);
    }

    public static void parseAndApply(String reply) {
        showReply(reply);
    }

    public static void setBaseUrl(String reply) {
        String[] parts = replyFields(reply);
        if (parts != null) {
            GameConfig.setBaseUrl(field(parts, 1));
        }
    }

    public static void setPendingName(String reply) {
        String[] parts = replyFields(reply);
        if (parts != null) {
            pendingName = field(parts, 1);
        }
    }

    /** Code 101: code`count`name... */
    public static void parseItemList(String reply) {
        String[] parts = replyFields(reply);
        if (parts != null) {
            // The count is capped by the names present. Example: 5 parts with a count of 9 give 3
            // names.
            int n = Math.max(0, Math.min(ScriptUtil.parseIntSafe(field(parts, 1)), parts.length - 2));
            itemList = new String[n];
            for (int i = 0; i < n; i++) {
                itemList[i] = parts[2 + i];
            }
        }
    }

    public static void showServerMessage(String reply) {
        showReply(reply);
    }

    public static void openPendingUrl(String reply) {
        String[] parts = replyFields(reply);
        if (parts != null && !field(parts, 1).equals("")) {
            // Opens the URL only when the reply carries one.
            ScriptUtil.openUrl(field(parts, 1));
        }
    }

    public static void requestClientDownload() {
        // The path is appended straight to the base URL, with no separator added.
        ScriptUtil.openUrl(GameConfig.getBaseUrl() + "common/client/download.action?channelId=" + GameConfig.getAccountKey());
    }

    public static void onAccountChanged(String reply) {
        showReply(reply);
    }

    public static void clearRole(String reply) {
        showReply(reply);
    }

    public static void onBackKey(String reply) {
        showReply(reply);
    }

    public static void onPageEvent(String reply) {
        showReply(reply);
    }

    public static void onFindInput(String reply) {
        showReply(reply);
    }

    public static void onFindResult(String reply) {
        showReply(reply);
    }

    public static void onBindInput(String reply) {
        showReply(reply);
    }

    // ---- paged text panels (treaty, FAQ, country detail) ----

    public static void initTreaty(String[] pages) {
        // A null list becomes one empty page, so drawing and paging still work.
        treatyPages = pages == null ? new String[] { "" } : pages;
        treatyPage = 0;
        layoutButtons();
    }

    /** 0 once the last page is passed or the panel is closed, else -1. */
    public static int handleInput() {
        // The close box ends the panel on any page. The main box turns the page and ends it once
        // it passes the last one. Example: with 3 pages, a tap on the third page sets treatyPage
        // to 3 and returns 0.
        if (tapped(backRect)) {
            return 0;
        }
        if (tapped(loginRect)) {
            treatyPage++;
            if (treatyPages == null || treatyPage >= treatyPages.length) {
                return 0;
            }
        }
        return -1;
    }

    public static void drawTreatyPanel(short titleImageId) {
        renderWindow(backgroundImageId);
        ScriptResourceApi.drawImage(titleImageId, originX + 10, originY + 10, 0);
        if (treatyPages != null && treatyPage < treatyPages.length) {
            ScriptGraphics.setColor(0xFFFFFF);
            int top = originY + 40;
            // The text wraps in the panel with 10 px margins, from 40 px below the top down to the
            // main box.
            ScriptGraphics.drawWrappedText(treatyPages[treatyPage], originX + 10, top, originX + 10, top, panelWidth - 20,
                    loginRect[1] - top, 0);
        }
        // Shows the 1-based page and the total, e.g. "1/3".
        drawBox(loginRect, (treatyPage + 1) + "/" + (treatyPages == null ? 0 : treatyPages.length), 0x2F7D32);
        drawBox(backRect, "X", 0x8B1A1A);
    }

    /** Country detail panel: 0 back, 1 the main action, 2 the second action, -1 nothing; a box's tap is taken. */
    public static int handleCountryDetailInput() {
        if (loginRect == null) {
            layoutButtons();
        }
        // The close box is checked first, then the main box, then the second box.
        if (tapped(backRect)) {
            ScriptSystem.resetCounters();
            return 0;
        }
        if (tapped(loginRect)) {
            ScriptSystem.resetCounters();
            return 1;
        }
        if (tapped(passwordRect)) {
            ScriptSystem.resetCounters();
            return 2;
        }
        return -1;
    }

    /**
     * The record that CountryUI.loadCountry read, a line each above the boxes, labelled with the
     * country pages' texts for these fields: name and title, king, notice, motto (the founding's),
     * ranks and members, gold, coin and food (the treasury's).
     */
    public static void drawCountryDetailPanel() {
        renderWindow(backgroundImageId);
        String[] lines = { CountryUI.countryName + "(" + CountryUI.countryTitle + ")",
                TextLoader.getText(330, "di_国王", (String[][]) null) + ":" + CountryUI.countryLeaderName,
                TextLoader.getText(1899, "di_标题公告", (String[][]) null) + ":" + CountryUI.countryNotice,
                TextLoader.getText(510, "di_建国宣言", (String[][]) null) + ":" + CountryUI.countryMotto,
                TextLoader.getText(333, "", (String[][]) null) + CountryUI.countryRankA + "/" + CountryUI.countryRankB + " "
                        + TextLoader.getText(1895, "di_标题成员", (String[][]) null) + ":" + CountryUI.countryPopA + "/" + CountryUI.countryPopB,
                TextLoader.getText(1917, "di_标题黄金", (String[][]) null) + ":" + CountryUI.countryGoldA,
                TextLoader.getText(1919, "di_标题铜钱", (String[][]) null) + ":" + CountryUI.countryMoneyA + " "
                        + TextLoader.getText(1918, "di_标题粮食", (String[][]) null) + ":" + CountryUI.countryMoneyB };
        ScriptGraphics.setColor(0xFFFFFF);
        // The seven lines are spread evenly between the panel top and the second box. Example: a
        // distance of 90 px gives a step of 12.
        int step = (passwordRect[1] - originY) / lines.length;
        for (int i = 0; i < lines.length; i++) {
            ScriptGraphics.drawText(lines[i], originX + 6, originY + 2 + step * i, 0);
        }
        // The captions match the codes that handleCountryDetailInput returns for these boxes.
        drawBox(passwordRect, "2", 0x2E4A62);
        drawBox(loginRect, "1", 0x2F7D32);
        drawBox(backRect, "X", 0x8B1A1A);
    }
}
