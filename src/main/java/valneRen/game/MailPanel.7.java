package valneRen.game;

public class MailPanel
{
  static byte allAction;
  static byte allIndex;
  static short rowHeight;
  static byte mode;
  static short[] closeRect;
  static short[] cells;
  static int currentIndex;
  static long[] itemIds;
  static String[] titles;
  static byte[] extTypes;
  static byte[] itemFlags;
  static String[] battleNames;
  static String[][] battleTexts;
  static int battleCount;
  static int battleIndex;
  static String battleTitle;
  static boolean battleDone;
  static byte battleStage;
  static byte[][] cellFlags;
  static String[][] cellTexts;
  public static String[] csList;
  static long[] csIds;
  static short[] boundsA;
  public static boolean loaded;
  public static byte csState;
  static short[] boundsB;
  static short[] boundsC;
  static short[] boundsD;
  static byte tab;
  static int cursor;
  static int action;
  static short[] rectSet;
  static long[] itemIds2;
  static int selectedIndex;
  static long mailId;
  static short[] choiceBoundsA;
  static short[] choiceBoundsB;
  static byte choiceState;
  static byte mailMode;
  static byte battleMode;
  public static String pageTitle;
  public static byte pageMode;
  public static byte loadMode;
  static boolean pendingQuery;
  static String battleTitle3;
  static short[] dissatisfiedRect;
  static boolean locked;
  static boolean detailOpen2;
  static long[][] idTable;
  static String[][] titleTable;
  static String[][] bodyTable;
  static long[][] timeTable;
  static boolean clearPending;
  static int pageCount;
  static int currentPage;
  static String[] detailTexts;
  static String detailText;
  static int dialogType;
  static short[] bounds;
  static final int lineHeight = scriptAPI.api.ScriptGraphics.getLineHeight();
  static final int padding = valneRen.game.TipDialog.getFrameWidth(8);
  static int panelWidth = 0;
  static int panelHeight = 0;
  /**
   * Square button side: twice the gap plus 40, e.g. a gap of 5 gives 50.
   */
  static int btnSize = itemGap * 2 + 40;
  static int STATE_NONE = 0;
  static int STATE_MARK = 1;
  static int STATE_DELETE_ALL = 2;
  static int STATE_READ = 3;
  static int modeAction = 4;
  static int STATE_TAB_FIVE = 5;
  static int STATE_TAB_SEVEN = 7;
  public static boolean checkPending = false;

  static void sendCsList()
  {
    scriptAPI.api.DataStore.openOutput("CSLIST");
    byte[] data = scriptAPI.api.DataStore.getOutputBytes("CSLIST");
    scriptAPI.api.DataStore.closeOutput("CSLIST");
    valneRen.net.PacketBuffer.addPacket((short)25136, data);
  }

  static void sendCsFaqList()
  {
    scriptAPI.api.DataStore.openOutput("CSFAQLIST");
    byte[] data = scriptAPI.api.DataStore.getOutputBytes("CSFAQLIST");
    scriptAPI.api.DataStore.closeOutput("CSFAQLIST");
    valneRen.net.PacketBuffer.addPacket((short)25141, data);
  }

  /**
   * Rebuilds the "sys" list below a 12-frame header, with one row per id collected for kind 51. An
   * empty result leaves an empty list.
   */
  static void buildSysListOfKind51()
  {
    int i = 0;
    valneRen.game.comUI.ListManager.removeList("sys");
    valneRen.game.comUI.ListManager.addList("sys", new short[] { bounds[0], (short)(bounds[1] + valneRen.game.TipDialog.getFrameWidth(12)), bounds[2], (short)(bounds[3] - valneRen.game.TipDialog.getFrameWidth(12)) });
    itemIds2 = collectPageIds(51, 0);
    int length = itemIds2.length;
    for (; i < length; i++) {
      valneRen.game.comUI.ListManager.appendItem("sys", rowHeight);
    }
  }

  static void buildSysListOfKind48()
  {
    int i = 0;
    valneRen.game.comUI.ListManager.removeList("sys");
    valneRen.game.comUI.ListManager.addList("sys", new short[] { bounds[0], (short)(bounds[1] + valneRen.game.TipDialog.getFrameWidth(12)), bounds[2], (short)(bounds[3] - valneRen.game.TipDialog.getFrameWidth(12)) });
    itemIds2 = collectPageIds(48, 2);
    int length = itemIds2.length;
    for (; i < length; i++) {
      valneRen.game.comUI.ListManager.appendItem("sys", rowHeight);
    }
  }

  static void buildSysListOfKind49()
  {
    int i = 0;
    valneRen.game.comUI.ListManager.removeList("sys");
    valneRen.game.comUI.ListManager.addList("sys", new short[] { bounds[0], (short)(bounds[1] + valneRen.game.TipDialog.getFrameWidth(12)), bounds[2], (short)(bounds[3] - valneRen.game.TipDialog.getFrameWidth(12)) });
    itemIds2 = collectPageIds(49, 2);
    int length = itemIds2.length;
    for (; i < length; i++) {
      valneRen.game.comUI.ListManager.appendItem("sys", rowHeight);
    }
  }

  static void buildSysListOfKind50()
  {
    int i = 0;
    valneRen.game.comUI.ListManager.removeList("sys");
    valneRen.game.comUI.ListManager.addList("sys", new short[] { bounds[0], (short)(bounds[1] + valneRen.game.TipDialog.getFrameWidth(12)), bounds[2], (short)(bounds[3] - valneRen.game.TipDialog.getFrameWidth(12)) });
    itemIds2 = collectPageIds(50, 2);
    int length = itemIds2.length;
    for (; i < length; i++) {
      valneRen.game.comUI.ListManager.appendItem("sys", rowHeight);
    }
  }

  /**
   * Runs the two-button delete confirmation. It returns -1 while the dialog stays open and 0 once
   * it closes. The message is deleted only when the first button (choiceState 1) is active at the
   * moment of closing. A tip state of 2 also closes the dialog, with whatever choice is current.
   */
  static int handleDeleteChoice()
  {
    int tipState = valneRen.game.TipDialog.getTipState();
    int confirmed;

    // Input is taken only while no tip is showing. Otherwise confirmed stays 0 and only tipState
    // can end the dialog.
    if (tipState == 0) {
      if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, choiceBoundsA[0], choiceBoundsA[1], choiceBoundsA[2], choiceBoundsA[3])) {
        choiceState = 1;
        valneRen.game.TipDialog.resetTimer();
        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, choiceBoundsB[0], choiceBoundsB[1], choiceBoundsB[2], choiceBoundsB[3])) {
        choiceState = 2;
        valneRen.game.TipDialog.resetTimer();
        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      } else if (scriptAPI.api.ScriptSystem.hasState(131072)) {
        choiceState = 1;
        valneRen.game.TipDialog.resetTimer();
        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      } else if (scriptAPI.api.ScriptSystem.hasState(262144)) {
        choiceState = 2;
        valneRen.game.TipDialog.resetTimer();
        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      } else {
        // A drag signal from the panel, or a body that fits without scrolling, moves focus from
        // the text to the first button. Otherwise a short message could never reach the buttons.
        if ((valneRen.game.comUI.PanelManager.handlePanelInput("battle", choiceState == 0 ? 3 : 2) == 2)
          || ((valneRen.game.comUI.PanelManager.getPanelRect("battle")[3] > valneRen.game.comUI.PanelManager.getPanelRect("battle")[7]) && (choiceState == 0))) {
          choiceState = 1;
        }
        if (choiceState != 0) {
          if (scriptAPI.api.ScriptSystem.hasState(2)) {
            // Focus is clamped to 0..2, so repeated presses cannot step past either button.
            if (choiceState < 2) {
              choiceState++;
            }
            scriptAPI.api.ScriptSystem.resetCounters();
            confirmed = 0;
          } else if (scriptAPI.api.ScriptSystem.hasState(1)) {
            if (choiceState > 0) {
              choiceState--;
            }
            scriptAPI.api.ScriptSystem.resetCounters();
            confirmed = 0;
          } else if (scriptAPI.api.ScriptSystem.hasState(65536)) {
            confirmed = 1;
            scriptAPI.api.ScriptSystem.resetCounters();
          } else {
            confirmed = 0;
          }
        } else {
          confirmed = 0;
        }
      }
    } else {
      confirmed = 0;
    }

    int result;
    if ((tipState != 2) && (confirmed == 0)) {
      result = -1;
    } else {
      // the first button confirms deleting the shown message
      if (choiceState == 1) {
        deleteMessage(0, -1, mailId);
        valneRen.game.TipDialog.showTipMessage(valneRen.data.TextLoader.getText(1685, "di_\u8054\u7f51\u5220\u67d0\u6d88\u606f", (String[][])null));
      }
      result = 0;
    }
    return result;
  }

  /**
   * The body scrolls by the panel offset in rect[5]. The two buttons are highlighted by
   * choiceState 1 and 2, matching handleDeleteChoice.
   */
  static void drawTitleBar()
  {
    if (mailMode == 0) {
      valneRen.game.BattleScreen.showNoticeById((short)2812);
    } else {
      valneRen.game.BattleScreen.showNoticeById((short)3124);
    }
    int x = valneRen.game.TipDialog.panelX + 5;
    int y = valneRen.game.TipDialog.closeButtonY + 5;

    valneRen.game.TipDialog.drawPanel(5, x, y, panelWidth, lineHeight + 6);

    valneRen.game.TipDialog.drawTextAt(valneRen.data.TextLoader.getText(1661, "di_\u6807\u9898", (String[][])null) + "\uff1a" + titleTable[0][selectedIndex], x + 5, y + 5, 0, 16383799);

    y += lineHeight + 6 + 5;
    valneRen.game.TipDialog.drawPanel(5, x, y, panelWidth, panelHeight);

    valneRen.game.comUI.PanelManager.showPanel("battle", panelWidth + x - 7, y + 5, panelHeight - 10);

    short maxOff = valneRen.game.comUI.PanelManager.getPanelRect("battle")[5];

    if (bodyTable[0][selectedIndex] != null) {
      scriptAPI.api.ScriptGraphics.setColor(3328089);
      scriptAPI.api.ScriptGraphics.getWrappedTextHeight(bodyTable[0][selectedIndex], x + 5, y + 5 - maxOff, x + 5, y + 5, panelWidth - 15, panelHeight - 10);
    }

    valneRen.game.TipDialog.drawCenteredFrame(choiceBoundsA[0], choiceBoundsA[1], 8, choiceBoundsA[2], 2643, choiceState == 1);
    valneRen.game.TipDialog.drawCenteredFrame(choiceBoundsB[0], choiceBoundsB[1], 8, choiceBoundsB[2], 2547, choiceState == 2);
  }

  static void resetMode() {
    battleMode = 0;
    initBattleLayout();
  }

  /**
   * Sub-state machine for the battle view. Returns 0 only from state 0 (via handleBattleInput).
   * Other states fall back to 0 on their own completion and return -1.
   */
  static int updateMode() {
    if (battleMode == 0) {
      return handleBattleInput();
    }
    if (battleMode == 1) {
      if (handlePaging() == 0) {
        battleMode = 0;
        // The selected tab is read before initBattleLayout rebuilds the tab bar, then restored, so
        // leaving paging keeps the user's tab.
        int id = valneRen.game.comUI.TabBar.getSelectedIndex("battle");
        initBattleLayout();
        restoreTab(id);
      }
    } else if (battleMode == 2) {
      if (handleChoice2() == 0)
        battleMode = 0;
    }
    else if (battleMode == 3) {
      if (updateBattle() == 0)
        battleMode = 0;
    }
    else if ((battleMode == 4) && 
      (updateState() == 0)) {
      battleMode = 0;
    }

    return -1;
  }

  static void drawMode()
  {
    if (battleMode == 0) {
      drawBattlePage();
    }
    else if (battleMode == 1) {
      drawBattleBar();
    }
    else if (battleMode == 2) {
      drawDetail2();
    }
    else if (battleMode == 3) {
      drawBattle();
    }
    else if (battleMode == 4)
      drawState();
  }

  /**
   * Removes every panel, tab bar, group and list created for the battle views, so the next entry
   * starts fresh.
   */
  static void hidePanels()
  {
    valneRen.game.comUI.PanelManager.clearPanels("battle");
    valneRen.game.comUI.TabBar.reset("battle");
    valneRen.game.comUI.TabBar.reset("enemylose");
    valneRen.game.comUI.ItemGroups.removeGroup("battle", true);
    valneRen.game.comUI.ItemGroups.removeGroup("battledetail", true);
    valneRen.game.comUI.ItemGroups.removeGroup("enemylose", true);
    valneRen.game.comUI.ListManager.removeList("battleGene");
    valneRen.game.comUI.ListManager.removeList("battleloseGene");
  }

  /**
   * Sizes the detail panel from TipDialog's current geometry. It must run after TipDialog is laid
   * out. For example, with bottomY 300, padding 20 and lineHeight 16, panelHeight = 300 - 20 - 20
   * - 38 = 222.
   */
  static void layoutPanels()
  {
    panelWidth = (valneRen.game.TipDialog.panelWidth - 10);

    panelHeight = (valneRen.game.TipDialog.bottomY - 20 - padding - (lineHeight * 2 + 6));

    int btnY = valneRen.game.TipDialog.panelY + valneRen.game.TipDialog.panelHeight - 5 - padding;
    choiceBoundsB = new short[] { (short)(valneRen.game.TipDialog.panelX + valneRen.game.TipDialog.panelWidth - 5 - btnSize), (short)btnY, (short)btnSize, (short)padding };

    valneRen.game.comUI.PanelManager.clearPanels("battle");
    valneRen.game.comUI.PanelManager.addPanel("battle", new short[] { (short)(valneRen.game.TipDialog.panelX + 5), (short)(valneRen.game.TipDialog.closeButtonY + 10 + (lineHeight * 2 + 6) + 5), (short)panelWidth, (short)(panelHeight - 10) });

    // Scroll range is set only when the text exists, so a still-loading detail gets no scroll
    // range.
    if (isDetailVisible()) {
      if (detailText != null) {
        int txtHeight = valneRen.game.TipDialog.measureTextHeight(detailText, panelWidth - 30);

        valneRen.game.comUI.PanelManager.setRange("battle", panelWidth - 10, txtHeight);
      }
    } else if (detailTexts[selectedIndex] != null) {
      int txtHeight = valneRen.game.TipDialog.measureTextHeight(detailTexts[selectedIndex], panelWidth - 30);

      valneRen.game.comUI.PanelManager.setRange("battle", panelWidth - 10, txtHeight);
    }

    // Focus starts on the button, so confirm closes at once unless the user scrolls.
    choiceState = 1;
  }

  /**
   * Single-button variant used by the detail view. It returns 0 only when it closes with the
   * button (choiceState 1) focused. Any other close resets the counters and stays open.
   */
  static int handleChoice2()
  {
    int tipState = valneRen.game.TipDialog.getTipState();

    int confirmed = 0;

    if (tipState == 0) {
      int panelAction = valneRen.game.comUI.PanelManager.handlePanelInput("battle", choiceState == 0 ? 3 : 2);
      // Here a body that exactly fits (>=) already counts as fully shown, unlike the strict > used
      // in handleDeleteChoice.
      if (panelAction == 2 || ((valneRen.game.comUI.PanelManager.getPanelRect("battle")[3] >= valneRen.game.comUI.PanelManager.getPanelRect("battle")[7]) && (choiceState == 0))) {
        choiceState = 1;
        if (panelAction == 2) {
          scriptAPI.api.ScriptSystem.resetCounters();
        }

      }

      if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, choiceBoundsB[0], choiceBoundsB[1], choiceBoundsB[2], choiceBoundsB[3])) {
        valneRen.game.TipDialog.resetTimer();
        choiceState = 1;

        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      }
      else if (scriptAPI.api.ScriptSystem.hasState(262144)) {
        valneRen.game.TipDialog.resetTimer();
        choiceState = 1;

        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      }
      else if (choiceState == 1) {
        // With the button focused, this input moves focus back to the scrollable text (state 0).
        if (scriptAPI.api.ScriptSystem.hasState(1)) {
          choiceState = 0;
          confirmed = 0;
        }
        else if (scriptAPI.api.ScriptSystem.hasState(65536))
          confirmed = 1; else {
          confirmed = 0;
        }
      }
    }
    if ((confirmed != 0) || (tipState == 2))
    {
      if (choiceState == 1) {
        return 0;
      }
      scriptAPI.api.ScriptSystem.resetCounters();
    }

    return -1;
  }

  /**
   * Shows a battle report. A null text means it is still loading, and an empty text means there is
   * no result. These two cases show different placeholders.
   */
  static void drawDetail2()
  {
    valneRen.game.BattleScreen.showNoticeById((short)2921);

    int x = valneRen.game.TipDialog.panelX + 5;
    int y = valneRen.game.TipDialog.closeButtonY + 5;

    valneRen.game.TipDialog.drawPanel(5, x, y, panelWidth, lineHeight * 2 + 6);
    if (isDetailVisible()) {
      valneRen.game.TipDialog.drawTextAt(OnlineService.getReportTitle(mailId), x + 5, y + 5, 0, 16383799);
      valneRen.game.TipDialog.drawTextAt(valneRen.game.TipDialog.formatDateTime(OnlineService.getReportTime(mailId)), x + 5, y + 5 + lineHeight, 0, 16383799);
    }
    else {
      valneRen.game.TipDialog.drawTextAt(titleTable[0][selectedIndex], x + 5, y + 5, 0, 16383799);
      valneRen.game.TipDialog.drawTextAt(valneRen.game.TipDialog.formatDateTime(timeTable[0][selectedIndex]), x + 5, y + 5 + lineHeight, 0, 16383799);
    }

    y += lineHeight * 2 + 6 + 5;
    valneRen.game.TipDialog.drawPanel(5, x, y, panelWidth, panelHeight);

    valneRen.game.comUI.PanelManager.showPanel("battle", panelWidth + x - 5, y + 3, panelHeight - 6);
    if (isDetailVisible()) {
      if (detailText == null) {
        String dispatcherName = valneRen.data.TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][])null);

        valneRen.game.TipDialog.drawTextOutlined(dispatcherName, x + 5, y + 5, 8321219, 0, 0);
      } else if (detailText.equals("")) {
        String dispatcherName = valneRen.data.TextLoader.getText(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", (String[][])null);

        valneRen.game.TipDialog.drawTextOutlined(dispatcherName, x + 5, y + 5, 8321219, 0, 0);
      } else {
        scriptAPI.api.ScriptGraphics.setColor(8321219);

        // The text is offset upward by the panel's scroll offset (rect[5]) and clipped to the
        // inner panel area.
        scriptAPI.api.ScriptGraphics.getWrappedTextHeight(detailText, x + 5, y - valneRen.game.comUI.PanelManager.getPanelRect("battle")[5] + 5, x + 5, y + 5, panelWidth - 20, panelHeight - 10);
      }
    }
    else if (detailTexts[selectedIndex] == null) {
      String dispatcherName = valneRen.data.TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][])null);

      valneRen.game.TipDialog.drawTextOutlined(dispatcherName, x + 5, y + 5, 8321219, 0, 0);
    } else if (detailTexts[selectedIndex].equals("")) {
      String dispatcherName = valneRen.data.TextLoader.getText(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", (String[][])null);

      valneRen.game.TipDialog.drawTextOutlined(dispatcherName, x + 5, y + 5, 8321219, 0, 0);
    } else {
      scriptAPI.api.ScriptGraphics.setColor(8321219);

      scriptAPI.api.ScriptGraphics.getWrappedTextHeight(detailTexts[selectedIndex], x + 5, y - valneRen.game.comUI.PanelManager.getPanelRect("battle")[5] + 5, x + 5, y + 5, panelWidth - 20, panelHeight - 10);
    }

    valneRen.game.TipDialog.drawCenteredFrame(choiceBoundsB[0], choiceBoundsB[1], 8, choiceBoundsB[2], 2547, choiceState == 1);
  }

  /**
   * Drives the paging bar of the battle report. It returns 0 when the close item (index 4) is
   * chosen and -1 otherwise. Items 1 and 3 step one page, and item 2 opens a page-number input.
   * currentPage stays within 1..pageCount.
   */
  public static int handlePaging() {
    int cmd = valneRen.game.comUI.PanelManager.handlePanelInput("battle", pageMode == 0 ? 3 : 2);

    if (cmd == 2) {
      scriptAPI.api.ScriptSystem.resetCounters();
    }
    if ((cmd == 2) || ((valneRen.game.comUI.PanelManager.getPanelRect("battle")[3] >= valneRen.game.comUI.PanelManager.getPanelRect("battle")[7]) && (pageMode == 0))) {
      pageMode = 1;
    }

    // These two inputs jump the selection to the first or the last item of "process". The last
    // index is one less than the first free slot.
    if (scriptAPI.api.ScriptSystem.hasState(131072)) {
      pageMode = 1;
      valneRen.game.TipDialog.resetTimer();
      valneRen.game.comUI.ItemGroups.setSelectedIndex("process", 0);
      scriptAPI.api.ScriptSystem.resetCounters();
    } else if (scriptAPI.api.ScriptSystem.hasState(262144)) {
      pageMode = 1;
      valneRen.game.TipDialog.resetTimer();
      valneRen.game.comUI.ItemGroups.setSelectedIndex("process", valneRen.game.comUI.ItemGroups.getFreeItemSlot("process") - 1);
      scriptAPI.api.ScriptSystem.resetCounters();
    }

    // Moving left past the first item hands focus back to the scrollable text.
    if ((pageMode == 1) && (valneRen.game.comUI.ItemGroups.getSelectedIndex("process") == 0) && ((scriptAPI.api.ScriptSystem.hasState(1)) || (scriptAPI.api.ScriptSystem.hasFlag(1)))) {
      pageMode = 0;
      scriptAPI.api.ScriptSystem.resetCounters();
    }
    String selTag = valneRen.game.comUI.ItemGroups.moveSelection("process", pageMode == 1 ? 3 : 2);

    if (selTag.endsWith("2")) {
      byte selected = valneRen.game.comUI.ItemGroups.getSelectedIndex("process");

      if (selected == 0)
      {
        MapRes.request(mailId, 4);
      }
      else if (selected == 1) {
        if (currentPage > 1) {
          currentPage -= 1;
          showPage(currentPage);

          // A page whose title still starts with the loading text was not received yet. It is
          // requested again through the source matching loadMode.
          if (pageTitle.startsWith(valneRen.data.TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][])null))) {
            if (loadMode == 0) {
              checkCourseOfCombat(mailId, currentPage);
            }
            else if (loadMode == 1) {
              NetworkPage.requestPage(mailId, currentPage);
            }
          }
        }
      } else if (selected == 2) {
        scriptAPI.api.ScriptSystem.createLabel("compage", valneRen.data.TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][])null), "" + currentPage, 0, 1, 5, 1, false);
      }
      else if (selected == 3) {
        if (currentPage < pageCount) {
          currentPage += 1;
          showPage(currentPage);

          if (pageTitle.startsWith(valneRen.data.TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][])null))) {
            if (loadMode == 0) {
              checkCourseOfCombat(mailId, currentPage);
            }
            else if (loadMode == 1) {
              NetworkPage.requestPage(mailId, currentPage);
            }
          }
        }
      }
      else if (selected == 4) {
        valneRen.game.comUI.ItemGroups.removeGroup("process", true);
        valneRen.game.comUI.PanelManager.clearPanels("battle");

        return 0;
      }
    } else if (selTag.endsWith("1")) {
      pageMode = 1;
    }

    String msg = scriptAPI.api.ScriptSystem.getLabel("compage");
    // The typed page is applied only if it is numeric, differs from the current page, and a page
    // is already loaded. Out-of-range numbers are ignored and the label is kept, so the input
    // remains.
    if ((!msg.equals("")) && (scriptAPI.api.ScriptUtil.isNumeric(msg)) && 
      (currentPage != 0) && 
      (!msg.equals("" + currentPage)) && (pageTitle != null)) {
      int page = scriptAPI.api.ScriptUtil.parseIntSafe(msg);

      if ((page >= 1) && (page <= pageCount)) {
        currentPage = page;
        if (loadMode == 0) {
          checkCourseOfCombat(mailId, currentPage);
        }
        else if (loadMode == 1) {
          NetworkPage.requestPage(mailId, currentPage);
        }

        showPage(currentPage);
        // The label is removed only after a valid page is applied, so the same text is not applied
        // again on the next frame.
        scriptAPI.api.ScriptSystem.removeLabel("compage");
        scriptAPI.api.ScriptSystem.clearLabels();
      }
    }
    // Until a page title arrives, the glass overlay blocks input.
    if (pageTitle == null) {
      valneRen.game.TipDialog.enableGlass();
    }
    return -1;
  }

  /**
   * Per-frame dispatcher. Only one branch runs per frame, in priority order: an open tip, the menu
   * lock, the illustration choice, the FAQ picker, then dialogType. It returns -1 only when the
   * main menu is left. In that case item groups and queued commands are cleared.
   */
  public static int update()
  {
    int result = 0;

    if (valneRen.game.TipDialog.visible) {
      // While a query is pending, choice 0 sends the solve request for the current item and choice
      // 1 only dismisses it.
      if (pendingQuery) {
        int choice = valneRen.game.TipDialog.pollTipAndClose();

        if (choice == 0) {
          solveAndPraise(itemIds[currentIndex], (byte)0, (short)0, "");
          pendingQuery = false;
          valneRen.game.TipDialog.setVisible(false);
        } else if (choice == 1) {
          pendingQuery = false;
          valneRen.game.TipDialog.setVisible(false);
        }
      }
      else if (valneRen.game.TipDialog.pollTipAndClose() == 0)
      {
        valneRen.game.TipDialog.setVisible(false);
      }
    }
    else if (locked) {
      if (valneRen.game.MenuController.updateState() == 0) {
        locked = false;
      }
      else if (valneRen.game.MenuController.state == 0) {
        locked = false;
      }

    }
    else if (detailOpen2) {
      if (valneRen.game.BattleScreen.pollIlluChoice() >= 0) {
        detailOpen2 = false;
      }
    } else if (battleDone) {
      int chosen = getChosenFaq();

      if (chosen >= 0) {
        battleDone = false;

        if (battleStage == 0)
        {
          battleCount = chosen;

          // A count of 0 means nothing was picked, so the FAQ state is left unchanged.
          if (battleCount != 0) {
            if (battleCount == battleNames.length) {}
            battleIndex = -1;
            battleTitle = "";
            action = 5;
          }
        }
        else if (battleStage == 1)
        {
          battleIndex = chosen;

          // Picking the entry one past the last text of the chosen group opens free-text input for
          // a custom question. battleCount is 1-based here, so it must be at least 1.
          if ((battleIndex != 0) && (battleIndex == battleTexts[(battleCount - 1)].length)) {
            scriptAPI.api.ScriptSystem.createLabel("autoFAQtitledetail_input", "请输入你想要描述的问题", battleTitle, 0, 2, 20, 0, false);
          }

          action = 1;
        }

      }

    }
    else if (dialogType == STATE_NONE) {
      if (handleMenuInput() < 0) {
        valneRen.game.comUI.ItemGroups.clearAll();
        valneRen.game.comUI.CommandBuffer.clear();
        result = -1;
      }
    }
    else if (dialogType == STATE_MARK) {
      if (handleDeleteChoice() == 0) {
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == STATE_DELETE_ALL) {
      if (updateMode() == 0) {
        hidePanels();
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == STATE_READ) {
      if (handleDeleteChoice() == 0) {
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == modeAction) {
      if (updateMailState() == 0) {
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == STATE_TAB_FIVE) {
      if (handleSysInput() == 0) {
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == STATE_TAB_SEVEN) {
      // Bulk confirmation. allAction 0 deletes all messages of allIndex and allAction 1 marks them
      // read. dialogType is left unchanged after choice 0, so the resulting tip is handled next.
      int choice = valneRen.game.TipDialog.pollTipAndClose();

      if (choice == 0) {
        String tip;

        if (allAction == 0) {
          deleteMessage(0, allIndex, -1L);
          tip = valneRen.data.TextLoader.getText(412, "di_\u8054\u7f51\u5168\u90e8\u5220\u9664", (String[][])null);
        } else if (allAction == 1) {
          deleteMessage(1, allIndex, -1L);
          tip = valneRen.data.TextLoader.getText(1657, "di_\u5168\u90e8\u5df2\u8bfb", (String[][])null);
        } else {
          tip = "";
        }

        valneRen.game.TipDialog.showTipMessage(tip);
      } else if (choice == 1) {
        dialogType = STATE_NONE;
      }
    }

    return result;
  }

  /**
   * Returns the slot in idTable[table] that holds id, or -1. A negative id never matches, so it is
   * rejected before the scan. Only the first 50 slots are searched, so each table row must have at
   * least 50 entries.
   */
  static int findIndex(int table, long id)
  {
    int notFound = -1;

    if (id < 0L) {
      return notFound;
    }
    for (int i = 0; i < 50; i++) {
      if (idTable[table][i] == id) {
        return i;
      }
    }
    return notFound;
  }

  public static void setMode(int value)
  {
    mode = (byte)value;
  }

  /**
   * Queues a check request for one message id and clears checkPending, so the request is not sent
   * twice.
   */
  public static void sendCheckMsg(long id)
  {
    scriptAPI.api.DataStore.openOutput("reqCheckMsg");

    scriptAPI.api.DataStore.writeLong2("reqCheckMsg", id);

    byte[] data = scriptAPI.api.DataStore.getOutputBytes("reqCheckMsg");
    scriptAPI.api.DataStore.closeOutput("reqCheckMsg");
    valneRen.net.PacketBuffer.addPacket((short)4372, data);

    checkPending = false;
  }

  /**
   * Reads a count byte, then one id per entry from the stream named by key. For each id that
   * matches an entry in itemIds, it also reads one type byte into extTypes and clears that item's
   * flag. If itemIds is null or empty, or the count is zero or negative, only the count byte is
   * consumed.
   */
  public static void refreshStatus(String key)
  {
    byte count = scriptAPI.api.DataStore.readByte2(key);

    if ((itemIds != null) && (itemIds.length > 0) && (count > 0)) {
      // Set as soon as there is anything to apply, even if none of the ids turn out to match.
      clearPending = true;

      for (int i = 0; i < count; i++) {
        long id = scriptAPI.api.DataStore.readLong2(key);

        for (int j = 0; j < itemIds.length; j++) {
          // Ids are assumed unique in itemIds, so the search stops at the first match.
          if (itemIds[j] == id) {
            extTypes[j] = scriptAPI.api.DataStore.readByte2(key);

            itemFlags[j] = 0;
            break;
          }
        }
      }
    }
  }
}
