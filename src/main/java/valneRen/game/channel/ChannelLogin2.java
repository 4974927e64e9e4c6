/*
 * Drives a channel login through Rx360API as a polled state machine, and also forwards recharge
 * requests and role or event reports to that API. The public state holds 0 (idle), 1 (logging in)
 * or 2 (ready). startLogin clears sessionId and enters state 1. Each processState call then checks
 * sessionId and either fails back to idle or hands the session to LoginScreen or LoginScreen2,
 * chosen by ScriptManager's status code. baseUrl must be set through setBaseUrl before recharge
 * will call the payment API.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.Rx360API;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.Recharge;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;

public class ChannelLogin2 {
    public static final int stateIdle = 0;
    public static final int stateLoggingIn = 1;
    /**
     * Private, so outside code sees this state only as the literal 2 in the public state field.
     */
    private static final int stateReady = 2;
    private static String baseUrl = null;
    public static int state = 0;
    private static String userId = "";
    /**
     * Built once when the class loads, from the first configured server URL.
     */
    private static String validateUrl = GameConfig.serverUrls[0] + "system/user/validate.action";
    public static String sessionId = "";

    /**
     * Restarts the start screen and drops back to idle, whatever state the login was in.
     */
    public static void reset() {
        StartScreen.start();
        state = 0;
    }

    public static void setUserId(String str) {
        userId = str;
    }

    /**
     * Checks the base URL first, then the amount, so a bad URL clears Recharge.rubyUrl even when
     * the amount is valid; "100" pays 100, while "10a" only shows a tip.
     */
    public static void recharge(String str, String str2) {
        if (!hasValidUrl()) {
            TipDialog.showTip("充值地址异常，请重试");
            Recharge.rubyUrl = null;
        } else if (!ScriptUtil.isNumeric(str2)) {
            TipDialog.showTip("充值黄金数必须为数字");
        } else {
            Rx360API.pay(validateUrl, str, userId, Role.getName(), sessionId, ScriptUtil.parseIntSafe(str2));
        }
    }

    public static void reportEvent(String str, String str2, String str3) {
        Rx360API.setGameServerMsg(str, str2, str3);
    }

    /**
     * The role type sent is 1 only when the text for i5 equals text 330; an empty or missing
     * lookup sends a default title with type 2, and an empty str5 is replaced by a placeholder.
     */
    public static void reportRoleInfo(String str, String str2, String str3, String str4, int i, int i2, int i3, int i4, long j, String str5, int i5) {
        int i6;
        String lookupText = ScriptState.lookupText(i5);
        if (lookupText == null || "".equals(lookupText)) {
            lookupText = "国民";
            i6 = 2;
        } else {
            i6 = lookupText.equals(TextLoader.getText(330, "di_国王", (String[][]) null)) ? 1 : 2;
        }
        Rx360API.uploadRoleInfo(str, str2, str3, str4, i, i2, i3, i4, j, (str5 == null || "".equals(str5)) ? "无" : str5, i6, lookupText);
    }

    /**
     * sessionId is cleared before entering state 1, so processState cannot pick up a session left
     * from an earlier login.
     */
    public static void startLogin() {
        sessionId = "";
        state = 1;
        Rx360API.login();
    }

    public static void setBaseUrl(String str) {
        baseUrl = str;
    }

    public static void processState() {
        if (state == 1) {
            // sessionId stays empty until a login result arrives
            if ("".equals(sessionId)) {
                return;
            }
            // The literal strings "null" and "-1" mean the login failed, not that a session was
            // issued.
            if ("null".equals(sessionId) || "-1".equals(sessionId)) {
                state = 0;
                TipDialog.showTip("登录失败");
                return;
            }
            // Set before the hand-off, so later calls run StartScreen.update instead of repeating
            // the login.
            state = 2;
            LoginScreen.setUseToken(false);
            // Status code 0 sends the session to LoginScreen as username, token and session; any
            // other code passes it to LoginScreen2 and fires menu action 3.
            if (ScriptManager.getStatusCode() == 0) {
                LoginScreen.setUsername(sessionId);
                LoginScreen.setAccountToken(sessionId);
                LoginScreen.setSession(sessionId);
                LoginScreen.checkServer();
            } else {
                LoginScreen2.setAccount(sessionId);
                LoginScreen2.setNickname(sessionId);
                LoginScreen2.setSessionTag(sessionId);
                LoginScreen2.onMenuAction(3);
            }
        } else if (state == 0) {
            // While idle with status code 0, this switches to scene 2 and restarts the start
            // screen on every call.
            if (ScriptManager.getStatusCode() == 0) {
                SceneManager.setScene(2);
                StartScreen.start();
            }
        } else if (state == 2) {
            StartScreen.update();
        } else {
            // Any value other than 0, 1 or 2 is reset to idle.
            state = 0;
        }
    }

    public static void showNotice() {
        StartScreen.render();
    }

    public static void logout() {
        Rx360API.logout();
    }

    public static boolean hasValidUrl() {
        return baseUrl != null && !"".equals(baseUrl) && baseUrl.startsWith("http");
    }

    public static String getBaseUrl() {
        return baseUrl;
    }
}
