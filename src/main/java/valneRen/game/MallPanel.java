/*
 * Runs an in-game mall screen whose whole state lives in static fields, so only one mall exists at
 * a time and open() must run before run() or draw(), because initLayout builds every rectangle,
 * the tab bar and the goods list those methods read. Each frame, run() and draw() dispatch on
 * subState to the goods page, the buy dialog, the role prompt, the role screen, the recharge
 * screen or the silver page. Goods pages are asked for with request 4353 and arrive through
 * parseGoods, which caches categories 1 to 8 in 9-slot tables and type 9 in separate silver
 * arrays. List rows carry only a count and a height; drawing looks each row's goods up by index in
 * the arrays of the shown category. Confirming a row opens the buy dialog, whose confirm sends
 * request 4354.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.GameInfo;
import valneRen.SceneManager;
import valneRen.data.PageData2;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;
import valneRen.game.channel.BlueGemVip;

public class MallPanel {
	/**
	 * Control that has focus on the goods page: 0 recharge button, 1 goods list, 2 previous page,
	 * 3 next page, 5 close, 6 switch button; -1 after a command hands control elsewhere. doAction
	 * acts on it.
	 */
	static int focus;

	/**
	 * Read by handleCommand: while 0, any command just focuses the list; updateCommands sets it to
	 * 1 when the press-delay state is 1.
	 */
	static int commandMode;

	/**
	 * Tab index updateMain last acted on; -1 makes the next updateMain treat whatever tab is
	 * selected as new, so that tab's category is loaded or refilled.
	 */
	static int currentTab;

	/**
	 * Height of the info strip above the goods list, two and a half line heights (line height 20
	 * gives 50); the list starts 5 pixels below it.
	 */
	static int infoHeight;

	/**
	 * Rectangles { x, y, w, h } of the page's buttons, built by initLayout; updateMain tests
	 * touches against them and drawMain draws them at the same places.
	 */
	static int[] rechargeRect;

	static int[] switchRect;

	static int[] closeRect;

	static int[] prevPageRect;

	static int[] nextPageRect;

	static int[] pageLabelRect;

	/**
	 * Height of every goods row, set to 60 by initLayout; fillCategoryN appends rows of this
	 * height and drawMain uses it to skip rows scrolled out of view.
	 */
	static int itemHeight;

	/**
	 * Last value from ListManager.updateInput, decoded in updateMain into a row index; drawMain
	 * highlights the row it names while the list has focus.
	 */
	static int listResult;

	static int listScroll;

	/**
	 * One-based page number last asked for in the shown category; prev and next keep it between 1
	 * and the category's page count.
	 */
	static int currentPage;

	/**
	 * Row count of the last page parsed for category 1; goodsCount2 to goodsCount8 hold the same
	 * for categories 2 to 8, and fillCategoryN appends that many rows.
	 */
	static int goodsCount1;

	static int goodsCount2;

	static int goodsCount3;

	static int goodsCount4;

	static int goodsCount5;

	static int goodsCount6;

	static int goodsCount7;

	/**
	 * Outer panel { x, y, w, h }, centred on the screen at the size TipDialog.panelWidth by
	 * TipDialog.panelHeight.
	 */
	static short[] panelRect;

	/**
	 * Prices per [category][row], cast to short when parsed or updated, so only the low 16 bits
	 * are kept.
	 */
	static short[][] goodsPrices;

	/**
	 * Second price per [category][row]; drawGoodsItem shows it only when it is above 0, and a
	 * silver-page buy uses it in place of the first price.
	 */
	static short[][] goodsAltPrices;

	/**
	 * Silver page's { page count, current page }, with the current page held between 1 and the
	 * count by parseGoods.
	 */
	static short[] silverPageInfo;

	/**
	 * silverIds, silverCounts, silverTypes, silverPrices and silverAltPrices are parallel arrays
	 * of silverCount rows, indexed by the silver list's row number.
	 */
	static long[] silverIds;

	static int[] silverCounts;

	static short[] silverTypes;

	static short[] silverPrices;

	static short[] silverAltPrices;

	static int goodsCount8;

	static int silverCount;

	/**
	 * Shown category, 1 to 8, equal to the selected tab plus 1; it is 0 until a tab is first
	 * handled, and then the page label reads "0/0" and paging does nothing.
	 */
	static int category;

	/**
	 * Row picked in the list; an index into the goods arrays of category, or into the silver
	 * arrays on the silver page.
	 */
	static int selectedItem;

	/**
	 * True from a prev or next page request until parseGoods reads any goods page other than type
	 * 9; while it is set, updateMain paints the tip and drawMain shows the waiting text for an
	 * empty list.
	 */
	static boolean loading;

	/**
	 * empty1 to empty8 are rewritten by every drawMain and are true while that category has no
	 * parsed page; doAction refuses to page such a category, so these flags lag one frame behind
	 * the data.
	 */
	static boolean empty1;

	static boolean empty2;

	static boolean empty3;

	static boolean empty4;

	static boolean empty5;

	static boolean empty6;

	static boolean empty7;

	static boolean empty8;

	static int spareValue;

	/**
	 * Silver list's rectangle inside the TipDialog panel, rebuilt on every entry to the silver
	 * page.
	 */
	static short[] silverListRect;

	/**
	 * Focus on the silver page: 0 the list, 1 the command row.
	 */
	static int silverFocus;

	/**
	 * True from the silver page request until drawSilver sees silverIds filled; the page label
	 * shows "0/0" meanwhile.
	 */
	static boolean silverLoading;

	/**
	 * Silver page number, copied from silverPageInfo[1] by every drawSilver and changed by
	 * update's paging before it asks for that page.
	 */
	static int silverPage;

	// per category: { page count, current page }
	static short[][] pageInfo;

	/**
	 * Goods ids per [type][row] for types 1 to 8; slot 0 is not filled by these pages, and a null
	 * row array means that category has not been parsed since open.
	 */
	static long[][] goodsIds;

	static int[][] goodsCounts;

	static short[][] goodsTypes;

	static short[] spareRect;

	static short[] contentRect;

	static short[] frameRect;

	/**
	 * Set to 1 by open; run and draw do nothing while it holds any other value.
	 */
	static byte panelState;

	static final byte PANEL_OPEN = 1;

	/**
	 * Selects the screen that update and paint handle; the code compares it with literals equal to
	 * the STATE_ constants below.
	 */
	static byte subState;

	static final byte STATE_MAIN = 2;

	static final byte STATE_BUY = 4;

	/**
	 * update and paint have empty branches for 6 through 16 and none for 18, so in these states a
	 * frame only does paint's background work.
	 */
	static final byte STATE_IDLE_6 = 6;

	static final byte STATE_IDLE_8 = 8;

	static final byte STATE_IDLE_10 = 10;

	static final byte STATE_IDLE_12 = 12;

	static final byte STATE_IDLE_14 = 14;

	static final byte STATE_IDLE_16 = 16;

	static final byte STATE_IDLE_18 = 18;

	static final byte STATE_ROLE_PROMPT = 20;

	static final byte STATE_ROLE = 22;

	static final byte STATE_RECHARGE = 24;

	static final byte STATE_SILVER = 25;

	static final byte STATE_SILVER_BUY = 26;

	static int spareX;

	static int spareY;

	static int spareZ;

	/**
	 * Screen size read once, when the class is initialised.
	 */
	static int screenWidth = ScriptUtil.getScreenWidth();

	static int screenHeight = ScriptUtil.getScreenHeight();

	/**
	 * Five 240ths of the screen width: 480 wide gives 10, and initLayout's button width, marginX *
	 * 2 + 40, is then 60.
	 */
	static int marginX = ((screenWidth * 5) / 240);

	static int marginY = ((screenHeight * 5) / 320);

	/**
	 * Key of the tab bar in TabBar; commandListName is the key of the command group in ItemGroups
	 * and listName the key of the goods list in ListManager.
	 */
	static String panelName = "MallPanel";

	static String commandListName = "commalltxopen";

	static String listName = "malllist";

	/**
	 * Image of the silver page's arrows; its size also sets the size of the arrow commands.
	 */
	static short arrowImage = 4468;

	// the eight goods pages' tab pictures (unselected, selected); the first commit left the table empty
	static final short[][] TAB_DATA = { { 8021, 8022 }, { 8023, 8024 }, { 8025, 8026 }, { 8027, 8028 }, { 8029, 8030 }, { 8031, 8032 }, { 8033, 8034 }, { 8035, 8036 } };

	/**
	 * Keys of the silver page's list and command group.
	 */
	static String silverListName = "itemlistsilvermall";

	static String silverCommandName = "comlistsilvermall";

	/**
	 * Drops every category cache, so the next parseGoods allocates new 9-slot tables and tabs ask
	 * for their pages again; the silver arrays are kept.
	 */
	static void clearGoods() {
		pageInfo = null;
		goodsIds = null;
		goodsCounts = null;
		goodsTypes = null;
		goodsPrices = null;
		goodsAltPrices = null;
	}

	/**
	 * Caches are cleared before initLayout, and initLayout sets currentTab to -1, so the first
	 * frame asks the server for the selected tab's goods rather than showing an old page.
	 */
	public static void open() {
		panelState = 1;
		clearGoods();
		initLayout();
		initState();
		TipDialog.setTipVisible(false);
	}

	/**
	 * currentTab is reset so that even when index is the tab already shown, the next updateMain
	 * handles it as a change and reloads or refills that category.
	 */
	public static void selectTab(int index) {
		currentTab = -1;
		TabBar.setSelectedIndex(panelName, index);
	}

	/**
	 * Body is a byte type and a short page: 1 to 8 for goods categories, 9 for the silver page,
	 * which is first asked for as page 0. The packet is queued, and its answer is read by
	 * parseGoods.
	 */
	public static void requestGoods(int type, int page) {
		DataStore.openOutput("reqMallGoods");
		DataStore.writeByte("reqMallGoods", (byte) type);
		DataStore.writeShort("reqMallGoods", (short) page);
		byte[] data = DataStore.getOutputBytes("reqMallGoods");
		DataStore.closeOutput("reqMallGoods");
		PacketBuffer.addPacket((short) 4353, data);
	}

	/**
	 * Draws one goods row of the current category: the icon 5 pixels in and vertically centred,
	 * "n. name" on the upper line, and below it text 1640 with the price, coin image 2006, then
	 * the second price with image 2005 when it is above 0. Row 0 is labelled "1.".
	 */
	static void drawGoodsItem(int index, int x, int y, int width, int height) {
		short icon = TipDialog.getArrowIcon(PageData2.getSlotValue(goodsTypes[category][index]), 0);
		int iconHeight = ScriptResourceApi.getImageHeight(icon, 0);
		int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
		int coinHeight = ScriptResourceApi.getImageHeight(2006, 0);
		ScriptResourceApi.drawImage(icon, x + 5, (height - iconHeight) / 2 + y, 0);
		int textX = x + iconWidth + 5 + 5;
		TipDialog.drawTextAt(index + 1 + ". " + PageData2.getName(goodsTypes[category][index]), textX, (height - 2
				* ScriptGraphics.getLineHeight()) / 2 + y, 0, 8321219);
		// The price line starts after the width of the row number, so it lines up under the name
		// rather than under the number.
		int priceX = ScriptGraphics.getTextWidth("" + (index + 1)) + textX;
		String priceLabel = TextLoader.getText(1640, "", (String[][]) null);
		TipDialog.drawTextAt(priceLabel + (int) goodsPrices[category][index], priceX, height / 2 + y, 0, 8321219);
		// The width measured also contains ". ", so the coin sits that far past the end of the
		// price text, leaving a gap.
		int coinX = ScriptGraphics.getTextWidth(". " + priceLabel + (int) goodsPrices[category][index]) + priceX;
		ScriptResourceApi.drawImage(2006, coinX, height / 2 + y
				+ (ScriptGraphics.getLineHeight() - coinHeight) / 2, 0);
		if (goodsAltPrices[category][index] > 0) {
			int altX = coinX + (ScriptResourceApi.getImageWidth(2006, 0) + 5);
			String altLabel = TextLoader.getText(869, "", (String[][]) null) + " "
					+ (int) goodsAltPrices[category][index];
			TipDialog.drawTextAt(altLabel, altX, height / 2 + y, 0, 8321219);
			ScriptResourceApi.drawImage(2005, altX + (ScriptGraphics.getTextWidth(altLabel) + 5), height / 2 + y
					+ (ScriptGraphics.getLineHeight() - coinHeight) / 2, 0);
		}
	}

	/**
	 * Updates every cached row whose id matches, in all loaded categories, so an id listed in two
	 * categories changes in both. Nothing happens before the first page is parsed; the silver
	 * arrays are not touched. A price of 40000 is kept as -25536 after the short cast.
	 */
	public static void updateGoods(long id, int count, int price, int altPrice) {
		if (goodsIds == null)
			return;

		for (int type = 0; type < goodsIds.length; type++) {
			if (goodsIds[type] != null) {

				for (int index = 0; index < goodsIds[type].length; index++) {
					if (goodsIds[type][index] == id) {
						goodsCounts[type][index] = count;
						goodsPrices[type][index] = (short) price;
						goodsAltPrices[type][index] = (short) altPrice;
					}
				}
			}
		}
	}

	/**
	 * Reads one page from the named DataStore input: a byte type; shorts for page count and
	 * current page; a byte row count; then per row a long id, short goods type, int count, short
	 * price and short second price. The 9-slot tables are made on the first call after open or
	 * clearGoods.
	 */
	public static void parseGoods(String name) {
		if (pageInfo == null) {
			pageInfo = new short[9][];
			goodsIds = new long[9][];
			goodsCounts = new int[9][];
			goodsTypes = new short[9][];
			goodsPrices = new short[9][];
			goodsAltPrices = new short[9][];
		}
		byte type = DataStore.readByte(name);
		if (type == 9) {
			// type 9 is the silver mall page
			silverPageInfo = new short[] { DataStore.readShort(name), DataStore.readShort(name) };
			// The current page is forced into 1 to count: a reply of { 3, 0 } becomes { 3, 1 } and
			// { 2, 5 } becomes { 2, 2 }.
			if (silverPageInfo[1] == 0)
				silverPageInfo[1]++;
			if (silverPageInfo[1] > silverPageInfo[0])
				silverPageInfo[1] = silverPageInfo[0];
			byte count = DataStore.readByte(name);
			silverIds = new long[count];
			silverCounts = new int[count];
			silverTypes = new short[count];
			silverPrices = new short[count];
			silverAltPrices = new short[count];
			for (int i = 0; i < count; i++) {
				silverIds[i] = DataStore.readLong(name);
				silverTypes[i] = DataStore.readShort(name);
				silverCounts[i] = DataStore.readInt(name);
				silverPrices[i] = DataStore.readShort(name);
				silverAltPrices[i] = DataStore.readShort(name);
			}

			// The list is refilled at once whenever silver goods arrive, since only the silver
			// page asks for type 9.
			silverCount = count;
			fillSilverList();
		} else {

			// Unlike the silver page, these page numbers are stored as sent.
			pageInfo[type] = new short[] { DataStore.readShort(name), DataStore.readShort(name) };
			byte count = DataStore.readByte(name);
			goodsIds[type] = new long[count];
			goodsCounts[type] = new int[count];
			goodsTypes[type] = new short[count];
			goodsPrices[type] = new short[count];
			goodsAltPrices[type] = new short[count];
			for (int j = 0; j < count; j++) {
				goodsIds[type][j] = DataStore.readLong(name);
				goodsTypes[type][j] = DataStore.readShort(name);
				goodsCounts[type][j] = DataStore.readInt(name);
				goodsPrices[type][j] = DataStore.readShort(name);
				goodsAltPrices[type][j] = DataStore.readShort(name);
			}

			// Any category's page clears the flag, not only the one shown.
			loading = false;
			switch (type) {
			case 1:
				goodsCount1 = count;
				break;
			case 2:
				goodsCount2 = count;
				break;
			case 3:
				goodsCount3 = count;
				break;
			case 4:
				goodsCount4 = count;
				break;
			case 5:
				goodsCount5 = count;
				break;
			case 6:
				goodsCount6 = count;
				break;
			case 7:
				goodsCount7 = count;
				break;
			case 8:
				goodsCount8 = count;
				break;
			}
			// The visible list is rebuilt only when the page belongs to the shown tab; pages for
			// other tabs stay cached until their tab is chosen.
			if (currentTab + 1 == type)
				switch (type) {
				case 1:
					fillCategory1();
					break;
				case 2:
					fillCategory2();
					break;
				case 3:
					fillCategory3();
					break;
				case 4:
					fillCategory4();
					break;
				case 5:
					fillCategory5();
					break;
				case 6:
					fillCategory6();
					break;
				case 7:
					fillCategory7();
					break;
				case 8:
					fillCategory8();
					break;
				}
		}
	}

	/**
	 * Per-frame entry. While a tip is shown it takes the frame's input and is hidden once
	 * processTip returns 0 or more; otherwise the open panel updates. Returns -1 normally, 0 when
	 * the page closes, or what RoleManager.run or Recharge.run returned.
	 */
	public static int run() {
		int result = -1;
		if (TipDialog.visible) {
			if (TipDialog.processTip() >= 0)
				TipDialog.visible = false;
		} else if (panelState == 1)
			result = update();
		return result;
	}

	/**
	 * The tip is drawn after the panel so that it lies on top.
	 */
	public static void draw() {
		if (panelState == 1)
			paint();
		if (TipDialog.visible)
			TipDialog.paint();
	}

	public static void destroy() {
		RollField.destroy();
	}

	static void initState() {
		subState = 2;
	}

	/**
	 * Dispatches one frame of input by subState and returns the value run passes on.
	 */
	static int update() {
		int result = -1;
		if (subState == 2)
			result = updateMain();
		else if (subState == 4) {
			int choice = runBuyDialog();

			// Both a finished purchase and a cancel come back as 0 and return to the goods page; 1
			// means short of gold and opens the role prompt with text 53.
			if (choice == 0)
				subState = 2;
			else if (choice == 1) {

				buyResult = 1;
				subState = 20;
				RoleManager.setupItemPanel(TextLoader.getText(53, "", (String[][]) null),

						(short) 3117, null, null,

						(short) 3111, true);
			}
		} else if (subState == 6)
			;
		else if (subState == 8)
			;
		else if (subState == 10)
			;
		else if (subState == 12)
			;
		else if (subState == 14)
			;
		else if (subState == 16)
			;
		else if (subState == 20) {
			// In the role prompt, 0 returns to the goods page and 1 starts the role screen and
			// switches the scene to 42.
			int choice = RoleManager.handleSelectorTouch();
			if (choice == 0)
				subState = 2;
			else if (choice == 1) {
				subState = 22;
				RoleManager.init();

				RoleManager.setMainMenuPanel(3);
				SceneManager.setScene(42);
			}
		} else if (subState == 22)
			result = RoleManager.run();
		else if (subState == 24) {
			result = Recharge.run();
			// A 0 from Recharge returns to the goods page and is replaced by -1, so run's caller
			// does not take it for the 0 that closes the mall.
			if (result == 0) {
				subState = 2;
				result = -1;
			}
		} else if (subState == 25) {
			// Silver commands: 0 and 3 go back to the goods page, 1 and 2 page. On page 1 of 3,
			// command 2 clears the list, sets silverLoading and asks for page 2; on page 3 it does
			// nothing.
			int command = updateSilver();
			if (command == 0)
				subState = 2;
			else if (command == 1) {
				if (silverPage > 1) {
					silverPage--;
					silverLoading = true;
					ListManager.clearItems(silverListName);

					requestGoods(9, silverPage);
				}
			} else if (command == 2) {
				if (silverPageInfo != null && silverPage < silverPageInfo[0]) {
					silverPage++;
					silverLoading = true;
					ListManager.clearItems(silverListName);

					requestGoods(9, silverPage);
				}
			} else if (command == 3)
				subState = 2;
		} else if (subState == 26) {
			// Returning early keeps the result at -1 and sends both a purchase and a cancel back
			// to the silver page rather than to the goods page.
			int choice = runBuyDialog();

			if (choice == 0) {
				subState = 25;
				return -1;
			}
			if (choice == 1) {
				buyResult = 1;
				subState = 20;
				RoleManager.setupItemPanel(TextLoader.getText(53, "", (String[][]) null),

						(short) 3117, null, null,

						(short) 3111, true);
			}
		}
		return result;
	}

	/**
	 * Every state except the goods page gets the shared background here; drawMain draws its own.
	 * While flushPending is set the screen is filled with colours picked by getBgmState, and only
	 * a goods-page frame clears it, so the fill repeats each frame on the sub-screens that set it.
	 */
	static void paint() {
		BattleScreen.flushBackBuffer();
		if (subState != 2)
			BattleScreen.drawBackground();
		if (BattleScreen.flushPending) {
			if (subState == 2)
				BattleScreen.flushPending = false;
			BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0],
					BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0,
					ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
		}
		if (subState == 2)
			drawMain();
		else if (subState == 4)
			drawBuyDialog();
		else if (subState == 6)
			;
		else if (subState == 8)
			;
		else if (subState == 10)
			;
		else if (subState == 12)
			;
		else if (subState == 14)
			;
		else if (subState == 16)
			;
		else if (subState == 20)
			RoleManager.drawInfoPanel();
		else if (subState == 22)
			RoleManager.draw();
		else if (subState == 24)
			Recharge.draw();
		else if (subState == 25)
			drawSilver();
		else if (subState == 26)
			drawBuyDialog();
	}

	/**
	 * Builds six commands below the frame: 0 at its left, 1 and 2 arrow-sized either side of its
	 * centre, 3 at its right, and 4 and 5, one and a half buttons wide, a row lower near the right
	 * edge.
	 */
	static void initCommands() {
		String names[] = { "", "", "", "", "", "" };
		String labels[] = { "", "", "", "", "", "" };
		short images[] = {};
		short pressedImages[] = {};
		ItemGroups.removeGroup(commandListName, true);
		ItemGroups.addGroup(commandListName);
		for (int i = 0; i < names.length; i++)
			if (i == 0) {
				CommandBuffer.addCommandWithText(names[i], 8, images[i], pressedImages[i],
						labels[i], TipDialog.buttonWidth);
				ItemGroups.addPositionedItem(commandListName, names[i], frameRect[0] + 5, frameRect[1]
						+ frameRect[3] + 5);
			} else if (i == 1 || i == 2) {
				int arrowHeight = ScriptResourceApi.getImageHeight(arrowImage, 0);
				int arrowWidth = ScriptResourceApi.getImageWidth(arrowImage, 0);
				CommandBuffer.addCommand(names[i], arrowWidth, arrowHeight);
				if (i == 1)
					ItemGroups.addPositionedItem(
							commandListName,
							names[i],
							(frameRect[0] + frameRect[2] / 2 - TipDialog.buttonWidth) - arrowWidth,
							frameRect[1] + frameRect[3] + 5);
				else if (i == 2)
					ItemGroups.addPositionedItem(
							commandListName,
							names[i],
							frameRect[0] + frameRect[2] / 2 + TipDialog.buttonWidth,
							frameRect[1] + frameRect[3] + 5);
			} else if (i == 3) {
				CommandBuffer.addCommandWithText(names[i], 8, images[i], pressedImages[i],
						labels[i], TipDialog.buttonWidth);
				ItemGroups.addPositionedItem(commandListName, names[i], (frameRect[0] + frameRect[2])
						- TipDialog.buttonWidth - 5, frameRect[1] + frameRect[3] + 5);
			} else if (i >= 4) {
				CommandBuffer.addCommand(names[i], (TipDialog.buttonWidth * 3) / 2,
						TipDialog.getFrameWidth(8));
				if (i == 4)
					ItemGroups
							.addPositionedItem(
									commandListName,
									names[i],
									(frameRect[0] + frameRect[2])
											- (TipDialog.buttonWidth * 3)
											/ 2
											- ScriptGraphics.getImageWidth("vip/vipPay"),
									frameRect[1] + frameRect[3]
											+ TipDialog.getFrameWidth(8) + 10);
				else if (i == 5)
					ItemGroups.addPositionedItem(
							commandListName,
							names[i],
							(frameRect[0] + frameRect[2]) - (TipDialog.buttonWidth * 3)
									/ 2 - 10, frameRect[1] + frameRect[3]
									+ TipDialog.getFrameWidth(8) + 10);
			}
	}

	/**
	 * Returns 2 by default. A press-delay state of 1 sets commandMode and selects command 3;
	 * otherwise the selection moves (mode 3 while the list has focus, else 2) and a name ending in
	 * "1" gives 1, any other name not ending in "2" gives -1.
	 */
	static int updateCommands() {
		int result = 2;
		if (TipDialog.getPressDelayState() == 1) {
			commandMode = 1;
			ItemGroups.setSelectedIndex(commandListName, 3);
		} else {
			String command = ItemGroups.moveSelection(commandListName, focus != 1 ? 2 : 3);
			if (!command.endsWith("2"))
				result = command.endsWith("1") ? 1 : -1;
		}
		return result;
	}

	/**
	 * While commandMode is 0 only the list gets focus. Otherwise the selected command picks the
	 * action: 0 opens the silver page, 1 to 3 move focus to previous, next or close, 4 opens the
	 * pay page, and 5 opens the VIP page with 1 when vipType is 2, else 0.
	 */
	static void handleCommand() {
		if (commandMode == 0)
			focus = 1;
		else if (ItemGroups.getSelectedIndex(commandListName) == 0) {
			subState = 25;
			initSilverMall();
			focus = -1;
		} else if (ItemGroups.getSelectedIndex(commandListName) == 1) {
			focus = 2;
		} else if (ItemGroups.getSelectedIndex(commandListName) == 2) {
			focus = 3;
		} else if (ItemGroups.getSelectedIndex(commandListName) == 3) {
			focus = 5;
		} else if (ItemGroups.getSelectedIndex(commandListName) == 4) {
			focus = -1;
			GameInfo.openPayPage();
		} else if (ItemGroups.getSelectedIndex(commandListName) == 5) {
			focus = -1;
			BlueGemVip.openVipPage(BlueGemVip.vipType != 2 ? 0 : 1);
		}
	}

	/**
	 * Lays out the goods page from the panel size. With panel 400x300 on a 480x320 screen, line
	 * height 20, button height 30 and header 24: panelRect { 40, 10, 400, 300 }, frameRect { 50,
	 * 40, 380, 221 }, contentRect { 55, 69, 370, 187 }.
	 */
	static void initLayout() {
		currentPage = 1;
		itemHeight = 60;
		int buttonHeight = TipDialog.getFrameWidth(8);
		int buttonWidth = marginX * 2 + 40;
		int headerHeight = ScriptResourceApi.getImageHeight(1876, 0);
		int width = ScriptUtil.getScreenWidth();
		int height = ScriptUtil.getScreenHeight();
		String tabs[] = { "", "", "", "", "", "", "", "" };
		short size[] = new short[]{(short) TipDialog.panelWidth, (short) TipDialog.panelHeight};
		short panelWidth = size[0];
		short panelHeight = size[1];
		panelRect = new short[] { (short) ((width - panelWidth) / 2), (short) ((height - panelHeight) / 2),
				(short) panelWidth, (short) panelHeight };
		frameRect = new short[] { (short) (panelRect[0] + 10),
				(short) (panelRect[1] + ScriptGraphics.getLineHeight() + 10), (short) (panelRect[2] - 20),
				(short) (panelRect[3] - ScriptGraphics.getLineHeight() * 2 - 4 - buttonHeight - 5) };
		contentRect = new short[] { (short) (frameRect[0] + 5), (short) (frameRect[1] + headerHeight + 5),
				(short) (frameRect[2] - 10), (short) (frameRect[3] - headerHeight - 10) };
		// Space left after four button widths, split into three gaps: (380 - 240) / 3 = 46 in the
		// example, placing previous at x 55, next at 161 and the page label at 267, all at y 264;
		// close sits alone at the frame's right edge, x 368.
		int gap = (frameRect[2] - buttonWidth * 4) / 3;
		infoHeight = ScriptGraphics.getLineHeight() * 5 / 2;
		int listTop = contentRect[1] + infoHeight + 5;
		// The y expression reduces to frameRect[1] + infoHeight / 2: 40 + 25 = 65 in the example,
		// which puts the recharge button level with the middle of the info strip; the switch
		// button sits button height plus 2 below it, at 97.
		rechargeRect = new int[] { frameRect[0] + frameRect[2] - buttonWidth - 10,
				((frameRect[1] - ScriptGraphics.getLineHeight()) * 2 + ScriptGraphics.getLineHeight() * 4
						+ infoHeight - ScriptGraphics.getLineHeight() * 2) / 2,
				buttonWidth, buttonHeight };
		switchRect = new int[] { frameRect[0] + frameRect[2] - buttonWidth - 10,
				((frameRect[1] - ScriptGraphics.getLineHeight()) * 2 + ScriptGraphics.getLineHeight() * 4
						+ infoHeight - ScriptGraphics.getLineHeight() * 2) / 2 + buttonHeight + 2,
				buttonWidth, buttonHeight };
		closeRect = new int[] { (short) (frameRect[0] + frameRect[2] - (marginX * 2 + 40) - 2),
				(short) (frameRect[1] + frameRect[3] + 3), (short) buttonWidth, (short) buttonHeight };
		prevPageRect = new int[] { (short) (frameRect[0] + 5), (short) (frameRect[1] + frameRect[3] + 3),
				(short) buttonWidth, (short) buttonHeight };
		nextPageRect = new int[] { (short) (frameRect[0] + 5 + buttonWidth + gap),
				(short) (frameRect[1] + frameRect[3] + 3), (short) buttonWidth, (short) buttonHeight };
		pageLabelRect = new int[] { (short) (gap * 2 + (frameRect[0] + 5 + buttonWidth * 2)),
				(short) (frameRect[1] + frameRect[3] + 3), (short) buttonWidth, (short) buttonHeight };

		// The tab bar is removed before it is added, so reopening the mall does not stack a second
		// bar; one tab is added per TAB_DATA entry.
		TabBar.removeTab(panelName);
		TabBar.addTab(panelName, frameRect);
		for (int i = 0; i < tabs.length; i++)
			TabBar.addItem(panelName, TAB_DATA[i], null);
		// All lists are removed, the silver list included, before the goods list is made; in the
		// example it runs from y 124 for 40 + 221 - 124 - 10 = 127 pixels.
		ListManager.clearAll();

		short listRect[] = { (short) (frameRect[0] + 5), (short) listTop, (short) (frameRect[2] - 10), (short) (frameRect[1] + frameRect[3] - listTop - 10) };
		ListManager.addList(listName, listRect);
		// Focus starts on the recharge button, and currentTab -1 makes the first update load the
		// selected tab.
		focus = 0;
		listResult = 0;
		listScroll = 0;
		currentTab = -1;
		BattleScreen.computeIllustrationRect();
	}

	/**
	 * Goods-page input, read only while the press-delay state is 0. A touch on a button sets focus
	 * and starts the press delay; doAction then runs on a frame where the state is 2, or at once
	 * when a key or list confirm sets confirmed. Returns 0 once close has run, else -1.
	 */
	static int updateMain() {
		int confirmed = 0;
		int input = TipDialog.getPressDelayState();
		if (input == 0) {
			// Key state 262144 and press state 1 are accepted by this first test, so they select
			// close.
			if (ScriptSystem.applyFlagsInverted(1, closeRect[0], closeRect[1], closeRect[2], closeRect[3])
					|| ScriptSystem.hasState(262144) || TipDialog.getPressDelayState() == 1) {
				focus = 5;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.applyFlagsInverted(1, switchRect[0], switchRect[1], switchRect[2], switchRect[3])
					|| ScriptSystem.hasState(262144) || TipDialog.getPressDelayState() == 1) {
				focus = 6;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.applyFlagsInverted(1,
					nextPageRect[0], nextPageRect[1],
					nextPageRect[2], nextPageRect[3])) {
				focus = 3;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.applyFlagsInverted(1,
					prevPageRect[0], prevPageRect[1],
					prevPageRect[2], prevPageRect[3])) {
				focus = 2;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.applyFlagsInverted(1,
					rechargeRect[0], rechargeRect[1],
					rechargeRect[2], rechargeRect[3])) {
				focus = 0;
				TipDialog.startPressDelay();
				ScriptSystem.resetCounters();
			} else {
				// Keys move focus only while the list does not have it. Going back: 5 to 3 to 2 to
				// the list (or to 6 when it has no rows), 6 to 0, and 0 stays. Going forward: 0 to
				// 6 to the list (or to 2 when empty), 2 to 3 to 5, and 5 stays.
				if (focus != 1)
					if (ScriptSystem.hasState(65536)) {
						ScriptSystem.resetCounters();
						confirmed = 1;
					} else if (ScriptSystem.hasState(1)) {
						if (focus == 6)
							focus = 0;
						else if (focus == 5)
							focus = 3;
						else if (focus != 0)
							if (focus == 2)
								if (ListManager
										.getItemCount(listName) <= 0)
									focus = 6;
								else
									focus = 1;
							else
								focus--;
						ScriptSystem.resetCounters();
					} else if (ScriptSystem.hasState(2)) {
						if (focus == 3)
							focus = 5;
						else if (focus == 5)
							focus = 5;
						else if (focus == 0)
							focus = 6;
						else if (focus == 6)
							if (ListManager
									.getItemCount(listName) <= 0)
								focus = 2;
							else
								focus = 1;
						else
							focus++;
						ScriptSystem.resetCounters();
					}

				// The tab bar is handled whatever has focus; a changed tab sets category to tab
				// plus 1 and either refills the list from the cache or clears it and asks for page
				// 1.
				TabBar.handleInput(panelName, 3);
				int tab = TabBar.getSelectedIndex(panelName);
				if (tab == currentTab) {
					if (currentTab == 0 || currentTab == 1 || currentTab == 2 || currentTab == 1
							|| currentTab == 2 || currentTab == 1 || currentTab != 2) {
					}
				} else {
					currentTab = tab;
					switch (currentTab) {
					case 0:
						category = 1;
						// With no tables yet, nothing has been parsed since open, so page 1 is
						// asked for.
						if (goodsIds != null) {
							if (goodsIds[1] == null) {
								ListManager
										.clearItems(listName);

								requestGoods(1, 1);
							} else {
								fillCategory1();
							}
						} else {

							requestGoods(1, 1);
						}
						break;

					case 1:
						category = 2;
						if (goodsIds != null) {
							if (goodsIds[2] == null) {
								ListManager
										.clearItems(listName);

								requestGoods(2, 1);
							} else {
								fillCategory2();
							}
						} else {

							requestGoods(2, 1);
						}
						break;

					case 2:
						category = 3;
						if (goodsIds != null) {
							if (goodsIds[3] == null) {
								ListManager
										.clearItems(listName);

								requestGoods(3, 1);
							} else {
								fillCategory3();
							}
						} else {

							requestGoods(3, 1);
						}
						break;

					case 3:
						category = 4;
						if (goodsIds != null) {
							if (goodsIds[4] == null) {
								ListManager
										.clearItems(listName);

								requestGoods(4, 1);
							} else {
								fillCategory4();
							}
						} else {

							requestGoods(4, 1);
						}
						break;

					case 4:
						category = 5;
						if (goodsIds != null) {
							if (goodsIds[5] == null) {
								ListManager
										.clearItems(listName);

								requestGoods(5, 1);
							} else {
								fillCategory5();
							}
						} else {

							requestGoods(5, 1);
						}
						break;

					case 5:
						category = 6;
						if (goodsIds != null) {
							if (goodsIds[6] == null) {
								ListManager
										.clearItems(listName);

								requestGoods(6, 1);
							} else {
								fillCategory6();
							}
						} else {

							requestGoods(6, 1);
						}
						break;

					case 6:
						category = 7;
						if (goodsIds != null) {
							if (goodsIds[7] == null) {
								ListManager
										.clearItems(listName);

								requestGoods(7, 1);
							} else {
								fillCategory7();
							}
						} else {

							requestGoods(7, 1);
						}
						break;

					case 7:
						category = 8;
						if (goodsIds != null) {
							if (goodsIds[8] == null) {
								ListManager
										.clearItems(listName);

								requestGoods(8, 1);
							} else {
								fillCategory8();
							}
						} else {

							requestGoods(8, 1);
						}
						break;
					}
					// the pages count from the page that the tab shows: its goods kept, or the first asked for
					currentPage = goodsIds != null && goodsIds[category] != null ? pageInfo[category][1] : 1;
				}
				// With three rows: 10002 confirms row 2 and opens the buy dialog; 3 means the
				// cursor went past the last row, so the highlight stays on row 2 and focus moves
				// to the previous-page button; -1 moves focus to the switch button; -102 focuses
				// row 2 without buying.
				listResult = ListManager.updateInput(listName, 3);
				selectedItem = ListManager.getCursor(listName);
				if (ListManager.getItemCount(listName) != 0)
					if (listResult >= 10000) {
						listResult -= 10000;
						focus = 1;
						confirmed = 1;
					} else if (listResult == ListManager
							.getItemCount(listName)) {
						listResult = (ListManager
								.getItemCount(listName) - 1);
						focus = 2;
					} else if (listResult == -1) {
						focus = 6;
					} else if (listResult <= -100) {
						listResult = -listResult - 100;
						focus = 1;
					}
			}
		}
		// doAction reads focus as just set, so a confirm on a list row buys from the row the list
		// cursor is on.
		if (input == 2 || confirmed != 0) {
			doAction();
			if (focus == 5)
				return 0; // closed: the chat's and the copyer's mall close on a result of 0 or 1
		}
		if (loading || empty1 && category == 1 || empty2
				&& category == 2 || empty3
				&& category == 3 || empty4
				&& category == 4 || empty5
				&& category == 5 || empty6
				&& category == 6 || empty7
				&& category == 7 || empty8
				&& category == 8) {
			TipDialog.paint();
		}
		return -1;
	}

	/**
	 * Acts on the focused control: 1 opens the buy dialog for selectedItem of the shown category,
	 * 2 and 3 page, 5 closes the mall, 0 opens recharge and 6 opens the VIP page with 2.
	 */
	static void doAction() {
		if (focus == 1) {
			subState = 4;
			showBuyDialog(goodsTypes[category][selectedItem], goodsIds[category][selectedItem],

					goodsCounts[category][selectedItem], goodsPrices[category][selectedItem],
					goodsAltPrices[category][selectedItem]);
			BattleScreen.flushPending = true;
		} else if (focus == 2) {
			if (category == 1) {
				// Paging back needs a parsed page whose current page is not 1; currentPage never
				// goes below 1.
				if (!empty1 && pageInfo[category][1] != 1) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (currentPage > 1)
						currentPage--;
					requestGoods(category, currentPage);
				}
			} else if (category == 2) {
				if (!empty2 && pageInfo[category][1] != 1) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (currentPage > 1)
						currentPage--;
					requestGoods(category, currentPage);
				}
			} else if (category == 3) {
				if (!empty3 && pageInfo[category][1] != 1) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (currentPage > 1)
						currentPage--;
					requestGoods(category, currentPage);
				}
			} else if (category == 4) {
				if (!empty4 && pageInfo[category][1] != 1) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (currentPage > 1)
						currentPage--;
					requestGoods(category, currentPage);
				}
			} else if (category == 5) {
				if (!empty5 && pageInfo[category][1] != 1) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (currentPage > 1)
						currentPage--;
					requestGoods(category, currentPage);
				}
			} else if (category == 6) {
				if (!empty6 && pageInfo[category][1] != 1) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (currentPage > 1)
						currentPage--;
					requestGoods(category, currentPage);
				}
			} else if (category == 7) {
				if (!empty7 && pageInfo[category][1] != 1) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (currentPage > 1)
						currentPage--;
					requestGoods(category, currentPage);
				}
			} else if (category == 8) {
				if (!empty8 && pageInfo[category][1] != 1) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (currentPage > 1)
						currentPage--;
					requestGoods(category, currentPage);
				}
			}
		} else if (focus == 3) {
			// Paging on needs the current page to differ from the count: on { 3, 2 } page 3 is
			// asked for, on { 3, 3 } nothing happens, and currentPage never passes the count.
			if (category == 1) {
				if (!empty1 && pageInfo[category][1] != pageInfo[category][0]) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (pageInfo[category][0] > currentPage)
						currentPage++;
					requestGoods(category, currentPage);
				}
			} else if (category == 2) {
				if (!empty2 && pageInfo[category][1] != pageInfo[category][0]) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (pageInfo[category][0] > currentPage)
						currentPage++;
					requestGoods(category, currentPage);
				}
			} else if (category == 3) {
				if (!empty3 && pageInfo[category][1] != pageInfo[category][0]) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (pageInfo[category][0] > currentPage)
						currentPage++;
					requestGoods(category, currentPage);
				}
			} else if (category == 4) {
				if (!empty4 && pageInfo[category][1] != pageInfo[category][0]) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (pageInfo[category][0] > currentPage)
						currentPage++;
					requestGoods(category, currentPage);
				}
			} else if (category == 5) {
				if (!empty5 && pageInfo[category][1] != pageInfo[category][0]) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (pageInfo[category][0] > currentPage)
						currentPage++;
					requestGoods(category, currentPage);
				}
			} else if (category == 6) {
				if (!empty6 && pageInfo[category][1] != pageInfo[category][0]) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (pageInfo[category][0] > currentPage)
						currentPage++;
					requestGoods(category, currentPage);
				}
			} else if (category == 7) {
				if (!empty7 && pageInfo[category][1] != pageInfo[category][0]) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (pageInfo[category][0] > currentPage)
						currentPage++;
					requestGoods(category, currentPage);
				}
			} else if (category == 8) {
				if (!empty8 && pageInfo[category][1] != pageInfo[category][0]) {
					ListManager
							.clearItems(listName);
					loading = true;
					if (pageInfo[category][0] > currentPage)
						currentPage++;
					requestGoods(category, currentPage);
				}
			}
		} else if (focus == 4)
			;
		else if (focus == 5) {
			// ItemGroups.clearAll and CommandBuffer.clear empty every group and command, not only
			// this panel's.
			ScriptSystem.resetCounters();
			ItemGroups.clearAll();
			CommandBuffer.clear();
			destroy();
			SceneManager.goBackScene();
		} else if (focus == 0) {
			subState = 24;
			Recharge.init();
			BattleScreen.flushPending = true;
		} else if (focus == 6) {
			BlueGemVip.openVipPage(2);
		}
	}

	/**
	 * Draws the goods page and first sets empty1 to empty8 from which categories have a parsed
	 * page; updateMain and doAction read these flags on the next frame.
	 */
	static void drawMain() {
		boolean noGoods1 = true;
		boolean noGoods2 = true;
		boolean noGoods3 = true;
		boolean noGoods4 = true;
		boolean noGoods5 = true;
		boolean noGoods6 = true;
		boolean noGoods7 = true;
		boolean noGoods8 = true;
		if (goodsIds != null) {
			if (goodsIds[1] == null)
				noGoods1 = true;
			else
				noGoods1 = false;
			if (goodsIds[2] == null)
				noGoods2 = true;
			else
				noGoods2 = false;
			if (goodsIds[3] == null)
				noGoods3 = true;
			else
				noGoods3 = false;
			if (goodsIds[4] == null)
				noGoods4 = true;
			else
				noGoods4 = false;
			if (goodsIds[5] == null)
				noGoods5 = true;
			else
				noGoods5 = false;
			if (goodsIds[6] == null)
				noGoods6 = true;
			else
				noGoods6 = false;
			if (goodsIds[7] == null)
				noGoods7 = true;
			else
				noGoods7 = false;
			if (goodsIds[8] == null)
				noGoods8 = true;
			else
				noGoods8 = false;
		}
		empty1 = noGoods1;
		empty2 = noGoods2;
		empty3 = noGoods3;
		empty4 = noGoods4;
		empty5 = noGoods5;
		empty6 = noGoods6;
		empty7 = noGoods7;
		empty8 = noGoods8;
		int buttonHeight = TipDialog.getFrameWidth(8);
		ScriptUtil.getScreenWidth();
		ScriptUtil.getScreenHeight();
		BattleScreen.drawBackground();
		// Outer panel, then a strip above the frame for the tabs, a strip below it for the
		// buttons, and the title frame image 2658.
		TipDialog.drawPanel(1, panelRect[0], panelRect[1],
				panelRect[2], panelRect[3]);
		TipDialog.drawPanel(6, frameRect[0], frameRect[1]
				- TipDialog.getFrameWidth(9), frameRect[2],
				TipDialog.getFrameWidth(4) + TipDialog.getFrameWidth(9));
		TipDialog.drawPanel(6, frameRect[0], (frameRect[1]
				+ frameRect[3]) - 3, frameRect[2],
				buttonHeight + 9);
		TipDialog.drawCenteredFrame(frameRect[0], frameRect[1] - TipDialog.getFrameWidth(9), 9, frameRect[2], 2658, false);

		BattleScreen.drawIlluImage();
		TabBar.render(panelName);

		// Two info lines centred in the strip: in the example infoY = 69 + (50 - 40) / 2 = 74.
		// Image 2006 with UserSession.getLastLoginTime is on the first line and image 2005 with
		// UserSession.getLastSyncTime on the second; both texts start after the width of image
		// 2005.
		short left = contentRect[0];
		TipDialog.drawPanel(5, frameRect[0] + 5, contentRect[1], frameRect[2] - 10, infoHeight);
		int infoY = contentRect[1] + (infoHeight - ScriptGraphics.getLineHeight() * 2) / 2;

		int coinWidth = ScriptResourceApi.getImageWidth(2005, 0);
		ScriptResourceApi.getImageHeight(2005, 0);
		ScriptResourceApi.drawImage(2006, left + 5, infoY + 2, 0);
		TipDialog.drawTextAt("" + UserSession.getLastLoginTime(), left + coinWidth + 10, infoY, 0,
				8321219);
		ScriptResourceApi.drawImage(2005, left + 5, ScriptGraphics.getLineHeight() + infoY + 2, 0);
		TipDialog.drawTextAt("" + UserSession.getLastSyncTime(), coinWidth + left + 10,
				infoY + ScriptGraphics.getLineHeight(), 0, 8321219);

		// Each button is highlighted while focus names it, so key and touch focus look the same.
		TipDialog.drawCenteredFrame(closeRect[0], closeRect[1], 8, closeRect[2],
				2547, focus == 5);

		TipDialog.drawCenteredFrame(rechargeRect[0], rechargeRect[1], 8, rechargeRect[2],
				2557, focus == 0);

		TipDialog.drawCenteredFrame(switchRect[0], switchRect[1], 8, switchRect[2], 7995,
				focus == 6);

		TipDialog.drawCenteredFrame(prevPageRect[0], prevPageRect[1], 8, prevPageRect[2],
				2612, focus == 2);

		TipDialog.drawCenteredFrame(nextPageRect[0], nextPageRect[1], 8, nextPageRect[2],
				2617, focus == 3);

		// Label is "current/count" of the shown category, "0/0" when it has no parsed page or no
		// category is chosen yet.
		if (category == 1) {
			TipDialog.drawCenteredText(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2],
					noGoods1 ? "0/0" : (int) pageInfo[1][1] + "/" + (int) pageInfo[1][0], false);
		} else if (category == 2) {
			TipDialog.drawCenteredText(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2],
					noGoods2 ? "0/0" : (int) pageInfo[2][1] + "/" + (int) pageInfo[2][0], false);
		} else if (category == 3) {
			TipDialog.drawCenteredText(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2],
					noGoods3 ? "0/0" : (int) pageInfo[3][1] + "/" + (int) pageInfo[3][0], false);
		} else if (category == 4) {
			TipDialog.drawCenteredText(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2],
					noGoods4 ? "0/0" : (int) pageInfo[4][1] + "/" + (int) pageInfo[4][0], false);
		} else if (category == 5) {
			TipDialog.drawCenteredText(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2],
					noGoods5 ? "0/0" : (int) pageInfo[5][1] + "/" + (int) pageInfo[5][0], false);
		} else if (category == 6) {
			TipDialog.drawCenteredText(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2],
					noGoods6 ? "0/0" : (int) pageInfo[6][1] + "/" + (int) pageInfo[6][0], false);
		} else if (category == 7) {
			TipDialog.drawCenteredText(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2],
					noGoods7 ? "0/0" : (int) pageInfo[7][1] + "/" + (int) pageInfo[7][0], false);
		} else if (category == 8) {
			TipDialog.drawCenteredText(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2],
					noGoods8 ? "0/0" : (int) pageInfo[8][1] + "/" + (int) pageInfo[8][0], false);
		} else {
			TipDialog.drawCenteredText(pageLabelRect[0], pageLabelRect[1], 8, pageLabelRect[2], "0/0",
					false);
		}

		int listTop = contentRect[1] + infoHeight + 5;
		int listWidth = frameRect[2] - 10;

		// Empty list: text 1642 while the category is unloaded or a page is loading, otherwise
		// text 1643, meaning a parsed page with no rows.
		if (ListManager.getItemCount(listName) <= 0) {

			TipDialog.drawPanel(5, frameRect[0] + 5, frameRect[1] - ScriptGraphics.getLineHeight()
					+ ScriptGraphics.getLineHeight() * 2 + 5 + infoHeight + 5, frameRect[2] - 10,
					frameRect[1] + frameRect[3] - listTop - 10);
			String waitText = TextLoader.getText(1642, "", (String[][]) null);
			String noneText = TextLoader.getText(1643, "", (String[][]) null);
			if (category == 1) {
				String message = noGoods1 || loading ? waitText : noneText;
				listTop += 10;
				TipDialog.drawTextOutlined(message, left + 5, listTop, 8321219, 0, 0);
			} else if (category == 2) {
				String message = noGoods2 || loading ? waitText : noneText;
				listTop += 10;
				TipDialog.drawTextOutlined(message, left + 5, listTop, 8321219, 0, 0);
			} else if (category == 3) {
				String message = noGoods3 || loading ? waitText : noneText;
				listTop += 10;
				TipDialog.drawTextOutlined(message, left + 5, listTop, 8321219, 0, 0);
			} else if (category == 4) {
				String message = noGoods4 || loading ? waitText : noneText;
				listTop += 10;
				TipDialog.drawTextOutlined(message, left + 5, listTop, 8321219, 0, 0);
			} else if (category == 5) {
				String message = noGoods5 || loading ? waitText : noneText;
				listTop += 10;
				TipDialog.drawTextOutlined(message, left + 5, listTop, 8321219, 0, 0);
			} else if (category == 6) {
				String message = noGoods6 || loading ? waitText : noneText;
				listTop += 10;
				TipDialog.drawTextOutlined(message, left + 5, listTop, 8321219, 0, 0);
			} else if (category == 7) {
				String message = noGoods7 || loading ? waitText : noneText;
				listTop += 10;
				TipDialog.drawTextOutlined(message, left + 5, listTop, 8321219, 0, 0);
			} else if (category == 8) {
				String message = noGoods8 || loading ? waitText : noneText;
				listTop += 10;
				TipDialog.drawTextOutlined(message, left + 5, listTop, 8321219, 0, 0);
			}

		} else {

			// Scroll bar at the right edge, then the rows clipped to the list area. A row is drawn
			// when part of it is below the list top (offset + 60 - scroll > 0: offset 0 with
			// scroll 50 gives 10) and its top is not past the list height less one button height.
			ListManager.drawList(listName, frameRect[0] + listWidth - 4, listTop,
					frameRect[1] + frameRect[3] - listTop - 10);
			int clip[] = ScriptGraphics.getClip();
			ScriptGraphics.setClip(frameRect[0] + 5, listTop - 3, listWidth,
					ListManager.getStats(listName)[3] + 3);
			short scroll = ListManager.getStats(listName)[4];

			for (int i = 0; i < ListManager.getItemCount(listName); i++) {
				int itemY = ListManager.itemOffset(listName, i);
				if (itemHeight + itemY - scroll > 0
						&& itemY - scroll <= frameRect[1] + frameRect[3] - listTop - 5 - buttonHeight) {
					TipDialog.drawPanel(5, left, listTop + itemY - scroll, listWidth - 15, itemHeight);

					drawGoodsItem(i, left, listTop + itemY - scroll, listWidth - 15, itemHeight);
					if (listResult == i && focus == 1)

						TipDialog.drawPanel(3, left - 2, itemY + listTop - 3 - scroll,
								listWidth - 11, itemHeight + 6);
				}
			}
			// Restores the saved clip so the tip and later layers are not cut to the list area.
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);

		}
	}

	/**
	 * Rebuilds the list with one row of itemHeight per parsed goods and puts the cursor on the
	 * first row. Rows hold no goods; drawGoodsItem and doAction index the arrays of category by
	 * row, so the count must match them. fillCategory2 to fillCategory8 do the same for their
	 * categories.
	 */
	static void fillCategory1() {
		ListManager.clearItems(listName);
		int count = goodsCount1;
		for (int i = 0; i < count; i++)
			ListManager.appendItem(listName, itemHeight);

		ListManager.setCursor(listName, 0);
		return;
	}

	static void fillCategory2() {
		ListManager.clearItems(listName);
		int count = goodsCount2;
		for (int i = 0; i < count; i++)
			ListManager.appendItem(listName, itemHeight);

		ListManager.setCursor(listName, 0);
		return;
	}

	static void fillCategory3() {
		ListManager.clearItems(listName);
		int count = goodsCount3;
		for (int i = 0; i < count; i++)
			ListManager.appendItem(listName, itemHeight);

		ListManager.setCursor(listName, 0);
		return;
	}

	static void fillCategory4() {
		ListManager.clearItems(listName);
		int count = goodsCount4;
		for (int i = 0; i < count; i++)
			ListManager.appendItem(listName, itemHeight);

		ListManager.setCursor(listName, 0);
		return;
	}

	static void fillCategory5() {
		ListManager.clearItems(listName);
		int count = goodsCount5;
		for (int i = 0; i < count; i++)
			ListManager.appendItem(listName, itemHeight);

		ListManager.setCursor(listName, 0);
		return;
	}

	static void fillCategory6() {
		ListManager.clearItems(listName);
		int count = goodsCount6;
		for (int i = 0; i < count; i++)
			ListManager.appendItem(listName, itemHeight);

		ListManager.setCursor(listName, 0);
		return;
	}

	static void fillCategory7() {
		ListManager.clearItems(listName);
		int count = goodsCount7;
		for (int i = 0; i < count; i++)
			ListManager.appendItem(listName, itemHeight);

		ListManager.setCursor(listName, 0);
		return;
	}

	static void fillCategory8() {
		ListManager.clearItems(listName);
		int count = goodsCount8;
		for (int i = 0; i < count; i++)
			ListManager.appendItem(listName, itemHeight);

		ListManager.setCursor(listName, 0);
		return;
	}

	/**
	 * Opens the silver page along the TipDialog panel's bottom: command 0 at the left, arrow
	 * commands 1 and 2 either side of the centred page label, command 3 at the right, and the list
	 * above them. silverIds is nulled first, so page 0 is asked for on every entry and the page
	 * shows its loading state until the reply comes.
	 */
	static void initSilverMall() {
		String names[] = { "", "", "", "" };
		String labels[] = { "", "", "", "" };
		short images[] = { -1, -1, -1, -1 };
		short pressedImages[] = { -1, -1, -1, -1 };
		ItemGroups.removeGroup(silverCommandName, true);
		ItemGroups.addGroup(silverCommandName);
		for (int k = 0; k < names.length; k++)
			if (k == 0) {
				CommandBuffer.addCommandWithText(names[k], 8, images[k], pressedImages[k],
						labels[k], TipDialog.buttonWidth);
				ItemGroups.addPositionedItem(silverCommandName, names[k],
						TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight
								- TipDialog.getFrameWidth(8) - 3);
			} else if (k == 1 || k == 2) {
				int arrowHeight = ScriptResourceApi.getImageHeight(arrowImage, 0);
				int arrowWidth = ScriptResourceApi.getImageWidth(arrowImage, 0);
				CommandBuffer.addCommand(names[k], arrowWidth, arrowHeight);
				if (k == 1)
					ItemGroups.addPositionedItem(
							silverCommandName,
							names[k],
							TipDialog.panelX + 5 + (TipDialog.panelWidth - TipDialog.buttonWidth)
									/ 2 - arrowWidth - 15,
							TipDialog.panelY + TipDialog.panelHeight - TipDialog.getFrameWidth(8)
									- 3);
				else if (k == 2)
					ItemGroups.addPositionedItem(
							silverCommandName,
							names[k],
							TipDialog.panelX + 5
									+ (TipDialog.panelWidth - TipDialog.buttonWidth)
									/ 2 + TipDialog.buttonWidth + 5,
							TipDialog.panelY + TipDialog.panelHeight - TipDialog.getFrameWidth(8)
									- 3);
			} else if (k == 3) {
				CommandBuffer.addCommandWithText(names[k], 8, images[k], pressedImages[k],
						labels[k], TipDialog.buttonWidth);
				ItemGroups.addPositionedItem(silverCommandName, names[k],
						TipDialog.panelX + TipDialog.panelWidth - TipDialog.buttonWidth
								- 5, TipDialog.panelY + TipDialog.panelHeight
								- TipDialog.getFrameWidth(8) - 3);
			}
		ListManager.removeList(silverListName);
		silverListRect = new short[] { (short) (TipDialog.panelX + 5), (short) (TipDialog.panelY + TipDialog.getFrameWidth(9) + 5),
				(short) (TipDialog.panelWidth - 20), (short) (TipDialog.panelHeight - TipDialog.getFrameWidth(9) - TipDialog.getFrameWidth(8) - 13) };
		ListManager.addList(silverListName, silverListRect);
		silverIds = null;
		if (silverIds == null) {
			requestGoods(9, 0);
			silverLoading = true;
		}
		silverFocus = 0;
	}

	/**
	 * One row of height 60 per silver goods, scrolled back to the top; the cursor is left where
	 * ListManager has it.
	 */
	static void fillSilverList() {
		ListManager.clearItems(silverListName);
		ListManager.setScrollOffset(silverListName, 0);
		int count = silverCount;
		for (int i = 0; i < count; i++)
			ListManager.appendItem(silverListName, 60);

		return;
	}

	/**
	 * Silver-page input. Returns the selected command's index when the command row is confirmed,
	 * else -1. A name ending in "2" counts as a confirm; one ending in "1" moves focus to the
	 * command row and ends the frame. List results decode as on the goods page, but -1 only resets
	 * counters.
	 */
	static int updateSilver() {
		boolean flag = false;
		int input = TipDialog.getPressDelayState();
		if (input == 0) {
			String command = ItemGroups.moveSelection(silverCommandName, silverFocus == 1 ? 3 : 2);
			if (command.endsWith("2"))
				input = 2;
			else if (command.endsWith("1")) {
				silverFocus = 1;
				return -1;
			}
			int result = ListManager.updateInput(silverListName, silverFocus != 0 ? 2 : 3);
			if (ListManager.getItemCount(silverListName) != 0)
				if (result >= 10000) {
					result -= 10000;
					silverFocus = 0;
					selectedItem = result;
					flag = true;
				} else if (result == ListManager.getItemCount(silverListName)) {
					result = ListManager.getItemCount(silverListName) - 1;
					silverFocus = 1;
					ScriptSystem.resetCounters();
				} else if (result == -1) {
					ScriptSystem.resetCounters();
				} else if (result <= -100) {
					silverFocus = 0;
					selectedItem = -result - 100;
				}
		}
		if (silverLoading)
			TipDialog.paint();
		if (input == 2 || flag) {
			if (silverFocus == 1)
				return ItemGroups.getSelectedIndex(silverCommandName);
			if (silverFocus == 0) {
				// silverMode is on only while showBuyDialog runs, so it takes the second price
				// when that is above 0 and marks the buy as silver; buySilver keeps the mark after
				// silverMode is reset.
				subState = 26;
				silverMode = true;
				showBuyDialog(silverTypes[selectedItem], silverIds[selectedItem],

						silverCounts[selectedItem], silverPrices[selectedItem],
						silverAltPrices[selectedItem]);
				buyCount = 1;
				silverMode = false;
				ItemGroups.setSelectedIndex(TipDialog.listName, 0);
				BattleScreen.flushPending = true;
			}
		}
		return -1;
	}

	/**
	 * Drawing also syncs state: silverLoading is cleared once silver goods exist, and silverPage
	 * follows the last reply's current page.
	 */
	static void drawSilver() {
		if (silverIds != null) {
			silverLoading = false;
		}
		if (silverPageInfo != null)
			silverPage = silverPageInfo[1];

		BattleScreen.showNoticeById((short) 6746);
		TipDialog.drawCenteredText((ScriptUtil.getScreenWidth() - TipDialog.buttonWidth) / 2,
				ItemGroups.getItemY(silverCommandName, "silvermalluppage"),
				8, TipDialog.buttonWidth,
				silverLoading ? "0/0" : (int) silverPageInfo[1] + "/" + (int) silverPageInfo[0], false);
		ScriptResourceApi.drawImage(arrowImage,
				ItemGroups.getItemX(silverCommandName, "silvermalluppage"),
				ItemGroups.getItemY(silverCommandName, "silvermalluppage"), 0);
		ScriptResourceApi.drawImage(arrowImage,
				ItemGroups.getItemX(silverCommandName, "silverdownpage"),
				ItemGroups.getItemY(silverCommandName, "silverdownpage"), 2);
		ItemGroups.drawSelectedGroup(silverCommandName, silverFocus == 1);
		// Empty silver list: text 53 while loading, otherwise text 1593.
		if (ListManager.getItemCount(silverListName) <= 0)
			TipDialog.drawTextAt(silverLoading ? TextLoader.getText(53, "", (String[][]) null)
					: TextLoader.getText(1593, "", (String[][]) null),
					silverListRect[0] + 5,
					silverListRect[1] + 10, 0, BattleScreen.paletteColors[0]);
		else {
			ListManager.drawList(silverListName, silverListRect[0]
					+ silverListRect[2] + 5, silverListRect[1] + 7,
					silverListRect[3] - 14);
			int clip[] = ScriptGraphics.getClip();
			ScriptGraphics.setClip(silverListRect[0], silverListRect[1]
					+ 3, silverListRect[2], silverListRect[3]);
			short scroll = ListManager.getStats(silverListName)[4];
			// Row height is the list's stat at index 5 divided by the row count, less 3: a stat of
			// 300 over 5 rows gives 57.
			int rowHeight = ListManager.getStats(silverListName)[5] / ListManager.getItemCount(silverListName) - 3;
			int rowWidth = silverListRect[2] - 5;
			int rowX = silverListRect[0] + 3;
			int rowY = silverListRect[1] + 3;
			int colors[] = { 8190976, BattleScreen.paletteColors[0], 16711680 };
			for (int i = 0; i < ListManager.getItemCount(silverListName); i++) {
				int itemY = ListManager.itemOffset(silverListName, i);
				if (itemY + rowHeight - scroll > 0
						&& itemY - scroll <= silverListRect[1]
								+ silverListRect[3]) {
					short icon = TipDialog.getArrowIcon(PageData2.getSlotValue(silverTypes[i]), 0);
					int iconWidth = ScriptResourceApi.getImageWidth(icon, 0);
					int coinWidth = ScriptResourceApi.getImageWidth(2005, 0);
					ScriptResourceApi.getImageHeight(2005, 0);
					TipDialog.drawPanel(5, rowX, rowY + itemY - scroll, rowWidth, rowHeight);
					// Cursor row is highlighted only while the list has focus, and its text colour
					// then changes to match the goods page.
					boolean flag = ListManager.getCursor(silverListName) == i
							&& silverFocus == 0;
					if (flag)
						TipDialog.drawPanel(3, rowX, rowY + itemY - scroll, rowWidth, rowHeight);
					ScriptResourceApi.drawImage(icon, rowX + 5, rowY + itemY - scroll
							+ (rowHeight - ScriptResourceApi.getImageHeight(icon, 0)) / 2, 0);
					TipDialog.drawTextAt(PageData2.getName(silverTypes[i]), rowX + 5 + iconWidth
							+ 10, (rowHeight - ScriptGraphics.getLineHeight() * 2) / 2 + (rowY + itemY - scroll), 0,
							flag ? 8321219 : BattleScreen.paletteColors[0]);
					// Only the second price is shown, beside image 2005.
					String price = "" + (int) silverAltPrices[i];
					int textY = rowY + itemY - scroll + (rowHeight - ScriptGraphics.getLineHeight() * 2) / 2;
					TipDialog.drawTextAt(price, rowX + 5 + iconWidth + 10 + coinWidth + 5,
							ScriptGraphics.getLineHeight() + textY, 0, flag ? 8321219 : BattleScreen.paletteColors[0]);
					ScriptResourceApi.drawImage(2005, rowX + 5 + iconWidth
							+ 10, itemY + rowY - scroll + (rowHeight - ScriptGraphics.getLineHeight() * 2) / 2
							+ ScriptGraphics.getLineHeight() + 2, 0);
				}
			}

			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
	}

	/*
	 * The buy dialog of a goods row: confirm buys buyCount of it with request 4354 (long goods id,
	 * int count, byte 1 when paid at the silver page's price); its answer is reply -32510.
	 * runBuyDialog: 0 back, 1 short of gold (the price, icon 2006, is over the gold the mall
	 * shows), -1 while it runs. silverMode is set around showBuyDialog by the silver page.
	 */
	static boolean silverMode;
	/**
	 * Copied from silverMode when the dialog opens, so runBuyDialog still knows the buy is silver
	 * after silverMode is reset.
	 */
	static boolean buySilver;
	static long buyId;
	/**
	 * Count asked for by the buy request; set to 1 whenever a dialog opens.
	 */
	static int buyCount;
	/**
	 * Price per unit shown in the dialog and checked against the gold before buying.
	 */
	static int buyPrice;
	/** 1 once a dialog ended short of gold and the recharge prompt took over. */
	static int buyResult;

	/**
	 * Silver buys with a second price above 0 use it: price 50 and second price 20 give 20, but a
	 * second price of 0 gives 50. The tip reads name, "x" count, stock in brackets, text 1640 and
	 * the price; buyResult is reset.
	 */
	static void showBuyDialog(short type, long id, int stock, short price, short altPrice) {
		buyId = id;
		buySilver = silverMode;
		buyPrice = silverMode && altPrice > 0 ? altPrice : price;
		buyCount = 1;
		buyResult = 0;
		TipDialog.showTipWithType(PageData2.getName(type) + " x" + buyCount + " ("
				+ stock + ")  " + TextLoader.getText(1640, "", (String[][]) null) + buyPrice, 0);
	}

	/**
	 * A tip choice of 0 confirms. A non-silver buy whose total is above the value of
	 * UserSession.getLastLoginTime returns 1 without sending: price 300 times 2 is 600, over 500.
	 * The product is taken in long so it cannot overflow int. Otherwise request 4354 is queued, a
	 * waiting tip is shown and 0 returned; a choice above 0 cancels with 0, and a negative one
	 * gives -1 while the dialog runs.
	 */
	static int runBuyDialog() {
		int choice = TipDialog.processTip();
		if (choice == 0) {
			if (!buySilver && (long) buyPrice * buyCount > UserSession.getLastLoginTime())
				return 1;
			DataStore.openOutput("reqMallBuy");
			DataStore.writeLong("reqMallBuy", buyId);
			DataStore.writeInt("reqMallBuy", buyCount);
			DataStore.writeByte("reqMallBuy", (byte) (buySilver ? 1 : 0));
			byte[] data = DataStore.getOutputBytes("reqMallBuy");
			DataStore.closeOutput("reqMallBuy");
			PacketBuffer.addPacket((short) 4354, data);
			TipDialog.showTipAndActivate(TextLoader.getText(55, "di_\u8054\u7f51\u83b7\u53d6\u4fe1\u606f", (String[][]) null));
			return 0;
		}
		return choice > 0 ? 0 : -1;
	}

	static void drawBuyDialog() {
		TipDialog.paint();
	}

}
