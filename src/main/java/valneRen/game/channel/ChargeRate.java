/*
 * Keeps an integer rate parsed from text; submitFee prices that rate with a fixed 0.1 ratio
 * through ProductInfo and configures the current Recharge order with the result.
 */
package valneRen.game.channel;

import scriptAPI.extAPI.ProductInfo;
import valneRen.game.Recharge;

public class ChargeRate {
   private static int rate = 0;
   private static final double feeRate = 0.1D;

   private static String calcFee(int amount, double ratio) {
      return ProductInfo.priceOf(amount, ratio);
   }

   public static void submitFee() {
      ProductInfo.configure(Recharge.order, calcFee(rate, 0.1D));
   }

   public static void setRate(String value) {
      // Integer.parseInt throws NumberFormatException for non-integer text, and rate keeps its
      // previous value.
      rate = Integer.parseInt(value);
   }
}
