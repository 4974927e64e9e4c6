/*
 * Runs a channel login as a state machine that runLogin dispatches on through status. login clears
 * token and moves to run-login, which waits for a non-empty token. If DataStore's mode is still 0,
 * it switches to http-config. There, checkNetworkConfig sets up storage once, shows the result tip
 * and returns to run-login when the tip finishes. Once storage is set up, the token is passed as
 * username, session and account token to one of two login screens chosen by ScriptManager's status
 * code. pay checks the token and Recharge.rubyUrl, then records the pay URL and the amount.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;

import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.Recharge;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;

// 接入渠道方
public class Rxbaoruan {
	public Rxbaoruan() {
	}

	public static final int STATUS_INIT = 0; // 登录初始化
	public static final int STATUS_RUNLOGIN = 1; // 登录验证
	public static final int STATUS_MAINMENU = 2; // 进入主界面
	public static final int STATUS_HTTPCONFIG = 3;
	public static int status = STATUS_INIT;
	public static String token;

	static boolean configDone = false;

	static void beginNetworkSetup() {
		configDone = false;
		status = STATUS_HTTPCONFIG;
		TipDialog.showTipAndActivate("正在为你适配网络，请稍候...");
		TipDialog.setActive(false);
	}

	static void checkNetworkConfig() {
		if (!configDone) {
			System.out.println(GameConfig.getPasswordUrl());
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
			configDone = true;
			return;
		}
		if (TipDialog.processTip() == 0) {
			status = STATUS_RUNLOGIN;
		}
	}

	public static void drawLogin() {
		StartScreen.render();
	}

	public static void initLogin() {
		StartScreen.start();
		status = STATUS_INIT;
	}

	public static void login() {
		token = "";
		status = STATUS_RUNLOGIN;
	}

	private static final String MAKE_URL_PATH = "/rxbaoruan/charge/makeurl.action?";
	private static final String PAY_PATH = "/rxbaoruan/charge/pay.action?";

	private static String payUrl;
	private static String payOrder;

	public static void pay(String orderId, String rmb) {
		if (token == null || token.equals("")) {
			TipDialog.showTipWithType("登录token失效，请重新登录！", 1);
			return;
		}
		if (Recharge.rubyUrl == null || Recharge.rubyUrl.equals("")
				|| Recharge.rubyUrl.equals("-1")) {
			TipDialog.showTipWithType("服务器地址无效！", 1);
			return;
		}
		// For example, rubyUrl R and orderId 7 give R followed by
		// /rxbaoruan/charge/pay.action?orderId=7. The amount is kept separately in payOrder.
		payUrl = Recharge.rubyUrl + PAY_PATH + "orderId=" + orderId;
		payOrder = rmb;

	}

	/**
	 * The response must have two parts split on a backtick, otherwise an error tip is shown. If
	 * the first part starts with "-" and parses below zero, the second part is shown as the tip;
	 * for example, "-2`msg" shows msg.
	 */
	public static void reqRubyResult(String url) {
		String[] pair = TextWrapper.splitText(url, "`");
		if (pair.length != 2) {
			TipDialog.showTipWithType("正在获取充值地址异常，请稍后重试！", 1);
			return;
		}
		if (pair[0].startsWith("-")) {
			if (ScriptUtil.parseIntSafe(pair[0]) < 0) {
				TipDialog.showTip(pair[1]);
				return;
			}
		}
	}

	public static void runLogin() {
		if (status == STATUS_RUNLOGIN) {
			// token is a public field that login() leaves empty, so this branch waits each frame
			// until it is filled in.
			if (!"".equals(token) || !"".equals(token)) {
				if (DataStore.getMode() == 0) {
					beginNetworkSetup();
				} else {
					status = STATUS_MAINMENU;
					LoginScreen.setUseToken(false);
					if (ScriptManager.getStatusCode() == 0) {
						LoginScreen.setUsername(token);
						LoginScreen.setSession(token);
						LoginScreen.setAccountToken(token);
						LoginScreen.checkServer();
					} else {
						LoginScreen2.setAccount(token);
						LoginScreen2.setSessionTag(token);
						LoginScreen2.setNickname(token);
						LoginScreen2.onMenuAction(3);
					}
				}
			}

		} else if (status == STATUS_INIT) {
			if (ScriptManager.getStatusCode() == 0) {
				SceneManager.setScene(2);
				StartScreen.start();
			} else {
				LoginScreen2.enterLogin();
			}
		} else if (status == STATUS_HTTPCONFIG) {
			checkNetworkConfig();
		} else if (status == STATUS_MAINMENU) {
			StartScreen.update();
		} else {
			status = STATUS_INIT;
			return;
		}
	}

}
