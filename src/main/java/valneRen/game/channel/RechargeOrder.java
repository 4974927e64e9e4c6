/*
 * Keeps a server id parsed from text and sends it, as a decimal string, with Recharge.order.
 */
package valneRen.game.channel;

import scriptAPI.extAPI.ChannelState;
import valneRen.game.Recharge;

public class RechargeOrder {
   private static int serverId;

   public static void sendOrder() {
      ChannelState.setup(Recharge.order, "" + serverId);
   }

   /**
    * Integer.parseInt throws NumberFormatException on non-numeric text, leaving the previous id in
    * place.
    */
   public static void setServerId(String _id) {
      serverId = Integer.parseInt(_id);
   }
}
