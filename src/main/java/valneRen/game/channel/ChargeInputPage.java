/*
 * Builds, draws and handles input for a recharge form tied to one payment channel, keeping the
 * entered values in Recharge's static fields. layoutChannel() runs first: it sizes a scrollable
 * description panel, registers the "chargeInfo" item group (a value row, account and password rows
 * only when viewMode is 0, and two buttons) and clears earlier entries. Each frame, checkInputs()
 * copies edited labels into Recharge, moves focus between the panel and the items and returns an
 * action code, while drawChannel() renders the same geometry. submitCharge() checks the entries,
 * and requestYeepay()/queryYeepay() request a payment URL and open it once it arrives.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.ProgressHelper;

import valneRen.game.BattleScreen;
import valneRen.game.LoginScreen;
import valneRen.game.Recharge;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;
import scriptAPI.api.ScriptMath;

public class ChargeInputPage {
   /**
    * Holds a vertical extent, not a width: layoutChannel sets it to TipDialog.bottomY minus 15 and
    * itemMargin, and it bounds contentHeight and the row gaps.
    */
   static int panelWidth;
   public static short channelIndex;
   public static int contentHeight;
   /**
    * 0 while focus is on the scrolling description panel, 1 while it is on the form items; input
    * handling and drawing both branch on it.
    */
   public static byte pageState;
   private static String payValue;
   private static int payCurrency;
   private static String payIdentity;
   private static int payIdentityType;
   private static String payOrderId;
   private static String payOther;
   private static String payCatalog;
   private static String payUserIp;
   /**
    * Relative path appended to Recharge.rubyUrl when requestYeepay builds the request.
    */
   private static String payUrlPath = "/asset/charge/mygetpayurl.action?";
   static int screenWidth = ScriptUtil.getScreenWidth();
   static int screenHeight = ScriptUtil.getScreenHeight();
   static int contentWidth;
   static int itemWidth;
   static int itemHeight;
   static int itemMargin;
   static int lineHeight;
   static int buttonWidth;
   static int buttonHeight;
   /**
    * 0 shows the value, account and password rows; any other value shows only the value row and
    * the two buttons.
    */
   public static int viewMode;

   static {
      contentWidth = TipDialog.panelWidth - 10;
      itemWidth = screenWidth * 5 / 240;
      itemHeight = screenHeight * 5 / 320;
      itemMargin = TipDialog.getFrameWidth(8);
      lineHeight = ScriptGraphics.getLineHeight();
      buttonWidth = itemWidth * 2 + 40;
      buttonHeight = itemWidth * 2 + 60;
      viewMode = 0;
   }

   /**
    * Returns -1 to stay on the page, 0 after clearing all labels, and confirmCode 2 to submit.
    * When viewMode is not 0 the account and password rows are absent, so indices 1 and 2 are the
    * two buttons and return 2 and 0, just as indices 3 and 4 do in the full layout.
    */
   public static int checkInputs() {
      int confirmCode = 2;
      String value = ScriptSystem.getLabel("value");
      // A label is applied only when it is non-empty and differs from the stored value;
      // non-numeric text shows a tip and removes the label, so the same text is not read again
      // next frame.
      if(!value.equals("") && !value.equals(Recharge.chargeValue)) {
         if(ScriptUtil.isNumeric(value)) {
            Recharge.chargeValue = value;
            Recharge.chargeValueInt = ScriptUtil.parseIntSafe(Recharge.chargeValue);
            ProgressHelper.title = value;
         } else {
            TipDialog.showTip("\u8bf7\u8f93\u5165\u6570\u503c\u578b\u7684\u9762\u989d\u503c!");
            ScriptSystem.removeLabel("value");
         }
      }

      String account = ScriptSystem.getLabel("chargeaccount");
      if(!account.equals("") && !account.equals(Recharge.chargeAccount)) {
         Recharge.chargeAccount = account;
      }

      String password = ScriptSystem.getLabel("chargepass");
      if(!password.equals("") && !password.equals(Recharge.chargePassword)) {
         Recharge.chargePassword = password;
      }

      // The panel is handled in mode 3 while it has focus (pageState 0) and in mode 2 otherwise; a
      // result of 2, or element 3 of the panel rect reaching element 7, moves focus to the items.
      int panelResult = pageState == 0?3:2;
      panelResult = PanelManager.handlePanelInput("chargeInfo", panelResult);
      if(panelResult == 2 || PanelManager.getPanelRect("chargeInfo")[3] >= PanelManager.getPanelRect("chargeInfo")[7]) {
         pageState = 1;
         if(panelResult == 2) {
            ScriptSystem.resetCounters();
         }
      }

      // State bits 131072 and 262144 move focus straight to the charge or game item; the counters
      // are reset so the same press is not handled again in a later frame.
      if(ScriptSystem.hasState(131072)) {
         pageState = 1;
         TipDialog.startPressDelay();
         ItemGroups.selectItem("chargeInfo", "chargeInfo_charge");
         ScriptSystem.resetCounters();
      } else if(ScriptSystem.hasState(262144)) {
         pageState = 1;
         TipDialog.startPressDelay();
         ItemGroups.selectItem("chargeInfo", "chargeInfo_game");
         ScriptSystem.resetCounters();
      }

      // With the first item selected, state bit 1 gives focus back to the description panel, while
      // flag 1 on its own only resets the counters.
      if(pageState == 1 && ItemGroups.getSelectedIndex("chargeInfo") == 0) {
         if(ScriptSystem.hasState(1)) {
            pageState = 0;
            ScriptSystem.resetCounters();
         } else if(ScriptSystem.hasFlag(1)) {
            ScriptSystem.resetCounters();
         }
      }

      int moveMode = pageState == 1?3:2;
      String selection = ItemGroups.moveSelection("chargeInfo", moveMode);
      // A selection ending in "2" means the current item was activated; a selection of exactly "1"
      // moves focus to the items.
      if(selection.endsWith("2")) {
         byte selected = ItemGroups.getSelectedIndex("chargeInfo");
         if(selected == 0) {
            // Opens the value input label, prefilled with Recharge.chargeValue; the next
            // checkInputs call reads it back under the same "value" key.
            ScriptSystem.createLabel("value", "\u8bf7\u8f93\u5165\u5145\u503c\u7684\u9762\u989d", Recharge.chargeValue, 0, 0, 50, 1, false);
         } else {
            if(selected == 1) {
               if(viewMode != 0) {
                  return confirmCode;
               }

               ScriptSystem.createLabel("chargeaccount", "", Recharge.chargeAccount, 0, 0, 50, 0, false);
               // The account label is now open, so the page stays until a later frame reads it
               // back.
               return -1;
            }

            if(selected == 2) {
               if(viewMode != 0) {
                  ScriptSystem.clearLabels();
                  return 0;
               }

               ScriptSystem.createLabel("chargepass", "", Recharge.chargePassword, 0, 0, 50, 0, false);
            } else {
               if(selected == 3) {
                  return confirmCode;
               }

               if(selected == 4) {
                  ScriptSystem.clearLabels();
                  return 0;
               }
            }
         }
      } else if(selection.equals("1")) {
         pageState = 1;
      }

      return -1;
   }

   /**
    * Rebuilds the panel and the item group for the channel at index, so calling it again discards
    * earlier entries; drawChannel and checkInputs depend on the geometry and items it sets up.
    */
   public static void layoutChannel(int index) {
      channelIndex = (short)index;
      contentWidth = TipDialog.panelWidth - 10;
      panelWidth = TipDialog.bottomY - 15 - itemMargin;
      String[] labels = new String[]{"", "", "", "", ""};
      int labelWidth = ScriptGraphics.getTextWidth("");
      int fieldWidth = contentWidth - 25 - labelWidth;
      int reselectWidth = ScriptGraphics.getTextWidth("\u91cd\u65b0\u9009\u62e9\u5145\u503c\u65b9\u5f0f") + 10;
      // A missing or zero-height channel image falls back to 48 pixels, so the layout still
      // reserves space for it.
      int imageHeight = ScriptGraphics.getImageHeight(Recharge.channelRes[channelIndex]);
      if(imageHeight <= 0) {
         imageHeight = 48;
      }

      int descHeight = TipDialog.getTextHeight(Recharge.channelDec[channelIndex], contentWidth - 15);
      int imageBlockHeight = ScriptMath.max(imageHeight, 0);
      contentHeight = imageBlockHeight + descHeight + 5;
      // Keep at least 85 pixels below the description for the input rows.
      if(panelWidth - contentHeight < 85) {
         // Example: an image of 48 and a description of 30 give contentHeight 83; with panelWidth
         // 150 only 67 remain, which is under 85, so contentHeight becomes 65.
         contentHeight = panelWidth - 85;
      }

      PanelManager.removePanel("chargeInfo");
      PanelManager.addPanel("chargeInfo", new short[]{(short)(TipDialog.panelX + 10), (short)(TipDialog.closeButtonY + 10), (short)(contentWidth - 15), (short)contentHeight});
      // The scroll range covers the whole image and description plus 10, which can be taller than
      // the visible contentHeight, so the panel can scroll.
      PanelManager.setRange("chargeInfo", contentWidth - 15, descHeight + imageBlockHeight + 10);
      // The space below the description, minus 75 for the buttons and margins, is split into four
      // gaps around three 25-pixel rows; panelWidth 250 and contentHeight 83 give formHeight 92
      // and rowGap 20.
      int formHeight = panelWidth - contentHeight - 75;
      int rowGap = (formHeight - 10) / 4;
      int frameHeight = TipDialog.getFrameWidth(11);
      ItemGroups.removeGroup("chargeInfo", true);
      // Items are queued in this order (value, then account and password only when viewMode is 0,
      // then the two buttons), which is the index order that checkInputs switches on.
      CommandBuffer.addCommandWithText(labels[0], 24, -1, -1, "", fieldWidth);
      if(viewMode == 0) {
         CommandBuffer.addCommandWithText(labels[1], 24, -1, -1, "", fieldWidth);
         CommandBuffer.addCommandWithText(labels[2], 24, -1, -1, "", fieldWidth);
      }

      CommandBuffer.addCommandWithText(labels[3], 8, 3076, 3076, "", buttonWidth);
      CommandBuffer.addCommandWithText(labels[4], 8, 2547, 2547, "", buttonWidth);
      // Items are positioned only when addGroup returns 0.
      if(ItemGroups.addGroup("chargeInfo") == 0) {
         int itemX = TipDialog.panelX + 5 + 10;
         // Rows start one rowGap below the description, each next row adds rowGap + 25, and (25 -
         // frameHeight) / 2 centres the frame in its 25-pixel row.
         int itemY = TipDialog.closeButtonY + 5 + contentHeight + 5 + rowGap;
         ItemGroups.addPositionedItem("chargeInfo", labels[0], itemX + labelWidth, itemY + (25 - frameHeight) / 2);
         if(viewMode == 0) {
            ItemGroups.addPositionedItem("chargeInfo", labels[1], itemX + labelWidth, itemY + rowGap + 25 + (25 - frameHeight) / 2);
            ItemGroups.addPositionedItem("chargeInfo", labels[2], itemX + labelWidth, itemY + (rowGap + 25) * 2 + (25 - frameHeight) / 2);
         }

         // Both buttons share a bottom row: the first aligns to the panel's left edge, the second
         // ends buttonWidth from its right edge.
         int buttonY = TipDialog.panelHeight + TipDialog.panelY - 10 - itemMargin * 2;
         ItemGroups.addPositionedItem("chargeInfo", labels[3], TipDialog.panelX + 5, buttonY + 5 + itemMargin);
         ItemGroups.addPositionedItem("chargeInfo", labels[4], TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, buttonY + 5 + itemMargin);
      }

      // Earlier entries are cleared and focus starts on the items rather than on the description
      // panel.
      Recharge.chargeValue = "";
      Recharge.chargeAccount = "";
      Recharge.chargePassword = "";
      Recharge.chargeValueInt = 0;
      pageState = 1;
   }

   public static void drawChannel() {
      BattleScreen.showNoticeById((short)3075);
      TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY + 5, contentWidth, panelWidth);
      ItemGroups.drawGroup("chargeInfo", pageState == 1, true);
      int left = TipDialog.panelX + 10;
      int top = TipDialog.closeButtonY + 5;
      PanelManager.showPanel("chargeInfo", left + contentWidth - 15, top + 2, contentHeight - 7);
      // The current clip is saved so the scrolled image and description stay inside the panel
      // area; it is restored before the form is drawn.
      int[] clip = ScriptGraphics.getClip();
      ScriptGraphics.setClip(left, top + 5, contentWidth - 10, contentHeight - 5);
      // Element 5 of the panel rect is the scroll offset, subtracted from every y inside the
      // clipped area.
      short scrollY = PanelManager.getPanelRect("chargeInfo")[5];
      // The image is drawn first; its returned x and y offsets place the channel name and the
      // description beside or below it.
      int[] imageOffset = Recharge.drawChannelImage(channelIndex, left, top + 5 - scrollY);
      int offsetX = imageOffset[0];
      int offsetY = imageOffset[1];
      TipDialog.drawTextAt(Recharge.channelName[channelIndex], left + 5 + offsetX, top + 5 + offsetY - lineHeight - scrollY, 0, 8321219);
      ScriptGraphics.setColor(3328089);
      ScriptGraphics.getWrappedTextHeight(Recharge.channelDec[channelIndex], left, top + 5 + offsetY - scrollY, left, top + 5, contentWidth - 10, contentHeight - 5);
      ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      TipDialog.drawCenteredText(left, top + contentHeight, 10, contentWidth - 10, "", false);
      int rowHeight = 25;
      int labelWidth = ScriptGraphics.getTextWidth("");
      int fieldWidth = contentWidth - 25 - labelWidth;
      // This is the same row geometry as layoutChannel: rowGap equals its (formHeight - 10) / 4,
      // and rowY equals its itemY, so the text lines up with the item frames.
      int rowGap = (panelWidth - 75 - contentHeight - 10) / 4;
      int rowStep = rowGap + rowHeight;
      int rowY = contentHeight + rowGap + 5 + top;
      int fieldX = ItemGroups.getItemX("chargeInfo", "chargeInfo_value");
      // Labels and values are centred in the 25-pixel row by offsetting (rowHeight - lineHeight) /
      // 2; value text starts 5 pixels right of the item's x.
      TipDialog.drawTextAt("\u9762\u989d\uff1a(\u5355\u4f4d:\u5143)", left + 10, (rowHeight - lineHeight) / 2 + rowY, 0, 13421772);
      TipDialog.drawTruncatedText(Recharge.chargeValue, fieldX + 5, (rowHeight - lineHeight) / 2 + rowY, fieldWidth, 16711680);
      if(viewMode == 0) {
         rowY += rowStep;
         fieldX = ItemGroups.getItemX("chargeInfo", "chargeInfo_account");
         TipDialog.drawTextAt("", left + 10, (rowHeight - lineHeight) / 2 + rowY, 0, 13421772);
         TipDialog.drawTruncatedText(Recharge.chargeAccount, fieldX + 5, (rowHeight - lineHeight) / 2 + rowY, fieldWidth, 16711680);
         rowY += rowStep;
         fieldX = ItemGroups.getItemX("chargeInfo", "chargeInfo_password");
         TipDialog.drawTextAt("", left + 10, (rowHeight - lineHeight) / 2 + rowY, 0, 13421772);
         TipDialog.drawTruncatedText(Recharge.chargePassword, fieldX + 5, (rowHeight - lineHeight) / 2 + rowY, fieldWidth, 16711680);
      }

   }

   /**
    * Fields are checked in order and the method stops with a tip at the first failure: a non-empty
    * value with chargeValueInt of 0 or less fails the second check. On success Recharge.status
    * becomes 2 and a tip built from the entered values is shown.
    */
   public static void submitCharge() {
      if(viewMode == 0) {
         if(Recharge.chargeValue.equals("")) {
            TipDialog.showTip("\u8bf7\u8f93\u5165\u5145\u503c\u9762\u989d!");
            return;
         }

         if(Recharge.chargeValueInt <= 0) {
            TipDialog.showTip("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5145\u503c\u9762\u989d!");
            return;
         }

         if(Recharge.chargeAccount.equals("")) {
            TipDialog.showTip("");
            return;
         }

         if(Recharge.chargePassword.equals("")) {
            TipDialog.showTip("");
            return;
         }

         Recharge.status = 2;
         TipDialog.showTipWithType(Recharge.chargeValue + "" + Recharge.chargeAccount + "" + Recharge.chargePassword, 0);
      } else {
         if(Recharge.chargeValue.equals("")) {
            TipDialog.showTip("\u8bf7\u8f93\u5165\u5145\u503c\u9762\u989d!");
            return;
         }

         if(Recharge.chargeValueInt <= 0) {
            TipDialog.showTip("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5145\u503c\u9762\u989d!");
            return;
         }

         Recharge.status = 2;
         TipDialog.showTipWithType(Recharge.chargeValue + "", 0);
      }

   }

   /**
    * Builds the query from the current amount, the login account and the order id, and passes it
    * to DataStore.saveFile under the key "yeepay", the same key queryYeepay polls.
    */
   public static void requestYeepay() {
      payValue = Recharge.chargeValue;
      payCurrency = 156;
      payIdentity = LoginScreen.account;
      payIdentityType = 0;
      payOrderId = Recharge.order;
      payOther = "";
      payCatalog = "1";
      payUserIp = "";
      DataStore.saveFile("yeepay", Recharge.rubyUrl + payUrlPath + "amount=" + payValue + "&currency=" + payCurrency + "&identityid=" + payIdentity + "&identitytype=" + payIdentityType + "&orderid=" + payOrderId + "&other=" + payOther + "&productcatalog=" + payCatalog + "&userip=" + payUserIp, null, null);
   }

   /**
    * Meant to be called repeatedly; once the "yeepay" file is ready, its bytes are read as text,
    * the file is removed so the result is used only once, and the text is opened as a URL.
    */
   public static void queryYeepay() {
      if(DataStore.isMemoryFileReady("yeepay")) {
         String payUrl = ScriptUtil.bytesToString(DataStore.getMemoryFileBytes("yeepay"));
         DataStore.removeMemoryFile("yeepay");
         ScriptUtil.openUrl(payUrl);
      }

   }
}
