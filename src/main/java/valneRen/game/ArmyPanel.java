package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.TabBar;

public class ArmyPanel
{
	static int               phase;                               //为1时焦点在列表或下方按钮上
	static final byte        STATE_TAB       = 4;
	static final byte        STATE_PADDING   = 6;
	static int[]             armyIds;
	static int               exitFlag;
	static int               infoMode;
	static String            infoText;
	public static byte actionCode2;
	public static final byte STATE_IDLE3        = 0;
	public static final byte STATE_ACTIVE    = 1;
	static short[]           cityInfoRect;
	static short[]           cityMapRect;                         //第一个分页按钮
	static short[]           actionRect;                          //第二个分页按钮
	static boolean           armyFetchedA;                        //第一个分页的数据是否已请求
	static boolean           armyFetchedB;                        //第二个分页的数据是否已请求
	static byte              pendingAction3;                      //当前弹出的子页面
	static final byte        ACT_EXPAND   = 11;
	static final byte        ACT_PERMISSION  = 15;
	static final byte        ACT_WAIT_QUERY     = 17;
	static final String      TRENDS_KEY       = "trends";

	static byte              commandType;
	static short[]           armyNameRect;
	static short[]           armyBoxRect;                         //上一页按钮
	static short[]           armyTitleRect;                       //下一页按钮
	static short[]           armyDescRect;                        //页码按钮
	static int               rowHeight;                           //列表每行的高度
	static boolean           dirty;
	static boolean           allyDone;
	public static byte armyMode2;
	public static final byte MODE_IDLE     = 0;
	public static final byte MODE_ACTIVE    = 1;
	static byte              activeCountry;                       //当前分页，-1表示未选择
	static byte              pressCount;                          //0为列表，1~4为下方按钮
	static final byte        ACT_LEAVE               = 4;
	static byte              announceKind;                        //0表示公告，1表示宣言
	static short[]           chooseBounds;
	static byte              chooseStep;
	static byte              applyState;                          //0任命副团，1转让军团
	static byte              joinResult;
	static short[][]         armyCounts;                          //[分页][0]总页数，[分页][1]当前页
	static long[][]          armyGroups;
	static String[][]        armyTypeNames;
	static String[][]        armyTypeSuffixes;
	static short[][]         armyCurrentCounts;
	static short[][]         armyMaxCounts;
	static String[][]        armyLeaderNames;
	static byte[][]          armySexFlags;
	static byte[][]          armyLevels;
	static long[]	         listIds;
	static short[][]         deputyRecords;
	static String[][]        memberNames2;
	static long[][]          memberIds;
	private static long      guildId;
	static int               menuIndex;
	
	static short[] panelRect;
	static short[] panelRect2;

	//******************************* 屏幕和字体数值定义 *******************************
	/** 屏幕信息 */
	static int                screenWidth  = ScriptUtil.getScreenWidth();
	static int                scaleUnit    = screenWidth * 5 / 240;
	static int                lineHeight   = UIHelper.getButtonHeight(8);
	static int                buttonWidth  = scaleUnit * 2 + 40;
	/** 字体 */
	static int                lineHeight2   = ScriptGraphics.getLineHeight();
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
	static String             infoPanelStyle    = "Infopanel_Common ";
	static String             separator           = " ";
	

	/**
	 * 初始化军队信息界面布局
	 */
	public static void initLayout()
	{
		// Each row holds two text lines plus padding, with a floor of 50. With a line height of 16
		// this gives (16+2)*2 = 36, raised to 50.
		rowHeight = (short) ((lineHeight2 + 2) * 2);
		if (rowHeight<50){
			rowHeight=50;
		}
		int listW=scaleUnit*2+50;
		int listH=UIHelper.getButtonHeight(8);
		// Gap between the four bottom buttons across the panel width. With a width of 240 and
		// listW of 60 the gap is (240-240)/3 = 0. It goes negative if the buttons are wider than
		// the panel.
		int dis=(panelRect2[2]-listW*4)/3;
		ListManager.removeList("tabarmy");
		ListManager.addList("tabarmy",
				new short[] { panelRect2[0],(short) (panelRect2[1]+UIHelper.getButtonHeight(12)), panelRect2[2],(short)(panelRect2[3]-UIHelper.getButtonHeight(12)-listH)});
		cityInfoRect=new short[]{(short) ((screenWidth-listW)/2),(short) (panelRect2[1]+panelRect2[3]-listH),(short)listW,(short)listH};
		cityMapRect=new short[]{(short) (panelRect2[0]+5),panelRect2[1],(short)listW,(short)listH};
		actionRect=new short[]{(short) (panelRect2[0]+5+listW+5),panelRect2[1],(short)listW,(short)listH};
		
		short px=(short)(panelRect[1]+panelRect[3]+3);
		armyBoxRect=new short[]{panelRect[0],px,(short)listW,(short)listH};
		armyDescRect=new short[]{(short) (panelRect[0]+dis+listW),px,(short)listW,(short)listH};
		armyTitleRect=new short[]{(short) ((dis+listW)*2+panelRect[0]),px,(short)listW,(short)listH};
		
		// -1 makes the next updateArmyTab treat the tab as changed, select tab 0 and request its
		// data once.
		activeCountry = -1;
		// Both tabs are marked unrequested so a re-init fetches fresh lists instead of rebuilding
		// from old arrays.
		armyFetchedA = false;
		armyFetchedB = false;
	}

	public static int updateArmyTab()
	{
		int listMode = 3;
		int resultNext = 2;
		// Kept so that a tab change made during this frame triggers the fetch or rebuild further
		// down.
		byte prevCountry = activeCountry;
		//*******************************处理按钮的选中*******************************
		if (ScriptSystem.isPointerInRect( 1, cityMapRect[0], cityMapRect[1], cityMapRect[2], cityMapRect[3]))
		{
			activeCountry = 0;
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.isPointerInRect( 1, actionRect[0], actionRect[1], actionRect[2], actionRect[3]))
		{
			activeCountry = 1;
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.isPointerInRect( 1, cityInfoRect[0], cityInfoRect[1], cityInfoRect[2], cityInfoRect[3]))
		{
			pressCount=1;
			phase=1;
			UIHelper.clearFocus();
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.isPointerInRect( 1, armyBoxRect[0], armyBoxRect[1], armyBoxRect[2], armyBoxRect[3]))
		{
			pressCount=2;
			phase=1;
			UIHelper.clearFocus();
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.isPointerInRect( 1, armyDescRect[0], armyDescRect[1], armyDescRect[2], armyDescRect[3]))
		{
			pressCount=3;
			phase=1;
			UIHelper.clearFocus();
			ScriptSystem.resetCounters();
		}
		else if (ScriptSystem.isPointerInRect( 1, armyTitleRect[0], armyTitleRect[1], armyTitleRect[2], armyTitleRect[3]))
		{
			pressCount=4;
			phase=1;
			UIHelper.clearFocus();
			ScriptSystem.resetCounters();
		}
		else
		{
			// Horizontal keys move between the two tabs. At either edge they switch the outer
			// "country" tab bar instead (to 4 past the right tab, to 2 past the left).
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
			// Vertical keys move among the bottom buttons while one is focused. Stepping up to 0
			// returns focus to the list.
			if (pressCount != 0)
			{
				if (ScriptSystem.hasState(1))
				{
					pressCount--;
					// An empty list cannot take focus, so stepping up from the first button leaves
					// this panel with 0.
					if (pressCount == 0 && ListManager.getItemCount("tabarmy") == 0){
						return 0;
					}
					ScriptSystem.updateCounters();
				}
				else if (ScriptSystem.hasState(2))
				{
					// Stepping down past the last button returns 2 to the caller instead of
					// wrapping.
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
			// Mode 2 is used whenever focus is not on the list, so the list ignores navigation
			// meant for the buttons.
			int currentChoice = ListManager.updateInput("tabarmy", phase != 1 || pressCount != 0 ? 2 : listMode);
			// An empty list can never hold focus; it is pushed to the first bottom button.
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
				phase = 1;
				pressCount = 0;
			}
			else if (currentChoice == ListManager.getItemCount("tabarmy")
			                && phase == 1 && ListManager.getItemCount("tabarmy") != 0)
			{
				pressCount = 1;
			}
			else if(currentChoice==-1)
			{
				return 0;
			}
		}
		
		// Runs on a tab change and on every frame while no tab is chosen, which forces tab 0.
		if (prevCountry!=activeCountry||activeCountry==-1){
			if (activeCountry != 0 && activeCountry != -1){
				if(activeCountry==1){//准备第二个分页的数据
					// Each tab is requested from the server only once; later visits rebuild the
					// rows from cached arrays. The page sent is the cached current page, or 1
					// before any counts exist.
					if (!armyFetchedB){
						ListManager.clearItems("tabarmy");
						armyFetchedB = true;
						sendNormalCountryAction(1, armyCounts != null && armyCounts[1][1] > 0 ? (int) armyCounts[1][1] : 1);
					}else{
						resetArmyListAlt();
					}
				}
			}else{//准备第一个分页的数据
				activeCountry = 0;
				if (!armyFetchedA){
					ListManager.clearItems("tabarmy");
					sendNormalCountryAction(0, armyCounts != null && armyCounts[0][1] > 0 ? (int) armyCounts[0][1] : 1);
					armyFetchedA = true;
				}else{
					resetArmyList();
				}
			}
		}
		
		// The waiting indicator is cleared once the shown tab's request has been sent.
		if (activeCountry == 0 && armyFetchedA
						|| activeCountry == 1 && armyFetchedB){
			UIHelper.hideWaiting();
		}
		return -1;
	}

	// 执行当前选中按钮的操作
	public static void adjustArmyCount()
	{
		if (pressCount==0){
			if (activeCountry==0){
				menuIndex = 4;
				pendingAction3 = 1;
				runPendingAction();
			}
		}
		else if (pressCount==1)
		{
			menuIndex = 4;
			pendingAction3 = 0;
			runPendingAction();
		}
		else if (pressCount==2)
		{
			// Previous page is requested only above page 1. Index 1 is the current page and index
			// 0 the total, so armyCounts must already be loaded.
			if (armyCounts[activeCountry][1] > 1)
			{
				ListManager.clearItems("tabarmy");
				if (activeCountry == 0){
					armyFetchedA = true;
				}else if(activeCountry==1){
					armyFetchedB = true;
				}
				sendNormalCountryAction(activeCountry, armyCounts[activeCountry][1] - 1);
			}
		}
		else if (pressCount!=3)
		{
			if (pressCount==4)
			{
				// Next page is requested only while the current page is below the total.
				if (armyCounts[activeCountry][1] < armyCounts[activeCountry][0])
				{
					ListManager.clearItems("tabarmy");
					if (activeCountry == 0){
						armyFetchedA = true;
					}else if(activeCountry==1){
						armyFetchedB = true;
					}
					sendNormalCountryAction(activeCountry, armyCounts[activeCountry][1] + 1);
				}
			}
		}
	}

	public static void drawArmyTab()
	{
		int warY = UIHelper.getButtonHeight(12);
		int adjY = UIHelper.getButtonHeight(8);
		short listX0 =  panelRect2[0];
		int listY = panelRect2[1]+warY;
		// Index 4 of the list stats is used as the scroll offset subtracted from every row
		// position.
		short listOffset = ListManager.getStats("tabarmy")[4];
		int paneHeight=panelRect2[3]-warY-adjY;
		
		if (ListManager.getItemCount("tabarmy") <= 0)
		{
			UIHelper.drawFrame(5, listX0, listY, panelRect2[2], paneHeight);

			// An empty list shows one text when its tab's request was already sent and another
			// when no request was made.
			String warning = activeCountry == 0  && armyFetchedA || activeCountry == 1  && armyFetchedB ? TextLoader.getText(53,
		                "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42",(String[][])null) : TextLoader.getText(5,
		                "di_\u5217\u8868\u4e3a\u7a7a",(String[][])null);
			UIHelper.drawTextBlock(warning, listX0 + 5, listY + 10, 8321219, 0, 0);
		}
		else
		{	
			// The row arrays are indexed by activeCountry, so -1 is replaced before any row is
			// read.
			if (activeCountry == -1){
				activeCountry = 0;
			}
			ListManager.drawList("tabarmy", panelRect2[0]+panelRect2[2]-5,listY, paneHeight);
			// The clip is saved and restored so the rows drawn below cannot spill outside the list
			// pane or leak into later drawing.
			int[] clipBuf = ScriptGraphics.getClip();
			ScriptGraphics.setClip(panelRect2[0], listY-3, panelRect2[2], paneHeight);
			for (int i = 0; i < ListManager.getItemCount("tabarmy"); i++)
			{
				int rowY=ListManager.itemOffset("tabarmy", i);
				// Rows fully above or below the visible pane are skipped.
				if (rowHeight+rowY-listOffset<=0 ||rowY-listOffset>paneHeight){
					continue;
				}
				
				// The highlight is drawn only while focus is on the list itself (phase 1,
				// pressCount 0).
				boolean isSelected = phase == 1 && ListManager.getCursor("tabarmy") == i
				                && pressCount == 0;
				UIHelper.drawFrame(5, listX0, listY+rowY-listOffset, panelRect2[2]-10, rowHeight);

				// Every per-row array must have at least as many entries per tab as the list has
				// items.
				String armyKind = armyTypeNames[activeCountry][i];
				String title = armyTypeSuffixes[activeCountry][i];
				short warCount = armyCurrentCounts[activeCountry][i];
				short curarmyNumMax = armyMaxCounts[activeCountry][i];
				String commander = armyLeaderNames[activeCountry][i];
				String gender = armySexFlags[activeCountry][i] == 0 ? TextLoader.getText(222,
				                "di_\u5973",(String[][])null) : TextLoader.getText(221,
				                "di_\u7537",(String[][])null);
				byte genLevel = armyLevels[activeCountry][i];
				UIHelper.drawText(armyKind + "(" + title + " " + (int) warCount + "/"
				                + (int) curarmyNumMax + ")", listX0+5, listY+rowY-listOffset, 0, 13421772);

				UIHelper.drawText(TextLoader.getText(469, "di_\u519b\u56e2\u957f",(String[][])null) + commander
				                + "(" + gender + " "
				                + TextLoader.getText(32,
				                		"res_\u5c06\u9886\u7b49\u7ea7",new String[][]{{"\u7b49\u7ea7",genLevel+""}})
				                		+ ")", listX0+5, lineHeight2+listY+rowY-listOffset, 0, 13421772);
				if (isSelected)
				{
					UIHelper.drawFrame(3, listX0 - 2,
									listY + rowY - 3-listOffset, panelRect2[2]-6, rowHeight + 6);
				}
			}
			ScriptGraphics.setClip(clipBuf[0], clipBuf[1], clipBuf[2], clipBuf[3]);
			UIHelper.drawTextButton(listX0,panelRect2[3]-lineHeight-warY-5+listY,10, panelRect2[2],"", false);
		}
		UIHelper.drawButton(cityMapRect[0], cityMapRect[1],12,cityMapRect[2], activeCountry == 0 ?2432:2433 ,activeCountry == 0);
		UIHelper.drawButton(actionRect[0], actionRect[1], 12,actionRect[2],activeCountry == 1 ?2434:2435,activeCountry == 1);
		UIHelper.drawButton(cityInfoRect[0], cityInfoRect[1],8,cityInfoRect[2],2820,pressCount == 1  && phase == 1);
		UIHelper.drawButton(armyBoxRect[0], armyBoxRect[1],8,armyBoxRect[2],2612,pressCount == 2  && phase == 1);
		// The page label needs both a chosen tab and loaded counts, so it is skipped until the
		// first response.
		if (activeCountry != -1&&armyCounts!=null){
			UIHelper.drawTextButton(armyDescRect[0], armyDescRect[1],8,armyDescRect[2],(int) armyCounts[activeCountry][1]+"/"+(int) armyCounts[activeCountry][0],pressCount == 3  && phase == 1);
		}
		UIHelper.drawButton(armyTitleRect[0], armyTitleRect[1],8,armyTitleRect[2],2617,pressCount == 4  && phase == 1);
	}

	static void resetArmyList()
	{
		ListManager.clearItems("tabarmy");
		if (armyGroups!=null){
			// One row per entry of tab 0's group array. Only the outer array is checked for null
			// here, while the tab 1 version also checks its own row.
			for (int i = 0; i < armyGroups[0].length; i++)
			{
				ListManager.appendItem("tabarmy", rowHeight);
			}
		}
		ListManager.setCursor("tabarmy", 0);
	}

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
	 * Opens the sub-page chosen in pendingAction3; handlePending and drawPending must use the same
	 * codes.
	 */
	public static void runPendingAction()
	{
		if (pendingAction3 == 0)
		{
			Palette.pageChanged = true;
			openRequestDialog();
		}
		else if (pendingAction3 == 1)
		{
			openJoinArmyPopup();
		}
		else if (pendingAction3 == 2)
		{
			Palette.pageChanged = true;
			initArmyPage((byte) 0);
		}
		else if (pendingAction3 == 4)
		{
			// Viewing oneself goes to the role scene with scene 6 as the return target. Anyone
			// else is opened in the role info view with joinResult cleared.
			if (ScriptState.getNoteC().equals(Role.getName()))
			{
				RoleManager.init();
				SceneManager.setScene(42);
				SceneManager.setLastScene(6);
			}
			else
			{
				Palette.pageChanged = true;
				joinResult = 0;
				LayoutConsts.openRoleInfo(-1L, ScriptState.getNoteC());
				LayoutConsts.setPage(0);
				UIHelper.showWaiting(TextLoader.getText(1902,
		                "di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f",(String[][])null));
			}
		}
		else if (pendingAction3 == 10)
		{
			GameState.openAnnounceEditor(announceKind == 0 ? ScriptState.getNoteA()
			                : ScriptState.getNoteB());
			GameState.editKind = announceKind;
		}
		else if (pendingAction3 == 13)
		{
			FiefUI.init();
			FiefUI.setMode( 3);
			FiefUI.setPage(0);
		}

	}

	/**
	 * Returns 0 when the sub-page closes and -1 while it stays open. Codes 0 and 1 run before the
	 * membership check, so they work without a corps. Every later code shows a message and closes
	 * when getTaskId is negative.
	 */
	public static int handlePending()
	{

		int flurryReturn;
		if (pendingAction3 == 0)
		{
			flurryReturn = updateRequestDialog();
		}
		else if (pendingAction3 == 1)
		{
			flurryReturn = updateArmyPanel();
		}
		// 当前不在军团中
		else if (ScriptState.getTaskId() < 0L)
		{
			UIHelper.showMessage(TextLoader.getText(589,
			                "di_\u63d0\u793a\u519b\u56e2\u4e0d\u5728",(String[][])null));
			flurryReturn = 0;
		}
		// 军团管理
		else if (pendingAction3 == 2)
		{
			flurryReturn = handleArmyManaPop();
		}
		else
		{
			if (pendingAction3 == 3)
			{
				handleMemberPop();
			}
			else if (pendingAction3 == 4)
			{
				// When the info view closes, joinResult picks the next page: 0 closes, 1 goes to
				// management (2), 2 goes to the deputy list (5).
				if (LayoutConsts.update() == 0)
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
				int result = UIHelper.getConfirmResult();
				if (result == 0)
				{
					// Expansion needs a count below 100 and at least 300000 coin. The page returns
					// to management (2) whether the request is sent or refused.
					if (ScriptState.getPendingCount() >= 100)
					{
						UIHelper.showMessage(TextLoader.getText(471,
						                "di_\u63d0\u793a\u4eba\u6570\u4e0a\u9650",(String[][])null));
						pendingAction3 = 2;
					}
					else if (Role.getCoin() < 300000L)
					{
						UIHelper.showMessage(TextLoader.getText(201,
						                "di_\u63d0\u793a\u94dc\u94b1\u4e0d\u8db3",(String[][])null));
						pendingAction3 = 2;
					}
					else
					{
						sendCancelNotice();
						UIHelper.showWaiting(TextLoader.getText(472,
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
				if (updateDeputyList() == 0)
				{
					pendingAction3 = 2;
				}
			}
			else if (pendingAction3 == 6)
			{
				int result = pollRecruitSetState();
				// -100 cancels back to the deputy list. 0..2 send the matching join policy, which
				// the server receives in reverse order (2, 1, 0).
				if (result == -100)
				{
					pendingAction3 = 5;
				}
				else if (result >= 0)
				{
					String noteA = "";
					if (result == 0)
					{
						sendCorpMemCtrl(guildId, 2);
						noteA = TextLoader.getText(416,
						                "di_\u8054\u7f51\u81ea\u7531\u52a0\u5165",(String[][])null);
					}
					else if (result == 1)
					{
						sendCorpMemCtrl(guildId, 1);
						noteA = TextLoader.getText(417,
						                "di_\u8054\u7f51\u5ba1\u6279\u52a0\u5165",(String[][])null);
					}
					else if (result == 2)
					{
						sendCorpMemCtrl(guildId, 0);
						noteA = TextLoader.getText(418,
						                "di_\u8054\u7f51\u62d2\u7edd\u52a0\u5165",(String[][])null);
					}
					UIHelper.showWaiting(noteA);
				}
			}
			else if (pendingAction3 == 7)
			{
				updateCreateArmy();
			}
			else if (pendingAction3 == 8)
			{
				int result = chooseMember();
				if (result == 0)
				{
					pendingAction3 = 5;
				}
				else if (result == 1)
				{
					// The confirm text uses the name under the "choosemember" cursor, so that list
					// must still match memberNames2[0].
					UIHelper.showConfirm(TextLoader.getText(473,
			                "re_\u63d0\u793a\u786e\u5b9a\u4efb\u547d",new String[][]{{"\u541b\u4e3b\u540d",memberNames2[0][ListManager.getCursor("choosemember")]}}),0);
					pendingAction3 = 9;
				}
			}
			else if (pendingAction3 == 9)
			{
				int result = UIHelper.getConfirmResult();
				if (result == 0)
				{
					pendingAction3 = 8;
				}
				else if (result == 1)
				{
					// applyState 0 sends the deputy slot under the "point" cursor. applyState 1
					// sends -1 for the slot.
					if (applyState == 0)
					{
						sendCorpMemCtrlFull(guildId, 7,
						                listIds[ListManager.getCursor("point")],
						                memberIds[0][ListManager.getCursor("choosemember")],
						                1, deputyRecords[0][0],
						                deputyRecords[1][0]);
						UIHelper.showWaiting(TextLoader.getText(474,
						                "di_\u8054\u7f51\u4efb\u547d\u526f\u56e2",(String[][])null));
					}
					else if (applyState == 1)
					{
						sendCorpMemCtrlFull(guildId, 5, -1L,
						                memberIds[0][ListManager.getCursor("choosemember")],
						                1, deputyRecords[0][0],
						                deputyRecords[1][0]);
						UIHelper.showWaiting(TextLoader.getText(474,
						                "di_\u8054\u7f51\u4efb\u547d\u526f\u56e2",(String[][])null));
					}
					pendingAction3 = 5;
				}
			}
			else if (pendingAction3 == 10)
			{
				int result = GameState.updateAnnounceEditor();
				if (result == 0)
				{
					return 0;
				}
				if (result == 1)
				{
					// Editing is refused with a message when the guard count is 2. Otherwise a
					// text input labelled for a notice or a declaration opens, with a limit of 50.
					if (ScriptState.getGuardCount() != 2)
					{
						ScriptSystem.createLabel("announce", TextLoader.getText(475,
						                "di_\u4fee\u6539",(String[][])null)
						                + (announceKind == 0 ? TextLoader.getText(1899,
						                                "di_\u6807\u9898\u516c\u544a",(String[][])null)
						                                : TextLoader.getText(1900,
						                                                "di_\u6807\u9898\u5ba3\u8a00",(String[][])null)),
						                GameState.editText, 0, 0, 50, 0, false);
					}
					else
					{
						GameState.editState = 0;
						GameState.setEditMode( 0);
						UIHelper.showMessage(TextLoader.getText(476,
						                "di_\u56e2\u957f\u4fee\u6539",(String[][])null)
						                + (announceKind == 0 ? TextLoader.getText(1899,
						                                "di_\u6807\u9898\u516c\u544a",(String[][])null)
						                                : TextLoader.getText(1900,
						                                                "di_\u6807\u9898\u5ba3\u8a00",(String[][])null)));
					}
				}
				else if (result == 2)
				{
					sendCorpNoticeModify(announceKind, GameState.editText);
					UIHelper.showWaiting(TextLoader.getText(475, "di_\u4fee\u6539",(String[][])null)
					                + (announceKind == 0 ? TextLoader.getText(1899,
					                                "di_\u6807\u9898\u516c\u544a",(String[][])null)
					                                : TextLoader.getText(1900,
					                                                "di_\u6807\u9898\u5ba3\u8a00",(String[][])null)));
					return 0;
				}
			}
			else if (pendingAction3 == 12)
			{
				int result = UIHelper.getConfirmResult();
				if (result == 0)
				{
					sendCorpMemCtrlFull(ScriptState.getTaskId(), 3, -1L, -1L,
					                0, 0, 0);
					UIHelper.showWaiting(TextLoader.getText(477,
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
				if (FiefUI.update() == 0)
				{
					return 0;
				}
			}
			else
			{
				if (pendingAction3 == 14)
				{
					return handleDeputyInput();
				}
				if (pendingAction3 == 15)
				{
					// A 0 result returns to the member list (14). -1 retries the request. 1 shows
					// the info view until it closes.
					int result = LayoutConsts.pollRequest();
					if (result == 0)
					{
						pendingAction3 = 14;
					}
					else if (result == -1)
					{
						LayoutConsts.retryRequest();
					}
					else if (result == 1 && LayoutConsts.update() == 0)
					{
						pendingAction3 = 14;
					}
				}
				else if (pendingAction3 == 16)
				{
					if (ArmyDialog.update() == 0)
					{
						return 0;
					}
				}
				else if (pendingAction3 == 17 && PngRes.update() == 0)
				{
					return 0;
				}
			}
			flurryReturn = -1;
		}
		return flurryReturn;
	}

	public static void drawPending()
	{
		if (pendingAction3 == 0)
		{
			drawRequestDialog();
		}
		else if (pendingAction3 == 1)
		{
			drawArmyPanel();
		}
		else if (pendingAction3 == 2)
		{
			drawArmyManaPop();
		}
		else if (pendingAction3 == 3)
		{
			drawMemberPop();
		}
		else if (pendingAction3 == 4)
		{
			LayoutConsts.draw();
		}
		else if (pendingAction3 == 5)
		{
			drawDeputyList();
		}
		else if (pendingAction3 == 6)
		{
			drawRecruitSetState();
		}
		else if (pendingAction3 == 7)
		{
			drawCreateArmy();
		}
		else if (pendingAction3 == 8)
		{
			drawChooseMember();
		}
		else if (pendingAction3 == 9)
		{
			UIHelper.drawConfirm();
		}
		else if (pendingAction3 == 10)
		{
			// Both branches draw the same editor; announceKind only changes the labels set
			// elsewhere.
			if (announceKind == 0)
			{
				GameState.drawAnnounceEditor(2788, null);
			}
			else
			{
				GameState.drawAnnounceEditor(2788, null);
			}
		}
		else if (pendingAction3 == 11 || pendingAction3 == 12)
		{
			UIHelper.drawConfirm();
		}
		else if (pendingAction3 == 13)
		{
			FiefUI.draw();
		}
		else if (pendingAction3 == 14)
		{
			drawArmyMemberList();
		}
		else if (pendingAction3 == 15)
		{
			LayoutConsts.draw();
		}
		else if (pendingAction3 == 16)
		{
			ArmyDialog.draw();
		}
		else if (pendingAction3 == 17)
		{
			PngRes.draw();
		}
	}

	/**
	 * 初始化选择军团成员的列表.
	 */
	public static void initChooseMember()
	{
		ListManager.removeList("choosemember");
		// Rows are added only when addList returns 0; any other result leaves the list without
		// items. One row is added per name in memberNames2[0].
		if (ListManager.addList("choosemember",
                new short[]{(short) (UIHelper.contentX + 5), (short) (UIHelper.contentY + 5), (short) (UIHelper.contentWidth - 15), (short) (UIHelper.contentHeight - 15 - lineHeight)}) == 0)
		{
			for (int i = 0; i < memberNames2[0].length; i++)
			{
				ListManager.appendItem("choosemember", (lineHeight2 + 6));
			}
		}

		chooseBounds = new short[]{(short) ((screenWidth - buttonWidth) / 2),
                (short) (UIHelper.dialogY + UIHelper.dialogHeight - 5 - lineHeight),
                (short) (buttonWidth), (short) (lineHeight)};
		// Step 1 is the first state for chooseMember.
		chooseStep = 1;
	}
}
