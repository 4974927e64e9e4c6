/*
 * Receives the SDK login result, copies the account into ChargeChannel on success, and posts a
 * result code to XiaomiSdk.handler.
 */
package scriptAPI.extAPI;

import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import valneRen.game.channel.ChargeChannel;

final class XiaomiLoginListener implements OnLoginProcessListener {

	@Override
	public void finishLoginProcess(int arg0, MiAccountInfo arg1) {
		switch (arg0) {
		case 0: // 登陆成功
			// uid and session are stored and state is set to 1 before process() runs, so process
			// sees the new login. Each failure sets state to 0, and unrecognized codes reuse
			// 10001.
			ChargeChannel.chargeCard = arg1.getUid() + "";
			ChargeChannel.chargeSerial = arg1.getSessionId();
			ChargeChannel.state = 1;
			ChargeChannel.process();
			XiaomiSdk.handler.sendEmptyMessage(10000);
			break;
		case -102:
			XiaomiSdk.handler.sendEmptyMessage(10001);
			ChargeChannel.state = 0;
			break;
		case -12:
			XiaomiSdk.handler.sendEmptyMessage(10002);
			ChargeChannel.state = 0;
			break;
		case -106:
			XiaomiSdk.handler.sendEmptyMessage(10003);
			ChargeChannel.state = 0;
			break;
		default:
			XiaomiSdk.handler.sendEmptyMessage(10001);
			ChargeChannel.state = 0;
			break;
		}
	}
}
