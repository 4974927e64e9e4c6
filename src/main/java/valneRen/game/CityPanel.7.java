package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.CityTable;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

// Part of the CityPanel class: its collection, info, contest, menu and support-list screens,
// with their layout, drawing and input handling.
public class CityPanel {
   static short[] cityBounds;
   static short[] listBounds;
   static int infoOpen;
   static int mainState;
   public static byte cityMode;
   static int dialogStep;
   static short[] cityY;
   static short[] cityWidth;
   static short[] levelOneRect;
   static short[] cityHeight;
   static short[] cityLevels;
   static int cityCount;
   static int focusLevel;
   static int cityRank;
   static byte joinState;
   static long elapsedTime;
   static final String announceKey = "announce";
   static String announceText;
   static byte announceState;
   static byte announceY;
   static long cityId2;
   static byte cityIndex;
   static String cityName;
   static String cityName2;
   static byte cityStatus;
   static int enterTimer;
   static final int STATE_CONFIRM = 2;
   static boolean dualColumn;
   static short[] panelRect;
   static int[] popupRect;
   static int[] cancelRect;
   static int battleInfoCount;
   static int rowHeight;
   static int selectedIndex;
   static int focusMode;
   static int hoverIndex2;
   static int joinFlag;
   static int[] acceptButtonRect;
   static int selectedButton;
   static boolean isEmptyTime;
   static int collectState;
   static int collectCount;
   static int collectMax;
   static long copperGot;
   static long copperNeed;
   static long foodGot;
   static long foodNeed;
   static int[] buttonsAlt;
   static int[] buttonsRepair;
   static int[] listBounds3;
   static int listStatus;
   static String listTitle;
   static int myMemberIndex;
   static int[] deployListRect;
   static int[] rankButtonsAlt;
   static byte nextState2;
   public static byte joinMode;
   static int pendingState;
   static long durationMillis;
   static short eventParam;
   static byte cityMode2;
   static byte[] dataType;
   static String[][] cityLists;
   static String[] cityNames2;
   static long lastTick;
   static String announcement;
   static int screenWidth = ScriptUtil.getScreenWidth();
   static int screenHeight = ScriptUtil.getScreenHeight();
   static int margin = screenWidth * 5 / 240;
   static int lineHeight3 = Painter.getButtonHeight(8);
   static int labelH = margin * 2 + 60;
   public static boolean busy3 = false;
   static String REPAIR_WALL_KEY = "repairwall";
   static int headerHeight = ScriptGraphics.getLineHeight() + 10;
   static boolean[] loadedFlags = new boolean[]{false, false, false, false, false, false};
   static String emptyText = "";
   static String infoPanelKey = "Infopanel_Common ";
   static String introText = TextLoader.getText(267, "di_说明城主竞选", (String[][])null);
   static final short[][] buttonImages = new short[][]{{2217, 2216}, {2219, 2218}};
   static boolean inCityList = false;
   static boolean alertShown = false;

   static void drawStatusPanel() {
      Palette.setTitle((short)2672);
      String head;
      String body;
      // A city whose level name equals the capital label cannot be collected from; this check wins
      // over the alert and all collect states.
      if (CityTable.getLevelName((int)cityIndex).equals(TextLoader.getText(251, "di_都城", (String[][])null))) {
         head = TextLoader.getText(252, "di_提示不能征收", (String[][])null);
         body = "";
      } else if (alertShown) {
         head = TextLoader.getText(259, "di_提示门户城池", (String[][])null);
         body = "";
      } else {
         // A zero copper requirement means the collect data has not arrived yet, so the panel
         // shows a "requesting" text instead of totals.
         if (copperNeed == 0L) {
            isEmptyTime = true;
         } else {
            isEmptyTime = false;
         }

         String prefix;
         if (isEmptyTime) {
            head = TextLoader.getText(219, "di_请求中", (String[][])null);
            body = "";
         } else if (collectState == 1) {
            prefix = TextLoader.getText(260, "di_资源累积", (String[][])null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][])null) + ": " + copperGot + "/" + copperNeed + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][])null) + ": " + foodGot + "/" + foodNeed + "\n";
            body = prefix + TextLoader.getText(261, "di_不能征收", (String[][])null);
            head = "";
         } else if (collectState == 2) {
            body = TextLoader.getText(262, "re_征收已满", new String[][]{{"数量", "" + collectMax}});
            head = "";
         } else if (collectState == 3) {
            prefix = TextLoader.getText(260, "di_资源累积", (String[][])null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][])null) + ": " + copperGot + "/" + copperNeed + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][])null) + ": " + foodGot + "/" + foodNeed + "\n";
            body = prefix + TextLoader.getText(263, "di_没有资源", (String[][])null);
            head = "";
         } else if (collectState == 0) {
            body = TextLoader.getText(260, "di_资源累积", (String[][])null) + "\n" + TextLoader.getText(1919, "di_标题铜钱", (String[][])null) + ": " + copperGot + "/" + copperNeed + "\n" + TextLoader.getText(1918, "di_标题粮食", (String[][])null) + ": " + foodGot + "/" + foodNeed + "\n" + TextLoader.getText(264, "di_征收次数", (String[][])null) + ":" + collectCount + "/" + collectMax + "\n" + TextLoader.getText(265, "di_是否征收", (String[][])null);
            head = "";
         } else {
            head = "";
            body = "";
         }
      }

      int left = Painter.panelX + 5;
      int top = Painter.panelY + 10;
      int bodyTop = ScriptResourceApi.getImageHeight(2933, 0) + top;
      // Body height runs from just under the title image down to one text line plus 22 pixels
      // above the panel bottom, leaving room for the button row.
      int bodyHeight = Painter.panelY + Painter.panelHeight - 2 - ScriptGraphics.getLineHeight() - 20 - bodyTop;
      Painter.drawFrame(5, left, bodyTop, ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2, bodyHeight);
      Painter.drawText(head + body, left + 5, bodyTop + 5, left + 5, bodyTop + 5, ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2 - 10, bodyHeight - 15, Palette.textColors[0], 0);
      Painter.drawButton(acceptButtonRect[0], acceptButtonRect[1], 8, acceptButtonRect[2], 2547, selectedButton == 0);
      // The collect button is offered only when data is loaded, collection is allowed (state 0)
      // and no alert is shown, so it matches the confirmation text.
      if (!isEmptyTime && collectState == 0 && !alertShown) {
         Painter.drawButton(buttonsAlt[0], buttonsAlt[1], 8, buttonsAlt[2], 2570, selectedButton == 1);
      }

      Painter.drawButton(buttonsRepair[0], buttonsRepair[1], 8, buttonsRepair[2], 2659, selectedButton == 2);
   }

   static void initCollectButtons() {
      int buttonWidth = margin * 2 + 40;
      int buttonHeight = Painter.getButtonHeight(8);
      // The accept button sits at the right edge, raised by one eighth of the panel height above
      // the bottom margin.
      acceptButtonRect = new int[]{Painter.panelX + Painter.panelWidth - buttonWidth - 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight - Painter.panelHeight / 4 / 2, buttonWidth, buttonHeight};
      selectedButton = 0;
      // The collect request is sent on every layout init, and the panel then shows "requesting"
      // until copperNeed becomes non-zero.
      requestCityCountryCollect(cityId2, cityName);
      Palette.needsRefresh = true;
   }

   static int pollCollectInput() {
      int result = 0;
      int step = 1;
      int touchState = Painter.getTouchState();
      // Touch state 0 is the only state in which hit tests and key reads run; touch state 2 is
      // handled only by the closing return expression.
      if (touchState == 0) {
         if (ScriptSystem.applyFlagsInverted(1, acceptButtonRect[0], acceptButtonRect[1], acceptButtonRect[2], acceptButtonRect[3])) {
            selectedButton = 0;
            Painter.clearTouch();
            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(1)) {
            // Left and right both toggle between buttons 0 and 1 only; button 2 is drawn by
            // drawStatusPanel but never reachable by keys here.
            if (selectedButton == 1) {
               selectedButton = 0;
            } else if (selectedButton == 0) {
               selectedButton = 1;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(2)) {
            if (selectedButton == 1) {
               selectedButton = 0;
            } else if (selectedButton == 0) {
               selectedButton = 1;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(65536)) {
            ScriptSystem.resetCounters();
         } else {
            step = 0;
         }
      } else {
         step = 0;
      }

      // Returns -1 (stay open) unless the action key was pressed or a touch was released while the
      // accept button (index 0) is selected; only then does it return 0. Pressing action with the
      // collect button (index 1) selected also yields -1, so that choice is never confirmed here.
      return step == 0 && touchState != 2 || selectedButton != 0 ? -1 : result;
   }

   static void drawRequestPanel() {
      if (copperNeed == 0L) {
         RoleManager.setTitleText(TextLoader.getText(266, "di_联网征收中", (String[][])null));
      } else {
         RoleManager.setTitleId((short)3319);
      }

      if (copperNeed == 0L) {
         isEmptyTime = true;
      } else {
         isEmptyTime = false;
      }

      // A null emptyText falls back to the "unknown" label so drawText never receives null once
      // data is loaded.
      String text = isEmptyTime ? TextLoader.getText(219, "di_请求中", (String[][])null) : (emptyText == null ? TextLoader.getText(185, "di_未知", (String[][])null) : emptyText);
      int left = Painter.panelX + 5;
      // The frame starts below the title image plus half of (a quarter of the panel height plus a
      // large button height), which centres it above the bottom button.
      int top = Painter.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + (Painter.panelHeight / 4 + Painter.getButtonHeight(9)) / 2;
      Painter.drawFrame(5, left, top, ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2, Painter.panelHeight * 3 / 4 - Painter.getButtonHeight(9) - lineHeight3 - 8);
      Painter.drawText(text, left + 5, top + 5, left + 5, top + 5, ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2 - 10, Painter.panelHeight * 3 / 4 - Painter.getButtonHeight(9) - lineHeight3 - 8, Palette.textColors[0], 0);
      Painter.drawButton(acceptButtonRect[0], acceptButtonRect[1], 8, acceptButtonRect[2], 2547, selectedButton == 0);
   }

   static int pollRepairPanel() {
      int active = 1;
      int result = 0;
      int touchState = Painter.getTouchState();
      if (touchState == 0) {
         // The accept button or key state 262144 both pick the single button; there is nothing
         // else to select on this panel.
         if (ScriptSystem.applyFlagsInverted(1, listBounds3[0], listBounds3[1], listBounds3[2], listBounds3[3]) || ScriptSystem.hasState(262144)) {
            listStatus = 0;
            Painter.clearTouch();
            ScriptSystem.resetCounters();
         }

         if (!ScriptSystem.hasState(65536)) {
            active = 0;
         }

         PanelManager.handlePanelInput(infoPanelKey, 3);
      } else {
         active = 0;
      }

      // On confirm, the early returns of 0 close the panel only when the role has city entries or
      // the city list is showing; with a city detail open it switches that detail to state 20 and
      // stays open (-1).
      if (active != 0 || touchState == 2) {
         ScriptSystem.resetCounters();
         if (listStatus == 0) {
            if (RoleManager.hasCityEntries) {
               return result;
            }

            if (RoleManager.cityDetailOpen) {
               RoleManager.cityDetailState = 20;
            } else {
               if (inCityList) {
                  return result;
               }

               // Falling through here resets enterTimer and still returns -1.
               enterTimer = 0;
            }
         }
      }

      return -1;
   }

   static void drawRepairPanel() {
      int buttonHeight = Painter.getButtonHeight(8);
      if (inCityList) {
         Palette.setTitle((short)3284);
      } else {
         Palette.setTitle((short)2659);
      }

      int left = Painter.panelX + 5;
      int top = Painter.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int height = Painter.panelY + Painter.panelHeight - 2 - buttonHeight - 20 - top;
      // Index 5 of the panel rect is used as the vertical scroll offset; the text is shifted up by
      // it but clipped to the unscrolled frame top.
      short scrollY = PanelManager.getPanelRect(infoPanelKey)[5];
      Painter.drawFrame(5, left, top, ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2, height);
      Painter.drawText(listTitle, left + 5, top + 5 - scrollY, left + 5, top + 5, ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2 - 15, height - 15, Palette.textColors[0], 0);
      PanelManager.showPanel(infoPanelKey, ScriptUtil.getScreenWidth() + left - 10 - Painter.panelX * 2 - 8, top + 2, height - 4);
      Painter.drawButton(listBounds3[0], listBounds3[1], 8, listBounds3[2], 2547, listStatus == 0);
   }

   static void initContestLayout() {
      int buttonWidth = margin * 2 + 40;
      int altWidth = margin * 2 + 80;
      int buttonHeight = Painter.getButtonHeight(8);
      int left = Painter.panelX + 5;
      int top = Painter.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int height = Painter.panelY + Painter.panelHeight - 2 - ScriptGraphics.getLineHeight() - 20 - top;
      acceptButtonRect = new int[]{Painter.panelX + Painter.panelWidth - buttonWidth - 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      // The middle button is centred between the right edge of the left (wider) button and the
      // left edge of a button-width slot left of the accept button.
      deployListRect = new int[]{(Painter.panelX + 5 + altWidth + Painter.panelX + Painter.panelWidth - buttonWidth - 10 - buttonWidth) / 2, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      rankButtonsAlt = new int[]{Painter.panelX + 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, altWidth, buttonHeight};
      selectedButton = 0;
      Palette.needsRefresh = true;
      announceState = 0;
   }

   static int pollContestInput() {
      int defaultResult = 4;
      int flag;
      int touchState = Painter.getTouchState();
      if (touchState == 0) {
         if (ScriptSystem.applyFlagsInverted(1, acceptButtonRect[0], acceptButtonRect[1], acceptButtonRect[2], acceptButtonRect[3]) || ScriptSystem.hasState(262144)) {
            selectedButton = 0;
            Painter.clearTouch();
            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.applyFlagsInverted(1, deployListRect[0], deployListRect[1], deployListRect[2], deployListRect[3])) {
            selectedButton = 1;
            Painter.clearTouch();
            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.applyFlagsInverted(1, rankButtonsAlt[0], rankButtonsAlt[1], rankButtonsAlt[2], rankButtonsAlt[3]) || ScriptSystem.hasState(131072)) {
            selectedButton = 2;
            Painter.clearTouch();
            ScriptSystem.resetCounters();
         }

         // Keys 8 and 2 cycle the selection 0 -> 2 -> 1 -> 0, and keys 4 and 1 cycle it the other
         // way, matching the on-screen order left (2), middle (1), right (0).
         if (ScriptSystem.hasState(8) || ScriptSystem.hasState(2)) {
            if (selectedButton == 1) {
               selectedButton = 0;
            } else if (selectedButton == 0) {
               selectedButton = 2;
            } else if (selectedButton == 2) {
               selectedButton = 1;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(4) || ScriptSystem.hasState(1)) {
            if (selectedButton == 1) {
               selectedButton = 2;
            } else if (selectedButton == 0) {
               selectedButton = 1;
            } else if (selectedButton == 2) {
               selectedButton = 0;
            }

            ScriptSystem.resetCounters();
         }

         if (ScriptSystem.hasState(65536)) {
            flag = 1;
            ScriptSystem.resetCounters();
         } else {
            flag = 0;
         }
      } else {
         flag = 0;
      }

      // Confirm returns 4 for accept and 5 for the middle button; the rank button picks a focus
      // window from dataType[0] and returns its index (0, 1 or 2).
      if (flag != 0 || touchState == 2) {
         if (selectedButton == 0) {
            return defaultResult;
         }

         if (selectedButton == 1) {
            return 5;
         }

         if (selectedButton == 2) {
            if (dataType[0] == 0) {
               // Only type 0 uses the two-column layout, and types 0 and 1 mark the panel busy
               // until their data arrives.
               dualColumn = true;
               setFocusWindow(0);
               busy3 = true;
               return 0;
            }

            if (dataType[0] == 1) {
               setFocusWindow(1);
               busy3 = true;
               dualColumn = false;
               return 1;
            }

            if (getFocusIndex() == 2 || dataType[0] == 2) {
               setFocusWindow(2);
               dualColumn = false;
               return 2;
            }
         }
      }

      // When the sign-up time has run out, roles and owner info are requested once; busy3 guards
      // against repeated requests on each poll.
      if (getRemainingTime() == 0L && !busy3) {
         requestCampaignRoles(cityId2, cityName);
         requestCityOwnerCampaignInfo(cityId2, cityName);
         busy3 = true;
      }

      if (busy3) {
         Painter.drawLoading();
      }

      return -1;
   }

   static void drawContestPanel() {
      Palette.setTitle((short)3283);
      String head;
      String body;
      // A non-positive duration is treated as "no data yet", so the panel shows a request message
      // instead of the owner and deadline.
      if (durationMillis <= 0L) {
         isEmptyTime = true;
      } else {
         isEmptyTime = false;
      }

      if (isEmptyTime) {
         head = TextLoader.getText(53, "di_联网数据请求", (String[][])null);
         body = "";
      } else {
         // cityMode2 1 names a player owner from cityName2; otherwise the currently selected
         // country name is shown.
         head = TextLoader.getText(268, "di_当前城主", (String[][])null) + (cityMode2 == 1 ? cityName2 : BattleLauncher.countryNames[BattleLauncher.countryIndex]);
         // Remaining time is in milliseconds and divided by 1000 before formatting, e.g. 90000 ms
         // formats as 90 seconds.
         body = TextLoader.getText(269, "di_报名截止", (String[][])null) + Painter.formatTime(getRemainingTime() / 1000L) + "\n" + TextLoader.getText(270, "di_竞选人数", (String[][])null) + (int)eventParam + "\n";
      }

      String intro = introText;
      int left = Painter.panelX + 5;
      int top = Painter.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
      int height = Painter.panelY + Painter.panelHeight - 2 - ScriptGraphics.getLineHeight() - 20 - top;
      Painter.drawFrame(5, left, top, ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2, height);
      Painter.drawText(head, left + 5, top + 5, left + 5, top + 5, ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2 - 15, height - 15, 8321219, 0);
      Painter.drawText(body, left + 5, ScriptGraphics.getLineHeight() + (top + 5), left + 5, ScriptGraphics.getLineHeight() + (top + 5), ScriptUtil.getScreenWidth() - 10 - Painter.panelX * 2 - 10, ScriptUtil.getScreenHeight() / 2 - 15, Palette.textColors[0], 0);
      Painter.drawButton(acceptButtonRect[0], acceptButtonRect[1], 8, acceptButtonRect[2], 2547, selectedButton == 0);
      Painter.drawButton(deployListRect[0], deployListRect[1], 8, deployListRect[2], 2659, selectedButton == 1);
      Painter.drawButton(rankButtonsAlt[0], rankButtonsAlt[1], 8, rankButtonsAlt[2], 2673, selectedButton == 2);
   }

   static void initMenuLayout() {
      int b1 = ScriptResourceApi.getImageHeight(1876, 0);
      // The height equals the screen height, so the vertical offset computed below is always 0.
      int screenH = screenHeight;
      int width = screenWidth - 20;
      // The width is the screen width minus 20, but never below 240, so on narrow screens the
      // bounds can start left of x 0.
      if (width < 240) {
         width = 240;
      }

      cityBounds = new short[]{(short)((screenWidth - width) / 2), (short)((screenHeight - screenH) / 2), (short)width, (short)screenH};
      panelRect = new short[]{(short)Painter.panelX, (short)Painter.contentY, (short)Painter.panelWidth, (short)Painter.contentHeight};
      listBounds = new short[]{(short)(panelRect[0] + 5), (short)(panelRect[1] + b1 + 5), (short)(panelRect[2] - 10), (short)(panelRect[3] - b1 - 10)};
      // The tab is removed before being added again so repeated layout calls do not stack
      // duplicate "compmenu" tabs.
      TabBar.removeTab("compmenu");
      TabBar.addTab("compmenu", panelRect);

      for(int idx = 0; idx < buttonImages.length; ++idx) {
         TabBar.addItem("compmenu", buttonImages[idx], null);
      }

      infoOpen = 0;
      // mainState -1 matches no tab, so the first poll treats the current tab as newly selected
      // and builds its list.
      mainState = -1;
   }

   static int pollMenu() {
      int touchState = Painter.getTouchState();
      int flag;
      if (touchState == 0) {
         TabBar.handleInput("compmenu", 3);
         int selected = TabBar.getSelectedIndex("compmenu");
         if (ScriptSystem.hasState(65536)) {
            flag = 1;
            ScriptSystem.resetCounters();
         } else {
            flag = 0;
         }

         // Input goes to the open list only while the tab stays the same; a tab change rebuilds
         // the matching list instead.
         if (selected == mainState) {
            int infoResult = mainState == 1 ? pollSupportList() : (mainState == 0 ? updateOtherListInput() : -1);
            if (infoResult == 0) {
               infoOpen = 0;
            }
         } else {
            mainState = selected;
            if (mainState == 1) {
               openSupportList();
            } else if (mainState == 0) {
               initPopupLayout(battleInfoCount);
            }
         }
      } else {
         flag = 0;
      }

      if (touchState == 2 || flag != 0) {
         // Confirm acts only when the inner list has not reported closing (infoOpen 0).
         if (infoOpen == 0) {
            if (mainState == 1) {
               handleLeaveContest();
            } else if (mainState == 0) {
               handleJoinContest();
            }
         }
      }

      if (busy3) {
         Painter.drawLoading();
      }

      return -1;
   }

   static void handleLeaveContest() {
      // focusMode 2 is the close button, 1 is the quit-campaign button and 0 is a list row.
      if (focusMode == 2) {
         nextState2 = 0;
      } else if (focusMode == 1) {
         Painter.showRequest(TextLoader.getText(271, "di_联网退出竞选", (String[][])null));
         sendOwnerCampaign(cityId2, cityName, 0L, (String)null, 2);
      } else if (focusMode == 0) {
         setFooterIndex(4);
         LayoutConsts.setMode(0);
         // The lord info request uses the hovered row of the first city list, so hoverIndex2 must
         // be a valid row there.
         LayoutConsts.requestLordInfo(-1L, cityLists[0][hoverIndex2]);
         Painter.showRequest(TextLoader.getText(2144, "di_请求君信息", (String[][])null));
         nextState2 = 65;
      }
   }

   static void handleJoinContest() {
      if (joinFlag == 1) {
         nextState2 = 0;
      } else if (joinFlag == 0 && !busy3) {
         // myMemberIndex is 0 only when the hovered name both starts and ends the role name; any
         // other match or mismatch gives 1.
         if (Role.getName().startsWith(cityNames2[hoverIndex2])) {
            if (Role.getName().endsWith(cityNames2[hoverIndex2])) {
               myMemberIndex = 0;
            } else {
               myMemberIndex = 1;
            }
         } else {
            myMemberIndex = 1;
         }

         // busy3 is set before the request so a repeated confirm does nothing until the reply
         // clears it.
         busy3 = true;
         joinMode = 2;
         setGarriIndex(0);
         setExitCode(0);
         sendOwnerCampaignInfoReq(cityId2, cityName, 0L, cityNames2[hoverIndex2]);
      }
   }

   static void drawMenu() {
      Painter.drawFrame(6, Painter.panelX, Painter.panelY + ScriptGraphics.getLineHeight(), Painter.panelWidth, ScriptResourceApi.getImageHeight(2213, 0) * 2);
      Painter.drawButton(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 3284, false);
      TabBar.render("compmenu");
      if (mainState == 1) {
         renderSupportPanel();
      } else if (mainState == 0) {
         drawRivalList();
      }

   }

   static void openSupportList() {
      int buttonWidth = margin * 2 + 40;
      int buttonHeight = Painter.getButtonHeight(8);
      popupRect = new int[]{Painter.panelX + Painter.panelWidth - buttonWidth - 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      cancelRect = new int[]{Painter.panelX + 5, Painter.panelY + Painter.panelHeight - 2 - buttonHeight, buttonWidth, buttonHeight};
      fillSupportList();
      selectedIndex = 0;
      focusMode = 2;
   }

   static void fillSupportList() {
      // The row count comes from pendingState; rows are added only when addList returns 0.
      int savedState = pendingState;
      int buttonHeight = Painter.getButtonHeight(8);
      ListManager.removeList("MySupport");
      // Each row is three text lines tall, but never under 60 pixels.
      rowHeight = ScriptGraphics.getLineHeight() * 3;
      if (rowHeight < 60) {
         rowHeight = 60;
      }

      if (ListManager.addList("MySupport", new short[]{(short)(Painter.panelX + 5), (short)(Painter.contentY + 25 + 5), (short)(Painter.panelWidth - 15), (short)(Painter.contentHeight - 15 - buttonHeight - 20)}) == 0) {
         for(int row = 0; row < savedState; ++row) {
            ListManager.appendItem("MySupport", rowHeight);
         }
      }

      ListManager.setCursor("MySupport", 0);
   }

   static int pollSupportList() {
      int defaultStep = 3;
      hoverIndex2 = ListManager.getCursor("MySupport");
      if (!ScriptSystem.applyFlagsInverted(1, popupRect[0], popupRect[1], popupRect[2], popupRect[3]) && !ScriptSystem.hasState(262144)) {
         if (ScriptSystem.applyFlagsInverted(1, cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])) {
            focusMode = 1;
            Painter.clearTouch();
            ScriptSystem.resetCounters();
         } else {
            if (focusMode != 0) {
               if (ScriptSystem.hasState(1)) {
                  // With an empty list, up and down only swap between the two buttons (1 and 2),
                  // since there is no row to focus.
                  if (ListManager.getItemCount("MySupport") == 0) {
                     if (focusMode == 1) {
                        focusMode = 2;
                     } else if (focusMode == 2) {
                        focusMode = 1;
                     }
                  } else if (focusMode == 1) {
                     focusMode = 0;
                  } else if (focusMode == 2) {
                     focusMode = 1;
                  }

                  ScriptSystem.resetCounters();
               } else if (ScriptSystem.hasState(65536)) {
                  ScriptSystem.resetCounters();
               } else if (ScriptSystem.hasState(2)) {
                  if (ListManager.getItemCount("MySupport") == 0) {
                     if (focusMode == 1) {
                        focusMode = 2;
                     } else if (focusMode == 2) {
                        focusMode = 1;
                     }
                  } else if (focusMode == 2) {
                     focusMode = 0;
                  } else if (focusMode == 1) {
                     focusMode = 2;
                  }

                  ScriptSystem.resetCounters();
               }
            }

            selectedIndex = ListManager.updateInput("MySupport", focusMode != 0 ? 2 : defaultStep);
            if (ListManager.getItemCount("MySupport") != 0) {
               // updateInput encodes events in its return value: 10000 or more is a row pick (row
               // + 10000), the item count means moving past the last row, -1 means moving above
               // the first, and -100 or less is a row (-row - 100); each moves focus to match.
               if (selectedIndex >= 10000) {
                  selectedIndex -= 10000;
                  focusMode = 0;
               } else if (selectedIndex == ListManager.getItemCount("MySupport")) {
                  selectedIndex = ListManager.getItemCount("MySupport") - 1;
                  if (selectedIndex == ListManager.getItemCount("MySupport") - 1) {
                     focusMode = 1;
                  }
               } else if (selectedIndex == -1) {
                  // Leaving the top of the list sets the index to 1, not 0, while focus moves to
                  // the close button.
                  selectedIndex = 1;
                  focusMode = 2;
               } else if (selectedIndex <= -100) {
                  selectedIndex = -selectedIndex - 100;
                  focusMode = 0;
               }
            }
         }
      } else {
         // The close button or key state 262144 only move focus to the close button; the close
         // itself is left to the menu's confirm handling.
         focusMode = 2;
         Painter.clearTouch();
         ScriptSystem.resetCounters();
      }

      return -1;
   }
}
