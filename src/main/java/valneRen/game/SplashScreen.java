/*
 * Runs the startup splash sequence and the exit screen as a small state machine keyed on phase:
 * init picks the first screen, and the host's per-frame update and paint calls are routed by
 * phase. The company logo, or the web-host logo on platform 3, hands over to the game logo, whose
 * first paint loads saved scripts and settings. Once its delay has passed and the spinner has
 * finished its cycles, all splash images are freed and the game enters a login scene. Exit mode
 * shows a logo with two bottom-corner buttons, and the language text is loaded once at class
 * initialisation.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.TextWrapper;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.channel.ChannelController;
import valneRen.game.channel.PassportLogin;
import valneRen.game.channel.WebChargeChannel;
import scriptAPI.api.Platform2;

// 本文件用于展示LOGO
public class SplashScreen {
	// 开机模式
	static final int MODE_START = 0; // 厂商LOGO,屏幕1
	/**
	 * Phase values; update and paint act only on MODE_START, MODE_LOGO and MODE_MENU, so any other
	 * phase value draws and updates nothing here.
	 */
	static final int MODE_LOGO = 1; // GAMELOGO，读取图像再显示场景，屏幕2
	static final int MODE_MENU = 2; // 退出界面,与主页链接,屏幕3
	static final int MODE_GAME = 3;

	/**
	 * Current screen; set only by startCompanyLogo, startGameLogo and startExitScreen.
	 */
	static int phase;

	// 厂商LOGO
	static final String cLogoPath = "cLogo.png";
	static final int LOGO_TIMEOUT_MS = 5000; // 5秒后自动进入

	// 游戏LOGO
	static final String gLogoPath = "gLogo.png";
	static final String logo91Path = "91LoGo.png";
	static final int MENU_DELAY_MS = 6000; // 6秒后进入游戏
	/**
	 * Set by the first paintGameLogo after it has loaded scripts and settings, so updateGameLogo
	 * cannot leave the logo before that load has run.
	 */
	static boolean logoShown;

	static {
		ScriptUtil.print("\u591a\u8bed\u8a00\u63d0\u53d6\u5668\u6b63\u5728\u521d\u59cb\u53161111\uff01\uff01\uff01");
		// 多语言读取器：
		DataStore.openAssetStream("/script/sentence.txt", "sentence");
		// Java runs static initialisers in textual order, so this text load happens on first use
		// of the class, before screenWidth and screenHeight are read.
		byte[] sentenceBytes = DataStore.readAllBytes("sentence");
		DataStore.closeInput("sentence");
		TextLoader.load(sentenceBytes);
	}

	static final int screenWidth = ScriptUtil.getScreenWidth();
	static int screenHeight = ScriptUtil.getScreenHeight();

	public static final String HOME_URL = "http://portal.example";

	/**
	 * -1 means the timer has not started; the first paint (or web-logo update) stamps it, so the
	 * five-second count starts when the logo is first drawn.
	 */
	public static long logoStartTime = -1;

	/**
	 * -1 again means not started; updateGameLogo stamps it on its first call.
	 */
	static long menuStartTime = -1;

	/**
	 * Becomes true once loadSwing reaches plus or minus LOAD_SWING_LIMIT and never resets here, so
	 * it gates the game-logo exit only on the first run.
	 */
	public static boolean loadReady = false;

	public static final String loadPath = "load.png";
	/** 加载动画单帧尺寸： */
	public static final int LOAD_FRAME_W = 30;
	public static final int LOAD_FRAME_H = 30;
	/** 加载动画总数： */
	public static final int LOAD_FRAME_COUNT = 14;
	/** 加载动画摆动上限： */
	public static final byte LOAD_SWING_LIMIT = 6 ;
	/**
	 * Column of the spinner strip; updateLoading resets it at LOAD_FRAME_COUNT in the same call it
	 * reaches it, so paint sees only 0 to 13.
	 */
	public static byte loadFrame = 0;
	/**
	 * Cycle counter whose sign flips: each completed cycle sets it to -loadSwing + 1, and onInput
	 * then negates a positive value, giving 1→-1, 2→-2 and so on.
	 */
	public static byte loadSwing = 0;
	/**
	 * Uses ScriptUtil time, unlike the logo timers, which use SceneManager time.
	 */
	public static long lastFrameTime = 0;
	public static final int FRAME_INTERVAL_MS = 40;

	/** 帧函数： */
	public static void update() {
		if (phase == MODE_START) {
			updateCompanyLogo();
		} else if (phase == MODE_LOGO) {
			updateGameLogo();
		} else if (phase == MODE_MENU) {
			updateExitScreen();
		}
	}

	/** 载入函数： */
	public static void init(int mode) {
		// Height is read again on each init, unlike screenWidth, which is fixed at class load.
		screenHeight = ScriptUtil.getScreenHeight();

		if (mode == MODE_START) {
			Platform2.init();
			valneRen.game.GameConfig.load();
			// Platform code "005" selects platform type 1; any other code selects 0.
			if (Platform2.getPlatformCode().equals("005")) {
				Platform2.setPlatformType(1);
			} else {
				Platform2.setPlatformType(0);
			}
			// Status code 1 means the "HighFull" screen profile; it later routes input and login
			// to LoginScreen2 instead of LoginScreen.
			if (!Platform2.getScreenProfile().equals("HighFull")) {
				ScriptManager.setStatusCode((byte) 0);
			} else {
				ScriptManager.setStatusCode((byte) 1);
			}
			BattleScreen.updateLayoutMode();
			TipDialog.updateLayout();
			TipDialog.resetLabelScroll();
			// Platform 3 and the listed channels start on the company logo; every other channel
			// skips straight to the game logo.
			if (Platform2.getPlatform() == 3) {
				startCompanyLogo(); // 初始读图：cLogo
			} else if (Platform2.getChannel().equals("dangle")
					|| Platform2.getChannel().equals("jiugame")
					|| Platform2.getChannel().equals("feiliu")
					|| Platform2.getChannel().equals("anzhi")
					|| Platform2.getChannel().equals("appstoreUCZB")
					|| Platform2.getChannel().equals("appstoreTX")
					|| (Platform2.getChannel().equals("gamebox") && Platform2.getSubChannel()
							.equals("wjtx")) || Platform2.getChannel().equals("sogou")
					|| Platform2.getChannel().equals("ydjd") || Platform2.getChannel().equals("bdch")|| Platform2.getChannel().equals("tianyi")) {
				startCompanyLogo(); // 初始读图：cLogo
			} else {
				startGameLogo(); // 读图：gLogo
			}
		} else {
			startExitScreen();
		}
	}

	/** 画面函数： */
	public static void paint() {
		if (phase == MODE_START) {
			paintCompanyLogo();
		} else if (phase == MODE_LOGO) {
			paintGameLogo();
		} else if (phase == MODE_MENU) {
			paintExitScreen();
		}
	}

	/** 键盘函数： */
	public static void onInput(int type) {
		if (type == 1) {
			if (ScriptManager.getStatusCode() == 1) {
				LoginScreen2.update();
			} else {
				LoginScreen.update();
			}
		} else if (type == 4) {
			SceneManager.processInput();
			SceneManager.refresh();
		}
		// 下面进行加载变化
		if (type > 0) {
			// Runs whenever type is positive, so updateLoading's positive swing value is turned
			// negative here; see the trace in updateLoading.
			loadSwing = (byte) -loadSwing;
		}
	}

	// 1/5 启动Logo，屏幕1
	static void startCompanyLogo() {
		phase = MODE_START;
		// Resetting the timer makes paintCompanyLogo start a fresh five-second count.
		logoStartTime = -1;
		if (Platform2.getPlatform() == 3) {
			loadWebLogo();
		} else {
			ScriptGraphics.loadPng(cLogoPath);
		}
		loadLoadingImage();
	}

	static void updateCompanyLogo() {
		if (Platform2.getPlatform() == 3) {
			updateWebLogo();
			// While the host still holds the fief scene resource, paintCompanyLogo draws its
			// loading; once it is gone, the first screen goes on.
			if (Platform2.readScript("sc/fiefScene.sc") == null) {
				if (Platform2.getChannel().equals("gamebox")
						&& Platform2.getSubChannel().equals("FCM")) {
					// This channel and sub-channel pair skips the game logo and does the same
					// loading that paintGameLogo does, then goes straight to the LoginScreen2
					// scene.
					ScriptManager.loadScriptTime();
					ScriptManager.loadGameSettings();
					ScriptManager.loadScriptsIntoGame();
					ScriptManager.loadSoundFlag();
					ScriptManager.loadInfo();
					TipDialog.setFrameSet(0);
					SceneManager.setScene(0);
					LoginScreen2.enterLogin();
					SceneManager.setScene(71);
				} else {
					startGameLogo();
				}
			}
		} else {
			if (logoStartTime != -1) {
				// Update runs before the first paint sets logoStartTime, so until then this check
				// is skipped; after it, the logo lasts at least 5000 ms.
				if (SceneManager.currentTime() - logoStartTime >= LOGO_TIMEOUT_MS) {
					startGameLogo(); // 如果“logoStartTime”超过5000ms就跳转到游戏LOGO界面
				}
			}
		}
		updateLoading();
	}

	static void paintCompanyLogo() {
		if (Platform2.getPlatform() == 3) {
			drawWebLogo();
			String fiefScene = Platform2.readScript("sc/fiefScene.sc");
			if (fiefScene != null) {
				// The script text is split on commas and its first two fields are parsed as
				// integers, e.g. "3,7" gives 3 and 7 for LoadScene.
				String[] string = TextWrapper.splitText(fiefScene, ",");
				LoadScene.loadScene(
								"fiefScene",
								ScriptUtil.parseIntSafe(string[0]),
								ScriptUtil.parseIntSafe(string[1]),
								TipDialog.labelTexts);
			}
		} else {
			if (Platform2.getChannel().equals("jiugame")) {
				// One channel gets its own background colour; the others use palette entry 1.
				ScriptGraphics.setColor(0xF68538);
			} else {
				ScriptGraphics.setColor(BattleScreen.paletteColors[1]);
			}
			ScriptGraphics.fillRect(0, 0, screenWidth, screenHeight);
			// 图片LOGO居中
			ScriptGraphics
					.drawImage(
							cLogoPath,
							(screenWidth - ScriptGraphics
									.getImageWidth(cLogoPath)) / 2,
							(screenHeight - ScriptGraphics
									.getImageHeight(cLogoPath)) / 2, 0, 0);

			// 开始时间
			if (logoStartTime == -1) {
				logoStartTime = SceneManager.currentTime();
			}
			// 加载图片
			paintLoading();

		}
	}

	// The web host's logo (platform 3) is 91LoGo.png, shown like the company logo.
	static void loadWebLogo() {
		ScriptGraphics.loadPng(logo91Path);
	}

	static void updateWebLogo() {
		if (logoStartTime == -1) {
			logoStartTime = SceneManager.currentTime();
		}
	}

	static void drawWebLogo() {
		ScriptGraphics.setColor(BattleScreen.paletteColors[1]);
		ScriptGraphics.fillRect(0, 0, screenWidth, screenHeight);
		ScriptGraphics.drawImage(logo91Path, (screenWidth - ScriptGraphics.getImageWidth(logo91Path)) / 2,
				(screenHeight - ScriptGraphics.getImageHeight(logo91Path)) / 2, 0, 0);
	}

	/**
	 * Releases both logo images whichever one was loaded.
	 */
	static void disposeCompanyLogo() {
		ScriptGraphics.disposeImage(cLogoPath);
		ScriptGraphics.disposeImage(logo91Path);
	}

	// 2/5 游戏Logo，屏幕2
	static void startGameLogo() {
		phase = MODE_LOGO;
		ScriptGraphics.loadPng(gLogoPath);
		// Forces updateGameLogo to restart the six-second delay from its first call.
		menuStartTime = -1;
		loadLoadingImage();
	}

	static void updateGameLogo() {
		// 统计menuStartTime并更新
		if (menuStartTime < 0) {
			menuStartTime = SceneManager.currentTime();
		}
		// All three conditions must hold: six seconds since the first update, the first paint's
		// load done, and the spinner's six cycles done.
		if (SceneManager.currentTime() - menuStartTime >= MENU_DELAY_MS && logoShown
				&& loadReady) {
			// 销毁LOGO图片
			disposeLogos();
			// 加载
			ScriptManager.loadInfo();
			// Frame set 1 replaces 0 only for status code 0 on the "j2me" platform.
			TipDialog.setFrameSet(0);
			if (ScriptManager.getStatusCode() == 0
					&& Platform2.getPlatformName().equals("j2me")) {
				TipDialog.setFrameSet(1);
				TipDialog.setDirty(true);
			}
			// The first matching branch picks the scene: sound flag set goes to scene 64 with a
			// default user name, status code 1 goes to scene 71, and otherwise scene 2 with the
			// saved login.
			if (ScriptManager.soundEnabled) {
				ScriptManager.saveUserName("无名", (short) 128);
				LoginScreen.selectGroup(0);
				SceneManager.setScene(64);
				LoginScreen.startLogin();
				StartScreen.setActive(true);
			} else if (ScriptManager.getStatusCode() == 1) {
				SceneManager.setScene(0);
				LoginScreen2.enterLogin();
				SceneManager.setScene(71);
			} else {
				SceneManager.setScene(2);
				StartScreen.start();
				LoginScreen.loadSavedLogin();
			}
			if (Platform2.getPlatform() != 3) {
				scriptAPI.extAPI.PlatformBridge.init();
			}
			// The bulletin list is requested only when the "activite_msg" record store does not
			// exist yet.
			if (!DataStore.recordStoreExists("activite_msg")) {
				LoginScreen.requestBulletinList(0);
			}
		}
		updateLoading();
	}

	static void paintGameLogo() {
		ScriptGraphics.setColor(BattleScreen.paletteColors[1]);
		ScriptGraphics.fillRect(0, 0, screenWidth, screenHeight);

		ScriptGraphics
				.drawImage(
						gLogoPath,
						(screenWidth - ScriptGraphics
								.getImageWidth(gLogoPath)) / 2,
						(screenHeight - ScriptGraphics
								.getImageHeight(gLogoPath)) / 2, 0, 0);

		// Loading sits in paint, not update, so the logo image is drawn once before the blocking
		// loads run.
		if (!logoShown) {
			logoShown = true;
			ScriptManager.loadScriptTime();
			ScriptManager.loadGameSettings();
			ScriptManager.loadScriptsIntoGame();
			ScriptManager.loadSoundFlag();
			ScriptManager.loadInfo();
			ScriptManager.loadPassportUrl();
		}

		paintLoading();
	}

	static void disposeGameLogo() {
		ScriptGraphics.disposeImage(gLogoPath);
	}

	public static String getPrimaryVisitUrl() {
		String url = Platform2.getPrimaryUrl();
		// Only a URL exactly equal to HOME_URL gains the query; since HOME_URL has no trailing
		// slash, a slash is added before visit.action with ver, cType, channel and userID. Any
		// other URL is returned unchanged.
		if (url.equals(HOME_URL)) {
			if (!url.endsWith("/")) {
				url += "/";
			}
			url += "visit.action?" + "ver=" + GameConfig.getClientStatus() + "&cType="
					+ GameConfig.getDeviceId() + "&channel=" + valneRen.game.GameConfig.getChannelId()
					+ "&userID=" + LoginScreen.username;
		}
		return url;
	}

	public static String getSecondaryVisitUrl() {
		String url = Platform2.getSecondaryUrl();
		// Same rule as getPrimaryVisitUrl, applied to the secondary URL.
		if (url.equals(HOME_URL)) {
			if (!url.endsWith("/")) {
				url += "/";
			}
			url += "visit.action?" + "ver=" + GameConfig.getClientStatus() + "&cType="
					+ GameConfig.getDeviceId() + "&channel=" + valneRen.game.GameConfig.getChannelId()
					+ "&userID=" + LoginScreen.username;
		}
		return url;
	}

	// 3 退出界面，屏幕3
	static void startExitScreen() {
		screenHeight = ScriptUtil.getScreenHeight();
		// These exact channel names show the logo exit screen; the prefixed channel families below
		// get their own exit paths, and any other channel quits at once.
		if (Platform2.getChannel().startsWith("paopao")
				|| Platform2.getChannel().equals("jiugame")
				|| Platform2.getChannel().equals("dangle")
				|| Platform2.getChannel().equals("UC")
				|| Platform2.getChannel().equals("feiliu")
				|| Platform2.getChannel().equals("bdch") || Platform2.getChannel().equals("YueNan")) {
			SceneManager.setScene(0);
			phase = MODE_MENU;
			ScriptGraphics.loadPng(cLogoPath);
		} else if (Platform2.getChannel().startsWith("XUCZB")) {
			PassportLogin.login();

		} else if (Platform2.getChannel().startsWith("youxitang")) {
			WebChargeChannel.exitChannel();

		} else if (Platform2.getChannel().startsWith("UCZB")) {
			// Channel IDs starting with either prefix quit immediately; all other IDs show the
			// exit screen.
			if (!valneRen.game.GameConfig.getChannelId().startsWith("000036")
					&& !valneRen.game.GameConfig.getChannelId().startsWith("000041")) {
				SceneManager.setScene(0);
				phase = MODE_MENU;
				ScriptGraphics.loadPng(cLogoPath);
			} else {
				ScriptUtil.exitGame();
			}

		} else if (Platform2.getChannel().startsWith("dangleY")) {
			if (valneRen.game.GameConfig.getChannelId().equals("0000430000")) {
				SceneManager.setScene(0);
				phase = MODE_MENU;
				ScriptGraphics.loadPng(cLogoPath);
			} else {
				ScriptUtil.exitGame();
			}
		} else if (Platform2.getChannel().startsWith("Nine1")) {
			ChannelController.shutdown();
		} else {
			ScriptUtil.exitGame();
		}
	}

	static void updateExitScreen() {
		int isClick = 0;
		// Touch areas are 50 by 50 squares in the bottom-left (result 0) and bottom-right (result
		// 1) corners; the two states are key alternatives, and -1 means no choice yet.
		if (ScriptSystem.applyFlagsInverted(1, 0,
				screenHeight - 50, 50, 50)) {
			isClick = 0;
		} else if (ScriptSystem.applyFlagsInverted(1,
				screenWidth - 50, screenHeight - 50, 50, 50)) {
			isClick = 1;
		} else if (ScriptSystem.hasState(131072)) {
			isClick = 0;
		} else if (ScriptSystem.hasState(262144)) {
			isClick = 1;
		} else {
			isClick = -1;
		}

		if (isClick == 0) {
			// Result 0 opens the visit URL and then quits; result 1 only quits.
			ScriptUtil.openUrl(getPrimaryVisitUrl());
			// 打开链接后退出
			ScriptUtil.exitGame();
		} else if (isClick == 1) {
			ScriptUtil.exitGame();
		}
	}

	static void paintExitScreen() {
		ScriptGraphics.getLineHeight();
		if (Platform2.getChannel().equals("jiugame")) {
			ScriptGraphics.setColor(0xF68538);
		} else {
			ScriptGraphics.setColor(BattleScreen.paletteColors[1]);
		}
		ScriptGraphics.fillRect(0, 0, screenWidth, screenHeight);

		// This channel draws three lines of shadowed text in a box twice the first line's width
		// instead of the logo image.
		if (Platform2.getChannel().equals("bdch")) {
			String ad = "更多精彩游戏";
			int w = ScriptGraphics.getTextWidth("更多精彩游戏");
			int h = (ScriptGraphics.getLineHeight() * 3 + 10);
			int x = (screenWidth - ScriptGraphics.getTextWidth("更多精彩游戏")) / 2;
			int y = (screenHeight - ScriptGraphics.getLineHeight() * 3 - 10) / 2;
			ad += "\n尽在游戏频道\ng.10086.cn\n";
			TipDialog.drawShadowText(ad, x, y, x, y, w * 2, h, 0xffffff, 0);
		} else {
			// 图片LOGO居中
			ScriptGraphics
					.drawImage(
							cLogoPath,
							(screenWidth - ScriptGraphics
									.getImageWidth(cLogoPath)) / 2,
							(screenHeight - ScriptGraphics
									.getImageHeight(cLogoPath)) / 2, 0, 0);
		}
		// Both labels sit this far above the bottom edge, each 70 wide, at the left and right
		// corners.
		int height = TipDialog.getFrameWidth(12);

		// 屏幕底部靠左边
		TipDialog.drawCenteredText(0, ScriptUtil.getScreenHeight() - height, 8,
				70, TextLoader.getText(2113, "di_\u8fdb\u5165", (String[][]) null), false);
		String end = TextLoader.getText(166, "di_\u6309\u94ae\u9000\u51fa", (String[][]) null);
		// 屏幕底部靠右边
		TipDialog.drawCenteredText(screenWidth - 70, ScriptUtil.getScreenHeight() - height, 8, 70, end, false);
	}

	/**
	 * All logo and loading images are released before any scene switch. Each one is disposed even if this
	 * path never loaded it.
	 */
	public static void disposeLogos() {
		disposeCompanyLogo(); // 销毁静态图片方法
		disposeGameLogo();
		disposeLoadingImage();
	}

	// 读取加载图片
	public static void loadLoadingImage() {
		ScriptGraphics.loadPng(loadPath);
	}

	// 加载
	public static void updateLoading() {
		if (ScriptUtil.getCurrentTime()
				- lastFrameTime >= FRAME_INTERVAL_MS) {
			lastFrameTime = ScriptUtil.getCurrentTime();
			loadFrame += 1;
		}
		if (loadFrame == LOAD_FRAME_COUNT) {
			loadFrame = 0;
			loadSwing = (byte) (-loadSwing + 1);
		}
		onInput(loadSwing);
		// Tracing from 0: each 14-frame cycle sets the swing to 1, 2, 3 and so on, and onInput
		// negates it, so -6 comes after six cycles (84 frames, at least 3360 ms at 40 ms each).
		// Swing values 1 and 4 also fire login and scene input via onInput.
		if (loadSwing == LOAD_SWING_LIMIT || loadSwing == -LOAD_SWING_LIMIT) {
			loadReady = true;
		}
	}

	// 显示加载
	public static void paintLoading() {
		// Frame n is cut from x = n × 30 of the strip, so frames 0 to 13 span x 0 to 390, and it
		// is drawn centred 25 pixels below the middle of the screen.
		ScriptGraphics.drawImageRegion(loadPath, // 加载图片
				loadFrame * LOAD_FRAME_W, 0, LOAD_FRAME_W, LOAD_FRAME_H,
				0,
				(screenWidth - LOAD_FRAME_W) / 2, // 定点x
				(screenHeight - LOAD_FRAME_H) / 2 + 25, // 定点y
				0);
	}

	// 销毁加载文件
	public static void disposeLoadingImage() {
		ScriptGraphics.disposeImage(loadPath);
	}
}
