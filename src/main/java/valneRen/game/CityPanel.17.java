package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.ScriptState;
import valneRen.data.TextLoader;
import valneRen.game.comUI.ButtonFactory;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;

public class CityPanel {

	static boolean busy = false;
	static boolean active = false;

	static int lineHeight2 = ScriptGraphics.getLineHeight();
	static int lineHeight3 = Painter.dp(8);
	static int rowHeight2 = CityPanel.margin * 2 + 40;
	static int labelH = CityPanel.margin * 2 + 60;
	static int hoverRow = -1;
	static int focusLevel;
	static int pendingCity;

	static long elapsedTime;

	static boolean cityLocked;
	static boolean flagG;
	public static long startTime; 

	static long cityId;
	static long cityId2;
	static long lastTick;
	private static long pendingTime;

	public static boolean dirtyFlag;

	public static short[] cityRect; 
	public static short[] cityTagValues; 
	public static byte tabIndex; 
	public static byte cityFlagB; 
	public static byte cityFlagC; 
	static byte cityIndex;
	static byte joinState;
	static byte cityType;
	static byte bonusPercent;
	static byte cityLevel2;
	static byte flagA; 
	static byte initFlag; 

	static short cityX3;
	static short cityY4;

	static int panelWidth;
	static int panelHeight;
	static int costGold;
	static int costStone;
	static int durability;
	static int maxDurability;
	static int fiefCount;
	static int fiefMax;
	private static int bonusX;
	private static int bonusY;
	static int cityPopulation;
	static int cityPopulationMax;

	static String cityName;
	static String cityName2;
	static String countryName;
	static String cityCode;

	static String cityDescription;

	private static short cityTotem; 

	static int PAGE_THREE=3, PAGE_FOUR=4, PAGE_FIVE=5, PAGE_SEVEN=7;

	static final short[][] emptyGrid = {};

	// Stage 1 runs the fix panel, stage 2 waits for the countdown input, stage 3 waits for the confirm dialog.
	public static int runStage() {
		int result = -1;
		if(initFlag == 1) {
			result = updateFix();
		}else if(initFlag == 2) {
			long elapsed = ActionDispatcher.pollCountdown();
			if(elapsed == -100) {
				initFlag = 1;
				int cityIdx = readFixCity();
				initLayout4();
				fixCity(cityIdx);
			}else if(elapsed >= 0) {
				elapsedTime = elapsed;
				String text = "";
				if(tabIndex == 0) {
					if(joinState == 0) {
						text = TextLoader.getText(2621, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed / 60 }, { "", "" + elapsed / 3000 } });
					}else if(joinState == 1) {
						text = TextLoader.getText(2622, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed * 1000 }, { "", "" + elapsed * 1000 / 50 } });
					}
				}else if(tabIndex == 1) {
					if(joinState == 0) {
						text = TextLoader.getText(204, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed / 60 }, { "", "" + elapsed / 3000 } });
					}else if(joinState == 1) {
						text = TextLoader.getText(205, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed * 1000 }, { "", "" + elapsed * 20 } });
					}
				}else if(tabIndex == 2) {
					if(joinState == 0) {
						text = TextLoader.getText(206, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed / 300 }, { "", "" + elapsed / 3000 } });
					}else if(joinState == 1) {
						text = TextLoader.getText(207, "", new String[][] { { "", "" + elapsed }, { "", "" + elapsed * 500 }, { "", "" + elapsed * 50 } });
					}
				}
				Painter.showText(text, 0);
				initFlag = 3;
			}
		}else if(initFlag == 3) {
			int action = Painter.pollResult();
			if(action == 0) {
				ItemGroups.removeGroup("adjust", true);
				String text = "";
				if(tabIndex == 0) {
					text = TextLoader.getText(2626, "", null);
				}else if(tabIndex == 1) {
					text = TextLoader.getText(2186, "", null);
				}else if(tabIndex == 2) {
					text = TextLoader.getText(196, "", null);
				}
				Painter.setPrompt(text);
				int adjustType;
				if(tabIndex == 0) {
					adjustType = 3;
				}else if(tabIndex == 1) {
					adjustType = 1;
				}else if(tabIndex == 2) {
					adjustType = 2;
				}else {
					adjustType = 1;
				}
				startCityDetail(cityId, null, adjustType, joinState, elapsedTime);

				initFlag = 1;
				int cityIdx = readFixCity();
				initLayout4();
				fixCity(cityIdx);
			}else if(action == 1) {
				initFlag = 2;
			}
		}
		return result;
	}

	// hoverRow tells what the loaded city record is used for.
	public static void applyPendingAction(String pageData) {
		if(DataStore.readByte2(pageData) == 1) {
			Painter.showMessage(TextLoader.getText(137, "", null));
			setHintState(1);
		}else {
			if(hoverRow != -1) {
				Painter.setActive(false);
			}
			setHintState(0);
			if(DataStore.readByte2(pageData) == 0){
				long id = CityTable.loadRecord(pageData);
				if(hoverRow == 0) {
					reloadPanel();
					setCurrentFief(id);
					SceneManager.setScene(10);
				}else if(hoverRow == 1) {
					Painter.setActive(false);
					cityId2 = id;
					cityIndex = (byte) CityTable.getStage(cityId2);
					cityName = CityTable.getKey(cityId2);
					cityX3 = (short) CityTable.getParentId(cityId2);
					cityY4 = (short) CityTable.getOwnerId(cityId2);

					flagA = (byte) CityTable.getSpeed(cityId2);
					cityType = (byte) CityTable.getWeight(cityId2);
					bonusPercent = (byte) CityTable.getGrade(cityId2);
					costGold = CityTable.getCenterPoint(cityId2)[0];
					costStone = CityTable.getCenterPoint(cityId2)[1];
					durability = CityTable.getBounds(cityId2)[0];
					maxDurability = CityTable.getBounds(cityId2)[1];
					fiefCount = (short) CityTable.getStrength(cityId2);
					fiefMax = (short) CityTable.getMaxValue(cityId2);
					cityName2 = CityTable.getOwner(cityId2) + "(" + CityTable.getState(cityId2) + TextLoader.getText(1586, "", null) + ")";
					cityLevel2 = (byte) CityTable.getState(cityId2);
					countryName = ScriptState.getPlayerName();
					cityCode = ScriptState.getLeaderName();
					cityPopulation = CityTable.getPosX(cityId2);
					cityPopulationMax = CityTable.getPosY(cityId2);
					cityDescription = CityTable.getDescription(cityId2);
					bonusX = CityTable.getAnchorPoint(cityId2)[0];
					bonusY = CityTable.getAnchorPoint(cityId2)[1];
					cityTotem = CityTable.getTypeId(cityId2);
					pendingTime = CityTable.getValue(cityId2);
					resetState();
					reloadPanel();
					setCurrentFief(cityId2);
					SceneManager.setScene(10);
				}else if(hoverRow == 2){
					RoleManager.cityDetailState = 22;
					SceneManager.setScene(10);
					reloadPanel();
					setCurrentFief(RoleManager.cityId);
					openCityMenu(4);
				}else if(hoverRow == 3) {
					cityId2 = id;
					CityTable.findIndexById(cityId2);
					ArmyCommands.applyCityDetails(cityId2, CityTable.getKey(cityId2), (byte) CityTable.getStage(cityId2), (byte) CityTable.getWeight(cityId2), (byte) CityTable.getGrade(cityId2)
							, (short) CityTable.getParentId(cityId2), (short) CityTable.getOwnerId(cityId2), (short) CityTable.getMaxValue(cityId2), (short) CityTable.getStrength(cityId2)
							, ScriptState.getPlayerName(), ScriptState.getLeaderName(), CityTable.getOwner(cityId2), (short) CityTable.getState(cityId2), CityTable.getPosX(cityId2), CityTable.getPosY(cityId2)
							, CityTable.getBounds(cityId2)[0], CityTable.getCenterPoint(cityId2)[0]);
					Palette.dirty = true;
					ArmyCommands.refresh();
					ArmyCommands.mode = 2;
				}
			}else {
				if(hoverRow == 1) {
					Painter.setActive(false);
					cityId2 = DataStore.readLong2(pageData);
					cityIndex = DataStore.readByte2(pageData);
					cityName = DataStore.readUTF2(pageData);
					cityX3 = DataStore.readShort2(pageData);
					cityY4 = DataStore.readShort2(pageData);

					flagA = DataStore.readByte2(pageData);
					cityType = DataStore.readByte2(pageData);
					bonusPercent = DataStore.readByte2(pageData);
					costGold = DataStore.readInt2(pageData);
					costStone = DataStore.readInt2(pageData);
					durability = DataStore.readInt2(pageData);
					maxDurability = DataStore.readInt2(pageData);
					bonusX = DataStore.readInt2(pageData);
					bonusY = DataStore.readInt2(pageData);
					fiefCount = DataStore.readInt2(pageData);
					fiefMax = DataStore.readInt2(pageData);
					cityPopulation = DataStore.readShort2(pageData);
					cityPopulationMax = DataStore.readShort2(pageData);
					cityName2 = DataStore.readUTF2(pageData);
					cityLevel2 = DataStore.readByte2(pageData);
					countryName = DataStore.readUTF2(pageData);
					cityCode = DataStore.readUTF2(pageData);
					cityTotem = DataStore.readShort2(pageData);
					pendingTime = DataStore.readLong2(pageData);
					resetState();
					openDetailPage(1);
				}
			}
		}
		hoverRow = -1;
	}

	public static void showFixResult(String data) {
		Painter.dialogOpen = false;
		byte type = DataStore.readByte2(data);
		if(type == 0) {
			Painter.showMessage(TextLoader.getText(305, "", null));
		}else if(type == -1) {
			Painter.showMessage(TextLoader.getText(312, "", null));
		}else if(type == -2) {
			Painter.showMessage(TextLoader.getText(307, "", null));
		}else if(type == -3) {
			Painter.showMessage(TextLoader.getText(313, "", null));
		}else if(type == -4) {
			Painter.showMessage(TextLoader.getText(314, "", null));
		}else if(type == -5) {
			Painter.showMessage(TextLoader.getText(315, "", null));
		}else if(type == -6) {
			Painter.showMessage(TextLoader.getText(316, "", null));
		}
		RoleManager.fiefReady = false;
	}

	public static void render2() {
		if(initFlag == 1) {
			drawFix();
		}else if(initFlag == 2) {
			ActionDispatcher.updateFrame();
		}else if(initFlag == 3) {
			Painter.drawDialog();
		}
	}

	public static void initLayout4() {
		int scrollHeight = ScriptResourceApi.getImageHeight(1876, 0);

		cityRect = new short[]{};
		panelWidth = cityRect[2];
	    panelHeight = cityRect[3] - lineHeight3 - 5;
		short[][] contentArr = {};
		TabBar.removeTab("fixcity");
		TabBar.addTab("fixcity", new short[] { (short) Painter.panelX, (short) Painter.contentY, (short) Painter.panelWidth, (short) Painter.contentHeight });
		for(int i = 0; i < contentArr.length; i++) {
			TabBar.addItem("fixcity", contentArr[i], null);
		}
		cityTagValues = new short[] { (short) (Painter.panelX + Painter.panelWidth - 5 - rowHeight2), (short) (Painter.contentY + Painter.contentHeight - 5 - lineHeight3), (short) rowHeight2, (short) lineHeight3 };
		tabIndex = -1;
		cityFlagB = 0;
	 }

	public static void saveDataIfValid(String pageData) {
		if(DataStore.readByte2(pageData) == 0){
			storeFixData(pageData);
		}
	}

	public static int readFixCity() {
		return TabBar.getSelectedIndex("fixcity");
	}

	static void storeFixData(String pageData) {
		long id = DataStore.readLong2(pageData);
		CityTable.setCategory(id, DataStore.readByte2(pageData));
		CityTable.setIncome(id, DataStore.readInt2(pageData));
		CityTable.setExpense(id, DataStore.readInt2(pageData));
		CityTable.setReserve(id, DataStore.readInt2(pageData));
		CityTable.setExpireTime(id, DataStore.readInt2(pageData));
		CityTable.setWeight(id, DataStore.readByte2(pageData));
		CityTable.setGrade(id, DataStore.readInt2(pageData));
	}

	public static int updateFix() {
		int result = -1;
		boolean flag = false;
		int pointerX = Painter.getCursorState();
		if(pointerX == 0) {
			TabBar.handleInput("fixcity", 2);
			int newTab = TabBar.getSelectedIndex("fixcity");
			if(ScriptSystem.applyFlagsInverted(1, cityTagValues[0], cityTagValues[1], cityTagValues[2], cityTagValues[3])) {
				cityFlagB = 1;
				Painter.clearPopup();
				ScriptSystem.resetCounters();
				return result;
			}
			if(ScriptSystem.hasState(262144)) {
				cityFlagB = 1;
				Painter.clearPopup();
				ScriptSystem.resetCounters();
				return result;
			}
			if(cityFlagB == 1) {
				if(ScriptSystem.hasState(1)) {
					cityFlagB = 0;
					if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
						focusLevel = 3;
					}
					ScriptSystem.resetCounters();
				}else if(ScriptSystem.hasState(65536)) {
					cityFlagB = 1;
					flag = true;
					ScriptSystem.resetCounters();
				}
			}
			if(newTab == tabIndex) {
				int tab = -1;
				if(tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
					tab = updateWallRepair();
				}else if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
					tab = handleInput();
				}
				if(tab >= 0) cityFlagB = (byte) tab;
			}else {
				tabIndex = (byte) newTab;
				if(tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
					buildFixUi();
				}else if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
					layoutPanel();
				}
			}
		}
		if(pointerX == 2 || flag) {
			if(cityFlagB == 0) {
				if(tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
					startWallRepair();
				}else if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
					changePage();
				}
			}else if(cityFlagB == 1) {
				TabBar.removeTab("fixcity");
				ItemGroups.removeGroup("fixwall", true);
				ItemGroups.removeGroup("fixrank", true);
				result = 0;
				clearCityData();
			}
		}
		return result;
	}

	public static void showWallResult(String pageData) {
		if(DataStore.readByte2(pageData) == 0) {
			byte type = DataStore.readByte2(pageData);
			if(type == 0) {
				storeFixData(pageData);
				Painter.showMessage(TextLoader.getText(317, "", null));
				RoleManager.wallDataChanged = true;
			}else if(type == -4) { 
				Painter.showMessage(TextLoader.getText(201, "", null));
			}else if(type == -5) {
				Painter.showMessage(TextLoader.getText(302, "", null));
			}else if(type == -1) {
				Painter.showMessage(TextLoader.getText(318, "", null));
			}else if(type == -2) {
				Painter.showMessage(TextLoader.getText(319, "", null));
			}else if(type == -3) {
				Painter.showMessage(TextLoader.getText(314, "", null));
			}
		}
	}

	public static void drawFix() {
		Painter.drawBar(6, Painter.panelX + 1, Painter.panelY, Painter.panelWidth - 2, 50);
		Painter.drawTitleBox(Painter.panelX, Painter.panelY, 9, Painter.panelWidth, 2619, false);
		TabBar.render("fixcity");
		if(tabIndex == 0 || tabIndex == 1 || tabIndex == 2) {
			drawWallPanel();
		}else if(tabIndex == 3 || tabIndex == 4 || tabIndex == 5) {
			drawList();
		}
		Painter.drawTitleBox(cityTagValues[0], cityTagValues[1], 8, cityTagValues[2], 2547, (cityFlagB == 1) ? true : false);
	}

	public static void showUpgradeResult(String data) {
		Painter.dialogOpen = false;
		byte type = DataStore.readByte2(data);
		if(type == 0) {
			long id = DataStore.readLong2(data);
			CityTable.setSpeed(id, DataStore.readInt2(data));
			Painter.showMessage(TextLoader.getText(320, "", null));
			RoleManager.autoReturn = true;
		}else if(type == 1) {
			Painter.showMessage(TextLoader.getText(137, "", null));
		}else if(type == 2) {
			Painter.showMessage(TextLoader.getText(307, "", null));
		}
	}

	public static void buildFixUi() {
		String[] buttonKeys = {"", ""};
		ItemGroups.removeGroup("fixwall", true);
		ButtonFactory.create(buttonKeys[0], 8, 2619, 2619, "", labelH);
		ButtonFactory.create(buttonKeys[1], 8, 2674, 2674, "", labelH);
		if(ItemGroups.getItemCount("fixwall") == 0) {
			int buttonY = Painter.panelHeight + Painter.panelY - 5 - lineHeight3;
			ItemGroups.addItem("fixwall", buttonKeys[0], Painter.panelX + 5, buttonY);
			ItemGroups.addItem("fixwall", buttonKeys[1], Painter.panelX + 10 + labelH, buttonY);
		}
		PanelManager.removePanel("fixwall");
		PanelManager.addPanel("fixwall", new short[] { (short) (cityRect[0] + 5), (short) (cityRect[1] + 5), (short) panelWidth, (short) panelHeight });
		String text = "";
		if(tabIndex == 0) {
			text = TextLoader.getText(2620, "", null);
		}else if(tabIndex == 1) {
			text = TextLoader.getText(208, "", null);
		}else if(tabIndex == 2) {
			text = TextLoader.getText(209, "", null);
		}
		int contentHeight = Painter.getWrappedTextHeight(text, panelWidth - 10) + lineHeight2 * 2;
		PanelManager.setContentSize("fixwall", panelWidth, contentHeight);
		cityFlagC = 1;
	}

	public static void applyWallData(String pageData) {
		byte type = DataStore.readByte2(pageData);
		Painter.setActive(false);
		if(type == 0) {
			CityTable.setPriority(DataStore.readLong2(pageData), DataStore.readByte2(pageData));
			RoleManager.roleCityReady = true;
			CityTable.setPriority(RoleManager.cityId, RoleManager.roleCityFilter);
		}
	}
}
