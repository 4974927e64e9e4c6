package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.CityTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

public class ProfileSync {
   static long fiefId;
   static short[] costList;
   static String[] generalNames2;
   static byte[] entryKinds;
   static long[] entryTimes;
   public static final byte STATE_CONFIRM = 5;
   static byte listMode = 0;
   public static short panelX;
   public static short panelY;
   public static short panelWidth;
   public static short panelHeight;
   public static String panelTitle;
   static int buttonGroupY;
   static short[] infoData;
   static boolean fullyLoaded;
   static int[] bottomRect;
   static int bottomState;
   static long firstEntryId;
   static String descText;
   static String firstEntryText;
   static byte areaId;
   static short firstEntryX;
   static short firstEntryY;
   static String noDataText;
   static String targetName;
   static byte targetArea;
   static short targetX;
   static short targetY;
   static String fourthText;
   static int entryType;
   static int currentPage2;
   static int entryCount;
   static int itemHeight;
   static int selectedRow;
   static int generalSlot;
   static int generalListIndex;
   static int[] infoRect;
   static int infoGap;
   static int infoSelected;
   static int infoStage;
   static int infoTab;
   static int[] secondTabRect;
   static int[] emptyRect;
   static int[] backRect;
   static int[] headerBounds;
   static int itemCount;
   static int panelMode;
   static int famousItemCount;
   static boolean cancelFlag;
   static int familyCount;
   static final int screenWidth;
   static final int screenHeight;
   static int unitSize;
   static int buttonHeight;
   static int buttonWidth;
   static int cursor;
   static final short[][] emptyTable;
   static short[] outerBounds;
   static short[] frameRect;
   static String extraText;
   static String drawListKey;
   static String generalInfoKey;
   static final short[][] infoRowsTemplate;
   static String[] famousNames;
   static short[] capacity;
   static String famousItemListName;
   static byte cityKind;
   static String[] generalNames3;
   static short[] costs;

   static {
      screenWidth = ScriptUtil.getScreenWidth();
      screenHeight = ScriptUtil.getScreenHeight();
      unitSize = screenWidth * 3 / 240;
      buttonHeight = Painter.scale(8);
      buttonWidth = unitSize * 2 + 40;
      cursor = 2;
      emptyTable = new short[][]{};
      outerBounds = new short[4];
      frameRect = new short[4];
      extraText = "";
      drawListKey = "genraldrawlist";
      generalInfoKey = "generanInfo";
      infoRowsTemplate = new short[][]{};
      famousItemListName = "FamousGenralItemList";
   }

   static void initDrawList() {
      int count = entryCount;
      int buttonY = Painter.scale(8);
      ListManager.removeList(drawListKey);
      itemHeight = ScriptGraphics.getLineHeight() * 3;
      if (itemHeight < 60) {
         itemHeight = 60;
      }

      short[] items = new short[0];
      int r = ListManager.addList(drawListKey, items);
      if (r == 0) {
         for(int i = 0; i < count; ++i) {
            ListManager.appendItem(drawListKey, itemHeight);
         }
      }

      if (count > 0) {
         ListManager.setCursor(drawListKey, 0);
      } else {
         bottomState = 1;
      }

   }

   static int handleListInput() {
      boolean action = false;
      int st = Painter.getInputState();
      if (st == 0) {
         if (ScriptSystem.applyFlagsInverted(1, bottomRect[0], bottomRect[1], bottomRect[2], bottomRect[3]) || ScriptSystem.hasState(262144)) {
            bottomState = 1;
            Painter.clearInput();
         }

         if (bottomState != 0) {
            if (ScriptSystem.hasState(1)) {
               if (bottomState == 1) {
                  if (entryCount > 0) {
                     bottomState = 0;
                  }
               } else if (bottomState == 0) {
                  bottomState = 1;
               }
            } else if (ScriptSystem.hasState(65536)) {
               action = true;
            } else if (ScriptSystem.hasState(2)) {
               if (bottomState == 0) {
                  bottomState = 1;
               } else if (bottomState == 1) {
                  bottomState = 0;
               }
            }

            ScriptSystem.updateCounters();
         }

         selectedRow = ListManager.updateInput(drawListKey, 3);
         generalSlot = ListManager.getCursor(drawListKey);
         if (ListManager.getItemCount(drawListKey) != 0) {
            if (selectedRow >= 10000) {
               selectedRow -= 10000;
               bottomState = 0;
               action = true;
            } else if (selectedRow == ListManager.getItemCount(drawListKey)) {
               selectedRow = ListManager.getItemCount(drawListKey) - 1;
               if (selectedRow == ListManager.getItemCount(drawListKey) - 1) {
                  bottomState = 1;
               }
            } else if (selectedRow == -1) {
               selectedRow = 0;
            } else if (selectedRow <= -100) {
               selectedRow = -selectedRow - 100;
               bottomState = 0;
            }
         }
      }

      if (!action && st != 2) {
         return -1;
      } else if (bottomState == 1) {
         return 1;
      } else {
         return bottomState == 0 ? 0 : -1;
      }
   }

   static void drawList() {
      Palette.setColor((short)2909);
      int buttonY = Painter.scale(8);
      int bottom = ScriptUtil.getScreenWidth() - Painter.marginX * 2 - 20;
      int areaX = Painter.marginX + 10;
      int rowHeight = itemHeight;
      int areaH = Painter.originY + Painter.height - 2 - buttonY - buttonY;
      areaH = areaH - Painter.topY - 5;
      if (ListManager.getItemCount(drawListKey) <= 0) {
         Palette.reset();
         Painter.drawPanel(5, areaX - 5, Painter.topY + 5, ScriptUtil.getScreenWidth() - Painter.marginX * 2 - 10, areaH);
         Painter.drawText(TextLoader.getText(1326, "", (String[][])null), areaX, Painter.topY + 10, 13421772, 0, 0);
      } else {
         int listBottom = ListManager.getStats(drawListKey)[2] - 10;
         int areaY = Painter.topY + 10 - ListManager.getStats(drawListKey)[4];
         Palette.reset();
         ListManager.drawList(drawListKey, Painter.marginX + Painter.width - 10, Painter.topY + 5, ListManager.getStats(drawListKey)[3]);
         int[] clip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(areaX - 5, Painter.topY + 5 - 3, listBottom, ListManager.getStats(drawListKey)[3]);

         for(int i = 0; i < ListManager.getItemCount(drawListKey); ++i) {
            int y = ListManager.itemOffset(drawListKey, i);
            if (y - ListManager.getStats(drawListKey)[4] < ListManager.getStats(drawListKey)[3] && y - ListManager.getStats(drawListKey)[4] + ListManager.getStats(drawListKey)[5] / ListManager.getItemCount(drawListKey) - 3 > 0) {
               Painter.drawPanel(5, areaX - 5, areaY - 5 + y, listBottom, rowHeight);
               if (selectedRow == i && bottomState == 0) {
                  Painter.drawPanel(3, areaX - 7, areaY - 8 + y, listBottom + 4, rowHeight + 6);
               }

               drawGeneralRow2(i, areaX, areaY - 5 + y, listBottom, rowHeight);
            }
         }

         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

      Painter.drawButton(bottomRect[0], bottomRect[1], 8, bottomRect[2], 2547, bottomState == 1);
   }

   static void layoutInfoPanel() {
      int buttonY = unitSize * 2 + 40;
      int buttonY1 = Painter.scale(8);
      int buttonY2 = ScriptGraphics.getLineHeight();
      infoRect = new int[]{Painter.marginX + Painter.width - buttonY - 5, Painter.originY + Painter.height - 2 - buttonY1, buttonY, buttonY1};
      itemHeight = ScriptGraphics.getLineHeight() * 3;
      if (itemHeight < 60) {
         itemHeight = 60;
      }

      infoGap = Painter.height - 20 - itemHeight - 25 - buttonY2 * 3 - buttonY1 - 15;
      infoGap /= 2;
      infoSelected = 0;
   }

   static int handleInfoInput() {
      boolean action = false;
      int result = 0;
      int st = Painter.getInputState();
      if (st == 0) {
         if (ScriptSystem.applyFlagsInverted(1, infoRect[0], infoRect[1], infoRect[2], infoRect[3]) || ScriptSystem.hasState(262144)) {
            infoSelected = 0;
            Painter.clearInput();
            action = false;
         } else if (ScriptSystem.hasState(65536)) {
            action = true;
         }
      }

      if (!action && st != 2) {
         return -1;
      } else {
         return infoSelected == 0 ? result : -1;
      }
   }

   static void drawInfoPanel2() {
      Palette.showHint(TextLoader.getText(1365, "", (String[][])null));
      int buttonY = Painter.scale(8);
      int oy = ScriptUtil.getScreenWidth() - Painter.marginX * 2 - 20;
      int gy = Painter.topY + 5;
      int gw = ScriptGraphics.getLineHeight();
      int gx = Painter.marginX + 10;
      Painter.drawPanel(5, gx - 5, gy, ScriptUtil.getScreenWidth() - Painter.marginX * 2 - 10, itemHeight);
      Painter.drawPanel(5, gx - 5, gy + itemHeight + 10, ScriptUtil.getScreenWidth() - Painter.marginX * 2 - 10, Painter.height - itemHeight - 5 - buttonY - 10 - 30);
      Painter.drawButton(infoRect[0], infoRect[1] - 3, 8, infoRect[2], 2547, infoSelected == 0);
   }

   static void initInfoList() {
      int buttonY1 = ScriptResourceApi.getImageHeight(1876, 0);
      String[] ep = new String[]{"", "", "", ""};
      int picSize = screenHeight;
      if (screenWidth - 20 < 240) {
      }

      infoData = new short[0];
      String[] infoNames = new String[]{"", "", ""};
      TabBar.removeTab(generalInfoKey);
      short[] bounds = new short[]{(short)Painter.marginX, (short)(Painter.topY + 60), (short)Painter.width, (short)(Painter.bottomY - 80 + buttonHeight)};
      TabBar.addTab(generalInfoKey, bounds);

      for(int i = 0; i < infoNames.length; ++i) {
         TabBar.addItem(generalInfoKey, infoRowsTemplate[i], null);
      }

      CommandBuffer.clear();
      ItemGroups.removeGroup(generalInfoKey, false);
      CommandBuffer.addCommandWithText(ep[3], 8, 2547, 2547, "", buttonWidth);
      int r = ItemGroups.addGroup(generalInfoKey);
      if (r == 0) {
         int gx = Painter.marginX + 5;
         int gy = Painter.topY + Painter.bottomY - 5 - buttonHeight;
         int gw = (Painter.width - 10 - buttonWidth * 4) / 3;
         int px = gx;
         ItemGroups.addPositionedItem(generalInfoKey, ep[3], px + (gw + buttonWidth) * 3, gy);
      }

      infoStage = 1;
      infoTab = 0;
   }

   static int handleInfoListInput() {
      boolean action = false;
      int st = Painter.getInputState();
      if (st == 0) {
         if (ScriptSystem.applyFlagsInverted(1, bottomRect[0], bottomRect[1], bottomRect[2], bottomRect[3]) || ScriptSystem.hasState(262144)) {
            bottomState = 1;
            Painter.clearInput();
            ScriptSystem.resetCounters();
         }

         TabBar.handleInput(generalInfoKey, 3);
         infoTab = TabBar.getSelectedIndex(generalInfoKey);
         byte key = 2;
         if (infoStage == 1) {
            key = 3;
         }

         String ev = ItemGroups.moveSelection(generalInfoKey, key);
         if (!ev.endsWith("2") && !ScriptSystem.hasState(262144)) {
            if (ev.endsWith("1")) {
               infoStage = 1;
               ScriptSystem.resetCounters();
            }
         } else {
            infoStage = 1;
            action = true;
         }
      }

      if (!action && st != 2) {
         return -1;
      } else {
         return infoStage == 1 ? 0 : -1;
      }
   }

   static void drawGeneralInfo2() {
      Palette.setColor((short)3123);
      int buttonY = Painter.scale(8);
      TabBar.render(generalInfoKey);
      ItemGroups.drawGroup(generalInfoKey, infoStage == 1, false);
      int wrap = ScriptUtil.getScreenWidth() - Painter.marginX * 2 - 10;
      int textX = Painter.marginX + 5;
      int textY = Painter.originY + 60 + ScriptGraphics.getLineHeight() * 2;
      int gheight = Painter.topY + 60 - Painter.topY - 5;
      int gy = Painter.originY + 25;
      int avh = Painter.originY + Painter.height - 2 - buttonY - buttonY - Painter.topY - 60 - 25;
      Painter.drawPanel(5, textX, textY + 5 + 5, wrap, avh);
      Painter.drawPanel(5, textX, Painter.originY + 20 + 5, wrap, Painter.topY + 60 - Painter.topY - 5);
      short icn = Painter.resolveIcon(costList[generalSlot], 0);
      int cnh = ScriptResourceApi.getImageHeight(icn, 0);
      int cnw = ScriptResourceApi.getImageWidth(icn, 0);
      ScriptResourceApi.drawImage(icn, textX + 5, gy + (gheight - cnh) / 2, 0);
      String gline = generalNames2[generalSlot] + "(" + TextLoader.getText(2267, "", new String[][]{{"", "" + entryKinds[generalSlot]}}) + ")";
      Painter.drawLabel(gline, textX + cnw + 10, gy + (gheight - cnh) / 2, 0, 8321219);
      String dline = TextLoader.getText(1327, "", (String[][])null) + Painter.formatDuration(remainingTime(entryTimes[generalSlot]) / 1000L);
      Painter.drawLabel(dline, textX + cnw + 10, gy + (gheight - cnh) / 2 + ScriptGraphics.getLineHeight(), 0, 16777215);
      Palette.reset();
      String keyPlace = TextLoader.getText(148, "", (String[][])null) + ": ";
      String keyDist = TextLoader.getText(1984, "", (String[][])null) + ": ";
      String keyWei = TextLoader.getText(1969, "", (String[][])null) + ": ";
      if (infoTab == 0) {
         if (firstEntryId == -1L) {
            String noString = TextLoader.getText(1329, "", (String[][])null);
            Painter.drawWrapped(noString, textX + 5, textY + 10, textX + 5, textY, wrap, avh - 10, 16777215, 0);
         } else {
            String str = keyPlace + firstEntryText + "(" + CityTable.getLevelName(areaId) + firstEntryX + "," + firstEntryY + ")\n" + keyDist + descText + "\n" + keyWei + extraText;
            Painter.drawWrapped(str, textX + 5, textY + 10, textX + 5, textY, wrap, avh - 10, 16777215, 0);
         }
      } else if (infoTab == 1) {
         String str = noDataText;
         Painter.drawWrapped(str, textX + 5, textY + 10, textX + 5, textY, wrap, avh - 10, 16777215, 0);
      } else if (infoTab == 2) {
         String str = "";
         if (entryType == 0) {
            str = keyPlace + targetName + "(" + CityTable.getLevelName(targetArea) + targetX + "," + targetY + ")";
         } else if (entryType == 1) {
            str = keyPlace + targetName + "(" + CityTable.getLevelName(targetArea) + targetX + "," + targetY + ")\n" + keyDist + fourthText;
         } else if (entryType == 2) {
            String keyLen = TextLoader.getText(1784, "", (String[][])null) + ": ";
            str = keyLen + targetName + "(" + CityTable.getLevelName(targetArea) + targetX + "," + targetY + ")";
         } else {
            str = TextLoader.getText(2073, "", (String[][])null) + "";
         }

         Painter.drawWrapped(str, textX + 5, textY + 10, textX + 5, textY, wrap, avh - 10, 16777215, 0);
      }

   }

   static void initFamousList() {
      if (famousNames == null) {
         familyCount = 0;
      }

      if (capacity == null) {
         currentPage2 = 1;
      } else {
         currentPage2 = capacity[1];
      }

      int buttonY1 = itemCount;
      int buttonY2 = buttonHeight;
      int buttonY3 = buttonWidth;
      int buttonY4 = Painter.width - 10 - buttonY3 * 4;
      buttonY4 /= 3;
      int buttonY5 = Painter.originY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      secondTabRect = new int[]{Painter.marginX + 5, Painter.originY + Painter.height - 2 - buttonY2 - 3, buttonY3, buttonY2};
      emptyRect = new int[]{};
      backRect = new int[]{Painter.marginX + Painter.width - buttonY3 - 5, Painter.originY + Painter.height - 2 - buttonY2 - 3, buttonY3, buttonY2};
      headerBounds = new int[]{Painter.marginX + 5 + buttonY3 + buttonY4, Painter.originY + Painter.height - 2 - buttonY2 - 3, buttonY3, buttonY2};
      int stateLineH = ScriptGraphics.getLineHeight();
      String stateText = TextLoader.getText(1330, "", (String[][])null);
      Painter.drawLabel(stateText, Painter.marginX + 5, buttonY5 + 5, 0, 10092339);
      ListManager.removeList(famousItemListName);
      itemHeight = ScriptGraphics.getLineHeight() * 3;
      if (itemHeight < 60) {
         itemHeight = 60;
      }

      selectedRow = 0;
      panelMode = 0;
      ListManager.setCursor(famousItemListName, 0);
   }

   static void refillFamousList() {
      int pulseSpeed = buttonHeight;
      short[] items = new short[0];
      int r = ListManager.addList(famousItemListName, items);
      if (r == 0) {
         for(int i = 0; i < (familyCount == 0 ? itemCount : famousItemCount); ++i) {
            ListManager.appendItem(famousItemListName, itemHeight);
         }
      }

   }

   static int handleFamousInput() {
      boolean action = false;
      int relID = 1;
      if (famousNames == null) {
         famousItemCount = 0;
      }

      if (famousNames == null && familyCount == 0) {
         requestFamousList(1);
      } else if (famousItemCount != 0) {
         int y = itemCount;
         familyCount = y;
         famousItemCount = y;
         refillFamousList();
      }

      int st = Painter.getInputState();
      if (st == 0) {
         if (!ScriptSystem.applyFlagsInverted(1, backRect[0], backRect[1], backRect[2], backRect[3]) && !ScriptSystem.hasState(262144)) {
            if (ScriptSystem.applyFlagsInverted(1, secondTabRect[0], secondTabRect[1], secondTabRect[2], secondTabRect[3])) {
               panelMode = 1;
               Painter.clearInput();
               ScriptSystem.resetCounters();
               action = false;
            } else if (ScriptSystem.applyFlagsInverted(1, headerBounds[0], headerBounds[1], headerBounds[2], headerBounds[3])) {
               panelMode = 2;
               Painter.clearInput();
               ScriptSystem.resetCounters();
               action = false;
            } else if (ScriptSystem.applyFlagsInverted(1, emptyRect[0], emptyRect[1], emptyRect[2], emptyRect[3])) {
               panelMode = 3;
               Painter.clearInput();
               ScriptSystem.resetCounters();
               action = false;
            } else {
               if (panelMode != 4) {
                  if (ScriptSystem.hasState(65536)) {
                     ScriptSystem.resetCounters();
                     action = true;
                  } else if (ScriptSystem.hasState(1)) {
                     if (panelMode == 0) {
                        panelMode = 3;
                     } else if (panelMode == 1) {
                        panelMode = 4;
                     } else {
                        --panelMode;
                     }

                     ScriptSystem.resetCounters();
                  } else if (ScriptSystem.hasState(2)) {
                     if (panelMode == 0) {
                        panelMode = 0;
                     } else if (panelMode == 3) {
                        panelMode = 0;
                     } else {
                        ++panelMode;
                     }

                     ScriptSystem.resetCounters();
                  }
               }

               selectedRow = ListManager.updateInput(famousItemListName, 3);
               generalListIndex = ListManager.getCursor(famousItemListName);
               if (ListManager.getItemCount(famousItemListName) != 0) {
                  if (selectedRow >= 10000) {
                     selectedRow -= 10000;
                     panelMode = 4;
                     action = true;
                  } else if (selectedRow == ListManager.getItemCount(famousItemListName)) {
                     selectedRow = ListManager.getItemCount(famousItemListName) - 1;
                     if (selectedRow == ListManager.getItemCount(famousItemListName) - 1) {
                        panelMode = 1;
                     }
                  } else if (selectedRow == -1) {
                     selectedRow = 0;
                  } else if (selectedRow <= -100) {
                     selectedRow = -selectedRow - 100;
                     panelMode = 4;
                  }
               }
            }
         } else {
            panelMode = 0;
            Painter.clearInput();
            ScriptSystem.resetCounters();
            action = false;
         }
      }

      // Jump to the page requested through the "famousGeneralPage" label
      String val = ScriptSystem.getLabel("famousGeneralPage");
      if (!val.equals("") && ScriptUtil.isNumeric(val) && capacity != null && !val.equals("" + capacity[1]) && !fullyLoaded) {
         int maxPage = ScriptUtil.parseIntSafe(val);
         if (maxPage >= 1 && maxPage <= capacity[0]) {
            currentPage2 = maxPage;
            clearStageLists();
            ListManager.removeList(famousItemListName);
            fullyLoaded = true;
            requestFamousList(maxPage);
            ScriptSystem.removeLabel("famousGeneralPage");
         }
      }

      if (cancelFlag) {
         Painter.resetFlags();
      }

      if (!action && st != 2) {
         return -1;
      } else if (panelMode == 4) {
         return 4;
      } else if (panelMode == 3) {
         return !cancelFlag ? 3 : -1;
      } else if (panelMode == 2) {
         return 2;
      } else if (panelMode == 1) {
         return !cancelFlag ? relID : -1;
      } else {
         return panelMode == 0 ? 0 : -1;
      }
   }
}
