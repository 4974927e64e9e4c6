/*
 * Static user and platform profile read through getters. The getters for uid, username,
 * sessionToken, platform, extra and appVersion return the public fields, so assigning a field
 * directly changes what its getter reports. The other getters return fixed values, and
 * showInviteDialog and openPayPage print a fixed line to standard output.
 */
package scriptAPI.extAPI;

public class GameInfo {
	public static String uid = "";
	public static String username = "";
	public static String sessionToken = "";
	/**
	 * Held as a string; setPlatformType(int) does not write it.
	 */
	public static String platformType = "3";
	public static String platform = "qzone";
	public static String extra = "";
	public static String appVersion = "138";

	public static void setPlatformType(int i) {
	}

	public static void showInvite() {}

	public static void hideInvite() {}

	public static void showInviteDialog() {
		System.out.println("弹出邀请密友页面");
	}

	public static void clearInvite() {}

	// The platform's pay page (MallPanel, BlueGemVip's pay button): outside code the tree doesn't
	// have; on Android alone no page opens and nothing is paid.
	public static void openPayPage() {
		System.out.println("弹出平台充值页面");
	}

	public static String getUid() {
		return uid;
	}

	/**
	 * The body is empty, so uid changes only when the public field is assigned.
	 */
	public static void setUid(String s) {
	}

	public static String getUsername() {
		return username;
	}

	public static String getSessionToken() {
		return sessionToken;
	}

	public static String getDeviceType() {
		return "dev";
	}

	public static String getPlatform() {
		return platform;
	}

	public static String getExtra() {
		return extra;
	}

	public static String getAppVersion() {
		return appVersion;
	}

	public static int getMaxCount() {
		return 50;
	}

	public static int getVersionCode() {
		return 1;
	}

	public static String getInviteText() {
		return "";
	}

	public static String getInviteUrl() {
		return "";
	}

	public static String getShareTitle() {
		return "";
	}

	public static int getFlag() {
		return 1;
	}
}
