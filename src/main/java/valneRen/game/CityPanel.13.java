package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptInput;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.ServerClock;
import valneRen.data.OfficeTable;
import valneRen.data.TextLoader;
import valneRen.data.TotemTable;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.PopupManager;
import valneRen.net.PacketBuffer;

/**
 * 城市面板：城市信息请求、参战列表、守城信息与图腾管理
 */
public class CityPanel {
	static int infoScroll;
	static int[] infoButtonRect;
	public static byte fixCityMode;
	static final byte STATE_WAITING = 77;
	static final byte STATE_CLOSING = 75;
	static int textWidth;
	static byte requestType;
	static long requestCityId;
	public static boolean cityInfoReady;
	static int cityInfoState;
	static final int MODE_INFO = 0;
	static final int MODE_BATTLE = 2;
	static final int MODE_GARRISON = 3;
	static final int MODE_DETAIL = 5;
	static final int MODE_TRAIT = 6;
	static final int MODE_TAX = 7;
	static final int MODE_FIEF = 8;
	static final int MODE_TOTEM = 9;
	static final int MODE_OFFICER = 10;
	static final int MODE_GUILD = 11;
	static final int MODE_SLOT = 12;
	static final int MODE_ALLY2 = 13;
	static final int MODE_EXTRA = 14;
	// 参战列表返回按钮区域
	static int[] joinBackRect;
	static int joinBattleCount;
	// 参战列表行高
	static int joinRowHeight;
	static int joinFocus;
	static int generalSelected;
	static int[] leftButtonRect;
	static int buttonFocus;
	static boolean requesting;
	// 信息面板返回按钮区域
	static int[] infoBackRect;
	static int infoFocus;
	static String infoText;
	static int[] rightButtonRect;
	static int joinTouchState;
	static int generalTouchState;
	// 开战时间，小于等于0表示仍在请求
	static long battleStartTime;
	public static int[] recordIds;
	public static long[] recordKeys;
	public static short[][] recordIcons;
	public static int[][] recordValues;
	public static long[][] recordTimes;
	public static String[][] recordNames;
	public static long[][] recordExtra;
	// 图腾流程状态：0列表 1激活确认 2续期输入 3替换确认
	private static int totemState;
	private static long totemCityId;
	private static int totemCostIndex;
	private static String totemCityName;
	static String[] generalNames;
	static short[] generalIcons;
	static byte[] generalLevels;
	static short[] generalOffices;
	static int defenderTroops;
	static int wallDefense;
	private static short activeTotemId;
	private static long totemExpireTime;
	private static short[] totemFrameRect;
	private static int totemRowHeight;
	private static int totemTouchState;
	private static int totemSelected;
	private static short[] renewButtonRect;
	private static short[] totemBackRect;
	private static short pendingTotemId;
	private static int activateDialogState;
	private static short activateTotemId;
	private static int renewInputState;
	private static short renewTotemId;
	private static int replaceDialogState;
	private static short replaceTotemId;
	static long battleCityId;
	static String cityTitle;
	// 当前页面
	static int pageState;
	static int margin = CityPanel.baseSize * 5 / 240;
	static int lineHeight = ScriptGraphics.getLineHeight();
	static int buttonWidth = CityPanel.margin * 2 + 40;
	static int pageMain = 0;
	static int pageInfo = 1;
	static int pageSiege = 2;
	static int pageTrait = 3;
	static int pageTax = 4;
	static int pageFief = 5;
	static int pageSub = 6;
	static int pageWait = 7;
	public static boolean showLoading = false;
	static int infoTabCount = 2;
	static String infoPanelKey = "Infopanel_Common ";
	static int focusCity = -1;
	static byte relationType = -1;
	static int battleState = -1;
	// 图腾信息请求已发出
	private static boolean totemLoading = false;

	/** 绘制守城信息 */
	static void drawDefensePanel() {
		int btnHeight = GameUI.getBarHeight(8);
		if (battleStartTime <= 0L) {
			requesting = true;
		} else {
			requesting = false;
		}
		String head;
		String body;
		if (requesting) {
			head = TextLoader.getText(219, "di_\u8bf7\u6c42\u4e2d", (String[][]) null);
			body = "";
		} else {
			head = TextLoader.getText(279, "di_\u7ade\u9009\u65f6\u95f4", (String[][]) null) + GameUI.formatTime(getBattleRemainTime() / 1000L) + "\n"
					+ TextLoader.getText(281, "di_\u5f00\u59cb\u6218\u6597", (String[][]) null) + "\n";
			body = TextLoader.getText(280, "di_\u5b88\u57ce\u90e8\u961f", (String[][]) null) + "\n"
					+ TextLoader.getText(129, "di_\u5b88\u65b9\u90e8\u961f", (String[][]) null) + defenderTroops + "\n"
					+ TextLoader.getText(130, "di_\u57ce\u5899", (String[][]) null) + wallDefense + "\n";
		}
		String text = head + body;
		int x = GameUI.panelX + 5;
		int y = GameUI.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0) + ScriptGraphics.getLineHeight() + 5;
		GameUI.drawFrame(5, x, y, ScriptSystem.getScreenWidth() - 10 - GameUI.panelX * 2, GameUI.panelHeight - y + GameUI.panelY - btnHeight - 10);
		GameUI.drawTextBox(text, x + 5, y + 5, x + 5, y + 5, ScriptSystem.getScreenWidth() - 10 - GameUI.panelX * 2 - 10,
				GameUI.panelHeight - y + GameUI.panelY - btnHeight - 10 - 15, MainScreen.textColors[0], 0);
		GameUI.drawButton(leftButtonRect[0], leftButtonRect[1], 8, leftButtonRect[2], 2547, buttonFocus == 0);
		GameUI.drawButton(rightButtonRect[0], rightButtonRect[1], 8, rightButtonRect[2] * 2, 2675, buttonFocus == 1);
	}

	/** 初始化：参战列表 */
	static void initJoinBattleList() {
		int count = joinBattleCount;
		int width = margin * 2 + 40;
		int btnHeight = GameUI.getBarHeight(8);
		joinBackRect = new int[]{GameUI.panelX + GameUI.panelWidth - width - 5, GameUI.panelY + GameUI.panelHeight - 2 - btnHeight, width, btnHeight};
		joinFocus = 0;
		joinTouchState = 0;
		ListManager.removeList("JoinBallteList");
		joinRowHeight = ScriptGraphics.getLineHeight() * 3;
		if (joinRowHeight < 60) {
			joinRowHeight = 60;
		}
		if (ListManager.createList("JoinBallteList",
				new short[]{(short) (GameUI.panelX + 5), (short) (GameUI.contentY + 25 + 5), (short) (GameUI.panelWidth - 15),
				(short) (GameUI.contentHeight - 15 - btnHeight - 20)}) == 0) {
			for (int i = 0; i < count; i++) {
				ListManager.addItem("JoinBallteList", joinRowHeight);
			}
		}
		ListManager.setCursor("JoinBallteList", 0);
	}

	/** 绘制：按当前页面分发 */
	public static void paint() {
		MainScreen.beginFrame();
		if (pageState != pageMain) {
			MainScreen.drawHeader();
		}
		if (MainScreen.redrawBackground) {
			if (pageState == pageMain) {
				MainScreen.redrawBackground = false;
			}
			MainScreen.drawBackgroundImage(MainScreen.backgroundPositions[MainScreen.getBackgroundIndex()][0],
					MainScreen.backgroundPositions[MainScreen.getBackgroundIndex()][1], 0, 0,
					ScriptSystem.getScreenWidth(), ScriptSystem.getScreenHeight());
		}
		if (GameUI.dialogShown) {
			GameUI.drawDialog();
		} else {
			if (showLoading) {
				GameUI.drawLoading((ScriptSystem.getScreenWidth() - ScriptResourceApi.getImageWidth(3030, 0)) / 2,
						(ScriptSystem.getScreenHeight() - ScriptResourceApi.getImageHeight(3030, 0)) / 2);
			}
			if (pageState == pageWait) {
				GameUI.drawDialog();
			} else if (pageState == pageMain) {
				drawMainPage();
			} else if (pageState == pageInfo) {
				drawInfoPage();
			} else if (pageState == pageSiege) {
				CitySubPanel.drawSiegePage();
			} else if (pageState == pageTrait) {
				drawTraitPage();
			} else if (pageState == pageTax) {
				drawTaxPage();
			} else if (pageState == pageFief) {
				drawFiefPage();
			} else if (pageState == pageSub) {
				CitySubPanel.drawSubPage();
			} else if (pageState == 77) {
				GameUI.drawDialog();
			}
		}
	}

	/** 打开修城弹窗 */
	public static void openFixCity(int cityIndex) {
		fixCityMode = -1;
		if (cityIndex >= 0) {
			PopupManager.open("fixcity", cityIndex);
		}
	}

	/** 绘制：将领条目 */
	static void drawGeneralItem(int index, int x, int y, int width, int height) {
		int focused;
		if (generalTouchState == 2 && generalSelected == index) {
			focused = 1;
		} else {
			focused = 0;
		}
		short icon = GameUI.getIconImage(generalIcons[index], 0);
		int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
		ScriptResourceApi.drawImage(icon, x + 5, (height - iconHeight) / 2 + y, 0);
		int left = x + 5;
		GameUI.drawString(generalNames[index] + "(" + TextLoader.getText(32, "res_\u5c06\u9886\u7b49\u7ea7",
				new String[][]{{"\u7b49\u7ea7", "" + (int) generalLevels[index]}}) + ")", margin + (left + iconWidth), y + (joinRowHeight - lineHeight * 2) / 2, 0,
				focused != 0 ? 3381657 : MainScreen.textColors[2]);
		String office = TextLoader.getText(224, "di_\u5b98\u804c", (String[][]) null) + OfficeTable.getOfficeName(generalOffices[index]);
		int textX = margin + (left + iconWidth);
		int textY = lineHeight + y;
		GameUI.drawString(office, textX, (joinRowHeight - lineHeight * 2) / 2 + textY, 0, focused != 0 ? 8321219 : MainScreen.textColors[2]);
	}

	/** 请求：城市信息，有城市名时按名查询，否则按编号 */
	static void requestCityInfo(int infoType, long cityId, String cityName) {
		clearCityState((byte) 0);
		DataStore.openOutput("reqCityInfo");
		if (cityName != null) {
			DataStore.writeByte2("reqCityInfo", (byte) 1);
			DataStore.writeString2("reqCityInfo", cityName);
		} else {
			DataStore.writeByte2("reqCityInfo", (byte) 0);
			DataStore.writeLong2("reqCityInfo", cityId);
		}
		DataStore.writeByte2("reqCityInfo", (byte) infoType);
		byte[] data = DataStore.getOutputBytes("reqCityInfo");
		DataStore.closeOutput("reqCityInfo");
		PacketBuffer.addPacket((short) 4888, data);
		setRequestState(-1);
	}

	/** 请求：城市图腾信息 */
	public static void requestCityTotemInfo(long cityId) {
		DataStore.openOutput("REQ_CITY_TOTEM_INFO");
		DataStore.writeLong2("REQ_CITY_TOTEM_INFO", cityId);
		byte[] data = DataStore.getOutputBytes("REQ_CITY_TOTEM_INFO");
		DataStore.closeOutput("REQ_CITY_TOTEM_INFO");
		PacketBuffer.addPacket((short) 4918, data);
		totemLoading = true;
	}

	/** 请求：城市特性信息 */
	static void requestCityTraitInfo(long cityId, String cityName) {
		DataStore.openOutput("reqCityTraitInfo");
		if (cityName != null) {
			DataStore.writeByte2("reqCityTraitInfo", (byte) 1);
			DataStore.writeString2("reqCityTraitInfo", cityName);
		} else {
			DataStore.writeByte2("reqCityTraitInfo", (byte) 0);
			DataStore.writeLong2("reqCityTraitInfo", cityId);
		}
		byte[] data = DataStore.getOutputBytes("reqCityTraitInfo");
		DataStore.closeOutput("reqCityTraitInfo");
		PacketBuffer.addPacket((short) 4898, data);
	}

	/** 请求：重设税率 */
	static void requestResetTax(long cityId, String cityName, int taxRate) {
		DataStore.openOutput("reqCityResetTax");
		if (cityName != null) {
			DataStore.writeByte2("reqCityResetTax", (byte) 1);
			DataStore.writeString2("reqCityResetTax", cityName);
		} else {
			DataStore.writeByte2("reqCityResetTax", (byte) 0);
			DataStore.writeLong2("reqCityResetTax", cityId);
		}
		DataStore.writeInt2("reqCityResetTax", taxRate);
		byte[] data = DataStore.getOutputBytes("reqCityResetTax");
		DataStore.closeOutput("reqCityResetTax");
		PacketBuffer.addPacket((short) 4902, data);
	}

	/** 请求：驱逐封地 */
	static void requestExpelFief(long cityId, String cityName, long fiefId) {
		DataStore.openOutput("reqCityFiefExpel");
		if (cityName != null) {
			DataStore.writeByte2("reqCityFiefExpel", (byte) 1);
			DataStore.writeString2("reqCityFiefExpel", cityName);
		} else {
			DataStore.writeByte2("reqCityFiefExpel", (byte) 0);
			DataStore.writeLong2("reqCityFiefExpel", cityId);
		}
		DataStore.writeLong2("reqCityFiefExpel", fiefId);
		byte[] data = DataStore.getOutputBytes("reqCityFiefExpel");
		DataStore.closeOutput("reqCityFiefExpel");
		PacketBuffer.addPacket((short) 4896, data);
	}

	/** 初始化：信息面板 */
	static void initInfoPanel(String text) {
		int width = margin * 2 + 40;
		int btnHeight = GameUI.getBarHeight(8);
		infoBackRect = new int[]{GameUI.panelX + GameUI.panelWidth - width - 5, GameUI.panelY + GameUI.panelHeight - 2 - btnHeight, width, btnHeight};
		int top = GameUI.panelY + 10 + ScriptResourceApi.getImageHeight(2933, 0);
		int height = GameUI.panelY + GameUI.panelHeight - 2 - btnHeight - 20 - top;
		infoFocus = 0;
		MainScreen.redrawBackground = true;
		infoText = text;
		short[] rect = {(short) (GameUI.panelX + 5), (short) (top + 5), (short) (ScriptSystem.getScreenWidth() - 10 - GameUI.panelX * 2), (short) height};
		PanelManager.createPanel(infoPanelKey, rect);
		int textHeight = GameUI.getTextHeight(text, textWidth - 10);
		PanelManager.setContentSize(infoPanelKey, rect[2], textHeight);
	}

	public static int getFocusCity() {
		return focusCity;
	}

	/** 重置：城市信息文字为请求中 */
	static void resetCityInfoText() {
		CityInfoView.cityName = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
		CityInfoView.ownerName = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
		CityInfoView.level = 0;
		CityInfoView.allyName = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
		CityInfoView.ownerId = 0L;
		CityInfoView.allyId = 0L;
		CityInfoView.population = 0;
		CityInfoView.lordId = 0L;
		CityInfoView.lordName = TextLoader.getText(53, "di_\u8054\u7f51\u6570\u636e\u8bf7\u6c42", (String[][]) null);
	}

	/** 清空列表记录 */
	static void clearRecords() {
		recordIds = null;
		recordValues = null;
		recordKeys = null;
		recordIcons = null;
		recordTimes = null;
		recordNames = null;
		recordExtra = null;
	}

	public static byte getRelationType() {
		return relationType;
	}

	/** 开战时间已到则请求战斗信息 */
	static void checkBattleStart() {
		if (battleState != -1 && battleStartTime > 0L && battleStartTime <= ServerClock.currentTime()) {
			requestBattleInfo(battleCityId, null);
			battleStartTime = 0L;
		}
	}

	/** 距开战的剩余毫秒数，不小于0 */
	static long getBattleRemainTime() {
		long remain = battleStartTime - ServerClock.currentTime();
		return remain >= 0L ? remain : 0L;
	}

	/** 逻辑：图腾流程 */
	private static int updateTotem() {
		int result = 0;
		if (totemState == 0) {
			int action = updateTotemList();
			if (action == 0) {
				return result;
			}
			if (action == 1) {
				short totemId = pendingTotemId;
				long cost = TotemTable.getRenewCost(totemCostIndex);
				long expireTime = totemExpireTime;
				totemState = 2;
				openRenewInput(totemId, cost, expireTime);
			} else if (action == 2) {
				short totemId = pendingTotemId;
				long cost = TotemTable.getActivateCost(totemCostIndex);
				String cityName = totemCityName;
				totemState = 1;
				openActivateConfirm(totemId, cost, cityName);
			} else if (action == 3) {
				short activeId = activeTotemId;
				short totemId = pendingTotemId;
				long expireTime = totemExpireTime;
				totemState = 3;
				openReplaceConfirm(activeId, totemId, expireTime);
			}
		} else if (totemState == 1) {
			int choice = updateActivateConfirm();
			if (choice == 0) {
				totemState = 0;
			} else if (choice == 1) {
				totemState = 0;
				initTotemList();
			}
		} else if (totemState == 2) {
			int choice = updateRenewInput();
			if (choice == 0) {
				totemState = 0;
			} else if (choice == 1) {
				totemState = 0;
				initTotemList();
			}
		} else if (totemState == 3) {
			int choice = updateReplaceConfirm();
			if (choice == 0) {
				totemState = 0;
			} else if (choice == 1) {
				totemState = 0;
				initTotemList();
			}
		}
		return -1;
	}

	/** 绘制：图腾流程 */
	private static void drawTotem() {
		if (totemState == 0) {
			drawTotemList();
		} else if (totemState == 1) {
			drawActivateConfirm();
		} else if (totemState == 2) {
			drawRenewInput();
		} else if (totemState == 3) {
			drawReplaceConfirm();
		}
	}

	/** 初始化：图腾列表 */
	private static void initTotemList() {
		int x = GameUI.panelX + 10;
		int y = GameUI.panelY + GameUI.getBarHeight(9) + 105;
		int width = GameUI.panelWidth - 20;
		int height = GameUI.panelHeight - GameUI.getBarHeight(9) - 105 - GameUI.getBarHeight(8) - 25;
		totemFrameRect = new short[]{(short) x, (short) y, (short) width, (short) height};
		ListManager.removeList("ITEMLIST_CITY_TOTEM");
		ListManager.createList("ITEMLIST_CITY_TOTEM",
				new short[]{(short) (x + 10), (short) (y + 15), (short) (width - 20), (short) (height - 30)});
		totemRowHeight = 60;
		short[] totemIds = TotemTable.getTotemIds();
		int count = totemIds == null ? 0 : totemIds.length;
		for (int i = 0; i < count; i++) {
			ListManager.addItem("ITEMLIST_CITY_TOTEM", totemRowHeight);
		}
		int btnWidth = buttonWidth;
		int btnHeight = GameUI.getBarHeight(8);
		totemBackRect = new short[]{(short) (GameUI.panelX + GameUI.panelWidth - btnWidth - 15), (short) (GameUI.panelY + GameUI.panelHeight - btnHeight - 15), (short) btnWidth, (short) btnHeight};
		if (TotemTable.getTotemState(activeTotemId) > 0) {
			renewButtonRect = new short[]{(short) (GameUI.panelX + GameUI.panelWidth - btnWidth - 15), (short) (y - btnHeight - 20), (short) btnWidth, (short) btnHeight};
		} else {
			renewButtonRect = null;
		}
		totemTouchState = 0;
		totemSelected = 0;
	}

	/** 逻辑：图腾列表，返回0退出 1续期 2激活 3替换 */
	private static int updateTotemList() {
		updateTotemPanel(totemCityId, activeTotemId, totemExpireTime, true);
		int pointer = GameUI.getPointerState();
		int dragged;
		if (pointer == 0) {
			if (ScriptInput.isPointerIn(1, totemBackRect[0], totemBackRect[1], totemBackRect[2], totemBackRect[3])) {
				totemTouchState = 1;
				GameUI.playClick();
				ScriptInput.clearPointer();
				dragged = 0;
			} else if (renewButtonRect != null && ScriptInput.isPointerIn(1, renewButtonRect[0], renewButtonRect[1], renewButtonRect[2], renewButtonRect[3])) {
				totemTouchState = 2;
				GameUI.playClick();
				ScriptInput.clearPointer();
				dragged = 0;
			} else {
				int count = ListManager.getItemCount("ITEMLIST_CITY_TOTEM");
				short[] stats = ListManager.getStats("ITEMLIST_CITY_TOTEM");
				short listX = stats[0];
				short listY = stats[1];
				short listWidth = stats[2];
				int rowHeight = totemRowHeight;
				short scrollY = stats[4];
				int i = 0;
				while (i < count) {
					int itemY = ListManager.getItemOffset("ITEMLIST_CITY_TOTEM", i) + listY - scrollY;
					int btnWidth = buttonWidth;
					int btnHeight = GameUI.getBarHeight(8);
					if (!ScriptInput.isPointerIn(1, listX + listWidth - btnWidth - 15, itemY + (rowHeight - btnHeight) / 2, btnWidth, btnHeight)) {
						i++;
						continue;
					}
					totemTouchState = 4;
					totemSelected = i;
					GameUI.playClick();
					ScriptInput.clearPointer();
					break;
				}
				int drag = ListManager.updateDrag("ITEMLIST_CITY_TOTEM", totemTouchState == 0 ? 3 : 2);
				if (drag >= 10000 || drag <= -100) {
					dragged = 1;
					totemTouchState = 3;
					ScriptInput.clearPointer();
				} else {
					dragged = 0;
				}
			}
		} else {
			dragged = 0;
		}
		if (pointer == 2 || dragged != 0) {
			if (totemTouchState == 1) {
				return 0;
			}
			if (totemTouchState == 2) {
				if (activeTotemId > 0) {
					pendingTotemId = activeTotemId;
					return 1;
				}
			} else if (totemTouchState == 3) {
				totemSelected = ListManager.getCursor("ITEMLIST_CITY_TOTEM");
			} else if (totemTouchState == 4) {
				ScriptInput.clearPointer();
				if (activeTotemId <= 0) {
					pendingTotemId = TotemTable.getTotemIdAt(totemSelected);
					return 2;
				}
				short totemId = TotemTable.getTotemIdAt(totemSelected);
				if (totemId == activeTotemId) {
					pendingTotemId = activeTotemId;
					return 1;
				}
				pendingTotemId = totemId;
				return 3;
			}
		}
		if (totemLoading) {
			GameUI.updateWaiting();
		}
		return -1;
	}

	/** 绘制：图腾列表 */
	private static void drawTotemList() {
		MainScreen.drawTitle((short) 12042);
		if (!totemLoading) {
			String title = TextLoader.getText(2613, "di_\u5f53\u524d\u5df2\u6fc0\u6d3b\u7684\u56fe\u817e",
					(String[][]) null);
			int panelX = GameUI.panelX;
			int top = GameUI.panelY + GameUI.getBarHeight(9);
			ScriptGraphics.setFont(-1, 16);
			int titleX = panelX + 10;
			int titleY = top + 15;
			GameUI.drawString(title, titleX, titleY, 0, 3406233);
			int iconX = titleX + 3;
			int iconY = ScriptGraphics.getLineHeight() + titleY + 10;
			short icon = GameUI.getIconImage(TotemTable.getTotemIcon(activeTotemId), 0);
			int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
			int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
			ScriptResourceApi.drawImage(icon, iconX, iconY, 0);
			String name = TotemTable.getTotemName(activeTotemId);
			int textX = iconX + iconWidth + 8;
			GameUI.drawString(name, textX, iconY - 1, 0, 3406233);
			if (TotemTable.getTotemState(activeTotemId) >= 0) {
				GameUI.drawString(TextLoader.getText(1805, "di_\u6807\u9898\u5269\u4f59\u65f6\u95f4", (String[][]) null) + "\uff1a"
						+ GameUI.formatTime((totemExpireTime - ServerClock.currentTime()) / 1000L), textX, iconY + iconHeight - ScriptGraphics.getLineHeight() - 3, 0, 3406233);
			}
			ScriptGraphics.restoreFont();
			GameUI.drawFrame(5, totemFrameRect[0], totemFrameRect[1], totemFrameRect[2], totemFrameRect[3]);
			short[] totemIds = TotemTable.getTotemIds();
			int count = ListManager.getItemCount("ITEMLIST_CITY_TOTEM");
			short[] stats = ListManager.getStats("ITEMLIST_CITY_TOTEM");
			short listX = stats[0];
			short listY = stats[1];
			short listWidth = stats[2];
			short listHeight = stats[3];
			short scrollY = stats[4];
			ListManager.drawScrollBar("ITEMLIST_CITY_TOTEM", listX + listWidth + 3, listY - 8, listHeight + 16);
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listX, listY, listWidth, listHeight);
			for (int i = 0; i < count; i++) {
				int itemY = ListManager.getItemOffset("ITEMLIST_CITY_TOTEM", i) + listY - scrollY;
				drawTotemItem(listX, itemY, listWidth, totemRowHeight, totemIds[i], i);
				if (i == totemSelected) {
					GameUI.drawFrame(3, listX, itemY, listWidth, totemRowHeight);
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
			if (renewButtonRect != null && TotemTable.getTotemState(activeTotemId) > 0) {
				GameUI.drawButton(renewButtonRect[0], renewButtonRect[1], 8, renewButtonRect[2], 2579, totemTouchState == 2);
			}
		}
		if (totemBackRect != null) {
			GameUI.drawButton(totemBackRect[0], totemBackRect[1], 8, totemBackRect[2], 2547, totemTouchState == 1);
		}
	}

	/** 逻辑：激活确认，确认后发送请求 */
	private static int updateActivateConfirm() {
		int result = 0;
		if (activateDialogState == 1) {
			int choice = GameUI.getConfirmResult();
			if (choice == 0) {
				sendTotemAction(totemCityId, 1, activateTotemId, 0);
				GameUI.showWaiting(TextLoader.getText(2404, "di_\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u4e2d", (String[][]) null));
				return 1;
			}
			if (choice == 1) {
				return result;
			}
		}
		return -1;
	}

	private static void drawActivateConfirm() {
		if (activateDialogState == 1) {
			GameUI.drawDialog();
		}
	}

	/** 逻辑：续期数量输入，-100表示取消 */
	private static int updateRenewInput() {
		if (renewInputState == 1) {
			long value = AmountInput.updateInput();
			if (value == -100L) {
				return 0;
			}
			if (value >= 0L) {
				long amount = AmountInput.inputAmount;
				sendTotemAction(totemCityId, 2, renewTotemId, (int) amount);
				GameUI.showWaiting(TextLoader.getText(2404, "di_\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u4e2d", (String[][]) null));
				return 1;
			}
		}
		return -1;
	}

	private static void drawRenewInput() {
		if (renewInputState == 1) {
			AmountInput.drawInput();
		}
	}

	/** 逻辑：替换确认，确认后发送请求 */
	private static int updateReplaceConfirm() {
		int result = 0;
		if (replaceDialogState == 1) {
			int choice = GameUI.getConfirmResult();
			if (choice == 0) {
				sendTotemAction(totemCityId, 3, replaceTotemId, 0);
				GameUI.showWaiting(TextLoader.getText(2404, "di_\u8054\u7f51\u8bf7\u6c42\u6570\u636e\u4e2d", (String[][]) null));
				return 1;
			}
			if (choice == 1) {
				return result;
			}
		}
		return -1;
	}
}
