package valneRen.game.channel;

import scriptAPI.api.DataStore;
import valneRen.data.Role;
import valneRen.data.RoleTable;
import valneRen.game.TipDialog;

// BlueGemVip's sibling: the channel panel of WorldMapScene's channel mode, fed by the replies
// -8190..-8180 to the requests 0x6002..0x600C. A reply starts with a status byte (0 = done); a
// done claim then carries the role's level, honour, coin, food and role table, as BlueGemVip's
// claims do; the reply ends with the message shown to the player. The vip type reply is one byte,
// BlueGemVip.vipType (2 = gift to claim, 3 = claimed today).
public class ChannelPanel {

	/** @return -1 once no reply is shown any more, which closes the channel mode */
	public static int pollDialog() {
		if (TipDialog.isVisible()) {
			TipDialog.processTip();
			return 0;
		}
		return -1;
	}

	public static void draw() {
		if (TipDialog.isVisible()) {
			TipDialog.paint();
		}
	}

	public static void loadRewardState(String key) {
		showReply(key, false);
	}

	public static void loadTaskList(String key) {
		showReply(key, false);
	}

	public static void applyUpdate(String key) {
		showReply(key, false);
	}

	public static void handleOrder(String key) {
		showReply(key, false);
	}

	public static void claimRewardAlt(String key) {
		showReply(key, true);
	}

	public static void handleTaskResponse(String key) {
		showReply(key, true);
	}

	public static void handleUpgradeResponse(String key) {
		showReply(key, true);
	}

	public static void loadVipType(String key) {
		BlueGemVip.vipType = DataStore.readByte(key);
	}

	static void showReply(String key, boolean claim) {
		byte code = DataStore.readByte(key);
		if (claim && code == 0) {
			Role.setLevel(DataStore.readByte(key));
			Role.setHonorPoint(DataStore.readLong(key));
			Role.setCoin(DataStore.readLong(key));
			Role.setFood(DataStore.readLong(key));
			RoleTable.loadRoles(key);
		}
		TipDialog.showTipWithType(DataStore.readUTF(key), 1);
	}
}
