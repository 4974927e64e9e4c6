/*
 * Runs the escort listing window. open() clears every buffer and asks the server for page 1 of tab
 * 0, and the parse methods fill buffers from the replies. updateState and draw are then called
 * each frame to drive and paint the window. Each network request zeroes a reply stamp, and the
 * matching parse method sets that stamp to the receive time, so the per-frame state machines spot
 * a reply by polling for a positive stamp. List replies land in the camp* arrays, and
 * applyEscortCache copies them into the displayed escort* arrays once per reply. The main window
 * steps through phases 0 to 8, with nested state machines for the own-escort list, the paid
 * refresh, the token refill and the expedition dialog.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.PageDataStore;
import valneRen.data.ScriptData;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class EscortPanel {
   /**
    * Start and end of the participation window, taken from windowRange. Drawing and
    * updateEscortFlow compare the scene clock against it to choose countdowns and to enable the
    * button at escortButtonA.
    */
   private static long[] escortWindow;
   /**
    * Shown as guardCount/guardLimit beside escortButtonA. When it is zero or below, tapping a row
    * or that button opens the refill prompt instead. It is set from list replies through
    * applyEscortCache and from refill replies in parseEscortTypeList.
    */
   private static int guardCount;
   private static int guardLimit;
   /**
    * Gold amount quoted by showGoldInsufficient in the refill prompt.
    */
   private static int goldPrice;
   /**
    * For each tab, the page number the server last returned. Page requests step from it, and the
    * pager shows it over escortSteps.
    */
   private static int[] escortLevels;
   /**
    * For each tab, the page count. The pager is drawn and accepts presses only while this is above
    * zero.
    */
   private static int[] escortSteps;
   /**
    * For each tab, the escort ids of the shown page, filled from the ids read in loadEscortData. A
    * null slot marks a tab that has not been loaded, and selecting that tab requests its first
    * page.
    */
   private static long[][] escortTimes;
   private static short[][] escortIcons;
   private static String[][] escortNames;
   /**
    * For each tab and row, the image drawn at the left of the row.
    */
   private static short[][] escortSides;
   /**
    * escortPosA and escortPosB hold, for each tab and row, the two ints that openEscortDialog
    * receives as its value and cost arguments.
    */
   private static int[][] escortPosA;
   private static int[][] escortPosB;
   /**
    * Owner id for each row. A match with Role.getId() draws the owner line in a highlight colour.
    */
   private static long[][] escortOwners;
   private static String[][] escortOwnerNames;
   /**
    * Text drawn in brackets before the owner name. Comparing it with ScriptState.getPlayerName()
    * picks the row's action label and the dialog mode.
    */
   private static String[][] escortOwnerSides;
   private static long[][] escortStartTimes;
   private static long[][] escortArriveTimes;
   /**
    * End time for each row. A row without a battle whose end time is more than a second in the
    * past triggers a page reload.
    */
   private static long[][] escortEndTimes;
   /**
    * Battle id for each row. Zero or more means the escort is in a battle, and tapping the row
    * enters it; a negative value means no battle.
    */
   private static long[][] escortRespawnTimes;
   /**
    * escortDefense and escortAttack are the two stat lines drawn on rows that are not in battle.
    */
   private static short[][] escortDefense;
   private static short[][] escortAttack;
   /**
    * Bounds of the type filter popup, set by layoutOptionPanel. A tap outside these bounds closes
    * the popup.
    */
   private static short[] typeOptionRect;
   private static short[][] spareTable;
   private static final String TYPE_LIST_KEY = "escortTypeOption";
   /**
    * 0 while waiting for the first list reply after open(); 1 once the window is laid out and
    * running.
    */
   private static int state;
   /**
    * 1 when the reply's range strictly contained the scene clock at parse time, otherwise 0. It is
    * published into inWindowFlag.
    */
   private static int inWindow;
   /**
    * Daily windows as start/end pairs. They are shown as a schedule while the window has not
    * opened and the current tab has no rows.
    */
   private static long[][] windowTimes;
   private static long[] windowRange;
   /**
    * guardCountA, guardLimitA and goldPriceA hold the token count, limit and refill price from the
    * latest list reply until applyEscortCache publishes them.
    */
   private static int guardCountA;
   private static int guardLimitA;
   private static int goldPriceA;
   private static final int OPT_NONE = 0;
   private static final int OPT_ONE = 1;
   /**
    * The camp* arrays receive each list reply in two slots indexed by the reply's tab byte. They
    * are allocated on first use and nulled by clearCampData. Their outer arrays are shared by
    * reference with the escort* fields once applyEscortCache runs.
    */
   private static int[] campLevels;
   private static int[] campSteps;
   private static long[][] campEscortTimes;
   private static short[][] campIcons;
   private static String[][] campNames;
   private static short[][] campSides;
   private static int[][] campPosA;
   private static int[][] campPosB;
   private static long[][] campOwners;
   private static String[][] campOwnerNames;
   private static String[][] campOwnerSides;
   private static long[][] campStartTimes;
   private static long[][] campArriveTimes;
   private static long[][] campEndTimes;
   private static long[][] campRespawnTimes;
   private static short[][] campDefense;
   private static short[][] campAttack;
   /**
    * Type filter ids read with each list reply, with typeNames holding the matching labels. The
    * popup adds one leading row for all types.
    */
   private static short[] typeIds;
   /**
    * The filter passed to layoutOptionPanel when the popup opens.
    */
   private static int selectedIndex;
   /**
    * 0 idle, 1 expedition dialog open for a row, 2 refresh flow in progress.
    */
   private static int myListState;
   private static short[] myListRect;
   private static short[] refreshRect;
   private static short[] refreshButtonRect;
   private static short[] typeRect;
   private static final String MY_ESCORT_LIST_KEY = "myEscortList";
   /**
    * The detailTime recorded at the last copy into the own list. 0 means the list was never
    * loaded, and a later detailTime above this value marks a fresh reply.
    */
   private static long myEscortDeadline;
   /**
    * Gold cost quoted when a refresh is asked for before refreshTime.
    */
   private static int goldNeeded;
   /**
    * Time after which a refresh is sent without a gold confirmation. The own list header counts
    * down to it.
    */
   private static long refreshTime;
   private static long[] myEscortTimes;
   private static short[] myEscortSides;
   private static String[] myEscortNames;
   private static short[] myEscortIcons;
   private static int[] myEscortValues;
   private static int[] myEscortCosts;
   /**
    * Read when the button at typeRect is pressed in the own list. openMyEscortList sets it to
    * false.
    */
   private static boolean hasGold;
   /**
    * Step of waitForDialog: 0 expedition dialog, 1 waiting for the lock reply, 2 showing its
    * message.
    */
   private static int assignState;
   private static long targetEscortId;
   /**
    * Step of updateRefreshDialog: 0 gold confirmation, 1 waiting for the reply, 2 shortfall
    * notice, 3 showing the reply message.
    */
   private static int refreshState;
   /**
    * Step of updateAssignRequest: 0 refill confirmation, 1 waiting for the reply, 2 showing the
    * reply message.
    */
   private static int goldState;
   private static long escortStartClock;
   /**
    * Zeroed when a list request goes out and set to the receive time by loadEscortData.
    * getEscortStatus reads a positive value as arrival, and applyEscortCache uses it to publish
    * each reply only once.
    */
   private static long requestTime;
   /**
    * Route id/value pairs from each list reply, handed to ExpeditionPage when the dialog opens.
    */
   private static short[] routeIds;
   private static int[] routeValues;
   private static final int OPT_ZERO = 0;
   private static String[] typeNames;
   private static long fetchClock;
   /**
    * Reply stamp for own-list requests, zeroed by sendMyEscortListRequest and set by
    * parseMyEscortList.
    */
   private static long refreshClock;
   private static int refreshResult;
   private static String refreshMessage;
   /**
    * Receive time of the latest own-list data, set by either parseMyEscortList or parseYabiaoList.
    */
   private static long detailTime;
   private static int detailGold;
   private static long detailTimeLimit;
   private static long[] detailTimes;
   private static short[] detailSides;
   private static String[] detailNames;
   private static short[] detailIcons;
   private static int[] detailValues;
   private static int[] detailCosts;
   private static long startClock;
   /**
    * Reply stamp for the info text request. assignMessage keeps the text, so later presses skip
    * the request.
    */
   private static long assignWaitTime;
   private static String assignMessage;
   private static long lockClock;
   /**
    * Reply stamp for the lock request. lockResult 0 means success, and lockMessage is shown in
    * either case.
    */
   private static long lockTimeTick;
   private static int lockResult;
   private static String lockMessage;
   private static long optionClock;
   /**
    * Reply stamp for the token refill request. optionMessage is shown once it arrives.
    */
   private static long optionTimeTick;
   private static String optionMessage;
   private static final int OPT_TWO = 1;
   /**
    * Step of updateEscortFlow, 0 to 8. drawEscortWindow picks its overlay from the same value.
    */
   private static byte phase;
   private static short[] dialogRect;
   private static short[] dialogRectB;
   private static short[] dialogRectC;
   private static final String escortListKey = "escort";
   /**
    * Selected tab, 0 or 1, used to index every per-tab array.
    */
   private static int currentEscort;
   private static short[] escortRect;
   private static short[] escortBar;
   /**
    * Button rects carry a fifth value, 8, that is passed to the frame drawing calls. A sits in the
    * top bar and opens the own list, B shows the info text, C reloads, D closes the window and E
    * opens the type filter.
    */
   private static short[] escortButtonA;
   private static short[] escortButtonB;
   private static short[] escortButtonC;
   private static short[] escortButtonD;
   private static short[] escortButtonE;
   /**
    * Previous and next page buttons, placed on either side of countRect.
    */
   private static short[] prevButtonRect;
   private static short[] nextButtonRect;
   private static short[] countRect;
   private static short[] spareRect;
   private static final String escortKey = "escort";
   /**
    * The requestTime of the last reply published by applyEscortCache.
    */
   private static long cachedTime;
   /**
    * Whether the window was open when last checked. updateEscortFlow flips it and reloads when the
    * clock crosses either boundary.
    */
   private static int inWindowFlag;
   private static long[][] windowTimesCopy;
   /**
    * One pair is added to the tab bar per tab, which gives the window its two tabs.
    */
   private static final short[][] iconPairs = new short[][]{{12091, 12091}, {12092, 12092}};
   /**
    * The pressed control: 1 to 7 for buttons, 10 plus the row index for a tapped row, and -1 or 0
    * for none. Drawing highlights the matching control.
    */
   private static int hoveredButton = -1;
   /**
    * Active type filter sent with every list request; -1 means all types.
    */
   private static int escortSelect = -1;
   private static int typeChoice = -1;
   /**
    * In the own list: 1 for the refresh button, 2 for the button at typeRect, and 10 plus the row
    * index for a tapped row.
    */
   private static int myListChoice = -1;
   private static int optionIndex = -1;

   /**
    * Returns 0 once BattleScreen.pollIlluChoice reports 0, which ends phase 2, and -1 while the
    * panel stays up.
    */
   private static int updateIlluPanel() {
      return BattleScreen.pollIlluChoice() == 0 ? 0 : -1;
   }

   private static void drawIlluPanel() {
      // Fills the whole screen through setColorAlphaClip before the panel is drawn, so the window
      // behind the panel is covered.
      ScriptGraphics.setColorAlphaClip(0, 70, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
      BattleScreen.drawIlluPanel();
   }

   /**
    * Nulls the received buffers, so the next loadEscortData allocates fresh two-slot arrays. The
    * published escort* fields keep their own references.
    */
   private static void clearCampData() {
      windowTimes = (long[][])null;
      windowRange = null;
      campLevels = null;
      campSteps = null;
      campEscortTimes = (long[][])null;
      campIcons = (short[][])null;
      campNames = (String[][])null;
      campSides = (short[][])null;
      campPosA = (int[][])null;
      campPosB = (int[][])null;
      campOwners = (long[][])null;
      campOwnerNames = (String[][])null;
      campOwnerSides = (String[][])null;
      campStartTimes = (long[][])null;
      campArriveTimes = (long[][])null;
      campEndTimes = (long[][])null;
      campRespawnTimes = (long[][])null;
      campDefense = (short[][])null;
      campAttack = (short[][])null;
   }

   /**
    * Clears the stored own-list reply, so refreshMyEscortList has nothing stale to copy.
    */
   private static void clearDetailData() {
      detailTime = 0L;
      detailGold = 0;
      detailTimeLimit = 0L;
      detailTimes = null;
      detailSides = null;
      detailNames = null;
      detailIcons = null;
      detailValues = null;
      detailCosts = null;
   }

   private static void requestInfoText() {
      // Zeroes assignWaitTime so that phase 1 waits until parseAssignResult stamps it again.
      startClock = ScriptUtil.getCurrentTime();
      assignWaitTime = 0L;
      PacketBuffer.addPacket((short)25205, new byte[]{0});
   }

   private static void requestTokenRefill() {
      // Zeroes the reply stamp and clears the message, so updateAssignRequest waits for
      // parseEscortTypeList to fill them.
      optionClock = ScriptUtil.getCurrentTime();
      optionTimeTick = 0L;
      optionIndex = -1;
      optionMessage = null;
      PacketBuffer.addPacket((short)25207, new byte[]{0});
   }

   /**
    * Clears every buffer, then requests tab 0, page 1 with no type filter. updateState then waits
    * for that reply in state 0.
    */
   public static void open() {
      resetEscortFields();
      clearCampData();
      resetRefreshData();
      clearDetailData();
      state = 0;
      escortSelect = -1;
      requestEscort(0, escortSelect, 1);
   }

   /**
    * Builds the type filter popup: one 40-high row for all types plus one row per type id, in a
    * 200-wide panel centred on screen. The height 40*rows+70 is capped at the screen height minus
    * 100. For example, three type ids on a 320-high screen give 4 rows and a height of 230, which
    * is capped to 220. The list sits 20 inside each edge.
    */
   private static void layoutOptionPanel(int selection) {
      typeChoice = -1;
      selectedIndex = selection;
      int optionCount;
      if (typeIds != null) {
         optionCount = typeIds.length + 1;
      } else {
         optionCount = 1;
      }

      int panelHeight = 40 * optionCount + 70;
      int maxHeight = ScriptUtil.getScreenHeight() - 100;
      if (panelHeight <= maxHeight) {
         maxHeight = panelHeight;
      }

      typeOptionRect = new short[]{(short)((ScriptUtil.getScreenWidth() - 200) / 2), (short)((ScriptUtil.getScreenHeight() - maxHeight) / 2), 200, (short)maxHeight};
      short[] listRect = new short[]{(short)(typeOptionRect[0] + 20), (short)(typeOptionRect[1] + 20), (short)(typeOptionRect[2] - 40), (short)(typeOptionRect[3] - 40)};
      // Removes the old list under the same key first, so every opening starts with fresh rows and
      // bounds.
      ListManager.removeList("escortTypeOption");
      ListManager.addList("escortTypeOption", listRect);
      ListManager.clearItems("escortTypeOption");

      for(int i = 0; i < optionCount; ++i) {
         ListManager.appendItem("escortTypeOption", 40);
      }

      ListManager.setCursor("escortTypeOption", 0);
   }

   /**
    * Shows the loading tip before sending. This lets getEscortStatus report a dismissal of that
    * tip as 0, cancelling the wait.
    */
   private static void requestEscort(int tab, int type, int page) {
      TipDialog.showTipAndActivate(TextLoader.getText(2637, "di_联网数据载入中", (String[][])null));
      TipDialog.setPromptShown(false);
      TipDialog.setTipVisible(false);
      sendYabiaoInfoRequest(tab, type, page);
   }

   /**
    * Opens the expedition dialog for one escort and resets waitForDialog to its first step. The
    * mode passed on is 102 when there is no owner name (own-list rows pass nulls), 16 when the
    * owner side text equals the player name, and 17 otherwise.
    */
   private static void openEscortDialog(long escortId, String name, int icon, int value, int cost, String ownerName, String ownerSide) {
      targetEscortId = escortId;
      int mode = 17;
      if (ownerName == null) {
         mode = 102;
      } else if (ownerSide != null && ownerSide.equals(ScriptState.getPlayerName())) {
         mode = 16;
      }

      // Fief and expedition ids come from PageDataStore slot 0. An expedition id other than -1 is
      // kept as it is.
      ProfileSync.fiefId = PageDataStore.getId(0);
      if (ExpeditionPage.expedId == -1) {
         ExpeditionPage.setExpedId(PageDataStore.getId(0));
      }

      ExpeditionPage.resumeCapture(null, mode, escortId, name);
      ExpeditionPage.setCaptureBuffers(routeIds, routeValues);
      assignState = 0;
   }

   /**
    * Sends the chosen escort id and army ids. lockTimeTick is zeroed and lockResult set to -1
    * first, so waitForDialog waits for parseYabiaoList. The payload is the escort id, a one-byte
    * count, then each id; only the low eight bits of the count are written.
    */
   private static void sendEscortLockRequest(long escortId, long[] armyIds) {
      lockClock = ScriptUtil.getCurrentTime();
      lockTimeTick = 0L;
      lockResult = -1;
      lockMessage = null;
      DataStore.openOutput("REQ_YABIAO_MY_LIST");
      DataStore.writeLong("REQ_YABIAO_MY_LIST", escortId);
      int count = armyIds.length;
      DataStore.writeByte("REQ_YABIAO_MY_LIST", (byte)count);

      for(int i = 0; i < count; ++i) {
         DataStore.writeLong("REQ_YABIAO_MY_LIST", armyIds[i]);
      }

      // The bytes must be taken with getOutputBytes before closeOutput. This call opens and closes
      // the same key that sendMyEscortListRequest uses.
      byte[] payload = DataStore.getOutputBytes("REQ_YABIAO_MY_LIST");
      DataStore.closeOutput("REQ_YABIAO_MY_LIST");
      PacketBuffer.addPacket((short)25206, payload);
   }

   /**
    * Parses a list reply in a fixed order: routes, type options, a byte count of daily windows as
    * start/end long pairs, the current range, three shorts for token count, limit and price, then
    * a tab byte, the page, the page count and a short count of fifteen-field escort records. The
    * stream has no tags, so the reads must stay in exactly this order.
    */
   public static void loadEscortData(String key) {
      requestTime = ScriptUtil.getCurrentTime();
      parseRoutes(key);
      parseEscortTypeOptions(key);
      long now = SceneManager.getTimeMillis();
      byte windowCount = DataStore.readByte(key);
      windowTimes = new long[windowCount][];

      for(int i = 0; i < windowCount; ++i) {
         long start = DataStore.readLong(key);
         long end = DataStore.readLong(key);
         windowTimes[i] = new long[]{start, end};
      }

      long rangeStart = DataStore.readLong(key);
      long rangeEnd = DataStore.readLong(key);
      windowRange = new long[]{rangeStart, rangeEnd};
      // Strict bounds: a clock equal to either end counts as outside the window.
      if (now > rangeStart && now < rangeEnd) {
         inWindow = 1;
      } else {
         inWindow = 0;
      }

      guardCountA = DataStore.readShort(key);
      guardLimitA = DataStore.readShort(key);
      goldPriceA = DataStore.readShort(key);
      // The two slots are allocated only while the buffers are null, so a reply for one tab keeps
      // the other tab's rows. The tab byte must be 0 or 1.
      if (campEscortTimes == null) {
         campLevels = new int[2];
         campSteps = new int[2];
         campEscortTimes = new long[2][];
         campIcons = new short[2][];
         campNames = new String[2][];
         campSides = new short[2][];
         campPosA = new int[2][];
         campPosB = new int[2][];
         campOwners = new long[2][];
         campOwnerNames = new String[2][];
         campOwnerSides = new String[2][];
         campStartTimes = new long[2][];
         campArriveTimes = new long[2][];
         campEndTimes = new long[2][];
         campRespawnTimes = new long[2][];
         campDefense = new short[2][];
         campAttack = new short[2][];
      }

      byte tab = DataStore.readByte(key);
      campLevels[tab] = DataStore.readShort(key);
      campSteps[tab] = DataStore.readShort(key);
      // A count of zero gives empty arrays. The tab then shows no rows, rather than counting as
      // unloaded.
      short count = DataStore.readShort(key);
      long[] ids = new long[count];
      short[] icons = new short[count];
      String[] names = new String[count];
      short[] sides = new short[count];
      int[] posA = new int[count];
      int[] posB = new int[count];
      long[] owners = new long[count];
      String[] ownerNames = new String[count];
      String[] ownerSides = new String[count];
      long[] startTimes = new long[count];
      long[] arriveTimes = new long[count];
      long[] endTimes = new long[count];
      long[] respawnTimes = new long[count];
      short[] attacks = new short[count];
      short[] defenses = new short[count];

      for(int i = 0; i < count; ++i) {
         ids[i] = DataStore.readLong(key);
         icons[i] = DataStore.readShort(key);
         names[i] = DataStore.readUTF(key);
         sides[i] = DataStore.readShort(key);
         posA[i] = DataStore.readInt(key);
         posB[i] = DataStore.readInt(key);
         owners[i] = DataStore.readLong(key);
         ownerNames[i] = DataStore.readUTF(key);
         ownerSides[i] = DataStore.readUTF(key);
         startTimes[i] = DataStore.readLong(key);
         arriveTimes[i] = DataStore.readLong(key);
         endTimes[i] = DataStore.readLong(key);
         respawnTimes[i] = DataStore.readLong(key);
         // Defense is read before attack in each record.
         defenses[i] = DataStore.readShort(key);
         attacks[i] = DataStore.readShort(key);
      }

      // Only this tab's slot is replaced.
      campEscortTimes[tab] = ids;
      campIcons[tab] = icons;
      campNames[tab] = names;
      campSides[tab] = sides;
      campPosA[tab] = posA;
      campPosB[tab] = posB;
      campOwners[tab] = owners;
      campOwnerNames[tab] = ownerNames;
      campOwnerSides[tab] = ownerSides;
      campStartTimes[tab] = startTimes;
      campArriveTimes[tab] = arriveTimes;
      campEndTimes[tab] = endTimes;
      campRespawnTimes[tab] = respawnTimes;
      campDefense[tab] = defenses;
      campAttack[tab] = attacks;
   }

   /**
    * Per-frame driver; returns 0 when the panel should close and -1 while it stays open. In state
    * 0 it waits for the first reply: status 0 (loading tip dismissed) closes the panel, and 10
    * lays out the window. In state 1 a visible TipDialog takes input before the window does.
    */
   public static int updateState() {
      if (state == 0) {
         int status = getEscortStatus();
         if (status == 0) {
            // Closing drops both the received list data and the own-list data.
            clearCampData();
            clearDetailData();
            return 0;
         }

         if (status == 10) {
            layoutEscortWindow();
            state = 1;
         }
      } else if (state == 1) {
         if (TipDialog.visible) {
            if (TipDialog.processTip() >= 0) {
               TipDialog.visible = false;
            }
         } else if (updateEscortFlow() == 0) {
            clearCampData();
            clearDetailData();
            return 0;
         }
      }

      return -1;
   }

   /**
    * Mode 0 fetches the own list without charge. Mode 1 refreshes it: once refreshTime has passed
    * it sends mode 1 directly. Otherwise it asks for confirmation when the value from
    * UserSession.getLastLoginTime() covers goldNeeded, or shows the shortfall notice when it does
    * not. Each branch sets refreshState, so updateRefreshDialog continues from the matching step.
    */
   private static void requestEscortRefresh(int mode) {
      if (mode == 0) {
         TipDialog.showTipAndActivate(TextLoader.getText(2637, "di_联网数据载入中", (String[][])null));
         TipDialog.setPromptShown(false);
         TipDialog.setTipVisible(false);
         sendMyEscortListRequest(0);
         refreshState = 1;
      } else {
         long now = SceneManager.getTimeMillis();
         // Example: with refreshTime at 1000 and the clock at 2000, mode 1 is sent without asking.
         if (refreshTime < now) {
            TipDialog.showTipAndActivate(TextLoader.getText(2637, "di_联网数据载入中", (String[][])null));
            TipDialog.setPromptShown(false);
            TipDialog.setTipVisible(false);
            sendMyEscortListRequest(1);
            refreshState = 1;
         } else if (UserSession.getLastLoginTime() >= goldNeeded) {
            TipDialog.showTipWithType(TextLoader.getText(2668, "re_刷新镖车列表确认", new String[][]{{"黄金数目", "" + goldNeeded}}), 0);
            TipDialog.setTipVisible(false);
            refreshState = 0;
         } else {
            TipDialog.showTipWithType(TextLoader.getText(2669, "re_刷新镖车列表黄金不足提示", new String[][]{{"黄金数目", "" + goldNeeded}}), 1);
            TipDialog.setTipVisible(false);
            refreshState = 2;
         }
      }

   }

   /**
    * Zeroes requestTime so getEscortStatus waits for loadEscortData. The payload is a tab byte,
    * the type as a short and the page as a short. The type is cut to a byte first and then
    * sign-extended, so -1 stays -1 while 300 would go out as 44.
    */
   private static void sendYabiaoInfoRequest(int tab, int type, int page) {
      escortStartClock = ScriptUtil.getCurrentTime();
      requestTime = 0L;
      DataStore.openOutput("REQ_YABIAO_INFO");
      DataStore.writeByte("REQ_YABIAO_INFO", (byte)tab);
      DataStore.writeShort("REQ_YABIAO_INFO", (short)((byte)type));
      DataStore.writeShort("REQ_YABIAO_INFO", (short)page);
      byte[] payload = DataStore.getOutputBytes("REQ_YABIAO_INFO");
      DataStore.closeOutput("REQ_YABIAO_INFO");
      PacketBuffer.addPacket((short)25203, payload);
   }

   /**
    * Reads the own-list reply: a result int and a message, then on result 0 the gold charged, the
    * next free refresh time and a short count of six-field records. The gold is subtracted from
    * the UserSession value. detailTime takes the receive time, so the new data compares newer than
    * myEscortDeadline. On a non-zero result, only refreshClock marks the reply.
    */
   public static void parseMyEscortList(String key) {
      long now = refreshClock = ScriptUtil.getCurrentTime();
      refreshResult = DataStore.readInt(key);
      refreshMessage = DataStore.readUTF(key);
      if (refreshResult == 0) {
         detailGold = DataStore.readInt(key);
         UserSession.setLastLoginTime(UserSession.getLastLoginTime() - detailGold);
         detailTime = now;
         detailTimeLimit = DataStore.readLong(key);
         short count = DataStore.readShort(key);
         detailTimes = new long[count];
         detailSides = new short[count];
         detailNames = new String[count];
         detailIcons = new short[count];
         detailValues = new int[count];
         detailCosts = new int[count];

         for(int i = 0; i < count; ++i) {
            detailTimes[i] = DataStore.readLong(key);
            detailSides[i] = DataStore.readShort(key);
            detailNames[i] = DataStore.readUTF(key);
            detailIcons[i] = DataStore.readShort(key);
            detailValues[i] = DataStore.readInt(key);
            detailCosts[i] = DataStore.readInt(key);
         }
      }

   }

   /**
    * Draws the loading tip before the window exists and the full window afterwards, with any
    * visible TipDialog painted on top.
    */
   public static void draw() {
      if (state == 0) {
         hideDialog();
      } else if (state == 1) {
         drawEscortWindow();
         if (TipDialog.visible) {
            TipDialog.paint();
         }
      }

   }

   /**
    * Sends a single mode byte: 0 for the first fetch, 1 for a free refresh, 2 after the gold
    * confirmation. refreshClock is zeroed so updateRefreshDialog waits for parseMyEscortList.
    */
   private static void sendMyEscortListRequest(int mode) {
      fetchClock = ScriptUtil.getCurrentTime();
      refreshClock = 0L;
      DataStore.openOutput("REQ_YABIAO_MY_LIST");
      DataStore.writeByte("REQ_YABIAO_MY_LIST", (byte)mode);
      byte[] payload = DataStore.getOutputBytes("REQ_YABIAO_MY_LIST");
      DataStore.closeOutput("REQ_YABIAO_MY_LIST");
      PacketBuffer.addPacket((short)25204, payload);
   }

   /**
    * Keeps the info text. Setting assignWaitTime moves phase 1 on to the panel.
    */
   public static void parseAssignResult(String key) {
      assignWaitTime = ScriptUtil.getCurrentTime();
      assignMessage = DataStore.readUTF(key);
   }

   /**
    * Returns 0 when the loading tip was dismissed, 10 once loadEscortData has stamped requestTime,
    * and -1 otherwise. The dismissal check comes first, so a closed tip wins even if the data has
    * already arrived.
    */
   private static int getEscortStatus() {
      if (TipDialog.processTip() >= 0) {
         return 0;
      } else {
         return requestTime > 0L ? 10 : -1;
      }
   }

   /**
    * Reads the lock reply: the result, the message, the next refresh time, and the own list in the
    * same six-field layout as parseMyEscortList. The list is read whatever the result. Only on
    * result 0 is the rest of the stream passed to ScriptData.load. Setting detailTime makes
    * updateMyEscortList recopy the list after the dialog.
    */
   public static void parseYabiaoList(String key) {
      long now = lockTimeTick = ScriptUtil.getCurrentTime();
      lockResult = DataStore.readInt(key);
      lockMessage = DataStore.readUTF(key);
      detailTime = now;
      detailTimeLimit = DataStore.readLong(key);
      short count = DataStore.readShort(key);
      detailTimes = new long[count];
      detailSides = new short[count];
      detailNames = new String[count];
      detailIcons = new short[count];
      detailValues = new int[count];
      detailCosts = new int[count];

      for(int i = 0; i < count; ++i) {
         detailTimes[i] = DataStore.readLong(key);
         detailSides[i] = DataStore.readShort(key);
         detailNames[i] = DataStore.readUTF(key);
         detailIcons[i] = DataStore.readShort(key);
         detailValues[i] = DataStore.readInt(key);
         detailCosts[i] = DataStore.readInt(key);
      }

      if (lockResult == 0) {
         ScriptData.load(key);
      }

   }

   /**
    * Only paints the current TipDialog. It covers the loading tip in state 0 and in phase 3.
    */
   private static void hideDialog() {
      TipDialog.paint();
   }

   /**
    * Writes the refill reply straight into the live token fields rather than the buffered ones, so
    * the new count shows at once. optionTimeTick marks the arrival for updateAssignRequest.
    */
   public static void parseEscortTypeList(String key) {
      optionTimeTick = ScriptUtil.getCurrentTime();
      optionIndex = DataStore.readInt(key);
      optionMessage = DataStore.readUTF(key);
      guardCount = DataStore.readShort(key);
      guardLimit = DataStore.readShort(key);
      goldPrice = DataStore.readShort(key);
   }

   /**
    * Publishes the received buffers into the displayed fields when a reply exists and is newer
    * than the one last published. Example: with cachedTime 500 and requestTime 900, the buffers
    * are published and cachedTime becomes 900, so a second call does nothing. The outer arrays are
    * shared, so a later reply that writes one tab's slot also shows up before the next publish.
    */
   private static void applyEscortCache() {
      if (campEscortTimes != null && cachedTime < requestTime) {
         cachedTime = requestTime;
         inWindowFlag = inWindow;
         windowTimesCopy = windowTimes;
         escortWindow = windowRange;
         guardCount = guardCountA;
         guardLimit = guardLimitA;
         goldPrice = goldPriceA;
         escortLevels = campLevels;
         escortSteps = campSteps;
         escortTimes = campEscortTimes;
         escortIcons = campIcons;
         escortNames = campNames;
         escortSides = campSides;
         escortPosA = campPosA;
         escortPosB = campPosB;
         escortOwners = campOwners;
         escortOwnerNames = campOwnerNames;
         escortOwnerSides = campOwnerSides;
         escortStartTimes = campStartTimes;
         escortArriveTimes = campArriveTimes;
         escortEndTimes = campEndTimes;
         escortRespawnTimes = campRespawnTimes;
         escortDefense = campDefense;
         escortAttack = campAttack;
      }

   }

   /**
    * A short count followed by id/value pairs; each reply replaces both arrays.
    */
   private static void parseRoutes(String key) {
      short count = DataStore.readShort(key);
      routeIds = new short[count];
      routeValues = new int[count];

      for(int i = 0; i < count; ++i) {
         routeIds[i] = DataStore.readShort(key);
         routeValues[i] = DataStore.readInt(key);
      }

   }

   /**
    * Clears the displayed data and cachedTime, so the next reply is published whatever its stamp.
    */
   private static void resetEscortFields() {
      cachedTime = 0L;
      inWindowFlag = 0;
      windowTimesCopy = (long[][])null;
      escortWindow = null;
      guardCount = 0;
      guardLimit = 0;
      goldPrice = 0;
      escortLevels = null;
      escortSteps = null;
      escortTimes = (long[][])null;
      escortIcons = (short[][])null;
      escortNames = (String[][])null;
      escortSides = (short[][])null;
      escortPosA = (int[][])null;
      escortPosB = (int[][])null;
      escortOwnerNames = (String[][])null;
      escortOwnerSides = (String[][])null;
      escortStartTimes = (long[][])null;
      escortArriveTimes = (long[][])null;
      escortEndTimes = (long[][])null;
      escortRespawnTimes = (long[][])null;
   }

   /**
    * A short count followed by id and label pairs for the filter popup.
    */
   private static void parseEscortTypeOptions(String key) {
      short count = DataStore.readShort(key);
      typeIds = new short[count];
      typeNames = new String[count];

      for(int i = 0; i < count; ++i) {
         typeIds[i] = DataStore.readShort(key);
         typeNames[i] = DataStore.readUTF(key);
      }

   }

   /**
    * Lays out the main window once the first reply is in. The dialog is 800 by 480, shrunk to fit
    * the screen and centred. The list area is inset 25 at the sides and 15 at the top and is 80
    * shorter than the dialog, which leaves room for a row of buttons 12 below it.
    */
   private static void layoutEscortWindow() {
      phase = 0;
      hoveredButton = -1;
      short[] screenSize = BattleScreen.computeScreenSize();
      short screenSizeWidth = screenSize[0];
      short screenSizeHeight = screenSize[1];
      int width = 800;
      int height = 480;
      int screenWidth = ScriptUtil.getScreenWidth();
      int screenHeight = ScriptUtil.getScreenHeight();
      if (800 > screenWidth) {
         width = screenWidth;
      }

      if (480 > screenHeight) {
         height = screenHeight;
      }

      dialogRect = new short[]{(short)((screenWidth - width) / 2), (short)((screenHeight - height) / 2), (short)width, (short)height};
      escortRect = new short[]{(short)(dialogRect[0] + 25), (short)(15 + dialogRect[1]), (short)(dialogRect[2] - 50), (short)(dialogRect[3] - 30 - 50)};
      TabBar.removeTab("escort");
      short[] tabRect = new short[]{escortRect[0], (short)(escortRect[1] + 20), escortRect[2], (short)(escortRect[3] - 20)};
      TabBar.addTab("escort", tabRect);

      for(int i = 0; i < iconPairs.length; ++i) {
         TabBar.addItem("escort", iconPairs[i], "");
      }

      currentEscort = 0;
      // The top bar is 400 wide at the right end of the list area. Button A sits 10 in from the
      // bar's right edge and is centred in its 42-pixel height.
      int barX = escortRect[0] + escortRect[2] - 400;
      short barY = escortRect[1];
      escortBar = new short[]{(short)barX, barY, 400, 42};
      int marginX = screenWidth * 5 / 240;
      int marginY = screenHeight * 5 / 320;
      // Button width is twice screenWidth*5/240 plus 40. An 800-wide screen gives 16*2+40 = 72.
      int buttonWidth = marginX * 2 + 40;
      int buttonHeight = TipDialog.getFrameWidth(8);
      escortButtonA = new short[]{(short)(400 + barX - buttonWidth - 10), (short)((42 - buttonHeight) / 2 + barY), (short)buttonWidth, (short)buttonHeight, 8};
      escortButtonB = new short[]{(short)(escortRect[0] + 10), (short)(escortRect[1] + escortRect[3] + 12), (short)buttonWidth, (short)buttonHeight, 8};
      escortButtonC = new short[]{(short)(escortRect[0] + 100), (short)(escortRect[1] + escortRect[3] + 12), (short)buttonWidth, (short)buttonHeight, 8};
      escortButtonD = new short[]{(short)(escortRect[0] + escortRect[2] - buttonWidth - 10), (short)(escortRect[1] + escortRect[3] + 12), (short)buttonWidth, (short)buttonHeight, 8};
      // E sits to the left of D with 40 between them; B and C sit at the left end.
      escortButtonE = new short[]{(short)(escortRect[0] + escortRect[2] - buttonWidth - buttonWidth - 50), (short)(escortRect[1] + escortRect[3] + 12), (short)buttonWidth, (short)buttonHeight, 8};
      short countWidth = (short)buttonWidth;
      short countHeight = (short)buttonHeight;
      // The page counter is centred under the list, with the previous and next buttons 10 away on
      // each side.
      int countX = escortRect[0] + (escortRect[2] - countWidth) / 2;
      int countY = escortRect[1] + escortRect[3] + 12;
      countRect = new short[]{(short)countX, (short)countY, countWidth, countHeight};
      prevButtonRect = new short[]{(short)(countX - 10 - buttonWidth), (short)((countHeight - buttonHeight) / 2 + countY), (short)buttonWidth, (short)buttonHeight};
      nextButtonRect = new short[]{(short)(countWidth + countX + 10), (short)((countHeight - buttonHeight) / 2 + countY), (short)buttonWidth, (short)buttonHeight};
      short[] listRect = new short[]{(short)(tabRect[0] + 8), (short)(tabRect[1] + 35), (short)(tabRect[2] - 35), (short)(tabRect[3] - 40)};
      // Publishes the reply before the list is built, so refreshEscortList sees its rows.
      applyEscortCache();
      ListManager.removeList("escort");
      ListManager.addList("escort", listRect);
      refreshEscortList();
   }

   /**
    * Adds one 60-high item per escort id on the current tab; a tab with null data gets no rows.
    * The cursor goes back to the first row.
    */
   private static void refreshEscortList() {
      ListManager.clearItems("escort");
      if (escortTimes != null) {
         long[] ids = escortTimes[currentEscort];
         if (ids != null) {
            for(int i = 0; i < ids.length; ++i) {
               ListManager.appendItem("escort", 60);
            }
         }
      }

      ListManager.setCursor("escort", 0);
   }

   /**
    * Per-frame step of the main window. It returns 0 only when the press on the button at
    * escortButtonD completes, which updateState treats as closing; every other path returns -1.
    * Each phase other than 0 runs a sub-dialog, and when that ends the flow returns to 0 or to 3,
    * the wait for a list reply.
    */
   private static int updateEscortFlow() {
      int result = 0;
      if (phase == 0) {
         long now = SceneManager.getTimeMillis();
         long windowStart = escortWindow[0];
         long windowEnd = escortWindow[1];
         // Crossing a window boundary in either direction flips inWindowFlag and reloads the
         // current page with the current filter.
         if (inWindowFlag == 0 && now > windowStart && now < windowEnd) {
            inWindowFlag = 1;
            requestEscort(currentEscort, escortSelect, escortLevels[currentEscort]);
            phase = 3;
         } else if (inWindowFlag == 1 && (now < windowStart || now > windowEnd)) {
            inWindowFlag = 0;
            requestEscort(currentEscort, escortSelect, escortLevels[currentEscort]);
            phase = 3;
         } else {
            // Tab input is handled before the buttons. A tab change rebuilds the list and, if that
            // tab was never loaded, requests its first page.
            TabBar.handleInput("escort", 2);
            byte tab = (byte)TabBar.getSelectedIndex("escort");
            if (currentEscort != tab) {
               currentEscort = tab;
               refreshEscortList();
               if (escortTimes[currentEscort] == null) {
                  requestEscort(currentEscort, escortSelect, 1);
                  phase = 3;
               }
            } else {
               // Presses go through a delay. In state 0 the hit control is recorded and the delay
               // starts; in state 2 the recorded control's action runs, so the highlight is drawn
               // during the delay.
               int tipState = TipDialog.getPressDelayState();
               if (tipState == 0) {
                  // Set to 0 before hit testing, so nothing is highlighted unless a control
                  // matches below.
                  hoveredButton = 0;
                  if (ScriptSystem.applyFlagsInverted(1, escortButtonB[0], escortButtonB[1], escortButtonB[2], escortButtonB[3])) {
                     hoveredButton = 1;
                     TipDialog.startPressDelay();
                     ScriptSystem.resetCounters();
                  } else if (ScriptSystem.applyFlagsInverted(1, escortButtonC[0], escortButtonC[1], escortButtonC[2], escortButtonC[3])) {
                     hoveredButton = 2;
                     TipDialog.startPressDelay();
                     ScriptSystem.resetCounters();
                  } else if (ScriptSystem.applyFlagsInverted(1, escortButtonD[0], escortButtonD[1], escortButtonD[2], escortButtonD[3])) {
                     hoveredButton = 6;
                     TipDialog.startPressDelay();
                     ScriptSystem.resetCounters();
                  } else if (ScriptSystem.applyFlagsInverted(1, escortButtonE[0], escortButtonE[1], escortButtonE[2], escortButtonE[3])) {
                     hoveredButton = 7;
                     TipDialog.startPressDelay();
                     ScriptSystem.resetCounters();
                  } else if (ScriptSystem.applyFlagsInverted(1, prevButtonRect[0], prevButtonRect[1], prevButtonRect[2], prevButtonRect[3])) {
                     // Pager presses count only when the tab has pages.
                     if (escortSteps[currentEscort] > 0) {
                        hoveredButton = 3;
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                     }
                  } else if (ScriptSystem.applyFlagsInverted(1, nextButtonRect[0], nextButtonRect[1], nextButtonRect[2], nextButtonRect[3])) {
                     if (escortSteps[currentEscort] > 0) {
                        hoveredButton = 4;
                        TipDialog.startPressDelay();
                        ScriptSystem.resetCounters();
                     }
                  } else if (ScriptSystem.applyFlagsInverted(1, escortButtonA[0], escortButtonA[1], escortButtonA[2], escortButtonA[3]) && now > windowStart && now < windowEnd) {
                     hoveredButton = 5;
                     TipDialog.startPressDelay();
                     ScriptSystem.resetCounters();
                  }

                  if (ListManager.getItemCount("escort") > 0) {
                     if (hoveredButton >= 10) {
                        hoveredButton = -1;
                     }

                     // reload when an escort without a battle has passed its end time
                     if (escortEndTimes != null) {
                        long[] endTimes = escortEndTimes[currentEscort];
                        long[] battleIds = escortRespawnTimes[currentEscort];
                        // Example: an end time of 50000 with the clock at 51001 passes 51000 <
                        // 51001 and reloads, provided that row's battle id is negative.
                        if (endTimes != null) {
                           for(int i = 0; i < endTimes.length; ++i) {
                              if (endTimes[i] + 1000L < now && battleIds[i] < 0L) {
                                 result = 1;
                                 break;
                              }
                           }
                        }
                     }

                     if (result != 0) {
                        phase = 3;
                        requestEscort(currentEscort, escortSelect, escortLevels[currentEscort]);
                     } else {
                        int input = ListManager.updateInput("escort", 2);
                        // A tap comes back as -100 minus the row, so -103 selects row 3. Adding 10
                        // lets drawing tell rows apart from buttons.
                        if (input <= -100) {
                           int index = -input - 100;
                           hoveredButton = index + 10;
                           long battleId = escortRespawnTimes[currentEscort][index];
                           // A row in battle enters the battle scene with its battle id, unless
                           // GameConfig.getResNum() is 3, in which case text 20 is shown instead.
                           if (battleId >= 0L) {
                              if (GameConfig.getResNum() == 3) {
                                 TipDialog.showTip(TextLoader.getText(20, "di_提示版本过低", (String[][])null));
                              } else {
                                 LoadScene.setSeedAndMode(battleId, 2);
                                 LoadScene.enterScene(1);
                                 TipDialog.clearPressDelay();
                                 ScriptSystem.resetCounters();
                                 if (Platform2.getPlatform() == 3 || Platform2.getPlatform() == 3) {
                                    SceneManager.setLastScene(60);
                                 }
                              }
                           } else if (escortArriveTimes[currentEscort][index] - now > 0L) {
                              if (guardCount > 0) {
                                 openEscortDialog(escortTimes[currentEscort][index], escortNames[currentEscort][index], escortSides[currentEscort][index], escortPosA[currentEscort][index], escortPosB[currentEscort][index], escortOwnerNames[currentEscort][index], escortOwnerSides[currentEscort][index]);
                                 phase = 6;
                              } else {
                                 showGoldInsufficient();
                                 phase = 7;
                              }

                              TipDialog.clearPressDelay();
                              ScriptSystem.resetCounters();
                           }
                        }
                     }
                  }
               } else if (tipState == 2) {
                  // After the delay, button 1 shows the info text and only requests it the first
                  // time.
                  if (hoveredButton == 1) {
                     if (assignMessage == null) {
                        TipDialog.showTipAndActivate(TextLoader.getText(2637, "di_联网数据载入中", (String[][])null));
                        TipDialog.setPromptShown(false);
                        TipDialog.setTipVisible(false);
                        requestInfoText();
                        phase = 1;
                     } else {
                        showInfoText();
                        phase = 2;
                     }
                  } else if (hoveredButton == 2) {
                     phase = 3;
                     requestEscort(currentEscort, escortSelect, escortLevels[currentEscort]);
                  } else if (hoveredButton == 3) {
                     // Page 0 or below is never requested, and next stops at escortSteps; for
                     // example, page 3 of 3 ignores next.
                     int page = escortLevels[currentEscort] - 1;
                     if (page > 0) {
                        requestEscort(currentEscort, escortSelect, page);
                        phase = 3;
                     }
                  } else if (hoveredButton == 4) {
                     int page = escortLevels[currentEscort] + 1;
                     if (page <= escortSteps[currentEscort]) {
                        requestEscort(currentEscort, escortSelect, page);
                        phase = 3;
                     }
                  } else if (hoveredButton == 5) {
                     // The own list is fetched on first use, while myEscortDeadline is still 0,
                     // and reopened from the copy afterwards. With no tokens, the refill prompt
                     // shows instead.
                     if (guardCount > 0) {
                        if (myEscortDeadline == 0L) {
                           requestEscortRefresh(0);
                           phase = 4;
                        } else {
                           openMyEscortList();
                           phase = 5;
                        }
                     } else {
                        showGoldInsufficient();
                        phase = 7;
                     }
                  } else {
                     // Returning here gives 0, which closes the window.
                     if (hoveredButton == 6) {
                        hoveredButton = -1;
                        ScriptSystem.resetCounters();
                        return result;
                     }

                     if (hoveredButton == 7) {
                        phase = 8;
                        layoutOptionPanel(escortSelect);
                     }
                  }

                  hoveredButton = -1;
                  ScriptSystem.resetCounters();
               }
            }
         }
      } else if (phase == 1) {
         // Dismissing the loading tip abandons the info request; a stamped reply opens the panel.
         if (TipDialog.processTip() >= 0) {
            phase = 0;
         } else if (assignWaitTime > 0L) {
            showInfoText();
            phase = 2;
         }
      } else if (phase == 2) {
         if (updateIlluPanel() == 0) {
            phase = 0;
         }
      } else if (phase == 3) {
         // Dismissing the loading tip returns to the list without publishing anything. A reply is
         // published and the list rebuilt.
         int status = getEscortStatus();
         if (status == 0) {
            phase = 0;
         } else if (status == 10) {
            applyEscortCache();
            refreshEscortList();
            phase = 0;
         }
      } else if (phase == 4) {
         // 10 means the own-list data is ready; any other non-negative result cancels back to the
         // list.
         int refreshStatus = updateRefreshDialog();
         if (refreshStatus == 10) {
            openMyEscortList();
            phase = 5;
         } else if (refreshStatus >= 0) {
            phase = 0;
         }
      } else if (phase == 5) {
         // 10 means an escort was taken from the own list, so the window moves to tab 1 and
         // reloads its first page.
         int listStatus = updateMyEscortList();
         if (listStatus == 0) {
            phase = 0;
         } else if (listStatus == 10) {
            currentEscort = 1;
            TabBar.setSelectedIndex("escort", currentEscort);
            refreshEscortList();
            requestEscort(1, escortSelect, 1);
            phase = 3;
         }
      } else if (phase == 6) {
         // Result 1 (the dialog's -100 result, or a dismissed lock reply) reloads the current
         // page; 0 returns without reloading.
         int dialogStatus = waitForDialog();
         if (dialogStatus == 0) {
            phase = 0;
         } else if (dialogStatus == 1) {
            phase = 3;
            requestEscort(currentEscort, escortSelect, escortLevels[currentEscort]);
         }
      } else if (phase == 7) {
         // Stays in the refill flow until it reports 0.
         if (updateAssignRequest() == 0) {
            phase = 0;
         }
      } else if (phase == 8) {
         // -2 means still open, -3 means dismissed, and any other value is the type filter to
         // apply, with -1 meaning all. The new filter is stored in escortSelect and requested
         // from page 1.
         int type = pickTypeOption();
         if (type != -2) {
            if (type == -3) {
               phase = 0;
            } else {
               escortSelect = type;
               requestEscort(currentEscort, escortSelect, 1);
               phase = 3;
            }
         }
      }

      return -1;
   }

   /**
    * Paints the background, then the full window in every phase except 5 and 6, which draw only
    * their own overlay over the background. The overlays for phases 1 to 4, 7 and 8 are painted
    * after the window, so they sit on top.
    */
   private static void drawEscortWindow() {
      BattleScreen.drawBackground();
      if (phase == 0 || phase == 1 || phase == 2 || phase == 3 || phase == 4 || phase == 7 || phase == 8) {
         TipDialog.drawPanel(1, dialogRect[0], dialogRect[1], dialogRect[2], dialogRect[3]);
         TipDialog.drawPanel(6, escortRect[0], escortRect[1], escortRect[2], escortRect[3] + 50);
         TabBar.render("escort");
         int lineHeight = ScriptGraphics.getLineHeight();
         short buttonX = escortButtonA[0];
         short buttonY = escortButtonA[1];
         short buttonWidth = escortButtonA[2];
         short buttonHeight = escortButtonA[3];
         long now = SceneManager.getTimeMillis();
         long windowStart = escortWindow[0];
         long windowEnd = escortWindow[1];
         // Before the window opens, the bar counts down to its start. For example, 3725 seconds
         // gives 1 hour, 125/60 = 2 minutes and 125%60 = 5 seconds, drawn as 01:02:05.
         if (now < windowStart) {
            long seconds = (windowStart - now) / 1000L;
            int hours = (int)(seconds / 3600L);
            int minutes = (int)(seconds % 3600L) / 60;
            int secs = (int)(seconds % 3600L) % 60;
            String label = TextLoader.getText(2655, "di_押镖倒计时", (String[][])null);
            String text = label + "  " + (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
            TipDialog.drawTextOutlined(text, buttonX + buttonWidth - ScriptGraphics.getTextWidth(text), buttonY + (buttonHeight - lineHeight) / 2, 8321219, 0, 0);
         } else {
            String tokens = TextLoader.getText(2656, "di_镖令", (String[][])null) + " " + guardCount + "/" + guardLimit;
            int tokensX = buttonX - 10 - ScriptGraphics.getTextWidth(tokens);
            int textY = buttonY + (buttonHeight - lineHeight) / 2;
            // Button A and the token count appear only while the window is open. Once it closes,
            // the remaining time is clamped to zero and reads 00:00:00.
            if (now < windowEnd) {
               TipDialog.drawCenteredFrame(buttonX, buttonY, escortButtonA[4], buttonWidth, guardCount < 0 ? 2560 : 12077, hoveredButton == 5);
               TipDialog.drawTextOutlined(tokens, tokensX, textY, 8321219, 0, 0);
            }

            long seconds = (windowEnd - now) / 1000L;
            if (seconds < 0L) {
               seconds = 0L;
            }

            int hours = (int)(seconds / 3600L);
            int minutes = (int)(seconds % 3600L) / 60;
            int secs = (int)(seconds % 3600L) % 60;
            String label = TextLoader.getText(2657, "di_剩余参与时间", (String[][])null);
            String text = label + " " + (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
            TipDialog.drawTextOutlined(text, tokensX - 30 - ScriptGraphics.getTextWidth(text), textY, 8321219, 0, 0);
         }

         int itemCount = ListManager.getItemCount("escort");
         // Rows are drawn only for a loaded tab that has items. Otherwise, before the window
         // opens, the daily schedule takes their place.
         if (itemCount > 0 && escortTimes[currentEscort] != null) {
            short[] stats = ListManager.getStats("escort");
            short listX = stats[0];
            short listY = stats[1];
            short listWidth = stats[2];
            short listHeight = stats[3];
            short contentHeight = stats[5];
            short scroll = stats[4];
            // Row height is the list's total from stats[5] split evenly, less a gap of 3; 240 over
            // 4 items gives 57.
            int rowHeight = stats[5] / itemCount - 3;
            ListManager.drawList("escort", listX + listWidth, listY + 5, listHeight - 10);
            // Rows leave 15 free on the right when the content is taller than the list, next to
            // the scroll bar drawn at the list's right edge.
            int rowWidth = listWidth - (contentHeight > listHeight ? 15 : 0);
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(listX, listY, rowWidth, listHeight);

            for(int row = 0; row < itemCount; ++row) {
               int offset = ListManager.itemOffset("escort", row) - scroll;
               // Only rows that overlap the visible area are drawn; the clip set above trims the
               // partly visible ones.
               if (offset < listHeight && offset + rowHeight > 0) {
                  int rowY = listY + offset;
                  TipDialog.drawPanel(5, listX, listY + offset, rowWidth, rowHeight);
                  short icon = escortIcons[currentEscort][row];
                  String name = escortNames[currentEscort][row];
                  short image = escortSides[currentEscort][row];
                  long ownerId = escortOwners[currentEscort][row];
                  String ownerName = escortOwnerNames[currentEscort][row];
                  String ownerSide = escortOwnerSides[currentEscort][row];
                  long startTime = escortStartTimes[currentEscort][row];
                  long arriveTime = escortArriveTimes[currentEscort][row];
                  long endTime = escortEndTimes[currentEscort][row];
                  long battleId = escortRespawnTimes[currentEscort][row];
                  int imageWidth = ScriptResourceApi.getImageWidth(image, 0);
                  int imageHeight = ScriptResourceApi.getImageHeight(image, 0);
                  int imageX = listX + 5;
                  int imageY = (rowHeight - imageHeight) / 2 + rowY;
                  ScriptResourceApi.drawImage(image, imageX, imageY, 0);
                  int textX = imageX + imageWidth + 5;
                  int textY = (imageHeight - (lineHeight * 2 + 3)) / 2 + imageY;
                  ScriptGraphics.setColor(8321219);
                  ScriptGraphics.drawText(name, textX, textY, 0);
                  // The owner line is highlighted when the escort belongs to the current role.
                  if (ownerId == Role.getId()) {
                     ScriptGraphics.setColor(16776960);
                  } else {
                     ScriptGraphics.setColor(8321219);
                  }

                  ScriptGraphics.drawText("【" + ownerSide + "】" + ownerName, textX, textY + lineHeight + 3, 0);
                  // A row in battle shows only the battle label; any other row shows its two stats
                  // and a timer.
                  if (battleId >= 0L) {
                     TipDialog.drawTextOutlined(TextLoader.getText(11, "di_状态战斗", (String[][])null), listX + rowWidth - 200, (imageHeight - lineHeight) / 2 + imageY, 16711680, 0, 0);
                  } else {
                     int statX = listX + rowWidth - 240;
                     int statY = imageY + (imageHeight - (lineHeight * 2 + 3)) / 2;
                     TipDialog.drawTextOutlined(TextLoader.getText(2658, "di_护镖", (String[][])null) + "：" + (int)escortDefense[currentEscort][row], statX, statY, 3328089, 0, 0);
                     TipDialog.drawTextOutlined(TextLoader.getText(2659, "di_劫镖", (String[][])null) + "：" + (int)escortAttack[currentEscort][row], statX, statY + lineHeight + 3, 3328089, 0, 0);
                     long remaining = (arriveTime - now) / 1000L;
                     // Before arrival the timer counts down to arriveTime, with a label that
                     // depends on whether the owner side matches the player name. After arrival it
                     // counts down to endTime.
                     if (remaining > 0L) {
                        int hours = (int)(remaining / 3600L);
                        int minutes = (int)(remaining % 3600L) / 60;
                        int secs = (int)(remaining % 3600L) % 60;
                        String time = (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
                        String action = ownerSide.equals(ScriptState.getPlayerName()) ? TextLoader.getText(2660, "di_前往护镖", (String[][])null) + ">>" : TextLoader.getText(2661, "di_前往劫镖", (String[][])null) + ">>";
                        int actionX = listX + rowWidth - 140;
                        int actionY = (imageHeight - (lineHeight * 2 + 3)) / 2 + imageY;
                        TipDialog.drawTextOutlined(action, actionX, actionY, 3328089, 0, 0);
                        TipDialog.drawTextOutlined(time, actionX, actionY + lineHeight + 3, 3328089, 0, 0);
                     } else {
                        long arrival = (endTime - now) / 1000L;
                        int hours = (int)(arrival / 3600L);
                        int minutes = (int)(arrival % 3600L) / 60;
                        int secs = (int)(arrival % 3600L) % 60;
                        // Each field is clamped on its own. For example, 65 seconds past endTime
                        // gives 0 hours, -1 minutes and -5 seconds, all shown as 0.
                        if (hours < 0) {
                           hours = 0;
                        }

                        if (minutes < 0) {
                           minutes = 0;
                        }

                        if (secs < 0) {
                           secs = 0;
                        }

                        String label = TextLoader.getText(29, "di_军队到达", (String[][])null);
                        TipDialog.drawTextOutlined(label + "：" + (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs, listX + rowWidth - 140, imageY + (imageHeight - lineHeight) / 2, 3328089, 0, 0);
                     }
                  }

                  if (hoveredButton >= 10 && hoveredButton - 10 == row) {
                     TipDialog.drawPanel(3, listX, listY + offset, rowWidth, rowHeight);
                  }
               }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            // The pager and the page/total text show only when the tab has pages.
            if (escortSteps[currentEscort] > 0) {
               TipDialog.drawCenteredFrame(prevButtonRect[0], prevButtonRect[1], 8, prevButtonRect[2], 2612, hoveredButton == 3);
               TipDialog.drawCenteredText(countRect[0], countRect[1], 8, countRect[2], escortLevels[currentEscort] + "/" + escortSteps[currentEscort], false);
               TipDialog.drawCenteredFrame(nextButtonRect[0], nextButtonRect[1], 8, nextButtonRect[2], 2617, hoveredButton == 4);
            }
         } else if (now < windowStart) {
            String header = TextLoader.getText(2662, "di_军团成员每日", (String[][])null);
            // Joins each window's start and end into the schedule, using fields 11 and 12 of each
            // time padded to two digits. A separator goes between windows but not after the last
            // one.
            int windowCount = windowTimesCopy.length;
            String schedule = "";

            for(int i = 0; i < windowCount; ++i) {
               long[] window = windowTimesCopy[i];
               int startHour = ScriptUtil.getDateField(window[0], 11);
               int startMinute = ScriptUtil.getDateField(window[0], 12);
               String start = (startHour < 10 ? "0" : "") + startHour + ":" + (startMinute < 10 ? "0" : "") + startMinute;
               int endHour = ScriptUtil.getDateField(window[1], 11);
               int endMinute = ScriptUtil.getDateField(window[1], 12);
               schedule = schedule + start + " - " + (endHour < 10 ? "0" : "") + endHour + ":" + (endMinute < 10 ? "0" : "") + endMinute;
               if (i != windowCount - 1) {
                  schedule = schedule + " 、";
               }
            }

            String footer = TextLoader.getText(2663, "di_开启押镖", (String[][])null);
            short areaX = escortRect[0];
            short areaY = escortRect[1];
            short areaWidth = escortRect[2];
            // Header, schedule and footer are each lineHeight+5 apart, and the three lines are
            // centred vertically in the list area.
            int headerY = (escortRect[3] - (lineHeight + 5) * 3) / 2 + areaY;
            ScriptGraphics.setColor(8321219);
            TipDialog.drawTextOutlined(header, (areaWidth - ScriptGraphics.getTextWidth(header)) / 2 + areaX, headerY, 8321219, 0, 0);
            int scheduleY = headerY + (lineHeight + 5);
            TipDialog.drawTextOutlined(schedule, areaX + (areaWidth - ScriptGraphics.getTextWidth(schedule)) / 2, scheduleY, 8321219, 0, 0);
            TipDialog.drawTextOutlined(footer, areaX + (areaWidth - ScriptGraphics.getTextWidth(footer)) / 2, scheduleY + (lineHeight + 5), 8321219, 0, 0);
         }

         // The four bottom buttons are always drawn, highlighted while their press is pending.
         TipDialog.drawCenteredFrame(escortButtonB[0], escortButtonB[1], escortButtonB[4], escortButtonB[2], 3671, hoveredButton == 1);
         TipDialog.drawCenteredFrame(escortButtonC[0], escortButtonC[1], escortButtonC[4], escortButtonC[2], 2574, hoveredButton == 2);
         TipDialog.drawCenteredFrame(escortButtonD[0], escortButtonD[1], escortButtonD[4], escortButtonD[2], 2547, hoveredButton == 6);
         TipDialog.drawCenteredFrame(escortButtonE[0], escortButtonE[1], escortButtonE[4], escortButtonE[2], 8142, hoveredButton == 7);
         if (phase == 1) {
            TipDialog.paint();
         } else if (phase == 2) {
            drawIlluPanel();
         } else if (phase == 3) {
            hideDialog();
         } else if (phase == 4) {
            hideRefreshDialog();
         } else if (phase == 7) {
            hideAssignDialog();
         } else if (phase == 8) {
            drawTypeOptions();
         }
      }

      // Phases 5 and 6 paint their full-screen overlays over the background alone.
      if (phase == 5) {
         drawMyEscortList();
      } else if (phase == 6) {
         hideEscortDialogs();
      }

   }

   /**
    * Returns -2 while the popup stays open, and -3 when a tap lands on the screen but outside the
    * popup. It returns -1 for the leading all row or when there are no type ids, and otherwise the
    * type id of the tapped row. Example: tapping row 2 returns typeIds[1], while a row past the id
    * list returns -1.
    */
   private static int pickTypeOption() {
      short type = -1;
      if (ListManager.getItemCount("escortTypeOption") > 0) {
         typeChoice = -1;
         int input = ListManager.updateInput("escortTypeOption", 2);
         if (input <= -100) {
            typeChoice = -input - 100;
            if (typeChoice == 0 || typeIds == null) {
               return type;
            }

            int index = typeChoice - 1;
            if (typeChoice >= 0 && index < typeIds.length) {
               type = typeIds[index];
            }

            return type;
         }

         // Checked only when no row was tapped this frame. The counters are reset so the tap does
         // not reach the window below.
         if (!ScriptSystem.applyFlagsInverted(1, typeOptionRect[0], typeOptionRect[1], typeOptionRect[2], typeOptionRect[3]) && ScriptSystem.applyFlagsInverted(1, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight())) {
            ScriptSystem.resetCounters();
            return -3;
         }
      }

      return -2;
   }

   /**
    * Row 0 is labelled with text 1395 and row n with typeNames[n-1]; rows beyond the names keep
    * the row-0 label. Row height follows the same stats[5]/items - 3 rule as the main list.
    */
   private static void drawTypeOptions() {
      int lineHeight = ScriptGraphics.getLineHeight();
      TipDialog.drawPanel(6, typeOptionRect[0], typeOptionRect[1], typeOptionRect[2], typeOptionRect[3]);
      int itemCount = ListManager.getItemCount("escortTypeOption");
      if (itemCount > 0 && typeNames != null) {
         int nameCount = typeNames.length;
         short[] stats = ListManager.getStats("escortTypeOption");
         short listX = stats[0];
         short listY = stats[1];
         short listWidth = stats[2];
         short listHeight = stats[3];
         short scroll = stats[4];
         int rowHeight = stats[5] / itemCount - 3;
         ScriptGraphics.setColor(8321219);
         int[] clip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(listX, listY, listWidth, listHeight);

         for(int row = 0; row < itemCount; ++row) {
            int offset = ListManager.itemOffset("escortTypeOption", row) - scroll;
            if (offset < listHeight && offset + rowHeight > 0) {
               int rowY = listY + offset;
               TipDialog.drawPanel(5, listX, rowY, listWidth, rowHeight);
               String label = TextLoader.getText(1395, "di_全部", (String[][])null);
               if (row >= 1) {
                  int index = row - 1;
                  if (index < nameCount) {
                     label = typeNames[index];
                  }
               }

               ScriptGraphics.drawText(label, (listWidth - ScriptGraphics.getTextWidth(label)) / 2 + listX, rowY + (rowHeight - lineHeight) / 2, 0);
            }
         }

         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

   }

   /**
    * Zeroing myEscortDeadline makes the own-list button fetch the list again on its next use.
    */
   private static void resetRefreshData() {
      myEscortDeadline = 0L;
      goldNeeded = 0;
      refreshTime = 0L;
      myEscortTimes = null;
      myEscortSides = null;
      myEscortNames = null;
      myEscortIcons = null;
      myEscortValues = null;
      myEscortCosts = null;
   }

   /**
    * Lays out the own list inside TipDialog's panel. A 50-high header sits 5 inside the top with
    * the refresh button at its right, the button at typeRect sits 38 above the content bottom, and
    * the list fills the space between, leaving 50 at the bottom. The sub-state and choice are
    * reset before the latest data is copied in.
    */
   private static void openMyEscortList() {
      myListState = 0;
      myListChoice = -1;
      hasGold = false;
      int panelX = TipDialog.panelX;
      int panelY = TipDialog.panelY;
      int panelWidth = TipDialog.panelWidth;
      int panelHeight = TipDialog.panelHeight;
      int contentY = TipDialog.closeButtonY;
      int contentHeight = TipDialog.bottomY;
      short[] panel = new short[]{(short)panelX, (short)panelY, (short)panelWidth, (short)panelHeight};
      myListRect = new short[]{(short)panelX, (short)contentY, (short)panelWidth, (short)contentHeight};
      int headerX = panelX + 5;
      int headerY = contentY + 5;
      int headerWidth = panelWidth - 10;
      refreshRect = new short[]{(short)headerX, (short)headerY, (short)headerWidth, 50};
      int screenWidth = ScriptUtil.getScreenWidth();
      int screenHeight = ScriptUtil.getScreenHeight();
      int marginX = screenWidth * 5 / 240;
      int marginY = screenHeight * 5 / 320;
      int buttonWidth = marginX * 2 + 40;
      int buttonHeight = TipDialog.getFrameWidth(8);
      refreshButtonRect = new short[]{(short)(panel[0] + panel[2] - buttonWidth - 10), (short)((50 - buttonHeight) / 2 + headerY), (short)buttonWidth, (short)buttonHeight, 8};
      typeRect = new short[]{(short)(panel[2] + panel[0] - buttonWidth - 10), (short)(contentY + contentHeight - 38), (short)buttonWidth, (short)buttonHeight, 8};
      short[] listRect = new short[]{(short)(headerX + 5), (short)(headerY + 50 + 5), (short)(headerWidth - 16), (short)(contentY + contentHeight - (headerY + 50 + 5) - 50)};
      ListManager.removeList("myEscortList");
      ListManager.addList("myEscortList", listRect);
      refreshMyEscortList();
   }

   /**
    * Copies the latest own-list reply into the displayed arrays when one exists, and records its
    * receive time in myEscortDeadline along with the gold cost and the next free refresh time.
    * Comparing detailTime with myEscortDeadline elsewhere is how a newer reply is spotted. The
    * list is rebuilt with one 60-high item per row even when nothing new was copied.
    */
   private static void refreshMyEscortList() {
      if (detailTimes != null) {
         myEscortDeadline = detailTime;
         goldNeeded = detailGold;
         refreshTime = detailTimeLimit;
         int count = detailTimes.length;
         myEscortTimes = new long[count];
         myEscortSides = new short[count];
         myEscortNames = new String[count];
         myEscortIcons = new short[count];
         myEscortValues = new int[count];
         myEscortCosts = new int[count];

         for(int i = 0; i < count; ++i) {
            myEscortTimes[i] = detailTimes[i];
            myEscortSides[i] = detailSides[i];
            myEscortNames[i] = detailNames[i];
            myEscortIcons[i] = detailIcons[i];
            myEscortValues[i] = detailValues[i];
            myEscortCosts[i] = detailCosts[i];
         }
      }

      ListManager.clearItems("myEscortList");
      if (myEscortTimes != null) {
         for(int i = 0; i < myEscortTimes.length; ++i) {
            ListManager.appendItem("myEscortList", 60);
         }
      }

      ListManager.setCursor("myEscortList", 0);
   }

   /**
    * Per-frame step of the own list. Returns -1 while it stays open, 0 to go back, and 10 after an
    * escort was taken successfully.
    */
   private static int updateMyEscortList() {
      int result = 10;
      if (myListState == 0) {
         int tipState = TipDialog.getPressDelayState();
         if (tipState == 0) {
            myListChoice = -1;
            if (ScriptSystem.applyFlagsInverted(1, refreshButtonRect[0], refreshButtonRect[1], refreshButtonRect[2], refreshButtonRect[3])) {
               myListChoice = 1;
               TipDialog.startPressDelay();
               ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, typeRect[0], typeRect[1], typeRect[2], typeRect[3])) {
               myListChoice = 2;
               TipDialog.startPressDelay();
               ScriptSystem.resetCounters();
            }

            // Row taps are checked in the same frame as the buttons.
            if (ListManager.getItemCount("myEscortList") > 0) {
               if (myListChoice >= 10) {
                  myListChoice = -1;
               }

               int input = ListManager.updateInput("myEscortList", 2);
               if (input <= -100) {
                  int index = -input - 100;
                  myListChoice = index + 10;
                  myListState = 1;
                  // Own-list rows pass null owner data, so the dialog opens in mode 102.
                  openEscortDialog(myEscortTimes[index], myEscortNames[index], myEscortIcons[index], myEscortValues[index], myEscortCosts[index], (String)null, (String)null);
                  TipDialog.clearPressDelay();
                  ScriptSystem.resetCounters();
               }
            }
         } else if (tipState == 2) {
            if (myListChoice == 1) {
               myListState = 2;
               requestEscortRefresh(1);
            }

            if (myListChoice == 2) {
               // The button at typeRect returns 0 unless hasGold is set, which sends the window
               // back to phase 0.
               if (!hasGold) {
                  result = 0;
               }

               return result;
            }

            myListChoice = -1;
            ScriptSystem.resetCounters();
         }
      } else if (myListState == 1) {
         int dialogStatus = waitForDialog();
         if (dialogStatus == 0 || dialogStatus == 1) {
            // A newer detailTime means a lock reply arrived and refreshed the list. On lockResult
            // 0, the 10 result lets updateEscortFlow jump to tab 1.
            if (detailTime > myEscortDeadline) {
               refreshMyEscortList();
               if (lockResult == 0) {
                  ScriptSystem.resetCounters();
                  return result;
               }
            }

            myListState = 0;
         }
      } else if (myListState == 2) {
         // 10 recopies the list after a refresh; 0 cancels back to the idle step.
         int refreshStatus = updateRefreshDialog();
         if (refreshStatus == 10) {
            refreshMyEscortList();
            myListState = 0;
         } else if (refreshStatus == 0) {
            myListState = 0;
         }
      }

      return -1;
   }

   /**
    * Covers the screen, then draws the title, a header with the countdown to refreshTime (clamped
    * at zero) and the refresh button. After that come the rows, the bottom frame, the button at
    * typeRect, and finally the current sub-dialog.
    */
   private static void drawMyEscortList() {
      ScriptGraphics.setColorAlphaClip(0, 70, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
      PageTitle.draw((short)12077);
      int lineHeight = ScriptGraphics.getLineHeight();
      int headerX = refreshRect[0];
      short headerY = refreshRect[1];
      int headerWidth = refreshRect[2];
      short headerHeight = refreshRect[3];
      TipDialog.drawPanel(24, headerX, headerY, headerWidth, headerHeight);
      long now = SceneManager.getTimeMillis();
      long seconds = (refreshTime - now) / 1000L;
      if (seconds < 0L) {
         seconds = 0L;
      }

      int hours = (int)(seconds / 3600L);
      int minutes = (int)(seconds % 3600L) / 60;
      int secs = (int)(seconds % 3600L) % 60;
      String label = TextLoader.getText(1810, "di_标题刷新", (String[][])null);
      String text = label + "  " + (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
      TipDialog.drawTextOutlined(text, refreshButtonRect[0] - ScriptGraphics.getTextWidth(text) - 10, headerY + (headerHeight - lineHeight) / 2, 3381657, 0, 0);
      TipDialog.drawCenteredFrame(refreshButtonRect[0], refreshButtonRect[1], refreshButtonRect[4], refreshButtonRect[2], 2574, myListChoice == 1);
      int itemCount = ListManager.getItemCount("myEscortList");
      if (itemCount > 0) {
         short[] stats = ListManager.getStats("myEscortList");
         short listX = stats[0];
         short listY = stats[1];
         int listWidth = stats[2];
         short listHeight = stats[3];
         short contentHeight = stats[5];
         // The frame below the list is one wider than the header on each side.
         --headerX;
         headerWidth += 2;
         TipDialog.drawFramedBox(headerX, listY + listHeight, 10, headerWidth, false);
         ListManager.drawList("myEscortList", listX + listWidth, listY + 5, listHeight - 10);
         // Rows narrow by 5 when the list scrolls and widen by 10 when it does not.
         if (contentHeight > listHeight) {
            listWidth -= 5;
         } else {
            listWidth += 10;
         }

         short scroll = stats[4];
         int rowHeight = stats[5] / itemCount - 3;
         int[] clip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(listX, listY, listWidth, listHeight);

         for(int row = 0; row < itemCount; ++row) {
            int offset = ListManager.itemOffset("myEscortList", row) - scroll;
            if (offset < listHeight && offset + rowHeight > 0) {
               TipDialog.drawPanel(5, listX, listY + offset, listWidth, rowHeight);
               String name = myEscortNames[row];
               short icon = myEscortIcons[row];
               int value = myEscortValues[row];
               int cost = myEscortCosts[row];
               int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
               int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
               int iconX = listX + 5;
               int iconY = listY + offset + (rowHeight - iconHeight) / 2;
               ScriptResourceApi.drawImage(icon, iconX, iconY, 0);
               int textX = iconX + iconWidth + 5;
               int textY = (iconHeight - lineHeight * 2 - 8) / 2 + iconY;
               ScriptGraphics.setColor(8321219);
               ScriptGraphics.drawText(name, textX, textY, 0);
               String valueText = TextLoader.getText(2664, "di_民生值", (String[][])null) + " " + value;
               int secondLineY = textY + lineHeight + 8;
               ScriptGraphics.drawText(valueText, textX, secondLineY, 0);
               String coinLabel = TextLoader.getText(2665, "di_军团币", (String[][])null);
               ScriptGraphics.drawText(coinLabel + " " + cost, textX + 100, secondLineY, 0);
               if (myListChoice >= 10 && myListChoice - 10 == row) {
                  TipDialog.drawPanel(3, listX, offset + listY, listWidth, rowHeight);
               }
            }
         }

         ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      }

      TipDialog.drawFramedBox(myListRect[0] + 2, myListRect[1] + myListRect[3] - 50, 10, myListRect[2] - 4, false);
      TipDialog.drawCenteredFrame(typeRect[0], typeRect[1], typeRect[4], typeRect[2], 2547, myListChoice == 2);
      if (myListState == 1) {
         hideEscortDialogs();
      } else if (myListState == 2) {
         hideRefreshDialog();
      }

   }

   /**
    * Runs the expedition dialog and the lock request that follows it. Returns 0 when the dialog or
    * the pending tip is cancelled, 1 when the dialog reports -100 or the lock reply's message is
    * dismissed, and -1 otherwise. A -101 result sends the lock request with the ids chosen in
    * ExpeditionPage.
    */
   private static int waitForDialog() {
      if (assignState == 0) {
         int status = ExpeditionPage.runStateMachine();
         if (status == 0) {
            return 0;
         }

         if (status == -100) {
            return 1;
         }

         if (status == -101) {
            TipDialog.showTipAndActivate(TextLoader.getText(2667, "di_请求押镖中", (String[][])null));
            TipDialog.setPromptShown(false);
            TipDialog.setTipVisible(false);
            sendEscortLockRequest(targetEscortId, ExpeditionPage.getSelectedIds());
            assignState = 1;
         }
      } else if (assignState == 1) {
         if (TipDialog.processTip() >= 0) {
            return 0;
         }

         if (lockTimeTick > 0L) {
            TipDialog.showTip(lockMessage);
            TipDialog.setTipVisible(false);
            assignState = 2;
         }
      } else if (assignState == 2 && TipDialog.processTip() >= 0) {
         return 1;
      }

      return -1;
   }

   /**
    * The expedition page stays drawn while the lock request is pending, with the tip over it. Once
    * the reply is shown, only the tip remains.
    */
   private static void hideEscortDialogs() {
      ScriptGraphics.setColorAlphaClip(0, 70, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
      if (assignState == 0) {
         ExpeditionPage.finishPending();
      } else if (assignState == 1) {
         ExpeditionPage.finishPending();
         TipDialog.paint();
      } else if (assignState == 2) {
         TipDialog.paint();
      }

   }

   /**
    * Returns -1 while pending, 0 when cancelled, and 10 when the refresh flow has finished,
    * including after a reply message was shown.
    */
   private static int updateRefreshDialog() {
      if (refreshState == 0) {
         int choice = TipDialog.processTip();
         // Choice 0 confirms and sends the paid refresh as mode 2; choice 1 cancels.
         if (choice == 0) {
            TipDialog.showTipAndActivate(TextLoader.getText(2637, "di_联网数据载入中", (String[][])null));
            TipDialog.setPromptShown(false);
            TipDialog.setTipVisible(false);
            sendMyEscortListRequest(2);
            refreshState = 1;
         } else if (choice == 1) {
            return 0;
         }
      } else if (refreshState == 1) {
         if (TipDialog.processTip() >= 0) {
            return 0;
         }

         // Either a newer own list or any reply stamp ends the wait. An empty message finishes at
         // once; otherwise the message is shown and step 3 finishes after it is dismissed.
         if (detailTime > myEscortDeadline) {
            if (refreshMessage.equals("")) {
               return 10;
            }

            TipDialog.showTip(refreshMessage);
            TipDialog.setTipVisible(false);
            refreshState = 3;
         } else if (refreshClock > 0L) {
            if (refreshMessage.equals("")) {
               return 10;
            }

            TipDialog.showTip(refreshMessage);
            TipDialog.setTipVisible(false);
            refreshState = 3;
         }
      } else if (refreshState == 2) {
         if (TipDialog.processTip() >= 0) {
            return 0;
         }
      } else if (refreshState == 3 && TipDialog.processTip() >= 0) {
         return 10;
      }

      return -1;
   }

   /**
    * Every step paints the tip; any other value paints nothing.
    */
   private static void hideRefreshDialog() {
      if (refreshState == 0) {
         TipDialog.paint();
      } else if (refreshState == 1) {
         TipDialog.paint();
      } else if (refreshState == 2) {
         TipDialog.paint();
      } else if (refreshState == 3) {
         TipDialog.paint();
      }

   }

   /**
    * Quotes goldPrice and resets updateAssignRequest to its confirmation step.
    */
   private static void showGoldInsufficient() {
      goldState = 0;
      TipDialog.showTipWithType(TextLoader.getText(2670, "re_黄金补满镖令提示", new String[][]{{"黄金数目", "" + goldPrice}}), 0);
      TipDialog.setTipVisible(false);
   }

   /**
    * Returns 0 when the refill flow ends, whether by cancel, by dismissal or after the reply
    * message, and -1 otherwise. Choice 0 sends the refill request.
    */
   private static int updateAssignRequest() {
      if (goldState == 0) {
         int choice = TipDialog.processTip();
         if (choice == 0) {
            TipDialog.showTipAndActivate(TextLoader.getText(219, "di_请求中", (String[][])null));
            TipDialog.setPromptShown(false);
            TipDialog.setTipVisible(false);
            requestTokenRefill();
            goldState = 1;
         } else if (choice == 1) {
            return 0;
         }
      } else if (goldState == 1) {
         if (TipDialog.processTip() >= 0) {
            return 0;
         }

         if (optionTimeTick > 0L) {
            TipDialog.showTip(optionMessage);
            TipDialog.setTipVisible(false);
            goldState = 2;
         }
      } else if (goldState == 2 && TipDialog.processTip() >= 0) {
         return 0;
      }

      return -1;
   }

   private static void hideAssignDialog() {
      if (goldState == 0) {
         TipDialog.paint();
      } else if (goldState == 1) {
         TipDialog.paint();
      } else if (goldState == 2) {
         TipDialog.paint();
      }

   }

   /**
    * Uses the stored assignMessage, so it must run only after parseAssignResult has filled it;
    * phases 0 and 1 check for this before calling.
    */
   private static void showInfoText() {
      BattleScreen.showIlluPanel(assignMessage, (short)3671, (String)null, 0);
   }
}
