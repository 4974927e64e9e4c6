/*
 * Builds, drives and draws a charge form inside the TipDialog frame for one channel. The form has
 * a scrollable info panel showing the channel image, name and description, then input rows and two
 * footer buttons. layoutChannel must run first: it sets panelWidth, panelHeight and infoHeight and
 * registers the "chargeInfo" panel and item group that processInput and drawPanel both read.
 * processInput copies entered label text into Recharge's fields and uses chargeState to move focus
 * between panel and list. submitCharge validates those fields before setting Recharge.status to 2.
 */
package valneRen.game.channel;

import scriptAPI.extAPI.ProgressHelper;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.game.BattleScreen;
import valneRen.game.Recharge;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;
import scriptAPI.api.ScriptMath;

public class ChargePage {
	static int panelHeight;
	public static short channelIndex;
	public static int infoHeight;
	/**
	 * At 0 the info panel gets input mode 3 and the item list mode 2; at 1 they swap, and
	 * drawGroup highlights the list only at 1.
	 */
	public static byte chargeState;

	// -1 keeps the page open; 0 and 2 are handed back to the caller
	public static int processInput() {
		String value = ScriptSystem.getLabel("value");
		// Only a non-empty, changed entry is taken; non-numeric text shows a tip, its label is
		// removed and chargeValue is left unchanged.
		if (!value.equals("") && !value.equals(Recharge.chargeValue)) {
			boolean isNumber = ScriptUtil.isNumeric(value);
			if (isNumber) {
				Recharge.chargeValue = value;
				// chargeValueInt is the number submitCharge tests for a positive amount.
				Recharge.chargeValueInt = ScriptUtil
						.parseIntSafe(Recharge.chargeValue);
				ProgressHelper.title = value;
			} else {
				TipDialog.showTip("\u8bf7\u8f93\u5165\u6570\u503c\u578b\u7684\u9762\u989d\u503c!");
				ScriptSystem.removeLabel("value");
			}
		}
		String account = ScriptSystem.getLabel("chargeaccount");
		if (!account.equals("") && !account.equals(Recharge.chargeAccount)) {
			Recharge.chargeAccount = account;
		}
		String password = ScriptSystem.getLabel("chargepass");
		if (!password.equals("") && !password.equals(Recharge.chargePassword)) {
			Recharge.chargePassword = password;
		}
		int state = PanelManager.handlePanelInput("chargeInfo",
				chargeState == 0 ? 3 : 2);
		// Focus moves to the item list when the panel returns 2 or element 3 of the panel
		// rectangle reaches element 7; counters are reset only in the first case.
		if (state == 2
				|| PanelManager.getPanelRect("chargeInfo")[3] >= PanelManager
						.getPanelRect("chargeInfo")[7]) {
			chargeState = 1;
			if (state == 2) {
				ScriptSystem.resetCounters();
			}
		}
		// States 131072 and 262144 jump straight to the list with a specific item selected.
		if (ScriptSystem.hasState(131072)) {
			chargeState = 1;
			TipDialog.startPressDelay();
			ItemGroups.selectItem("chargeInfo",
					"chargeInfo_charge");
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			chargeState = 1;
			TipDialog.startPressDelay();
			ItemGroups
					.selectItem("chargeInfo", "chargeInfo_game");
			ScriptSystem.resetCounters();
		}
		// From the first list row, state 1 gives focus back to the info panel.
		if (chargeState == 1
				&& ItemGroups.getSelectedIndex("chargeInfo") == 0) {
			if (ScriptSystem.hasState(1)) {
				chargeState = 0;
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasFlag(1)) {
				ScriptSystem.resetCounters();
			}
		}
		byte flag;
		String str = ItemGroups.moveSelection("chargeInfo",
				chargeState == 1 ? 3 : 2);
		// A result ending in 2 activates the selected row. With zhifubao 0 the rows are value,
		// account, password and buttons 3 and 4; otherwise only value remains, so the buttons are
		// 1 and 2. In both cases the first button returns 2 and the second clears labels and
		// returns 0.
		if (str.endsWith("2")) {
			flag = ItemGroups.getSelectedIndex("chargeInfo");
			if (flag == 0) {
				// Opens an entry prefilled with the current value; a later processInput call reads
				// the result through getLabel.
				ScriptSystem.createLabel("value", "\u8bf7\u8f93\u5165\u5145\u503c\u7684\u9762\u989d",
						Recharge.chargeValue, 0, 0, 50, 1,
						false);
				return -1;
			}
			if (flag == 1) {
				if (Recharge.zhifubao != 0) {
					return 2;
				}
				ScriptSystem.createLabel("chargeaccount", "",
						Recharge.chargeAccount, 0, 0, 50,
						0, false);
				return -1;
			}
			if (flag == 2) {
				if (Recharge.zhifubao != 0) {
					ScriptSystem.clearLabels();
					return 0;
				}
				ScriptSystem.createLabel("chargepass", "",
						Recharge.chargePassword, 0, 0, 50,
						0, false);

				return -1;
			}
			if (flag == 3) {
				return 2;
			}
			if (flag == 4) {
				ScriptSystem.clearLabels();
				return 0;
			}
		} else if (str.equals("1")) {
			chargeState = 1;
			return -1;
		}
		return -1;
	}
	/**
	 * Static initializers run in textual order, so screenWidth and screenHeight must stay above
	 * margin and marginY, or those would be computed from 0.
	 */
	static int screenWidth = ScriptUtil.getScreenWidth();

	static int screenHeight = ScriptUtil.getScreenHeight();
	static int panelWidth = TipDialog.panelWidth - 10;
	/**
	 * Margins scale from a 240x320 base; a 480-wide screen gives margin 10 and buttonWidth 60.
	 */
	static int margin = screenWidth * 5 / 240;
	static int marginY = screenHeight * 5 / 320;
	static int padding = TipDialog.getFrameWidth(8);
	static int fontHeight = ScriptGraphics.getLineHeight();
	static int buttonWidth = margin * 2 + 40;
	static int wideButtonWidth = margin * 2 + 60;

	public static void layoutChannel(int channel) {
		// The index is used for Recharge.channelRes, channelDec and channelName, so it must be
		// valid for all three.
		channelIndex = (short) channel;
		panelWidth = TipDialog.panelWidth - 10;
		panelHeight = TipDialog.bottomY - 15 - padding;
		String[] labels = new String[] {
			"", "", "", "", ""
		};
		int emptyWidth = ScriptGraphics.getTextWidth("");
		int maxWidth = panelWidth - 25 - emptyWidth;
		int reselectWidth = ScriptGraphics.getTextWidth("\u91cd\u65b0\u9009\u62e9\u5145\u503c\u65b9\u5f0f") + 10;
		int rawHeight = ScriptGraphics.getImageHeight(Recharge.channelRes[channelIndex]);
		// A missing or empty image still reserves 48 px.
		int imageHeight = rawHeight <= 0 ? 48 : rawHeight;
		int decHeight = TipDialog
				.getTextHeight(Recharge.channelDec[channelIndex],
						panelWidth - 15);
		int iconHeight = ScriptMath.max(imageHeight, 0);
		// The rows below always keep at least 85 px. Example: with panelHeight 250 and infoHeight
		// 203, remaining becomes 85 and infoHeight shrinks to 165, while setRange keeps the full
		// content height.
		infoHeight = iconHeight + decHeight + 5;
		int remaining = panelHeight - infoHeight;
		if (remaining < 85) {
			remaining = 85;
			infoHeight = panelHeight - 85;
		}
		PanelManager.removePanel("chargeInfo");
		PanelManager.addPanel("chargeInfo",
				new short[] {
					(short) (TipDialog.panelX + 10),
					(short) (TipDialog.closeButtonY + 10),
					(short) (panelWidth - 15), (short) infoHeight
				});
		PanelManager.setRange("chargeInfo", panelWidth - 15,
				decHeight + iconHeight + 10);
		// 75 px go to the footer, and the rest is split into four gaps; remaining 200 leaves 125,
		// so rowGap is 28. drawPanel recomputes this gap from panelHeight and infoHeight, so both
		// formulas must change together.
		remaining -= 75;
		int rowGap = (remaining - 10) / 4;
		int lineHeight = TipDialog.getFrameWidth(11);
		// The group is rebuilt on every layout, so its rows match the current zhifubao mode.
		ItemGroups.removeGroup("chargeInfo", true);
		CommandBuffer.addCommandWithText(labels[0], 24, -1, -1, "", maxWidth);
		if (Recharge.zhifubao == 0) {
			CommandBuffer.addCommandWithText(labels[1], 24, -1, -1, "", maxWidth);
			CommandBuffer.addCommandWithText(labels[2], 24, -1, -1, "", maxWidth);
		}
		CommandBuffer.addCommandWithText(labels[3], 8, 3076, 3076, "", buttonWidth);
		CommandBuffer.addCommandWithText(labels[4], 8, 2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup("chargeInfo") == 0) {
			int labelX = TipDialog.panelX + 5 + 10;
			// Row i starts at rowTop + i*(rowGap+25), and its text is centred in the 25 px row.
			int rowTop = TipDialog.closeButtonY + 5 + infoHeight + 5
					+ rowGap;
			ItemGroups.addPositionedItem("chargeInfo", labels[0],
					labelX + emptyWidth, rowTop + (25 - lineHeight) / 2);
			if (Recharge.zhifubao == 0) {
				ItemGroups.addPositionedItem("chargeInfo", labels[1],
						labelX + emptyWidth, rowTop + rowGap + 25
								+ (25 - lineHeight) / 2);
				ItemGroups.addPositionedItem("chargeInfo", labels[2],
						labelX + emptyWidth, rowTop + (rowGap + 25) * 2
								+ (25 - lineHeight) / 2);
			}
			// The two footer buttons sit at the frame bottom, one flush left and one flush right
			// using buttonWidth.
			int footerY = TipDialog.panelHeight + TipDialog.panelY
					- 10 - padding * 2;
			ItemGroups.addPositionedItem("chargeInfo", labels[3],
					TipDialog.panelX + 5, footerY + 5 + padding);
			ItemGroups.addPositionedItem("chargeInfo", labels[4],
					TipDialog.panelX + TipDialog.panelWidth - 5
							- buttonWidth, footerY + 5 + padding);
		}
		// Each new channel starts with empty inputs and focus on the list.
		Recharge.chargeValue = Recharge.chargeAccount = Recharge.chargePassword = "";
		Recharge.chargeValueInt = 0;
		chargeState = 1;
	}

	/**
	 * Uses the geometry from the last layoutChannel call, so it depends on that call having run.
	 */
	public static void drawPanel() {
		BattleScreen.showNoticeById((short) 3075);
		TipDialog.drawPanel(5, TipDialog.panelX + 5, TipDialog.closeButtonY
				+ 5, panelWidth, panelHeight);
		ItemGroups.drawGroup("chargeInfo", chargeState == 1, true);
		int x = TipDialog.panelX + 10;
		int y = TipDialog.closeButtonY + 5;
		PanelManager.showPanel("chargeInfo", panelWidth + x - 15, y
				+ 2, infoHeight - 7);
		// The clip is saved and restored, so the info content shows only inside its area; element
		// 5 of the panel rectangle is subtracted from each y within it.
		int[] clip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(x, y + 5, panelWidth - 10, infoHeight
				- 5);
		short offsetY = PanelManager.getPanelRect("chargeInfo")[5];
		int[] chanImage = Recharge
				.drawChannelImage(channelIndex, x, y + 5 - offsetY);
		int imgW = chanImage[0];
		int imgH = chanImage[1];
		// drawChannelImage returns width and height; the name sits right of the image with its
		// bottom level with the image's.
		TipDialog.drawTextAt(Recharge.channelName[channelIndex], imgW
				+ (x + 5), y + 5 + imgH - fontHeight - offsetY,
				0, 8321219);
		ScriptGraphics.setColor(3328089);
		ScriptGraphics.getWrappedTextHeight(Recharge.channelDec[channelIndex], x, y
				+ 5 + imgH - offsetY, x, y + 5, panelWidth
				- 10, infoHeight - 5);
		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		TipDialog.drawCenteredText(x, y + infoHeight, 10, panelWidth
				- 10, "", false);
		int textW = ScriptGraphics.getTextWidth("");
		int textMax = panelWidth - 25 - textW;
		// Same gap and row top as layoutChannel, so these labels line up with the items placed
		// there.
		int rowGap = (panelHeight - 75 - infoHeight - 10) / 4;
		int rowY = infoHeight + rowGap + 5 + y;
		int valueWidth = ItemGroups.getItemX("chargeInfo", "chargeInfo_value");
		TipDialog.drawTextAt("\u9762\u989d\uff1a(\u5355\u4f4d:\u5143)", x + 10, rowY
				+ (25 - fontHeight) / 2, 0,
				13421772);
		// Values are drawn 5 px right of the item's x and capped at textMax.
		TipDialog.drawTruncatedText(Recharge.chargeValue, valueWidth + 5,
				rowY + (25 - fontHeight) / 2, textMax, 16711680);
		// Account and password rows exist only when zhifubao is 0, as in layoutChannel.
		if (Recharge.zhifubao == 0) {
			int accountY = rowY + (rowGap + 25);
			int accountWidth = ItemGroups.getItemX("chargeInfo",
					"chargeInfo_account");
			TipDialog.drawTextAt("", x + 10, accountY + (25 - fontHeight)
					/ 2, 0, 13421772);
			TipDialog.drawTruncatedText(Recharge.chargeAccount, accountWidth + 5,
					accountY + (25 - fontHeight) / 2, textMax,
					16711680);
			int passwordY = accountY + (rowGap + 25);
			int passwordWidth = ItemGroups.getItemX("chargeInfo",
					"chargeInfo_password");
			TipDialog.drawTextAt("", x + 10, passwordY + (25 - fontHeight)
					/ 2, 0, 13421772);
			TipDialog.drawTruncatedText(Recharge.chargePassword, passwordWidth
					+ 5, passwordY + (25 - fontHeight) / 2, textMax,
					16711680);
		}
	}

	/**
	 * Checks run in order and the first failure shows its tip and stops. Only when all pass is
	 * Recharge.status set to 2 and a summary shown with type 0; with zhifubao nonzero only the
	 * amount is checked.
	 */
	public static void submitCharge() {
		if (Recharge.zhifubao == 0) {
			if (Recharge.chargeValue.equals("")) {
				TipDialog.showTip("\u8bf7\u8f93\u5165\u5145\u503c\u9762\u989d!");
			} else if (Recharge.chargeValueInt <= 0) {
				TipDialog.showTip("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5145\u503c\u9762\u989d!");
			} else if (Recharge.chargeAccount.equals("")) {
				TipDialog.showTip("");
			} else if (Recharge.chargePassword.equals("")) {
				TipDialog.showTip("");
			} else {
				Recharge.status = 2;
				TipDialog.showTipWithType(""
						+ Recharge.chargeValue + ""
						+ Recharge.chargeAccount + ""
						+ Recharge.chargePassword, 0);
			}
		} else if (Recharge.chargeValue.equals("")) {
			TipDialog.showTip("\u8bf7\u8f93\u5165\u5145\u503c\u9762\u989d!");
		} else if (Recharge.chargeValueInt <= 0) {
			TipDialog.showTip("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u5145\u503c\u9762\u989d!");
		} else {
			Recharge.status = 2;
			TipDialog.showTipWithType(""
					+ Recharge.chargeValue
					+ "", 0);
		}
	}
}
