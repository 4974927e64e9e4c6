package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.RechargeApi;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.ScriptManager;
import valneRen.game.SplashScreen;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.AllyPanel;

public class ChannelController {
    public static byte state;
    public static final byte STATE_LOGIN = 0;
    public static final byte STATE_OPTIONS = 1;
    public static final byte STATE_GAME = 3;
    public static byte selectedIndex = -1;

    public static void setState(byte state) {
        ChannelController.state = state;

        if(state == STATE_LOGIN) {
            if(RechargeApi.hasPendingOrder()) {
                LoginScreen.setUsername(RechargeApi.getPendingOrderId());
                LoginScreen.setAccountToken("123456");
                LoginScreen.setSession(RechargeApi.getPendingOrderToken());

                LoginScreen2.setAccount(RechargeApi.getPendingOrderId());
                LoginScreen2.setNickname("123456");
                LoginScreen2.setSessionTag(RechargeApi.getPendingOrderToken());

                if(ScriptManager.getStatusCode() == 0) {
                    if (DataStore.getMode() == 0) {
                        LoginScreen.setNextScene(0);
                        LoginScreen.selectGroup(38);
                    } else {
                        LoginScreen.tryLogin();
                    }
                } else{
                    LoginScreen2.onMenuAction(3);
                }
            }
            else{
                RechargeApi.cancelRecharge();

                if(ScriptManager.getStatusCode() == 0){
                    TipDialog.showWaiting("");
                    TipDialog.setWaiting(false);
                }
            }

            setSelectedIndex(-1);
        } else if(state == STATE_OPTIONS){
            showGameOptions();
        }
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = (byte)index;
    }

    public static void saveCredentials(String itemId, String productId) {
        RechargeApi.startRecharge(itemId, ScriptUtil.parseIntSafe(productId));
    }

    public static void handleBack() {
        if(state == STATE_LOGIN) {
            if(ScriptManager.getStatusCode() == 0){
                LoginScreen.renderWindow(1628);
            }
            else{
                LoginScreen.renderScene();
            }

            TipDialog.drawTipDialog();
        } else if(state == STATE_OPTIONS){
            cancelGameOptions();
        }
    }

    public static void showGameOptions() {
        state = STATE_OPTIONS;
        LoginScreen.pageState = 38;
        String[] gameOptionTexts = new String[]{"", "", "", "", "", "", ""};

        ItemGroups.removeGroup("gameoption", true);
        CommandBuffer.addCommandWithText(gameOptionTexts[0], 2, 3086, 3086, "", LoginScreen.panelWidth / 2);
        CommandBuffer.addCommandWithText(gameOptionTexts[2], 2, 3081, 3081, "", LoginScreen.panelWidth / 2);
        CommandBuffer.addCommandWithText(gameOptionTexts[3], 2, 3084, 3084, "", LoginScreen.panelWidth / 2);
        CommandBuffer.addCommandWithText(gameOptionTexts[4], 2, 3085, 3085, "", LoginScreen.panelWidth / 2);
        CommandBuffer.addCommandWithText(gameOptionTexts[5], 2, 3082, 3082, "", LoginScreen.panelWidth / 2);

        if (ItemGroups.addGroup("gameoption") == 0) {
            int itemX = LoginScreen.originX + LoginScreen.panelWidth / 4;
            int itemHeight = TipDialog.getFrameWidth(1);
            int gap = (LoginScreen.panelHeight - itemHeight * 6 - 60) / 7;

            int y = LoginScreen.originY + 30 + gap;

            ItemGroups.addPositionedItem("gameoption", gameOptionTexts[0], itemX, y);
            ItemGroups.addPositionedItem("gameoption", gameOptionTexts[2], itemX, y + (gap + itemHeight) * 1);
            ItemGroups.addPositionedItem("gameoption", gameOptionTexts[3], itemX, y + (gap + itemHeight) * 2);
            ItemGroups.addPositionedItem("gameoption", gameOptionTexts[4], itemX, y + (gap + itemHeight) * 3);
            ItemGroups.addPositionedItem("gameoption", gameOptionTexts[5], itemX, y + (gap + itemHeight) * 4);
        }

        _gameoption_tip = false;
    }

    static boolean _gameoption_tip = false;

    public static void handleOptionSelect() {
        if(_gameoption_tip){
            int button = TipDialog.pollTipAndClose();

            if (button == 0) {
                SceneManager.setScene(0);
                SplashScreen.enterPhase(1);
            }
            else if (button == 1) {
                _gameoption_tip = false;
            }

            return;
        }

        String groupResult = ItemGroups.moveSelection("gameoption", 3);

        if (groupResult.endsWith("2")) {
            byte index = ItemGroups.getSelectedIndex("gameoption");

            if (index == 0) {
                LoginScreen.setNextScene(38);
                LoginScreen.resetLoginStage();
            }
            else if (index == 1) {
                LoginScreen.setNextScene(38);
                LoginScreen.pageState = 20;
                AllyPanel.showIllustration(LoginScreen.bulletinTitle);
            }
            else if (index == 2) {
                TipDialog.showTip("" + TextLoader.getText(1407, "di_gamebox", (String[][]) null));
            }
            else if (index == 3) {
                _gameoption_tip = true;
                TipDialog.showTipWithType(TextLoader.getText(2166, "", (String[][]) null), 0);
            }
            else if (index == 4) {
                StartScreen.start();
                SceneManager.setScene(2);
            }
        }
    }

    public static void cancelGameOptions() {
        LoginScreen.renderWindow(1628);
        ItemGroups.drawGroup("gameoption", true, true);

        if(_gameoption_tip)
            TipDialog.drawTipDialog();
    }

    public static void updateState() {
        if(state == STATE_GAME) {
            if(ScriptManager.getStatusCode() == 0) {
                SceneManager.setScene(2);
                StartScreen.start();
            }
        } else if(state == STATE_LOGIN) {
            if(TipDialog.pollTipAndClose() < 0 || ScriptManager.getStatusCode() != 0){
                TipDialog.setWaiting(false);
            }

            TipDialog.setWaiting(false);
        } else if(state == STATE_OPTIONS) {
            handleOptionSelect();
        }
    }

    public static void shutdown() {
        RechargeApi.finishRecharge();
    }
}
