/*
 * Runs a two-tab page for activity points and monthly sign-in, fed by server replies. requestInfo
 * queues a request, and loadData parses the reply into static fields and then calls layout, which
 * builds every rectangle, the tab bar and one scroll panel. Each frame, update draws through
 * render, and handleDialogInput sends input either to the open tip dialog or to runMenu, which
 * passes it to the handler for the selected tab. Buttons act in two steps: a press stores a code
 * in pendingAction and starts a delay, and the action fires when TipDialog.getPressDelayState
 * later returns 2. checkKingActivity compares a stored date record with today to choose between
 * reopening the page and a silent refresh.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public final class SignInPage {

    /**
     * Outer frame {x, y, w, h}, centred on screen in layout; all other rectangles are offsets from
     * it.
     */
    static short[] playerBounds;
    /**
     * Inner panel, inset 10 px on each side, 35 px from the top and 35 px from the bottom of the
     * frame.
     */
    static short[] panelBounds;
    /**
     * Scrolling text area, inset 5 px from the panel's left and top; its width and height are the
     * source for the clip and scroll-panel sizes.
     */
    static short[] contentBounds;
    /**
     * Back button, right-aligned just below the panel.
     */
    static short[] buttonBounds;
    static final String menuTag = "lable_menu";
    static final String activeDegreeTag = "activedegree";
    /**
     * Focused or pressed button: 1 back, 2 activity reward claim, 3 makeup, 4 monthly sign-in.
     * Draw calls highlight the button whose code matches.
     */
    static byte pendingAction;
    /**
     * Selected tab copied from TabBar: 0 draws the activity view, 1 draws the sign-in view.
     */
    static byte menuMode;
    /**
     * Pixel width of ten identical wide characters, set in layout; it is passed as the width
     * argument to every wrap and text-height call.
     */
    static int lineSpacing;
    static short[] signInButtonBounds;
    static short[] makeupButtonBounds;
    static short[] monthButtonBounds;
    static short[] extraButtonBounds;
    /**
     * First byte of the info reply: 1 means the page is unavailable, and 0 means data was parsed;
     * reset sets it to -1 while a reply is awaited.
     */
    static byte loadResult;
    /**
     * Read from the info reply and passed back in AchieveTask.requestGainAward after a successful
     * action reply.
     */
    static long serverTime;
    /**
     * Read from the info reply and echoed back unchanged in the makeup request.
     */
    static short makeupCost;
    static byte makeupDays;
    static byte monthSignCount;
    static byte extraSignCount;
    static byte weekSignCount;
    static short activeDegree;
    static byte totalSignCount;
    /**
     * Shown as the remaining makeup count and checked before the makeup confirmation; it also
     * sizes milestoneDays while parsing.
     */
    static byte makeupTimes;
    static byte[] milestoneValues;
    static byte[] milestoneDays;
    static byte[] monthDays = {2, 7, 8, 14, 20, 25, 29};
    static byte[] dailyRewardDays;
    static String[] dailyRewardNames;
    static byte[] dailyRewardClaimed;
    /**
     * Sent as the final byte of the makeup request.
     */
    static int makeupIndex = 0;
    static int extraIndex = 0;
    static String monthRewardText;
    static byte[] pendingBytes;
    static long lastClaimTime;
    static String[] textLines;
    static String[] tipLines;
    /**
     * Rows of three strings each: the first is drawn on its own line, and the second and third are
     * joined with spaces.
     */
    static String[][] activityRewards;
    static String[][] cumulativeRewards;
    static String savedText;
    static String lastText;
    /**
     * Parallel arrays of equal length from one reply section: required points, reward text, and a
     * claimed flag (nonzero means claimed).
     */
    static short[] activityThresholds;
    static String[] activityNames;
    static short[] activityClaimed;
    /**
     * Used as both the record store name and the data stream name for the stored date.
     */
    public static final String kingActiveDegreeKey = "king_activedegree";
    /**
     * 0 once layout has run, and -1 after reset. update and handleDialogInput only draw or run the
     * menu while it is 0.
     */
    public static int pageState;
    static final int STATE_IDLE = 0;
    static final int STATE_SIGN_IN = 1;
    static final int STATE_MAKEUP = 2;
    static final int STATE_CUMULATIVE = 3;
    static final int STATE_ACTIVITY = 4;
    static final int STATE_MAX = 5;

    static final byte MAX_ROWS = 10;
    static byte activeMode;
    static int screenWidth = ScriptUtil.getScreenWidth();
    static int screenHeight = ScriptUtil.getScreenHeight();
    static final int fontHeight = ScriptGraphics.getLineHeight();
    static final int buttonHeight = TipDialog.getFrameWidth(8);
    /**
     * Scales with screen width: 240 px gives 5 and 480 px gives 10, so the buttons, which are
     * gapUnit * 2 + 40 wide, become 50 or 60 px.
     */
    static int gapUnit = screenWidth * 5 / 240;
    static int scrollOffset = 0;
    static int panelWidth = gapUnit * 2 + 40;
    static int panelHeight = gapUnit * 2 + 60;
    static int tempWidth = 0;
    static int tempHeight = 0;
    static int tempExtra = 0;
    static int rowSpacing = ScriptGraphics.getLineHeight();
    /**
     * True while the makeup confirmation dialog is open; handleDialogInput then reads the dialog's
     * button as confirm or cancel.
     */
    static boolean makeupPending = false;
    /**
     * Set from requestInfo's argument and cleared at the end of layout. While true, input is
     * ignored and the tab bar is rebuilt on the next layout.
     */
    static boolean firstOpen = true;
    static boolean needsRefresh = false;
    /**
     * True when an activity threshold has been reached and its reward is unclaimed; it gates the
     * claim button and its request.
     */
    static boolean rewardAvailable = false;
    static int selectedIndex = 0;
    /**
     * 1 asks layout to rebuild the tabs with tab 1 selected, and 3 marks the tabs as built, so
     * later refreshes keep the user's tab.
     */
    static int viewStage = 0;
    /**
     * Set by reset so the next successful loadData switches the scene to this page.
     */
    static boolean reloadOnLoad = false;
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * One pair of resource ids per tab item, handed to TabBar.addItem; the number of rows sets the
     * number of tabs.
     */
    static final short[][] buttonCoords = {
        {7971, 7970},
        {7977, 7976}
    };

    /**
     * Fixed labels for the activity tab: indexes 0 to 2 head the view, and index 3 heads the
     * reward lists. drawSummary measures them in the same order.
     */
    static String[] activityLabels = {
        TextLoader.getText(2457, "di_当前活跃分", (String[][]) null),
        TextLoader.getText(2462, "di_24时前领取奖励", (String[][]) null),
        "【" + TextLoader.getText(2463, "di_奖励", (String[][]) null) + "】",
        "【" + TextLoader.getText(2464, "di_指引", (String[][]) null) + "】"
    };
    /**
     * Labels for the sign-in tab; drawMonthPanel and drawSummary read indexes 0, 1, 3 and 4.
     */
    static String[] signInLabels = {
        TextLoader.getText(2399, "di_每日签到可以获得", (String[][]) null),
        TextLoader.getText(2400, "di_本月累计签到", (String[][]) null),
        TextLoader.getText(2460, "di_单字次", (String[][]) null),
        TextLoader.getText(2466, "di_可补签", (String[][]) null),
        "【 " + TextLoader.getText(2467, "di_奖励达成条件", (String[][]) null) + "】",
        "", "", "", ""
    };

    public static int handleChoice(int kind, int input_x, String input_y) {
		// Hides any tip first. For kinds 7, 8 and 9 it shows input_y as a type-1 tip and returns
		// 1; for other kinds it returns -1 with the tip hidden.
		int resultType = -1;

		TipDialog.setTipVisible(false);
		switch (kind) {
			case 9:
			case 8:
			case 7:
				resultType = 1;
				TipDialog.visible = true;
				TipDialog.showTipWithType(input_y, 1);
				break;
		}
		
		return resultType;
	}


    public static String padRight(String input, int width) {
		// Appends spaces until the length reaches width. An input that is already as long or
		// longer comes back unchanged, so "ab" with width 4 gives "ab  ".
		String result = input;
		while (result.length() < width) {
			result = result + " ";
		}
		return result;
	}

    public static void setSelectedIndex (int index){
        selectedIndex = index;
    }

    // 解析服务器返回的签到与活跃度数据
    public static void loadData(String kind) {
		// Reads the reply strictly in the server's field order, and each count read sizes the next
		// array. Moving or dropping any read shifts every later field. Counts are signed bytes or
		// shorts, so a byte count above 127 would give a negative array size.
		int idx = 0;

		loadResult = DataStore.readByte(kind);

		// An unavailable page keeps its old data. The notice is shown only when the page was
		// opened with firstOpen; otherwise the tip is simply hidden.
		if (loadResult == 1) {

			if (firstOpen) {
				String promptText = TextLoader.getText(68, "di_提示未开放", (String[][]) null);

				TipDialog.setTipVisible(true);
				TipDialog.showTipWithType(promptText, 1);
			} else {
				TipDialog.setTipVisible(false);
			}

			return;
		}

		serverTime = DataStore.readLong(kind);
		makeupCost = DataStore.readShort(kind);
		makeupDays = DataStore.readByte(kind);
		monthSignCount = DataStore.readByte(kind);
		extraSignCount = DataStore.readByte(kind);
		weekSignCount = DataStore.readByte(kind);
		totalSignCount = DataStore.readByte(kind);
		milestoneValues = new byte[totalSignCount];
		for (idx = 0; idx < milestoneValues.length; idx++) {
			milestoneValues[idx] = DataStore.readByte(kind);
		}
		makeupTimes = DataStore.readByte(kind);
		milestoneDays = new byte[makeupTimes];
		for (idx = 0; idx < milestoneDays.length; idx++) {
			milestoneDays[idx] = DataStore.readByte(kind);
		}
		byte arrayLength = DataStore.readByte(kind);
		dailyRewardDays = new byte[arrayLength];
		dailyRewardNames = new String[arrayLength];
		dailyRewardClaimed = new byte[arrayLength];
		for (idx = 0; idx < arrayLength; idx++) {
			dailyRewardDays[idx] = DataStore.readByte(kind);
			dailyRewardNames[idx] = DataStore.readUTF(kind);
			dailyRewardClaimed[idx] = DataStore.readByte(kind);
		}
		monthRewardText = DataStore.readUTF(kind);

		for (idx = 0; idx < milestoneValues.length; idx++) {
			if (1 == idx) {
				break;
			}
		}

		lastClaimTime = DataStore.readLong(kind);
		activeDegree = DataStore.readShort(kind);
		// Each reward list is a short count followed by count rows of three UTF strings. The
		// second list repeats the layout with its own count.
		short rewardCount = DataStore.readShort(kind);
		int[] rewardCountsAux = new int[2];
		rewardCountsAux[0] = rewardCount;
		rewardCountsAux[1] = 3;
		cumulativeRewards = new String[rewardCountsAux[0]][rewardCountsAux[1]];
		for (idx = 0; idx < rewardCount; idx++) {
			cumulativeRewards[idx][0] = DataStore.readUTF(kind);
			cumulativeRewards[idx][1] = DataStore.readUTF(kind);
			cumulativeRewards[idx][2] = DataStore.readUTF(kind);
		}
		rewardCountsAux = new int[2];
		rewardCount = DataStore.readShort(kind);
		rewardCountsAux[0] = rewardCount;
		rewardCountsAux[1] = 3;
		activityRewards = new String[rewardCountsAux[0]][rewardCountsAux[1]];
		for (idx = 0; idx < rewardCount; idx++) {
			activityRewards[idx][0] = DataStore.readUTF(kind);
			activityRewards[idx][1] = DataStore.readUTF(kind);
			activityRewards[idx][2] = DataStore.readUTF(kind);
		}

		arrayLength = DataStore.readByte(kind);
		activityThresholds = new short[arrayLength];
		activityNames = new String[arrayLength];
		activityClaimed = new short[arrayLength];
		for (idx = 0; idx < arrayLength; idx++) {
			activityThresholds[idx] = DataStore.readShort(kind);
			activityNames[idx] = DataStore.readUTF(kind);
			activityClaimed[idx] = DataStore.readShort(kind);
		}

		if (firstOpen) {
			TipDialog.setTipVisible(false);
		}

		// hasReward starts true and is cleared if this month's count equals any milestone value.
		// It is set again by any unclaimed daily reward with totalSignCount >= its day, or any
		// reached activity threshold. Example: days {5}, claimed {0}, total 7 sets both hasReward
		// and cumulativeRewardAvailable.
		hasReward = true;

		for (idx = 0; idx < milestoneValues.length; idx++) {
			if (milestoneValues[idx] == monthSignCount) {
				hasReward = false;
			}
		}

		boolean cumulativeRewardAvailable = false;

		for (idx = 0; idx < dailyRewardClaimed.length; idx++) {
			if (dailyRewardClaimed[idx] != 0 || totalSignCount < dailyRewardDays[idx]) {
				continue;
			}
			hasReward = true;
			cumulativeRewardAvailable = true;
		}

		rewardAvailable = false;

		for (idx = 0; idx < activityClaimed.length; idx++) {
			if (activeDegree >= activityThresholds[idx] && activityClaimed[idx] == 0) {
				hasReward = true;
				rewardAvailable = true;
			}
		}

		// A reply that follows a sign-in or makeup (source type 7 or 6) claims a ready cumulative
		// reward automatically. That request sets type 8, so the reply to it does not trigger
		// another automatic claim.
		if ((AchieveTask.getSourceType() == 6 || AchieveTask.getSourceType() == 7)
				&& cumulativeRewardAvailable) {
			requestCumulativeReward(0);
		}

		// Only after reset: the current scene index is stored through setSelectedIndex, the
		// current scene becomes the last scene, and scene 80 is entered.
		if (reloadOnLoad) {
			setSelectedIndex(SceneManager.getLastScene());
			SceneManager.setLastScene(SceneManager.getScene());
			SceneManager.setScene(80);
			reloadOnLoad = false;
		}

		// layout has to run after parsing, because drawSummary measures the arrays just filled.
		layout();
	}

	public static void reset(boolean reloadLastScene) {
		// pageState -1 stops drawing and menu input until the reply arrives, and reloadOnLoad
		// makes that reply switch the scene. The argument becomes firstOpen through requestInfo.
		loadResult = -1;
		pageState = -1;
		makeupPending = false;
		reloadOnLoad = true;
		requestInfo(reloadLastScene);
	}

	public static int handleDialogInput() {
		// Returns 0 when the caller should leave the page and -1 to stay. It returns 0 when back
		// is released in runMenu, when the page is unavailable, or when a dialog is dismissed
		// while loadResult is neither 0 nor 1.
		int resultButtonType = 0;
		if (TipDialog.visible) {
			int clickB = TipDialog.processTip();
			if (0 <= clickB) {
				if (makeupPending) {
					if (0 == clickB) {
						// Confirming sends the makeup request only if
						// UserSession.getLastLoginTime() is at least 10. Otherwise it replaces the
						// dialog with text 2098, and in both cases makeupPending is cleared so the
						// next click is not read as confirm or cancel.
						if (UserSession.getLastLoginTime() >= 10L) {
							requestMakeup();
							makeupPending = false;
						} else {
							String promptText = TextLoader.getText(2098, "di_黄金不足", (String[][]) null);
							makeupPending = false;
							TipDialog.showTipWithType(promptText, 1);
							TipDialog.setTipVisible(true);
						}
					} else if (1 == clickB) {
						makeupPending = false;
					}
				} else if (loadResult != 1) {
					TipDialog.setTipVisible(false);
					return loadResult == 0 ? -1 : resultButtonType;
				} else if (0 == clickB) {
					ScriptSystem.resetCounters();
					RollField.destroy();
					return resultButtonType;
				}
			}
		} else if (loadResult == 1) {
			autoReload = true;
			return resultButtonType;
		} else {
			// No input is handled before the first layout has finished.
			if (firstOpen) {
				return -1;
			}
			if (pageState == 0) {
				return runMenu();
			}
		}
		return -1;
	}

    static int updateSignInMenu(int resultButton) {
        // Activity-tab handler, called each frame with the press-delay state. State 0 checks the
        // claim button area, state flag 131072 or a screen touch and records action 2. State 2
        // sends the claim only if rewardAvailable. It always returns -1.
        if (resultButton == 0) {
            boolean touchedSignInPanel = ScriptSystem.applyFlagsInverted(1, 
                signInButtonBounds[0], signInButtonBounds[1], 
                signInButtonBounds[2], signInButtonBounds[3]);

            if (touchedSignInPanel) {
                pendingAction = 2;
                ScriptSystem.resetCounters();
                TipDialog.startPressDelay();
            } else if (ScriptSystem.hasState(131072)
					|| BattleScreen.pollRectTouch() == 1) {
				pendingAction = 2;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
			}

		}

		if (resultButton == 2) {
			if (pendingAction == 2) {
				ScriptUtil.print("点中 签到领奖");
				pendingAction = 0;
				if (rewardAvailable) {
					requestActivityReward(0);
				}
			}

		}
		return -1;
	}

	public static void handleActionReply(String kind) {
		// The error text is read only for a nonzero code. On success the award is requested with
		// the stored serverTime.
		byte response = DataStore.readByte(kind);

		TipDialog.setTipVisible(false);
		if (response == 0) {
			AchieveTask.requestGainAward(serverTime, null);
		} else {
			String promptText = DataStore.readUTF(kind);
			TipDialog.showTipWithType(promptText, 1);
			TipDialog.setTipVisible(true);
		}
	}

    public static void requestInfo(boolean isReconnect) {
		// Sends an empty payload as packet 25088. The argument becomes firstOpen, which shows a
		// loading tip now and makes the next layout rebuild the tabs.
		byte[] requestData = null;

		firstOpen = isReconnect;

		DataStore.openOutput("houyedu");
		requestData = DataStore.getOutputBytes("houyedu");
		DataStore.closeOutput("houyedu");

		if (firstOpen) {
			String loadingText = TextLoader.getText(2145, "di_请求信息", (String[][]) null);
			TipDialog.showTipAndActivate(loadingText);
		}

		PacketBuffer.addPacket((short)25088, requestData);
	}

	static int handleMakeupMenu(int resultButton) {
		// Sign-in-tab handler. A press on the makeup area records 3, and a press on the month
		// button area, flag 131072 or a touch records 4. On release, 3 opens a confirmation when
		// makeups remain (or a notice if none remain), and 4 sends the sign-in.
		// makeupButtonBounds[1] follows scrolling because drawMonthPanel rewrites it every frame.
		if (resultButton == 0 ) {

            if (ScriptSystem.applyFlagsInverted(1, 
                makeupButtonBounds[0], makeupButtonBounds[1], 
                makeupButtonBounds[2], makeupButtonBounds[3])) {
                pendingAction = 3;
                ScriptSystem.resetCounters();
                TipDialog.startPressDelay();
            } else if (ScriptSystem.applyFlagsInverted(1, 
                monthButtonBounds[0], monthButtonBounds[1], 
                monthButtonBounds[2], monthButtonBounds[3])) {
					pendingAction = 4;
					ScriptSystem.resetCounters();
					TipDialog.startPressDelay();
                } else if (ScriptSystem.hasState(131072)
					|| BattleScreen.pollRectTouch() == 1) {
				pendingAction = 4;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
			}
		}

		if (resultButton == 2) {
			if (pendingAction == 3) {
				pendingAction = 0;
				if (makeupTimes > 0) {
					makeupPending = true;
					String promptText = TextLoader.getText(2468, "di_补签消耗黄金", (String[][]) null);
					// The type-0 tip gives the choice that handleDialogInput reads as button 0 to
					// confirm and button 1 to cancel.
					TipDialog.showTipWithType(promptText, 0);
					TipDialog.setTipVisible(true);
				} else {
					String promptText = TextLoader.getText(2469, "di_无可补签天数", (String[][]) null);
					TipDialog.showTipWithType(promptText, 1);
					TipDialog.setTipVisible(true);
				}
			} else if (pendingAction == 4) {
				pendingAction = 0;
				requestSignIn();
			}
		}
		return -1;
	}

    public static void update() {
		BattleScreen.flushBackBuffer();
		// Before the first layout, the page is drawn only if AchieveTask's source type is 6 to 9,
		// that is, after one of this page's own requests. The tip is painted last so it sits on
		// top.
		if (pageState == 0) {
			if (firstOpen && AchieveTask.getSourceType() != 6 && AchieveTask.getSourceType() != 7
					&& AchieveTask.getSourceType() != 8 && AchieveTask.getSourceType() != 9) {
				return;
			}
			render();
		}

		if (TipDialog.visible) {
			TipDialog.paint();
		}
	}
    


	public static void handleMakeupReply(String kind) {
		// On success, data is refreshed through requestInfo(false), so no loading tip appears; on
		// failure the server text is shown.
		byte response = DataStore.readByte(kind);

		TipDialog.setTipVisible(false);
		if (response == 0) {
			requestInfo(false);
		} else {
			String promptText = DataStore.readUTF(kind);
			TipDialog.showTipWithType(promptText, 1);
			TipDialog.setTipVisible(true);
		}
	}

	static void layout() {
		// Builds all rectangles from computeScreenSize. Example: a 240x320 screen with a 220x300
		// frame gives frame (10,10,220,300), panel (20,45,200,230), content (25,50,180,220), and
		// with gapUnit 5 the back button is at x 168, y 278, 50 px wide.
		short[] screenBounds = null;
		short frameWidth = 0;
		short frameHeight = 0;

		pageState = 0;

		screenWidth = ScriptUtil.getScreenWidth();
		screenHeight = ScriptUtil.getScreenHeight();

		ScriptResourceApi.getImageHeight(1876, 0);
		screenBounds = BattleScreen.computeScreenSize();

		frameWidth = screenBounds[0];
		frameHeight = screenBounds[1];

		playerBounds = new short[4];
		playerBounds[0] = (short)((screenWidth - frameWidth) / 2);
		playerBounds[1] = (short)((screenHeight - frameHeight) / 2);

		playerBounds[2] = frameWidth;
		playerBounds[3] = frameHeight;

		panelBounds = new short[4];

		panelBounds[0] = (short)(playerBounds[0] + 10);
		panelBounds[1] = (short)(playerBounds[1] + 35);
		panelBounds[2] = (short)(playerBounds[2] - 20);
		panelBounds[3] = (short)(playerBounds[3] - 70);

		contentBounds = new short[4];
		contentBounds[0] = (short)(panelBounds[0] + 5);
		contentBounds[1] = (short)(panelBounds[1] + 5);
		contentBounds[2] = (short)(panelBounds[2] - 20);
		contentBounds[3] = (short)(panelBounds[3] - 10);

		int idx = gapUnit * 2 + 40;

		buttonBounds = new short[4];
		buttonBounds[0] = (short)(panelBounds[0] + panelBounds[2] - idx - 2);
		buttonBounds[1] = (short)(panelBounds[1] + panelBounds[3] + 3);
		buttonBounds[2] = (short)idx;
		buttonBounds[3] = (short)buttonHeight;

		// Tabs are rebuilt only for viewStage 1 (tab 1 selected), before they are first built, or
		// on firstOpen (tab 0). Other refreshes keep the user's current tab.
		if (viewStage == 1) {
			viewStage = 3;
			TabBar.removeTab("lable_menu");
			TabBar.addTab("lable_menu", panelBounds);
			for (int itemIdx = 0; itemIdx < buttonCoords.length; itemIdx++) {
				TabBar.addItem("lable_menu", buttonCoords[itemIdx], "");
			}
			TabBar.setSelectedIndex("lable_menu", 1);
		} else if (viewStage != 3 || firstOpen) {
			viewStage = 3;
			TabBar.removeTab("lable_menu");
			TabBar.addTab("lable_menu", panelBounds);
			for (int itemIdx = 0; itemIdx < buttonCoords.length; itemIdx++) {
				TabBar.addItem("lable_menu", buttonCoords[itemIdx], "");
			}
			TabBar.setSelectedIndex("lable_menu", 0);
		}

		// Focus returns to the back button after every reload; layoutSignInPanel may then adjust
		// it.
		pendingAction = 1;
		menuMode = (byte)TabBar.getSelectedIndex("lable_menu");
		BattleScreen.computeIllustrationRect();
		firstOpen = false;

		lineSpacing = ScriptGraphics.getTextWidth("国国国国国国国国国国");

		makeupButtonBounds = new short[4];
		makeupButtonBounds[0] = (short)(contentBounds[0] + contentBounds[2] - idx - 5);
		makeupButtonBounds[1] = (short)(contentBounds[1] + contentBounds[3] + 3);
		makeupButtonBounds[2] = (short)idx;
		makeupButtonBounds[3] = (short)buttonHeight;

		monthButtonBounds = new short[4];
		monthButtonBounds[0] = (short)(panelBounds[0] + 5);
		monthButtonBounds[1] = (short)(panelBounds[1] + panelBounds[3] + 3);
		monthButtonBounds[2] = (short)idx;
		monthButtonBounds[3] = (short)buttonHeight;

		// Both calls rebuild the same scroll panel and size it for the current menuMode.
		// layoutSignInPanel is also the only place that creates signInButtonBounds.
		layoutSignInPanel();
		drawMakeupPanel();
	}

    public static void requestCumulativeReward(int input_x) {
		// Sets source type 8 so loadData will not claim again, then sends the reward index as one
		// byte in packet 25094.
		byte[] payload = null;

		AchieveTask.setSourceType((byte)8);

		String loadingText = TextLoader.getText(2473, "di_正在请求累计奖励", (String[][]) null);
		TipDialog.showTipAndActivate(loadingText);

		DataStore.openOutput("leijijiangli");
		DataStore.writeByte("leijijiangli", (byte)input_x);

		payload = DataStore.getOutputBytes("leijijiangli");
		DataStore.closeOutput("leijijiangli");

		PacketBuffer.addPacket((short)25094, payload);
	}

    public static void showTipMessage(String kind) {
		// Generic reply handler: any tip is hidden, and the server text is shown only for a
		// nonzero code.
		byte response = DataStore.readByte(kind);

		TipDialog.setTipVisible(false);
		if (response != 0) {
			String promptText = DataStore.readUTF(kind);
			TipDialog.visible = true;
			TipDialog.showTipWithType(promptText, 1);
		}
	}

	static int runMenu() {
		// previousMode is taken before TabBar handles input, so a tab switch this frame can be
		// detected. It returns 0 only when the back action is released, and -1 otherwise or while
		// loadResult is not 0.
		int result = -1;
		byte previousMode = menuMode;

		int resultButton = TipDialog.getPressDelayState();

		if (loadResult != 0) {
			return -1;
		}

		if (resultButton == 0) {
            boolean touchBack = ScriptSystem.applyFlagsInverted(1, 
                buttonBounds[0], buttonBounds[1], 
                buttonBounds[2], buttonBounds[3]);

			if (touchBack) {
				pendingAction = 1;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
            } else if (ScriptSystem.hasState(262144)
					|| BattleScreen.pollRectTouch() == 1) {
				pendingAction = 1;
				ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
			}
            else if (ScriptSystem.hasState(65536)) {
                ScriptSystem.resetCounters();
				TipDialog.startPressDelay();
			}

			
			// On the sign-in tab, focus moves only among 1, 3 and 4, and 2 is skipped. Example: up
			// from 3 gives 2, then 1; up from 1 gives 0, then 4; down from 4 gives 5, then 1; down
			// from 1 gives 2, then 3.
			if (menuMode == 1) {

                // 上下键在补签与签到按钮之间切换
                if (ScriptSystem.hasState(1)) {
                    pendingAction -= 1;

                    if (pendingAction <= 0) {
                        pendingAction = 4;
                    } else if (pendingAction == 2) {
                        pendingAction = 1;
                    }
                } else if (ScriptSystem.hasState(2)) {
                    pendingAction += 1;

                    if (pendingAction > 4) {
                        pendingAction = 1;
                    } else if (pendingAction == 2) {
                        pendingAction = 3;
                    }
                }
			}
		}

		TabBar.handleInput("lable_menu", 3);
		menuMode = (byte)TabBar.getSelectedIndex("lable_menu");

		// Count handed to the scroll panel's input handler: 2 when activeMode is set, 3 otherwise.
		int visibleCount = activeMode != 0 ? 2 : 3;
		PanelManager.handlePanelInput("activedegree", visibleCount);

		// Only on a frame where the tab did not change is the tab handler run. A changed tab
		// instead re-measures the scroll panel and destroys RollField, and that frame's press is
		// ignored.
		if (previousMode == menuMode) {
			if (menuMode == 0) {
				updateSignInMenu(resultButton);
			} else if (menuMode == 1) {
				handleMakeupMenu(resultButton);
			}
		} else {
			if (menuMode == 0) {
				layoutSignInPanel();
			} else if (menuMode == 1) {
				drawMakeupPanel();
			}

			RollField.destroy();
		}

		if (resultButton == 2 && pendingAction == 1) {
			ScriptSystem.resetCounters();
			RollField.destroy();
			result = 0;
		}

		return result;
	}

    public static void requestActivityReward(int input_x) {
		// Sets source type 9, then sends the reward index as one byte in packet 25095.
		byte[] payload = null;

		AchieveTask.setSourceType((byte)9);

    	String loadingText = TextLoader.getText(2474, "di_正在请求活跃分奖励", (String[][]) null);
		TipDialog.showTipAndActivate(loadingText);

		DataStore.openOutput("huoyejiangli");
		DataStore.writeByte("huoyejiangli", (byte)input_x);

		payload = DataStore.getOutputBytes("huoyejiangli");
		DataStore.closeOutput("huoyejiangli");

		PacketBuffer.addPacket((short)25095, payload);
	}

    public static void render() {
        // Drawn back to front: background, frame, panel strips, tabs, title, the body of the
        // selected tab, the back button (highlighted when pendingAction is 1), then the
        // illustration image.
        BattleScreen.drawBackgroundImage ();
        
        TipDialog.drawPanel(1, 
                playerBounds[0], playerBounds[1], playerBounds[2], playerBounds[3]);
        TipDialog.drawPanel(6, 
                panelBounds[0], playerBounds[1] + 6, 
                panelBounds[2], playerBounds[1] - contentBounds[1] + 100);

        TipDialog.drawPanel(6, 
                panelBounds[0], (panelBounds[1] + panelBounds[3]) - 3, 
                panelBounds[2], buttonHeight + 9);
        TabBar.render (menuTag);

        ScriptGraphics.setColor (0x7ef8c3);
        
        ScriptGraphics.getWrappedTextHeight(
                TextLoader.getText(2461, "di_个人活跃度", (String[][])null), 
                playerBounds[0] + 15, playerBounds[1] + 8, 
                playerBounds[0] + 15, playerBounds[1] + 8, 
                playerBounds[2] - 20, playerBounds[3] - 10);

        if (menuMode == 0) {
            drawActivityRewards();
        } else if (menuMode == 1) {
            drawMonthPanel ();
        }

        TipDialog.drawCenteredFrame(
            buttonBounds[0], buttonBounds[1], 8, buttonBounds[2], 
            2547, 
            pendingAction == 1);

        BattleScreen.drawIlluImage ();
    }

    static void layoutSignInPanel() {
		// Places the claim button where the month button sits, re-creates the scroll panel and
		// measures it. Focus codes 3 and 4 do not exist on this tab, so they become 1, or 2 when a
		// reward can be claimed.
		int idx = gapUnit * 2 + 40;
		signInButtonBounds = new short[4];
		signInButtonBounds[0] = (short)(panelBounds[0] + 5);
		signInButtonBounds[1] = (short)(panelBounds[1] + panelBounds[3] + 3);
		signInButtonBounds[2] = (short)idx;
		signInButtonBounds[3] = (short)buttonHeight;

        PanelManager.removePanel(activeDegreeTag);
        PanelManager.addPanel(
            activeDegreeTag,
            new short[] {	contentBounds[0],
							contentBounds[1], 
							(short)(contentBounds[2] + 5),
							(short)(contentBounds[3] - 25) });

		drawSummary();

		if (pendingAction == 3) {
			pendingAction = 1;
		} else if (pendingAction == 4) {
			if (rewardAvailable) {
				pendingAction = 2;
			} else {
				pendingAction = 1;
			}
		}
	}

    static void drawActivityRewards() {
		// The body is drawn inside a clip over the content area and shifted up by the panel's
		// scroll offset in slot 5: offset 0 puts the first line at textTop + 5. Each wrap call
		// returns the y for the next block, and the old clip is restored before the claim button
		// is drawn.
		int[] clipRect = ScriptGraphics.getClip();
		int textTop = contentBounds[1] + ScriptGraphics.getLineHeight();

		ScriptGraphics.setClip(contentBounds[0], contentBounds[1] + 20, contentBounds[2] + 10, contentBounds[3] - 20);
		TabBar.render(menuTag);
		PanelManager.showPanel(activeDegreeTag, contentBounds[0] + contentBounds[2] + 5, textTop,
				contentBounds[3] - 25);

		short x0 = contentBounds[0];
		// 按滚动位置上移文字
		int y0 = textTop - (PanelManager.getPanelRect(activeDegreeTag)[5] - 5);

		ScriptGraphics.setColor(0xffff00);
		// The point total is drawn first, offset by the width of label 0, so it lands on the same
		// row as that label, which is drawn next.
		ScriptGraphics.getWrappedTextHeight("" + (int) activeDegree,
				ScriptGraphics.getTextWidth(activityLabels[0]) + x0, y0, x0, textTop, lineSpacing,
				contentBounds[3] - 20);

		ScriptGraphics.setColor(0xaaf2e6);
		y0 = ScriptGraphics.getWrappedTextHeight(activityLabels[0], x0, y0, x0, textTop, lineSpacing,
				contentBounds[3] - 20);
		y0 = ScriptGraphics.getWrappedTextHeight(activityLabels[1], x0, y0, x0, textTop, lineSpacing,
				contentBounds[3] - 20);

		ScriptGraphics.setColor(0x32e192);
		y0 = ScriptGraphics.getWrappedTextHeight(activityLabels[2], x0, y0, x0, textTop, lineSpacing,
				contentBounds[3] - 20);

		ScriptGraphics.setColor(0xaaf2e6);

		int idx;
		for (idx = 0; idx < activityThresholds.length; idx++) {
			// For a claimed threshold, image 7981 is drawn just after the width of its label line,
			// on that line's row.
			if (activityClaimed[idx] > 0) {
				int markHintX = ScriptGraphics.getTextWidth(TextLoader.getText(2465, "di_达成", (String[][]) null)
						+ (int) activityThresholds[idx]
						+ TextLoader.getText(2455, "di_活跃", (String[][]) null));
				ScriptResourceApi.drawImage(7981, markHintX + x0 + 10, y0, 0);
			}

			String entryHint = TextLoader.getText(2465, "di_达成", (String[][]) null)
					+ (int) activityThresholds[idx] + TextLoader.getText(2455, "di_活跃", (String[][]) null)
					+ ":";
			y0 = ScriptGraphics.getWrappedTextHeight(entryHint, x0, y0, x0, textTop, lineSpacing,
					contentBounds[3] - 20);
			y0 = ScriptGraphics.getWrappedTextHeight(activityNames[idx], x0, y0,
					x0, textTop, lineSpacing, contentBounds[3] - 20);
		}

		ScriptGraphics.setColor(0x32e192);
		y0 = ScriptGraphics.getWrappedTextHeight(activityLabels[3], x0, y0,
				x0, textTop, lineSpacing, contentBounds[3] - 20);

		ScriptGraphics.setColor(0xaaf2e6);

		// Cumulative rows come before activity rows, and each takes two wrapped blocks.
		for (idx = 0; idx < cumulativeRewards.length; idx++) {
			String hintA = cumulativeRewards[idx][0];
			y0 = ScriptGraphics.getWrappedTextHeight(hintA, x0, y0, x0, textTop, lineSpacing,
					contentBounds[3] - 20);
			String hintB = cumulativeRewards[idx][1] + "   " + cumulativeRewards[idx][2];
			y0 = ScriptGraphics.getWrappedTextHeight(hintB, x0, y0, x0, textTop, lineSpacing,
					contentBounds[3] - 20);
		}

		for (idx = 0; idx < activityRewards.length; idx++) {
			String hintA = activityRewards[idx][0];
			y0 = ScriptGraphics.getWrappedTextHeight(hintA, x0, y0, x0, textTop, lineSpacing,
					contentBounds[3] - 20);

			int markHintX = ScriptGraphics
					.getTextWidth(activityRewards[idx][1] + "   " + activityRewards[idx][2]);
			ScriptResourceApi.drawImage(7981, markHintX + x0 + 10, y0, 0);
			
			String hintB = activityRewards[idx][1] + "   " + activityRewards[idx][2];
			y0 = ScriptGraphics.getWrappedTextHeight(hintB, x0, y0, x0, textTop, lineSpacing,
					contentBounds[3] - 20);
		}

		ScriptGraphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);

		// The claim button appears only while a reward can be claimed, matching the focus rules in
		// layoutSignInPanel.
		if (rewardAvailable) {
			TipDialog.drawCenteredFrame(
					signInButtonBounds[0],
					signInButtonBounds[1], 8, signInButtonBounds[2], 2639,
					pendingAction == 2);
		}
	}

    static void drawMakeupPanel() {
		// Creates no rectangles of its own: it rebuilds the scroll panel and re-measures it. The
		// sign-in tab is drawn by drawMonthPanel.
		int idx = gapUnit * 2 + 40;
		PanelManager.removePanel(activeDegreeTag);
		PanelManager.addPanel(activeDegreeTag, new short[] { contentBounds[0], contentBounds[1],
				(short)(contentBounds[2] + 5),
				(short)(contentBounds[3] - 25) });
		drawSummary();
	}

    static void drawMonthPanel() {
		// Draws the sign-in tab inside the same clip and scroll shift as the activity tab. The
		// makeup button is drawn inline, and its y is stored in makeupButtonBounds[1], so touches
		// hit it where it currently scrolls. drawCenteredFrame returns its height to advance y0.
		int[] clipRect = ScriptGraphics.getClip();
		int textTop = contentBounds[1] + ScriptGraphics.getLineHeight();

		ScriptGraphics.setClip(contentBounds[0], contentBounds[1] + 20, contentBounds[2] + 10,
				contentBounds[3] - 20);
		TabBar.render(menuTag);
		PanelManager.showPanel(activeDegreeTag, contentBounds[0] + contentBounds[2] + 5, textTop,
				contentBounds[3] - 25);

		ScriptGraphics.setColor(0xaaf2e6);
		short x0 = contentBounds[0];
		int y0 = textTop - (PanelManager.getPanelRect(activeDegreeTag)[5] - 5);

		String summaryText = signInLabels[0];
		y0 = ScriptGraphics.getWrappedTextHeight(summaryText, x0, y0, x0, textTop, lineSpacing,
				contentBounds[3] - 20);

		String rewardText = monthRewardText;
		y0 = ScriptGraphics.getWrappedTextHeight(rewardText, x0, y0, x0, textTop, lineSpacing,
				contentBounds[3] - 20);

		String statsText = signInLabels[1] + (int)totalSignCount
				+ TextLoader.getText(2460, "di_单字次", (String[][]) null) + "，";
		y0 = ScriptGraphics.getWrappedTextHeight(statsText, x0, y0, x0, textTop, lineSpacing,
				contentBounds[3] - 20);

		String includedText = signInLabels[3] + (int)makeupTimes
				+ TextLoader.getText(2460, "di_单字次", (String[][]) null)
				+ "。";
		y0 = ScriptGraphics.getWrappedTextHeight(includedText, x0, y0, x0, textTop, lineSpacing,
				contentBounds[3] - 20);

		makeupButtonBounds[1] = (short)y0;
		y0 += TipDialog.drawCenteredFrame(makeupButtonBounds[0],
				y0, 8, makeupButtonBounds[2], 7978, pendingAction == 3);

		ScriptGraphics.setColor(0x32e192);
		String breakdownText = signInLabels[4];
		y0 = ScriptGraphics.getWrappedTextHeight(breakdownText, x0, y0, x0, textTop, lineSpacing,
				contentBounds[3] - 20);

		ScriptGraphics.setColor(0xaaf2e6);
		int idx = 0;
		for (idx = 0; idx < dailyRewardNames.length; idx++) {
			// A claimed daily reward gets image 7981 after its day label, on that label's row.
			if (dailyRewardClaimed[idx] > 0) {
				int markHintX = ScriptGraphics.getTextWidth((int) dailyRewardDays[idx]
						+ TextLoader.getText(2470, "di_次签到奖励", (String[][]) null)
						+ "：");
				ScriptResourceApi.drawImage(7981, markHintX + x0 + 10, y0, 0);
			}
			String entryText = (int) dailyRewardDays[idx]
					+ TextLoader.getText(2470, "di_次签到奖励", (String[][]) null)
					+ "：";
			y0 = ScriptGraphics.getWrappedTextHeight(entryText, x0, y0, x0, textTop, lineSpacing,
					contentBounds[3] - 20);
			String nameText = dailyRewardNames[idx];
			y0 = ScriptGraphics.getWrappedTextHeight(nameText, x0, y0, x0, textTop, lineSpacing,
					contentBounds[3] - 20);
		}

		ScriptGraphics.setClip(clipRect[0], clipRect[1], clipRect[2], clipRect[3]);

		// The month sign-in button is drawn after the clip is restored, at a fixed spot below the
		// panel.
		TipDialog.drawCenteredFrame(
				monthButtonBounds[0],
				monthButtonBounds[1],
				8, monthButtonBounds[2], 7980,
				pendingAction == 4);
	}

    // 计算滚动区域的内容总高度
    static void drawSummary() {
		// Starts at one line height and adds the heights of the blocks the draw methods produce,
		// in the same order, so scrolling can reach the last line. Text added to either draw
		// method needs a matching measurement here.
		int totalHeight = ScriptGraphics.getLineHeight();

		if (menuMode == 0) {
			int idx;

			totalHeight += TipDialog.getTextHeight(activityLabels[0], lineSpacing);
			totalHeight += TipDialog.getTextHeight(activityLabels[1], lineSpacing);
			totalHeight += TipDialog.getTextHeight(activityLabels[2], lineSpacing);

			for (idx = 0; idx < activityThresholds.length; idx++) {
				String rewardText = activityNames[idx];
				totalHeight += TipDialog.getTextHeight(rewardText, lineSpacing);
				totalHeight += TipDialog.getTextHeight(rewardText, lineSpacing);
			}

			totalHeight += TipDialog.getTextHeight(activityLabels[3], lineSpacing);

			for (idx = 0; idx < activityRewards.length; idx++) {
				String thresholdText = activityRewards[idx][0];
				final String nameText = activityRewards[idx][1];
				totalHeight += TipDialog.getTextHeight(thresholdText, lineSpacing);
				totalHeight += TipDialog.getTextHeight(nameText, lineSpacing);
			}

			for (idx = 0; idx < cumulativeRewards.length; idx++) {
				final String daysText = cumulativeRewards[idx][0];
				final String rewardText = cumulativeRewards[idx][1];
				totalHeight += TipDialog.getTextHeight(daysText, lineSpacing);
				totalHeight += TipDialog.getTextHeight(rewardText, lineSpacing);
			}
		} else if (menuMode == 1) {
			int idx;

			totalHeight += TipDialog.getTextHeight(signInLabels[0], lineSpacing);
			totalHeight += TipDialog.getTextHeight(monthRewardText, lineSpacing);
			totalHeight += TipDialog.getTextHeight(signInLabels[1]
					+ (int)totalSignCount + "次，",
					lineSpacing);
			totalHeight += TipDialog.getTextHeight(signInLabels[3], lineSpacing);
			totalHeight += makeupButtonBounds[3];
			totalHeight += TipDialog.getTextHeight(signInLabels[4], lineSpacing);

			for (idx = 0; idx < dailyRewardNames.length; idx++) {
				String dayText = "" + (int)dailyRewardDays[idx];
				final String rewardText = dailyRewardNames[idx];
				totalHeight += TipDialog.getTextHeight(dayText, lineSpacing);
				totalHeight += TipDialog.getTextHeight(rewardText, lineSpacing);
			}
		}

		(PanelManager.getPanelRect(activeDegreeTag))[5] = 0;
		(PanelManager.getPanelRect(activeDegreeTag))[6] = 0;
		// Before this, slots 5 and 6 of the panel rectangle are zeroed. Slot 5 is the scroll
		// offset the draw methods read, so every re-measure starts at the top; the range is the
		// panel width and the total height.
		PanelManager.setRange(activeDegreeTag, panelBounds[2], totalHeight);
	}

    public static void requestSignIn() {
	    // Sets source type 7 so the reply can trigger the automatic cumulative claim, then sends
	    // an empty packet 25090.
	    byte[] payload = null;

	    AchieveTask.setSourceType((byte)7);

	    String loadingText = TextLoader.getText(2471, "di_正在请求签到", (String[][]) null);
	    TipDialog.showTipAndActivate(loadingText);

	    DataStore.openOutput("qiandao");
	    payload = DataStore.getOutputBytes("qiandao");
	    DataStore.closeOutput("qiandao");

	    PacketBuffer.addPacket((short)25090, payload);
    }
    
    public static void requestMakeup() {
		// Sets source type 6, then sends cost (short), days (byte) and index (byte) in that order
		// as packet 25092.
		byte[] payload = null;

		AchieveTask.setSourceType((byte)6);

		String loadingText = TextLoader.getText(2472, "di_正在请求补签", (String[][]) null);
		TipDialog.showTipAndActivate(loadingText);

		DataStore.openOutput("buqian");
		DataStore.writeShort("buqian", makeupCost);
		DataStore.writeByte("buqian", makeupDays);
		DataStore.writeByte("buqian", (byte)makeupIndex);

		payload = DataStore.getOutputBytes("buqian");
		DataStore.closeOutput("buqian");

		PacketBuffer.addPacket((short)25092, payload);

    }
    
    public static boolean kingActivityChanged = false;
    public static boolean needLoad = true;
    /**
     * Filled by loadData; true when any reward on the page is waiting.
     */
    public static boolean hasReward = false;
    /**
     * Set by handleDialogInput when the page is unavailable, and cleared by checkKingActivity
     * before it reopens the page.
     */
    public static boolean autoReload = true;
    public static int tickCount = 0;

    // 每调用三次检查一次：按记录的日期判断是否需要重新打开活跃度界面
    public static void checkKingActivity() {
        // Only every third call does any work: calls 1 and 2 return, and call 3 resets the
        // counter. needLoad then lets the date check run once, until it is set true again.
        tickCount++;
        if (tickCount >= 3) {
            tickCount = 0;
        } else {
             return;
        }
        if (!needLoad) {
             return;
        }
        tickCount = 0;
        needLoad = false;
        boolean readFlag = false;
        int readYear = 0;
        int readMonth = 0;
        int readDay = 0;
        // A missing store or record leaves the date at 0, which never matches today, so the first
        // check counts as a new day.
        if (DataStore.recordStoreExists(kingActiveDegreeKey)) {
        	DataStore.openRecordStore(kingActiveDegreeKey);
            if (DataStore.hasRecord(kingActiveDegreeKey, 1)) {
                byte[] data = DataStore.readRecord(kingActiveDegreeKey, 1);
                if (data != null) {
                	DataStore.openFromBytes(data, kingActiveDegreeKey);
                    readYear = DataStore.readInt(kingActiveDegreeKey);
                    readMonth = DataStore.readInt(kingActiveDegreeKey);
                    readDay = DataStore.readInt(kingActiveDegreeKey);
                	readFlag = DataStore.readBoolean(kingActiveDegreeKey);
                	DataStore.closeInput(kingActiveDegreeKey);
                    
                }
            }
            DataStore.closeRecordStore(kingActiveDegreeKey); 
        }
    
        long nowMillis = SceneManager.getTimeMillis();
        int currentYear = ScriptUtil.getDateField(nowMillis, 1);
        int currentMonth = ScriptUtil.getDateField(nowMillis, 2);
        int currentDay = ScriptUtil.getDateField(nowMillis, 5);
        // A new day, or a stored flag that is true, reopens the page. Otherwise only a silent data
        // refresh is sent.
        if (currentYear != readYear || currentMonth != readMonth || currentDay != readDay) {
            kingActivityChanged = true;
        } else {
            if (readFlag) {
                kingActivityChanged = true;
            } else {
                kingActivityChanged = false;
            }
        }
        if (kingActivityChanged) {
            // The flag is cleared before saving, so the saved record stops a second reopen on the
            // same day. viewStage 1 makes the next layout open on tab 1.
            kingActivityChanged = false;
            autoReload = false;
            viewStage = 1;
            saveKingActivity();
            reset(false);
        } else {
            requestInfo(false);
        }
    }

    public static void saveKingActivity() {
        // Writes year, month and day as ints, then the current flag, as record 1. This order has
        // to match the reads in checkKingActivity.
        long nowMillis = SceneManager.getTimeMillis();
        int year = ScriptUtil.getDateField(nowMillis, 1);
        int month = ScriptUtil.getDateField(nowMillis, 2);
        int day = ScriptUtil.getDateField(nowMillis, 5); 
    
        byte[] data = null;
    	DataStore.openOutput(kingActiveDegreeKey);
    	DataStore.writeInt(kingActiveDegreeKey, year);
    	DataStore.writeInt(kingActiveDegreeKey, month);
    	DataStore.writeInt(kingActiveDegreeKey, day);
    	DataStore.writeBoolean(kingActiveDegreeKey, kingActivityChanged);
    	data = DataStore.getOutputBytes(kingActiveDegreeKey);
    	DataStore.closeOutput(kingActiveDegreeKey);
    
        DataStore.openRecordStore(kingActiveDegreeKey);
        DataStore.writeRecord(kingActiveDegreeKey, 1, data);
        DataStore.closeRecordStore(kingActiveDegreeKey);
    }
}
