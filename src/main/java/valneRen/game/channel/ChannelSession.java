/*
 * Holds channel session values (account, token, session id) and two flags, mode and ready, which
 * use the ON/OFF constants. The login callbacks do nothing. refreshStatus is the only method here
 * that changes ready.
 */
package valneRen.game.channel;

import valneRen.game.LoginScreen2;
import valneRen.game.ScriptManager;

public class ChannelSession {

    static final int STATE_OFF = 0;

    static final int STATE_ON = 1;

    private static String account, token, sessionId;

    private static int mode = STATE_ON;

    public static int ready = STATE_OFF;


    public static int getMode() {
        return mode;
    }

    public static void setMode(int value) {
        mode = value;
    }


    public static void setAccount(String value) {
        account = value;
    }

    private static boolean isBlank(Object obj) {
        // Counts null, the literal text "null", and whitespace-only text as blank.
        return obj == null || "null".equals(obj) || obj.toString().trim().length() == 0;
    }


    public static String getAccount() {
        return account;
    }


    public static void setToken(String value) {
        token = value;
    }


    public static String getToken() {
        return token;
    }


    public static void setSessionId(String value) {
        sessionId = value;
    }


    public static String getSessionId() {
        return sessionId;
    }


    public static void showNickname(String value) {
        LoginScreen2.setAccount(value);
        LoginScreen2.setNickname(value);
    }


    public static void onLoginSuccess() {
    }


    public static void onLoginFailed() {
    }


    public static void onLogout() {
    }


    public static void onInit() {
    }


    public static int refreshStatus() {
        // Setting either account or token is enough to make ready ON, while mode is forced ON only
        // when the status code is 1. Nothing in this class sets ready back to OFF.
        if (account != null || token != null) {
            if (ScriptManager.getStatusCode() == 1)
                mode = STATE_ON;

            ready = STATE_ON;
        }
        return ready;
    }
}
