/*
 * Three static hooks for channel init, message and close events, each with an empty body.
 */
package valneRen.game.channel;

public class ChannelHandler {
   public static void onInit() {
   }

   public static void onMessage(String message) {
   }

   public static void onClose() {
   }
}
