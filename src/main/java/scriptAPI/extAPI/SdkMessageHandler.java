/*
 * Turns SDK result codes, posted as Message.what, into tip dialogs through
 * TipDialog.showTipDefault.
 */
package scriptAPI.extAPI;

import android.os.Handler;
import android.os.Message;

import valneRen.game.TipDialog;

final class SdkMessageHandler extends Handler {

	public void handleMessage(Message msg) {
		if (msg.what == 10000) {
			TipDialog.showTipDefault("");
		} else if (msg.what == 10001) {
			TipDialog.showTipDefault("");
			return;
		} else if (msg.what == 10002) {
			TipDialog.showTipDefault("");
		} else if (msg.what == 10003) {
			TipDialog.showTipDefault("使用游戏本身的登录接口！");
		} else if (msg.what == 10004) {
			TipDialog.showTipDefault("");
		} else if (msg.what == 10005) {
			TipDialog.showTipDefault("");
		} else if(msg.what == 99999) {
			TipDialog.showTipDefault("订单提交成功！");			
		} else if(msg.what >= 90000 && msg.what <= 90007) {
			TipDialog.showTipDefault((String)msg.obj);			
		} else {
			TipDialog.showTipDefault("未知的错误信息");
		}
	}
}
