package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.ScenarioTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class ClanManaFlow {
   static byte actionCode;
   static final byte MODE_DETAIL = 4;

   static byte nextState;
   static byte applyState;

   static byte memberState;
   static boolean listDirty;
   static short[] bounds;
   public static long[] itemIds;
   static boolean chatOpened;
   static byte broIndex;
   static byte[][] cachedBytes;
   static String[][] cachedNames;
   static long[][] masterIds;
   static String[][] masterNames;
   static byte[][] masterLevels;
   static byte[][] masterFlags;
   static String[][] masterTitles;
   static long[][] broSlots;
   static String[][] itemTitles;
   static byte[][] itemKinds;
   static short[] bufferShortsD;
   static int bufferIntA;
   static int bufferIntB;
   static short[] bufferShortsE;
   static byte bufferByteB;
   static String selectedName;
   static final int lineHeight = ScriptGraphics.getFontHeight();
   static int bottomMargin = Painter.scale(8);
   static int buttonWidth;
   static int bottomPad;

   static {
      buttonWidth = 2 * margin + 40;
      bottomPad = 2 * margin + 60;
   }

   static int handleManaInput() {
      int state = Painter.getState();
      byte selected;
      int inputResult;
      String command;
      if (state == 0) {
         if (applyState == 1) {
            selected = ItemGroups.getSelectedIndex("applymana");
            if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && selected == 0) {
               applyState = 0;
               ScriptSystem.resetCounters();
            }
         }

         if (ScriptSystem.hasState(131072)) {
            applyState = 1;
            Painter.clearPanel();
            ItemGroups.setSelectedIndex("applymana", 0);
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            applyState = 1;
            Painter.clearPanel();
            ItemGroups.setSelectedIndex("applymana", ItemGroups.getFreeItemSlot("applymana") - 1);
            ScriptSystem.resetCounters();
         }

         command = ItemGroups.moveSelection("applymana", applyState == 1 ? 3 : 2);
         if (command.endsWith("2")) {
            state = 2;
         } else if (command.endsWith("1")) {
            applyState = 1;
            return -1;
         }

         inputResult = ListManager.updateInput("applymana", applyState == 0 ? 3 : 2);
         if (ListManager.getItemCount("applymana") <= 0 && applyState == 0) {
            applyState = 1;
         } else if (inputResult == ListManager.getItemCount("applymana") && applyState == 0) {
            applyState = 1;
            ScriptSystem.resetCounters();
         } else if (inputResult <= -100) {
            applyState = 0;
         } else if (inputResult >= 10000) {
            applyState = 0;
            state = 2;
         }
      }

      if (state == 2) {
         broIndex = 0;
         if (broSlots == null || broSlots[broIndex] == null) {
            return -1;
         }

         if (applyState == 0) {
            int cursor = ListManager.getCursor("applymana");
            if (broSlots[broIndex].length > 0) {
               broIndex = 0;
               nextState = 17;
               actionCode = 2;
               sendRequest(broSlots[broIndex][cursor], (String) null);
               Painter.showMessage(TextLoader.getText(2100, "", (String[][]) null));
               setMode(1);
            }
         } else if (applyState == 1) {
            selected = ItemGroups.getSelectedIndex("applymana");
            if (selected == 1) {
               ItemGroups.removeGroup("applymana", true);
               ListManager.removeList("applymana");
               return 0;
            }

            if (selected == 0) {
               broIndex = 0;
               nextState = 17;
               if (broSlots[broIndex].length > 0) {
                  Painter.showTip(TextLoader.getText(1054, "", (String[][]) null), 0);
                  actionCode = 4;
               } else {
                  Painter.showAlert(TextLoader.getText(1055, "", (String[][]) null));
               }
            }
         }
      }

      return -1;
   }

   static void drawManaList() {
      ItemGroups.drawGroup("applymana", applyState == 1, false);
      short left = ListManager.getStats("applymana")[0];
      short top = ListManager.getStats("applymana")[1];
      short width = ListManager.getStats("applymana")[2];
      short height = ListManager.getStats("applymana")[3];
      if (ListManager.getItemCount("applymana") > 0 && !chatOpened) {
         ListManager.drawList("applymana", left + width, top, height);
         int rowHeight = ListManager.getStats("applymana")[5] / ListManager.getItemCount("applymana") - 3;
         short scrollOffset = ListManager.getStats("applymana")[4];
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         try {
            for(int row = 0; row < ListManager.getItemCount("applymana"); ++row) {
               int offset = ListManager.itemOffset("applymana", row);
               // only rows inside the visible area are drawn
               if (offset + rowHeight - scrollOffset > 0 && offset - scrollOffset <= height) {
                  int highlighted = ListManager.getCursor("applymana") != row || applyState != 0 ? 0 : 1;
                  Painter.drawPanel(5, left, top + offset - scrollOffset, width, rowHeight);
                  int rowTop = top - scrollOffset + offset;
                  String name = itemTitles[0][row];
                  String title = cachedNames[0][row];
                  byte level = cachedBytes[0][row];
                  String detail = "  " + (itemKinds[0][row] == 0 ? TextLoader.getText(222, "", (String[][]) null) : TextLoader.getText(221, "", (String[][]) null)) + " (" + title + " " + TextLoader.getText(2267, "", new String[][]{{"", "" + level}}) + ")";
                  Painter.drawText(name, left + 5, (rowHeight - lineHeight) / 2 + rowTop, 8321219, 0, 0);
                  Painter.drawText(detail, ScriptGraphics.getTextWidth(name) + (left + 5 + 10) - 5, rowTop + (rowHeight - lineHeight) / 2, 3381657, 0, 0);
                  if (highlighted != 0) {
                     Painter.drawPanel(3, left - 2, rowTop - 3, width + 4, rowHeight + 6);
                  }
               }
            }
         } catch (Exception ignored) {
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      } else {
         Painter.drawPanel(5, left, top, width, height);
         Painter.drawText(chatOpened ? TextLoader.getText(219, "", (String[][]) null) : TextLoader.getText(5, "", (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
      }

   }

   static void openTudiPage() {
      String[] labels = new String[]{""};
      int imageHeight = ScriptResourceApi.getImageHeight(1876, 0);
      ItemGroups.removeGroup("tudiMa", true);
      CommandBuffer.addCommandWithText(labels[0], 8, 2547, 2547, "", buttonWidth);
      if (ItemGroups.getGroupSize("tudiMa") == 0) {
         ItemGroups.addPositionedItem("tudiMa", labels[0], Painter.panelX + Painter.panelWidth - 5 - buttonWidth, Painter.panelY + Painter.panelHeight - 5 - bottomMargin);
      }

      bounds = new short[]{};
      ListManager.removeList("tudiMa");
      if (ListManager.addList("tudiMa", new short[]{bounds[0], bounds[1], bounds[2], (short)(bounds[3] - 5 - bottomMargin)}) == 0 && itemIds != null) {
         for(int index = 0; index < itemIds.length; ++index) {
            ListManager.appendItem("tudiMa", 30);
         }
      }

      applyState = 0;
   }

   static int handleTudiInput() {
      int listMode = 3;
      int state = Painter.getState();
      int inputResult;
      String command;
      if (state == 0) {
         if (applyState == 1 && ScriptSystem.hasState(1)) {
            applyState = 0;
            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(262144)) {
            applyState = 1;
            Painter.clearPanel();
            ItemGroups.setSelectedIndex("tudiMa", ItemGroups.getFreeItemSlot("tudiMa") - 1);
            ScriptSystem.resetCounters();
         }

         command = ItemGroups.moveSelection("tudiMa", applyState == 1 ? 3 : 2);
         if (command.endsWith("2")) {
            state = 2;
         } else if (command.endsWith("1")) {
            applyState = 1;
         }

         inputResult = ListManager.updateInput("tudiMa", applyState != 0 ? 2 : listMode);
         if (ListManager.getItemCount("tudiMa") <= 0 && applyState == 0) {
            applyState = 1;
         } else if (inputResult == ListManager.getItemCount("tudiMa") && applyState == 0) {
            applyState = 1;
            ScriptSystem.resetCounters();
         } else if (inputResult <= -100) {
            applyState = 0;
         } else if (inputResult >= 10000) {
            applyState = 0;
            state = 2;
         }
      }

      if (state == 2) {
         if (applyState == 0) {
            int cursor = ListManager.getCursor("tudiMa");
            broIndex = 0;
            nextState = 17;
            actionCode = 2;
            sendRequest(itemIds[cursor], (String)null);
            Painter.showMessage(TextLoader.getText(2100, "", (String[][]) null));
            resetView(0);
         } else if (applyState == 1) {
            ItemGroups.removeGroup("tudiMa", true);
            ListManager.removeList("tudiMa");
            return 0;
         }
      }

      return -1;
   }

   static void drawTudiList() {
      ItemGroups.drawGroup("tudiMa", applyState == 1, false);
      short left = ListManager.getStats("tudiMa")[0];
      short top = ListManager.getStats("tudiMa")[1];
      short width = ListManager.getStats("tudiMa")[2];
      short height = ListManager.getStats("tudiMa")[3];
      if (ListManager.getItemCount("tudiMa") <= 0) {
         Painter.drawPanel(5, left, top, width, height);
         Painter.drawText(TextLoader.getText(5, "", (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("tudiMa", left + width, top, height);
         int rowHeight = ListManager.getStats("tudiMa")[5] / ListManager.getItemCount("tudiMa") - 3;
         short scrollOffset = ListManager.getStats("tudiMa")[4];
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         for(int row = 0; row < ListManager.getItemCount("tudiMa"); ++row) {
            int offset = ListManager.itemOffset("tudiMa", row);
            // only rows inside the visible area are drawn
            if (offset + rowHeight - scrollOffset > 0 && offset - scrollOffset <= height) {
               int highlighted = ListManager.getCursor("tudiMa") != row || applyState != 0 ? 0 : 1;
               Painter.drawPanel(5, left, top + offset - scrollOffset, width, rowHeight);
               int rowTop = top - scrollOffset + offset;
               String name = ScenarioTable.getNameById(3, itemIds[row]);
               String title = ScenarioTable.getAltNameById(3, itemIds[row]);
               int level = ScenarioTable.getSubtypeById(3, itemIds[row]);
               String detail = "  " + (ScenarioTable.getTypeById(3, itemIds[row]) == 0 ? TextLoader.getText(222, "", (String[][]) null) : TextLoader.getText(221, "", (String[][]) null)) + " (" + title + " " + TextLoader.getText(2267, "", new String[][]{{"", "" + level}}) + ")";
               Painter.drawText(name, left + 5, (rowHeight - lineHeight) / 2 + rowTop, 8321219, 0, 0);
               Painter.drawText(detail, ScriptGraphics.getTextWidth(name) + (left + 5 + 10) - 5, rowTop + (rowHeight - lineHeight) / 2, 3381657, 0, 0);
               if (highlighted != 0) {
                  Painter.drawPanel(3, left - 2, rowTop - 3, width + 4, rowHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }

   }

   static void openMemberPage() {
      String[] labels = new String[]{"", ""};
      ItemGroups.removeGroup("choseMem", true);
      CommandBuffer.addCommandWithText(labels[0], 8, 2919, 2919, "", bottomPad);
      CommandBuffer.addCommandWithText(labels[1], 8, 2547, 2547, "", buttonWidth);
      if (ItemGroups.getGroupSize("choseMem") == 0) {
         ItemGroups.addPositionedItem("choseMem", labels[0], Painter.panelX + 5, Painter.panelY + Painter.panelHeight - 5 - bottomMargin);
         ItemGroups.addPositionedItem("choseMem", labels[1], Painter.panelX + Painter.panelWidth - 5 - buttonWidth, Painter.panelY + Painter.panelHeight - 5 - bottomMargin);
      }

      ListManager.removeList("choseMem");
      if (ListManager.addList("choseMem", new short[]{}) == 0 && masterIds != null && masterIds[2] != null) {
         for(int index = 0; index < masterIds[2].length; ++index) {
            ListManager.appendItem("choseMem", 30);
         }
      }

      memberState = 0;
   }

   static int handleMemberInput() {
      int listMode = 3;
      int state = Painter.getState();
      byte selected;
      int inputResult;
      if (state == 0) {
         if (memberState == 1) {
            selected = ItemGroups.getSelectedIndex("choseMem");
            if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1)) && selected == 0) {
               memberState = 0;
               ScriptSystem.resetCounters();
            }
         }

         if (ScriptSystem.hasState(131072)) {
            memberState = 1;
            Painter.clearPanel();
            ItemGroups.setSelectedIndex("choseMem", 0);
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            memberState = 1;
            Painter.clearPanel();
            ItemGroups.setSelectedIndex("choseMem", ItemGroups.getFreeItemSlot("choseMem") - 1);
            ScriptSystem.resetCounters();
         }

         String command = ItemGroups.moveSelection("choseMem", memberState == 1 ? 3 : 2);
         if (command.endsWith("2")) {
            state = 2;
         } else if (command.endsWith("1")) {
            memberState = 1;
         }

         inputResult = ListManager.updateInput("choseMem", memberState != 0 ? 2 : listMode);
         if (ListManager.getItemCount("choseMem") <= 0 && memberState == 0) {
            memberState = 1;
         } else if (inputResult == ListManager.getItemCount("choseMem") && memberState == 0) {
            memberState = 1;
            ScriptSystem.resetCounters();
         } else if (inputResult <= -100) {
            memberState = 0;
         } else if (inputResult >= 10000) {
            memberState = 0;
            state = 2;
         }
      }

      if (listDirty) {
         Painter.flushPanel();
      }

      if (state == 2) {
         if (memberState == 0) {
            if (masterIds != null && masterIds[2] != null && masterIds[2].length > 0) {
               nextState = 8;
               actionCode = 2;
               sendRequest(masterIds[2][ListManager.getCursor("choseMem")], (String)null);
               Painter.showMessage(TextLoader.getText(2100, "", (String[][]) null));
               setMode(0);
            }
         } else if (memberState == 1) {
            selected = ItemGroups.getSelectedIndex("choseMem");
            if (selected == 1) {
               return 0;
            }

            if (selected == 0) {
               nextState = 8;
               actionCode = 9;
               setPhase(1);
               setupFindKing();
            }
         }
      }

      return -1;
   }

   static void drawMemberList() {
      BattleScreen.showNoticeById((short) 2908);
      ItemGroups.drawGroup("choseMem", memberState == 1, false);
      short left = ListManager.getStats("choseMem")[0];
      short top = ListManager.getStats("choseMem")[1];
      short width = ListManager.getStats("choseMem")[2];
      short height = ListManager.getStats("choseMem")[3];
      if (ListManager.getItemCount("choseMem") > 0 && !listDirty) {
         ListManager.drawList("choseMem", left + width, top, height);
         int rowHeight = ListManager.getStats("choseMem")[5] / ListManager.getItemCount("choseMem") - 3;
         short scrollOffset = ListManager.getStats("choseMem")[4];
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         for(int row = 0; row < ListManager.getItemCount("choseMem"); ++row) {
            int offset = ListManager.itemOffset("choseMem", row);
            // only rows inside the visible area are drawn
            if (offset + rowHeight - scrollOffset > 0 && offset - scrollOffset <= height) {
               int highlighted = ListManager.getCursor("choseMem") != row || memberState != 0 ? 0 : 1;
               Painter.drawPanel(5, left, top + offset - scrollOffset, width, rowHeight);
               int rowTop = top - scrollOffset + offset;
               String name = masterNames[2][row];
               String title = masterTitles[2][row];
               byte level = masterFlags[2][row];
               String detail = "  " + (masterLevels[2][row] == 0 ? TextLoader.getText(222, "", (String[][]) null) : TextLoader.getText(221, "", (String[][]) null)) + " (" + title + " " + TextLoader.getText(2267, "", new String[][]{{"", "" + level}}) + ")";
               Painter.drawText(name, left + 5, top + offset + (rowHeight - lineHeight) / 2 - scrollOffset, 8321219, 0, 0);
               Painter.drawText(detail, ScriptGraphics.getTextWidth(name) + (left + 5 + 10) - 5, top + offset + (rowHeight - lineHeight) / 2 - scrollOffset, 3381657, 0, 0);
               if (highlighted != 0) {
                  Painter.drawPanel(3, left - 2, rowTop - 3, width + 4, rowHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      } else {
         Painter.drawPanel(5, left, top, width, height);
         Painter.drawText(listDirty ? TextLoader.getText(219, "", (String[][]) null) : TextLoader.getText(5, "", (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
      }

   }

}
