/*
 * Drives account login and registration through UserInfoProvider and reports progress with
 * TipDialog. startLogin clears the stored user, opens a waiting dialog and saves the phone number
 * and password. handleLoginResult then reads the provider's version code. Code 1 with a uid and
 * username forwards them to LoginScreen2 and sends the login request. startRegister keeps the
 * credentials in the two static fields so that handleRegisterStatus can start a login with them
 * when the registration status is 3.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.UserInfoProvider;

import valneRen.GameConfig;
import valneRen.data.TextLoader;
import valneRen.game.LoginScreen2;
import valneRen.game.TipDialog;

public class AccountLoginChannel {

    /**
     * Written only by startRegister and read only by handleRegisterStatus on status 3, so a
     * registration must be started before that status arrives.
     */
    static String pendingAccount = "";
    static String pendingPassword = "";

    public static void handleLoginResult() {
        // Code 1 is acted on only when both uid and username keys are non-empty. Code 2 only
        // clears the user and shows a plain dialog.
        if (UserInfoProvider.getVersion() == 1 && !"".equals(UserInfoProvider.getUidKey()) && !"".equals(UserInfoProvider.getUsernameKey())) {
            ScriptUtil.print("");
            UserInfoProvider.clearUser();
            LoginScreen2.setAccount(UserInfoProvider.getUsernameKey());
            LoginScreen2.setSessionTag(UserInfoProvider.getUidKey());
            LoginScreen2.sendLoginRequest();
        } else if (UserInfoProvider.getVersion() == 2) {
            ScriptUtil.print("");
            UserInfoProvider.clearUser();
            TipDialog.showDialog((byte) 0, "", (byte) 0);
        }
    }

    public static void startLogin(String phoneNumber, String login) {
        UserInfoProvider.clearUser();
        ScriptUtil.print("**************account=" + phoneNumber + ",password=***");
        TipDialog.showDialog((byte) 1, TextLoader.getText(1505, "", (String[][]) null), (byte) 0);
        // The timeout allows 30000 per configured server plus one extra slot. For example, 3
        // server URLs give (3 + 1) * 30000 = 120000.
        TipDialog.setTimeout((GameConfig.serverUrls.length + 1) * 30000);
        UserInfoProvider.saveUser(phoneNumber, login);
    }

    public static void handleRegisterStatus() {
        if (UserInfoProvider.getVersion() == 4) {
            UserInfoProvider.clearUser();
            ScriptUtil.print("");
            TipDialog.showDialog((byte) 0, "", (byte) 0);
        } else if (UserInfoProvider.getVersion() == 3) {
            ScriptUtil.print("");
            TipDialog.showDialog((byte) 0, "", (byte) 0);
            UserInfoProvider.clearUser();
            // The login type is set before startLogin runs, so the login that follows a successful
            // registration uses type 1.
            LoginScreen2.setLoginType((byte) 1);
            startLogin(pendingAccount, pendingPassword);
        } else if (UserInfoProvider.getVersion() == 5) {
            ScriptUtil.print("");
            UserInfoProvider.clearUser();
            TipDialog.showDialog((byte) 0, "", (byte) 0);
        }
    }

    public static void startRegister(String account, String password) {
        pendingAccount = account;
        pendingPassword = password;
        ScriptUtil.print("**************regeditAccount=" + account + ",regeditAccount=" + account);
        UserInfoProvider.saveToken(account, password);
        TipDialog.showDialog((byte) 1, TextLoader.getText(1458, "", (String[][]) null), (byte) 1);
    }
}
