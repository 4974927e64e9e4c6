package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.JobTable;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ComponentFactory;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;
import valneRen.net.PacketBuffer;

public class ProfileSync {
   static int[] columnOffsets;
   static String cachedText;
   public static short configShort;
   public static long generalKey;
   public static byte mode2;
   public static byte activeState;
   public static final byte STATE_IDLE = 0;
   public static final byte STATE_LIST = 2;
   public static final byte STATE_DETAIL = 3;
   public static final byte MENU_GROUP = 4;
   public static final byte STATE_CONFIRM = 5;
   public static short panelX;
   static byte currentPage;
   static String drawTitle;
   static int[] cmd1Rect;
   static int[] cmd2Rect;
   static int[] cmd3Rect;
   static int[] cmdRect;
   static int selectedPanel;
   static int listFocus;
   static int[] defendBtnRect;
   static int[] attackBtnRect;
   static int[] retreatBtnRect;
   static int[] guardBtnRect;
   static int textHeightA;
   static int textHeightB;
   static int textAreaHeight;
   static int selectedOption;
   static int[] bottomRect;
   static int bottomState;
   static short costTotal;
   static short bravePassCount;
   static int selectedGeneral;
   static int infoPanelState;
   static int selectedRow;
   public static String[] generalNames;
   public static byte[] generalGenders;
   public static short[] generalIcons;
   public static String[] generalFactions2;
   public static String[] generalBios;
   public static byte[] generalGrades;
   public static String[] generalTags;
   public static short[] generalRanks;
   public static byte[] generalLoyalty;
   public static short[] generalGrowth;
   public static short[] generalCommandValues;
   public static short[] generalSpeedValues;
   public static short[] defenseVals;
   public static short[] generalItemSlots;
   static byte listSort;
   static String[] generalNames2;
   static short[] costList;
   static byte[] entryKinds;
   static long[] entryTimes;
   static short[] capacity;
   static String[] famousNames;
   static short[] itemIds;
   static byte[] itemKinds;
   static short[] itemLevels;
   static short[] itemForces;
   static short[] itemStats;
   static short[] itemCosts;
   static short[] itemRanges;
   static short[] itemTimes;
   static byte flagState;
   static byte cityKind;
   static String[] generalNames3;
   static short[] costs;
   /**
    * Integer division rounds down: a 320-wide screen gives 960 / 240 = 4. The narrow buttons
    * (unitSize*2+40) are then 48 wide and the wide ones (unitSize*2+80) 88.
    */
   static int unitSize = ProfileSync.SCREEN_WIDTH * 3 / 240;
   static int panelWidth2 = 0;
   static int buttonHeight = TipDialog.getFrameWidth(8);
   static int buttonWidth;
   static int cursor;
   static short[] panelRect;
   static short[][][] frameSetsB;
   static short[][] generalIconsC;
   static String attributeListKey;
   static int loadedFlag;
   static String infoPanelId;
   static String listPanelId;
   static String[] inputIds;
   static String[] defaultNames;
   private static final short[] buttonIdsTable;
   static String exchangeHint;
   static String famousGeneralKey;
   static int inputMode;
   static String drawHintText;
   static String famousInfoComId;
   static String infoPanelFamousId;

   static void drawFamousGeneralPanel() {
      CommandBar.showNoticeById((short)5976);
      ItemGroups.drawGroup(famousInfoComId, infoPanelState == 1, false);
      int left = TipDialog.panelX + 5;
      int top = TipDialog.panelY + TipDialog.getFrameWidth(9) + 5;
      int width = TipDialog.panelWidth - 10;
      int height = TipDialog.panelHeight - CommandBar.lineSpacing - TipDialog.getFrameWidth(9) - 15;
      TipDialog.drawPanel(5, left, top, width, height);
      short icon = generalIcons[selectedGeneral];
      int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
      // The header band is 60 pixels tall. The icon is centred vertically in it, and the two text
      // lines are centred as a pair beside the icon.
      ScriptResourceApi.drawImage(icon, left + 10, top + (60 - ScriptResourceApi.getImageHeight(icon, 0)) / 2, 0);
      TipDialog.drawText(generalNames[selectedGeneral], left + 10 + iconWidth + 10, (60 - CommandBar.fontHeight * 2 - 6) / 2 + top, 0, 16777215);
      TipDialog.drawText(TextLoader.getText(1220, "di_\u804c\u4e1a", (String[][])null) + ":" + JobTable.getJobName(generalGrades[selectedGeneral]),
            iconWidth + (left + 10) + 10, (60 - CommandBar.fontHeight * 2) / 2 + top + CommandBar.fontHeight + 3, 0, 16766720);
      int separatorY = top + 60;
      TipDialog.drawCenteredFrame(left + 10, separatorY, 10, width - 20, -1, false);
      int rowY = separatorY + 8;
      String[] labels = new String[]{
         TextLoader.getText(2597, "di_\u6240\u5c5e", (String[][])null),
         TextLoader.getText(2598, "di_\u661f\u7ea7", (String[][])null),
         TextLoader.getText(849, "di_\u5fe0\u8bda", (String[][])null),
         TextLoader.getText(2171, "di_\u6240\u5728\u57ce", (String[][])null) + "\uff1a",
         TextLoader.getText(2599, "di_\u6240\u5728\u57fa\u5730", (String[][])null),
         TextLoader.getText(223, "di_\u7b49\u7ea7", (String[][])null) + "\uff1a",
         TextLoader.getText(2600, "di_\u6210\u957f", (String[][])null),
         TextLoader.getText(1221, "di_\u6b66\u529b", (String[][])null) + "\uff1a",
         TextLoader.getText(1222, "di_\u667a\u529b", (String[][])null) + "\uff1a",
         TextLoader.getText(1223, "di_\u7edf\u5e05", (String[][])null) + "\uff1a",
         TextLoader.getText(1224, "di_\u7a81\u56f4", (String[][])null) + "\uff1a"
      };
      // Must stay parallel to labels: row i draws labels[i] followed by values[i], so both arrays
      // need the same length and order.
      String[] values = new String[]{
         generalTags[selectedGeneral],
         generalRanks[selectedGeneral] + TextLoader.getText(2596, "di_\u661f", (String[][])null),
         "" + generalLoyalty[selectedGeneral],
         generalBios[selectedGeneral],
         generalFactions2[selectedGeneral],
         "" + generalGenders[selectedGeneral],
         "" + generalGrowth[selectedGeneral],
         "" + generalSpeedValues[selectedGeneral],
         "" + defenseVals[selectedGeneral],
         "" + generalItemSlots[selectedGeneral],
         "" + generalCommandValues[selectedGeneral]
      };
      // The current clip is saved so the scrolled rows can be clipped to the area below the header
      // and then restored for later drawing.
      int[] clip = ScriptGraphics.getClip();
      ScriptGraphics.setClip(left, rowY, width, height - 60 - 10);
      short scroll = PanelManager.getPanelRect(infoPanelFamousId)[5];
      for (int i = 0; i < labels.length; i++) {
         // Rows move up by the panel's scroll offset, and the clip hides rows that scroll past the
         // header band.
         TipDialog.drawText(labels[i], left + 10, rowY - scroll, 0, 3381657);
         TipDialog.drawText(values[i], left + 10 + ScriptGraphics.getStringWidth(labels[i]), rowY - scroll, 0, 8321219);
         rowY += CommandBar.fontHeight + 3;
      }
      ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      int panelTop = TipDialog.panelY + TipDialog.getFrameWidth(9) + 5;
      PanelManager.showPanel(infoPanelFamousId, left + width - 10, panelTop + 60 + 3, height - 60 - 6);
   }

   static byte getPhaseCode() {
      return listSort;
   }

   static void clearGeneralLists() {
      generalNames2 = null;
      costList = null;
      entryKinds = null;
      entryTimes = null;
   }

   /**
    * Returns true when entryTimes is null or when at least one entry time is at or before now.
    * Returns false only when every entry lies in the future, which includes an empty array.
    */
   static boolean isWithinExpiry() {
      boolean expired = false;
      long now = SceneManager.getTimeMillis();
      if (entryTimes != null) {
         for (int i = 0; i < entryTimes.length; i++) {
            if (now >= entryTimes[i]) {
               return true;
            }
         }

         return expired;
      } else {
         // After clearGeneralLists has run, this branch makes the check report true.
         expired = true;
         return expired;
      }
   }

   static void sendOpenPacket() {
      PacketBuffer.addPacket((short)4728, new byte[]{0});
   }

   static void clearStageLists() {
      capacity = null;
      famousNames = null;
      itemIds = null;
      itemKinds = null;
      itemLevels = null;
      itemForces = null;
      itemStats = null;
      itemCosts = null;
      itemRanges = null;
      itemTimes = null;
   }

   static byte getFlagState() {
      return flagState;
   }

   /**
    * Page codes not listed here draw nothing. Several codes share RoleManager.drawInfoPanel.
    */
   static void dispatchPageDraw() {
      if (currentPage == 24) {
         drawExchangePanel();
      } else if (currentPage == 26) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 28) {
         drawInfoLayout();
      } else if (currentPage == 30) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 32) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 34) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 38) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 40) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 42) {
         drawList();
      } else if (currentPage == 43) {
         drawGeneralInfo2();
      } else if (currentPage == 44) {
         drawPanel2();
      } else if (currentPage == 45) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 46) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 47) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 48) {
         RoleManager.drawInfoPanel();
      } else if (currentPage == 50) {
         Recharge.draw();
      }
   }

   static void initButtons() {
      // Removing the old group and panel first keeps repeated calls from adding duplicate
      // components under the same ids.
      ItemGroups.removeGroup(listPanelId, false);
      PanelManager.removePanel(listPanelId);
      int narrowWidth = unitSize * 2 + 40;
      int wideWidth = unitSize * 2 + 80;
      int frameHeight = TipDialog.getFrameWidth(8);
      int textTop = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int textHeight = TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 20 - textTop - frameHeight * 2;
      // Centres a wide button in the gap between the left wide button and the right narrow one.
      // The gap runs from panelX+5+wideWidth to panelX+panelWidth-narrowWidth-5, and (left + right
      // - wideWidth) / 2 is the left edge that centres it.
      cmd3Rect = new int[]{(TipDialog.panelX + 5 + wideWidth + TipDialog.panelX + TipDialog.panelWidth - narrowWidth - 5 - wideWidth) / 2, TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 5, wideWidth, frameHeight};
      cmdRect = new int[]{TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 5, wideWidth, frameHeight};
      cmd2Rect = new int[]{TipDialog.panelX + TipDialog.panelWidth - narrowWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 5, narrowWidth, frameHeight};
      cmd1Rect = new int[]{TipDialog.panelX + TipDialog.panelWidth - narrowWidth - 5, textTop + textHeight + 8, narrowWidth, frameHeight};
      short[] textRect = new short[]{(short)(TipDialog.panelX + 5), (short)(textTop + 5), (short)(ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short)textHeight};
      PanelManager.addPanel(infoPanelId, textRect);
      // The scroll range is the hint text's height wrapped at panelWidth2 - 15. The visible width
      // is textRect[2].
      int contentHeight = TipDialog.measureTextHeight(exchangeHint, panelWidth2 - 15);
      PanelManager.setRange(infoPanelId, textRect[2], contentHeight);
      ItemGroups.createGroup(listPanelId);
      int inputWidth = TipDialog.panelWidth - 10 - wideWidth - 5;
      int inputHeight = ScriptGraphics.getLineHeight() * 2 + 5;
      ComponentFactory.createInput(inputIds[0], inputWidth, inputHeight);
      // The order of addToGroup calls fixes the indices that getSelectedIndex reports: input 0,
      // "cmd" 1, "cmd1" 2, "cmd2" 3, "cmd3" 4. handleExchangeInput branches on those indices, so
      // reordering these calls changes which action each button triggers.
      ItemGroups.addToGroup(listPanelId, inputIds[0], TipDialog.panelX, cmd1Rect[1]);
      ComponentFactory.createButton("cmd", 8, buttonIdsTable[0], buttonIdsTable[0], null, cmd1Rect[2]);
      ItemGroups.addToGroup(listPanelId, "cmd", cmd1Rect[0], cmd1Rect[1]);
      // Ids and rects are paired crosswise ("cmd1" sits at cmdRect, "cmd2" at cmd3Rect, "cmd3" at
      // cmd2Rect). Move a button by editing its rect, not by renaming the id.
      ComponentFactory.createButton("cmd1", 8, buttonIdsTable[1], buttonIdsTable[1], null, cmdRect[2]);
      ItemGroups.addToGroup(listPanelId, "cmd1", cmdRect[0], cmdRect[1]);
      ComponentFactory.createButton("cmd2", 8, buttonIdsTable[2], buttonIdsTable[2], null, cmd3Rect[2]);
      ItemGroups.addToGroup(listPanelId, "cmd2", cmd3Rect[0], cmd3Rect[1]);
      ComponentFactory.createButton("cmd3", 8, buttonIdsTable[3], buttonIdsTable[3], null, cmd2Rect[2]);
      ItemGroups.addToGroup(listPanelId, "cmd3", cmd2Rect[0], cmd2Rect[1]);
      // Starts with the "cmd" button (index 1) selected and focus on the button list rather than
      // the text panel.
      selectedPanel = 1;
      listFocus = 1;
   }

   /**
    * Returns 1 to 4 for the group entries at indices 1 to 4 once activated, 4 or 2 from the two
    * global key states, otherwise -1. Index 0 is the text input and never returns; activating it
    * opens the entry label instead.
    */
   static int handleExchangeInput() {
      byte defaultResult = 2;
      String label = ScriptSystem.getLabel(inputIds[0]);
      if (!label.equals("")) {
         // Only a non-empty label overwrites the stored name, so leaving the input empty keeps the
         // previous name in defaultNames[0].
         defaultNames[0] = label;
      }

      byte result;
      decide: {
         int panelResult = PanelManager.handlePanelInput(infoPanelId, listFocus == 0 ? 3 : 2);
         selectedPanel = ItemGroups.getSelectedIndex(listPanelId);
         // Focus goes back to the button list when the panel reports 2 or when rect entry 3 has
         // reached entry 7.
         if (panelResult == 2 || PanelManager.getPanelRect(infoPanelId)[3] >= PanelManager.getPanelRect(infoPanelId)[7]) {
            listFocus = 1;
         }

         // Pressing state 1 or flag 1 while the input (index 0) is selected moves focus to the
         // text panel.
         if (selectedPanel == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
            listFocus = 0;
            ScriptSystem.resetCounters();
         }

         String command = ItemGroups.moveSelection(listPanelId, listFocus == 1 ? 3 : 2);
         // Only a returned command ending in "2" is acted on. For indices 1 to 4 the labelled
         // break skips the key-state checks below, so those results take priority.
         if (command.endsWith("2")) {
            if (selectedPanel == 0) {
               ScriptSystem.createLabel(inputIds[0], TextLoader.getText(710, "di_\u5c06\u9886", (String[][])null), defaultNames[0], 0, 3, 16, 0, false);
            } else if (selectedPanel == 1) {
               result = 1;
               break decide;
            } else if (selectedPanel == 2) {
               result = defaultResult;
               break decide;
            } else if (selectedPanel == 3) {
               result = 3;
               break decide;
            } else if (selectedPanel == 4) {
               result = 4;
               break decide;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(262144)) {
            result = 4;
         } else if (ScriptSystem.hasState(131072)) {
            result = defaultResult;
         } else {
            result = -1;
         }
      }

      return result;
   }

   static void drawExchangePanel() {
      CommandBar.showNoticeById((short)2860);
      int frameHeight = TipDialog.getFrameWidth(8);
      int narrowWidth = unitSize * 2 + 40;
      int left = TipDialog.panelX + 5;
      int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int areaHeight = TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight - 20 - top - frameHeight * 2;
      int inputWidth = ScriptUtil.getScreenWidth() - TipDialog.panelX * 2 - 10 - narrowWidth;
      short scroll = PanelManager.getPanelRect(infoPanelId)[5];
      CommandBar.drawTipBar();
      TipDialog.drawPanel(5, left, top, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, areaHeight);
      TipDialog.drawShadowText(exchangeHint, left + 5, top + 5 - scroll, left + 5, top + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, areaHeight - 15, 16777215, 0);
      PanelManager.showPanel(infoPanelId, ScriptUtil.getScreenWidth() + left - 10 - TipDialog.panelX * 2 - 8, top + 2, areaHeight - 4);
      TipDialog.drawInputBox(left + 5, top + areaHeight + 5, inputWidth - 20, ScriptGraphics.getLineHeight() + 5, defaultNames[0], selectedPanel == 0);
      ItemGroups.drawGroup(listPanelId, true, false);
   }

   static void initInfoLayout() {
      String exchangeText = TextLoader.getText(1323, "re_\u67e5\u5c06\u4ea4\u6362", new String[][]{{"\u540d\u5c06", drawTitle}, {"\u6570\u91cf", "" + costTotal}});
      String braveText = TextLoader.getText(1324, "re_\u65e0\u52c7\u58eb\u4ee4", new String[][]{{"\u6570\u91cf", "" + bravePassCount}});
      String albumText = "\n" + TextLoader.getText(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", (String[][])null);
      int wideWidth = buttonWidth;
      // Option buttons are two button widths less 10. With unitSize 4, buttonWidth is 48 and
      // optionWidth 86.
      int optionWidth = buttonWidth * 2 - 10;
      TipDialog.measureTextHeight(drawHintText, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10);
      int exchangeHeight = TipDialog.measureTextHeight(exchangeText, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10);
      int braveHeight = TipDialog.measureTextHeight(braveText, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10);
      int albumHeight = TipDialog.measureTextHeight(albumText, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10);
      int top = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      textHeightA = exchangeHeight + TipDialog.getFrameWidth(8) + 5;
      textHeightB = TipDialog.getFrameWidth(8) + braveHeight + 5;
      // The album area fills whatever height the exchange and brave blocks leave above the
      // buttons. The check below keeps it at least as tall as its own text.
      textAreaHeight = TipDialog.bottomY - textHeightA - textHeightB - buttonHeight - 25;
      if (albumHeight > textAreaHeight) {
         textAreaHeight = albumHeight;
      }

      // Places the first option button inside the lower edge of the exchange block, so it sits
      // beside the exchange text.
      attackBtnRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - optionWidth - 10, (short)(top + 5 + textHeightA + 2 - buttonHeight - 5), (short)optionWidth, (short)buttonHeight};
      // keep the second option button above the bottom buttons
      defendBtnRect = new int[]{
         TipDialog.panelX + TipDialog.panelWidth - optionWidth - 10,
         (short)(attackBtnRect[1] + textHeightB + 5 + buttonHeight > TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight
            ? TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight - buttonHeight - 5
            : attackBtnRect[1] + textHeightB + 5),
         (short)optionWidth,
         (short)buttonHeight
      };
      retreatBtnRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - buttonWidth - 5, (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight), (short)wideWidth, (short)buttonHeight};
      guardBtnRect = new int[]{TipDialog.panelX + 5, (short)(TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight), (short)optionWidth, (short)buttonHeight};
      selectedOption = 0;
      PanelManager.removePanel(famousGeneralKey);
      int listHeight = TipDialog.bottomY - buttonHeight - 10;
      short[] viewRect = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5), (short)(ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2), (short)listHeight};
      PanelManager.addPanel(famousGeneralKey, viewRect);
      // The scroll range must cover all three stacked blocks, or the lower text can never be
      // scrolled into view.
      int contentHeight = textHeightA + textHeightB + textAreaHeight;
      PanelManager.setRange(famousGeneralKey, viewRect[2], contentHeight);
   }

   /**
    * Returns the selected option (0 to 3) once it is confirmed or the tip state is 2, otherwise
    * -1. Option 4 is the scroll panel and never produces a result. A hit on a button only selects
    * it, so that frame still returns -1.
    */
   static int handleNavigation() {
      int backResult = 2;
      int tipState = TipDialog.getTipState();
      int confirmed;
      if (tipState == 0) {
         if (ScriptSystem.applyFlagsInverted(1, attackBtnRect[0], attackBtnRect[1], attackBtnRect[2], attackBtnRect[3])) {
            TipDialog.resetTimer();
            selectedOption = 0;
            ScriptSystem.resetCounters();
            confirmed = 0;
         } else if (ScriptSystem.applyFlagsInverted(1, defendBtnRect[0], defendBtnRect[1], defendBtnRect[2], defendBtnRect[3])) {
            TipDialog.resetTimer();
            selectedOption = 1;
            ScriptSystem.resetCounters();
            confirmed = 0;
         } else if (ScriptSystem.applyFlagsInverted(1, guardBtnRect[0], guardBtnRect[1], guardBtnRect[2], guardBtnRect[3]) || ScriptSystem.hasState(131072)) {
            TipDialog.resetTimer();
            selectedOption = 2;
            ScriptSystem.resetCounters();
            confirmed = 0;
         } else if (ScriptSystem.applyFlagsInverted(1, retreatBtnRect[0], retreatBtnRect[1], retreatBtnRect[2], retreatBtnRect[3]) || ScriptSystem.hasState(262144)) {
            TipDialog.resetTimer();
            selectedOption = 3;
            ScriptSystem.resetCounters();
            confirmed = 0;
         } else {
            int panelResult = PanelManager.handlePanelInput(famousGeneralKey, selectedOption == 4 ? 3 : 2);
            // While the panel holds focus (option 4), its result hands focus back: 2 moves to
            // option 2 and 1 moves to option 1, matching the ring used below.
            if (selectedOption == 4) {
               if (panelResult == 2) {
                  selectedOption = 2;
               } else if (panelResult == 1) {
                  selectedOption = 1;
               }
            }

            // option buttons scroll together with the text panel
            short scroll = PanelManager.getPanelRect(famousGeneralKey)[5];
            if (scroll != 0) {
               attackBtnRect[1] = TipDialog.closeButtonY + 5 + textHeightA + 2 - buttonHeight - 5 - scroll;
               defendBtnRect[1] = TipDialog.closeButtonY + 5 + textHeightA + 2 - buttonHeight - 5 + textHeightB + 5 - scroll;
            }

            if (inputMode == 0) {
               if (ScriptSystem.hasState(1)) {
                  // State 1 walks the ring 0 -> 3 -> 2 -> 4 -> 1 -> 0, and state 2 walks it the
                  // other way. Keep the two tables as exact inverses, or one direction will skip
                  // or trap an option.
                  if (selectedOption == 0) {
                     selectedOption = 3;
                  } else if (selectedOption == 1) {
                     selectedOption = 0;
                  } else if (selectedOption == 2) {
                     selectedOption = 4;
                  } else if (selectedOption == 3) {
                     selectedOption = 2;
                  }

                  ScriptSystem.resetCounters();
               }

               if (ScriptSystem.hasState(2)) {
                  if (selectedOption == 0) {
                     selectedOption = 1;
                  } else if (selectedOption == 1) {
                     selectedOption = 4;
                  } else if (selectedOption == 2) {
                     selectedOption = 3;
                  } else if (selectedOption == 3) {
                     selectedOption = 0;
                  }

                  ScriptSystem.resetCounters();
               }

               if (ScriptSystem.hasState(65536)) {
                  ScriptSystem.resetCounters();
                  confirmed = 1;
               } else {
                  confirmed = 0;
               }
            } else {
               if (inputMode == 1) {
               }

               confirmed = 0;
            }
         }
      } else {
         confirmed = 0;
      }

      if (confirmed != 0 || tipState == 2) {
         if (selectedOption == 0) {
            return 0;
         }

         if (selectedOption == 1) {
            return 1;
         }

         if (selectedOption == 2) {
            return backResult;
         }

         if (selectedOption == 3) {
            return 3;
         }
      }

      return -1;
   }

   static void drawInfoLayout() {
      CommandBar.showNoticeById((short)2860);
      int[] clip = ScriptGraphics.getClip();
      // Everything drawn before the clip is restored scrolls and is cut off above the bottom
      // buttons. That includes the two option buttons.
      ScriptGraphics.setClip(TipDialog.panelX, TipDialog.closeButtonY + 5, TipDialog.panelWidth, TipDialog.bottomY - buttonHeight - 15);
      short scroll = PanelManager.getPanelRect(famousGeneralKey)[5];
      int left = TipDialog.panelX + 5;
      int exchangeTop = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + 5 - scroll;
      TipDialog.drawPanel(5, left, exchangeTop, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, textHeightA);
      String exchangeText = TextLoader.getText(1323, "re_\u67e5\u5c06\u4ea4\u6362", new String[][]{{"\u540d\u5c06", drawTitle}, {"\u6570\u91cf", "" + costTotal}});
      String braveText = TextLoader.getText(1324, "re_\u65e0\u52c7\u58eb\u4ee4", new String[][]{{"\u6570\u91cf", "" + bravePassCount}});
      String albumText = "\n" + TextLoader.getText(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", (String[][])null);
      TipDialog.drawShadowText(exchangeText, left + 5, exchangeTop + 5, left + 5, TipDialog.closeButtonY + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, TipDialog.bottomY - buttonHeight - 15, 16777215, 0);
      int braveTop = exchangeTop + 5 + textHeightA;
      TipDialog.drawPanel(5, left, braveTop, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, textHeightB);
      TipDialog.drawShadowText(braveText, left + 5, braveTop + 5, left + 5, TipDialog.closeButtonY + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, TipDialog.bottomY - buttonHeight - 15, 16777215, 0);
      int albumTop = braveTop + 5 + textHeightB;
      TipDialog.drawPanel(5, left, albumTop, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2, retreatBtnRect[1] - albumTop - 5);
      int gapHeight = TipDialog.panelY + TipDialog.panelHeight - 5 - buttonHeight - 10 - defendBtnRect[1] - 10;
      PanelManager.showPanel(famousGeneralKey, ScriptUtil.getScreenWidth() + left - 10 - TipDialog.panelX * 2 - 5, TipDialog.closeButtonY + 10, TipDialog.bottomY - buttonHeight - 10);
      TipDialog.drawShadowText(albumText, left + 5, albumTop + 5, left + 5, TipDialog.closeButtonY + 5, ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 10, TipDialog.bottomY - buttonHeight - 15, 16777215, 0);
      TipDialog.drawCenteredFrame(defendBtnRect[0], defendBtnRect[1], 8, defendBtnRect[2], 2571, selectedOption == 1);
      TipDialog.drawCenteredFrame(attackBtnRect[0], attackBtnRect[1], 8, attackBtnRect[2], 2896, selectedOption == 0);
      // The clip is restored before the retreat and guard buttons are drawn, so they stay fixed
      // and visible whatever the scroll position.
      ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      TipDialog.drawCenteredFrame(retreatBtnRect[0], retreatBtnRect[1], 8, retreatBtnRect[2], 2547, selectedOption == 3);
      TipDialog.drawCenteredFrame(guardBtnRect[0], guardBtnRect[1], 8, guardBtnRect[2], 2877, selectedOption == 2);
   }

   static void initBottomPanel() {
      int narrowWidth = unitSize * 2 + 40;
      int frameHeight = TipDialog.getFrameWidth(8);
      bottomRect = new int[]{TipDialog.panelX + TipDialog.panelWidth - narrowWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 2 - frameHeight, narrowWidth, frameHeight};
      bottomState = 0;
      initDrawList();
      // The row is reset after initDrawList, so whatever that call sets for selectedRow is
      // overwritten with 0.
      selectedRow = 0;
   }

   static {
      buttonWidth = unitSize * 2 + 40;
      cursor = 2;
      panelRect = new short[4];
      frameSetsB = new short[10][][];
      generalIconsC = new short[10][];
      attributeListKey = "Itemlist_attribute";
      loadedFlag = 0;
      infoPanelId = "Infopanel_GenralListDraw";
      listPanelId = "GeralDrawList";
      inputIds = new String[]{"bInput2"};
      defaultNames = new String[]{""};
      buttonIdsTable = new short[]{2859, 2890, 2889, 2547};
      // The ruler's name is read once, when the class initialises, so a later rename does not show
      // up in this hint.
      exchangeHint = TextLoader.getText(1362, "re_\u8bf4\u660e\u5305\u6253\u542c", new String[][]{{"\u541b\u4e3b\u540d", Role.getName()}});
      famousGeneralKey = "infopanel_famousgeneral";
      inputMode = 0;
      // Same text key as the album text in the info layout, but without the leading newline.
      drawHintText = TextLoader.getText(1325, "di_\u53d6\u5f97\u5c06\u9886\u753b\u518c", (String[][])null);
      famousInfoComId = "famousGeneralInfoCom";
      infoPanelFamousId = "infopanelFamousGeneral";
   }
}
