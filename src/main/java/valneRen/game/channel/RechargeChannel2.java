/*
 * Runs a static login state machine and checks recharge amounts. startRecharge clears account and
 * password, moves to READY and logs out of the settings API. The caller then fills the fields and
 * calls advance on each turn. READY submits once either field is non-empty, IDLE returns to the
 * start scene, and SUBMITTING updates the start screen. On status code 0 this class calls
 * LoginScreen.tryLogin, not checkServer.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.SettingsApi;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;

public class RechargeChannel2 {

    public static final int STATE_IDLE = 0;

    public static final int STATE_READY = 1;

    public static final int STATE_SUBMITTING = 2;

    public static String account, password;

    public static int state = STATE_IDLE;


    /* =======================================================
     * 入口
     * ======================================================= */
    public static void reset() {
        StartScreen.start();
        state = STATE_IDLE;
    }


    /**
     * @param input 输入的金额
     */
    public static void submitAmount(String input) {
        // Numeric amounts above 20000 are rejected. Exactly 20000 is accepted and passed on as the
        // original string.
        if (ScriptUtil.isNumeric(input)) {
            if (ScriptUtil.parseIntSafe(input) > 20000) {
                TipDialog.showTip("输入金额不能超过20000");
            } else {
                SettingsApi.setSession(input);
            }
        } else {
            // Non-numeric input shows an empty tip and nothing is sent.
            TipDialog.showTip("");
        }
        

        
    }

    /**
     * 登录
     */
    public static void startRecharge() {
        account = "";
        password = "";
        state = STATE_READY;
        SettingsApi.logoutSettings();
    }


    /* =======================================================
     * 主流程推进
     * ======================================================= */
    public static void advance() {
        if (state == STATE_READY) {
            if (!"".equals(account) || !"".equals(password)) {
                // State changes first, so the submit runs only once.
                state = STATE_SUBMITTING;
                LoginScreen.setUseToken(false);

                // account fills both the username and the token or nickname, and password fills
                // the session.
                if (ScriptManager.getStatusCode() == 0) {
                    LoginScreen.setUsername(account);
                    LoginScreen.setSession(password);
                    LoginScreen.setAccountToken(account);
                    LoginScreen.tryLogin();
                } else {
                    LoginScreen2.setAccount(account);
                    LoginScreen2.setSessionTag(password);
                    LoginScreen2.setNickname(account);
                    LoginScreen2.onMenuAction(LoginMenu2.ITEM_ENTER);
                }
            }
        } else if (state == STATE_IDLE) {
            SceneManager.setScene(2);
            StartScreen.start();
        } else if (state == STATE_SUBMITTING) {
            StartScreen.update();
        }
    }

    public static void exitChannel() {
        // Leaving the channel only renders the start screen; state is not changed.
        StartScreen.render();
    }

}
