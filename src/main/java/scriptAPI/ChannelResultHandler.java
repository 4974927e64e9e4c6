/*
 * Receives results that HttpRequestThread posts to this handler's thread and routes each one by
 * its message code to a channel or extension callback. Every listed code first hides the tip
 * dialog that requestAsync may have shown, then passes on the response text or the "-1`" error
 * string. A code that matches no case is ignored.
 */
package scriptAPI;

import android.os.Handler;
import android.os.Message;

import scriptAPI.extAPI.ExtResultReceiver;
import scriptAPI.extAPI.StateHolder;

import valneRen.game.TipDialog;
import valneRen.game.channel.Rx360;
import valneRen.game.channel.Rxbaoruan;
import valneRen.game.channel.OpenIdRecharge;
import valneRen.game.channel.ChargePanel;
import valneRen.game.channel.NetworkSetupChannel;
import valneRen.game.channel.ChannelPurchase;
import valneRen.game.channel.MolRecharge;

// 按消息码分发异步HTTP请求结果 / Dispatches async HTTP results by message code
final class ChannelResultHandler extends Handler {

	public void handleMessage(Message m) {

		int type = m.what;
		// The text is built before the switch, so a null obj throws here even for a code that
		// matches no case.
		String text = m.obj.toString();

		switch (type) {

			// Code C (11) is lower than B (12), so the letter order does not follow the value
			// order.
			case HttpUtil.CHANNEL_MSG_A:
				TipDialog.setTipVisible(false);
				MolRecharge.handleRechargeResponse(text);
				break;

			case HttpUtil.CHANNEL_MSG_B:
				TipDialog.setTipVisible(false);
				StateHolder.setMessage(text);
				break;

			case HttpUtil.CHANNEL_MSG_C:
				TipDialog.setTipVisible(false);
				Rxbaoruan.reqRubyResult(text);
				break;

			case HttpUtil.CHANNEL_MSG_D:
				TipDialog.setTipVisible(false);
				Rx360.reqChargeResult(text);
				break;

			case HttpUtil.CHANNEL_MSG_E:
				TipDialog.setTipVisible(false);
				OpenIdRecharge.showOrderResult(text);
				break;

			case HttpUtil.CHANNEL_MSG_F:
				TipDialog.setTipVisible(false);
				ChargePanel.handleChargeResponse(text);
				break;

			case HttpUtil.CHANNEL_MSG_G:
				TipDialog.setTipVisible(false);
				NetworkSetupChannel.handleServerMessage(text);
				break;

			case HttpUtil.CHANNEL_MSG_H:
				TipDialog.setTipVisible(false);
				ChannelPurchase.confirmPurchase(text);
				break;

			case HttpUtil.CHANNEL_MSG_I:
				TipDialog.setTipVisible(false);
				ExtResultReceiver.onResult(text);
				break;
		}

	}
}
