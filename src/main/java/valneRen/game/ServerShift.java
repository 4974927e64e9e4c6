/*
 * Runs the client side of moving a character to another server as a byte state machine.
 * updateState advances it once per frame and render draws it. Packet handlers feed server replies
 * into the shared static fields and move the machine. The main menu (0) leads to the operate menu
 * (1), which can show rule or process text (2) or ask for qualification. A success reply then
 * leads through a confirmation (6) to a server list (3) and a commit confirmation (5). startShift,
 * handleServerCheck and handleLoginConfirm enter the prompt states 9 to 12, where a countdown
 * runs. Each show method builds its menu or list group and must run before the matching draw and
 * input methods use it.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

public class ServerShift {
   /**
    * Current step of the flow; updateState and render both branch on it, and any value of 10 or
    * more also runs the countdown and draws the login scene behind the dialog.
    */
   public static byte state;
   public static final int STATE_RELOGIN_PROMPT = -1;
   public static final int STATE_IDLE = 0;
   public static final int STATE_MAIN_MENU = 1;
   public static final int STATE_WAIT_DATA = 2;
   public static final int STATE_SERVER_LIST = 3;
   public static final int STATE_FOUR = 4;
   public static final int STATE_FIVE = 5;
   public static final int STATE_SIX = 6;
   public static final int STATE_NINE = 9;
   public static final int STATE_LOGIN_PROMPT = 10;
   public static final int STATE_CANCEL_PROMPT = 11;
   public static final int STATE_CANCEL_CONFIRM = 12;
   /**
    * Wrapped height of the intro text plus 10, computed by showOperateMenu; showShiftMenu draws
    * with it, so the operate menu must be built first.
    */
   public static short titleHeight;
   /**
    * Server id and display label picked in updateServerList, later sent together by
    * sendShiftCommit.
    */
   public static String targetServer;
   public static String targetServerLabel;
   /**
    * Focus inside the server list screen: 0 means the list rows, 1 means the return button group.
    */
   public static byte serverListState;
   /**
    * Two cached texts filled by showServerMessage: slot 1 is shown for the rule entry and slot 0
    * for the process entry, so a second view needs no new request.
    */
   static String[] shiftMessages;
   /**
    * Positions in column 2 of the server tables for each server offered by the last successful
    * loadServerList, in packet order; list row i uses serverIndexes[i].
    */
   public static int[] serverIndexes;
   /**
    * Text built by startShift; redisplayed by showShiftPrompt when the player declines to cancel.
    */
   public static String pendingMessage;
   /**
    * Set by startShift to 1 when autoRelogin was on and to 0 otherwise; read back through
    * getPendingIndex.
    */
   static int pendingIndex;
   /**
    * Milliseconds left in the countdown, decremented in updateState for states 10 and above using
    * lastTickTime as the previous reading.
    */
   public static long remainingTime;
   public static long lastTickTime;
   /**
    * Last field of the startShift packet, echoed back unchanged by cancelShift; it is 0 until a
    * startShift packet arrives.
    */
   public static long cancelToken;
   /**
    * Raised by requestShiftConfirm and cleared at the end of startShift, so it affects only the
    * next startShift.
    */
   public static boolean autoRelogin = false;

   /**
    * Returns to the main menu: state 0, a rebuilt menu group, rebound server tables and background
    * music off.
    */
   public static void reset() {
      state = 0;
      showMainMenu();
      bindServerNames();
      BattleScreen.setBgmEnabled(false);
   }

   /**
    * Writes one byte into a named output buffer, takes its bytes, closes it and queues the packet.
    * type is the shiftMessages slot the operate menu wants filled: 1 for the rule entry, 0 for the
    * process entry.
    */
   public static void requestShiftIllu(int type) {
      String key = "reqShiftServerIllu";
      DataStore.openOutput(key);
      DataStore.writeByte(key, (byte)type);
      byte[] data = DataStore.getOutputBytes(key);
      DataStore.closeOutput(key);
      PacketBuffer.addPacket((short)6432, data);
   }

   /**
    * Always sets state 11, whatever the mode. Mode 0 shows a panel whose first command is named
    * cancel_shift, which updateState looks for. Mode 1 shows a plain tip.
    */
   public static void showShiftPrompt(int mode, String message) {
      state = 11;
      if(mode == 0) {
         TipDialog.showTipPanelB(message, new String[]{"cancel_shift", TipDialog.cancelLabel}, new short[]{3611, 2547}, new String[]{"取消转服", ""}, 0);
      } else if(mode == 1) {
         TipDialog.showTip(message);
         TipDialog.setTipVisible(false);
      }

   }

   /**
    * Stores a text slot and shows it at once. The index read from the packet must be 0 or 1, since
    * the array has two slots. It is shown as popup text when the status code is 1 in scene 71,
    * otherwise in the illu panel with the icon for that slot.
    */
   public static void showServerMessage(String packet) {
      // The leading int is read only to keep the later reads aligned; its value is not used.
      DataStore.readInt(packet);
      int index = DataStore.readInt(packet);
      String message = DataStore.readUTF(packet);
      if(shiftMessages == null) {
         shiftMessages = new String[2];
      }

      shiftMessages[index] = message;
      TipDialog.setTipVisible(false);
      if(ScriptManager.getStatusCode() == 1 && SceneManager.getScene() == 71) {
         BattleScreen.showPopupText(shiftMessages[index], 0);
      } else {
         BattleScreen.showIlluPanel(shiftMessages[index], (short)(index == 0?3609:3608), null, 0);
      }

   }

   /**
    * Payload is the server id followed by its label, both UTF strings, in that order.
    */
   public static void sendShiftCommit(String server, String label) {
      String key = "reqShiftserverCommit";
      DataStore.openOutput(key);
      DataStore.writeUTF(key, server);
      DataStore.writeUTF(key, label);
      byte[] data = DataStore.getOutputBytes(key);
      DataStore.closeOutput(key);
      PacketBuffer.addPacket((short)6436, data);
   }

   /**
    * Draws the intro text panel and the operate menu; active controls both flags passed to
    * drawGroup. The text x is pushed right by the width of a second text so the two stay on one
    * line.
    */
   public static void showShiftMenu(boolean active) {
      BattleScreen.showNoticeById((short)3610);
      int titleY = TipDialog.closeButtonY + 5;
      TipDialog.drawPanel(5, TipDialog.panelX + 5, titleY, TipDialog.panelWidth - 10, titleHeight);
      String text = TextLoader.getText(1729, "di_提示转服功能", (String[][])null);
      int textX = TipDialog.panelX + 10;
      TipDialog.drawShadowText(text, textX + ScriptGraphics.getTextWidth(TextLoader.getText(1770, "di_标题使用", (String[][])null)), titleY + 5, TipDialog.panelX + 10, titleY + 5, TipDialog.panelWidth - 20, titleHeight, 16777215, 0);
      ItemGroups.drawGroup("shiftOperatemenu", active, active);
   }

   /**
    * Only when the status code is 1, points the LoginScreen table fields at the LoginScreen2
    * arrays. These are reference assignments, so both classes share the same arrays and later
    * reads through LoginScreen see the LoginScreen2 data.
    */
   static void bindServerNames() {
      if(ScriptManager.getStatusCode() == 1) {
         LoginScreen.areaTypes = LoginScreen2.areaIds;
         LoginScreen.menuLabels = LoginScreen2.areaNames;
         LoginScreen.buffer = LoginScreen2.areaFlags;
         LoginScreen.itemNames = LoginScreen2.serverNames;
         LoginScreen.actionNames = LoginScreen2.serverHosts;
         LoginScreen.itemStrA = LoginScreen2.areaGroups;
         LoginScreen.extraTexts = LoginScreen2.serverPorts;
         LoginScreen.itemFlags = LoginScreen2.serverFlags;
         LoginScreen.itemCounts = LoginScreen2.challengeCosts;
         LoginScreen.itemLevels = LoginScreen2.challengeTimes;
         LoginScreen.itemTypes = LoginScreen2.challengeIcons;
         LoginScreen.itemQualities = LoginScreen2.eventGridB;
         LoginScreen.itemIcons = LoginScreen2.challengeTexts;
         LoginScreen.itemUrls = LoginScreen2.challengeArgs;
         LoginScreen.itemSortKeys = LoginScreen2.eventCounts;
      }

   }

   public static void setPendingIndex(int index) {
      pendingIndex = index;
   }

   /**
    * Reads an int result and a UTF message. Only when the result is 1 does it also read a short
    * count and that many UTF server ids. On failure the message is shown and state is unchanged.
    */
   public static void loadServerList(String packet) {
      if(ScriptManager.getStatusCode() == 1 && LoginScreen.actionNames == null) {
         bindServerNames();
      }

      int result = DataStore.readInt(packet);
      String message = DataStore.readUTF(packet);
      TipDialog.setTipVisible(false);
      if(result == 1) {
         state = 6;
         TipDialog.showTipWithType(TextLoader.getText(1728, "di_提示转服提示", (String[][])null), 0);
         ScriptGraphics.setColorAlphaClip(1714690, 80, TipDialog.panelX, TipDialog.panelY, TipDialog.panelWidth, TipDialog.panelHeight);
         short serverCount = DataStore.readShort(packet);
         String[] serverIds = new String[serverCount];
         // keep only the servers found in the local server table, by their table index
         if(ScriptManager.getStatusCode() == 1) {
            // Two passes: the first reads the ids and counts matches so the array can be sized
            // exactly, the second fills it from the saved ids. Example: ids A, X, B against column
            // [B, C, A] give matched 2 and serverIndexes [2, 0]; X is dropped.
            int matched = 0;
            for(int i = 0; i < serverCount; ++i) {
               String serverId = serverIds[i] = DataStore.readUTF(packet);

               for(int j = 0; j < LoginScreen2.serverHosts[2].length; ++j) {
                  if(serverId.equals(LoginScreen2.serverHosts[2][j])) {
                     ++matched;
                     break;
                  }
               }
            }

            serverIndexes = new int[matched];
            int next = 0;

            for(int i = 0; i < serverCount; ++i) {
               for(int j = 0; j < LoginScreen2.serverHosts[2].length; ++j) {
                  if(serverIds[i].equals(LoginScreen2.serverHosts[2][j])) {
                     serverIndexes[next] = j;
                     ++next;
                     break;
                  }
               }
            }
         } else {
            // Same two-pass match against LoginScreen.actionNames when the status code is not 1.
            int matched = 0;
            for(int i = 0; i < serverCount; ++i) {
               String serverId = serverIds[i] = DataStore.readUTF(packet);

               for(int j = 0; j < LoginScreen.actionNames[2].length; ++j) {
                  if(serverId.equals(LoginScreen.actionNames[2][j])) {
                     ++matched;
                     break;
                  }
               }
            }

            serverIndexes = new int[matched];
            int next = 0;

            for(int i = 0; i < serverCount; ++i) {
               for(int j = 0; j < LoginScreen.actionNames[2].length; ++j) {
                  if(serverIds[i].equals(LoginScreen.actionNames[2][j])) {
                     serverIndexes[next] = j;
                     ++next;
                     break;
                  }
               }
            }
         }
      } else {
         TipDialog.showTip(message);
      }

   }

   /**
    * Called once per frame. A visible tip is handled first and blocks every state branch that
    * frame. Returns 0 only when the main menu is left or the countdown runs out; otherwise -1.
    */
   public static int updateState() {
      if(TipDialog.isVisible()) {
         if(TipDialog.processTip() >= 0) {
            TipDialog.setTipVisible(false);
         }
      } else if(state == 0) {
         if(checkMainMenuInput() == 0) {
            return 0;
         }
      } else if(state == -1) {
         // Relogin prompt: choice 0 clears the area lists, releases the screens and logs out;
         // choice 1 goes back to the main menu.
         int choice = TipDialog.processTip();
         if(choice == 0) {
            LoginScreen.clearAreaLists();
            LoginScreen2.releaseAllScreens();
            SceneManager.logoutAndReset();
         } else if(choice == 1) {
            state = 0;
         }
      } else if(state == 1) {
         // Leaving the operate menu goes through reset, which rebuilds the main menu group.
         if(checkOperateMenuInput() == 0) {
            reset();
         }
      } else if(state == 2) {
         // When the illu panel reports choice 0, control goes back to the operate menu.
         if(BattleScreen.pollIlluChoice() == 0) {
            state = 1;
         }
      } else if(state == 6) {
         // Confirmation after a successful loadServerList: choice 0 builds and opens the server
         // list, choice 1 returns to the operate menu.
         int choice = TipDialog.processTip();
         if(choice == 0) {
            state = 3;
            showServerList();
         } else if(choice == 1) {
            state = 1;
         }
      } else if(state == 3) {
         if(updateServerList() == 0) {
            state = 1;
         }
      } else if(state == 5) {
         int choice = TipDialog.processTip();
         if(choice == 0) {
            // Sends the chosen server and shows a waiting tip, then returns to the list state,
            // where the list built earlier is still in place.
            sendShiftCommit(targetServer, targetServerLabel);
            TipDialog.showTipAndActivate(TextLoader.getText(1733, "di_提示提交转服", (String[][])null));
            state = 3;
         } else if(choice == 1) {
            state = 3;
         }
      } else if(state == 9) {
         // Any answer logs out first and then asks for confirmation; requestShiftConfirm sets
         // autoRelogin so the next startShift records pending index 1.
         if(TipDialog.processTip() >= 0) {
            SceneManager.logoutAndReset();
            requestShiftConfirm();
            TipDialog.showTipAndActivate(TextLoader.getText(1750, "di_提示请求转服信", (String[][])null));
         }
      } else if(state >= 10) {
         // Subtracts the time since the last reading. Example: remainingTime 5000, lastTickTime
         // 1000, now 1600 gives 4400. Once it reaches 0 or less a tip is shown and 0 is returned.
         // Later frames skip this block because the value is no longer positive.
         if(remainingTime > 0L) {
            long now = SceneManager.getTimeMillis();
            remainingTime -= now - lastTickTime;
            lastTickTime = SceneManager.getTimeMillis();
            if(remainingTime <= 0L) {
               TipDialog.showTip(TextLoader.getText(1753, "di_提示角色数据正转入他服", (String[][])null));
               return 0;
            }
         }

         if(state == 11) {
            int choice = TipDialog.processTip();
            // The command name is compared, not the index, so only the cancel_shift command from
            // showShiftPrompt mode 0 opens the cancel confirmation; any other non-negative choice
            // enters scene 4.
            if(TipDialog.getCommandName(choice).equals("cancel_shift")) {
               TipDialog.showTipWithType(TextLoader.getText(1747, "di_提示确定要取消转服", (String[][])null), 0);
               state = 12;
            } else if(choice >= 0) {
               SceneManager.setScene(4);
            }
         } else if(state == 12) {
            int choice = TipDialog.processTip();
            if(choice == 0) {
               // Sends the cancel request with cancelToken and goes back to state 11 to wait for
               // the reply.
               cancelShift();
               TipDialog.showTipAndActivate(TextLoader.getText(1613, "di_联网取消转服", (String[][])null));
               state = 11;
            } else if(choice == 1) {
               // Declining shows the prompt again in mode 0, which also sets state back to 11.
               showShiftPrompt(0, pendingMessage);
            }
         } else if(state == 10) {
            int choice = TipDialog.processTip();
            // Login prompt from handleLoginConfirm: choice 0 resets the load state and shows a
            // logging-in tip before entering scene 4; choice 1 enters scene 4 at once.
            if(choice == 0) {
               LoginScreen.resetLoadState();
               TipDialog.showTipAndActivate("登陆中...");
               SceneManager.setScene(4);
            } else if(choice == 1) {
               SceneManager.setScene(4);
            }
         }
      }

      return -1;
   }

   /**
    * Reads a short result and a message and shows the message. On result 1 it enters state 9,
    * where updateState reads the answer through processTip. Hiding the tip keeps the generic
    * visible-tip branch from handling it first.
    */
   public static void handleServerCheck(String packet) {
      short result = DataStore.readShort(packet);
      TipDialog.showTip(DataStore.readUTF(packet));
      if(result == 1) {
         state = 9;
         TipDialog.setTipVisible(false);
      }

   }

   /**
    * Clears the back buffer and, when the layout mode is 0 and the status code is 1, shades the
    * whole screen. It then draws the screen for the current state. A visible tip is painted last,
    * set inactive, on top.
    */
   public static void render() {
      BattleScreen.flushBackBuffer();
      if(BattleScreen.getLayoutMode() == 0 && ScriptManager.getStatusCode() == 1) {
         ScriptGraphics.setColorAlphaClip(BattleScreen.colorTable[2][0], BattleScreen.colorTable[2][1], 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
      }

      if(state == 0) {
         drawMainMenu();
      } else if(state == -1) {
         TipDialog.paint();
      } else if(state == 1) {
         showShiftMenu(true);
      } else if(state == 2) {
         BattleScreen.drawIlluPanel();
      } else if(state == 6) {
         TipDialog.paint();
      } else if(state == 3) {
         drawServerList();
      } else if(state == 5) {
         TipDialog.paint();
      } else if(state == 9) {
         TipDialog.paint();
      } else if(state >= 10) {
         LoginScreen.renderScene();
         if(state == 11) {
            TipDialog.paint();
         } else if(state == 12) {
            TipDialog.paint();
         } else if(state == 10) {
            TipDialog.paint();
         }
      }

      if(TipDialog.isVisible()) {
         TipDialog.setActive(false);
         TipDialog.paint();
      }

   }

   /**
    * Read order is a byte type, a UTF message, a UTF server id, a long countdown in milliseconds
    * and, after the screen changes, a long cancel token. That last read must stay after the
    * others.
    */
   public static void startShift(String packet) {
      if(ScriptManager.getStatusCode() == 1 && LoginScreen.actionNames == null) {
         bindServerNames();
      }

      byte shiftType = DataStore.readByte(packet);
      String message = DataStore.readUTF(packet);
      String serverId = DataStore.readUTF(packet);
      remainingTime = DataStore.readLong(packet);
      lastTickTime = SceneManager.getTimeMillis();
      // Stays -1 when the id is not in column 2; the texts then use the variant without a server
      // name.
      int serverIndex = -1;
      if(shiftType == 0) {
         for(int i = 0; i < LoginScreen.actionNames[2].length; ++i) {
            if(serverId.equals(LoginScreen.actionNames[2][i])) {
               serverIndex = i;
               break;
            }
         }

         if(serverIndex >= 0) {
            // The countdown is turned into whole seconds for formatDuration, so 90500 ms gives 90.
            pendingMessage = TextLoader.getText(1725, "re_提示正在转入它服1", new String[][]{{"服务器名", LoginScreen.itemStrA[2][serverIndex]}, {"时间", TipDialog.formatDuration(remainingTime / 1000L)}}) + message;
         } else {
            pendingMessage = TextLoader.getText(1724, "re_提示正在转入它服2", new String[][]{{"时间", TipDialog.formatDuration(remainingTime / 1000L)}}) + message;
         }
      } else if(shiftType == 1) {
         for(int i = 0; i < LoginScreen.actionNames[2].length; ++i) {
            if(serverId.equals(LoginScreen.actionNames[2][i])) {
               serverIndex = i;
               break;
            }
         }

         if(serverIndex >= 0) {
            pendingMessage = TextLoader.getText(1723, "re_提示正在转入它服3", new String[][]{{"服务器名", LoginScreen.itemStrA[2][serverIndex]}}) + message;
         } else {
            pendingMessage = TextLoader.getText(1753, "di_提示角色数据正转入他服", (String[][])null) + message;
         }
      }

      TipDialog.setTipVisible(false);
      // With status code 1, control passes to a LoginScreen2 stage. Otherwise the pages are
      // cleared, the last scene is set to 4, scene -3 is entered and showShiftPrompt sets state
      // 11, even for a type other than 0 or 1.
      if(ScriptManager.getStatusCode() == 1) {
         if(autoRelogin) {
            setPendingIndex(1);
         } else {
            setPendingIndex(0);
         }

         LoginScreen2.screenState = 11;
         LoginScreen2.beginStage(pendingMessage, shiftType, serverIndex);
      } else {
         LoginScreen.clearPages();
         SceneManager.setLastScene(4);
         SceneManager.setScene(-3);
         showShiftPrompt(shiftType, pendingMessage);
      }

      autoRelogin = false;
      cancelToken = DataStore.readLong(packet);
   }

   /**
    * Drops and rebuilds the main menu group. Buttons are positioned only when addGroup returns 0.
    * Items are added in the order switch, freeServer, return, which gives the indices
    * checkMainMenuInput reads.
    */
   public static void showMainMenu() {
      ItemGroups.removeGroup("shiftMainmenu", true);
      CommandBuffer.addCommandWithText("shiftMainmenu" + "switch", 22, 3088, 3088, "返回封面", TipDialog.panelWidth / 2);
      CommandBuffer.addCommandWithText("shiftMainmenu" + "freeServer", 22, 3606, 3606, "自由转服", TipDialog.panelWidth / 2);
      CommandBuffer.addCommandWithText("shiftMainmenu" + "return", 8, 2547, 2547, "", BattleScreen.buttonWidth);
      // The height used here uses frame 22 as drawMainMenu does, so the button positions match
      // the drawn panel.
      int menuHeight = TipDialog.getFrameWidth(22) * 2 + TipDialog.getFrameWidth(8) + 30;
      // Centres the menu vertically; for screen height 320 and menuHeight 200 the top is 60.
      int menuTop = (BattleScreen.screenHeight - menuHeight) / 2;
      if(ItemGroups.addGroup("shiftMainmenu") == 0) {
         // Centres a button half the panel width wide: (screenWidth - panelWidth / 2) / 2.
         ItemGroups.addPositionedItem("shiftMainmenu", "shiftMainmenu" + "switch", (BattleScreen.screenWidth - TipDialog.panelWidth / 2) / 2, menuTop + 15);
         ItemGroups.addPositionedItem("shiftMainmenu", "shiftMainmenu" + "freeServer", (BattleScreen.screenWidth - TipDialog.panelWidth / 2) / 2, TipDialog.getFrameWidth(22) + menuTop + 20);
         // Right-aligns the return button inside the panel drawn by drawMainMenu, which ends at
         // panelX + panelWidth * 9 / 10, with a 5-pixel margin.
         ItemGroups.addPositionedItem("shiftMainmenu", "shiftMainmenu" + "return", TipDialog.panelX + TipDialog.panelWidth * 9 / 10 - 5 - BattleScreen.buttonWidth, menuTop + TipDialog.getFrameWidth(22) * 2 + 25);
      }

   }

   /**
    * Reads a short result and a message. With status code 1 it shows a dialog and sets
    * LoginScreen2.activityFlag to 3 on success or 4 on failure. Otherwise success opens the state
    * 10 login prompt and failure only shows the message.
    */
   public static void handleLoginConfirm(String packet) {
      short result = DataStore.readShort(packet);
      String message = DataStore.readUTF(packet);
      if(ScriptManager.getStatusCode() == 1) {
         if(result == 1) {
            TipDialog.showDialog((byte)2, message + "\n" + TextLoader.getText(1745, "di_提示是否登录游戏", (String[][])null), (byte)0);
            TipDialog.setTipVisible(false);
            LoginScreen2.activityFlag = 3;
         } else {
            TipDialog.showDialog((byte)0, message, (byte)0);
            TipDialog.setTipVisible(false);
            LoginScreen2.activityFlag = 4;
         }
      } else if(result == 1) {
         TipDialog.showTipWithType(message + "\n" + TextLoader.getText(1745, "di_提示是否登录游戏", (String[][])null), 0);
         TipDialog.setTipVisible(false);
         state = 10;
      } else {
         TipDialog.showTip(message);
      }

   }

   /**
    * Returns 0 to leave the shift screen, either on the system state checked here or when the
    * return entry is chosen. A selection string ending in "2" acts on the selected index; anything
    * else returns -1.
    */
   public static int checkMainMenuInput() {
      if(ScriptSystem.hasState(262144)) {
         ScriptSystem.resetCounters();
         return 0;
      } else {
         String selection = ItemGroups.moveSelection("shiftMainmenu", 3);
         if(selection.endsWith("2")) {
            byte selected = ItemGroups.getSelectedIndex("shiftMainmenu");
            if(selected == 0) {
               // Index 0 asks whether to return and relogin, answered in state -1.
               TipDialog.showTipWithType(TextLoader.getText(1755, "di_提示返回重登录", (String[][])null), 0);
               state = -1;
            } else if(selected == 1) {
               showOperateMenu();
               state = 1;
            } else if(selected == 2) {
               return 0;
            }
         }

         return -1;
      }
   }

   /**
    * Uses the same height formula as showMainMenu and draws a panel four fifths of the panel
    * width, starting a tenth in.
    */
   public static void drawMainMenu() {
      int menuHeight = TipDialog.getFrameWidth(22) * 2 + TipDialog.getFrameWidth(8) + 30;
      int menuTop = (BattleScreen.screenHeight - menuHeight) / 2;
      TipDialog.drawPanel(4, TipDialog.panelX + TipDialog.panelWidth / 10, menuTop, TipDialog.panelWidth * 4 / 5, menuHeight);
      ItemGroups.drawGroup("shiftMainmenu", true, true);
   }

   /**
    * Rebuilds the operate menu group in the order rule, process, shift, return. It sets
    * titleHeight and splits the remaining height evenly. Example: bottomY 300, titleHeight 50,
    * lineSpacing 20 and frame width 40 give a gap of (300 - 50 - 20 - 10 - 80) / 3 = 46.
    */
   public static void showOperateMenu() {
      ItemGroups.removeGroup("shiftOperatemenu", true);
      CommandBuffer.addCommandWithText("shiftOperatemenu" + "rule", 9, 3604, 3604, "转服规则", TipDialog.panelWidth / 2);
      CommandBuffer.addCommandWithText("shiftOperatemenu" + "process", 9, 3605, 3605, "转服流程", TipDialog.panelWidth / 2);
      CommandBuffer.addCommandWithText("shiftOperatemenu" + "shift", 8, 3612, 3612, "转服", BattleScreen.buttonWidth);
      CommandBuffer.addCommandWithText("shiftOperatemenu" + "return", 8, 2547, 2547, "返回", BattleScreen.buttonWidth);
      titleHeight = (short)(TipDialog.getTextHeight(TextLoader.getText(1729, "di_提示转服功能", (String[][])null), TipDialog.panelWidth - 20) + 10);
      int gap = (TipDialog.bottomY - titleHeight - BattleScreen.lineSpacing - 10 - TipDialog.getFrameWidth(9) * 2) / 3;
      int contentTop = TipDialog.closeButtonY + 5 + titleHeight;
      if(ItemGroups.addGroup("shiftOperatemenu") == 0) {
         ItemGroups.addPositionedItem("shiftOperatemenu", "shiftOperatemenu" + "rule", (BattleScreen.screenWidth - TipDialog.panelWidth / 2) / 2, contentTop + gap);
         ItemGroups.addPositionedItem("shiftOperatemenu", "shiftOperatemenu" + "process", (BattleScreen.screenWidth - TipDialog.panelWidth / 2) / 2, gap * 2 + contentTop + TipDialog.getFrameWidth(9));
         // The shift and return buttons sit on one row at the panel bottom, left and right
         // aligned.
         int buttonY = TipDialog.panelY + TipDialog.panelHeight - 5 - TipDialog.getFrameWidth(8);
         ItemGroups.addPositionedItem("shiftOperatemenu", "shiftOperatemenu" + "shift", TipDialog.panelX + 5, buttonY);
         ItemGroups.addPositionedItem("shiftOperatemenu", "shiftOperatemenu" + "return", TipDialog.panelX + TipDialog.panelWidth - 5 - BattleScreen.buttonWidth, buttonY);
      }

   }

   /**
    * Index 0 (rule) and 1 (process) open the illu panel in state 2, with the cached text or a
    * placeholder plus a request. Index 2 queues the qualification request and shows a waiting tip,
    * leaving state at 1. Index 3 returns 0.
    */
   public static int checkOperateMenuInput() {
      if(ScriptSystem.hasState(262144)) {
         ScriptSystem.resetCounters();
         return 0;
      } else {
         String selection = ItemGroups.moveSelection("shiftOperatemenu", 3);
         if(selection.endsWith("2")) {
            byte selected = ItemGroups.getSelectedIndex("shiftOperatemenu");
            if(selected == 0) {
               state = 2;
               if(shiftMessages != null && shiftMessages[1] != null && !shiftMessages[1].equals("")) {
                  BattleScreen.showIlluPanel(shiftMessages[1], (short)3608, null, 0);
               } else {
                  BattleScreen.showIlluPanel(TextLoader.getText(53, "di_联网数据请求", (String[][])null), (short)3608, null, 0);
                  requestShiftIllu(1);
               }
            } else if(selected == 1) {
               state = 2;
               if(shiftMessages != null && shiftMessages[0] != null && !shiftMessages[0].equals("")) {
                  BattleScreen.showIlluPanel(shiftMessages[0], (short)3609, null, 0);
               } else {
                  BattleScreen.showIlluPanel(TextLoader.getText(53, "di_联网数据请求", (String[][])null), (short)3609, null, 0);
                  requestShiftIllu(0);
               }
            } else if(selected == 2) {
               requestShiftQualify();
               TipDialog.showTipAndActivate(TextLoader.getText(1749, "di_提示请转服资格", (String[][])null));
            } else if(selected == 3) {
               // Fills the panel area before returning 0; updateState then calls reset.
               BattleScreen.fillRect(1714690, 80, TipDialog.panelX, TipDialog.panelY, TipDialog.panelWidth, TipDialog.panelHeight);
               return 0;
            }
         }

         return -1;
      }
   }

   /**
    * Puts focus on the list, rebuilds the return button and the list with bounds under the header.
    * It appends one row of height 35 per entry in serverIndexes; a null serverIndexes leaves the
    * list empty.
    */
   public static void showServerList() {
      serverListState = 0;
      CommandBuffer.remove("serverList");
      CommandBuffer.addCommandWithText("serverList" + "return", 8, 2547, 2547, "", BattleScreen.buttonWidth);
      if(ItemGroups.addGroup("serverList") == 0) {
         ItemGroups.addPositionedItem("serverList", "serverList" + "return", TipDialog.panelX + TipDialog.panelWidth - 5 - BattleScreen.buttonWidth, TipDialog.panelY + TipDialog.panelHeight - 5 - BattleScreen.lineSpacing);
      }

      ListManager.removeList("serverList");
      if(ListManager.addList("serverList", new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5), (short)(TipDialog.panelWidth - 15), (short)(TipDialog.bottomY - 15 - BattleScreen.lineSpacing)}) == 0 && serverIndexes != null) {
         for(int i = 0; i < serverIndexes.length; ++i) {
            ListManager.appendItem("serverList", 35);
         }
      }

   }

   /**
    * Returns 0 only when the return button is confirmed; every other path returns -1. Press delay
    * state 0 handles input, state 2 acts as a confirm, and any other value does nothing.
    */
   public static int updateServerList() {
      int listMode = 3;
      int result = 0;
      int tipState = TipDialog.getPressDelayState();
      boolean confirmed;
      if(tipState == 0) {
         // With focus on the return button, state or flag 1 moves focus back to the list.
         if(serverListState == 1 && ItemGroups.getSelectedIndex("serverList") == 0) {
            if(ScriptSystem.hasState(1)) {
               serverListState = 0;
               ScriptSystem.resetCounters();
               return -1;
            }

            if(ScriptSystem.hasFlag(1)) {
               serverListState = 0;
               ScriptSystem.resetCounters();
               return -1;
            }
         }

         // This system state moves focus to the return button and starts the press delay. When the
         // delay later reports 2 the block below sees focus 1 and leaves the list.
         if(ScriptSystem.hasState(262144)) {
            serverListState = 1;
            ItemGroups.setSelectedIndex("serverList", 0);
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
            return -1;
         }

         // The return group uses mode 3 while it has focus and mode 2 while the list does; a
         // result ending in "1" hands focus to the group.
         String selection = ItemGroups.moveSelection("serverList", serverListState == 1?3:2);
         if(selection.endsWith("2")) {
            ScriptSystem.resetCounters();
            confirmed = true;
         } else {
            if(selection.endsWith("1")) {
               serverListState = 1;
               return -1;
            }

            confirmed = false;
         }

         // List results: a value equal to the item count while the list has focus moves focus to
         // the return button, -100 or less gives focus back to the list, and 10000 or more
         // confirms the row under the cursor.
         int input = ListManager.updateInput("serverList", serverListState != 0?2:listMode);
         if(ListManager.getItemCount("serverList") > 0 || serverListState != 0) {
            if(input == ListManager.getItemCount("serverList") && serverListState == 0) {
               serverListState = 1;
               ScriptSystem.resetCounters();
            } else if(input <= -100) {
               serverListState = 0;
            } else if(input >= 10000) {
               serverListState = 0;
               confirmed = true;
            }
         } else {
            // An empty list with list focus forces focus to the return button.
            serverListState = 1;
         }
      } else {
         confirmed = false;
      }

      if(tipState == 2 || confirmed) {
         if(serverListState == 0) {
            // The cursor indexes serverIndexes, which gives the table column for the server id and
            // its display label.
            int cursor = ListManager.getCursor("serverList");
            targetServer = LoginScreen.actionNames[2][serverIndexes[cursor]];
            targetServerLabel = LoginScreen.itemStrA[2][serverIndexes[cursor]];
            state = 5;
            TipDialog.showTipWithType(TextLoader.getText(1726, "re_提示确定转入新服", new String[][]{{"服务器名", LoginScreen.itemStrA[2][serverIndexes[cursor]]}}), 0);
            ScriptGraphics.setColorAlphaClip(1714690, 80, TipDialog.panelX, TipDialog.panelY, TipDialog.panelWidth, TipDialog.panelHeight);
         } else if(serverListState == 1) {
            // Both the commands and the list are dropped when leaving; showServerList rebuilds
            // them on the next entry.
            CommandBuffer.remove("serverList");
            ListManager.removeList("serverList");
            return result;
         }
      }

      return -1;
   }

   /**
    * Draws the header frame and the panel below it. An empty list gets an empty-list message;
    * otherwise it draws each row with its number, server label and status text, clipped to the
    * list bounds.
    */
   public static void drawServerList() {
      TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3668, false);
      TipDialog.drawPanel(4, TipDialog.panelX, TipDialog.panelY + TipDialog.getFrameWidth(9), TipDialog.panelWidth, TipDialog.panelHeight - TipDialog.getFrameWidth(9));
      ItemGroups.drawGroup("serverList", serverListState == 1, true);
      // Stats slots 0 to 3 are the list bounds given to addList; slot 4 is the scroll offset and
      // slot 5 the total content height.
      short listX = ListManager.getStats("serverList")[0];
      short listY = ListManager.getStats("serverList")[1];
      short listWidth = ListManager.getStats("serverList")[2];
      short listHeight = ListManager.getStats("serverList")[3];
      if(ListManager.getItemCount("serverList") <= 0) {
         TipDialog.drawPanel(5, listX, listY, listWidth, listHeight);
         TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][])null), listX + 5, listY + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("serverList", listX + listWidth, listY, listHeight);
         // Row height is the content height split evenly minus a 3-pixel gap; 4 rows over 152
         // pixels give 35.
         int rowHeight = ListManager.getStats("serverList")[5] / ListManager.getItemCount("serverList") - 3;
         short scrollOffset = ListManager.getStats("serverList")[4];
         // The old clip is saved and restored so rows cut off at the list edges without clipping
         // later drawing.
         int[] oldClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);

         for(int i = 0; i < ListManager.getItemCount("serverList"); ++i) {
            int offset = ListManager.itemOffset("serverList", i);
            // draw only rows inside the visible area
            if(offset + rowHeight - scrollOffset > 0 && offset - scrollOffset <= listHeight) {
               boolean selected = ListManager.getCursor("serverList") == i && serverListState == 0;
               TipDialog.drawPanel(5, listX, listY + offset - scrollOffset, listWidth, rowHeight);
               int rowY = listY - scrollOffset + offset;
               TipDialog.drawTextOutlined(i + "." + LoginScreen.itemStrA[2][serverIndexes[i]], listX + 5, (rowHeight - BattleScreen.fontHeight) / 2 + rowY, 8321219, 0, 0);
               // The server flag value is used as the index into statusLabels, and the label is
               // right-aligned 5 pixels from the list edge.
               TipDialog.drawTextOutlined(LoginScreen.statusLabels[LoginScreen.itemFlags[2][serverIndexes[i]]], listX + listWidth - 5 - ScriptGraphics.getTextWidth(LoginScreen.statusLabels[LoginScreen.itemFlags[2][serverIndexes[i]]]), (rowHeight - BattleScreen.fontHeight) / 2 + rowY, 8321219, 0, 0);
               if(selected) {
                  // The selection frame extends 2 pixels past each side and 3 pixels above and
                  // below the row.
                  TipDialog.drawPanel(3, listX - 2, listY + offset - 3 - scrollOffset, listWidth + 4, rowHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
         TipDialog.drawCenteredText(listX, listY + listHeight, 10, listWidth, "", false);
      }

   }

   /**
    * The qualification request has an empty payload.
    */
   public static void requestShiftQualify() {
      PacketBuffer.addPacket((short)6434, new byte[0]);
   }

   public static int getPendingIndex() {
      return pendingIndex;
   }

   public static void requestShiftConfirm() {
      // Set before queuing so the startShift that follows records pending index 1.
      autoRelogin = true;
      PacketBuffer.addPacket((short)6438, new byte[0]);
   }

   /**
    * Sends back the cancelToken from the last startShift packet as a single long.
    */
   public static void cancelShift() {
      String key = "cancelShiftServer";
      DataStore.openOutput(key);
      DataStore.writeLong(key, cancelToken);
      byte[] data = DataStore.getOutputBytes(key);
      DataStore.closeOutput(key);
      PacketBuffer.addPacket((short)6440, data);
   }
}
