/*
 * Requests a charge from the server's charge action through DataStore and, once the reply is
 * ready, opens the payment link it carries. requestCharge must run first; checkChargeResult is
 * polled afterwards and does nothing until the memory file under requestKey is ready.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.PackageInfoProvider;
import scriptAPI.extAPI.TextWrapper;

import valneRen.game.Recharge;
import valneRen.game.TipDialog;

public class WechatCharge {
    static int contentHeight;
    private static int chargeAmount;
    private static String chargeOrder;
    private static String chargeUrlPath = "/asset/charge/g139wechatwft.action?";
    private static String requestKey = "";
    static int screenWidth;
    static int screenHeight;
    static int panelWidth;
    static int scaleX;
    static int scaleY;
    static int fontHeight;
    static int lineHeight;
    static int buttonWidth;
    static int buttonHeight;

    public WechatCharge() {
    }

    public static void requestCharge() {
        // The amount is chargeNumGold times 10, so "50" sends 500.
        chargeAmount = ScriptUtil.parseIntSafe(Recharge.chargeNumGold) * 10;
        chargeOrder = Recharge.order;
        String para4;
        // deviceInfo is ANY_SDK unless the OS string is empty, in which case it is left blank.
        if (valneRen.game.GameConfig.getOs().equals("")) {
            para4 = "";
        } else {
            para4 = "ANY_SDK";
        }
        DataStore.saveFile(requestKey, Recharge.rubyUrl + chargeUrlPath + "amount=" + chargeAmount + "&order=" + chargeOrder + "&deviceInfo=" + para4 + "&appId=" + PackageInfoProvider.getPackageName() + "&appName=" + valneRen.game.GameConfig.getJ2meName(), null, null);
        TipDialog.showTipAndActivate("");
    }

    public static void checkChargeResult() {
        if (DataStore.isMemoryFileReady(requestKey)) {
            String result = ScriptUtil.bytesToString(DataStore.getMemoryFileBytes(requestKey));
            // The reply is removed before parsing, so each download is handled once.
            DataStore.removeMemoryFile(requestKey);
            ScriptUtil.print(result);
            String[] resultLines = TextWrapper.splitText(result, "`");
            TipDialog.setTipVisible(false);
            // Success needs a first field of 0 and at least four fields; the fourth field is
            // opened as a URL, and anything else shows a tip.
            if (resultLines[0].equals("0") && resultLines.length > 3) {
                ScriptUtil.openUrl(resultLines[3]);
            } else {
                TipDialog.showTip("");
            }
        }

    }

    static {
        // Same screen-scaled layout values as ChargePanel; a 240-pixel-wide screen gives
        // buttonWidth 50 and buttonHeight 70.
        screenWidth = ScriptUtil.getScreenWidth();
        screenHeight = ScriptUtil.getScreenHeight();
        panelWidth = TipDialog.panelWidth - 10;
        scaleX = 5 * screenWidth / 240;
        scaleY = 5 * screenHeight / 320;
        fontHeight = TipDialog.getFrameWidth(8);
        lineHeight = ScriptGraphics.getLineHeight();
        buttonWidth = scaleX * 2 + 40;
        buttonHeight = scaleX * 2 + 60;
    }
}
