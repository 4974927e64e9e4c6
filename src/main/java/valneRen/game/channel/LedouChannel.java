/*
 * Runs the same kind of static login state machine as the other channel classes, with a third
 * field, sessionId. startLogin clears all three fields, moves to READY and dismisses the
 * messenger. Each advance then submits once any field is non-empty, returns to the start scene
 * from IDLE, updates the start screen while SUBMITTING, and resets any other state to IDLE.
 */
package valneRen.game.channel;

import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.Recharge;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import scriptAPI.extAPI.ScriptMessenger;

public class LedouChannel {
    
    public static final int STATE_IDLE = 0;
    
    public static final int STATE_READY = 1;
    
    public static final int STATE_SUBMITTING = 2;
    
    /**
     * The channel fills these before calling advance. password goes into the username slot,
     * userName into the account token or nickname, and sessionId into the session.
     */
    public static String userName, password, sessionId;
    
    public static int state = STATE_IDLE;
    
    
    
    /* =======================================================
     * 入口
     * ======================================================= */
    public static void reset() {
        StartScreen.start ();
        state = STATE_IDLE;
    }

    public static void startLogin () {
        System.out.println ( "ledou调出登录地址....." );
        userName = "";
        password = "";
        sessionId = "";
        state = STATE_READY;
        ScriptMessenger.dismiss();
    }
    
    
    /* =======================================================
     * 主流程推进
     * ======================================================= */
    public static void advance() {
        if (state == STATE_READY) {
            // Any one of the three fields being non-empty triggers the submit. A null field also
            // counts, since "".equals(null) is false.
            if (!"".equals(userName) || !"".equals(password) || !"".equals(sessionId) ) {
                // State changes first, so the submit runs only once.
                state = STATE_SUBMITTING;
                LoginScreen.setUseToken(false);
                
                if (ScriptManager.getStatusCode() == 0) {
                    LoginScreen.setUsername(password);
                    LoginScreen.setSession(sessionId);
                    LoginScreen.setAccountToken(userName);
                    LoginScreen.checkServer();
                } else {
                    LoginScreen2.setAccount(password);
                    LoginScreen2.setSessionTag(sessionId);
                    LoginScreen2.setNickname(userName);
                    LoginScreen2.onMenuAction(LoginMenu2.ITEM_ENTER);
                }
            }
        } else if (state == STATE_IDLE) {
            SceneManager.setScene(2);
            StartScreen.start ();
        } else if (state == STATE_SUBMITTING) {
            StartScreen.update();
        } else {
        	// An unknown state value falls back to IDLE, so the next call returns to the start
        	// scene.
        	state = STATE_IDLE;
        }
    }

    public static void startRecharge () {
        // Shows Recharge.order as a toast.
        ScriptMessenger.showToast(Recharge.order);
    }

    public static void exitChannel () {
        StartScreen.render ();
    }
}
