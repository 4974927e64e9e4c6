/*
 * Shows a share dialog for a keyed piece of text and reports the share to the server.
 * refreshShareState decides whether sharing is enabled, setPendingKey arms a key, and
 * submitShareResult draws the share button, whose hit test in checkPayment calls loadShareChannel.
 * That method copies text, icon and type from shareChannels, saves the current scene, switches to
 * scene 85 and builds the SHARE_CMD item group. After that, runShareFlow handles input and
 * drawShareDialog paints from the shared static layout fields each frame, and requestShare sends
 * the chosen type in packet 25202.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.ShareHelper;
import valneRen.SceneManager;
import valneRen.game.GameConfig;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.net.PacketBuffer;
import scriptAPI.extAPI.TextWrapper;

/**
*分享功能模块。
*
*/
public class ShareChannel{

	static final String SHARE_CMD = "shareCmd";
	
	/**
	 * Dialog geometry is written only by loadShareChannel and read by drawShareDialog and the item
	 * positions, so the dialog must be loaded before it is drawn.
	 */
	static int dialogWidth;
	
	static int dialogHeight;
	
	static int dialogX;
	
	static int dialogY;
	
	static int reservedA;
	
	static int reservedB;
	
	static int iconX;
	
	static int lineHeight;
	
	/**闪烁光标计数*/
	static int blinkTick;
	
	static String pendingKey;
	
	static String shareText;
	
	static String shareIcon;
	
	static String shareType;
	
	/**分享前场景ID*/
	public static int savedState;
	
	static String shareLink;
	
	static String SHARE_INPUT="shareInput";
	
	/**
	 * Set by setPendingKey; submitShareResult draws the button only while both this and enabled
	 * are true.
	 */
	static boolean pending = false;
	
	/**  是否启用分享。*/
	public static boolean enabled=false;
	
	/**分享的扩展内容。*/
	public static String extraTextT="";
	public static String extraTextU="";
	public static String extraTextV="";
	public static String extraTextW="";
	public static String extraTextX="";
	public static String extraTextY="";
	public static String extraTextZ="";
	public static String extraTextA="";
	public static String extraTextB="";
	public static String extraTextC="";
	public static String extraTextD="";
	public static String extraTextE="";
	public static String extraTextF="";
	public static String extraTextG="";
	public static String extraTextH="";
	public static String extraTextI="";
	public static String extraTextJ="";
	public static String extraTextK="";
	public static String extraTextL="";
	public static String extraTextM="";
	public static String extraTextN="";
	
	
	
	/**
	 * Each row holds a key matched by findChannelIndex, the share text from TextLoader, the icon
	 * file used as shareIcon, and the type string that requestShare sends as one byte.
	 */
	static final String[][] shareChannels = {
		{"",valneRen.data.TextLoader.getText(2477,"",(String[][])null),"share_c.png","15"},
		{"",valneRen.data.TextLoader.getText(2478,"",(String[][])null),"share_c.png","1"},
		{"",valneRen.data.TextLoader.getText(2479,"",(String[][])null),"share_c.png","2"},
		{"",valneRen.data.TextLoader.getText(2480,"",(String[][])null),"share_d.png","9"},
		{"",valneRen.data.TextLoader.getText(2481,"",(String[][])null),"share_d.png","3"},
		{"",valneRen.data.TextLoader.getText(2482,"",(String[][])null),"share_c.png","4"},
		{"",valneRen.data.TextLoader.getText(2483,"",(String[][])null),"share_c.png","1"},
		{"",valneRen.data.TextLoader.getText(2484,"",(String[][])null),"share_d.png","5"},
		{"",valneRen.data.TextLoader.getText(2485,"",(String[][])null),"share_b.png","6"},
		{"",valneRen.data.TextLoader.getText(2486,"",(String[][])null),"share_e.png","7"},
		{"",valneRen.data.TextLoader.getText(2487,"",(String[][])null),"share_c.png","8"},
		{"",valneRen.data.TextLoader.getText(2488,"",(String[][])null),"share_e.png","9"},
		{"",valneRen.data.TextLoader.getText(2489,"",(String[][])null),"share_d.png","10"},
		{"",valneRen.data.TextLoader.getText(2490,"",(String[][])null),"share_b.png","11"},
		{"",valneRen.data.TextLoader.getText(2491,"",(String[][])null),"share_a.png","11"},
		{"",valneRen.data.TextLoader.getText(2492,"",(String[][])null),"share_a.png","11"},
		{"",valneRen.data.TextLoader.getText(2493,"",(String[][])null),"share_a.png","12"},
		{"",valneRen.data.TextLoader.getText(2494,"",(String[][])null),"share_b.png","13"},
		{"",valneRen.data.TextLoader.getText(2495,"",(String[][])null),"share_e.png","14"},
		{"",valneRen.data.TextLoader.getText(2496,"",(String[][])null),"share_e.png","14"},
		{"",valneRen.data.TextLoader.getText(2497,"",(String[][])null),"share_e.png","14"}
	};
	
	/**
	 * Hit-tests the point against the size of image 10800. On a hit it opens the dialog for
	 * pendingKey and returns 1, otherwise it returns 0; submitShareResult uses the 1 to draw the
	 * button 2 pixels higher.
	 */
	public static int checkPayment(int _x,int _y)
	{
		int num=1;
		if(ScriptSystem.applyFlagsInverted(1,_x,_y,ScriptResourceApi.getImageWidth(10800,0),ScriptResourceApi.getImageHeight(10800,0)))
		{
			loadShareChannel(pendingKey);
		}
		else
		{
			num=0;
		}
		
		
		return num;
	}
	/**
	*更新分享状态。
	**/
	public static void refreshShareState()
	{	
		// Sharing is enabled only on platforms 1 and 2, and only when the configured link is
		// non-empty and does not still contain the text packetGame.shareLink; otherwise shareLink
		// keeps its previous value.
		if(Platform2.getPlatform()==1||Platform2.getPlatform()==2){
			if(GameConfig.getShareLink()==null||GameConfig.getShareLink().equals("")||GameConfig.getShareLink().indexOf("packetGame.shareLink")>=0){
				enabled = false;
			}else{
				shareLink=GameConfig.getShareLink();
				enabled = true;
			}
		}else{
			enabled = false; 
		}
	}
	
	
	
	
	
	
	public static void setPendingKey(String key)
	{
		// A disabled channel or an empty key clears pending but leaves the previous pendingKey in
		// place.
		if(enabled && !"".equals(key))
		{
			pending = true;
			pendingKey = key;
		}
		else
		{
			pending = false;
		}
	}
	
	/**
	 * Returns -1 while disabled or when nothing is chosen this frame, 0 after handing icon, text
	 * and link to ShareHelper (item 1), and 1 for item 2; item 0 opens the text-input label and
	 * keeps returning -1.
	 */
	public static int runShareFlow()
	{
		{
			int num=0;
			if(enabled)
			{
				String inputText=ScriptSystem.getLabel(SHARE_INPUT);
				// Text typed into the input label replaces shareText each frame, while an empty
				// label keeps the previous text.
				if(!inputText.equals(""))
				{
					shareText=inputText;
				}
				
				int smsPhase=valneRen.game.TipDialog.getPressDelayState();
				int keyPressed;
				// Keys are read only while the TipDialog press-delay state is 0; otherwise
				// keyPressed stays 0 and no item action runs.
				if(smsPhase==0)
				{
					//左右键切换焦点
					if(ScriptSystem.hasState(131072))
					{
						ItemGroups.moveSelection(SHARE_CMD,4);
						ScriptSystem.resetCounters();
						keyPressed=1;
					}
					else if(ScriptSystem.hasState(262144))
					{
						ItemGroups.moveSelection(SHARE_CMD,5);
						keyPressed=1;
						ScriptSystem.resetCounters();
					}
					else
					{
						keyPressed=0;
					}
					// A result ending in "2" is treated like a confirm; either that or a
					// left/right move makes the block below run the action of the item selected at
					// that moment.
					String temp=ItemGroups.moveSelection(SHARE_CMD,3);
					if(temp.endsWith("2"))
					{
						smsPhase=2;
					}
					else if(temp.endsWith("1"))
					{
					}
				}
				else
				{
					keyPressed=0;
				}
				
				if(smsPhase==2||keyPressed!=0){
					if(ItemGroups.getSelectedIndex(SHARE_CMD)==0)
					{
						ScriptSystem.createLabelIf(0,SHARE_INPUT,"",shareText,0,10,150,3,false);
					}
					else if(ItemGroups.getSelectedIndex(SHARE_CMD)==1)
					{
						//回调分享。
						ShareHelper.setShareContent(shareIcon,shareText,shareLink);
						return num;
					}
					else if(ItemGroups.getSelectedIndex(SHARE_CMD)==2)
					{
						return 1;
					}
				}
			}
			return -1;
		}
	}
	 
	public static void submitShareResult(int _x,int _y)
	{
		if(enabled  && pending)
		{	
			ScriptResourceApi.drawImage(10800,_x,checkPayment(_x,_y)!=0?_y-2:_y,0);
		}
	}
	
	
	/**按分享键加载分享内容并布置分享对话框*/
	 
	public static void loadShareChannel(String key)
	{	
		if(enabled)
		{	
			// findChannelIndex is called three times with the same key, and a key with no matching
			// row falls back to row 0.
			shareText=shareChannels[findChannelIndex(key)][1];
			if(shareText.indexOf("")>=0&&shareText.indexOf("")>=0){
				String[] one=TextWrapper.splitText(shareText,"");
				String[] two=TextWrapper.splitText(shareText,"");
				shareText=one[0]+""+GameConfig.getJ2meName()+""+two[1];
			}
			shareIcon=shareChannels[findChannelIndex(key)][2];
			shareType=shareChannels[findChannelIndex(key)][3];
			
			
			// The scene is saved before the switch to 85. Example layout on a 480x320 screen:
			// dialogX = (480-350)/2 = 65, dialogY = (320-160)/2+5 = 85, iconX = 480/24+40 = 60.
			savedState=SceneManager.getScene();
			SceneManager.setScene(85);
			dialogWidth=350;
			dialogHeight=160;
			dialogX=((ScriptUtil.getScreenWidth()-dialogWidth)/2);
			dialogY=((ScriptUtil.getScreenHeight()-dialogHeight)/2)+5;
			iconX=(ScriptUtil.getScreenWidth()/24)+40;
			lineHeight=valneRen.game.TipDialog.getFrameWidth(8);
			// The old input label and group are removed before rebuilding, so reopening the dialog
			// does not duplicate the three items.
			ScriptSystem.removeLabel(SHARE_INPUT);
			
			
			String[] labels={SHARE_INPUT,"",""};
			String[] labelTexts={"","",""};
			short[] menuIds={-1,-1,-1}; // no pictures: each button drawn as its text (the array was empty)
								
			ItemGroups.removeGroup(SHARE_CMD,true);
			ItemGroups.addGroup(SHARE_CMD);
				
			// Item 0 is the input area, filling the dialog minus the bottom button row; items 1
			// and 2 are buttons at the bottom-left and bottom-right, the right one placed iconX+10
			// in from the right edge.
			CommandBuffer.addCommand(labels[0],dialogWidth-10,dialogHeight-10-lineHeight-12);
			ItemGroups.addPositionedItem(SHARE_CMD,labels[0],dialogX+5,dialogY+5+10);
			CommandBuffer.addCommandWithText(labels[1],8,	menuIds[1],menuIds[1],labelTexts[1],iconX);
			ItemGroups.addPositionedItem(SHARE_CMD,labels[1],dialogX+10,dialogY+dialogHeight-lineHeight);
			
			CommandBuffer.addCommandWithText(labels[2],8,	menuIds[2],menuIds[2],labelTexts[2],iconX);
			ItemGroups.addPositionedItem(SHARE_CMD,labels[2],dialogX+dialogWidth-iconX-10,dialogY+dialogHeight-lineHeight);
			
		}
	}
	
	public static void drawShareDialog()
	{	
		if(enabled)
			{
			
			int[] textSize;
			
			valneRen.game.TipDialog.drawPanel(4,dialogX-5,dialogY-25, dialogWidth+10,dialogHeight+30);
			//放背景图
			valneRen.game.TipDialog.drawPanel(10,dialogX+5+5,dialogY+5+10,dialogWidth-10-10, dialogHeight-10-lineHeight-12);
			//放输入框
			ScriptGraphics.setColor(0xffffff);
			// Text longer than 82 characters is cut to 82 plus "..."; the returned textSize holds
			// the end position where the cursor is drawn.
			textSize=ScriptGraphics.drawWrappedText(shareText.length()>82?shareText.substring(0,82)+"...":shareText,dialogX+10+5,dialogY+25,(dialogX+10+5),dialogY,
			dialogWidth-20-10,dialogHeight-10-lineHeight,0);
			
			//放内容
			
			//光标
			blinkTick+=1;
			// The cursor shows for 20 of every 40 ticks, and blinkTick is reset after 300 only
			// inside this visible branch.
			if(ItemGroups.getSelectedIndex(SHARE_CMD)>=0&&ItemGroups.getSelectedIndex(SHARE_CMD)<3&&blinkTick%40<20){
				if(blinkTick>300)
				{
					blinkTick=0;
				}
				ScriptGraphics.drawText("|",textSize[0],textSize[1]-ScriptGraphics.getLineHeight(),0);
			}
			
			ItemGroups.drawSelectedGroup(SHARE_CMD,true);
			ScriptResourceApi.drawImage(3786,(dialogX+(dialogWidth-ScriptResourceApi.getImageWidth(3786,0))/2),dialogY-13+2,0);
		}
	}
	
	public static void showNumber(String key)
	{
		ScriptUtil.print(""+(int)DataStore.readByte(key));
	}
	private static int findChannelIndex(String key)
	{
		// The last row whose key equals the argument wins; with no match the result is 0.
		int index=0;
		for(int i=0;i<shareChannels.length;i++)
		{
			if(shareChannels[i][0].equals(key))
			{
				index=i;
			}
			
		}
		return index;
	}
	/**
	*通知服务器
	*/
	
	public static void requestShare()
	{
		
		
		short cmdId = 25202;
		// The payload is a UTF string followed by shareType parsed as an int and narrowed to one
		// byte; the stream is closed after its bytes are taken and before the packet is queued.
		DataStore.openOutput("reqShare"); 
		DataStore.writeUTF("reqShare","");
		DataStore.writeByte("reqShare",((byte)ScriptUtil.parseIntSafe(shareType)));
		byte[] data = DataStore.getOutputBytes("reqShare");
		DataStore.closeOutput("reqShare");
		PacketBuffer.addPacket(cmdId,data);
	}

	/**战报分享的扩展内容（战斗结果、第一类、第五类、其他）。*/
	public static String resultShareKey="";
	public static String firstTypeShareKey="";
	public static String fifthTypeShareKey="";
	public static String defaultShareKey="";

	/** Share keys of the task rewards that AchieveTask marks (tasks 31001, 31003, 31004); like the keys of shareChannels, their text is not in this build. */
	public static final String TAG_TASK_31001 = "";
	public static final String TAG_TASK_31003 = "";
	public static final String TAG_TASK_31004 = "";
}
