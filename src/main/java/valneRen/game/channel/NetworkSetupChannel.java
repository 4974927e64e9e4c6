/*
 * Runs the network setup and login hand-off as a state machine that processState advances once per
 * call. STATE_CONFIG first initialises storage and shows the connection result, then waits for the
 * tip to close before moving to STATE_READY. READY waits until firstLine or secondLine is filled,
 * then passes the three lines to LoginScreen or LoginScreen2 and moves to STATE_PENDING, where the
 * start screen updates. STATE_RESET clears role data and credentials, sends packet 4133 and
 * returns to scene 4 in STATE_IDLE. handleServerMessage accepts only backtick-separated
 * "code`body" messages.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.extAPI.TextWrapper;
import scriptAPI.extAPI.WebBridge;

import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;
import valneRen.net.PacketBuffer;

public class NetworkSetupChannel {

    // 常量
    public final static int STATE_IDLE = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_PENDING = 2;
    public final static int STATE_CONFIG = 3;
    public final static int STATE_RESET = 4;
    public final static int STATE_DONE = 5;

    // 静态变量
    public static int state = STATE_IDLE;
    /**
     * Splits checkConfigResult into two phases: the first call runs storage setup, and later calls
     * wait for the tip to close.
     */
    static boolean configured;
    /**
     * These three lines are the login name, session and third value handed over in STATE_READY.
     */
    public static String firstLine;
    public static String secondLine;
    public static String thirdLine;
    public static String url;

    public static void resetState() {
        StartScreen.start();
        state = STATE_IDLE;
    }

    public static void setUrl(String s) {
        url = s;
    }

    public static void onCredentials(String username, String token) {
    }

    public static void initState() {
        firstLine = "";
        secondLine = "";
        // State 1 is STATE_READY. thirdLine is not cleared here.
        state = 1;
    }

    /**
     * Only a two-part message with code "0" passes its body to WebBridge.setUrl; for example,
     * "0`abc" sets "abc". Null input, a different part count or any other code shows a tip
     * instead.
     */
    public static void handleServerMessage(String message) {
        String code = null;
        String body = null;
        if (message != null) {
            String[] parts = TextWrapper.splitText(message, "`");
            int partsCount = parts == null ? 0 : parts.length;
            if (partsCount == 2) {
                code = parts[0];
                body = parts[1];
                if ("0".equals(code)) {
                    WebBridge.setUrl(body);
                    return;
                }
            }
        }
        TipDialog.showTip("");
    }

    public static void processState() {
        if (state == STATE_READY) {
            // The hand-off waits on the first two lines only, and thirdLine may still be empty
            // when it is passed on.
            if (!"".equals(firstLine) || !"".equals(secondLine)) {
                state = STATE_PENDING;
                LoginScreen.setUseToken(false);

                // Status code 0 sends the login through LoginScreen and a server check. Any other
                // code fills LoginScreen2 and triggers its menu action 3.
                if (ScriptManager.getStatusCode() == 0) {
                    LoginScreen.setUsername(firstLine);
                    LoginScreen.setSession(secondLine);
                    LoginScreen.setAccountToken(thirdLine);
                    LoginScreen.checkServer();
                } else {
                    LoginScreen2.setAccount(firstLine);
                    LoginScreen2.setSessionTag(secondLine);
                    LoginScreen2.setNickname(thirdLine);
                    LoginScreen2.onMenuAction(3);
                }
            }
        } else if (state == STATE_IDLE) {
            // This branch runs on every call while idle, so the scene and start screen are set up
            // again each time.
            SceneManager.setScene(2);
            SceneManager.setLastScene(2);
            Role.destroyAllData();
            StartScreen.start();
        } else if (state == STATE_CONFIG) {
            checkConfigResult();
        } else if (state == STATE_PENDING) {
            StartScreen.update();
        } else if (state == STATE_DONE) {
        } else if (state == STATE_RESET) {

            TipDialog.showTipDefault("");
            Role.destroyAllData();
            ScriptState.setMaxTeam(0);
            secondLine = "";
            thirdLine = "";
            firstLine = "";
            state = STATE_IDLE;
            // Packet 4133 is sent with an empty body before the switch to scene 4.
            PacketBuffer.addPacket((short) 4133, new byte[0]);
            SceneManager.setLastScene(4);
            SceneManager.setScene(4);
            LoginScreen.clearState();
            LoginScreen.clearPages();

        }
    }

    /**
     * Clearing configured makes the next STATE_CONFIG pass run storage setup before it waits on
     * the tip.
     */
    static void startConfiguration() {
        configured = false;
        state = STATE_CONFIG;
        TipDialog.showTipAndActivate("正在为你适配网络，请稍候...");
        TipDialog.setActive(false);
    }

    static void checkConfigResult() {
        if (!configured) {
            int ret = DataStore.initStorage(GameConfig.getPasswordUrl());
            String message = "";
            // A result of -1 shows no connection mode, 0 reports a proxy connection and any other
            // value reports a direct one.
            if (ret == -1) {
                message = "";
            } else if (ret == 0) {
                message = "配置成功，连接方式：代理！";
            } else {
                message = "配置成功，连接方式：直连！";
            }
            TipDialog.showTip(message);
            TipDialog.setActive(false);
            configured = true;
        } else {
            int result = TipDialog.processTip();
            // Moves to STATE_READY only when processTip returns 0. Any other value keeps the tip
            // open for another pass.
            if (result == 0) {
                state = STATE_READY;
            }
        }
    }

    public static void showGamePanel() {
        StartScreen.render();
    }

    public static void onClose() {

    }

    /**
     * The URL is valid only when it is non-null, non-empty and starts with "http", which also
     * accepts "https".
     */
    public static boolean isUrlValid() {
        return !(url == null || "".equals(url) || !url.startsWith("http"));
    }

    public static boolean isWebAvailable() {
        return WebBridge.available;
    }

    public static void openWeb() {
        WebBridge.open();
    }

    public static void startWebSession() {
        WebBridge.start();
    }

    public static void stopWebSession() {
        WebBridge.stop();
    }
}
