/*
 * Connects the game to the 360 SDK for login, payment and role reporting. runLogin dispatches on
 * status. In init it shows the start scene when ScriptManager's status code is 0. In run-login it
 * waits for loginCode to be filled in from outside after login() clears it. In main menu it
 * updates the start screen. A loginCode of "null" or "-1" returns to init with a failure tip; any
 * other value becomes the username, token and session on one of two login screens. pay needs a
 * validated user, an http recharge address from setRubyUrl and a numeric gold amount before it
 * calls the SDK.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.Rx360API;
import scriptAPI.extAPI.TextWrapper;

import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.Recharge;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;

/*
 * 360SDK接入！
 */
public class Rx360 {

	private static String rubyUrl;

	public static boolean checkRubyUrl() {
		return (rubyUrl != null && !"".equals(rubyUrl) && rubyUrl.startsWith("http"));
	}

	public static final int STATUS_INIT = 0; // 游戏登陆初始化
	public static final int STATUS_RUNLOGIN = 1; // 游戏运行登陆
	private static final int STATUS_MAINMENU = 2; // 进入主界面
	public static int status = STATUS_INIT;

	private static String user = null;
	private static String passportUserId = "";
	private static String passportToken = "";

	private static String passportSessionId = "";
	private static String validateUrl = GameConfig.serverUrls[0] + "system/user/validate.action";
	private static String tokenUrl = "/asset/charge/rx360gettoken.action";
	private static String gatewayUrl = "system/gateway/access-url.action?identity=com.gbc.ruby.rx360";

	public static String loginCode = "";

	public static void drawLogin() {
		StartScreen.render();
	}

	public static void exit() {
		Rx360API.logout();
	}

	public static void initLogin() {
		StartScreen.start();
		status = STATUS_INIT;
	}

	public static void login() {
		loginCode = "";
		user = null;
		status = STATUS_RUNLOGIN;
		Rx360API.login();
	}

	/**
	 * The user is fetched from the SDK only when it is not cached. A successful login clears the
	 * cache, so the first pay after login revalidates with passportSessionId. Only the first piece
	 * of the user split on "@" is kept and cached.
	 */
	public static void pay(String orderId, String gold) {
		if (user == null)
			user = Rx360API.getUser(passportSessionId, validateUrl);
		if (user == null || "".equals(user) || "null".equals(user)) {
			TipDialog.showTip("验证登录用户失败!");
			return;
		}
		String[] un = TextWrapper.splitText(user, "@");
		user = un[0];

		// 充值地址校验
		if (!checkRubyUrl()) {
			TipDialog.showTip("充值地址异常，请重试");
			Recharge.rubyUrl = null;
			return;
		}

		if(!ScriptUtil.isNumeric(gold)) {
			TipDialog.showTip("充值黄金数必须为数字");
			return;
		}
		// parseIntSafe runs only after isNumeric has passed. The result goes to the SDK as the
		// amount, together with the order id, the trimmed user, the role name and loginCode.
		int rmb = ScriptUtil.parseIntSafe(gold);
		Rx360API.pay(rubyUrl, orderId, user, Role.getName(), loginCode, rmb);
	}

	public static void reqChargeResult(String orderId) {
	}

	public static void runLogin() {
		if (status == STATUS_RUNLOGIN) {
			if (!"".equals(loginCode)) {
				if ("null".equals(loginCode) || "-1".equals(loginCode)) { // 验证登录失败，回到初始状态
					status = STATUS_INIT;
					TipDialog.showTip("登录失败");
				}
				// 验证登录成功，进入下一状态
				else {
					status = STATUS_MAINMENU;
					LoginScreen.setUseToken(false);
					user = null;
					if (ScriptManager.getStatusCode() == 0) {
						LoginScreen.setUsername(loginCode);
						LoginScreen.setAccountToken(loginCode);
						LoginScreen.setSession(loginCode);
						LoginScreen.checkServer();
					} else {
						LoginScreen2.setAccount(loginCode);
						LoginScreen2.setNickname(loginCode);
						LoginScreen2.setSessionTag(loginCode);
						LoginScreen2.onMenuAction(3);
					}
				}
			}
		} else if (status == STATUS_INIT) {
			if (ScriptManager.getStatusCode() == 0) {
				SceneManager.setScene(2);
				StartScreen.start();
			}
		} else if (status == STATUS_MAINMENU) {
			StartScreen.update();
		} else {
			status = STATUS_INIT;
		}
	}

	public static void setGameServerMsg(String name, String rank, String serverId) {
		Rx360API.setGameServerMsg(name, rank, serverId);
	}

	public static void setPassportSessionId(String userId) {
		passportSessionId = userId;
	}

	public static void setRoleInfo(String ext1, String serverName, String ext2,
			String roleName, int level, int vip, int combatNum, int friendNum,
			long roleCreateTime, String guildName, int guardId) {
		// isOfficer stays 1 only when the text looked up for guardId equals TextLoader text 330.
		// An empty or null lookup sends 2 with "国民" as the text, and any other text sends 2 with
		// that text.
		int isOfficer = 1;
		String isOfficerId = ScriptState.lookupText(guardId);
		if (isOfficerId == null || "".equals(isOfficerId)) {
			isOfficerId = "国民";
			isOfficer = 2;
		}
		else {
			isOfficer = isOfficerId.equals(TextLoader.getText(330, "di_国王", (String[][]) null)) ? 1 : 2;
		}
		// A null or empty guild name is uploaded as "无".
		guildName = (guildName == null || "".equals(guildName)) ? "无"
				: guildName;
		Rx360API.uploadRoleInfo(ext1, serverName, ext2, roleName, level, vip,
				combatNum, friendNum, roleCreateTime, guildName, isOfficer,
				isOfficerId);
	}

	public static void setRubyUrl(String loginById) {
		rubyUrl = loginById;
	}
}
