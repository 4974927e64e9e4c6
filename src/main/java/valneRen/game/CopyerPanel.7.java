package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.PageData;
import valneRen.data.PageData2;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.net.PacketBuffer;

public class CopyerPanel {
   static int lineHeight = ScriptGraphics.getLineHeight();
   static int bottomMargin = Painter.measureOffset(8);
   static byte nextState;
   static int colorIndex = 0;
   static byte state = 0;
   static String groupBakImageKey = "copyergroupbakimage";
   public static boolean active;
   static boolean active2 = false;
   static String unitListKey = "copyunitelist";
   static String chooseComKey = "copyerchoosecom";
   static String chooseSelKey = "copyerchoosesel";
   static String copyerInfoKey = "copyerinfopanel";
   static String copyerComId = "createcopyercom";
   static String detailComKey = "generaldetailcom";
   static String detailListKey = "generaldetaillist";
   public static short noSelection = -1;
   public static short selectedSlot;
   static int totalItems;
   public static byte activeTab;
   public static byte boxMode;
   public static byte currentMode;
   static byte phase;
   static final byte CMD_BACK = 4;
   static final byte HEADER_HEIGHT = 19;
   static int listIndex;
   static int chapterIndex;
   static int columnCount;
   static boolean isBusy;
   static int itemIndex;
   public static short[] copyerIds;
   static int mainTimer;
   public static String[] groupNames;
   public static short[] copyerIcons;
   public static short[] copyerNames;
   public static short[] copyerTitles;
   public static boolean[] chapterOpened;
   public static short[][] chapterItems;
   public static boolean[][] boolGrid;
   public static byte[][] byteGridA;
   public static short[] copyIds;
   public static String[] copyerNames2;
   static int headerHeight2;
   static int listCount;
   static int detailGroup;
   static int detailSlot;
   static short[] copyBtnRect;
   static short[] gridFlags;
   static boolean detailVisible;
   static short targetId;
   public static byte[] byteArray;
   public static short[][] memberItems;
   public static int copyId;
   static byte dialogMode;
   static int pageIndex2;
   static byte lastState;
   static byte dialogState;
   static int copyerMode;
   static byte fightResult;
   static int[] colorTable;

   static int handleCopyerInput2() {
      int focusedMode = 3;
      // The selected group index can outrun the names array after the data is replaced; the layout
      // is rebuilt and this frame's input is dropped.
      if(detailGroup >= copyerNames2.length) {
         initLayout();
         return -1;
      } else {
         int inputState = Painter.getInputState();
         boolean confirmed;
         if(inputState == 0) {
            // The two arrow button rectangles page the group selector one step left or right,
            // clamped to the first and last group, and rebuild the detail list for that group.
            if(ScriptSystem.applyFlagsInverted(1, copyBtnRect[0], copyBtnRect[1], copyBtnRect[2], copyBtnRect[3])) {
               if(detailGroup != 0) {
                  ItemGroups.setSelectedIndex(detailComKey, detailGroup - 1);
                  detailGroup = detailGroup - 1;
                  // The detail list is built from twice the group index, so group 3 starts at
                  // entry 6.
                  buildDetailList(detailGroup * 2);
               }

               ScriptSystem.resetCounters();
            } else if(ScriptSystem.applyFlagsInverted(1, gridFlags[0], gridFlags[1], gridFlags[2], gridFlags[3])) {
               // getFreeItemSlot - 1 is taken as the last valid group index, so the right arrow
               // stops there.
               if(detailGroup != ItemGroups.getFreeItemSlot(detailComKey) - 1) {
                  ItemGroups.setSelectedIndex(detailComKey, detailGroup + 1);
                  detailGroup = detailGroup + 1;
                  buildDetailList(detailGroup * 2);
               }

               ScriptSystem.resetCounters();
            }

            // detailSlot is the focused area: 0 the group selector, 1 the member list, 2 the
            // action buttons. Key state 1 moves focus from the buttons back to the list only when
            // the first button is selected.
            if(detailSlot == 2 && copyerMode == 0 && ScriptSystem.hasState(1)) {
               detailSlot = 1;
               ScriptSystem.resetCounters();
            } else if(detailSlot == 0 && ScriptSystem.hasState(2)) {
               detailSlot = 1;
               ScriptSystem.resetCounters();
            } else if(detailSlot == 0 && ScriptSystem.hasState(1)) {
               ScriptSystem.resetCounters();
            } else if(detailSlot == 0 && ScriptSystem.hasState(4)) {
               if(detailGroup != 0) {
                  ItemGroups.setSelectedIndex(detailComKey, detailGroup - 1);
                  detailGroup = detailGroup - 1;
                  buildDetailList(detailGroup * 2);
               }

               ScriptSystem.resetCounters();
            } else if(detailSlot == 0 && ScriptSystem.hasState(8)) {
               if(detailGroup != ItemGroups.getFreeItemSlot(detailComKey) - 1) {
                  ItemGroups.setSelectedIndex(detailComKey, detailGroup + 1);
                  detailGroup = detailGroup + 1;
                  buildDetailList(detailGroup * 2);
               }

               ScriptSystem.resetCounters();
            }

            // Only the focused area gets the active input mode (3); the others get mode 2. A
            // result ending in "1" moves focus to that area for this frame, one ending in "2"
            // counts as a confirm.
            String comResult = ItemGroups.moveSelection(detailComKey, detailSlot == 0?focusedMode:2);
            detailGroup = ItemGroups.getSelectedIndex(detailComKey);
            if(comResult.endsWith("2")) {
               inputState = 2;
            } else if(comResult.endsWith("1")) {
               detailSlot = 0;
               return -1;
            }

            String createResult = ItemGroups.moveSelection(copyerComId, detailSlot == 2?focusedMode:2);
            copyerMode = ItemGroups.getSelectedIndex(copyerComId);
            if(createResult.endsWith("2")) {
               inputState = 2;
            } else if(createResult.endsWith("1")) {
               detailSlot = 2;
               return -1;
            }

            listCount = ItemGroups.getSelectedIndex(detailListKey);
            // An empty list can't hold focus, so focus passes straight to the buttons.
            if(ListManager.getItemCount(detailListKey) > 0 || detailSlot != 1) {
               int listResult = ListManager.updateInput(detailListKey, detailSlot == 1?focusedMode:2);
               // A result equal to the item count means the cursor ran past the last row, so focus
               // goes down to the buttons; -100 or lower keeps focus on the list, 10000 or higher
               // is a confirm, and -1 moves focus up to the group selector.
               if(listResult == ListManager.getItemCount(detailListKey) && detailSlot == 1) {
                  detailSlot = 2;
                  confirmed = false;
               } else if(listResult <= -100) {
                  detailSlot = 1;
                  confirmed = false;
               } else if(listResult >= 10000) {
                  detailSlot = 1;
                  ScriptSystem.resetCounters();
                  confirmed = true;
               } else if(listResult == -1) {
                  detailSlot = 0;
                  confirmed = false;
                  ScriptSystem.resetCounters();
               } else {
                  confirmed = false;
               }
            } else {
               detailSlot = 2;
               confirmed = false;
            }
         } else {
            confirmed = false;
         }

         // Actions run only when the buttons have focus and something confirmed them; the first
         // button opens role details and the second returns 0 to the caller.
         if((inputState == 2 || confirmed) && detailSlot == 2) {
            if(copyerMode == 0) {
               // Selecting the player's own name opens the own-role scene directly instead of
               // asking the server for another role's details.
               if(Role.getName().equals(copyerNames2[detailGroup])) {
                  RoleManager.init();
                  SceneManager.setScene(42);
                  ScriptGraphics.disposeImage(groupBakImageKey);
               } else if(copyerNames2[detailGroup].endsWith("＞")) {
                  // Name has the form "owner＜...＞": take the part before the last ＜
                  String reversed = "";

                  int index;
                  for(index = copyerNames2[detailGroup].length() - 1; index >= 0; --index) {
                     reversed = reversed + copyerNames2[detailGroup].substring(index, index + 1);
                  }

                  // Index of the last "＜" counted from the front: for a name of length 10 whose
                  // last "＜" is at position 6, reversed.indexOf gives 3 and index becomes 7, one
                  // past the bracket.
                  index = copyerNames2[detailGroup].length() - reversed.indexOf("＜");
                  String ownerName = "";

                  // Copies characters up to the one before index - 1, so the "＜" and everything
                  // after it are dropped; the bound length - 1 also stops before the closing "＞"
                  // when no "＜" is found.
                  for(int i = 0; i < copyerNames2[detailGroup].length() - 1 && i != index - 1; ++i) {
                     ownerName = ownerName + copyerNames2[detailGroup].substring(i, i + 1);
                  }

                  if(ownerName.equals(Role.getName())) {
                     RoleManager.init();
                     SceneManager.setScene(42);
                     if(Palette.getPaletteMode() != 1) {
                        ScriptGraphics.disposeImage(groupBakImageKey);
                     }
                  } else {
                     // Another player's name: mark the dialog as waiting for role data and send
                     // the lookup, with an alert shown until the reply arrives.
                     dialogState = 5;
                     LayoutConsts.sendRoleRequest(-1L, copyerNames2[detailGroup]);
                     Painter.showAlert(TextLoader.getText(2144, "di_请求君信息", (String[][])null));
                  }
               } else {
                  dialogState = 5;
                  LayoutConsts.sendRoleRequest(-1L, copyerNames2[detailGroup]);
                  Painter.showAlert(TextLoader.getText(2144, "di_请求君信息", (String[][])null));
               }
            } else if(copyerMode == 1) {
               return 0;
            }
         }

         return -1;
      }
   }

   static void drawCopyerPanel3() {
      // Same bounds guard as the input handler, so drawing never reads past the names array.
      if(detailGroup >= copyerNames2.length) {
         initLayout();
      }

      Palette.applyPalette((short)3740);
      int left = Painter.leftPad + 5;
      int top = Painter.topPad + 10 + ScriptResourceApi.getImageHeight(2933, 0) + headerHeight2 + 10;
      int width = ScriptUtil.getScreenWidth() - 10 - Painter.leftPad * 2;
      int height = Painter.topPad + Painter.areaHeight - 4 - bottomMargin - 5 - top;
      int cornerWidth = ScriptResourceApi.getImageWidth(1644, 2);
      int cornerHeight = ScriptResourceApi.getImageHeight(1644, 2);
      int innerWidth = width - cornerWidth * 2;
      Painter.drawBox(5, left + cornerWidth, top - headerHeight2 - 3, Painter.areaWidth - cornerWidth * 2 - 10, headerHeight2);
      String title = copyerNames2[detailGroup] + "(" + byteArray[detailGroup] + TextLoader.getText(1586, "di_级", (String[][])null) + ")";
      int padLeft = Painter.leftPad;
      Painter.drawText(title, padLeft + (Painter.areaWidth - ScriptGraphics.getTextWidth(copyerNames2[detailGroup] + "(" + byteArray[detailGroup] + TextLoader.getText(1586, "di_级", (String[][])null) + ")")) / 2, top - headerHeight2 + (headerHeight2 - lineHeight) / 2 - 3, 0, colorTable[colorIndex]);
      ScriptResourceApi.drawImage(1644, left, top - headerHeight2 + (headerHeight2 - cornerHeight) / 2 - 3, 2);
      ScriptResourceApi.drawImage(1644, left - 5 + Painter.areaWidth - 5 - cornerWidth, top - headerHeight2 + (headerHeight2 - cornerHeight) / 2 - 3, 0);
      ItemGroups.drawGroup(detailComKey, detailSlot == 0, false);
      ItemGroups.drawGroup(copyerComId, detailSlot == 2, false);
      short listX = ListManager.getStats(detailListKey)[0];
      short listY = ListManager.getStats(detailListKey)[1];
      short listWidth = ListManager.getStats(detailListKey)[2];
      short listHeight = ListManager.getStats(detailListKey)[3];
      if(ListManager.getItemCount(detailListKey) <= 0) {
         Painter.drawBox(5, listX, listY, listWidth, listHeight);
         Painter.drawTextColored(TextLoader.getText(5, "di_列表为空", (String[][])null), listX + 5, listY + 10, 8321219, 0, 0);
      } else {
         int contentWidth = ScriptUtil.getScreenWidth() - Painter.leftPad * 2 - 20;
         Palette.refreshPalette();
         ListManager.drawList(detailListKey, listX + listWidth, listY, listHeight);
         // Row height is the list's total content height split evenly across the rows, less a 3
         // pixel gap; 300 over 5 rows gives 57.
         int rowHeight = ListManager.getStats(detailListKey)[5] / ListManager.getItemCount(detailListKey) - 3;
         short scroll = ListManager.getStats(detailListKey)[4];
         int[] clip = ScriptGraphics.getClip();
         // Rows are clipped to the list area and the old clip is restored afterwards, so partly
         // scrolled rows don't spill over the header.
         ScriptGraphics.setClip(listX, listY - 3, listWidth, listHeight);

         for(int row = 0; row < ListManager.getItemCount(detailListKey); ++row) {
            int offset = ListManager.itemOffset(detailListKey, row);
            // Only rows that overlap the visible window after scrolling are drawn.
            if(offset + rowHeight - scroll > 0 && offset - scroll <= listHeight) {
               boolean selected = ListManager.getCursor(detailListKey) == row && detailSlot == 1;
               Painter.drawBox(5, listX, listY + offset - scroll, listWidth, rowHeight);
               // A group without members gets only its row box, with no detail drawn.
               if(memberItems[detailGroup].length > 0) {
                  drawGroupDetail(row, listX, listY + offset - scroll, listWidth, rowHeight);
               }

               if(selected) {
                  Painter.drawBox(3, listX - 2, offset + listY - 3 - scroll, listWidth + 4, rowHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }
   }

   static boolean isSmallScreen() {
      return Palette.screenWidth < 320;
   }

   public static short getSelectedIndex() {
      return noSelection;
   }

   public static short getSelectedId() {
      return selectedSlot;
   }

   public static byte getSelectedKind() {
      return activeTab;
   }

   public static boolean syncModeChanged() {
      if(boxMode != currentMode) {
         currentMode = boxMode;
         return true;
      } else {
         return false;
      }
   }

   static byte getPhase() {
      return phase;
   }

   public static void sendStartCopy() {
      setDetailVisible(true);
      setPhase2((byte)0);
      PacketBuffer.addPacket((short)6456, new byte[0]);
   }

   public static void sendRefreshList() {
      PacketBuffer.addPacket((short)6448, new byte[0]);
   }

   static boolean isFinished() {
      return detailVisible;
   }

   public static void sendLeaveGroup() {
      PacketBuffer.addPacket((short)6461, new byte[0]);
   }

   static byte getLastState() {
      return lastState;
   }

   static void setNextState(byte value) {
      nextState = value;
   }

   static void setPageIndex(int value) {
      pageIndex2 = value;
   }

   static void drawItemCell(int index, int x, int y, int width, int height) {
      if(ListManager.getCursor(unitListKey) == index && listIndex == 0) {
      }

      short copyItemId = copyIds[index];
      short iconId = Painter.resolveIconId(PageData.getCategory(copyItemId), 0);
      int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
      int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
      ScriptResourceApi.drawImage(iconId, x + 10, (height - iconHeight) / 2 + y, 0);
      String costText = TextLoader.getText(2180, "di_消耗", (String[][])null);
      String costOpen = "(" + costText;
      String costClosed = "(" + costText + ")";
      String itemText = TextLoader.getText(2285, "di_道具", (String[][])null);
      Painter.drawTextColored(PageData.getName(copyItemId), x + 10 + iconWidth + (width - iconWidth - 10 - ScriptGraphics.getTextWidth(PageData.getName(copyItemId))) / 2, (height - lineHeight * 2) / 2 + y, 8060928, 16711569, 0);
      // With one cost entry the whole "(cost name xN)" is one string, and an empty item name falls
      // back to the generic item text. With several entries each one is placed by the width of the
      // first, so this assumes the entries are about the same width.
      if(PageData.getCoords(copyItemId).length == 1) {
         Painter.drawText(costOpen + (PageData2.getName(PageData.getCoords(copyItemId)[0][0]).equals("")?itemText:PageData2.getName(PageData.getCoords(copyItemId)[0][0])) + "x" + PageData.getCoords(copyItemId)[0][1] + ")", x + 10 + iconWidth + (width - iconWidth - 10 - ScriptGraphics.getTextWidth(costOpen + PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1] + ")")) / 2, (height - lineHeight * 2) / 2 + y + lineHeight, 0, colorTable[colorIndex]);
      } else {
         int costCount = PageData.getCoords(copyItemId).length;
         Painter.drawText(costOpen, x + 10 + iconWidth + (width - iconWidth - 10 - ScriptGraphics.getTextWidth(costClosed) - ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1]) * costCount) / 2, (height - lineHeight * 2) / 2 + y + lineHeight, 0, colorTable[colorIndex]);

         for(int i = 0; i < costCount; ++i) {
            Painter.drawText(PageData2.getName(PageData.getCoords(copyItemId)[i][0]) + "x" + PageData.getCoords(copyItemId)[i][1], x + 10 + iconWidth + ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1]) * i + ScriptGraphics.getTextWidth(costOpen) + 5 + (width - iconWidth - 10 - ScriptGraphics.getTextWidth(costClosed) - ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1] + ")") * costCount) / 2, (height - lineHeight * 2) / 2 + y + lineHeight, 0, colorTable[colorIndex]);
         }

         int closeX = x + 10 + iconWidth + ScriptGraphics.getTextWidth(costOpen) + ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1]) * costCount;
         Painter.drawText(")", (width - iconWidth - 10 - ScriptGraphics.getTextWidth("(消耗") - costCount * ScriptGraphics.getTextWidth(PageData2.getName(PageData.getCoords(copyItemId)[0][0]) + "x" + PageData.getCoords(copyItemId)[0][1])) / 2 + closeX, (height - lineHeight * 2) / 2 + y + lineHeight, 0, colorTable[colorIndex]);
      }

   }

   public static void parseGroups(String key) {
      Painter.setWaiting(false);
      // A first byte of 0 means the reply succeeded; anything else shows the download-failed tip.
      if(DataStore.readByte(key) == 0) {
         byte groupCount = DataStore.readByte(key);
         copyerIds = new short[groupCount];
         groupNames = new String[groupCount];
         copyerIcons = new short[groupCount];
         copyerNames = new short[groupCount];
         copyerTitles = new short[groupCount];
         chapterOpened = new boolean[groupCount];
         chapterItems = new short[groupCount][];
         boolGrid = new boolean[groupCount][];
         byteGridA = new byte[groupCount][];

         for(int group = 0; group < groupCount; ++group) {
            copyerIds[group] = DataStore.readShort(key);
            copyerTitles[group] = DataStore.readShort(key);
            copyerIcons[group] = DataStore.readShort(key);
            copyerNames[group] = DataStore.readShort(key);
            groupNames[group] = DataStore.readString(key);
            chapterOpened[group] = DataStore.readBoolean(key);
            // Groups that are not open carry no item records in the stream, so they get empty
            // arrays and later loops can index every group safely.
            if(chapterOpened[group]) {
               byte itemCount = DataStore.readByte(key);
               chapterItems[group] = new short[itemCount];
               boolGrid[group] = new boolean[itemCount];
               byteGridA[group] = new byte[itemCount];

               for(int item = 0; item < itemCount; ++item) {
                  chapterItems[group][item] = DataStore.readShort(key);
                  boolGrid[group][item] = DataStore.readBoolean(key);
                  byteGridA[group][item] = DataStore.readByte(key);
               }
            } else {
               chapterItems[group] = new short[0];
               boolGrid[group] = new boolean[0];
               byteGridA[group] = new byte[0];
            }
         }

         // A non-zero boxMode means the panel reopens on targetId: find its chapter and stage, and
         // after a result of 4 or 5 in modes 4 or 5 step to the next stage unless it was the last.
         if(boxMode != 0) {
            SceneManager.setScene(69);
            int stage = itemIndex;
            boolean found = false;

            for(int group = 0; group < copyerIds.length && !found; ++group) {
               for(int item = 0; item < chapterItems[group].length; ++item) {
                  if(targetId == chapterItems[group][item]) {
                     chapterIndex = group;
                     stage = item;
                     found = true;
                     break;
                  }
               }
            }

            if(found) {
               setPhase((byte)0);
               if((boxMode == 4 || boxMode == 5) && (fightResult == 5 || fightResult == 4) && stage != chapterItems[chapterIndex].length - 1) {
                  ++stage;
               }

               dialogMode = 2;
               itemIndex = stage;
               buildChapterList();
               advanceCursor(stage);
               return;
            }

            // targetId was not in any chapter, so a retry tip is shown and the scene is not set
            // up.
            Painter.showTip(TextLoader.getText(1184, "di_提示再次挑战", (String[][])null));
            return;
         }

         OverlayPanel.setEnabled(false);
         if(getOpenMode() == 3 || getOpenMode() == 4) {
            // the chapter before the first unopened one, or the last chapter when all are open
            int openedIndex = chapterOpened.length - 1;

            for(int group = 0; group < chapterOpened.length; ++group) {
               if(!chapterOpened[group]) {
                  // This gives -1 when the very first chapter is unopened, and the next line then
                  // indexes boolGrid with -1.
                  openedIndex = group - 1;
                  break;
               }
            }

            chapterIndex = openedIndex;
            int stage;
            if(Painter.contains(false, boolGrid[chapterIndex])) {
               // The stage before the first uncleared one; -1 when the first is uncleared, which
               // the clamp below turns into 0.
               stage = Painter.indexOf(false, boolGrid[chapterIndex]) - 1;
            } else {
               stage = boolGrid[chapterIndex].length - 1;
            }

            itemIndex = stage;
            buildChapterList();
            advanceCursor(stage < 0 || stage > boolGrid[chapterIndex].length - 1 ? 0 : stage);
            SceneManager.setScene(69);
            lastState = 0;
            dialogMode = 2;
            return;
         }

         if(getPhase() == 2) {
            // Phase 2 reopens on the detail of copyId; if no chapter holds it, chapterIndex and
            // itemIndex keep their earlier values.
            copyIds = getCopyIds((short)copyId);
            boolean found = false;

            for(int group = 0; group < copyerIds.length && !found; ++group) {
               for(int item = 0; item < chapterItems[group].length; ++item) {
                  if(copyId == chapterItems[group][item]) {
                     chapterIndex = group;
                     itemIndex = item;
                     found = true;
                     break;
                  }
               }
            }

            showCopyInfo();
            lastState = 0;
            dialogMode = 4;
            return;
         }

         changeState((byte)0);
         SceneManager.setScene(69);
      } else {
         Painter.showTip(TextLoader.getText(1185, "di_提示下载失败", (String[][])null));
      }
   }

   public static void requestGroups(short copyType) {
      // Each request uses a scratch store under its own key, writes the fields in the order the
      // server reads them, and removes the store once the bytes are taken.
      DataStore.create("reqFBGroups");
      DataStore.writeShort("reqFBGroups", copyType);
      byte[] data = DataStore.getBytes("reqFBGroups");
      DataStore.remove("reqFBGroups");
      PacketBuffer.addPacket((short)6450, data);
   }

   public static void requestExitTeam(short copyType, int teamId) {
      DataStore.create("reqFBExitTeam");
      DataStore.writeShort("reqFBExitTeam", copyType);
      DataStore.writeInt("reqFBExitTeam", teamId);
      byte[] data = DataStore.getBytes("reqFBExitTeam");
      DataStore.remove("reqFBExitTeam");
      PacketBuffer.addPacket((short)6458, data);
   }

   public static void requestStart(short copyType, int teamId, boolean flag) {
      DataStore.create("reqFBStart");
      DataStore.writeShort("reqFBStart", copyType);
      DataStore.writeInt("reqFBStart", teamId);
      DataStore.writeBoolean("reqFBStart", flag);
      byte[] data = DataStore.getBytes("reqFBStart");
      DataStore.remove("reqFBStart");
      PacketBuffer.addPacket((short)6459, data);
   }

   public static void setRefreshPending(boolean value) {
      active2 = value;
   }

   static byte getNextState() {
      return nextState;
   }

   public static void changeState(byte newState) {
      // Any state change clears the active flag first; only states 0 and 4 do more than store the
      // new value.
      active = false;
      state = newState;
      if(state == 0) {
         setPhase((byte)0);
         dialogMode = 1;
         handleNextAction();
      } else if(state == 1) {
         ;
      } else if(state == 2) {
         ;
      } else if(state == 3) {
         ;
      } else if(state == 4) {
         setPhase((byte)4);
         advanceStep((byte)CMD_BACK);
      }

   }

   static void advanceCursor(int steps) {
      // The cursor is rebuilt from 0 by shifting once per step; the selector index is set only on
      // the final step, so steps of 0 or less leave the selector unchanged.
      itemIndex = 0;

      for(int i = 0; i < steps; ++i) {
         shiftSelection();
         if(i == steps - 1) {
            ItemGroups.setSelectedIndex(chooseSelKey, itemIndex);
         }
      }

   }
}
