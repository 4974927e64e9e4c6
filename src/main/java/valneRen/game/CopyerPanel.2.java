package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.PageData;
import valneRen.data.PageData2;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.RollField;

public class CopyerPanel {
  static int bottomLimit;

  static int pageIndex2;

  public static boolean active;

  static boolean needsRefresh;

  static int screenWidth = ScriptUtil.getScreenWidth();

  static int screenHeight = ScriptUtil.getScreenHeight();

  static int lineHeight = ScriptGraphics.getLineHeight();

  static byte dialogMode;

  static int copyerStep;

  static final byte CMD_OPEN = 1;

  static final byte CMD_CONFIRM = 2;

  static final byte CMD_CANCEL = 3;

  static final byte CMD_BACK = 4;

  static final byte CMD_REFRESH = 5;

  static final byte HEADER_HEIGHT = 19;

  static int chapterIndex;

  static int selectedIndex2;

  static int rowHeight2;

  static int itemIndex;

  static long lastRefreshTime;

  static int contentWidth;

  static short[] prevButtonBounds;

  static int headerHeight;

  static int itemSlotHeight;

  static short[] nextButtonBounds;

  static byte listKind;

  static int buttonWidth;

  static int cancelButtonY;

  static int bottomMargin;

  static int groupIndex;

  static int groupStep;

  static int groupSelIndex;

  static int itemIndex2;

  static int copyerMode;

  static int copyerListCount;

  public static short[][] chapterItems;

  public static short[] copyIds;

  public static int[][] copyData;

  public static long[] copyerTimes;

  public static long[] copyerAccountIds;

  public static String[] copyerNames3;

  public static String[] copyerSuffixes;

  static String copyerGongLueListId;

  static String createSelectComKey;

  static String copyerListComId;

  static String copyerComId;

  static String copyerJoinComId;

  static boolean copyerFlag;

  static boolean skipNextAction;

  static boolean connectFailed;

  static boolean canRefresh;

  static {
    contentWidth = Painter.panelWidth - 15;
    itemSlotHeight = screenWidth * 5 / 240;
    buttonWidth = itemSlotHeight * 2 + 40;
    cancelButtonY = itemSlotHeight * 2 + 60;
    bottomMargin = Painter.getButtonHeight(8);
    copyerFlag = false;
    copyerGongLueListId = "copyergongluelist";
    createSelectComKey = "createselectcom";
    copyerListComId = "createcopyerlist";
    copyerComId = "createcopyercom";
    copyerJoinComId = "createcopyerjoincom";
    skipNextAction = false;
    connectFailed = false;
    canRefresh = true;
  }

  static void fillCopyerList() {
    int itemHeight = Math.max(50, lineHeight * 2);
    short[] padding = {};
    if (ListManager.addList(copyerGongLueListId, padding) == 0)
      for (int i = 0; i < copyerNames3.length; i++)
        ListManager.appendItem(copyerGongLueListId, itemHeight);
    ListManager.setCursor(copyerGongLueListId, 0);
  }

  static int updateCopyerPanel() {
    int result = 0;
    boolean onRight = false;
    if (copyerNames3 != null && needsRefresh) {
      needsRefresh = false;
      fillCopyerList();
    }
    String listId = copyerGongLueListId;
    int action = Painter.getDialogState();
    selectedIndex2 = ListManager.getCursor(listId);
    int selIndex = ItemGroups.getSelectedIndex(listId);
    if (action == 0) {
      if (copyerStep == 1 && 0 == ItemGroups.getSelectedIndex(listId) &&
          ScriptSystem.hasState(1)) {
        copyerStep = 0;
        ScriptSystem.resetCounters();
      }
      if (ScriptSystem.hasState(262144)) {
        copyerStep = 1;
        Painter.onBackKey();
        ItemGroups.setSelectedIndex(listId,
            ItemGroups.getFreeItemSlot(listId) - 1);
        ScriptSystem.resetCounters();
        return -1;
      }
      String moveCmd = ItemGroups.moveSelection(listId, (copyerStep == 1) ? 3 : 2);
      if (moveCmd.endsWith("2")) {
        ScriptSystem.resetCounters();
        onRight = true;
      } else if (moveCmd.endsWith("1")) {
        copyerStep = 1;
        ScriptSystem.resetCounters();
        return -1;
      }
      if (ListManager.getItemCount(listId) <= 0 && copyerStep == 0 && !needsRefresh) {
        copyerStep = 1;
      } else {
        int lastIndex = ListManager.updateInput(listId, (copyerStep != 0) ? 2 : 3);
        if (lastIndex == ListManager.getItemCount(listId) && copyerStep == 0) {
          copyerStep = 1;
        } else if (lastIndex <= -100) {
          copyerStep = 0;
        } else if (lastIndex >= 10000) {
          copyerStep = 0;
          onRight = true;
          ScriptSystem.resetCounters();
        }
      }
    }
    if (needsRefresh)
      Painter.updateLoading();
    if (action == 2 || onRight)
      if (copyerStep == 0) {
        dialogMode = 10;
        showStatePopup();
      } else if (copyerStep == 1 && 0 == selIndex) {
        return result;
      }
    return -1;
  }

  static void drawCopyerPanel() {
    Palette.drawTitle((short)3711);
    ItemGroups.drawGroup(copyerGongLueListId,
        (copyerStep == 1), false);
    short listX;
    short listY;
    short listW;
    short listH;
    if (ListManager.getStats(copyerGongLueListId) == null) {
      short[] s0 = {};
      listX = s0[0];
      listY = s0[1];
      listW = s0[2];
      listH = s0[3];
    } else {
      listX = ListManager.getStats(copyerGongLueListId)[0];
      listY = ListManager.getStats(copyerGongLueListId)[1];
      listW = ListManager.getStats(copyerGongLueListId)[2];
      listH = ListManager.getStats(copyerGongLueListId)[3];
    }
    Painter.drawFrame(5, listX, listY - rowHeight2 - 3, listW + 5, rowHeight2);
    Painter.drawOutlinedText(PageData.getName(chapterItems[chapterIndex][itemIndex]),
        (listW + 10 -
        ScriptGraphics.getTextWidth(
        PageData.getName(chapterItems[chapterIndex][itemIndex]))) /
        2 + listX, listY - rowHeight2 - 3 +
        (rowHeight2 -
        lineHeight) /
        2, 0x7B0000,
        0xFEFF91, 0);
    if (ListManager.getItemCount(copyerGongLueListId) <= 0) {
      Painter.drawFrame(5, listX, listY, listW, listH);
      Painter.drawOutlinedText(needsRefresh ? TextLoader.getText(53, "", null) :
          TextLoader.getText(1147, "", null),
          listX + 5, listY + 10, 0x7EF8C3,
          0, 0);
    } else {
      int itemHeight = ScriptUtil.getScreenWidth() - Painter.panelX * 2 - 20;
      Palette.drawListBackground();
      ListManager.drawList(copyerGongLueListId, listX + listW, listY,
          listH);
      int itemH = ListManager.getStats(copyerGongLueListId)[5] /
          ListManager.getItemCount(copyerGongLueListId) - 3;
      short scrollY = ListManager.getStats(copyerGongLueListId)[4];
      int[] oldClip = ScriptGraphics.getClip();
      ScriptGraphics.setClip(listX, listY - 3, listW, listH);
      for (int i = 0; i < ListManager.getItemCount(copyerGongLueListId); i++) {
        int itemY = ListManager.itemOffset(copyerGongLueListId, i);
        // only rows that are at least partly visible are drawn
        if (itemY + itemH - scrollY > 0 &&
            itemY - scrollY <= listH) {
          boolean isSelected = (ListManager.getCursor(copyerGongLueListId) == i &&
              copyerStep == 0);
          Painter.drawFrame(5, listX, listY + itemY - scrollY, listW, itemH);
          String nameText = copyerNames3[i] + "" + copyerSuffixes[i] + ")";
          if (ScriptGraphics.getTextWidth(nameText) > listW - 10) {
            RollField.draw("GAMECOPYER" + i, nameText, listX + 5, listY + itemY - scrollY + (itemH -
                lineHeight * 2) / 2, listW - 10, true, isSelected ?
                0xCCCCCC :
                Palette.colors[2]);
          } else {
            Painter.drawText(nameText, listX +
                5, listY + itemY - scrollY + (itemH -
                lineHeight * 2) / 2, 0,
                isSelected ? 0xCCCCCC : Palette.colors[2]);
          }
          String infoText = TextLoader.getText(1148, "", null) + Painter.formatTime(copyerTimes[i] / 1000L);
          Painter.drawText(infoText, listX +
              5, listY + itemY + lineHeight - scrollY + (itemH -
              lineHeight * 2) / 2, 0, isSelected ?
              0x32C859 : Palette.colors[2]);
          if (isSelected)
            Painter.drawFrame(3, listX - 2, listY + itemY - 3 -
                scrollY, listW + 4, itemH + 6);
        }
      }
      ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
    }
  }

  public static void showStatePopup() {
    short[] ids = {};
    String[] groups = { "", "", "" };
    int popupH = groups.length * (Painter.getButtonHeight(7) + 10);
    int popupW = itemSlotHeight * 2 + 50;
    ItemGroups.removeGroup("statepop", true);
    for (int j = 0; j < groups.length; j++)
      CommandBuffer.remove(groups[j]);
    for (int k = 0; k < groups.length; k++)
      CommandBuffer.addCommandWithText(groups[k], 7, ids[k], ids[k], "",
          popupW);
    if (ItemGroups.addMenuGroup("statepop", (screenWidth - popupW) / 2, (screenHeight -
        popupH) / 2, popupW, popupH) == 0)
      for (int k = 0; k < groups.length; k++)
        ItemGroups.addItem("statepop", groups[k]);
  }

  public static int handleStatePopup() {
    int result = 0;
    String moveCmd = ItemGroups.moveSelection("statepop", 3);
    if (ScriptSystem.hasState(262144)) {
      Painter.onBackKey();
      ItemGroups.setSelectedIndex("statepop",
          ItemGroups.getFreeItemSlot("statepop") - 1);
      ScriptSystem.resetCounters();
    }
    if (moveCmd.endsWith("2")) {
      String[] groups = { "", "", "" };
      String selGroup = moveCmd.substring(0, moveCmd.length() - 1);
      if (selGroup.startsWith(groups[0])) {
        dialogMode = 9;
        if (copyerAccountIds[selectedIndex2] == -1L) {
          Painter.showTip(TextLoader.getText(1149, "", null));
        } else {
          MapRes.requestInfo(copyerAccountIds[selectedIndex2], 4);
        }
      } else if (selGroup.startsWith(groups[1])) {
        if (Role.getName().equals(copyerNames3[selectedIndex2])) {
          RoleManager.init();
          SceneManager.setScene(42);
        } else if (isOwnRoleTag(copyerNames3[selectedIndex2])) {
          RoleManager.init();
          SceneManager.setScene(42);
        } else {
          dialogMode = 15;
          LayoutConsts.requestByName(-1L, copyerNames3[selectedIndex2]);
          Painter.showWaiting(TextLoader.getText(53, "", null));
        }
      } else if (selGroup.startsWith(groups[2])) {
        ScriptSystem.resetCounters();
        return result;
      }
    }
    return -1;
  }

  public static void drawStatePopupFrame() {
    Painter.drawFrame(4, ItemGroups.getGroupRect("statepop")[0] - 10, ItemGroups
        .getGroupRect("statepop")[1] - 10, ItemGroups
        .getGroupRect("statepop")[2] + 20, ItemGroups
        .getGroupRect("statepop")[3] + 20);
    ItemGroups.drawGroup("statepop", true, false);
  }

  static void layoutCopyerPanel() {
    headerHeight = ScriptResourceApi.getImageHeight(1644, 2);
    int btnItemX = Painter.panelX + 5;
    int btnY = Painter.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + headerHeight + 10;
    int btnWidth = ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2;
    int btnHeight = Painter.panelY + Painter.panelHeight - 4 - bottomMargin - 5 - btnY;
    int arrowW = ScriptResourceApi.getImageWidth(1938, 2);
    int arrowH = ScriptResourceApi.getImageHeight(1938, 2);
    int listW = btnWidth - arrowW * 2;
    prevButtonBounds = new short[] { (short)(btnItemX + 5), (short)(btnY - headerHeight + (headerHeight - arrowH) / 2 - 3), (short)arrowW, (short)arrowH };
    nextButtonBounds = new short[] { (short)(Painter.panelX + Painter.panelWidth - arrowW - 5), (short)(btnY - headerHeight + (headerHeight - arrowH) / 2 - 3), (short)arrowW, (short)arrowH };
    ItemGroups.removeGroup(createSelectComKey, true);
    String[] selLabels = new String[copyIds.length];
    for (int idx = 0; idx < copyIds.length; idx++)
      selLabels[idx] = "createSel" + idx;
    if (ItemGroups.addGroup(createSelectComKey) == 0) {
      for (int idx = 0; idx < selLabels.length; idx++) {
        CommandBuffer.addCommand(selLabels[idx], listW, arrowH);
        if (idx == 0)
          ItemGroups.addPositionedItem(createSelectComKey, selLabels[idx],
              Painter.panelX + 5 + screenWidth, btnY + 2);
        else
          ItemGroups.addPositionedItem(createSelectComKey, selLabels[idx],
              Painter.panelX + 5 + screenWidth, Painter.panelY + Painter.panelHeight - 5 - bottomMargin);
      }
    }
    copyData = (int[][])null;
    if (copyData == null) {
      connectFailed = true;
      sendReqFbGroups(copyIds[groupIndex]);
    }
    ItemGroups.removeGroup(copyerComId, true);
    String[] cmdLabels = { "", "", "", "" };
    CommandBuffer.addCommandWithText(cmdLabels[0], 8, 2574, 2574, "", buttonWidth);
    CommandBuffer.addCommandWithText(cmdLabels[1], 8, 3715, 3715, "", cancelButtonY);
    CommandBuffer.addCommandWithText(cmdLabels[2], 8, 3704, 3704, "", buttonWidth);
    CommandBuffer.addCommandWithText(cmdLabels[3], 8, 2547, 2547, "", buttonWidth);
    if (ItemGroups.addGroup(copyerComId) == 0) {
      ItemGroups.addPositionedItem(copyerComId, cmdLabels[0],
          Painter.panelX + 5,
          Painter.panelY + Painter.panelHeight - 5 - bottomMargin);
      ItemGroups.addPositionedItem(copyerComId, cmdLabels[1],
          Painter.panelX + (Painter.panelWidth - buttonWidth * 3 - cancelButtonY - 10) / 3 + 5 + buttonWidth,
          Painter.panelY + Painter.panelHeight - 5 - bottomMargin);
      ItemGroups.addPositionedItem(copyerComId, cmdLabels[2],
          Painter.panelX + (Painter.panelWidth - buttonWidth * 3 - cancelButtonY - 10) * 2 / 3 + 5 + buttonWidth + cancelButtonY, Painter.panelY + Painter.panelHeight -
              5 - bottomMargin);
      ItemGroups.addPositionedItem(copyerComId, cmdLabels[3],
          Painter.panelX + Painter.panelWidth - 5 - buttonWidth,
          Painter.panelY + Painter.panelHeight - 5 - bottomMargin);
    }
    ListManager.removeList(copyerListComId);
    groupStep = 2;
  }

  static int handleCopyerInput() {
    boolean doAction = false;
    int keyY = 0;
    if ((keyY = Painter.getDialogState()) == 0) {
      if (ScriptSystem.applyFlagsInverted(1, prevButtonBounds[0], prevButtonBounds[1], prevButtonBounds[2], prevButtonBounds[3])) {
        if (groupIndex != 0) {
          ItemGroups.setSelectedIndex(createSelectComKey, groupIndex - 1);
          groupIndex--;
          if (copyData == null || copyData[groupIndex] == null) {
            ListManager.clearItems(copyerListComId);
            sendReqFbGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            updateCreateList(groupIndex * 2);
          }
        }
        ScriptSystem.resetCounters();
      } else if (ScriptSystem.applyFlagsInverted(1, nextButtonBounds[0], nextButtonBounds[1], nextButtonBounds[2], nextButtonBounds[3])) {
        if (groupIndex != ItemGroups.getFreeItemSlot(createSelectComKey) -
            1) {
          ItemGroups.setSelectedIndex(createSelectComKey, groupIndex + 1);
          groupIndex++;
          if (copyData == null || copyData[groupIndex] == null) {
            ListManager.clearItems(copyerListComId);
            sendReqFbGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            updateCreateList(groupIndex * 2);
          }
        }
        ScriptSystem.resetCounters();
      }
      if (groupStep == 2 && copyerMode == 0 &&
          ScriptSystem.hasState(1)) {
        if (ListManager.getItemCount(copyerListComId) <= 0) {
          groupStep = 0;
        } else {
          groupStep = 1;
          ItemGroups.setSelectedIndex(copyerJoinComId,
              ItemGroups.getFreeItemSlot(copyerJoinComId) - 1);
        }
        ScriptSystem.resetCounters();
      } else if (groupStep == 1 && itemIndex2 == 0 &&
          ScriptSystem.hasState(1)) {
        groupStep = 0;
        ScriptSystem.resetCounters();
      } else if (groupStep == 1 &&
          itemIndex2 == ListManager.getItemCount(copyerListComId) -
          1 &&
          ScriptSystem.hasState(2)) {
        groupStep = 2;
        ScriptSystem.resetCounters();
      } else if (groupStep == 0 && ScriptSystem.hasState(2)) {
        if (ListManager.getItemCount(copyerListComId) <= 0) {
          groupStep = 2;
        } else {
          groupStep = 1;
        }
        ScriptSystem.resetCounters();
      } else if (groupStep == 0 && ScriptSystem.hasState(1)) {
        ScriptSystem.resetCounters();
      } else if (groupStep == 0 && ScriptSystem.hasState(4)) {
        if (groupIndex != 0) {
          ItemGroups.setSelectedIndex(createSelectComKey, groupIndex - 1);
          groupIndex--;
          if (copyData == null || copyData[groupIndex] == null) {
            ListManager.clearItems(copyerListComId);
            sendReqFbGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            updateCreateList(groupIndex * 2);
          }
        }
        ScriptSystem.resetCounters();
      } else if (groupStep == 0 && ScriptSystem.hasState(8)) {
        if (groupIndex != ItemGroups.getFreeItemSlot(createSelectComKey) -
            1) {
          ItemGroups.setSelectedIndex(createSelectComKey, groupIndex + 1);
          groupIndex++;
          if (copyData == null || copyData[groupIndex] == null) {
            ListManager.clearItems(copyerListComId);
            sendReqFbGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            updateCreateList(groupIndex * 2);
          }
        }
        ScriptSystem.resetCounters();
      } else if (ScriptSystem.hasState(131072)) {
        groupStep = 2;
        ItemGroups.setSelectedIndex(copyerComId, 0);
        doAction = true;
      } else if (ScriptSystem.hasState(262144)) {
        groupStep = 2;
        ItemGroups.setSelectedIndex(copyerComId, 3);
        doAction = true;
      }
      String moveCmd = ItemGroups.moveSelection(createSelectComKey, (groupStep == 0) ? 3 : 2);
      groupIndex = ItemGroups.getSelectedIndex(createSelectComKey);
      if (moveCmd.endsWith("2")) {
        keyY = 2;
      } else if (moveCmd.endsWith("1")) {
        groupStep = 0;
        return -1;
      }
      moveCmd = ItemGroups.moveSelection(copyerComId, (groupStep == 2) ? 3 : 2);
      copyerMode = ItemGroups.getSelectedIndex(copyerComId);
      if (moveCmd.endsWith("2")) {
        keyY = 2;
      } else if (moveCmd.endsWith("1")) {
        groupStep = 2;
        return -1;
      }
      copyerListCount = ItemGroups.getSelectedIndex(copyerListComId);
      moveCmd = ItemGroups.moveSelection(copyerJoinComId, (groupStep == 1) ? 3 : 2);
      itemIndex2 = ItemGroups.getSelectedIndex(copyerJoinComId);
      if (moveCmd.endsWith("2")) {
        keyY = 2;
      } else if (moveCmd.endsWith("1")) {
        groupStep = 1;
        return -1;
      }
      if (ListManager.getItemCount(copyerListComId) > 0) {
        int lastIndex = ListManager.updateInput(copyerListComId, (groupStep == 1) ? 3 : 2);
        groupSelIndex = ListManager.getCursor(copyerListComId);
        int listItemHeight = ListManager.getStats(copyerListComId)[5] /
            ListManager.getItemCount(copyerListComId) - 3;
        short scrollPos = ListManager.getStats(copyerListComId)[4];
        int listViewWidth = ScriptUtil.getScreenWidth() - 5 - Painter.panelX * 2;
        int listViewY = Painter.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + headerHeight + 10;
        String[] joinIds = new String[ListManager.getItemCount(copyerListComId)];
        // keep each row's join button aligned with its scrolled list row
        for (int idx = 0; idx < ListManager.getItemCount(copyerListComId); idx++) {
          joinIds[idx] = "createGroupJoin" + idx;
          ItemGroups.getFreeItemSlot(copyerJoinComId);
          ItemGroups.setItemPosition(copyerJoinComId, joinIds[idx],
              Painter.panelX + 5 + listViewWidth - buttonWidth - 10,
              ListManager.itemOffset(copyerListComId, idx) - scrollPos + listViewY + lineHeight +
              (listItemHeight - bottomMargin) / 2 + 3 + 2);
        }
        if (lastIndex != ListManager.getItemCount(copyerListComId) ||
            groupStep != 1) {
          if (lastIndex <= -100) {
            groupStep = 1;
            skipNextAction = true;
            ItemGroups.setSelectedIndex(copyerJoinComId, ListManager.getCursor(copyerListComId));
            ScriptSystem.resetCounters();
          } else if (lastIndex >= 10000) {
            ScriptSystem.resetCounters();
          } else if (lastIndex == -1 && !connectFailed) {
            ScriptSystem.resetCounters();
          }
        }
      }
    }
    if (connectFailed)
      Painter.updateLoading();
    if ((keyY == 2 || doAction) && groupStep != 0)
      if (groupStep == 1) {
        if (skipNextAction) {
          skipNextAction = false;
        } else {
          dialogMode = 4;
          Painter.showWaiting(TextLoader.getText(1150, "", null));
          sendJoinRequest(copyIds[groupIndex],
              copyData[groupIndex][itemIndex2], false);
        }
      } else if (groupStep == 2) {
        String[][] params;
        if (copyerMode == 0) {
          // a refresh request is sent at most once every 10 seconds
          if (SceneManager.getTimeMillis() / 1000L - lastRefreshTime >= 10L)
            canRefresh = true;
          if (canRefresh) {
            canRefresh = false;
            lastRefreshTime = SceneManager.getTimeMillis() / 1000L;
            ListManager.clearItems(copyerListComId);
            sendReqFbGroups(copyIds[groupIndex]);
            connectFailed = true;
          } else {
            Painter.showTip(TextLoader.getText(1844, "", null));
          }
        } else if (copyerMode == 1) {
          Painter.showWaiting(TextLoader.getText(53, "", null));
          Palette.switchPage((byte)11);
        } else if (copyerMode == 2) {
          short pendingId = findPendingId(copyIds[groupIndex]);
          if (pendingId >= 0) {
            String hitName = PageData2.getName(pendingId);
            params = new String[][] {
              { "",
              PageData2.getName(pendingId)
              .equals("") ? TextLoader.getText(2285, "", null) : hitName } };
            Painter.showTip(TextLoader.getText(1151, "",
                params));
          } else {
            dialogMode = 5;
            setMode((byte)1);
          }
        } else if (copyerMode == 3) {
          return 0;
        }
      }
    return -1;
  }

}
