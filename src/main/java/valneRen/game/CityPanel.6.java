package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.core.ScriptImage;
import scriptAPI.api.ScriptSystem;
import valneRen.PageManager;
import valneRen.data.CityData;
import valneRen.data.FiefData;
import valneRen.data.PlayerData;
import valneRen.data.Role;
import valneRen.data.TextRes;
import valneRen.game.comUI.ButtonGroup;
import valneRen.game.comUI.ListView;
import valneRen.game.comUI.RollField;

public class CityPanel {

	public static boolean dirtyFlag;

	static long cityId2;
	static byte cityIndex;
	static int panelHeight;
	static long lastTick;
	static int panelWidth;
	private static int bonusX;
	private static int bonusY;
	static int durability;
	static int maxDurability;
	static int repairCount;
	static String cityName;
	static short cityX3;
	static short cityY4;
	static byte flagA;

	static int fiefCount;
	static int fiefMax;
	private static short cityTotem;

	static String countryName;
	static String cityCode;
	static int cityPopulation;
	static int cityPopulationMax;
	private static long pendingTime;
	static int[] buttonsRepair;
	static int selectedButton;

	static int[] buttonsAlt;

	static int[] acceptButtonRect;

	static boolean alertShown = false;

	static int costGold;
	static int costStone;
	static boolean isEmptyTime;
	static int levyLock;
	static int initContent;

	static int tabIndex;

	static byte cityLevel2;
	static byte cityType;
	static byte bonusPercent;
	
	static String cityName2;
	public static short[] cityTagValues;
	static long copperNeed;
	public static byte cityFlagB;
	public static byte cityFlagC;
	public static byte cityFlagD;
	
	static int enterTimer;
	static int defaultView = 0;
	/**
	 * Scales with screen width. At 240 px the margin is 5, so rowHeight2 and the button width come
	 * to 50.
	 */
	static int margin = 5 * screenWidth / 240;
	static int lineHeight2 = ScriptGraphics.getLineHeight();
	static int rowHeight2 = 2 * margin + 40;
	static String levyCommand; 
	static {
		levyCommand = TextRes.get(258, "di_\u8bf4\u660e\u56fd\u5bb6\u5f81\u6536", (String[][]) null);
	}


	static int processCityInput() {
		int confirmed = 0;

		
		// Cities whose scale name matches the capital label never request collect info. Other
		// cities request it only while no alert is shown and copperNeed is still 0, so the request
		// repeats on every call until a nonzero value arrives.
		if(CityData
				.getScaleName((int) cityIndex).equals(TextRes.get(251, "di_\u90fd\u57ce", (String[][]) null)))
		{
		}else{
			
			if(!alertShown){
				
				if(copperNeed == 0){
					
					requestCityCountryCollectInfo(cityId2, cityName);
				}
			}
		}
		
		// Pointer and key selection is read only when no dialog is open (state 0). The action
		// below also runs when the state is 2.
		int dialogState = GameUI.getDialogState();
		if (dialogState == 0) {
			// Button index 0 is acceptButtonRect, 1 is buttonsAlt and 2 is buttonsRepair, matching
			// the layout from layoutButtons.
			if (ScriptSystem.isPointerIn(1,
					acceptButtonRect[0], acceptButtonRect[1],
					acceptButtonRect[2], acceptButtonRect[3])) {
				selectedButton = 0;
				GameUI.onSelect();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem
					.hasState(262144)) {
				selectedButton = 0;
				GameUI.onSelect();
				ScriptSystem.resetCounters();
			}


			// Button 1 can be picked only while isEmptyTime is false and levyLock is 0. This same
			// condition decides which cycle the focus keys use below.
			if (((!isEmptyTime && levyLock == 0))) {
				if ((ScriptSystem.isPointerIn(1,
						buttonsAlt[0], buttonsAlt[1],
						buttonsAlt[2], buttonsAlt[3]))
						|| ScriptSystem.hasState(131072)) {
					selectedButton = 1;
					GameUI.onSelect();
					ScriptSystem.resetCounters();
				}
			}

			if (ScriptSystem.isPointerIn(1,
					buttonsRepair[0], buttonsRepair[1],
					buttonsRepair[2], buttonsRepair[3])) {
				selectedButton = 2;
				GameUI.onSelect();
				ScriptSystem.resetCounters();
			}

			// With button 1 available, state 1 moves focus 1 -> 0 -> 2 -> 1. Without it, focus
			// only toggles between 0 and 2, so it never lands on the hidden button.
			if (ScriptSystem
					.hasState(1)) {
				if ((((!isEmptyTime && levyLock == 0)))) {

					if (selectedButton == 1) {
						selectedButton = 0;
					} else if (selectedButton == 0) {
						selectedButton = 2;
					} else if (selectedButton == 2) {
						selectedButton = 1;
					}

				} else {
					if (selectedButton == 2) {
						selectedButton = 0;
					} else if (selectedButton == 0) {
						selectedButton = 2;
					}
				}
				ScriptSystem.resetCounters();
			}

			// This is the reverse of the cycle above: 1 -> 2 -> 0 -> 1, or the same 0/2 toggle
			// when button 1 is unavailable.
			if (ScriptSystem
					.hasState(2)) {
				if ((((!isEmptyTime && levyLock == 0)))) {

					if (selectedButton == 1) {
						selectedButton = 2;
					} else if (selectedButton == 0) {
						selectedButton = 1;
					} else if (selectedButton == 2) {
						selectedButton = 0;
					}

				} else {
					if (selectedButton == 2) {
						selectedButton = 0;
					} else if (selectedButton == 0) {
						selectedButton = 2;
					}
				}
				ScriptSystem.resetCounters();
			}

			// State 65536 confirms whichever button holds focus. The pointer branches above only
			// move focus.
			if (ScriptSystem
					.hasState(65536)) {
				confirmed = 1;
				ScriptSystem.resetCounters();
			}
		}

		// 0 closes the panel, 1 opens the collect buttons, 2 shows the levy explanation
		if (confirmed != 0 || dialogState == 2) {

			if (selectedButton == 0) {
				alertShown = false;
				enterTimer = 0;
			} else if (selectedButton == 1) {
				enterTimer = 11;
				initCollectButtons();
			} else if (selectedButton == 2) {
				enterTimer = 13;
				openListPanel(levyCommand);

			}
		}

		// The result is always -1; confirmed matters only inside this call.
		return -1;
	}

	static int handleCityInfoAction() {

		int result = 0;
		// State 262144 jumps the selection to the last button in the group.
		if (ScriptSystem
				.hasState(262144)) {
			GameUI.onSelect();
			ButtonGroup.setSelected("cityinfo", ButtonGroup.getCount
					("cityinfo") - 1);
			ScriptSystem.resetCounters();
		}

		// Kept so a change made by ListView.handleInput can be detected below and the list
		// scrolled to match.
		byte oldSelected = ButtonGroup.getSelected("cityinfo");

		String cmd = ButtonGroup.getCommand("cityinfo",
				3);


		int toY;
		int toX;
		int itemH;
		// Only commands ending in "2" are acted on. The suffix is stripped before the name is
		// compared.
		if (cmd.endsWith("2")) {

			String cmdName = cmd.substring(0, cmd.length() - 1);
			if (cmdName.equals("kinginfocheck")) {

				toX = ButtonGroup.getX("cityinfo",
						"kinginfocheck");
				toY = 2 * GameUI.getButtonHeight(8) / 3;

				itemH = ScriptImage.getHeight(GameUI.getIconId(
						CityData.getIconIndex(cityIndex), 0), 0);

				// If the button x plus two thirds of a button height lies above contentTop + 15 +
				// the city icon height, the action is ignored and only -1 is returned. The same
				// check guards the other in-list row buttons.
				if (toX + toY < GameUI.contentTop
						+ 15 + itemH) {
					result = -1;
				} else {

					// An empty owner name means the city has no lord, so a message is shown
					// instead of a lookup. The player's own name opens the local role page rather
					// than a network request.
					if (!cityName2.equals("")) {
						if (cityName2.equals(Role
								.getName())) {

							RoleManager.init();
							PageManager.open(42);
							PageManager.setState(6);

						} else {
							enterTimer = 5;
							LordInfo.request(-1L,
									cityName2);
							LordInfo.setMode(0);
							GameUI.showWaiting(TextRes.get(1902,
									"di_\u63d0\u793a\u67e5\u770b\u541b\u4e3b\u4fe1\u606f",
									(String[][]) null));
						}

					} else {
						GameUI.showMessage(TextRes.get(
								249,
								"di_\u63d0\u793a\u6ca1\u6709\u57ce\u4e3b",
								(String[][]) null));
					}
				}
			} else if (cmdName.equals("kinginfoopen")) {

				// A new fief is opened only while the current fief count is below
				// Role.getFiefNumMax(). Otherwise the limit is shown in the message.
				if (FiefData.getAll().length < Role
						.getFiefNumMax()) {

					enterTimer = 6;

					openFiefLease(cityId2,
							cityName, cityIndex,
							cityX3, cityY4);

				} else {
					GameUI.showMessage(TextRes.get(
							250,
							"re_\u5f00\u8f9f\u6570\u91cf",
							new String[][] { {
									"\u6570\u91cf",
									""
											+ Role
													.getFiefNumMax() } }));
				}

			} else if (cmdName.equals("intoownercity")) {

				// State 0 means the city data is already at hand and the page opens at once. State
				// 1 requests it first and shows a waiting dialog. Any other state does nothing.
				int validState = CityData.getCityState(cityId2);
				if (validState == 0) {
					PageManager.open(10);
					setView(defaultView);
					
					ScreenManager.setActive(false);
					setCurrentFief(cityId2);
				} else if (validState == 1) {
					requestCityInfo(0, cityId2, null);
					setHoverRow(1);

					GameUI.showWaiting(TextRes.get(188,
							"di_\u8054\u7f51\u57ce\u6c60\u6570\u636e", (String[][]) null));
				}

			} else if (cmdName.equals("detectenemy")) {
				enterTimer = 3;
				GameUI.showWaiting(TextRes.get(247,
						"di_\u8054\u7f51\u4fa6\u67e5\u4fe1\u606f", (String[][]) null));
				ArmyManager.requestCityAction(ArmyManager.mainHandler, 0, cityId2, cityName);

			} else if (cmdName.equals("attackenemy")) {
				GameUI.showWaiting(TextRes.get(53,
						"di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null));
				ArmyManager.requestAttack(cityId2);
			} else if (cmdName.equals("cityinforeturn")) {

				ButtonGroup.close("cityinfo",
						true);
				return result;

			} else if (cmdName.equals("citycollect")) {
				setPendingCy(0);

				ArmyManager.requestCollect(1,
						cityId2, 0);

				GameUI.showWaiting(TextRes.get(
						2168,
						"di_\u6536\u85cf\u57ce\u6c60", (String[][]) null));
			} else if (cmdName.equals("city_levy")) {
				dirtyFlag = true;
				// Both branches start the same levy flow. Only a failed checkLevy also sets
				// levyRefresh.
				if(CityData.checkLevy(cityId2)){
					enterTimer = 9;
					RoleManager.actionType = 29;
					RoleManager.levyPending = true;
					onReturnToCity(1);
				}else{
					enterTimer = 9;
					RoleManager.actionType = 29;
					RoleManager.levyPending = true;
					onReturnToCity(1);
					RoleManager.levyRefresh = true;
				}
			} else if (cmdName.equals("country_levy")) {
				// A capital-scale city cannot be levied, matching the skip in processCityInput.
				if (CityData.getScaleName((int) cityIndex).equals(
						TextRes.get(251,
								"di_\u90fd\u57ce", (String[][]) null))) {

					GameUI.showMessage(TextRes.get(
							252,
							"di_\u63d0\u793a\u4e0d\u80fd\u5f81\u6536", (String[][]) null));

				} else {
					GameUI.showWaiting(TextRes.get(
							253,
							"di_\u8054\u7f51\u8f7d\u5165\u4e2d",
							(String[][]) null));
					// Election and country levy send the same sendConnectCities request.
					// initContent (0 election, 1 levy) is what tells the response apart.
					initContent = 1;
					sendConnectCities(0L,
							PlayerData.getCountryKey());
				}

			} else if (cmdName.equals("intocityfief")) {

				// Only the first fief found for this city is opened.
				if (FiefData.getByCity(cityId2).length > 0) {
					FiefView.open(-1,
							FiefData.getByCity(cityId2)[0]);
				} else {
					GameUI.showMessage(TextRes.get(
							254,
							"di_\u63d0\u793a\u6ca1\u6709\u5c01\u5730",
							(String[][]) null));
				}

			} else if (cmdName.equals("cityelection")) {

				if (Role.getCountryDutytype() == 5) {

					GameUI.showMessage(TextRes.get(
							255,
							"di_\u63d0\u793a\u4e0d\u80fd\u7ade\u9009", (String[][]) null));

				} else {
					GameUI.showWaiting(TextRes.get(
							253,
							"di_\u8054\u7f51\u8f7d\u5165\u4e2d",
							(String[][]) null));
					initContent = 0;
					sendConnectCities(0L,
							PlayerData.getCountryKey());
				}

			} else if (cmdName.equals("countryinfocheck")) {

				toX = ButtonGroup.getX("cityinfo",
						"countryinfocheck");
				toY = 2 * GameUI.getButtonHeight(8) / 3;

				itemH = ScriptImage.getHeight(GameUI.getIconId(
						CityData.getIconIndex(cityIndex), 0), 0);

				if (toX + toY < GameUI.contentTop
						+ 15 + itemH) {
					result = -1;
				} else {

					if (countryName.equals("")) {
						GameUI.showMessage(TextRes.get(256,
								"di_\u63d0\u793a\u91ce\u57ce", (String[][]) null));
					} else {
						if (PlayerData.getCountryName().equals(countryName)) {

							CountryInfo.init();
							PageManager.open(8);
							PageManager.setState(6);

						} else {
							CountryInfo.request(-1L,
									countryName, 1);
							CountryInfo.setMode(3);

							GameUI.showWaiting(TextRes.get(
									1462,
									"di_\u8054\u7f51\u56fd\u5bb6\u8be6\u7ec6",
									(String[][]) null));

						}
					}
				}
			} else if (cmdName.equals("kinginfofiefcheck")) {

				toX = ButtonGroup.getX("cityinfo",
						"kinginfofiefcheck");
				toY = 2 * GameUI.getButtonHeight(8) / 3;

				itemH = ScriptImage.getHeight(GameUI.getIconId(
						CityData.getIconIndex(cityIndex), 0), 0);

				if (toX + toY < GameUI.contentTop
						+ 15 + itemH) {
					result = -1;
				} else {

					if (fiefCount <= 0) {

						GameUI.showMessage(TextRes.get(257,
								"di_\u63d0\u793a\u65e0\u5c01\u5730", (String[][]) null));
					} else {
						enterTimer = 7;
						FiefScreen.open(0, 4);

						ScreenManager.needsRepaint = true;

						ArmyManager.setPage(0);
						ArmyManager.requestFiefList(cityName,
								1);
						FiefScreen.fromCity = true;

						ArmyManager.listIndex = 0;
					}

				}
			} else if (cmdName.equals("watchbattle")) {

				BattleView.watch(cityId2, 3);

			} else if (cmdName.equals("cityinfogarrison")) {

				toX = ButtonGroup.getX("cityinfo",
						"cityinfogarrison");
				toY = 2 * GameUI.getButtonHeight(8) / 3;

				itemH = ScriptImage.getHeight(GameUI.getIconId(
						CityData.getIconIndex(cityIndex), 0), 0);

				if (toX + toY < GameUI.contentTop
						+ 15 + itemH) {
					result = -1;
				} else {

					ArmyManager.requestCityAction(null, 5, cityId2,
							cityName);

					enterTimer = 2;
				}
			} else if (cmdName.equals("cityinforepair")) {

				startFief(1, cityId2,
						new int[] {durability, maxDurability},
						new int[] {costGold, costStone},
						new int[] {bonusX, bonusY}, repairCount);

				enterTimer = 14;
			} else if (cmdName.equals("cityTotemCheck")) {

				enterTimer = 23;
				beginPending(cityId2, cityIndex, cityTotem, pendingTime, cityName2);
			} else if (cmdName.equals("treasure")) {
				TreasureView.open(cityId2);
				enterTimer = 24;
			}
			result = -1;
		} else {
			if (GameUI.getDialogState() == 0) {
				ListView.handleInput("cityinfo", 2);
				// Selection changes are mapped to scroll rows: buttons 0 and 1 go to row 0, 2 to
				// row 4, 3 to row 5, and anything higher to row 8.
				if (oldSelected != ButtonGroup.getSelected("cityinfo")) {

					byte xx = ButtonGroup.getSelected("cityinfo");
					if (xx == 0 || xx == 1) {

						ListView.scrollTo("cityinfo", 0);
					} else if (xx == 2) {
						ListView.scrollTo("cityinfo", 4);
					} else if (xx == 3) {

						ListView.scrollTo("cityinfo", 5);
					} else {

						ListView.scrollTo("cityinfo", 8);
					}
				}
				GameUI.finishInput();
			}
			short widthSub = ListView.getState("cityinfo")[4];
			short top = ListView.getState("cityinfo")[1];

			// Row buttons sit at the panel's right edge, moved left by one button width
			// (rowHeight2) plus 10.
			toX = GameUI.areaX + panelWidth;
			
			toX = toX - rowHeight2 - 10;

			// Rows 0, 1, 4, 5 and 6 hold the country, lord, garrison, fief and totem buttons.
			// Subtracting the scroll offset (state[4]) keeps each button on its row while the list
			// scrolls.
			ButtonGroup.setPosition("cityinfo",
					"countryinfocheck", toX, top + ListView.getRowY("cityinfo", 0)
					- widthSub);
			ButtonGroup.setPosition("cityinfo",
					"kinginfocheck",
					toX,
					top
					+ ListView.getRowY("cityinfo", 1)
					- widthSub);
			ButtonGroup.setPosition("cityinfo",
					"cityinfogarrison",
					toX,
					top
					+ ListView.getRowY("cityinfo", 4)
					- widthSub);
			ButtonGroup.setPosition("cityinfo",
					"kinginfofiefcheck",
					toX,
					top
					+ ListView.getRowY("cityinfo", 5)
					- widthSub);
			ButtonGroup.setPosition("cityinfo",
					"cityTotemCheck", toX, 
					top + ListView.getRowY("cityinfo", 6) - widthSub);

			result = -1;
		}
		return result;
	}

	static void layoutButtons() {
			// Recomputes all three bottom button rectangles from the current area, so it must run
			// again whenever the area changes.
			RoleManager.cityPanelOpen = false;
			int btnW = 2 * margin + 40;
			int btnH = GameUI.getButtonHeight(8);

			acceptButtonRect = new int[] {
					GameUI.areaX + GameUI.areaWidth
							- btnW - 5,
					GameUI.areaY + GameUI.areaHeight
							- 2 - btnH,
					btnW, btnH };

			buttonsAlt = new int[] { GameUI.areaX + 5,
					GameUI.areaY + GameUI.areaHeight - 2
							- btnH, btnW, btnH };

			// Centres the repair button between the right edge of the alt button and the left edge
			// of the accept button. For example, with areaX 0, width 240 and btnW 50: (55 + 135) /
			// 2 = 95, so the button spans 95 to 145 with its centre at 120, halfway between 55 and
			// 185.
			buttonsRepair = new int[] {
					(GameUI.areaX + 5 + btnW + GameUI.areaX
							+ GameUI.areaWidth - btnW
							- 5 - btnW) / 2,
					GameUI.areaY + GameUI.areaHeight - 2
							- btnH, btnW, btnH };

			// Focus starts on accept whenever button 1 cannot be used or an alert is shown.
			// Otherwise it starts on button 1.
			if (((isEmptyTime || levyLock != 0) || alertShown)) {
				selectedButton = 0;
			} else {
				selectedButton = 1;
			}

			ScreenManager.needsRepaint = true;
	}

	static void drawCityInfo() {
		ScreenManager.drawBackground((short) 2784);

		int baseX = GameUI.areaX + 5;
		int baseY = GameUI.contentTop + 5;

		GameUI.drawPanel(5, baseX, baseY, panelWidth, panelHeight);

		int xx = baseX + 5;
		int yy = baseY + 5;

		short bgRef = GameUI.getIconId(CityData
				.getIconIndex(cityIndex), 0);
		int picWidth = ScriptImage.getWidth(bgRef, 0);
		int picHeight = ScriptImage.getHeight(bgRef,
				0);
		ScriptImage.draw(bgRef, xx,
				yy, 0);

		int nameW = xx + picWidth + 5;
		int nameY = yy;

		GameUI.drawText(
				cityName,
				nameW,
				nameY,
				0,
				16383799);

		GameUI.drawText(
				(("(" + cityX3) + "," + cityY4) + ")",
						nameW
						+ ScriptGraphics
						.getTextWidth(cityName),
						nameY, 0,
						16383799);


		int scaleY = nameY + lineHeight2;

		GameUI.drawText(TextRes.get(
				190,
				"di_\u89c4\u6a21", (String[][]) null),
				nameW, scaleY, 0,
				3381657);
		GameUI.drawText(
				CityData.getScaleName((int) cityIndex),
				nameW
				+ ScriptGraphics
				.getTextWidth(TextRes.get(
						192,
						"di_\u57ce\u4e3b", (String[][]) null)),
						scaleY, 0,
						15204202);

		int menuTop = scaleY + lineHeight2;
		int listTop = GameUI.contentTop + 15
				+ picHeight;

		ListView.drawScrollBar("cityinfo", panelWidth + xx - 15, listTop,
				ListView.getState("cityinfo")[3] - 3);

		// The list is clipped below the icon header. The previous clip is restored after the
		// notice is drawn.
		int[] oldClip = ScriptGraphics.getClip();
		
		ScriptGraphics.setClip(xx, listTop, panelWidth, panelHeight - picHeight - 15);

		String text2 = cityName2;
		String namePart = countryName + "("
				+ cityCode + ")";
		String titlePart = TextRes.get(2043,
				"di_\u6807\u9898\u65e0", (String[][]) null);
		// An empty owner name shows the "none" title. Otherwise the owner's name is followed by
		// the level in parentheses.
		if (cityName2.equals("")) {
			titlePart = TextRes.get(2043,
					"di_\u6807\u9898\u65e0", (String[][]) null);
		} else {
			titlePart = text2
					+ "("
					+ TextRes.get(
					2267,
					"re_\u7b49\u7ea7",
					new String[][] { {
							"\u7b49\u7ea7",
							""
									+ cityLevel2 } })
							+ ")";
		}
		if (countryName.equals("")) {
			namePart = TextRes.get(2043,
					"di_\u6807\u9898\u65e0", (String[][]) null);
		}
		if (durability >= 0
				&& maxDurability >= 0) {
			String durText = durability
					+ "/"
					+ maxDurability;
		}

		short[] offsets = ListView.getState("cityinfo");
		short yy2 = offsets[4];

		String totemName = CityData
				.getTotemName(cityTotem);
		// labels and values are parallel arrays of equal length (7). Row i of the list draws
		// labels[i] with values[i].
		String[] labels = {
				TextRes.get(2093, "di_\u56fd\u5bb6", (String[][]) null) + "\uff1a",
						TextRes.get(192, "di_\u57ce\u4e3b", (String[][]) null),
						TextRes.get(193, "di_\u5929\u8d4b", (String[][]) null),
						TextRes.get(194, "di_\u7a0e\u7387", (String[][]) null),
						TextRes.get(195, "di_\u9a7b\u9632", (String[][]) null) + ":",
						TextRes.get(1984, "di_\u6807\u9898\u5c01\u5730", (String[][]) null)
						+ ":",
						TextRes.get(2612, "di_\u56fe\u817e", (String[][]) null) + ": " };
		String[] values = {
				namePart,
				titlePart,
				CityData.getTalentName(cityType)
				+ "+" + bonusPercent
				+ "%",
				flagA + "%",
				cityPopulation
				+ "/" + cityPopulationMax, fiefCount + "/" + fiefMax ,
				totemName };

		int col2X = xx + 5;

		for (int i = 0; i < labels.length; i++) {
			int rowY = ListView.getRowY("cityinfo", i)
					- yy2;

			GameUI.drawText(labels[i],
					col2X,
					listTop + rowY,
					0,
					3381657);

			int rpX = col2X
					+ ScriptGraphics
					.getTextWidth(labels[i]);
			int rpY = rowY + listTop;
			int rpAvailW = GameUI.areaX + panelWidth
					- (rowHeight2 + 10)
					- (col2X
							+ ScriptGraphics
							.getTextWidth(labels[i]) + 5);
			// A value wider than the space left of the row buttons scrolls inside RollField
			// instead of overlapping them.
			boolean needScroll = ScriptGraphics
					.getTextWidth(values[i]) > rpAvailW;

			RollField.draw("rollcityinfo" + i, values[i],
					rpX, rpY, rpAvailW, needScroll,
					15204202);
		}

		// The notice occupies the row right after the last label. A null notice falls back to the
		// "no notice" text.
		int elementIndex = labels.length;
		int y12 = ListView.getRowY("cityinfo",
				elementIndex)
				- yy2;

		String noticeText = CityData
				.getNotice(cityId2);
		if (noticeText == null) {
			noticeText = TextRes.get(197,
					"di_\u6ca1\u6709\u516c\u544a", (String[][]) null);
		}
		noticeText = TextRes.get(
				1899,
				"di_\u6807\u9898\u516c\u544a", (String[][]) null)
				+ ":"
				+ noticeText;
		int baseX2 = col2X;
		int baseY2 = y12 + listTop;
		int startX = col2X;
		int startY = listTop;
		int endX = panelWidth - 15;
		int endY = panelHeight
				- picHeight - 15;

		ScriptGraphics
		.setColor(3328089);
		ScriptGraphics
				.drawWrappedText(noticeText, baseX2, baseY2, startX, startY, endX, endY);

		ScriptGraphics.setClip(oldClip[0],
				oldClip[1], oldClip[2],
				oldClip[3]);

		byte sel = ButtonGroup.getSelected("cityinfo");

		oldClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(GameUI.areaX, listTop,
				GameUI.areaWidth, panelHeight
				- picHeight - 15);

		// These buttons belong to list rows, so they are drawn inside the list clip and scroll
		// with it. Every other button is drawn afterwards, with the clip restored, so it stays
		// fully visible.
		String[] controlNames = new String[] {
				"countryinfocheck", "kinginfocheck",
				"cityinfogarrison", "kinginfofiefcheck",
				"cityTotemCheck"
		};
		for (int i = 0; i < ButtonGroup.getCount("cityinfo"); i++) {

			String ctrlId = ButtonGroup.getId("cityinfo",
					i);

			for (int j = 0; j < controlNames.length; j++) {
				if (ctrlId.equals(controlNames[j])) {

					ButtonGroup.draw("cityinfo",
							controlNames[j], sel == i, true);
				}
			}
		}

		ScriptGraphics.setClip(oldClip[0],
				oldClip[1], oldClip[2],
				oldClip[3]);

		for (int i = 0; (i < ButtonGroup
				.getCount("cityinfo")); i++) {
			String ctrlId = ButtonGroup.getId("cityinfo",
					i);

			boolean isExcluded = false;

			for (int j = 0; j < controlNames.length; j++) {
				if (ctrlId.equals(controlNames[j])) {
					isExcluded = true;
					break;
				}
			}

			if (!isExcluded) {

				ButtonGroup.draw("cityinfo", ctrlId, sel == i,
						true);
			}
		}
	}

}
