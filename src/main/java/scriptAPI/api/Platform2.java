package scriptAPI.api;

import valneRen.game.GameConfig;

/**
 * The platform the game runs on: its type (3 is the web host, whose text fields are its own),
 * and the channel, names and addresses that script/defautConfig.properties gives.
 */
public class Platform2 {
	private static int platform;

	/**
	 * Loads the config once.
	 */
	public static void init() {
		if (!GameConfig.loaded) {
			GameConfig.load();
		}
	}

	public static int getPlatform() {
		return platform;
	}

	public static void setPlatformType(int type) {
		platform = type;
	}

	public static String getBuildInfo() {
		return GameConfig.getVersionFullNum();
	}

	public static String getChannel() {
		return GameConfig.getChannelId();
	}

	public static String getSubChannel() {
		return GameConfig.getChannelNum();
	}

	public static String getPlatformCode() {
		return GameConfig.getTypeNum();
	}

	/**
	 * The OS name, such as "j2me" or "flash".
	 */
	public static String getPlatformName() {
		return GameConfig.getOs();
	}

	/**
	 * The resolution profile, such as "HighFull".
	 */
	public static String getScreenProfile() {
		return GameConfig.getResType();
	}

	public static String getPrimaryUrl() {
		return GameConfig.getChannelGw();
	}

	public static String getSecondaryUrl() {
		return GameConfig.getChannelExitNet();
	}

	/**
	 * The web host's cached text for a scene script ("type,progress"). Only the web platform (3)
	 * keeps one, so this build has none and returns null.
	 */
	public static String readScript(String path) {
		return null;
	}
}
