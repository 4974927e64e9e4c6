/*
 * Runs an SDK login as a state machine polled through update, with network configuration done
 * before any credentials are used. beginLogin clears account and token, stops music and moves to
 * ready. In ready, a storage mode of 0 first diverts to done. There, checkNetworkConfig sets up
 * storage once, shows a tip and returns to ready when the tip finishes. After that, an empty
 * account and token send the flow back to idle; otherwise they go to one of two login screens and
 * the flow moves to logging in.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.extAPI.MusicController;

import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.Recharge;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;

public class SdkLoginFlow {

	public static final int STATE_IDLE = 0;
	public static final int STATE_LOGIN_READY = 1;
	public static final int STATE_LOGGING_IN = 2;
	public static final int STATE_DONE = 3;
	public static int loginState = STATE_IDLE;

	public static void resetLogin() {
		StartScreen.start();

		loginState = STATE_IDLE;
	}

	public static String account;
	public static String token;

	public static void beginLogin() {
		account = "";
		token = "";
		loginState = STATE_LOGIN_READY;
		MusicController.stop();
	}

	public static void update() {
		if (loginState == STATE_LOGIN_READY) {
			if (DataStore.getMode() == 0) {
				startNetworkConfig();
			} else if ("".equals(account) && "".equals(token)) {
				loginState = STATE_IDLE;
			} else {
				loginState = STATE_LOGGING_IN;
				LoginScreen.setUseToken(false);
				if (ScriptManager.getStatusCode() == 0) {
					LoginScreen.setUsername(account);
					LoginScreen.setSession(token);
					LoginScreen.setAccountToken(token);
					LoginScreen.checkServer();
					
				} else {
					LoginScreen2.setAccount(account);
					LoginScreen2.setSessionTag(token);
					LoginScreen2.setNickname(token);
					LoginScreen2.onMenuAction(3);
				}
			}
		} else if (loginState == STATE_IDLE) {
			if (ScriptManager.getStatusCode() == 0) {
				SceneManager.setScene(2);
				StartScreen.start();
			} else {
				LoginScreen2.enterLogin();
			}
		} else if (loginState == STATE_DONE) {
			checkNetworkConfig();
		} else if (loginState == STATE_LOGGING_IN) {
			StartScreen.update();
		} else {
			// Any unknown state falls back to idle.
			loginState = STATE_IDLE;
		}
	}

	/**
	 * Plays the file named by the current Recharge.order through MusicController.
	 */
	public static void playOrderMusic() {
		MusicController.playFile(Recharge.order);
	}

	static boolean configChecked = false;

	static void startNetworkConfig() {
		configChecked = false;
		TipDialog.showTipAndActivate("正在为你适配网络，请稍候...");
		loginState = STATE_DONE;
		TipDialog.setActive(false);
	}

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

	public static void showLoginScreen() {
		StartScreen.render();
	}

}
