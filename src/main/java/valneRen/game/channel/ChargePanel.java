/*
 * Runs the card top-up screen for one recharge channel. initChannel lays out a scrollable channel
 * info box, two text fields and two buttons. drawPanel paints them each frame, and
 * checkChargeState handles input and reports which button was pressed. The serial and PIN typed
 * into system text labels are copied into static fields, checked by validateCharge, and sent by
 * requestCharge as a percent-encoded cardData parameter. startCharge stores an order and switches
 * scene, resumeCharge later sends it, and handleChargeResponse turns the backtick-separated reply
 * into a tip.
 */
package valneRen.game.channel;

import scriptAPI.HttpUtil;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;

import valneRen.SceneManager;
import valneRen.net.Account;
import valneRen.data.TextLoader;
import valneRen.game.BattleScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.Recharge;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;

public class ChargePanel {
	/**
	 * Index into the Recharge channel arrays (image, name, description) read by initChannel and
	 * drawPanel.
	 */
	public static short channelIndex;
	/**
	 * Height of the scrollable channel info box; initChannel derives it, and drawPanel places the
	 * input rows below it.
	 */
	public static int infoBoxHeight;
	public static int selectedField;
	/**
	 * Decides which part takes input: in state 0 the info box gets handler mode 3 and the item
	 * group mode 2; state 1 swaps the modes and draws the group as focused.
	 */
	public static byte chargeState;
	static int screenWidth;
	static int screenHeight;
	static int panelWidth;
	static int iconWidth;
	static int iconHeight;
	static int contentHeight;
	static int fontHeight;
	static int lineHeight;
	/**
	 * Set to 1 by startCharge, so resumeCharge knows that pendingOrder and pendingSecret hold a
	 * request to send.
	 */
	private static int hasPendingOrder;
	private static final int readyState = 1;
	private static String pendingOrder;
	private static String pendingSecret;
	/**
	 * Prefix of every id built by generateOrderId.
	 */
	private static final String gameId = "00481";
	public static String orderNo = "";
	public static String chargeAccount = "";
	public static String chargePin = "";
	private static String chargeUrl = "";
	static {
		// Layout values scale with the screen; on a 240-pixel-wide screen iconWidth is 5, so
		// buttonWidth is 50 and buttonHeight is 70.
		screenWidth = ScriptUtil.getScreenWidth();
		screenHeight = ScriptUtil.getScreenHeight();
		panelWidth = TipDialog.panelWidth - 10;
		iconWidth = 5 * screenWidth / 240;
		iconHeight = 5 * screenHeight / 320;
		fontHeight = TipDialog.getFrameWidth(8);
		lineHeight = ScriptGraphics.getLineHeight();
		buttonWidth = iconWidth * 2 + 40;
		buttonHeight = iconWidth * 2 + 60;
	}

	/**
	 * Declared after the static block with no initializer, so the values that block assigns stay
	 * in place.
	 */
	static int buttonWidth;
	static int buttonHeight;
	/**
	 * Code-to-message table searched by lookupErrorMessage: column 0 holds the code and column 1
	 * the text.
	 */
	private static final String[][] errorMessages = { { "2910", "" }, { "2911", "" },
			{ "2912", "" } };
	/**
	 * Indexed by handleChargeResponse: reply codes -1, -2 and -3 map to entries 0, 1 and 2, and
	 * code 1 maps to entry 3.
	 */
	private static String[] resultMessages = { "param error",
			"system login fail", "unknow error", "fail", "success" };
	/**
	 * Polls one frame of input. Returns 2 when the item at index 2 is activated, 0 when the item
	 * at index 3 is activated (after clearing the labels), and -1 otherwise.
	 */
	public static int checkChargeState() {
		int i = 2;
		String str = ScriptSystem.getLabel("chargeaccount");
		// Only a non-empty label that differs from the stored value replaces it, so emptying the
		// label does not clear chargeAccount.
		if (!str.equals("") && !str.equals(chargeAccount)) {
			chargeAccount = str;
		}
		str = ScriptSystem.getLabel("chargepass");
		if (!str.equals("") && !str.equals(chargePin)) {
			chargePin = str;
		}
		int inputResult = PanelManager.handlePanelInput("chargeInfo",
				chargeState == 0 ? 3 : 2);
		// Focus moves to the item group when the info box handler returns 2, or when entry 3 of
		// the panel rect is at least entry 7.
		if (inputResult == 2 || PanelManager.getPanelRect("chargeInfo")[3] >= PanelManager
				.getPanelRect("chargeInfo")[7]) {
			chargeState = 1;
			if (inputResult == 2) {
				ScriptSystem.resetCounters();
			}
		}
		// Each of these two system states forces group focus and selects a named item, starting
		// the tip press delay first.
		if (ScriptSystem.hasState(131072)) {
			chargeState = 1;
			TipDialog.startPressDelay();
			ItemGroups.selectItem("chargeInfo", "chargeInfo_charge");
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			chargeState = 1;
			TipDialog.startPressDelay();
			ItemGroups.selectItem("chargeInfo", "chargeInfo_game");
			ScriptSystem.resetCounters();
		}
		if (chargeState == 1) {
			// While the first item is selected, state 1 hands focus back to the info box; flag 1
			// alone only resets counters.
			if (ItemGroups.getSelectedIndex("chargeInfo") == 0) {
				if (ScriptSystem.hasState(1)) {
					chargeState = 0;
					ScriptSystem.resetCounters();
				} else if (ScriptSystem.hasFlag(1)) {
					ScriptSystem.resetCounters();
				}
			}
		}
		str = ItemGroups.moveSelection("chargeInfo",
				chargeState == 1 ? 3 : 2);
		// A selection result ending in 2 activates the current item: 0 and 1 open the serial and
		// PIN text labels, each preloaded with the current value.
		if (str.endsWith("2")) {
			byte b = ItemGroups.getSelectedIndex("chargeInfo");
			if (b == 0) {
				ScriptSystem.createLabel("chargeaccount", "Seri",
						chargeAccount, 0, 0, 50, 0, false);
			} else if (b == 1) {
				ScriptSystem.createLabel("chargepass", "M\u00e3 PIN",
						chargePin, 0, 0, 50, 0, false);
			} else if (b == 2) {
				return i;
			} else if (b == 3) {
				ScriptSystem.clearLabels();
				return 0;
			}
		} else if (str.equals("1")) {
			chargeState = 1;
		}
		return -1;
	}
	/**
	 * Joins the four parts with colons, so ("123", "456", "", "7") gives "123:456::7"; an empty
	 * part still keeps its separator.
	 */
	public static String buildCardData(String serial, String pin,
			String extra, String channelCode) {
		return serial + ":" + pin + ":" + extra
				+ ":" + channelCode;
	}
	/**
	 * Rebuilds the panel and item group for one channel and clears any previous serial, PIN and
	 * order, leaving focus on the item group.
	 */
	public static void initChannel(int originIndex) {
		channelIndex = (short) originIndex;
		panelWidth = TipDialog.panelWidth - 10;
		contentHeight = TipDialog.bottomY - 15 - fontHeight;
		String[] originIndexArr = new String[] { "", "",
				"", "" };
		int navInfo = ScriptGraphics.getTextWidth("M\u00e3 PIN :");
		int bodyWidth = panelWidth - 25 - navInfo;
		int imageHeight = ScriptGraphics
				.getImageHeight(Recharge.channelRes[channelIndex]);
		// A missing or zero-height channel image falls back to 48 pixels.
		if (imageHeight <= 0) {
			imageHeight = 48;
		}
		int qrHeight = TipDialog.getTextHeight(
				Recharge.channelDec[channelIndex], panelWidth - 15);
		int footerHeight = ScriptResourceApi.getImageHeight(imageHeight, 0);
		infoBoxHeight = footerHeight + qrHeight
				+ 5;
		int PenTxtHeight = contentHeight - infoBoxHeight;
		// If fewer than 60 pixels remain for the two 25-pixel input rows and their gaps, the rows
		// get 85; with contentHeight 200 and a 160-pixel box, the box shrinks to 115.
		if (PenTxtHeight < 50 + 10) {
			infoBoxHeight = contentHeight - 85;
			PenTxtHeight = 85;
		}
		PanelManager.removePanel("chargeInfo");
		PanelManager.addPanel("chargeInfo",
				new short[] { (short) (TipDialog.panelX + 10),
						(short) (TipDialog.closeButtonY + 10),
						(short) (panelWidth - 15), (short) infoBoxHeight });
		// The scroll range is the full content height, which is at least 5 pixels more than
		// infoBoxHeight in both branches above.
		PanelManager.setRange("chargeInfo", panelWidth - 15,
				footerHeight + qrHeight + 10);
		// Row gap: the space left after two 25-pixel rows and 10 pixels of margin, split three
		// ways; 85 gives 8. drawPanel recomputes the same value, because contentHeight minus
		// infoBoxHeight equals PenTxtHeight in both branches.
		int i2 = (PenTxtHeight - 50 - 10) / 3;
		int penationBorder = TipDialog.getFrameWidth(11);
		ItemGroups.removeGroup("chargeInfo", true);
		CommandBuffer.addCommandWithText(originIndexArr[0], 11, -1, -1, "",
				bodyWidth);
		CommandBuffer.addCommandWithText(originIndexArr[1], 11, -1, -1, "",
				bodyWidth);
		CommandBuffer.addCommandWithText(originIndexArr[2], 8,
				3076, 3076, "", buttonWidth);
		CommandBuffer.addCommandWithText(originIndexArr[3], 8,
				2547, 2547, "", buttonWidth);
		// Items are positioned only when addGroup returns 0. The two fields sit one row plus one
		// gap apart, and the two buttons share a bottom line, one at each edge.
		if (ItemGroups.addGroup("chargeInfo") == 0) {
			int i3 = TipDialog.panelX + 5 + 10;
			int i4 = TipDialog.closeButtonY
					+ 5 + infoBoxHeight + 5 + i2;
			ItemGroups.addPositionedItem("chargeInfo", originIndexArr[0], i3
					+ navInfo, i4 + (25 - penationBorder) / 2);
			ItemGroups.addPositionedItem("chargeInfo", originIndexArr[1], i3
					+ navInfo, i4 + (25 + i2) + (25 - penationBorder) / 2);
			int i5 = TipDialog.panelHeight
					+ TipDialog.panelY - 10 - fontHeight * 2;
			ItemGroups.addPositionedItem("chargeInfo", originIndexArr[2],
					TipDialog.panelX + 5, i5 + 5 + fontHeight);
			ItemGroups.addPositionedItem(
					"chargeInfo",
					originIndexArr[3],
					TipDialog.panelX + TipDialog.panelWidth - 5 - buttonWidth,
					i5 + 5 + fontHeight);
		}
		orderNo = "";
		chargeAccount = "";
		chargePin = "";
		selectedField = 0;
		chargeState = 1;
	}
	public static void setChargeUrl(String url) {
		chargeUrl = url;
	}
	/**
	 * Stores the order for resumeCharge and asks SceneManager to switch to the charge scene; no
	 * request is sent here.
	 */
	public static void startCharge(String cardInfo, String channelId) {
		pendingOrder = cardInfo;
		pendingSecret = channelId;
		hasPendingOrder = 1;
		SceneManager.setPendingAction(SceneManager.SCENE_CHARGE);
	}
	/**
	 * Builds gameId, underscore, millis, underscore, cardInfo and the ScriptMath value, cut to 35
	 * characters. The prefix and a 13-digit time take 20, leaving 15 for the rest.
	 */
	public static String generateOrderId(String cardInfo) {
		long currentTimeMillis = System.currentTimeMillis();
		String str = gameId + "_" + currentTimeMillis + "_";
		String str2 = (str + cardInfo) + ScriptMath.absolute(100);
		if (str2.length() >= 35) {
			str2 = str2.substring(0, 35);
		}
		return str2;
	}
	/**
	 * Relies on initChannel having set the layout fields and the channel index.
	 */
	public static void drawPanel() {
		BattleScreen.showNoticeById((short) 3075);
		TipDialog.drawPanel(5, TipDialog.panelX + 5,
				TipDialog.closeButtonY + 5, panelWidth, contentHeight);
		ItemGroups.drawGroup("chargeInfo", chargeState == 1, true);
		int i = TipDialog.panelX + 10;
		int i2 = TipDialog.closeButtonY + 5;
		PanelManager.showPanel("chargeInfo", i + panelWidth - 10 - 5, i2 + 2,
				infoBoxHeight - 7);
		// The info box content is clipped to its area and shifted up by the scroll offset from the
		// panel rect; the saved clip is then restored for the rest of the frame.
		int[] copyClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(i, i2 + 5, panelWidth - 10, infoBoxHeight - 5);
		short panelY = PanelManager.getPanelRect("chargeInfo")[5];
		int[] dstRect = Recharge.drawChannelImage(
				channelIndex, i, i2 + 5 - panelY);
		TipDialog.drawTextAt(Recharge.channelName[channelIndex], dstRect[0]
				+ (i + 5), i2 + 5 + dstRect[1] - lineHeight - panelY, 0,
				8321219);
		ScriptGraphics.setColor(3328089);
		ScriptGraphics.getWrappedTextHeight(
				Recharge.channelDec[channelIndex], i, i2 + 5 - panelY + dstRect[1]
				, i, i2 + 5, panelWidth - 10, infoBoxHeight - 5);
		ScriptGraphics.setClip(copyClip[0], copyClip[1], copyClip[2],
				copyClip[3]);
		TipDialog.drawCenteredText(i,
				i2 + infoBoxHeight, 10, panelWidth - 10,
				"", false);
		int i3 = CommandBuffer.getValue("chargeInfo_password");
		// Same row gap as initChannel's i2, so the labels line up with the text fields.
		int i4 = contentHeight - 50 - infoBoxHeight - 10;
		int i5 = i4 / 3;
		int i6 = infoBoxHeight + i5 + 5 + i2;
		ItemGroups.getItemX("chargeInfo", "chargeInfo_value");
		int itemX2 = ItemGroups.getItemX("chargeInfo",
				"chargeInfo_account");
		TipDialog
				.drawTextAt("Seri :", i + 10, i6 + (25 - lineHeight) / 2,
						0, 13421772);
		// Each value is drawn right of its field's x position and cut to the width read from
		// CommandBuffer.
		TipDialog.drawTruncatedText(chargeAccount, itemX2 + 5, i6
				+ (25 - lineHeight) / 2, i3, 16711680);
		i6 = i6 + 25 + i5;
		int itemX3 = ItemGroups.getItemX("chargeInfo",
				"chargeInfo_password");
		TipDialog
				.drawTextAt("M\u00e3 PIN :", i + 10, i6 + (25 - lineHeight) / 2,
						0, 13421772);
		TipDialog.drawTruncatedText(chargePin, itemX3 + 5, i6
				+ (25 - lineHeight) / 2, i3, 16711680);
	}
	/**
	 * Sends the saved serial and PIN as cardData, with the given order and channel code. Without a
	 * usable chargeUrl it clears Recharge.rubyUrl and asks the player to retry.
	 */
	public static void requestCharge(String str, String str2) {
		if (isChargeUrlValid()) {
			String str3 = (("/asset/charge/vnCharge.action?session="
					+ Account.getFirstData())
					+ "&order=" + str)
					+ "&account=" + LoginScreen2.accountName;
			String buildCardData = buildCardData(chargeAccount,
					chargePin, "", str2);
			HttpUtil.requestAsync(chargeUrl + (str3 + ("&cardData=" + encodeParam(buildCardData))), null, (byte) 17, "GET", TextLoader.getText(1762, "", (String[][]) null));
		} else {
			Recharge.rubyUrl = null;
			TipDialog.showTip("charge error, please repeat");
		}
	}
	/**
	 * Percent-encodes the UTF-8 bytes, keeping only letters, digits and - _ . ~. For example "a
	 * b:" becomes "a%20b%3A", and a two-byte character becomes two escapes.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '~') {
				sb.append((char) c);
			} else {
				sb.append('%').append(hex.charAt(c >> 4)).append(hex.charAt(c & 0xF));
			}
		}
		return sb.toString();
	}
	/**
	 * Sends nothing until startCharge has stored an order.
	 */
	public static void resumeCharge() {
		if (hasPendingOrder == 1) {
			requestCharge(pendingOrder, pendingSecret);
		}
	}
	/**
	 * Reads the first backtick-separated field as a code. Codes -1 to -4 map to messages, and -4
	 * uses the server's second field when there is one. Other negatives give a generic error, 1
	 * and 0 give their own tips, and any other value shows nothing.
	 */
	public static void handleChargeResponse(String response) {
		String[] chargeResp = TextWrapper.splitText(response, "`");
		if (chargeResp == null || chargeResp.length == 0) {
			TipDialog.showTipWithType("net error", 1);
		} else {
			if (chargeResp[0].startsWith("-")&&ScriptUtil.parseIntSafe(chargeResp[0]) < 0) {
				switch (ScriptUtil.parseIntSafe(chargeResp[0])) {
				case -1:
					TipDialog.showTip(resultMessages[0]);
					break;
				case -2:
					TipDialog.showTip(resultMessages[1]);
					break;
				case -3:
					TipDialog.showTip(resultMessages[2]);
					break;
				case -4:
					TipDialog.showTip(chargeResp.length >= 2 ? chargeResp[1] : "charge fail");
					break;
				default:
					TipDialog.showTip("Net error");
					break;
				}
			} else {
				if (ScriptUtil.parseIntSafe(chargeResp[0]) == 1) {
					TipDialog.showTip(resultMessages[3]);
				} else if (ScriptUtil.parseIntSafe(chargeResp[0]) == 0) {
					TipDialog.showTip(TextLoader.getText(1736, "", (String[][]) null));
				}
			}
		}
	}
	/**
	 * Linear search that returns the first matching message, or an empty string for an unknown
	 * code.
	 */
	public static String lookupErrorMessage(String errorCode) {
		for (int i = 0; i < errorMessages.length; i++) {
			if (errorMessages[i][0].equals(errorCode)) {
				return errorMessages[i][1];
			}
		}
		return "";
	}
	/**
	 * Requires a serial, then a PIN, before setting Recharge.status to 2 and showing both values
	 * in a confirmation tip.
	 */
	public static void validateCharge() {
		if (chargeAccount.equals("")) {
			TipDialog.showTip(TextLoader.getText(1744, "", (String[][]) null));
		} else if (chargePin.equals("")) {
			TipDialog.showTip(TextLoader.getText(1743, "", (String[][]) null));
		} else {
			//是否确认充值
			Recharge.status = 2;
			TipDialog.showTipWithType(TextLoader.getText(1727, "", new String[][]{{"", ""}}) + "\nSeri:" + chargeAccount+"\nCardPincode:"+chargePin, 0);
		}
	}
	/**
	 * Accepts any non-empty URL starting with http, which also covers https.
	 */
	public static boolean isChargeUrlValid() {
		return (chargeUrl == null || "".equals(chargeUrl) || !chargeUrl
				.startsWith("http")) ? false : true;
	}
}
