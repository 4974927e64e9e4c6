/*
 * Wraps the game center SDK. login and payWithXiaomi use the stored activity as is, and only
 * openRecharge calls ensureActivity first. Their listeners report back through the shared handler.
 */
package scriptAPI.extAPI;

import android.app.Activity;
import android.os.Handler;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import main.MainMIDlet;
import valneRen.SceneManager;

public class XiaomiSdk {
	public static Activity activity;

	/**
	 * Constructed with no Looper argument during class initialization, so the thread that first
	 * touches XiaomiSdk must have a Looper.
	 */
	static Handler handler = new SdkMessageHandler();

	public static void loadActivity() {
		activity = MainMIDlet.topActivity;
	}

	public static void login() {
		MiCommplatform.getInstance().miLogin(activity, new XiaomiLoginListener());
	}

	public static void payWithXiaomi(String orderId, int price) {

		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(orderId);
		miBuyInfo.setCpUserInfo("mibibuy");
		miBuyInfo.setAmount(price);
		// A thrown exception is printed and swallowed, so the caller receives no sign of it from
		// this method.
		try {
			MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new XiaomiPayListener());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void submitOrder(String param1, String param2, String param3, String param4, int param5) {
	}

	public static void ensureActivity() {
		if (activity == null) {
			loadActivity();
		}
	}

	public static void openRecharge() {
		ensureActivity();
		SceneManager.setPendingAction(SceneManager.ACTION_RECHARGE);
	}
}
