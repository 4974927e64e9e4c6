/*
 * Runs the web client's login screen as a small state machine on the static screenState, which
 * update, draw and the reply handlers all read and set. Entering a login copies the account fields
 * into LoginScreen and queues the area-list request. That reply is parsed by LoginScreen, and this
 * class's tables are then pointed at the parsed arrays before a server is picked and connected to.
 * Later replies arrive through the handlers below, and most of them either show a tip or fall back
 * to the login form.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.net.Account;

/**
 * Login of the web client (scene 71, status code 1). It keeps its own account, session and server
 * tables and runs the same exchange as {@link LoginScreen}: the area list (text code 50), then the
 * sequence and login packets to the chosen server; the login reply comes back here. SceneManager
 * calls {@link #update()} and {@link #draw()} once a frame.
 */
public class LoginScreen2 {

    /**
     * update and draw branch on these states: the form in LOGIN, a busy button in WAIT, only
     * enter/back in LOBBY, and only the question dialog in SHIFT.
     */
    public static final int SCREEN_LOGIN = 0;
    public static final int SCREEN_WAIT = 1;
    public static final int SCREEN_LOBBY = 5;
    public static final int SCREEN_SHIFT = 11;
    static final int ACTION_ACCOUNT = 0;
    static final int ACTION_PASSWORD = 1;
    static final int ACTION_ENTER = 3;
    static final int ACTION_BACK = 4;

    /**
     * Every handler that sets this back to SCREEN_LOGIN is what makes the fields and buttons
     * usable again after a failed step.
     */
    public static int screenState;
    public static int activityFlag;
    /**
     * update copies a label into this only when the label is non-empty, so clearing the label
     * never clears the stored name.
     */
    public static String accountName = "";
    static String nickname = "";
    static String sessionTag = "";
    static String token = "";
    static String password = "";
    static int loginStep;
    static byte loginType;
    static byte mode;
    static byte country;
    static String stageMessage = "";
    static byte stageType;
    /**
     * -1 means no shift target; update uses it only when it lies between 0 and the length of
     * serverPorts[2].
     */
    static int stageServer = -1;

    /** Server tables by list, [2] holding all servers (same layout as LoginScreen's). */
    public static String[] areaIds;
    public static String[] areaNames;
    public static byte[] areaFlags;
    public static String[][] serverNames;
    public static String[][] serverHosts;
    public static String[][] areaGroups;
    public static String[][] serverPorts;
    public static byte[][] serverFlags;
    public static int[][] challengeCosts;
    public static long[][] challengeTimes;
    public static byte[][] challengeIcons;
    public static byte[][] eventGridB;
    public static String[][] challengeTexts;
    public static String[][] challengeArgs;
    public static short[][] eventCounts;

    public static void setAccount(String a) {
        accountName = a;
    }

    public static void setNickname(String n) {
        nickname = n;
    }

    public static void setSessionTag(String s) {
        sessionTag = s;
    }

    public static void setToken(String t) {
        token = t;
    }

    public static void setPassword(String p) {
        password = p;
    }

    public static void setLoginStep(int step) {
        loginStep = step;
    }

    public static void setLoginType(byte type) {
        loginType = type;
    }

    public static void setMode(byte m) {
        mode = m;
    }

    /**
     * Area-list path: session (when set), username, password, token (when set), channel, source,
     * extra query, game key and target.
     */
    public static String buildAreaListUrl(String username, String pass, String tokenValue, String session, String channelId,
            String source, String extra, String gameKey, String target) {
        // Null and empty session, token and extra are skipped alike, and values are appended
        // without encoding. Example: session "s", user "u", pass "p", no token, channel "c",
        // source "w", extra "x=1", key "g", target "t" gives
        // common/area/list.action?session=s&username=u&password=p&channelId=c&source=w&x=1&gameKey=g&target=t.
        String url = "common/area/list.action?";
        if (session != null && !session.equals("")) {
            url += "session=" + session + "&";
        }
        url += "username=" + username + "&password=" + pass;
        if (tokenValue != null && !tokenValue.equals("")) {
            url += "&token=" + tokenValue;
        }
        url += "&channelId=" + channelId + "&source=" + source;
        if (extra != null && !extra.equals("")) {
            // A leading ampersand is not doubled, so "&x=1" and "x=1" yield the same path.
            url += extra.startsWith("&") ? extra : "&" + extra;
        }
        return url + "&gameKey=" + gameKey + "&target=" + target;
    }

    /** The login page's items: account, password, enter and back. */
    public static void onMenuAction(int action) {
        if (action == ACTION_ACCOUNT) {
            ScriptSystem.createLabel(LoginScreen.LABEL_ACCOUNT, TextLoader.getText(1366, "di_账号", (String[][]) null), accountName, 0, 3, 16, 3, false);
        } else if (action == ACTION_PASSWORD) {
            // update reads this label's text back into nickname, so nickname holds whatever was
            // typed into the password field.
            ScriptSystem.createLabel(LoginScreen.LABEL_PASSWORD, TextLoader.getText(1367, "", (String[][]) null), nickname, 0, 6, 12, 3, true);
        } else if (action == ACTION_ENTER) {
            // The scene is only set when it differs, so entering from scene 71 leaves it
            // untouched.
            if (SceneManager.getScene() != 71) {
                SceneManager.setScene(71);
            }
            sendLoginRequest();
        } else if (action == ACTION_BACK) {
            // Labels are cleared before leaving for scene 2 so no input field stays open over the
            // start screen.
            ScriptSystem.clearLabels();
            SceneManager.setScene(2);
            StartScreen.start();
        }
    }

    /** Asks the area list for accountName and its token (the nickname field). */
    public static void sendLoginRequest() {
        // While in WAIT, update handles no taps because it only reacts in LOGIN and LOBBY, so a
        // second request cannot be queued by tapping.
        screenState = SCREEN_WAIT;
        // LoginScreen gets the values before the request is queued; nickname is passed as the
        // account token.
        LoginScreen.setUsername(accountName);
        LoginScreen.setAccountToken(nickname);
        LoginScreen.setSession(sessionTag);
        LoginScreen.setToken(token);
        Account.enqueue(50, LoginScreen.areaListPath(accountName, nickname));
    }

    /**
     * Each assignment shares the array with LoginScreen instead of copying it, so this must run
     * after every parseServerList, and writes through either name are seen by both.
     */
    static void bindTables() {
        serverHosts = LoginScreen.actionNames;
        areaGroups = LoginScreen.itemStrA;
        serverPorts = LoginScreen.extraTexts;
        serverFlags = LoginScreen.itemFlags;
        serverNames = LoginScreen.itemNames;
        areaIds = LoginScreen.areaTypes;
        areaNames = LoginScreen.menuLabels;
        areaFlags = LoginScreen.buffer;
    }

    /** Code 50: the area list; the last used (else recommended) server is logged in to. */
    public static void loadServerList(String reply) {
        String[] parts = LoginScreen.replyFields(reply);
        // An unparseable reply returns to the form without a tip.
        if (parts == null) {
            screenState = SCREEN_LOGIN;
            return;
        }
        LoginScreen.parseServerList(reply);
        bindTables();
        String url = LoginScreen.pickServer();
        // When no server can be picked, reply field 1 is shown as the reason and the form comes
        // back.
        if (url == null) {
            screenState = SCREEN_LOGIN;
            TipDialog.showTip(LoginScreen.field(parts, 1));
            return;
        }
        LoginScreen.connect(url);
    }

    /** Reply to 4096 under status code 1: byte result, UTF message. */
    public static void onLoginResponse(byte[] data) {
        // The shared packet stream is closed before afterLogin runs, so that code starts with it
        // free.
        DataStore.openFromBytes(data, LoginScreen.PACKET_STREAM);
        byte result = DataStore.readByte(LoginScreen.PACKET_STREAM);
        String message = DataStore.readUTF(LoginScreen.PACKET_STREAM);
        DataStore.closeInput(LoginScreen.PACKET_STREAM);
        // A negative result restores the form, but afterLogin is still called for every result.
        if (result < 0) {
            screenState = SCREEN_LOGIN;
        }
        LoginScreen.afterLogin(result, message);
    }

    public static void handleCreatePlayerResult(byte[] data) {
        LoginScreen.handleCreatePlayerReply(data);
        // A visible tip after the create-player reply is taken as failure and returns to the form.
        if (TipDialog.isVisible()) {
            screenState = SCREEN_LOGIN;
        }
    }

    /** -32757 on scene 71: byte result, UTF message. */
    public static void onLoginPending(String handle) {
        byte result = DataStore.readByte(handle);
        String message = DataStore.readUTF(handle);
        if (result < 0) {
            screenState = SCREEN_LOGIN;
        }
        LoginScreen.afterLogin(result, message);
    }

    /** -32765: short count, then count times UTF key, UTF name, byte status (the all-servers list). */
    public static void onServerListResponse(String handle) {
        // Each entry is three reads in order; with count 2 the stream holds key, name, status,
        // key, name, status.
        int n = DataStore.readShort(handle);
        String[] keys = new String[n];
        String[] names = new String[n];
        byte[] flags = new byte[n];
        for (int i = 0; i < n; i++) {
            keys[i] = DataStore.readUTF(handle);
            names[i] = DataStore.readUTF(handle);
            flags[i] = DataStore.readByte(handle);
        }
        // If the tables were never bound, three empty lists are made so slot 2 can be set.
        // serverPorts is not created here, and the shift path in update still requires it.
        if (serverHosts == null) {
            serverHosts = new String[3][0];
            areaGroups = new String[3][0];
            serverFlags = new byte[3][0];
        }
        // Slot 2 is replaced whole, so entries from an earlier list do not survive.
        serverHosts[2] = keys;
        areaGroups[2] = names;
        serverFlags[2] = flags;
    }

    /** -32758 on scene 71 with a nonzero status: the country is kept and the lobby shown. */
    public static void loadServerData(String handle, byte countryId) {
        // The country is stored before enterLobby clears the labels and switches to the lobby
        // buttons.
        country = countryId;
        enterLobby();
    }

    /** -31706 on scene 71: UTF message. */
    public static void onLoginInfo(String handle) {
        TipDialog.showTip(DataStore.readUTF(handle));
    }

    static void showReply(String reply) {
        // Null fields send the screen back to the form. Otherwise a tip appears only when field 1
        // is non-empty, and the state is left alone.
        String[] parts = LoginScreen.replyFields(reply);
        if (parts == null) {
            screenState = SCREEN_LOGIN;
        } else if (!LoginScreen.field(parts, 1).equals("")) {
            TipDialog.showTip(LoginScreen.field(parts, 1));
        }
    }

    public static void handleLoginResult(String reply) {
        showReply(reply);
    }

    public static void handlePasswordReset(String reply) {
        showReply(reply);
    }

    public static void onStatus(String reply) {
        showReply(reply);
    }

    public static void onAlert(String reply) {
        showReply(reply);
    }

    public static void handleLoginReply(String reply) {
        showReply(reply);
    }

    /** Code 56: code`session. */
    public static void handleSessionReply(String reply) {
        // sessionTag changes only on a parseable reply, and the next sendLoginRequest passes it on
        // as the session.
        String[] parts = LoginScreen.replyFields(reply);
        if (parts != null) {
            sessionTag = LoginScreen.field(parts, 1);
        }
    }

    public static void parseEntryList(String reply) {
        showReply(reply);
    }

    public static void updateEntry(String reply) {
        showReply(reply);
    }

    public static void handleServerReply(String reply) {
        showReply(reply);
    }

    public static void parseRoleList(String reply) {
        LoginScreen.parseItemList(reply);
    }

    public static void enterLogin() {
        ScriptSystem.clearLabels();
        // Resetting loginStep keeps a pending automatic enter from firing after a return to the
        // form.
        loginStep = 0;
        screenState = SCREEN_LOGIN;
        LoginScreen.layoutButtons();
    }

    public static void enterLobby() {
        ScriptSystem.clearLabels();
        screenState = SCREEN_LOBBY;
        LoginScreen.layoutButtons();
    }

    /** A server shift: the message is asked about; yes logs in to that server again. */
    public static void beginStage(String message, byte type, int serverIndex) {
        // The question is shown with dialog type 0, and its answer is read in update's SHIFT
        // branch using stageServer.
        stageMessage = message;
        stageType = type;
        stageServer = serverIndex;
        TipDialog.showTipWithType(message, 0);
    }

    /**
     * Only the five server tables are dropped; the area and challenge arrays stay. A later
     * onServerListResponse rebuilds the lists because serverHosts is null.
     */
    public static void releaseAllScreens() {
        ScriptSystem.clearLabels();
        serverHosts = null;
        areaGroups = null;
        serverPorts = null;
        serverFlags = null;
        serverNames = null;
        screenState = SCREEN_LOGIN;
    }

    /** Per-frame input of scene 71. */
    public static void update() {
        // The buttons are laid out lazily, here or in draw, whichever runs first after loginRect
        // is null.
        if (LoginScreen.loginRect == null) {
            LoginScreen.layoutButtons();
        }
        if (screenState == SCREEN_SHIFT) {
            int choice = TipDialog.processTip();
            // A choice of 0 is yes; for example, stageServer 1 with three ports reconnects to
            // serverPorts[2][1] under key serverHosts[2][1]. Any other non-negative choice returns
            // to the form. A negative one leaves the dialog open, and the screen stays in SHIFT.
            if (choice == 0 && serverPorts != null && stageServer >= 0 && stageServer < serverPorts[2].length) {
                LoginScreen.areaKey = serverHosts[2][stageServer];
                screenState = SCREEN_WAIT;
                LoginScreen.connect(serverPorts[2][stageServer]);
            } else if (choice >= 0) {
                enterLogin();
            }
            return;
        }
        // An open tip takes all input for the frame, so no button under it reacts.
        if (TipDialog.isVisible()) {
            TipDialog.processTip();
            return;
        }
        // A loginStep of 3 set from outside triggers one automatic enter; it is cleared first so
        // it fires once.
        if (loginStep == ACTION_ENTER) {
            loginStep = 0;
            onMenuAction(ACTION_ENTER);
            return;
        }
        if (screenState == SCREEN_LOGIN) {
            // Labels are polled every frame, which is how typed text reaches the fields.
            String value = ScriptSystem.getLabel(LoginScreen.LABEL_ACCOUNT);
            if (!value.equals("")) {
                accountName = value;
            }
            value = ScriptSystem.getLabel(LoginScreen.LABEL_PASSWORD);
            if (!value.equals("")) {
                nickname = value;
            }
            if (LoginScreen.tapped(LoginScreen.accountRect)) {
                onMenuAction(ACTION_ACCOUNT);
            } else if (LoginScreen.tapped(LoginScreen.passwordRect)) {
                onMenuAction(ACTION_PASSWORD);
            } else if (LoginScreen.tapped(LoginScreen.loginRect)) {
                // As on the channel login menu, an empty account sends nothing.
                if (accountName.equals("")) {
                    TipDialog.showTip(TextLoader.getText(1366, "di_账号", (String[][]) null));
                } else {
                    onMenuAction(ACTION_ENTER);
                }
            } else if (LoginScreen.tapped(LoginScreen.backRect)) {
                onMenuAction(ACTION_BACK);
            }
        } else if (screenState == SCREEN_LOBBY) {
            if (LoginScreen.tapped(LoginScreen.loginRect)) {
                onMenuAction(ACTION_ENTER);
            } else if (LoginScreen.tapped(LoginScreen.backRect)) {
                enterLogin();
            }
        }
    }

    /** Per-frame drawing of scene 71. */
    public static void draw() {
        if (LoginScreen.loginRect == null) {
            LoginScreen.layoutButtons();
        }
        LoginScreen.renderWindow(LoginScreen.backgroundImageId);
        if (screenState == SCREEN_LOGIN || screenState == SCREEN_WAIT) {
            // The password box shows a fixed six asterisks whatever the length, and nothing when
            // empty.
            LoginScreen.drawBox(LoginScreen.accountRect, accountName, 0x102030);
            LoginScreen.drawBox(LoginScreen.passwordRect, nickname.length() == 0 ? "" : "******", 0x102030);
        }
        // In SHIFT only the window and the dialog are drawn; the tip is painted last so it lies
        // over every box.
        if (screenState != SCREEN_SHIFT) {
            LoginScreen.drawBox(LoginScreen.loginRect, screenState == SCREEN_WAIT ? "登陆中..." : "登陆",
                    screenState == SCREEN_WAIT ? 0x555555 : 0x2F7D32);
            LoginScreen.drawBox(LoginScreen.backRect, "X", 0x8B1A1A);
        }
        if (TipDialog.isVisible()) {
            TipDialog.paint();
        }
    }
}
