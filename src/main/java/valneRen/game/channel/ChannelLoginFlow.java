/*
 * Drives a channel login as a state machine that update dispatches on through loginState. Idle
 * keeps reshowing the start scene. beginLogin clears the credentials, resets the SDK and moves to
 * ready. Once userName, userId or userPassword is filled in from outside, update hands them to one
 * of two login screens and moves to logging in, where the start screen is updated.
 * startNetworkConfig moves to done, where checkNetworkConfig sets up storage once, shows the
 * result and then returns to ready.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.extAPI.ChannelSdk;

import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;

public class ChannelLoginFlow {

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOGIN_READY = 1;
	public static final int STATE_LOGGING_IN = 2;
	public static final int STATE_DONE = 3;
	public static int loginState = STATE_IDLE;
	public static String extraInfo = "";

	public static void resetLogin() {
		StartScreen.start();
		loginState = STATE_IDLE;
	}

	public static String userName;
	public static int userId;
	public static String userPassword;

	public static void beginLogin() {
		userName = "";
		userId = 0;
		userPassword = "";
		loginState = STATE_LOGIN_READY;
		ChannelSdk.reset();
	}

	public static void update() {
		if (loginState == STATE_LOGIN_READY) {
			// While all three fields still hold the empty values that beginLogin set, the flow
			// waits in ready. Moving to logging in first means the credentials are submitted only
			// once.
			if (!"".equals(userName) || userId != 0
					|| !"".equals(userPassword)) {
				loginState = STATE_LOGGING_IN;
				LoginScreen.setUseToken(false);
				// Status code 0 fills LoginScreen, with the id as the session and the password as
				// the account token. Any other code fills LoginScreen2 and triggers its menu
				// action 3.
				if (ScriptManager.getStatusCode() == 0) {
					LoginScreen.setUsername(userName);
					LoginScreen.setSession(String.valueOf(userId));
					LoginScreen.setAccountToken(userPassword);
					LoginScreen.checkServer();
					
					System.out.println("the end--");
					
				} else {
					LoginScreen2.setAccount(userName);
					LoginScreen2.setSessionTag(String.valueOf(userId));
					LoginScreen2.setNickname(userPassword);
					LoginScreen2.onMenuAction(3);
				}
			}
		} else if (loginState == STATE_IDLE) {
			SceneManager.setScene(2);
			StartScreen.start();
		} else if (loginState == STATE_DONE) {

			checkNetworkConfig();
		} else if (loginState == STATE_LOGGING_IN) {
			StartScreen.update();
		}
	}

	static boolean configChecked = false;

	static void startNetworkConfig() {
		configChecked = false;
		loginState = STATE_DONE;
		TipDialog.showTipAndActivate("正在为你适配网络，请稍候...");
		TipDialog.setActive(false);
	}

	/**
	 * On the first call it runs initStorage and maps the mode to a tip: -1 means failure with
	 * direct connection, 0 means proxy, and anything else means direct. It then returns, so the
	 * tip is shown before polling begins. Later calls go back to ready once processTip returns 0.
	 */
	static void checkNetworkConfig() {
		if (!configChecked) {
			int mode = DataStore.initStorage(GameConfig.getPasswordUrl());
			String tipText;
			if (mode == -1) {
				tipText = "配置失败，默认使用连接方式：直连！";
			} else if (mode == 0) {
				tipText = "配置成功，连接方式：代理！";
			} else {
				tipText = "配置成功，连接方式：直连！";
			}
			TipDialog.showTip(tipText);
			TipDialog.setActive(false);
			configChecked = true;
			return;
		}
		if (TipDialog.processTip() == 0) {
			loginState = STATE_LOGIN_READY;
		}
	}

	public static void stopChannelLogin() {
		ChannelSdk.stopSdk();
	}

	public static void cancelChannelLogin() {
		ChannelSdk.cancelSdk();
	}

	public static void showLoginScreen() {
		StartScreen.render();
	}

	public static void pauseChannelLogin() {
		ChannelSdk.pauseSdk();
	}

	public static void resumeChannelLogin() {
		ChannelSdk.resumeSdk();
	}
}
