/*
 * Runs a login hand-off, fed through WebSdk, as a state machine. initSession and restartSession
 * clear the three texts, set STATE_READY and start the SDK. Once any text is filled, processState
 * passes the name and the URL-decoded second and third texts to LoginScreen or LoginScreen2,
 * depending on ScriptManager's status code, and then waits in STATE_SUBMITTED. beginLogin checks
 * the amount text and the URL before calling WebSdk.login.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.WebSdk;

import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.Recharge;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;

public class WebChargeChannel {

	// 常量
	public final static int STATE_IDLE = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_SUBMITTED = 2;

	// 静态变量
	public static int state = STATE_IDLE;
	public static String pendingOrder = "";
	public static String firstText;
	public static String secondText;
	public static String thirdText;
	public static double pendingAmount;
	public static boolean ready = false;

	// 私有静态变量
	private static String url = "";
	private static String userName = "";
	private static int channelCode = 0;

	// 方法
	public static void resetState() {
		StartScreen.start();
		state = STATE_IDLE;
	}

	public static void setUrl(String s) {
		url = s;
	}

	/**
	 * The amount text must be numeric and the URL must pass isUrlValid. Only then is the amount
	 * parsed into channelCode for WebSdk.login, and an invalid URL also clears Recharge.rubyUrl.
	 */
	public static void beginLogin(String userName0, String amountStr) {
		userName = userName0;

		if (!ScriptUtil.isNumeric(amountStr)) {
			TipDialog.showTip("");
		} else if (!isUrlValid()) {
			TipDialog.showTip("");
			Recharge.rubyUrl = null;
		} else {
			channelCode = ScriptUtil.parseIntSafe(amountStr);
			WebSdk.login(url, userName, channelCode);
		}
	}

	public static void initSession() {
		firstText = "";
		secondText = "";
		thirdText = "";
		state = 1;

		WebSdk.start();
	}

	public static void restartSession() {
		firstText = "";
		secondText = "";
		thirdText = "";
		state = 1;

		WebSdk.start();
	}

	public static void processState() {
		if (state == STATE_READY) {
			// Unlike the network setup channel, any one of the three texts starts the hand-off.
			if (!"".equals(firstText) || !"".equals(secondText) || !"".equals(thirdText)) {
				state = STATE_SUBMITTED;
				LoginScreen.setUseToken(false);
				// 登录
				if (ScriptManager.getStatusCode() == 0) {
					LoginScreen.setUsername(firstText);
					// The second and third texts are URL-decoded before use, and the first is
					// passed as given.
					LoginScreen.setSession(ScriptUtil.urlDecode(secondText));
					LoginScreen.setAccountToken(ScriptUtil.urlDecode(thirdText));
					LoginScreen.checkServer();
				} else {
					LoginScreen2.setAccount(firstText);
					LoginScreen2.setSessionTag(ScriptUtil.urlDecode(secondText));

					LoginScreen2.setNickname(ScriptUtil.urlDecode(thirdText));
					LoginScreen2.onMenuAction(3);
				}
			}
		} else if (state == STATE_IDLE) {
			SceneManager.setScene(2);
			StartScreen.start();
		} else if (state == STATE_SUBMITTED) {
			StartScreen.update();
		} else {
			state = STATE_IDLE;
		}
	}

	public static void onStart() {

	}

	public static void onStop() {

	}

	public static void onResume() {

	}

	public static void onPauseHook() {

	}

	public static void onDestroyHook() {

	}

	public static boolean isUrlValid() {
		return !(url == null || "".equals(url) || !url.startsWith("http"));
	}

	public static void showGamePanel() {
		StartScreen.render();
	}

	public static void exitChannel() {
		WebSdk.exit();
	}

	public static void pauseChannel() {
		WebSdk.pause();
	}

	public static void queryChannelStatus() {
		WebSdk.queryStatus();
	}
}
