/*
 * Builds passport login URLs, runs blocking fetches through DataStore, and copies an account into
 * both login screens. pollPassportLogin and fetchPassportResponse start a download under one
 * shared key, then check it every 100 ms for up to 20 seconds. The first judges the reply with
 * isLoginOk; the second returns it raw. beginNetworkSetup clears configDone, so the next
 * checkConfigStatus call sets up storage and reports the connection mode; later calls drive the
 * tip dialog.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.PayParams;
import scriptAPI.extAPI.TextWrapper;

import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.Recharge;
import valneRen.game.TipDialog;
import valneRen.GameConfig;

public class PassportLogin {
    static int loginStep;
    static final int MODE_PROXY = 0;
    static final int MODE_DIRECT = 1;
    static final int MODE_AUTO = 2;
    static final String passportKey = "passportcheckload";
    static boolean configDone;
    public static boolean loginResult = false;
    public static int networkState = 0;
    public static String statusText = null;

    public PassportLogin() {
    }

    /**
     * The session is added only when non-empty. Username and password are percent-encoded, while
     * the other values go in as given, and extraParams gets a leading & if it lacks one.
     */
    private static String buildPassportUrl(String session, String username, String password, String channelId, String source, String extraParams, String gameKey, String target) {
        String url;
        if (session != null && !session.equals("")) {
            url = "common/area/list.action?session=" + session + "&";
        } else {
            url = "common/area/list.action?";
        }

        url += "username=" + encodeParam(username);
        url += "&password=" + encodeParam(password);
        url += "&channelId=" + channelId;
        url += "&source=" + source;
        if (extraParams != null) {
            if (!extraParams.startsWith("&")) {
                extraParams = "&" + extraParams;
            }

            url += extraParams;
        }

        url += "&gameKey=" + gameKey;
        url += "&target=" + target;
        return url;
    }

    /**
     * Same encoding as in ChargePanel: UTF-8 bytes, with unreserved ASCII kept and every other
     * byte written as %XX in upper-case hex.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            bytes = value.getBytes();
        }
        String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~') {
                sb.append((char) c);
            } else {
                sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0xF));
            }
        }
        return sb.toString();
    }

    public static void onStart() {
    }

    public static void setNetworkState(int state) {
        networkState = state;
    }

    /**
     * Uses one string for username, token, account and nickname; applyCredentials instead passes
     * token as both the token and the nickname.
     */
    public static void applyAccount(String account) {
        LoginScreen.setUsername(account);
        LoginScreen.setAccountToken(account);
        LoginScreen2.setAccount(account);
        LoginScreen2.setNickname(account);
    }

    public static void applyCredentials(String account, String token) {
        LoginScreen.setUsername(account);
        LoginScreen.setAccountToken(token);
        LoginScreen2.setAccount(account);
        LoginScreen2.setNickname(token);
    }

    /**
     * Client type and version go in as extraParams; the empty session means the URL goes straight
     * from the list action to username.
     */
    public static String buildLoginUrl(String username, String password) {
        String clientParams = "cType=" + GameConfig.getDeviceId() + "&cVersion=" + GameConfig.getClientStatus();
        return buildPassportUrl("", username, password, GameConfig.getAccountKey(), "diwang.sanguo", clientParams, "diwang.sanguo", "1,91");
    }

    public static void onStop() {
    }

    /**
     * Blocks the caller and returns false on timeout, leaving loginResult unchanged. A null path
     * starts no download and only waits for one already under the key.
     */
    public static boolean pollPassportLogin(String path) {

        boolean result = false;
        if (path != null) {
            DataStore.saveFile(passportKey, GameConfig.getBaseUrl() + path, null, GameConfig.getPasswordUrl());
        }

        long startTime = ScriptUtil.getCurrentTime();

        while (ScriptUtil.getCurrentTime() - startTime <= 20000L) {
            if (!DataStore.isMemoryFileReady(passportKey)) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                String response = ScriptUtil.bytesToString(DataStore.getMemoryFileBytes(passportKey));
                loginResult = isLoginOk(response);
                result = loginResult;
                break;
            }
        }

        return result;
    }

    /**
     * Same wait as pollPassportLogin but against Recharge.rubyUrl; returns the raw reply, or null
     * after 20 seconds.
     */
    public static String fetchPassportResponse(String path) {
        String response = null;
        if (path != null) {
            DataStore.saveFile(passportKey, Recharge.rubyUrl + path, null, GameConfig.getPasswordUrl());
        }

        long startTime = ScriptUtil.getCurrentTime();

        while (ScriptUtil.getCurrentTime() - startTime <= 20000L) {
            if (!DataStore.isMemoryFileReady(passportKey)) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                response = ScriptUtil.bytesToString(DataStore.getMemoryFileBytes(passportKey));
                break;
            }
        }

        return response;
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    /**
     * True unless the first backtick field starts with - and parses as negative; "-2`x" gives
     * false and "0`x" gives true.
     */
    public static boolean isLoginOk(String response) {
        String[] parts = TextWrapper.splitText(response, "`");
        return !parts[0].startsWith("-") || ScriptUtil.parseIntSafe(parts[0]) >= 0;
    }

    public static void onDestroy() {
    }

    // The XUCZB channel's hook on the exit screen (SplashScreen): the passport SDK closes, and on
    // Android alone the game ends with it.
    public static void login() {
        onDestroy();
        ScriptUtil.exitGame();
    }

    public static void onMessage(String message) {
    }

    public static int getNetworkState() {
        return networkState;
    }

    /**
     * Clears configDone so that the next checkConfigStatus call runs storage setup; the progress
     * tip is shown, then hidden and made inactive.
     */
    static void beginNetworkSetup() {
        configDone = false;
        loginStep = 2;
        TipDialog.showTipAndActivate("正在为你适配网络，请稍候...");
        TipDialog.setTipVisible(false);
        TipDialog.setActive(false);
    }

    static void checkConfigStatus() {
        if (!configDone) {
            // Mode -1 gives an empty message, 0 the proxy message, and any other value the
            // direct-connection message, matching MODE_PROXY and MODE_DIRECT.
            int mode = DataStore.initStorage(GameConfig.getPasswordUrl());
            String message;
            if (mode == -1) {
                message = "";
            } else if (mode == 0) {
                message = "配置成功，连接方式：代理！";
            } else {
                message = "配置成功，连接方式：直连！";
            }

            TipDialog.showTip(message);
            TipDialog.setTipVisible(false);
            TipDialog.setActive(false);
            configDone = true;
        } else {
            // After setup, each call advances the tip, and onStop runs once processTip returns 0.
            if (TipDialog.processTip() == 0) {
                onStop();
            }
        }

    }

    static void drawPassport() {
        TipDialog.paint();
    }

    public static void validatePay() {
        PayParams.validate();
    }
}
