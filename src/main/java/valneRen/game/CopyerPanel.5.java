package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.PageData;
import valneRen.data.PageDataStore;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;

public class CopyerPanel{
	static byte dialogMode;
	static final byte QUIT_BUTTON = 4;
	static final byte HEADER_HEIGHT = 19;
	static final byte PSTATE2 = 2;
	static short itemId;
	static byte listKind;
	static int listIndex;
	static int listHandle;
	static byte dialogState;
	static byte groupType;
	static int rowHeight4;
	static int selectMode;
	static int buttonFocus;
	static int cursorIndex;
	static long lastRefreshTime;
	/** 上次刷新的时间 */
	static long lastActionTime;
	static short[] buttonBoundsA;
	static short[] buttonBoundsB;
	static short[] buttonBoundsC;
	static int groupIndex;
	static int itemIndex2;
	public static byte boxMode;
	public static short[] copyIds;
	public static int[][] copyData;
	public static String[] copyerNames2;
	static int detailIndex;
	static int selectedDetail;
	public static String[][] detailRows;
	public static int columnCount2;
	/** 副本id */
	public static int copyId;
	public static String filterName;
	public static int pageCount;
	static boolean kicked;
	static byte lastState;
	static int lineHeight=ScriptGraphics.getLineHeight();
	static int bottomMargin=Painter.scale(8);
	/**背景图image key*/
	static String groupBakImageKey = "copyergroupbakimage";
	static boolean pendingRefresh = false;
	static String createGroupCmd = "creategroupcom";
	static String createGroupList = "creategrouplist";
	static boolean	canRefresh		= true;
	static boolean autoRefreshPending = false;
	static String groupInfoListKey = "itemlistgrounpinfo";

	static int handleListInput() {
		int result = 0;
		// 20秒后自动刷新
		if (SceneManager.getTimeMillis() / 1000L - lastActionTime >= 20L&&autoRefreshPending&&boxMode!=0) {
			autoRefreshPending=false;
			sendStartCopy();
		}
		String listKey = createGroupList;
		int r = Painter.getInputResult();
		int cursor = cursorIndex = ListManager.getCursor(listKey);
		buttonFocus = ItemGroups.getSelectedIndex(createGroupCmd);
		int s;
		if(r==0){
			if(selectMode==1&&ItemGroups.getSelectedIndex(createGroupCmd)==0&&ScriptSystem.hasState(1)){
				selectMode=0;
				ScriptSystem.resetCounters();
			}
			if(ScriptSystem.hasState(262144)){
				selectMode=1;
				Painter.resetFocus();
				// This jumps straight to the last occupied button slot, while the next branch
				// jumps to the first.
				ItemGroups.setSelectedIndex(createGroupCmd, ItemGroups.getFreeItemSlot(createGroupCmd)-1);
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.hasState(131072)){
				selectMode=1;
				Painter.resetFocus();
				ItemGroups.setSelectedIndex(createGroupCmd, 0);
				ScriptSystem.resetCounters();
				return -1;
			}
			// The move result marks its action by its last character. "2" activates the focused
			// entry, and "1" moves focus to the button row.
			String act = ItemGroups.moveSelection(createGroupCmd, selectMode==1?3:2);
			if(act.endsWith("2")){
				ScriptSystem.resetCounters();
				s = 1;
			}else{
				if (act.endsWith("1")) {
					selectMode=1;
					ScriptSystem.resetCounters();
					return -1;
				}
				s = 0;
			}
			// An empty list cannot hold focus, so focus is forced onto the buttons.
			if(ListManager.getItemCount(listKey)<=0&&selectMode==0){
				selectMode=1;
			}else{
				int move = ListManager.updateInput(listKey, selectMode==0?3:2);
				// A move result equal to the item count means the cursor went past the last row,
				// so focus moves down to the buttons.
				if(move==ListManager.getItemCount(listKey)&&selectMode==0){
					selectMode=1;
					ScriptSystem.resetCounters();
				}else if(move<=-100){
					selectMode=0;
				}else if(move>=10000){
					selectMode=0;
					s = 1;
					ScriptSystem.resetCounters();
				}
			}
		}else{
			s = 0;
		}
		if(copyerNames2==null){
			Painter.showWaitingIcon();
		}
		// Either a dialog result of 2 or an activation from the key handling above runs the
		// focused target. In list mode the current cursor row opens as a detail view.
		if (r == 2 || s != 0) {
			if(selectMode==0){
				selectedDetail=cursor;
				dialogState = 4;
				initLayout();
			}else if(selectMode==1){
				String[] items = {"creategroup_exp", "creategroup_jiesan",  "creategroup_refresh","creategroup_open", "creategroup_return", "creategroup_quit" };
				if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[4])) {
					if (groupType != 3) {
						return result;
					}
					if (groupType == 4) {
						SceneExit.clear();
						SceneManager.setScene(6);
					} else {
						kicked=true;
						dialogState = 2;
						Painter.showMessage(TextLoader.getText(1167, "di_提示未派参加", (String[][]) null), 0);
					}
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[2])) {
					// lastRefreshTime is kept in milliseconds. A refresh is allowed again only
					// after at least 1000 ms have passed, which limits manual refreshes to one per
					// second.
					if (SceneManager.getTimeMillis() - lastRefreshTime >= 1000L) {
						canRefresh = true;
					}
					if (canRefresh) {
						canRefresh = false;
						lastRefreshTime = SceneManager.getTimeMillis();
						// Nulling the names makes the panel show the waiting icon and the
						// "requesting data" text until the new list arrives.
						copyerNames2=null;
						ListManager.clearItems(createGroupList);
						sendStartCopy();
					} else {
						Painter.showToast(TextLoader.getText(1844, "di_提示您刷新过快", (String[][]) null));
					}
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[0])) {
					BuildingBinder.selected = PageDataStore.getId(0);
					dialogState=3;
					setPendingRefresh(false);
					ArmyCommands.showCommand(null,14,packValues((short)copyId, 0, 0, columnCount2),
							TextLoader.getText(947,"di_副本", (String[][])null)+"《"+PageData.getName((short)copyId)+"》");
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[1])) {
					kicked=true;
					dialogState=2;
					Painter.showMessage(TextLoader.getText(1168, "di_提示解散队伍", (String[][]) null), 0);
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[3])) {
					sendReqFbStart((short)copyId,columnCount2, false);
					Painter.showLoading(TextLoader.getText(1169, "di_联网开启副本", (String[][]) null));
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[5])) {
					kicked=true;
					dialogState=2;
					Painter.showMessage(TextLoader.getText(1170, "di_提示退出队伍", (String[][]) null), 0);
				}
			}
		}
		// Every path except the early return of 0 reports -1.
		return -1;
	}

	static void drawGroupPanel() {
		int n=0;
		String[] nations1 = { TextLoader.getText(1589, "di_国", (String[][]) null),
				TextLoader.getText(1171, "di_军", (String[][]) null),
				TextLoader.getText(1172, "di_师", (String[][]) null),
				TextLoader.getText(1173, "di_义", (String[][]) null), "" };
		String[] nations2 = { TextLoader.getText(2093, "di_国家", (String[][]) null),
				TextLoader.getText(146, "di_军团", (String[][]) null),
				TextLoader.getText(2161, "di_师门", (String[][]) null),
				TextLoader.getText(149, "di_结拜", (String[][]) null), "" };
		// filterName is matched against the short labels. If nothing matches, n stays 0, so the
		// long label at the same index (the first one) is used. The trailing empty entries let an
		// empty filter add no suffix.
		for (int i = 0; i < nations1.length; i++) {
			if (nations1[i].equals(filterName)) {
				n = i;
				break;
			}
		}
		if (listKind != 2) {
			Palette.drawTitleById((short) 3739);
		} else {
			Palette.drawTitle(TextLoader.getText(1174, "di_标题队友详情", (String[][]) null));
		}
		
		
		ItemGroups.drawGroup(createGroupCmd, selectMode==1?true:false,false);
		short leftx = ListManager.getStats(createGroupList)[0] ;
		short top = ListManager.getStats(createGroupList)[1] ;
		int m = ListManager.getStats(createGroupList)[2];
		short f = ListManager.getStats(createGroupList)[3];
		
		Painter.drawBox(5,leftx, top -rowHeight4-3,m+10, rowHeight4);
		// The header shows the page number one-based, for example page index 0 of 3 is drawn as
		// "1/3".
		Painter.drawText(PageData.getName((short) copyId) + "   "+(filterName.equals("")?"":"("+filterName+")")+"   "+ (pageCount+1) + "/" + PageData.getLevelAndFlags((short) copyId)[1], (m + 10 - ScriptGraphics.getTextWidth(PageData.getName((short) copyId) + "   "+(filterName.equals("")?"":"("+filterName+")")+"   " + pageCount + "/" + PageData.getLevelAndFlags((short) copyId)[1])) / 2 + leftx, top- rowHeight4-3 + (rowHeight4 - lineHeight) / 2 , 0,  8321219);
		if(groupType!=0){
			String[] groupTypeTexts = { "", TextLoader.getText(1175, "di_等待队友", (String[][]) null), TextLoader.getText(1176, "di_开启副本", (String[][]) null),
					TextLoader.getText(1177, "di_加入队伍", (String[][]) null), TextLoader.getText(1178, "di_等待队长", (String[][]) null),
			};
			Painter.drawBox(5,leftx, top + f+3,m + 10, rowHeight4);
			// groupType indexes groupTypeTexts directly, so it must stay within 0 to 4 here. 0
			// skips the status bar entirely.
			Painter.drawText(groupTypeTexts[groupType],(m + 10 - ScriptGraphics.getTextWidth(groupTypeTexts[groupType])) / 2 + leftx, top +  f+3+ (rowHeight4 - bottomMargin) / 2, 0, 0xcccccc);
		}
		if (ListManager.getItemCount(createGroupList) <= 0) {
			m+=5;
			Painter.drawBox(5, leftx, top,m, f);
			Painter.drawText(
					(copyerNames2 != null ?groupType==0?(TextLoader.getText(1175, "di_等待队友", (String[][]) null)+(nations2[n].equals("")?"":"("+nations2[n]+")")):( TextLoader
							.getText(5, "di_列表为空", (String[][]) null)) : (TextLoader
							.getText(53, "di_联网数据请求", (String[][]) null))),
					leftx + 5, top + 10, 0, 0xcccccc);
		} else {
			int wid=ScriptUtil.getScreenWidth()-Painter.sideMargin*2-20;
			Palette.beginList();
			// 列表
	         ListManager.drawList(createGroupList, leftx+m, top, f);
	     	// Row height is the list's total height split evenly, minus a 3-pixel gap. For
	     	// example, 300 / 5 - 3 = 57. This runs only in the branch where the item count is
	     	// above zero, so the division never sees zero.
	     	int itemh= ListManager.getStats(createGroupList)[5] / ListManager.getItemCount(createGroupList)-3, off = ListManager
				.getStats(createGroupList)[4];
		
			int[] cs = ScriptGraphics.getClip();
			// The caller's clip is saved and restored afterwards, so rows cannot draw outside the
			// list box.
			ScriptGraphics.setClip(leftx, top - 3,m+5, f);
			for (int i = 0; i < ListManager.getItemCount(createGroupList); i++) {
				int itemY = ListManager.itemOffset(createGroupList, i);
				// Only rows that overlap the visible window after scrolling by off are drawn.
				if (itemY + itemh - off > 0 && itemY - off <= f) {
					boolean item=(ListManager.getCursor(createGroupList) == i && selectMode == 0);
					
						Painter.drawBox(5,leftx, top+itemY -off, m, itemh);
						drawGroupRow(i,leftx-2, top+itemY -off, m, itemh);
					// The highlight frame is drawn after the row so it sits on top, and only while
					// the list has focus.
					if (item) {
						Painter.drawBox(3,leftx-2, top+itemY -off -3, m+4, itemh+6);
					}
				}
			}

			ScriptGraphics.setClip(cs[0], cs[1], cs[2], cs[3]);
		}
	}

	/**
	 * This returns the detail row saved when focus moved to the buttons, so focus can return to
	 * it.
	 */
	static int getSceneCode() {
		return detailIndex;
	}

	/**
	 * In this panel, selectMode 0 to 2 select the three detail boxes and 3 selects the button row.
	 */
	static int handleGroupInput() {
		int result = 0;
		int s = 0;
		// 20秒后自动刷新
		if (SceneManager.getTimeMillis() / 1000L - lastActionTime >= 20L&&autoRefreshPending&&boxMode!=0) {
			autoRefreshPending=false;
			sendStartCopy();
		}
		int r = Painter.getInputResult();
		if(r==0){
			// These taps on the box bounds pick a detail box directly. The first box is not
			// tappable when groupType is 3.
			if(groupType!=3&&ScriptSystem.applyFlagsInverted(1, buttonBoundsA[0], buttonBoundsA[1], buttonBoundsA[2], buttonBoundsA[3])){
				selectMode=1;
				Painter.resetFocus();
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.applyFlagsInverted(1, buttonBoundsB[0], buttonBoundsB[1], buttonBoundsB[2], buttonBoundsB[3])){
				selectMode=0;
				Painter.resetFocus();
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.applyFlagsInverted(1, buttonBoundsC[0], buttonBoundsC[1], buttonBoundsC[2], buttonBoundsC[3])){
				selectMode=2;
				Painter.resetFocus();
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.hasState(262144)){
				selectMode=3;
				Painter.resetFocus();
				ItemGroups.setSelectedIndex(createGroupCmd, ItemGroups.getFreeItemSlot(createGroupCmd)-1);
				ScriptSystem.resetCounters();
				return -1;
			}
			if(ScriptSystem.hasState(131072)){
				selectMode=3;
				Painter.resetFocus();
				ItemGroups.setSelectedIndex(createGroupCmd, 0);
				ScriptSystem.resetCounters();
				return -1;
			}
			// This key cycles the boxes 0 to 1, 1 stays, and 2 to 0. The other key sends 0 to 2
			// and 1 to 0.
			if(selectMode!=1&&selectMode<=2  &&ScriptSystem.hasState(4)){
				if(selectMode==0){
					selectMode=selectMode+1;
				}else if(selectMode==2){
					selectMode=selectMode-2;
				}else{
					selectMode=selectMode-1;
				}
			
				ScriptSystem.resetCounters();
			} else if (selectMode<2  &&ScriptSystem.hasState(8)) {
				
				if(selectMode==0){
					selectMode=2;
				}else if(selectMode==1){
					selectMode=0;
				}
				

				ScriptSystem.resetCounters();
			} else if (selectMode!=3&&ScriptSystem.hasState(2)) {
			
				// The current box is remembered before focus leaves for the buttons, so the key
				// below can restore it.
				setDetailIndex(selectMode);
				selectMode=3;
				ScriptSystem.resetCounters();
		    } else if (selectMode!=3&&ScriptSystem.hasState(65536)) {
			
				ScriptSystem.resetCounters();
				s = 1;
			} else if (selectMode==3&&buttonFocus==0&&ScriptSystem.hasState(1)) {
				selectMode=getSceneCode();
				
				ScriptSystem.resetCounters();
			}
			String act = ItemGroups.moveSelection(createGroupCmd, selectMode==3?3:2);
			buttonFocus = ItemGroups.getSelectedIndex(createGroupCmd);
			if(act.endsWith("2")){
				r=2;
			}else if (act.endsWith("1")) {
				selectMode=3;
				ScriptSystem.resetCounters();
			}
			
			// The group info list scrolls with input only on small screens.
			if(isSmallScreen()){
				ListManager.updateInput(groupInfoListKey, 3);
			}
						
		}
		if(copyerNames2==null){
			Painter.showWaitingIcon();
		}
		if (r == 2 || s != 0) {
		
			// A detail box opens only once data has arrived and the index falls inside detailRows.
			// A null detailRows gives a bound of -1, which blocks every index.
			if((selectMode== 0 || selectMode == 1||selectMode== 2) && copyerNames2 != null
					&& selectMode < (detailRows == null ? -1 : detailRows.length)){
				selectedDetail=selectMode;
				dialogState = 4;
				initLayout();
			}else if(selectMode ==3){
				
				String[] items = {"creategroup_exp", "creategroup_jiesan",  "creategroup_refresh","creategroup_open", "creategroup_return", "creategroup_quit","creategroup_join" };
		
				if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[4])) {
					if (groupType == 3) {
						if (groupType == 4) {
							SceneExit.clear();
							SceneManager.setScene(6);
							if (Palette.getMode() != 1) {
								// The background image is released when leaving the scene, except
								// in palette mode 1.
								ScriptGraphics.disposeImage(groupBakImageKey);
							}
						} else {	
							dialogState = 2;
							openMessage((byte)2,
									TextLoader.getText(1167, "di_提示未派参加", (String[][]) null));
						}
					} else {
						if (groupType != 5) {
							return result;
						}
						lastState=0;
				        dialogMode=4;
				        layoutCopyerPanel();
					} 
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[2])) {
					if (SceneManager.getTimeMillis() - lastRefreshTime >= 1000L) {
						canRefresh = true;
					}
					if (canRefresh) {
						canRefresh = false;
						lastRefreshTime = SceneManager.getTimeMillis();
						copyerNames2=null;
						// For groupType 5, a refresh re-requests the team detail for the selected
						// copy and item. Other types reload the whole group list.
						if(groupType==5){
							sendTeamDetailRequest(copyIds[groupIndex],copyData[groupIndex][itemIndex2],false);
						}else{
							ListManager.clearItems(createGroupList);
							sendStartCopy();
							setPhase2((byte)3);
						}
					} else {
						Painter.showToast(TextLoader.getText(1844, "di_提示您刷新过快", (String[][]) null));
					}
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[0])) {
					BuildingBinder.selected = PageDataStore.getId(0);
					dialogState=3;
					setPendingRefresh(false);
					ArmyCommands.showCommand(null,14,packValues((short)copyId, 0, 0, columnCount2),
							TextLoader.getText(947,"di_副本", (String[][])null)+"《"+PageData.getName((short)copyId)+"》");
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[1])) {
					openMessage((byte)2,
							TextLoader.getText(1168, "di_提示解散队伍", (String[][]) null));
					dialogState = 2;
					// The confirmation opens with its second button focused.
					ItemGroups.setSelectedIndex(Painter.messageButtons,1);
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[3])) {
					sendReqFbStart((short)copyId,columnCount2, false);
					Painter.showLoading(TextLoader.getText(1169, "di_联网开启副本", (String[][]) null));	
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[5])) {
					kicked=true;
					dialogState=2;
					openMessage((byte)2,
							TextLoader.getText(1170, "di_提示退出队伍", (String[][]) null));
				}else if (ItemGroups.getItem(createGroupCmd, buttonFocus).equals(items[6])) {
					BuildingBinder.selected = PageDataStore.getId(0);
					dialogState=3;
					setPendingRefresh(false);
					ArmyCommands.showCommand(null,14,packValues((short)copyId, 0, 0, columnCount2),
							TextLoader.getText(947,"di_副本", (String[][])null)+"《"+PageData.getName((short)copyId)+"》");
				}
			}	
		}
			
		return -1;
	}
	
}
