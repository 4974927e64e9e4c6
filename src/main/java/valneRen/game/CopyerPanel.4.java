package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptPlatform;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.PageData;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.RollField;
import valneRen.net.PacketBuffer;

/**
 * 组队副本面板：宝箱选择、队伍列表显示与组队协议处理。
 */
public class CopyerPanel {
    static byte nextState;
    static boolean busy;
    static byte dialogMode;
    static final byte CMD_BACK = 4;
    static final byte actionBoxOpen = 15;
    static final byte stateSixteen = 16;
    static final byte actionTopBar = 17;
    static final byte actionBottomBar = 18;
    static final byte HEADER_HEIGHT = 19;
    static byte hasPending;
    static short itemId;
    static byte pendingMode;
    static int mainTimer;
    static int innerTimer;
    static int chapterIndex;
    static int itemIndex;
    static int countDown;
    static int teamSlot;
    /** 当前对话状态，决定 updateTick / drawByState 的分发 */
    static byte dialogState;
    static boolean dialogOpen;
    static int targetIndex;
    static byte groupType;
    static int buttonFocus;
    static long lastActionTime;
    static byte copyerMode2;
    /** 各宝箱选中框 {x, y, w, h} */
    static short[][] boxRects;
    /** 当前选中宝箱索引 */
    static int selectedBox;
    static short panelHeight;
    public static byte boxMode;
    public static byte currentMode;
    public static short[] copyerIds;
    public static short[] copyerIcons;
    public static short[] copyerNames;
    public static short[] copyerTitles;
    public static boolean[] chapterOpened;
    public static short[][] chapterItems;
    public static boolean[][] boolGrid;
    /** 已开启的宝箱编号 */
    static byte[] boxOrder;
    static String[] extraNames;
    public static int columnCount2;
    /** 当前远征副本 ID */
    public static int copyId;
    static int pageIndex2;
    static int[] colorTable;
    static boolean kicked;
    static boolean ready;
    static byte lastState;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static int lineHeight = ScriptGraphics.getFontHeight();
    static int buttonWidth = CopyerPanel.buttonBaseWidth * 2 + 40;
    static int bottomMargin = TipDialog.scaleSize(8);
    static int colorIndex = 0;
    static boolean firstDraw = true;
    static byte chestMode = 0;
    static String groupBakImageKey = "copyergroupbakimage";
    static String unitListKey = "copyunitelist";
    static String infoPanelKey = "copyerinfopanel";
    /** 各宝箱是否带奖励提示 */
    static boolean[] boxDone = { false, false, false };
    static byte boxStep = 0;
    static String winOpenTreCom = "winopentrecom";
    static String winOpenTreList = "winopentrelist";
    /** 创建 Command 的名字 */
    static String createGroupCmd = "creategroupcom";
    static boolean autoRefreshPending = false;

    static void drawChestDialog() {
        // The darkening fill is drawn only on the first frame after firstDraw is set.
        if (firstDraw) { firstDraw = false; BattleScreen.fillRect(0x1A2A02, 80, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight()); }
        short w = 290;
        int x = (screenWidth - w) / 2;
        int y = (screenHeight - panelHeight) / 2;
        TipDialog.drawPanel(5, x, y, w, panelHeight);
        String title;
        if (boxStep !=0) {
            title = TextLoader.getText(1848, "di_提示开启宝箱", (String[][]) null);
        }else {
            title = TextLoader.getText(1160, "di_选择宝箱", (String[][]) null);
        }
        int tw = ScriptGraphics.getTextWidth(title);
        int tx = x + (w - tw) / 2;
        int ty = y + 5;
        TipDialog.drawTextAt(title, tx, ty, 0, colorTable[colorIndex]);
        // The selection frame is drawn 10 pixels below the stored rect's y.
        TipDialog.drawPanel(3,  boxRects[selectedBox][0], boxRects[selectedBox][1]+10, boxRects[selectedBox][2], boxRects[selectedBox][3]);
        // Chain sprites are drawn only at step 3.
        if (boxStep == 3) {
            ScriptResourceApi.alignSprite("liansuo0", 0);
            ScriptResourceApi.alignSprite("liansuo1", 0);
        }
        for (int i = 0; i < 3; i++) {
		ScriptResourceApi.alignSprite("baoxiang" + i, 0);
        }
    }

    /**
     * 绘制宝箱选择面板：顶部标题框 + 宝箱精灵
     */
    static void drawChestPanel() {
        int panelX = TipDialog.panelX + 5;
        int titleY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
        int panelY = titleY + panelHeight + 10;
        int panelW = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2;
        BattleScreen.showNoticeById((short)3738);
        TipDialog.drawPanel(5, panelX, panelY-panelHeight-3, panelW, panelHeight);
        ScriptResourceApi.drawImage(3708, panelX-5+(TipDialog.panelWidth - ScriptResourceApi.getImageWidth(3708, 0))/2, panelY -panelHeight+5, 0);

        for (int i = 0; i < 3; i++) {
		ScriptResourceApi.resetSprite("baoxiang" + i);
		ScriptResourceApi.alignSprite("baoxiang" + i, 0);
		}
    }

    /**
     * 布局宝箱控件
     */
    static void layoutChests() {
        // The header height is image 3693 plus one text line plus 10. layoutChests, drawChestPanel
        // and drawCopyerList2 all derive panelY from this same formula, so they must stay in step.
        panelHeight= (short)(ScriptResourceApi.getImageHeight(3693, 0)+lineHeight+10);//标题 团队副本框
        int titleY = TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
        int panelY = titleY + panelHeight + 10;
        int panelX = TipDialog.panelX + 5;
        int panelW = ScriptUtil.getScreenWidth() - 10 - TipDialog.panelX * 2 - 3;
        int bottomY = TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5;
        int boxAreaH = bottomY - panelY;
        //底部继续按钮
        ItemGroups.removeGroup(winOpenTreCom, true);
        CommandBuffer.addCommandWithText("winopencontinu", 8, 3523, 3523,
                "", buttonWidth);
        // The button and list items are added only when the group or list is newly created, which
        // addGroup/addList report by returning 0.
        if(ItemGroups.addGroup(winOpenTreCom)==0) {
            ItemGroups.addPositionedItem(winOpenTreCom, "winopencontinu", (panelW - buttonWidth) / 2 + panelX, TipDialog.panelY + TipDialog.panelHeight - 5 - bottomMargin);
        }
        // 宝箱位置（3个均匀分布）
        ListManager.removeList(winOpenTreList);
        short[] win = new short[]{(short)panelX,(short)panelY,(short)panelW,(short)boxAreaH};
        int iteamnum = 3;
        if(ListManager.addList(winOpenTreList, win)==0) {
            for (int i = 0; i < iteamnum; i++) {
                ListManager.appendItem(winOpenTreList, 36);
            }
        }
        // 恢复宝箱选中态
        teamSlot = 1;
        ListManager.setCursor(winOpenTreList, selectedBox);
        int ny = panelY - 40;
        // The three chests split panelW evenly. Each centre is half a slot in from the left edge.
        // Example: panelW=300 gives centres at x0+50, x0+150 and x0+250.
        int szwid = panelW / iteamnum;
        int nx = TipDialog.panelX + 5 + szwid / 2;
        int[] posX = new int[]{nx, nx + szwid, nx + szwid * 2};
        for (int i = 0; i < posX.length; i++) {
            ScriptResourceApi.setSpriteSize("baoxiang" + i, posX[i], ny);
	    // The inner loop compares i with boxOrder.length-1, the last index of boxOrder, not the
	    // last index j. So the unopened branch only fires when the box number equals that index.
	    // When boxOrder is empty, no position or frame is set for the box.
	    for (int j = 0; j < boxOrder.length; j++) {
		    if (boxOrder[j] == i) {
			    ScriptResourceApi.setSpritePosition("baoxiang" + i, 0, 0);
			    // For an opened box, the sprite jumps to its last frame, getSpriteValue minus one,
			    // and does not animate.
			    ScriptResourceApi.setSpriteFrame("baoxiang" + i, 0, (ScriptResourceApi.getSpriteValue("baoxiang" + i)) - 1, false);
			    break;
		    }else if(i==boxOrder.length-1){
			    ScriptResourceApi.setSpritePosition("baoxiang" + i,1,-1);
		    }
	    }
        }
    }

    /**
     * 宝箱选择更新
     */
    static int updateChestAction() {
        int state = TipDialog.getTipState();
        if(state ==0) {
            // Focus 1 is the continue button and 0 is the chest list. State 1 moves focus down to
            // the list; state 2 keeps it on the button and only clears the counters.
            if (teamSlot == 1 && ScriptSystem.hasState(2)) {
                ScriptSystem.resetCounters();
            } else if (teamSlot == 1 && ScriptSystem.hasState(1)) {
		teamSlot=0;
                ScriptSystem.resetCounters();
            }
            String close = ItemGroups.moveSelection(winOpenTreCom, (teamSlot == 1) ? 3 : 2);
            // A suffix of "2" confirms, so it is treated as the dialog state 2. A suffix of "1"
            // sets focus to the button and stops this frame.
            if (close.endsWith("2")) {
                state = 2;
            } else if (close.endsWith("1")) {
                teamSlot = 1;
		return -1;
            }
            if(ListManager.getItemCount(winOpenTreList) <=0&&teamSlot==0){
                teamSlot=1;
            }else{
                //选中框
                int newBoxIdx = ListManager.updateInput(winOpenTreList , (teamSlot == 0) ? 3 : 2);
                // Moving past the last chest returns focus to the button. -100 or less, or 10000
                // or more, keeps focus on the list.
                if (newBoxIdx==ListManager.getItemCount(winOpenTreList)&&teamSlot==0) {
                    teamSlot=1;
                } else if (newBoxIdx <= -100) {
                    teamSlot=0;
                } else if (newBoxIdx >= 10000) {
                    teamSlot=0;
                    ScriptSystem.resetCounters();
                }
            }
        }
        if (state == 2) {
            // Confirming builds the info panel only while the button has focus, then frees the
            // three chest sprites.
            if (teamSlot != 0) {
                if (teamSlot == 1) {
                    setPendingState((byte) 2);
                    copyerMode2 = 4;
                    buildInfoPanel();
                    for (int i = 0; i < 3; i++) {
                        ScriptResourceApi.removeSprite("baoxiang" + i, false);
                    }
                }
            }
        }
        return -1;
    }
    public static int getTeamReturnCode() {
        return pageIndex2;
    }

    /** 将多个字段压缩进一个 long（short/int/int/long 布局）；返回打包后的 token */
    public static long packValues(short shortVal, int pos, int action, long token) {
        // Only the low 16 bits of shortVal are kept apart: a negative short sign-extends and sets
        // every upper bit. pos goes to bits 16..23 and action to bits 24..31 without masking, so
        // values over 255 overlap. token is shifted into the high 32 bits. Example: shortVal=5,
        // pos=2, action=1, token=7 gives 0x0000000701020005.
        return (token << 32) | shortVal | (action << 24) | (pos << 16);
    }

    static void setPhase(byte phase) {
        lastState = phase;
    }

    /** 显示消息 */
    static void openMessage(byte type, String message) {
        // The tip width is fixed at 240 before the message is laid out.
        TipDialog.panelWidth = 240;
        if (type == 0) {
            TipDialog.showTip(message);
        } else if (type == 1) {
            TipDialog.showTipMessage(message);
        } else if (type == 2) {
            TipDialog.showTipWithType(message, 0);
        }
        // kicked is set after any message, so the panel is redrawn or laid out again afterwards.
        kicked = true;
        TipDialog.layoutPanel();
    }

    /** 刷新组队副本状态 */
    public static void refreshTeamCopy(int data) {
        boolean zz=false;
        colorTable=new int[]{
                BattleScreen.paletteColors[0],
        };
        // 没有战斗场景资源时走普通刷新流程
        if(ScriptPlatform.getPlatform() == 3){
            if(ScriptPlatform.openAsset("sc/battleScene.sc")==null){
                zz=true;
            }
        }else{
            zz=true;
        }
        if(!zz){
            LoadScene.setCityId(data);
            LoadScene.enterScene(3);
        }else{
            ScriptManager.loadSoundFlag();
            sendStartCopy();
            TipDialog.showTipMessage(TextLoader.getText(2170, "di_刷新副本", (String[][]) null));
            // Values of -100 and below keep the current modes and page index.
            if (data > -100) {
                boxMode = (byte) -1;
                currentMode = (byte) -1;
                setPageIndex(data);
            }
            BattleScreen.setBgmEnabled(true);
        }
    }


    static void drawCopyerSlot(int idx, int x, int y, int w, int h) {
        short logo=TipDialog.getArrowIcon(copyerTitles[idx], 0);
        int anchorX=5;
        int imgRightoff=anchorX;
        int logoHeight=ScriptResourceApi.getImageHeight(logo,0);
        int logoWidth=ScriptResourceApi.getImageWidth(logo,0);
        //小头像左
        ScriptResourceApi.drawImage(logo,x+imgRightoff,(h-logoHeight)/2+y,0);
        if(!chapterOpened[idx]){
            //绘制未开启
            ScriptResourceApi.drawImage(3719,x+imgRightoff,(h-logoHeight)/2+y,0);
        }
        int imgLeftoff=logoWidth;
        int paddingOffY=ScriptResourceApi.getImageHeight(3841,0);
        //略缩图标
        if(ScriptResourceApi.hasRes(copyerIcons[idx])){
            ScriptResourceApi.drawImage(copyerIcons[idx],x+imgLeftoff+(w-imgLeftoff-anchorX-ScriptResourceApi.getImageWidth(copyerIcons[idx],0))/2,(h-ScriptResourceApi.getImageHeight(copyerNames[idx],0)*2)/2+y,0);
        }
        if(!chapterOpened[idx]) {
            ScriptResourceApi.drawImage(3731,x+imgLeftoff+(w-imgLeftoff-anchorX-ScriptResourceApi.getImageWidth(3731,0))/2,paddingOffY+((h-ScriptResourceApi.getImageHeight(3731,0)*2)/2+y),0);
        }else{
            if(ScriptResourceApi.hasRes(copyerNames[idx])) {
                // 标题贴图名字
                ScriptResourceApi.drawImage(copyerNames[idx], ((w - imgLeftoff - anchorX - ScriptResourceApi.getImageWidth(copyerNames[idx], 0)) / 2)+(x+imgLeftoff), paddingOffY + ((h - ScriptResourceApi.getImageHeight(copyerNames[idx], 0) * 2) / 2 +y), 0);
            }else{
                ScriptResourceApi.drawImage(3731,x+imgLeftoff+(w-imgLeftoff-anchorX-ScriptResourceApi.getImageWidth(3731,0))/2,paddingOffY+((h-ScriptResourceApi.getImageHeight(3731,0)*2)/2+y),0);
            }
        }
    }

    /** 处理来自 Java 端的网络响应 */
    public static void handleCommand(String data) {
        // The first byte read sets boxMode. Only modes 9 to 11 read further fields (short city
        // number, then int team mode), and 6 to 8 skip the rest of the input.
        boxMode= DataStore.readByte2(data);
        isFinished();
        // Phases 0, 2 and 3 react to the mode. Phase 1 only syncs and posts the exit event.
        if(getPhase()==0||getPhase()==2||getPhase()==3){
            // The detail panel stays visible only for modes 1 and 2, which leave the group.
            if (boxMode!=1&&boxMode!=2) {
                setDetailVisible(false);
            }
            if(boxMode==0){
                if(currentMode==10||currentMode==11){
                    TipDialog.showTip(TextLoader.getText(1162, "di_联网队伍解散", (String[][]) null));
                }
                if (syncModeChanged()) {
                    sendRefreshList();
                } else {
                    changeState((byte) 0);
                    SceneManager.setScene(69);
                }
            }else if(boxMode==1||boxMode==2){
                sendLeaveGroup();
            }else if(boxMode==3){
                requestFbResult(0);
                syncModeChanged();
            }else if(boxMode==4||boxMode==5){
                TipDialog.setVisible(false);
                SceneManager.setScene(69);
                setPhase((byte) 4);
                advanceStep((byte) 1);
                syncModeChanged();
            }else if(boxMode==6||boxMode==7||boxMode==8){
                DataStore.skipInput(data);
            }else if(boxMode==9||boxMode==10||boxMode==11){
                short curteamCityNum=DataStore.readShort2(data);
                int teamMode=DataStore.readInt2(data);
                if(isReady2()){
                    sendReqFbStart(curteamCityNum,teamMode,true);
                    TipDialog.showTipMessage(TextLoader.getText(2086, "di_副本开启", (String[][]) null)+"...");
                }else{
                    sendTeamDetailRequest(curteamCityNum,teamMode,true);
                    // In phase 3 the update tip is not shown, so it does not cover the current
                    // dialog.
                    if(getPhase()!=3) {
                        openMessage((byte) 1, TextLoader.getText(1183, "di_联网更新队伍", (String[][]) null));
                    }
                }
            }
        }else if(getPhase()==1){
            syncModeChanged();
            ScriptUtil.postEvent("退出" + SceneManager.getServerTag());
            setDetailVisible(false);
        }
    }

    /** 设置待处理命令码 */
    static void setPendingItem(String message, short action) {
        itemId = action;
        hasPending = 1;
        TipDialog.showTipWithType(message, 0);
    }

    // ========== 网络请求 ==========

    /**
     * 加入组队请求
     * @param fbId 副本ID
     * @param teamId 队伍ID
     */
    public static void sendJoinTeamRequest(short fbId, int teamId) {
        DataStore.openOutput("reqFBJoinTeam");
        DataStore.writeShort2("reqFBJoinTeam", fbId);
        DataStore.writeInt2("reqFBJoinTeam", teamId);
        byte[] data = DataStore.getOutputBytes("reqFBJoinTeam");
        DataStore.closeOutput("reqFBJoinTeam");
        PacketBuffer.addPacket((short) 6452, data);
    }

    /**
     * 查询队伍详情请求
     */
    public static void sendTeamDetailRequest(short fbId, int teamId, boolean canBatch) {
        setDialogOpen(true);
        DataStore.openOutput("reqFBTeamDetail");
        DataStore.writeShort2("reqFBTeamDetail", fbId);
        DataStore.writeInt2("reqFBTeamDetail", teamId);
        DataStore.writeBoolean2("reqFBTeamDetail", canBatch);
        byte[] data = DataStore.getOutputBytes("reqFBTeamDetail");
        DataStore.closeOutput("reqFBTeamDetail");
        PacketBuffer.addPacket((short) 6454, data);
    }

    /** 设置同步标志 */
    public static void setSyncFlag(boolean val) {
        busy = val;
    }
    /** 获取队伍成员：首位为 fbId，其后为已开启章节中其余可用的条目 */
    public static short[] getTeamMembers(short fbId) {
        short[] team = null;
        int count = 1;
        // Null is returned when fbId itself is playable; callers must handle null.
        if(!PageData.isPlayable(fbId)) {
            for (int i = 0; i < copyerIds.length; i++) {
                if (!chapterOpened[i]) {
                    continue;
                }
                for (int j = 0; j < chapterItems[i].length; j++) {
                    // Counted entries are in opened chapters, are not fbId, are not playable, and
                    // are flagged in boolGrid. The second pass must use the same test so the array
                    // is filled exactly.
                    if (chapterItems[i][j] != fbId && !PageData.isPlayable(chapterItems[i][j]) && boolGrid[i][j]) {
                        count++;
                    }
                }
            }
            // The count starts at 1 to reserve slot 0 for fbId.
            team = new short[count];
            team[0] = fbId;
            int idx = 1;
            for (int i = 0; i < copyerIds.length; i++) {
                if (!chapterOpened[i]) {
                    continue;
                }
                for (int j = 0; j < chapterItems[i].length; j++) {
                    if (chapterItems[i][j] != fbId && !PageData.isPlayable(chapterItems[i][j]) && boolGrid[i][j]) {
                        team[idx] = chapterItems[i][j];
                        idx++;
                    }
                }
            }
        }
        return team;
    }

    /**
     * 宝箱面板下方的奖励列表绘制
     */
    static void drawCopyerList2() {
        int croppingWidth= TipDialog.panelX + 5;
        int croppingHeight= TipDialog.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + panelHeight + 10;
        int secondWidth=ScriptUtil.getScreenWidth()-10-TipDialog.panelX*2;
        int height=TipDialog.panelY + TipDialog.panelHeight - 4 - bottomMargin - 5 - croppingHeight;
        drawChestPanel();
        ItemGroups.drawGroup(winOpenTreCom, teamSlot==1,false);
        if(ListManager.getItemCount(winOpenTreList) <=0){
            TipDialog.drawPanel(5,croppingWidth,croppingHeight,secondWidth,height);
            TipDialog.drawTextOutlined(TextLoader.getText(53, "di_联网数据请求", (String[][]) null), croppingWidth + 5, croppingHeight + 10, 8321219, 0, 0);
        }else{
            int listRealWidth=ScriptUtil.getScreenWidth()-TipDialog.panelX*2-20;
            BattleScreen.drawTipBar();
            // The per-row height is the list's total height, stats[5], divided by the item count,
            // less 3. The item count was checked above, so it is at least 1 here.
            int realHeight=ListManager.getStats(winOpenTreList)[5]/ListManager.getItemCount(winOpenTreList)-3;
            short offsetY=ListManager.getStats(winOpenTreList)[4];
            int[] oldClip=ScriptGraphics.getClip();
            ScriptGraphics.setClip(croppingWidth,croppingHeight-3,secondWidth,height);
            for(int i=0;i<ListManager.getItemCount(winOpenTreList);i++){
                int secondHeight=ListManager.ItemOffset(winOpenTreList,i);
                // Rows lying wholly above or below the clip window are skipped. The test uses the
                // row's offset minus the scroll offset, stats[4].
                if(secondHeight+realHeight-offsetY <=0 ||secondHeight-offsetY > height){
                    continue;
                }
                // boxDone and extraNames are indexed by list row. This assumes the list holds no
                // more rows than those arrays; boxDone has 3 entries.
                boolean flag2= boxDone[i];
                TipDialog.drawPanel(5, croppingWidth, croppingHeight + secondHeight - offsetY - 3, secondWidth, realHeight);
                int col = (flag2 == true) ? 64154 : BattleScreen.paletteColors[2];
                ScriptGraphics.setColor(col);
                String str1="("+TextLoader.getText(1161, "di_提示奖", (String[][]) null)+")";
                if(ScriptGraphics.getTextWidth(extraNames[i]+str1) <secondWidth-5) {
                    // 放得下时直接用字体绘制，否则滚动显示
                    TipDialog.drawTextAt(extraNames[i],
                            croppingWidth + (secondWidth - ScriptGraphics.getTextWidth(extraNames[i]+(flag2?str1:"")))/2, (realHeight - lineHeight) / 2 + (croppingHeight+ secondHeight - offsetY), 0, col);
                    if(flag2){
                        int secondWidth2=(secondWidth - ScriptGraphics.getTextWidth(extraNames[i]+str1))/2+croppingWidth;
                        TipDialog.drawTextAt(str1,
                                ScriptGraphics.getTextWidth(extraNames[i])+secondWidth2, (realHeight - lineHeight) / 2 + (croppingHeight+ secondHeight - offsetY), 0, 49151);
                    }
                }else{
                    RollField.draw("copyeraward" + i,
                            extraNames[i]+(flag2?str1:""), croppingWidth + 5,
                            (croppingHeight + secondHeight - offsetY) + (realHeight - lineHeight) / 2,
                            secondWidth - 10, ScriptGraphics.getTextWidth(str1+extraNames[i]) > secondWidth - 10, col);
                }
            }
            ScriptGraphics.setClip(oldClip[0],oldClip[1],oldClip[2],oldClip[3]);
        }
    }
    /**
     * 是否处于准备中
     */
    static boolean isTeamReady() {
        return dialogOpen;
    }
    /** 每帧更新：处理超时刷新、响应码与当前对话状态 */
    static int updateTick() {
        // Auto refresh fires at most once per arm. The flag is cleared before sending, and only
        // when 20 seconds have passed since lastActionTime and boxMode is not 0. lastActionTime is
        // compared in seconds.
        if( (SceneManager.getTimeMillis()/1000L -lastActionTime) >=20&&autoRefreshPending&&boxMode!=0) {
            autoRefreshPending=false;
            sendStartCopy();
            setPhase2( (byte)3);
        }
        // Modes 9 to 11 and 6 to 8 do nothing here. Their packet data is handled in handleCommand.
        if(boxMode==9||boxMode==10||boxMode==11){
        }else if(boxMode==0) {
            // Mode 0 acts only once the previous mode was something other than 0 or -1. A refresh
            // with data greater than -100 sets -1 to suppress this.
            if (currentMode != 0&&currentMode!=-1) {
                if(currentMode==10||currentMode==11){
                    TipDialog.showTip(TextLoader.getText(1162, "di_联网队伍解散", (String[][]) null));
                }
                if (syncModeChanged()) {
                    sendRefreshList();
                } else {
                    changeState((byte) 0);
                    SceneManager.setScene(69);
                }
            }
        }else if(boxMode==1||boxMode==2){
            sendLeaveGroup();
        }else if(boxMode==3){
            requestFbResult(0);
            syncModeChanged();
        }else if(boxMode==4||boxMode==5){
            TipDialog.setVisible(false);
            SceneManager.setScene(69);
            setPhase((byte) 4);
            advanceStep((byte) 1);
            syncModeChanged();
        }else if(boxMode==6||boxMode==7){
        }else if(boxMode==8){
        }
        if(dialogState ==1){
            return handleGroupInput();
        } else if (dialogState == 2) {
            int r2 = TipDialog.pollTipAndClose();
            if(r2 ==0) {
                // The exit and disband choices are matched by position from the end of the
                // createGroupCmd group. The last button means return for groupType 3; the second
                // to last means exit for groupType 4, or disband otherwise.
                if (groupType == 4&&buttonFocus==ItemGroups.getItemCount(createGroupCmd)-2) {
                    dialogState =1;
                    sendReqFbExitTeam((short) copyId,  columnCount2);
                    TipDialog.showTipMessage(TextLoader.getText(1163, "di_联网退出队伍", (String[][]) null));
                } else if(groupType==3&&buttonFocus==ItemGroups.getItemCount(createGroupCmd)-1){
                    //返回主界面
                    CityMapPanel.reloadScene();
                    SceneManager.setScene(6);
                } else if(groupType!=3&&buttonFocus==ItemGroups.getItemCount(createGroupCmd)-2){
                    dialogState =1;
                    sendReqFbExitTeam((short) copyId,  columnCount2);
                    TipDialog.showTipMessage(TextLoader.getText(1164, "di_联网解散队伍", (String[][]) null));
                }
                // The group background image is released unless the battle screen is in state 1.
                if(BattleScreen.getScreenState() != 1) ScriptGraphics.disposeImage(groupBakImageKey);
            } else if (r2 ==1) {
                dialogState=1;
                layoutCopyPanel((byte) targetIndex);
                kicked = true;
            }
        } else if (dialogState == 3) {
            int r2 = ExpeditionPage.runStateMachine();
            // -100 already matches this first branch, so the else-if branch below never returns 0.
            if(r2==0||r2==-100){
                lastState = 0;
                dialogMode = 4;
                layoutCopyerPanel();
            }else if(r2==-100){
                return 0;
            }
        } else if (dialogState == 4) {
            // A nonzero result from the copyer panel passes straight to the caller. Zero returns
            // to the group list at state 1.
            int r2 = handleCopyerInput2();
            if(r2!=0){
                return r2;
            }
            dialogState=1;
            layoutCopyPanel((byte) targetIndex);
            kicked = true;
        } else if (dialogState == 5) {
            int r1 = ClanManaFlow.getKingState();
            // Zero from either the king state or its sub state moves on to state 4 and rebuilds
            // the layout. -1 only reports busy.
            if (r1 == 0) {
                dialogState = 4;
                initLayout();
            } else if (r1 == -1) {
                ClanManaFlow.onKingBusy();
            } else if (r1 == 1) {
                r1 = ClanManaFlow.updateSubState();
                if (r1 == 0) {
                    dialogState = 4;
                    initLayout();
                }
            }
        }
        return -1;
    }

    /** 按状态分发渲染 */
    static void drawByState() {
        if (dialogState ==1) { drawPanel();
        } else if (dialogState ==2) {
            TipDialog.drawTipDialog();
        } else if(dialogState ==3){
        ExpeditionPage.finishPending();
        }else if(dialogState ==4){
            drawCopyerPanel3();
        } else if (dialogState ==5) { ClanManaFlow.dispatchPage();
        }
    }
}
