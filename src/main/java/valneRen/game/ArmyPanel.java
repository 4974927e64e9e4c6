/*
 * Static-only controller for the corps screens. It runs a two-tab corps list with paging buttons,
 * a three-tab info page (summary rows, members, management), a set of popups chosen by
 * pendingAction3, corps creation, joining a corps, the deputy list and the ally list. Each screen
 * follows the same cycle: an init method lays out rects and ListManager lists, an update method
 * runs once per frame and returns -1 to stay, 0 to go back or 2 to pass focus on, and a draw
 * method paints from the same static fields. Because all of this state is static and shared, the
 * init methods must run before their update or draw partners. panelRect and panelRect2 must exist
 * before any layout code runs; initAllyPanel builds them when they are still null.
 */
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
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;

public class ArmyPanel
{
    static final byte        STATE_TAB       = 4;
    static final byte        STATE_PADDING   = 6;
    public static final byte STATE_IDLE3        = 0;
    public static final byte STATE_ACTIVE    = 1;
    /**
     * Bounds {x, y, w, h} of the button centred below the corps list. Pressing it sets pressCount
     * to 1, which adjustArmyCount turns into the create-corps popup.
     */
    static short[]           cityInfoRect;
    /**
     * initLayout places this at the top-left of panelRect2. drawArmyTab draws it with its selected
     * image while activeCountry is 0, and pressing it selects tab 0.
     */
    static short[]           cityMapRect;                         //第一个分页按钮
    static short[]           actionRect;                          //第二个分页按钮
    /**
     * Set when tab 0's page request is sent, and cleared by initLayout. While it is set,
     * updateArmyTab rebuilds rows from armyGroups instead of requesting again, and drawArmyTab
     * shows the waiting text instead of the empty-list text.
     */
    static boolean           armyFetchedA;                        //第一个分页的数据是否已请求
    static boolean           armyFetchedB;                        //第二个分页的数据是否已请求
    /**
     * Selects the popup that runPendingAction opens, handlePending updates and drawPending paints.
     * The values used are 0 to 17, and some of them hand over to others, for example 8 to 9, 9 to
     * 5, 11 to 2 and 15 to 14.
     */
    static byte              pendingAction3;                      //当前弹出的子页面
    static final byte        ACT_EXPAND   = 11;
    static final byte        ACT_PERMISSION  = 15;
    static final byte        ACT_WAIT_QUERY     = 17;
    static final String      TRENDS_KEY       = "trends";
    static short[]           armyBoxRect;                         //上一页按钮
    static short[]           armyTitleRect;                       //下一页按钮
    static short[]           armyDescRect;                        //页码按钮
    /**
     * Reassigned by initLayout, initArmyTabs, initSubTabs and initMemberTab, so the height of
     * newly appended rows is whatever the last of these set.
     */
    static int               rowHeight;                           //列表每行的高度
    public static final byte MODE_IDLE     = 0;
    public static final byte MODE_ACTIVE    = 1;
    /**
     * Shared by two different pages. On the corps list only 0 and 1 are used; on the info page 0,
     * 1 and 2 are used. The value -1 makes the next update treat the page as newly entered.
     */
    static byte              activeCountry;                       //当前分页，-1表示未选择
    /**
     * Focus on the corps list page. 0 is the list itself; 1 to 4 are cityInfoRect, armyBoxRect,
     * armyDescRect and armyTitleRect, matching the highlights in drawArmyTab.
     */
    static byte pressCount = 0;
    static final byte        ACT_LEAVE               = 4;
    /**
     * Also chooses getNoteA or getNoteB as the text that runPendingAction shows for popup 10.
     */
    static byte              announceKind;                        //0表示公告，1表示宣言
    /**
     * Read in popup 9: 0 sends member adjust type 7 for the cursor row of list "point", and 1
     * sends type 5 with -1 as its id.
     */
    static byte              applyState;                          //0任命副团，1转让军团
    /**
     * Set to 0 by runPendingAction for popup 4, so that popup closes when ClanManaFlow finishes. 1
     * moves on to popup 2 and 2 moves on to popup 5.
     */
    static byte              joinResult;
    /**
     * Both pager buttons check this array for null before they use it, and the page label in
     * drawArmyTab is only drawn once it is set.
     */
    static short[][]         armyCounts;                          //[分页][0]总页数，[分页][1]当前页
    /**
     * Row ids for each tab. Rows are rebuilt with one row per id, and the join popup sends
     * armyGroups[0] at the list cursor.
     */
    static long[][]          armyGroups;
    /**
     * Member ids. Null means the member data has not arrived yet, so handleTabInput and
     * initDeputyList request it. Its length is the member row count and the first figure of the
     * member count on the info page.
     */
    static long[]	         listIds;
    /**
     * Outer panel {x, y, w, h}. The footer buttons sit 3 pixels below its bottom edge.
     */
    static short[] panelRect;
    /**
     * Inner content area. It is inset 5 pixels from panelRect and placed below the title image;
     * every list on these pages is laid out inside it.
     */
    static short[] panelRect2;
	//******************************* 屏幕和字体数值定义 *******************************
	/** 屏幕信息 */
	
    static int                scaleUnit    = ActionDispatcher.screenWidth * 5 / 240;
    static int lineHeight = TipDialog.getFrameWidth(8);
    static int                buttonWidth  = scaleUnit * 2 + 40;
	/** 字体 */
	
    public static String      battleGainNote    = TextLoader.getText(450,
	                                                   "di_\u8bf4\u660e\u6218\u529f\u83b7\u53d6",(String[][])null);
    public static String      battleDecayNote   = TextLoader.getText(449,
	                                                   "di_\u8bf4\u660e\u6218\u529f\u8870\u51cf",(String[][])null);
    static String             helpTextThird       = TextLoader.getText(451,
	                                                   "di_\u8bf4\u660e\u8d21\u732e\u4f5c\u7528",(String[][])null);
    static String             helpTextFourth  = TextLoader.getText(452,
	                                                   "di_\u8bf4\u660e\u8d21\u732e\u83b7\u53d6",(String[][])null);
    static String             infoLossTitle    = TextLoader.getText(453,
	                                                   "di_\u8bf4\u660e\u8d21\u732e\u8870\u51cf",(String[][])null);
    static String             separator           = " ";
    static short[] leaderButtonRect;
    static int focusArea;				// 1 while the list or its buttons hold the focus
    static byte panelState;
    static final byte PHASE_IDLE = 0;
    static final byte PHASE_RECRUIT = 2;
    static final byte PHASE_MOVE = 3;
    static final byte PHASE_ATTACK = 4;
    static final byte PHASE_REPORT = 5;
    static byte menuIndex2;
    static short[] infoRect;
    static short[] orderButtonRect;
    static short[] extraButtonRect;
    static byte subPage;
    static short[] leftButtonRect;
    static short[] rightButtonRect;
    static short[] middleButtonRect;
    static byte subCursor;				// 0 = list, 1..5 = the buttons below it
    static short[] countryRectA;		// tab rects
    static short[] countryRect;
    static short[] countryRectC;
    static short[] firstActionRect;
    static short[] secondActionRect;
    static byte rankType;
    public static long foodAmount2;
    static int screenState;
    /**
     * Vertical padding scaled to screen height; for example, 640 gives 640*5/320 = 10.
     * initArmyTabs and initSubTabs subtract it to make room for the two button rows.
     */
    static int padY = ActionDispatcher.screenHeight * 5 / 320;
    public static String battleEffectNote = TextLoader.getText(448, "", (String[][]) null);
    public static final byte MODE_ACTIVE2 = 1;
    static byte armyKind;
    /**
     * Name of the ItemGroups group that holds the single header button of the deputy list.
     */
    static String deputyHeaderCom = "deputyheadercom";
    /**
     * Name of the ListManager list that holds the deputy rows.
     */
    static String deputyHeaderList = "deputyheaderlist";
    /**
     * Focus inside the deputy popup: 0 is the list, 1 is the header button group.
     */
    static int deputyState;
    /**
     * List cursor captured on the last frame that accepted input. It is read again when a delayed
     * press finishes.
     */
    static int deputySelected;
    /**
     * Focus inside the create-corps popup: 0 is the name field, 1 is the scrolling description
     * panel and 2 is the sure/return buttons.
     */
    static byte createState;
    static String adjustTitle;
    /**
     * listNames, listFlags and listLevels are parallel arrays indexed by member row. Each
     * listFlags value indexes a two-entry gender array, so it must be 0 or 1.
     */
    static String[] listNames;
    static byte[] listFlags;
    static byte[] listLevels;
    /**
     * For example, with scaleUnit 10 this gives 80, the width of each button in the join popup.
     */
    static int popupWidth = ArmyPanel.scaleUnit * 2 + 60;

	

	/**
	 * 初始化军队信息界面布局
	 */
	public static void initLayout()
	{
		// For example, lineHeight2 16 gives (16+2)*2 = 36, which the next check raises to the
		// minimum of 50.
		rowHeight = (short) ((CountryPage.lineHeight2 + 2) * 2);
		if (rowHeight<50){
			rowHeight=50;
		}
		int listW=scaleUnit*2+50;
		int listH=TipDialog.getFrameWidth(8);
		// Gap used to spread the footer buttons across panelRect2 as if four buttons of width
		// listW were fitted in. For example, a width of 400 and listW 70 give (400-280)/3 = 40, so
		// the buttons start at x, x+110 and x+220.
		int dis=(panelRect2[2]-listW*4)/3;
		// The list is removed before it is added, so calling initLayout again replaces the list
		// instead of failing on a name that is already taken.
		ListManager.removeList("tabarmy");
		// The list starts below the tab row (a frame-12 height) and ends above the bottom button
		// (a frame-8 height).
		ListManager.addList("tabarmy",
				new short[] { panelRect2[0],(short) (panelRect2[1]+TipDialog.getFrameWidth(12)), panelRect2[2],(short)(panelRect2[3]-TipDialog.getFrameWidth(12)-listH)});
		// Centred on the whole screen, not on the panel, and aligned to the bottom of panelRect2.
		cityInfoRect=new short[]{(short) ((ActionDispatcher.screenWidth-listW)/2),(short) (panelRect2[1]+panelRect2[3]-listH),(short)listW,(short)listH};
		cityMapRect=new short[]{(short) (panelRect2[0]+5),panelRect2[1],(short)listW,(short)listH};
		actionRect=new short[]{(short) (panelRect2[0]+5+listW+5),panelRect2[1],(short)listW,(short)listH};
		
		// The three paging buttons share this y, which is 3 pixels below panelRect, outside the
		// inner area.
		short px=(short)(panelRect[1]+panelRect[3]+3);
		armyBoxRect=new short[]{panelRect[0],px,(short)listW,(short)listH};
		armyDescRect=new short[]{(short) (panelRect[0]+dis+listW),px,(short)listW,(short)listH};
		armyTitleRect=new short[]{(short) ((dis+listW)*2+panelRect[0]),px,(short)listW,(short)listH};
		
		// -1 together with both fetched flags cleared forces the next updateArmyTab to load tab 0
		// afresh.
		activeCountry = -1;
		armyFetchedA = false;
		armyFetchedB = false;
	}

	/**
	 * Per-frame input for the corps list. Touch hits are checked first, in order; then tab keys,
	 * then footer focus keys, then list input. The first branch that matches wins. After input is
	 * handled, a tab change loads or rebuilds that tab's rows. It returns 0 to leave, 2 when state
	 * 2 is pressed on the last footer button, and -1 otherwise.
	 */
	public static int updateArmyTab()
	{
		// Mode 3 is given to ListManager only while the list itself holds focus; every other case
		// passes 2.
		int listMode = 3;
		int resultNext = 2;
		// Snapshot used at the end of the method to detect a tab change made during this frame.
		byte prevCountry = activeCountry;
		//*******************************处理按钮的选中*******************************
		if (ScriptSystem.applyFlagsInverted( 1, cityMapRect[0], cityMapRect[1], cityMapRect[2], cityMapRect[3]))
		{
			activeCountry = 0;
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.applyFlagsInverted( 1, actionRect[0], actionRect[1], actionRect[2], actionRect[3]))
		{
			activeCountry = 1;
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.applyFlagsInverted( 1, cityInfoRect[0], cityInfoRect[1], cityInfoRect[2], cityInfoRect[3]))
		{
			// A touched footer button takes focus (phase 1 plus its pressCount) and starts
			// TipDialog's press delay.
			pressCount=1;
			CountryScreen.phase=1;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.applyFlagsInverted( 1, armyBoxRect[0], armyBoxRect[1], armyBoxRect[2], armyBoxRect[3]))
		{
			pressCount=2;
			CountryScreen.phase=1;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.applyFlagsInverted( 1, armyDescRect[0], armyDescRect[1], armyDescRect[2], armyDescRect[3]))
		{
			pressCount=3;
			CountryScreen.phase=1;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.applyFlagsInverted( 1, armyTitleRect[0], armyTitleRect[1], armyTitleRect[2], armyTitleRect[3]))
		{
			pressCount=4;
			CountryScreen.phase=1;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
		}
		else
		{
			// State 8 on the last tab (1) hands over to the outer "country" tab bar at index 4;
			// otherwise it moves to the next tab, which also turns -1 into 0.
			if (ScriptSystem.hasState(8))
			{
				if (activeCountry == 1){
					TabBar.setSelectedIndex("country", 4);
					ScriptSystem.resetCounters();
				}else{
					activeCountry++;
				}
			}
			else if (ScriptSystem.hasState(4))
			{
				if (activeCountry == 0){
					TabBar.setSelectedIndex("country", 2);
					ScriptSystem.resetCounters();
				}else{
					activeCountry--;
				}
			}
			// Footer navigation only. State 1 steps focus back toward the list, and reaching the
			// list while it is empty returns 0. State 2 steps forward, and on button 4 it returns
			// 2. State 65536 runs the focused button.
			if (pressCount != 0)
			{
				if (ScriptSystem.hasState(1))
				{
					pressCount--;
					if (pressCount == 0 && ListManager.getItemCount("tabarmy") == 0){
						return 0;
					}
					ScriptSystem.updateCounters();
				}
				else if (ScriptSystem.hasState(2))
				{
					if (pressCount >= 4)
					{
						return resultNext;
					}
					pressCount++;
				}
				else if (ScriptSystem.hasState(65536)){
					adjustArmyCount();
				}
			}
			// Mode 3 is used only when phase is 1 and pressCount is 0, that is, when the list
			// holds focus.
			int currentChoice = ListManager.updateInput("tabarmy", CountryScreen.phase != 1 || pressCount != 0 ? 2 : listMode);
			// An empty list cannot hold focus, so focus moves to the first footer button.
			if (ListManager.getItemCount("tabarmy") == 0 && pressCount == 0)
			{
				pressCount = 1;
			}
			else if (currentChoice >= 10000)
			{
				adjustArmyCount();
			}
			else if (currentChoice <= -100)
			{
				int selected = -currentChoice - 100;
				CountryScreen.phase = 1;
				pressCount = 0;
			}
			else if (currentChoice == ListManager.getItemCount("tabarmy")
			                && CountryScreen.phase == 1 && ListManager.getItemCount("tabarmy") != 0)
			{
				pressCount = 1;
			}
			else if(currentChoice==-1)
			{
				return 0;
			}
		}
		
		// Runs on a tab change, and also on every frame while no tab is chosen. The first visit to
		// a tab clears the list and requests its stored page, or page 1 if there is none. Later
		// visits rebuild rows from armyGroups without a request.
		if (prevCountry!=activeCountry||activeCountry==-1){
			if (activeCountry != 0 && activeCountry != -1){
				if(activeCountry==1){//准备第二个分页的数据
					if (!armyFetchedB){
						ListManager.clearItems("tabarmy");
						armyFetchedB = true;
						CountryScreen.sendCountryCorpRoleRequest(1, armyCounts != null && armyCounts[1][1] > 0 ? (int) armyCounts[1][1] : 1);
					}else{
						resetArmyListAlt();
					}
				}
			}else{//准备第一个分页的数据
				// -1 is turned into tab 0 here, so the page always ends up on a real tab.
				activeCountry = 0;
				if (!armyFetchedA){
					ListManager.clearItems("tabarmy");
					CountryScreen.sendCountryCorpRoleRequest(0, armyCounts != null && armyCounts[0][1] > 0 ? (int) armyCounts[0][1] : 1);
					armyFetchedA = true;
				}else{
					resetArmyList();
				}
			}
		}
		
		// The waiting tip is hidden once the active tab's data has been requested.
		if (activeCountry == 0 && armyFetchedA
						|| activeCountry == 1 && armyFetchedB){
			TipDialog.setTipVisible(false);
		}
		return -1;
	}

	// 执行当前选中按钮的操作
	public static void adjustArmyCount()
	{
		// Runs the focused corps-list control. With pressCount 0 on tab 0 it opens the join popup;
		// 1 opens corps creation; 2 requests the previous page if the current page is above 1; 4
		// requests the next page if the current page is below the total; 3, the page label, does
		// nothing. For example, armyCounts[0] = {5, 3} makes 2 request page 2 and 4 request page
		// 4.
		if (pressCount==0){
			if (activeCountry==0){
				CountryScreen.menuIndex = 4;
				pendingAction3 = 1;
				runPendingAction();
			}
		}
		else if (pressCount==1)
		{
			CountryScreen.menuIndex = 4;
			pendingAction3 = 0;
			runPendingAction();
		}
		else if (pressCount==2)
		{
			// Clearing the list and keeping the tab marked as fetched makes drawArmyTab show the
			// waiting text until the new page arrives.
			if (armyCounts != null && armyCounts[activeCountry][1] > 1)
			{
				ListManager.clearItems("tabarmy");
				if (activeCountry == 0){
					armyFetchedA = true;
				}else if(activeCountry==1){
					armyFetchedB = true;
				}
				CountryScreen.sendCountryCorpRoleRequest(activeCountry, armyCounts[activeCountry][1] - 1);
			}
		}
		else if (pressCount!=3)
		{
			if (pressCount==4)
			{
				if (armyCounts != null && armyCounts[activeCountry][1] < armyCounts[activeCountry][0])
				{
					ListManager.clearItems("tabarmy");
					if (activeCountry == 0){
						armyFetchedA = true;
					}else if(activeCountry==1){
						armyFetchedB = true;
					}
					CountryScreen.sendCountryCorpRoleRequest(activeCountry, armyCounts[activeCountry][1] + 1);
				}
			}
		}
	}

	/**
	 * Draws the corps list page. An empty list gets a panel with a message, which depends on
	 * whether the active tab was requested. Otherwise the rows are clipped to the list area, each
	 * row shows its type, its count against its maximum and its leader, and the saved clip is then
	 * restored. The tabs and footer buttons are drawn last, each highlighted when it holds focus.
	 */
	public static void drawArmyTab()
	{
		int warY = TipDialog.getFrameWidth(12);
		int adjY = TipDialog.getFrameWidth(8);
		short listX0 =  panelRect2[0];
		int listY = panelRect2[1]+warY;
		// Element 4 of the list stats is the scroll offset, which is subtracted from every row's
		// y.
		short listOffset = ListManager.getStats("tabarmy")[4];
		int paneHeight=panelRect2[3]-warY-adjY;
		
		if (ListManager.getItemCount("tabarmy") <= 0)
		{
			TipDialog.drawPanel(5, listX0, listY, panelRect2[2], paneHeight);

			String warning = activeCountry == 0  && armyFetchedA || activeCountry == 1  && armyFetchedB ? TextLoader.getText(53,
		                "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",(String[][])null) : TextLoader.getText(5,
		                "di_\u5217\u8868\u4e3a\u7a7a",(String[][])null);
			TipDialog.drawTextOutlined(warning, listX0 + 5, listY + 10, 8321219, 0, 0);
		}
		else
		{	
			// The CountryPage arrays below are indexed by activeCountry, so -1 is turned into 0
			// before any row is drawn.
			if (activeCountry == -1){
				activeCountry = 0;
			}
			ListManager.drawList("tabarmy", panelRect2[0]+panelRect2[2]-5,listY, paneHeight);
			int[] clipBuf = ScriptGraphics.getClip();
			ScriptGraphics.setClip(panelRect2[0], listY-3, panelRect2[2], paneHeight);
			for (int i = 0; i < ListManager.getItemCount("tabarmy"); i++)
			{
				int rowY=ListManager.itemOffset("tabarmy", i);
				// Rows wholly above or below the visible pane are skipped. For example, rowHeight
				// 50, rowY 100 and offset 160 give 50+100-160 = -10, so that row is skipped.
				if (rowHeight+rowY-listOffset<=0 ||rowY-listOffset>paneHeight){
					continue;
				}
				
				// The selection frame appears only while the list, not a footer button, holds
				// focus.
				boolean isSelected = CountryScreen.phase == 1 && ListManager.getCursor("tabarmy") == i
				                && pressCount == 0;
				TipDialog.drawPanel(5, listX0, listY+rowY-listOffset, panelRect2[2]-10, rowHeight);

				// The CountryPage arrays are indexed [tab][row], so each one needs at least as
				// many entries as the list has rows.
				String armyKind = CountryPage.armyTypeNames[activeCountry][i];
				String title = CountryPage.armyTypeSuffixes[activeCountry][i];
				short warCount = CountryPage.armyCurrentCounts[activeCountry][i];
				short curarmyNumMax = CountryPage.armyMaxCounts[activeCountry][i];
				String commander = CountryPage.armyLeaderNames[activeCountry][i];
				// A sex flag of 0 selects text 222; any other value selects text 221.
				String gender = CountryPage.armySexFlags[activeCountry][i] == 0 ? TextLoader.getText(222,
				                "di_\u5973",(String[][])null) : TextLoader.getText(221,
				                "di_\u7537",(String[][])null);
				byte genLevel = CountryPage.armyLevels[activeCountry][i];
				TipDialog.drawTextAt(armyKind + "(" + title + " " + (int) warCount + "/"
				                + (int) curarmyNumMax + ")", listX0+5, listY+rowY-listOffset, 0, 13421772);

				TipDialog.drawTextAt(TextLoader.getText(469, "di_\u519b\u56e2\u957f",(String[][])null) + commander
				                + "(" + gender + " "
				                + TextLoader.getText(32,
				                		"res_\u5c06\u9886\u7b49\u7ea7",new String[][]{{"\u7b49\u7ea7",genLevel+""}})
				                		+ ")", listX0+5, CountryPage.lineHeight2+listY+rowY-listOffset, 0, 13421772);
				if (isSelected)
				{
					TipDialog.drawPanel(3, listX0 - 2,
									listY + rowY - 3-listOffset, panelRect2[2]-6, rowHeight + 6);
				}
			}
			// Restores the clip saved before the rows, so the frames drawn next are not cut off at
			// the list edge.
			ScriptGraphics.setClip(clipBuf[0], clipBuf[1], clipBuf[2], clipBuf[3]);
			TipDialog.drawCenteredText(listX0,panelRect2[3]-lineHeight-warY-5+listY,10, panelRect2[2],"", false);
		}
		TipDialog.drawCenteredFrame(cityMapRect[0], cityMapRect[1],12,cityMapRect[2], activeCountry == 0 ?2432:2433 ,activeCountry == 0);
		TipDialog.drawCenteredFrame(actionRect[0], actionRect[1], 12,actionRect[2],activeCountry == 1 ?2434:2435,activeCountry == 1);
		TipDialog.drawCenteredFrame(cityInfoRect[0], cityInfoRect[1],8,cityInfoRect[2],2820,pressCount == 1  && CountryScreen.phase == 1);
		TipDialog.drawCenteredFrame(armyBoxRect[0], armyBoxRect[1],8,armyBoxRect[2],2612,pressCount == 2  && CountryScreen.phase == 1);
		// The page label reads current/total, for example "3/5". It is drawn only once a tab is
		// chosen and armyCounts has been loaded.
		if (activeCountry != -1&&armyCounts!=null){
			TipDialog.drawCenteredText(armyDescRect[0], armyDescRect[1],8,armyDescRect[2],(int) armyCounts[activeCountry][1]+"/"+(int) armyCounts[activeCountry][0],pressCount == 3  && CountryScreen.phase == 1);
		}
		TipDialog.drawCenteredFrame(armyTitleRect[0], armyTitleRect[1],8,armyTitleRect[2],2617,pressCount == 4  && CountryScreen.phase == 1);
	}

	/**
	 * Rebuilds tab 0's rows, one per id in armyGroups[0], and puts the cursor on the first row.
	 */
	static void resetArmyList()
	{
		ListManager.clearItems("tabarmy");
		if (armyGroups!=null){
			for (int i = 0; i < armyGroups[0].length; i++)
			{
				ListManager.appendItem("tabarmy", rowHeight);
			}
		}
		ListManager.setCursor("tabarmy", 0);
	}

	/**
	 * Rebuilds tab 1's rows, one per id in armyGroups[1], leaving the list empty while that array
	 * is missing.
	 */
	static void resetArmyListAlt()
	{
		ListManager.clearItems("tabarmy");
		if (armyGroups!=null&&armyGroups[1]!=null){
			for (int i = 0; i < armyGroups[1].length; i++)
			{
				ListManager.appendItem("tabarmy", rowHeight);
			}
		}
		ListManager.setCursor("tabarmy", 0);
	}

	/**
	 * One-time setup for the popup chosen by pendingAction3. 0 opens corps creation, 1 the join
	 * popup, 2 the member page, 4 role info, 10 an announcement and 13 the top list at tab 3.
	 * Other values need no setup here. Several branches also set BattleScreen.flushPending.
	 */
	public static void runPendingAction()
	{
		if (pendingAction3 == 0)
		{
			BattleScreen.flushPending = true;
			initCreateArmy();
		}
		else if (pendingAction3 == 1)
		{
			openJoinArmyPopup();
		}
		else if (pendingAction3 == 2)
		{
			BattleScreen.flushPending = true;
			CountryPanel.initArmyPage((byte) 0);
		}
		else if (pendingAction3 == 4)
		{
			// When the name from getNoteC is the player's own name, the role scene (42) opens with
			// 6 as the scene to return to. Otherwise that role's info is requested and joinResult
			// is set to 0, so popup 4 closes when the request finishes.
			if (ScriptState.getNoteC().equals(Role.getName()))
			{
				RoleManager.init();
				SceneManager.setScene(42);
				SceneManager.setLastScene(6);
			}
			else
			{
				BattleScreen.flushPending = true;
				joinResult = 0;
				ClanManaFlow.sendRoleInfoRequest(-1L, ScriptState.getNoteC());
				ClanManaFlow.setMode(0);
				TipDialog.showTipAndActivate(TextLoader.getText(1902,
		                "di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f",(String[][])null));
			}
		}
		else if (pendingAction3 == 10)
		{
			CityPanel.showAnnouncement(announceKind == 0 ? ScriptState.getNoteA()
			                : ScriptState.getNoteB());
			CityPanel.announceY = announceKind;
		}
		else if (pendingAction3 == 13)
		{
			TopListPage.resetAll();
			TopListPage.setTopListTab(3);
		}

	}

	/**
	 * Per-frame update of the current popup. It returns -1 to keep it open and 0 to close it.
	 * Popups 0 and 1 run before the membership check; every other value first requires getTaskId
	 * to be non-negative. Inside the final branch, any case that does not return falls through to
	 * -1.
	 */
	public static int handlePending()
	{

		int flurryReturn;
		if (pendingAction3 == 0)
		{
			flurryReturn = handleCreateArmyInput();
		}
		else if (pendingAction3 == 1)
		{
			flurryReturn = handleJoinArmyResult();
		}
		// 当前不在军团中
		else if (ScriptState.getTaskId() < 0L)
		{
			TipDialog.showTip(TextLoader.getText(589,
			                "di_\u63d0\u793a\u519b\u56e2\u4e0d\u5728",(String[][])null));
			flurryReturn = 0;
		}
		// 军团管理
		else if (pendingAction3 == 2)
		{
			flurryReturn = CountryPage.updateArmyMember();
		}
		else
		{
			if (pendingAction3 == 3)
			{
				CountryPage.handleMemberPop();
			}
			else if (pendingAction3 == 4)
			{
				// Waits until ClanManaFlow reports sub-state 0, then acts on joinResult: 0 closes,
				// 1 moves to popup 2 and 2 moves to popup 5.
				if (ClanManaFlow.updateSubState() == 0)
				{
					if (joinResult == 0)
					{
						return 0;
					}
					if (joinResult == 1)
					{
						pendingAction3 = 2;
					}
					else if (joinResult == 2)
					{
						pendingAction3 = 5;
					}
				}
			}
			// 是否扩充军团的询问框
			else if (pendingAction3 == 11)
			{
				// Confirmation for expanding the corps. Result 0 goes ahead and result 1 backs
				// out; any other result keeps the question open.
				int result = TipDialog.processTip();
				if (result == 0)
				{
					// A pending count of 100 or more, or fewer than 300000 coins, shows a tip
					// instead of sending. Every outcome returns to popup 2.
					if (ScriptState.getPendingCount() >= 100)
					{
						TipDialog.showTip(TextLoader.getText(471,
						                "di_\u63d0\u793a\u4eba\u6570\u4e0a\u9650",(String[][])null));
						pendingAction3 = 2;
					}
					else if (Role.getCoin() < 300000L)
					{
						TipDialog.showTip(TextLoader.getText(201,
						                "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3",(String[][])null));
						pendingAction3 = 2;
					}
					else
					{
						AllyPanel.sendCancelNotice();
						TipDialog.showTipAndActivate(TextLoader.getText(472,
						                "di_\u8054\u7f51\u8bf7\u6c42\u6269\u56e2",(String[][])null));
						pendingAction3 = 2;
					}

				}
				else if (result == 1)
				{
					pendingAction3 = 2;
				}
			}
			else if (pendingAction3 == 5)
			{
				if (handleDeputyInput() == 0)
				{
					pendingAction3 = 2;
				}
			}
			else if (pendingAction3 == 6)
			{
				// -100 returns to popup 5. Results 0, 1 and 2 send control values 2, 1 and 0 in
				// that order; for example, result 0 sends 2. The matching tip is shown and the
				// popup stays open.
				int result = CountryScene.handleRecruitSetting();
				if (result == -100)
				{
					pendingAction3 = 5;
				}
				else if (result >= 0)
				{
					String noteA = "";
					if (result == 0)
					{
						CountryPage.sendCorpMemberCtrl(CountryPage.guildId, 2);
						noteA = TextLoader.getText(416,
						                "di_\u8054\u7f51\u81ea\u7531\u52a0\u5165",(String[][])null);
					}
					else if (result == 1)
					{
						CountryPage.sendCorpMemberCtrl(CountryPage.guildId, 1);
						noteA = TextLoader.getText(417,
						                "di_\u8054\u7f51\u5ba1\u6279\u52a0\u5165",(String[][])null);
					}
					else if (result == 2)
					{
						CountryPage.sendCorpMemberCtrl(CountryPage.guildId, 0);
						noteA = TextLoader.getText(418,
						                "di_\u8054\u7f51\u62d2\u7edd\u52a0\u5165",(String[][])null);
					}
					TipDialog.showTipAndActivate(noteA);
				}
			}
			else if (pendingAction3 == 7)
			{
				handleCreateArmyInput();
			}
			else if (pendingAction3 == 8)
			{
				// 0 returns to popup 5. 1 asks for confirmation, naming the member under the
				// "choosemember" cursor, and moves to popup 9.
				int result = GamePanels.chooseMember();
				if (result == 0)
				{
					pendingAction3 = 5;
				}
				else if (result == 1)
				{
					TipDialog.showTipWithType(TextLoader.getText(473,
			                "re_\u63d0\u793a\u786e\u5b9a\u4efb\u547d",new String[][]{{"\u541b\u4e3b\u540d",CountryPanel.memberNames2[0][ListManager.getCursor("choosemember")]}}),0);
					pendingAction3 = 9;
				}
			}
			else if (pendingAction3 == 9)
			{
				// 1 goes back to choosing a member. 0 sends the adjustment chosen by applyState
				// and returns to popup 5.
				int result = TipDialog.processTip();
				if (result == 1)
				{
					pendingAction3 = 8;
				}
				else if (result == 0)
				{
					if (applyState == 0)
					{
						CountryPage.sendCorpMemberAdjust(CountryPage.guildId, 7,
						                listIds[ListManager.getCursor("point")],
						                CountryPage.memberIds[0][ListManager.getCursor("choosemember")],
						                1, CountryPage.deputyRecords[0][0],
						                CountryPage.deputyRecords[1][0]);
						TipDialog.showTipAndActivate(TextLoader.getText(474,
						                "di_\u8054\u7f51\u4efb\u547d\u526f\u56e2",(String[][])null));
					}
					else if (applyState == 1)
					{
						CountryPage.sendCorpMemberAdjust(CountryPage.guildId, 5, -1L,
						                CountryPage.memberIds[0][ListManager.getCursor("choosemember")],
						                1, CountryPage.deputyRecords[0][0],
						                CountryPage.deputyRecords[1][0]);
						TipDialog.showTipAndActivate(TextLoader.getText(474,
						                "di_\u8054\u7f51\u4efb\u547d\u526f\u56e2",(String[][])null));
					}
					pendingAction3 = 5;
				}
			}
			else if (pendingAction3 == 10)
			{
				// 0 closes. 1 opens a text label to edit the note unless getGuardCount is 2, in
				// which case it resets the announce step and shows a tip instead. 2 sends the
				// edited text and closes.
				int result = CityPanel.handleAnnounce();
				if (result == 0)
				{
					return 0;
				}
				if (result == 1)
				{
					if (ScriptState.getGuardCount() != 2)
					{
						ScriptSystem.createLabel("announce", TextLoader.getText(475,
						                "di_\u4fee\u6539",(String[][])null)
						                + (announceKind == 0 ? TextLoader.getText(1899,
						                                "di_\u6807\u9898\u516c\u544a",(String[][])null)
						                                : TextLoader.getText(1900,
						                                                "di_\u6807\u9898\u5ba3\u8a00",(String[][])null)),
						                CityPanel.announceText, 0, 0, 50, 0, false);
					}
					else
					{
						CityPanel.announceStep = 0;
						CityPanel.setRoleKind( 0);
						TipDialog.showTip(TextLoader.getText(476,
						                "di_\u56e2\u957f\u4fee\u6539",(String[][])null)
						                + (announceKind == 0 ? TextLoader.getText(1899,
						                                "di_\u6807\u9898\u516c\u544a",(String[][])null)
						                                : TextLoader.getText(1900,
						                                                "di_\u6807\u9898\u5ba3\u8a00",(String[][])null)));
					}
				}
				else if (result == 2)
				{
					AllyPanel.sendCorpNoticeModify(announceKind, CityPanel.announceText);
					TipDialog.showTipAndActivate(TextLoader.getText(475, "di_\u4fee\u6539",(String[][])null)
					                + (announceKind == 0 ? TextLoader.getText(1899,
					                                "di_\u6807\u9898\u516c\u544a",(String[][])null)
					                                : TextLoader.getText(1900,
					                                                "di_\u6807\u9898\u5ba3\u8a00",(String[][])null)));
					return 0;
				}
			}
			else if (pendingAction3 == 12)
			{
				// Leave-corps confirmation. 0 sends adjustment type 3 for the current task id and
				// closes; 1 closes without sending.
				int result = TipDialog.processTip();
				if (result == 0)
				{
					CountryPage.sendCorpMemberAdjust(ScriptState.getTaskId(), 3, -1L, -1L,
					                0, 0, 0);
					TipDialog.showTipAndActivate(TextLoader.getText(477,
					                "di_\u8054\u7f51\u79bb\u5f00\u519b\u56e2",(String[][])null));
					return 0;
				}
				if (result == 1)
				{
					return 0;
				}
			}
			else if (pendingAction3 == 13)
			{
				if (TopListPage.updateCurrentPage() == 0)
				{
					return 0;
				}
			}
			else
			{
				if (pendingAction3 == 14)
				{
					// Popup 14 passes the deputy list's result straight through, so that list's 0
					// closes the popup.
					return handleDeputyInput();
				}
				if (pendingAction3 == 15)
				{
					// Waits on ClanManaFlow after a deputy's role info was requested. Flag 0, or
					// flag 1 with sub-state 0, returns to the deputy list. Flag -1 is reset.
					int result = ClanManaFlow.getStateFlag();
					if (result == 0)
					{
						pendingAction3 = 14;
					}
					else if (result == -1)
					{
						ClanManaFlow.resetStateFlag();
					}
					else if (result == 1 && ClanManaFlow.updateSubState() == 0)
					{
						pendingAction3 = 14;
					}
				}
				else if (pendingAction3 == 16)
				{
					if (EscortPanel.updateState() == 0)
					{
						return 0;
					}
				}
				else if (pendingAction3 == 17 && CorpsSmallShop.update() == 0)
				{
					return 0;
				}
			}
			// Every case in this block that did not return keeps the popup open.
			flurryReturn = -1;
		}
		return flurryReturn;
	}

	/**
	 * Drawing counterpart of handlePending for each pendingAction3 value. Popups 9, 11 and 12 are
	 * the TipDialog questions shown by their setup, so they only paint TipDialog.
	 */
	public static void drawPending()
	{
		if (pendingAction3 == 0)
		{
			drawCreateArmy();
		}
		else if (pendingAction3 == 1)
		{
			closeJoinArmyPopup();
		}
		else if (pendingAction3 == 2)
		{
			drawArmyMemberList();
		}
		else if (pendingAction3 == 3)
		{
			CountryPage.openMemberPop();
		}
		else if (pendingAction3 == 4)
		{
			ClanManaFlow.dispatchPage();
		}
		else if (pendingAction3 == 5)
		{
			drawDeputyList();
		}
		else if (pendingAction3 == 6)
		{
			CountryScene.drawRecruitSetting();
		}
		else if (pendingAction3 == 7)
		{
			drawCreateArmy();
		}
		else if (pendingAction3 == 8)
		{
			GamePanels.drawChooseMember();
		}
		else if (pendingAction3 == 9)
		{
			TipDialog.paint();
		}
		else if (pendingAction3 == 10)
		{
			if (announceKind == 0)
			{
				CityPanel.drawAnnounce(2788, null);
			}
			else
			{
				CityPanel.drawAnnounce(2788, null);
			}
		}
		else if (pendingAction3 == 11 || pendingAction3 == 12)
		{
			TipDialog.paint();
		}
		else if (pendingAction3 == 13)
		{
			TopListPage.drawCurrentPage();
		}
		else if (pendingAction3 == 14)
		{
			drawDeputyList();
		}
		else if (pendingAction3 == 15)
		{
			ClanManaFlow.dispatchPage();
		}
		else if (pendingAction3 == 16)
		{
			EscortPanel.draw();
		}
		else if (pendingAction3 == 17)
		{
			CorpsSmallShop.render();
		}
	}

	/**
	 * 初始化选择军团成员的列表.
	 */
	public static void initChooseMember()
	{
		ListManager.removeList("choosemember");
		// Rows are appended only when addList returns 0.
		if (ListManager.addList("choosemember",
                new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - 15 - lineHeight)}) == 0)
		{
			for (int i = 0; i < CountryPanel.memberNames2[0].length; i++)
			{
				ListManager.appendItem("choosemember", (CountryPage.lineHeight2 + 6));
			}
		}

		GamePanels.chooseBounds = new short[]{(short) ((ActionDispatcher.screenWidth - buttonWidth) / 2),
                (short) (TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight),
                (short) (buttonWidth), (short) (lineHeight)};
		GamePanels.chooseStep = 1;
	}

	/**
	 * Draws an enemy summary in two panels. The first holds the title, the name and a position.
	 * The second holds one text when CountryPage.armyOpen is set; otherwise it shows gold, food
	 * and troop counts.
	 */
	public static void drawEnemyPanel() {
		BattleScreen.showNoticeById((short) 2618);
		int x = TipDialog.panelX + 5;
		int y = TipDialog.closeButtonY + 5;
		TipDialog.drawPanel(5, x, y, CountryPage.panelWidth, CountryScreen.adjustPanelHeight);
		TipDialog.drawTextAt(CountryPage.enemyTitle, x + 5, y + 5, 0, 8321219);
		// substring(0, 1) takes the first character of memberNote, so memberNote must be non-empty
		// here.
		TipDialog.drawTextAt(TextLoader.getText(461, "", (String[][]) null) + CountryPage.enemyName + "(" + CountryPage.memberNote.substring(0, 1) + " " + CountryPage.posX
				+ "," + CountryPage.posY + ")", x + 5, y + 5 + CountryPage.lineHeight2, 0, 8321219);
		y += CountryScreen.adjustPanelHeight + 5;
		TipDialog.drawTextAt(TextLoader.getText(463, "", (String[][]) null), x + 5, y + 5, 0, 16383799);
		y += CountryPage.lineHeight2 + 2;
		TipDialog.drawPanel(5, x, y, CountryPage.panelWidth, CountryScreen.panelHeight);
		if (CountryPage.armyOpen) {
			TipDialog.drawTextAt(TextLoader.getText(102, "", (String[][]) null), x + 5, y + 5, 0,
					838860);
		} else {
			TipDialog.drawTextAt(TextLoader.getText(127, "", (String[][]) null) + CountryPage.goldAmount, x + 5, y + 5, 0,
					838860);
			TipDialog.drawTextAt(TextLoader.getText(125, "", (String[][]) null) + foodAmount2, x + 5, y + 5 + CountryPage.lineHeight2,
					0, 13421772);
			TipDialog.drawTextAt(TextLoader.getText(126, "", (String[][]) null) + CountryPage.memberTroop, x + 5,
					y + 5 + CountryPage.lineHeight2 * 2, 0, 13421772);
		}
		ItemGroups.drawGroup("trendsEnemy", true, true);
	}

	/**
	 * Lays out the three-tab info page: the tab buttons on top, two right-aligned action buttons
	 * at the bottom of panelRect2, and a footer row below panelRect. Five commands are registered,
	 * each with an empty label. Setting activeCountry to -1 makes the next handleTabInput build
	 * tab 0.
	 */
	public static void initArmyTabs() {
		int buttonWidth = scaleUnit * 2 + 50;
		int buttonHeight = TipDialog.getFrameWidth(8);
		// Same four-button spacing as in initLayout, used for the left, middle and right footer
		// rects.
		int gap = (panelRect2[2] - buttonWidth * 4) / 3;
		rowHeight = (short) (buttonHeight + 6);
		ListManager.removeList("tabarmy");
		// The list leaves room for two button rows at the bottom. For example, height 300, header
		// 24, padY 10 and button height 20 give 300-24-(10+20)*2 = 216.
		ListManager.addList("tabarmy",
				new short[]{panelRect2[0], (short) (panelRect2[1] + TipDialog.getFrameWidth(12)), (short) (panelRect2[2] - 10),
				(short) (panelRect2[3] - TipDialog.getFrameWidth(12) - (padY + buttonHeight) * 2)});
		countryRectA = new short[]{(short) (panelRect2[0] + 5), panelRect2[1], (short) buttonWidth, (short) buttonHeight};
		countryRect = new short[]{(short) (panelRect2[0] + 5 + buttonWidth + 5), panelRect2[1], (short) buttonWidth, (short) buttonHeight};
		countryRectC = new short[]{(short) (panelRect2[0] + 5 + (buttonWidth + 5) * 2), panelRect2[1], (short) buttonWidth, (short) buttonHeight};
		short footerY = (short) (panelRect[1] + panelRect[3] + 3);
		leftButtonRect = new short[]{panelRect[0], footerY, (short) buttonWidth, (short) buttonHeight};
		middleButtonRect = new short[]{(short) (panelRect[0] + gap + buttonWidth), footerY, (short) buttonWidth, (short) buttonHeight};
		rightButtonRect = new short[]{(short) ((gap + buttonWidth) * 2 + panelRect[0]), footerY, (short) buttonWidth, (short) buttonHeight};
		CommandBuffer.clear();
		String[] labels = {"", "", "", "", ""};
		for (int i = 0; i < labels.length; i++) {
			CommandBuffer.addCommandWithText(labels[i], 8, 2545, 2545, "", buttonWidth);
		}
		// Right-aligned and placed scaleUnit plus two button heights above the bottom;
		// secondActionRect sits directly on the bottom edge.
		firstActionRect = new short[]{(short) (panelRect2[0] + panelRect2[2] - 10 - buttonWidth), (short) (panelRect2[1] + panelRect2[3] - buttonHeight * 2 - scaleUnit), (short) buttonWidth, (short) buttonHeight};
		secondActionRect = new short[]{(short) (panelRect2[0] + panelRect2[2] - 10 - buttonWidth), (short) (panelRect2[1] + panelRect2[3] - buttonHeight), (short) buttonWidth, (short) buttonHeight};
		// The three footer buttons that handleInfoTab tests are spaced buttonWidth+30 apart, 3
		// pixels below panelRect.
		leaderButtonRect = new short[]{panelRect[0], (short) (panelRect[1] + panelRect[3] + 3), (short) buttonWidth, (short) buttonHeight};
		orderButtonRect = new short[]{(short) (panelRect[0] + buttonWidth + 30), (short) (panelRect[1] + panelRect[3] + 3), (short) buttonWidth, (short) buttonHeight};
		extraButtonRect = new short[]{(short) (panelRect[0] + (buttonWidth + 30) * 2), (short) (panelRect[1] + panelRect[3] + 3), (short) buttonWidth, (short) buttonHeight};
		activeCountry = -1;
	}

	/**
	 * Per-frame input for the info page. It first checks tab hits and tab keys. If the tab did not
	 * change, the active tab's handler runs and its result is returned. If it did change, that tab
	 * is initialised and -1 is returned for this frame.
	 */
	public static int handleTabInput() {
		int result = -1;
		byte lastTab = activeCountry;
		if (ScriptSystem.applyFlagsInverted(1, countryRectA[0], countryRectA[1], countryRectA[2], countryRectA[3])) {
			activeCountry = 0;
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, countryRect[0], countryRect[1], countryRect[2], countryRect[3])) {
			activeCountry = 1;
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.applyFlagsInverted(1, countryRectC[0], countryRectC[1], countryRectC[2], countryRectC[3])) {
			activeCountry = 2;
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(8)) {
			// State 8 on the last tab (2) hands over to the outer tab bar at index 4; state 4 on
			// tab 0 hands over to index 2.
			if (activeCountry == 2) {
				TabBar.setSelectedIndex("country", 4);
			} else {
				activeCountry++;
			}
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(4)) {
			if (activeCountry == 0) {
				TabBar.setSelectedIndex("country", 2);
			} else {
				activeCountry--;
			}
			ScriptSystem.resetCounters();
		}
		if (lastTab == activeCountry && activeCountry != -1) {
			if (activeCountry == 0) {
				result = handleInfoTab();
			} else if (activeCountry == 1) {
				result = handleMemberTab();
			} else if (activeCountry == 2) {
				result = handleManageTab();
			}
		} else if (activeCountry != 0 && activeCountry != -1) {
			if (activeCountry == 1) {
				initMemberTab();
			} else if (activeCountry == 2) {
				CountryPage.flowState = 0; // a popup left open when the page was left is closed
				CountryManager.initManageLayout();
			}
		} else {
			activeCountry = 0;
			initSubTabs();
			if (listIds == null && ScriptState.getTaskId() > 0L) {
				CountryPage.requestCountryCorpInfo(ScriptState.getTaskId());
			}
		}
		return result;
	}

	/**
	 * Runs the focused action of the tab that is currently shown. Only tab 0's handler has a body.
	 */
	public static void runTabAction() {
		if (activeCountry == 0) {
			applyAction();
		} else if (activeCountry == 1) {
			applyMemberAction();
		} else if (activeCountry == 2) {
			applyManageAction();
		}
	}

	/**
	 * Draws the active tab's content first, then the three tab buttons, so the buttons stay on
	 * top.
	 */
	public static void drawTabs() {
		if (activeCountry == 0) {
			drawTabAction();
		} else if (activeCountry == 1) {
			drawMemberTab();
		} else if (activeCountry == 2) {
			drawManageTab();
		}
		TipDialog.drawCenteredFrame(countryRectA[0], countryRectA[1], 12, countryRectA[2], activeCountry == 0 ? 2401 : 2395, activeCountry == 0);
		TipDialog.drawCenteredFrame(countryRect[0], countryRect[1], 12, countryRect[2], activeCountry == 1 ? 2402 : 2396, activeCountry == 1);
		TipDialog.drawCenteredFrame(countryRectC[0], countryRectC[1], 12, countryRectC[2], activeCountry == 2 ? 2403 : 2397, activeCountry == 2);
	}

	/**
	 * Builds tab 0 as seven fixed rows, matching the seven titles in drawTabAction. The list
	 * height is written straight into element 3 of its stats, leaving room for two button rows.
	 * Row buttons are placed at the right end of rows 1, 2, 3, 5 and 6; rows 0 and 4 get no
	 * button.
	 */
	static void initSubTabs() {
		rowHeight = TipDialog.getFrameWidth(8) + 6;
		ListManager.clearItems("tabarmy");
		ListManager.getStats("tabarmy")[3] = (short) (panelRect2[3] - TipDialog.getFrameWidth(12) - TipDialog.getFrameWidth(8) * 2 - padY * 2);
		for (int i = 0; i < 7; i++) {
			ListManager.appendItem("tabarmy", rowHeight);
		}
		ListManager.setCursor("tabarmy", 0);
		subCursor = 0;
		int buttonWidth = scaleUnit * 2 + 50;
		int headerHeight = TipDialog.getFrameWidth(12);
		String[] itemKeys = {"", "", "", "", ""};
		ItemGroups.removeGroup("amryinfo", false);
		ItemGroups.addGroup("amryinfo");
		ItemGroups.addPositionedItem("amryinfo", itemKeys[0], panelRect2[0] + panelRect2[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 1) + panelRect2[1] + headerHeight);
		ItemGroups.addPositionedItem("amryinfo", itemKeys[1], panelRect2[0] + panelRect2[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 2) + panelRect2[1] + headerHeight);
		ItemGroups.addPositionedItem("amryinfo", itemKeys[2], panelRect2[0] + panelRect2[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 3) + panelRect2[1] + headerHeight);
		ItemGroups.addPositionedItem("amryinfo", itemKeys[3], panelRect2[0] + panelRect2[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 5) + panelRect2[1] + headerHeight);
		ItemGroups.addPositionedItem("amryinfo", itemKeys[4], panelRect2[0] + panelRect2[2] - 10 - buttonWidth,
				ListManager.itemOffset("tabarmy", 6) + panelRect2[1] + headerHeight);
	}

	/**
	 * Input for tab 0. A touched button, or state 131072 (which focuses the leave button), returns
	 * 1 after setting subCursor. Otherwise the list and focus keys run and the method returns -1,
	 * 0 to leave, or 2 when state 2 is pressed on button 3 or beyond. Keys step subCursor only
	 * between 0 and 3; buttons 4 and 5 are reached by touch.
	 */
	static int handleInfoTab() {
		int result = 2;
		if (ScriptSystem.applyFlagsInverted(1, firstActionRect[0], firstActionRect[1], firstActionRect[2], firstActionRect[3])) {
			subCursor = 1;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
			result = 1;
		} else if (ScriptSystem.applyFlagsInverted(1, secondActionRect[0], secondActionRect[1], secondActionRect[2], secondActionRect[3])) {
			subCursor = 2;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
			result = 1;
		} else if (ScriptSystem.applyFlagsInverted(1, leaderButtonRect[0], leaderButtonRect[1], leaderButtonRect[2], leaderButtonRect[3])) {
			subCursor = 3;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
			result = 1;
		} else if (ScriptSystem.applyFlagsInverted(1, orderButtonRect[0], orderButtonRect[1], orderButtonRect[2], orderButtonRect[3])) {
			subCursor = 4;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
			result = 1;
		} else if (ScriptSystem.applyFlagsInverted(1, extraButtonRect[0], extraButtonRect[1], extraButtonRect[2], extraButtonRect[3])) {
			subCursor = 5;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
			result = 1;
		} else if (ScriptSystem.hasState(131072)) {
			subCursor = 3;
			TipDialog.startPressDelay();
			ScriptSystem.resetCounters();
			result = 1;
		} else {
			// Mode 3 is used only while the list holds focus (focusArea 1 and subCursor 0).
			int selected = ListManager.updateInput("tabarmy", focusArea == 1 && subCursor == 0 ? 3 : 2);
			if (ListManager.getItemCount("tabarmy") == 0 && subCursor == 0) {
				subCursor = 1;
			} else if (selected >= 10000) {
				focusArea = 1;
				subCursor = 0;
				applyAction();
			} else if (selected <= -100) {
				focusArea = 1;
				subCursor = 0;
				int itemIndex = -selected - 100;
			} else if (selected == ListManager.getItemCount("tabarmy") && focusArea == 1
					&& ListManager.getItemCount("tabarmy") != 0) {
				subCursor = 1;
			} else if (selected == -1) {
				return 0;
			}
			// Same stepping rule as the corps list: state 1 moves back, and reaching the list
			// while it is empty returns 0; state 65536 runs the focused button.
			if (subCursor != 0) {
				if (ScriptSystem.hasState(1)) {
					subCursor--;
					if (subCursor == 0 && ListManager.getItemCount("tabarmy") == 0) {
						return 0;
					}
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.hasState(2)) {
					if (subCursor >= 3) {
						return result;
					}
					subCursor++;
				} else if (ScriptSystem.hasState(65536)) {
					ScriptSystem.resetCounters();
					applyAction();
				}
			}
			// keep the row buttons aligned with the scrolled list
			short scrollY = ListManager.getStats("tabarmy")[4];
			int cursor = ListManager.getCursor("tabarmy");
			int headerHeight = TipDialog.getFrameWidth(12);
			String[] itemKeys = {"", "", "", "", ""};
			int itemX = ItemGroups.getItemX("amryinfo", itemKeys[0]);
			ItemGroups.setItemPosition("amryinfo", itemKeys[0], itemX, ListManager.itemOffset("tabarmy", 1) - scrollY + panelRect2[1] + headerHeight);
			ItemGroups.setItemPosition("amryinfo", itemKeys[1], itemX, ListManager.itemOffset("tabarmy", 2) - scrollY + panelRect2[1] + headerHeight);
			ItemGroups.setItemPosition("amryinfo", itemKeys[2], itemX, ListManager.itemOffset("tabarmy", 3) - scrollY + panelRect2[1] + headerHeight);
			ItemGroups.setItemPosition("amryinfo", itemKeys[3], itemX, ListManager.itemOffset("tabarmy", 5) - scrollY + panelRect2[1] + headerHeight);
			ItemGroups.setItemPosition("amryinfo", itemKeys[4], itemX, ListManager.itemOffset("tabarmy", 6) - scrollY + panelRect2[1] + headerHeight);
			// Maps the list cursor onto the row buttons: rows 1, 2, 3, 5 and 6 select buttons 0 to
			// 4, and any other row selects none.
			if (cursor == 1) {
				ItemGroups.setSelectedIndex("amryinfo", 0);
			} else if (cursor == 2) {
				ItemGroups.setSelectedIndex("amryinfo", 1);
			} else if (cursor == 3) {
				ItemGroups.setSelectedIndex("amryinfo", 2);
			} else if (cursor == 5) {
				ItemGroups.setSelectedIndex("amryinfo", 3);
			} else if (cursor == 6) {
				ItemGroups.setSelectedIndex("amryinfo", 4);
			} else {
				ItemGroups.setSelectedIndex("amryinfo", -1);
			}
			result = -1;
		}
		return result;
	}

	/**
	 * With subCursor 0 it acts on the list row. Row 1 opens role info (4), row 2 the deputy list
	 * (14), row 3 the member page (2), rows 5 and 6 the top list with type 0 or 1 (13), and row 4
	 * does nothing. Buttons 1 and 2 open announcement popup 10 with kind 0 or 1; button 3 opens
	 * the leave question (12), button 4 popup 16 and button 5 popup 17. Every branch that opens a
	 * popup sets menuIndex to 4.
	 */
	static void applyAction() {
		if (subCursor == 0) {
			int cursor = ListManager.getCursor("tabarmy");
			if (cursor == 1) {
				CountryScreen.menuIndex = 4;
				pendingAction3 = 4;
				runPendingAction();
			} else if (cursor == 2) {
				CountryScreen.menuIndex = 4;
				// The deputy list is built here directly, because runPendingAction has no setup
				// for popup 14.
				pendingAction3 = 14;
				initDeputyList();
				BattleScreen.flushPending = true;
			} else if (cursor == 3) {
				CountryScreen.menuIndex = 4;
				pendingAction3 = 2;
				runPendingAction();
			} else if (cursor != 4) {
				if (cursor == 5) {
					CountryScreen.menuIndex = 4;
					pendingAction3 = 13;
					TopListPage.setListType(0);
					runPendingAction();
					BattleScreen.flushPending = true;
				} else if (cursor == 6) {
					CountryScreen.menuIndex = 4;
					pendingAction3 = 13;
					TopListPage.setListType(1);
					runPendingAction();
					BattleScreen.flushPending = true;
				}
			}
		} else if (subCursor == 1) {
			pendingAction3 = 10;
			CountryScreen.menuIndex = 4;
			announceKind = 0;
			runPendingAction();
			BattleScreen.flushPending = true;
		} else if (subCursor == 2) {
			pendingAction3 = 10;
			CountryScreen.menuIndex = 4;
			announceKind = 1;
			runPendingAction();
			BattleScreen.flushPending = true;
		} else if (subCursor == 3) {
			BattleScreen.flushPending = true;
			pendingAction3 = 12;
			CountryScreen.menuIndex = 4;
			// runPendingAction does nothing for popup 12. The question that handlePending then
			// answers is the one shown just after, whose text depends on whether the name from
			// getNoteC is the player's own.
			runPendingAction();
			if (ScriptState.getNoteC().equals(Role.getName())) {
				TipDialog.showTipWithType(TextLoader.getText(466, "", (String[][]) null), 0);
			} else {
				TipDialog.showTipWithType(TextLoader.getText(467, "", (String[][]) null), 0);
			}
		} else if (subCursor == 4) {
			BattleScreen.flushPending = true;
			pendingAction3 = 16;
			CountryScreen.menuIndex = 4;
			EscortPanel.open();
		} else if (subCursor == 5) {
			BattleScreen.flushPending = true;
			pendingAction3 = 17;
			CountryScreen.menuIndex = 4;
			CorpsSmallShop.open();
		}
	}

	/**
	 * Draws tab 0: seven title/value rows clipped to the list, with values drawn by RollField; row
	 * 0 also gets a level value and a progress bar. It then draws the two notes with their buttons
	 * and the footer buttons, each highlighted by focusArea and subCursor.
	 */
	static void drawTabAction() {
		ListManager.drawList("tabarmy", panelRect2[0] + panelRect2[2] - 5, ListManager.getStats("tabarmy")[1],
				ListManager.getStats("tabarmy")[3]);
		int[] oldClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(panelRect2[0], panelRect2[1] + TipDialog.getFrameWidth(12), panelRect2[2], ListManager.getStats("tabarmy")[3]);
		short listX = ListManager.getStats("tabarmy")[0];
		short listY = ListManager.getStats("tabarmy")[1];
		int itemHeight = rowHeight;
		// The row width leaves room for the row-button column (scaleUnit*2+50) plus a 10-pixel
		// margin.
		int rowWidth = ListManager.getStats("tabarmy")[2] - (scaleUnit * 2 + 50) - 10;
		short scrollY = ListManager.getStats("tabarmy")[4];
		String[] titles = {TextLoader.getText(468, "", (String[][]) null),
				TextLoader.getText(469, "", (String[][]) null),
				TextLoader.getText(1894, "", (String[][]) null) + "",
				TextLoader.getText(1895, "", (String[][]) null) + "",
				TextLoader.getText(1896, "", (String[][]) null) + "",
				TextLoader.getText(470, "", (String[][]) null) + "",
				TextLoader.getText(2095, "", (String[][]) null)};
		// Each entry is paired with the title at the same index. Row 2 shows the member count
		// against CountryPanel.listCount, for example " 12/30", and counts 0 members while listIds
		// is null.
		String[] values = {ScriptState.getTaskName(), ScriptState.getNoteC(),
				new StringBuilder().append(" ").append(listIds == null ? 0 : listIds.length).append("/").append(CountryPanel.listCount).toString(),
				" " + ScriptState.getMemberCount() + "/" + ScriptState.getPendingCount(), " " + ScriptState.getRank(),
				" " + ScriptState.getTimestamp(), "" + ScriptState.getNoteA()};
		for (int i = 0; i < ListManager.getItemCount("tabarmy"); i++) {
			int offset = ListManager.itemOffset("tabarmy", i);
			// A row is drawn only if part of it falls inside the visible list height after
			// scrolling.
			if (offset - scrollY <= ListManager.getStats("tabarmy")[3] && offset - scrollY + itemHeight > 0) {
				TipDialog.drawPanel(5, listX, listY + offset - scrollY, rowWidth, itemHeight);
				boolean focused = focusArea == 1 && subCursor == 0 && ListManager.getCursor("tabarmy") == i;
				TipDialog.drawTextAt(titles[i], listX + 5, (itemHeight - CountryPage.lineHeight2) / 2 + (listY + offset - scrollY), 0, focused ? 16383799 : 8321219);
				// RollField gets its scroll flag only when the row is focused and its value is
				// wider than the space left after the title.
				RollField.draw("armygroupvalue" + i, values[i], listX + 5 + ScriptGraphics.getTextWidth(titles[i]),
						listY + offset - scrollY + (itemHeight - CountryPage.lineHeight2) / 2, rowWidth - ScriptGraphics.getTextWidth(titles[i]) - 5,
						focused && ScriptGraphics.getTextWidth(values[i]) > rowWidth - ScriptGraphics.getTextWidth(titles[i]) - 5,
						focused ? 16383799 : 8321219);
				if (i == 0) {
					// level text followed by the experience bar
					String levelText = "" + ScriptState.getExtraA();
					int levelX = listX + 2 + ScriptGraphics.getTextWidth(titles[i] + values[i]);
					int levelY = listY + offset - scrollY + (itemHeight - CountryPage.lineHeight2) / 2;
					TipDialog.drawTextAt(levelText, levelX, levelY, 0, 13421772);
					int exp = ScriptState.getExtraB();
					int expMax = ScriptState.getExtraC();
					int barX = ScriptGraphics.getTextWidth(levelText) + levelX + 5;
					int barY = ScriptGraphics.getLineHeight() + levelY - 3;
					int barWidth;
					// The bar is 180 pixels wide unless that would pass the row's end. For
					// example, barX 300 with the row ending at 420 gives a width of 120.
					if (barX + 180 > listX + rowWidth) {
						barWidth = listX + rowWidth - barX;
					} else {
						barWidth = 180;
					}
					int percent = 0;
					// A non-positive maximum leaves the bar at 0, and the result is capped at 100.
					// For example, 250/1000 gives 25.
					if (expMax > 0) {
						percent = exp * 100 / expMax;
						if (percent > 100) {
							percent = 100;
						}
					}
					TipDialog.drawProgressBar(barX, barY, barWidth, percent, 3);
					String expText = exp + "/" + expMax;
					// The "exp/max" text is right-aligned to the bar's end and drawn one line
					// above it.
					TipDialog.drawTextAt(expText, barWidth + barX - ScriptGraphics.getTextWidth(expText) - 2, barY - ScriptGraphics.getLineHeight(), 0, 13421772);
				}
			}
		}
		ItemGroups.drawGroup("amryinfo", focusArea == 1 && subCursor == 0, false);
		ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		TipDialog.drawTruncatedText(TextLoader.getText(1899, "", (String[][]) null) + ":"
				+ ScriptState.getNoteA(), panelRect2[0], firstActionRect[1], rowWidth, 16383799);
		TipDialog.drawCenteredFrame(firstActionRect[0], firstActionRect[1], 8, firstActionRect[2], 2618, focusArea == 1 && subCursor == 1);
		TipDialog.drawCenteredText(panelRect2[0], firstActionRect[1] + TipDialog.getFrameWidth(8) + 3, 10, panelRect2[2], "", false);
		TipDialog.drawTruncatedText(TextLoader.getText(1900, "", (String[][]) null) + ":"
				+ ScriptState.getNoteB(), panelRect2[0], secondActionRect[1], rowWidth, 16383799);
		TipDialog.drawCenteredFrame(secondActionRect[0], secondActionRect[1], 8, secondActionRect[2], 2618, focusArea == 1 && subCursor == 2);
		// The leader button uses a different image when the name from getNoteC is the player's own
		// name.
		if (ScriptState.getNoteC().equals(Role.getName())) {
			TipDialog.drawCenteredFrame(leaderButtonRect[0], leaderButtonRect[1], 8, leaderButtonRect[2], 2825, focusArea == 1 && subCursor == 3);
		} else {
			TipDialog.drawCenteredFrame(leaderButtonRect[0], leaderButtonRect[1], 8, leaderButtonRect[2], 3122, focusArea == 1 && subCursor == 3);
		}
		TipDialog.drawCenteredFrame(orderButtonRect[0], orderButtonRect[1], 8, orderButtonRect[2], 12077, focusArea == 1 && subCursor == 4);
		TipDialog.drawCenteredFrame(extraButtonRect[0], extraButtonRect[1], 8, extraButtonRect[2], 12080, focusArea == 1 && subCursor == 5);
	}

	/**
	 * Builds the member tab with one row per id in listIds; rows are (lineHeight2+4)*2 high, with
	 * a minimum of 50. The list fills the panel below the header. drawMemberTab indexes listNames,
	 * listFlags, listLevels and CountryPanel.listTimes by the same row, so each of them must be at
	 * least this long.
	 */
	static void initMemberTab() {
		rowHeight = (CountryPage.lineHeight2 + 4) * 2;
		if (rowHeight < 50) {
			rowHeight = 50;
		}
		ListManager.clearItems("tabarmy");
		ListManager.getStats("tabarmy")[3] = (short) (panelRect2[3] - TipDialog.getFrameWidth(12));
		for (int i = 0; listIds != null && i < listIds.length; i++) {
			ListManager.appendItem("tabarmy", rowHeight);
		}
		ListManager.setCursor("tabarmy", 0);
		subCursor = 0;
	}

	/** The member tab: a row for each of the corps' members (CountryPanel.loadPoints), its name, sex, level and merit. */
	static void drawMemberTab() {
		short[] list = ListManager.getStats("tabarmy");
		if (ListManager.getItemCount("tabarmy") <= 0) {
			TipDialog.drawPanel(5, list[0], list[1], panelRect2[2], list[3]);
			TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][]) null), list[0] + 5, list[1] + 10, 8321219, 0, 0);
			return;
		}
		ListManager.drawList("tabarmy", panelRect2[0] + panelRect2[2] - 5, list[1], list[3]);
		int[] oldClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(panelRect2[0], list[1] - 3, panelRect2[2], list[3]);
		String[] genders = {TextLoader.getText(222, "di_女", (String[][]) null), TextLoader.getText(221, "di_男", (String[][]) null)};
		for (int i = 0; i < ListManager.getItemCount("tabarmy"); i++) {
			// Every row is drawn at its scrolled position; rows outside the visible area are
			// hidden only by the clip set above.
			int y = list[1] + ListManager.itemOffset("tabarmy", i) - list[4];
			TipDialog.drawPanel(5, list[0], y, list[2] - 10, rowHeight);
			TipDialog.drawTextAt(listNames[i] + "(" + genders[listFlags[i]] + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + (int) listLevels[i]}}) + ")", list[0] + 5, y + 4, 0, 6280918);
			TipDialog.drawTextAt(TextLoader.getText(1896, "di_标题战功", (String[][]) null) + ":" + CountryPanel.listTimes[i], list[0] + 5, y + 8 + CountryPage.lineHeight2, 0, 8321219);
			if (focusArea == 1 && ListManager.getCursor("tabarmy") == i) {
				TipDialog.drawPanel(3, list[0] - 2, y - 3, list[2] - 6, rowHeight + 6);
			}
		}
		ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
	}

	/**
	 * Input for the member tab. When the list is empty and focused, state 1 returns 0 and state 2
	 * returns 2. Otherwise the list runs in mode 3 while focused, and a confirm result calls
	 * applyMemberAction. Any other case returns -1.
	 */
	static int handleMemberTab() {
		int mode = 2;
		if (ListManager.getItemCount("tabarmy") == 0 && subCursor == 0 && focusArea == 1) {
			if (ScriptSystem.hasState(1)) {
				return 0;
			}
			if (ScriptSystem.hasState(2)) {
				return mode;
			}
		} else {
			if (focusArea == 1 && subCursor == 0) {
				mode = 3;
			}
			int selected = ListManager.updateInput("tabarmy", mode);
			if (selected >= 10000) {
				focusArea = 1;
				subCursor = 0;
				applyMemberAction();
			} else if (selected <= -100) {
				focusArea = 1;
				subCursor = 0;
				int itemIndex = -selected - 100;
			} else if (selected == ListManager.getItemCount("tabarmy") && focusArea == 1
					&& ListManager.getItemCount("tabarmy") != 0) {
				subCursor = 1;
			} else if (selected == -1) {
				return 0;
			}
		}
		return -1;
	}

	static void applyMemberAction() {}

	static void applyManageAction() {}

	/** The manage tab, or the popup that its join list opened (CountryPage.flowState 2: a row's approve or refuse, the join mode). */
	static int handleManageTab() {
		if (CountryPage.flowState != 2) {
			return CountryManager.updateManageTab();
		}
		if (CountryScene.handleRecruitPopup() == 0) {
			CountryPage.flowState = 0;
		}
		return -1;
	}

	/**
	 * Mirrors handleManageTab: while CountryPage.flowState is 2 the recruit popup covers the
	 * manage tab.
	 */
	static void drawManageTab() {
		if (CountryPage.flowState == 2) {
			CountryScene.drawRecruitPopup();
		} else {
			CountryManager.drawManageTab();
		}
	}

   /**
    * Draws the corps member popup: a header, the "armymember" tab bar, a page label and a clipped
    * list. When armyKind is 0, each row shows name, sex, level and role title, then a second line
    * that depends on CountryPage.armySide. The list loses two line heights of space when armyKind
    * is 0 and one otherwise.
    */
   public static void drawArmyMemberList() {
      TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 50);
      TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 2695, false);
      TabBar.render("armymember");
      if (CountryPage.deputyRecords != null && CountryPage.armySide != -1 && armyKind == 0) {
         // The label reads current/total from deputyRecords[side][1] and [side][0]; for example,
         // {4, 2} shows "2/4".
         CommandBuffer.setText("page", (int)CountryPage.deputyRecords[CountryPage.armySide][1] + "/" + (int)CountryPage.deputyRecords[CountryPage.armySide][0]);
      }

      ItemGroups.drawGroup("armymember", CountryPage.adjustKind == 1, false);
      short left = CountryPanel.armyRect[0];
      short top = CountryPanel.armyRect[1];
      short width = CountryPanel.armyRect[2];
      int height = CountryPanel.armyRect[3] - 10 - (armyKind == 0 ? lineHeight * 2 : lineHeight);
      if (ListManager.getItemCount("armymember") <= 0) {
         TipDialog.drawPanel(5, left, top, width, height);
         String message;
         // When the list is empty, side 0 checks adjustDirty and other sides check adjustVisible.
         // A set flag shows the waiting text (53); otherwise the empty text (5) is shown.
         if (CountryPage.armySide == 0 ? !CountryScreen.adjustDirty : !CountryScreen.adjustVisible) {
            message = TextLoader.getText(5, "di_列表为空", (String[][])null);
         } else {
            message = TextLoader.getText(53, "di_联网数据请求", (String[][])null);
         }

         TipDialog.drawTextOutlined(message, left + 5, top + 10, 8321219, 0, 0);
      } else {
         ListManager.drawList("armymember", left + width, top, height);
         // Row height is taken as the list's total height (stats element 5) split evenly across
         // rows, minus 3. For example, 300 over 5 rows gives 57.
         int itemHeight = ListManager.getStats("armymember")[5] / ListManager.getItemCount("armymember") - 3;
         short scrollOffset = ListManager.getStats("armymember")[4];
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         for(int index = 0; index < ListManager.getItemCount("armymember"); ++index) {
            int rowY = ListManager.itemOffset("armymember", index);
            // only rows that overlap the visible area are drawn
            if (rowY + itemHeight - scrollOffset > 0 && rowY - scrollOffset <= height) {
               boolean selected = ListManager.getCursor("armymember") == index && CountryPage.adjustKind == 0;
               TipDialog.drawPanel(5, left, top + rowY - scrollOffset, width, itemHeight);
               if (armyKind == 0) {
                  String gender = CountryPanel.armyGenders[CountryPage.armySide][index] == 0 ? TextLoader.getText(222, "di_女", (String[][])null) : TextLoader.getText(221, "di_男", (String[][])null);
                  TipDialog.drawTextAt(CountryPanel.memberNames2[CountryPage.armySide][index] + "(" + gender + " " + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + (int)CountryPanel.armyLevels3[CountryPage.armySide][index]}}) + ScriptState.getRoleTitle(CountryPanel.armyCities[CountryPage.armySide][index]) + ")", left + 5, top + rowY - scrollOffset, 0, 6280918);
                  if (CountryPage.armySide == 0) {
                     TipDialog.drawTextAt(TextLoader.getText(1920, "di_标题声望", (String[][])null) + ":" + CountryPanel.armyScores[index], left + 5, top + rowY - scrollOffset + CountryPage.lineHeight2, 0, 8321219);
                  } else if (CountryPage.armySide == 1) {
                     TipDialog.drawTextAt(TextLoader.getText(1896, "di_标题战功", (String[][])null) + ":" + CountryPanel.armyValuesB[index], left + 5, top + rowY - scrollOffset + CountryPage.lineHeight2, 0, 8321219);
                  }
               } else if (armyKind == 1) {
               }

               if (selected) {
                  TipDialog.drawPanel(3, left - 2, rowY + top - 3 - scrollOffset, width + 4, itemHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }

      TipDialog.drawCenteredText(left - 2, top + height, 10, width + 10, "", false);
   }

   /**
    * Builds the deputy popup: a header group with one button at the bottom right, and a list of
    * rows lineHeight2*3 high with a minimum of 70. If listNames is still null, the data is
    * requested, deputyDirty is set and no rows are added, so handleDeputyInput rebuilds the popup
    * once the data arrives. Focus starts on the header (deputyState 1).
    */
   static void initDeputyList() {
      int index = 0;
      ItemGroups.removeGroup(deputyHeaderCom, false);
      CommandBuffer.addCommandWithText("depheadreturn", 8, 2547, 2547, "提升成员上限", buttonWidth);
      // The button is positioned only when addGroup returns 0.
      if (ItemGroups.addGroup(deputyHeaderCom) == 0) {
         int x = TipDialog.panelX + 5;
         int y = TipDialog.closeButtonY + TipDialog.bottomY - 5 - lineHeight;
         ItemGroups.addPositionedItem(deputyHeaderCom, "depheadreturn", x + TipDialog.panelWidth - 10 - buttonWidth, y);
      }

      ListManager.removeList(deputyHeaderList);
      short[] listRect = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5), (short)(TipDialog.panelWidth - 10), (short)(TipDialog.listHeight - 5)};
      int itemHeight = CountryPage.lineHeight2 * 3;
      if (itemHeight < 70) {
         itemHeight = 70;
      }

      int itemCount;
      if (listNames == null) {
         // no data yet: request it and rebuild once it has arrived
         CountryPage.requestCountryCorpInfo(CountryPage.guildId);
         CountryScreen.deputyDirty = true;
         itemCount = 0;
      } else {
         // The row count follows listIds, while the rows draw from listNames and the arrays beside
         // it, so those arrays must be at least as long.
         itemCount = listIds == null ? 0 : listIds.length;
      }

      ListManager.addList(deputyHeaderList, listRect);

      for(; index < itemCount; ++index) {
         ListManager.appendItem(deputyHeaderList, itemHeight);
      }

      deputyState = 1;
   }

   /**
    * Per-frame input for the deputy popup. getPressDelayState decides how the frame runs: 0
    * accepts input, 2 acts as a finished press, and any other value does nothing this frame.
    * Confirming on the list either opens the player's own role scene or requests that deputy's
    * role info and moves to popup 15. Confirming on the header returns 0; every other frame
    * returns -1.
    */
   static int handleDeputyInput() {
      int listMode = 3;
      int backResult = 0;
      // Rebuilds the popup on the first frame after the requested names arrive, then clears the
      // flag.
      if (listNames != null && CountryScreen.deputyDirty) {
         initDeputyList();
         CountryScreen.deputyDirty = false;
      }

      int inputState = TipDialog.getPressDelayState();
      boolean confirmed;
      if (inputState == 0) {
         deputySelected = ListManager.getCursor(deputyHeaderList);
         if (deputyState == 1 && ScriptSystem.hasState(1)) {
            deputyState = 0;
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            deputyState = 1;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         }

         // A selection ending in "2" confirms the header button; one ending in "1" moves focus
         // onto the header.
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

      // When a delayed press finishes (state 2), deputySelected still holds the cursor from the
      // last frame that accepted input, so the press acts on that row.
      if (inputState == 2 || confirmed) {
         if (deputyState == 0) {
            if (listNames[deputySelected].equals(Role.getName())) {
               RoleManager.init();
               SceneManager.setScene(42);
            } else {
               pendingAction3 = 15;
               ClanManaFlow.sendRoleInfoRequest(listIds[deputySelected], listNames[deputySelected]);
               TipDialog.showTipAndActivate(TextLoader.getText(1902, "di_提示查看君主信息", (String[][])null));
            }
         } else if (deputyState == 1) {
            return backResult;
         }
      }

      if (CountryScreen.deputyDirty) {
         TipDialog.setDirty(true);
      }

      return -1;
   }

   /**
    * Draws the deputy popup. Each row has three lines, and the spare height is split into quarters
    * between them. For example, itemHeight 70 and lineHeight2 16 leave 22, giving offsets of 5, 11
    * and 16 before the first, second and third lines.
    */
   static void drawDeputyList() {
      BattleScreen.showNoticeById((short)3774);
      ItemGroups.drawGroup(deputyHeaderCom, deputyState == 1, false);
      short[] listRect = new short[]{(short)(TipDialog.panelX + 5), (short)(TipDialog.closeButtonY + 5), (short)(TipDialog.panelWidth - 10), (short)(TipDialog.listHeight - 5)};
      int left = listRect[0];
      short top = listRect[1];
      short width = listRect[2];
      short height = listRect[3];
      if (ListManager.getItemCount(deputyHeaderList) <= 0) {
         TipDialog.drawPanel(5, left, top, width, height);
         // While data is being fetched the waiting text (53) is shown; otherwise text 483 is
         // shown.
         String message = CountryScreen.deputyDirty ? TextLoader.getText(53, "di_联网数据请求", (String[][])null) : TextLoader.getText(483, "di_副团信息", (String[][])null);
         left += 5;
         TipDialog.drawTextAt(message, left, top + 5, 0, BattleScreen.paletteColors[0]);
      } else {
         TipDialog.drawCenteredText(left, TipDialog.panelY + TipDialog.panelHeight - 2 - lineHeight - lineHeight / 2, 10, width, "", false);
         ListManager.drawList(deputyHeaderList, left + width, top, height);
         int itemHeight = ListManager.getStats(deputyHeaderList)[5] / ListManager.getItemCount(deputyHeaderList) - 3;
         short scrollOffset = ListManager.getStats(deputyHeaderList)[4];
         int[] savedClip = ScriptGraphics.getClip();
         ScriptGraphics.setClip(left, top - 3, width, height);

         for(int index = 0; index < ListManager.getItemCount(deputyHeaderList); ++index) {
            int rowY = ListManager.itemOffset(deputyHeaderList, index);
            if (rowY + itemHeight - scrollOffset > 0 && rowY - scrollOffset <= height) {
               boolean selected = ListManager.getCursor(deputyHeaderList) == index && deputyState == 0;
               TipDialog.drawPanel(5, left, top + rowY - scrollOffset, width, itemHeight);
               String[] genders = new String[]{TextLoader.getText(222, "di_女", (String[][])null), TextLoader.getText(221, "di_男", (String[][])null)};
               TipDialog.drawTextAt(listNames[index] + "(" + genders[listFlags[index]] + TextLoader.getText(32, "res_将领等级", new String[][]{{"等级", "" + (int)listLevels[index]}}) + ")", left + 5, top + rowY - scrollOffset + (itemHeight - CountryPage.lineHeight2 * 3) / 4, 0, 6280918);
               TipDialog.drawTextAt(TextLoader.getText(1896, "di_标题战功", (String[][])null) + ":" + CountryPanel.listTimes[index], left + 5, top + rowY - scrollOffset + (itemHeight - CountryPage.lineHeight2 * 3) * 2 / 4 + CountryPage.lineHeight2, 0, 8321219);
               TipDialog.drawTextAt(TextLoader.getText(1920, "di_标题声望", (String[][])null) + CountryPanel.listExtra[index], left + 5, top + rowY - scrollOffset + (itemHeight - CountryPage.lineHeight2 * 3) * 3 / 4 + CountryPage.lineHeight2 * 2, 0, 8321219);
               if (selected) {
                  TipDialog.drawPanel(3, left - 2, rowY + top - 3 - scrollOffset, width + 4, itemHeight + 6);
               }
            }
         }

         ScriptGraphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
      }

   }

   /**
    * Builds the join popup as a centred menu group with two items: join at index 0 and return at
    * index 1. Its height allows two text rows; for example, a frame height of 20 gives (20+10)*2 =
    * 60.
    */
   public static void openJoinArmyPopup() {
      CommandBuffer.clear();
      ItemGroups.removeGroup("addPop", true);
      CommandBuffer.addCommandWithText("addPop", 7, 6299, 6299, "加入军团", popupWidth);
      CommandBuffer.addCommandWithText("addPop_return", 7, 2938, 2938, "", popupWidth);
      int textHeight = TipDialog.getFrameWidth(7);
      int x = (ActionDispatcher.screenWidth - popupWidth) / 2;
      int popupHeight = (textHeight + 10) * 2;
      CommandBuffer.addCommandWithText("addPop", 7, 2926, 2926, "", popupWidth);
      if (ItemGroups.addMenuGroup("addPop", x, (ActionDispatcher.screenHeight - popupHeight) / 2, popupWidth, popupHeight) == 0) {
         ItemGroups.addItem("addPop", "addPop");
         ItemGroups.addItem("addPop", "addPop_return");
      }

   }

   /**
    * A confirmed selection on item 0 sends the join request for armyGroups[0] at the "tabarmy"
    * cursor and closes the popup. A confirmed selection on item 1 closes without sending. Any
    * other frame returns -1.
    */
   public static int handleJoinArmyResult() {
      int closeResult = 0;
      if (ItemGroups.moveSelection("addPop", 3).endsWith("2")) {
         byte selectedIndex = ItemGroups.getSelectedIndex("addPop");
         if (selectedIndex == 0) {
            TipDialog.showTipAndActivate(TextLoader.getText(484, "di_联网加入军团", (String[][])null));
            CountryPage.sendCorpMemberAdjust(armyGroups[0][ListManager.getCursor("tabarmy")], 0, -1L, -1L, armyCounts[activeCountry][0], 1, 1);
            return closeResult;
         }

         if (selectedIndex == 1) {
            return closeResult;
         }
      }

      return -1;
   }

   /**
    * Draws the join popup: a backing panel 10 pixels larger than the group on every side, then the
    * group itself.
    */
   public static void closeJoinArmyPopup() {
      TipDialog.drawPanel(4, ItemGroups.getGroupRect("addPop")[0] - 10, ItemGroups.getGroupRect("addPop")[1] - 10, ItemGroups.getGroupRect("addPop")[2] + 20, ItemGroups.getGroupRect("addPop")[3] + 20);
      ItemGroups.drawGroup("addPop", true, false);
   }

   /**
    * Sets up corps creation. The name panel is two text lines plus 6 high, and the description
    * panel takes the rest of the space above the buttons. The sure/return buttons are placed at
    * the bottom corners, and the name field is centred at half the panel width. The "createarmy"
    * panel's scroll range is set to the height of the wrapped description text.
    */
   public static void initCreateArmy() {
      createState = 0;
      CountryScreen.adjustPanelHeight = CountryPage.lineHeight2 * 2 + 6;
      CountryScreen.panelHeight = TipDialog.bottomY - CountryScreen.adjustPanelHeight - 20 - lineHeight;
      CountryPage.panelWidth = TipDialog.panelWidth - 10;
      CommandBuffer.clear();
      ItemGroups.clearAll();
      String[] buttons = new String[]{"sure", "return"};
      CommandBuffer.addCommandWithText(buttons[0], 8, 2570, 2570, "", buttonWidth);
      CommandBuffer.addCommandWithText(buttons[1], 8, 2547, 2547, "", buttonWidth);
      CommandBuffer.addCommandWithText("input", 11, -1, -1, "", CountryPage.panelWidth / 2);
      if (ItemGroups.addGroup("army") == 0) {
         int y = TipDialog.panelY + TipDialog.panelHeight - 5 - lineHeight;
         int x = TipDialog.panelX + 5;
         ItemGroups.addPositionedItem("army", buttons[0], x, y);
         ItemGroups.addPositionedItem("army", buttons[1], x + CountryPage.panelWidth - buttonWidth, y);
      }

      CountryScreen.adjustRect = new short[]{(short)((ActionDispatcher.screenWidth - CountryPage.panelWidth / 2) / 2), (short)(TipDialog.closeButtonY + CountryPage.lineHeight2 + 8), (short)(CountryPage.panelWidth / 2), (short)TipDialog.getFrameWidth(11)};
      PanelManager.addPanel("createarmy", new short[]{(short)(TipDialog.closeButtonY + CountryScreen.adjustPanelHeight + 10), (short)(TipDialog.panelX + 5), (short)CountryPage.panelWidth, (short)CountryScreen.panelHeight});
      int textHeight = TipDialog.getTextHeight(TextLoader.getText(485, "di_说明军团", (String[][])null), CountryPage.panelWidth - 20);
      PanelManager.setRange("createarmy", CountryPage.panelWidth, textHeight);
   }

   /**
    * Per-frame input for corps creation, which moves focus with createState. The name is read from
    * label "army" on every frame. When a delayed press finishes (state 2), an action is taken: on
    * the name field it opens text entry. On the buttons it sends the create request from sure, or
    * shows a tip when the name is empty, and returns 0 in both cases as well as for return. Any
    * other frame returns -1.
    */
   public static int handleCreateArmyInput() {
      int doneResult = 0;
      adjustTitle = ScriptSystem.getLabel("army");
      int inputState = TipDialog.getPressDelayState();
      if (inputState == 0) {
         if (ScriptSystem.applyFlagsInverted(1, CountryScreen.adjustRect[0], CountryScreen.adjustRect[1], CountryScreen.adjustRect[2], CountryScreen.adjustRect[3])) {
            createState = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(131072)) {
            createState = 2;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("army", 0);
            ScriptSystem.resetCounters();
         } else if (ScriptSystem.hasState(262144)) {
            createState = 2;
            TipDialog.startPressDelay();
            ItemGroups.setSelectedIndex("army", ItemGroups.getFreeItemSlot("army") - 1);
            ScriptSystem.resetCounters();
         } else {
            if (createState == 0) {
               // Moving down from the name goes to the description panel, or straight to the
               // buttons when element 7 of the panel rect is below element 3.
               if (ScriptSystem.hasState(2)) {
                  createState = 1;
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

            // The description panel scrolls in mode 3 only while it holds focus. Its result 1
            // hands focus to the name field and 2 to the buttons.
            int panelResult = PanelManager.handlePanelInput("createarmy", createState == 1 ? 3 : 2);
            if (panelResult == 1) {
               createState = 0;
            } else if (panelResult == 2) {
               createState = 2;
            }
         }
      }

      if (inputState == 2) {
         if (createState == 0) {
            ScriptSystem.createLabel("army", TextLoader.getText(486, "di_标题军团名称", (String[][])null), adjustTitle, 0, 3, 16, 0, false);
         } else if (createState == 2) {
            if (ItemGroups.getSelectedIndex("army") == 0) {
               // An empty name shows a tip and closes the popup without sending a request.
               if (adjustTitle.equals("")) {
                  TipDialog.showTip(TextLoader.getText(487, "di_提示军团无名", (String[][])null));
                  return doneResult;
               }

               CountryPage.sendCorpCreateRequest(adjustTitle);
               TipDialog.showTipAndActivate(TextLoader.getText(488, "di_联网创建军团", (String[][])null));
            }

            return doneResult;
         }
      }

      return -1;
   }

   /**
    * Draws corps creation: the name panel with its field, which is highlighted while createState
    * is 0; the description text scrolled by element 5 of the panel rect; and the buttons, which
    * are highlighted while createState is 2.
    */
   public static void drawCreateArmy() {
      BattleScreen.showNoticeById((short)2820);
      int left = TipDialog.panelX + 5;
      int top = TipDialog.closeButtonY + 5;
      TipDialog.drawPanel(5, left, top, CountryPage.panelWidth, CountryScreen.adjustPanelHeight);
      TipDialog.drawTextAt(TextLoader.getText(489, "di_军团名称", (String[][])null), left + 5, top + 3, 0, 13421772);
      TipDialog.drawCenteredText(CountryScreen.adjustRect[0], CountryScreen.adjustRect[1], 11, CountryScreen.adjustRect[2], adjustTitle, false);
      if (createState == 0) {
         TipDialog.drawPanel(3, CountryScreen.adjustRect[0] - 2, CountryScreen.adjustRect[1] - 4, CountryScreen.adjustRect[2] + 4, CountryScreen.adjustRect[3] + 8);
      }

      int descTop = top + (CountryScreen.adjustPanelHeight + 5);
      TipDialog.drawPanel(5, left, descTop, CountryPage.panelWidth, CountryScreen.panelHeight);
      String description = TextLoader.getText(485, "di_说明军团", (String[][])null);
      short scrollOffset = PanelManager.getPanelRect("createarmy")[5];
      PanelManager.showPanel("createarmy", CountryPage.panelWidth + left - 10, descTop + 3, CountryScreen.panelHeight - 6);
      ScriptGraphics.setColor(BattleScreen.paletteColors[2]);
      int textX = left + 5;
      left += 5;
      ScriptGraphics.getWrappedTextHeight(description, textX, descTop - scrollOffset, left, descTop + 3, CountryPage.panelWidth - 20, CountryScreen.panelHeight - 6);
      ItemGroups.drawGroup("army", createState == 2, false);
   }

   /**
    * Lays out the ally list. If panelRect2 is null it first builds the shared panels. For example,
    * a 480x800 screen with a 30-pixel title image gives an outer rect of {10,0,460,800}, a
    * panelRect of {20,35,440,730} and a panelRect2 of {25,70,430,690}. Rows are 60 high, one per
    * name in AllyPanel.allyNames[0], and are added only when addList returns 0. Two buttons go
    * below panelRect: one centred on the screen and one at the left edge.
    */
   public static void initAllyPanel() {
      int tabWidth = scaleUnit * 2 + 50;
      int tabHeight = TipDialog.getFrameWidth(8);
      ListManager.removeList("ally");
      if (panelRect2 == null) {
         int titleHeight = ScriptResourceApi.getImageHeight(1876, 0);
         int outerHeight = ActionDispatcher.screenHeight;
         int outerWidth = ActionDispatcher.screenWidth - 20;
         CountryScreen.allyOuterRect = new short[]{(short)((ActionDispatcher.screenWidth - outerWidth) / 2), (short)((ActionDispatcher.screenHeight - outerHeight) / 2), (short)outerWidth, (short)outerHeight};
         panelRect = new short[]{(short)(CountryScreen.allyOuterRect[0] + 10), (short)(CountryScreen.allyOuterRect[1] + 35), (short)(CountryScreen.allyOuterRect[2] - 20), (short)(CountryScreen.allyOuterRect[3] - 70)};
         panelRect2 = new short[]{(short)(panelRect[0] + 5), (short)(panelRect[1] + titleHeight + 5), (short)(panelRect[2] - 10), (short)(panelRect[3] - titleHeight - 10)};
      }

      AllyPanel.allyListRect = panelRect2; // the ally list's area, as AllyPanel.drawAllyList reads it
      if (ListManager.addList("ally", new short[]{panelRect2[0], panelRect2[1], (short)(panelRect2[2] - 10), panelRect2[3]}) == 0 && AllyPanel.allyNames != null && AllyPanel.allyNames[0] != null) {
         for(int index = 0; index < AllyPanel.allyNames[0].length; ++index) {
            ListManager.appendItem("ally", 60);
         }
      }

      CountryScreen.allyTabRect = new short[]{(short)((ScriptUtil.getScreenWidth() - tabWidth) / 2), (short)(panelRect[1] + panelRect[3] + 3), (short)tabWidth, (short)tabHeight};
      CountryPage.allyRect = new short[]{panelRect[0], (short)(panelRect[1] + panelRect[3] + 3), (short)tabWidth, (short)tabHeight};
   }

   /**
    * Per-frame input for the ally list; CountryScreen.allyPhase is 0 for the list, 1 for the left
    * button and 2 for the centred button. Touch hits and state 131072 focus a button. State 1
    * steps back, and reaching the list while it is empty returns 0; state 2 steps forward and
    * returns 2 from button 2. Confirming on a button or in the list calls AllyPanel.openTab. Any
    * other case returns -1.
    */
   public static int handleAllyInput() {
      int listMode = 3;
      int nextResult = 2;
      if (ScriptSystem.applyFlagsInverted(1, CountryPage.allyRect[0], CountryPage.allyRect[1], CountryPage.allyRect[2], CountryPage.allyRect[3])) {
         CountryScreen.phase = 1;
         CountryScreen.allyPhase = 1;
         TipDialog.startPressDelay();
         ScriptSystem.resetCounters();
      } else if (ScriptSystem.applyFlagsInverted(1, CountryScreen.allyTabRect[0], CountryScreen.allyTabRect[1], CountryScreen.allyTabRect[2], CountryScreen.allyTabRect[3])) {
         CountryScreen.phase = 1;
         CountryScreen.allyPhase = 2;
         TipDialog.startPressDelay();
         ScriptSystem.resetCounters();
      } else if (ScriptSystem.hasState(131072)) {
         CountryScreen.phase = 1;
         CountryScreen.allyPhase = 1;
         TipDialog.startPressDelay();
         ScriptSystem.resetCounters();
      } else {
         if (CountryScreen.phase == 1 && CountryScreen.allyPhase != 0) {
            if (ScriptSystem.hasState(1)) {
               --CountryScreen.allyPhase;
               if (CountryScreen.allyPhase == 0 && ListManager.getItemCount("ally") == 0) {
                  return 0;
               }

               ScriptSystem.updateCounters();
            } else if (ScriptSystem.hasState(2)) {
               if (CountryScreen.allyPhase >= 2) {
                  return nextResult;
               }

               ++CountryScreen.allyPhase;
               ScriptSystem.resetCounters();
            } else if (ScriptSystem.hasState(65536)) {
               AllyPanel.openTab();
               ScriptSystem.resetCounters();
            }
         }

         // List input runs only while phase is 1, and uses mode 3 only while the list itself holds
         // focus.
         if (CountryScreen.phase == 1) {
            int listResult = ListManager.updateInput("ally", CountryScreen.phase != 1 || CountryScreen.allyPhase != 0 ? 2 : listMode);
            if (ListManager.getItemCount("ally") == 0 && CountryScreen.allyPhase == 0) {
               CountryScreen.allyPhase = 1;
            } else if (listResult >= 10000) {
               AllyPanel.openTab();
            } else if (listResult <= -100) {
               int selectedIndex = -listResult - 100;
               CountryScreen.phase = 1;
               CountryScreen.allyPhase = 0;
            } else if (listResult == ListManager.getItemCount("ally") && CountryScreen.phase == 1 && ListManager.getItemCount("ally") != 0) {
               CountryScreen.allyPhase = 1;
            } else if (listResult == -1) {
               return 0;
            }
         }
      }

      // While ally data is pending, TipDialog is marked dirty on every frame.
      if (CountryScreen.allyDirty) {
         TipDialog.setDirty(true);
      }

      return -1;
   }
}
