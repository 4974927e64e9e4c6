/*
 * Sends a signed username/password login through DataStore and polls for the reply. login stores
 * the credentials and builds the query: URL-encoded username and password, the current time, and a
 * lowercase MD5 of username, password, time and salt. The request is written with
 * DataStore.saveFile, and the caller must keep calling pollLoginResult until the memory file is
 * ready. The reply is read as &-separated text. Status 0 with a value sets the session and calls
 * LoginScreen.checkServer; every other outcome shows a tip.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.TipDialog;

public class ClientLogin {

    static final String EMPTY = "";
    public static String username, password;
    static String SIGN_SALT = "";
    static String LOGIN_URL = "http://login.example:8080/gameapi/client/clientlogin.php?";


    /**
     * 解析登录结果，status=0 时返回其中的值
     */
    public static String parseLoginResult(String data) {
        if (getParam(data, "status=").equals("0")) {
            String u = getParam(data, EMPTY);
            if (u != null) {
                ScriptUtil.print("" + u);
                return u;
            }
        }
        return null;
    }


    /**
     * 检查登录请求的返回结果
     */
    public static void pollLoginResult() {
        if (DataStore.isMemoryFileReady(EMPTY)) {
            // Hides the waiting tip as soon as a reply arrives, before the reply is checked.
            TipDialog.setTipVisible(false);

            String result = ScriptUtil.bytesToString(DataStore.getMemoryFileBytes(EMPTY));
            ScriptUtil.print("接收返回的结果result=" + result);
            // An empty reply, a status other than 0, or an empty value each end in a tip instead
            // of a login.
            if (result != null && !"".equals(result)) {
                if (getParam(result, "status=").equals("0")) {
                    String username = getParam(result, EMPTY);
                    if (username != null && !"".equals(username)) {

                        LoginScreen.setUseToken(false);
                        LoginScreen.setSession(username);
                        LoginScreen.checkServer();
                    } else
                        TipDialog.showTip(EMPTY);
                } else
                    TipDialog.showTip(EMPTY);
            } else
                TipDialog.showTip(EMPTY);

        }
    }


    public static void login(String un, String pwd) {
        username = un;
        password = pwd;

        sendLoginRequest(un, pwd);

    }


    public static void fillAccount() {
        LoginScreen.setUsername(username);
        LoginScreen.setAccountToken(password);
    }


    static void sendLoginRequest(String username, String pwd) {
        long time = SceneManager.getTimeMillis();

        String params = "username=" + ScriptUtil.urlEncode(username) + "&password=" + ScriptUtil.urlEncode(pwd)
                + "&time=" + time + "&sign=" + ScriptUtil.md5(username + pwd + time + SIGN_SALT).toLowerCase();

        ScriptUtil.print("info=" + LOGIN_URL + "username=" + username);

        if (params != null) {
            TipDialog.setTipVisible(false);
            TipDialog.setTipText(EMPTY);
            // The timeout allows 30000 for each server URL plus one more; for example, 3 URLs give
            // 120000.
            TipDialog.setTimeout((GameConfig.serverUrls.length + 1) * 30000);
            DataStore.saveFile(EMPTY, LOGIN_URL + params, null, GameConfig.getPasswordUrl());
        }
    }


    /**
     * 从以 & 分隔的参数串中取出 name 之后的值
     */
    private static String getParam(String url, String name) {
        // Null inputs return the empty constant.
        if (url == null || name == null)
            return EMPTY;

        String value = EMPTY;
        String str = url;
        // A trailing & makes the last pair a segment too. The method returns what follows name in
        // the first segment that contains it, so "a=1&status=0" with "status=" gives "0". If
        // nothing matches, value is left as the last segment examined.
        str = str + "&";
        while (str.indexOf("&") > -1) {
            value = str.substring(0, str.indexOf("&"));
            if (value.indexOf(name) > -1) {
                value = value.substring(value.indexOf(name) + name.length());
                break;
            }
            str = str.substring(str.indexOf("&") + 1);
        }

        return value;
    }

}
