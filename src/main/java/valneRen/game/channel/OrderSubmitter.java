/*
 * Passes the login area key and the current recharge order to LoginSession2.saveSession.
 */
package valneRen.game.channel;

import valneRen.game.LoginScreen;
import valneRen.game.Recharge;
import scriptAPI.extAPI.LoginSession2;

public class OrderSubmitter {
	public static void submitOrder() {
		LoginSession2.saveSession(LoginScreen.areaKey, Recharge.order);
	}
}
