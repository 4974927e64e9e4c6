/*
 * Static pass-through: getText reads from TextStore, and saveText stores the current
 * Recharge.order there with the given input type.
 */
package valneRen.game.channel;

import scriptAPI.extAPI.TextStore;

import valneRen.game.Recharge;

// =====================================
// 渠道接入扩展api桥接类
// =====================================
public class ChannelBridge {
	public static String getText() {
		return TextStore.getText();
	}

	public static void saveText(int inputType) {
		TextStore.saveText(Recharge.order, inputType);
	}
}
