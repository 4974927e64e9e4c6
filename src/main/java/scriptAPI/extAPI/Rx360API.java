package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;
import valneRen.game.channel.Rx360;

// Bridge to the 360 login and pay SDK (Rx360, ChannelLogin2), outside code the tree doesn't have.
// On Android alone the login answers "-1" (failed) through Rx360.loginCode, no user is validated,
// pay is never taken (the order stays unpaid), and there is nobody to report the role to.
public class Rx360API {
	public static void login() {
		Rx360.loginCode = "-1";
	}

	public static void logout() {
	}

	public static String getUser(String sessionId, String validateUrl) {
		return null;
	}

	public static void pay(String url, String order, String user, String roleName, String loginCode, int rmb) {
		ScriptUtil.print("Rx360API: pay of order " + order + " not taken");
	}

	public static void setGameServerMsg(String name, String rank, String serverId) {
	}

	public static void uploadRoleInfo(String ext1, String serverName, String ext2, String roleName, int level, int vip,
			int combatNum, int friendNum, long roleCreateTime, String guildName, int isOfficer, String officerTitle) {
	}
}
