/*
 * Helps a login flow verify a serial through a downloaded file and reports the network setup
 * through TipDialog. verifySerial requests a file built from the base URL and the code, then polls
 * until it is ready; applySerial puts a serial into the login screen. initNetwork followed by
 * showConfigResult shows a connecting tip and then the storage setup result.
 */
package valneRen.game.channel;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptUtil;
import valneRen.game.TipDialog;
import valneRen.GameConfig;

public class WeiboChannel {

	static int connectStep;
	/**
	 * showConfigResult reports an initStorage result of 0 as proxy and any other result except -1
	 * as direct.
	 */
	static final int MODE_PROXY = 0;
	static final int MODE_DIRECT = 1;
	static final String WEIBO_PASSPORT_KEY = "passportsinaweibo";
	static boolean configured;
	private static final String EMPTY="";
	private static final int initialStep = 2;
	private static int linkState = 0;
	public static void reset() {}
	public static void setLinkState( int newState) {
		linkState = newState;
	}
	public static boolean serialVerified = false;
	
	/**
	 * Blocks the caller for up to 200 polls of 100 ms, about 20 seconds. A ready response passes
	 * only when it is exactly 16 characters and passes the prefix check; serialVerified then stays
	 * true for later calls, and false is returned when no file arrives in time.
	 */
	public static boolean verifySerial( String code ) {
		boolean serialVerify = false;
		if ( code != null ) {
			String url = GameConfig.getBaseUrl() + code;
			DataStore.saveFile(WEIBO_PASSPORT_KEY, url, null, GameConfig.getPasswordUrl());
		}
		
		// 最多等待200次，每次100毫秒
		for ( int i = 0; i < 200; i++ ) {
			if ( DataStore.isMemoryFileReady(WEIBO_PASSPORT_KEY) ) {
				byte[] bytes = DataStore.getMemoryFileBytes(WEIBO_PASSPORT_KEY);
				String mobileNumber = ScriptUtil.bytesToString(bytes);
				String memo = "";
				if ( mobileNumber.startsWith( memo ) && ( mobileNumber.length() == 16 ) ) {
					serialVerified = true;
				}
				serialVerify = serialVerified;
				break;
			}
			
			try {
				Thread.sleep( 100 );
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
		}
		return serialVerify;
	}
	
	public static String buildSerialUrl( String serialId ) {
		return "asset/charge/sina-serial.action?session="+valneRen.net.Account.getFirstData()+"&serial=" + serialId;
	}
	
	public static void onResume() {
		
	}
	
	public static void onStop() {
		
	}

	public static void applySerial( String serialId ) {
		//将串号塞进用户名。
		valneRen.game.LoginScreen.setUsername( serialId );
		// The same serial is used as both the username and the account token.
		valneRen.game.LoginScreen.setAccountToken( serialId );
	}
	
	public static void onDestroy() {}
	
	public static void saveSerial( String serialId ) {
	}
	
	public static void onAttach() {

	}
	
	public static void onDetach() {	}

	public static int getLinkState() {
		return linkState;
	}
	
	/**
	 * 提示正在适配网络
	 */
	static void initNetwork() {
		configured = false;
		connectStep = initialStep;
		// 正在连接
		TipDialog.showTipAndActivate("正在为你适配网络，请稍候...");
		TipDialog.setTipVisible(false);
		TipDialog.setActive(false);
	}
	
	/**
	 * 网络 连接结果
	 */
	static void showConfigResult() {
		if ( !configured ) {
			// The first call initialises storage and shows the outcome; later calls only advance
			// the tip and call onResume when processTip returns 0.
			int result = DataStore.initStorage( GameConfig.getPasswordUrl() );
			String info = result == -1 ? "" : (result==0?"配置成功，连接方式：代理！":"配置成功，连接方式：直连！");
			TipDialog.showTip( info );
			TipDialog.setTipVisible(false);
			TipDialog.setActive(false);
			configured = true;
		} else {
			if ( TipDialog.processTip() == 0 ) {
				onResume();
			}
		}
	}
	
	static void dismissDialog() {
		TipDialog.paint();
	}
}
