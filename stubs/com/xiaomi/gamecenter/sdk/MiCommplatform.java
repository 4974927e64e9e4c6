// Stand-in for the outside Xiaomi game center SDK (com.xiaomi.gamecenter.sdk), which can't be had
// here: its sign-in signs the player in at once with this device's account and calls back with it;
// its pay never takes money and always answers unpaid (-18003), unless a test sets payResult.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.UUID;

public class MiCommplatform {
	public static final String TAG = "MiCommplatform";
	/** What miUniPay answers; only a test may change it. */
	public static int payResult = -18003;
	private static MiCommplatform instance;
	private long uid;

	public static synchronized MiCommplatform getInstance() {
		if (instance == null) {
			instance = new MiCommplatform();
		}
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		if (uid == 0) {
			// one account a run: the first sign-in makes it, later ones reuse it
			uid = (UUID.randomUUID().getMostSignificantBits() >>> 1) % 1000000000L + 1;
		}
		MiAccountInfo account = new MiAccountInfo(uid, UUID.randomUUID().toString().replace("-", ""));
		Log.i(TAG, "miLogin uid=" + uid);
		listener.finishLoginProcess(0, account);
	}

	public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
		Log.i(TAG, "miUniPay order=" + info.cpOrderId + " amount=" + info.amount + " answer=" + payResult);
		listener.finishPayProcess(payResult);
	}
}
