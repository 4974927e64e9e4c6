package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class ExpeditionPage {

	static short[] attackTabRect;

	static short[] attackListRect;

	static int pageMode;

	static final int LINE_GAP = 12;

	static final int TEXT_BASE = 16;

	static long[] cityIdCache;
	static int cityIdIndex;
	static long expedKey;
	static long expedId;
	static String guardTag;
	static String cityNote;
	static long[] rewardCache;
	public static byte cityOwnerTitle;
	static byte camp;
	static byte level;
	static byte talentBonus;
	static int maxCapacity;
	static int currentCapacity;
	static String ownerName;
	static String cityTitle;
	static short posX;
	static short posY;
	static int fiefX;
	static int fiefY;
	static int ageHours;
	static int duration;
	static byte allyChance;
	static short[] allyRange;
	static long[] rewardAmounts;
	static int detailMode;
	static byte infoPage;
	static short[] panelRect2;
	static int attackState; // 0: 列表 1: 菜单
	static byte attackSlot;

	/**
	 * 当前选中的动作
	 */
	static String pendingAction2;

	static int dialogAction;
	static String cityKey;
	static int cityCount;
	static byte listType;
	static int selectedRow;
	static int battleStage;
	static long battleId;
	static String[] menuLabels;
	static int frameCount;

	static long[] thirdCityIds;
	static byte[] thirdCityLevels;
	static String[] thirdCityNames;
	static short[] thirdCityY;
	static short[] thirdCityX;
	static byte[] thirdTalentTypes;
	static byte[] thirdTalentBonuses;
	static int[] thirdGuardCount;
	static int[] thirdGuardMax;
	static int[] thirdFiefMax;
	// [0] 最大页码, [1] 当前页码
	static short[] pageInfo;
	static long[] firstCityIds;
	static byte[] firstCityLevels;
	static String[] firstCityNames;
	static short[] firstCityX;
	static short[] firstCityY;
	static byte[] firstTalentTypes;
	static byte[] firstTalentBonuses;
	static int[] firstGuardCount;
	static int[] firstGuardMax;
	static int[] firstFiefMax;
	static int[] firstFiefCount;
	static short[] firstWallLevels;
	static short[] firstRoadLevels;
	static String[] firstLordNames;
	static byte[] firstLordLevels;
	static String[] firstCountryNames;
	static String[] firstCitySuffixes;
	static byte[] firstHelpChances;
	static int[] thirdFiefCount;
	static short[] thirdWallLevels;
	static short[] thirdRoadLevels;
	static String[] thirdLordNames;
	static byte[] thirdLordLevels;
	static String[] thirdCountryNames;
	static String[] thirdCitySuffixes;
	static byte[] thirdHelpChances;
	static short[][] thirdHelpRanges;
	static long[][] thirdRewards;
	static long[][] secondRewards;
	static short[][] firstHelpRanges;
	static long[][] firstRewards;
	static long[] secondCityIds;
	static byte[] secondCityLevels;
	static String[] secondCityNames;
	static short[] secondCityX;
	static short[] secondCityY;
	static byte[] secondTalentTypes;
	static byte[] secondTalentBonuses;
	static int[] secondGuardCount;
	static int[] secondGuardMax;
	static int[] secondFiefMax;
	static int[] secondFiefCount;
	static short[] secondWallLevels;
	static short[] secondRoadLevels;
	static String[] secondLordNames;
	static byte[] secondLordLevels;
	static String[] secondCountryNames;
	static String[] secondCitySuffixes;
	static byte[] secondHelpChances;
	static short[][] secondHelpRanges;
	static int screenMode;

	static int bottomBarHeight = TipDialog.scaledSize(8);

	static int buttonWidth = baseButtonWidth * 2 + 40;

	static int lineHeight2 = ScriptGraphics.getLineHeight();

	static short[] EMPTY_SHORTS = { 2969, 2970, 12085, 2971, 2972, 2973, 2974 };

	static int scrollOffset = 0;

	static int scrollTarget = 0;

	static long lastTick = 0L;

	static short[][] buttonRects = { { 2304, 2297 }, { 2305, 2298 }, { 2306, 2299 }, { 2307, 2300 },
			{ 2308, 2301 }, { 2309, 2302 }, { 2343, 2342 } };

	/**
	 * 城池信息面板
	 */
	static void drawCityInfoPanel() {
		
		TipDialog.drawPanel(5, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2 , 50);//主界面
	    TipDialog.drawCenteredFrame(TipDialog.panelX , TipDialog.panelY, 9, TipDialog.panelWidth,2784, false);//中间花边框
	    
	    TabBar.render("attackinfo");
	    ItemGroups.drawGroup("attackinfo", detailMode == 1,false);
	    
	    TipDialog.drawPanel(5, panelRect2[0], panelRect2[1], panelRect2[2], panelRect2[3] - 5 - bottomBarHeight);
	    // 列表滚动条显示
	    PanelManager.showPanel("attackinfo", panelRect2[0] + panelRect2[2] - 10, panelRect2[1] + 3, panelRect2[3] - 11 - bottomBarHeight);

	    // Index 5 of the panel rectangle is the scroll offset; moving the text origin up by it
	    // scrolls the content inside the clip set just before.
	    short scrollBarArea = PanelManager.getPanelRect("attackinfo")[5];
	    
		int ox = panelRect2[0]+5;
		int oy = panelRect2[1]+5;
	    // The clip is saved here and restored at the end, so text scrolled past the panel is cut
	    // off without changing clipping for later drawing.
	    int[] clip = ScriptGraphics.getClip();
	    ScriptGraphics.setClip(ox, oy - 3, panelRect2[2], panelRect2[3] - 15 - bottomBarHeight);
	    oy = oy - scrollBarArea;
	    if (infoPage == 0) {
	    	//第一页，城市内容
		    TipDialog.drawTextAt(cityKey, ox, oy,0, 0x7EF8C3);
		    
		    TipDialog.drawTextAt("("+posX + "," + posY+")", ScriptGraphics.getTextWidth(cityKey) + ox, oy,0, 0x7EF8C3);
		   
		    oy = oy + lineHeight2;
		   
		    String cityTitle1 = cityTitle;
		    // An empty title is replaced with the localised "none" text so the row never shows an
		    // empty value.
		    if (cityTitle1.equals("")) {
		    	cityTitle1 = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null); // 标题无
		    }
		    
		    String[] title = {
		    		TextLoader.getText(190, "di_\u89c4\u6a21", (String[][]) null),// 规模
		    		TextLoader.getText(2093, "di_\u56fd\u5bb6", (String[][]) null) + ":",// 国家:
		    		TextLoader.getText(192, "di_\u57ce\u4e3b", (String[][]) null),// 城主
		    		TextLoader.getText(193, "di_\u5929\u8d4b", (String[][]) null),// 天赋
		    		TextLoader.getText(194, "di_\u7a0e\u7387", (String[][]) null),// 税率
		    		TextLoader.getText(1984, "di_\u6807\u9898\u5c01\u5730", (String[][]) null) + ":",// 标题封地:
		    		TextLoader.getText(1899, "di_\u6807\u9898\u516c\u544a", (String[][]) null) + ":",// 标题公告:
		    };
		    
		    // The values are paired with the labels above by index, so both arrays must keep the
		    // same length and order.
		    String[] cityCots = {
		    		""+CityTable.getLevelName(camp),
		    		ownerName,
		    		cityTitle1,
		    		CityTable.getCategoryName(level) +"+"+talentBonus+"%",
		    		TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null),//未知
		    		currentCapacity+"/ "+maxCapacity,
		    		TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null),//未知
		    };
		    
		    for (int i = 0; i < title.length; i++) {
		    	TipDialog.drawTextAt(title[i], ox, oy + lineHeight2 * i, 0, 0x339999);
		    	TipDialog.drawTextAt(cityCots[i], ox+ScriptGraphics.getTextWidth(title[i]), oy + lineHeight2 * i, 0, 0x32C859);
			}
	    }else if (infoPage == 1) {
	    	// 攻占信息
		    String[] title = {
		    		TextLoader.getText(642, "di_\u9a7b\u9632\u5c06\u9886", (String[][]) null) + ":",// 驻防将领
		    		TextLoader.getText(2080, "di_\u9053\u8def", (String[][]) null) + "\uff1a",// 道路
		    		TextLoader.getText(130, "di_\u57ce\u5899", (String[][]) null), // 城墙
		    };

		    String[] cityCots = {
		    		fiefY + "/" + fiefX,
		    		""+duration,
		    		""+ageHours,
		    };
		    
		    for (int i = 0; i < title.length; i++) {
		    	TipDialog.drawTextAt(title[i], ox, oy + lineHeight2 * i, 0, 0x339999);
		    	TipDialog.drawTextAt(cityCots[i], ox+ScriptGraphics.getTextWidth(title[i]), oy + lineHeight2 * i, 0, 0xF9FF37);
			}
		   
		    oy = oy + lineHeight2 * title.length;
		    
		    // 名将协防: 协防几率, 名将数量
		    if (allyChance > 0) {
		    	TipDialog.drawTextAt( TextLoader.getText(643, "di_\u540d\u5c06\u534f\u9632", (String[][]) null), ox, oy, 0, 0x32C859);//名将协防
			    oy = oy + lineHeight2 * 1;
			    
			    String[] titleArr = {
			    		TextLoader.getText(644, "di_\u534f\u9632\u51e0\u7387", (String[][]) null),//协防几率
			    		TextLoader.getText(645, "di_\u540d\u5c06\u6570\u91cf", (String[][]) null),// 名将数量
			    };
			    
			    String[] cityCotsArr = {
			    		allyChance+"%",
			    		allyRange[0]+"-"+allyRange[1],
			    };
			    
			    for (int i = 0; i < titleArr.length; i++) {
			    	TipDialog.drawTextAt(titleArr[i], ox, oy + lineHeight2 * i, 0, 0x32C859);
			    	TipDialog.drawTextAt(cityCotsArr[i], ox+ScriptGraphics.getTextWidth(titleArr[i]), oy + lineHeight2 * i, 0, 0x32C859);
				}

			    oy = oy + lineHeight2 * titleArr.length;
		    }
		   
		    TipDialog.drawTextAt( TextLoader.getText(646, "di_\u653b\u514b\u5956\u52b1", (String[][]) null), ox, oy, 0, 0x32C859);//攻克奖励
		    oy = oy + lineHeight2 * 1;
		    
		    // 标题战功, 国库铜钱, 国库粮食
		    TipDialog.drawTextAt( TextLoader.getText(1896, "di_\u6807\u9898\u6218\u529f", (String[][]) null) +"+"+ rewardAmounts[2], ox, oy, 0, 0x32C859);
		    oy = oy + lineHeight2 * 1;
		    
		    TipDialog.drawTextAt( TextLoader.getText(647, "di_\u56fd\u5e93\u94dc\u94b1", (String[][]) null) +"+"+ rewardAmounts[0], ox, oy, 0, 0x32C859);
		    oy = oy + lineHeight2 * 1;
		    
		    TipDialog.drawTextAt( TextLoader.getText(648, "di_\u56fd\u5e93\u7cae\u98df", (String[][]) null) +"+"+ rewardAmounts[1], ox, oy, 0, 0x32C859);
		    oy = oy + lineHeight2 * 1;
	    }

	    ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
	}
	
// ---------------------------------------------------------

	static void resetAttackPanel() {
		
		// A fresh copy of the rectangle is passed, so TabBar cannot change attackTabRect through
		// the shared array.
		short[] attack = new short[] { attackTabRect[0], attackTabRect[1], attackTabRect[2], attackTabRect[3]};

		TabBar.removeTab("attack");
		
		if (TabBar.addTab("attack", attack)) {
			TabBar.addItem("attack", buttonRects[4], null);
			TabBar.addItem("attack", buttonRects[2], null);
			TabBar.addItem("attack", buttonRects[3], null);
		}
		
		drawAttack(0);
		attackSlot = -1;
		cityCount = 0;
		attackState = 0;
	}

	static int handleAttackInput2() {
		String[] lightNames = { "attackup", "attackdown", "attackreturn" };
		boolean chosen = false;
		byte slotBefore = attackSlot;
		int state = TipDialog.getTipState();
		if (state == 0) {
			// A cityCount of -1 marks the list as not yet loaded.
			if(cityCount == -1) {
				TipDialog.enableGlass();
			}

			TabBar.handleInput("attack", 3);
			attackSlot = (byte) TabBar.getSelectedIndex("attack");
			if (ScriptSystem.hasState(262144)) {
				attackState = 1;
				TipDialog.resetTimer();
				ItemGroups.setSelectedIndex("attack", ItemGroups.getFreeItemSlot("attack") - 1);// 选中最后一个
				ScriptSystem.resetCounters();
			}
			
			byte pendingIndex = ItemGroups.getSelectedIndex("attack");
			drawAttack(pendingIndex);

			// A back/cancel input while the menu has focus on its first item returns focus to the
			// list instead of leaving the page.
			if ((ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))
					&& pendingIndex == 0&&attackState == 1) {
				attackState = 0;
				ScriptSystem.resetCounters();
				return -1;
			}

			String action = ItemGroups.moveSelection("attack", attackState == 1 ? 3 : 2);
			// moveSelection returns the item name with a one-digit suffix: "2" means the item was
			// activated, "1" means the cursor landed on it. The suffix is stripped so
			// pendingAction2 can be compared with lightNames.
			if (action.endsWith("2")) {
				pendingAction2 = action.substring(0, action.length() - 1);
				chosen = true;
			}else if (action.endsWith("1")) {
				attackState = 1;
				pendingAction2 = action.substring(0, action.length() - 1);
				return -1;
			}
			
			// A tab switch takes priority over list input: when the tab index changed, the list
			// for that tab is reloaded from page 1 instead of being polled this frame.
			if (slotBefore == attackSlot) {
				
				int result = checkAttackChoice();
				if (result == 1) {
					attackState = 1;
				} else if (result == 0) {
					attackState = 0;
				}

			}else {
				if (attackSlot == 0) {
					performAction(0,1);
					refreshAttackList();
				}else if (attackSlot == 1) {
					performAction(1,1);
					refreshAttackList();
				}else if (attackSlot == 2) {
					performAction(2,1);
					refreshAttackList();
				}
			}
		}
		
		// state == 2 from the tip dialog is handled like a confirmed choice, so a dialog confirm
		// also runs the list or menu action.
		if (chosen || state == 2) {
			if (attackState == 0) {
				applyAttackChoice();
				ScriptSystem.resetCounters();
			}  else if (attackState == 1) {//选中item
				
				if (pendingAction2.equals(lightNames[0])) {
					//上一页
					if (pageInfo[1] > 0&&cityCount>=0) {
						performAction(0,pageInfo[1] -1);
						refreshAttackList();
					}
				}else if (pendingAction2.equals(lightNames[1])) {
					//下一页
					if (pageInfo[1] <pageInfo[0]&&cityCount>=0) {
						performAction(0,pageInfo[1] +1);
						refreshAttackList();
					}
					
				}  else if (pendingAction2.equals(lightNames[2])) {//返回
					// Only the return button yields 0, which tells the caller to close this page;
					// the group and tab are removed first so a later open rebuilds them.
					ScriptSystem.resetCounters();
					ItemGroups.removeGroup("attack", true);
					TabBar.removeTab("attack");
					return 0;

				}
			}
		}
		return -1;
	}
	
	static void paintAttackMenu() {

		drawFiefInfo();
		TabBar.render("attack");
		ItemGroups.drawGroup("attack", attackState == 1,false);
		// Page numbers are drawn only on the first tab, and only after pageInfo has been loaded.
		if (attackSlot == 0&&pageInfo!=null) {
			
			int menuTopY = ItemGroups.getItemY("attack", "attackreturn");
			int menuRightEdge = ItemGroups.getItemX("attack", "attackreturn");
			int menuLeftEdge = ItemGroups.getItemX("attack", "attackdown");
			
			// The page counter is centred in the gap between the "attackdown" and "attackreturn"
			// buttons, drawn as current page, a separator icon, then the last page, each placed
			// after the width of the part before it.
			int spanWidth = menuRightEdge - menuLeftEdge;
			int midX = menuLeftEdge + (spanWidth - buttonWidth - 30) / 2 ;

			int leftX = midX;
			int rightX = leftX + buttonWidth;
			
			int arrowHeight = menuTopY + 3;

			// 当前页
			int arrowWidth = TipDialog.drawStretchedRowFlagged(1,pageInfo[1], -1, rightX, arrowHeight,true);

			int tempDrawn = TipDialog.drawIcon(11, 1, rightX + arrowWidth, arrowHeight);
			
			// 最大页
			TipDialog.drawStretchedRowFlagged(1,pageInfo[0], -1, rightX + arrowWidth+tempDrawn, arrowHeight,true);
		}

		drawCommanderList();

	}
	
	
	/**
	 * 初始化列表
	 */
	static void refreshAttackList() {

		// The list is rebuilt from scratch with one fixed 60-pixel row per city; when cityCount is
		// 0 or -1 no rows are added, and focus always goes back to the list.
		short[] listRc = new short[] { attackListRect[0], attackListRect[1], attackListRect[2], attackListRect[3] };

		ListManager.removeList("attack");
		if (ListManager.addList("attack", listRc) == 0) {
			for (int i = 0; i < cityCount; i++) {
				ListManager.appendItem("attack", 60); // 每行固定高度
			}
		}
		ListManager.setCursor("attack", 0);
		attackState = 0;
	}
	
	
	static int checkAttackChoice() {
		
		// Returns 2 when nothing changes the list/menu state, 1 to move focus to the menu, 0 to
		// keep focus on the list; the caller maps 1 and 0 onto attackState and ignores 2.
		int result = 2;
		
		selectedRow = ListManager.updateInput("attack", 3);

		
		// ListManager.updateInput folds the event into one int: values of 10000 or more mean the
		// row at (value - 10000) was confirmed, values of -100 or less mean a back action on row
		// (-value - 100), anything else is the plain cursor row. The subtraction must happen
		// before applyAttackChoice, which indexes the city arrays by selectedRow.
		if (selectedRow >= 10000) {//点击确认操作
			
			selectedRow = selectedRow - 10000;
			
			applyAttackChoice();
			
			ScriptSystem.resetCounters();

		}else if (selectedRow <= -100) {//返回
			selectedRow = -selectedRow - 100;
			result = 0;
			ScriptSystem.resetCounters();
		
		}else if (selectedRow == cityCount
				&& cityCount > 0) {
			result = 1;
			ScriptSystem.resetCounters();
			
		}else if (attackState == 0 && cityCount <= 0) {//没有data
			
			result = 1;
			ScriptSystem.resetCounters();

		}else {
			
			// A cursor of -1 is clamped to row 0 so selectedRow is always usable as an array index
			// in applyAttackChoice.
			if (selectedRow == -1)
				selectedRow = 0;
			
		}
		
		return result;
		
	}
	
	static void applyAttackChoice() {
		
		BattleScreen.flushPending = true;
		
		// listType picks which of the three parallel array sets backs the list; every array in a
		// set must hold at least cityCount entries, since selectedRow indexes all nineteen of them
		// in one call.
		if (listType == 0) {
			applyExpeditionInfo(firstCityIds[selectedRow], firstCityNames[selectedRow], firstCityLevels[selectedRow],
					firstTalentTypes[selectedRow], firstTalentBonuses[selectedRow], firstCityX[selectedRow],
					firstCityY[selectedRow], firstFiefMax[selectedRow], firstFiefCount[selectedRow],
					firstCountryNames[selectedRow], firstLordNames[selectedRow], firstLordLevels[selectedRow],
					firstRoadLevels[selectedRow], firstWallLevels[selectedRow], firstGuardMax[selectedRow],
					firstGuardCount[selectedRow], firstHelpChances[selectedRow], firstHelpRanges[selectedRow],
					firstRewards[selectedRow]);

		} else if (listType == 1) {
			applyExpeditionInfo(secondCityIds[selectedRow], secondCityNames[selectedRow], secondCityLevels[selectedRow],
					secondTalentTypes[selectedRow], secondTalentBonuses[selectedRow], secondCityX[selectedRow],
					secondCityY[selectedRow], secondFiefMax[selectedRow], secondFiefCount[selectedRow],
					secondCountryNames[selectedRow], secondLordNames[selectedRow], secondLordLevels[selectedRow],
					secondRoadLevels[selectedRow], secondWallLevels[selectedRow], secondGuardMax[selectedRow],
					secondGuardCount[selectedRow], secondHelpChances[selectedRow], secondHelpRanges[selectedRow],
					secondRewards[selectedRow]);
		} else if (listType == 2) {
			applyExpeditionInfo(thirdCityIds[selectedRow], thirdCityNames[selectedRow], thirdCityLevels[selectedRow],
					thirdTalentTypes[selectedRow], thirdTalentBonuses[selectedRow], thirdCityX[selectedRow],
					thirdCityY[selectedRow], thirdFiefMax[selectedRow], thirdFiefCount[selectedRow],
					thirdCountryNames[selectedRow], thirdLordNames[selectedRow], thirdLordLevels[selectedRow],
					thirdRoadLevels[selectedRow], thirdWallLevels[selectedRow], thirdGuardMax[selectedRow],
					thirdGuardCount[selectedRow], thirdHelpChances[selectedRow], thirdHelpRanges[selectedRow],
					thirdRewards[selectedRow]);
		}
			
		// The flag and dialogAction are set only after the detail fields are filled, so the info
		// dialog opened next reads the chosen city.
		setFlag(0);
		dialogAction = 2;

		openAttackInfo();
	}
	

	/**
	 * 攻占列表
	 */
	static void drawCommanderList() {

		int ox = attackListRect[0];
		short oy = attackListRect[1];
		short h = attackListRect[3];
		
		int w = attackListRect[2] - 10;
		
		if (cityCount <= 0) {
			String message = TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null);// 列表为空
			
			if(cityCount == -1) {
				message = TextLoader.getText(650, "di_\u521d\u59cb\u5217\u8868", (String[][]) null);// 初始列表
			}
			
			TipDialog.drawPanel(5, ox, oy, attackListRect[2], h);
	    	ox += 5;

			TipDialog.drawTextAt(message, ox, oy+5, 0, 0x339999);
		} else {

			// Row height is the total list height divided by the row count, minus 3 for the gap;
			// this branch runs only with cityCount > 0, which keeps the divisor from being zero
			// provided the list was rebuilt after cityCount changed.
			int itemH = ListManager.getStats("attack")[5] / ListManager.getItemCount("attack") - 3;

			ListManager.drawList("attack", ox + w + 3, oy, h);
	    	
			TipDialog.drawCenteredText(ox, oy + h, 10, w,"", false);

			int[] clip1 = ScriptGraphics.getClip();
			ScriptGraphics.setClip(ox, oy-3, w, h);

			// sy shifts every row up by the scroll offset (stats[4]); rows wholly above the top or
			// below the bottom of the clip are skipped.
			int sy = oy - ListManager.getStats("attack")[4];
			
			for (int i = 0; i < ListManager.getItemCount("attack"); i++) {

				int top = ListManager.itemOffset("attack", i);
				
				// 只绘制可见行
				if (top - ListManager.getStats("attack")[4] > h
					|| top - ListManager.getStats("attack")[4] + itemH <= 0)
					continue;
				
				TipDialog.drawPanel(5, ox, sy + top, w, itemH);

		    	int iconX = ox - 0+5;
		    	int iconY = sy + top +0;
		    	short imgId = TipDialog.getArrowIcon(CityTable.getIconId(0), 0);
		    	
		    	int width = ScriptResourceApi.getImageWidth(imgId, 0);
		    	int height = ScriptResourceApi.getImageHeight(imgId, 0);
		    	if (listType == 0) {
		    		String cityName = CityTable.getLevelName(firstCityLevels[i]);
			    	// Only the first character of the level name is shown as a short tag inside
			    	// the brackets.
			    	cityName = cityName.substring(0, 1);
			    	//封地图标
			    	imgId = TipDialog.getArrowIcon(CityTable.getIconId(firstCityLevels[i]), 0);
			    	
		    		TipDialog.drawTextAt(firstCityNames[i] + "("+cityName+" "+firstCityX[i]+","+firstCityY[i]+")"+firstCitySuffixes[i], iconX+width +5, iconY, 0, 0xCCCCCC);
			    	String overlordName = firstLordNames[i];
			    	String overlordTitleLevel =  ""+firstLordLevels[i];
			    	if (firstLordNames[i].equals("")) {
			    		overlordName = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null); // 标题无
			    	}else {
			    		overlordName = overlordName+"("+TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {//将领等级
							{"\u7b49\u7ea7","" + overlordTitleLevel}
					})+")";
			    	}
			    	
		    		TipDialog.drawTextAt(TextLoader.getText(192, "di_\u57ce\u4e3b", (String[][]) null) + overlordName, iconX+width +5, iconY+itemH/3, 0, 0x32C859);
		    		TipDialog.drawTextAt(TextLoader.getText(388, "di_\u5c01\u5730\u6570", (String[][]) null) + firstFiefCount[i]+"/"+firstFiefMax[i], iconX+width+5, iconY+itemH/3+16, 0, 0x32C859);

				}else if (listType == 1) {
					
		    		String cityName = CityTable.getLevelName(secondCityLevels[i]);
			    	cityName = cityName.substring(0, 1);
			    	//封地图标
			    	imgId = TipDialog.getArrowIcon(CityTable.getIconId(secondCityLevels[i]), 0);
			    	
		    		TipDialog.drawTextAt(secondCityNames[i] + "("+cityName+" "+secondCityX[i]+","+secondCityY[i]+")"+secondCitySuffixes[i], iconX+width +5, iconY, 0, 0xCCCCCC);
		    		String key = secondLordNames[i];
			    	if (secondLordNames[i].equals("")) {
			    		key = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null); // 标题无
			    	}
			    	
		    		TipDialog.drawTextAt(TextLoader.getText(192, "di_\u57ce\u4e3b", (String[][]) null) + key, iconX+width +5, iconY+itemH/3, 0, 0x32C859);
		    		TipDialog.drawTextAt(TextLoader.getText(388, "di_\u5c01\u5730\u6570", (String[][]) null) + secondFiefCount[i]+"/"+secondFiefMax[i], iconX+width+5, iconY+itemH/3+16, 0, 0x32C859);
					
				}else if (listType == 2) {
		    		String cityName = CityTable.getLevelName(thirdCityLevels[i]);
			    	cityName = cityName.substring(0, 1);
			    	imgId = TipDialog.getArrowIcon(CityTable.getIconId(thirdCityLevels[i]), 0);
			    	
		    		TipDialog.drawTextAt(thirdCityNames[i] + "("+cityName+" "+thirdCityX[i]+","+thirdCityY[i]+")"+thirdCitySuffixes[i], iconX+width +5, iconY, 0, 0xCCCCCC);
		    		
			    	String overlordName = thirdLordNames[i];
			    	String overlordTitleLevel =  ""+thirdLordLevels[i];
			    	if (thirdLordNames[i].equals("")) {
			    		overlordName = TextLoader.getText(2043, "di_\u6807\u9898\u65e0", (String[][]) null); // 标题无
			    	}else {
			    		overlordName = overlordName+"("+TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7", new String[][] {//将领等级
							{"\u7b49\u7ea7","" + overlordTitleLevel}
					})+")";
			    	}
			    	
		    		TipDialog.drawTextAt(TextLoader.getText(192, "di_\u57ce\u4e3b", (String[][]) null) + overlordName, iconX+width +5, iconY+itemH/3, 0, 0x32C859);
		    		TipDialog.drawTextAt(TextLoader.getText(388, "di_\u5c01\u5730\u6570", (String[][]) null) + thirdFiefCount[i]+"/"+thirdFiefMax[i], iconX+width+5, iconY+itemH/3+16, 0, 0x32C859);
					
				}
		    	
		    	//封地图标
		    	ScriptResourceApi.drawImage(imgId, iconX, iconY + (itemH - height) / 2, 0);
		    	
				if (selectedRow == i && attackState == 0) {// 选中效果
					TipDialog.drawPanel(3, ox - 2, sy + top - 3, w + 4, itemH + 6);
				}
			}
			ScriptGraphics.setClip(clip1[0], clip1[1], clip1[2], clip1[3]);
		}
	}

// ---------------------------------------------------------
	
	static void resetBattleState() {
		screenMode = 4;
		battleStage = 0;
		
		BattleView.setLayout(0,5);
		BattleView.tabState = 0;
		BattleScreen.flushPending = true;
	}

	static int updateBattleState() {
		
		// While a tip is shown it takes all input; the battle stages do not advance until it
		// closes.
		if (TipDialog.visible) {
			if (TipDialog.pollTipAndClose() >= 0) {
				TipDialog.visible = false;
			}
		}else if (battleStage == 0) {
			
			int battleAction = BattleView.pollChoice();
			if (battleAction == 0) {
				return 0;
			}

			// The chosen entry's id is taken from entryKinds before the capture starts, and its
			// display name is looked up through PageDataStore.
			if (battleAction == 1) {
				battleId = BattleView.entryKinds[BattleView.selectedEntry];
				resumeCapture(null, 8, battleId,PageDataStore.getName(PageDataStore.indexOfId(battleId)));

				battleStage = 2;
			}
		}else if (battleStage == 2) {
			
			int result1 = runStateMachine();

			// When the state machine returns 0 the view goes back to picking; -100 is passed up
			// unchanged to the caller.
			if (result1 == 0) {
				battleStage = 0;
			} else if (result1 == -100) {
				
				return -100;
			}
		}
		return -1;
	}

	static void runFrame() {
		if (battleStage == 0) {
			BattleView.resetView();
		} else if (battleStage == 2) {
			
			finishPending();
		}

		// The tip dialog is drawn last so it sits on top of whatever the current stage drew.
		if (TipDialog.visible) {
			TipDialog.drawTipDialog();
		}
	}
}
