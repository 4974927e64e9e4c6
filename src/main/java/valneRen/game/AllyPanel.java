/*
 * Drives the alliance screen of the country menu and the country-building preparation menu, and
 * encodes several country requests into packets. Shared static fields hold the list rectangles,
 * the received alliance, application and corp arrays, and the layout sizes. CountryScreen.allyStep
 * selects which handler updateState2 runs and which panel renderPhase draws, and popupParent picks
 * the list shown under the popup. Each request sender opens a named DataStore output, writes its
 * fields in a fixed order, takes the bytes, closes the output and queues the bytes with
 * PacketBuffer.addPacket under a fixed packet id. The clear methods null groups of cached arrays,
 * and pollLoad with drawLoad form a two-state loader that waits on a tip and then shows an
 * illustration panel.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.net.PacketBuffer;
import scriptAPI.api.ScriptUtil;

// Country and alliance panels: drawing, menu handling and the requests they send.
public class AllyPanel {
  static int armyListOffset;
  static byte cityPageState;
  static short[] addListRect;
  static short[] applyListRect;
  static short[] detailRect;
  static short[] applyTabRect;
  static final String TAB_ARMY = "tabarmy";
  static byte buildPageState;
  static final byte DETAIL_FROM_ADD = 5;
  static final byte DETAIL_FROM_APPLY = 6;
  static byte armyTab;
  static byte memberTab;
  static short[] memberRect;
  static short[] memberTabRect;
  static short[] armyTabRect;
  static short[] cityRect;
  static boolean allyLoading;
  /**
   * Values of CountryScreen.allyStep: add list, apply list, popup, the two detail views and the
   * release confirmation. They match the literal step numbers tested in updateState2 and
   * renderPhase.
   */
  static final byte STEP_ADD_LIST = 0;
  static final byte STEP_APPLY_LIST = 2;
  static final byte STEP_POPUP = 4;
  static final byte STEP_ADD_DETAIL = 6;
  static final byte STEP_APPLY_DETAIL = 7;
  static final byte STEP_CONFIRM_RELEASE = 8;
  /**
   * Picks the list drawn under the ally popup in renderPhase: 0 draws none, 1 the add panel, and
   * any other value the apply panel.
   */
  static byte popupParent;
  static long allyRefreshTime;
  static byte addListType;
  static byte detailType;
  /**
   * Row index into applyNames for the check actions. In updateState2, 0 opens popup variant 2 and
   * any other value opens variant 3.
   */
  static byte applyListType;
  static final byte ALLY_PAGE_ID = 17;
  static byte prepareState;
  public static boolean memberDataLoaded;
  static byte toolPageState;
  static String illuText;
  static short[][] corpLevels;
  static long[][] corpIds;
  static String[][] corpNames;
  static String[][] corpLeaderNames;
  static short[][] corpMemberCounts;
  static short[][] corpRanks;
  static String[][] corpNotices;
  static byte[][] corpFlags;
  static byte[][] corpTypes;
  /**
   * The first index selects the list. Row 0 is read for current allies (drawAllyList and release),
   * and row 1 for the add list under the "allyadd" cursor.
   */
  static String[][] allyNames;
  /**
   * Removing an application reads row 0, agreeing or rejecting reads row 1, and the check actions
   * read the row given by applyListType.
   */
  static String[][] applyNames;
  static String[][] applyTexts;
  static long[][] applyIds;
  static long prepareCityId;
  static String leaderName;
  static boolean hasJoined;
  static long prepareCountryId;
  /**
   * Set to 0 by loadCountryData while the loading tip is up, and to 1 by pollLoad once the
   * illustration panel is shown.
   */
  private static int loadState;
  private static String loadPageName;
  static String lastMessage;
  static final int GAP = 4;
  static final int MARGIN = 6;
  static short[] allyListRect;
  /**
   * Scales with screen width. On a 240-pixel screen this is 5, so buttonWidth is 50 and
   * wideButtonWidth is 70. Static initialisers run in declaration order, so this field must stay
   * above the widths that read it.
   */
  static int buttonPadding = ActionDispatcher.screenWidth * 5 / 240;
  static int lineHeight = TipDialog.getFrameWidth(8);
  static int buttonWidth = AllyPanel.buttonPadding * 2 + 40;
  static int wideButtonWidth = AllyPanel.buttonPadding * 2 + 60;
  static boolean pageLoaded = false;

  /**
   * Dispatches on allyPhase, the focused element of the alliance screen. 0 opens popup variant 0
   * over the ally list at step 4. 1 resets the shop filter, sends country request (1, 0) and shows
   * a waiting tip. 2 switches to the apply list at step 2 and sets flushPending so drawPage
   * refills the background. Any other value does nothing.
   */
  public static void openTab() {
    if (CountryScreen.allyPhase == 0) {
      CountryScreen.menuIndex = 5;
      CountryScreen.allyStep = 4;
      CountryPage.showAllyPopup(0);
    } else if (CountryScreen.allyPhase == 1) {
      CountryPage.setShopFilter(0);
      CountryScreen.sendNormalCountryRequest(1, 0);
      TipDialog.showTipAndActivate(TextLoader.getText(490, "di_\u8054\u7f51\u6240\u6709\u56fd\u5bb6", null));
    } else if (CountryScreen.allyPhase == 2) {
      CountryScreen.menuIndex = 5;
      CountryScreen.allyStep = 2;
      CountryPage.initAllyApplyPanel();
      BattleScreen.flushPending = true;
    }
  }

  /**
   * Draws the current-ally list from row 0 of allyNames, with CountryPanel's detail, note and
   * level arrays read at the same index, then draws the two tab frames. allyListRect is read as x,
   * y, width, height.
   */
  public static void drawAllyList() {
    TipDialog.getFrameWidth(8);
    short left = allyListRect[0];
    short top = allyListRect[1];
    // A missing row 0 counts as still loading, so an empty list shows the request text rather than
    // the empty-list text.
    if (allyNames == null || allyNames[0] == null) {
      allyLoading = true;
    } else {
      allyLoading = false;
    }
    if (ListManager.getItemCount("ally") <= 0) {
      TipDialog.drawPanel(5, left, top, allyListRect[2], allyListRect[3]);
      TipDialog.drawTextOutlined(allyLoading ? TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", null)
          : TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", null),
          left + 5, top + 10, 8321219, 0, 0);
    } else {
      ListManager.drawList("ally", allyListRect[0] + allyListRect[2] - 5, top, allyListRect[3]);
      // Stats slot 4 is subtracted from every row position as the scroll offset. Slot 5 divided by
      // the item count, minus 3, gives the row height: 300 over 5 items gives 57.
      short viewStart = ListManager.getStats("ally")[4];
      int itemHeight = ListManager.getStats("ally")[5] / ListManager.getItemCount("ally") - 3;
      // The clip is saved here and restored after the loop, so rows scrolled past the list edge
      // are cut off without affecting later drawing.
      int[] rcbak = ScriptGraphics.getClip();
      ScriptGraphics.setClip(allyListRect[0], top - 3, allyListRect[2], allyListRect[3]);
      for (int idx = 0; idx < ListManager.getItemCount("ally"); idx++) {
        int iy = ListManager.itemOffset("ally", idx);
        // only rows that overlap the visible area are drawn
        if (iy + itemHeight - viewStart > 0 && iy - viewStart <= allyListRect[3]) {
          // The highlight frame appears only for the cursor row while focus is in the list (phase
          // 1) and on the first tab.
          boolean picked = CountryScreen.phase == 1 && ListManager.getCursor("ally") == idx && CountryScreen.allyPhase == 0;
          TipDialog.drawPanel(5, left, top + iy - viewStart, allyListRect[2] - 10, itemHeight);
          short iconId = BattleLauncher.getFlagId(CountryPanel.listDetails[0][idx]);
          if (iconId == 1360) {
            iconId = 2126;
          }
          short image = TipDialog.getArrowIcon(iconId, 0);
          int iconH = ScriptResourceApi.getImageHeight(image, 0);
          int iconW = ScriptResourceApi.getImageWidth(image, 0);
          ScriptResourceApi.drawImage(image, left + 5, (itemHeight - iconH) / 2 + top + iy - viewStart, 0);
          // Three text lines are spread over the row: the offset (itemHeight - 3 * fontHeight) / 3
          // is added, and each later line moves down one fontHeight. With itemHeight 57 and
          // fontHeight 15, the lines start at 4, 19 and 34.
          TipDialog.drawTextAt(allyNames[0][idx] + "(" + CountryPanel.listDetails[0][idx] + ")", left + 10 + iconW,
              (itemHeight - CountryPage.fontHeight * 3) / 3 + top + iy - viewStart, 0, 16383799);
          TipDialog.drawTextAt(TextLoader.getText(330, "di_\u56fd\u738b", null) + ":" + CountryPanel.listNotes[0][idx],
              left + 10 + iconW, (itemHeight - CountryPage.fontHeight * 3) / 3 + top + CountryPage.fontHeight + iy - viewStart, 0, 8321219);
          TipDialog.drawTextAt(TextLoader.getText(1891, "di_\u6807\u9898\u57ce\u6c60\u6570", null) + ":"
              + (int) CountryPanel.listLevels[0][idx], left + 10 + iconW,
              (itemHeight - CountryPage.fontHeight * 3) / 3 + top + CountryPage.fontHeight * 2 + iy - viewStart, 0, 15121270);
          if (picked) {
            TipDialog.drawPanel(3, left - 2, iy + top - 3 - viewStart, allyListRect[2] - 6, itemHeight + 6);
          }
        }
      }
      ScriptGraphics.setClip(rcbak[0], rcbak[1], rcbak[2], rcbak[3]);
    }

    // Each tab frame is drawn lit only when focus is on it, allyPhase 1 and 2 respectively.
    TipDialog.drawCenteredFrame(CountryPage.allyRect[0], CountryPage.allyRect[1], 8, CountryPage.allyRect[2],
         2821, CountryScreen.phase == 1 && CountryScreen.allyPhase == 1);
    TipDialog.drawCenteredFrame(CountryScreen.allyTabRect[0], CountryScreen.allyTabRect[1], 8, CountryScreen.allyTabRect[2],
         2829, CountryScreen.phase == 1 && CountryScreen.allyPhase == 2);
  }

  public static void drawEmpty() {
  }

  /**
   * Per-frame update of the alliance screen, keyed by CountryScreen.allyStep. It returns 0 to
   * close the screen and -1 to stay. A panel handler result of 1 opens the matching popup at step
   * 4, and other nonzero results leave the step unchanged.
   */
  public static int updateState2() {
    if (CountryScreen.allyStep == 0) {
      int ret = CountryPage.handleAllyAddPanel();
      if (ret == 0) {
        return 0;
      }
      if (ret == 1) {
        CountryScreen.allyStep = 4;
        CountryPage.showAllyPopup(1);
      }
    } else if (CountryScreen.allyStep == 2) {
      int ret = CountryPage.handleAllyApplyPanel();
      if (ret == 0) {
        return 0;
      }
      if (ret == 1) {
        CountryScreen.allyStep = 4;
        if (applyListType == 0) {
          CountryPage.showAllyPopup(2);
        } else {
          CountryPage.showAllyPopup(3);
        }
      }
    } else {
      if (CountryScreen.allyStep == 4) {
        return handlePopupResult();
      }
      // Detail view opened from the add list: a result of 0 returns to the add list, and 1 closes
      // the screen.
      if (CountryScreen.allyStep == 6) {
        int ret = CountryPanel.updateSessionState();
        if (ret == 0) {
          CountryScreen.allyStep = 0;
        } else if (ret == 1) {
          return 0;
        }
      } else if (CountryScreen.allyStep == 7) {
        // A detail view opened from the apply list can only return to the apply list, on a result
        // of 0.
        if (CountryPanel.updateSessionState() == 0) {
          CountryScreen.allyStep = 2;
        }
      } else if (CountryScreen.allyStep == 8) {
        // Release confirmation. A result of 0 sends request type 3 for the ally under the "ally"
        // cursor, with the paging value from listPaging row 0, and closes the screen. A result of
        // 1 goes back to the popup.
        int ret = TipDialog.processTip();
        if (ret == 0) {
          CountryPage.sendNormalCountry(3, allyNames[0][ListManager.getCursor("ally")], CountryPanel.listPaging[0][0]);
          TipDialog.showTipAndActivate(TextLoader.getText(491, "di_\u8054\u7f51\u89e3\u9664\u540c\u76df", null));
          return 0;
        }
        if (ret == 1) {
          CountryScreen.allyStep = 4;
        }
      }
    }
    return -1;
  }

  /**
   * Drawing counterpart of updateState2 for the same allyStep values; any other step draws
   * nothing.
   */
  public static void renderPhase() {
    if (CountryScreen.allyStep == 0) {
      CountryPage.drawAllyAddPanel();
    } else if (CountryScreen.allyStep == 2) {
      CountryPage.drawAllyApplyPanel();
    } else if (CountryScreen.allyStep == 4) {
      // At step 4 the popup is drawn over the list it came from, so that list stays visible behind
      // it.
      if (popupParent != 0) {
        if (popupParent == 1) {
          CountryPage.drawAllyAddPanel();
        } else {
          CountryPage.drawAllyApplyPanel();
        }
      }
      drawAllyPopup();
    } else if (CountryScreen.allyStep == 6) {
      CountryPanel.drawSessionState();
    } else if (CountryScreen.allyStep == 7) {
      CountryPanel.drawSessionState();
    } else if (CountryScreen.allyStep == 8) {
      TipDialog.paint();
    }
  }

  /**
   * Reads the popup selection and matches the id, stripped of its trailing marker, against
   * prefixes in order, so the first matching startsWith branch wins. Most request actions send a
   * cursor-selected name and return 0 to close. "release" moves to confirmation at step 8, and the
   * check actions switch the country tab and request country info. pop_return1 closes the screen,
   * while pop_return2 and pop_return3 go back to the add and apply lists. The result is -1 unless
   * a branch returns 0.
   */
  public static int handlePopupResult() {
    String retStr = ItemGroups.moveSelection("ally_pop", 3);
    // only item ids ending in "2" are handled
    if (retStr.endsWith("2")) {
      // For "ally2" the stripped id is "ally", which takes the request-alliance branch for the
      // add-list entry under the "allyadd" cursor.
      retStr = retStr.substring(0, retStr.length() - 1);
      if (retStr.startsWith("release")) {
        TipDialog.showTipWithType("\u89e3\u9664\u76df\u56fd\u5173\u7cfb\u540e\u4e00\u5b9a\u65f6\u95f4\u5185\u65e0\u6cd5\u518d\u6b21\u4e0e\u8be5\u56fd\u7ed3\u76df\uff0c\u60a8\u786e\u5b9a\u8981\u89e3\u9664\u76df\u56fd\u5173\u7cfb\u5417\uff1f", 0);
        CountryScreen.allyStep = 8;
        return -1;
      }
      if (retStr.startsWith("checkadd")) {
        CountryPage.setTabIndex(5);
        CountryPanel.sendCountryInfo(CountryPanel.listIds[1][ListManager.getCursor("allyadd")], allyNames[1][ListManager.getCursor("allyadd")], 1);
      } else if (retStr.startsWith("ally")) {
        // Request type 1 for the selected add-list entry; the screen then returns to the add list
        // at step 0 and stays open.
        CountryPage.sendNormalCountry(1, allyNames[1][ListManager.getCursor("allyadd")], CountryPanel.listPaging[1][0]);
        TipDialog.showTipAndActivate(TextLoader.getText(492, "di_\u8054\u7f51\u8bf7\u6c42\u540c\u76df", null));
        CountryScreen.allyStep = 0;
      } else if (retStr.startsWith("checkmyapl")) {
        CountryPage.setTabIndex(6);
        // Passes -1 in place of an id, so the info request carries only the applicant name from
        // the row chosen by applyListType.
        CountryPanel.sendCountryInfo(-1L, applyNames[applyListType][ListManager.getCursor("allyapply")], 1);
      } else if (retStr.startsWith("removeapply")) {
        // Always uses row 0 of applyNames, whatever applyListType is; agree and reject below
        // always use row 1.
        CountryPage.sendNormalCountry(5, applyNames[0][ListManager.getCursor("allyapply")], 1);
        TipDialog.showTipAndActivate(TextLoader.getText(493, "di_\u8054\u7f51\u64a4\u9500\u7533\u8bf7", null));
        return 0;
      } else if (retStr.startsWith("checkallyapl")) {
        CountryPage.setTabIndex(6);
        CountryPanel.sendCountryInfo(-1L, applyNames[applyListType][ListManager.getCursor("allyapply")], 1);
      } else if (retStr.startsWith("agreeally")) {
        CountryPage.sendNormalCountry(2, applyNames[1][ListManager.getCursor("allyapply")], 1);
        TipDialog.showTipAndActivate(TextLoader.getText(494, "di_\u8054\u7f51\u540c\u610f\u7533\u8bf7", null));
        return 0;
      } else if (retStr.startsWith("rejust")) {
        CountryPage.sendNormalCountry(4, applyNames[1][ListManager.getCursor("allyapply")], 1);
        TipDialog.showTipAndActivate(TextLoader.getText(495, "di_\u8054\u7f51\u62d2\u7edd\u7533\u8bf7", null));
        return 0;
      } else if (retStr.startsWith("pop_return1")) {
        return 0;
      } else if (retStr.startsWith("pop_return2")) {
        CountryScreen.allyStep = 0;
      } else if (retStr.startsWith("pop_return3")) {
        CountryScreen.allyStep = 2;
      }
    }
    return -1;
  }

  public static void drawAllyPopup() {
    // The backing panel extends 10 pixels past each side of the popup group rectangle, hence the
    // -10 offsets and +20 sizes.
    TipDialog.drawPanel(4, ItemGroups.getGroupRect("ally_pop")[0] - 10,
         ItemGroups.getGroupRect("ally_pop")[1] - 10,
         ItemGroups.getGroupRect("ally_pop")[2] + 20,
         ItemGroups.getGroupRect("ally_pop")[3] + 20);

    ItemGroups.drawGroup("ally_pop", true, false);
  }

  /**
   * Top-level painter for the country screen. It clears the back buffer, redraws the current
   * screen under any sub-page, optionally fills the whole screen with the background colour pair
   * for the current state, draws the sub-page chosen by menuIndex, and paints a visible tip last
   * so it sits on top.
   */
  public static void drawPage() {
    BattleScreen.flushBackBuffer();
    if (CountryScreen.menuIndex != 0) {
      BattleScreen.drawCurrentScreen();
    }
    // flushPending is cleared only on the main menu (index 0), so while a sub-page is open the
    // full-screen fill repeats every frame.
    if (BattleScreen.flushPending) {
      if (CountryScreen.menuIndex == 0) {
        BattleScreen.flushPending = false;
      }
      BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
          BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0,
          ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
    }
    if (CountryScreen.menuIndex == 0) {
      CountryScreen.draw();
    } else if (CountryScreen.menuIndex == 1) {
      ActionDispatcher.updateState3();
    } else if (CountryScreen.menuIndex == 2) {
      CountryManager.drawFlow();
    } else if (CountryScreen.menuIndex == 3) {
      CountryPage.showCurrentTab();
    } else if (CountryScreen.menuIndex == 4) {
      ArmyPanel.drawPending();
    } else if (CountryScreen.menuIndex == 5) {
      renderPhase();
    } else if (CountryScreen.menuIndex == 6) {
      CountryPage.drawCurrentState();
    }
    if (TipDialog.isVisible()) {
      TipDialog.paint();
    }
  }

  public static void setDonateHeight(int height) {
    PanelManager.setRange("donate", CountryPage.panelWidth, height);
  }

  /**
   * Packet 5128 body: a byte for the add type, then a short for the point count. Both are narrowed
   * by casts, so values outside byte or short range wrap.
   */
  static void sendPointAdd(int addType, int points) {
    DataStore.openOutput("reqPointAdd");
    DataStore.writeByte("reqPointAdd", (byte) addType);
    DataStore.writeShort("reqPointAdd", (short) points);
    byte[] data = DataStore.getOutputBytes("reqPointAdd");
    DataStore.closeOutput("reqPointAdd");

    PacketBuffer.addPacket((short) 5128, data);
  }

  /**
   * Packet 5182 body: the corp id narrowed to a byte, then the notice text written with writeUTF.
   */
  static void sendCorpNoticeModify(int corpId, String content) {
    DataStore.openOutput("reqCountryCorpNoticeModify");
    DataStore.writeByte("reqCountryCorpNoticeModify", (byte) corpId);
    DataStore.writeUTF("reqCountryCorpNoticeModify", content);
    byte[] data = DataStore.getOutputBytes("reqCountryCorpNoticeModify");
    DataStore.closeOutput("reqCountryCorpNoticeModify");

    PacketBuffer.addPacket((short) 5182, data);
  }

  /**
   * Packet 4107 carries only the country id, written as a long.
   */
  public static void sendChooseCountry(long countryId) {
    DataStore.openOutput("reqChooseCountry");
    DataStore.writeLong("reqChooseCountry", countryId);
    byte[] data = DataStore.getOutputBytes("reqChooseCountry");
    DataStore.closeOutput("reqChooseCountry");

    PacketBuffer.addPacket((short) 4107, data);
  }

  /**
   * A leading flag byte selects the encoding: 1 followed by the name when one is given, otherwise
   * 0 followed by the player id. The member id follows as a short in both cases.
   */
  static void sendCreateMember(long playerId, String playerName, int memberId) {
    DataStore.openOutput("reqCountryCreateMemCtrl");
    if (playerName != null) {
      DataStore.writeByte("reqCountryCreateMemCtrl", (byte) 1);
      DataStore.writeUTF("reqCountryCreateMemCtrl", playerName);
    } else {
      DataStore.writeByte("reqCountryCreateMemCtrl", (byte) 0);
      DataStore.writeLong("reqCountryCreateMemCtrl", playerId);
    }
    DataStore.writeShort("reqCountryCreateMemCtrl", (short) memberId);
    byte[] data = DataStore.getOutputBytes("reqCountryCreateMemCtrl");
    DataStore.closeOutput("reqCountryCreateMemCtrl");

    PacketBuffer.addPacket((short) 5200, data);
  }

  /**
   * Builds a scrollable text panel "illu" inside the tip frame, with a single return button. Its
   * scroll range is the wrapped text height plus one font line. Any existing panel and group of
   * that name are removed first, so repeated calls replace them rather than stack them.
   */
  public static void showIllustration(String text) {
    illuText = text;
    CountryPage.panelWidth = TipDialog.panelWidth - 10;
    CountryScreen.adjustPanelHeight = TipDialog.bottomY - 15 - lineHeight;
    int contentHeight = TipDialog.getTextHeight(illuText, CountryPage.panelWidth - 20) + CountryPage.fontHeight;

    PanelManager.removePanel("illu");
    PanelManager.addPanel("illu", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5),
        (short) CountryPage.panelWidth, (short) CountryScreen.adjustPanelHeight});
    PanelManager.setRange("illu", CountryPage.panelWidth, contentHeight);

    ItemGroups.removeGroup("illu", true);

    CommandBuffer.addCommandWithText("illureturn", 8, 2547, 2547, "", buttonWidth);
    // The return item is added only when addMenuGroup returns 0.
    if (ItemGroups.addMenuGroup("illu",
        TipDialog.panelX + CountryPage.panelWidth - buttonWidth,
        TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight,
        buttonWidth, lineHeight) == 0) {
      ItemGroups.addItem("illu", "illureturn");
    }
    CountryScreen.illuFlag = 1;
  }

  /**
   * Nulls every array indexed by the ally list, including allyNames, so drawAllyList shows the
   * request text until new data are stored.
   */
  static void clearAllyData() {
    CountryPanel.listPaging = null;
    allyNames = null;
    CountryPanel.listDetails = null;
    CountryPanel.listNotes = null;
    CountryPanel.listLevels = null;
    CountryPanel.listIds = null;
    CountryPanel.listFlags = null;
  }

  static void clearApplyData() {
    applyNames = null;
    applyTexts = null;
    applyIds = null;
  }

  static void clearCorpData() {
    corpLevels = null;
    corpIds = null;
    corpNames = null;
    corpLeaderNames = null;
    corpMemberCounts = null;
    corpRanks = null;
    corpNotices = null;
    corpFlags = null;
    corpTypes = null;
  }

  static void clearListData() {
    CountryPanel.listCount = 0;
    ArmyPanel.listNames = null;
    ArmyPanel.listIds = null;
    ArmyPanel.listFlags = null;
    ArmyPanel.listLevels = null;
    CountryPanel.listTimes = null;
    CountryPanel.listExtra = null;
  }

  static void clearPendingData() {
    CountryPage.deputyRecords = null;
    CountryPanel.memberNames2 = null;
    CountryPage.memberIds = null;
    CountryPanel.armyGenders = null;
    CountryPanel.armyLevels3 = null;
    CountryPanel.armyCities = null;
    CountryPanel.armyScores = null;
    CountryPanel.armyValuesB = null;
  }

  /**
   * Clears memberDataLoaded along with the member arrays, so the flag and the arrays stay in step.
   */
  static void clearMemberData() {
    GamePanels.armyLevels2 = null;
    GamePanels.recruitNames2 = null;
    CountryPanel.joinIds = null;
    CountryPanel.memberFlags = null;
    CountryPanel.recruitLevels = null;
    memberDataLoaded = false;
  }

  /**
   * This and the other single-byte senders below each queue a body holding just 0 under their own
   * packet id.
   */
  static void sendCancelNotice() {
    PacketBuffer.addPacket((short) 5183, new byte[]{(byte) 0});
  }

  public static void sendLeaveCountry() {
    PacketBuffer.addPacket((short) 4427, new byte[]{(byte) 0});
  }

  /**
   * Time left until CountryPage.deadlineTime, clamped at zero. A deadline 1500 ms ahead yields
   * 1500, and one 200 ms past yields 0.
   */
  static long getRemainingTime() {
    long remaining = CountryPage.deadlineTime - SceneManager.getTimeMillis();
    return remaining >= 0L ? remaining : 0L;
  }

  static void sendCancelApply() {
    PacketBuffer.addPacket((short) 5199, new byte[]{(byte) 0});
  }

  public static void sendQuitCountry() {
    PacketBuffer.addPacket((short) 5165, new byte[]{(byte) 0});
  }

  /**
   * Starts the two-state load: shows a loading tip, deactivates it, requests livelihood info for
   * the current session and player name, and resets loadState so pollLoad begins waiting on the
   * tip.
   */
  static void loadCountryData() {
    TipDialog.showTipAndActivate(TextLoader.getText(2637, "di_\u8054\u7f51\u6570\u636e\u8f7d\u5165\u4e2d", null));
    TipDialog.setActive(false);
    TipDialog.setActive(false);
    CountryPage.requestLivelihoodInfo(ScriptState.getSessionId(), ScriptState.getPlayerName());
    loadState = 0;
  }

  /**
   * In state 0 it returns 0 while processTip is non-negative, and -1 otherwise. Once the tip
   * reports negative and CountryPage.lastTime is positive, it also shows lastMessage as an
   * illustration and moves to state 1. In state 1 it returns -1 when pollIlluChoice is nonzero and
   * 0 otherwise.
   */
  static int pollLoad() {
    int result = 0;
    if (loadState == 0) {
      if (TipDialog.processTip() >= 0) {
        return result;
      }
      if (CountryPage.lastTime > 0L) {
        loadPageName = lastMessage;
        BattleScreen.showIlluPanel(loadPageName, (short) 2659, null, 0);
        loadState = 1;
      }
    } else if (loadState == 1) {
      if (BattleScreen.pollIlluChoice() != 0) {
        result = -1;
      }
      return result;
    }
    return -1;
  }

  /**
   * Draws whatever pollLoad is waiting on: the tip in state 0, or the illustration panel in state
   * 1.
   */
  static void drawLoad() {
    if (loadState == 0) {
      TipDialog.paint();
    } else if (loadState == 1) {
      BattleScreen.drawIlluPanel();
    }
  }

  private static void resetLoad() {
  }

  /**
   * Rebuilds the "prepare" button group. Everyone gets the city item at top right and return at
   * bottom right. The leader, matched by name against Role.getName, also gets the mana, apply and
   * tool items stacked below. A non-leader gets join or quit at bottom left, depending on
   * hasJoined. With a null leaderName, only city and return are added.
   */
  public static void showPrepareMenu() {
    final String ITEM_CITY = "prepare_city";
    final String ITEM_MANA = "prepare_mana";
    final String ITEM_APPLY = "prepare_apply";
    final String ITEM_TOOL = "prepare_tool";
    final String ITEM_JOIN = "prepare_join";
    final String ITEM_RETURN = "prepare_return";
    final String ITEM_QUIT = "prepare_quit";
    final String[] items = {ITEM_CITY, ITEM_MANA, ITEM_APPLY, ITEM_TOOL, ITEM_JOIN, ITEM_RETURN, ITEM_QUIT};

    CountryScreen.panelHeight = TipDialog.bottomY - 15 - 3 - 150 - 60 - lineHeight;
    CountryPage.panelWidth = TipDialog.panelWidth - 15 - buttonWidth;

    ItemGroups.removeGroup("prepare", true);
    CommandBuffer.addCommandWithText(items[0], 8, 2545, 2545, "\u67e5\u770b", buttonWidth);
    CommandBuffer.addCommandWithText(items[1], 8, 2823, 2823, "\u7ba1\u7406", buttonWidth);
    CommandBuffer.addCommandWithText(items[2], 8, 2898, 2898, "\u5ba1\u6838", buttonWidth);
    CommandBuffer.addCommandWithText(items[3], 8, 2545, 2545, "\u67e5\u770b", buttonWidth);
    CommandBuffer.addCommandWithText(items[4], 8, 3274, 3274, "\u53c2\u4e0e\u5efa\u56fd", wideButtonWidth);
    // Commands are registered for all seven ids before the group exists; the role checks below
    // decide which of them become items.
    CommandBuffer.addCommandWithText(items[6], 8, 3676, 3676, "\u9000\u51fa\u5efa\u56fd", wideButtonWidth);
    CommandBuffer.addCommandWithText(items[5], 8, 2547, 2547, "\u8fd4\u56de", buttonWidth);

    if (ItemGroups.addGroup("prepare") == 0) {
      int left = TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth;
      // Rows are 25 pixels high plus a 1-pixel gap, and the first leader item sits 78 below the
      // city item. If top starts at T, the items land at T, T+78, T+104 and T+130.
      int top = TipDialog.closeButtonY + 5 + 25 + 1;
      ItemGroups.addPositionedItem("prepare", items[0], left, top);
      if (leaderName != null && leaderName.equals(Role.getName())) {
        top += 78;
        ItemGroups.addPositionedItem("prepare", items[1], left, top);
        top += 25 + 1;
        ItemGroups.addPositionedItem("prepare", items[2], left, top);
        top += 25 + 1;
        ItemGroups.addPositionedItem("prepare", items[3], left, top);
      }
      if (leaderName != null && !leaderName.equals(Role.getName())) {
        if (hasJoined) {
          ItemGroups.addPositionedItem("prepare", items[6], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight);
        } else {
          ItemGroups.addPositionedItem("prepare", items[4], TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight);
        }
      }
      ItemGroups.addPositionedItem("prepare", items[5], left, TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight);
    }
    ItemGroups.selectItem("prepare", items[4]);
  }

  /**
   * Handles one frame of input on the prepare menu. It returns 0 when the menu should close (join,
   * return, quit) and -1 otherwise. The city, mana, apply and tool items start requests or
   * sub-panels and may set CountryPage.cityStage, while keeping the menu open.
   */
  public static int handlePrepareClick() {
    final String ITEM_CITY = "prepare_city";
    final String ITEM_MANA = "prepare_mana";
    final String ITEM_APPLY = "prepare_apply";
    final String ITEM_TOOL = "prepare_tool";
    final String ITEM_JOIN = "prepare_join";
    final String ITEM_RETURN = "prepare_return";
    final String ITEM_QUIT = "prepare_quit";
    final String[] items = {ITEM_CITY, ITEM_MANA, ITEM_APPLY, ITEM_TOOL, ITEM_JOIN, ITEM_RETURN, ITEM_QUIT};

    // When system state 0x00040000 is set, the selection moves to the index one below
    // getFreeItemSlot and the counters reset, before the normal selection step runs.
    if (ScriptSystem.hasState(0x00040000)) {
      TipDialog.startPressDelay();
      ItemGroups.setSelectedIndex("prepare", ItemGroups.getFreeItemSlot("prepare") - 1);
      ScriptSystem.resetCounters();
    }
    String retStr = ItemGroups.moveSelection("prepare", 3);
    if (retStr.endsWith("2")) {
      retStr = retStr.substring(0, retStr.length() - 1);
      if (retStr.equals(items[0])) {
        final long myCityId = prepareCityId;
        // An owner state of 0 enters the city directly, while 1 requests the city first. A city
        // that is not in CityTable, or a player who has not joined, takes the request path with
        // hover row 1 (the reply opens the city detail) and cityStage 5. Any other owner state
        // does nothing.
        if (hasJoined) {
          if (CityTable.findIndexById(myCityId) >= 0) {
            int ownerState = CityTable.getOwnerState(myCityId);
            if (ownerState == 0) {
              CityPanel.setCurrentFief(myCityId);
              CityPanel.reloadPanel();
              SceneManager.setScene(10);
            } else if (ownerState == 1) {
              CityPanel.requestCityInfo(0, myCityId, null);
              CityPanel.setHoverRow(0);
              TipDialog.showTipAndActivate(TextLoader.getText(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
            }
          } else {
            CityPanel.requestCityInfo(1, myCityId, null);
            CityPanel.setHoverRow(1);
            CountryPage.cityStage = 5;
            TipDialog.showTipAndActivate(TextLoader.getText(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
          }
        } else {
          CityPanel.requestCityInfo(1, myCityId, null);
          CityPanel.setHoverRow(1);
          CountryPage.cityStage = 5;
          TipDialog.showTipAndActivate(TextLoader.getText(188, "di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", null));
        }
      } else if (retStr.equals(items[1])) {
        // Mana and apply both set cityBusy and cityStage 1 before opening the member view. Mana
        // opens view 0 after requesting the role list for prepareCountryId, and apply opens view 1
        // after requesting the join list.
        GameLogic.cityBusy = true;
        CountryPage.requestCountryCreateRoleList(prepareCountryId, null, 1);
        CountryPage.cityStage = 1;
        GameLogic.cityOption = 0;
        CountryPage.showPrepareMember(0);
      } else if (retStr.equals(items[2])) {
        CountryPage.sendJoinListRequest(1);
        GameLogic.cityBusy = true;
        CountryPage.cityStage = 1;
        CountryPage.showPrepareMember(1);
      } else if (retStr.equals(items[3])) {
        CountryPage.cityStage = 3;
        GameLogic.initToolPanel();
      } else if (retStr.equals(items[4])) {
        // Joining sends the choose-country request for prepareCountryId. Quitting below sends the
        // cancel-apply packet 5199 instead.
        sendChooseCountry(prepareCountryId);
        TipDialog.showTipAndActivate(TextLoader.getText(523, "di_\u63d0\u793a\u53c2\u4e0e\u5efa\u56fd", null));
        return 0;
      } else if (retStr.equals(items[5])) {
        // Return removes the group before closing.
        ItemGroups.removeGroup("prepare", true);
        return 0;
      } else if (retStr.equals(items[6])) {
        sendCancelApply();
        TipDialog.showTipAndActivate(TextLoader.getText(524, "di_\u63d0\u793a\u9000\u51fa\u5efa\u56fd", null));
        return 0;
      }
    }
    return -1;
  }

}
