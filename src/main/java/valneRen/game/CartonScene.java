/*
 * Plays a scripted scene sequence. A script is opened into the "cartondis" store and split into
 * command blocks. Each block is parsed into a timeline of actions whose arguments are slots in
 * parallel-array pools (maps, pans, dialogs, sprites, moves, fades, timers, tweens, choices,
 * sounds, stops, fights). update() advances a short tick every 30 ms, and runActions() calls the
 * run method of each action whose start tick has come until that method returns true; draw()
 * paints map, fight, tweens, effects, sprites, dialog and stop sprite in a fixed order. All state
 * is static and shared by these calls, and a nonzero stateFlags freezes the tick while a dialog,
 * stop or fight waits. A type 8 action calls finishCommand(), which frees every pool and parses
 * the next block; when no block is left, everything is reset and exitTarget chooses the next
 * scene.
 */
package valneRen.game;

import valneRen.data.ResIdMapping;

public class CartonScene {
	/**
	 * Bit masks kept in cartonFlags. FLAG_4 is set while runLink plays a carton's link animation,
	 * FLAG_8 while a companion "<name>effect" sprite is loaded for that carton, and FLAG_16 once
	 * runClickRemove has started the removal animation. Bits are set with | and cleared with &
	 * ~mask, so each one changes independently of the others.
	 */
	static final int FLAG_32 = 32;
	static final int FLAG_4 = 4;
	static final int FLAG_8 = 8;
	static final int FLAG_16 = 16;
	static final int FLAG_2 = 2;
	/**
	 * Values of dialogMode as read by runDialog and drawDialog. 0 fits the box height to the text,
	 * 1 scrolls the text up from the bottom over the dialog's duration, and 2 hands the whole text
	 * to TipDialog for its own line layout.
	 */
	static final int MODE_0 = 0;
	static final int MODE_1 = 1;
	static final int MODE_2 = 2;
	static final int MODE_3 = 3;
	static final int MODE_4 = 4;
	/**
	 * Pool of carton sprites built by addCartonSprite. Every carton array is indexed by the same
	 * slot, a slot is free when its cartonIds entry is -1, and the loaded sprite is named
	 * "cartron" plus the slot. cartonPos holds map coordinates, which are turned into screen
	 * coordinates by subtracting the map offset each time they are used.
	 */
	public static short[] cartonIds;
	public static short[][] cartonPos;
	public static String[] cartonNames;
	public static byte[] cartonFlags;
	public static byte[] cartonStates;
	public static byte[] cartonLayers;
	/**
	 * Pool of script sprites built by addSprite and found by id through indexOf. spritePos holds
	 * map x, map y and the height above the sprite at which its label is drawn. A slot is free
	 * when spriteIds holds -1.
	 */
	public static short[] spriteIds;
	public static short[][] spritePos;
	public static String[] spriteTexts;
	public static String[] spriteNames;
	public static byte[] spriteLayers;
	/**
	 * Set to 1 once runFade has started this sprite's fade animation, so the animation is started
	 * only on the first call.
	 */
	public static byte[] spriteMoved;
	/**
	 * First and last animation frame per sprite; a last frame of 0 means the end of the animation.
	 */
	public static byte[][] spriteFrames;
	/**
	 * Counts ticks up to 3 between frame steps in updateSprites.
	 */
	public static byte[] spriteFrameTick;
	/**
	 * Animation countdown in ticks. Above 0 it is decremented once per tick, -1 animates without
	 * end, and 0 leaves the frame unchanged.
	 */
	public static byte[] spriteDelays;
	/**
	 * Label colour handed to drawTextOutlined; addSprite starts it at -1.
	 */
	public static int[] spriteColors;
	/**
	 * Set on the first fight, so the soldier data is read from its asset only once per run of the
	 * program.
	 */
	static boolean soldierLoaded;
	/**
	 * Action type codes dispatched by runActions. Each one is the type byte that parseCommand
	 * reads to decide which add method consumes the rest of the record.
	 */
	public static final byte ACTION_1 = 1;
	public static final byte ACTION_2 = 2;
	public static final byte ACTION_3 = 3;
	public static final byte ACTION_4 = 4;
	public static final byte ACTION_5 = 5;
	public static final byte ACTION_6 = 6;
	public static final byte ACTION_7 = 7;
	public static final byte ACTION_8 = 8;
	public static final byte ACTION_9 = 9;
	public static final byte ACTION_10 = 10;
	public static final byte ACTION_11 = 11;
	public static final byte ACTION_12 = 12;
	public static final byte ACTION_13 = 13;
	public static final byte ACTION_14 = 14;
	public static final byte ACTION_15 = 15;
	public static final byte ACTION_16 = 16;
	public static final byte ACTION_17 = 17;
	public static final byte ACTION_18 = 18;
	/**
	 * Timeline of the current command block: type, start tick, the pool slot returned by the add
	 * method, and whether the action still has to run. actionPending is cleared when the action's
	 * handler returns true, and setTick sets it again for actions at or after the rewind point.
	 */
	public static byte[] actionTypes;
	public static int[] actionTimes;
	public static short[] actionArgs;
	public static boolean[] actionPending;
	/**
	 * Map entries added by type 1 actions. The ids are already translated through ResIdMapping,
	 * and the offsets are the map point that showMap centres the view on.
	 */
	public static short[] mapIds;
	public static short[][] mapOffsets;
	public static short[] zoneIds;
	public static byte[] zoneTypes;
	public static byte[] zoneFlags;
	public static short[][] zoneRects;
	/**
	 * Effect pool drawn by drawEffects. fxPos[0] chooses screen percent (0) or map coordinates,
	 * fxPos[1] and fxPos[2] are the position, and a slot is free at -1 (drawEffects also skips ids
	 * of 0).
	 */
	public static short[] fxIds;
	public static short[] fxTypes;
	public static byte[] fxParams;
	public static short[][] fxPos;
	/**
	 * Active tweens made by addTween. tweenKeys is the value handed to setColor and fillRect and
	 * is -100 in a free slot. Rectangles are x, y, width and height in percent of the screen,
	 * start and end are ticks, and kind is the layer value that drawTweens compares with.
	 */
	public static int[] tweenKeys;
	public static short[][] tweenCurrent;
	public static short[][] tweenFrom;
	public static short[][] tweenTo;
	public static short[] tweenStart;
	public static short[] tweenEnd;
	public static byte[] tweenKinds;
	public static byte[] tweenAlpha;
	public static byte[] tweenAlphaTo;
	public static byte[] tweenAlphaFrom;
	/**
	 * The dialog now on screen. runDialog copies it out of the dialog pool when a dialog starts,
	 * and drawDialog reads it every frame. A null dialogRect or dialogLines means no dialog is
	 * shown.
	 */
	static int dialogColor;
	static byte dialogStyle;
	static byte dialogMode;
	static short[] dialogRect;
	static String[] dialogLines;
	static short dialogSprite;
	static String dialogSpeaker;
	static byte dialogSide;
	/**
	 * Name of the loaded stop sprite ("stop" plus its id) while a stop action waits for input,
	 * else null. stopType chooses which input state ends it in updateStop.
	 */
	static String stopSprite;
	static byte stopType;
	/**
	 * Per dialog: 1 keeps the dialog up after its duration until the continue button or a listed
	 * input is used, and 0 ends it as soon as the duration is over.
	 */
	public static byte[] dialogTapModes;
	/**
	 * Carton ids to be taken out of the pool by runClickRemove after their removal animation; a
	 * slot is free at -1.
	 */
	public static short[] clickRemoveIds;
	public static byte[] clickRemoveModes;
	/**
	 * Set by a type 8 action. A value of 1 makes finishCommand remove the map before the next
	 * block runs, except in scene 14.
	 */
	public static byte endMode;
	/**
	 * Sprite changes queued by type 9 actions. runPendingSprite applies each one to the existing
	 * sprite with that id or creates the sprite. pendSpriteMapIds holds the id already translated
	 * by ResIdMapping.
	 */
	public static short[] pendSpriteIds;
	public static short[] pendSpriteMapIds;
	public static String[] pendSpriteTexts;
	public static byte[] pendSpriteLayers;
	public static byte[] pendSpriteAnims;
	public static byte[] pendSpriteDelays;
	public static byte[][] pendSpriteFrames;
	public static short[][] pendSpritePos;
	/**
	 * Sprite moves from type 10 actions. Once a move has started, moveFrom holds the full offset
	 * (target minus start), moveProgress the ticks elapsed and moveStartTicks the start tick. A
	 * zero offset together with -1 progress and -1 start marks a move that has not started.
	 */
	public static short[] moveIds;
	public static byte[] moveAnims;
	public static byte[] moveLayers;
	public static int[] moveDurations;
	public static int[] moveProgress;
	public static int[] moveStartTicks;
	public static short[][] moveFrom;
	public static short[][] moveTo;
	public static byte[] moveDelays;
	public static byte[][] moveFrames;
	/**
	 * Sprite removals from type 11 actions. fadeAnims is the animation played first (negative for
	 * none), and fadeRemove is passed on to removeSprite as a 0/1 choice.
	 */
	public static short[] fadeIds;
	public static byte[] fadeAnims;
	public static byte[] fadeRemove;
	/**
	 * Effects shown for a time, from type 12 actions. timerIds is the effect id, timerData the
	 * three values copied into fxPos, timerFlags the draw parameter, and timerStarts the tick at
	 * which the effect appeared, or -1.
	 */
	public static short[] timerIds;
	public static short[] timerTypes;
	public static int[] timerDurations;
	public static int[] timerStarts;
	public static short[][] timerData;
	public static byte[] timerFlags;
	/**
	 * Carton slides. They follow the same started/not-started convention as the move arrays, with
	 * slideOffsets holding target minus start.
	 */
	public static short[] slideIds;
	public static int[] slideDurations;
	public static int[] slideProgress;
	public static int[] slideStarts;
	public static short[][] slideOffsets;
	public static short[][] slideTargets;
	/**
	 * Link animations between two cartons. Each row names the source carton id and the target
	 * carton id that receives the effect sprite.
	 */
	public static short[] linkIds;
	public static short[] linkTargets;
	public static byte[] linkFlags;
	/**
	 * Camera pans from type 5 actions. panDurations is -1 in a free slot, panPos is the map point
	 * the view centre goes to, and panOffsets is that point minus the view centre at the start.
	 */
	public static int[] panDurations;
	public static int[] panProgress;
	public static int[] panStart;
	public static short[][] panPos;
	public static short[][] panOffsets;
	/**
	 * Dialog pool from type 6 actions. dialogIds holds the dialog's duration in ticks and also
	 * marks a free slot with -1. dialogRects are in percent of the screen, and dialogStarts holds
	 * the start tick or -1.
	 */
	public static int[] dialogIds;
	public static int[] dialogStarts;
	public static short[] dialogSprites;
	public static byte[] dialogSides;
	public static String[] dialogTexts;
	public static short[][] dialogRects;
	public static int[] dialogColors;
	public static byte[] dialogStyles;
	public static byte[] dialogModes;
	/**
	 * Length-prefixed command blocks of the open script. runCommand parses each block once and
	 * then sets its entry to null.
	 */
	public static byte[][] scriptData;
	/**
	 * Where the player goes when the script ends or is left; see runCommand and pollInput. Values
	 * 0 to 3 choose a scene, and any other value raises backRequested.
	 */
	public static byte exitTarget;
	public static final int EXIT_TARGET_0 = 0;
	public static final int EXIT_TARGET_1 = 1;
	public static final int EXIT_TARGET_2 = 2;
	public static final int EXIT_TARGET_3 = 3;
	public static final int EXIT_TARGET_NONE = -1;
	/**
	 * Exit button rectangle (x, y, width, height): the image size, placed 10 px in from the right
	 * and bottom edges.
	 */
	static short[] clickRect;
	/**
	 * Tweens waiting for their action time, from type 13 actions. -100 marks a free slot, and
	 * pendingDelays becomes the tween length in ticks.
	 */
	public static int[] pendingKeys;
	public static short[][] pendingFrom;
	public static short[][] pendingTo;
	public static short[] pendingDelays;
	public static byte[] pendingKinds;
	public static byte[] pendingAlphaFrom;
	public static byte[] pendingAlphaTo;
	/**
	 * Choice menus from type 14 actions: a title, option ids that index menuLabels and menuIcons,
	 * and one value per option.
	 */
	public static String[] choiceTitles;
	public static byte[][] choiceIds;
	public static int[][] choiceValues;
	/**
	 * Sound names and flags from type 15 actions; a null name marks a free slot.
	 */
	public static String[] soundNames;
	public static byte[] soundFlags;
	public static String[] extraNames;
	/**
	 * Stop sprites from type 17 actions: the id (also used as the sprite resource), the position,
	 * the animation, and the input kind stored in stopLayers.
	 */
	static short[] stopIds;
	static short[][] stopPos;
	static byte[] stopAnims;
	static byte[] stopLayers;
	/**
	 * Fight scripts from type 18 actions, each with the number of ticks before the script pauses
	 * to wait for the battle's end. A null name marks a free slot.
	 */
	static String[] fightScripts;
	static int[] fightDelays;
	/**
	 * Holds the store name "cartondis"; enterScript, loadCartonScript and startCommands use the
	 * same text as a literal.
	 */
	public static final String DISPLAY_LAYER = "cartondis";
	/**
	 * Path of the asset script opened by loadCartonScript, or null after enterScript. runCommand
	 * compares it with cartonScripts to choose what follows the script.
	 */
	public static String currentScript;
	/**
	 * Continue button rectangle, built when a tap-mode dialog has used up its time. While it is
	 * non-null, drawDialog draws the button and handleSkipInput tests taps inside it.
	 */
	public static short[] buttonRect;
	/**
	 * Only index 1 is used: the y of the first dialog text line.
	 */
	public static short[] textPos;
	static final int MARKER_SPRITE = 664;
	public static final byte KIND_0 = 0;
	public static final byte KIND_1 = 1;
	public static final byte KIND_2 = 2;
	public static final byte KIND_3 = 3;
	/**
	 * Tick the script rewinds to when CARTON_RETURN is picked in a choice, taken from the value of
	 * the option with id 1.
	 */
	public static short menuChoice;
	/**
	 * Script clock: a short that goes up by one per 30 ms step while stateFlags is 0. A value of
	 * -1 means the next step is tick 0.
	 */
	public static short tick = -1;
	/**
	 * Time of the last step. Starting at -1 makes the first update take a step at once.
	 */
	public static long lastTickMillis = -1L;
	public static long tickDelta = -1L;
	/**
	 * -1 means the loading screen has not been drawn; 0 means it was drawn once, so update may
	 * load the commands; 1 means the commands are loaded; 2 means running; -100 means the script
	 * could not be found. draw() moves -1 to 0 and 1 to 2, and update() moves 0 to 1.
	 */
	public static byte state = -1;
	public static String pauseSpriteName = "pausespr";
	/**
	 * Pause flags; any nonzero value stops tick from advancing. pauseBit is the flag that dialogs,
	 * stops and fights set and clear.
	 */
	public static byte stateFlags = 0;
	public static byte pauseBit = 2;
	/**
	 * Size of image 664, read once when the class is initialised and used to centre that image on
	 * labelled sprites.
	 */
	static final int cursorWidth = scriptAPI.api.ScriptResourceApi.getImageWidth(664, 0);
	static final int cursorHeight = scriptAPI.api.ScriptResourceApi.getImageHeight(664, 0);
	/**
	 * Set by handleSkipInput and consumed by runDialog, which ends the current dialog at once and
	 * clears its display.
	 */
	public static boolean skipRequested = false;
	/**
	 * Label keys of the choice menu options. A choice option id indexes this array and menuIcons,
	 * and update compares the chosen command name with these entries to decide what to do.
	 */
	public static String[] menuLabels = {"CARTON_SURE", "CARTON_RETURN", "CARTON_GOON", "CARTON_RETURN1",
			"CARTON_QUIT"};
	public static short[] menuIcons = {2570, 2547, 2570, 2547, 2570};
	/**
	 * Map resource shown by draw. A positive value means a map is loaded under mapName, 0 is used
	 * while a fight shows battleMap, and -1 means none.
	 */
	public static short currentMapId = -1;
	/**
	 * Name under which the current map is loaded: "carton" for script maps and "battleMap" during
	 * a fight. Map offsets are always read under this name.
	 */
	public static String mapName = "carton";
	public static short[] defaultOffset = {0, 0};
	/**
	 * Sprite resource for each carton kind, read through getButtonSprite.
	 */
	static short[] buttonSprites = {655, 653, 654, 972};
	/**
	 * Fight in progress, or null when none. fightEndTick is the tick at which the script pauses to
	 * wait for the battle.
	 */
	static String fightScript = null;
	static int fightEndTick = -1;
	/**
	 * Asset scripts that loadCartonScript opens by index. runCommand compares currentScript with
	 * entries 0 and 1 to decide what follows.
	 */
	public static final String[] cartonScripts = new String[] {"/script/carton0.sc", "/script/carton1.sc",
			"/script/carton2.sc"};
	/**
	 * Index of the next command block that runCommand will parse.
	 */
	public static byte commandIndex = 0;
	/**
	 * Screen size, read once at class initialisation.
	 */
	static int screenWidth = scriptAPI.api.ScriptUtil.getScreenWidth();
	static int screenHeight = scriptAPI.api.ScriptUtil.getScreenHeight();
	/**
	 * 5/240 of the screen width: 5 px on a 240 px wide screen and 10 px on 480.
	 */
	static int screenBorder = screenWidth * 5 / 240;

	// also drops the slide progress arrays, the pan progress arrays stay
	public static void clearPanTargets() {
		panDurations = null;
		panPos = null;
		panOffsets = null;
		slideStarts = null;
		slideProgress = null;
	}

	public static void clearLinks() {
		linkIds = null;
		linkFlags = null;
		linkTargets = null;
	}

	public static void clearClickRemoves() {
		clickRemoveIds = null;
		clickRemoveModes = null;
	}

	public static void clearDialogs() {
		dialogIds = null;
		dialogTexts = null;
		dialogRects = null;
		dialogStarts = null;
		dialogColors = null;
		dialogStyles = null;
		dialogModes = null;
		dialogSprites = null;
		dialogSides = null;
	}

	/**
	 * Removes every loaded carton sprite from the resource store before dropping the arrays; free
	 * slots have null names and are skipped.
	 */
	public static void clearCartonSprites() {
		if (cartonNames == null)
			;
		else {
			for (int idx = 0; idx < cartonNames.length; idx++) {
				if ((null == cartonNames[idx]) || (cartonNames[idx].equals("")))
					;
				else {
					scriptAPI.api.ScriptResourceApi.removeSprite(cartonNames[idx], false);
				}
			}
		}
		cartonIds = null;
		cartonNames = null;
		cartonFlags = null;
		cartonPos = null;
		cartonStates = null;
		cartonLayers = null;
	}

	/**
	 * Dropping actionTypes also stops runActions, which returns when it finds the array null after
	 * a handler.
	 */
	public static void clearActions() {
		actionTimes = null;
		actionTypes = null;
		actionArgs = null;
		actionPending = null;
	}

	public static void clearPendingSprites() {
		pendSpriteIds = null;
		pendSpriteMapIds = null;
		pendSpriteAnims = null;
		pendSpriteLayers = null;
		pendSpritePos = null;
		pendSpriteDelays = null;
		pendSpriteTexts = null;
		pendSpriteFrames = null;
	}

	public static void clearFades() {
		fadeIds = null;
		fadeAnims = null;
		fadeRemove = null;
	}

	public static void clearMoveSprites() {
		moveIds = null;
		moveDurations = null;
		moveFrames = null;
		moveTo = null;
		moveProgress = null;
		moveStartTicks = null;
		moveAnims = null;
		moveLayers = null;
		moveFrom = null;
		moveDelays = null;
	}

	/**
	 * Works like clearCartonSprites for script sprites: each name is removed from the resource
	 * store before the pool is dropped.
	 */
	public static void clearSprites() {
		if (spriteNames == null)
			;
		else {
			for (int idx = 0; idx < spriteNames.length; idx++) {
				if ((null == spriteNames[idx]) || (spriteNames[idx].equals("")))
					;
				else {
					scriptAPI.api.ScriptResourceApi.removeSprite(spriteNames[idx], false);
				}
			}
		}
		spriteIds = null;
		spritePos = null;
		spriteNames = null;
		spriteLayers = null;
		spriteMoved = null;
		spriteDelays = null;
		spriteFrameTick = null;
		spriteColors = null;
		spriteFrames = null;
		spriteTexts = null;
	}

	public static void clearTimers() {
		timerIds = null;
		timerDurations = null;
		timerFlags = null;
		timerStarts = null;
		timerData = null;
		timerTypes = null;
	}

	public static void clearEffects() {
		fxIds = null;
		fxTypes = null;
		fxParams = null;
		fxPos = null;
	}

	public static void clearPendingTweens() {
		pendingKeys = null;
		pendingFrom = null;
		pendingTo = null;
		pendingDelays = null;
		pendingKinds = null;
		pendingAlphaFrom = null;
		pendingAlphaTo = null;
	}

	public static void clearChoices() {
		choiceTitles = null;
		choiceIds = null;
		choiceValues = null;
	}

	public static void clearSounds() {
		soundNames = null;
		soundFlags = null;
	}

	public static void clearStops() {
		stopIds = null;
		stopPos = null;
		stopAnims = null;
	}

	public static void clearFights() {
		fightScripts = null;
		fightDelays = null;
	}

	/**
	 * Places the exit button 10 px from the right and bottom edges. With a 240 x 320 screen and a
	 * 40 x 20 image, x = 240 - 40 - 10 = 190 and y = 320 - 10 - 20 = 290.
	 */
	public static void initClickRect() {
		int buttonWidth = scriptAPI.api.ScriptResourceApi.getImageWidth(3575, 0);
		int buttonHeight = scriptAPI.api.ScriptResourceApi.getImageHeight(3575, 0);
		clickRect = (new short[] {
				(short) ((screenWidth - buttonWidth) - 10),
				(short) ((screenHeight - 10) - buttonHeight),
				(short) buttonWidth,
				(short) buttonHeight
		});
	}

	/**
	 * Returns 0 when it has left the script, else -1; update stops its step when it gets 0. The
	 * press delay lives in TipDialog: in press state 0, a tap inside clickRect or input state
	 * 262144 starts it, and input state 65536 or press state 2 ends the script. clickRect must
	 * already exist, which enterScript and loadCartonScript ensure.
	 */
	public static int pollInput() {
		int result = -1;
		int touchState = TipDialog.getPressDelayState();
		if ((0 == touchState) && ((scriptAPI.api.ScriptSystem.applyFlags(1, clickRect[0], clickRect[1], clickRect[2], clickRect[3])) || (scriptAPI.api.ScriptSystem.hasState(262144)))) {
			TipDialog.startPressDelay();
		}
		if ((scriptAPI.api.ScriptSystem.hasState(65536)) || (2 == touchState)) {
			// Everything is freed before the scene changes, so the next scene starts without the
			// script's sprites or maps.
			resetCarton();
			if (exitTarget == 0) {
				valneRen.SceneManager.setScene(2);
				StartScreen.start();
				MusicPlayer.playChannel(0, 1, "login.mp3", -1);
			} else if (exitTarget == 1) {
				LoginScreen.clearState();
				LoginScreen.selectGroup(36);
				valneRen.SceneManager.setScene(4);
			} else if (exitTarget == 2) {
				valneRen.SceneManager.setScene(4);
				LoginScreen.init();
			} else if (exitTarget == 3) {
				valneRen.SceneManager.setScene(3);
			} else {
				// Any other exitTarget leaves the decision to whoever calls takeBackRequest.
				requestBack();
			}
			result = 0;
		}
		return result;
	}

	/**
	 * Builds the rectangle the same way as initClickRect when it is still missing, then draws the
	 * button image at the rectangle's top-left.
	 */
	public static void showClickRect() {
		if (null == clickRect) {
			int buttonWidth = scriptAPI.api.ScriptResourceApi.getImageWidth(3575, 0);
			int buttonHeight = scriptAPI.api.ScriptResourceApi.getImageHeight(3575, 0);
			clickRect = (new short[] {
					(short) ((screenWidth - buttonWidth) - 10),
					(short) ((screenHeight - 10) - buttonHeight),
					(short) buttonWidth,
					(short) buttonHeight
			});
		}
		scriptAPI.api.ScriptResourceApi.drawImage(3575, clickRect[0], clickRect[1], 0);
	}

	/**
	 * One-shot flag: requestBack raises it, clearBackRequest drops it when a script opens, and
	 * takeBackRequest returns it once and resets it.
	 */
	static boolean backRequested = false;

	static void requestBack() {
		backRequested = true;
	}

	static void clearBackRequest() {
		backRequested = false;
	}

	public static boolean takeBackRequest() {
		boolean taken = false;
		if (backRequested) {
			backRequested = false;
			taken = true;
		}
		return taken;
	}

	public static int getState() {
		return state;
	}

	/**
	 * kind must be 0 to 3, the length of buttonSprites.
	 */
	public static int getButtonSprite(byte kind) {
		return buttonSprites[kind];
	}

	/**
	 * The first call allocates 100 slots, all marked -1; when no -1 slot is left, every array
	 * grows by 100, existing rows are carried over by reference and the new ids are set to -1. The
	 * row then goes to the first free slot, and ids are not checked for duplicates, so two moves
	 * for one sprite take two slots.
	 */
	public static int addMove(int moveDuration, short moveId, byte moveAnim,
			byte frameStart, byte frameEnd, byte moveDelay, byte moveLayer,
			short moveToX, short moveToY) {
		if (null == moveIds) {
			moveIds = new short[100];
			moveAnims = new byte[100];
			moveLayers = new byte[100];
			moveDurations = new int[100];
			moveTo = new short[100][2];
			moveFrom = new short[100][2];
			moveProgress = new int[100];
			moveStartTicks = new int[100];
			moveDelays = new byte[100];
			moveFrames = new byte[100][2];
			for (int idx = 0; idx < moveIds.length; idx++) {
				moveIds[idx] = -1;
			}
		} else if (indexOf(-1, moveIds) < 0) {
			// Worked growth: with all 100 slots taken, newSize is 200, the first 100 rows keep
			// their values, and slot 100 becomes the new one.
			int newSize = moveIds.length + 100;
			short[] newIds = new short[newSize];
			byte[] newAnims = new byte[newSize];
			byte[] newLayers = new byte[newSize];
			int[] newDurations = new int[newSize];
			short[][] newTo = new short[newSize][2];
			short[][] newFrom = new short[newSize][2];
			int[] newProgress = new int[newSize];
			int[] newStarts = new int[newSize];
			byte[] newDelays = new byte[newSize];
			byte[][] newFrames = new byte[newSize][2];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (int idx = 0; idx < moveIds.length; idx++) {
				newIds[idx] = moveIds[idx];
				newAnims[idx] = moveAnims[idx];
				newLayers[idx] = moveLayers[idx];
				newDurations[idx] = moveDurations[idx];
				newTo[idx] = moveTo[idx];
				newFrom[idx] = moveFrom[idx];
				newProgress[idx] = moveProgress[idx];
				newStarts[idx] = moveStartTicks[idx];
				newDelays[idx] = moveDelays[idx];
				newFrames[idx] = moveFrames[idx];
			}
			moveIds = newIds;
			moveAnims = newAnims;
			moveLayers = newLayers;
			moveDurations = newDurations;
			moveTo = newTo;
			moveFrom = newFrom;
			moveProgress = newProgress;
			moveStartTicks = newStarts;
			moveDelays = newDelays;
			moveFrames = newFrames;
		}
		int slot = indexOf(-1, moveIds);
		if (slot >= 0) {
			moveIds[slot] = moveId;
			moveLayers[slot] = moveLayer;
			moveAnims[slot] = moveAnim;
			moveDurations[slot] = moveDuration;
			moveTo[slot][0] = moveToX;
			moveTo[slot][1] = moveToY;
			// moveFrom is zeroed here and filled with the offset when runMove first runs for this
			// slot.
			moveFrom[slot][0] = 0;
			moveFrom[slot][1] = 0;
			moveProgress[slot] = -1;
			moveStartTicks[slot] = -1;
			moveDelays[slot] = moveDelay;
			moveFrames[slot][0] = frameStart;
			moveFrames[slot][1] = frameEnd;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Same growth scheme as addMove, with 30 slots per step. dialogId is stored in dialogIds, and
	 * runDialog later reads it as the dialog length in ticks, so it also decides whether the slot
	 * looks free: an id of -1 would leave the slot open to the next call. dialogStarts starts at
	 * -1, so runDialog sets up the display on its first call.
	 */
	public static int addDialog(int dialogId, short dialogSpriteId, byte style,
			byte mode, int color, String text, short x, short y, short w,
			short h, byte tapMode, byte side) {
		if (dialogIds == null) {
			dialogIds = new int[30];
			dialogTexts = new String[30];
			dialogRects = new short[30][4];
			dialogStarts = new int[30];
			dialogColors = new int[30];
			dialogStyles = new byte[30];
			dialogModes = new byte[30];
			dialogSprites = new short[30];
			dialogTapModes = new byte[30];
			dialogSides = new byte[30];
			for (int idx = 0; idx < dialogIds.length; idx++) {
				dialogIds[idx] = -1;
			}
		} else if (scriptAPI.api.ScriptMath.indexOfInt(-1, dialogIds) < 0) {
			int newSize = dialogIds.length + 30;
			int[] newIds = new int[newSize];
			String[] newTexts = new String[newSize];
			short[][] newRects = new short[newSize][4];
			int[] newStarts = new int[newSize];
			int[] newColors = new int[newSize];
			byte[] newStyles = new byte[newSize];
			byte[] newModes = new byte[newSize];
			short[] newSprites = new short[newSize];
			byte[] newTapModes = new byte[newSize];
			byte[] newSides = new byte[newSize];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (int idx = 0; idx < dialogIds.length; idx++) {
				newIds[idx] = dialogIds[idx];
				newTexts[idx] = dialogTexts[idx];
				newRects[idx] = dialogRects[idx];
				newStarts[idx] = dialogStarts[idx];
				newColors[idx] = dialogColors[idx];
				newStyles[idx] = dialogStyles[idx];
				newModes[idx] = dialogModes[idx];
				newSprites[idx] = dialogSprites[idx];
				newTapModes[idx] = dialogTapModes[idx];
				newSides[idx] = dialogSides[idx];
			}
			dialogIds = newIds;
			dialogTexts = newTexts;
			dialogRects = newRects;
			dialogStarts = newStarts;
			dialogColors = newColors;
			dialogStyles = newStyles;
			dialogModes = newModes;
			dialogSprites = newSprites;
			dialogTapModes = newTapModes;
			dialogSides = newSides;
		}
		int slot = scriptAPI.api.ScriptMath.indexOfInt(-1, dialogIds);
		if (slot >= 0) {
			dialogIds[slot] = dialogId;
			dialogStyles[slot] = style;
			dialogModes[slot] = mode;
			dialogTexts[slot] = text;
			dialogColors[slot] = color;
			// x, y, w and h are percent of the screen; runDialog converts them to pixels.
			dialogRects[slot][0] = x;
			dialogRects[slot][1] = y;
			dialogRects[slot][2] = w;
			dialogRects[slot][3] = h;
			dialogStarts[slot] = -1;
			dialogSprites[slot] = dialogSpriteId;
			dialogTapModes[slot] = tapMode;
			dialogSides[slot] = side;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Ten slots per step. panDurations marks free slots with -1, and runPan sets it back to -1
	 * when a pan ends, so finished pans are reused; a duration of -1 passed in would leave the
	 * slot free.
	 */
	public static int addPan(int duration, short x, short y) {
		if (panDurations == null) {
			panDurations = new int[10];
			panPos = new short[10][2];
			panOffsets = new short[10][2];
			panStart = new int[10];
			panProgress = new int[10];
			for (int idx = 0; idx < panDurations.length; idx++) {
				panDurations[idx] = -1;
			}
		} else if (scriptAPI.api.ScriptMath.indexOfInt(-1, panDurations) < 0) {
			int newSize = panDurations.length + 10;
			int[] newDurations = new int[newSize];
			short[][] newPos = new short[newSize][2];
			short[][] newOffsets = new short[newSize][2];
			int[] newStart = new int[newSize];
			int[] newProgress = new int[newSize];
			for (int idx = 0; idx < newDurations.length; idx++) {
				newDurations[idx] = -1;
			}
			for (int idx = 0; idx < panDurations.length; idx++) {
				newDurations[idx] = panDurations[idx];
				newPos[idx] = panPos[idx];
				newOffsets[idx] = panOffsets[idx];
				newStart[idx] = panStart[idx];
				newProgress[idx] = panProgress[idx];
			}
			panDurations = newDurations;
			panPos = newPos;
			panOffsets = newOffsets;
			panStart = newStart;
			panProgress = newProgress;
		}
		int slot = scriptAPI.api.ScriptMath.indexOfInt(-1, panDurations);
		if (slot >= 0) {
			panDurations[slot] = duration;
			panPos[slot][0] = x;
			panPos[slot][1] = y;
			panOffsets[slot][0] = 0;
			panOffsets[slot][1] = 0;
			panStart[slot] = -1;
			panProgress[slot] = -1;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Same pool scheme as addMove, 100 slots per step, for carton slides. id names the carton, and
	 * the target is the map point the carton ends on.
	 */
	public static int addSlide(int duration, short id, short targetX,
			short targetY) {
		if (slideIds == null) {
			slideIds = new short[100];
			slideDurations = new int[100];
			slideTargets = new short[100][2];
			slideOffsets = new short[100][2];
			slideProgress = new int[100];
			slideStarts = new int[100];
			for (int idx = 0; idx < slideIds.length; idx++) {
				slideIds[idx] = -1;
			}
		} else if (indexOf(-1, slideIds) < 0) {
			int newSize = slideIds.length + 100;
			short[] newIds = new short[newSize];
			int[] newDurations = new int[newSize];
			short[][] newTargets = new short[newSize][2];
			short[][] newOffsets = new short[newSize][2];
			int[] newProgress = new int[newSize];
			int[] newStarts = new int[newSize];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (int idx = 0; idx < slideIds.length; idx++) {
				newIds[idx] = slideIds[idx];
				newDurations[idx] = slideDurations[idx];
				newTargets[idx] = slideTargets[idx];
				newOffsets[idx] = slideOffsets[idx];
				newProgress[idx] = slideProgress[idx];
				newStarts[idx] = slideStarts[idx];
			}
			slideIds = newIds;
			slideDurations = newDurations;
			slideTargets = newTargets;
			slideOffsets = newOffsets;
			slideProgress = newProgress;
			slideStarts = newStarts;
		}
		int slot = indexOf(-1, slideIds);
		if (slot >= 0) {
			slideIds[slot] = id;
			slideDurations[slot] = duration;
			slideTargets[slot][0] = targetX;
			slideTargets[slot][1] = targetY;
			slideOffsets[slot][0] = 0;
			slideOffsets[slot][1] = 0;
			slideProgress[slot] = -1;
			slideStarts[slot] = -1;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Fifty slots per step. data0 to data2 become the effect's fxPos values (screen/map selector,
	 * x, y), and flags becomes its draw parameter. The start stays -1 until runTimer shows the
	 * effect.
	 */
	public static int addTimer(int duration, short id, short type, short data0,
			short data1, short data2, byte flags) {
		if (timerIds == null) {
			timerIds = new short[50];
			timerTypes = new short[50];
			timerFlags = new byte[50];
			timerDurations = new int[50];
			timerData = new short[50][3];
			timerStarts = new int[50];
			for (int idx = 0; idx < timerIds.length; idx++) {
				timerIds[idx] = -1;
			}
		} else if (indexOf(-1, timerIds) < 0) {
			int newSize = timerIds.length + 50;
			short[] newIds = new short[newSize];
			short[] newTypes = new short[newSize];
			byte[] newFlags = new byte[newSize];
			short[][] newData = new short[newSize][3];
			int[] newDurations = new int[newSize];
			int[] newStarts = new int[newSize];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (int idx = 0; idx < timerIds.length; idx++) {
				newIds[idx] = timerIds[idx];
				newTypes[idx] = timerTypes[idx];
				newFlags[idx] = timerFlags[idx];
				newData[idx] = timerData[idx];
				newDurations[idx] = timerDurations[idx];
				newStarts[idx] = timerStarts[idx];
			}
			timerIds = newIds;
			timerTypes = newTypes;
			timerFlags = newFlags;
			timerData = newData;
			timerDurations = newDurations;
			timerStarts = newStarts;
		}
		int slot = indexOf(-1, timerIds);
		if (slot >= 0) {
			timerIds[slot] = id;
			timerTypes[slot] = type;
			timerFlags[slot] = flags;
			timerDurations[slot] = duration;
			timerData[slot][0] = data0;
			timerData[slot][1] = data1;
			timerData[slot][2] = data2;
			timerStarts[slot] = -1;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Linear search for the first element equal to value; returns -1 for a null array or no match.
	 * With -1 as value it finds free slots in every short-keyed pool.
	 */
	public static int indexOf(int value, short[] values) {
		int index = -1;
		if (values != null) {
			for (index = 0; index < values.length; index++) {
				if (values[index] == value) {
					return index;
				}
			}
			index = -1;
			return index;
		} else
			return index;
	}

	/**
	 * Unlike the other pools, the slot is chosen by id. An id already present gets its row
	 * overwritten; any other id grows the arrays by 10 and takes the first new row. For example,
	 * ids 5 then 7 get slots 0 and 10, and the rows between keep id 0, which runStop does not run.
	 * The first call uses slot 0 of a fresh array of 10, and id is cast to short when stored.
	 */
	public static int addStop(int id, short[] pos, byte anim, byte layer) {
		int index = 0;
		if (stopIds == null) {
			stopIds = new short[10];
			stopPos = new short[10][];
			stopAnims = new byte[10];
			stopLayers = new byte[10];
		} else {
			int slot = scriptAPI.api.ScriptMath.indexOfShort(id, stopIds);
			if (slot < 0) {
				int newSize = stopIds.length + 10;
				slot = stopIds.length;
				short[] newIds = new short[newSize];
				short[][] newPos = new short[newSize][];
				byte[] newAnims = new byte[newSize];
				byte[] newLayers = new byte[newSize];
				for (; index < stopIds.length; index++) {
					newIds[index] = stopIds[index];
					newPos[index] = stopPos[index];
					newAnims[index] = stopAnims[index];
					newLayers[index] = stopLayers[index];
				}
				stopIds = newIds;
				stopPos = newPos;
				stopAnims = newAnims;
				stopLayers = newLayers;
			}
			index = slot;
		}
		if (index >= 0) {
			stopIds[index] = (short) id;
			stopPos[index] = pos;
			stopAnims[index] = anim;
			stopLayers[index] = layer;
		} else {
			index = -1;
		}
		return index;
	}

	/**
	 * Opens a script fetched through ScriptManager by path and returns 0, or returns -100 after
	 * raising backRequested when the path is empty or not found. In every case the clock, flags
	 * and state are reset, so on success the next draw paints the loading screen and the following
	 * update loads the command blocks from "cartondis". Maps, images and buffers are freed first,
	 * so the script starts from an empty resource store.
	 */
	public static int enterScript(String scriptPath) {
		byte result = 0;
		state = -1;
		stateFlags = 0;
		tick = -1;
		lastTickMillis = -1L;
		currentScript = null;
		if ((scriptPath == null) || (scriptPath.equals(""))) {
			requestBack();
			state = -100;
			result = state;
		} else {
			int sceneId = ScriptManager.findDynamicScript(scriptPath);
			if (sceneId <= 0) {
				requestBack();
				state = -100;
				result = state;
			} else {
				scriptAPI.api.DataStore.openFromBytes(ScriptManager.loadDynamicScript(sceneId), "cartondis");
				clearBackRequest();
				initClickRect();
				BattleScreen.destroyBackBuffer();
				scriptAPI.api.ScriptResourceApi.removeMap(PageConsts.fiefMapName, false);
				scriptAPI.api.ScriptResourceApi.removeMap("newfiefmap", false);
				scriptAPI.api.ScriptResourceApi.removeMap(mapName, false);
				scriptAPI.api.ScriptResourceApi.clearAllImages();
				scriptAPI.api.ScriptResourceApi.clearAllBuffers();
				LoadScene.lastSceneId = -1;
			}
		}
		return result;
	}

	/**
	 * Finds the first null name; if there is none, grows by 5 and uses the first new slot, which
	 * is the old length. The first call allocates 5 and uses slot 0. Names are not checked for
	 * duplicates.
	 */
	public static int addSound(String name, byte flag) {
		int index = 0;
		int slot;
		if (soundNames != null) {
			slot = 0;
			while (true) {
				if (slot < soundNames.length) {
					if (soundNames[slot] != null) {
						slot++;
						continue;
					}
					break;
				} else {
					slot = -1;
					break;
				}
			}
			if (slot == -1) {
				int newSize = soundNames.length + 5;
				slot = soundNames.length;
				String[] newNames = new String[newSize];
				byte[] newFlags = new byte[newSize];
				for (; index < soundNames.length; index++) {
					newNames[index] = soundNames[index];
					newFlags[index] = soundFlags[index];
				}
				soundNames = newNames;
				soundFlags = newFlags;
			}
		} else {
			soundNames = new String[5];
			soundFlags = new byte[5];
			slot = 0;
		}
		if (slot >= 0) {
			soundNames[slot] = name;
			soundFlags[slot] = flag;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Same search as addSound but with growth of 2: with 5 slots full, the sixth fight goes to
	 * slot 5 of an array of 7.
	 */
	public static int addFight(String script, int delay) {
		int index = 0;
		int slot;
		if (fightScripts != null) {
			slot = 0;
			while (true) {
				if (slot < fightScripts.length) {
					if (fightScripts[slot] != null) {
						slot++;
						continue;
					}
					break;
				} else {
					slot = -1;
					break;
				}
			}
			if (slot < 0) {
				int newSize = fightScripts.length + 2;
				slot = fightScripts.length;
				String[] newScripts = new String[newSize];
				int[] newDelays = new int[newSize];
				for (; index < fightScripts.length; index++) {
					newScripts[index] = fightScripts[index];
					newDelays[index] = fightDelays[index];
				}
				fightScripts = newScripts;
				fightDelays = newDelays;
			}
		} else {
			fightScripts = new String[5];
			fightDelays = new int[5];
			slot = 0;
		}
		if (slot >= 0) {
			fightScripts[slot] = script;
			fightDelays[slot] = delay;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Ten fixed slots without growth. The eleventh choice returns -1, and parseCommand then leaves
	 * that action's argument at 0, pointing at the first choice.
	 */
	public static int addChoice(String title, byte[] ids, int[] values) {
		if (choiceTitles == null) {
			choiceTitles = new String[10];
			choiceIds = new byte[10][];
			choiceValues = new int[10][];
		}
		int idx;
		for (idx = 0; idx < choiceTitles.length; idx++) {
			if (choiceTitles[idx] == null) {
				choiceTitles[idx] = title;
				choiceIds[idx] = ids;
				choiceValues[idx] = values;
				return idx;
			}
		}
		idx = -1;
		return idx;
	}

	/**
	 * Fifty slots per step, free at -1; the mode is stored next to the id.
	 */
	public static int addClickRemove(short id, byte mode) {
		int index = 0;
		if (clickRemoveIds == null) {
			clickRemoveIds = new short[50];
			clickRemoveModes = new byte[50];
			for (; index < clickRemoveIds.length; index++) {
				clickRemoveIds[index] = -1;
			}
		} else if (indexOf(-1, clickRemoveIds) < 0) {
			int newSize = clickRemoveIds.length + 50;
			short[] newIds = new short[newSize];
			byte[] newModes = new byte[newSize];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (; index < clickRemoveIds.length; index++) {
				newIds[index] = clickRemoveIds[index];
				newModes[index] = clickRemoveModes[index];
			}
			clickRemoveIds = newIds;
			clickRemoveModes = newModes;
		}
		int slot = indexOf(-1, clickRemoveIds);
		if (slot >= 0) {
			clickRemoveIds[slot] = id;
			clickRemoveModes[slot] = mode;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Fifty slots per step, free at -1, with the animation and the remove choice kept next to the
	 * sprite id.
	 */
	public static int addFade(short id, byte anim, byte remove) {
		int index = 0;
		if (fadeIds == null) {
			fadeIds = new short[50];
			fadeAnims = new byte[50];
			fadeRemove = new byte[50];
			for (; index < fadeIds.length; index++) {
				fadeIds[index] = -1;
			}
		} else if (indexOf(-1, fadeIds) < 0) {
			int newSize = fadeIds.length + 50;
			short[] newIds = new short[newSize];
			byte[] newAnims = new byte[newSize];
			byte[] newRemove = new byte[newSize];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (; index < fadeIds.length; index++) {
				newIds[index] = fadeIds[index];
				newAnims[index] = fadeAnims[index];
				newRemove[index] = fadeRemove[index];
			}
			fadeIds = newIds;
			fadeAnims = newAnims;
			fadeRemove = newRemove;
		}
		int slot = indexOf(-1, fadeIds);
		if (slot >= 0) {
			fadeIds[slot] = id;
			fadeAnims[slot] = anim;
			fadeRemove[slot] = remove;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Ignores its arguments and always returns -1, so no slot is ever made.
	 */
	public static int addPlaceholder(short s1, byte b1, byte b2, short s2,
			short s3) {
		return -1;
	}

	/**
	 * Pool of waiting tweens with -100 as the free marker, so any key above -100 can be stored.
	 * The first call allocates 100 and uses slot 0; a full pool grows by 100 and uses the old
	 * length. from and to are kept by reference until runPendingTween passes them on.
	 */
	public static int queueTween(short delay, byte kind, int key,
			byte alphaFrom, byte alphaTo, short[] from, short[] to) {
		int slot;
		if (pendingKeys == null) {
			pendingKeys = new int[100];
			pendingFrom = new short[100][];
			pendingTo = new short[100][];
			pendingDelays = new short[100];
			pendingKinds = new byte[100];
			pendingAlphaFrom = new byte[100];
			pendingAlphaTo = new byte[100];
			for (int idx = 0; idx < pendingKeys.length; idx++) {
				pendingKeys[idx] = -100;
			}
			slot = 0;
		} else {
			slot = scriptAPI.api.ScriptMath.indexOfInt(-100, pendingKeys);
			if (slot < 0) {
				int newSize = pendingKeys.length + 100;
				slot = pendingKeys.length;
				int[] newKeys = new int[newSize];
				short[][] newFrom = new short[newSize][];
				short[][] newTo = new short[newSize][];
				short[] newDelays = new short[newSize];
				byte[] newKinds = new byte[newSize];
				byte[] newAlphaFrom = new byte[newSize];
				byte[] newAlphaTo = new byte[newSize];
				for (int idx = 0; idx < newKeys.length; idx++) {
					newKeys[idx] = -100;
				}
				for (int idx = 0; idx < pendingKeys.length; idx++) {
					newKeys[idx] = pendingKeys[idx];
					newFrom[idx] = pendingFrom[idx];
					newTo[idx] = pendingTo[idx];
					newDelays[idx] = pendingDelays[idx];
					newKinds[idx] = pendingKinds[idx];
					newAlphaFrom[idx] = pendingAlphaFrom[idx];
					newAlphaTo[idx] = pendingAlphaTo[idx];
				}
				pendingKeys = newKeys;
				pendingFrom = newFrom;
				pendingTo = newTo;
				pendingDelays = newDelays;
				pendingKinds = newKinds;
				pendingAlphaFrom = newAlphaFrom;
				pendingAlphaTo = newAlphaTo;
			}
		}
		if (slot >= 0) {
			pendingKeys[slot] = key;
			pendingFrom[slot] = from;
			pendingTo[slot] = to;
			pendingDelays[slot] = delay;
			pendingKinds[slot] = kind;
			pendingAlphaFrom[slot] = alphaFrom;
			pendingAlphaTo[slot] = alphaTo;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * A hundred slots per step, free at -1. id is the source carton, and target is the carton that
	 * receives the effect sprite.
	 */
	public static int addLink(short id, byte flag, short target) {
		int index = 0;
		if (linkIds == null) {
			linkIds = new short[100];
			linkFlags = new byte[100];
			linkTargets = new short[100];
			for (; index < linkIds.length; index++) {
				linkIds[index] = -1;
			}
		} else if (indexOf(-1, linkIds) < 0) {
			int newSize = linkIds.length + 100;
			short[] newIds = new short[newSize];
			byte[] newFlags = new byte[newSize];
			short[] newTargets = new short[newSize];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (; index < linkIds.length; index++) {
				newIds[index] = linkIds[index];
				newFlags[index] = linkFlags[index];
				newTargets[index] = linkTargets[index];
			}
			linkIds = newIds;
			linkFlags = newFlags;
			linkTargets = newTargets;
		}
		int slot = indexOf(-1, linkIds);
		if (slot >= 0) {
			linkIds[slot] = id;
			linkFlags[slot] = flag;
			linkTargets[slot] = target;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Makes an active tween that runs from startTick to endTick, with the same growth as
	 * queueTween. from must hold four values. tweenAlpha starts at alphaFrom and is recomputed
	 * together with the rectangle by updateTweens.
	 */
	public static int addTween(short startTick, short endTick, byte kind,
			int key, byte alphaFrom, byte alphaTo, short[] from, short[] to) {
		int slot;
		if (tweenKeys == null) {
			tweenKeys = new int[100];
			tweenCurrent = new short[100][];
			tweenFrom = new short[100][];
			tweenTo = new short[100][];
			tweenStart = new short[100];
			tweenEnd = new short[100];
			tweenKinds = new byte[100];
			tweenAlpha = new byte[100];
			tweenAlphaFrom = new byte[100];
			tweenAlphaTo = new byte[100];
			for (int idx = 0; idx < tweenKeys.length; idx++) {
				tweenKeys[idx] = -100;
			}
			slot = 0;
		} else {
			slot = scriptAPI.api.ScriptMath.indexOfInt(-100, tweenKeys);
			if (slot < 0) {
				int newSize = tweenKeys.length + 100;
				slot = tweenKeys.length;
				int[] newKeys = new int[newSize];
				short[][] newCurrent = new short[newSize][];
				short[][] newFrom = new short[newSize][];
				short[][] newTo = new short[newSize][];
				short[] newStart = new short[newSize];
				short[] newEnd = new short[newSize];
				byte[] newKinds = new byte[newSize];
				byte[] newAlpha = new byte[newSize];
				byte[] newAlphaTo = new byte[newSize];
				byte[] newAlphaFrom = new byte[newSize];
				for (int idx = 0; idx < newKeys.length; idx++) {
					newKeys[idx] = -100;
				}
				for (int idx = 0; idx < tweenKeys.length; idx++) {
					newKeys[idx] = tweenKeys[idx];
					newCurrent[idx] = tweenCurrent[idx];
					newFrom[idx] = tweenFrom[idx];
					newTo[idx] = tweenTo[idx];
					newStart[idx] = tweenStart[idx];
					newEnd[idx] = tweenEnd[idx];
					newKinds[idx] = tweenKinds[idx];
					newAlpha[idx] = tweenAlpha[idx];
					newAlphaFrom[idx] = tweenAlphaFrom[idx];
					newAlphaTo[idx] = tweenAlphaTo[idx];
				}
				tweenKeys = newKeys;
				tweenCurrent = newCurrent;
				tweenFrom = newFrom;
				tweenTo = newTo;
				tweenStart = newStart;
				tweenEnd = newEnd;
				tweenKinds = newKinds;
				tweenAlpha = newAlpha;
				tweenAlphaFrom = newAlphaFrom;
				tweenAlphaTo = newAlphaTo;
			}
		}
		if (slot >= 0) {
			tweenKeys[slot] = key;
			// current rectangle starts as a copy of the start rectangle
			tweenCurrent[slot] = new short[] {from[0], from[1], from[2], from[3]};
			tweenFrom[slot] = from;
			tweenTo[slot] = to;
			tweenStart[slot] = startTick;
			tweenEnd[slot] = endTick;
			tweenKinds[slot] = kind;
			tweenAlphaFrom[slot] = alphaFrom;
			tweenAlphaTo[slot] = alphaTo;
			tweenAlpha[slot] = alphaFrom;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Queues a sprite change for runPendingSprite. mapId is translated through ResIdMapping here,
	 * so addSprite later receives the translated id. Fifty slots per step, free at -1.
	 */
	public static int queueSprite(short id, short mapId, String text,
			byte anim, byte frameStart, byte frameEnd, byte delay, byte layer,
			short x, short y) {
		short mappingId = ResIdMapping.getMappingId(mapId);
		if (pendSpriteIds == null) {
			pendSpriteIds = new short[50];
			pendSpriteMapIds = new short[50];
			pendSpriteAnims = new byte[50];
			pendSpriteTexts = new String[50];
			pendSpriteLayers = new byte[50];
			pendSpriteDelays = new byte[50];
			pendSpritePos = new short[50][2];
			pendSpriteFrames = new byte[50][2];
			for (int idx = 0; idx < pendSpriteIds.length; idx++) {
				pendSpriteIds[idx] = -1;
			}
		} else if (indexOf(-1, pendSpriteIds) < 0) {
			int newSize = pendSpriteIds.length + 50;
			short[] newIds = new short[newSize];
			short[] newMapIds = new short[newSize];
			byte[] newAnims = new byte[newSize];
			String[] newTexts = new String[newSize];
			byte[] newLayers = new byte[newSize];
			byte[] newDelays = new byte[newSize];
			short[][] newPos = new short[newSize][2];
			byte[][] newFrames = new byte[newSize][2];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (int idx = 0; idx < pendSpriteIds.length; idx++) {
				newIds[idx] = pendSpriteIds[idx];
				newMapIds[idx] = pendSpriteMapIds[idx];
				newAnims[idx] = pendSpriteAnims[idx];
				newLayers[idx] = pendSpriteLayers[idx];
				newPos[idx] = pendSpritePos[idx];
				newDelays[idx] = pendSpriteDelays[idx];
				newTexts[idx] = pendSpriteTexts[idx];
				newFrames[idx] = pendSpriteFrames[idx];
			}
			pendSpriteIds = newIds;
			pendSpriteMapIds = newMapIds;
			pendSpriteAnims = newAnims;
			pendSpriteLayers = newLayers;
			pendSpritePos = newPos;
			pendSpriteDelays = newDelays;
			pendSpriteTexts = newTexts;
			pendSpriteFrames = newFrames;
		}
		int slot = indexOf(-1, pendSpriteIds);
		if (slot >= 0) {
			pendSpriteIds[slot] = id;
			pendSpriteMapIds[slot] = mappingId;
			pendSpriteAnims[slot] = anim;
			pendSpriteLayers[slot] = layer;
			pendSpritePos[slot][0] = x;
			pendSpritePos[slot][1] = y;
			pendSpriteDelays[slot] = delay;
			pendSpriteTexts[slot] = text;
			pendSpriteFrames[slot][0] = frameStart;
			pendSpriteFrames[slot][1] = frameEnd;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Creates the sprite object "sprite<slot>" at map-relative coordinates. spritePos[2] is the
	 * height above the sprite at which its label is drawn: 100 when ScriptManager.getStatusCode() is 1, otherwise 80.
	 */
	public static int addSprite(short id, short mapId, String text,
			byte anim, byte frameStart, byte frameEnd, byte delay, short x,
			short y, byte layer) {
		if (spriteIds == null) {
			spriteIds = new short[50];
			spritePos = new short[50][3];
			spriteTexts = new String[50];
			spriteNames = new String[50];
			spriteLayers = new byte[50];
			spriteDelays = new byte[50];
			spriteFrameTick = new byte[50];
			spriteFrames = new byte[50][2];
			spriteMoved = new byte[50];
			spriteColors = new int[50];
			for (int idx = 0; idx < spriteIds.length; idx++) {
				spriteIds[idx] = -1;
			}
		} else if (indexOf(-1, spriteIds) < 0) {
			int newSize = spriteIds.length + 50;
			short[] newIds = new short[newSize];
			short[][] newPos = new short[newSize][3];
			String[] newTexts = new String[newSize];
			String[] newNames = new String[newSize];
			byte[] newLayers = new byte[newSize];
			byte[] newMoved = new byte[newSize];
			byte[] newDelays = new byte[newSize];
			byte[][] newFrames = new byte[newSize][2];
			byte[] newFrameTick = new byte[newSize];
			int[] newColors = new int[newSize];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (int idx = 0; idx < spriteIds.length; idx++) {
				newIds[idx] = spriteIds[idx];
				newPos[idx] = spritePos[idx];
				newNames[idx] = spriteNames[idx];
				newTexts[idx] = spriteTexts[idx];
				newLayers[idx] = spriteLayers[idx];
				newMoved[idx] = spriteMoved[idx];
				newDelays[idx] = spriteDelays[idx];
				newFrames[idx] = spriteFrames[idx];
				newFrameTick[idx] = spriteFrameTick[idx];
				newColors[idx] = spriteColors[idx];
			}
			spriteIds = newIds;
			spritePos = newPos;
			spriteNames = newNames;
			spriteTexts = newTexts;
			spriteLayers = newLayers;
			spriteMoved = newMoved;
			spriteDelays = newDelays;
			spriteFrames = newFrames;
			spriteFrameTick = newFrameTick;
			spriteColors = newColors;
		}
		int slot = indexOf(-1, spriteIds);
		if (slot >= 0) {
			spriteIds[slot] = id;
			spritePos[slot][0] = x;
			spritePos[slot][1] = y;
			spriteLayers[slot] = layer;
			spriteMoved[slot] = 0;
			spriteTexts[slot] = text;
			spriteDelays[slot] = delay;
			spriteFrames[slot][0] = frameStart;
			spriteFrames[slot][1] = frameEnd;
			spriteFrameTick[slot] = 0;
			spriteColors[slot] = -1;
			String spriteName = "sprite" + slot;
			spriteNames[slot] = spriteName;
			if ((spriteTexts[slot] != null) && (!spriteTexts[slot].equals("null"))) {
			}
			// loadSprite gets screen coordinates, the map position minus the map offset: x 300
			// with an offset of 120 puts the sprite at 180.
			scriptAPI.api.ScriptResourceApi.loadSprite(spriteName, mapId, x
					- scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName), y
					- scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName));
			scriptAPI.api.ScriptResourceApi.setSpriteResource(spriteName, mapId);
			scriptAPI.api.ScriptResourceApi.setSpriteFrame(spriteName, anim, frameStart, false);
			if (ScriptManager.getStatusCode() == 1) {
				spritePos[slot][2] = 100;
			} else {
				spritePos[slot][2] = 80;
			}
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Ten slots, then growth by 5. The stored id is the ResIdMapping translation of the given id,
	 * and showMap loads that id.
	 */
	public static int addMapEntry(short id, short offsetX, short offsetY) {
		short mappingId = ResIdMapping.getMappingId(id);
		if (mapIds == null) {
			mapIds = new short[10];
			mapOffsets = new short[10][2];
			for (int idx = 0; idx < mapIds.length; idx++) {
				mapIds[idx] = -1;
			}
		} else if (indexOf(-1, mapIds) < 0) {
			int newSize = mapIds.length + 5;
			short[] newIds = new short[newSize];
			short[][] newOffsets = new short[newSize][2];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (int idx = 0; idx < mapIds.length; idx++) {
				newIds[idx] = mapIds[idx];
				newOffsets[idx] = mapOffsets[idx];
			}
			mapIds = newIds;
			mapOffsets = newOffsets;
		}
		int slot = indexOf(-1, mapIds);
		if (slot >= 0) {
			mapIds[slot] = mappingId;
			mapOffsets[slot][0] = offsetX;
			mapOffsets[slot][1] = offsetY;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Adds a carton sprite whose resource comes from buttonSprites by kind (the layer argument),
	 * loads it at screen coordinates and starts animation 3. Allocates 100 slots first, then grows
	 * by 50. state is the draw value later passed to alignSprite.
	 */
	public static int addCartonSprite(short id, short x, short y,
			byte layer, byte state) {
		if (cartonIds == null) {
			cartonIds = new short[100];
			cartonNames = new String[100];
			cartonFlags = new byte[100];
			cartonPos = new short[100][2];
			cartonStates = new byte[100];
			cartonLayers = new byte[100];
			for (int idx = 0; idx < cartonIds.length; idx++) {
				cartonIds[idx] = -1;
			}
		} else if (indexOf(-1, cartonIds) < 0) {
			int newSize = cartonIds.length + 50;
			short[] newIds = new short[newSize];
			byte[] newFlags = new byte[newSize];
			String[] newNames = new String[newSize];
			short[][] newPos = new short[newSize][2];
			byte[] newStates = new byte[newSize];
			byte[] newLayers = new byte[newSize];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (int idx = 0; idx < cartonIds.length; idx++) {
				newIds[idx] = cartonIds[idx];
				newFlags[idx] = cartonFlags[idx];
				newNames[idx] = cartonNames[idx];
				newPos[idx] = cartonPos[idx];
				newStates[idx] = cartonStates[idx];
				newLayers[idx] = cartonLayers[idx];
			}
			cartonIds = newIds;
			cartonFlags = newFlags;
			cartonNames = newNames;
			cartonPos = newPos;
			cartonStates = newStates;
			cartonLayers = newLayers;
		}
		int slot = indexOf(-1, cartonIds);
		if (slot >= 0) {
			cartonIds[slot] = id;
			cartonFlags[slot] = 0;
			cartonPos[slot][0] = x;
			cartonPos[slot][1] = y;
			cartonStates[slot] = state;
			cartonLayers[slot] = layer;
			String spriteName = "cartron" + slot;
			cartonNames[slot] = spriteName;
			int kindSprite = getButtonSprite(layer);
			scriptAPI.api.ScriptResourceApi.loadSprite(spriteName, kindSprite, x
					- scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName), y
					- scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName));
			scriptAPI.api.ScriptResourceApi.setSpriteResource(spriteName, kindSprite);
			scriptAPI.api.ScriptResourceApi.playSprite(spriteName, 3, -1);
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Fifty slots per step, free at -1. Type 1844 is not drawn as an image: it also calls
	 * StartScreen.updateLayout here, and drawEffects hands it to StartScreen.drawCenteredText.
	 */
	public static int addEffect(short id, short type, short x, short y,
			short z, byte params) {
		if (fxIds == null) {
			fxIds = new short[50];
			fxTypes = new short[50];
			fxPos = new short[50][3];
			fxParams = new byte[50];
			for (int idx = 0; idx < fxIds.length; idx++) {
				fxIds[idx] = -1;
			}
		} else if (indexOf(-1, fxIds) < 0) {
			int newSize = fxIds.length + 50;
			short[] newIds = new short[newSize];
			short[] newTypes = new short[newSize];
			short[][] newPos = new short[newSize][3];
			byte[] newParams = new byte[newSize];
			for (int idx = 0; idx < newIds.length; idx++) {
				newIds[idx] = -1;
			}
			for (int idx = 0; idx < fxIds.length; idx++) {
				newIds[idx] = fxIds[idx];
				newTypes[idx] = fxTypes[idx];
				newPos[idx] = fxPos[idx];
				newParams[idx] = fxParams[idx];
			}
			fxIds = newIds;
			fxTypes = newTypes;
			fxPos = newPos;
			fxParams = newParams;
		}
		int slot = indexOf(-1, fxIds);
		if (slot >= 0) {
			if (type == 1844) {
				StartScreen.updateLayout();
			}
			fxIds[slot] = id;
			fxTypes[slot] = type;
			fxPos[slot][0] = x;
			fxPos[slot][1] = y;
			fxPos[slot][2] = z;
			fxParams[slot] = params;
		} else {
			slot = -1;
		}
		return slot;
	}

	/**
	 * Loads the blocks of the script opened under "cartondis" and runs block 0; update calls it
	 * when state is 0.
	 */
	public static void startCommands() {
		loadCommandData("cartondis");
	}

	/**
	 * Opens cartonScripts[scriptIndex] (0 to 2) from the assets and resets the clock and state
	 * like enterScript, but without freeing images or buffers; the old "carton" map is removed
	 * first.
	 */
	public static void loadCartonScript(int scriptIndex) {
		scriptAPI.api.ScriptResourceApi.removeMap(mapName, false);
		state = -1;
		stateFlags = 0;
		tick = -1;
		lastTickMillis = -1L;
		currentScript = cartonScripts[scriptIndex];
		scriptAPI.api.DataStore.openAssetStream(currentScript, "cartondis");
		clearBackRequest();
		initClickRect();
	}

	/**
	 * Frees the first slot holding this id; only the pool entry is cleared.
	 */
	public static void removeCartonSprite(short id) {
		if (cartonIds == null)
			;
		else {
			for (int idx = 0; idx < cartonIds.length; idx++) {
				if (cartonIds[idx] == id) {
					cartonIds[idx] = -1;
					cartonNames[idx] = null;
					cartonFlags[idx] = -1;
					cartonPos[idx] = null;
					cartonStates[idx] = -1;
					return;
				}
			}
		}
	}

	/**
	 * Centres the view on a map point and clamps it to the map, whose size is taken as
	 * getMapColumns by getMapRows in the same units as the screen. Example: screen 240 x 320,
	 * target (100, 500), map 800 x 600: x = 100 - 120 = -20, clamped to 0; y = 500 - 160 = 340,
	 * and since 340 + 320 > 600, y = 280. The clamp to 0 runs last, so a map smaller than the
	 * screen is shown from its top-left corner.
	 */
	public static short[] clampCameraOffset(int targetX, int targetY) {
		int[] pos = new int[] {0, 0};
		int viewWidth = scriptAPI.api.ScriptUtil.getScreenWidth();
		int viewHeight = scriptAPI.api.ScriptUtil.getScreenHeight();
		pos[0] = (targetX - (viewWidth / 2));
		pos[1] = (targetY - (viewHeight / 2));
		if ((pos[0] + viewWidth) > scriptAPI.api.ScriptResourceApi.getMapColumns(mapName)) {
			pos[0] = (scriptAPI.api.ScriptResourceApi.getMapColumns(mapName) - viewWidth);
		}
		if (pos[0] < 0) {
			pos[0] = 0;
		}
		if ((pos[1] + viewHeight) > scriptAPI.api.ScriptResourceApi.getMapRows(mapName)) {
			pos[1] = (scriptAPI.api.ScriptResourceApi.getMapRows(mapName) - viewHeight);
		}
		if (pos[1] < 0) {
			pos[1] = 0;
		}
		return (new short[] {
				(short) pos[0], (short) pos[1]
		});
	}

	/**
	 * Called each frame and always returns -1. State 0 loads the command blocks. While running, a
	 * visible tip menu takes all input; otherwise the exit button is polled and at most one script
	 * step is done per 30 ms. A step advances the tick unless paused, reads skip input, runs due
	 * actions, then updates sprites and tweens and drives the fight. Actions see the new tick
	 * before sprites and tweens compute their positions for it.
	 */
	public static int update() {
		if (state == 0) {
			state = 1;
			startCommands();
		} else if ((state == -1) || (state == -100)) {
		} else {
			if (TipDialog.isVisible()) {
				int choiceIndex = TipDialog.processTip();
				if (choiceIndex >= 0) {
					String choiceName = TipDialog.getCommandName(choiceIndex);
					TipDialog.setTipVisible(false);
					// menuLabels[0] ends the block, [1] rewinds to menuChoice and skips this
					// frame's step, [2] and [3] only close the menu, and [4] goes back to the last
					// scene and frees the script.
					if (choiceName.equals(menuLabels[0])) {
						finishCommand();
					} else if (choiceName.equals(menuLabels[1])) {
						setTick(menuChoice);
						return -1;
					} else if (choiceName.equals(menuLabels[2])) {
						TipDialog.setTipVisible(false);
					} else if (choiceName.equals(menuLabels[3])) {
						TipDialog.setTipVisible(false);
					} else if (choiceName.equals(menuLabels[4])) {
						TipDialog.setTipVisible(false);
						valneRen.SceneManager.setScene(valneRen.SceneManager.getLastScene());
						resetCarton();
					}
				}
			} else {
				if (StartScreen.isActive() && (valneRen.SceneManager.getScene() != 14)) {
					if (pollInput() == 0) {
						return -1;
					}
				}
				// tickDelta is measured before the 30 ms check, so it holds the time since the
				// last step even on frames that skip the step; because lastTickMillis starts at
				// -1, the first check passes at once.
				tickDelta = (valneRen.SceneManager.getTimeMillis() - lastTickMillis);
				// one script tick every 30 ms
				if ((valneRen.SceneManager.getTimeMillis() - lastTickMillis) < 30L)
					return -1;
				lastTickMillis = valneRen.SceneManager.getTimeMillis();
				// While paused, tick stays the same but the handlers still run for that tick, and
				// a stop sprite is checked for the input that ends the pause.
				if (stateFlags == 0) {
					tick++;
				} else if (stopSprite != null) {
					updateStop();
				}
				if (currentMapId > 0) {
					scriptAPI.api.ScriptResourceApi.showMap(mapName);
					scriptAPI.api.ScriptResourceApi.hideMap(mapName);
				}
				handleSkipInput();
				runActions();
				updatePauseSprite();
				updateSprites();
				updateReserved();
				updateTweens();
				updateFight();
			}
			scriptAPI.api.ScriptSystem.resetCounters();
		}
		return -1;
	}

	/**
	 * Draws each active tween whose kind equals layer; draw() calls it with 0 below effects and
	 * sprites and with 1 above the dialog. Percent becomes pixels: on a 240 px wide screen, an x
	 * of 25 becomes 60.
	 */
	public static void drawTweens(int layer) {
		if (tweenKeys != null) {
			if (tweenKinds == null) {
				return;
			} else {
				for (int idx = 0; idx < tweenKeys.length; idx++) {
					if ((tweenKeys[idx] >= 0) && (layer == tweenKinds[idx])) {
						scriptAPI.api.ScriptGraphics.setColor(tweenKeys[idx]);
						int x = ((scriptAPI.api.ScriptUtil.getScreenWidth()) * tweenCurrent[idx][0]) / 100;
						int y = ((scriptAPI.api.ScriptUtil.getScreenHeight()) * tweenCurrent[idx][1]) / 100;
						int w = ((scriptAPI.api.ScriptUtil.getScreenWidth()) * tweenCurrent[idx][2]) / 100;
						int h = ((scriptAPI.api.ScriptUtil.getScreenHeight()) * tweenCurrent[idx][3]) / 100;
						BattleScreen.fillRect(tweenKeys[idx], tweenAlpha[idx], x, y,
								w, h);
					}
				}
			}
		}
	}

	/**
	 * Block format: an int count, then for each block an int length followed by that many bytes.
	 * The input is closed before block 0 is parsed from its own copy, which runCommand reopens
	 * under "command".
	 */
	public static void loadCommandData(String scriptName) {
		int count = scriptAPI.api.DataStore.readInt(scriptName);
		scriptData = new byte[count][];
		for (int idx = 0; idx < count; idx++) {
			int length = scriptAPI.api.DataStore.readInt(scriptName);
			scriptData[idx] = new byte[length];
			scriptAPI.api.DataStore.readBytes(scriptName, scriptData[idx]);
		}
		scriptAPI.api.DataStore.closeInput(scriptName);
		if ((scriptData != null) && (scriptData[0] != null)) {
			runCommand(0);
		}
	}

	/**
	 * Frees the first effect with this id; the id becomes -1, so drawEffects skips it.
	 */
	public static void removeEffect(short id) {
		if (fxIds != null) {
			for (int idx = 0; idx < fxIds.length; idx++) {
				if (fxIds[idx] != id)
					;
				else {
					fxIds[idx] = -1;
					fxTypes[idx] = -1;
					fxParams[idx] = 0;
					return;
				}
			}
		}
	}

	/**
	 * Removes the first sprite with this id from the resource store, with fade == 1 passed as the
	 * boolean, then frees the slot. spritePos, spriteTexts and spriteFrames keep their old rows
	 * until the slot is reused.
	 */
	public static void removeSprite(short id, byte fade) {
		if (spriteIds == null)
			;
		else {
			for (int idx = 0; idx < spriteIds.length; idx++) {
				if (spriteIds[idx] != id)
					;
				else {
					spriteIds[idx] = -1;
					scriptAPI.api.ScriptResourceApi.removeSprite(spriteNames[idx], fade == 1);
					spriteNames[idx] = null;
					spriteLayers[idx] = -1;
					spriteMoved[idx] = 0;
					spriteFrameTick[idx] = 1;
					spriteDelays[idx] = 0;
					spriteColors[idx] = -1;
					return;
				}
			}
		}
	}

	/**
	 * While state is -1 or 1, each call paints a black screen with the centred loading text and
	 * moves state on to 0 or 2, so the text shows both before and after update loads the commands.
	 * After that, layers are drawn back to front: map, fight, kind 0 tweens, effects, sprites,
	 * dialog, kind 1 tweens, stop sprite, tip menu, exit button.
	 */
	public static void draw() {
		if ((state == -1) || (state == 1)) {
			state++;
			scriptAPI.api.ScriptGraphics.setColor(0);
			scriptAPI.api.ScriptGraphics.fillRect(0, 0, scriptAPI.api.ScriptUtil.getScreenWidth(), scriptAPI.api.ScriptUtil.getScreenHeight());
			TipDialog.drawTextOutlined(valneRen.data.TextLoader.getText(144, "di_\u8f7d\u5165\u52a8\u753b", (String[][]) null),
					((scriptAPI.api.ScriptUtil.getScreenWidth()) - scriptAPI.api.ScriptGraphics.getTextWidth(valneRen.data.TextLoader.getText(144, "di_\u8f7d\u5165\u52a8\u753b", (String[][]) null))) / 2,
					((scriptAPI.api.ScriptUtil.getScreenHeight()) - scriptAPI.api.ScriptGraphics.getLineHeight()) / 2,
					BattleScreen.paletteColors[0], 0, 0);
		} else if ((state == -100)) {
		} else {
			if (currentMapId > 0) {
				scriptAPI.api.ScriptResourceApi.renderMap(mapName);
				scriptAPI.api.ScriptResourceApi.drawMap(mapName,
						scriptAPI.api.ScriptUtil.getScreenWidth(),
						scriptAPI.api.ScriptUtil.getScreenHeight());
			}
			drawFight();
			drawTweens(0);
			drawEffects();
			drawSprites();
			drawDialog();
			drawTweens(1);
			drawStop();
			if (!ScriptManager.isJ2meBuild()) {
			}
			if (TipDialog.isVisible()) {
				TipDialog.paint();
			}
			if ((stateFlags != 0) && (stopSprite != null)) {
				scriptAPI.api.ScriptResourceApi.alignSprite(stopSprite, 0);
			}
			if (StartScreen.isActive()) {
				if (valneRen.SceneManager.getScene() != 14) {
					showClickRect();
				}
			}
		}
	}

	/**
	 * Reads one command block: an int count, then for each action a type byte, a start tick read
	 * as short, and the fields of that type. Java evaluates call arguments left to right, so the
	 * order of the reads in each add call is the record layout, and reordering parameters changes
	 * the format. Types 2, 3, 4, 7, 16 and any unknown type read no further bytes. Each add
	 * method's slot is stored in actionArgs; a -1 result leaves it at 0.
	 */
	public static void parseCommand(String scriptName) {
		int count = scriptAPI.api.DataStore.readInt(scriptName);
		actionTypes = new byte[count];
		actionTimes = new int[count];
		actionArgs = new short[count];
		actionPending = new boolean[count];
		for (int idx = 0; idx < count; idx++) {
			actionTypes[idx] = scriptAPI.api.DataStore.readByte(scriptName);
			actionTimes[idx] = scriptAPI.api.DataStore.readShort(scriptName);
			actionPending[idx] = true;
			int result = -1;
			byte type = actionTypes[idx];
			if (type == 1) {
				// Type 1 record: map id, then offset x and y.
				result = addMapEntry(
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName));
			} else if ((type == 2) || (type == 3) || (type == 4)) {
			} else if (type == 5) {
				// Type 5 record: an int duration, then target x and y.
				result = addPan(scriptAPI.api.DataStore.readInt(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName));
			} else if (type == 6) {
				// Type 6 record: duration, portrait, style, mode, colour, text, rectangle x, y, w,
				// h, tap mode, side.
				result = addDialog(
						scriptAPI.api.DataStore.readInt(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readInt(scriptName),
						scriptAPI.api.DataStore.readUTF(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName));
			} else if (type == 7) {
			} else if (type == 8) {
				// endMode is a single field, so the last type 8 record in a block decides it.
				endMode = scriptAPI.api.DataStore.readByte(scriptName);
				result = 0;
			} else if (type == 9) {
				// Type 9 record: id, map id, label, animation, first frame, last frame, delay,
				// layer, x, y.
				result = queueSprite(scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readUTF(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName));
			} else if (type == 11) {
				result = addFade(
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName));
			} else if (type == 10) {
				// Type 10 record: duration, id, animation, first frame, last frame, delay, layer,
				// x, y.
				result = addMove(scriptAPI.api.DataStore.readInt(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName));
			} else if (type == 12) {
				result = addTimer(scriptAPI.api.DataStore.readInt(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readShort(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName));
			} else if (type == 13) {
				// Type 13 record: delay, kind, key, alpha from and to, then two rectangles of four
				// shorts each.
				short delay = scriptAPI.api.DataStore.readShort(scriptName);
				byte kind = scriptAPI.api.DataStore.readByte(scriptName);
				int key = scriptAPI.api.DataStore.readInt(scriptName);
				byte alphaFrom = scriptAPI.api.DataStore.readByte(scriptName);
				byte alphaTo = scriptAPI.api.DataStore.readByte(scriptName);
				short[] from = new short[4];
				short[] to = new short[4];
				from[0] = scriptAPI.api.DataStore.readShort(scriptName);
				from[1] = scriptAPI.api.DataStore.readShort(scriptName);
				from[2] = scriptAPI.api.DataStore.readShort(scriptName);
				from[3] = scriptAPI.api.DataStore.readShort(scriptName);
				to[0] = scriptAPI.api.DataStore.readShort(scriptName);
				to[1] = scriptAPI.api.DataStore.readShort(scriptName);
				to[2] = scriptAPI.api.DataStore.readShort(scriptName);
				to[3] = scriptAPI.api.DataStore.readShort(scriptName);
				result = queueTween(delay, kind, key, alphaFrom, alphaTo, from, to);
			} else if (type == 14) {
				// Type 14 record: title, option count, then that many pairs of option id and
				// value.
				String choiceTitle = scriptAPI.api.DataStore.readUTF(scriptName);
				int count2 = scriptAPI.api.DataStore.readInt(scriptName);
				byte[] choiceIdArr = new byte[count2];
				int[] choiceValueArr = new int[count2];
				for (int idx2 = 0; idx2 < choiceIdArr.length; idx2++) {
					choiceIdArr[idx2] = scriptAPI.api.DataStore.readByte(scriptName);
					choiceValueArr[idx2] = scriptAPI.api.DataStore.readInt(scriptName);
				}
				result = addChoice(choiceTitle, choiceIdArr,
						choiceValueArr);
			} else if (type == 15) {
				result = addSound(scriptAPI.api.DataStore.readUTF(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName));
			} else if (type == 16) {
				result = 0;
			} else if (type == 17) {
				// Type 17 record: an int id, x and y, animation, input kind.
				result = addStop(
						scriptAPI.api.DataStore.readInt(scriptName),
						(new short[] {
								scriptAPI.api.DataStore.readShort(scriptName),
								scriptAPI.api.DataStore.readShort(scriptName)
						}), scriptAPI.api.DataStore.readByte(scriptName),
						scriptAPI.api.DataStore.readByte(scriptName));
			} else if (type == 18) {
				result = addFight(scriptAPI.api.DataStore.readUTF(scriptName),
						scriptAPI.api.DataStore.readInt(scriptName));
			}
			if (result >= 0) {
				actionArgs[idx] = (short) result;
			}
		}
	}

	/**
	 * Always returns true, so a map action finishes in one step. A new map id removes the current
	 * map; a positive id is then loaded under "carton" (even after a fight had renamed mapName),
	 * and the view is centred on the stored offset through clampCameraOffset. An out-of-range
	 * index or a free entry does nothing.
	 */
	public static boolean showMap(int idx) {
		if (mapIds == null)
			;
		else if ((idx >= 0) && (idx < mapIds.length) && (mapIds[idx] >= 0)) {
			if (currentMapId != mapIds[idx]) {
				scriptAPI.api.ScriptResourceApi.removeMap(mapName, false);
				currentMapId = mapIds[idx];
			}
			if (currentMapId > 0) {
				mapName = "carton";
				scriptAPI.api.ScriptResourceApi.removeMap(mapName, false);
				scriptAPI.api.ScriptResourceApi.loadMap(mapName, currentMapId, 0, 0);
				short[] offset = clampCameraOffset(
						mapOffsets[idx][0], mapOffsets[idx][1]);
				scriptAPI.api.ScriptResourceApi.setMapOffsetX(mapName, offset[0]);
				scriptAPI.api.ScriptResourceApi.setMapOffsetY(mapName, offset[1]);
			}
		}
		return true;
	}

	/**
	 * Moves each carton sprite to screen coordinates (map position minus map offset) through
	 * setSpriteLayer and setSpriteGroup. A carton's effect sprite is removed once getLoadState
	 * reports 1 or 2 for it, and FLAG_8 is cleared so drawCartonSprites stops drawing it.
	 */
	public static void updateCartonSprites() {
		if (cartonIds == null)
			;
		else {
			for (int idx = 0; idx < cartonIds.length; idx++) {
				if (cartonIds[idx] < 0)
					;
				else {
					String spriteName = cartonNames[idx];
					scriptAPI.api.ScriptResourceApi.setSpriteLayer(spriteName, (cartonPos[idx][0])
							- scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName));
					scriptAPI.api.ScriptResourceApi.setSpriteGroup(spriteName, (cartonPos[idx][1])
							- scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName));
					scriptAPI.api.ScriptResourceApi.resetSprite(spriteName);
					if ((cartonFlags[idx] & FLAG_8) == FLAG_8) {
						String effectName = (new StringBuilder(String
								.valueOf(spriteName))).append("effect")
								.toString();
						scriptAPI.api.ScriptResourceApi.resetSprite(effectName);
						if ((scriptAPI.api.ScriptResourceApi.getLoadState(effectName) == 1)
								|| (scriptAPI.api.ScriptResourceApi.getLoadState(effectName) == 2)) {
							cartonFlags[idx] = (byte) (cartonFlags[idx] & (~FLAG_8));
							scriptAPI.api.ScriptResourceApi.removeSprite(effectName, false);
						}
					}
				}
			}
		}
	}

	/**
	 * Always returns false, so an action routed here would stay pending.
	 */
	public static boolean runEmptyAction(int idx) {
		return false;
	}

	/**
	 * Draws each carton with its state value, then its effect sprite while FLAG_8 is set and
	 * getLoadState gives 0 for it.
	 */
	public static void drawCartonSprites() {
		if (cartonIds == null)
			;
		else {
			for (int idx = 0; idx < cartonIds.length; idx++) {
				if (cartonIds[idx] < 0)
					;
				else {
					String spriteName = cartonNames[idx];
					scriptAPI.api.ScriptResourceApi.alignSprite(spriteName, cartonStates[idx]);
					if ((cartonFlags[idx] & FLAG_8) == FLAG_8) {
						String effectName = (new StringBuilder(String
								.valueOf(spriteName))).append("effect")
								.toString();
						if (scriptAPI.api.ScriptResourceApi.getLoadState(effectName) == 0) {
							scriptAPI.api.ScriptResourceApi.alignSprite(effectName, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Moves a carton linearly to its target; returns true when done or when the slot or carton is
	 * missing. On the first call it stores the offset (target minus position) and start tick,
	 * plays animation 4 when the duration is above 5000 or 2 otherwise, and sets cartonStates to 2
	 * when the offset x is negative. Each call sets position = start + offset * elapsed /
	 * duration: a carton at x 100 with target 160 and duration 30 has offset 60 and reaches x 120
	 * after 10 ticks.
	 */
	public static boolean runSlide(int idx) {
		boolean done;
		if ((slideIds == null) || (idx < 0) || (idx >= slideIds.length)
				|| (slideIds[idx] < 0)) {
			done = true;
		} else {
			int carton = indexOf(slideIds[idx], cartonIds);
			if (carton < 0) {
				done = true;
			} else {
				short startX = slideTargets[idx][0];
				short startY = slideTargets[idx][1];
				if ((slideOffsets[idx][0] == 0)
						&& (slideOffsets[idx][0] == 0)
						&& (slideProgress[idx] == -1)
						&& (slideStarts[idx] == -1)) {
					slideOffsets[idx][0] = (short) ((slideTargets[idx][0]) - (cartonPos[carton][0]));
					slideOffsets[idx][1] = (short) ((slideTargets[idx][1]) - (cartonPos[carton][1]));
					slideProgress[idx] = 0;
					slideStarts[idx] = tick;
					int steps = (slideDurations[idx] > 5000) ? 4 : 2;
					if (slideOffsets[idx][0] < 0) {
						cartonStates[carton] = 2;
					}
					scriptAPI.api.ScriptResourceApi.playSprite(cartonNames[carton],
							steps, -1);
				}
				// With a duration of 0 this block is skipped and progress stays 0, which equals
				// the duration, so the slide ends on its first call without moving.
				if (slideDurations[idx] > 0) {
					slideProgress[idx] = tick - slideStarts[idx];
					if (slideProgress[idx] > slideDurations[idx]) {
						slideProgress[idx] = slideDurations[idx];
					}
					int dx = ((slideOffsets[idx][0]) * slideProgress[idx])
							/ slideDurations[idx];
					int dy = ((slideOffsets[idx][1]) * slideProgress[idx])
							/ slideDurations[idx];
					cartonPos[carton][0] = (short) (dx + (slideTargets[idx][0] - slideOffsets[idx][0]));
					cartonPos[carton][1] = (short) (dy + (slideTargets[idx][1] - slideOffsets[idx][1]));
				}
				scriptAPI.api.ScriptResourceApi.setSpritePosition(
						cartonNames[carton],
						(cartonPos[carton][0])
								- scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName),
						(cartonPos[carton][1])
								- scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName));
				if (slideProgress[idx] == slideDurations[idx]) {
					scriptAPI.api.ScriptResourceApi.playSprite(cartonNames[carton],
							3, -1);
					scriptAPI.api.ScriptResourceApi.setSpriteFrame(cartonNames[carton],
							3, scriptAPI.api.ScriptMath.absolute(5), false);
					slideProgress[idx] = -1;
					slideStarts[idx] = -1;
					slideOffsets[idx][0] = 0;
					slideOffsets[idx][1] = 1;
					done = true;
				} else {
					done = false;
				}
			}
		}
		return done;
	}

	/**
	 * Updates the pause sprite only while a continue button exists.
	 */
	public static void updatePauseSprite() {
		if (buttonRect == null)
			;
		else {
			scriptAPI.api.ScriptResourceApi.resetSprite(pauseSpriteName);
		}
	}

	/**
	 * Pans the view centre from where it is to panPos over the duration; returns true when done,
	 * when the slot is invalid, or when currentMapId is below 0. On the first call the offset is
	 * panPos minus the current view centre in map coordinates, so at progress 0 the view does not
	 * jump. Example: 240 px wide screen, map offset x 0, panPos x 300: offset = 300 - 120 = 180,
	 * and halfway the centre is 120 + 90 = 210. Every step is clamped by clampCameraOffset.
	 */
	public static boolean runPan(int idx) {
		boolean done;
		if ((panDurations == null) || (idx < 0) || (idx >= panDurations.length)
				|| (panDurations[idx] < 0)) {
			done = true;
		} else {
			// A currentMapId of 0, as set during a fight, still pans.
			if (currentMapId < 0) {
				done = true;
			} else {
				int viewWidth = scriptAPI.api.ScriptUtil.getScreenWidth();
				int viewHeight = scriptAPI.api.ScriptUtil.getScreenHeight();
				int panX = panPos[idx][0];
				int panY = panPos[idx][1];
				if ((panOffsets[idx][0] == 0)
						&& (panOffsets[idx][0] == 0)
						&& (panProgress[idx] == -1)
						&& (panStart[idx] == -1)) {
					short[] offsets = panOffsets[idx];
					short baseX = panPos[idx][0];
					int mapX = scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName);
					offsets[0] = (short) (baseX - ((viewWidth / 2) + mapX));
					short[] offsetsY = panOffsets[idx];
					short baseY = panPos[idx][1];
					int mapY = scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName);
					offsetsY[1] = (short) (baseY - ((viewHeight / 2) + mapY));
					panProgress[idx] = 0;
					panStart[idx] = tick;
				}
				if ((panDurations[idx] > 0)) {
					panProgress[idx] = tick - panStart[idx];
					if (panProgress[idx] > panDurations[idx]) {
						panProgress[idx] = panDurations[idx];
					}
					int dx = ((panOffsets[idx][0]) * panProgress[idx])
							/ panDurations[idx];
					int dy = ((panOffsets[idx][1]) * panProgress[idx])
							/ panDurations[idx];
					panX = ((panPos[idx][0]) - panOffsets[idx][0]) + dx;
					panY = ((panPos[idx][1]) - panOffsets[idx][1]) + dy;
				}
				short[] offset = clampCameraOffset(panX, panY);
				scriptAPI.api.ScriptResourceApi.setMapOffsetX(mapName, offset[0]);
				scriptAPI.api.ScriptResourceApi.setMapOffsetY(mapName, offset[1]);
				// During a fight, the battle view position is mirrored into BattleField so both agree.
				if (mapName.equals("battleMap")) {
					BattleField.cameraX = offset[0];
					BattleField.cameraY = offset[1];
				}
				// A finished pan sets its duration to -1, which frees the slot for addPan.
				if (panProgress[idx] == panDurations[idx]) {
					panDurations[idx] = -1;
					panProgress[idx] = -1;
					panStart[idx] = -1;
					panOffsets[idx][0] = 0;
					panOffsets[idx][1] = 0;
					done = true;
				} else {
					done = false;
				}
			}
		}
		return done;
	}

	/**
	 * Draws the current dialog: panel, text, an optional portrait with the speaker's name below
	 * it, and the continue button when buttonRect is set. Nothing is drawn until runDialog has set
	 * dialogRect and dialogLines.
	 */
	public static void drawDialog() {
		valneRen.SceneManager.getTimeMillis();
		if ((dialogRect == null) || (dialogLines == null))
			;
		else {
			// Style 100 draws panel 4 with panel 5 inset by 5 px on each side; any other style is
			// used as the panel index itself.
			if (dialogStyle == 100) {
				TipDialog.drawPanel(4, dialogRect[0], dialogRect[1],
						dialogRect[2], dialogRect[3]);
				TipDialog.drawPanel(5, dialogRect[0] + 5, dialogRect[1] + 5,
						dialogRect[2] - 10, dialogRect[3] - 10);
			} else {
				TipDialog.drawPanel(dialogStyle, dialogRect[0], dialogRect[1],
						dialogRect[2], dialogRect[3]);
			}
			// Mode 2 text is handed to TipDialog as a whole and drawn inside a clip of the rectangle less
			// a 10 px margin.
			if (dialogMode == MODE_2) {
				int textX = dialogRect[0] + 10;
				int textWidth = dialogRect[2] - 20;
				TipDialog.drawWrappedText(textX, textPos[1], textX, dialogRect[1] + 10,
						textWidth, dialogRect[3] - 20);
			} else {
				int textX = dialogRect[0] + 10;
				int textWidth = dialogRect[2] - 20;
				int lineIndex = 0;
				int lineOffset = 0;
				while (lineIndex < dialogLines.length) {
					String line = dialogLines[lineIndex];
					// A line wider than the text area is drawn from the left edge and gets two
					// line heights, so two rows of space are left before the next line.
					int lineHeight = (scriptAPI.api.ScriptGraphics.getLineHeight()) * 2;
					int lineX;
					if (scriptAPI.api.ScriptGraphics.getTextWidth(line) <= textWidth) {
						// lines are centred only when no portrait is shown
						if (dialogSprite < 0) {
							lineX = (short) (((textWidth - scriptAPI.api.ScriptGraphics.getTextWidth(line)) / 2) + textX);
						} else {
							lineX = textX;
						}
						lineHeight = scriptAPI.api.ScriptGraphics.getLineHeight();
					} else {
						lineX = textX;
					}
					TipDialog.drawShadowText(line, lineX, textPos[1] + lineOffset,
							textX, dialogRect[1] + 10, textWidth,
							dialogRect[3] - 20, dialogColor, 0);
					lineIndex++;
					lineOffset += lineHeight;
				}
			}
			// A dialogSprite of 0 or below means no portrait. Side 0 puts the portrait 5 px left
			// of the box, side 1 puts it 5 px right of it, and any other side puts it at the
			// screen's top-left.
			if ((dialogSprite <= 0) || (dialogSprite < 0)) {
			} else {
				int spriteWidth = scriptAPI.api.ScriptResourceApi.getImageWidth(dialogSprite,
						0);
				int spriteHeight = scriptAPI.api.ScriptResourceApi.getImageHeight(dialogSprite,
						0);
				int spriteX;
				short spriteY;
				if (dialogSide == 0) {
					spriteX = (dialogRect[0] - 5) - spriteWidth;
					spriteY = dialogRect[1];
				} else if (dialogSide == 1) {
					spriteX = dialogRect[0] + dialogRect[2] + 5;
					spriteY = dialogRect[1];
				} else {
					spriteY = 0;
					spriteX = 0;
				}
				// A speaker of "#" stands for the player: ScriptManager.serverIndex and ScriptManager.playerName replace the portrait and
				// the name.
				if (dialogSpeaker != null) {
					if (dialogSpeaker.equals("#")) {
						// The substitution overwrites the shared fields, so it takes effect on the
						// first frame and the later frames draw the replaced values.
						dialogSprite = ScriptManager.serverIndex;
						dialogSpeaker = ScriptManager.playerName;
					}
					TipDialog.drawTextOutlined(dialogSpeaker, spriteX, spriteHeight
							+ spriteY + 3, BattleScreen.paletteColors[0], 0, 0);
				}
				scriptAPI.api.ScriptResourceApi.drawImage(dialogSprite, spriteX, spriteY,
						0);
			}
			// With a continue button pending, its frame is drawn and the pause sprite is aligned
			// over it.
			if (buttonRect == null)
				;
			else {
				TipDialog.drawCenteredText(buttonRect[0], buttonRect[1], 8,
						buttonRect[2], "", true);
				scriptAPI.api.ScriptResourceApi.alignSprite(pauseSpriteName, 0);
			}
		}
	}

	/**
	 * Plays animation 0 on the source carton (FLAG_4 marks it started) and finishes when
	 * getLoadState reports 1, resetting the carton to animation 3 at frame 5. Once it finishes, or
	 * while it sits at frame 0 with two or more frames, the target carton receives an effect
	 * sprite, loaded once under FLAG_8 and kept 30 px above the target. The resource is 663 when
	 * ScriptManager.getStatusCode() is 0, else 5140. A missing source carton keeps the action
	 * waiting.
	 */
	public static boolean runLink(int idx) {
		boolean done;
		int step = 0;
		if ((linkIds == null) || (idx < 0) || (idx >= linkIds.length)
				|| (linkIds[idx] < 0)) {
			done = true;
		} else {
			int carton = indexOf(linkIds[idx], cartonIds);
			int target = indexOf(linkTargets[idx], cartonIds);
			done = false;
			if (carton >= 0) {
				String spriteName = cartonNames[carton];
				short x = cartonPos[carton][0];
				short y = cartonPos[carton][1];
				if ((cartonFlags[carton] & FLAG_4) != FLAG_4) {
					cartonFlags[carton] = (byte) (cartonFlags[carton] | FLAG_4);
					scriptAPI.api.ScriptResourceApi.playSprite(spriteName, 0,
							0);
				}
				if ((scriptAPI.api.ScriptResourceApi.getLoadState(spriteName) == 1)
						&& ((cartonFlags[carton] & FLAG_4) == FLAG_4)) {
					scriptAPI.api.ScriptResourceApi.playSprite(spriteName, 3,
							-1);
					scriptAPI.api.ScriptResourceApi.setSpriteFrame(spriteName, 3,
							scriptAPI.api.ScriptMath.absolute(5), true);
					cartonFlags[carton] = (byte) (cartonFlags[carton] & (~FLAG_4));
					done = true;
					step = 1;
				} else if ((scriptAPI.api.ScriptResourceApi.getSpriteFrame(spriteName) == 0)
						&& (scriptAPI.api.ScriptResourceApi.getSpriteCount(spriteName) >= 2)) {
					done = false;
					step = 1;
				}
			}
			if (step != 0) {
				if (target >= 0) {
					String spriteName = cartonNames[target];
					short x = cartonPos[target][0];
					short y = cartonPos[target][1];
					String effectName = (new StringBuilder(String
							.valueOf(spriteName))).append("effect").toString();
					if ((cartonFlags[target] & FLAG_8) != FLAG_8) {
						scriptAPI.api.ScriptResourceApi.loadSprite(effectName,
								(ScriptManager.getStatusCode() == 0) ? 663 : 5140, x, y);
						cartonFlags[target] = (byte) (cartonFlags[target] | FLAG_8);
						scriptAPI.api.ScriptResourceApi.playSprite(effectName, 0,
								0);
						scriptAPI.api.ScriptResourceApi.setSpriteFrame(effectName,
								0, 4, true);
					}
					scriptAPI.api.ScriptResourceApi.setSpritePosition(
							effectName,
							x
									- scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName),
							(y - scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName)) - 30);
				}
			}
		}
		return done;
	}

	/**
	 * For each live sprite: moves it to screen coordinates, then steps its frame once every three
	 * ticks while its delay is above 0 or is -1 and the script is not paused. getSpriteCount
	 * supplies the frame number and getSpriteFrame the animation, since they are passed back to
	 * setSpriteFrame in that order.
	 */
	public static void updateSprites() {
		if (spriteIds == null)
			;
		else {
			for (int idx = 0; idx < spriteIds.length; idx++) {
				if (spriteIds[idx] < 0)
					;
				else {
					String spriteName = spriteNames[idx];
					scriptAPI.api.ScriptResourceApi.setSpriteLayer(spriteName, (spritePos[idx][0])
							- scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName));
					scriptAPI.api.ScriptResourceApi.setSpriteGroup(spriteName, (spritePos[idx][1])
							- scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName));
					int frame = scriptAPI.api.ScriptResourceApi.getSpriteCount(spriteName);
					int anim = scriptAPI.api.ScriptResourceApi.getSpriteFrame(spriteName);
					if (((spriteDelays[idx] > 0) || (spriteDelays[idx] == -1))
							&& (stateFlags == 0)) {
						// A positive delay counts down once per tick. The tick on which it reaches
						// 0 skips setSpriteFrame, and from then on the frame no longer changes.
						if (spriteDelays[idx] > 0) {
							spriteDelays[idx]--;
							if (spriteDelays[idx] == 0)
								continue;
						}
						// advance one frame every third tick
						spriteFrameTick[idx]++;
						if (spriteFrameTick[idx] == 3) {
							spriteFrameTick[idx] = 0;
							// A last frame of 0, or one past the animation, means the animation's
							// last frame. Example: first frame 2, last frame 0, 6 frames: frameEnd
							// is 5 and the frames run 2, 3, 4, 5, 2; a frame below 2 jumps to 2.
							int frameEnd = spriteFrames[idx][1];
							if ((spriteFrames[idx][1] == 0)
									|| (frameEnd >= scriptAPI.api.ScriptResourceApi.getSpriteValue(spriteName))) {
								frameEnd = scriptAPI.api.ScriptResourceApi.getSpriteValue(spriteName) - 1;
							}
							if ((frame >= spriteFrames[idx][0])
									&& (frame < frameEnd)) {
								frame++;
							} else if (frame < spriteFrames[idx][0]) {
								frame = spriteFrames[idx][0];
							} else if (frame == frameEnd) {
								frame = spriteFrames[idx][0];
							}
						}
					}
					scriptAPI.api.ScriptResourceApi.setSpriteFrame(spriteName, anim, frame,
							false);
				}
			}
		}
	}

	/**
	 * Takes a carton out of the pool after its removal animation. While the carton is missing or
	 * still has an effect sprite (FLAG_8), the action waits. The first call plays animation 1 and
	 * sets FLAG_16, and the carton leaves the pool once getLoadState gives 1 or 2. An invalid slot
	 * counts as done.
	 */
	public static boolean runClickRemove(int idx) {
		boolean done = true;
		if ((clickRemoveIds == null) || (idx < 0)
				|| (idx >= clickRemoveIds.length) || (clickRemoveIds[idx] < 0)) {
			done = true;
		} else {
			short id = clickRemoveIds[idx];
			int carton = indexOf(id, cartonIds);
			if ((carton < 0) || ((cartonFlags[carton] & FLAG_8) == FLAG_8)) {
				done = false;
			} else {
				String spriteName = cartonNames[carton];
				if ((cartonFlags[carton] & FLAG_16) != FLAG_16) {
					cartonFlags[carton] = (byte) (cartonFlags[carton] | FLAG_16);
					scriptAPI.api.ScriptResourceApi.playSprite(spriteName, 1, 0);
				}
				if (((cartonFlags[carton] & FLAG_16) == FLAG_16)
						&& (scriptAPI.api.ScriptResourceApi.getLoadState(spriteName) == 1)) {
				} else {
					if (scriptAPI.api.ScriptResourceApi.getLoadState(spriteName) == 2) {
					} else {
						done = false;
					}
				}
			}
			if (done) {
				removeCartonSprite(id);
			}
		}
		return done;
	}

	/**
	 * Draws sprites in the order sortByPriority returns, matching each sorted name back to its
	 * slot to read that slot's layer, label and position. Sprites whose box lies wholly off screen
	 * are skipped. A labelled sprite first gets image 664 centred on its map position, then the
	 * sprite itself, then the label centred above it at the height in spritePos[2]; a label of "#"
	 * shows the player's name in a fixed colour.
	 */
	public static void drawSprites() {
		if (spriteIds == null)
			;
		else {
			String[] names = scriptAPI.api.ScriptResourceApi.sortByPriority(spriteNames);
			for (int idx = 0; idx < names.length; idx++) {
				int slot = 0;
				while (true) {
					if (slot < spriteNames.length) {
						if ((spriteNames[slot] == null)
								|| (spriteNames[slot].equals(""))
								|| (!names[idx].equals(spriteNames[slot]))) {
							slot++;
							continue;
						} else {
							String spriteName = names[idx];
							if (((scriptAPI.api.ScriptResourceApi.getSpriteLayer(spriteName) - scriptAPI.api.ScriptResourceApi.getSpriteX(spriteName)) + scriptAPI.api.ScriptResourceApi.getSpriteWidth(spriteName) >= 0)
									&& ((scriptAPI.api.ScriptResourceApi.getSpriteLayer(spriteName) - scriptAPI.api.ScriptResourceApi.getSpriteX(spriteName)) <= (scriptAPI.api.ScriptUtil.getScreenWidth()))
									&& ((scriptAPI.api.ScriptResourceApi.getSpritePriority(spriteName) - scriptAPI.api.ScriptResourceApi.getSpriteY(spriteName)) + scriptAPI.api.ScriptResourceApi.getSpriteHeight(spriteName) >= 0)
									&& ((scriptAPI.api.ScriptResourceApi.getSpritePriority(spriteName) - scriptAPI.api.ScriptResourceApi.getSpriteY(spriteName)) <= (scriptAPI.api.ScriptUtil.getScreenHeight()))) {
								// Both null and the text "null" count as no label.
								if ((spriteTexts[slot] != null)
										&& (!spriteTexts[slot].equals("null"))) {
									scriptAPI.api.ScriptResourceApi.drawImage(
											664,
											((spritePos[slot][0]) - scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName))
													- cursorWidth / 2,
											((spritePos[slot][1]) - scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName))
													- cursorHeight / 2, 0);
								}
								scriptAPI.api.ScriptResourceApi.alignSprite(spriteName,
										spriteLayers[slot]);
								if ((spriteTexts[slot] != null)
										&& (!spriteTexts[slot].equals("null"))) {
									int textColor = spriteColors[slot];
									String text = spriteTexts[slot];
									if (text.equals("#")) {
										textColor = 10040013;
										text = ScriptManager.playerName;
									}
									TipDialog.drawTextOutlined(
											text,
											(scriptAPI.api.ScriptResourceApi.getSpriteLayer(spriteName))
													- scriptAPI.api.ScriptGraphics.getTextWidth(text) / 2,
											(scriptAPI.api.ScriptResourceApi.getSpritePriority(spriteName))
													- spritePos[slot][2],
											textColor, 0, 0);
								}
							}
							break;
						}
					} else {
						break;
					}
				}
			}
		}
	}

	/**
	 * Shows the dialog in this slot and returns true when it ends. The first call (start of -1)
	 * records the start tick and builds the shared display state. Later calls scroll mode 1 text,
	 * and in tap mode 1 they pause the script and build the continue button once the time is up.
	 * The dialog ends when its time is up in tap mode 0, or when skipRequested is set.
	 */
	public static boolean runDialog(int idx) {
		boolean done = false;
		if ((dialogTexts == null) || (idx < 0) || (idx >= dialogTexts.length)
				|| (dialogIds[idx] < 0)) {
			done = true;
		} else {
			if (dialogStarts[idx] == -1) {
				dialogStarts[idx] = tick;
				dialogColor = dialogColors[idx];
				// "speaker：text"
				String[] parts = scriptAPI.extAPI.TextWrapper.splitText(dialogTexts[idx], "\uff1a");
				String text;
				if (parts.length > 1) {
					text = parts[1];
					dialogSpeaker = parts[0];
				} else {
					text = parts[0];
					dialogSpeaker = null;
				}
				dialogStyle = dialogStyles[idx];
				textPos = new short[2];
				dialogMode = dialogModes[idx];
				dialogSprite = dialogSprites[idx];
				dialogSide = dialogSides[idx];
				// The percent rectangle becomes pixels: on a 240 x 320 screen, (5, 70, 90, 25)
				// becomes (12, 224, 216, 80).
				int x1 = ((scriptAPI.api.ScriptUtil.getScreenWidth()) * dialogRects[idx][0]) / 100;
				int y1 = ((scriptAPI.api.ScriptUtil.getScreenHeight()) * dialogRects[idx][1]) / 100;
				int w1 = ((scriptAPI.api.ScriptUtil.getScreenWidth()) * dialogRects[idx][2]) / 100;
				dialogRect = (new short[] {
						(short) x1,
						(short) y1,
						(short) w1,
						(short) ((scriptAPI.api.ScriptUtil.getScreenHeight() * dialogRects[idx][3]) / 100)
				});
				textPos[1] = (short) (dialogRect[1] + 10);
				String formatted = scriptAPI.api.ScriptUtil.replaceCharAt(text,
						text.indexOf("#"), ScriptManager.playerName);
				if (dialogMode == 2) {
					TipDialog.parseLines(formatted);
					dialogLines = new String[] {formatted};
				} else {
					dialogLines = scriptAPI.extAPI.TextWrapper.splitText(formatted, "<br/>");
					// Mode 0 sets the box height to the sum of the line heights plus 30. A single
					// line narrower than the text area also shrinks the width to text width + 20,
					// and for side 1 or 3 the right edge stays put. Example: box x 12, width 216,
					// text 100 wide gives x = 12 + 216 - 100 - 20 = 108 and width 120, so the
					// right edge stays at 228.
					if (dialogMode == 0) {
						int totalHeight = 0;
						for (int lineIdx = 0; lineIdx < dialogLines.length; lineIdx++) {
							totalHeight += TipDialog.getTextHeight(
									dialogLines[lineIdx], w1 - 20);
						}
						dialogRect[3] = (short) (totalHeight + 30);
						if ((dialogLines.length == 1)
								&& (scriptAPI.api.ScriptGraphics.getTextWidth(dialogLines[0]) < w1 - 20)) {
							if ((dialogSide == 1) || (dialogSide == 3)) {
								dialogRect[0] = (short) (((dialogRect[0] + dialogRect[2]) - scriptAPI.api.ScriptGraphics.getTextWidth(dialogLines[0])) - 20);
							}
							dialogRect[2] = (short) (scriptAPI.api.ScriptGraphics.getTextWidth(dialogLines[0]) + 20);
						}
					}
				}
			}
			if (!skipRequested) {
				if ((stateFlags & pauseBit) == 0) {
					// Mode 1 scrolls the first line from the bottom edge up to the top margin over
					// the dialog's duration. Example: height 80, duration 40 ticks, 10 ticks in:
					// shift = 20, so y = top + 60; the line stops at top + 10.
					if ((dialogMode == 1) && (dialogRect != null)) {
						int shift = dialogRect[3]
								* (tick - dialogStarts[idx])
								/ dialogIds[idx];
						textPos[1] = (short) ((dialogRect[1]
								+ dialogRect[3] - shift));
						if (textPos[1] <= dialogRect[1] + 10) {
							textPos[1] = (short) (dialogRect[1] + 10);
						}
					}
					// In tap mode 1, once the time is up the script is paused through pauseBit,
					// and the continue button is built in the box's bottom-right corner with the
					// pause sprite loaded over it. Because the pause bit is then set, this block
					// does not run again; the dialog ends only after handleSkipInput clears the
					// pause and sets skipRequested.
					if (((tick - dialogStarts[idx] >= dialogIds[idx])
							&& (dialogTapModes[idx] == 1))) {
						stateFlags |= pauseBit;
						int clickWidth = (scriptAPI.api.ScriptResourceApi.getImageWidth(3523, 0) + 10)
								+ ((scriptAPI.api.ScriptUtil.getScreenWidth()) * 6) / 240;
						buttonRect = (new short[] {
								(short) (((dialogRect[0] + dialogRect[2]) - 5) - clickWidth),
								(short) (((dialogRect[1] + dialogRect[3]) - TipDialog.getFrameWidth(8)) - 5), (short) clickWidth,
								(short) TipDialog.getFrameWidth(8)
						});
						scriptAPI.api.ScriptResourceApi.removeSprite(pauseSpriteName, false);
						scriptAPI.api.ScriptResourceApi.loadSprite(pauseSpriteName,
								3526,
								((dialogRect[0] + dialogRect[2]) - 5)
										- ((clickWidth + scriptAPI.api.ScriptResourceApi.getImageWidth(3526, 0)) / 2),
								(((dialogRect[1] + dialogRect[3]) - (TipDialog.getFrameWidth(8) + scriptAPI.api.ScriptResourceApi.getImageHeight(3526, 0)) / 2)) - 3, false);
						scriptAPI.api.ScriptResourceApi.playSprite(pauseSpriteName,
								0, -1);
					}
				}
			}
			// skipRequested also ends a tap mode 0 dialog before its time.
			if (((tick - dialogStarts[idx] >= dialogIds[idx]) && (dialogTapModes[idx] == 0))
					|| (skipRequested)) {
				skipRequested = false;
				dialogStarts[idx] = -1;
				// The text is split and formatted again the same way as at the start to get this
				// dialog's first line for the comparison below.
				String[] parts = scriptAPI.extAPI.TextWrapper.splitText(dialogTexts[idx], "\uff1a");
				String text;
				if (parts.length > 1) {
					text = parts[1];
				} else {
					text = parts[0];
				}
				String formatted = scriptAPI.api.ScriptUtil.replaceCharAt(text,
						text.indexOf("#"), ScriptManager.playerName);
				String[] lines;
				if (dialogMode == MODE_2) {
					TipDialog.parseLines(formatted);
					lines = new String[] {formatted};
				} else {
					lines = scriptAPI.extAPI.TextWrapper.splitText(formatted, "<br/>");
				}
				// The shared display is cleared only if it still shows this dialog's first line,
				// so a dialog that started later and took over the box stays on screen.
				if ((dialogLines != null) && dialogLines[0].equals(lines[0])) {
					dialogLines = null;
					dialogRect = null;
					textPos = null;
					dialogSpeaker = null;
					buttonRect = null;
				}
				done = true;
			}
		}
		return done;
	}

	public static void updateReserved() {
	}

	/**
	 * Applies a queued sprite change. If the sprite exists and is animating, the change waits
	 * until the sprite is back at its first frame. Then the animation, start frame (0 when past
	 * the animation's frames), position, label, layer, delay and frame range are replaced.
	 * Otherwise the sprite is created with addSprite. Returns true once applied, or for an invalid
	 * slot.
	 */
	public static boolean runPendingSprite(int idx) {
		boolean done;
		if ((pendSpriteIds == null) || (idx < 0)
				|| (idx >= pendSpriteIds.length) || (pendSpriteIds[idx] < 0)) {
			done = true;
		} else {
			int slot = indexOf(pendSpriteIds[idx], spriteIds);
			if (slot >= 0) {
				if ((spriteDelays[slot] != 0)
						&& (scriptAPI.api.ScriptResourceApi.getSpriteCount(spriteNames[slot]) != spriteFrames[slot][0])) {
					return false;
				}
				scriptAPI.api.ScriptResourceApi.playSprite(spriteNames[slot],
						pendSpriteAnims[idx], -1);
				if (pendSpriteFrames[idx][0] >= scriptAPI.api.ScriptResourceApi.getSpriteValue(spriteNames[slot]))
					pendSpriteFrames[idx][0] = 0;
				scriptAPI.api.ScriptResourceApi.setSpriteFrame(spriteNames[slot],
						pendSpriteAnims[idx],
						pendSpriteFrames[idx][0], true);
				scriptAPI.api.ScriptResourceApi.setSpriteLayer(spriteNames[slot], (pendSpritePos[idx][0])
						- scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName));
				scriptAPI.api.ScriptResourceApi.setSpriteGroup(spriteNames[slot], (pendSpritePos[idx][1])
						- scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName));
				spriteTexts[slot] = pendSpriteTexts[idx];
				// The queued frame array is shared with the sprite from here on; the position is copied.
				spritePos[slot][0] = pendSpritePos[idx][0];
				spritePos[slot][1] = pendSpritePos[idx][1];
				spriteLayers[slot] = pendSpriteLayers[idx];
				spriteDelays[slot] = pendSpriteDelays[idx];
				spriteFrames[slot] = pendSpriteFrames[idx];
				spriteFrameTick[slot] = 0;
			} else {
				slot = addSprite(pendSpriteIds[idx],
						pendSpriteMapIds[idx], pendSpriteTexts[idx],
						pendSpriteAnims[idx], pendSpriteFrames[idx][0],
						pendSpriteFrames[idx][1], pendSpriteDelays[idx],
						pendSpritePos[idx][0], pendSpritePos[idx][1],
						pendSpriteLayers[idx]);
			}
			done = true;
		}
		return done;
	}

	/**
	 * Draws each effect with an id above 0: type 1844 through StartScreen.drawCenteredText, and
	 * any other type as that image with fxParams as its draw parameter.
	 */
	public static void drawEffects() {
		if (fxIds == null)
			;
		else {
			for (int idx = 0; idx < fxIds.length; idx++) {
				if (fxIds[idx] <= 0)
					;
				else {
					int x;
					int y;
					// 0: position in percent of the screen, else map coordinates
					if (fxPos[idx][0] == 0) {
						x = ((scriptAPI.api.ScriptUtil.getScreenWidth()) * fxPos[idx][1]) / 100;
						y = ((scriptAPI.api.ScriptUtil.getScreenHeight()) * fxPos[idx][2]) / 100;
					} else {
						x = (fxPos[idx][1])
								- scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName);
						y = (fxPos[idx][2])
								- scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName);
					}
					if (fxTypes[idx] == 1844) {
						StartScreen.drawCenteredText();
					} else {
						scriptAPI.api.ScriptResourceApi.drawImage(fxTypes[idx], x, y,
								fxParams[idx]);
					}
				}
			}
		}
	}

	/**
	 * Moves a script sprite linearly to moveTo, as runSlide does for cartons. The first call
	 * stores the offset and start tick and switches the sprite to the move's animation, frames,
	 * layer and delay. Position = start + offset * elapsed / duration, so moving from (50, 80) to
	 * (150, 80) over 20 ticks gives x 100 after 10. Returns true at the end or when the slot or
	 * sprite is missing; a duration of 0 ends on the first call without moving.
	 */
	public static boolean runMove(int idx) {
		boolean done = true;
		if ((moveIds == null) || (idx < 0) || (idx >= moveIds.length)
				|| (moveIds[idx] < 0))
			;
		else {
			int slot = indexOf(moveIds[idx], spriteIds);
			if (slot >= 0) {
				short targetX = moveTo[idx][0];
				short targetY = moveTo[idx][1];
				if ((moveFrom[idx][0] == 0) && (moveFrom[idx][0] == 0)
						&& (moveProgress[idx] == -1)
						&& (moveStartTicks[idx] == -1)) {
					moveFrom[idx][0] = (short) ((moveTo[idx][0])
							- (spritePos[slot][0]));
					moveFrom[idx][1] = (short) ((moveTo[idx][1])
							- (spritePos[slot][1]));
					moveProgress[idx] = 0;
					moveStartTicks[idx] = tick;
					scriptAPI.api.ScriptResourceApi.playSprite(spriteNames[slot],
							moveAnims[idx], -1);
					scriptAPI.api.ScriptResourceApi.setSpriteFrame(spriteNames[slot],
							moveAnims[idx], moveFrames[idx][0], true);
					spriteLayers[slot] = moveLayers[idx];
					spriteDelays[slot] = moveDelays[idx];
					spriteFrames[slot] = moveFrames[idx];
					spriteFrameTick[slot] = 0;
				}
				if (moveDurations[idx] > 0) {
					moveProgress[idx] = tick
							- moveStartTicks[idx];
					if (moveProgress[idx] > moveDurations[idx]) {
						moveProgress[idx] = moveDurations[idx];
					}
					int dx = ((moveFrom[idx][0]) * moveProgress[idx])
							/ moveDurations[idx];
					int dy = ((moveFrom[idx][1]) * moveProgress[idx])
							/ moveDurations[idx];
					spritePos[slot][0] = (short) (dx + (moveTo[idx][0] - moveFrom[idx][0]));
					spritePos[slot][1] = (short) (dy + (moveTo[idx][1] - moveFrom[idx][1]));
				}
				scriptAPI.api.ScriptResourceApi.setSpritePosition(spriteNames[slot],
						(spritePos[slot][0])
								- scriptAPI.api.ScriptResourceApi.getMapOffsetX(mapName),
						(spritePos[slot][1])
								- scriptAPI.api.ScriptResourceApi.getMapOffsetY(mapName));
				if (moveProgress[idx] == moveDurations[idx]) {
					moveProgress[idx] = -1;
					moveStartTicks[idx] = -1;
					moveFrom[idx][0] = 0;
					moveFrom[idx][1] = 0;
					return done;
				}
				done = false;
			}
		}
		return done;
	}

	/**
	 * Frees tweens whose end tick has passed and interpolates the rest. Example: x from 0 to 100
	 * over ticks 10 to 20 gives 0 + 100 * 5 / 10 = 50 at tick 15, and alpha follows the same
	 * formula. A span of 0 jumps straight to the target, and an end tick of 0 or below is never
	 * interpolated.
	 */
	public static void updateTweens() {
		if ((tweenKeys == null) || (tweenEnd == null))
			;
		else {
			for (int idx = 0; idx < tweenKeys.length; idx++) {
				if (tweenKeys[idx] < 0)
					;
				else {
					if (tweenEnd[idx] < tick) {
						tweenKeys[idx] = -100;
						tweenEnd[idx] = -1;
						tweenCurrent[idx] = null;
						tweenFrom[idx] = null;
						tweenTo[idx] = null;
						tweenStart[idx] = -1;
						tweenKinds[idx] = -1;
						tweenAlpha[idx] = -1;
					} else if (tweenEnd[idx] > 0) {
						int elapsed = tick - tweenStart[idx];
						int span = tweenEnd[idx] - tweenStart[idx];
						// Setting both to 1 makes elapsed / span equal 1, so the rectangle and
						// alpha take their target values.
						if (span == 0) {
							elapsed = 1;
							span = 1;
						}
						tweenCurrent[idx][0] = (short) ((tweenFrom[idx][0]) + (((tweenTo[idx][0]) - (tweenFrom[idx][0]))
								* elapsed / span));
						tweenCurrent[idx][1] = (short) ((tweenFrom[idx][1]) + (((tweenTo[idx][1]) - (tweenFrom[idx][1]))
								* elapsed / span));
						tweenCurrent[idx][2] = (short) ((tweenFrom[idx][2]) + (((tweenTo[idx][2]) - (tweenFrom[idx][2]))
								* elapsed / span));
						tweenCurrent[idx][3] = (short) ((tweenFrom[idx][3]) + (((tweenTo[idx][3]) - (tweenFrom[idx][3]))
								* elapsed / span));
						byte[] alphaArr = tweenAlpha;
						byte alphaFrom = tweenAlphaFrom[idx];
						alphaArr[idx] = (byte) (elapsed * ((tweenAlphaTo[idx]) - (tweenAlphaFrom[idx]))
								/ span + alphaFrom);
					}
				}
			}
		}
	}

	/**
	 * Removes a script sprite after its fade animation. The first call plays fadeAnims and sets
	 * spriteMoved. Removal happens once spriteDelays reaches 0 (updateSprites counts it down), or
	 * at once when the animation is negative. A sprite id that is not present keeps the action
	 * waiting, while an invalid slot counts as done.
	 */
	public static boolean runFade(int idx) {
		boolean done = true;
		if ((fadeIds == null) || (idx < 0) || (idx >= fadeIds.length)
				|| (fadeIds[idx] < 0))
			;
		else {
			short id = fadeIds[idx];
			int slot = indexOf(id, spriteIds);
			int step = 0;
			if (slot >= 0) {
				String spriteName = spriteNames[slot];
				if ((spriteMoved[slot] != 1) && (fadeAnims[idx] >= 0)) {
					spriteMoved[slot] = 1;
					scriptAPI.api.ScriptResourceApi.playSprite(spriteName,
							fadeAnims[idx], 0);
					scriptAPI.api.ScriptResourceApi.setSpriteFrame(spriteName,
							fadeAnims[idx], 0, true);
				}
				if ((spriteMoved[slot] == 1) && (spriteDelays[slot] == 0)) {
					step = 1;
				} else if (fadeAnims[idx] < 0) {
					step = 1;
				}
			}
			if (step != 0) {
				removeSprite(id, fadeRemove[idx]);
			} else {
				done = false;
			}
		}
		return done;
	}

	public static void clearTweenList() {
		tweenKeys = null;
		tweenCurrent = null;
		tweenTo = null;
		tweenStart = null;
		tweenEnd = null;
		tweenKinds = null;
		tweenAlpha = null;
		tweenAlphaFrom = null;
		tweenAlphaTo = null;
	}

	/**
	 * Shows an effect for timerDurations ticks. On the first call, an effect with the same id is
	 * updated in place or a new one is added, and the start tick is recorded only when that
	 * succeeded. When the time is up the effect is removed and the start is set back to -1.
	 */
	public static boolean runTimer(int idx) {
		boolean done;
		if ((timerIds == null) || (idx < 0) || (idx >= timerIds.length)
				|| (timerIds[idx] < 0)) {
			done = true;
		} else {
			if (timerStarts[idx] < 0) {
				int slot = indexOf(timerIds[idx], fxIds);
				if (slot >= 0) {
					fxPos[slot][0] = timerData[idx][0];
					fxPos[slot][1] = timerData[idx][1];
					fxPos[slot][2] = timerData[idx][2];
					fxParams[slot] = timerFlags[idx];
				} else {
					slot = addEffect(timerIds[idx],
							timerTypes[idx], timerData[idx][0],
							timerData[idx][1], timerData[idx][2],
							timerFlags[idx]);
				}
				if (slot >= 0) {
					timerStarts[idx] = tick;
				}
			}
			if ((tick - timerStarts[idx]) >= timerDurations[idx]) {
				removeEffect(timerIds[idx]);
				timerStarts[idx] = -1;
				done = true;
			} else {
				done = false;
			}
		}
		return done;
	}

	/**
	 * Checks every step whether the input chosen by stopType happened (each of the values 0 to 14
	 * pairs with one input state) or the area around the stop sprite was tapped. If so, the sprite
	 * is removed and stateFlags is cleared completely, which releases every pause.
	 */
	public static void updateStop() {
		scriptAPI.api.ScriptResourceApi.resetSprite(stopSprite);
		// The tap area starts half a width left of and half a height above this point, and is
		// twice the sprite's width and height.
		int x = (scriptAPI.api.ScriptResourceApi.getSpriteLayer(stopSprite))
				- scriptAPI.api.ScriptResourceApi.getSpriteX(stopSprite);
		int y = (scriptAPI.api.ScriptResourceApi.getSpritePriority(stopSprite))
				- scriptAPI.api.ScriptResourceApi.getSpriteY(stopSprite);
		int w = scriptAPI.api.ScriptResourceApi.getSpriteWidth(stopSprite);
		int h = scriptAPI.api.ScriptResourceApi.getSpriteHeight(stopSprite);
		// the stop ends on its own key or on a tap around the sprite
		if ((scriptAPI.api.ScriptSystem.hasState(8192)) && (stopType == 0)
				|| (scriptAPI.api.ScriptSystem.hasState(16)) && (stopType == 1)
				|| (scriptAPI.api.ScriptSystem.hasState(32)) && (stopType == 2)
				|| (scriptAPI.api.ScriptSystem.hasState(64)) && (stopType == 3)
				|| (scriptAPI.api.ScriptSystem.hasState(128)) && (stopType == 4)
				|| (scriptAPI.api.ScriptSystem.hasState(256)) && (stopType == 5)
				|| (scriptAPI.api.ScriptSystem.hasState(512)) && (stopType == 6)
				|| (scriptAPI.api.ScriptSystem.hasState(1024)) && (stopType == 7)
				|| (scriptAPI.api.ScriptSystem.hasState(2048)) && (stopType == 8)
				|| (scriptAPI.api.ScriptSystem.hasState(4096)) && (stopType == 9)
				|| (scriptAPI.api.ScriptSystem.hasState(131072)) && (stopType == 10)
				|| (scriptAPI.api.ScriptSystem.hasState(262144)) && (stopType == 11)
				|| (scriptAPI.api.ScriptSystem.hasState(65536)) && (stopType == 12)
				|| (scriptAPI.api.ScriptSystem.hasState(32768)) && (stopType == 13)
				|| (scriptAPI.api.ScriptSystem.hasState(16384)) && (stopType == 14)
				|| (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, x - w / 2,
						y - h / 2, w * 2, h * 2))) {
			scriptAPI.api.ScriptResourceApi.removeSprite(stopSprite, false);
			stopSprite = null;
			stopType = -1;
			stateFlags = 0;
		}
	}

	/**
	 * Turns a queued tween into an active one that runs from this tick to tick + delay, then frees
	 * the queue slot. Always returns true, so it runs once per arming.
	 */
	public static boolean runPendingTween(int idx) {
		if ((pendingKeys == null) || (idx < 0) || (idx >= pendingKeys.length)
				|| (pendingKeys[idx] <= -100))
			;
		else {
			addTween(tick,
					(short) (tick + pendingDelays[idx]),
					pendingKinds[idx], pendingKeys[idx],
					pendingAlphaFrom[idx], pendingAlphaTo[idx],
					pendingFrom[idx], pendingTo[idx]);
			pendingKeys[idx] = -100;
			pendingFrom[idx] = null;
			pendingTo[idx] = null;
		}
		return true;
	}

	public static void drawStop() {
		if (stopSprite == null)
			;
		else {
			scriptAPI.api.ScriptResourceApi.alignSprite(stopSprite, 0);
		}
	}

	/**
	 * Opens the choice menu: each option id picks its label and icon, and the option with id 1
	 * stores its value in menuChoice as the rewind tick. Returns true at once; update handles the
	 * pick while the menu is visible.
	 */
	public static boolean runChoice(int idx) {
		if ((choiceTitles == null) || (idx < 0)
				|| (idx >= choiceTitles.length)
				|| (choiceTitles[idx] == null))
			;
		else {
			String[] labels = new String[choiceIds[idx].length];
			short[] icons = new short[choiceIds[idx].length];
			for (int option = 0; option < choiceIds[idx].length; option++) {
				labels[option] = menuLabels[choiceIds[idx][option]];
				icons[option] = menuIcons[choiceIds[idx][option]];
				if (choiceIds[idx][option] != 1)
					;
				else {
					menuChoice = (short) choiceValues[idx][option];
				}
			}
			TipDialog.showTipPanelB(choiceTitles[idx], labels, icons,
					new String[choiceIds.length], 0);
			TipDialog.setTipVisible(true);
		}
		return true;
	}

	/**
	 * Once the fight's end tick is reached, the script pauses. When BattleField reports the battle over
	 * after that tick, the fight is shut down and the pause is cleared.
	 */
	public static void updateFight() {
		if (fightScript == null)
			;
		else {
			if ((stateFlags == 0) && (tick >= fightEndTick)) {
				stateFlags |= pauseBit;
			}
			// The battle display is updated on every step, paused or not.
			BattleField.updateBattleDisplay();
			scriptAPI.api.ScriptSystem.resetCounters();
			BattleField.needsRefresh = true;
			if (BattleField.takeBattleEndFlag()) {
				if (tick >= fightEndTick) {
					BattleField.resetBattleMaps();
					scriptAPI.api.ScriptResourceApi.removeMap(mapName, false);
					fightEndTick = -1;
					fightScript = null;
					stateFlags = 0;
				} else {
					// A battle end reported before fightEndTick is handed back to BattleField
					// through endFlag, and the fight goes on.
					BattleField.endFlag = true;
				}
			}
		}
	}

	/**
	 * Rewinds or jumps the clock, stored as a short, and re-arms every action whose start tick is
	 * at or after value; earlier actions keep their state. Example: setTick(50) re-arms actions at
	 * 50 and 80 but not one at 40.
	 */
	public static void setTick(int value) {
		tick = (short) value;
		for (int idx = 0; idx < actionTypes.length; idx++) {
			if (actionTimes[idx] >= value) {
				actionPending[idx] = true;
			}
		}
	}

	public static void drawFight() {
		if (fightScript == null)
			;
		else {
			BattleField.runBattleRender();
		}
	}

	/**
	 * Starts a stop: pauses the script, loads "stop<id>" with the id as its resource at the stored
	 * position, plays its animation, and takes stopType from stopLayers. The slot is then freed.
	 * Returns false for an invalid or free slot, so that action stays pending.
	 */
	public static boolean runStop(int idx) {
		boolean done = true;
		if ((stopIds == null) || (idx < 0) || (idx >= stopIds.length)
				|| (stopIds[idx] <= 0)) {
			done = false;
		} else {
			stateFlags |= pauseBit;
			stopSprite = "stop" + ((int) stopIds[idx]);
			stopType = stopLayers[idx];
			scriptAPI.api.ScriptResourceApi.loadSprite(stopSprite,
					stopIds[idx], stopPos[idx][0],
					stopPos[idx][1]);
			scriptAPI.api.ScriptResourceApi.playSprite(stopSprite,
					stopAnims[idx], -1);
			stopIds[idx] = -1;
			stopPos[idx] = null;
			stopAnims[idx] = -1;
			stopLayers[idx] = -1;
		}
		return done;
	}

	/**
	 * Ends a pause raised by a dialog. Any of the listed input states, or a tap inside buttonRect,
	 * clears pauseBit and sets skipRequested, but only while pauseBit is set and no stop sprite is
	 * shown; stops are ended in updateStop instead. Counters are reset on every call.
	 */
	public static void handleSkipInput() {
		if (((scriptAPI.api.ScriptSystem.hasState(131072)) || (scriptAPI.api.ScriptSystem.hasState(262144))
				|| (scriptAPI.api.ScriptSystem.hasState(8192)) || (scriptAPI.api.ScriptSystem.hasState(16))
				|| (scriptAPI.api.ScriptSystem.hasState(32)) || (scriptAPI.api.ScriptSystem.hasState(64))
				|| (scriptAPI.api.ScriptSystem.hasState(128)) || (scriptAPI.api.ScriptSystem.hasState(256))
				|| (scriptAPI.api.ScriptSystem.hasState(512)) || (scriptAPI.api.ScriptSystem.hasState(1024))
				|| (scriptAPI.api.ScriptSystem.hasState(2048)) || (scriptAPI.api.ScriptSystem.hasState(4096))
				|| (scriptAPI.api.ScriptSystem.hasState(4096)) || (scriptAPI.api.ScriptSystem.hasState(65536))
				|| (scriptAPI.api.ScriptSystem.hasState(32768)) || (scriptAPI.api.ScriptSystem.hasState(16384))
				|| ((buttonRect != null) && (scriptAPI.api.ScriptSystem.applyFlagsInverted(1,
						buttonRect[0], buttonRect[1], buttonRect[2],
						buttonRect[3]))))
				&& (stateFlags > 0) && ((stateFlags & pauseBit) > 0) && (stopSprite == null)) {
			stateFlags &= ~pauseBit;
			requestSkip();
		}
		scriptAPI.api.ScriptSystem.resetCounters();
	}

	/**
	 * Plays the named sound with its flag. Always returns true, so it plays once per arming; idx
	 * must lie inside soundNames.
	 */
	public static boolean runSound(int idx) {
		if ((soundNames == null) || (soundNames[idx] == null))
			;
		else {
			scriptAPI.api.ScriptResourceApi.playSound(soundNames[idx],
					soundFlags[idx]);
		}
		return true;
	}

	/**
	 * On each step, runs every action whose start tick has come and that is still pending, in
	 * array order, so several actions can be active at once. A handler that returns true clears
	 * its pending flag. After a type 8 action, finishCommand has replaced the pools, and after any
	 * handler a null actionTypes means the pools were freed, so the loop stops in either case.
	 */
	public static void runActions() {
		if (actionTypes == null)
			;
		else {
			for (int idx = 0; idx < actionTypes.length; idx++) {
				byte type = actionTypes[idx];
				if ((type < 0) || (tick < actionTimes[idx])
						|| (!actionPending[idx]))
					;
				else {
					boolean finished;
					if (type == ACTION_1) {
						finished = showMap(actionArgs[idx]);
					} else if (type == ACTION_2) {
						finished = false;
					} else if (type == ACTION_3) {
						finished = false;
					} else if (type == ACTION_4) {
						finished = false;
					} else if (type == ACTION_5) {
						finished = runPan(actionArgs[idx]);
					} else if (type == ACTION_6) {
						finished = runDialog(actionArgs[idx]);
					} else if (type == ACTION_7) {
						finished = false;
					} else if (type == ACTION_8) {
						finished = finishCommand();
						if (finished)
							return;
					} else if (type == ACTION_9) {
						finished = runPendingSprite(actionArgs[idx]);
					} else if (type == ACTION_11) {
						finished = runFade(actionArgs[idx]);
					} else if (type == ACTION_10) {
						finished = runMove(actionArgs[idx]);
					} else if (type == ACTION_12) {
						finished = runTimer(actionArgs[idx]);
					} else if (type == ACTION_13) {
						finished = runPendingTween(actionArgs[idx]);
					} else if (type == ACTION_14) {
						finished = runChoice(actionArgs[idx]);
					} else if (type == ACTION_15) {
						finished = runSound(actionArgs[idx]);
					} else if (type == ACTION_16) {
						scriptAPI.api.ScriptResourceApi.stopMusic();
						finished = true;
					} else if (type == ACTION_17) {
						finished = runStop(actionArgs[idx]);
					} else if (type == ACTION_18) {
						finished = runFight(actionArgs[idx]);
					} else {
						finished = false;
					}
					if (actionTypes == null)
						return;
					if (finished) {
						actionPending[idx] = false;
					}
				}
			}
		}
	}

	/**
	 * Starts a fight if none is running: the soldier data is loaded the first time, the battle is
	 * set up from "/script/" plus the name, and the map becomes battleMap with currentMapId 0. The
	 * camera is pulled back inside the right and bottom limits; for example, cameraX 700 on a 240
	 * px wide screen with mapPixelWidth 900 and side offset 20 gives 940 > 880, so cameraX becomes
	 * 640. The slot is freed even when a fight was already running, so a queued fight is then
	 * dropped. Always returns true.
	 */
	public static boolean runFight(int idx) {
		if ((fightScripts == null) || (fightScripts[idx] == null))
			;
		else {
			if (fightScript == null) {
				fightScript = fightScripts[idx];
				fightEndTick = tick + fightDelays[idx];
				scriptAPI.api.ScriptResourceApi.removeMap(mapName, false);
				if (!soldierLoaded) {
					soldierLoaded = true;
					scriptAPI.api.DataStore.openAssetStream(
							"/script/scriptSoldier.sc", "soldier");
					valneRen.data.BuildingTable.load("soldier");
					scriptAPI.api.DataStore.closeInput("soldier");
					BattleScene.reset();
				}
				BattleField.battleStep = 6;
				scriptAPI.api.DataStore.openAssetStream("/script/"
						+ fightScripts[idx], "fight");
				BattleField.loadBattleInit("fight");
				scriptAPI.api.DataStore.closeInput("fight");
				mapName = "battleMap";
				currentMapId = 0;
				if (BattleField.cameraX + (screenWidth) > BattleField.mapPixelWidth
						- BattleField.sideOffsetTable[1]) {
					BattleField.cameraX = BattleField.mapPixelWidth - BattleField.sideOffsetTable[1] - screenWidth;
				}
				if (BattleField.cameraY + (screenHeight) > BattleField.mapBottomLimit) {
					BattleField.cameraY = BattleField.mapBottomLimit - screenHeight;
				}
				scriptAPI.api.ScriptResourceApi.setMapOffsetX(mapName, BattleField.cameraX);
				scriptAPI.api.ScriptResourceApi.setMapOffsetY(mapName, BattleField.cameraY);
			}
			fightScripts[idx] = null;
			fightDelays[idx] = -1;
		}
		return true;
	}

	/**
	 * Frees every pool, the current map, images and buffers, and rewinds to the first block; scene
	 * changes are left to the caller.
	 */
	public static void resetCarton() {
		clearAll();
		scriptAPI.api.ScriptResourceApi.removeMap(mapName, false);
		scriptAPI.api.ScriptResourceApi.clearAllImages();
		scriptAPI.api.ScriptResourceApi.clearAllBuffers();
		scriptData = null;
		commandIndex = 0;
	}

	public static void setExitTarget(int value) {
		exitTarget = (byte) value;
	}

	/**
	 * Frees every pool, deleting the carton and script sprites. A running fight is ended through BattleField
	 * first.
	 */
	public static void clearAll() {
		clearLinks();
		clearDialogs();
		clearClickRemoves();
		clearZones();
		clearMapSprites();
		clearSlides();
		clearPanTargets();
		clearPendingSprites();
		clearMoveSprites();
		clearFades();
		clearPendingTweens();
		clearTimers();
		clearChoices();
		clearSounds();
		clearStops();
		clearFights();
		clearActions();
		clearCartonSprites();
		clearSprites();
		clearEffects();
		clearTweenList();
		// BattleField is reset only while a fight runs, which has to be tested before fightScript
		// is cleared below.
		if (fightScript != null) {
			BattleField.resetBattleMaps();
		}
		dialogRect = null;
		dialogLines = null;
		textPos = null;
		buttonRect = null;
		fightScript = null;
		scriptAPI.api.ScriptResourceApi.removeSprite(pauseSpriteName, true);
	}

	/**
	 * Parses block idx into a fresh timeline, drops the block and restarts the clock at -1. Past
	 * the last block the script ends: everything is freed and exitTarget chooses the next scene.
	 * Target 0 after cartonScripts[0] only marks the start screen ready, target 3 after
	 * cartonScripts[1] chains into cartonScripts[2], and targets outside 0 to 3 raise
	 * backRequested.
	 */
	public static void runCommand(int idx) {
		if ((scriptData == null) || (idx >= scriptData.length)
				|| (scriptData[idx] == null)) {
			scriptData = null;
			commandIndex = 0;
			tick = -1;
			resetCarton();
			if (exitTarget == 0) {
				valneRen.SceneManager.setScene(2);
				if (cartonScripts[0].equals(currentScript)) {
					StartScreen.setStateReady();
				} else {
					StartScreen.start();
					MusicPlayer.playChannel(0, 1, "login.mp3", -1);
				}
			} else if (exitTarget == 1) {
				LoginScreen.clearState();
				LoginScreen.selectGroup(36);
				valneRen.SceneManager.setScene(4);
			} else if (exitTarget == 2) {
				valneRen.SceneManager.setScene(4);
				LoginScreen.init();
			} else if (exitTarget == 3) {
				if (cartonScripts[0].equals(currentScript)) {
					StartScreen.setStateReady();
					valneRen.SceneManager.setScene(2);
				} else if (cartonScripts[1].equals(currentScript)) {
					loadCartonScript(2);
				} else {
					valneRen.SceneManager.setScene(valneRen.SceneManager.getLastScene());
				}
			} else {
				requestBack();
			}
		} else {
			// Each block is parsed from its own bytes under the store name "command" and closed at
			// once, so the timeline arrays hold everything the block needs.
			scriptAPI.api.DataStore.openFromBytes(scriptData[idx], "command");
			parseCommand("command");
			scriptAPI.api.DataStore.closeInput("command");
			scriptData[idx] = null;
			commandIndex++;
			tick = -1;
		}
	}

	/**
	 * Ends the current block. It frees every pool, removes the map when this block's endMode is 1
	 * outside scene 14, then runs the next block. endMode is read before runCommand parses the
	 * next block, which may overwrite it. Always returns true.
	 */
	public static boolean finishCommand() {
		clearAll();
		if ((endMode == 1) && (valneRen.SceneManager.getScene() != 14)) {
			scriptAPI.api.ScriptResourceApi.removeMap(mapName, false);
		}
		runCommand(commandIndex);
		return true;
	}

	public static void requestSkip() {
		skipRequested = true;
	}

	public static void clearMapSprites() {
		mapIds = null;
		mapOffsets = null;
	}

	public static void clearZones() {
		zoneIds = null;
		zoneTypes = null;
		zoneFlags = null;
		zoneRects = null;
	}

	public static void clearSlides() {
		slideIds = null;
		slideDurations = null;
		slideTargets = null;
		slideOffsets = null;
		slideProgress = null;
		slideStarts = null;
	}
}
