/*
 * Shows a two-side battle built from server packets. requestBattleInfo sends a request, and update
 * repeats it every 2 s while awaitingResult is set. loadBattle fills a 200-slot unit table (id,
 * name, flag, hp, update time), a marching list per side, and a 30-slot queue of command groups.
 * Each group holds an auxiliary grid, a main grid with hp, max and flag values, and commands that
 * point into three 100-entry pools. Every 2 s in the idle state, advanceTurn shifts the queue so
 * that slot 0 is the group drawn. battleState sends input to map scrolling (0), a tip phase (1) or
 * the popup menu (2). Once the queue drains after a result, updateIntro clears the arrays and
 * leaves the scene.
 */
package valneRen.game;

public class BattleScene {
	static final int KEY_MASK_A = 8;
	static final int SPRITE_HALF = 16;
	/**
	 * Length of the command-group queue that loadBattle allocates; slot 0 is the group shown and
	 * later slots wait for advanceTurn.
	 */
	static final int MAX_COMMAND_GROUPS = 30;
	static final int STATE_IDLE = 0;
	static final int STATE_ACTIVE = 1;
	static final int SIDE_PAIR = 2;
	/**
	 * Command type that carries the battle result; loadBattle tests the same value as the literal
	 * 10.
	 */
	static final int CMD_RESULT = 10;
	/**
	 * Per queued group, the type of each command (0 attack, 1 skill, 2 retreat, 10 result). A null
	 * row marks a free queue slot, and loadBattle appends new groups at the first null row.
	 */
	static byte[][] commandTypes;
	/**
	 * Per queued group and command, the index into the matching pool where that command's data
	 * sits; advanceTurn uses it to free the pool entry.
	 */
	static byte[][] commandSlots;
	/**
	 * Two scores read from every live packet and drawn by drawMinimap.
	 */
	static int[] sideScores;
	/**
	 * Size of each command pool; an entry is free while its target byte is -1.
	 */
	static final int LIST_SIZE = 100;
	/**
	 * Attack pool: the acting cell index, a second cell index (negative for the wall) and a damage
	 * value.
	 */
	static byte[] attackTargets;
	static byte[] attackExtra;
	static short[] attackDamage;
	static short[] skillParam;
	/**
	 * Skill pool; skillTargets doubles as the free marker.
	 */
	static byte[] skillTargets;
	static byte[] skillExtra;
	static short[] skillDamage;
	/**
	 * Retreat pool; retreatTargets is the free marker, and retreatData is the cell index whose
	 * unit name loadBattle shows in a toast.
	 */
	static byte[] retreatTargets;
	static byte[] retreatData;
	/**
	 * Time of the last request; update sends a new poll once 2000 ms have passed since it.
	 */
	static long battleStartTime;
	/** when the command group shown was brought forward */
	static long turnTime;
	static final int AUTO_DELAY_MS = 2000;
	static final int SIDE_LEFT = 0;
	static final int SIDE_RIGHT = 1;
	/**
	 * Id given to the first request (type 0); updateRecall sends it when the whole army is
	 * recalled.
	 */
	static long spawnId;
	static final int GRID_ICON_LEFT = 885;
	static final int GRID_ICON_RIGHT = 886;
	static final int MENU_ADJUST = 0;
	static final int MENU_ADJUST_ALL = 1;
	static final int MENU_RECALL = 2;
	static final int MENU_RECALL_ALL = 3;
	static final int MENU_BEST_ATTACK = 4;
	/**
	 * Column of the selected cell.
	 */
	static int selectedColumn;
	/**
	 * Combined row index across both sides: side 0 rows are reversed into 0..n0-1 and side 1 rows
	 * follow from n0. With 3 rows on side 0, side 0 row 0 becomes 2 and side 1 row 1 becomes 4.
	 */
	static int selectedRow;
	static int tempIndex;
	/**
	 * Set when a group with at least one command arrives; cleared by a type-0 request.
	 */
	static boolean hasPendingCommands;
	static final int EFFECT_RISE_SPEED = 2;
	static final int EFFECT_FRAMES = 40;
	/**
	 * Remaining frames for each of the 50 floating-number effects; 0 marks a free slot.
	 */
	static byte[] effectTimer;
	/**
	 * Cell index each effect sits over, -1 meaning the wall.
	 */
	static byte[] effectCell;
	/**
	 * Value drawn as the effect's number by drawEffects.
	 */
	static short[] effectIconId;
	/**
	 * Menu ids in display order, ending with -1, which becomes the "return" entry.
	 */
	static byte[] menuItems;
	static final int PLAYER_COUNT = 2;
	/**
	 * 0 scrolls the map and selects cells, 1 runs a tip phase chosen by battleMode, and 2 runs the
	 * popup menu.
	 */
	static int battleState;
	static final String MAP_KEY = "battleMap";
	static final int MAP_RES_ID = 656;
	/**
	 * Read from the map's columns and used directly as the pixel width for cell positions and
	 * camera clamps; mapHeight is read the same way from the rows.
	 */
	static int mapWidth;
	static int mapHeight;
	static final int CELL_WIDTH = 78;
	static final int CELL_HEIGHT = 40;
	static final int CENTER_GAP = 10;
	/**
	 * Width of each side's march track: 8 px per unit, capped at mapWidth/2 - 528.
	 */
	static int[] sideBarWidth;
	/**
	 * Part of each half left over beside the track. With mapWidth 2000 the cap is 472, so 30 units
	 * give width 240 and pad 232, and 100 units give width 472 and pad 0.
	 */
	static int[] sideBarPad;
	/**
	 * Set true at the start of each handleInput and false while a touch drag is in progress;
	 * drawMinimap draws the header only while it is true.
	 */
	static boolean isDragging;
	static final int ICON_BASE_ID = 663;
	static final int ICON_ID_A = 664;
	/**
	 * Battle id read from each packet; polls send it with type 1.
	 */
	static long battleId;
	static int menuSelectedIndex;
	/**
	 * 0 selects the end-of-battle tip and 1 the recall prompt, for updatePhase and drawPhase.
	 */
	static int battleMode;
	/**
	 * Local time taken as the battle's start; 0 means unset, and it is cleared when the scene is
	 * entered.
	 */
	static long battleTimeBase;
	/**
	 * Unit table of 200 slots; an id of -1 marks a free slot. unitNames, unitFlags, unitLastUpdate
	 * and unitHealth share the same index.
	 */
	static long[] unitIds;
	static String[] unitNames;
	static byte[] unitFlags;
	static long[] unitLastUpdate;
	/**
	 * First hp seen for each unit, used as the full width of its hp bar.
	 */
	static short[] unitHealth;
	static short[] sideUnitCount;
	/**
	 * Per side, the ids of marching units; -1 marks a unit already placed on a grid, and the draw
	 * loops skip it.
	 */
	static long[][] sideUnitIds;
	/**
	 * Per marching unit, the number of milliseconds of progress needed to reach the end of the
	 * track.
	 */
	static int[][] sideMaxHp;
	/**
	 * Milliseconds of progress gathered so far, capped at sideMaxHp by drawUnitBars.
	 */
	static int[][] sideProgress;
	static long[][] sideLastTick;
	/**
	 * Vertical map coordinate of each marching sprite, despite the name.
	 */
	static short[][] sideX;
	/**
	 * Horizontal map position a unit walks to once its progress is full; only positive values
	 * start the walk.
	 */
	static short[][] sideBarTarget;
	/**
	 * Current horizontal position during the walk; 0 means the walk has not started.
	 */
	static short[][] sidePos;
	/**
	 * Set when a unit has reached its target; advanceTurn waits for all of these.
	 */
	static boolean[][] sideDone;
	/**
	 * Grids are indexed [group][side][row][col]. Occupied cells hold a unit id and empty ones hold
	 * -1, and gridParams keeps one short per occupied auxiliary cell.
	 */
	static long[][][][] auxGrid;
	static short[][][][] gridParams;
	/**
	 * Main grid ids; mainGridHp and mainGridMaxHp hold two shorts per occupied cell, and
	 * mainGridFlags is set to 2 for each occupied cell.
	 */
	static long[][][][] mainGrid;
	static short[][][][] mainGridHp;
	static short[][][][] mainGridMaxHp;
	static byte[][][][] mainGridFlags;
	static byte turnPhase;
	static final int GRID_FLAG_READY = 2;
	static final int POPUP_FRAME_STYLE = 4;
	// -1 表示战斗进行中，其余为战斗结果
	static int pendingTarget = -1;
	/**
	 * True while the battle is polled; cleared by the result command or the end packet.
	 */
	static boolean awaitingResult = false;
	static final int screenWidth = scriptAPI.api.ScriptUtil.getScreenWidth();
	static final int screenHeight = scriptAPI.api.ScriptUtil.getScreenHeight();
	static final int labelOffset = scriptAPI.api.ScriptGraphics.getLineHeight();
	static int camX = 0;
	static int camY = 0;
	/**
	 * Last touch point during a drag, or -1 when no drag is in progress.
	 */
	static int dragAnchorX = -1;
	static int dragAnchorY = -1;
	/**
	 * Point where the current press began; a move of more than 50 px from it cancels the tap.
	 */
	static int pressX = -1;
	static int pressY = -1;
	/**
	 * 1 while touch flag 8 holds on screen, which makes handleInput pan by the drag.
	 */
	static int touchMode = 0;
	static final int iconWidth = scriptAPI.api.ScriptResourceApi.getImageWidth(664, 0);
	static final int iconHeight = scriptAPI.api.ScriptResourceApi.getImageHeight(664, 0);
	static final short[] gridIconIds = { 885, 886 };
	static final int gridIconW = scriptAPI.api.ScriptResourceApi.getImageWidth(885, 0);
	static final int gridIconH = scriptAPI.api.ScriptResourceApi.getImageHeight(886, 0);
	/**
	 * Column of a pressed cell waiting for release, or -1; a release with it set opens the menu.
	 */
	static int dragCellX = -1;
	static int dragCellY = -1;
	/**
	 * Horizontal position of the camera frame inside the minimap, recomputed on each draw.
	 */
	static int sliderX = 20;
	static String popMenuName = "battlePopMenu";
	static String[] menuTexts = { "调整战略", "全部调整", "召回", "全部召回", "最优攻击", "最强攻击", "最弱攻击" };
	/**
	 * Passed as both numeric arguments to each menu command; every entry is -1.
	 */
	static short[] menuSlots = { -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Unit the popup menu acts on, or -1 for all units.
	 */
	static long pendingSelectedId = -1L;
	/**
	 * Unit the recall prompt names and sends, or -1 for the whole army.
	 */
	static long lastBattleId = -1L;

	/**
	 * Draws the battle with the tip over it; drawPhase uses this in recall mode.
	 */
	static void drawAndHide() {
		drawBattle();
		TipDialog.paint();
		return;
	}
	
	// 清空所有静态数组
	public static void clearBattleArrays() {
	    unitIds = null;
	    unitNames = null;
	    unitFlags = null;
	    unitHealth = null;
	    sideUnitCount = null;
	    sideUnitIds = null;
	    sideMaxHp = null;
	    sideProgress = null;
	    sideX = null;
	    auxGrid = null;
	    gridParams = null;
	    mainGrid = null;
	    mainGridHp = null;
	    unitLastUpdate = null;
	    mainGridMaxHp = null;
	    mainGridFlags = null;
	    commandTypes = null;
	    commandSlots = null;
	    attackTargets = null;
	    attackExtra = null;
	    attackDamage = null;
	    skillParam = null;
	    skillTargets = null;
	    skillExtra = null;
	    skillDamage = null;
	    retreatTargets = null;
	    retreatData = null;
		return;
	}

	// 计算格子(side, col, row)的屏幕X坐标
	// 左边第 row 列是最前列
	static int cellX(int side, int col, int row) {
		int _side2 = mapWidth / 2 + (side == 0 ? -10 : 10);
		int _cellWidth = side == 0 ? 78 : 0;
		int __cW = _cellWidth + row * 78;
		return _side2 + (side == 0 ? -__cW : __cW);
	}

	// 按英雄 id 查找英雄槽位索引
	static int findUnitIndex(long unit) {
		int result = -1;
		for (int i = 0; i < unitIds.length; i++) {
			if (unitIds[i] == unit) {
				result = i;
				break;
			}
		}
		return result;
	}

	// 重置战场地图和战斗结果
	public static void reset() {
		resetMap();
		pendingTarget = -1;
		return;
	}
	
	// 构造操作菜单项，并初始化弹出菜单
	static void buildMenu(int menuType) {
		menuTexts = new String[7];
		menuTexts[0] = valneRen.data.TextLoader.getText(62, "di_按钮调整战略", null);
		menuTexts[1] = valneRen.data.TextLoader.getText(63, "di_按钮全部调整", null);
		menuTexts[2] = valneRen.data.TextLoader.getText(64, "di_按钮召回", null);
		menuTexts[3] = valneRen.data.TextLoader.getText(2151, "di_全部召回", null);
		menuTexts[4] = valneRen.data.TextLoader.getText(37, "di_最优攻击", null);
		menuTexts[5] = valneRen.data.TextLoader.getText(38, "di_最强攻击", null);
		menuTexts[6] = valneRen.data.TextLoader.getText(2199, "di_最弱攻击", null);
		battleState = SIDE_PAIR;
		if (menuType == 0) {
			menuItems = new byte[] { 0, 1, 2, 3, -1 };
		} else if (menuType == 1) {
			menuItems = new byte[] { 4, 5, 6, -1 };
		}
		// The -1 sentinel counts as a row because it becomes the "return" item. With 5 entries and
		// a frame height of 16, the height is 5 * 18 + 20 = 110, in a box 140 px wide centred on
		// screen.
		int _h = menuItems.length * (TipDialog.getFrameWidth(7) + 2) + 20;
		valneRen.game.comUI.CommandBuffer.clear();
		valneRen.game.comUI.ItemGroups.clearAll();
		valneRen.game.comUI.ItemGroups.addMenuGroup(popMenuName, (screenWidth - 140) / 2,
				(screenHeight - _h) / 2, 140, _h);
		// Stops before the sentinel, which is added afterwards as "return".
		for (int _i = 0; _i < menuItems.length - 1; _i++) {
			byte _menuIdx = menuItems[_i];
			valneRen.game.comUI.CommandBuffer.addCommandWithText(menuTexts[_menuIdx], 7, menuSlots[_menuIdx],
					menuSlots[_menuIdx], menuTexts[_menuIdx], 130);
			valneRen.game.comUI.ItemGroups.addItem(popMenuName, menuTexts[_menuIdx]);
		}
		valneRen.game.comUI.CommandBuffer.addCommandWithText("return", 7, -1, -1, "返回", 130);
		valneRen.game.comUI.ItemGroups.addItem(popMenuName, "return");
		return;
	}

	// 请求目标战斗信息；type=0表示初次战斗信息，type=1表示战斗更新信息
	public static void requestBattleInfo(long targetId, int type) {
		if (type == 0) {
			// 保存目标对象id（或战斗id）
			spawnId = targetId;
			hasPendingCommands = false;
		}
		// 保存当前发起请求的时间
		battleStartTime = valneRen.SceneManager.getTimeMillis();
		// 打开输出数据存储对象
		scriptAPI.api.DataStore.openOutput("reqBattleInfo");
		// 写入请求包类型
		scriptAPI.api.DataStore.writeByte("reqBattleInfo", (byte) type);
		// 写入目标对象id（或战斗id）
		scriptAPI.api.DataStore.writeLong("reqBattleInfo", targetId);
		// 获取输出数据存储对象中的字节数据
		byte[] _infoData = scriptAPI.api.DataStore.getOutputBytes("reqBattleInfo");
		// 关闭输出数据存储对象
		scriptAPI.api.DataStore.closeOutput("reqBattleInfo");
		// 发送请求包
		valneRen.net.PacketBuffer.addPacket((short) 0x1700, _infoData);
		return;
	}

	// 解析战斗信息包：首字节为1表示战斗已结束，否则读取双方部队、格子和指令数据
	public static void loadBattle(String cmdPacket) {
		if (scriptAPI.api.DataStore.readByte(cmdPacket) != 1) {
			TipDialog.setActive(false);
			// 如果当前景别不是战场，则加载战斗地图，并保存该地图大小
			if (valneRen.SceneManager.getScene() != 14) {
				// 清空所有图片资源，以备随后加载新图
				scriptAPI.api.ScriptResourceApi.clearAllImages();
				// Sets the state back to idle and loads the map; battleTimeBase is then cleared so
				// that the elapsed time below sets it again.
				reset();
				battleTimeBase = 0L;
				mapWidth = scriptAPI.api.ScriptResourceApi.getMapColumns("battleMap");
				mapHeight = scriptAPI.api.ScriptResourceApi.getMapRows("battleMap");
				// 摄像头垂直坐标从底部开始
				camY = mapHeight - screenHeight;
			}
			// Keeps update polling every 2 s until a result command arrives.
			awaitingResult = true;
			battleId = scriptAPI.api.DataStore.readLong(cmdPacket);
			// 保存服务器传来的时间值
			long _timeValue = scriptAPI.api.DataStore.readLong(cmdPacket);
			// When true, every occupied grid cell also carries a name and a flag, which go into
			// the unit table.
			boolean _objBtl = scriptAPI.api.DataStore.readBoolean(cmdPacket);
			if (battleTimeBase == 0L) {
				// 以服务器时间推算战斗开始的本地时间
				battleTimeBase = valneRen.SceneManager.getTimeMillis() - _timeValue;
			}
			// 保存双方分数值
			sideScores = new int[] {scriptAPI.api.DataStore.readInt(cmdPacket),
							scriptAPI.api.DataStore.readInt(cmdPacket)};
			// 如果当前单位数据为空，则创建单方单位数据
			if (sideUnitCount == null) {
				sideUnitCount = new short[2];
				sideUnitIds = new long[2][];
				sideMaxHp = new int[2][];
				sideProgress = new int[2][];
				sideLastTick = new long[2][];
				sideX = new short[2][];
				sideBarTarget = new short[2][];
				sidePos = new short[2][];
				sideDone = new boolean[2][];
				// 初始化英雄数据（长度200）
				unitIds = new long[200];
				unitNames = new String[200];
				unitFlags = new byte[200];
				unitLastUpdate = new long[200];
				unitHealth = new short[200];
				for (int i = 0; i < unitIds.length; i++) {
					unitIds[i] = -1;
				}
			}
			// 循环读取从军数据，并缓存英雄数据
			int index = 0;
			for (int i = 0; i < unitIds.length; i++) {
				if (unitIds[i] == -1) {
					index = i;
					break;
				}
			}
			for (int side = 0; side < 2; side++) {
				// Total unit count for the side, used for the track width and the minimap size.
				sideUnitCount[side] = scriptAPI.api.DataStore.readShort(cmdPacket);
				// 200-entry scratch copies that hold carried-over and new marching entries before
				// they are packed to exact size.
				long[] _longTemp8 = new long[200];
				int[] _intTemp8 = new int[200];
				int[] _intTemp9 = new int[200];
				long[] _longTemp9 = new long[200];
				short[] _shortTemp6 = new short[200];
				short[] _shortTemp7 = new short[200];
				short[] _shortTemp8 = new short[200];
				boolean[] _boolArr = new boolean[200];
				int _oldCount = 0;
				int _newCount = 0;
				// Marching entries from the previous packet are carried over in their old
				// order, packed to the front. Entries that advanceTurn set to -1 are left out here, so units
				// already placed on the grid drop out of the marching list.
				if (sideUnitIds[side] != null) {
					// 保存从军完毕的英雄数据
					for (int _i = 0; _i < sideUnitIds[side].length; _i++) {
						if (sideUnitIds[side][_i] != -1L) {
							_longTemp8[_newCount] = sideUnitIds[side][_i];
							_intTemp8[_newCount] = sideMaxHp[side][_i];
							_intTemp9[_newCount] = sideProgress[side][_i];
							_longTemp9[_newCount] = sideLastTick[side][_i];
							_shortTemp6[_newCount] = sideX[side][_i];
							_shortTemp7[_newCount] = sideBarTarget[side][_i];
							_shortTemp8[_newCount] = sidePos[side][_i];
							_boolArr[_newCount] = sideDone[side][_i];
							_oldCount++;
							_newCount++;
						}
					}
				}
				// Number of marching groups. Each group holds life and progress ints, a unit count
				// byte, then an id, a name and a flag per unit.
				byte _n6 = scriptAPI.api.DataStore.readByte(cmdPacket);
				for (int _i = 0; _i < _n6; _i++) {
					int _life = scriptAPI.api.DataStore.readInt(cmdPacket);
					int _progress = scriptAPI.api.DataStore.readInt(cmdPacket);
					byte _uid = scriptAPI.api.DataStore.readByte(cmdPacket);
					// Base vertical position is mapHeight - 180. A group of fewer than 5 is moved
					// down (5 - count) * 40, so a group of 3 sits at mapHeight - 100, -60 and -20,
					// ending where a group of 5 ends.
					int _x6 = mapHeight - 200 + 20;
					if (_uid < 5) {
						_x6 += scriptAPI.api.ScriptMath.abs(scriptAPI.api.ScriptMath.absolute(5 - _uid)) * 40;
					}
					for (byte _j = 0; _j < _uid; _j++) {
						long _id = scriptAPI.api.DataStore.readLong(cmdPacket);
						String _name = scriptAPI.api.DataStore.readUTF(cmdPacket);
						byte _bt = scriptAPI.api.DataStore.readByte(cmdPacket);
						// Reuses the unit's cached slot, otherwise takes the next free one.
						int _slot = findUnitIndex(_id);
						if (_slot < 0) {
							_slot = index++;
						}
						unitIds[_slot] = _id;
						unitNames[_slot] = _name;
						unitFlags[_slot] = _bt;
						unitLastUpdate[_slot] = valneRen.SceneManager.getTimeMillis();
						int _m;
						boolean _flag = true;
						// A unit already in the carried-over list keeps its place and gets the new
						// life and progress values.
						for (_m = 0; _m < _longTemp8.length; _m++) {
							if (_longTemp8[_m] == _id) {
								_intTemp8[_m] = _life;
								_intTemp9[_m] = _progress;
								_longTemp9[_newCount] = valneRen.SceneManager.getTimeMillis();
								_flag = false;
								break;
							}
						}
						// New marching units are appended with a vertical position 40 px apart
						// inside their group.
						if (_flag) {
							_longTemp8[_newCount] = _id;
							_intTemp8[_newCount] = _life;
							_intTemp9[_newCount] = _progress;
							_longTemp9[_newCount] = valneRen.SceneManager.getTimeMillis();
							_shortTemp6[_newCount] = (short) (_j * 40 + _x6);
							_newCount++;
							_oldCount++;
						}
					}
				}
				// Both counters rise together, so _oldCount is the number of filled scratch
				// entries.
				sideUnitIds[side] = new long[_oldCount];
				sideMaxHp[side] = new int[_oldCount];
				sideProgress[side] = new int[_oldCount];
				sideLastTick[side] = new long[_oldCount];
				sideX[side] = new short[_oldCount];
				sideBarTarget[side] = new short[_oldCount];
				sidePos[side] = new short[_oldCount];
				sideDone[side] = new boolean[_oldCount];
				int _dexTemp6 = 0;
				// Copies entries whose id is nonzero (the scratch default), keeping their order.
				for (int _i = 0; _i < _longTemp8.length; _i++) {
					if (_longTemp8[_i] != 0L) {
						sideUnitIds[side][_dexTemp6] = _longTemp8[_i];
						sideMaxHp[side][_dexTemp6] = _intTemp8[_i];
						sideProgress[side][_dexTemp6] = _intTemp9[_i];
						sideLastTick[side][_dexTemp6] = _longTemp9[_i];
						sideX[side][_dexTemp6] = _shortTemp6[_i];
						sideBarTarget[side][_dexTemp6] = _shortTemp7[_i];
						sidePos[side][_dexTemp6] = _shortTemp8[_i];
						sideDone[side][_dexTemp6] = _boolArr[_i];
						_dexTemp6++;
					}
				}
			}
			// The queue and pools are created once and reused until clearBattleArrays.
			if (commandTypes == null) {
				auxGrid = new long[MAX_COMMAND_GROUPS][PLAYER_COUNT][][];
				gridParams = new short[MAX_COMMAND_GROUPS][PLAYER_COUNT][][];
				mainGrid = new long[MAX_COMMAND_GROUPS][PLAYER_COUNT][][];
				mainGridHp = new short[MAX_COMMAND_GROUPS][PLAYER_COUNT][][];
				mainGridMaxHp = new short[MAX_COMMAND_GROUPS][PLAYER_COUNT][][];
				mainGridFlags = new byte[MAX_COMMAND_GROUPS][PLAYER_COUNT][][];
				commandTypes = new byte[MAX_COMMAND_GROUPS][];
				commandSlots = new byte[MAX_COMMAND_GROUPS][];
				attackTargets = new byte[LIST_SIZE];
				attackExtra = new byte[LIST_SIZE];
				attackDamage = new short[LIST_SIZE];
				skillParam = new short[LIST_SIZE];
				skillTargets = new byte[LIST_SIZE];
				skillExtra = new byte[LIST_SIZE];
				skillDamage = new short[LIST_SIZE];
				retreatTargets = new byte[LIST_SIZE];
				retreatData = new byte[LIST_SIZE];
				for (int i = 0; i < LIST_SIZE; i++) {
					attackTargets[i] = -1;
					skillTargets[i] = -1;
					retreatTargets[i] = -1;
				}
			}
			byte _j4 = scriptAPI.api.DataStore.readByte(cmdPacket);
			int _ii6 = -1;
			// New groups go after those already queued, at the first empty slot.
			for (int i = 0; i < commandTypes.length; i++) {
				if (commandTypes[i] == null) {
					_ii6 = i;
					break;
				}
			}
			if (_ii6 >= 0) {
				for (int _i = 0; _i < _j4; _i++, _ii6++) {
					// Stops once the 30 slots are full.
					if (_ii6 >= commandTypes.length) {
						scriptAPI.api.ScriptUtil.print("指令组缓冲区溢出！");
						break;
					}
					auxGrid[_ii6] = new long[PLAYER_COUNT][][];
					gridParams[_ii6] = new short[PLAYER_COUNT][][];
					// Per side: a row-count byte, then for each row a cell-count byte, then for
					// each cell a long id, followed by a short only when the id is not -1.
					for (int side = 0; side < PLAYER_COUNT; side++) {
						byte _n6 = scriptAPI.api.DataStore.readByte(cmdPacket);
						auxGrid[_ii6][side] = new long[_n6][];
						gridParams[_ii6][side] = new short[_n6][];
						for (int j = 0; j < _n6; j++) {
							byte _n26 = scriptAPI.api.DataStore.readByte(cmdPacket);
							auxGrid[_ii6][side][j] = new long[_n26];
							gridParams[_ii6][side][j] = new short[_n26];
							for (int k = 0; k < _n26; k++) {
								auxGrid[_ii6][side][j][k] = scriptAPI.api.DataStore.readLong(cmdPacket);
								if (auxGrid[_ii6][side][j][k] != -1) {
									gridParams[_ii6][side][j][k] = scriptAPI.api.DataStore.readShort(cmdPacket);
									// In object battles the packet also carries the name and flag
									// for each cell unit. A unit not yet cached is appended at
									// the same running index as the marching units.
									if (_objBtl) {
										int _slot = findUnitIndex(auxGrid[_ii6][side][j][k]);
										if (_slot < 0) {
											_slot = index++;
										}
										unitIds[_slot] = auxGrid[_ii6][side][j][k];
										unitNames[_slot] = scriptAPI.api.DataStore.readUTF(cmdPacket);
										unitFlags[_slot] = scriptAPI.api.DataStore.readByte(cmdPacket);
										unitLastUpdate[_slot] = valneRen.SceneManager.getTimeMillis();
									}
								}
							}
						}
					}
					// The main grid has the same layout, with two shorts (hp, then the max value)
					// per occupied cell.
					mainGrid[_ii6] = new long[PLAYER_COUNT][][];
					mainGridHp[_ii6] = new short[PLAYER_COUNT][][];
					mainGridMaxHp[_ii6] = new short[PLAYER_COUNT][][];
					mainGridFlags[_ii6] = new byte[PLAYER_COUNT][][];
					for (int side = 0; side < PLAYER_COUNT; side++) {
						byte _n6 = scriptAPI.api.DataStore.readByte(cmdPacket);
						mainGrid[_ii6][side] = new long[_n6][];
						mainGridHp[_ii6][side] = new short[_n6][];
						mainGridMaxHp[_ii6][side] = new short[_n6][];
						mainGridFlags[_ii6][side] = new byte[_n6][];
						for (int j = 0; j < _n6; j++) {
							byte _n26 = scriptAPI.api.DataStore.readByte(cmdPacket);
							mainGrid[_ii6][side][j] = new long[_n26];
							mainGridHp[_ii6][side][j] = new short[_n26];
							mainGridMaxHp[_ii6][side][j] = new short[_n26];
							mainGridFlags[_ii6][side][j] = new byte[_n26];
							for (int k = 0; k < _n26; k++) {
								mainGrid[_ii6][side][j][k] = scriptAPI.api.DataStore.readLong(cmdPacket);
								if (mainGrid[_ii6][side][j][k] != -1) {
									mainGridHp[_ii6][side][j][k] = scriptAPI.api.DataStore.readShort(cmdPacket);
									mainGridMaxHp[_ii6][side][j][k] = scriptAPI.api.DataStore
											.readShort(cmdPacket);
									if (_objBtl) {
										int _slot = findUnitIndex(mainGrid[_ii6][side][j][k]);
										if (_slot < 0) {
											_slot = index++;
										}
										unitIds[_slot] = mainGrid[_ii6][side][j][k];
										unitNames[_slot] = scriptAPI.api.DataStore.readUTF(cmdPacket);
										unitFlags[_slot] = scriptAPI.api.DataStore.readByte(cmdPacket);
										unitLastUpdate[_slot] = valneRen.SceneManager.getTimeMillis();
									}
									// Records only the first hp seen for a unit, so later packets
									// do not change the full width of its hp bar.
									int _index6 = findUnitIndex(mainGrid[_ii6][side][j][k]);
									if (_index6 >= 0 && unitHealth[_index6] == 0) {
										unitHealth[_index6] = mainGridHp[_ii6][side][j][k];
									}
									mainGridFlags[_ii6][side][j][k] = 2;
								}
							}
						}
					}
					// 循环读取指令
					byte _n6 = scriptAPI.api.DataStore.readByte(cmdPacket);
					if (_n6 > 0) {
						hasPendingCommands = true;
					}
					commandTypes[_ii6] = new byte[_n6];
					commandSlots[_ii6] = new byte[_n6];
					for (int _j6 = 0; _j6 < _n6; _j6++) {
						commandTypes[_ii6][_j6] = scriptAPI.api.DataStore.readByte(cmdPacket);
						// Pool index stored for this command; it stays 0 for the result command.
						int _k6 = 0;
						// 普通攻击指令
						if (commandTypes[_ii6][_j6] == 0) {
							// 保存普通攻击指令
							boolean _isFull = false;
							for (int j = 0; j < attackTargets.length; j++) {
								if (attackTargets[j] == -1) {
									_k6 = j;
									attackTargets[_k6] = scriptAPI.api.DataStore.readByte(cmdPacket);
									attackExtra[_k6] = scriptAPI.api.DataStore.readByte(cmdPacket);
									attackDamage[_k6] = scriptAPI.api.DataStore.readShort(cmdPacket);
									_isFull = true;
									// Cell indexes count all of side 0 first. With side 0 at 3
									// rows of 5, the split is 15, so index 17 means side 1, local
									// index 2, row 0, column 2.
									int _x6 = mainGrid[_ii6][0].length * mainGrid[_ii6][0][0].length;
									int _srcIndex = attackTargets[_k6] < _x6 ? 0 : 1;
									int _indexInSrc = attackTargets[_k6] >= _x6 ? attackTargets[_k6] - _x6 : attackTargets[_k6];
									int _i6 = _indexInSrc / mainGrid[_ii6][_srcIndex][0].length;
									int _j = _indexInSrc % mainGrid[_ii6][_srcIndex][0].length;
									scriptAPI.api.ScriptUtil.showToast(unitName(mainGrid[_ii6][_srcIndex][_i6][_j]) + " 攻击 ");
						
									// A negative second index refers to the wall rather than a
									// cell.
									if (attackExtra[_k6] < 0) {
										scriptAPI.api.ScriptUtil.print("城墙");
									} else {
										int _srcIndex2 = attackExtra[_k6] < _x6 ? 0 : 1;
										int _indexInSrc2 = attackExtra[_k6] >= _x6 ? attackExtra[_k6] - _x6 : attackExtra[_k6];
										int _i6_2 = _indexInSrc2 / mainGrid[_ii6][_srcIndex2][0].length;
										int _j2 = _indexInSrc2 % mainGrid[_ii6][_srcIndex2][0].length;
									}
									break;
								}
							}
							if (!_isFull) {
								scriptAPI.api.ScriptUtil.print("普通攻击指令缓冲溢出");
							}
						} else if (commandTypes[_ii6][_j6] == 1) {
							// 缓存技能攻击指令
							boolean _isFull = false;
							// Takes the first free skill entry; if none is free the command's
							// bytes are left unread.
							for (int i = 0; i < skillTargets.length; i++) {
								if (skillTargets[i] == -1) {
									_k6 = i;
									skillParam[_k6] = scriptAPI.api.DataStore.readByte(cmdPacket);
									skillTargets[_k6] = scriptAPI.api.DataStore.readByte(cmdPacket);
									skillExtra[_k6] = scriptAPI.api.DataStore.readByte(cmdPacket);
									skillDamage[_k6] = scriptAPI.api.DataStore.readShort(cmdPacket);
									_isFull = true;
									break;
								}
							}
							if (!_isFull) {
								scriptAPI.api.ScriptUtil.print("技能攻击指令缓冲溢出");
							}
						} else if (commandTypes[_ii6][_j6] == 2) {
							// 部队撤退指令
							boolean _full = false;
							// Takes the first free retreat entry and shows a toast with the
							// retreating unit's name.
							for (int i = 0; i < retreatTargets.length; i++) {
								if (retreatTargets[i] == -1) {
									_k6 = i;
									retreatTargets[_k6] = scriptAPI.api.DataStore.readByte(cmdPacket);
									retreatData[_k6] = scriptAPI.api.DataStore.readByte(cmdPacket);
									_full = true;
									int _x6 = mainGrid[_ii6][0].length * mainGrid[_ii6][0][0].length;
									int _srcIndex = retreatData[_k6] < _x6 ? 0 : 1;
									int _indexInSrc = retreatData[_k6] >= _x6 ? retreatData[_k6] - _x6 : retreatData[_k6];
									int _i6 = _indexInSrc / mainGrid[_ii6][_srcIndex][0].length;
									int _j = _indexInSrc % mainGrid[_ii6][_srcIndex][0].length;
									scriptAPI.api.ScriptUtil.showToast(unitName(mainGrid[_ii6][_srcIndex][_i6][_j]) + " 撤退！");
									break;
								}
							}
							if (!_full) {
								scriptAPI.api.ScriptUtil.print("撤退指令缓冲溢出");
							}
						} else if (commandTypes[_ii6][_j6] == 10) {
							// 战斗结果指令：停止定时请求并保存结果
							awaitingResult = false;
							// The result byte makes pendingTarget differ from -1, so update starts
							// the ending once the queue has drained.
							pendingTarget = scriptAPI.api.DataStore.readByte(cmdPacket);
						}
						// Lets advanceTurn free this pool entry when the group leaves slot 0.
						commandSlots[_ii6][_j6] = (byte) _k6;
					}
				}
			} else {
				scriptAPI.api.ScriptUtil.print("指令组缓冲区溢出！");
			}
			// Script data follows only when both booleans are true.
			boolean _bt = scriptAPI.api.DataStore.readBoolean(cmdPacket);
			if (_bt && scriptAPI.api.DataStore.readBoolean(cmdPacket)) {
				valneRen.data.ScriptData.load(cmdPacket);
			}
			// 如果当前景别不是战场，则切换景别并保存相关数据
			if (valneRen.SceneManager.getScene() != 14) {
				// 修改景别为战场地图
				valneRen.SceneManager.setScene(14);
				// 设置左右柱状条的宽度和填补宽度
				sideBarWidth = new int[2];
				sideBarPad = new int[2];
				// Each half of the map past 528 px is shared between the track and its pad.
				int _halfW = mapWidth / 2 - 528;
				for (int i = 0; i < 2; i++) {
					sideBarWidth[i] = (short) (sideUnitCount[i] * 8);
					if (sideBarWidth[i] > _halfW) {
						sideBarWidth[i] = _halfW;
					}
					sideBarPad[i] = _halfW - sideBarWidth[i];
				}
				// 设置摄像头的水平坐标
				camX = sideBarPad[0];
				// a screen too narrow to reach the centre line from there (320 here; the game's 800 did) is centred on it: the cells, where the units fight
				if (camX + screenWidth < mapWidth / 2) {
					camX = mapWidth / 2 - screenWidth / 2;
				}
				// the first command group has its time too
				turnTime = valneRen.SceneManager.getTimeMillis();
			}
		} else {
			// End packet: polling stops and the result becomes 2, so update starts the ending once
			// the queue has drained.
			awaitingResult = false;
			// pendingTarget = 2 表示战斗结束
			pendingTarget = 2;
			TipDialog.showTip(valneRen.data.TextLoader.getText(61, "di_提示战斗结束", null));
			TipDialog.setDirty(true);
			scriptAPI.api.ScriptSystem.resetCounters();
			boolean _bt = scriptAPI.api.DataStore.readBoolean(cmdPacket);
			if (_bt) {
				valneRen.data.ScriptData.load(cmdPacket);
			}
		}
		return;
	}

	// 判断触摸点是否命中格子，如果命中则返回真，设置选中的列和行；否则返回假
	static boolean hasTargetAt(int x, int y) {
		boolean hit = false;
		long[][][] combat = mainGrid[0];
		byte[][][] stance = mainGridFlags[0];
		short[][][] hp = mainGridHp[0];
		for (int side = 0; side < PLAYER_COUNT; side++) {
			if (combat[side] == null) {
				continue;
			}
			for (int row = 0; row < combat[side].length; row++) {
				for (int col = 0; col < combat[side][row].length; col++) {
					if (scriptAPI.api.ScriptUtil.checkOverlap(x, y, 1, 1,
							cellX(side, col, row) - camX, cellY(side, col, row) - camY, CELL_WIDTH, CELL_HEIGHT) == 1) {
						continue;
					}
					selectedColumn = col;
					if (side == 0) {
						selectedRow = combat[side].length - 1 - row;
					} else {
						selectedRow = combat[side].length + row;
					}
					hit = true;
					return hit;
				}
			}
		}
		return hit;
	}

	// 计算格子(side, col, row)的屏幕Y坐标
	static int cellY(int side, int col, int row) {
		int _hW = mapHeight - 200 - 5;
		int _cH = col * 40;
		return _hW + _cH;
	}

	/**
	 * Returns "" when the id is not cached.
	 */
	static String unitName(long unitId) {
		String name = "";
		for (int i = 0; i < unitIds.length; i++) {
			if (unitIds[i] == unitId) {
				name = unitNames[i];
				break;
			}
		}
		return name;
	}

	// 战场主逻辑：战斗进行中定时请求更新，再按当前状态处理输入
	public static void update() {
		// 战斗进行中每2秒请求一次战斗更新
		if (awaitingResult && valneRen.SceneManager.getTimeMillis() - battleStartTime >= AUTO_DELAY_MS) {
			requestBattleInfo(battleId, 1);
		}
		// 提示框显示时只处理提示框
		if (TipDialog.isVisible()) {
			if (TipDialog.processTip() == 0) {
				TipDialog.setActive(false);
			}
		} else if (battleState == STATE_IDLE) {
			handleInput();
		} else if (battleState == STATE_ACTIVE) {
			int res = updatePhase();
			if (res == 0) {
				battleState = 0;
			} else if (res == SIDE_PAIR) {
				// A result of 2 comes after updateIntro has cleared the arrays, so the turn step
				// and drawOverlay, which read them, are skipped.
				return;
			}
		} else if (battleState == SIDE_PAIR && handleMenuSelect() == 0) {
			battleState = 0;
		}
		// a command group a turn: the next once this one has had its time, and the end after the result's
		if (battleState == STATE_IDLE && commandTypes != null && valneRen.SceneManager.getTimeMillis() - turnTime >= AUTO_DELAY_MS) {
			turnTime = valneRen.SceneManager.getTimeMillis();
			if (commandTypes[1] != null) {
				advanceTurn();
			} else if (!awaitingResult && pendingTarget != -1) {
				setBattleMode(0);
			}
		}
		drawOverlay();
		return;
	}

	/**
	 * Puts the scene in state 1 so that update and draw run updatePhase and drawPhase for this
	 * mode.
	 */
	static void setBattleMode(int type) {
		battleState = 1;
		battleMode = type;
		if (type == 0) {
			showStartMessage();
		} else if (type == 1) {
			showRecallPrompt();
		}
		return;
	}

	// 按英雄 id 查找英雄标志
	static int unitFlag(long unit) {
		byte flag = 0;
		for (int i = 0; i < unitIds.length; i++) {
			if (unitIds[i] == unit) {
				flag = unitFlags[i];
				break;
			}
		}
		return flag;
	}

	/**
	 * The tip is painted last so it sits above the scene for every state.
	 */
	public static void draw() {
		if (battleState == STATE_IDLE) {
			drawBattle();
		} else if (battleState == STATE_ACTIVE) {
			drawPhase();
		} else if (battleState == SIDE_PAIR) {
			drawMenu();
		}
		if (TipDialog.isVisible()) {
			TipDialog.paint();
		}
		return;
	}

	// 激活 1 个新的动画
	static void addEffect(int cellId, int iconId, int height) {
		// 首次使用时创建特效缓存
		if (effectTimer == null) {
			effectTimer = new byte[50];
			effectCell = new byte[50];
			effectIconId = new short[50];
		}
		for (int i = 0; i < effectTimer.length; i++) {
			if (effectTimer[i] == 0) {
				effectTimer[i] = (byte) height;
				effectCell[i] = (byte) cellId;
				effectIconId[i] = (short) iconId;
				break;
			}
		}
		return;
	}

	// 按英雄 id 查找英雄当前血量
	static int unitHealth(long unit) {
		short hp = 0;
		for (int i = 0; i < unitIds.length; i++) {
			if (unitIds[i] == unit) {
				hp = unitHealth[i];
				break;
			}
		}
		return hp;
	}

	// 在光标选中的格子里查找英雄，并打开操作菜单
	static void selectTargetAtCursor() {
		int _x = selectedColumn;
		int _y = selectedRow;
		int _half = mainGrid[0][0].length;
		int defSide = 0;
		if (selectedRow < _half) {
			defSide = 0;
			_y = mainGrid[0][defSide].length - 1 - _y;
		} else {
			defSide = 1;
			_y = selectedRow - _half;
		}
		long _unit = mainGrid[0][defSide][_y][_x];
		// 只处理有效且在缓存中的英雄
		if (_unit != -1 && valneRen.data.GeneralCache.indexOfEntry(0, _unit) >= 0) {
			pendingSelectedId = _unit;
			buildMenu(0);
		}
		return;
	}

	// 按英雄 id 查找英雄最近一次更新的时间
	static long unitLastTime(long unit) {
		long time = 0;
		for (int i = 0; i < unitIds.length; i++) {
			if (unitIds[i] == unit) {
				time = unitLastUpdate[i];
				break;
			}
		}
		return time;
	}

	// 重置地图状态
	static void resetMap() {
		battleState = STATE_IDLE;
		// 创建战场地图
		scriptAPI.api.ScriptResourceApi.loadMap("battleMap", MAP_RES_ID, 0, 0);
		return;
	}

	// 处理方向键与触摸拖动，滚动战场地图并选择格子
	static void handleInput() {
		isDragging = true;

		if (touchMode == 0 && ChatPanel.getBlockState() == 0) {

		}
		if (ChatPanel.getBlockState() == 0) {
			if (scriptAPI.api.ScriptSystem.hasState(4) || scriptAPI.api.ScriptSystem.hasFlag(4)) {
				camX -= 20;
			} else if (scriptAPI.api.ScriptSystem.hasState(8) || scriptAPI.api.ScriptSystem.hasFlag(8)) {
				camX += 20;
			} else if (scriptAPI.api.ScriptSystem.hasState(1) || scriptAPI.api.ScriptSystem.hasFlag(1)) {
				camY -= 20;
			} else if (scriptAPI.api.ScriptSystem.hasState(2) || scriptAPI.api.ScriptSystem.hasFlag(2)) {
				camY += 20;
			} else if (!scriptAPI.api.ScriptSystem.hasState(65536)
					&& (touchMode != 0 || !scriptAPI.api.ScriptSystem.hasState(131072))
					&& (touchMode != 0 || !scriptAPI.api.ScriptSystem.hasState(262144))) {
				touchMode = 0;
				int curX = scriptAPI.api.ScriptSystem.getStatus();
				int curY = scriptAPI.api.ScriptSystem.getCount();
				// On the first frame of a drag, the anchor and press point are recorded and the
				// cell under them is selected. Later frames pan by the finger's movement since the
				// last frame.
				if (scriptAPI.api.ScriptSystem.applyFlagsInverted(8, 0, 0, screenWidth, screenHeight)) {
					touchMode = 1;
					if (dragAnchorX == -1) {
						dragAnchorX = curX;
						dragAnchorY = curY;
						pressX = dragAnchorX;
						pressY = dragAnchorY;
						hasTargetAt(pressX, pressY);
					} else {
						camX += dragAnchorX - curX;
						camY += dragAnchorY - curY;
						dragAnchorX = curX;
						dragAnchorY = curY;
					}
					// Moving more than 50 px from the press turns it into a pan, so the release
					// opens no menu.
					if (scriptAPI.api.ScriptMath.abs(curX - pressX) > 50
							|| scriptAPI.api.ScriptMath.abs(curY - pressY) > 50) {
						dragCellX = -1;
					}
				} else {
					dragAnchorX = -1;
					dragAnchorY = -1;
					// A pending cell press, followed by a frame whose status reads -1, counts as a
					// release and opens the menu for the selected cell.
					if (dragCellX != -1 && curX == -1) {
						dragCellX = -1;
						selectTargetAtCursor();
					} else if (mainGrid[0] != null
							&& scriptAPI.api.ScriptSystem.applyFlagsInverted(1, 0, 0, screenWidth, screenHeight)
							&& hasTargetAt(curX, curY)) {
						pressX = curX;
						pressY = curY;
						dragCellX = selectedColumn;
						dragCellY = selectedRow;
					}
				}
			}
		}
		if (touchMode == 1) {
			isDragging = false;
		}
		// Clamps camX between the left pad and mapWidth minus the right pad minus the screen
		// width, and camY within the map height, so the march tracks' empty pads never scroll into
		// view.
		if (camX < sideBarPad[0]) {
			camX = sideBarPad[0];
		}
		if (camX + screenWidth > mapWidth - sideBarPad[1]) {
			camX = mapWidth - sideBarPad[1] - screenWidth;
		}
		if (camY < 0) {
			camY = 0;
		}
		if (camY + screenHeight > mapHeight) {
			camY = mapHeight - screenHeight;
		}
		scriptAPI.api.ScriptResourceApi.setMapOffsetX("battleMap", camX);
		scriptAPI.api.ScriptResourceApi.setMapOffsetY("battleMap", camY);
		scriptAPI.api.ScriptResourceApi.hideMap("battleMap");
		return;
	}

	/**
	 * Stamps every slot holding this id, not just the first.
	 */
	static void markUnitUpdated(long unit) {
		for (int i = 0; i < unitIds.length; i++) {
			if (unitIds[i] == unit) {
				unitLastUpdate[i] = valneRen.SceneManager.getTimeMillis();
			}
		}
		return;
	}

	/**
	 * Layers are drawn from back to front: map, march labels, auxiliary labels, grid, then header
	 * and minimap.
	 */
	static void drawBattle() {
		scriptAPI.api.ScriptResourceApi.renderMap(MAP_KEY);
		drawSideUnits();
		drawAuxBars();
		drawGrid();
		drawMinimap();
		return;
	}

	// 更新并绘制行军单位和辅助兵种
	static void drawOverlay() {
		drawUnitBars();
		drawAuxUnits();
		drawNothing();
		return;
	}
	
	// 更新并绘制战场两侧的行军精灵
	static int drawUnitBars() {
		int _cost = 0;
		// 获取当前时间
		long _nowTime = valneRen.SceneManager.getTimeMillis();
		for (int side = 0; side < PLAYER_COUNT; side++) {
			for (int i = 0; i < sideUnitIds[side].length; i++) {
				// 如果当前元素为空，则继续
				if (sideUnitIds[side][i] < 0) {
					continue;
				}
				long _unitId = sideUnitIds[side][i];
				String _unitName = unitName(_unitId);
				// 设置精灵的外形
				scriptAPI.api.ScriptResourceApi.loadSprite(_unitName,
						valneRen.data.BuildingTable.getFixedLimit(unitFlag(_unitId)), 0, sideX[side][i],
						false);
				// 累计当前精灵的流逝时间
				long _tt = _nowTime - sideLastTick[side][i];
				sideLastTick[side][i] = _nowTime;
				// 保存当前精灵已流逝的精力
				sideProgress[side][i] = (int) (_tt + sideProgress[side][i]);
				sideProgress[side][i] = sideProgress[side][i] > sideMaxHp[side][i] ? sideMaxHp[side][i]
						: sideProgress[side][i];
				// 缓存军队的x偏移值，两侧镜像
				int _xOffset = 0;
				// 精力已满且有目标位置时，向目标位置移动
				if (sideProgress[side][i] >= sideMaxHp[side][i] && sideBarTarget[side][i] > 0) {
					int _index = i;
					if (sidePos[side][_index] != sideBarTarget[side][_index]) {
						if (sidePos[side][_index] == 0) {
							int _tt0 = sideProgress[side][i] * sideBarWidth[side] / sideMaxHp[side][_index];
							sidePos[side][_index] = (short) (side == 0 ? _tt0 + sideBarPad[side]
									: scriptAPI.api.ScriptResourceApi.getMapColumns(MAP_KEY)
											- (_tt0 + sideBarPad[side]));
						}
						if (side == 0) {
							sidePos[side][_index] += 5;
							sidePos[side][_index] = sidePos[side][_index] > sideBarTarget[side][_index]
									? sideBarTarget[side][_index]
									: sidePos[side][_index];
						} else {
							sidePos[side][_index] -= 5;
							sidePos[side][_index] = sidePos[side][_index] < sideBarTarget[side][_index]
									? sideBarTarget[side][_index]
									: sidePos[side][_index];
						}
						scriptAPI.api.ScriptResourceApi.playSprite(_unitName, 2, -1);
					} else {
						// 已到达目标位置
						scriptAPI.api.ScriptResourceApi.playSprite(_unitName, 3, -1);
						sideDone[side][i] = true;
					}
					_xOffset = sidePos[side][i];
				} else {
					int _tt0 = sideProgress[side][i] * sideBarWidth[side] / sideMaxHp[side][i];
					_xOffset = side == 0 ? _tt0 + sideBarPad[side]
							: scriptAPI.api.ScriptResourceApi.getMapColumns(MAP_KEY)
									- (_tt0 + sideBarPad[side]);
					scriptAPI.api.ScriptResourceApi.playSprite(_unitName,
							sideProgress[side][i] < sideMaxHp[side][i] ? 2 : 3, -1);
				}
				// Converts the map position to screen coordinates by subtracting the camera.
				scriptAPI.api.ScriptResourceApi.setSpriteSize(_unitName, _xOffset - camX,
						sideX[side][i] - camY);
				scriptAPI.api.ScriptResourceApi.resetSprite(_unitName);
			}
		}
		return _cost;
	}

	// 绘制两侧行军的精灵
	static void drawSideUnits() {
		for (int side = 0; side < PLAYER_COUNT; side++) {
			for (int i = 0; i < sideUnitIds[side].length; i++) {
				// 如果当前元素为空，则继续
				if (sideUnitIds[side][i] < 0) {
					continue;
				}
				long unitId = sideUnitIds[side][i];
				String unitName = unitName(unitId);
				// 获取精灵当前的坐标
				int px = scriptAPI.api.ScriptResourceApi.getSpriteLayer(unitName);
				int py = scriptAPI.api.ScriptResourceApi.getSpritePriority(unitName);
				if (px + 80 <= 0 || px - 80 >= screenWidth) {
					continue;
				}
				scriptAPI.api.ScriptResourceApi.drawImage(ICON_ID_A, px - iconWidth / 2, py - iconHeight / 2,
						0);
				scriptAPI.api.ScriptResourceApi.alignSprite(unitName, side == 0 ? 0 : 2);
				TipDialog.drawTextOutlined(unitName,
						px - scriptAPI.api.ScriptGraphics.getTextWidth(unitName) / 2,
						py - scriptAPI.api.ScriptResourceApi.getSpriteY(unitName) + 20,
						side == 0 ? 16711935 : 65280, 0, 0);
			}
		}
		return;
	}

	// 更新辅助兵种精灵
	static void drawAuxUnits() {
		int _halfY = mapHeight - 200 - 5;
		long[][][] auxUnits = auxGrid[0];
		for (int side = 0; side < PLAYER_COUNT; side++) {
			if (auxUnits[side] == null) {
				continue;
			}
			int _xOffset = mapWidth / 2 + (side == 0 ? -254 : 254);
			for (int row = 0; row < auxUnits[side].length; row++) {
				int __cW = side == 0 ? 78 : 0;
				int _x2 = __cW + row * 78 + 39;
				_x2 = side == 0 ? -_x2 : _x2;
				_x2 = _x2 + _xOffset;
				_x2 -= camX;
				for (int col = 0; col < auxUnits[side][row].length; col++) {
					// 辅助兵种的id，小于0表示空格
					long _unit = auxUnits[side][row][col];
					if (_unit < 0) {
						continue;
					}
					int _y2 = col * 40;
					_y2 += _halfY + 20;
					_y2 -= camY;
					String _unitName = unitName(_unit);
					scriptAPI.api.ScriptResourceApi.loadSprite(_unitName,
							valneRen.data.BuildingTable.getFixedLimit(unitFlag(_unit)), _x2, _y2, false);
					scriptAPI.api.ScriptResourceApi.playSprite(_unitName, 3, -1);
					scriptAPI.api.ScriptResourceApi.setSpriteSize(_unitName, _x2, _y2);
					// reset sprite frame
					scriptAPI.api.ScriptResourceApi.resetSprite(_unitName);
				}
			}
		}
		return;
	}

	// 绘制辅助兵种的底图和名字
	static void drawAuxBars() {
		int _halfY = mapHeight - 200 - 5;
		long[][][] auxUnits = auxGrid[0];
		for (int side = 0; side < PLAYER_COUNT; side++) {
			if (auxUnits[side] == null) {
				continue;
			}
			int _xOffset = mapWidth / 2 + (side == 0 ? -254 : 254);
			for (int row = 0; row < auxUnits[side].length; row++) {
				int __cW = side == 0 ? 78 : 0;
				int _x2 = __cW + row * 78;
				_x2 = side == 0 ? -_x2 : _x2;
				_x2 += _xOffset;
				_x2 -= camX;
				// 中间对齐
				_x2 += 39;
				for (int col = 0; col < auxUnits[side][row].length; col++) {
					int _y2 = col * 40;
					_y2 += _halfY - camY + 20;
					// 辅助兵种的id，小于0表示空格
					long _unit = auxUnits[side][row][col];
					String _name = unitName(_unit);
					if (_unit < 0) {
						continue;
					}
					// 如果在屏幕上可见
					if (_x2 + 80 > 0 && _x2 - 80 < screenWidth) {
						scriptAPI.api.ScriptResourceApi.drawImage(ICON_ID_A, _x2 - iconWidth / 2, _y2 - iconHeight / 2,
								0);
						scriptAPI.api.ScriptResourceApi.alignSprite(_name, side == 0 ? 0 : 2);
						TipDialog.drawTextOutlined(_name, _x2 - scriptAPI.api.ScriptGraphics.getTextWidth(_name) / 2,
								_y2 - scriptAPI.api.ScriptResourceApi.getSpriteY(_name) + 20,
								side == 0 ? 16711935 : 65280, 0, 0);
					}
				}
			}
		}
		return;
	}

	static int drawNothing() {
		return 0;
	}

	// 绘制战场上的格子
	static void drawGrid() {
		// 获取当前时间
		long _nowTime = valneRen.SceneManager.getTimeMillis();
		TipDialog.getFrameWidth(6);
		scriptAPI.api.ScriptGraphics.drawRect(mapWidth / 2 - camX, 10, 4, 4);
		// 双方军队
		long[][][] army = mainGrid[0];
		byte[][][] stance = mainGridFlags[0];
		short[][][] unitBn = mainGridHp[0];
		// Splits the combined selectedRow back into a side and a row, the same way
		// selectTargetAtCursor does.
		int _side = selectedRow >= army[0].length ? 1 : 0;
		int _rR = _side == 0 ? army[_side].length - 1 - selectedRow
				: selectedRow - (_side == 1 ? army[0].length : 0);
		// 遍历双方阵营
		for (int side = 0; side < PLAYER_COUNT; side++) {
			if (army[side] == null) {
				continue;
			}
			// 遍历当前阵营的格子
			for (int row = 0; row < army[side].length; row++) {
				for (int col = 0; col < army[side][row].length; col++) {
					// 绘制格子图标
					int px = cellX(side, col, row) - camX;
					int py = cellY(side, col, row) - camY;
					scriptAPI.api.ScriptResourceApi.drawImage(gridIconIds[side],
							(CELL_WIDTH - gridIconW) / 2 + px, (CELL_HEIGHT - gridIconH) / 2 + py, 0);
					// 绘制选择框图标
					if (ScriptManager.getStatusCode() != 1 && _side == side
							&& selectedColumn == col && _rR == row) {
						if (scriptAPI.api.ScriptResourceApi.loadSprite("selectGeneral", 155, 0, 0) == 0) {
							scriptAPI.api.ScriptResourceApi.playSprite("selectGeneral", 0, -1);
						}
						scriptAPI.api.ScriptResourceApi.setSpriteSize("selectGeneral", px + 39, py + 20);
						// reset sprite frame
						scriptAPI.api.ScriptResourceApi.resetSprite("selectGeneral");
						scriptAPI.api.ScriptResourceApi.alignSprite("selectGeneral", 0);
					}
					long _unit = army[side][row][col];
					if (_unit < 0) {
						continue;
					}
					String _name = unitName(_unit);
					px += 39;
					py += 20;
					scriptAPI.api.ScriptResourceApi.setSpriteSize(_name, px, py);
					// The sprite is positioned even when off screen, but drawing is skipped beyond
					// 80 px past the cell's edge.
					if (px + 39 + 80 <= 0 || px - 39 - 80 >= screenWidth) {
						continue;
					}
					byte flag = stance[side][row][col];
					if (scriptAPI.api.ScriptResourceApi.getLoadState(_name) == 0) {
						// 绘制底图
						scriptAPI.api.ScriptResourceApi.drawImage(ICON_ID_A, px - iconWidth / 2, py - iconHeight / 2, 0);
						scriptAPI.api.ScriptResourceApi.alignSprite(_name, side == 0 ? 0 : 2);
						// 绘制血条
						int _bW = scriptAPI.api.ScriptResourceApi.getImageWidth(666, 0);
						int _bH = scriptAPI.api.ScriptResourceApi.getImageHeight(666, 0);
						int _bX = px - _bW / 2;
						int _bY = py - scriptAPI.api.ScriptResourceApi.getSpriteY(_name) + 28;
						int _bN = mainGridMaxHp[0][side][row][col];
						long _lbUdt = unitLastTime(army[side][row][col]);
						// 战斗未结束时绘制精力条和生命条
						if (pendingTarget == -1 && _bN > 0) {
							// 如果已经小于0，则复位为0
							int _adjust = (int) (_bN - (_nowTime - _lbUdt));
							_adjust = _adjust < 0 ? 0 : _adjust;
							// 保存当前裁剪区域
							int[] _rect = scriptAPI.api.ScriptGraphics.getClip();
							// 绘制白底色的血条
							scriptAPI.api.ScriptResourceApi.drawImage(666, _bX, _bY, 0);
							// 绘制精力条
							scriptAPI.api.ScriptGraphics.setClip(_bX + 1, _bY + 1,
									(_bN - _adjust) * _bW / _bN, _bH);
							scriptAPI.api.ScriptResourceApi.drawImage(667, _bX + 1, _bY + 1, 0);
							int _rowY = _bY
									+ (scriptAPI.api.ScriptResourceApi.getImageHeight(667, 0) + 4);
							// 绘制生命值
							int _d = unitHealth(_unit);
							if (_d == 0) {
								_d = unitBn[side][row][col];
								_d = _d == 0 ? 1 : _d;
							}
							scriptAPI.api.ScriptGraphics.setClip(_bX + 1, _rowY,
									unitBn[side][row][col] * _bW / _d, _bH);
							scriptAPI.api.ScriptResourceApi.drawImage(669, _bX + 1, _rowY, 0);
							// Restores the clip saved before the bars so later drawing is not cut.
							scriptAPI.api.ScriptGraphics.setClip(_rect[0], _rect[1], _rect[2], _rect[3]);
							// 绘制生命值数字
							int _textWidth = TipDialog.measureLabel(5, unitBn[side][row][col]);
							int _fH = TipDialog.getFrameWidth(5);
							TipDialog.drawNumber(5, unitBn[side][row][col], -1,
									(_bW - _textWidth) / 2 + _bX, (scriptAPI.api.ScriptResourceApi
											.getImageHeight(669, 0) - _fH) / 2 + _rowY,
									true);
						}
						_bY -= labelOffset;
						TipDialog.drawTextOutlined(_name,
								px
										- scriptAPI.api.ScriptGraphics.getTextWidth(_name)
												/ 2,
								_bY, side == 0 ? 16711935 : 65280, 0, 0);
					}
					// Flag bit 8 adds the unit's "efficacy" sprite.
					if ((flag & 8) == 8) {
						// 绘制效果动画
						String _e = "efficacy" + _name;
						if (scriptAPI.api.ScriptResourceApi.getLoadState(_e) == 0) {
							scriptAPI.api.ScriptResourceApi.alignSprite(_e, 0);
						}
					}
					// 绘制被移除动画
					String _re = "remove" + _name;
					if (scriptAPI.api.ScriptResourceApi.getLoadState(_re) == 0) {
						scriptAPI.api.ScriptResourceApi.alignSprite(_re, 0);
					}
				}
			}
		}
		// 绘制城墙被攻击的特效
		if (scriptAPI.api.ScriptResourceApi.getLoadState("efficacywall") == 0) {
			scriptAPI.api.ScriptResourceApi.alignSprite("efficacywall", 0);
		}
		drawEffects();
		return;
	}

	// 绘制顶部分数、战斗时间和小地图
	static void drawMinimap() {
		if (isDragging) {
			if (ChatPanel.getBlockState() != 1) {
				int fH = TipDialog.getFrameWidth(4);
				// 左侧分数底图
				int _bar0 = 670;
				scriptAPI.api.ScriptResourceApi.drawImage(_bar0, 0, 0, 0);
				int _textWidth = 0;
				_textWidth = TipDialog.measureLabel(6, sideScores[0]);
				TipDialog.drawNumber(4, sideScores[0], -1,
						40 + (48 - _textWidth) / 2, (14 - fH) / 2 + 36, true);
				_bar0 = 671;
				_textWidth = TipDialog.measureLabel(6, sideScores[1]);
				scriptAPI.api.ScriptResourceApi.drawImage(_bar0,
						screenWidth - scriptAPI.api.ScriptResourceApi.getImageWidth(_bar0, 0),
						0, 0);
				TipDialog.drawNumber(4, sideScores[1], -1,
						screenWidth - scriptAPI.api.ScriptResourceApi.getImageWidth(_bar0, 0)
								+ 40 + (48 - _textWidth) / 2, (14 - fH) / 2 + 36,
						true);
				int _fontHeight = TipDialog.getFrameWidth(7);
				long _total = (valneRen.SceneManager.getTimeMillis() - battleTimeBase)
						/ 1000L;
				// The timer is centred as if it were eight digits wide.
				int _x = (screenWidth - TipDialog.getDigitWidth(7) * 8) / 2;
				TipDialog.drawTimeDisplay(_total, 7, _x, 1);
				int _y = 0;
				_x = 1;
				_y = _x + _fontHeight;
				int _i = sideUnitCount[0] + 24 + 24 + sideUnitCount[1];
				_x = screenWidth / 2 - (sideUnitCount[0] + 24);
				TipDialog.drawPanel(8, _x - 2, _y - 2, _i + 4, 49);
				// 中线
				scriptAPI.api.ScriptGraphics.setColor(16711680);
				scriptAPI.api.ScriptGraphics.drawLine(screenWidth / 2, _y,
						screenWidth / 2, _y + 45 - 1);
				long[][][] mainLayer = mainGrid[0];
				if (mainLayer != null) {
					for (int side = 0; side < PLAYER_COUNT; side++) {
						scriptAPI.api.ScriptGraphics.setColor(side == 0
								? 16711680 : 65280);
						for (int row = 0; row < mainLayer[side].length; row++) {
							for (int col = 0; col < mainLayer[side][row].length; col++) {
								if (mainLayer[side][row][col] < 0) {
									continue;
								}
								// Main cells become 2x2 dots spaced 8 px per row away from the
								// centre line and 9 px per column. Side 0 runs left from centre -
								// 8, side 1 runs right from the centre, and auxiliary cells sit 24
								// px further out.
								int wowilaoshil = (side == 0 ? 8 : 0) + 8 * row;
								wowilaoshil = (side == 0 ? -wowilaoshil : wowilaoshil) + screenWidth
										/ 2;
								scriptAPI.api.ScriptGraphics.fillRect(
										wowilaoshil + 3, col * 9 + _y + 3,
										2, 2);
							}
						}
					}
				}
				// 辅助兵种
				long[][][] auxLayer = auxGrid[0];
				if (auxLayer != null) {
					for (int side = 0; side < PLAYER_COUNT; side++) {
						scriptAPI.api.ScriptGraphics.setColor(side == 0
								? 16711680 : 65280);
						for (int row = 0; row < auxLayer[side].length; row++) {
							for (int col = 0; col < auxLayer[side][row].length; col++) {
								if (auxLayer[side][row][col] < 0) {
									continue;
								}
								int wowilaoshil = (side == 0 ? 8 : 0) + 8 * row + 24;
								wowilaoshil = (side == 0 ? -wowilaoshil : wowilaoshil) + screenWidth
										/ 2;
								scriptAPI.api.ScriptGraphics.fillRect(
										wowilaoshil + 3, col * 9 + _y + 3,
										2, 2);
							}
						}
					}
				}
				// side unit in world
				for (int side = 0; side < PLAYER_COUNT; side++) {
					// 根据阵营设置颜色
					scriptAPI.api.ScriptGraphics.setColor(side == 0 ? 16711680 : 65280);
					// 遍历当前阵营的士兵
					for (int i = 0; i < sideUnitIds[side].length; i++) {
						long unitId = sideUnitIds[side][i];
						if (unitId < 0) {
							continue;
						}
						String unitName = unitName(unitId);
						// 相对于战场地图的坐标
						int px = scriptAPI.api.ScriptResourceApi
								.getSpriteLayer(unitName(unitId)) + camX;
						int py = scriptAPI.api.ScriptResourceApi.getSpritePriority(unitName)
								+ camY;
						// 设置小地图上士兵的位置
						scriptAPI.api.ScriptGraphics
								.fillRect(px * _i
										/ scriptAPI.api.ScriptResourceApi.getMapColumns(MAP_KEY) + _x,
										(py - (scriptAPI.api.ScriptResourceApi
												.getMapRows(MAP_KEY) - 200)) * 45 / 200
												+ _y, 2, 2);
					}
				}
				scriptAPI.api.ScriptGraphics.setColor(BattleScreen.paletteColors[2]);
				// Maps the camera centre within the scrollable span (map width minus both pads)
				// onto the minimap width, then draws a 54 px frame around it.
				sliderX = (0 + camX - sideBarPad[0] + screenWidth / 2) * _i
						/ (scriptAPI.api.ScriptResourceApi.getMapColumns(MAP_KEY) - sideBarPad[0] - sideBarPad[1]);
				scriptAPI.api.ScriptGraphics.drawRect(sliderX + _x - 27, _y + 1, 54, 42);
			}
			ChatPanel.draw();
		}
		return;
	}
	
	// 推进到下一组指令
	static void advanceTurn() {
		if (commandTypes != null) {
			boolean _flag = true;
			// 只要有一个单位没有完成行动，都将继续进入等待中
			for (int side = 0; side < sideDone.length; side++) {
				for (int i = 0; i < sideDone[side].length; i++) {
					_flag = !sideDone[side][i] ? false : _flag;
				}
			}
			if (!_flag) {
				// 前两个指令组中有空组时继续等待
				for (int i = 0; i < commandTypes.length; i++) {
					if (commandTypes[i] == null && i < SIDE_PAIR) {
						return;
					}
				}
			}
			// Reset when each group becomes current.
			turnPhase = 0;
			// 释放当前指令组占用的指令槽
			byte[] _types = commandTypes[0];
			byte[] _slots = commandSlots[0];
			for (int i = 0; i < _types.length; i++) {
				byte slot = _slots[i];
				if (_types[i] == 0) {
					attackTargets[slot] = -1;
				} else if (_types[i] == 1) {
					skillTargets[slot] = -1;
				} else if (_types[i] == 2) {
					retreatTargets[slot] = -1;
				}
			}
			// 将下一指令组提升为当前指令组
			commandTypes[0] = commandTypes[1];
			commandSlots[0] = commandSlots[1];
			// Without a next group, the current grids stay, so the board keeps showing the last
			// layout.
			if (commandTypes[1] != null) {
				auxGrid[0] = auxGrid[1];
				gridParams[0] = gridParams[1];
				mainGrid[0] = mainGrid[1];
				mainGridHp[0] = mainGridHp[1];
				mainGridMaxHp[0] = mainGridMaxHp[1];
				mainGridFlags[0] = mainGridFlags[1];
			}
			// 将剩余的指令组顺序前移一位
			for (int i = 1; i < commandTypes.length - 1; i++) {
				commandTypes[i] = commandTypes[i + 1];
				commandSlots[i] = commandSlots[i + 1];
				auxGrid[i] = auxGrid[i + 1];
				mainGrid[i] = mainGrid[i + 1];
				gridParams[i] = gridParams[i + 1];
				mainGridHp[i] = mainGridHp[i + 1];
				mainGridMaxHp[i] = mainGridMaxHp[i + 1];
				mainGridFlags[i] = mainGridFlags[i + 1];
			}
			// 设置最后一个指令组为空
			int sz = commandTypes.length;
			commandTypes[sz - 1] = null;
			commandSlots[sz - 1] = null;
			auxGrid[sz - 1] = null;
			gridParams[sz - 1] = null;
			mainGrid[sz - 1] = null;
			mainGridHp[sz - 1] = null;
			mainGridMaxHp[sz - 1] = null;
			mainGridFlags[sz - 1] = null;
			// 已进入格子的行军单位从行军列表中移除
			for (int side = 0; side < sideUnitIds.length; side++) {
				for (int i = 0; i < sideUnitIds[side].length; i++) {
					boolean _flag6 = false;
					if (mainGrid[0][side] != null) {
						// 遍历所有格子
						for (int y = 0; y < mainGrid[0][side].length; y++) {
							for (int x = 0; x < mainGrid[0][side][y].length; x++) {
								if (mainGrid[0][side][y][x] == sideUnitIds[side][i]) {
									sideUnitIds[side][i] = -1;
									_flag6 = true;
									break;
								}
							}
							if (_flag6) {
								break;
							}
						}
					}
					if (!_flag6 && auxGrid[0][side] != null) {
						// 遍历所有辅助兵种格子
						for (int y = 0; y < auxGrid[0][side].length; y++) {
							for (int x = 0; x < auxGrid[0][side][y].length; x++) {
								if (auxGrid[0][side][y][x] == sideUnitIds[side][i]) {
									sideUnitIds[side][i] = -1;
									_flag6 = true;
									break;
								}
							}
							if (_flag6) {
								break;
							}
						}
					}
				}
			}
		} else if (!awaitingResult) {
			return;
		}
		return;
	}

	// 绘制格子上方飘起的数值特效
	static void drawEffects() {
		if (effectTimer == null) {
			return;
		}
		long[][][] gridLayer = mainGrid[0];
		int _half = gridLayer[0].length * gridLayer[0][0].length;
		int px = 0;
		int py = 0;
		// 遍历当前的特效
		for (int i = 0; i < effectTimer.length; i++) {
			// 剩余时间小于等于0，则不再绘制
			if (effectTimer[i] <= 0) {
				continue;
			}
			// 获取格子id，-1表示城墙
			int cid = effectCell[i];
			if (cid == -1) {
				px = cellX(PLAYER_COUNT - 1, 0, 2) + 39 - camX;
				py = cellY(PLAYER_COUNT - 1, 0, 2) - camY;
			} else {
				// Decodes the cell index as loadBattle does: side 0 cells first, then row and
				// column of that side.
				int side = cid < _half ? 0 : 1;
				cid = cid < _half ? cid : cid - _half;
				int row = cid / gridLayer[side][0].length;
				int col = cid % gridLayer[side][0].length;
				px = cellX(side, col, row) + 39 - camX;
				py = cellY(side, col, row) - camY;
			}
			int disWidth = TipDialog.getDigitWidth(1);
			int _x3 = px - (disWidth + TipDialog.measureLabel(1, effectIconId[i])) / 2;
			int _y3 = py - (CELL_HEIGHT - effectTimer[i]) * 2;
			// 绘制数值
			TipDialog.drawNumber(1, effectIconId[i], -1, _x3, _y3,
					true);
			// 绘制数值前的图标
			TipDialog.drawIcon(13, 1, _x3 - disWidth, _y3);
			effectTimer[i]--;
		}
		return;
	}

	// 处理弹出菜单的选择，返回0表示关闭菜单
	static int handleMenuSelect() {
		int res = 0;
		String cmd = valneRen.game.comUI.ItemGroups.moveSelection(popMenuName, 3);
        menuSelectedIndex = valneRen.game.comUI.ItemGroups.getSelectedIndex(popMenuName);
		if (cmd.endsWith("2")) {
			// 选择返回则关闭菜单
			int cmdId = menuItems[menuSelectedIndex];
			if (cmdId == -1) {
				return res;
			} else if (cmdId == 0) {
				buildMenu(1);
			} else if (cmdId == 1) {
				pendingSelectedId = -1;
				buildMenu(1);
			} else if (cmdId == 2) {
				lastBattleId = pendingSelectedId;
				setBattleMode(1);
			} else if (cmdId == 3) {
				pendingSelectedId = -1;
				lastBattleId = pendingSelectedId;
				setBattleMode(1);
			} else if (cmdId == 4 || cmdId == 5 || cmdId == 6) {
				int action = 0;
				if (pendingSelectedId != -1) {
					// 对选中的部队发送攻击策略
					action = 0;
					ExpeditionPage.sendForceRecall(action, pendingSelectedId, cmdId - 3);
				} else {
					// 对全部部队发送攻击策略
					action = 1;
					ExpeditionPage.sendForceRecall(action, pendingSelectedId, cmdId - 3);
				}
				return res;
			}
		}
		res = 1;
		return res;
	}

	// 绘制弹出菜单
	static void drawMenu() {
		// 绘制背后的界面
		drawBattle();
		short[] rect = valneRen.game.comUI.ItemGroups.getGroupRect(popMenuName);
		TipDialog.drawPanel(4, rect[0], rect[1], rect[2], rect[3]);
		valneRen.game.comUI.ItemGroups.drawSelectedGroup(popMenuName, true);
		return;
	}
	

	// 按战场模式更新提示框：0为战斗结束提示，1为召回确认
	static int updatePhase() {
		int res = 1;
		if (battleMode == 0) {
			res = updateIntro();
		} else if (battleMode == 1) {
			res = updateRecall();
		}
		return res;
	}

	// 绘制当前战斗状态
	static void drawPhase() {
		if (battleMode == 0) {
			finishBattle();
		} else if (battleMode == 1) {
			drawAndHide();
		}
		return;
	}

	// 显示战斗结束提示
	static void showStartMessage() {
		TipDialog.showTip(valneRen.data.TextLoader.getText(65, "di_提示战斗结束1", null));
		TipDialog.setActive(false);
		return;
	}

	// 提示关闭后清理战场数据，并切换到景别6
	static int updateIntro() {
		int res = 1;
		// closed: on the battle scene the chat's run closes a shown tip before the scene runs
		if (!TipDialog.visible || TipDialog.processTip() == 0) {
			clearBattleArrays();
			scriptAPI.api.ScriptResourceApi.clearAllImages();
			TipDialog.setDirty(true);
			valneRen.SceneManager.setScene(6);
			BattleLauncher.resume();
			scriptAPI.api.ScriptSystem.resetCounters();
			res = 2;
		}
		return res;
	}

	// 绘制战场并显示提示框
	static void finishBattle() {
		// 绘制背后的界面
		drawBattle();
		TipDialog.paint();
		return;
	}

	// 显示是否召回的确认提示
	static void showRecallPrompt() {
		TipDialog.showTipWithType(lastBattleId == -1
				? valneRen.data.TextLoader.getText(33, "di_提示全军召回", null) : valneRen.data.TextLoader.getText(66,
						"di_提示是否召回", null) + unitName(lastBattleId), 1);
		return;
	}

	// 选择“是”则发送召回指令；选择“否”返回0，其余情况返回1
	static int updateRecall() {
		int res = 0;
		int opt = TipDialog.processTip();
		if (opt == 0) {
			if (lastBattleId == -1) {
				ExpeditionPage.sendRecallUnits(1, new long[] { spawnId });
			} else {
				ExpeditionPage.sendRecallUnits(0, new long[] { lastBattleId });
			}
		} else if (opt != 1) {
			res = 1;
		}
		return res;
	}
}
