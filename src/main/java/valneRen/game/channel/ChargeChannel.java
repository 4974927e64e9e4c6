/*
 * Runs a card-and-serial flow through XiaomiSdk using shared static state. start() clears the card
 * and serial fields, sets state to 1 and opens the SDK recharge view. process() is called
 * repeatedly; while state is 1 it waits until either field is non-empty, then passes the values to
 * LoginScreen or LoginScreen2, depending on ScriptManager's status code. checkAndPay() checks
 * faceValue against the table that channelCode selects before submitting an order with the
 * merchant and secret fields. cancel() and finish() return to the start screen and reset state to
 * 0.
 */
package valneRen.game.channel;

import scriptAPI.extAPI.XiaomiSdk;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.Recharge;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;

public class ChargeChannel {
   public static final int channelMobile = 0;
   public static final int channelUnicom = 1;
   public static final int channelTelecom = 2;
   public static String channelCode;
   public static String channelMerchant;
   public static String channelSecret;
   public static int faceValue = 0;
   public static String chargeCard;
   public static String chargeSerial;
   private static final String mobileMessage = "\u79fb\u52a8\u5361\u5145\u503c\u9762\u989d\u4e0d\u6b63\u786e\u3002\n\u5141\u8bb8\u9762\u989d\u6709:10\u5143 20\u5143 30\u5143 50\u5143 100\u5143 300\u5143 500\u5143";
   private static final String unicomMessage = "\u8054\u901a\u5361\u5145\u503c\u9762\u989d\u4e0d\u6b63\u786e\u3002\n\u5141\u8bb8\u9762\u989d\u6709:20\u5143 30\u5143 50\u5143 100\u5143,200\u5143,300\u5143 500\u5143";
   private static final String telecomMessage = "\u7535\u4fe1\u5361\u5145\u503c\u9762\u989d\u4e0d\u6b63\u786e\u3002\n\u5141\u8bb8\u9762\u989d\u6709:10\u5143,20\u5143 30\u5143 50\u5143 100\u5143";
   /**
    * Flow state read by process(): 1 waits for card or serial input, 0 shows the start scene, 2
    * updates the start screen, and any other value is reset to 0.
    */
   public static int state = 0;
   /**
    * Allowed face values per operator, searched linearly by validateFaceValue; only an exact match
    * passes.
    */
   private static final int[] mobileFaceValues = new int[]{10, 20, 30, 50, 100, 300, 500};
   private static final int[] unicomFaceValues = new int[]{20, 30, 50, 100, 200, 300, 500};
   private static final int[] telecomFaceValues = new int[]{10, 20, 30, 50, 100};
   /**
    * validateFaceValue maps channelCodes[0], [1] and [2] to the mobile, unicom and telecom tables,
    * in that order.
    */
   public static final String[] channelCodes = new String[]{"2202", "2203", "2204"};

   // Returns an empty string when the value is allowed for the card channel, otherwise an error message.
   private static String validateFaceValue(String channel, int value) {
      int index = 0;
      // equals is called on channel, so a null channelCode throws NullPointerException. Example:
      // channel "2203" with value 10 scans unicomFaceValues, finds no match and returns that
      // channel's message, while value 20 returns "" at the first element.
      if(channel.equals(channelCodes[0])) {
         while(index < mobileFaceValues.length) {
            if(value == mobileFaceValues[index]) {
               return "";
            }

            ++index;
         }

         return "\u79fb\u52a8\u5361\u5145\u503c\u9762\u989d\u4e0d\u6b63\u786e\u3002\n\u5141\u8bb8\u9762\u989d\u6709:10\u5143 20\u5143 30\u5143 50\u5143 100\u5143 300\u5143 500\u5143";
      } else if(channel.equals(channelCodes[1])) {
         while(index < unicomFaceValues.length) {
            if(value == unicomFaceValues[index]) {
               return "";
            }

            ++index;
         }

         return "\u8054\u901a\u5361\u5145\u503c\u9762\u989d\u4e0d\u6b63\u786e\u3002\n\u5141\u8bb8\u9762\u989d\u6709:20\u5143 30\u5143 50\u5143 100\u5143,200\u5143,300\u5143 500\u5143";
      } else if(channel.equals(channelCodes[2])) {
         while(index < telecomFaceValues.length) {
            if(value == telecomFaceValues[index]) {
               return "";
            }

            ++index;
         }

         return "\u7535\u4fe1\u5361\u5145\u503c\u9762\u989d\u4e0d\u6b63\u786e\u3002\n\u5141\u8bb8\u9762\u989d\u6709:10\u5143,20\u5143 30\u5143 50\u5143 100\u5143";
      } else {
         // A code outside channelCodes gets its own channel-type error message, so no table is
         // searched.
         return "\u901a\u9053\u7c7b\u578b\u6709\u8bef\uff01";
      }
   }

   public static void cancel() {
      StartScreen.start();
      state = 0;
   }

   /**
    * The fields are cleared before state becomes 1, so process() does not take leftover values as
    * a fresh result.
    */
   public static void start() {
      chargeCard = "";
      chargeSerial = "";
      state = 1;
      XiaomiSdk.openRecharge();
   }

   public static void process() {
      if(state == 1) {
         // While both fields are still empty, nothing changes and state stays 1, so later calls
         // keep polling.
         if(!"".equals(chargeCard) || !"".equals(chargeSerial)) {
            // The literal text "null" in either field ends the flow at state 0 without logging in.
            if("null".equals(chargeCard) || "null".equals(chargeSerial)) {
               state = 0;
               return;
            }

            // State is cleared before the login calls, so a repeated process() call does not
            // trigger the login a second time.
            state = 0;
            LoginScreen.setUseToken(false);
            // Status code 0 sends the card as username and the serial as both session and account
            // token to LoginScreen; any other code uses LoginScreen2 and menu action 3.
            if(ScriptManager.getStatusCode() == 0) {
               LoginScreen.setUsername(chargeCard);
               LoginScreen.setSession(chargeSerial);
               LoginScreen.setAccountToken(chargeSerial);
               LoginScreen.checkServer();
               return;
            }

            LoginScreen2.setAccount(chargeCard);
            LoginScreen2.setSessionTag(chargeSerial);
            LoginScreen2.setNickname(chargeSerial);
            LoginScreen2.onMenuAction(3);
            return;
         }
      } else {
         if(state == 0) {
            SceneManager.setScene(2);
            StartScreen.start();
            return;
         }

         if(state == 2) {
            StartScreen.update();
            return;
         }

         // Unknown states fall back to 0, so the next call shows the start scene.
         state = 0;
      }

   }

   public static void finish() {
      // Ensures the SDK activity first, then cancel() restarts the start screen and clears state.
      XiaomiSdk.ensureActivity();
      cancel();
   }

   public static void submitOrder() {
      // Integer.parseInt throws NumberFormatException if chargeNumGold is not an integer string.
      XiaomiSdk.payWithXiaomi(Recharge.order, Integer.parseInt(Recharge.chargeNumGold));
   }

   public static String checkAndPay() {
      // Only an empty result from validation lets the order reach XiaomiSdk.submitOrder; otherwise
      // the error text is returned to the caller for display.
      String message = validateFaceValue(channelCode, faceValue);
      if("".equals(message)) {
         XiaomiSdk.submitOrder(channelMerchant, channelSecret, Recharge.order, channelCode, faceValue);
         message = "";
      }

      return message;
   }

   public static void refresh() {
      StartScreen.render();
   }
}
