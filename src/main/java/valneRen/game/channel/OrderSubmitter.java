package valneRen.game.channel;

import scriptAPI.extAPI.SessionApi;
import valneRen.game.LoginScreen;
import valneRen.game.Recharge;

public class OrderSubmitter {
	public static void submitOrder() {
		SessionApi.saveSession(LoginScreen.areaKey, Recharge.order);
	}
}
