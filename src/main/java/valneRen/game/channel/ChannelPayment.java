/*
 * Takes login data handed over by the channel and routes it to the login screen chosen by the
 * script status code. It also checks recharge amounts before passing them to ActivityApi.
 * saveLoginInfo keeps the four values in static fields and then either fills both login screens or
 * only LoginScreen2. setPayChannel must run before submitAmount, which reads payChannel from the
 * field.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.ActivityApi;
import valneRen.data.TextLoader;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.ScriptManager;
import valneRen.game.TipDialog;

public class ChannelPayment {

    public static String loginName, loginPassword, sessionToken, serverAddress, payChannel;


    public static void openUserCenter() {
        ActivityApi.reset();
    }


    public static void showMessage(String str) {
        TipDialog.showTip(str);
    }

    /**
     * 保存登录信息并登录
     */
    public static void saveLoginInfo(String name, String password, String token, String serAddress) {
        loginName = name;
        loginPassword = password;
        sessionToken = token;
        serverAddress = serAddress;
        // Only the name and the server address are printed; the password and token are masked.
        ScriptUtil.print(loginName + ",***,***," + serverAddress);
        if (ScriptManager.getStatusCode() == 0) {
            LoginScreen.setUsername(loginName);
            // The server address goes into the account-token slot here and into the nickname slot
            // on LoginScreen2.
            LoginScreen.setAccountToken(serverAddress);
            LoginScreen.setSession(sessionToken);

            LoginScreen2.setAccount(loginName);
            LoginScreen2.setNickname(serverAddress);
            LoginScreen2.setSessionTag(sessionToken);

            // In storage mode 0 the code selects group 38 with next scene 0 instead of logging in
            // directly.
            if (DataStore.getMode() == 0) {
                LoginScreen.setNextScene(0);
                LoginScreen.selectGroup(38);
            } else
                LoginScreen.tryLogin();
        } else {
            LoginScreen2.setAccount(loginName);
            LoginScreen2.setNickname(serverAddress);
            LoginScreen2.setSessionTag(sessionToken);

            LoginScreen2.onMenuAction(LoginMenu2.ITEM_ENTER);
        }
    }


    /**
     * 校验充值金额（须为10的倍数）后提交
     */
    public static void submitAmount(String result) {
        // Empty or non-numeric input shows text 1737 and stops.
        if (result.equals("") || !ScriptUtil.isNumeric(result)) {
            TipDialog.showTip(TextLoader.getText(1737, "", (String[][]) null));
            return;
        }
        int amount = ScriptUtil.parseIntSafe(result);
        // An amount that is not a multiple of ten shows the same text. For example, 25 is rejected
        // and 30 passes.
        if (amount % 10 != 0) {
            TipDialog.showTip(TextLoader.getText(1737, "", (String[][]) null));
            return;
        }

        // The amount is sent in units of ten, so 30 becomes 3.
        ActivityApi.setResult(amount / 10, payChannel);
    }


    public static void setPayChannel(String channel) {
        payChannel = channel;
    }


}
