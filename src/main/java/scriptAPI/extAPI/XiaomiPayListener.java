/*
 * Maps the SDK payment result to a message on XiaomiSdk.handler: 0 posts 99999, -18004 posts
 * 90006, and -18003 or any other code posts 90007 with empty text.
 */
package scriptAPI.extAPI;

import com.xiaomi.gamecenter.sdk.OnPayProcessListener;

final class XiaomiPayListener implements OnPayProcessListener {

	@Override
	public void finishPayProcess(int arg1) {
		switch (arg1) {
		case 0:
			XiaomiSdk.handler.sendEmptyMessage(99999);
			break;

		case -18003:
			XiaomiSdk.handler.sendMessage(XiaomiSdk.handler.obtainMessage(90007, ""));
			break;
		case -18004:
			XiaomiSdk.handler.sendMessage(XiaomiSdk.handler.obtainMessage(90006, ""));
			break;
		default:
			XiaomiSdk.handler.sendMessage(XiaomiSdk.handler.obtainMessage(90007, ""));
			break;
		}
	}

}
