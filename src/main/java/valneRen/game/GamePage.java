/*
 * Runs three list screens drawn inside TipDialog's panel: a support screen with a header row, two
 * buttons and a "SupportSB" row list, a report screen over "ReportCompList", and a detail screen
 * over "ComperDeatilList" with an info row, a middle button and left and right buttons.
 * initReportList and initDetailList lay out their button rectangles and rebuild their ListManager
 * list. After that, each update method turns taps, ScriptSystem state flags and
 * ListManager.updateInput results into a focus slot and a result code, and the matching draw
 * method highlights the same slot. All state is static, and selectedIndex and itemHeight are
 * shared by every screen.
 */
package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.game.comUI.ListManager;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;

public class GamePage {
   static int[] auxValues;
   static int auxCount;
   static String auxText;
   static boolean auxFlag;
   static int auxIndex;
   static final int AUX_NONE = 0;
   static final String NEIGHBOR_KEY = "neighbor";
   /**
    * When false, the detail screen ignores detailLeftButton taps and flag 131072, leaves slot 3
    * out of every key cycle, and sends focus to slot 4 when the list is left past its last row.
    */
   static boolean hasLeftButton;
   /**
    * Read only by updateReportInput, and only on frames that return -1, where it calls
    * TipDialog.setDirty(true).
    */
   static boolean flushPending;
   /**
    * Button and hit rectangles are {x, y, width, height}, the order used by applyFlagsInverted,
    * drawCenteredFrame and drawPanel.
    */
   static int[] reportRightButton;
   static int candidateCount;
   /**
    * Set by initReportList and initDetailList to three line heights with a floor of 60, and used
    * as the drawn row height by all three draw methods.
    */
   static int itemHeight;
   /**
    * Row index shared by the three screens, rewritten each active frame from the decoded
    * ListManager.updateInput result, so switching screens carries the last value over.
    */
   static int selectedIndex;
   static int detailCount;
   static int listCursor;
   static int lastListCursor;
   static int[] supportHeaderRect;
   static int[] supportMidButton;
   static int[] supportBottomButton;
   static int[] supportLabelPos;
   /**
    * Support focus slots: 0 header row, 1 middle button, 2 list, 4 bottom button;
    * updateSupportInput returns the slot itself.
    */
   static int supportFocus;
   static int[] reportLeftButton;
   /**
    * Report focus slots: 0 list, 1 left button, 2 right button; updateReportInput maps them to
    * results 1, 2 and 0.
    */
   static int reportFocus;
   static int reportCount;
   static int[] detailInfoRect;
   static int[] detailMidButton;
   static int[] detailLeftButton;
   static int[] detailRightButton;
   /**
    * Detail focus slots: 0 info row, 1 middle button, 2 list, 3 left button, 4 right button;
    * updateDetailInput returns the slot itself.
    */
   static int detailFocus;
   static int detailCursor;
   static String[] generalNames;
   static short[] generalIcons;
   static byte[] generalLevels;
   static short[] generalOffices;
   static long auxId;
   /**
    * These initializers run once at class load, so later changes to screen width or font do not
    * update them; with screenWidth 240, gapSize is 5, and with 480 it is 10.
    */
   static int gapSize = CityPanel.screenWidth * 5 / 240;
   static int lineHeight = ScriptGraphics.getLineHeight();
   static int softKeyHeight = TipDialog.getFrameWidth(8);

   /**
    * Returns the focused support slot on the frame the action fires, otherwise -1; a tap only sets
    * focus and starts the press delay, and the result comes on a later frame when
    * getPressDelayState reports 2.
    */
   static int updateSupportInput() {
      listCursor = ListManager.getCursor("SupportSB");
      lastListCursor = listCursor;
      // New input is read only while the state is 0; while the delay runs, confirmed stays 0 and
      // nothing fires until the state reaches 2.
      int inputState = TipDialog.getPressDelayState();
      int confirmed;
      if (inputState == 0) {
         // The hit tests form an else-if chain checked bottom button, middle button, header, so
         // only the first rectangle hit takes focus.
         if (ScriptSystem.applyFlagsInverted(1, supportBottomButton[0], supportBottomButton[1], supportBottomButton[2], supportBottomButton[3])) {
            supportFocus = 4;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.applyFlagsInverted(1, supportMidButton[0], supportMidButton[1], supportMidButton[2], supportMidButton[3])) {
            supportFocus = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.applyFlagsInverted(1, supportHeaderRect[0], supportHeaderRect[1], supportHeaderRect[2], supportHeaderRect[3])) {
            supportFocus = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         // While the list holds focus, the flags are left to ListManager.updateInput below, which
         // moves the list cursor instead.
         if (supportFocus != 2) {
            // Flag 1 steps focus backward through 4, 2, 1, 0 and stops at 0; flag 2 steps forward
            // through 0, 1, 2, 4 and stops at 4.
            if (ScriptSystem.hasState(1)) {
               if (supportFocus == 1) {
                  supportFocus = 0;
               } else if (supportFocus == 2) {
                  supportFocus = 1;
               } else if (supportFocus == 4) {
                  supportFocus = 2;
               }

               ScriptSystem.updateCounters();
               confirmed = 0;
            } else if (ScriptSystem.hasState(65536)) {
               ScriptSystem.resetCounters();
               confirmed = 1;
            } else if (ScriptSystem.hasState(2)) {
               if (supportFocus == 0) {
                  supportFocus = 1;
               } else if (supportFocus == 1) {
                  supportFocus = 2;
               } else if (supportFocus == 2) {
                  supportFocus = 4;
               }

               confirmed = 0;
               ScriptSystem.updateCounters();
            } else {
               confirmed = 0;
            }
         } else {
            confirmed = 0;
         }

         // values of 10000 and above mark a confirmed row; -1 and -100 and below mean the list was left at the top
         selectedIndex = ListManager.updateInput("SupportSB", 3);
         if (ListManager.getItemCount("SupportSB") != 0) {
            if (selectedIndex >= 10000) {
               selectedIndex -= 10000;
               supportFocus = 2;
               confirmed = 1;
            } else if (selectedIndex == ListManager.getItemCount("SupportSB")) {
               selectedIndex = ListManager.getItemCount("SupportSB") - 1;
               if (selectedIndex == ListManager.getItemCount("SupportSB") - 1) {
                  supportFocus = 4;
               }
            } else if (selectedIndex == -1) {
               selectedIndex = 1;
               supportFocus = 1;
            } else if (selectedIndex <= -100) {
               selectedIndex = -selectedIndex - 100;
               supportFocus = 2;
            }
         }
      } else {
         confirmed = 0;
      }

      // On a confirm, or when a delayed tap fires, the focus slot is returned; slot 3 also yields
      // 4, the same as the bottom button.
      if (confirmed != 0 || inputState == 2) {
         if (supportFocus == 3) {
            return 4;
         }

         if (supportFocus == 2) {
            return 2;
         }

         if (supportFocus == 1) {
            return 1;
         }

         if (supportFocus == 0) {
            return 0;
         }

         if (supportFocus == 4) {
            return 4;
         }
      }

      return -1;
   }

   /**
    * Paints the support screen from the state updateSupportInput keeps: the header with entry 0 of
    * the general arrays, the two buttons with focus highlight, the candidate count, and the
    * clipped list rows.
    */
   static void drawSupport() {
      int keyHeight = TipDialog.getFrameWidth(8);
      short icon = TipDialog.getArrowIcon(generalIcons[0], 0);
      int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
      int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
      BattleScreen.showNoticeById((short)3284);
      ScriptResourceApi.drawImage(2527, TipDialog.panelX + 5, TipDialog.panelY + 5, 0);
      int titleHeight = ScriptResourceApi.getImageHeight(2468, 0);
      TipDialog.drawCenteredFrame(supportBottomButton[0], supportBottomButton[1], 8, supportBottomButton[2], 2547, supportFocus == 4);
      TipDialog.drawCenteredFrame(supportMidButton[0], supportMidButton[1], 8, supportMidButton[2], 3254, supportFocus == 1);
      int labelWidth = gapSize * 2 + 80;
      int left = TipDialog.panelX + 10;
      int headerY = supportHeaderRect[1];
      // Rows start below two title heights plus the header height, so listY moves with
      // supportHeaderRect[3].
      int listTop = TipDialog.panelY + 25 + titleHeight * 2;
      int listY = supportHeaderRect[3] + listTop;
      TipDialog.drawPanel(5, supportHeaderRect[0], supportHeaderRect[1], supportHeaderRect[2], supportHeaderRect[3]);
      // The y value is the midpoint between the header's bottom edge and listY - 5, raised by half
      // of titleHeight.
      ScriptResourceApi.drawImage(2529, TipDialog.panelX + 5, (supportHeaderRect[1] + supportHeaderRect[3] + listY - 5 - titleHeight) / 2, 0);
      ScriptResourceApi.drawImage(icon, left, TipDialog.panelY + titleHeight + 10 + (itemHeight - iconHeight) / 2, 0);
      TipDialog.drawTextAt(generalNames[0] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][]{{"\u7b49\u7ea7", "" + (int)generalLevels[0]}}) + ")", gapSize + (left + iconWidth), headerY + (itemHeight - lineHeight * 2) / 2, 0, supportFocus == 0 ? 3381657 : BattleScreen.paletteColors[2]);
      String office = TextLoader.getText(224, "di_\u5b98\u804c", (String[][])null) + ScriptState.lookupText((int)generalOffices[0]);
      int textX = gapSize + (left + iconWidth);
      int textY = lineHeight + headerY;
      TipDialog.drawTextAt(office, textX, (itemHeight - lineHeight * 2) / 2 + textY, 0, supportFocus == 0 ? 8321219 : BattleScreen.paletteColors[2]);
      // With no rows, a single empty panel and the empty-list text replace the list; the header
      // and buttons are still drawn above.
      if (ListManager.getItemCount("SupportSB") == 0) {
         TipDialog.drawPanel(5, left - 5, TipDialog.panelY + 20 + 25 + 5, ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15, TipDialog.panelY + TipDialog.panelHeight - 2 - keyHeight - 5 - TipDialog.panelY - 50);
         TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][])null), left, TipDialog.panelY + 20 + 25 + 10, 13421772, 0, 0);
      } else {
         int rowWidth = ListManager.getStats("SupportSB")[2] - 10;
         int rowHeight = itemHeight;
         int innerWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 20;
         TipDialog.resetClip();
         ListManager.drawList("SupportSB", TipDialog.panelX + TipDialog.panelWidth - 10, ListManager.getStats("SupportSB")[1], ListManager.getStats("SupportSB")[3]);
         String candidates = TextLoader.getText(273, "di_\u7ade\u9009\u8005", (String[][])null) + candidateCount;
         int labelX = TipDialog.panelX + 5 + labelWidth;
         // Centres the label between labelX and the bottom button's left edge: with labelX 100,
         // button x 300 and text width 60, x is 170, so the text spans 170 to 230 around the
         // midpoint 200.
         TipDialog.drawTextAt(candidates, (supportBottomButton[0] + labelX - ScriptGraphics.getTextWidth(candidates)) / 2, supportLabelPos[1], 0, 3407667);
         // The current clip is saved here and restored after the loop, so rows cannot paint
         // outside the list's rectangle and later drawing is not cut off.
         int[] clip = ScriptGraphics.getClip();
         short scroll = ListManager.getStats("SupportSB")[4];
         ScriptGraphics.setClip(ListManager.getStats("SupportSB")[0], ListManager.getStats("SupportSB")[1] - 3, ListManager.getStats("SupportSB")[2], ListManager.getStats("SupportSB")[3]);

         for(int row = 0; row < ListManager.getItemCount("SupportSB"); ++row) {
            int offset = ListManager.itemOffset("SupportSB", row);
            // draw only rows that are at least partly inside the visible area
            if (offset - ListManager.getStats("SupportSB")[4] < ListManager.getStats("SupportSB")[3] && offset - ListManager.getStats("SupportSB")[4] + ListManager.getStats("SupportSB")[5] / ListManager.getItemCount("SupportSB") - 3 > 0) {
               TipDialog.drawPanel(5, left - 5, listY - 5 + offset - scroll, rowWidth, rowHeight);
               if (selectedIndex == row && supportFocus == 2) {
                  // The selection frame is 2 pixels wider on each side and 3 pixels taller above
                  // and below the row panel.
                  TipDialog.drawPanel(3, left - 7, listY - 8 + offset - scroll, rowWidth + 4, rowHeight + 6);
               }

               CityPanel.drawGeneralItem(row, left - 5, offset + (listY - 5) - scroll, rowWidth, rowHeight);
            }
         }

         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

      // The header highlight is drawn last so it sits over the header panel and text.
      if (supportFocus == 0) {
         TipDialog.drawPanel(3, supportHeaderRect[0], supportHeaderRect[1], supportHeaderRect[2], supportHeaderRect[3]);
      }

   }

   /**
    * Rebuilds "ReportCompList" with reportCount rows; removing it first keeps repeated calls from
    * stacking lists or rows under the same name.
    */
   static void initReportList() {
      int count = reportCount;
      int keyHeight = TipDialog.getFrameWidth(8);
      int buttonWidth = gapSize * 2 + 40; // its two buttons in the bottom key row, as initDetailList lays out its own (they were never laid out)
      reportRightButton = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - keyHeight - 5, buttonWidth, keyHeight};
      reportLeftButton = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - keyHeight - 5, buttonWidth, keyHeight};
      ListManager.removeList("ReportCompList");
      itemHeight = ScriptGraphics.getLineHeight() * 3;
      if (itemHeight < 60) {
         itemHeight = 60;
      }

      // Rows are appended only when addList returns 0; any other return leaves the list without
      // rows.
      if (ListManager.addList("ReportCompList", new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.panelY + 5), (short)(TipDialog.panelWidth - 15), (short)(TipDialog.bottomY - 15 - keyHeight - 20)}) == 0) {
         for(int item = 0; item < count; ++item) {
            ListManager.appendItem("ReportCompList", itemHeight);
         }
      }

      ListManager.setCursor("ReportCompList", 0);
   }

   /**
    * Returns 0 for the right button, 1 for the list and 2 for the left button on the frame the
    * action fires, otherwise -1, using the same press-delay flow as the support screen.
    */
   static int updateReportInput() {
      listCursor = ListManager.getCursor("ReportCompList");
      lastListCursor = listCursor;
      int inputState = TipDialog.getPressDelayState();
      int confirmed;
      if (inputState == 0) {
         if (ScriptSystem.applyFlagsInverted(1, reportRightButton[0], reportRightButton[1], reportRightButton[2], reportRightButton[3]) || ScriptSystem.hasState(262144)) {
            reportFocus = 2;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         // This check is not chained to the right-button check, so when both fire on one frame the
         // left button ends up with focus.
         if (ScriptSystem.applyFlagsInverted(1, reportLeftButton[0], reportLeftButton[1], reportLeftButton[2], reportLeftButton[3]) || ScriptSystem.hasState(131072)) {
            reportFocus = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         // Only the buttons react to flags 1 and 2: flag 1 steps 2 to 1 to 0, and flag 2 steps 1
         // to 2 and 2 to 0.
         if (reportFocus != 0) {
            if (ScriptSystem.hasState(1)) {
               if (reportFocus == 1) {
                  reportFocus = 0;
               } else if (reportFocus == 2) {
                  reportFocus = 1;
               }

               ScriptSystem.updateCounters();
               confirmed = 0;
            } else if (ScriptSystem.hasState(65536)) {
               ScriptSystem.updateCounters();
               confirmed = 1;
            } else if (ScriptSystem.hasState(2)) {
               if (reportFocus == 2) {
                  reportFocus = 0;
               } else if (reportFocus == 1) {
                  reportFocus = 2;
               }

               confirmed = 0;
               ScriptSystem.updateCounters();
            } else {
               confirmed = 0;
            }
         } else {
            confirmed = 0;
         }

         selectedIndex = ListManager.updateInput("ReportCompList", 3);
         if (ListManager.getItemCount("ReportCompList") != 0) {
            if (selectedIndex >= 10000) {
               selectedIndex -= 10000;
               reportFocus = 0;
               confirmed = 1;
            } else if (selectedIndex == ListManager.getItemCount("ReportCompList")) {
               selectedIndex = ListManager.getItemCount("ReportCompList") - 1;
               if (selectedIndex == ListManager.getItemCount("ReportCompList") - 1) {
                  reportFocus = 1;
               }
            } else if (selectedIndex == -1) {
               selectedIndex = 1;
               reportFocus = 2;
            } else if (selectedIndex <= -100) {
               selectedIndex = -selectedIndex - 100;
               reportFocus = 0;
            }
         }
      } else {
         confirmed = 0;
      }

      // Counters are reset before returning, so a fired action does not leave flag counters
      // running into the next screen.
      if (confirmed != 0 || inputState == 2) {
         ScriptSystem.resetCounters();
         if (reportFocus == 2) {
            return 0;
         }

         if (reportFocus == 0) {
            return 1;
         }

         if (reportFocus == 1) {
            return 2;
         }
      }

      if (flushPending) {
         TipDialog.setDirty(true);
      }

      return -1;
   }

   /**
    * Paints the report screen: the two buttons with focus highlight, then either the empty-list
    * panel or the clipped rows with a frame around the selected row while the list has focus.
    */
   static void drawReport() {
      BattleScreen.showNoticeById((short)3285);
      TipDialog.drawCenteredFrame(reportRightButton[0], reportRightButton[1], 8, reportRightButton[2], 2547, reportFocus == 2);
      TipDialog.drawCenteredFrame(reportLeftButton[0], reportLeftButton[1], 8, reportLeftButton[2], 2670, reportFocus == 1);
      int left = TipDialog.panelX + 10;
      if (ListManager.getItemCount("ReportCompList") == 0) {
         TipDialog.drawPanel(5, left - 5, TipDialog.panelY + 5, ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 15, TipDialog.bottomY - softKeyHeight - 10);
         TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][])null), left, TipDialog.panelY + 10, 13421772, 0, 0);
      } else {
         int rowWidth = ListManager.getStats("ReportCompList")[2] - 10;
         int rowHeight = itemHeight;
         // The last argument reduces to panelY + 10 + lineHeight, since the two stats[3] terms
         // cancel.
         ListManager.drawList("ReportCompList", TipDialog.panelX + TipDialog.panelWidth - 10, TipDialog.panelY + 5, TipDialog.panelY + 10 + ScriptGraphics.getLineHeight() + ListManager.getStats("ReportCompList")[3] - ListManager.getStats("ReportCompList")[3]);
         // Scroll is subtracted once here, so the row loop below adds only each row's offset.
         int listY = TipDialog.panelY + 10 - ListManager.getStats("ReportCompList")[4];
         TipDialog.resetClip();
         int[] clip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(ListManager.getStats("ReportCompList")[0], ListManager.getStats("ReportCompList")[1] - 3, ListManager.getStats("ReportCompList")[2], ListManager.getStats("ReportCompList")[3]);

         for(int row = 0; row < ListManager.getItemCount("ReportCompList"); ++row) {
            int offset = ListManager.itemOffset("ReportCompList", row);
            if (offset - ListManager.getStats("ReportCompList")[4] < ListManager.getStats("ReportCompList")[3] && offset - ListManager.getStats("ReportCompList")[4] + ListManager.getStats("ReportCompList")[5] / ListManager.getItemCount("ReportCompList") - 3 > 0) {
               TipDialog.drawPanel(5, left - 5, listY - 5 + offset, rowWidth, rowHeight);
               if (selectedIndex == row && reportFocus == 0) {
                  TipDialog.drawPanel(3, left - 7, listY - 8 + offset, rowWidth + 4, rowHeight + 6);
               }

               CityPanel.drawGeneralItem(row, left, offset + (listY - 5), rowWidth, rowHeight);
            }
         }

         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

   }

   /**
    * Lays out the detail screen's rectangles, rebuilds "ComperDeatilList" with at most five rows,
    * and resets the cursor, selectedIndex and detailFocus to 0.
    */
   static void initDetailList() {
      int buttonWidth = gapSize * 2 + 40;
      int titleHeight = ScriptResourceApi.getImageHeight(2468, 0);
      int keyHeight = TipDialog.getFrameWidth(8);
      itemHeight = ScriptGraphics.getLineHeight() * 3;
      detailRightButton = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - keyHeight - 5, buttonWidth, keyHeight};
      detailLeftButton = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - keyHeight - 5, buttonWidth, keyHeight};
      // The info row takes the unclamped three-line height, because the 60-pixel floor below is
      // applied after this rectangle is built.
      detailInfoRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + titleHeight + 10, TipDialog.panelWidth - 15, itemHeight};
      if (itemHeight < 60) {
         itemHeight = 60;
      }

      short[] listRect = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.panelY + titleHeight * 2 + 20 + itemHeight), (short)(ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 5), (short)(TipDialog.bottomY - itemHeight - titleHeight * 2 - keyHeight - 20 - 15)};
      // Centres the middle button between the info row's bottom and the list top: with 100 and 160
      // and keyHeight 20, y is (100 + 160 - 20) / 2 = 120, so the button spans 120 to 140 around
      // 130.
      detailMidButton = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, (detailInfoRect[1] + itemHeight + listRect[1] - keyHeight) / 2, buttonWidth, keyHeight};
      ListManager.removeList("ComperDeatilList");
      ListManager.addList("ComperDeatilList", listRect);
      // Row count is capped at five: detailCount 8 gives 5 rows, and 3 gives 3.
      int count = detailCount <= 5 ? detailCount : 5;

      for(int item = 0; item < count; ++item) {
         ListManager.appendItem("ComperDeatilList", itemHeight);
      }

      ListManager.setCursor("ComperDeatilList", 0);
      selectedIndex = 0;
      detailFocus = 0;
   }

   /**
    * Returns the focused detail slot on the frame the action fires, otherwise -1; which slots take
    * part depends on hasLeftButton and on whether the list has rows.
    */
   static int updateDetailInput() {
      detailCursor = ListManager.getCursor("ComperDeatilList");
      int inputState = TipDialog.getPressDelayState();
      int confirmed;
      if (inputState == 0) {
         if (hasLeftButton && (ScriptSystem.applyFlagsInverted(1, detailLeftButton[0], detailLeftButton[1], detailLeftButton[2], detailLeftButton[3]) || ScriptSystem.hasState(131072))) {
            detailFocus = 3;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         // A right-button tap or flag 262144 takes priority over the middle button and info row;
         // it is checked after the left button, so when both fire focus ends on slot 4.
         if (!ScriptSystem.applyFlagsInverted(1, detailRightButton[0], detailRightButton[1], detailRightButton[2], detailRightButton[3]) && !ScriptSystem.hasState(262144)) {
            if (ScriptSystem.applyFlagsInverted(1, detailMidButton[0], detailMidButton[1], detailMidButton[2], detailMidButton[3])) {
               detailFocus = 1;
               TipDialog.startPressDelay();
               ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, detailInfoRect[0], detailInfoRect[1], detailInfoRect[2], detailInfoRect[3])) {
               detailFocus = 0;
               TipDialog.startPressDelay();
               ScriptSystem.resetCounters();
            }
         } else {
            detailFocus = 4;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         if (detailFocus != 2) {
            // Flag 1 cycles backward in a ring; with a left button and rows the order is 0, 4, 3,
            // 2, 1, 0, and slot 2 or 3 drops out when the list is empty or there is no left
            // button.
            if (ScriptSystem.hasState(1)) {
               if (hasLeftButton) {
                  if (ListManager.getItemCount("ComperDeatilList") == 0) {
                     if (detailFocus == 1) {
                        detailFocus = 0;
                     } else if (detailFocus == 3) {
                        detailFocus = 1;
                     } else if (detailFocus == 0) {
                        detailFocus = 4;
                     } else if (detailFocus == 4) {
                        detailFocus = 3;
                     }
                  } else if (detailFocus == 1) {
                     detailFocus = 0;
                  } else if (detailFocus == 2) {
                     detailFocus = 1;
                  } else if (detailFocus == 3) {
                     detailFocus = 2;
                  } else if (detailFocus == 0) {
                     detailFocus = 4;
                  } else if (detailFocus == 4) {
                     detailFocus = 3;
                  }
               } else if (ListManager.getItemCount("ComperDeatilList") == 0) {
                  if (detailFocus == 1) {
                     detailFocus = 0;
                  } else if (detailFocus == 4) {
                     detailFocus = 1;
                  } else if (detailFocus == 0) {
                     detailFocus = 4;
                  }
               } else if (detailFocus == 1) {
                  detailFocus = 0;
               } else if (detailFocus == 2) {
                  detailFocus = 1;
               } else if (detailFocus == 4) {
                  detailFocus = 2;
               } else if (detailFocus == 0) {
                  detailFocus = 4;
               }

               confirmed = 0;
            } else if (ScriptSystem.hasState(65536)) {
               confirmed = 1;
            } else if (ScriptSystem.hasState(2)) {
               if (hasLeftButton) {
                  if (ListManager.getItemCount("ComperDeatilList") == 0) {
                     if (detailFocus == 0) {
                        detailFocus = 1;
                     } else if (detailFocus == 1) {
                        detailFocus = 3;
                     } else if (detailFocus == 3) {
                        detailFocus = 4;
                     } else if (detailFocus == 4) {
                        detailFocus = 0;
                     }
                  } else if (detailFocus == 0) {
                     detailFocus = 1;
                  } else if (detailFocus == 1) {
                     detailFocus = 2;
                  } else if (detailFocus == 2) {
                     detailFocus = 3;
                  } else if (detailFocus == 3) {
                     detailFocus = 4;
                  } else if (detailFocus == 4) {
                     detailFocus = 0;
                  }
               } else if (ListManager.getItemCount("ComperDeatilList") == 0) {
                  if (detailFocus == 0) {
                     detailFocus = 1;
                  } else if (detailFocus == 1) {
                     detailFocus = 4;
                  } else if (detailFocus == 4) {
                     detailFocus = 0;
                  }
               } else if (detailFocus == 0) {
                  detailFocus = 1;
               } else if (detailFocus == 1) {
                  detailFocus = 2;
               } else if (detailFocus == 2) {
                  detailFocus = 4;
               } else if (detailFocus == 4) {
                  detailFocus = 0;
               }

               confirmed = 0;
            } else {
               confirmed = 0;
            }

            // Counters advance after every flag branch here, including the confirm by flag 65536.
            ScriptSystem.updateCounters();
         } else {
            confirmed = 0;
         }

         selectedIndex = ListManager.updateInput("ComperDeatilList", 3);
         if (ListManager.getItemCount("ComperDeatilList") != 0) {
            if (selectedIndex >= 10000) {
               selectedIndex -= 10000;
               detailFocus = 2;
               confirmed = 1;
            } else if (selectedIndex == ListManager.getItemCount("ComperDeatilList")) {
               selectedIndex = ListManager.getItemCount("ComperDeatilList") - 1;
               if (selectedIndex == ListManager.getItemCount("ComperDeatilList") - 1) {
                  if (hasLeftButton) {
                     detailFocus = 3;
                  } else {
                     detailFocus = 4;
                  }
               }
            } else if (selectedIndex == -1) {
               selectedIndex = 1;
               detailFocus = 1;
            } else if (selectedIndex <= -100) {
               selectedIndex = -selectedIndex - 100;
               detailFocus = 2;
            }
         }
      } else {
         confirmed = 0;
      }

      // Slots are tested in the order 3, 2, 1, 0, 4, and each returns its own number.
      if (confirmed != 0 || inputState == 2) {
         if (detailFocus == 3) {
            return 3;
         }

         if (detailFocus == 2) {
            return 2;
         }

         if (detailFocus == 1) {
            return 1;
         }

         if (detailFocus == 0) {
            return 0;
         }

         if (detailFocus == 4) {
            return 4;
         }
      }

      return -1;
   }
}
