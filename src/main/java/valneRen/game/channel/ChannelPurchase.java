/*
 * Holds the charge channel's login result and purchase requests, and steps a small per-frame state
 * machine in payState. init enters state 1 with no result (payAction -1). onLoginResult records
 * the action and credentials, and update then acts on them. Action 1 starts the login through
 * LoginScreen or LoginScreen2 and moves to state 3; action 0 falls back to state 0, which reopens
 * the start screen while ScriptManager's status code is 0. Purchases go straight to ChargeApi with
 * the user stored by onLoginResult.
 */
package valneRen.game.channel;

import scriptAPI.extAPI.ChargeApi;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;
import scriptAPI.api.ScriptUtil;

public class ChannelPurchase
{
  public static String channelName;
  private static byte payState;
  private static byte payAction;
  private static String payUser;
  private static String payPassword;
  private static String payExtra;
  private static String purchaseId;
  private static int purchaseAmount;
  private static final byte actionNone = 0;
  private static final byte actionConfirm = 1;
  private static final byte actionCancel = 3;
  public static int channelState = 1;
  
  public static void init()
  {
    payState = 1;
    payAction = -1;
    ChargeApi.init();
  }
  
  public static void onLoginResult(byte action, String user, String pass, String extra)
  {
    // Only the stored values change here; update acts on them on its next call.
    payAction = action;
    payUser = user;
    payPassword = pass;
    payExtra = extra;
    channelState = 1;
  }
  
  public static void setChannelState(int state)
  {
    channelState = state;
  }
  
  public static void setChannelName(String name)
  {
    channelName = name;
  }
  
  public static void purchase(String id, String amount)
  {
    // A non-numeric amount only shows a tip and leaves the previous purchaseId and amount in
    // place, which confirmPurchase would then reuse.
    if (ScriptUtil.isNumeric(amount))
    {
      purchaseId = id;
      purchaseAmount = ScriptUtil.parseIntSafe(amount);
      ChargeApi.pay(id, purchaseAmount, payUser);
    }
    else
    {
      TipDialog.showTip("黄金购买数必须是数字");
    }
  }
  
  public static void submitInfo(String first, String second, String third)
  {
    ChargeApi.submitInfo(first, second, third);
  }
  
  public static void backToStart()
  {
    StartScreen.start();
    payState = 0;
  }
  
  public static void confirmPurchase(String info)
  {
    // Reuses the id and amount saved by the last purchase call that passed the numeric check.
    ChargeApi.payWithInfo(purchaseId, purchaseAmount, info);
  }
  
  public static void update()
  {
    if (payState == 1)
    {
      // still waiting for the login result
      if (payAction == -1)
      {
        return;
      }
      if (payAction == 1)
      {
        payState = 3;
        LoginScreen.setOfflineMode(false);
        
        if (ScriptManager.getStatusCode() == 0)
        {
          // In this class the password slot gets payPassword and the token slot gets payExtra.
          LoginScreen.setAccount(payUser);
          LoginScreen.setPassword(payPassword);
          LoginScreen.setToken(payExtra);
          LoginScreen.startLogin();
        }
        else
        {
          LoginScreen2.setAccount(payUser);
          LoginScreen2.setPassword(payPassword);
          LoginScreen2.setToken(payExtra);
          LoginScreen2.setLoginStep(3);
        }
      }
      else if (payAction == 0)
      {
        payState = 0;
      }
    }
    else if (payState == 0)
    {
      if (ScriptManager.getStatusCode() == 0)
      {
        SceneManager.setLastScene(2);
        SceneManager.setScene(2);
        StartScreen.start();
      }
    }
    else if (payState == 3)
    {
      StartScreen.update();
    }
    else
    {
      // Any payState other than 0, 1 or 3 is forced back to state 0.
      payState = 0;
    }
  }
  
  public static void draw()
  {
    StartScreen.render();
  }
  
  public static void showCenter()
  {
    ChargeApi.showCenter();
  }
  
  public static void hideCenter()
  {
    ChargeApi.hideCenter();
  }
  
  public static void applyChannelState()
  {
    ChargeApi.setState(channelState);
  }
}
