/*
 * Holds the static state and routines behind a five-tab country screen: drawDutyPanel lays out the
 * frame and tab bar, update2 polls input each frame, and draw renders the tab that pendingCount
 * names. update2 passes tab work to handlers in CountryPage, ArmyPanel, AllyPanel and
 * CountryManager, and maps their return codes onto phase. Network replies are read from a named
 * DataStore stream into parallel static arrays indexed by slot, by loadDonateData, loadNewsData
 * and loadCountryData2. Requests are written to a named output stream and queued with
 * PacketBuffer.addPacket. drawDutyPanel must run before update2 or draw, because both read the
 * rectangles it builds, and initLayout2 must run before updateSituation. clearAllData nulls the
 * tables, so the next reply allocates them again.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class CountryScreen
{
    /**
     * Written only by setPageFlag in this class.
     */
    static int errorCode = 0;
    /**
     * Computed by showRecruitPanel and used as the adjust panel height in drawAdjustPanel.
     */
    static int adjustPanelHeight = 0;
    static byte allyPhase = 0;
    static short[] allyTabRect = null;
    static boolean allyDirty = false;
    static byte allyStep = 0;
    static final byte PHASE_IDLE2 = 0;
    static final byte PAGE_TWO = 2;
    static boolean adjustDirty = false;
    static boolean adjustVisible = false;
    static boolean deputyDirty = false;
    static short[] adjustRect = null;
    static final String ALLY_KEY = "ally";
    static int panelHeight = 0;
    /**
     * When 1, drawPrepareTool gives focus to the button group; when 0, it gives focus to the list
     * and highlights the list cursor row.
     */
    public static byte toolMode = 0;
    /**
     * Index into slotIds, slotNames and slotValues. It is also the exponent in drawPrepareTool's
     * 10^(currentSlot+1) figure.
     */
    public static byte currentSlot = 0;
    /**
     * Upper bound of the adjust value. drawAdjustPanel guards it against zero before dividing; the
     * slider code in fetchDonateResult divides by it.
     */
    static long adjustMax = 0L;
    static long adjustMin = 0L;
    /**
     * Current adjust value. fetchDonateResult keeps it between adjustMin and adjustMax for text
     * input, the step keys and the maximum button.
     */
    static long adjustValue = 0L;
    /**
     * Slider track as {x, y, width, height}; fetchDonateResult uses it for hit testing and
     * drawAdjustPanel uses it for drawing.
     */
    static short[] adjustBar = null;
    static String adjustCaption;
    static String adjustUnit;
    /**
     * Per-slot byte columns filled by loadCountryData2 (four slots), with cityBytes2 beside it;
     * clearRegionTables nulls them.
     */
    static byte[][] cityBytes = (byte[][])null;
    static byte[][] cityBytes2 = (byte[][])null;
    /**
     * Value column for slot 0 of loadCountryData2. cityLongs, cityLongs2 and cityLongs3 hold slots
     * 1 to 3; each reply replaces the whole array.
     */
    static short[] cityShorts = null;
    static long[] cityLongs = null;
    static long[] cityLongs2 = null;
    static long[] cityLongs3 = null;
    static byte illuFlag = 0;
    /**
     * Per-slot tables filled by loadDonateData; the four slots are allocated when countryNames2 is
     * null.
     */
    static String[][] countryNames2 = (String[][])null;
    static String[][] countryDescs = (String[][])null;
    static short[][] countryCoords = (short[][])null;
    /**
     * Extra columns for loadDonateData. countryKinds and countryLevels belong to slot 0,
     * countryShorts to slot 1, countryInts to slot 2, and countryInts2 with countryBytes to slot
     * 3.
     */
    static byte[] countryKinds = null;
    static short[] countryLevels = null;
    static short[] countryShorts = null;
    static int[] countryInts = null;
    static int[] countryInts2 = null;
    static byte[] countryBytes = null;
    /**
     * Per-slot tables filled by loadNewsData, six slots each, allocated together when cityNames is
     * null.
     */
    static short[][] cityCoords = (short[][])null;
    static String[][] cityNames = (String[][])null;
    static byte[][] cityKinds = (byte[][])null;
    static short[][] cityLevels = (short[][])null;
    static short[][] cityLevels2 = (short[][])null;
    static String[][] cityDescs = (String[][])null;
    static short[][] cityShorts2 = (short[][])null;
    static short[][] cityShorts3 = (short[][])null;
    static int[][] cityInts = (int[][])null;
    static int[][] cityInts2 = (int[][])null;
    static byte[][][] cityItemBytes = (byte[][][])null;
    static int[][][] cityItemInts = (int[][][])null;
    /**
     * Two shorts per slot, read at the start of each loadCountryData2 reply.
     */
    static short[][] pageInfo = (short[][])null;
    static String[][] memberNames = (String[][])null;
    static String[] recruitNames = null;
    static byte[] mapKinds = null;
    static byte[] mapBytes = null;
    static String[] dutyNames = null;
    static String[][] dutyNames2 = (String[][])null;
    static short[][] dutyPoints = (short[][])null;
    static String[][] dutyMembers = (String[][])null;
    static byte[][] groupKinds = (byte[][])null;
    static short[] rankShorts = null;
    static String[] walkerNames = null;
    static byte[] rankKinds = null;
    static byte[] rankBytes = null;
    static String commanderName;
    static long copperAmount = 0L;
    static long donateMax = 0L;
    static short[][] countryPages = (short[][])null;
    static String[] countryTitles = null;
    static String[] countryContents = null;
    static long[] countryColors = null;
    static short[] mapShorts = null;
    /**
     * Per-slot pairs; drawPrepareTool shows entry 1, then "/", then entry 0 as the page text.
     */
    static short[][] slotIds = (short[][])null;
    static String[][] slotNames = (String[][])null;
    static short[][] slotValues = (short[][])null;
    /**
     * Set to 0 or 1 by applyLevelState before ActionDispatcher.processState runs.
     */
    static int menuIndex = 0;
    /**
     * Centered outer frame built by drawDutyPanel; draw reads it every frame.
     */
    static short[] allyOuterRect;
    /**
     * Top header button, right-aligned in ArmyPanel.panelRect. A touch here selects PHASE_IDLE.
     */
    static short[] buttonBounds;
    /**
     * Button just below ArmyPanel.panelRect. A touch here selects PHASE_RECRUIT, which leaves the
     * scene.
     */
    static short[] footerBounds;
    
    /**
     * Width-scaled spacing unit, read once at class initialization: a 240-wide screen gives 5 and
     * a 480-wide screen gives 10.
     */
    static int scaleUnit = ActionDispatcher.screenWidth * 5 / 240;
    /**
     * Content width of the adjust panel; showRecruitPanel recomputes it.
     */
    static int panelWidth = TipDialog.panelWidth - 10;
    /**
     * Five pairs, each added as one tab of the "country" tab bar, so the tabs are indexed 0 to 4
     * as pendingCount expects.
     */
    static final short[][] RECRUIT_BUTTONS = {{2189, 2183}, {2190, 2184}, {2191, 2185}, {2192, 2186}, {2193, 2187}};
    static final short[][] NEWS_BUTTONS = {{2453, 2452}, {2387, 2386}};
    static String NEWS_HEADER_TITLE = "deputyheadercom";
    static String NEWS_HEADER_CONTENT = "deputyheaderlist";
    static String adjustKey = "";
    /**
     * Screen focus: 0 (PHASE_IDLE) is the header button, 1 is the tab content, and 2
     * (PHASE_RECRUIT) is the footer button. draw highlights the button for 0 or 2.
     */
    static int phase = 0;
    /**
     * Index of the tab whose layout has been initialized. drawDutyPanel sets it to -1 so that the
     * next update2 initializes whichever tab is selected.
     */
    static int pendingCount;
    /**
     * List area {x, y, w, h} read by drawPrepareTool and by the "memberrank" list in
     * loadCountryData2; it is assigned outside this class.
     */
    public static short[] panelBounds = null;
    
    /**
     * Height-scaled padding: a 320-high screen gives 5.
     */
    static int padY = ActionDispatcher.screenHeight * 5 / 320;
    static int lineHeight = TipDialog.getFrameWidth(8);
    
    /**
     * The same width that drawDutyPanel, initLayout2 and draw compute inline as scaleUnit * 2 +
     * 40.
     */
    static int buttonWidth = scaleUnit * 2 + 40;
    
    static int popupWidth = scaleUnit * 2 + 60;
    static byte STATE_IDLE4 = 0;
    public static String battleGainNote = TextLoader.getText(450, "di_说明战功获取", null);
    public static String battleDecayNote = TextLoader.getText(449, "di_说明战功衰减", null);
    static String helpTextThird = TextLoader.getText(451, "di_说明贡献作用", null);
    static String helpTextFourth = TextLoader.getText(452, "di_说明贡献获取", null);
    static final byte PHASE_IDLE = 0;
    static final byte PHASE_RECRUIT = 2;
    /**
     * Set by showPointPop: 0 builds the two-item popup and any other value builds the three-item
     * popup.
     */
    static byte mapPhase;
    /**
     * Focus within the situation tab: 0 is the row list, and 1 to 4 are the buttons cityPositions,
     * cellIds, CountryPage.allyRect and cellSizes. applyLevelState maps it to a page state.
     */
    static byte level;
    static final byte BUTTON_H = 8;
    static final byte FIRST_STATE = 0;
    static final byte SECOND_STATE = 2;
    static final byte GROUP_B = 10;
    static byte armyCount;
    static byte actionTarget;
    public static byte actionCode3;
    /**
     * Row index of the situation list after updateSituation decodes the list's return value;
     * applyLevelState reads it when level is 0.
     */
    static int cellHeight;
    static short[] cityPositions;
    static short[] cellIds;
    static short[] cellSizes;
    /**
     * Per-row button rectangles for the eight situation rows. Entry 2 is null, so that row has no
     * button, and updateSituation skips it when scrolling.
     */
    static short[][] rankGrid;

  
  public static void drawPrepareTool()
  {
    TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 60);
    TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3773, false);
    TabBar.render("preparetool");
    // The page text is only updated when a slot table exists for currentSlot; otherwise the
    // previous text stays.
    if ((currentSlot >= 0) && (slotIds != null) && (slotIds[currentSlot] != null)) {
      CommandBuffer.setText("preparetool_page", slotIds[currentSlot][1] + "/" + slotIds[currentSlot][0]);
    }
    ItemGroups.drawGroup("preparetool", toolMode == 1, true);
    TipDialog.drawTextAt(TextLoader.getText(538, "di_道具总量", (String[][])null), panelBounds[0], panelBounds[1], 0, 16383799);
    // getStats entries 0 to 3 are the list's x, y, width and height; entry 4 is read below as the
    // scroll offset.
    short lx = ListManager.getStats("preparetool")[0];
    short ly = ListManager.getStats("preparetool")[1];
    short lw = ListManager.getStats("preparetool")[2];
    short lh = ListManager.getStats("preparetool")[3];
    // The list is drawn only when it has items and GameLogic.slotsReady is false. Otherwise a
    // single panel shows one of two texts, chosen by slotsReady.
    if ((ListManager.getItemCount("preparetool") > 0) && (!GameLogic.slotsReady))
    {
      int totalCount = 0;
      ListManager.drawList("preparetool", lx + lw, ly, lh);
      // Row height is stats entry 5 divided by the item count, minus 3: 300 over 10 items gives
      // 27.
      int itemH = ListManager.getStats("preparetool")[5] / ListManager.getItemCount("preparetool") - 3;
      int scroll = ListManager.getStats("preparetool")[4];
      // The current clip is saved so that rows scrolled past the list edge are cut off, and it is
      // restored after the loop.
      int[] clip = ScriptGraphics.getClip();
      ScriptGraphics.setClip(lx, ly - 3, lw, lh);
      for (int i = 0; i < ListManager.getItemCount("preparetool"); i++)
      {
        int iy = ListManager.itemOffset("preparetool", i);
        // Only rows that overlap the visible window are drawn; totalCount adds up every row.
        if ((iy + itemH - scroll > 0) && (iy - scroll <= lh))
        {
          boolean sel = (ListManager.getCursor("preparetool") == i) && (toolMode == 0);
          TipDialog.drawPanel(5, lx, ly + iy - scroll, lw, itemH);
          String label = i + 1 + "." + slotNames[currentSlot][i] + TextLoader.getText(541, "di_道具数", (String[][])null) + slotValues[currentSlot][i];
          TipDialog.drawTextAt(label, lx + 5, ly - scroll + iy + 3, 0, sel ? 13421772 : 3381657);
          if (sel) {
            // The selection frame is drawn 2 px outside the row on each side and 3 px above and
            // below it.
            TipDialog.drawPanel(3, lx - 2, iy + ly - 3 - scroll, lw + 4, itemH + 6);
          }
        }
        totalCount += slotValues[currentSlot][i];
      }
      ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      int rightEdge = panelBounds[0] + panelBounds[2];
      // The figures start ten frame-heights left of the panel's right edge: the slot total, then
      // an icon, then 10^(currentSlot+1), so slot 0 shows 10 and slot 2 shows 1000.
      int textX = rightEdge - TipDialog.getFrameHeight(1) * 10;
      int w1 = TipDialog.drawNumber(1, totalCount, -1, textX, panelBounds[1] + 3, true);
      int w2 = TipDialog.drawIcon(11, 1, textX + w1, panelBounds[1] + 3);
      int counter = (int)ScriptMath.power(10, currentSlot + 1);
      TipDialog.drawNumber(1, counter, -1, textX + w1 + w2, panelBounds[1] + 3, true);
      TipDialog.drawCenteredText(lx, ly + lh, 10, lw, "", false);
    }
    else
    {
      TipDialog.drawPanel(5, lx, ly, lw, lh);
      TipDialog.drawTextOutlined(GameLogic.slotsReady ? TextLoader.getText(539, "di_道具列表", (String[][])null) : TextLoader.getText(540, "di_无该道具", (String[][])null), lx + 5, ly + 10, 8321219, 0, 0);
    }
  }
  
  // Returns -1 while adjusting, the chosen value on confirm and -100 on cancel.
  static long fetchDonateResult()
  {
    String textInput = ScriptSystem.getLabel("adjust");
    // Typed text is taken only when it is non-empty, numeric and different from the current value.
    // It is cut to 14 characters so that parseLong stays within long range.
    if ((!textInput.equals("")) && (!textInput.equals(adjustValue + "")) && (ScriptUtil.isNumeric(textInput)))
    {
      if (textInput.length() > 14) {
        textInput = textInput.substring(0, 14);
      }
      adjustKey = textInput;
      long val = ScriptUtil.parseLong(textInput);
      // The value is clamped: with bounds 1 to 500, typing 9999 gives 500 and typing 0 gives 1.
      if (val > adjustMax) {
        adjustValue = adjustMax;
      } else if (val < adjustMin) {
        adjustValue = adjustMin;
      } else {
        adjustValue = val;
      }
      // The label is removed so the same text is not applied again on the next frame.
      ScriptSystem.removeLabel("adjust");
    }
    // A touch on the track's row maps the x offset linearly onto the range. With a 200 px track
    // and max 1000, offset 50 gives 250. At or left of the minimum's position the value is
    // unchanged; past the end it becomes max.
    if ((ScriptSystem.applyFlagsInverted(1, TipDialog.panelX + 5, adjustBar[1], panelWidth, adjustBar[3])) || (ScriptSystem.applyFlagsInverted(8, TipDialog.panelX + 5, adjustBar[1], panelWidth, adjustBar[3])))
    {
      int pos = ScriptSystem.getStatus() - adjustBar[0];
      if ((pos > adjustMin * adjustBar[2] / adjustMax) && (pos < adjustBar[2])) {
        adjustValue = (pos * adjustMax / adjustBar[2]);
      } else if (pos >= adjustBar[2]) {
        adjustValue = adjustMax;
      }
      return -1L;
    }
    // This key only moves the selection to item 1, the confirm item; confirming still needs
    // activation.
    if (ScriptSystem.hasState(131072))
    {
      TipDialog.startPressDelay();
      ItemGroups.setSelectedIndex("adjust", 1);
      ScriptSystem.resetCounters();
      return -1L;
    }
    // Moves the selection to the last item added to the group, which is item 3 (cancel) when all
    // four items are present.
    if (ScriptSystem.hasState(262144))
    {
      TipDialog.startPressDelay();
      ItemGroups.setSelectedIndex("adjust", ItemGroups.getFreeItemSlot("adjust") - 1);
      ScriptSystem.resetCounters();
      return -1L;
    }
    // Keys or flags 4 and 8 step the value down or up by one, stopping at the bounds.
    if ((ScriptSystem.hasState(4)) || (ScriptSystem.hasFlag(4)))
    {
      if (adjustValue > adjustMin) {
        adjustValue -= 1L;
      }
    }
    else if (((ScriptSystem.hasState(8)) || (ScriptSystem.hasFlag(8))) && 
      (adjustValue < adjustMax)) {
      adjustValue += 1L;
    }
    String act = ItemGroups.moveSelection("adjust", 3);
    // The selection result ends in "2" when an item is activated. The index then chooses the
    // action: 0 opens text entry, 1 returns the value, 2 sets the maximum, and 3 cancels.
    if (act.endsWith("2"))
    {
      byte idx = ItemGroups.getSelectedIndex("adjust");
      if (idx == 0)
      {
        BattleScreen.flushPending = true;
        // Opens a text entry prefilled with the current value; the typed text is read back at the
        // top of this method on later calls.
        ScriptSystem.createLabel("adjust", TextLoader.getText(542, "di_标题调整数值", (String[][])null), adjustValue + "", 0, 0, 10, 1, false);
        return -1L;
      }
      if (idx == 1) {
        return adjustValue;
      }
      if (idx == 2)
      {
        adjustValue = adjustMax;
        return -1L;
      }
      if (idx == 3)
      {
        ItemGroups.removeGroup("adjust", true);
        return -100L;
      }
    }
    return -1L;
  }
  
  static void drawAdjustPanel()
  {
    BattleScreen.showNoticeById((short)2558);
    int barH = ScriptResourceApi.getImageHeight(1893, 0);
    int barW = ScriptResourceApi.getImageWidth(1893, 0);
    int px = TipDialog.panelX + 5;
    int py = TipDialog.closeButtonY + 5;
    int percent;
    // A zero or negative max is shown as a full bar, which avoids dividing by zero. Otherwise
    // value 250 of 1000 gives 25, and the result is capped at 100.
    if (adjustMax <= 0L) {
      percent = 100;
    } else {
      percent = (int)(adjustValue * 100L / adjustMax);
      if (percent > 100) {
        percent = 100;
      }
    }
    TipDialog.drawPanel(5, px, py, panelWidth, adjustPanelHeight);
    ScriptGraphics.setColor(13421772);
    ScriptGraphics.getWrappedTextHeight(adjustCaption, px + 10, py + 5, px + 10, py, panelWidth - 10, adjustPanelHeight);
    // Subtracting panelHeight from the panel height gives the y of the row below the caption.
    int captionY = py + (adjustPanelHeight - panelHeight);
    TipDialog.drawCenteredText(px + 2, captionY - 5, 10, panelWidth - 5, "", false);
    int ax = ItemGroups.getItemX("adjust", "inputadjust");
    // The unit text ends just left of the input item.
    TipDialog.drawTextAt(adjustUnit, ax - ScriptGraphics.getTextWidth(adjustUnit), captionY + 5 + 2, 0, 3381657);
    TipDialog.drawProgressBar(adjustBar[0], adjustBar[1] + adjustBar[3] / 3, adjustBar[2], percent, 2);
    // The knob image is centered on the fill position: at 25% of a 200 px track it sits 50 px in,
    // minus half its width.
    ScriptResourceApi.drawImage(1893, adjustBar[0] + adjustBar[2] * percent / 100 - barW / 2, adjustBar[1] + (adjustBar[3] - barH) / 2 - 3, 0);
      
    // The input text is rewritten every frame so that it follows slider and key changes.
    CommandBuffer.setText("inputadjust", adjustValue + "");
    ItemGroups.drawGroup("adjust", true, true);
  }
  
  
  public static int updateIllu()
  {
    byte entranceType = 3;
    int ret = -1;
    // The panel uses input mode 3 until illuFlag is 1, then mode 2. The flag is set when the panel
    // returns 2 or its rect entry 3 reaches entry 7.
    int evt = PanelManager.handlePanelInput("illu", illuFlag == 0 ? 3 : 2);
    if ((evt == 2) || (PanelManager.getPanelRect("illu")[3] >= PanelManager.getPanelRect("illu")[7]))
    {
      illuFlag = 1;
      if (evt == 2) {
        ScriptSystem.resetCounters();
      }
    }
    // State 1 clears illuFlag again, so the panel returns to mode 3.
    if ((ScriptSystem.hasState(1)) && (illuFlag == 1))
    {
      illuFlag = 0;
      ScriptSystem.resetCounters();
    }
    if (ScriptSystem.hasState(262144))
    {
      TipDialog.startPressDelay();
      ItemGroups.setSelectedIndex("illu", ItemGroups.getFreeItemSlot("illu") - 1);
      ScriptSystem.resetCounters();
    }
    // The item group uses mode 2 until illuFlag is 1, then mode 3.
    String act = ItemGroups.moveSelection("illu", illuFlag != 1 ? 2 : entranceType);
    // Activation clears AllyPanel.illuText and makes the method return 0; every other frame
    // returns -1.
    if (act.endsWith("2"))
    {
      AllyPanel.illuText = null;
      ret = 0;
    }
    return ret;
  }
  
  /**
   * Because countryNames2 becomes null, the next loadDonateData reply allocates a fresh set of
   * four slots.
   */
  static void clearCountryTables()
  {
    countryNames2 = (String[][])null;
    countryDescs = (String[][])null;
    countryCoords = (short[][])null;
    countryKinds = null;
    countryLevels = null;
    countryShorts = null;
    countryInts = null;
    countryInts2 = null;
    countryBytes = null;
  }
  
  /**
   * Because cityNames becomes null, the next loadNewsData reply allocates a fresh set of six
   * slots.
   */
  static void clearCityTables()
  {
    cityCoords = (short[][])null;
    cityNames = (String[][])null;
    cityKinds = (byte[][])null;
    cityLevels = (short[][])null;
    cityLevels2 = (short[][])null;
    cityDescs = (String[][])null;
    cityShorts2 = (short[][])null;
    cityShorts3 = (short[][])null;
    cityInts = (int[][])null;
    cityInts2 = (int[][])null;
    cityItemBytes = (byte[][][])null;
    cityItemInts = (int[][][])null;
  }
  
  /**
   * Because memberNames becomes null, the next loadCountryData2 reply allocates a fresh set of
   * four slots.
   */
  static void clearRegionTables()
  {
    pageInfo = (short[][])null;
    memberNames = (String[][])null;
    cityBytes = (byte[][])null;
    cityBytes2 = (byte[][])null;
    cityShorts = null;
    cityLongs = null;
    cityLongs2 = null;
    cityLongs3 = null;
  }
  
  static void clearNewsTables()
  {
    countryPages = (short[][])null;
    countryTitles = null;
    countryContents = null;
    countryColors = null;
  }
  
  /**
   * Also clears CountryScene.pageInfo, which belongs to another class.
   */
  static void clearMapTables()
  {
    CountryScene.pageInfo = null;
    recruitNames = null;
    mapKinds = null;
    mapBytes = null;
  }
  
  static void resetCountrySelection()
  {
    CountryPage.selectedIndex = -1;
  }
  
  static void clearGroupTables()
  {
    dutyNames = null;
    dutyNames2 = (String[][])null;
    dutyPoints = (short[][])null;
    dutyMembers = (String[][])null;
    groupKinds = (byte[][])null;
  }
  
  static void sendHeartbeat()
  {
    // Queues packet 5142 with a one-byte payload of 0.
    PacketBuffer.addPacket((short)5142, new byte[] { 0 });
  }
  
  static void clearRankTables()
  {
    rankShorts = null;
    walkerNames = null;
    rankKinds = null;
    rankBytes = null;
  }
  
  static void resetDonateState()
  {
    commanderName = null;
    copperAmount = 0L;
    donateMax = 0L;
  }
  
  /**
   * Empties the UI registries (lists, item groups, commands, panels, tabs) first, then every data
   * table in this class and AllyPanel, and the donate fields.
   */
  public static void clearAllData()
  {
    ListManager.clearAll();
    ItemGroups.clearAll();
    CommandBuffer.clear();
    PanelManager.clearPanels();
    TabBar.reset();
    
    AllyPanel.clearAllyData();
    AllyPanel.clearApplyData();
    clearCityTables();
    AllyPanel.clearCorpData();
    AllyPanel.clearMemberData();
    AllyPanel.clearPendingData();
    AllyPanel.clearListData();
    resetCountrySelection();
    clearGroupTables();
    clearNewsTables();
    clearCountryTables();
    clearMapTables();
    clearRegionTables();
    clearRankTables();
    resetDonateState();
  }
  
  public static void selectManageItem(int idx)
  {
    // manageIndex is reset on every call; a negative idx leaves the tab selection as it is.
    CountryManager.manageIndex = -1;
    if (idx >= 0) {
      TabBar.setSelectedIndex("manage", idx);
    }
  }
  
  static void sendDonateRequest(int type, int amount)
  {
    // The payload is a type byte followed by an int amount, 5 bytes in all. The bytes are taken
    // before the named output is closed and are then queued as packet 5130.
    DataStore.openOutput("reqCountryDonateIntegral");
    DataStore.writeByte("reqCountryDonateIntegral", (byte)type);
    DataStore.writeInt("reqCountryDonateIntegral", amount);
    byte[] pktData = DataStore.getOutputBytes("reqCountryDonateIntegral");
    DataStore.closeOutput("reqCountryDonateIntegral");
    PacketBuffer.addPacket((short)5130, pktData);
  }
  
  public static void loadDonateData(String pageCode)
  {
    // A first byte other than 0 makes the whole reply be ignored.
    if (DataStore.readByte(pageCode) == 0)
    {
      byte slotType = DataStore.readByte(pageCode);
      // The four slot tables are allocated only once, after a clear; later replies fill one slot
      // each.
      if (countryNames2 == null)
      {
        countryNames2 = new String[4][];
        countryDescs = new String[4][];
        countryCoords = new short[4][2];
      }
      // An out-of-range slot stops the read before its header; a negative item count stops it
      // after the header, leaving that slot's previous lists.
      if ((slotType < 0) || (slotType >= countryNames2.length)) {
        return;
      }
      countryCoords[slotType][0] = DataStore.readShort(pageCode);
      countryCoords[slotType][1] = DataStore.readShort(pageCode);
      byte numItems = DataStore.readByte(pageCode);
      if (numItems < 0) {
        return;
      }
      countryNames2[slotType] = new String[numItems];
      countryDescs[slotType] = new String[numItems];
      // Each slot has its own extra columns. These arrays are shared rather than held per slot, so
      // a new reply for a slot replaces them.
      if (slotType == 0)
      {
        countryKinds = new byte[numItems];
        countryLevels = new short[numItems];
      }
      else if (slotType == 1)
      {
        countryShorts = new short[numItems];
      }
      else if (slotType == 2)
      {
        countryInts = new int[numItems];
      }
      else if (slotType == 3)
      {
        countryInts2 = new int[numItems];
        countryBytes = new byte[numItems];
      }
      // Each record is name UTF, description UTF, then the slot's extra fields: slot 0 adds a byte
      // and a short, slot 1 a short, slot 2 an int, and slot 3 an int and a byte.
      for (int i = 0; i < numItems; i++)
      {
        countryNames2[slotType][i] = DataStore.readUTF(pageCode);
        countryDescs[slotType][i] = DataStore.readUTF(pageCode);
        if (slotType == 0)
        {
          countryKinds[i] = DataStore.readByte(pageCode);
          countryLevels[i] = DataStore.readShort(pageCode);
        }
        else if (slotType == 1)
        {
          countryShorts[i] = DataStore.readShort(pageCode);
        }
        else if (slotType == 2)
        {
          countryInts[i] = DataStore.readInt(pageCode);
        }
        else if (slotType == 3)
        {
          countryInts2[i] = DataStore.readInt(pageCode);
          countryBytes[i] = DataStore.readByte(pageCode);
        }
      }
    }
  }
  
  public static void drawDutyPanel()
  {
    int headerHeight = ScriptResourceApi.getImageHeight(1876, 0);
    short[] dims = BattleScreen.computeScreenSize();
    short panelWidth = dims[0];
    short panelHeight = dims[1];
    // The outer frame is centered on screen: a 240x320 screen with a 220x300 size gives (10, 10,
    // 220, 300).
    allyOuterRect = new short[] {
      (short)((ActionDispatcher.screenWidth - panelWidth) / 2), 
      (short)((ActionDispatcher.screenHeight - panelHeight) / 2), 
      (short)panelWidth, 
      (short)panelHeight
    };
    // The content area is inset 10 px at each side, 35 px at the top and 35 px at the bottom. For
    // the frame above it is (20, 45, 200, 230).
    ArmyPanel.panelRect = new short[] {
      (short)(allyOuterRect[0] + 10), 
      (short)(allyOuterRect[1] + 35), 
      (short)(allyOuterRect[2] - 20), 
      (short)(allyOuterRect[3] - 70)
    };
    // The inner area starts below the header image and is inset a further 5 px.
    ArmyPanel.panelRect2 = new short[] {
      (short)(ArmyPanel.panelRect[0] + 5), 
      (short)(ArmyPanel.panelRect[1] + headerHeight + 5), 
      (short)(ArmyPanel.panelRect[2] - 10), 
      (short)(ArmyPanel.panelRect[3] - headerHeight - 10)
    };
    int buttonHeight = TipDialog.getFrameWidth(8);
    // The header button is right-aligned 2 px inside panelRect and centered vertically in the
    // strip above it.
    buttonBounds = new short[] {
      (short)(ArmyPanel.panelRect[0] + ArmyPanel.panelRect[2] - (scaleUnit * 2 + 40) - 2), 
      (short)(allyOuterRect[1] + 8 + (ArmyPanel.panelRect[1] - allyOuterRect[1] - 4 - BattleScreen.lineSpacing) / 2), 
      (short)(scaleUnit * 2 + 40), 
      (short)buttonHeight
    };
    // The footer button has the same width and x and sits 3 px below panelRect.
    footerBounds = new short[] {
      (short)(ArmyPanel.panelRect[0] + ArmyPanel.panelRect[2] - (scaleUnit * 2 + 40) - 2), 
      (short)(ArmyPanel.panelRect[1] + ArmyPanel.panelRect[3] + 3), 
      (short)(scaleUnit * 2 + 40), 
      (short)buttonHeight
    };
    // The tab bar is rebuilt from nothing so that repeated calls do not add tabs twice.
    TabBar.removeTab("country");
    TabBar.addTab("country", ArmyPanel.panelRect);
    for (int i = 0; i < RECRUIT_BUTTONS.length; i++) {
      TabBar.addItem("country", RECRUIT_BUTTONS[i], "");
    }
    // Focus starts on the header button. pendingCount -1 never equals a tab index, so update2
    // initializes the selected tab on its next pass.
    phase = 0;
    pendingCount = -1;
    BattleScreen.computeIllustrationRect();
  }
  
  static void setPageFlag(int flag)
  {
    errorCode = flag;
  }
  
  /**
   * The payload is a city byte followed by a page short; it is queued as packet 5164.
   */
  static void sendNewsRequest(int cityId, int pageNum)
  {
    DataStore.openOutput("reqCountryNews");
    DataStore.writeByte("reqCountryNews", (byte)cityId);
    DataStore.writeShort("reqCountryNews", (short)pageNum);
    byte[] pktData = DataStore.getOutputBytes("reqCountryNews");
    DataStore.closeOutput("reqCountryNews");
    PacketBuffer.addPacket((short)5164, pktData);
  }

  public static void loadNewsData(String pageCode)
  {
    // Only a reply whose first byte is 0 is read.
    if (DataStore.readByte(pageCode) == 0)
    {
      byte slotType = DataStore.readByte(pageCode);
      if (cityNames == null)
      {
        cityNames = new String[6][];
        cityKinds = new byte[6][];
        cityLevels = new short[6][];
        cityLevels2 = new short[6][];
        cityDescs = new String[6][];
        cityShorts2 = new short[6][];
        cityShorts3 = new short[6][];
        cityInts = new int[6][];
        cityInts2 = new int[6][];
        cityCoords = new short[6][2];
        cityItemBytes = new byte[6][][];
        cityItemInts = new int[6][][];
      }
      // Out-of-range slots and negative item counts stop the read, as in loadDonateData.
      if ((slotType < 0) || (slotType >= cityNames.length)) {
        return;
      }
      cityCoords[slotType][0] = DataStore.readShort(pageCode);
      cityCoords[slotType][1] = DataStore.readShort(pageCode);
      byte numItems = DataStore.readByte(pageCode);
      if (numItems < 0) {
        return;
      }
      cityNames[slotType] = new String[numItems];
      cityKinds[slotType] = new byte[numItems];
      cityLevels[slotType] = new short[numItems];
      cityLevels2[slotType] = new short[numItems];
      cityDescs[slotType] = new String[numItems];
      cityShorts2[slotType] = new short[numItems];
      cityShorts3[slotType] = new short[numItems];
      cityInts[slotType] = new int[numItems];
      cityInts2[slotType] = new int[numItems];
      cityItemBytes[slotType] = new byte[numItems][];
      cityItemInts[slotType] = new int[numItems][];
      // Each record is name UTF, kind byte, two level shorts, description UTF, two shorts, two
      // ints, then a counted list of (byte, int) pairs.
      for (int i = 0; i < numItems; i++)
      {
        cityNames[slotType][i] = DataStore.readUTF(pageCode);
        cityKinds[slotType][i] = DataStore.readByte(pageCode);
        cityLevels[slotType][i] = DataStore.readShort(pageCode);
        cityLevels2[slotType][i] = DataStore.readShort(pageCode);
        cityDescs[slotType][i] = DataStore.readUTF(pageCode);
        cityShorts2[slotType][i] = DataStore.readShort(pageCode);
        cityShorts3[slotType][i] = DataStore.readShort(pageCode);
        cityInts[slotType][i] = DataStore.readInt(pageCode);
        cityInts2[slotType][i] = DataStore.readInt(pageCode);
        byte entryCount = DataStore.readByte(pageCode);
        // A negative entry count is treated as 0, so the record gets empty arrays.
        if (entryCount < 0) {
          entryCount = 0;
        }
        cityItemBytes[slotType][i] = new byte[entryCount];
        cityItemInts[slotType][i] = new int[entryCount];
        for (byte j = 0; j < entryCount; j = (byte)(j + 1))
        {
          cityItemBytes[slotType][i][j] = DataStore.readByte(pageCode);
          cityItemInts[slotType][i][j] = DataStore.readInt(pageCode);
        }
      }
      // The visible "city" list is rebuilt only when the reply is for the tab on show; replies
      // for other slots just fill the tables.
      if (slotType == CountryPage.armyStep)
      {
        ListManager.clearItems("city");
        for (int i = 0; i < numItems; i++) {
          ListManager.appendItem("city", 60);
        }
        // The page text is taken from the slot's two header shorts, entry 1 first.
        CommandBuffer.setText("page", cityCoords[slotType][1] + "/" + cityCoords[slotType][0]);
        CountryPage.activeCityIndex = -1;
        TipDialog.setTipVisible(false);
      }
    }
  }

    public static void update2() {
        int repaintFlag = 0;
        // Input is read only while the press delay state is 0. The focused action runs when the
        // state reaches 2, or at once when the confirm key set repaintFlag.
        int tipState = TipDialog.getPressDelayState();
        if (tipState == 0) {
            // A touch starts the press delay instead of acting at once; the action for the new
            // phase runs when the delay state becomes 2.
            if (ScriptSystem.applyFlagsInverted(1, buttonBounds[0], buttonBounds[1], buttonBounds[2], buttonBounds[3])) {
                phase = PHASE_IDLE;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.applyFlagsInverted(1, footerBounds[0], footerBounds[1], footerBounds[2], footerBounds[3])) {
                phase = PHASE_RECRUIT;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(262144) || BattleScreen.pollRectTouch() == 1) {
                phase = PHASE_RECRUIT;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
            } else {
                // bottom buttons take the keys unless the tab content has focus
                if (phase != 1) {
                    // Keys 1 and 2 move focus between 0 and 2; from 0, key 2 reaches 1, which
                    // hands the keys to the tab content.
                    if (ScriptSystem.hasState(1)) {
                        if (phase > PHASE_IDLE) {
                            phase--;
                        }
                        ScriptSystem.resetCounters();
                    } else if (ScriptSystem.hasState(2)) {
                        if (phase < PHASE_RECRUIT) {
                            phase++;
                        }
                        ScriptSystem.resetCounters();
                    } else if (ScriptSystem.hasState(65536)) {
                        repaintFlag = 1;
                        ScriptSystem.resetCounters();
                    }
                }
                // When the selected tab differs from pendingCount, this frame only initializes the
                // new tab's layout, and its handler starts on the next frame.
                TabBar.handleInput("country", 2);
                int selectedTab = TabBar.getSelectedIndex("country");
                // Handler results set the focus: 1 keeps the tab content, 0 moves to the header
                // button, and 2 moves to the footer button. -1 leaves the focus unchanged.
                if (selectedTab == pendingCount) {
                    int result = -1;
                    if (pendingCount == 0) {
                        TabBar.handleInput("country", 1);
                        result = updateSituation();
                    } else if (pendingCount == 1) {
                        TabBar.handleInput("country", 1);
                        result = CountryPage.handleButtonInput();
                    } else if (pendingCount == 2) {
                        result = CountryPage.updateTrends();
                    } else if (pendingCount == 3) {
                        // The task id is checked every frame. If it changes, the matching layout
                        // is built again and the handler is skipped for that frame; -1 selects the
                        // single-army layout.
                        long previousGuildId = CountryPage.guildId;
                        CountryPage.guildId = ScriptState.getTaskId();
                        if (previousGuildId != CountryPage.guildId) {
                            if (CountryPage.guildId == -1L) {
                                ArmyPanel.initLayout();
                            } else {
                                ArmyPanel.initArmyTabs();
                            }
                        } else if (CountryPage.guildId == -1L) {
                            result = ArmyPanel.updateArmyTab();
                        } else {
                            result = ArmyPanel.handleTabInput();
                        }
                    } else if (pendingCount == 4) {
                        TabBar.handleInput("country", 1);
                        result = ArmyPanel.handleAllyInput();
                    }
                    if (result == 1) {
                        phase = 1;
                    } else if (result == 0) {
                        phase = PHASE_IDLE;
                    } else if (result == 2) {
                        phase = PHASE_RECRUIT;
                    }
                } else {
                    pendingCount = selectedTab;
                    if (pendingCount == 0) {
                        initLayout2();
                    } else if (pendingCount == 1) {
                        CountryPage.initButtons();
                    } else if (pendingCount == 2) {
                        CountryManager.initTrendsLayout();
                    } else if (pendingCount == 3) {
                        CountryPage.guildId = ScriptState.getTaskId();
                        if (CountryPage.guildId == -1L) {
                            ArmyPanel.initLayout();
                        } else {
                            ArmyPanel.initArmyTabs();
                        }
                    } else if (pendingCount == 4) {
                        CountryPage.requestAlliance(1);
                        ArmyPanel.initAllyPanel();
                    }
                }
            }
        }
        if (tipState == 2 || repaintFlag != 0) {
            // Phase 0 sends a create-country request with id -1 and the role's name, then shows a
            // waiting tip.
            if (phase == PHASE_IDLE) {
                CountryPanel.sendCreateCountry(-1L, Role.getName());
                TipDialog.showTip(TextLoader.getText(326, "di_联网换国信息", null));
            } else if (phase == 1) {
                if (pendingCount == 0) {
                    applyLevelState();
                } else if (pendingCount == 1) {
                    CountryPage.applyAction();
                } else if (pendingCount == 2) {
                    CountryPage.activateCountryAction();
                } else if (pendingCount == 3) {
                    if (CountryPage.guildId == -1L) {
                        ArmyPanel.adjustArmyCount();
                    } else {
                        ArmyPanel.runTabAction();
                    }
                } else if (pendingCount == 4) {
                    AllyPanel.openTab();
                }
            } else if (phase == PHASE_RECRUIT) {
                // Phase 2 clears the item groups and commands before leaving the scene.
                ScriptSystem.resetCounters();
                ItemGroups.clearAll();
                CommandBuffer.clear();
                valneRen.SceneManager.goBackScene();
            }
        }
    }

    public static void showRecruitPanel(int currentPage) {
        String[] commandIds = new String[]{"freeadd", "applyadd", "rejustadd", "recruit_return2"};
        ItemGroups.removeGroup("recruitSet", true);
        // Four buttons are built. The menu is placed at the bottom of the panel, (lineHeight + 5)
        // × 4 high, so a lineHeight of 20 gives 100.
        CommandBuffer.addCommandWithText(commandIds[0], BUTTON_H, 2710, 2710, "", popupWidth);
        CommandBuffer.addCommandWithText(commandIds[1], BUTTON_H, 2704, 2704, "", popupWidth);
        CommandBuffer.addCommandWithText(commandIds[2], BUTTON_H, 2692, 2692, "", popupWidth);
        CommandBuffer.addCommandWithText(commandIds[3], BUTTON_H, 2547, 2547, "", popupWidth);
        // Items are added only when addMenuGroup returns 0.
        if (ItemGroups.addMenuGroup("recruitSet", (ActionDispatcher.screenWidth - popupWidth) / 2, TipDialog.panelY + TipDialog.panelHeight - (lineHeight + 5) * commandIds.length - 5, popupWidth,
                (lineHeight + 5) * commandIds.length) == 0) {
            for (int i = 0; i < commandIds.length; i++) {
                ItemGroups.addItem("recruitSet", commandIds[i]);
            }
        }
        int poolHeight = ScriptResourceApi.getImageHeight(2464, 0);
        panelWidth = TipDialog.panelWidth - 10;
        // The adjust panel gets the height left after two pool images, 20 px and the menu.
        adjustPanelHeight = TipDialog.bottomY - poolHeight * 2 - 20 - ItemGroups.getGroupRect("recruitSet")[3];
    }

    static void sendNormalCountryRequest(int sceneId, int pageIndex) {
        // The payload is a short followed by a byte; it is queued as packet 5158.
        DataStore.openOutput("reqNormalCountry");
        DataStore.writeShort("reqNormalCountry", (short) sceneId);
        DataStore.writeByte("reqNormalCountry", (byte) pageIndex);
        byte[] data = DataStore.getOutputBytes("reqNormalCountry");
        DataStore.closeOutput("reqNormalCountry");
        PacketBuffer.addPacket((short) 5158, data);
    }

    public static void selectCountry(String streamName) {
        // Status byte 0 means the country data follows; anything else shows a not-found tip.
        if (DataStore.readByte(streamName) == 0) {
            loadCountryData2(streamName);
            TipDialog.setTipVisible(false);
        } else {
            TipDialog.showTip(TextLoader.getText(543, "di_提示国家不在", null));
        }
    }

    public static void draw() {
        BattleScreen.drawBackgroundImage();
        // The draw order is outer frame, header strip, footer strip, illustration, tabs, then the
        // content of the active tab.
        TipDialog.drawPanel(1, allyOuterRect[0], allyOuterRect[1], allyOuterRect[2], allyOuterRect[3]);
        TipDialog.drawPanel(6, ArmyPanel.panelRect[0], allyOuterRect[1] + 8, ArmyPanel.panelRect[2], ArmyPanel.panelRect2[1] - allyOuterRect[1] - 8);
        TipDialog.drawPanel(6, ArmyPanel.panelRect[0], ArmyPanel.panelRect[1] + ArmyPanel.panelRect[3] - 3, ArmyPanel.panelRect[2], lineHeight + 9);
        BattleScreen.drawIlluImage();
        TabBar.render("country");
        if (pendingCount == 0) {
            ActionDispatcher.drawSituation();
        } else if (pendingCount == 1) {
            CountryPage.drawInfoPanel();
        } else if (pendingCount == 2) {
            CountryPage.drawTrendsPanel();
        } else if (pendingCount == 3) {
            if (CountryPage.guildId == -1L) {
                ArmyPanel.drawArmyTab();
            } else {
                ArmyPanel.drawTabs();
            }
        } else if (pendingCount == 4) {
            AllyPanel.drawAllyList();
        }
        String[] countryNames = new String[]{
                TextLoader.getText(1888, "di_标题小国", null),
                TextLoader.getText(1889, "di_标题候国", null),
                TextLoader.getText(327, "di_公国", null),
                TextLoader.getText(328, "di_王国", null),
                TextLoader.getText(1890, "di_标题帝国", null)};
        // getKind indexes five titles, so kinds 0 to 4 are the range this line can show.
        String countryTitle = countryNames[ScriptState.getKind()];
        // The header reads "player(leader,title)", centered vertically against the header button.
        TipDialog.drawTextOutlined(ScriptState.getPlayerName() + "(" + ScriptState.getLeaderName() + "," + countryTitle + ")", ArmyPanel.panelRect[0] + 2, buttonBounds[1] + (buttonBounds[3] - ScriptGraphics.getLineHeight()) / 2, 8321219, 0, 0);
        TipDialog.drawCenteredFrame(buttonBounds[0], buttonBounds[1], BUTTON_H, scaleUnit * 2 + 40, 2824, phase == PHASE_IDLE);
        TipDialog.drawCenteredFrame(footerBounds[0], footerBounds[1], BUTTON_H, scaleUnit * 2 + 40, 2547, phase == PHASE_RECRUIT);
    }

    public static void showPointPop(int poolType) {
        // Type 0 builds two items, a height of (h2 + 10) × 2. Other types build three items, (h2 +
        // 10) × 3, so an h2 of 20 gives 60 or 90, centered on screen.
        mapPhase = (byte) poolType;
        ItemGroups.removeGroup("pointPop", true);
        CommandBuffer.addCommandWithText("pointPop_return", 7, 2938, 2938, "", popupWidth);
        int h2 = TipDialog.getFrameWidth(7);
        int fx = (ActionDispatcher.screenWidth - popupWidth) / 2;
        if (poolType == 0) {
            int panelH = (h2 + 10) * 2;
            CommandBuffer.addCommandWithText("pointPop_Point", 7, 2926, 2926, "", popupWidth);
            if (ItemGroups.addMenuGroup("pointPop", fx, (ActionDispatcher.screenHeight - panelH) / 2, popupWidth, panelH) == 0) {
                ItemGroups.addItem("pointPop", "pointPop_Point");
                ItemGroups.addItem("pointPop", "pointPop_return");
            }
        } else {
            CommandBuffer.addCommandWithText("pointPop_remove", 7, 2930, 2930, "", popupWidth);
            CommandBuffer.addCommandWithText("pointPop_recharge", 7, 2923, 2923, "", popupWidth);
            int panelH = (h2 + 10) * 3;
            if (ItemGroups.addMenuGroup("pointPop", fx, (ActionDispatcher.screenHeight - panelH) / 2, popupWidth, panelH) == 0) {
                ItemGroups.addItem("pointPop", "pointPop_remove");
                ItemGroups.addItem("pointPop", "pointPop_recharge");
                ItemGroups.addItem("pointPop", "pointPop_return");
            }
        }
    }

    static void sendNormalCountryUpdate(int artisanKind, int sceneId) {
        // Uses the same stream name as sendNormalCountryRequest, but writes the byte before the
        // short and is queued as packet 5162.
        DataStore.openOutput("reqNormalCountry");
        DataStore.writeByte("reqNormalCountry", (byte) artisanKind);
        DataStore.writeShort("reqNormalCountry", (short) sceneId);
        byte[] data = DataStore.getOutputBytes("reqNormalCountry");
        DataStore.closeOutput("reqNormalCountry");
        PacketBuffer.addPacket((short) 5162, data);
    }

    static void loadCountryData2(String streamName) {
        byte sceneId = DataStore.readByte(streamName);
        // type 4 shares the slot of type 0
        if (sceneId == 4) {
            sceneId = 0;
        }
        if (memberNames == null) {
            memberNames = new String[4][];
            cityBytes = new byte[4][];
            cityBytes2 = new byte[4][];
            pageInfo = new short[4][2];
        }
        // Each slot starts with two header shorts and a count, followed by records: name UTF, two
        // bytes, and a short for slot 0 or a long for slots 1 to 3.
        pageInfo[sceneId][0] = DataStore.readShort(streamName);
        pageInfo[sceneId][1] = DataStore.readShort(streamName);
        byte pageSize = DataStore.readByte(streamName);
        if (sceneId == 0) {
            cityShorts = new short[pageSize];
        } else if (sceneId == 1) {
            cityLongs = new long[pageSize];
        } else if (sceneId == 2) {
            cityLongs2 = new long[pageSize];
        } else if (sceneId == 3) {
            cityLongs3 = new long[pageSize];
        }
        memberNames[sceneId] = new String[pageSize];
        cityBytes[sceneId] = new byte[pageSize];
        cityBytes2[sceneId] = new byte[pageSize];
        for (int i = 0; i < pageSize; i++) {
            memberNames[sceneId][i] = DataStore.readUTF(streamName);
            cityBytes[sceneId][i] = DataStore.readByte(streamName);
            cityBytes2[sceneId][i] = DataStore.readByte(streamName);
            if (sceneId == 0) {
                cityShorts[i] = DataStore.readShort(streamName);
            } else if (sceneId == 1) {
                cityLongs[i] = DataStore.readLong(streamName);
            } else if (sceneId == 2) {
                cityLongs2[i] = DataStore.readLong(streamName);
            } else if (sceneId == 3) {
                cityLongs3[i] = DataStore.readLong(streamName);
            }
        }
        // With dutyFlag 0 the "member" list is rebuilt from slot 0, whichever slot this reply
        // filled.
        if (CountryPage.dutyFlag == 0) {
            if (memberNames == null || memberNames[0] == null) {
                return;
            }
            ListManager.removeList("member");
            ListManager.addList("member", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - 20 - lineHeight * 2)});
            for (int i = 0; i < memberNames[0].length; i++) {
                ListManager.appendItem("member", CountryPage.lineHeight2 + 6);
            }
        } else if (CountryPage.dutyFlag == 1) {
            // With dutyFlag 1 only the reply for the shown slot rebuilds "memberrank", but every
            // reply clears its own flag bit, 2^slot: slot 2 clears bit 4.
            if (sceneId == CountryPage.memberIndex) {
                ListManager.removeList("memberrank");
                ListManager.addList("memberrank", new short[]{panelBounds[0], panelBounds[1], panelBounds[2], (short) (panelBounds[3] - 5 - lineHeight)});
                for (int i = 0; i < memberNames[sceneId].length; i++) {
                    ListManager.appendItem("memberrank", CountryPage.lineHeight2 + 6);
                }
            }
            CountryPage.clearFlagBits((byte) (int) ScriptMath.power(2, sceneId));
        }
    }

    public static void initLayout2() {
        int w2 = scaleUnit * 2 + 40;
        int h2 = TipDialog.getFrameWidth(8);
        int x1 = ArmyPanel.panelRect2[0] + ArmyPanel.panelRect2[2] - 10 - w2;
        ListManager.removeList("situation");
        // The eight rows are added only when the list is newly created; each row is one button
        // height plus 6.
        if (ListManager.addList("situation", new short[]{ArmyPanel.panelRect2[0], ArmyPanel.panelRect2[1], (short) (ArmyPanel.panelRect2[2] - 10), (short) (ArmyPanel.panelRect2[3] - h2 * 2 - padY * 2)}) == 0) {
            for (int i = 0; i < 8; i++) {
                ListManager.appendItem("situation", h2 + 6);
            }
        }
        rankGrid = new short[8][4];
        // Each row button sits 10 px inside the right edge of the inner area, at its row's offset.
        // updateSituation moves these y values as the list scrolls.
        rankGrid[0] = new short[]{(short) x1, (short) (ListManager.itemOffset("situation", 0) + ArmyPanel.panelRect2[1]), (short) w2, (short) h2};
        rankGrid[1] = new short[]{(short) x1, (short) (ListManager.itemOffset("situation", 1) + ArmyPanel.panelRect2[1]), (short) w2, (short) h2};
        rankGrid[2] = null;
        rankGrid[3] = new short[]{(short) x1, (short) (ListManager.itemOffset("situation", 3) + ArmyPanel.panelRect2[1]), (short) w2, (short) h2};
        rankGrid[4] = new short[]{(short) x1, (short) (ListManager.itemOffset("situation", 4) + ArmyPanel.panelRect2[1]), (short) w2, (short) h2};
        rankGrid[5] = new short[]{(short) x1, (short) (ListManager.itemOffset("situation", 5) + ArmyPanel.panelRect2[1]), (short) w2, (short) h2};
        rankGrid[6] = new short[]{(short) x1, (short) (ListManager.itemOffset("situation", 6) + ArmyPanel.panelRect2[1]), (short) w2, (short) h2};
        rankGrid[7] = new short[]{(short) x1, (short) (ListManager.itemOffset("situation", 7) + ArmyPanel.panelRect2[1]), (short) w2, (short) h2};
        // Two buttons are stacked at the bottom right of the inner area; the upper one is raised
        // by scaleUnit.
        cityPositions = new short[]{(short) x1, (short) (ArmyPanel.panelRect2[1] + ArmyPanel.panelRect2[3] - h2 * 2 - scaleUnit), (short) w2, (short) h2};
        cellIds = new short[]{(short) x1, (short) (ArmyPanel.panelRect2[1] + ArmyPanel.panelRect2[3] - h2), (short) w2, (short) h2};
        // Two more buttons sit side by side below the content area, each padY × 2 + 60 wide with a
        // 5 px gap.
        CountryPage.allyRect = new short[]{ArmyPanel.panelRect[0], (short) (ArmyPanel.panelRect[1] + ArmyPanel.panelRect[3] + 3), (short) (padY * 2 + 60), (short) h2};
        cellSizes = new short[]{(short) (ArmyPanel.panelRect[0] + (padY * 2 + 60) + 5), (short) (ArmyPanel.panelRect[1] + ArmyPanel.panelRect[3] + 3), (short) (padY * 2 + 60), (short) h2};
        // Focus starts on the tab content at level 3, which is the CountryPage.allyRect button.
        level = 3;
        phase = 1;
    }

    static void sendCountryCorpRoleRequest(int countryId, int corpId) {
        // The payload is a byte followed by a short; it is queued as packet 5168.
        DataStore.openOutput("reqNormalCountry");
        DataStore.writeByte("reqNormalCountry", (byte) countryId);
        DataStore.writeShort("reqNormalCountry", (short) corpId);
        byte[] data = DataStore.getOutputBytes("reqNormalCountry");
        DataStore.closeOutput("reqNormalCountry");
        PacketBuffer.addPacket((short) 5168, data);
    }

    public static void handleCountryResult(String streamName) {
        // The role's coin, food and login time are read before the status byte, so they are
        // updated even when the status is not 0.
        byte responseCode = DataStore.readByte(streamName);
        loadRoleResources(streamName);
        if (DataStore.readByte(streamName) == 0) {
            ActionDispatcher.applyRoleData(streamName);
            TipDialog.setTipVisible(false);
            // A negative response code chooses a tip text; other codes show no tip.
            if (responseCode == -1) {
                TipDialog.showTip(TextLoader.getText(544, "di_提示国家不在1", null));
            } else if (responseCode == -2) {
                TipDialog.showTip(TextLoader.getText(545, "di_提示升级权限", null));
            } else if (responseCode == -3) {
                TipDialog.showTip(TextLoader.getText(546, "di_提示点数不够", null));
            } else if (responseCode == -4) {
                TipDialog.showTip(TextLoader.getText(547, "di_提示铜钱不够", null));
            } else if (responseCode == -5) {
                TipDialog.showTip(TextLoader.getText(548, "di_提示粮不够加点", null));
            } else if (responseCode == -6) {
                TipDialog.showTip(TextLoader.getText(549, "di_提示加点失败", null));
            } else if (responseCode == -5) {
                TipDialog.showTip(TextLoader.getText(550, "di_提示科技已满", null));
            }
        } else {
            TipDialog.showTip(TextLoader.getText(543, "di_提示国家不在", null));
        }
    }

    static boolean hasFlag(int position) {
        // Bit test: with flagBits 5, position 4 is set and position 2 is not.
        return (CountryPage.flagBits & position) > 0;
    }

    public static int updateSituation() {
        byte result = -1;
        // A touch on one of the four buttons focuses the content and chooses levels 1 to 4 in the
        // order cityPositions, cellIds, CountryPage.allyRect, cellSizes.
        if (ScriptSystem.applyFlagsInverted(1, cityPositions[0], cityPositions[1], cityPositions[2], cityPositions[3])) {
            phase = 1;
            level = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cellIds[0], cellIds[1], cellIds[2], cellIds[3])) {
            phase = 1;
            level = 2;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, CountryPage.allyRect[0], CountryPage.allyRect[1], CountryPage.allyRect[2], CountryPage.allyRect[3])) {
            phase = 1;
            level = 3;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, cellSizes[0], cellSizes[1], cellSizes[2], cellSizes[3])) {
            phase = 1;
            level = 4;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.hasState(131072)) {
            phase = 1;
            level = 3;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else {
            // Button keys act only while a button has focus. Moving past level 4 returns 2, so
            // update2 gives focus to the footer button; moving down to 0 gives it to the list.
            if (phase == 1 && level != 0) {
                if (ScriptSystem.hasState(2)) {
                    ScriptSystem.resetCounters();
                    if (level >= 4) {
                        result = 2;
                        return result;
                    }
                    level++;
                } else if (ScriptSystem.hasState(1)) {
                    if (level > 0) {
                        level--;
                    }
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(65536)) {
                    ScriptSystem.resetCounters();
                    applyLevelState();
                }
            }
            // The list runs in mode 3 only while it has focus. A result of -1 returns 0, and
            // update2 then moves focus to the header button.
            cellHeight = ListManager.updateInput("situation", phase == 1 && level == 0 ? 3 : 2);
            if (cellHeight == -1) {
                cellHeight = 0;
                return 0;
            } else {
                // values of -100 and below, or 10000 and above, carry a row index
                if (cellHeight == 8) {
                    // A result of 8, one past the last row, moves focus to the first button.
                    level = 1;
                } else if (cellHeight <= -100) {
                    phase = 1;
                    level = 0;
                    cellHeight = (byte) (-cellHeight - 100);
                    if (cellHeight == 2) {
                        TipDialog.setTipVisible(false);
                    }
                } else if (cellHeight >= 10000) {
                    phase = 1;
                    level = 0;
                    cellHeight -= 10000;
                    applyLevelState();
                }
                // Stats entry 4 is the scroll offset. Row buttons follow their rows; row 2 is
                // skipped because its entry is null.
                short[] scrollInfo = ListManager.getStats("situation");
                short adjust = scrollInfo[4];
                rankGrid[0][1] = (short) (ListManager.itemOffset("situation", 0) - adjust + ArmyPanel.panelRect2[1]);
                rankGrid[1][1] = (short) (ListManager.itemOffset("situation", 1) - adjust + ArmyPanel.panelRect2[1]);
                rankGrid[3][1] = (short) (ListManager.itemOffset("situation", 3) - adjust + ArmyPanel.panelRect2[1]);
                rankGrid[4][1] = (short) (ListManager.itemOffset("situation", 4) - adjust + ArmyPanel.panelRect2[1]);
                rankGrid[5][1] = (short) (ListManager.itemOffset("situation", 5) - adjust + ArmyPanel.panelRect2[1]);
                rankGrid[6][1] = (short) (ListManager.itemOffset("situation", 6) - adjust + ArmyPanel.panelRect2[1]);
                rankGrid[7][1] = (short) (ListManager.itemOffset("situation", 7) - adjust + ArmyPanel.panelRect2[1]);
            }
        }
        return -1;
    }

    static void addFlag(int position) {
        CountryPage.flagBits |= position;
    }

    static void sendCountryRoleList(int countryId, int corpId) {
        // The payload is a byte followed by a short; it is queued as packet 5174.
        DataStore.openOutput("reqCountryCorpRoleList");
        DataStore.writeByte("reqCountryCorpRoleList", (byte) countryId);
        DataStore.writeShort("reqCountryCorpRoleList", (short) corpId);
        byte[] data = DataStore.getOutputBytes("reqCountryCorpRoleList");
        DataStore.closeOutput("reqCountryCorpRoleList");
        PacketBuffer.addPacket((short) 5174, data);
    }

    static void loadRoleResources(String streamName) {
        // Three longs in a fixed order: coin, food, then last login time.
        Role.setCoin(DataStore.readLong(streamName));
        Role.setFood(DataStore.readLong(streamName));
        UserSession.setLastLoginTime(DataStore.readLong(streamName));
    }

    public static void applyLevelState() {
        // At level 0 the row chooses the page state: rows 0, 1, 3, 4, 5, 6 and 7 give 0, 2, 4, 6,
        // 8, 10 and 11, and row 2 does nothing. Row 1 also sets flushPending.
        if (level == 0) {
            if (cellHeight == 0) {
                ActionDispatcher.pageState = 0;
                ActionDispatcher.processState();
            } else if (cellHeight == 1) {
                ActionDispatcher.pageState = 2;
                ActionDispatcher.processState();
                BattleScreen.flushPending = true;
            } else if (cellHeight == 3) {
                ActionDispatcher.pageState = 4;
                menuIndex = 0;
                ActionDispatcher.processState();
            } else if (cellHeight == 4) {
                ActionDispatcher.pageState = 6;
                ActionDispatcher.processState();
            } else if (cellHeight == 5) {
                ActionDispatcher.pageState = 8;
                ActionDispatcher.processState();
            } else if (cellHeight == 6) {
                ActionDispatcher.pageState = 10;
                ActionDispatcher.processState();
            } else if (cellHeight == 7) {
                ActionDispatcher.pageState = 11;
                ActionDispatcher.processState();
            }
        } else if (level == 1) {
            menuIndex = 1;
            ActionDispatcher.pageState = 12;
            ActionDispatcher.processState();
        } else if (level == 2) {
            menuIndex = 1;
            ActionDispatcher.pageState = 16;
            ActionDispatcher.processState();
        } else if (level == 3) {
            menuIndex = 1;
            ActionDispatcher.pageState = 14;
            ActionDispatcher.processState();
        } else if (level == 4) {
            menuIndex = 1;
            ActionDispatcher.pageState = 20;
            ActionDispatcher.processState();
        }
    }

    public static void selectMemberRank(int tabIndex) {
        // Only indexes 0 to 3 are accepted, matching the four slots that loadCountryData2 fills.
        if (tabIndex < 0 || tabIndex > 3) {
            return;
        }
        TabBar.setSelectedIndex("memberrank", tabIndex);
    }
}
