/*
 * Runs a channel login as a small state machine kept in static fields. beginLogin clears the
 * credentials, cancels any recharge and moves to READY. The channel then fills username or
 * password, and each later advance call acts on state: READY submits the credentials once, IDLE
 * returns to the start scene, SUBMITTING updates the start screen, and CONFIGURING runs the
 * network-adaptation tip. startConfig must come before finishConfig, which needs two advance
 * calls. The first sets up storage and shows the result; a later call returns to READY once the
 * tip is closed.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.RechargeApi;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;

public class ChannelLogin {

    /**
     * Values of state; advance chooses its branch by comparing against them.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_SUBMITTING = 2;
    public static final int STATE_CONFIGURING = 3;

    /**
     * beginLogin sets both to empty strings, and READY waits until at least one of them changes.
     */
    public static String username, password;
    public static int state = STATE_IDLE;
    /**
     * False means storage setup has not yet run in this configuration pass; true means
     * finishConfig is waiting for the tip to close.
     */
    static boolean configured;


    /* =======================================================
     * 入口
     * ======================================================= */
    public static void reset() {
        StartScreen.start();
        state = STATE_IDLE;
    }

    public static void charge(String id, String price) {
        RechargeApi.startRecharge(id, ScriptUtil.parseIntSafe(price));
    }

    public static void beginLogin() {
        username = "";
        password = "";
        state = STATE_READY;
        RechargeApi.cancelRecharge();
    }

    /* =======================================================
     * 主流程推进
     * ======================================================= */
    public static void advance() {
        if (state == STATE_READY) {
            // One non-empty field is enough to submit. A null field also passes, because
            // "".equals(null) is false.
            if (!"".equals(username) || !"".equals(password)) {
                // State changes before the submit, so later advance calls fall into the SUBMITTING
                // branch and the submit runs only once.
                state = STATE_SUBMITTING;
                LoginScreen.setUseToken(false);

                // Status code 0 routes to LoginScreen and any other code to LoginScreen2. Both
                // paths pass password as the session and also as the token or nickname.
                if (ScriptManager.getStatusCode() == 0) {
                    LoginScreen.setUsername(username);
                    LoginScreen.setSession(password);
                    LoginScreen.setAccountToken(password);
                    LoginScreen.checkServer();
                } else {
                    LoginScreen2.setAccount(username);
                    LoginScreen2.setSessionTag(password);
                    LoginScreen2.setNickname(password);
                    // 3 is the same value as LoginMenu2.ITEM_ENTER.
                    LoginScreen2.onMenuAction(3);
                }
            }
        } else if (state == STATE_IDLE) {
            SceneManager.setScene(2);
            StartScreen.start();
        } else if (state == STATE_CONFIGURING) {
            finishConfig();
        } else if (state == STATE_SUBMITTING) {
            StartScreen.update();
        }
    }

    /* =======================================================
     * 网络适配提示流程
     * ======================================================= */
    static void startConfig() {
        configured = false;
        state = STATE_CONFIGURING;
        TipDialog.setTipText("正在为你适配网络，请稍候...");
        TipDialog.setActive(false);
    }

    static void finishConfig() {
        if (!configured) {
            // The result picks the tip: -1 shows an empty tip, 0 shows the proxy message, and any
            // other value shows the direct-connection message.
            int mode = DataStore.initStorage(GameConfig.getPasswordUrl());
            TipDialog.showTip(
                    mode == -1 ?
                            "" :
                            mode == 0 ?
                                    "配置成功，连接方式：代理！" :
                                    "配置成功，连接方式：直连！");
            TipDialog.setActive(false);
            configured = true;
        } else if (TipDialog.processTip() == 0) {
            state = STATE_READY;
        }
    }

    public static void returnToMenu() {
        StartScreen.render();
    }

    public static void exitChannel() {
        RechargeApi.finishRecharge();
    }

}
