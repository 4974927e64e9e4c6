/*
 * Drives three screens from shared static state: a saved-account login panel, a scrollable SMS
 * registration notice, and a charge dialog with an amount field, a captcha field and a downloaded
 * captcha image. The state field decides whether update() draws, and handleLogin() reads input
 * for, the login or the register panel, and the register panel switches back to login once its
 * handler returns 0. open() has to run first, because it loads the saved account and builds the
 * login item group that the handlers and the draw code read by name. For the charge dialog,
 * showChargeDialog() builds the layout and queues a captcha URL. Each call of handleChargeInput()
 * then calls updateCodeImage(), which starts that download and loads the image once its bytes are
 * ready, and drawChargeDialog() shows a loading sprite until then.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.UserSession;
import valneRen.game.BattleScreen;
import valneRen.game.LoginScreen;
import valneRen.game.Recharge;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;

public class PpAccountDialog {
	static int loginRowHeight;
	static int accountBtnWidth_;
	static int accountBtnHeight;
	static int passBtnWidth;
	static int passBtnHeight;
	/**
	 * Vertical gap between login rows, set in layoutLoginPanel as one ninth of the panel height
	 * left over after the rows and a 30-pixel margin.
	 */
	static int rowGap;
	static final String accountKey = "account";
	static final String passwordKey = "passWord";
	/**
	 * Focused login item, read back from the item group on each handleLoginInput call: 0 and 1 are
	 * the text rows, 2 is the remember toggle and 3 to 7 are the icon and tab buttons.
	 */
	static int selectedIndex;
	static final String ppIdImage = "ppID.png";
	static final String ppPwImage = "ppPW.png";
	static int registX;
	static int registY;
	static int registWidth;
	static int registHeight;
	static final String registInfoPanelName = "registInfoPanel";
	static final String registCmdListName = "registCmdList";
	/**
	 * 0 while the notice text panel takes the keys, 1 while the button row has focus;
	 * drawRegisterPanel highlights the buttons only in step 1.
	 */
	static int registStep;
	static final String registTipText = "尊敬的玩家您好，注册账号需要发送一条短信，获取随机密码。此短信只收取0.1元信息费，无任何附加费用。点击确定发送短信，发送后请查看手机收件箱。您会收到一下信息：您的示例社区ID：XXXXXX，密码：XXXX，凭此社区ID和密码可登陆游戏和GAME.EXAMPLE所有网站。客服电话：010-00000000。";
	/**
	 * Set by showRegisterPanel so that only the first drawRegisterPanel call after it dims the
	 * whole screen.
	 */
	static boolean registInitialized;
	/**
	 * Same focus rule as registStep, for the charge dialog: 0 means the info panel scrolls and 1
	 * means the items take the keys.
	 */
	static int chargeStep;
	static final String chargeInfoPanelName = "chargeInfo";
	static int chargePanelWidth;
	static int chargePanelHeight;
	static int chargeContentHeight;
	static int channelId;
	static String channelName;
	static String channelImage;
	static final String ppInputName = "ppInput";
	static final String codeInputName = "codeInput";
	/**
	 * Set from the moment updateCodeImage starts a download until the bytes arrive or
	 * cancelCodeRequest runs; while it is set, requestCodeImage builds no new URL.
	 */
	static boolean codeRequesting;
	static final String ppHttpName = "ppHttp";
	/**
	 * Pending captcha address; requestCodeImage writes it and updateCodeImage sets it back to null
	 * when it starts the download, so each request is fetched once.
	 */
	static String codeUrl;
	/**
	 * Request time in seconds; it goes into the captcha URL and is also returned by getOrderId,
	 * which keeps the order ID matched to the captcha shown.
	 */
	static long orderTime;
	/**
	 * Selects which panel update() draws and handleLogin() drives; only STATE_LOGIN and
	 * STATE_REGISTER are tested.
	 */
	static int state;
	static final int STATE_LOGIN = 0;
	static final int STATE_REGISTER = 1;
	static final short msgIdLoginPanel = 1629;
	static final short msgIdAccountBtn = 1740;
	static final short msgIdPassBtn = 1745;
	static final short msgIdFirstRow = 1751;
	static final short msgIdSecondRow = 1743;
	static final short msgIdCodeRow = 1755;
	static final short msgIdRefreshBtn = 1760;
	static final short msgIdSureBtn = 1762;
	static final short msgIdPpInput = 1687;
	static final short msgIdCodeInput = 1689;
	static final short msgIdRegBtn = 1691;
	static final short msgIdPpBtn = 1688;
	static final short msgIdCodeBtn = 1690;
	static final short msgIdRegisterBtn = 1692;
	static int inputX;
	static int inputY;
	static int tipY;
	/**
	 * Font and screen metrics are read once, when the class loads.
	 */
	static final int fontHeight = ScriptGraphics.getLineHeight();
	static final int screenWidth = ScriptUtil.getScreenWidth();
	static final int screenHeight = ScriptUtil.getScreenHeight();
	/**
	 * Filled in the static block; layoutLoginPanel reads only the first two entries.
	 */
	static final short[] menuBtnIds;
	static final short[] registerBtnIds;
	static final String[] registerBtnTexts;
	private static final int gapSmall = TipDialog.getFrameWidth(1);
	private static final int gapLarge = TipDialog.getFrameWidth(2);
	static String accountText = "";
	static String passwordText = "";
	static boolean rememberPassword = true;
	static String menuName = "mainMenu";
	/**
	 * Command names for the login group in the order layoutLoginPanel places them: two text rows,
	 * the remember toggle, two icon buttons, then three tabs.
	 */
	static String[] itemNames = new String[] { "i1", "i2", "b0", "b1", "b2", "b3", "b4", "b5" };
	static String ppInputText = "";
	static String codeInputText = "";
	static int refreshBtnHeight;
	static int buttonWidth;
	static String codeImageName;

	public static void show() {
		open();
	}

	/**
	 * Fits the charge dialog inside the TipDialog frame: a scrolling channel info area on top, the
	 * amount and code rows with a refresh button below it, and Pay and Return buttons along the
	 * bottom. It ends by clearing both inputs and queueing a captcha.
	 */
	public static void showChargeDialog(int channelId, String channelName,
			String channelImage) {
		PpAccountDialog.channelId = channelId;
		PpAccountDialog.channelName = channelName;
		PpAccountDialog.channelImage = channelImage;
		chargePanelWidth = TipDialog.getPanelWidth() - 10;
		chargePanelHeight = TipDialog.getBottomY() - 15 - refreshBtnHeight;
		int textHeight = TipDialog.getTextHeight(PpAccountDialog.channelImage,
				chargePanelWidth - 15);
		// The info area holds a 48-pixel header for the channel icon and name, the wrapped
		// description text and a 5-pixel pad.
		chargeContentHeight = 48 + textHeight + 5;
		int dialogHeight = chargePanelHeight - chargeContentHeight;
		// The input block keeps at least 85 pixels; with long text the info area shrinks and
		// scrolls instead. Example: panel 250 and text 150 give 203 for the info area, which would
		// leave 47, so the block becomes 85 and the info area 165.
		if (dialogHeight < 85) {
			dialogHeight = 85;
			chargeContentHeight = chargePanelHeight - 85;
		}
		PanelManager.removePanel("chargeInfo");
		PanelManager.addPanel("chargeInfo", new short[] {
				(short) (TipDialog.getPanelX() + 10),
				(short) (TipDialog.getCloseButtonY() + 10),
				(short) (chargePanelWidth - 15), (short) chargeContentHeight });
		// The scroll range is the full text height plus 58, which is larger than the visible
		// height whenever the clamp above shrank the area.
		PanelManager.setRange("chargeInfo", chargePanelWidth - 15,
				textHeight + 48 + 10);
		String[] items = new String[] { "ppInput", "codeInput", "code_refresh",
				"chargeInfo_sure", "chargeInfo_return" };
		int labelWidth = ScriptGraphics.getTextWidth("验证码：");
		int inputWidth = chargePanelWidth - 25 - labelWidth;
		// Height left in the input block after three 25-pixel rows and a 10-pixel margin, split
		// into four equal gaps; at the 85-pixel minimum each gap is 0.
		int dialogGap = dialogHeight - 75 - 10;
		int yGap = dialogGap / 4;
		int frameWidth = TipDialog.getFrameWidth(11);
		// The old group is removed before the commands are re-added, so repeated calls rebuild the
		// items and do not stack them.
		ItemGroups.removeGroup("chargeInfo", true);
		CommandBuffer.addCommandWithText(items[0], 24, -1, -1, "", inputWidth);
		CommandBuffer.addCommandWithText(items[1], 24, -1, -1, "", inputWidth);
		CommandBuffer.addCommandWithText(items[2], 8, 2574, 2574, "刷新",
				buttonWidth);
		CommandBuffer.addCommandWithText(items[3], 8, 3076, 3076, "支付",
				buttonWidth);
		CommandBuffer.addCommandWithText(items[4], 8, 2547, 2547, "返回",
				buttonWidth);
		
		// Positions are set only when addGroup returns 0.
		if (ItemGroups.addGroup("chargeInfo") == 0) {
			int x = TipDialog.getPanelX() + 5 + 5;
			int y = TipDialog.getCloseButtonY() + 5 + chargeContentHeight + 5
					+ yGap;
			// (25 - frameWidth) / 2 centres each input frame inside its 25-pixel row.
			ItemGroups.addPositionedItem("chargeInfo", items[0], x + labelWidth, y
					+ (25 - frameWidth) / 2);
			ItemGroups.addPositionedItem("chargeInfo", items[1], x + labelWidth, y
					+ yGap + 25 + (25 - frameWidth) / 2);
			ItemGroups.addPositionedItem("chargeInfo", items[2], x + labelWidth
					+ inputWidth - buttonWidth, y + (yGap + 25) * 2
					+ (25 - frameWidth) / 2);
			// Pay and Return are anchored to the bottom of the TipDialog panel, independent of the
			// text height.
			y = TipDialog.getPanelHeight() + TipDialog.getPanelY() - 10
					- refreshBtnHeight * 2;
			ItemGroups.addPositionedItem("chargeInfo", items[3], TipDialog.getPanelX() + 5,
					y + 5 + refreshBtnHeight);
			ItemGroups.addPositionedItem("chargeInfo", items[4],
					TipDialog.getPanelX() + TipDialog.getPanelWidth() - 5
							- buttonWidth, y + 5 + refreshBtnHeight);
		}
		// Both inputs start empty and the buttons get focus, so the first key press moves through
		// the items.
		ppInputText = "";
		codeInputText = "";
		chargeStep = 1;
		requestCodeImage();
	}

	public static void setAccount(String accountId) {
		accountText = accountId;
	}
	/**
	 * In the login state this returns handleLoginInput's result. In the register state it always
	 * returns -1 and switches back to login once the register handler reports 0.
	 */
	public static int handleLogin(){
		if (state == STATE_LOGIN) {
			return handleLoginInput();
		} else if (state == STATE_REGISTER) {
			if(PpAccountDialog.handleRegisterInput()==0){
				state = STATE_LOGIN;
			}
			
		}
		return -1;
	}
	public static void setPassword(String passwd) {
		passwordText = passwd;
	}

	public static void update() {
		if (state == STATE_LOGIN) {
			drawLoginPanel();
		} else if (state == STATE_REGISTER) {
			drawRegisterPanel();
		}
	}

	public static void open() {
		state = STATE_LOGIN;
		// The saved account must be loaded before the layout is built, because handleLoginInput
		// pushes accountText and passwordText to LoginScreen.
		loadSavedAccount();
		layoutLoginPanel();
	}

	static void loadSavedAccount() {
		UserSession.loadAccount();
		accountText = UserSession.getUserId();
		passwordText = UserSession.getPassword();
	}

	static void layoutLoginPanel() {
		selectedIndex = 0;
		ScriptGraphics.loadPng(ppIdImage);
		ScriptGraphics.loadPng(ppPwImage);
		// Each text row is one line of text plus 6 pixels tall.
		inputY = ScriptGraphics.getLineHeight() + 6;
		accountBtnWidth_ = ScriptResourceApi.getImageWidth(msgIdAccountBtn, 0);
		accountBtnHeight = ScriptResourceApi.getImageHeight(msgIdAccountBtn, 0);
		passBtnWidth = ScriptResourceApi.getImageWidth(msgIdPassBtn, 0);
		passBtnHeight = ScriptResourceApi.getImageHeight(msgIdPassBtn, 0);
		int totalHeight = inputY + inputY + accountBtnHeight + gapSmall + gapSmall + gapLarge;
		// Example: a 300-pixel panel with totalHeight 120 gives (300 - 120 - 30) / 9 = 16 pixels
		// per gap.
		rowGap = (LoginScreen.panelHeight - totalHeight - 30) / 9;
		// Row width is the panel width minus margins, the ID label image and a 4-pixel gap after
		// it.
		inputX = LoginScreen.panelWidth - 30 - (ScriptGraphics.getImageWidth(ppIdImage) + 4);
		int x = LoginScreen.originX + 15;
		int y = LoginScreen.originY + rowGap + 15;
		// Removing and re-adding the group means reopening the panel never duplicates items.
		ItemGroups.removeGroup(menuName, true);
		ItemGroups.addGroup(menuName);

		CommandBuffer.addCommand(itemNames[0], inputX, inputY);
		ItemGroups.addPositionedItem(menuName, itemNames[0], x, y);
		
		y += inputY + rowGap;
		CommandBuffer.addCommand(itemNames[1], inputX, inputY);
		ItemGroups.addPositionedItem(menuName, itemNames[1], x, y);
		y += inputY + rowGap;
		
		CommandBuffer.addCommand(itemNames[2], accountBtnWidth_ + 30, passBtnHeight);
		ItemGroups.addPositionedItem(menuName, itemNames[2],
				x + (LoginScreen.panelWidth - 30 - (accountBtnWidth_ * 2)) / 2, y);
		y += accountBtnHeight + rowGap;
		
		// Icon buttons are as wide as image 1760 plus 10 pixels.
		int iconBtnWidth = ScriptResourceApi.getImageWidth(1760, 0) + 10;
		int n = 3;
		for (int i = 0; i < 2; i++) {
			CommandBuffer.addCommandWithText(itemNames[n], 1, menuBtnIds[i],
					menuBtnIds[i], null, iconBtnWidth);
			ItemGroups.addPositionedItem(menuName, itemNames[n],
					((LoginScreen.panelWidth - 30 - iconBtnWidth) / 2) + x, y);
			y += gapSmall + rowGap;
			n += 1;
		}
		
		y += rowGap + 7;
		// The three tabs share the panel width minus 27 pixels; a 267-pixel panel gives 80 pixels
		// per tab.
		int tabWidth = (LoginScreen.panelWidth - 27) / 3;
		for(int j=0;j<3;j++){
			CommandBuffer.addCommandWithText(itemNames[n], 2, registerBtnIds[j],
					registerBtnIds[j], registerBtnTexts[j], tabWidth);
			ItemGroups.addPositionedItem(menuName, itemNames[n], tabWidth*j+x, y);
			n++;
		}
	}

	/**
	 * Pulls any text just entered in the system labels, hands account, password and remember flag
	 * to LoginScreen, and then moves the selection. It returns selectedIndex when the key string
	 * ends in "2" and -1 otherwise.
	 */
	public static int handleLoginInput() {
		String accountId = ScriptSystem.getLabel(accountKey);
		// An empty label means nothing new was typed, so the stored value is kept.
		if (!accountId.equals("")) {
			accountText = accountId;
		}
		String password = ScriptSystem.getLabel(passwordKey);
		if (!password.equals("")) {
			passwordText = password;
		}
		LoginScreen.setUsername(accountText);
		LoginScreen.setAccountToken(passwordText);
		LoginScreen.setRememberPassword(rememberPassword);
		String keyString = ItemGroups.moveSelection(menuName, 3);
		selectedIndex = ItemGroups.getSelectedIndex(menuName);
		// moveSelection may return null here, so that is checked before endsWith.
		if (keyString != null && keyString.endsWith("2")) {
			if (selectedIndex == 0) {
				ScriptSystem.createLabel(accountKey, "账号", accountText, 0, 3, 16,
						3, false);
			} else if (selectedIndex == 1) {
				// The password label is opened with its last flag true, unlike the account label.
				ScriptSystem.createLabel(passwordKey, "密码", passwordText, 0, 6, 12,
						3, true);
			} else if (selectedIndex == 2) {
				rememberPassword = !rememberPassword;
			} else if (selectedIndex == 3) {
			} else if (selectedIndex == 4) {
				// Index 4 switches to scene 2 and starts the start screen.
				SceneManager.setScene(2);
				StartScreen.start();
			} else if (selectedIndex == 5) {
				showRegisterPanel();
			} else if (selectedIndex == 6) {
			} else if (selectedIndex == 7) {
			}
			return selectedIndex;
		} else {
			return -1;
		}
	}

	public static void drawLoginPanel() {
		LoginScreen.renderWindow(msgIdLoginPanel);
		ItemGroups.drawGroup(menuName, true, false);
		int i = 0;
		int n = 0;
		for(i=0;i<3;i++) {
			int accountX = ItemGroups.getItemX(menuName,itemNames[i]);
			int accountY = ItemGroups.getItemY(menuName,itemNames[i]);
			// The row width comes from CommandBuffer.getValue and the row height from getWidth;
			// both feed the text centring and the highlight box.
			int accountW = CommandBuffer.getValue(itemNames[i]);
			int accountH = CommandBuffer.getWidth(itemNames[i]);
			if(i==0||i==1){
				String img;
				if(i==0){
					img = ppIdImage;
				}else{
					img = ppPwImage;
				}
				int imgW = ScriptGraphics.getImageWidth(img);
				int imgH = ScriptGraphics.getImageHeight(img);
				ScriptGraphics.drawImage(img,accountX, accountY+(accountH-imgH)/2,0,0);
				// A non-empty password always shows as six asterisks, whatever its length.
				TipDialog.drawCenteredText(accountX + imgW+4, accountY, accountW, accountH,
						(i==0)?accountText:(passwordText.length()==0?"":"******"),
						selectedIndex == i);
				n++;
			}else if(i==2){
				TipDialog.drawTipIcon(accountX, accountH - ScriptResourceApi.getImageHeight(1656, 0) + accountY,
						rememberPassword );
				ScriptResourceApi.drawImage(1740, accountX + accountW - accountBtnWidth_ ,
						accountY, 0);
				// The focused toggle row gets a frame 6 pixels larger on each side: x and y move
				// back by 6 and width and height grow by 12.
				if (selectedIndex == i) {
					accountY -= 6;
					accountW += 12;
					accountH += 12;
					TipDialog.drawPanel(3, accountX - 6, accountY, accountW, accountH);
				}
			}
		}
	}

	/**
	 * Opens a fixed 240 by 240 notice centred on screen, with the scrolling text panel inset 5
	 * pixels and a row of two buttons under it.
	 */
	public static void showRegisterPanel() {
		state = STATE_REGISTER;
		registWidth = 240;
		registHeight = 240;
		registX = (screenWidth - registWidth) / 2;
		registY = (screenHeight - registHeight) / 2;
		int btnHeight = TipDialog.getFrameWidth(8);
		PanelManager.removePanel("registInfoPanel");
		PanelManager.addPanelAt("registInfoPanel", registX + 5, registY + 5,
				registWidth - 10, registHeight - 10 - btnHeight);
		int textHeight = TipDialog.getTextHeight(registTipText,
				(registWidth - 13));
		PanelManager.setRange("registInfoPanel", (registWidth - 13),
				(textHeight + 10));
		ItemGroups.removeGroup("registCmdList", true);
		ItemGroups.addGroup("registCmdList");
		CommandBuffer.addCommandWithText("ppRegistSure", 8, 2570, 2570, "确定",
				55);
		CommandBuffer.addCommandWithText("ppRegistReturn", 8, 2547, 2547, "返回",
				55);
		int y = registY + registHeight - 5 - btnHeight;
		ItemGroups.addPositionedItem("registCmdList", "ppRegistSure", registX + 5, y
				);
		ItemGroups.addPositionedItem("registCmdList", "ppRegistReturn", registX
				+ registWidth - 5 - 55, y);
		// Focus starts on the Return button.
		ItemGroups.setSelectedIndex("registCmdList", 1);
		registStep = 1;
		registInitialized = true;
	}

	/**
	 * Two system states select confirm or return directly; otherwise focus moves between the text
	 * panel and the buttons. It returns 0 on confirm or return and -1 otherwise.
	 */
	public static int handleRegisterInput() {
		int selected = -1;
		if (ScriptSystem.hasState(131072)) {
			ScriptSystem.resetCounters();
			selected = 0;
		} else if (ScriptSystem.hasState(262144)) {
			ScriptSystem.resetCounters();
			selected = 1;
		} else if (registStep == 0) {
			// In step 0 the panel scrolls, and a result of 2 gives focus back to the buttons.
			if (PanelManager.handlePanelInput("registInfoPanel", 3) == 2) {
				registStep = 1;
				ScriptSystem.resetCounters();
			}
			String keyString = ItemGroups.moveSelection("registCmdList", 2);
			if (keyString.endsWith("2")) {
				selected = ItemGroups.getSelectedIndex("registCmdList");
			}
		} else {
			PanelManager.handlePanelInput("registInfoPanel", 2);
			short[] rect = PanelManager.getPanelRect("registInfoPanel");
			int index = ItemGroups.getSelectedIndex("registCmdList");
			// From the first button, state 1 moves focus into the text panel, but only when
			// rect[7] exceeds rect[3]; handleChargeInput compares the same pair to tell whether
			// the content fits.
			if (index == 0 && ScriptSystem.hasState(1) && rect[7] > rect[3]) {
				registStep = 0;
			} else {
				String keyString = ItemGroups
						.moveSelection("registCmdList", 3);
				if (keyString.endsWith("2")) {
					selected = ItemGroups.getSelectedIndex("registCmdList");
				}
			}
		}

		if (selected == 0) {
			// Confirm starts the SMS step through startDownload. Both buttons return 0, which
			// sends handleLogin back to the login state.
			ScriptUtil.startDownload("GA", "10000000000", 1);
			return 0;
		} else if (selected == 1) {
			return 0;
		}
		return -1;
	}

	public static void drawRegisterPanel() {
		if (registInitialized) {
			registInitialized = false;
			ScriptGraphics.setColorAlphaClip(0x1A2A02, 80, 0, 0,
					ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		}
		TipDialog.drawPanel(4, registX, registY, registWidth, registHeight);
		short[] rect = PanelManager.getPanelRect("registInfoPanel");
		TipDialog.drawPanel(5, rect[0], rect[1], rect[2], rect[3]);
		ItemGroups.drawGroup("registCmdList", registStep == 1, registStep == 1);
		ScriptGraphics.setColor(0x7EF8C3);
		// Text is drawn shifted up by the scroll offset in rect[5] and clipped to the panel rect.
		ScriptGraphics.getWrappedTextHeight(registTipText, rect[0] + 3, rect[1] + 3
				- rect[5], rect[0] + 3, rect[1] + 3, rect[2] - 13, rect[3] - 6);
		PanelManager.showPanel("registInfoPanel", rect[0] + rect[2] - 9,
				rect[1] + 3, rect[3] - 6);
	}

	/**
	 * parseIntSafe is used because ppInputText may hold any string the player typed.
	 */
	public static int getExchangeAmount() {
		return ScriptUtil.parseIntSafe(ppInputText);
	}

	public static String getOrderId() {
		return "" + orderTime;
	}

	public static String getVerifyCode() {
		return codeInputText;
	}

	/**
	 * Called each frame while the charge dialog is open. It returns 2 when Pay passes validation,
	 * 0 on Return and -1 otherwise.
	 */
	public static int handleChargeInput() {
		// This runs before anything else so a pending captcha download starts, or a finished one
		// is loaded, on every call.
		updateCodeImage();
		String inputValue = ScriptSystem.getLabel(ppInputName);
		if (!inputValue.equals("")) {
			ppInputText = inputValue;
		}
		inputValue = ScriptSystem.getLabel(codeInputName);
		if (!inputValue.equals("")) {
			codeInputText = inputValue;
		}
		int keystate = PanelManager.handlePanelInput("chargeInfo",
				(chargeStep == 0) ? 3 : 2);
		// Focus returns to the items when the panel reports 2 or when the visible height already
		// covers the range, so text that fits never holds focus.
		if (keystate == 2
				|| (PanelManager.getPanelRect("chargeInfo")[3] >= PanelManager
						.getPanelRect("chargeInfo")[7])) {
			chargeStep = 1;
			if(keystate == 2){
				ScriptSystem.resetCounters();
			}
		}
		String keyString;
		// Shortcut states jump straight to Pay or Return.
		if(ScriptSystem.hasState(131072)){
			chargeStep = 1;
			TipDialog.startPressDelay();
			ItemGroups.selectItem("chargeInfo", "chargeInfo_sure");
			ScriptSystem.resetCounters();
		}else if(ScriptSystem.hasState(262144)){
			chargeStep = 1;
			TipDialog.startPressDelay();
			ItemGroups.selectItem("chargeInfo", "chargeInfo_return");
			ScriptSystem.resetCounters();
		}
		if (chargeStep == 1) {
			if (ItemGroups.getSelectedIndex("chargeInfo") == 0) {
				// From the amount field, state 1 hands focus up to the info panel for scrolling.
				if (ScriptSystem.hasState(1)) {
					chargeStep = 0;
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.hasFlag(1)) {
					ScriptSystem.resetCounters();
				}
			}
		}
		keyString = ItemGroups.moveSelection("chargeInfo", (chargeStep == 1) ? 3 : 2);
		if (keyString.endsWith("2")) {
			byte index = ItemGroups.getSelectedIndex("chargeInfo");
			if (index == 0) {
				ScriptSystem.createLabel(ppInputName, "请输入要兑换的泡豆数目",
						ppInputText, 0, 0, 5, 1, false);
			} else if (index == 1) {
				ScriptSystem.createLabel(codeInputName, "请输入验证码",
						codeInputText, 0, 0, 50, 0, false);
			} else if (index == 2) {
				requestCodeImage();
			} else if (index == 3) {
				// Checks run in order: amount empty, amount not numeric, code empty. Only when all
				// three pass does it return 2.
				if (ppInputText.equals("")){
					TipDialog.showTip("请输入要兑换的泡豆数！");
				}else if(!ScriptUtil.isNumeric(ppInputText)){
					TipDialog.showTip("请输入正确的泡豆数！!");
				}else if (codeInputText.equals("")){
					TipDialog.showTip("请输入验证码！");
				}else{
					return 2;
				}
				
			} else if (index == 4) {
				// Return clears the labels and drops any in-flight captcha download, so the next
				// dialog starts a fresh request.
				ScriptSystem.clearLabels();
				cancelCodeRequest();
				return 0;
			}
		} else if (keyString.equals("1")) {
			// A key string of "1" puts focus back on the items.
			chargeStep = 1;
		}
		return -1;
	}

	public static void drawChargeDialog() {
		int x = TipDialog.getPanelX();
		int y = TipDialog.getCloseButtonY();
		BattleScreen.showNoticeById((short) 3075);
		TipDialog.drawPanel(5, x + 5, y + 5, chargePanelWidth,
				chargePanelHeight);
		ItemGroups.drawGroup("chargeInfo", chargeStep == 1, true);
		x += 10;
		y += 5;
		PanelManager.showPanel("chargeInfo", x + chargePanelWidth - 5 - 10,
				y + 2, chargeContentHeight - 7);
		// The clip is saved here and restored after the scrolling text, so later drawing is not
		// clipped.
		int[] clip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(x, y + 5, chargePanelWidth - 10, chargeContentHeight - 5);
		// rect[5] is the scroll offset; subtracting it scrolls the icon, name and description
		// together.
		short panelY = PanelManager.getPanelRect("chargeInfo")[5];
		int[] iconSize = Recharge.drawChannelImage(channelId, x, y - panelY + 5);
		int iconWidth = iconSize[0];
		int iconHeight = iconSize[1];
		TipDialog.drawTextAt(channelName, x + 5 + iconWidth, y + iconHeight
				+ 5 - fontHeight - panelY, 0, 0x7EF8C3);
		ScriptGraphics.setColor(0x32C859);
		ScriptGraphics.getWrappedTextHeight(channelImage, x,
				y + iconHeight + 5 - panelY, x, y + 5, (chargePanelWidth - 10),
				(chargeContentHeight - 5));
		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		TipDialog.drawCenteredText(x + 0, y + chargeContentHeight + 0, 10,
				chargePanelWidth - 10, "", false);
		// The amount command's value serves as the maximum width for both truncated input texts.
		int inputValue = CommandBuffer.getValue("ppInput");
		// This gives the same gap as showChargeDialog, since chargePanelHeight minus
		// chargeContentHeight equals that method's dialogHeight, so the labels line up with the
		// input frames.
		int dialogGapY = chargePanelHeight - 75 - chargeContentHeight - 10;
		int yGap = dialogGapY / 4;
		int subY = chargeContentHeight + yGap + 5;
		int ppX = ItemGroups.getItemX("chargeInfo", "ppInput");
		TipDialog.drawTextAt("泡豆：", x + 10, y + subY + (25 - fontHeight) / 2, 0,
				0xCCCCCC);
		TipDialog.drawTruncatedText(ppInputText, ppX + 5, y + subY + (25 - fontHeight) / 2,
				inputValue, 0xFF0000);
		subY = subY + 25 + yGap;

		int codeX = ItemGroups.getItemX("chargeInfo", "codeInput");
		TipDialog.drawTextAt("验证码：", x + 10, y + subY + (25 - fontHeight) / 2, 0,
				0xCCCCCC);
		TipDialog.drawTruncatedText(codeInputText, codeX + 5, y + subY + (25 - fontHeight)
				/ 2, inputValue, 0xFF0000);

		// subY is reused as the refresh button's y, and the captcha image is centred on that row.
		subY = ItemGroups.getItemY("chargeInfo", "code_refresh");
		// While the captcha image is not there yet, a loading animation is shown instead
		if (!ScriptGraphics.drawImage(codeImageName, codeX + 5, subY + (refreshBtnHeight -
				ScriptGraphics.getImageHeight(codeImageName)) / 2, 0, 0)) {
			// When loadSprite returns anything other than 1, the sprite is placed beside the code
			// field and restarted.
			if (ScriptResourceApi.loadSprite("chargeGlass", 3030, codeX, panelY, false) != 1) {
				ScriptResourceApi.setSpritePosition("chargeGlass", 0, 0xFFFFFFFF);
				ScriptResourceApi.setSpriteSize("chargeGlass", codeX + 5 + 30,
						subY + refreshBtnHeight / 2);
				ScriptResourceApi.resetSprite("chargeGlass");
				ScriptResourceApi.alignSprite("chargeGlass", 0);
			}
		}
	}

	/**
	 * Disposing the old image first makes drawChargeDialog show the loading sprite. A new URL and
	 * orderTime are made only when no download is running.
	 */
	static void requestCodeImage() {
		ScriptGraphics.disposeImage(codeImageName);
		if (!codeRequesting) {
			orderTime = SceneManager.getTimeMillis() / 1000;
			codeUrl = "http://res.game.example/openapi_client_code_" + orderTime
					+ UserSession.getUserId() + ".png";
		}
	}

	// Starts the pending captcha download and loads the image once it has arrived
	static void updateCodeImage() {
		byte[] data = null;
		// Starting the download clears codeUrl, so each queued request is fetched once.
		if (!codeRequesting && codeUrl != null) {
			codeRequesting = true;
			DataStore.saveFile(ppHttpName, codeUrl, null,
					GameConfig.getPasswordUrl());
			codeUrl = null;
		}
		// When the bytes are ready they replace the current image and clear codeRequesting, so the
		// next refresh can queue another request.
		if (DataStore.isMemoryFileReady(ppHttpName)) {
			data = DataStore.getMemoryFileBytes(ppHttpName);
			ScriptGraphics.disposeImage(codeImageName);
			ScriptGraphics.loadImageBytes(codeImageName, data);
			codeRequesting = false;
		}

	}

	/**
	 * Removes the memory file and clears the flag so a later requestCodeImage can build a new URL.
	 */
	static void cancelCodeRequest() {
		DataStore.removeMemoryFile(ppHttpName);
		codeRequesting = false;
	}
	static{
		menuBtnIds = new short[] { msgIdCodeRow, 1762, 1760 };
		registerBtnIds = new short[] { 1687, 1688, 1690 };
		registerBtnTexts = new String[] { "注册账号", "游戏设置", "游戏帮助" };
		// Static blocks run after the field initialisers above, so these values are in place
		// before any public method can run.
		refreshBtnHeight = TipDialog.getFrameWidth(8);
		buttonWidth = 60;
		codeImageName = "codeImage";
	}
}
