/*
 * Runs a card top-up form that is shared as static state. initChargeLayout must run first: it
 * builds the scrollable "chargeInfo" panel, which shows the channel image and description. It also
 * builds an item group with serial and PIN inputs plus charge and back buttons, and it resets the
 * entered values. Each frame, processChargeInput copies label text into chargeAccount and
 * chargePassword and moves focus between the panel and the group through chargeState. It returns 2
 * for charge, 0 for back and -1 otherwise. drawChargePanel renders the same geometry.
 * showChargeError checks the entered fields, and openChargeUrl sends them as a query string.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;

import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.BattleScreen;
import valneRen.game.Recharge;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;
import valneRen.net.Account;
import valneRen.game.GameConfig;

public class CardChargeChannel {
	/**
	 * These layout values are computed once, when the class loads. For example, a 240-wide screen
	 * gives scaleX = 240 * 5 / 240 = 5, so buttonWidth = 5 * 2 + 40 = 50.
	 */
	static int screenWidth = ScriptUtil.getScreenWidth();
	static int screenHeight = ScriptUtil.getScreenHeight();
	static int panelWidth = TipDialog.panelWidth - 10;
	static int panelHeight;
	/**
	 * Height of the card display box. initChargeLayout sets it, and it shrinks when the input area
	 * would be too small.
	 */
	public static int boxHeight;
	public static int inputMode = 0;
	public static short channelIndex;
	public static String pendingSerial = "";
	public static String chargeAccount = "";
	public static String chargePassword = "";
	static int scaleX = screenWidth * 5 / 240;
	static int scaleY = screenHeight * 5 / 320;
	static int paddingSize = TipDialog.getFrameWidth(8);
	static int lineHeight = ScriptGraphics.getLineHeight();
	static int buttonWidth = scaleX * 2 + 40;
	static int buttonWidthLarge = scaleX * 2 + 60;
	/**
	 * By the code, 0 gives input focus to the scrolling panel (handlePanelInput gets mode 3) and 1
	 * gives it to the item group (moveSelection gets mode 3, and drawGroup highlights it).
	 */
	public static byte chargeState;

	public static int processChargeInput() {
		// chargeState标识
		// 0:输入充值卡账号；
		// 1:不输入充值卡信息；
		int ret = 2;
		// A label's text replaces the stored value only when it is non-empty and changed, so an
		// empty label never clears what was entered.
		String tmp = ScriptSystem.getLabel("chargeaccount");
		if (!tmp.equals("") && !tmp.equals(chargeAccount)) { // 不等于初始值且有变化
			chargeAccount = tmp;
		}
		tmp = ScriptSystem.getLabel("chargepass");
		if (!tmp.equals("") && !tmp.equals(chargePassword)) {
			chargePassword = tmp;
		}

		// 鼠标点击等软按钮的处理
		int softType = PanelManager.handlePanelInput("chargeInfo", (chargeState == 0) ? 3 : 2);
		// Focus moves to the item group on soft type 2, or when the panel rect's entry 3 is at
		// least its entry 7.
		if (softType == 2 || PanelManager.getPanelRect("chargeInfo")[3] >= PanelManager.getPanelRect("chargeInfo")[7]) {
			chargeState = 1;
			if (softType == 2) {
				// 触屏消除按键标识位
				ScriptSystem.resetCounters();
			}
		}

		// State bits 131072 and 262144 jump straight to the charge or game item and clear the
		// counters, so the key is not handled twice.
		if (ScriptSystem.hasState(131072)) {

			chargeState = 1;
			TipDialog.startPressDelay();
			ItemGroups.selectItem("chargeInfo", "" + "chargeInfo_charge");

			// 消除按键标识位
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {

			chargeState = 1;
			TipDialog.startPressDelay();
			ItemGroups.selectItem("chargeInfo", "" + "chargeInfo_game");

			// 消除按键标识位
			ScriptSystem.resetCounters();
		}
		// Only from the first item (index 0) does state bit 1 hand focus back to the panel. Flag 1
		// there just clears the counters.
		if (chargeState == 1 && ItemGroups.getSelectedIndex("chargeInfo") == 0) {

			if (ScriptSystem.hasState(1)) {
				chargeState = 0;

				// 消除按键标识位
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasFlag(1)) {

				// 消除按键标识位
				ScriptSystem.resetCounters();
			}
		}

		// 物品栏按键处理
		String groupCommands = ItemGroups.moveSelection("chargeInfo", (chargeState == 1) ? 3 : 2);

		// A command ending in "2" acts on the selected index. The index order comes from the four
		// addCommandWithText calls in initChargeLayout: 0 opens the serial input label, 1 opens
		// the PIN label, 2 returns 2 (charge) and 3 clears the labels and returns 0 (back).
		if (groupCommands.endsWith("2")) {
			byte itemIndex = ItemGroups.getSelectedIndex("chargeInfo");

			if (itemIndex == 0) {
				ScriptSystem.createLabel("chargeaccount", "Seri", chargeAccount, 0, 0, 50, 0, false);
			} else if (itemIndex == 1) {
				ScriptSystem.createLabel("chargepass", "Mã PIN", chargePassword, 0, 0, 50, 0, false);
			} else if (itemIndex == 2) { // 充值

				return ret;
			} else if (itemIndex == 3) { // 返回

				ScriptSystem.clearLabels();
				return 0;
			}

		} else if (groupCommands.equals("1")) {

			// Command "1" returns focus to the item group without returning a result.
			chargeState = 1;
		}
		// -1 tells the caller the form stays open for another frame.
		return -1;
	}

	/**
	 * i indexes Recharge.channelRes, channelDec and channelName, so it must be a valid channel
	 * index.
	 */
	public static void initChargeLayout(int i) {
		System.out.println("" + i);
		channelIndex = (short) i;
		panelWidth = TipDialog.panelWidth - 10;
		panelHeight = (TipDialog.bottomY - 15) - paddingSize;
		String[] itemNames = { "", "", "", "" };
		int divLeave = 5;
		int zf_names = ScriptGraphics.getTextWidth("" + "Mã PIN" + " :");
		int zf_name = zf_names + 5;
		int textw = (panelWidth - 25) - zf_names;
		int height = ScriptGraphics.getImageHeight(Recharge.channelRes[channelIndex]);
		// A missing image (height 0 or below) falls back to 48 before scaling.
		height = (height <= 0) ? 48 : height;
		int wrappedTextHeight = TipDialog.getTextHeight(Recharge.channelDec[channelIndex], panelWidth - 3 * 5);
		int imageHeight = ScriptResourceApi.getImageHeight(height, 0);
		boxHeight = imageHeight + wrappedTextHeight + 5;
		int heightLabelShow2 = panelHeight - boxHeight;
		// 输入区太小时压缩卡显示框
		if (heightLabelShow2 < 60) {
			// If the room left for inputs drops below 60, the inputs get 85 and the box gives up
			// the difference. For example, panelHeight 200 with boxHeight 160 leaves 40, so the
			// inputs get 85 and boxHeight becomes 115.
			heightLabelShow2 = 85;
			boxHeight = panelHeight - 85;
		}
		PanelManager.removePanel("chargeInfo");
		PanelManager.addPanel("chargeInfo", new short[] { (short) (TipDialog.panelX + 5 * 2), (short) (TipDialog.closeButtonY + divLeave * 2), (short) (panelWidth - divLeave * 3), (short) (boxHeight) });

		// The scroll range covers the full image and description height plus two margins, even
		// when boxHeight was reduced.
		PanelManager.setRange("chargeInfo", panelWidth - divLeave * 3, imageHeight + wrappedTextHeight + 2 * divLeave);

		// 50 is removed for the buttons and margins, and the rest is split into three gaps. For
		// example, 85 - 50 = 35, then (35 - 10) / 3 = 8.
		heightLabelShow2 -= 10 + 40;
		int heightLabelShow1 = (heightLabelShow2 - 2 * 5) / 3;
		// The variable now holds frame width 11, used to centre the items vertically inside
		// 25-pixel rows.
		wrappedTextHeight = TipDialog.getFrameWidth(11);
		// 初始化物品栏目，表示账号输入和密码输入
		ItemGroups.removeGroup("chargeInfo", true);
		// The call order fixes indices 0 to 3, which processChargeInput switches on: two text
		// inputs, then two buttons.
		CommandBuffer.addCommandWithText(itemNames[0], 24, -1, -1, "", textw);
		CommandBuffer.addCommandWithText(itemNames[1], 24, -1, -1, "", textw);
		CommandBuffer.addCommandWithText(itemNames[2], 8, 3076, 3076, "", buttonWidth);
		CommandBuffer.addCommandWithText(itemNames[3], 8, 2547, 2547, "", buttonWidth);

		// Item positions are added only when the group is created successfully, that is, when
		// addGroup returns 0.
		if (ItemGroups.addGroup("chargeInfo") == 0) {

			int showRectX = TipDialog.panelX + 5 * 2;
			int showRectY = TipDialog.closeButtonY + 5 + boxHeight + 5 + heightLabelShow1;
			int ddd = heightLabelShow1;
			ItemGroups.addPositionedItem("chargeInfo", itemNames[0], showRectX + zf_name, showRectY + (25 - wrappedTextHeight) / 2);
			// The second input sits one gap plus a 25-pixel row below the first.
			ItemGroups.addPositionedItem("chargeInfo", itemNames[1], showRectX + zf_name, showRectY + ddd + 25 + (25 - wrappedTextHeight) / 2);

			// The charge button is left-aligned and the back button right-aligned on the same
			// bottom row of the dialog.
			ItemGroups.addPositionedItem("chargeInfo", itemNames[2], TipDialog.panelX + divLeave, TipDialog.panelHeight + TipDialog.panelY - 10 - 2 * paddingSize + divLeave + paddingSize);
			ItemGroups.addPositionedItem("chargeInfo", itemNames[3], TipDialog.panelX + TipDialog.panelWidth - divLeave - buttonWidth, TipDialog.panelHeight + TipDialog.panelY - 10 - 2 * paddingSize + divLeave + paddingSize);

		}

		// The entered values are cleared on each layout, and focus starts in the item group.
		pendingSerial = "";
		chargeAccount = "";
		chargePassword = "";
		inputMode = 0;
		chargeState = 1;
	}

	/**
	 * Builds a relative request path whose query holds the session, order, channel number, role,
	 * the card type id, name and code, and the entered serial and PIN. The request is then queued
	 * on Account as type 12.
	 */
	public static void openChargeUrl(String text, String desc, int i) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("asset/charge/vietnammc.action?");
		buffer.append(new StringBuffer().append("session=").append(Account.getFirstData()).toString());
		buffer.append(new StringBuffer().append("&").append("orderId=").append(Recharge.order).toString());
		buffer.append(new StringBuffer().append("&").append("channelCode=").append(GameConfig.getChannelNum()).toString());
		buffer.append(new StringBuffer().append("&").append("roleId=").append(Role.getId()).toString());
		buffer.append(new StringBuffer().append("&").append("typeId=").append(text).toString());
		buffer.append(new StringBuffer().append("&").append("typeName=").append(desc).toString());
		buffer.append(new StringBuffer().append("&").append("typeCode=").append(i).toString());
		buffer.append(new StringBuffer().append("&").append("account=").append(chargeAccount).toString());
		buffer.append(new StringBuffer().append("&").append("password=").append(chargePassword).toString());
		Account.enqueue(12, buffer.toString());
	}

	public static void drawChargePanel() {
		BattleScreen.showNoticeById((short) 3075);
		int divLeave = 5;
		int chargePanelWidth = panelWidth;
		// 背景图
		TipDialog.drawPanel(5, TipDialog.panelX + 5 * 1, TipDialog.closeButtonY + 5 * 1, chargePanelWidth, panelHeight);

		// 绘制物品栏
		ItemGroups.drawGroup("chargeInfo", chargeState == 1, true);
		// 绘制卡显示框
		int showRectX = TipDialog.panelX + divLeave * 2;
		int showRectY = TipDialog.closeButtonY + 5;
		int textw = (panelWidth - 5 * 3);
		// The panel's scroll indicator is drawn at the right edge of the box.
		PanelManager.showPanel("chargeInfo", showRectX + textw, showRectY + 2, boxHeight - 7);
		// The current clip is saved and restored below, so the image and description are cut to
		// the box while the rest of the dialog draws normally.
		int clipC[] = ScriptGraphics.getClip();
		ScriptGraphics.setClip(showRectX, showRectY + 5, panelWidth - 5 * 2, boxHeight - 5);
		// 绘制图片

		short top = PanelManager.getPanelRect("chargeInfo")[5];
		int[] sxy = Recharge.drawChannelImage(channelIndex, showRectX, showRectY + 5 - top);
		int iw = sxy[0];
		int ih = sxy[1];
		// 绘制渠道
		TipDialog.drawTextAt(Recharge.channelName[channelIndex], showRectX + 5 + iw, (showRectY + 5) + ih - lineHeight - top, 0, 0x7ef8c3);
		// 绘制详情
		ScriptGraphics.setColor(0x32c859);
		ScriptGraphics.getWrappedTextHeight(Recharge.channelDec[channelIndex], showRectX, showRectY + 5 + ih - top, showRectX, showRectY + 5, panelWidth - 5 * 2, boxHeight - 5);
		ScriptGraphics.setClip(clipC[0], clipC[1], clipC[2], clipC[3]);
		TipDialog.drawCenteredText(showRectX, showRectY + boxHeight, 10, panelWidth - 5 * 2, "", false);

		// This width is the truncation limit for both entered values.
		int k = CommandBuffer.getValue("chargeInfo_password");
		// This repeats the row geometry from initChargeLayout, so the labels line up with the
		// input items. The two calculations must change together.
		int divHeight = panelHeight - 10;
		divHeight -= 40;
		int inputHeight = divHeight - boxHeight;
		int inputHeight_ = (inputHeight - 2 * 5) / 3;
		showRectY += boxHeight + inputHeight_ + 5;
		// 两个输入框
		ItemGroups.getItemX("chargeInfo", "" + "chargeInfo_value");
		int ixaccount = ItemGroups.getItemX("chargeInfo", "" + "chargeInfo_account");
		// Each caption is drawn at a fixed offset, and the entered text starts 5 pixels right of
		// its input item's x.
		TipDialog.drawTextAt("" + "Seri" + " :", showRectX + 10, showRectY + (25 - lineHeight) / 2, 0, 0xcccccc);
		TipDialog.drawTruncatedText(chargeAccount, ixaccount + 5, showRectY + (25 - lineHeight) / 2, k, 0xff0000);
		showRectY += inputHeight_ + 25;
		int ix = ItemGroups.getItemX("chargeInfo", "" + "chargeInfo_password");
		TipDialog.drawTextAt("" + "Mã PIN" + " :", showRectX + 10, showRectY + (25 - lineHeight) / 2, 0, 0xcccccc);
		TipDialog.drawTruncatedText(chargePassword, ix + 5, showRectY + (25 - lineHeight) / 2, k, 0xff0000);
	}

	/**
	 * Checks the serial first, then the PIN, and shows the matching tip. Only when both are
	 * present does it set Recharge.status to 2 and show a tip that echoes the serial and PIN.
	 */
	public static void showChargeError() {
		if (chargeAccount.equals("")) {
			TipDialog.showTip(TextLoader.getText(1744, "", (String[][]) null));
		} else if (chargePassword.equals("")) {
			TipDialog.showTip(TextLoader.getText(1743, "", (String[][]) null));
		} else {
			Recharge.status = 2;
			String s = TextLoader.getText(1727, "", new String[][] { { "", "" } });

			TipDialog.showTipWithType(new StringBuffer().append(s).append("\n" + "Seri" + " :").append(chargeAccount).append("").append(chargePassword).toString(), 0);
		}
	}
}
