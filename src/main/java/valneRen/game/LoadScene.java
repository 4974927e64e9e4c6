/*
 * Runs the loading flow shown before entering a fief, battle or other scene, as a static state
 * machine that updateState advances each tick and refresh draws. enterScene remembers the current
 * scene and switches to loading scene 58. It then either opens a download confirmation panel, when
 * needsDownload finds resource ids not yet recorded as present, or goes straight to the enter
 * state. In the panel the player starts, pauses or resumes downloads for each scene, while
 * markLoaded and countDownloaded retire resource ids as they arrive. startScene finally clears
 * caches and switches to the target scene; sceneId, state, sceneStates and resourceInfo are shared
 * by all these steps.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.SceneManager;
import valneRen.data.PageDataStore;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import scriptAPI.api.Platform2;

public class LoadScene{
	
//页面相关
    static long seed;
    /**
     * Together with seed, set by setSeedAndMode and passed unchanged to
     * BattleScene.requestBattleInfo when a battle is entered.
     */
    static int returnMode;
//字段相关
    static int fiefIndex;
    /**各场景的下载状态：0未下载，1下载中，2暂停，3完成*/
    static byte[] sceneStates;
//动画相关
    private static int dotFrame;
    /**
     * Milliseconds between steps of the loading-dots animation, which cycles through 0 to 3 dots.
     */
    private static final int frameInterval = 200;
    private static long dotTime;
    /**
     * Start of the current ticker hold: texts[tickerIndex] stays still until tickerPeriod ms have
     * passed, then scrolls up by tickerOffset pixels.
     */
    private static long tickerTime;
    private static int tickerIndex;
    private static int tickerOffset;
//状态
	static int state;
	
	/**
	 * updateState and refresh dispatch on these values; state starts at 0, which matches none of
	 * them, so nothing runs until enterScene sets one.
	 */
	static final int STATE_CONFIRM = 1; 
	
	static final int STATE_RESOURCE = 2;
	
	static final int STATE_CACHE_LOW = 3; 
	
	static final int STATE_ENTER = 4;
	
//场景标识
	static int sceneId;
	/**配置使用的场景标识*/
	public static final int TYPE_DATA = 0;
	
	public static final int TYPE_SCENE = 1;
	
	/**
	 * drawProgress picks its header image from the type: TYPE_DATA and TYPE_SCENE have their own,
	 * and every other value, TYPE_DIAN and TYPE_NUM included, falls back to the login image.
	 */
	public static final int TYPE_LOGIN = 2;
	
	public static final int TYPE_DIAN = 3;
	
	public static final int TYPE_NUM = 4;
	/**每个场景需要的资源id，已加载的置为-1*/
	static short[][] resourceInfo;
	
	/**
	 * Scene that was active before enterScene switched to scene 58; enterGame(0) restores it after
	 * requesting a battle.
	 */
	static int savedPos; 
	
	static final int screenWidth;
	
	static final int screenHeight;
	
	static int panelWidth = 235;
	
	static int panelHeight = 150;
	
	static int panelX;
	
	static int panelY;
	
	static int lineHeight;
	
	/**
	 * Starts at -1 so the first startScene counts as a scene change and clears caches; refresh on
	 * platforms other than 3 repaints the tip while it differs from sceneId.
	 */
	static int lastSceneId = -1;
	
	/**
	 * -1 means no page id is chosen yet; startScene picks one from PageDataStore and resets it to
	 * -1 afterwards.
	 */
	static long savedTime =-1;
	
	static int lastLoadIndex = -1;
	
	static{
		screenWidth = ScriptUtil.getScreenWidth();
		screenHeight = ScriptUtil.getScreenHeight();
		// Centres the confirm panel; on a 240x320 screen the 235x150 panel lands at (2, 85).
		panelX = (screenWidth - panelWidth) / 2;
		panelY = (screenHeight - panelHeight) / 2;
		lineHeight = TipDialog.getFrameWidth(8);
	}
	
//界面相关
	/**背景图*/
	private static String backImage = "loading1/back";
	/**进度条图*/
	private static String progressImage = "loading1/progress";
	/**精灵图*/
	private static String sprImage = "loading1/spr";
	
	/**资源*/
	private static String dataText = "loading2/data";
	/**场景*/
	private static String sceneText = "loading2/scene";
	/**登陆*/
	private static String loginText = "loading2/login";
	/**点*/
	private static String dianImage = "loading2/dian";
	/**数字*/
	private static String numImage = "loading2/num";
	/**显示滚动字体的间隔*/
	private static int tickerPeriod = 10000;
	
	//用来判断该场景中的二次提示
    private static String[] loadKeys = new String[10];
    
    /**
     * Parallel to loadKeys: the slot with the same index says whether that scene name shows the
     * waiting text.
     */
    private static boolean[] loadFlags = new boolean[10];
	
	/**
	 * Set by showConfirm so drawDownloadProgress dims the whole screen once, not on every redraw.
	 */
	static boolean firstFrame;
	
	public static int updateState(){
		if(state == STATE_CONFIRM){
			onConfirm();
		}else if(state == STATE_RESOURCE){
			updateProgress();
		}else if(state == STATE_CACHE_LOW){
			updateCacheLow();
		}else if(state == STATE_ENTER){
			startScene();
		}
		return 0;
	}
	/**进入场景，需要下载资源时先显示确认界面*/
	public static void enterScene(int scene){
		// Read before switching to scene 58; otherwise savedPos would hold the loading scene
		// itself.
		savedPos = SceneManager.getScene();
		SceneManager.setScene(58);
		sceneId = scene;
		if(needsDownload(scene)){
			showConfirm();
		}else{
			enterGame(0);
		}
		TipDialog.setDirty(true);
	}
	
	/**@param texts:滚动显示的提示文字
	 * @param needLoadText:是否需要显示加载等待文字*/
	public static void drawProgress(int sceneType,int progressPercent,String[] texts,boolean needLoadText){
		// This local shadows the static lineHeight field, so every bare lineHeight in this method
		// is the font's line height.
		int lineHeight = ScriptGraphics.getLineHeight();
		ScriptGraphics.setClip(0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		ScriptGraphics.loadPng(backImage);
		ScriptGraphics.loadPng(progressImage);

		ScriptGraphics.loadPng(dataText);
		ScriptGraphics.loadPng(sceneText);
		ScriptGraphics.loadPng(loginText);
		ScriptGraphics.loadPng(dianImage);
		ScriptGraphics.loadPng(numImage);
		int backW = ScriptGraphics.getImageWidth(backImage);
		int backH = ScriptGraphics.getImageHeight(backImage);
		int progressW = ScriptGraphics.getImageWidth(progressImage);
		int progressH = ScriptGraphics.getImageHeight(progressImage);
		
		// Without the background or bar image nothing can be laid out, so the method draws
		// nothing.
		if(backW==0||progressW==0){
			
			return;
	    }
		
		int drawX = (ScriptUtil.getScreenWidth() - backW) / 2;
		int drawY = (ScriptUtil.getScreenHeight() - backH) / 2;
		ScriptGraphics.drawImage(backImage, drawX, drawY, 0, 0);
		int nowPX = drawX + 40;
		int nowPY = drawY + 18;
		if(progressPercent>100){
			progressPercent = 100;
		}
		// Clips the bar image to the filled share; with a 200 px bar at 45% only the left 90 px
		// show.
		ScriptGraphics.setClip(nowPX, nowPY, progressW*progressPercent/100, progressH);
		ScriptGraphics.drawImage(progressImage, nowPX, nowPY, 0, 0);
		ScriptGraphics.setClip(nowPX, nowPY, progressW, progressH);
		
		// The digit strip holds 11 equal cells side by side (0 to 9, then %), so wordHeight is one
		// cell's width and wordWidth the strip's height.
		int wordHeight = ScriptGraphics.getImageWidth(numImage)/11;
		int wordWidth = ScriptGraphics.getImageHeight(numImage);
		String percentText = "" + ScriptMath.abs(progressPercent);
		int percentLen = percentText.length();
		int nowNumX = (progressW - (percentLen+2)*wordHeight)/2 + nowPX - 5;
		int nowNumY = (16 - wordWidth)/2 + nowPY + 20 + 16;
		for(int i = 0;i < percentLen;i++){
			int number = ScriptUtil.parseIntSafe(percentText.substring(i, i + 1));
			ScriptGraphics.setClip(nowNumX, nowNumY, wordHeight, wordWidth);
			// Shifting the strip left by number cells puts the wanted digit inside the one-cell
			// clip; with 12 px cells, digit 4 draws the strip 48 px to the left. Each step then
			// advances 5 px less than a cell, so the digits overlap slightly.
			ScriptGraphics.drawImage(numImage, nowNumX-number*wordHeight, nowNumY, 0, 0);
			nowNumX += (wordHeight-5);
		}
		nowNumX += 5;
		//数字图第11格为百分号
		ScriptGraphics.setClip(nowNumX, nowNumY, wordHeight, wordWidth);
		ScriptGraphics.drawImage(numImage, nowNumX-10*wordHeight, nowNumY, 0, 0);
		
		
		ScriptGraphics.setClip(0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		String resourceText = (String)dataText;
		if(sceneType == TYPE_DATA){
			resourceText = (String)dataText;
		}else if(sceneType == TYPE_SCENE){
			resourceText = (String)sceneText;
		}else{
			resourceText = (String)loginText;
		}
		int tempW = ScriptGraphics.getImageWidth(resourceText);
		int tempH = ScriptGraphics.getImageHeight(resourceText);
		ScriptGraphics.drawImage(resourceText, (backW-tempW)/2 + drawX -15, (60-tempH)/2 + drawY, 0, 0);
		
		int frameX = (backW-tempW)/2 + drawX -15+tempW+2;
		int frameY = (60-tempH)/2 + drawY;
		long nowTime = SceneManager.getTimeMillis();
		// Advances at most one dot per 200 ms, counting 0, 1, 2, 3 and back to 0, whatever the
		// frame rate.
		if (nowTime - dotTime >= frameInterval) {
			dotTime = nowTime;
			dotFrame++;
			if (dotFrame > 3) {
				dotFrame = 0;
			}
		}
		for(int i = 0;i < dotFrame;i++){
			ScriptGraphics.drawImage(dianImage, frameX +(i*ScriptGraphics.getImageWidth(dianImage)), frameY-ScriptGraphics.getImageHeight(dianImage)+ScriptGraphics.getImageHeight(resourceText), 0, 0);
		}
		
//加载中
		if(needLoadText){
			String dText = TextLoader.getText(1941, "di_提示加载等待", (String[][]) null);
			TipDialog.drawTextOutlined(dText, ScriptGraphics.getTextWidth(TextLoader.getText(1942, "di_标题提示", (String[][]) null) + "：")
					+ (nowPX + 20 + 40), drawY + backH - lineHeight - 5, BattleScreen.paletteColors[0], 0, 0);
		}
//文本
		if (texts != null) {
			ScriptGraphics.setColor(0xff00);
			int[] rect = ScriptGraphics.getClip();
			ScriptGraphics.setClip(nowPX + 20 + 40, drawY + backH - lineHeight - 10 - lineHeight,
					progressW, lineHeight+2);
			long now = SceneManager.getTimeMillis();
			// After a 10 s hold the offset grows by one line per 2000 ms. With a 16 px line, 11000
			// ms after tickerTime gives (1000*16)/2000 = 8 px; at 16 px the hold restarts and the
			// index moves on, wrapping to 0 after the last text.
			if (now - tickerTime >= tickerPeriod) {
				tickerOffset = (int) ((now - tickerTime - tickerPeriod) * lineHeight / 2000);
				if (tickerOffset < 0 || tickerOffset >= lineHeight) {
					tickerTime = now;
					tickerOffset = 0;
					tickerIndex++;
					if (tickerIndex > texts.length - 1) {
						tickerIndex = 0;
					}
				}
			}
			
			// (lineHeight + 2 - lineHeight) / 2 is always 1, so every ticker line sits one pixel
			// below the clip's top.
			TipDialog.drawTextOutlined(TextLoader.getText(1942, "di_标题提示", (String[][]) null)+"：",
					nowPX + 20 + 40, (lineHeight + 2 - lineHeight) / 2 + drawY + backH - lineHeight - 10 - lineHeight,
					0xDBFF, 0, 0);
			int textPos = nowPX + 20 + 40 + ScriptGraphics.getTextWidth(TextLoader.getText(1942, "di_标题提示", (String[][]) null) + "：");

			TipDialog.drawTextOutlined(texts[tickerIndex], textPos, (lineHeight + 2 - lineHeight) / 2 + drawY + backH - lineHeight
					- 10 - lineHeight - tickerOffset, 0xDBFF, 0, 0);
			// The following text wraps to the first one, so a single-element array scrolls into
			// itself.
			int index = tickerIndex >= texts.length - 1 ? 0 : tickerIndex + 1;
			// Drawn one line below the current text and moving with it, so it slides into the
			// clipped window as the current one leaves.
			TipDialog.drawTextOutlined(texts[index], textPos, (lineHeight + 2 - lineHeight) / 2 + drawY + backH - lineHeight
					- 10 - lineHeight + lineHeight - tickerOffset, 0xDBFF, 0, 0);

			// Restores the clip saved before the ticker, so later drawing is not confined to the
			// one-line window.
			ScriptGraphics.setClip(rect[0], rect[1], rect[2], rect[3]);
		}
		
	}
	
	public static void setSavedTime(long time){
		savedTime = time;
	}
	
	public static void setSeedAndMode(long seed_,int retMode){
		seed = seed_;
		returnMode = retMode;
	}

	/**
	 * 首次进入某场景时写入记录并显示加载等待文字
	 */
	public static void loadScene(String sceneName,int sceneType,int progressPercent,String[] text){
		// Decides once per session, per scene name, whether the waiting text shows, then draws the
		// progress screen.
		boolean needLoadText = false;
		int i = 0;
		for(;i < loadKeys.length;i++){
			// Slots fill in order, so the first null ends the search and means the name is new
			// this session.
			if(loadKeys[i] == null){
				loadKeys[i] = sceneName;
				// A missing record store means this scene has never loaded on the device; writing
				// record 1 makes later sessions skip the waiting text.
				if(!DataStore.recordStoreExists(sceneName)){
					DataStore.openRecordStore(sceneName);
					DataStore.writeRecord(sceneName, 1, new byte[]{0});
					DataStore.closeRecordStore(sceneName);
					needLoadText = true;
				}
				loadFlags[i] = needLoadText;
				break;
			}
			if(loadKeys[i].equals(sceneName)){
				needLoadText = loadFlags[i];
				break;
			}
		}
		//记录已满时总是显示
		if(i >= loadKeys.length){
			needLoadText = true;
		}
		drawProgress(sceneType,progressPercent,text,needLoadText);
	}
	/**按当前状态绘制界面*/
	public static void refresh(){

		if(state == STATE_RESOURCE){
			drawProgressBar();
		}else if(state == STATE_CONFIRM){
			drawConfirm();
		}else{
			// On platform 3 the enter state draws a progress screen from a script file; elsewhere
			// only the tip dialog is painted.
			if(Platform2.getPlatform() == 3){
				if(state == STATE_ENTER){
					TipDialog.resetClip();
					String sceneName = "worldScene";
					// Scene ids 1, 3 and 4 read the battle script and every other id the world
					// one, matching the files read in startScene.
					if((sceneId == 1) || (sceneId == 3) || (sceneId == 4)){
						sceneName = "battleScene";
					}
					String loadCacheStr = Platform2.readScript("sc/"+sceneName+".sc");
					boolean retFlg = loadCacheStr == null;
					if(!retFlg){
						String[] loadInfo = TextWrapper.splitText(loadCacheStr, ",");
						// The script is a comma-separated list: field 0 is the scene type, field 1
						// the progress percent.
						loadScene(sceneName,ScriptUtil.parseIntSafe(loadInfo[0]),ScriptUtil.parseIntSafe(loadInfo[1]),TipDialog.labelTexts );
					}
				}
			}
			else{
				if((lastSceneId != sceneId) || TipDialog.isVisible()){
					TipDialog.paint();
				}
			}
		}
	}
	
//封地加载相关
	static final String CONFIRM_ID = "dlConfirm";
	static byte[] pendingIndices;

//资源下载逻辑
	
	static void buildConfirmUi(int selectionIndex){
		int lineHeight = ScriptGraphics.getLineHeight();
		// Three entries, one per scene id, though only ids 0 and 1 have resource lists.
		if(sceneStates == null){
			sceneStates = new byte[3];
		}
		//单独处理按钮
		int button_x = panelX + panelWidth - 10 -50;
		int button_y = panelY + 10;
		//判断是否需要显示button
		ItemGroups.removeGroup(CONFIRM_ID, true);
		ItemGroups.addGroup(CONFIRM_ID);
		int cnt = 0;
		for(int i = 0;i < sceneStates.length; i++){
			String btnName = "dl"+i+"_";
			int image;
			String text;
			// Only downloading (1) and paused (2) scenes get a toggle button; states 0 and 3 are
			// skipped.
			if(sceneStates[i] == 1){//控制button按钮的显示
				image = 3196;
				text = "暂停";
			}else if(sceneStates[i] == 2){
				image = 3193;
				text = "启动";
			}else{
				continue;
			}
			CommandBuffer.addCommandWithText(btnName, 8,image,image, text, 50);
			// Buttons stack down the right edge two lines apart; with a 12 px line the first is
			// button_y + 26 - LoadScene.lineHeight.
			ItemGroups.addPositionedItem(CONFIRM_ID, btnName, button_x, (lineHeight+1)*2*(cnt+1) + button_y - LoadScene.lineHeight);
			cnt++;
		}
		// Filled with the same state test as the buttons, so position k holds the scene behind the
		// k-th toggle button.
		pendingIndices = new byte[cnt];
		int idx = 0;
		for(int i = 0;i < sceneStates.length;i++){
			if(sceneStates[i] == 1 || sceneStates[i] == 2){
				pendingIndices[idx] = (byte)i;
				idx++;
			}
		}
		int command_y = panelY+panelHeight-LoadScene.lineHeight-5;
		CommandBuffer.addCommandWithText("dlReturn", 8, 2547, 2547, "返回", 50);
		// Once the scene has any download state only Return is offered, centred; before that, Sure
		// and Return sit at the two corners.
		if(sceneStates[selectionIndex] != 0){//基本control按钮的添加
			ItemGroups.addPositionedItem(CONFIRM_ID, "dlReturn", panelX + (panelWidth-50)/2, command_y);
		}else{
			CommandBuffer.addCommandWithText("dlSure", 8, 2570, 2570, "确定", 50);
			ItemGroups.addPositionedItem(CONFIRM_ID, "dlSure", panelX + 5, command_y);
			ItemGroups.addPositionedItem(CONFIRM_ID, "dlReturn", panelX + panelWidth-5 - 50, command_y);
		}
		ItemGroups.selectItem(CONFIRM_ID, "dlReturn");		
	}
	
	/**
	 * Enters the confirm state and flags the one-time background dim before building the buttons.
	 */
	static void showConfirm() {
		state = STATE_CONFIRM;
		firstFrame = true;
		buildConfirmUi(sceneId);
	}

	/**
	 * returnToPrevScene 0 restores savedPos after a battle request; any other value uses
	 * SceneManager.goBackScene.
	 */
	static void enterGame(int returnToPrevScene){
		state = STATE_ENTER;
		if(sceneId == 1){//进入战斗
			if(Platform2.getPlatform() == 3){
				TipDialog.showTipAndActivate(TextLoader.getText(1937, "di_提示战斗载入", (String[][]) null));
				TipDialog.setTipVisible(false);
			}
			else{
				// Frees the fief maps, images and, except on j2me, buffers before the battle data
				// is requested.
				ScriptResourceApi.removeMap("newfiefmap", false);
				ScriptResourceApi.removeMap(PageConsts.fiefMapName, false);
				ScriptResourceApi.clearAllImages();
				//j2me的话直接清空就可以
				if(!Platform2.getPlatformName().equals("j2me")){
					ScriptResourceApi.clearAllBuffers();
				}
				TipDialog.showTipAndActivate(TextLoader.getText(1938, "di_提示进入战斗", (String[][]) null));
				TipDialog.setActive(false);
				BattleScene.requestBattleInfo(seed, returnMode);
				//重新进入场景,返回上一个场景
				TipDialog.setTipVisible(true);
				if(returnToPrevScene == 0){
					SceneManager.setScene(savedPos);
					SceneManager.setLastScene(savedPos);
				}else{
					SceneManager.goBackScene();
				}
			}
		}else{
			// Shows the entering tip only once; repeated calls while it is visible leave it alone.
			if(!TipDialog.isVisible()){//进入场景
				TipDialog.showTipAndActivate(TextLoader.getText(1939, "di_提示进入场景", (String[][]) null));
				TipDialog.setTipVisible(false);
			}
		}
	}
	
//在确认封地下载界面处理按键
	static int onConfirm(){
		handleConfirmInput();
		return 0;
	}
	
	public static void setFiefIndex(int index){
		fiefIndex = index;
	}
	
	static void drawConfirm() {
		drawDownloadProgress();
	}
	//是否需要加载，检查所有资源，
	public static boolean needsDownload(int type) {
		
		// Channels 1 and 7, and scene types 2 and above, never download. Only types 0 and 1 have
		// resource lists, matching the two files in loadResInfo.
		if (valneRen.game.GameConfig.getSpecialAttr() == 1 || valneRen.game.GameConfig.getSpecialAttr() == 7 || type >= 2) {
			return false;
		}
		// Loads the list for type 0 or 1 on first use; later calls reuse it.
		loadResInfo(type);
		if ((resourceInfo == null) || (resourceInfo[type] == null)) {
			return false;
		}
		// Any non-negative id is a resource not yet present, so one is enough to require a
		// download.
		for(int i = 0;i < resourceInfo[type].length;i++){
			if(resourceInfo[type][i] >= 0){
				return true;
			}
		}
		
		return false;
	
	}
	
	static void handleConfirmInput() {
		if (!ScriptResourceApi.isRmsSpaceFull()) {
			// A scene that markLoaded set to 3 drops out of the buttons, so the panel is rebuilt
			// and this tick's input ignored.
			for (int i = 0; i < pendingIndices.length; i++) {
				if (sceneStates[pendingIndices[i]] == 3) {
					buildConfirmUi(sceneId);
					ScriptSystem.resetCounters();
					return;
				}
			}
			//切换选中
			String cKey = ItemGroups.moveSelection(CONFIRM_ID, 3);
			if(cKey.endsWith("2")){//获取到返回值为命令值
				if(cKey.indexOf("dlReturn")>=0){
					SceneManager.goBackScene();
				}else if(cKey.indexOf("dlSure")>=0){
					sceneStates[sceneId] = 1;
					buildConfirmUi(sceneId);
				}else{
					// Toggle buttons are added to the group before Sure and Return, in
					// pendingIndices order, so the selected index is used directly as a position
					// there.
					byte selected = ItemGroups.getSelectedIndex(CONFIRM_ID);
					byte sceneIdx = pendingIndices[selected];
					String cmdKey = "dl"+sceneIdx+"_";
					// Switches between downloading and paused and updates that button's label and
					// image in place, without a rebuild.
					if(sceneStates[sceneIdx] == 1){
						sceneStates[sceneIdx] = 2;
						CommandBuffer.setText(cmdKey, "启动");
						CommandBuffer.setCoords(cmdKey, 3193, 3193);
					}else{
						sceneStates[sceneIdx] = 1;
						CommandBuffer.setText(cmdKey, "暂停");
						CommandBuffer.setCoords(cmdKey, 3196,3196);
					}
				}
				// Clears input counters after an action so the same press is not handled again
				// next tick.
				ScriptSystem.resetCounters();
			}
			
		} else {
			showCacheInsufficient();
			return;
		}
	}
	
	/**
	 * Fills resourceInfo[sceneId] once from a data file, then marks ids already stored on the
	 * device as -1.
	 */
	static void loadResInfo(int sceneId){
		if(resourceInfo == null){
			resourceInfo = new short[2][];
		}
		if(resourceInfo[sceneId] == null){
			// Indexed by sceneId, so only ids 0 and 1 are valid; needsDownload rejects the others
			// before calling.
			String[] files = {"/data/fief.dat","/data/fight.dat"};
			DataStore.openAssetStream(files[sceneId], "loadInfo");
			// File layout: a short count followed by that many short resource ids.
			short cnt = DataStore.readShort("loadInfo");
			resourceInfo[sceneId] = new short[cnt];
			for(int i = 0;i < cnt;i++){
				resourceInfo[sceneId][i] = DataStore.readShort("loadInfo");
			}
			DataStore.closeInput("loadInfo");
			//已经下载过的资源标记为-1
			if (DataStore.recordStoreExists("res_Rms")) {
				DataStore.openRecordStore("res_Rms");
				if (DataStore.hasRecord("res_Rms", 1)) {
					// Record 1 holds a short count and then pairs of shorts; the first of each
					// pair is a resource id, and it marks the first matching entry -1.
					DataStore.openFromBytes(DataStore.readRecord("res_Rms", 1), "resRms");
					cnt = DataStore.readShort("resRms");
					for (int i = 0; i < cnt ; i++) {
						short resId = DataStore.readShort("resRms");
						DataStore.readShort("resRms");
						for(int j = 0;j < resourceInfo[sceneId].length;j++){
							if((resourceInfo[sceneId][j] != -1) && (resourceInfo[sceneId][j] == resId)){
								resourceInfo[sceneId][j] = -1;
								break;
							}
						}
					}
		
					DataStore.closeInput("resRms");
				}
			}
			DataStore.closeRecordStore("res_Rms");
		}
		
	}

	static void drawDownloadProgress() {
		int lineHeight = ScriptGraphics.getLineHeight();
		if(firstFrame){
			firstFrame = false;
			BattleScreen.fillRect(0x1A2A02, 80, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		}
		TipDialog.drawPanel(4, panelX, panelY, panelWidth, panelHeight);
		int inset = 5;
		int listClipX = panelX + inset;
		int listClipY = panelY + inset;
		int listClipW = panelWidth - inset*2;
		// Leaves one line at the bottom of the panel for the button row.
		int listClipH = panelHeight - inset*2 - LoadScene.lineHeight;
		TipDialog.drawPanel(5, listClipX, listClipY, listClipW, listClipH);
		//写下载文本
		int cmdY = listClipY + inset;
		
		for(int i = 0;i < pendingIndices.length;i++){
			int mapIdx = pendingIndices[i];
			int lost = 0;
			int len = resourceInfo[mapIdx].length;
			if(len == 0){
				len = 1;
			}
			for(int j = 0;j < len;j++){
				if(resourceInfo[mapIdx][j] < 0){
					lost++;
				}
			}
			// Percent of entries already marked -1; 30 of 120 gives 25.
			int fill = lost * 100 / (len);
			String text = TextLoader.getText(1943, "re_提示下载进度",
					new String[][] {
					{"场景名",mapIdx == 0 ? TextLoader.getText(1984, "di_标题封地", (String[][]) null):TextLoader.getText(118, "di_战斗", (String[][]) null)},
					{"下载进度",lost + "/" + len},

			});
			ScriptGraphics.setColor(0x7EF8C3);
			ScriptGraphics.drawText(text, listClipX + inset, cmdY, 0);
			cmdY += (lineHeight *2);
			TipDialog.drawProgressBar(listClipX + inset, cmdY , listClipW-70, fill, 1);
			// Only state 1 is labelled as downloading; the other listed state, 2, shows as paused.
			if (sceneStates[mapIdx] == 1) {
				String str = fill + "%" + "【" + TextLoader.getText(1933, "di_标题下载中", (String[][]) null) + "...】";
				int u = listClipW - 70 - ScriptGraphics.getTextWidth(str);
				ScriptGraphics.drawText(str, listClipX + inset + u/2, cmdY - lineHeight, 0);
			}
			else {
				String str = fill + "%" + "【" + TextLoader.getText(1934, "di_标题暂停中", (String[][]) null) + "】";
				int u = listClipW - 70 - ScriptGraphics.getTextWidth(str);
				ScriptGraphics.drawText(str, listClipX + inset + u/2, cmdY - lineHeight, 0);
			}
			cmdY += (inset);
		}
//显示最底部说明文本
		String chapterDisplay = "";
		ScriptGraphics.setColor(0x7EF8C3);
		// Before any download starts, the bottom text asks to download the target scene; with rows
		// listed it moves just above the buttons.
		if(sceneStates[sceneId]==0){
			chapterDisplay = TextLoader.getText(1945, "re_提示场景提示下载",
					new String[][] {
					{"场景名",sceneId == 0? TextLoader.getText(1984, "di_标题封地", (String[][]) null):TextLoader.getText(118, "di_战斗", (String[][]) null)},
			});
			if(pendingIndices.length > 0){
				cmdY = panelY + panelHeight - LoadScene.lineHeight-5 - 2*lineHeight - 5;
			}
		}else {
			// A started scene with no pending rows has finished, so the completion text replaces
			// the empty default.
			if(pendingIndices.length ==0){//加载完毕，提示
				chapterDisplay = TextLoader.getText(1935, "di_提示资源下完", (String[][]) null);

			}
		}
		
		ScriptGraphics.drawWrappedText(chapterDisplay , panelX + inset + inset, cmdY, panelX + inset + inset, cmdY, panelWidth-inset*4, 100, 1);

		ItemGroups.drawSelectedGroup(CONFIRM_ID, true);
	}
	static void showProgress() {
		// Enters the resource state, where each tick updateProgress refreshes the tip text and
		// drawProgressBar draws the bar.
		state = STATE_RESOURCE;
		String text = buildProgressText();
		TipDialog.showTipWithType(text, 2);
	}

	static int updateProgress() {
		String text = buildProgressText();
		TipDialog.setTipText(text);
		// A full store is checked first, so it wins even when all resources have arrived.
		if (ScriptResourceApi.isRmsSpaceFull()) {
			showCacheInsufficient();
		} else if (isAllLoaded()) {// 完成，进入场景
			enterGame(1);
		} else if (TipDialog.processTip() == 0) {// 取消
			ScriptResourceApi.closeLoadingList();
			TipDialog.setTipVisible(false);
			int lastScene = SceneManager.getLastScene();
			// The last scene is forced to 6 unless it is 6 or 13, so going back after a cancel
			// lands on one of those two.
			if(lastScene != 6 && lastScene != 13){
				SceneManager.setLastScene(6);
			}
			SceneManager.goBackScene();
			ScriptSystem.resetCounters();
		}
		return 0;
	}
	
	/**
	 * Counts finished resources. Pending ids are checked in order only until one is missing; e.g.
	 * [-1, 5, 7, 9] with 5 and 9 present but 7 missing gives 2, and 9 waits until 7 arrives. Ids
	 * found present are cleared and marked -1.
	 */
	static int countDownloaded(){
		boolean load = true;
		int count = 0;
		for(int i = 0;i < resourceInfo[sceneId].length;i++){
			short res = resourceInfo[sceneId][i];
			if(res >= 0){
				if(load && ScriptResourceApi.hasRes(res)){
					ScriptResourceApi.clearRes(res);
					resourceInfo[sceneId][i] = -1;
					count++;
				}else{
					load = false;
				}
			}else{
				count++;
			}
		}
		return count;
	}

	static void drawProgressBar() {
		int lineHeight = ScriptGraphics.getLineHeight();
		TipDialog.paint();
		int count = countDownloaded();
		String text;
		int fill = count * 100 / (resourceInfo[sceneId].length);
		int progressX = TipDialog.panelX + 20;
		int progressY = TipDialog.panelY  + TipDialog.panelHeight - 40;
		int progressWidth = TipDialog.panelWidth - 40;
		TipDialog.drawProgressBar(progressX, progressY, progressWidth, fill, 1);
		ScriptGraphics.setColor(0x7EF8C3);
		// Shows 1% rather than 0% once anything has arrived; 1 of 150 gives fill 0 but the text
		// reads 1%.
		text = (fill == 0 && count > 0 ? 1:fill)+"%";
		ScriptGraphics.drawText(text, progressX + (progressWidth - ScriptGraphics.getTextWidth(text))/2 , progressY - lineHeight -2, 0);

	}

	static void showCacheInsufficient() {
		// Switches to the cache-low state, where updateCacheLow waits for the tip to be dismissed.
		state = STATE_CACHE_LOW;
		String text = TextLoader.getText(1936, "di_提示缓存不足", (String[][]) null);
		TipDialog.showTip(text);
	}

	static int updateCacheLow() {
		// Dismissing the tip closes the loading list and leaves the loading scene.
		if (TipDialog.processTip() == 0) {// 离开
			ScriptResourceApi.closeLoadingList();
			SceneManager.goBackScene();
		}
		return 0;
	}

	/**
	 * Runs each tick in the enter state and performs the switch for the current sceneId,
	 * remembering it in lastSceneId.
	 */
	static int startScene() {
		boolean load = true;
		if(sceneId == 0){
			// Without a saved id it takes the first page id, or the selected page's id when the
			// selection is within the valid ids.
			if(savedTime < 0){
				int index = PageConsts.getSelectedIndex();
				savedTime = PageDataStore.getId(0);
				if(index >= 0 && index < PageDataStore.getValidIds().length){
					savedTime = PageDataStore.getId(index);
				}
			}
			// Caches are cleared only when arriving from a different scene, so re-entering the
			// fief keeps them.
			if(lastSceneId != 0){
				ScriptResourceApi.clearAllImages();
				ScriptResourceApi.clearSprites(true);
				
				//j2me的话直接清空就可以
				if(!Platform2.getPlatformName().equals("j2me")){
					ScriptResourceApi.clearAllBuffers();
				}
				
			}
			// Status 1 resets the page constants and opens the world map at the saved id;
			// otherwise scene 13 opens with that id as current.
			if(ScriptManager.getStatusCode() == 1){
				PageConsts.reset();
				SceneManager.setScene(9);
				WorldMapScene.enterMap(savedTime);
			}else{
				PageConsts.setCurrentId(savedTime);
				SceneManager.setScene(13);
			}
			
			TipDialog.setTipVisible(false);
			savedTime = -1;
		}else if(sceneId == 2){
			if(Platform2.getPlatform() == 3){
				String script = Platform2.readScript("sc/worldScene.sc");
				// On platform 3 the scene is entered only when the script file is missing; a
				// present script only becomes the tip text.
				load = script == null;
				TipDialog.setTipText(script == null?TextLoader.getText(1940, "di_提示场景加载", (String[][]) null):script);
				TipDialog.setDirty(true);
				TipDialog.setTipVisible(false);
			}
			if(load){
				// Re-entering the same scene skips removing maps and clearing caches.
				if(lastSceneId == sceneId){
					SceneManager.setScene(6);
					BattleLauncher.launch();
				}else{
					ScriptResourceApi.removeMap("newfiefmap", false);
					ScriptResourceApi.removeMap(PageConsts.fiefMapName, false);
					ScriptResourceApi.removeMap("battleMap", false);
					ScriptResourceApi.clearAllImages();
					ScriptResourceApi.clearSprites(true);
					if(!Platform2.getPlatformName().equals("j2me")){
						ScriptResourceApi.clearAllBuffers();
					}
					SceneManager.setScene(6);
					BattleLauncher.launch();
				}
				ScriptSystem.resetCounters();
			}
		}else if(sceneId == 1){
		
			// Battle entry always clears images, sprites and, except on j2me, buffers, even when
			// platform 3 then defers on a script.
			ScriptResourceApi.clearAllImages();
			ScriptResourceApi.clearSprites(true);
			
			//j2me的话直接清空就可以
			if(!Platform2.getPlatformName().equals("j2me")){
				ScriptResourceApi.clearAllBuffers();
			}
			if(Platform2.getPlatform() == 3){
				String script = Platform2.readScript("sc/battleScene.sc");
				load = script == null;
				TipDialog.setTipText(script == null?TextLoader.getText(1940, "di_提示场景加载", (String[][]) null):script);
				TipDialog.setDirty(true);
				TipDialog.setTipVisible(false);
				// On platform 3 the battle request happens here rather than in enterGame, and the
				// world map is flagged for refresh.
				if(load){
					TipDialog.showTipAndActivate(TextLoader.getText(1938, "di_提示进入战斗", (String[][]) null));
					BattleScene.requestBattleInfo(seed, returnMode);
					TipDialog.setTipVisible(true);
					SceneManager.goBackScene();
					WorldMapScene.pendingRefresh = true;
				}
			}
		}else if(sceneId == 3 || sceneId == 4){
			// Ids 3 and 4 act only on platform 3, and only when the battle script is missing.
			if(Platform2.getPlatform() == 3){
			String script = Platform2.readScript("sc/battleScene.sc");
			load = script == null;
			TipDialog.setTipText(script == null?TextLoader.getText(1940, "di_提示场景加载", (String[][]) null):script);
			TipDialog.setDirty(true);
			TipDialog.setTipVisible(false);
			if(load){//直接进入指定的场景
				if(sceneId == 3){
					CopyerPanel.refreshTeamCopy(fiefIndex);
				}else{
					GuideTutorial.enterBattleScene();
				}				
			}			
			}
		}
		// Recorded after every call so the next startScene and refresh can tell a repeat entry
		// from a scene change.
		lastSceneId = sceneId;
		return 0;
	}
	
	//资源加载逻辑结束

//状态辅助逻辑
	/** 当前场景的资源是否都已加载 */
	static boolean isAllLoaded() {
		// A missing list counts as fully loaded, so a scene without resource info never blocks
		// entry.
		boolean allLoaded = false;
		if(resourceInfo != null){
			if(resourceInfo[sceneId] != null){
				for(int i = 0;i < resourceInfo[sceneId].length;i++){
					if(resourceInfo[sceneId][i] >= 0){
						return allLoaded;
					}
				}
			}
		}
		return true;
	}
	/** 检查下载中的场景，资源全部到齐的标记为完成 */
	public static void markLoaded() {
		// Safe to call before any list or state exists; it then does nothing.
		if(sceneStates == null){return;}
		if(resourceInfo == null){return;}
		for(int ii = 0;ii < sceneStates.length;ii++){
			if(ii < resourceInfo.length){
				if(resourceInfo[ii] == null){
					continue;
				}
				boolean flg = true;
				// Only downloading scenes are checked; paused ones keep their state even if their
				// resources have arrived.
				if(sceneStates[ii] == 1){
					for(int jj = 0;jj < resourceInfo[ii].length;jj++){
						if(resourceInfo[ii][jj]  >=0){
							if(!ScriptResourceApi.hasRes(resourceInfo[ii][jj])){
								flg = false;
								break;
							}else{
								ScriptResourceApi.clearRes(resourceInfo[ii][jj]);
								resourceInfo[ii][jj] = -1;
							}
						}
					}
					// Marked done only when no pending id was missing; present ids found before a
					// missing one are still retired.
					if(flg){
						sceneStates[ii] = 3;
					}
				}
				
			}
		}
	}

	private static String buildProgressText() {
	    // Counting here also retires arrived resources, so building the text changes resourceInfo.
	    int count = countDownloaded();
	    return TextLoader.getText(1944, "re_提示资源加载进度",
	            new String[][] {
	            {"场景名", sceneId == 0? TextLoader.getText(1984, "di_标题封地", (String[][]) null):TextLoader.getText(118, "di_战斗", (String[][]) null)},
	            {"进度",count + "/" + (resourceInfo[sceneId].length)},
	    });
	}
}
