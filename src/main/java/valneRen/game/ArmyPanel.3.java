package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class ArmyPanel {
   static short[] allyRect;
   static int phase;
   static int cellHeight;
   public static short[] panelBounds;
   static byte pendingAction3;
   static short[] armyNameRect;
   static short[] armyBoxRect;
   static short[] armyTitleRect;
   static short[] armyDescRect;
   static int rowHeight;
   static boolean dirty;
   static boolean allyDone;
   public static byte armyMode2;
   public static final byte MODE_IDLE = 0;
   public static final byte MODE_ACTIVE2 = 1;
   public static byte actionCode3;
   public static boolean armyOpen;
   static byte activeCountry;
   static int adjustPanelHeight;
   static byte allyPhase;
   static short[] allyTabRect;
   static boolean allyDirty;
   static byte armySide;
   static byte adjustKind;
   static boolean adjustDirty;
   static boolean adjustVisible;
   static byte armyKind;
   static String deputyHeaderCom = "deputyheadercom";
   static String deputyHeaderList = "deputyheaderlist";
   static int deputyState;
   static int deputySelected;
   static boolean deputyDirty;
   static byte createState;
   static String adjustTitle;
   static short[] adjustRect;
   static int panelHeight;
   static short[][] armyCounts;
   static long[][] armyGroups;
   static String[][] allyNames;
   static long[] armyValuesB;
   static String[] listNames;
   static long[] listIds;
   static byte[] listFlags;
   static byte[] listLevels;
   static long[] listTimes;
   static long[] listExtra;
   static short[][] deputyRecords;
   static String[][] memberNames2;
   static byte[][] armyGenders;
   static byte[][] armyLevels3;
   static byte[][] armyCities;
   static long[] armyScores;
   private static long guildId;
   static int menuIndex;
   static short[] allyOuterRect;
   static short[] panelRect;
   static short[] panelRect2;
   static int screenWidth = ScriptUtil.getScreenWidth();
   static int screenHeight = ScriptUtil.getScreenHeight();
   static int panelWidth = Painter.bodyWidth - 10;
   static int scaleUnit = ArmyPanel.screenWidth * 5 / 240;
   static int lineHeight = Painter.getLineHeight(8);
   static int buttonWidth = ArmyPanel.scaleUnit * 2 + 40;
   static int popupWidth = ArmyPanel.scaleUnit * 2 + 60;
   static int lineHeight2 = ScriptGraphics.getFontHeight();

   public static void drawArmyMemberList() {
      Painter.drawFrame(6, Painter.bodyLeft + 1, Painter.frameTop, Painter.bodyWidth - 2, 50);
      Painter.drawTitleBar(Painter.bodyLeft, Painter.frameTop, 9, Painter.bodyWidth, 2695, false);
      TabBar.render("armymember");
      // The page label reads "current/total" from deputyRecords[armySide], where index 1 is the
      // current page and index 0 the total. It is only set when records exist and a side is
      // chosen.
      if (deputyRecords != null && armySide != -1 && armyKind == 0) {
         CommandBuffer.setText("page", (int)deputyRecords[armySide][1] + "/" + (int)deputyRecords[armySide][0]);
      }

      ItemGroups.drawGroup("armymember", adjustKind == 1, false);
      short left = panelBounds[0];
      short top = panelBounds[1];
      short width = panelBounds[2];
      // The list area leaves room below for the page bar: two text lines when armyKind is 0, one
      // otherwise, plus a 10-pixel margin.
      int height = panelBounds[3] - 10 - (armyKind == 0 ? lineHeight * 2 : lineHeight);
      if (ListManager.getItemCount("armymember") <= 0) {
         Painter.drawFrame(5, left, top, width, height);
         String message;
         // For side 0 the empty message depends on adjustDirty, for other sides on adjustVisible.
         // While that flag is set the list is still loading, so the "requesting data" text is
         // shown instead of "list empty".
         if (armySide == 0 ? !adjustDirty : !adjustVisible) {
            message = TextLoader.getText(5, "di_列表为空", (String[][])null);
         } else {
            message = TextLoader.getText(53, "di_联网数据请求", (String[][])null);
         }

         Painter.drawLabel(message, left + 5, top + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("armymember", left + width, top, height);
         // Row height comes from the list's total content height (stats[5]) shared evenly among
         // the items, less 3 pixels of gap. Example: 4 items with a total of 292 give 292/4 - 3 =
         // 70. This divides by the item count, so it must stay inside the branch where the count
         // is above zero.
         int itemHeight = ListManager.getStats("armymember")[5] / ListManager.getItemCount("armymember") - 3;
         short scrollOffset = ListManager.getStats("armymember")[4];
         // The clip saved here is restored after the loop, so later drawing is not clipped to the
         // list area.
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         for(int index = 0; index < ListManager.getItemCount("armymember"); ++index) {
            int rowY = ListManager.itemOffset("armymember", index);
            // only rows that overlap the visible area are drawn
            if (rowY + itemHeight - scrollOffset > 0 && rowY - scrollOffset <= height) {
               // The highlight is shown only while focus is in the list (adjustKind 0), not in the
               // button group.
               boolean selected = ListManager.getCursor("armymember") == index && adjustKind == 0;
               Painter.drawFrame(5, left, top + rowY - scrollOffset, width, itemHeight);
               if (armyKind == 0) {
                  // A gender value of 0 selects the female label; any other value selects the male
                  // label.
                  String gender = armyGenders[armySide][index] == 0 ? TextLoader.getText(222, "di_女", (String[][])null) : TextLoader.getText(221, "di_男", (String[][])null);
                  Painter.drawText(memberNames2[armySide][index] + "(" + gender + " " + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + (int)armyLevels3[armySide][index]}}) + ScriptState.getRoleTitle(armyCities[armySide][index]) + ")", left + 5, top + rowY - scrollOffset, 0, 6280918);
                  // The second line shows prestige from armyScores for side 0 and military merit
                  // from armyValuesB for side 1. Both arrays are indexed by row only, not by side.
                  if (armySide == 0) {
                     Painter.drawText(TextLoader.getText(1920, "di_标题声望", (String[][])null) + ":" + armyScores[index], left + 5, top + rowY - scrollOffset + lineHeight2, 0, 8321219);
                  } else if (armySide == 1) {
                     Painter.drawText(TextLoader.getText(1896, "di_标题战功", (String[][])null) + ":" + armyValuesB[index], left + 5, top + rowY - scrollOffset + lineHeight2, 0, 8321219);
                  }
               } else if (armyKind == 1) {
               }

               if (selected) {
                  Painter.drawFrame(3, left - 2, rowY + top - 3 - scrollOffset, width + 4, itemHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }

      Painter.drawBar(left - 2, top + height, 10, width + 10, "", false);
   }

   /**
    * Rebuilds the deputy list and its button group from scratch. Old entries are removed first so
    * that calling this again does not duplicate them.
    */
   static void initDeputyList() {
      int index = 0;
      ItemGroups.removeGroup(deputyHeaderCom, false);
      CommandBuffer.addCommandWithText("depheadreturn", 8, 2547, 2547, "提升成员上限", buttonWidth);
      // A return value of 0 from addGroup means the group was newly created, so the button is
      // positioned only then. It is placed right-aligned on the bottom text line.
      if (ItemGroups.addGroup(deputyHeaderCom) == 0) {
         int x = Painter.bodyLeft + 5;
         int y = Painter.bodyTop + Painter.bodyHeight - 5 - lineHeight;
         ItemGroups.addPositionedItem(deputyHeaderCom, "depheadreturn", x + Painter.bodyWidth - 10 - buttonWidth, y);
      }

      ListManager.removeList(deputyHeaderList);
      short[] listRect = new short[]{(short)(Painter.bodyLeft + 5), (short)(Painter.bodyTop + 5), (short)(Painter.bodyWidth - 10), (short)(Palette.listHeight - 5)};
      // Each row must hold three text lines, with a minimum height of 70 pixels. For example, a
      // font height of 20 gives 60, which is raised to 70.
      int itemHeight = lineHeight2 * 3;
      if (itemHeight < 70) {
         itemHeight = 70;
      }

      int itemCount;
      if (listNames == null) {
         // no data yet: request it and rebuild once it has arrived
         sendCountryCorpRequest(guildId);
         deputyDirty = true;
         itemCount = 0;
      } else {
         // The row count follows listIds, so listNames, listFlags, listLevels, listTimes and
         // listExtra are expected to be at least that long.
         itemCount = listIds == null ? 0 : listIds.length;
      }

      ListManager.addList(deputyHeaderList, listRect);

      for(; index < itemCount; ++index) {
         ListManager.appendItem(deputyHeaderList, itemHeight);
      }

      // Focus starts on the button group (state 1) rather than on the list (state 0).
      deputyState = 1;
   }

   /**
    * Returns -1 while the screen stays open, or backResult (0) when the return button is
    * confirmed.
    */
   static int handleDeputyInput() {
      int listMode = 3;
      int backResult = 0;
      // The rebuild must happen before input is read, so the cursor and item count refer to the
      // newly arrived data.
      if (listNames != null && deputyDirty) {
         initDeputyList();
         deputyDirty = false;
      }

      int inputState = Painter.getInputState();
      boolean confirmed;
      if (inputState == 0) {
         deputySelected = ListManager.getCursor(deputyHeaderList);
         // deputyState 1 means focus is on the buttons and 0 means focus is on the list. Input
         // state 1 moves focus up into the list and input state 262144 moves it down to the
         // buttons.
         if (deputyState == 1 && ScriptSystem.hasState(1)) {
            deputyState = 0;
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            deputyState = 1;
            Painter.touchFeedback();
            ScriptSystem.resetCounters();
         }

         // A selection ending in "2" is a confirm and one ending in "1" is a move; either one puts
         // focus on the buttons.
         String selection = ItemGroups.moveSelection(deputyHeaderCom, deputyState == 1 ? 3 : 2);
         if (selection.endsWith("2")) {
            deputyState = 1;
            confirmed = true;
         } else if (selection.endsWith("1")) {
            deputyState = 1;
            confirmed = false;
            ScriptSystem.resetCounters();
         } else {
            confirmed = false;
         }

         int listResult = ListManager.updateInput(deputyHeaderList, deputyState != 0 ? 2 : listMode);
         // Focus cannot stay in an empty list, and moving past the last row (a result equal to the
         // count) returns focus to the buttons. A result of -100 or lower is a tap on a row, and
         // 10000 or higher confirms the row.
         if (ListManager.getItemCount(deputyHeaderList) == 0 && deputyState == 0) {
            deputyState = 1;
         } else if (listResult == ListManager.getItemCount(deputyHeaderList) && deputyState == 0) {
            deputyState = 1;
         } else if (listResult <= -100) {
            deputyState = 0;
         } else if (listResult >= 10000) {
            deputyState = 0;
            confirmed = true;
         }
      } else {
         confirmed = false;
      }

      if (inputState == 2 || confirmed) {
         if (deputyState == 0) {
            // Choosing your own entry opens the role screen. Any other entry requests that lord's
            // info, with pendingAction3 recording which reply is awaited.
            if (listNames[deputySelected].equals(Role.getName())) {
               RoleManager.init();
               SceneManager.setScene(42);
            } else {
               pendingAction3 = 15;
               ClanManaFlow.requestLordInfo(listIds[deputySelected], listNames[deputySelected]);
               Painter.showLoading(TextLoader.getText(1902, "di_提示查看君主信息", (String[][])null));
            }
         } else if (deputyState == 1) {
            return backResult;
         }
      }

      if (deputyDirty) {
         Painter.refreshLoading();
      }

      return -1;
   }

   static void drawDeputyList() {
      Palette.drawBackground((short)3774);
      ItemGroups.drawGroup(deputyHeaderCom, deputyState == 1, false);
      short[] listRect = new short[]{(short)(Painter.bodyLeft + 5), (short)(Painter.bodyTop + 5), (short)(Painter.bodyWidth - 10), (short)(Palette.listHeight - 5)};
      int left = listRect[0];
      short top = listRect[1];
      short width = listRect[2];
      short height = listRect[3];
      if (ListManager.getItemCount(deputyHeaderList) <= 0) {
         Painter.drawFrame(5, left, top, width, height);
         String message = deputyDirty ? TextLoader.getText(53, "di_联网数据请求", (String[][])null) : TextLoader.getText(483, "di_副团信息", (String[][])null);
         left += 5;
         Painter.drawText(message, left, top + 5, 0, Palette.colors[0]);
      } else {
         Painter.drawBar(left, Painter.frameTop + Painter.frameHeight - 2 - lineHeight - lineHeight / 2, 10, width, "", false);
         ListManager.drawList(deputyHeaderList, left + width, top, height);
         int itemHeight = ListManager.getStats(deputyHeaderList)[5] / ListManager.getItemCount(deputyHeaderList) - 3;
         short scrollOffset = ListManager.getStats(deputyHeaderList)[4];
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         for(int index = 0; index < ListManager.getItemCount(deputyHeaderList); ++index) {
            int rowY = ListManager.itemOffset(deputyHeaderList, index);
            // This uses the same visibility test as the member list: only rows that overlap the
            // scrolled viewport are drawn.
            if (rowY + itemHeight - scrollOffset > 0 && rowY - scrollOffset <= height) {
               boolean selected = ListManager.getCursor(deputyHeaderList) == index && deputyState == 0;
               Painter.drawFrame(5, left, top + rowY - scrollOffset, width, itemHeight);
               String[] genders = new String[]{TextLoader.getText(222, "di_女", (String[][])null), TextLoader.getText(221, "di_男", (String[][])null)};
               // The three text lines are spread over the spare row height in quarters. Example:
               // with itemHeight 70 and a font height of 20, the spare 10 pixels give offsets of
               // 2, 5 and 7 plus 0, 1 and 2 line heights.
               Painter.drawText(listNames[index] + "(" + genders[listFlags[index]] + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + (int)listLevels[index]}}) + ")", left + 5, top + rowY - scrollOffset + (itemHeight - lineHeight2 * 3) / 4, 0, 6280918);
               Painter.drawText(TextLoader.getText(1896, "di_标题战功", (String[][])null) + ":" + listTimes[index], left + 5, top + rowY - scrollOffset + (itemHeight - lineHeight2 * 3) * 2 / 4 + lineHeight2, 0, 8321219);
               Painter.drawText(TextLoader.getText(1920, "di_标题声望", (String[][])null) + listExtra[index], left + 5, top + rowY - scrollOffset + (itemHeight - lineHeight2 * 3) * 3 / 4 + lineHeight2 * 2, 0, 8321219);
               if (selected) {
                  Painter.drawFrame(3, left - 2, rowY + top - 3 - scrollOffset, width + 4, itemHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }

   }

   public static void openJoinArmyPopup() {
      CommandBuffer.clear();
      ItemGroups.removeGroup("addPop", true);
      CommandBuffer.addCommandWithText("addPop", 7, 6299, 6299, "加入军团", popupWidth);
      CommandBuffer.addCommandWithText("addPop_return", 7, 2938, 2938, "", popupWidth);
      int textHeight = Painter.getLineHeight(7);
      int x = (screenWidth - popupWidth) / 2;
      int popupHeight = (textHeight + 10) * 2;
      // This adds a third command named "addPop" after "addPop_return", reusing the join button's
      // name.
      CommandBuffer.addCommandWithText("addPop", 7, 2926, 2926, "", popupWidth);
      if (ItemGroups.addMenuGroup("addPop", x, (screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
         ItemGroups.addItem("addPop", "addPop");
         ItemGroups.addItem("addPop", "addPop_return");
      }

   }

   public static int handleJoinArmyResult() {
      int closeResult = 0;
      // A selection ending in "2" means confirm. Index 0 sends the join request for the army under
      // the "tabarmy" cursor, and index 1 simply closes. Both cases return 0; any other input
      // returns -1.
      if (ItemGroups.moveSelection("addPop", 3).endsWith("2")) {
         byte selectedIndex = ItemGroups.getSelectedIndex("addPop");
         if (selectedIndex == 0) {
            Painter.showLoading(TextLoader.getText(484, "di_联网加入军团", (String[][])null));
            sendCorpMemCtrlFull(armyGroups[0][ListManager.getCursor("tabarmy")], 0, -1L, -1L, armyCounts[activeCountry][0], 1, 1);
            return closeResult;
         }

         if (selectedIndex == 1) {
            return closeResult;
         }
      }

      return -1;
   }

   public static void closeJoinArmyPopup() {
      // The frame is drawn 10 pixels larger on every side than the popup's group rectangle.
      Painter.drawFrame(4, ItemGroups.getGroupRect("addPop")[0] - 10, ItemGroups.getGroupRect("addPop")[1] - 10, ItemGroups.getGroupRect("addPop")[2] + 20, ItemGroups.getGroupRect("addPop")[3] + 20);
      ItemGroups.drawGroup("addPop", true, false);
   }

   public static void initCreateArmy() {
      createState = 0;
      // The name header holds two text lines plus 6 pixels. The description panel takes what
      // remains of the body after the header, a 20-pixel margin and the button row.
      adjustPanelHeight = lineHeight2 * 2 + 6;
      panelHeight = Painter.bodyHeight - adjustPanelHeight - 20 - lineHeight;
      panelWidth = Painter.bodyWidth - 10;
      CommandBuffer.clear();
      ItemGroups.clearAll();
      String[] buttons = new String[]{"sure", "return"};
      CommandBuffer.addCommandWithText(buttons[0], 8, 2570, 2570, "", buttonWidth);
      CommandBuffer.addCommandWithText(buttons[1], 8, 2547, 2547, "", buttonWidth);
      CommandBuffer.addCommandWithText("input", 11, -1, -1, "", panelWidth / 2);
      if (ItemGroups.addGroup("army") == 0) {
         int y = Painter.frameTop + Painter.frameHeight - 5 - lineHeight;
         int x = Painter.bodyLeft + 5;
         ItemGroups.addPositionedItem("army", buttons[0], x, y);
         ItemGroups.addPositionedItem("army", buttons[1], x + panelWidth - buttonWidth, y);
      }

      // The name input is half the panel width and centred on the screen, one text line below the
      // header top.
      adjustRect = new short[]{(short)((screenWidth - panelWidth / 2) / 2), (short)(Painter.bodyTop + lineHeight2 + 8), (short)(panelWidth / 2), (short)Painter.getLineHeight(11)};
      // The rectangle order here is top, left, width, height, which differs from the left, top
      // order used by the other rectangles.
      PanelManager.addPanel("createarmy", new short[]{(short)(Painter.bodyTop + adjustPanelHeight + 10), (short)(Painter.bodyLeft + 5), (short)panelWidth, (short)panelHeight});
      int textHeight = Painter.getTextHeight(TextLoader.getText(485, "di_说明军团", (String[][])null), panelWidth - 20);
      // The scroll range is the wrapped height of the description text at the panel width minus
      // 20.
      PanelManager.setRange("createarmy", panelWidth, textHeight);
   }

   /**
    * createState 0 is the name field, 1 is the description panel and 2 is the button group. The
    * method returns -1 while open and 0 when finished or when a tip is shown.
    */
   public static int handleCreateArmyInput() {
      int doneResult = 0;
      adjustTitle = ScriptSystem.getLabel("army");
      int inputState = Painter.getInputState();
      if (inputState == 0) {
         if (ScriptSystem.applyFlagsInverted(1, adjustRect[0], adjustRect[1], adjustRect[2], adjustRect[3])) {
            createState = 0;
            Painter.touchFeedback();
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(131072)) {
            createState = 2;
            Painter.touchFeedback();
            ItemGroups.setSelectedIndex("army", 0);
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            createState = 2;
            Painter.touchFeedback();
            ItemGroups.setSelectedIndex("army", ItemGroups.getFreeItemSlot("army") - 1);
            ScriptSystem.resetCounters();
         } else {
            if (createState == 0) {
               if (ScriptSystem.hasState(2)) {
                  createState = 1;
                  // When the panel's content (index 7) is shorter than its height (index 3), there
                  // is nothing to scroll, so focus skips the panel and moves straight to the
                  // buttons.
                  if (PanelManager.getPanelRect("createarmy")[7] < PanelManager.getPanelRect("createarmy")[3]) {
                     createState = 2;
                  }

                  ScriptSystem.resetCounters();
               } else if (ScriptSystem.hasState(65536)) {
                  ScriptSystem.resetCounters();
                  inputState = 2;
               }
            } else if (createState == 2 && ItemGroups.getSelectedIndex("army") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
               createState = 1;
               // Moving up works the same way: an unscrollable description is skipped and focus
               // goes back to the name field.
               if (PanelManager.getPanelRect("createarmy")[7] < PanelManager.getPanelRect("createarmy")[3]) {
                  createState = 0;
               }

               ScriptSystem.resetCounters();
            }

            String selection = ItemGroups.moveSelection("army", createState == 2 ? 3 : 2);
            if (selection.endsWith("1")) {
               createState = 2;
            } else if (selection.endsWith("2")) {
               inputState = 2;
            }

            int panelResult = PanelManager.handlePanelInput("createarmy", createState == 1 ? 3 : 2);
            if (panelResult == 1) {
               createState = 0;
            } else if (panelResult == 2) {
               createState = 2;
            }
         }
      }

      // A confirm on the name field opens text entry with a maximum length of 16. A confirm on the
      // buttons sends the create request only for index 0 with a name that is not empty. An empty
      // name shows a tip and still returns 0.
      if (inputState == 2) {
         if (createState == 0) {
            ScriptSystem.createLabel("army", TextLoader.getText(486, "di_标题军团名称", (String[][])null), adjustTitle, 0, 3, 16, 0, false);
         } else if (createState == 2) {
            if (ItemGroups.getSelectedIndex("army") == 0) {
               if (adjustTitle.equals("")) {
                  Painter.showTip(TextLoader.getText(487, "di_提示军团无名", (String[][])null));
                  return doneResult;
               }

               sendCorpCreateRequest(adjustTitle);
               Painter.showLoading(TextLoader.getText(488, "di_联网创建军团", (String[][])null));
            }

            return doneResult;
         }
      }

      return -1;
   }

   public static void drawCreateArmy() {
      Palette.drawBackground((short)2820);
      int left = Painter.bodyLeft + 5;
      int top = Painter.bodyTop + 5;
      Painter.drawFrame(5, left, top, panelWidth, adjustPanelHeight);
      Painter.drawText(TextLoader.getText(489, "di_军团名称", (String[][])null), left + 5, top + 3, 0, 13421772);
      Painter.drawBar(adjustRect[0], adjustRect[1], 11, adjustRect[2], adjustTitle, false);
      if (createState == 0) {
         Painter.drawFrame(3, adjustRect[0] - 2, adjustRect[1] - 4, adjustRect[2] + 4, adjustRect[3] + 8);
      }

      int descTop = top + (adjustPanelHeight + 5);
      Painter.drawFrame(5, left, descTop, panelWidth, panelHeight);
      String description = TextLoader.getText(485, "di_说明军团", (String[][])null);
      // The description is drawn shifted up by the panel's scroll offset (index 5) and clipped to
      // the panel interior.
      short scrollOffset = PanelManager.getPanelRect("createarmy")[5];
      PanelManager.showPanel("createarmy", panelWidth + left - 10, descTop + 3, panelHeight - 6);
      ScriptGraphics.setColor(Palette.colors[2]);
      int textX = left + 5;
      left += 5;
      ScriptGraphics.drawWrappedText(description, textX, descTop - scrollOffset, left, descTop + 3, panelWidth - 20, panelHeight - 6);
      ItemGroups.drawGroup("army", createState == 2, false);
   }

   public static void initAllyPanel() {
      int tabWidth = scaleUnit * 2 + 50;
      int tabHeight = Painter.getLineHeight(8);
      ListManager.removeList("ally");
      // The layout rectangles are computed once and reused. The outer box fills the screen height,
      // with 10 pixels removed on each side of the width.
      if (panelRect2 == null) {
         int titleHeight = ScriptResourceApi.getImageHeight(1876, 0);
         int outerHeight = screenHeight;
         int outerWidth = screenWidth - 20;
         allyOuterRect = new short[]{(short)((screenWidth - outerWidth) / 2), (short)((screenHeight - outerHeight) / 2), (short)outerWidth, (short)outerHeight};
         panelRect = new short[]{(short)(allyOuterRect[0] + 10), (short)(allyOuterRect[1] + 35), (short)(allyOuterRect[2] - 20), (short)(allyOuterRect[3] - 70)};
         panelRect2 = new short[]{(short)(panelRect[0] + 5), (short)(panelRect[1] + titleHeight + 5), (short)(panelRect[2] - 10), (short)(panelRect[3] - titleHeight - 10)};
      }

      // Rows are added only when the list was newly created and names exist. There is one 60-pixel
      // row per entry in allyNames[0].
      if (ListManager.addList("ally", new short[]{panelRect2[0], panelRect2[1], (short)(panelRect2[2] - 10), panelRect2[3]}) == 0 && allyNames != null && allyNames[0] != null) {
         for(int index = 0; index < allyNames[0].length; ++index) {
            ListManager.appendItem("ally", 60);
         }
      }

      // Both tab buttons sit 3 pixels below the panel. One is centred on the screen and the other
      // is aligned to the panel's left edge.
      allyTabRect = new short[]{(short)((Palette.screenWidth - tabWidth) / 2), (short)(panelRect[1] + panelRect[3] + 3), (short)tabWidth, (short)tabHeight};
      allyRect = new short[]{panelRect[0], (short)(panelRect[1] + panelRect[3] + 3), (short)tabWidth, (short)tabHeight};
   }

   public static int handleAllyInput() {
      int listMode = 3;
      int nextResult = 2;
      if (ScriptSystem.applyFlagsInverted(1, allyRect[0], allyRect[1], allyRect[2], allyRect[3])) {
         phase = 1;
         allyPhase = 1;
         Painter.touchFeedback();
         ScriptSystem.resetCounters();
      } else if (ScriptSystem.applyFlagsInverted(1, allyTabRect[0], allyTabRect[1], allyTabRect[2], allyTabRect[3])) {
         phase = 1;
         allyPhase = 2;
         Painter.touchFeedback();
         ScriptSystem.resetCounters();
      } else if (ScriptSystem.hasState(131072)) {
         phase = 1;
         allyPhase = 1;
         Painter.touchFeedback();
         ScriptSystem.resetCounters();
      } else {
         // allyPhase 0 means focus is on the list, and 1 and 2 are the two tabs below it. Moving
         // up from the tab at index 1 with an empty list leaves with 0, and moving down past the
         // tab at index 2 returns nextResult (2).
         if (phase == 1 && allyPhase != 0) {
            if (ScriptSystem.hasState(1)) {
               --allyPhase;
               if (allyPhase == 0 && ListManager.getItemCount("ally") == 0) {
                  return 0;
               }

               ScriptSystem.updateCounters();
            } else if (ScriptSystem.hasState(2)) {
               if (allyPhase >= 2) {
                  return nextResult;
               }

               ++allyPhase;
               ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536)) {
               openTab();
               ScriptSystem.resetCounters();
            }
         }

         if (phase == 1) {
            int listResult = ListManager.updateInput("ally", phase != 1 || allyPhase != 0 ? 2 : listMode);
            // Focus cannot stay in an empty list, and moving past the last row hands focus back to
            // the tabs. A result of -1 leaves the screen.
            if (ListManager.getItemCount("ally") == 0 && allyPhase == 0) {
               allyPhase = 1;
            } else if (listResult >= 10000) {
               openTab();
            } else if (listResult <= -100) {
               int selectedIndex = -listResult - 100;
               phase = 1;
               allyPhase = 0;
            } else if (listResult == ListManager.getItemCount("ally") && phase == 1 && ListManager.getItemCount("ally") != 0) {
               allyPhase = 1;
            } else if (listResult == -1) {
               return 0;
            }
         }
      }

      if (allyDirty) {
         Painter.refreshLoading();
      }

      return -1;
   }
}
