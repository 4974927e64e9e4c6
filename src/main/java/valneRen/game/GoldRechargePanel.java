/*
 * Shows a message with a title, a scrolling body and a date row, or runs a Recharge flow, with
 * state choosing between them. open stores the message and builds the scrollable info panel and
 * the del and return buttons in the mailKey group. drawInfo paints the message, and update's
 * onMailClick reacts once a button is chosen. showGoldTip moves to scene 56 and lets Recharge run
 * until run returns 0, then switches to pendingPage. A visible TipDialog takes input before either
 * state and is painted last.
 */
package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;

public class GoldRechargePanel {
   /**
    * 0 shows the message and 2 runs Recharge; update and draw both branch on it.
    */
   static int state = 0;
   static final int STATE_NONE = 0;
   static final int STATE_TIP = 2;
   /**
    * Passed to MailPanel.deleteMessage when the first button is chosen.
    */
   static long goldAmount;
   static String title;
   static String content;
   /**
    * Shown through TipDialog.formatDateTime in the bottom row.
    */
   static long cost;
   static int panelWidth;
   static int panelHeight;
   /**
    * Scene switched to once Recharge.run returns 0.
    */
   public static int pendingPage;
   static final int lineHeight;
   static final int charWidth;
   static final int charHeight;
   static String infoKey;
   static String mailKey;

   static {
      lineHeight = ScriptGraphics.getLineHeight();
      charWidth = ScriptUtil.getScreenWidth();
      charHeight = ScriptUtil.getScreenHeight();
      infoKey = "info";
      mailKey = "systemMail";
   }

   public static void update() {
      if(TipDialog.visible) {
         // A result of 0 or more hides the dialog. While it stays visible, neither state runs.
         if(TipDialog.processTip() >= 0) {
            TipDialog.visible = false;
         }

      } else {
         if(state == 0) {
            onMailClick();
         } else if(state == 2) {
            runRecharge();
         }

      }
   }

   public static void showGoldTip(int page, String tipText) {
      SceneManager.setScene(56);
      pendingPage = page;
      state = 2;
      Recharge.initGoldTip(tipText);
   }

   /**
    * Stores the message and builds its panel and buttons. The panel sits inside TipDialog's frame,
    * below the title row.
    */
   public static void open(long amount, String newTitle, String newContent, long newCost) {
      goldAmount = amount;
      title = newTitle;
      content = newContent;
      cost = newCost;
      short buttonStyle = 8;
      short buttonWidth = 80;
      int frameSize = TipDialog.getFrameWidth(8);
      panelWidth = TipDialog.panelWidth - 10;
      // Leaves room for the frame, 30 pixels, and the title and date rows. For example, bottomY
      // 300, frame 8 and line height 14 give 300 - 16 - 30 - 40 = 214.
      panelHeight = TipDialog.bottomY - frameSize * 2 - 30 - (lineHeight + 6) * 2;
      // Removing first lets open run again without a second panel under the same key.
      PanelManager.removePanel(infoKey);
      // y equals drawInfo's body top: closeButtonY + 5 plus the title row's lineHeight + 11.
      short[] infoRect = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 10 + lineHeight + 6), (short)panelWidth, (short)(panelHeight - 10)};
      PanelManager.addPanel(infoKey, infoRect);
      if(newContent != null) {
         // scroll range follows the wrapped height of the mail text
         int textHeight = TipDialog.getTextHeight(newContent, panelWidth - 30);
         PanelManager.setRange(infoKey, panelWidth - 10, textHeight);
      }

      ItemGroups.addGroup(mailKey);
      CommandBuffer.addCommandWithText("del", buttonStyle, 2643, 2643, "删除", buttonWidth);
      CommandBuffer.addCommandWithText("return", buttonStyle, 2547, 2547, "返回", buttonWidth);
      // The first button is placed at the left and the second right-aligned, both on the frame's
      // bottom edge.
      ItemGroups.addPositionedItem(mailKey, "del", TipDialog.panelX + 10, TipDialog.panelY + TipDialog.bottomY - frameSize);
      ItemGroups.addPositionedItem(mailKey, "return", TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 10, TipDialog.panelY + TipDialog.bottomY - frameSize);
   }

   public static void draw() {
      if(state == 0) {
         drawInfo();
      } else if(state == 2) {
         drawRecharge();
      }

      if(TipDialog.isVisible()) {
         TipDialog.paint();
      }

   }

   public static void onMailClick() {
      // Acts only once item 3 of the group ends in "2". Index 0, the del button added first in
      // open, deletes the message before returning. Both buttons go back to the previous scene.
      if(ItemGroups.getItem(mailKey, 3).endsWith("2")) {
         if(ItemGroups.getSelectedIndex(mailKey) == 0) {
            MailPanel.deleteMessage(0, -1, goldAmount);
         }

         SceneManager.setScene(SceneManager.getLastScene());
         ScriptSystem.resetCounters();
      }

   }

   /**
    * Paints the title row, the body panel and the date row top to bottom, each separated by 5
    * pixels, then the buttons.
    */
   public static void drawInfo() {
      BattleScreen.showNotice(TextLoader.getText(1881, "di_标题系统公告", (String[][])null));
      int left = TipDialog.panelX + 5;
      int top = TipDialog.closeButtonY + 5;
      TipDialog.drawPanel(5, left, top, panelWidth, lineHeight + 6);
      TipDialog.drawTextAt(TextLoader.getText(1661, "di_标题", (String[][])null) + "：" + title, left + 5, top + 3, 0, 13421772);
      top += lineHeight + 11;
      TipDialog.drawPanel(5, left, top, panelWidth, panelHeight);
      PanelManager.showPanel(infoKey, left + panelWidth - 7, top + 5, panelHeight - 10);
      String fallbackText = TextLoader.getText(1406, "di_内容取失败", (String[][])null);
      // Element 5 of the panel rect is the scroll offset. The text is shifted up by it and clipped
      // to the body area, and the fallback text is used when content is null.
      short scrollOffset = PanelManager.getPanelRect(infoKey)[5];
      ScriptGraphics.getWrappedTextHeight(content != null?content:fallbackText, left + 5, top + 5 - scrollOffset, left + 5, top + 5, panelWidth - 10, panelHeight - 10);
      top += panelHeight + 5;
      TipDialog.drawPanel(5, left, top, panelWidth, lineHeight + 6);
      TipDialog.drawTextAt(TipDialog.formatDateTime(cost), left + 5, top + 3, 0, 13421772);
      ItemGroups.drawGroup(mailKey, true, true);
   }

   /**
    * Keeps running Recharge each update; a return of 0 ends the flow and switches to pendingPage.
    */
   public static void runRecharge() {
      if(Recharge.run() == 0) {
         SceneManager.setScene(pendingPage);
      }

   }

   public static void drawRecharge() {
      Recharge.draw();
   }
}
