package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;

// Bridge to the web pay page of charge 1700 (NetworkSetupChannel): the gateway reply gives the
// page's URL, which Android opens in the browser.
public class WebBridge {
	public static boolean available;
	private static String url;

	public static void setUrl(String value) {
		url = value;
		available = url != null && url.startsWith("http");
		open();
	}

	public static void open() {
		if (available) {
			ScriptUtil.openUrl(url);
		}
	}

	public static void start() {
	}

	public static void stop() {
		available = false;
	}
}
