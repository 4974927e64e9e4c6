package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class CountryScreen
{
  public static byte manageIndex;
  static int errorCode = 0;
  static int adjustPanelHeight = 0;
  static byte allyPhase = 0;
  static short[] allyTabRect = null;
  static boolean allyDirty = false;
  static byte allyStep = 0;
  static final byte PHASE_IDLE2 = 0;
  static final byte PAGE_TWO = 2;
  static byte adjustKind;
  static boolean adjustDirty = false;
  static boolean adjustVisible = false;
  static byte armyKind;
  static int deputyState;
  static int deputySelected;
  static boolean deputyDirty = false;
  static byte createState;
  static String adjustTitle;
  static short[] adjustRect = null;
  static final String ALLY_KEY = "ally";
  static int panelHeight = 0;
  public static byte toolMode = 0;
  public static byte currentSlot = 0;
  public static boolean slotsReady;
  static long adjustMax = 0L;
  static long adjustMin = 0L;
  static long adjustValue = 0L;
  static short[] adjustBar = null;
  static String adjustCaption;
  static String adjustUnit;
  static byte[][] cityBytes = (byte[][])null;
  static byte[][] cityBytes2 = (byte[][])null;
  static short[] cityShorts = null;
  static long[] cityLongs = null;
  static long[] cityLongs2 = null;
  static long[] cityLongs3 = null;
  static String illuText;
  static byte illuFlag = 0;
  static String[][] countryNames2 = (String[][])null;
  static String[][] countryDescs = (String[][])null;
  static short[][] countryCoords = (short[][])null;
  static byte[] countryKinds = null;
  static short[] countryLevels = null;
  static short[] countryShorts = null;
  static int[] countryInts = null;
  static int[] countryInts2 = null;
  static byte[] countryBytes = null;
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
  static short[][] slotIds = (short[][])null;
  static String[][] slotNames = (String[][])null;
  static short[][] slotValues = (short[][])null;
  static int menuIndex = 0;
  static short[] allyOuterRect;
  static short[] panelRect;
  static short[] panelRect2;
  static short[] buttonBounds;
  static short[] footerBounds;
  
  static int screenWidth, screenHeight, scaleUnit, panelWidth;
  static {
	  screenWidth=ScriptUtil.getScreenWidth();
	  screenHeight=ScriptUtil.getScreenHeight();
	  panelWidth=TipDialog.panelWidth-10;
	  scaleUnit=screenWidth *5/240;
	}
  
  public static void drawPrepareTool()
  {
    TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 60);
    TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3773, false);
    TabBar.render("preparetool");
    // The slot check needs currentSlot to be non-negative and slotIds to be loaded; the page text
    // shows as "[1]/[0]".
    if ((currentSlot >= 0) && (slotIds != null) && (slotIds[currentSlot] != null)) {
      CommandBuffer.setText("preparetool_page", slotIds[currentSlot][1] + "/" + slotIds[currentSlot][0]);
    }
    ItemGroups.drawGroup("preparetool", toolMode == 1, true);
    TipDialog.drawTextAt(TextLoader.getText(538, "di_道具总量", (String[][])null), panelBounds[0], panelBounds[1], 0, 16383799);
    short lx = ListManager.getStats("preparetool")[0];
    short ly = ListManager.getStats("preparetool")[1];
    short lw = ListManager.getStats("preparetool")[2];
    short lh = ListManager.getStats("preparetool")[3];
    if ((ListManager.getItemCount("preparetool") > 0) && (!slotsReady))
    {
      int totalCount = 0;
      ListManager.drawList("preparetool", lx + lw, ly, lh);
      // Item height is the total list height divided evenly by the item count, minus 3 for spacing
      // between rows.
      int itemH = ListManager.getStats("preparetool")[5] / ListManager.getItemCount("preparetool") - 3;
      int scroll = ListManager.getStats("preparetool")[4];
      int[] clip = ScriptGraphics.getClip();
      // The clip is narrowed to the list area while rows are drawn and restored afterward, so
      // partly scrolled rows do not spill over.
      ScriptGraphics.setClip(lx, ly - 3, lw, lh);
      for (int i = 0; i < ListManager.getItemCount("preparetool"); i++)
      {
        int iy = ListManager.itemOffset("preparetool", i);
        // Only rows that overlap the visible window are drawn. Because of this, totalCount adds up
        // only the visible rows.
        if ((iy + itemH - scroll > 0) && (iy - scroll <= lh))
        {
          boolean sel = (ListManager.getCursor("preparetool") == i) && (toolMode == 0);
          TipDialog.drawPanel(5, lx, ly + iy - scroll, lw, itemH);
          String label = i + 1 + "." + slotNames[currentSlot][i] + TextLoader.getText(541, "di_道具数", (String[][])null) + slotValues[currentSlot][i];
          TipDialog.drawTextAt(label, lx + 5, ly - scroll + iy + 3, 0, sel ? 13421772 : 3381657);
          if (sel) {
            TipDialog.drawPanel(3, lx - 2, iy + ly - 3 - scroll, lw + 4, itemH + 6);
          }
          totalCount += slotValues[currentSlot][i];
        }
      }
      ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
      int rightEdge = panelBounds[0] + panelBounds[2];
      int textX = rightEdge - TipDialog.getCharWidth(1) * 10;
      int w1 = TipDialog.drawNumber(1, totalCount, -1, textX, panelBounds[1] + 3, true);
      int w2 = TipDialog.drawIcon(11, 1, textX + w1, panelBounds[1] + 3);
      // The displayed limit is 10^(slot+1), so slot 0 gives 10 and slot 1 gives 100.
      int counter = (int)ScriptMath.power(10, currentSlot + 1);
      TipDialog.drawNumber(1, counter, -1, textX + w1 + w2, panelBounds[1] + 3, true);
      TipDialog.drawCenteredText(lx, ly + lh, 10, lw, "", false);
    }
    else
    {
      TipDialog.drawPanel(5, lx, ly, lw, lh);
      TipDialog.drawTextOutlined(slotsReady ? TextLoader.getText(539, "di_道具列表", (String[][])null) : TextLoader.getText(540, "di_无该道具", (String[][])null), lx + 5, ly + 10, 8321219, 0, 0);
    }
  }
  
  // Returns -1 while adjusting, the chosen value on confirm and -100 on cancel.
  static long fetchDonateResult()
  {
    String textInput = ScriptSystem.getLabel("adjust");
    // Typed input is applied only when it is non-empty, numeric and differs from the current
    // value, so an unchanged label does not reset a clamped value.
    if ((!textInput.equals("")) && (!textInput.equals(adjustValue + "")) && (ScriptUtil.isNumeric(textInput)))
    {
      // The input is cut to 14 digits so that parseLong stays well inside the long range.
      if (textInput.length() > 14) {
        textInput = textInput.substring(0, 14);
      }
      adjustKey = textInput;
      long val = ScriptUtil.parseLong(textInput);
      // Parsed input is clamped into [adjustMin, adjustMax]; for example, 500 with a max of 300
      // becomes 300.
      if (val > adjustMax) {
        adjustValue = adjustMax;
      } else if (val < adjustMin) {
        adjustValue = adjustMin;
      } else {
        adjustValue = val;
      }
      // The label is removed after it is applied so the same text is not parsed again on the next
      // frame.
      ScriptSystem.removeLabel("adjust");
    }
    if ((ScriptSystem.applyFlagsInverted(1, TipDialog.panelX + 5, adjustBar[1], panelWidth, adjustBar[3])) || (ScriptSystem.applyFlagsInverted(8, TipDialog.panelX + 5, adjustBar[1], panelWidth, adjustBar[3])))
    {
      // The press position is taken relative to the bar's left edge. With a bar 200 wide and a max
      // of 1000, a position of 50 gives 250.
      int pos = ScriptSystem.getStatus() - adjustBar[0];
      // Positions at or below the minimum's spot on the bar leave the value unchanged, so a tap
      // never drops it below adjustMin. This divides by adjustMax, so the caller must keep it
      // non-zero.
      if ((pos > adjustMin * adjustBar[2] / adjustMax) && (pos < adjustBar[2])) {
        adjustValue = (pos * adjustMax / adjustBar[2]);
      } else if (pos >= adjustBar[2]) {
        adjustValue = adjustMax;
      }
      return -1L;
    }
    if (ScriptSystem.hasState(131072))
    {
      TipDialog.resetTimer();
      ItemGroups.setSelectedIndex("adjust", 1);
      ScriptSystem.resetCounters();
      return -1L;
    }
    if (ScriptSystem.hasState(262144))
    {
      TipDialog.resetTimer();
      ItemGroups.setSelectedIndex("adjust", ItemGroups.getFreeItemSlot("adjust") - 1);
      ScriptSystem.resetCounters();
      return -1L;
    }
    // The decrement and increment each move the value by one per frame, staying within [adjustMin,
    // adjustMax].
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
    if (act.endsWith("2"))
    {
      byte idx = ItemGroups.getSelectedIndex("adjust");
      // Button 0 opens a numeric text field preset to the current value; the result is read on a
      // later frame through the "adjust" label.
      if (idx == 0)
      {
        BattleScreen.textInputOpen = true;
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
        // Only cancel removes the group; confirm returns the value and leaves removal to the
        // caller.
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
    // A maximum of zero or less is drawn as a full bar, which avoids dividing by zero.
    if (adjustMax <= 0L) {
      percent = 100;
    } else {
      // For example, a value of 250 with a max of 1000 gives 25 percent. The result is capped at
      // 100 in case the value exceeds the max.
      percent = (int)(adjustValue * 100L / adjustMax);
      if (percent > 100) {
        percent = 100;
      }
    }
    TipDialog.drawPanel(5, px, py, panelWidth, adjustPanelHeight);
    ScriptGraphics.setColor(13421772);
    ScriptGraphics.getWrappedTextHeight(adjustCaption, px + 10, py + 5, px + 10, py, panelWidth - 10, adjustPanelHeight);
    int captionY = py + (adjustPanelHeight - panelHeight);
    TipDialog.drawCenteredText(px + 2, captionY - 5, 10, panelWidth - 5, "", false);
    int ax = ItemGroups.getItemX("adjust", "inputadjust");
    TipDialog.drawTextAt(adjustUnit, ax - ScriptGraphics.getTextWidth(adjustUnit), captionY + 5 + 2, 0, 3381657);
    TipDialog.drawProgressBar(adjustBar[0], adjustBar[1] + adjustBar[3] / 3, adjustBar[2], percent, 2);
    // The knob image is centred on the fill end: x = barX + barW*percent/100 - knobWidth/2.
    ScriptResourceApi.drawImage(1893, adjustBar[0] + adjustBar[2] * percent / 100 - barW / 2, adjustBar[1] + (adjustBar[3] - barH) / 2 - 3, 0);
      
    CommandBuffer.setText("inputadjust", adjustValue + "");
    ItemGroups.drawGroup("adjust", true, true);
  }
  
  
  public static int updateIllu()
  {
    byte entranceType = 3;
    int ret = -1;
    int evt = PanelManager.handlePanelInput("illu", illuFlag == 0 ? 3 : 2);
    // The panel is marked fully open either when it reports event 2 or when its current height
    // reaches its target.
    if ((evt == 2) || (PanelManager.getPanelRect("illu")[3] >= PanelManager.getPanelRect("illu")[7]))
    {
      illuFlag = 1;
      if (evt == 2) {
        ScriptSystem.resetCounters();
      }
    }
    if ((ScriptSystem.hasState(1)) && (illuFlag == 1))
    {
      illuFlag = 0;
      ScriptSystem.resetCounters();
    }
    if (ScriptSystem.hasState(262144))
    {
      TipDialog.resetTimer();
      ItemGroups.setSelectedIndex("illu", ItemGroups.getFreeItemSlot("illu") - 1);
      ScriptSystem.resetCounters();
    }
    // The move mode is 2 while the panel is still opening and entranceType, which is 3, once it is
    // open.
    String act = ItemGroups.moveSelection("illu", illuFlag != 1 ? 2 : entranceType);
    if (act.endsWith("2"))
    {
      illuText = null;
      ret = 0;
    }
    return ret;
  }
  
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
  
  static void clearMapTables()
  {
    mapShorts = null;
    recruitNames = null;
    mapKinds = null;
    mapBytes = null;
  }
  
  static void resetCountrySelection()
  {
    selectedIndex = -1;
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
  
  public static void clearAllData()
  {
    // Shared UI state is cleared first, then every table this screen owns.
    ListManager.clearAll();
    ItemGroups.clearAll();
    CommandBuffer.clear();
    PanelManager.clearPanels();
    TabBar.reset();
    
    clearAllyData();
    clearApplyData();
    clearCityTables();
    clearCorpData();
    clearMemberData();
    clearPendingData();
    clearListData();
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
    // manageIndex is always reset to -1. A negative idx leaves the tab selection as it was.
    manageIndex = -1;
    if (idx >= 0) {
      TabBar.setSelectedIndex("manage", idx);
    }
  }
  
  static void sendDonateRequest(int type, int amount)
  {
    DataStore.openOutput("reqCountryDonateIntegral");
    // The request body is a type byte followed by the amount as an int. The amount's sign and
    // range are not checked here.
    DataStore.writeByte2("reqCountryDonateIntegral", (byte)type);
    DataStore.writeInt2("reqCountryDonateIntegral", amount);
    byte[] pktData = DataStore.getOutputBytes("reqCountryDonateIntegral");
    DataStore.closeOutput("reqCountryDonateIntegral");
    PacketBuffer.addPacket((short)5130, pktData);
  }
  

  static final short[][] RECRUIT_BUTTONS = {{2189, 2183}, {2190, 2184}, {2191, 2185}, {2192, 2186}, {2193, 2187}};
  
  static final short[][] NEWS_BUTTONS = {{2453, 2452}, {2387, 2386}};
  static String NEWS_HEADER_TITLE = "deputyheadercom";
  static String NEWS_HEADER_CONTENT = "deputyheaderlist";
  static String adjustKey = "";
  
  static int phase = 0;
  static int pendingCount;
  
  public static void loadDonateData(String pageCode)
  {
    if (DataStore.readByte2(pageCode) == 0)
    {
      byte slotType = DataStore.readByte2(pageCode);
      if (countryNames2 == null)
      {
        countryNames2 = new String[4][];
        countryDescs = new String[4][];
        countryCoords = new short[4][2];
      }
      // An out-of-range slot type returns before any further reads, so the rest of the payload
      // stays unread.
      if ((slotType < 0) || (slotType >= countryNames2.length)) {
        return;
      }
      // The two shorts are stored as [0] and [1]; the page text elsewhere shows them as "[1]/[0]",
      // for example 2/5.
      countryCoords[slotType][0] = DataStore.readShort2(pageCode);
      countryCoords[slotType][1] = DataStore.readShort2(pageCode);
      byte numItems = DataStore.readByte2(pageCode);
      // A negative count leaves the slot's earlier name and description arrays untouched.
      if (numItems < 0) {
        return;
      }
      countryNames2[slotType] = new String[numItems];
      countryDescs[slotType] = new String[numItems];
      // Only the arrays for this slot type are reallocated; the other types' arrays keep their
      // earlier contents.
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
      // The read order per item must match the reply layout: two strings, then fields that depend
      // on the slot type.
      for (int i = 0; i < numItems; i++)
      {
        countryNames2[slotType][i] = DataStore.readUTF2(pageCode);
        countryDescs[slotType][i] = DataStore.readUTF2(pageCode);
        if (slotType == 0)
        {
          countryKinds[i] = DataStore.readByte2(pageCode);
          countryLevels[i] = DataStore.readShort2(pageCode);
        }
        else if (slotType == 1)
        {
          countryShorts[i] = DataStore.readShort2(pageCode);
        }
        else if (slotType == 2)
        {
          countryInts[i] = DataStore.readInt2(pageCode);
        }
        else if (slotType == 3)
        {
          countryInts2[i] = DataStore.readInt2(pageCode);
          countryBytes[i] = DataStore.readByte2(pageCode);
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
    // The outer rect is centred on the screen. Each inner rect is inset from its parent; the
    // content rect also skips the header image height.
    allyOuterRect = new short[] {
      (short)((screenWidth - panelWidth) / 2), 
      (short)((screenHeight - panelHeight) / 2), 
      (short)panelWidth, 
      (short)panelHeight
    };
    panelRect = new short[] {
      (short)(allyOuterRect[0] + 10), 
      (short)(allyOuterRect[1] + 35), 
      (short)(allyOuterRect[2] - 20), 
      (short)(allyOuterRect[3] - 70)
    };
    panelRect2 = new short[] {
      (short)(panelRect[0] + 5), 
      (short)(panelRect[1] + headerHeight + 5), 
      (short)(panelRect[2] - 10), 
      (short)(panelRect[3] - headerHeight - 10)
    };
    int buttonHeight = TipDialog.getFrameWidth(8);
    buttonBounds = new short[] {
      (short)(panelRect[0] + panelRect[2] - (scaleUnit * 2 + 40) - 2), 
      (short)(allyOuterRect[1] + 8 + (panelRect[1] - allyOuterRect[1] - 4 - BattleScreen.lineSpacing) / 2), 
      (short)(scaleUnit * 2 + 40), 
      (short)buttonHeight
    };
    footerBounds = new short[] {
      (short)(panelRect[0] + panelRect[2] - (scaleUnit * 2 + 40) - 2), 
      (short)(panelRect[1] + panelRect[3] + 3), 
      (short)(scaleUnit * 2 + 40), 
      (short)buttonHeight
    };
    // Removing the tab first stops repeated calls from stacking duplicate "country" tabs.
    TabBar.removeTab("country");
    TabBar.addTab("country", panelRect);
    for (int i = 0; i < RECRUIT_BUTTONS.length; i++) {
      TabBar.addItem("country", RECRUIT_BUTTONS[i], "");
    }
    // Opening the panel resets the phase to 0 and sets pendingCount to -1.
    phase = 0;
    pendingCount = -1;
    BattleScreen.computeIllustrationRect();
  }
  
  static void setPageFlag(int flag)
  {
    errorCode = flag;
  }
  
  static void sendNewsRequest(int cityId, int pageNum)
  {
    DataStore.openOutput("reqCountryNews");
    // The city id is narrowed to a byte and the page to a short, so values outside those ranges
    // wrap around.
    DataStore.writeByte2("reqCountryNews", (byte)cityId);
    DataStore.writeShort2("reqCountryNews", (short)pageNum);
    byte[] pktData = DataStore.getOutputBytes("reqCountryNews");
    DataStore.closeOutput("reqCountryNews");
    PacketBuffer.addPacket((short)5164, pktData);
  }
  
  static int selectedIndex = -1;

  public static void loadNewsData(String pageCode)
  {
    if (DataStore.readByte2(pageCode) == 0)
    {
      byte slotType = DataStore.readByte2(pageCode);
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
      // A slot outside 0..5 is ignored before its coordinates or items are read.
      if ((slotType < 0) || (slotType >= cityNames.length)) {
        return;
      }
      cityCoords[slotType][0] = DataStore.readShort2(pageCode);
      cityCoords[slotType][1] = DataStore.readShort2(pageCode);
      byte numItems = DataStore.readByte2(pageCode);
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
      for (int i = 0; i < numItems; i++)
      {
        cityNames[slotType][i] = DataStore.readUTF2(pageCode);
        cityKinds[slotType][i] = DataStore.readByte2(pageCode);
        cityLevels[slotType][i] = DataStore.readShort2(pageCode);
        cityLevels2[slotType][i] = DataStore.readShort2(pageCode);
        cityDescs[slotType][i] = DataStore.readUTF2(pageCode);
        cityShorts2[slotType][i] = DataStore.readShort2(pageCode);
        cityShorts3[slotType][i] = DataStore.readShort2(pageCode);
        cityInts[slotType][i] = DataStore.readInt2(pageCode);
        cityInts2[slotType][i] = DataStore.readInt2(pageCode);
        byte entryCount = DataStore.readByte2(pageCode);
        // A negative entry count is treated as zero, so the item gets empty sub-arrays rather than
        // failing on allocation.
        if (entryCount < 0) {
          entryCount = 0;
        }
        cityItemBytes[slotType][i] = new byte[entryCount];
        cityItemInts[slotType][i] = new int[entryCount];
        // The counter is a byte to match entryCount, which can be at most 127.
        for (byte j = 0; j < entryCount; j = (byte)(j + 1))
        {
          cityItemBytes[slotType][i][j] = DataStore.readByte2(pageCode);
          cityItemInts[slotType][i][j] = DataStore.readInt2(pageCode);
        }
      }
      // The visible "city" list is rebuilt only when the reply is for the pending slot; replies
      // for other slots just fill the tables.
      if (slotType == pendingAction)
      {
        ListManager.clearItems("city");
        for (int i = 0; i < numItems; i++) {
          // Every row gets the same height of 60.
          ListManager.appendItem("city", 60);
        }
        CommandBuffer.setText("page", cityCoords[slotType][1] + "/" + cityCoords[slotType][0]);
        // Setting the active index to -1 clears any earlier selection, since the row set has just
        // changed.
        activeCityIndex = -1;
        TipDialog.setVisible(false);
      }
    }
  }
  
  static byte pendingAction;
  
  static byte activeCityIndex;
  public static short[] panelBounds = null;
}
