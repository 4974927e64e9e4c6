/*
 * Opens a MOL recharge page in two HTTP steps. First, a blocking request fetches the gateway URL
 * and caches it. Then an async request asks for the purchase page, passing the current order and
 * the stored pass code and name. Both replies use the form "code`text", and a negative code shows
 * the text as a tip. handleRechargeResponse opens the text of a successful reply as a URL.
 */
package valneRen.game.channel;

import scriptAPI.HttpUtil;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.game.Recharge;
import valneRen.game.TipDialog;

public class MolRecharge {
    /**
     * Null until a gateway lookup succeeds; after that it is reused and never fetched again.
     */
    private static String rechargeUrl;
    private static int passCode;
    private static String purchasePath = "/mol/charge/purchase.action?";
    private static String accessPath = "system/gateway/access-url.action?identity=com.gbc.ruby.mol";
    private static String passName = "";

    /**
     * Joins the number and the time with no separator, so 5 and time 12345 give "512345".
     */
    public static String buildParam(int i) {
        return "" + i + ScriptUtil.getCurrentTime();
    }

    public static void openRechargePage() {
        if (rechargeUrl == null) {
            String[] splitText = TextWrapper.splitText(HttpUtil.httpGet(GameConfig.getBaseUrl() + accessPath, null), "`");
            if (splitText.length != 2) {
                TipDialog.showTip("獲取充值地址錯誤，請稍後重試。");
                return;
            } else if (splitText[0].startsWith("-") && ScriptUtil.parseIntSafe(splitText[0]) < 0) {
                TipDialog.showTip(splitText[1]);
                return;
            } else {
                rechargeUrl = splitText[1];
            }
        }
        // purchasePath already ends in "?", so the query starts "?&orderId=".
        HttpUtil.requestAsync(rechargeUrl + purchasePath + "&orderId=" + Recharge.order + "&passCode=" + passCode + "&passName=" + passName, null, (byte) 10, null, "獲取MOL充值頁面中...");
    }

    /**
     * The pass data is stored before the pending action is queued, so the queued action sees the
     * new values.
     */
    public static void setPassInfo(int i, String str) {
        passCode = i;
        passName = str;
        SceneManager.setPendingAction(SceneManager.molRechargeAction);
    }

    public static void handleRechargeResponse(String str) {
        String[] splitText = TextWrapper.splitText(str, "`");
        if (splitText.length != 2) {
            TipDialog.showTip("獲取獲取MOL充值頁面出現異常，請稍後重試...");
        } else if (splitText[0].startsWith("-") && ScriptUtil.parseIntSafe(splitText[0]) < 0) {
            TipDialog.showTip(splitText[1]);
        } else {
            ScriptUtil.openUrl(splitText[1]);
        }
    }
}
