/*
 * Static callback hooks for channel lifecycle and payment events; every method body is empty, so
 * calling any of them does nothing, and the private check returns false for every input.
 */
package valneRen.game.channel;

public class ChannelCallbacks {
   public static void reset() {
   }

   public static void onError(String message) {
   }

   public static void onResult(String code, String message) {
   }

   public static void onPayment(String orderId, String productId, String productName, String amount, String userId, String roleId, String extra) {
   }

   public static void close() {
   }

   public static void onCancel(String message) {
   }

   public static void onSuccess() {
   }

   private static boolean isValid(String value) {
      return false;
   }

   public static void onTimeout() {
   }

   public static void onUpdate() {
   }

   public static void onBack() {
   }

   public static void onRetry() {
   }
}
