package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.data.GeneralCache;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class ProfileSync  {
	static long fiefId;
	static byte pendingAction;
	static final byte CODE_0 = 0;
	static int selectedIndex2;
	static int busyState;
	static boolean active;
	static int savedValue;
	static short[][][] bufGrid;
	static short[][][] downFrames;
	static int autoAssignFlag;
	static int cursorSprite;
	static boolean fullyLoaded;
	static int bottomState;
	static short[] panelBounds;
	static short[] listBounds;
	static int itemListState;
	static int selectedGeneral;
	static int itemHeight;
	static int selectedRow;
	static int generalSlot;
	static int generalListIndex;
	static int[] secondTabRect;
	static int[] emptyRect;
	static int[] backRect;
	static int[] headerBounds;
	static int panelMode;
	static boolean cancelFlag;
	public static long[] famousGeneralIds;
	static byte listSort;
	static String[] generalNames2;
	static short[] costList;
	static byte[] entryKinds;
	static long[] entryTimes;
	static short[] capacity;
	static String[] famousNames;
	static short[] itemIds;
	static byte[] itemKinds;
	static short[] itemLevels;
	static short[] itemForces;
	static short[] itemStats;
	static byte flagState;
	static byte cityKind;
	public static long[] generalIds;
	static String[] nameList;
	static int unitSize = ProfileSync.BASE_WIDTH * 3 / 240;
	static byte lastMode = CODE_0;
	static int cursor = 2;
	static short[] outerBounds = new short[4];
	static short[] panelRect = new short[4];
	static short[] buttonBoundsA = new short[4];
	static short[] buttonBoundsB = new short[4];
	static short[] buttonBoundsC = new short[4];
	static short[] buttonBoundsD = new short[4];
	static short[] barRect = new short[4];
	static short[][][] frameSetsA = new short[10][][];
	static short[][][] frameSetsB = new short[10][][];
	static String hintText = "";
	static int hoverIndex = 0;
	static byte pageCursor = 0;
	public static boolean confirmPending = false;
	public static boolean cancelPending = false;
	static String famousItemListName = "FamousGenralItemList"; // 武将列表
	static byte currentState = 0;
	static byte STATE_BROWSE = 1;
	static byte STATE_WAIT_CHANGE = 2;
	static byte STATE_WAIT_LOAD = 3;
	static byte STATE_CONFIRM2 = 4;
	static String famousItemListKey = "famousgeneralItemlist";
	static String commonListComponent = "famousgeneralcommonlist";
	public static short currentGeneralIndex = 0;
	
	static void drawPanel2() {
		boolean flag = famousNames==null;
		cancelFlag = flag;
		BattleScreen.showNoticeById((short) 2890);
		//标题图
		int height = TipDialog.getFrameWidth(8);
		int width = ScriptUtil.getScreenWidth()-TipDialog.panelX*2-10;
	    int x = TipDialog.panelX+10;
		int drawH = itemHeight - 0;
		int drawY1 = TipDialog.bottomY-15-height-15;
		//标题图
		TipDialog.drawCenteredText(headerBounds[0],headerBounds[1],8,headerBounds[2],!flag&&capacity!=null ? capacity[1]+"/"+capacity[0] : "0/0",panelMode==2);
        // 提示
		if(ListManager.getItemCount(famousItemListName)<=0){
			//提示
			//draw the tipbar
			BattleScreen.drawTipBar();
			//draw the tiplist bg
			TipDialog.drawPanel(5,x-5,TipDialog.closeButtonY+5, ScriptUtil.getScreenWidth()-TipDialog.panelX*2-10,drawY1);
			TipDialog.drawTextOutlined(!flag && !fullyLoaded ? TextLoader.getText(1326,"",(String[][])null) : TextLoader.getText(53, "", null),x,TipDialog.closeButtonY+10,13421772,0,0);
			
		}else{
			int drawy2 = ListManager.getStats(famousItemListName)[2]-5;
			int listYybase = TipDialog.closeButtonY+10;
			int drawY3 = listYybase-ListManager.getStats(famousItemListName)[4];
			//the tipbar
			BattleScreen.drawTipBar();
			ListManager.drawList(famousItemListName,TipDialog.panelX+TipDialog.panelWidth-10,TipDialog.closeButtonY+5,ListManager.getStats(famousItemListName)[3]);
			//set the clip
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(x-5, TipDialog.closeButtonY+5-3, drawy2,ListManager.getStats(famousItemListName)[3]);
			for(int i=0;i<ListManager.getItemCount(famousItemListName);++i){
				int drawY4 = ListManager.itemOffset(famousItemListName,i);
				//row bg, only for rows inside the visible area
				if(drawY4-ListManager.getStats(famousItemListName)[4]<ListManager.getStats(famousItemListName)[3]&&drawY4-ListManager.getStats(famousItemListName)[4]+ListManager.getStats(famousItemListName)[5]/ListManager.getItemCount(famousItemListName)-3>0){
					TipDialog.drawPanel(5,x-5,drawY3-5+drawY4,drawy2,drawH);
					//ctrl
					if(selectedRow==i&&panelMode==4){
						TipDialog.drawPanel(3,x-7,drawY3-8+drawY4,drawy2+4,drawH+6);
					}
					drawGeneralEntry(i, x, drawY4+drawY3-3, drawy2, drawH);
				}
			}
			//reset clip
			ScriptGraphics.setClip(clip[0],clip[1],clip[2],clip[3]);
		}
		TipDialog.drawCenteredText(backRect[0],backRect[1],8,backRect[2],2547,panelMode==0);
		TipDialog.drawCenteredText(secondTabRect[0],secondTabRect[1],8,secondTabRect[2],2612,panelMode==1);
		TipDialog.drawCenteredText(emptyRect[0],emptyRect[1],8,emptyRect[2],2617,panelMode==3);
	}
	static void resetToBrowse() {
	    currentState = STATE_BROWSE;
	    buildPanel();
	}
    
	static int tickState(){
		int result = -1;
		int n = 0;
		if(currentState==STATE_BROWSE){
			result = updateItemList();
		}else if(currentState == STATE_WAIT_CHANGE){
			n = updateInfoCom();
			if(n==0){
				currentState=STATE_BROWSE;
			}
		}else if(currentState == STATE_WAIT_LOAD){
			n = BattleScreen.pollIlluChoice();
			if(n==0){
				currentState=STATE_BROWSE;
			}
		}else if(currentState==STATE_CONFIRM2){
			n = TipDialog.pollTipAndClose();
			if(n==0){
				requestFamousVisit(famousGeneralIds[selectedGeneral],currentGeneralIndex,10);
				TipDialog.showProgressTip(TextLoader.getText(2604, "", null));
			}else if(n==1){
				currentState=STATE_BROWSE;
			}
		}
		return result;
	}
	
	
	static void runState2() {
	
		if (currentState == STATE_BROWSE) {
			drawItemList();
	    } else if (currentState == STATE_WAIT_CHANGE) {
	        drawFamousGeneralPanel();
	    }else if (currentState == STATE_WAIT_LOAD) {
	        BattleScreen.drawIlluPanel();
	    }else if (currentState == STATE_CONFIRM2) {
	        TipDialog.drawTipDialog();
	    }
	}
	static void buildPanel() {
		short[] size = BattleScreen.computeScreenSize();
		short panelX = size[0];
		short panelY = size[1];
		itemHeight = 60;
		panelBounds = new short[]{
				(short) TipDialog.panelX, 
				(short) TipDialog.panelY ,
				(short) TipDialog.panelWidth,
				(short) TipDialog.panelHeight
		};
		listBounds = new short[]{
				(short) (panelBounds[0] + 5), 
				(short) (panelBounds[1] + TipDialog.getFrameWidth(9) + 25 + 5) ,
				(short) (panelBounds[2]-25),
				(short) (panelBounds[3] - 70 - 50)
		};
		ItemGroups.removeGroup(commonListComponent, true);
		ItemGroups.addGroup(commonListComponent);
		 //创建操作按钮命令
        String[] name_checkdetail = new String[]{"", "", "", "", ""};
        String[] text_checkdetail = new String[]{"", "", "", "", ""};
        short[] left_right_offset = new short[]{        };
        short[] right_offset = new short[]{        };
		//确定command x,y值
        int width_checkdetail = BattleScreen.buttonWidth-15;
        int x_checkdetail, y_checkdetail, dx_checkdetail;
        dx_checkdetail = (panelBounds[2]-10-name_checkdetail.length*width_checkdetail)/(name_checkdetail.length-1);
        x_checkdetail = panelBounds[0] + 5;
        y_checkdetail = panelBounds[1] + panelBounds[3]-BattleScreen.lineSpacing-5;
        //添加命令
        for(int i = 0; i < name_checkdetail.length; ++i){
            //push into command buffer
        	CommandBuffer.addCommandWithText(name_checkdetail[i], 8, left_right_offset[i], right_offset[i], text_checkdetail[i], width_checkdetail);
        	//push into the group
        	ItemGroups.addPositionedItem(commonListComponent, name_checkdetail[i], x_checkdetail,y_checkdetail);
        	//update x to next
        	x_checkdetail += dx_checkdetail + width_checkdetail;
        }		
		itemListState = 0;
		ListManager.removeList(famousItemListKey);
		ListManager.addList(famousItemListKey,listBounds);
	
		refreshList();
	}
    static void refreshList() {
		ListManager.clearItems(famousItemListKey);
		if (listBounds == null) {
			listBounds = new short[]{
					(short) (panelBounds[0] + 5), 
					(short) (panelBounds[1] + TipDialog.getFrameWidth(9) + 25 + 5) ,
					(short) (panelBounds[2]-25),
					(short) (panelBounds[3] - 70 - 50)
			};
		}
		
		for (int j = 0; j < famousGeneralIds.length;j++) {
			int			lineCount=itemHeight;
				ListManager.appendItem(famousItemListKey, lineCount);
		}
        ListManager.setCursor(famousItemListKey, 0);
        ScriptSystem.removeLabel("FamousCompage");
    }
	
	 public static void updateChangedFlag(){
			if(generalIds.length==0){
			return;
		}
		active = false;
		int idx = GeneralCache.indexOfEntry(cityKind, generalIds[(int)ProfileSync.selectedIndex2]);
		int pg = busyState;
		busyState = GeneralCache.getSlotState(cityKind, idx) ;
		if(busyState!=pg){
			active = true;
		}
	}

	 public static void setPageCursor(byte value) {
		 pageCursor = value;
	 }
	public static void selectLabel(int id){
		autoAssignFlag=-1;
		TabBar.setSelectedIndex("general_labelname",id);
	}
	static void drawGeneralRow2(int index,int x,int y,int width,int height){
		boolean fcus=bottomState==0 && generalSlot==index;
		int icon = TipDialog.getArrowIcon(costList[index],0);
		int imgH = ScriptResourceApi.getImageHeight(icon,0);
		int imgW = ScriptResourceApi.getImageWidth(icon,0);	
		int x2,y2;
		//draw img
		ScriptResourceApi.drawImage(icon,(x2=x),(y2=y+(height-imgH)/2),0);
		//get retime
		long t = remainingTime(entryTimes[index]);
		int x3,y3;
		//draw name
		TipDialog.drawTextAt(generalNames2[index]+"("+TextLoader.getText(2267, "", new String[][]{{"",entryKinds[index]+""}})+")",(x3=x2+5+imgW)+unitSize, (y3=y2),0,fcus?8321219:BattleScreen.paletteColors[2]);
		//draw retime
		String text = TextLoader.getText(1327, "", null);
		RollField.draw(index+"retaimtime",text+TipDialog.formatDuration(t/1000),x3+unitSize, y3+ScriptGraphics.getLineHeight(), width-imgW-10-10,ScriptGraphics.getTextWidth(text+TipDialog.formatDuration(t/1000))>width-imgW-10-10,fcus?BattleScreen.paletteColors[0]:BattleScreen.paletteColors[2]);
	}
	static void requestPracticeNeedInfo(long wantGeneralId){//请求武将修炼所需信息
		DataStore.openOutput("reqGeneralPracticeNeedInfo");
		DataStore.writeLong2("reqGeneralPracticeNeedInfo",wantGeneralId);
		byte[] buffer= DataStore.getOutputBytes("reqGeneralPracticeNeedInfo");
		DataStore.closeOutput("reqGeneralPracticeNeedInfo");
		PacketBuffer.addPacket((short) 4643, buffer);
	}
	static void sendGeneralWithSoldier(long generalId,int num,int idx,int count){
		DataStore.openOutput("generalWithSoldier");
		DataStore.writeLong2("generalWithSoldier",generalId);
		DataStore.writeByte2("generalWithSoldier",(byte)num);
		DataStore.writeShort2("generalWithSoldier",(short)idx);
		DataStore.writeInt2("generalWithSoldier",count);
		byte[] buffer= DataStore.getOutputBytes("generalWithSoldier");
		DataStore.closeOutput("generalWithSoldier");
		PacketBuffer.addPacket((short) 4646, buffer);
	}

	public static void handlePracticeResult(String key) {
		TipDialog.setVisible(false);
		confirmPending=false;
		cancelPending=false;
		byte res=DataStore.readByte2(key);
		if(res ==0){
			long generalId=DataStore.readLong2(key);
			GeneralCache.updateEntry(0,key);
			cursorSprite=1;
			TipDialog.showTip(TextLoader.getText(2430, "", null));
		}else if(res ==1){
			long generalId=DataStore.readLong2(key);
			GeneralCache.updateEntry(0,key);
			cursorSprite=1;
			TipDialog.showTip(TextLoader.getText(2431, "", null));
		}else if(res ==2){
			long generalId=DataStore.readLong2(key);
			GeneralCache.updateEntry(0,key);
			cursorSprite=1;
			TipDialog.showTip(TextLoader.getText(2432, "", null)+GeneralCache.getSlotInfo(cityKind, GeneralCache.indexOfEntry(cityKind, generalIds[(int)selectedIndex2])));
		}else if(res ==-1){
			TipDialog.showTip(TextLoader.getText(314, "", null));
		}else if(res ==-2){
			TipDialog.setVisible(true);
			TipDialog.showTipWithType(TextLoader.getText(2433, "", null),0);
			confirmPending=true;
		}else if(res ==-3){
			TipDialog.showTip(TextLoader.getText(2426, "", null));
		}else if(res ==-4){
			TipDialog.showTip(TextLoader.getText(2434, "", null));
		}else if(res ==-5){
			TipDialog.showTip(TextLoader.getText(68, "", null));
		}else{
			TipDialog.showTip(TextLoader.getText(314, "", null));
		}
	}
	public static int fetchCurrentCount() {
		int n = GeneralCache.indexOfEntry(cityKind, generalIds[(int)selectedIndex2]);
		busyState = GeneralCache.getSlotState(cityKind, n);
		return busyState;		
	}
	static int handleRenameDialog(int mode){
		int result=0;
		int pollTip;
		if(TipDialog.visible){
			pollTip = TipDialog.pollTipAndClose();
			if(pollTip>=0){
				TipDialog.setVisible(false);
			}
			result=-1;
		}else{
			if(ScriptSystem.hasState(131072)){
				TipDialog.resetTimer();
				hoverIndex = 1;
				ScriptSystem.resetCounters();
			}else if(ScriptSystem.hasState(262144)){
				TipDialog.resetTimer();
				hoverIndex = 2;
				ScriptSystem.resetCounters();
			}
			hoverIndex = TipDialog.handleMenuNavigation(hoverIndex, bufGrid, downFrames, 0, 0, 3);
			hintText=ScriptSystem.getLabel("changename");
			if(hoverIndex>=100){
				hoverIndex = hoverIndex-100;

				if(hoverIndex==0){
					String title = TextLoader.getText(1797, "", null);
					if(mode==0){
						ScriptSystem.createLabel("changename", title, hintText, 0, 1, 4, 0, false);
					}else if(mode==1){
						ScriptSystem.createLabel("changename", title, hintText, 0, 2, 10, 0, false);
					}
				}else{
					if(hoverIndex==1){
						if(hintText!=null && !hintText.equals("")){
							if(mode==0){
								if(hintText.length()>4){
									TipDialog.showTip(TextLoader.getText(1287, "", null));
								}else{
									TipDialog.showProgressTip(TextLoader.getText(1288, "", null));
									renameGeneral(generalIds[(int)selectedIndex2],hintText);
									cursor=1;
									ScriptSystem.updateCounters();
									ScriptSystem.resetCounters();
									TipDialog.closeMenu();
									pendingAction=2;
								}
							}else if(mode==1){
								if(hintText.length()>=2){
									return 1;
								}
								TipDialog.showTip(TextLoader.getText(1289, "", null));
							}
						}else{
							TipDialog.showTip(TextLoader.getText(715, "", null));
						}
					}else if(hoverIndex==2){
						if(mode==0){
							cursor=1;
							ScriptSystem.updateCounters();
							ScriptSystem.resetCounters();
							TipDialog.closeMenu();
							pendingAction=2;
						}else if(mode==1){
							cursor=1;
							ScriptSystem.updateCounters();
							ScriptSystem.resetCounters();
							return result;
						}
					}
				}
			}else if(hoverIndex<=-100){
				hoverIndex = -hoverIndex-100;
			}
			result=-1;
		}
		return result;
	}
	static void setListSort(byte value) {
		listSort=value;
	}
	static void drawGeneralEntry(int gindex,int x,int y,int width,int height){
		boolean selected=panelMode==4&&generalListIndex==gindex;
		int icon = TipDialog.getArrowIcon(itemIds!=null?itemIds[gindex]:2126,0);
		int imgH = ScriptResourceApi.getImageHeight(icon,0);
		int imgW = ScriptResourceApi.getImageWidth(icon,0);
		int img1H = ScriptResourceApi.getImageHeight(2013,0);
		int img1W = ScriptResourceApi.getImageWidth(2013,0);
		// vertical offset that centres the small icons on a text line
		int dh = (ScriptGraphics.getLineHeight()-img1H)/2;
		//draw img
		ScriptResourceApi.drawImage(icon,x,(height-imgH)/2+y,0);
		int x3 = x+5;
		//draw name
		TipDialog.drawTextAt((gindex+1)+". "+((famousNames!=null&&itemKinds!=null)?(famousNames[gindex]+"("+TextLoader.getText(2267, "", new String[][]{{"",itemKinds[gindex]+""}})+")"):(TextLoader.getText(219, "", null))),unitSize+(x3+imgW), y+(height-ScriptGraphics.getLineHeight()*2)/2,0,selected?8321219:BattleScreen.paletteColors[2]);
		//draw level
		ScriptResourceApi.drawImage(2013,x3+imgW+unitSize, (height-ScriptGraphics.getLineHeight()*2)/2+y+ScriptGraphics.getLineHeight()+dh,0);
		String levelText = ": "+(itemLevels==null?0:itemLevels[gindex]);
		int levelX = x3+imgW+unitSize+img1W;
		int levelY = (height-ScriptGraphics.getLineHeight()*2)/2+y;
		TipDialog.drawTextAt(levelText, levelX, ScriptGraphics.getLineHeight()+levelY,0,selected?16777215:BattleScreen.paletteColors[2]);
		x3 += 5;
		//draw force
		int forceIconX = x3+imgW+unitSize+img1W;
		ScriptResourceApi.drawImage(2012,ScriptGraphics.getTextWidth(": "+(itemLevels==null?0:itemLevels[gindex]))+forceIconX, (height-ScriptGraphics.getLineHeight()*2)/2+y+ScriptGraphics.getLineHeight()+dh,0);
		String forceText = ": "+(itemForces==null?0:itemForces[gindex]);
		int forceX = img1W*2+(x3+imgW+unitSize)+ScriptGraphics.getTextWidth(": "+(itemForces==null?0:itemForces[gindex]));
		int forceY = (height-ScriptGraphics.getLineHeight()*2)/2+y;
		TipDialog.drawTextAt(forceText, forceX, ScriptGraphics.getLineHeight()+forceY,0,selected?16777215:BattleScreen.paletteColors[2]);
		x3 += 5;
		//draw stat
		int statIconX = img1W*2+(x3+imgW+unitSize);
		ScriptResourceApi.drawImage(2014,ScriptGraphics.getTextWidth(": "+(itemForces==null?0:itemForces[gindex]))*2+statIconX, dh+((height-ScriptGraphics.getLineHeight()*2)/2+y+ScriptGraphics.getLineHeight()),0);
		String statText = ": "+(itemStats==null?0:itemStats[gindex]);
		int statX = img1W*3+(x3+imgW+unitSize)+ScriptGraphics.getTextWidth(": "+(itemStats==null?0:itemStats[gindex]))*2;
		int statY = (height-ScriptGraphics.getLineHeight()*2)/2+y;
		TipDialog.drawTextAt(statText, statX, ScriptGraphics.getLineHeight()+statY,0,selected?16777215:BattleScreen.paletteColors[2]);
	}
	
	static void requestPracticeCancel(long generalId){
		DataStore.openOutput("reqGeneralPracticeCancel");
		DataStore.writeLong2("reqGeneralPracticeCancel",generalId);
		byte[] buffer = DataStore.getOutputBytes("reqGeneralPracticeCancel");
		DataStore.closeOutput("reqGeneralPracticeCancel");
		PacketBuffer.addPacket((short) 4645, buffer);		
	}
	public static void handlePracticeCancelResult(String key){	
		int index;
		byte code = DataStore.readByte2(key);
		String text = DataStore.readUTF2(key);
		if(code ==0){
			long generalId = DataStore.readLong2(key);
			String entryText = DataStore.readUTF2(key);
			index = GeneralCache.indexOfEntry(0,generalId);
			if(index>=0){
				GeneralCache.setEntryName(0,index,entryText);
			}
			TipDialog.visible=false;
			loadPageData(lastMode);
		}else{
			TipDialog.showTipWithType(text,1);
			loadPageData(lastMode);
		}
	}

	static void setModeFlag(byte value) {
		flagState = value;
	}
}
