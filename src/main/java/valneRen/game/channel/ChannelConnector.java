/*
 * Drives a channel login as a per-frame state machine held in the static loginState. startLogin
 * clears the credentials, enters state 1 and calls LoginApi.login. update then waits until
 * userName or userPassword is non-empty before passing them to LoginScreen or LoginScreen2, chosen
 * by ScriptManager's status code. State 3 runs a one-shot storage setup and returns to state 1
 * once the tip's press delay reaches zero. State 0 resets to the start screen on every frame.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.extAPI.LoginApi;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.game.LoginScreen;
import valneRen.game.LoginScreen2;
import valneRen.game.ScriptManager;
import valneRen.game.StartScreen;
import valneRen.game.TipDialog;

public class ChannelConnector
{
	public static final int STATE_IDLE = 0;
	public static final int STATE_LOGIN_READY = 1;
	public static final int STATE_LOGGING_IN = 2;
	public static final int STATE_DONE = 3;
	public static String userName;
	public static String userPassword;
	public static String extraInfo;
	static boolean configChecked;
	public static int loginState = 0;
	
	public static void backToStart()
	{
		StartScreen.start();
		loginState = 0;
	}
	
	public static void startLogin()
	{
		userName = "";
		userPassword = "";
		loginState = 1;
		LoginApi.login();
	}
	
	public static void update()
	{
		if(loginState == 1)
		{
			// Either field being non-empty is enough; this class only clears them, so they must be
			// filled from outside after startLogin.
			if (!"".equals(userName) || !"".equals(userPassword))
			{
				loginState = 2;
				LoginScreen.setOfflineMode(false);
				if (ScriptManager.getStatusCode() == 0)
				{
					// Here userPassword goes in as the token and extraInfo as the password.
					LoginScreen.setAccount(userName);
					LoginScreen.setToken(userPassword);
					LoginScreen.setPassword(extraInfo);
					LoginScreen.startLogin();
				}
				else
				{
					LoginScreen2.setAccount(userName);
					LoginScreen2.setToken(userPassword);
					LoginScreen2.setPassword(extraInfo);
					LoginScreen2.setLoginStep(3);
				}
			}
		}
		else if(loginState == 0)
		{
			SceneManager.setScene(2);
			StartScreen.start();
		}
		else if(loginState == 3)
		{
			updateNetworkCheck();
		}
		else if(loginState == 2)
		{
			StartScreen.update();
		}
	}
	
	static void startNetworkCheck()
	{
		configChecked = false;
		loginState = 3;
		TipDialog.showTipAndActivate("正在为你适配网络，请稍候...");
	    TipDialog.setActive(false);
	}
	static void updateNetworkCheck()
	{
		if(configChecked == false)
		{
			// Runs once per check; configChecked stops a repeat on the next frame.
			int result = DataStore.initStorage(GameConfig.getPasswordUrl());
			TipDialog.showTip(result == -1 ? "配置失败，默认使用连接方式：直连！" : (result == 0 ?  "配置成功，连接方式：代理！" : "配置成功，连接方式：直连！"));
			TipDialog.setActive(false);
			configChecked = true;
		}
		else
		{
			// back to login once the tip has been closed
			if(TipDialog.getPressDelayState() == 0)
				loginState = STATE_LOGIN_READY;
		}
		
	}
	public static void hideCenter()
	{
		LoginApi.hideCenter();
	}
	
	public static void showCenter()
	{
		LoginApi.showCenter();
	}
	
	public static void draw()
	{ 
		StartScreen.render();
	}
	
	
}
