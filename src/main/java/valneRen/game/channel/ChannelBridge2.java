/*
 * Thin static pass-through: channel info is read from StateHolder, and an integer result is
 * reported to it together with the current Recharge order.
 */
package valneRen.game.channel;

import scriptAPI.extAPI.StateHolder;

import valneRen.game.Recharge;

public class ChannelBridge2 {
   public static String fetchChannelInfo() {
      return StateHolder.getInfo();
   }

   public static void notifyChannel(int result) {
      StateHolder.setResult(result, Recharge.order);
   }
}
