/*
 * Holds static state and helpers for the country screens. It reads a country reply into the static
 * fields of this class and moves on whichever screen asked for it. It builds outgoing requests in
 * named DataStore buffers and queues them through PacketBuffer. It also lays out and draws the
 * donate dialog, the illustration box, the duty list and the walker panel. The walker flow runs in
 * order: showWalkerPanel builds it, handleWalkerInput picks a pendingAction2 and calls
 * runWalkerStep, and then drawWalkerStep and updateWalkerStep run each frame until update returns
 * 0. Screen state is shared through statics here and in CountryPage, CountryScreen and TipDialog.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.net.PacketBuffer;

public class CountryUI {
   /**
    * Chooses the row of CountryScreen.dutyNames, dutyNames2 and dutyMembers that drawDutyPanel
    * shows.
    */
   static int dutyIndex;
   /**
    * Focus of the duty panel: 0 puts the cursor highlight on the list, and 1 makes the "dutymana"
    * button group active instead.
    */
   static byte dutyPhase;
   static final byte STATE_IDLE2 = 0;
   static final byte STEP_LIST = 2;
   static final byte STATE_WAIT_REPLY = 4;
   static final byte STATE_SHOW_MEMBERS = 5;
   static final byte STEP_CLOSE = 6;
   /**
    * Read by updateWalkerStep as four rows, each giving its first column to the add request, so it
    * must be filled before pendingAction2 reaches 3.
    */
   static short[][] pageInfo;
   /**
    * Tells loadCountry which screen to advance once a successful reply has been read.
    */
   static byte actionType;
   static String countryName;
   static String countryTitle;
   static String countryNotice;
   static String countryLeaderName;
   static String countryMotto;
   static int countryRankA;
   static int countryRankB;
   static int countryPopA;
   static int countryPopB;
   static int countryGoldA;
   static long countryMoneyA;
   static long countryMoneyB;
   static int balance;
   /**
    * Derived at class initialisation from the other screen classes, so those must be ready before
    * CountryUI is first used.
    */
   static int lineHeight = TipDialog.getFrameWidth(8);
   /**
    * With scaleUnit 10 this is 60 pixels, and popupWidth below is 80.
    */
   static int buttonWidth = CountryPage.scaleUnit * 2 + 40;
   static int popupWidth = CountryPage.scaleUnit * 2 + 60;
   static final short[][] COUNTRY_BUTTONS = new short[][]{{2189, 2183}, {2190, 2184}, {2191, 2185}, {2192, 2186}, {2193, 2187}};
   static byte recruitMode;
   static byte actionSub;
   static byte pendingAction2;
   static byte pageFlag;

   /**
    * Bytes are written in the order the request expects: city id, then three strings.
    * getOutputBytes has to run before closeOutput releases the buffer.
    */
   static void sendCreateCountry(long cityId, String name, String leader, String motto) {
      DataStore.openOutput("reqCreateCountry");
      DataStore.writeLong("reqCreateCountry", cityId);
      DataStore.writeUTF("reqCreateCountry", name);
      DataStore.writeUTF("reqCreateCountry", leader);
      DataStore.writeUTF("reqCreateCountry", motto);
      byte[] data = DataStore.getOutputBytes("reqCreateCountry");
      DataStore.closeOutput("reqCreateCountry");
      PacketBuffer.addPacket((short)5184, data);
   }

   public static void initStatus(String dataStr) {
      CountryPage.lastTime = ScriptUtil.getCurrentTime();
      AllyPanel.lastMessage = DataStore.readUTF(dataStr);
      TipDialog.setTipVisible(false); // its wait tip (AllyPanel.loadCountryData): the page opens once none is up
   }

   static void setCountryId(long id) {
      CountryPanel.countryId = id;
   }

   /**
    * Every field is read in a fixed order that must match the reply layout, and they are read even
    * when code is non-zero. Only code 0 advances a screen. Any actionType other than 0, 1, 2, 3, 5
    * or 6 just keeps the new values.
    */
   public static void loadCountry(String dataStr, int code) {
      countryName = DataStore.readUTF(dataStr);
      countryTitle = DataStore.readUTF(dataStr);
      countryNotice = DataStore.readUTF(dataStr);
      countryLeaderName = DataStore.readUTF(dataStr);
      countryMotto = DataStore.readUTF(dataStr);
      countryRankA = DataStore.readInt(dataStr);
      countryRankB = DataStore.readInt(dataStr);
      countryPopA = DataStore.readShort(dataStr);
      countryPopB = DataStore.readShort(dataStr);
      countryGoldA = DataStore.readInt(dataStr);
      countryMoneyA = DataStore.readLong(dataStr);
      countryMoneyB = DataStore.readLong(dataStr);
      balance = DataStore.readInt(dataStr);
      long cid = DataStore.readLong(dataStr);
      if (code == 0) {
         if (actionType == 0 || actionType == 1) {
            TipDialog.setTipVisible(false);
            setCountryId(cid);
            CountryPage.countryStage = 4;
         } else if (actionType == 2) {
            TipDialog.setTipVisible(false);
            setCountryId(cid);
            TopListPage.state = 4;
         } else if (actionType == 3) {
            TipDialog.setTipVisible(false);
            setCountryId(cid);
            CityPanel.enterTimer = 17;
         } else if (actionType == 5) {
            // For the ally-add flow, the id comes from the "allyadd" list under the cursor, not
            // from the reply. CountryPanel.listIds[1] must therefore still hold the list that was shown when
            // the reply arrives.
            setCountryId(CountryPanel.listIds[1][ListManager.getCursor("allyadd")]);
            // Unlike the other branches, 5 and 6 leave the wait tip as it is.
            CountryScreen.allyStep = 6;
         } else if (actionType == 6) {
            setCountryId(cid);
            CountryScreen.allyStep = 7;
         }
      } else {
         // A non-zero code only shows the load-failure tip, and the fields read above stay
         // overwritten.
         TipDialog.showTip(TextLoader.getText(590, "di_\u63d0\u793a\u56fd\u5bb6\u52a0\u8f7d", (String[][])null));
      }
   }

   /**
    * A leading byte picks the target form: 0 is followed by the city id, and 1 by the target name.
    * The unused one is not written.
    */
   static void sendAssignResource(long cityId, String target, int kind, long amount) {
      DataStore.openOutput("reqCountryAssignResource");
      if (target == null) {
         DataStore.writeByte("reqCountryAssignResource", (byte)0);
         DataStore.writeLong("reqCountryAssignResource", cityId);
      } else {
         DataStore.writeByte("reqCountryAssignResource", (byte)1);
         DataStore.writeUTF("reqCountryAssignResource", target);
      }

      // kind is narrowed to a byte, so only -128..127 pass through unchanged.
      DataStore.writeByte("reqCountryAssignResource", (byte)kind);
      DataStore.writeLong("reqCountryAssignResource", amount);
      byte[] data = DataStore.getOutputBytes("reqCountryAssignResource");
      DataStore.closeOutput("reqCountryAssignResource");
      PacketBuffer.addPacket((short)5150, data);
   }

   /**
    * Expects at least one id. Each id but the last becomes a labelled row, and the last slot is
    * always the return button with fixed image 2547, so its id and label are ignored. Commands are
    * removed by index first so rows left from a longer earlier call don't linger.
    */
   public static void showDonate(String text, short[] cmdIds, String[] labels) {
      CountryPage.allocDialogText = text;
      CountryPage.panelWidth = TipDialog.panelWidth - 10;
      // Height of the button block: 5 pixels per row plus one frame gap between each pair. With 3
      // ids and a frame width of 20 that is 15 + 40 = 55.
      CountryScreen.adjustPanelHeight = cmdIds.length * 5 + (cmdIds.length - 1) * TipDialog.getFrameWidth(12);
      // The text box takes whatever height is left after the bottom margin, one button line and
      // the button block.
      CountryScreen.panelHeight = TipDialog.bottomY - 20 - lineHeight - CountryScreen.adjustPanelHeight;
      ItemGroups.removeGroup("donate", true);

      for(int i = 0; i < cmdIds.length; ++i) {
         CommandBuffer.remove("donate" + i);
      }

      for(int i = 0; i < cmdIds.length - 1; ++i) {
         CommandBuffer.addCommandWithText("donate" + i, 12, cmdIds[i], cmdIds[i], labels[i], CountryPage.panelWidth / 2);
      }

      CommandBuffer.addCommandWithText("donate" + (cmdIds.length - 1), 8, 2547, 2547, "", buttonWidth);
      // Positions are added only when addGroup returns 0. Rows are centred horizontally and
      // stacked one frame plus 5 pixels apart, below the text box.
      if (ItemGroups.addGroup("donate") == 0) {
         int deltaY = TipDialog.closeButtonY + 15 + CountryScreen.panelHeight;

         for(int i = 0; i < cmdIds.length - 1; ++i) {
            ItemGroups.addPositionedItem("donate", "donate" + i, (ActionDispatcher.screenWidth - CountryPage.panelWidth / 2) / 2, (TipDialog.getFrameWidth(12) + 5) * i + deltaY);
         }

         ItemGroups.addPositionedItem("donate", "donate" + (cmdIds.length - 1), TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight);
      }

      PanelManager.removePanel("donate");
      PanelManager.addPanel("donate", new short[]{(short)(TipDialog.panelX + 10), (short)(TipDialog.closeButtonY + 10), (short)CountryPage.panelWidth, (short)(CountryScreen.panelHeight - 10)});
      // The scroll range is the wrapped text's height at the box width less padding, so a short
      // text gives little or no scrolling.
      int actualHeight = TipDialog.getTextHeight(CountryPage.allocDialogText, CountryPage.panelWidth - 20);
      PanelManager.setRange("donate", CountryPage.panelWidth, actualHeight);
      // Starts with the button group active.
      pageFlag = 1;
   }

   /**
    * The text box is drawn first and the button block sits 5 pixels below it, so both depend on
    * the heights set in showDonate.
    */
   public static void drawDonate(short bgId) {
      BattleScreen.showNoticeById((short) (bgId));
      int adjustPanelX = TipDialog.panelX + 5;
      int adjustPanelY = TipDialog.closeButtonY + 5;
      TipDialog.drawPanel(5, adjustPanelX, adjustPanelY, CountryPage.panelWidth, CountryScreen.panelHeight);
      // scroll offset of the text panel
      short scrollY = PanelManager.getPanelRect("donate")[5];
      PanelManager.showPanel("donate", adjustPanelX + CountryPage.panelWidth - 10, adjustPanelY + 3, CountryScreen.panelHeight - 6);
      ScriptGraphics.setColor(3328089);
      // The text origin is moved up by scrollY while the bounding box stays fixed, so scrolling
      // shifts the text inside the box.
      ScriptGraphics.getWrappedTextHeight(CountryPage.allocDialogText, adjustPanelX + 5, adjustPanelY + 5 - scrollY, adjustPanelX + 5, adjustPanelY + 5, CountryPage.panelWidth - 20, CountryScreen.panelHeight - 10);
      TipDialog.drawPanel(5, adjustPanelX, adjustPanelY + 5 + CountryScreen.panelHeight, CountryPage.panelWidth, CountryScreen.adjustPanelHeight);
      ItemGroups.drawGroup("donate", pageFlag == 1, true);
   }

   /**
    * A non-null text wins over bgId for the notice. The box reuses the width and height last set
    * by showDonate or elsewhere.
    */
   public static void showIllustration(String text, short bgId) {
      if (text != null) {
         BattleScreen.showNotice(text);
      } else {
         BattleScreen.showNoticeById((short) (bgId));
      }

      ItemGroups.drawGroup("illu", CountryScreen.illuFlag == 1, false);
      int posX = TipDialog.panelX + 5;
      int posY = TipDialog.closeButtonY + 5;
      // scroll offset of the text panel
      short scrollY = PanelManager.getPanelRect("illu")[5];
      TipDialog.drawPanel(5, posX, posY, CountryPage.panelWidth, CountryScreen.adjustPanelHeight);
      PanelManager.showPanel("illu", posX + CountryPage.panelWidth - 5, posY + 3, CountryScreen.adjustPanelHeight - 6);
      ScriptGraphics.setColor(6280918);
      ScriptGraphics.getWrappedTextHeight(AllyPanel.illuText, posX + 5, posY + 5 - scrollY, posX + 5, posY + 5, CountryPage.panelWidth - 15, CountryScreen.adjustPanelHeight - 10);
   }

   /**
    * The list stats are read as x, y, width, height, scroll, then total content height.
    */
   public static void drawDutyPanel() {
      BattleScreen.showNoticeById((short)2823);
      ItemGroups.drawGroup("dutymana", dutyPhase == 1, false);
      short listX = ListManager.getStats("dutymana")[0];
      short listY = ListManager.getStats("dutymana")[1];
      short listW = ListManager.getStats("dutymana")[2];
      short listH = ListManager.getStats("dutymana")[3];
      ListManager.drawList("dutymana", listX + listW, listY, listH);
      // Each row's panel is the average row height less 3. For example, a content height of 150
      // over 5 rows gives 27.
      int itemH = ListManager.getStats("dutymana")[5] / ListManager.getItemCount("dutymana") - 3;
      short scroll = ListManager.getStats("dutymana")[4];
      int[] oldClip = ScriptGraphics.getClip();
      // Rows are clipped to the list box, and the previous clip is restored after the loop.
      ScriptGraphics.setClip(listX, listY - 3, listW, listH);

      for(int i = 0; i < ListManager.getItemCount("dutymana"); ++i) {
         int itemY = ListManager.itemOffset("dutymana", i);
         // A row is drawn only if part of it lies inside the visible window after subtracting the
         // scroll offset.
         if (itemY + itemH - scroll > 0 && itemY - scroll <= listH) {
            boolean isCursor = ListManager.getCursor("dutymana") == i && dutyPhase == 0;
            TipDialog.drawPanel(5, listX, listY + itemY - scroll, listW, itemH);
            String title = CountryScreen.dutyNames2[dutyIndex][i];
            String name = CountryScreen.dutyMembers[dutyIndex][i];
            // An empty or missing per-slot title falls back to the duty's general name.
            if (title == null || title != null && title.equals("")) {
               title = CountryScreen.dutyNames[dutyIndex];
            }

            TipDialog.drawTextAt(title + "：", listX + 5, listY + itemY - scroll, 0, 16383799);
            // With no member in the slot, text 2043 is drawn in the same place.
            if (name != null) {
               TipDialog.drawTextAt(name, listX + 10 + ScriptGraphics.getTextWidth(title + "："), listY + itemY - scroll, 0, BattleScreen.paletteColors[2]);
            } else {
               TipDialog.drawTextAt(TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][])null), ScriptGraphics.getTextWidth(title + "：") + (listX + 10), listY + itemY - scroll, 0, BattleScreen.paletteColors[2]);
            }

            if (isCursor) {
               TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 - scroll, listW + 4, itemH + 6);
            }
         }
      }

      ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
      TipDialog.drawCenteredText(listX - 2, listY + listH, 10, listW + 10, "", false);
   }

   /**
    * CommandBuffer.clear removes every command, not only those of this panel. The top row holds
    * three wide buttons and the bottom row holds up, the page label, down and return.
    */
   public static void showWalkerPanel() {
      String[] cmdIds = new String[]{"add", "recover", "walkerillu", "up", "page", "down", "return"};
      CommandBuffer.clear();
      ItemGroups.removeGroup("walker", true);
      CommandBuffer.addCommandWithText(cmdIds[0], 8, 3272, 3272, "添加游民", popupWidth);
      CommandBuffer.addCommandWithText(cmdIds[1], 8, 3269, 3269, "全部恢复", popupWidth);
      CommandBuffer.addCommandWithText(cmdIds[2], 8, 2708, 2708, "", popupWidth);
      CommandBuffer.addCommandWithText(cmdIds[3], 8, 2612, 2612, "", buttonWidth);
      CommandBuffer.addCommandWithText(cmdIds[4], 8, -1, -1, "0/0", buttonWidth);
      CommandBuffer.addCommandWithText(cmdIds[5], 8, 2617, 2617, "", buttonWidth);
      CommandBuffer.addCommandWithText(cmdIds[6], 8, 2547, 2547, "", buttonWidth);
      if (ItemGroups.addGroup("walker") == 0) {
         int left = TipDialog.panelX + 5;
         int row1 = TipDialog.closeButtonY + TipDialog.bottomY - 10 - lineHeight * 2;
         int row2 = TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight;
         // Free space split evenly between the buttons. With panelWidth 260, popupWidth 80 and
         // buttonWidth 60, gap1 is (250 - 240) / 2 = 5 and gap2 is (250 - 240) / 3 = 3.
         int gap1 = (TipDialog.panelWidth - 10 - popupWidth * 3) / 2;
         int gap2 = (TipDialog.panelWidth - 10 - buttonWidth * 4) / 3;
         ItemGroups.addPositionedItem("walker", cmdIds[0], left, row1);
         ItemGroups.addPositionedItem("walker", cmdIds[1], left + gap1 + popupWidth, row1);
         ItemGroups.addPositionedItem("walker", cmdIds[2], left + (gap1 + popupWidth) * 2, row1);
         ItemGroups.addPositionedItem("walker", cmdIds[3], left, row2);
         ItemGroups.addPositionedItem("walker", cmdIds[4], left + gap2 + buttonWidth, row2);
         ItemGroups.addPositionedItem("walker", cmdIds[5], left + (gap2 + buttonWidth) * 2, row2);
         ItemGroups.addPositionedItem("walker", cmdIds[6], left + (gap2 + buttonWidth) * 3, row2);
      }

      ListManager.removeList("walker");
      // The list is shortened by two button rows plus 10 so it ends above them.
      ListManager.addList("walker", new short[]{CountryScreen.panelBounds[0], CountryScreen.panelBounds[1], CountryScreen.panelBounds[2], (short)(CountryScreen.panelBounds[3] - lineHeight * 2 - 10)});
      // armyStep 0 puts focus on the list and 1 on the buttons. Focus starts on the list.
      CountryPage.armyStep = 0;
   }

   /**
    * Returns 0 only when the return button is confirmed, and -1 otherwise. The list and the button
    * group share the keys, and armyStep decides which one reads them.
    */
   public static int handleWalkerInput() {
      int ret = -1;
      int input = TipDialog.getPressDelayState();
      boolean confirmed = false;
      if (input == 0) {
         // The list is read in mode 3 while it has focus, and in mode 2 otherwise.
         input = ListManager.updateInput("walker", CountryPage.armyStep == 0 ? 3 : 2);
         // An empty list while recruitState is 0 forces focus onto the buttons.
         if (ListManager.getItemCount("walker") == 0 && GamePanels.recruitState == 0) {
            CountryPage.armyStep = 1;
         } else if (input == ListManager.getItemCount("walker") && CountryPage.armyStep == 0) {
            CountryPage.armyStep = 1;
            ScriptSystem.resetCounters();
         } else if (input <= -100) {
            CountryPage.armyStep = 0;
         } else if (input >= 10000) {
            confirmed = true;
            CountryPage.armyStep = 0;
         }

         // input is read again here, so the value tested after this block is the press-delay
         // state, not the list result.
         input = TipDialog.getPressDelayState();
         if (input == 0) {
            // On the first button, state or flag bit 1 sends focus back to the list.
            if (ItemGroups.getSelectedIndex("walker") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
               CountryPage.armyStep = 0;
               ScriptSystem.resetCounters();
            }

            if (ScriptSystem.hasState(262144)) {
               CountryPage.armyStep = 1;
               TipDialog.startPressDelay();
               // Selects the last occupied slot, the return button, and starts the press delay so
               // the same press isn't handled twice.
               ItemGroups.setSelectedIndex("walker", ItemGroups.getFreeItemSlot("walker") - 1);
               ScriptSystem.resetCounters();
            }

            String cmd = ItemGroups.moveSelection("walker", CountryPage.armyStep == 1 ? 3 : 2);
            // The returned command name ends in 2 to confirm or in 1 to give the buttons focus.
            if (cmd.endsWith("2")) {
               confirmed = true;
            } else if (cmd.endsWith("1")) {
               CountryPage.armyStep = 1;
            }
         }
      }

      if (input == 2 || confirmed) {
         // Confirming with list focus opens the recover popup for the row under the cursor.
         if (CountryPage.armyStep == 0) {
            CountryPage.flowState = 6;
            pendingAction2 = 4;
            runWalkerStep();
         } else if (CountryPage.armyStep == 1) {
            byte idx = ItemGroups.getSelectedIndex("walker");
            if (idx == 0) {
               CountryPage.flowState = 6;
               pendingAction2 = 2;
               runWalkerStep();
            } else if (idx == 1) {
               // Recover-all is sent right away, with no sub-step.
               CountryPage.sendVagrantSet(1, -1L, null, CountryScreen.rankShorts[0], -1, -1, -1, -1);
               TipDialog.showTipAndActivate(TextLoader.getText(428, "di_联网全部恢复", (String[][])null));
            } else if (idx == 2) {
               CountryPage.flowState = 6;
               pendingAction2 = 0;
               runWalkerStep();
            } else if (idx == 3) {
               // rankShorts[1] is the current page and rankShorts[0] the page count. On page 2 of
               // 3, up asks for page 1 and down for page 3, and each end is ignored. Items are
               // cleared and recruitInit is set so the loading hint shows until the new page
               // arrives.
               if (CountryScreen.rankShorts[1] > 1) {
                  ListManager.clearItems("walker");
                  CountryManager.recruitInit = true;
                  CountryPage.sendVagrantListRequest(CountryScreen.rankShorts[1] - 1);
               }
            } else if (idx != 4) {
               if (idx == 5) {
                  if (CountryScreen.rankShorts[1] < CountryScreen.rankShorts[0]) {
                     ListManager.clearItems("walker");
                     CountryManager.recruitInit = true;
                     CountryPage.sendVagrantListRequest(CountryScreen.rankShorts[1] + 1);
                  }
               } else if (idx == 6) {
                  ret = 0;
               }
            }
         }
      }

      return ret;
   }

   public static void drawWalkerPanel() {
      if (CountryScreen.rankShorts != null) {
         // Shows the page as current/total, for example "2/3".
         CommandBuffer.setText("page", CountryScreen.rankShorts[1] + "/" + CountryScreen.rankShorts[0]);
      }

      ItemGroups.drawGroup("walker", CountryPage.armyStep == 1, false);
      short listX = ListManager.getStats("walker")[0];
      short listY = ListManager.getStats("walker")[1];
      short listW = ListManager.getStats("walker")[2];
      short listH = ListManager.getStats("walker")[3];
      // An empty list shows the loading text if a page request is pending, and the no-walkers text
      // otherwise.
      if (ListManager.getItemCount("walker") <= 0) {
         TipDialog.drawPanel(5, listX, listY, listW, listH);
         String hint = CountryManager.recruitInit ? TextLoader.getText(429, "di_游民列表", (String[][])null) : TextLoader.getText(430, "di_没有游民", (String[][])null);
         TipDialog.drawTextOutlined(hint, listX + 5, listY + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("walker", listX + listW, listY, listH);
         int itemH = ListManager.getStats("walker")[5] / ListManager.getItemCount("walker") - 3;
         short scroll = ListManager.getStats("walker")[4];
         int[] oldClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(listX, listY - 3, listW, listH);

         for(int i = 0; i < ListManager.getItemCount("walker"); ++i) {
            int itemY = ListManager.itemOffset("walker", i);
            if (itemY + itemH - scroll > 0 && itemY - scroll <= listH) {
               boolean isCursor = ListManager.getCursor("walker") == i && CountryPage.armyStep == 0;
               TipDialog.drawPanel(5, listX, listY + itemY - scroll, listW, itemH);
               // rankKinds 0 picks text 222 and any other value picks 221.
               String gender = CountryScreen.rankKinds[i] == 0 ? TextLoader.getText(222, "di_女", (String[][])null) : TextLoader.getText(221, "di_男", (String[][])null);
               TipDialog.drawTextAt(CountryScreen.walkerNames[i] + " (" + gender + " " + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", CountryScreen.rankBytes[i] + ""}}) + ")", listX + 5, listY + 3 + itemY - scroll, 0, 3381657);
               if (isCursor) {
                  TipDialog.drawPanel(3, listX - 2, listY + itemY - 3 - scroll, listW + 4, itemH + 6);
               }
            }
         }

         ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
         TipDialog.drawCenteredText(listX - 2, listY + listH, 10, listW + 10, "", false);
      }
   }

   /**
    * Sets up the sub-step chosen by pendingAction2. Value 3 needs no setup because
    * updateWalkerStep shows its tip directly.
    */
   public static void runWalkerStep() {
      if (pendingAction2 == 0) {
         AllyPanel.showIllustration(TextLoader.getText(431, "di_说明游民", (String[][])null));
      } else if (pendingAction2 == 2) {
         CountryPage.openPage();
      } else if (pendingAction2 == 4) {
         showWalkerRecover();
      } else if (pendingAction2 == 5) {
      }

   }

   public static void drawWalkerStep() {
      if (pendingAction2 == 0) {
         showIllustration((String)null, (short)2659);
      } else if (pendingAction2 == 2) {
         CountryPage.drawPage();
      } else if (pendingAction2 == 3) {
         TipDialog.paint();
      } else if (pendingAction2 == 4) {
         drawWalkerRecover();
      } else if (pendingAction2 == 5) {
      }

   }

   /**
    * Returns 0 when the sub-step has finished, handing control back to the walker panel, and -1
    * while it is still running.
    */
   public static int updateWalkerStep() {
      if (pendingAction2 == 0) {
         return CountryScreen.updateIllu();
      } else if (pendingAction2 == 2) {
         int res = CountryPage.handleInput();
         // Result 1 asks for confirmation and names the member under the "memberrank" cursor.
         if (res == 1) {
            TipDialog.showTipWithType(TextLoader.getText(432, "re_提示添加游民", new String[][]{{"君主名", CountryScreen.memberNames[CountryPage.memberIndex][ListManager.getCursor("memberrank")]}}), 0);
            pendingAction2 = 3;
         } else if (res == 0) {
            BattleScreen.flushPending = true;
            return 0;
         }

         return -1;
      } else if (pendingAction2 == 3) {
         int sel = TipDialog.processTip();
         // Choice 1 goes back to the page, and choice 0 sends the add request with the first entry
         // of each pageInfo row.
         if (sel == 1) {
            pendingAction2 = 2;
         } else if (sel == 0) {
            CountryPage.sendVagrantSet(2, -1L, CountryScreen.memberNames[CountryPage.memberIndex][ListManager.getCursor("memberrank")], 1, pageInfo[0][0], pageInfo[1][0], pageInfo[2][0], pageInfo[3][0]);
            TipDialog.showTipAndActivate(TextLoader.getText(2173, "di_添加游民", (String[][])null));
            return 0;
         }

         return -1;
      } else if (pendingAction2 == 4) {
         return handleWalkerRecover();
      } else {
         if (pendingAction2 == 5) {
         }

         return -1;
      }
   }

   /**
    * Builds a centred two-button menu. It adds commands without clearing the ones of the walker
    * panel.
    */
   public static void showWalkerRecover() {
      String[] items = new String[]{"walkerrecover_rec", "walkerrecover_return"};
      ItemGroups.removeGroup("walkerrecover", true);
      CommandBuffer.addCommandWithText(items[0], 7, 3318, 3318, "恢复", buttonWidth);
      CommandBuffer.addCommandWithText(items[1], 7, 2938, 2938, "返回", buttonWidth);
      int groupH = TipDialog.getFrameWidth(7) * 2 + 30;
      if (ItemGroups.addMenuGroup("walkerrecover", (ActionDispatcher.screenWidth - buttonWidth) / 2, (ActionDispatcher.screenHeight - groupH) / 2, buttonWidth, groupH) == 0) {
         ItemGroups.addItem("walkerrecover", items[0]);
         ItemGroups.addItem("walkerrecover", items[1]);
      }

   }

   /**
    * Removes the menu before acting, so each choice closes it. Recover uses the name under the
    * "walker" list cursor, so that cursor must not move while the menu is open.
    */
   public static int handleWalkerRecover() {
      int ret = -1;
      String cmd = ItemGroups.moveSelection("walkerrecover", 3);
      if (cmd.endsWith("2")) {
         byte idx = ItemGroups.getSelectedIndex("walkerrecover");
         ItemGroups.removeGroup("walkerrecover", true);
         if (idx == 0) {
            CountryPage.sendVagrantSet(0, -1L, CountryScreen.walkerNames[ListManager.getCursor("walker")], CountryScreen.rankShorts[0], -1, -1, -1, -1);
            TipDialog.showTipAndActivate(TextLoader.getText(433, "di_联网恢复国民", (String[][])null));
            ret = 0;
         } else if (idx == 1) {
            ret = 0;
         }
      }

      return ret;
   }

   public static void drawWalkerRecover() {
      // The frame is 5 pixels larger than the group rectangle on every side.
      TipDialog.drawPanel(4, ItemGroups.getGroupRect("walkerrecover")[0] - 5, ItemGroups.getGroupRect("walkerrecover")[1] - 5, ItemGroups.getGroupRect("walkerrecover")[2] + 10, ItemGroups.getGroupRect("walkerrecover")[3] + 10);
      ItemGroups.drawGroup("walkerrecover", true, true);
   }

   static void resetFlag() {
      CountryPage.flagBits = 0;
   }
}
