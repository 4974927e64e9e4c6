/*
 * Requests a payment URL: requestOrder() builds a query with the order id and ten times the gold
 * amount, passes it to DataStore.saveFile under pendingKey and shows a tip. checkOrder(), polled
 * afterwards, reads the reply under the same key, splits it on backticks and opens field 3 as a
 * URL when field 0 is "0". The static layout sizes are derived from the screen size.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.game.Recharge;
import valneRen.game.TipDialog;

public class WechatPay {
   static int panelY;
   private static int orderAmount;
   private static String orderId;
   private static String wechatPath = "/asset/charge/g139wechatyyk.action?";
   private static String pendingKey = "";
   static int screenWidth = ScriptUtil.getScreenWidth();
   static int screenHeight = ScriptUtil.getScreenHeight();
   static int panelX;
   static int itemWidth;
   static int itemHeight;
   static int itemMargin;
   static int lineHeight;
   static int buttonWidth;
   static int buttonHeight;

   static {
      panelX = TipDialog.panelWidth - 10;
      itemWidth = screenWidth * 5 / 240;
      itemHeight = screenHeight * 5 / 320;
      itemMargin = TipDialog.getFrameWidth(8);
      lineHeight = ScriptGraphics.getLineHeight();
      buttonWidth = itemWidth * 2 + 40;
      buttonHeight = itemWidth * 2 + 60;
   }

   public static void requestOrder() {
      // Example: chargeNumGold "12" gives an amount of 120.
      orderAmount = ScriptUtil.parseIntSafe(Recharge.chargeNumGold) * 10;
      orderId = Recharge.order;
      DataStore.saveFile(pendingKey, Recharge.rubyUrl + wechatPath + "amount=" + orderAmount + "&order=" + orderId, null, null);
      TipDialog.showTip("");
   }

   public static void checkOrder() {
      if(DataStore.isMemoryFileReady(pendingKey)) {
         String response = ScriptUtil.bytesToString(DataStore.getMemoryFileBytes(pendingKey));
         // The reply is removed as soon as it is read, so later polls do not handle it again.
         DataStore.removeMemoryFile(pendingKey);
         ScriptUtil.print(response);
         String[] parts = TextWrapper.splitText(response, "`");
         // Hides the tip that requestOrder showed before deciding what to show next.
         TipDialog.setTipVisible(false);
         // parts.length > 3 is checked before parts[3] is read; a reply whose first field is not
         // "0", or one with fewer than four fields, shows a tip instead.
         if(parts[0].equals("0") && parts.length > 3) {
            ScriptUtil.openUrl(parts[3]);
         } else {
            TipDialog.showTip("");
         }
      }

   }
}
