/*
 * Tracks a passport login through loginState. beginNetworkSetup moves to adapt and shows a waiting
 * tip. checkNetworkConfig sets up storage once and shows the result, and when that tip finishes,
 * startPassportLogin requests a uid and moves to the passport state. checkLoginResult then moves
 * to logged in either when the tip finishes or when RenrenAPI returns a uid. Only in the uid case
 * does it pass the uid and session id to LoginScreen. The recharge methods only store a setting
 * and the order text.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.extAPI.RenrenAPI;

import valneRen.GameConfig;
import valneRen.game.LoginScreen;
import valneRen.game.TipDialog;

public class Renren {
	static int loginState = 0;
	static final int STATUS_INIT = 0;
	static final int STATUS_ADAPT = 1;
	static final int STATUS_PASSPORT = 2;
	static final int STATUS_LOGGED_IN = 3;
	static boolean configDone = false;

	static void beginNetworkSetup() {
		configDone = false;
		loginState = STATUS_ADAPT;
		TipDialog.showTipAndActivate("正在为你适配网络，请稍候...");
		TipDialog.setTipVisible(false);
		TipDialog.setActive(false);
	}

	static void checkNetworkConfig() {
		if (!configDone) {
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
			TipDialog.setTipVisible(false);
			TipDialog.setActive(false);
			configDone = true;
			return;
		}
		if (TipDialog.processTip() == 0) {
			startPassportLogin();
		}
	}

	static void refreshLogin() {
		TipDialog.paint();
	}

	static void startPassportLogin() {
		loginState = STATUS_PASSPORT;
		RenrenAPI.reqUID();
		TipDialog.showTipAndActivate("通行证登入，请稍候...");
		TipDialog.setPromptShown(false);
		TipDialog.setActive(false);
		TipDialog.setTipVisible(false);
	}

	public static void drawLogin() {
	}

	public static void drawRecharge() {
	}

	/**
	 * The tip is checked first: when processTip returns 0, the method returns before reading the
	 * uid, so LoginScreen is left unfilled on that path.
	 */
	static void checkLoginResult() {
		if (TipDialog.processTip() == 0) {
			loginState = STATUS_LOGGED_IN;
			return;
		}
		String uid = RenrenAPI.getUID();
		if (uid != null) {
			loginState = STATUS_LOGGED_IN;
			LoginScreen.setUseToken(false);
			LoginScreen.setUsername(uid);
			LoginScreen.setAccountToken(RenrenAPI.getSessionId());
			LoginScreen.checkServer();
		}
	}

	static void refreshRecharge() {
		TipDialog.paint();
	}

	public static void initLogin() {
	}

	public static final int RECHARGESTATUS_RECHARGEORDER = 0;
	public static final int RECHARGESTATUS_GOTOPAY = 1;
	static int rechargeSetting;

	public static void initRecharge(int setting) {
		rechargeSetting = setting;
	}

	public static void login() {
	}

	public static void runLogin() {
	}

	public static int runRecharge() {
		return -1;
	}

	static String order;

	public static void setOrder(String text) {
		order = text;
	}
}
