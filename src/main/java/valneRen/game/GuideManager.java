/*
 * Runs a step-by-step tutorial overlay. load reads step records from a data file into parallel
 * arrays indexed by record position and sizes them to the screen. activate or activateById then
 * picks a step, and show places its sprites and scroll panel. Each frame, tick reads input and
 * follows nextIds from step to step until the chain ends, and paint draws the box, text and
 * highlight. All methods share the static current-step fields, so load must run before any
 * activation, and show before tick or paint. Which guide types are still pending is kept per role
 * in shownFlags and saved to a record store.
 */
package valneRen.game;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.game.comUI.PanelManager;

public class GuideManager {

    static final byte HEAD_SLOT = 6;
    static final byte FINGER_SLOT = 7;
    
    static String[] titles;
    static String[] messages;
    
    /**
     * Laid-out box per step as x, y, width, height, filled by layoutGuide from baseBounds and
     * scaleRatios.
     */
    static short[][] bounds;
    static short[][] baseBounds;
    
    /**
     * Percent of screen width (entries 0 and 2) or height (entries 1 and 3) added to the matching
     * baseBounds offset.
     */
    static byte[][] scaleRatios;
    
    static short[] headIds;
    static byte[] headFlags;
    static short[][] headBounds;
    
    static short[] sureIds;
    static byte[] sureFlags;
    static short[][] sureBounds;
    
    static short[][] buttonBase;
    
    static byte[][] buttonScale;
    static short[][] buttonBounds;
    
    static short[] fingerIds;
    static byte[] fingerFlags;
    
    static short[][] fingerBase;
    static byte[][] fingerScale;
    static short[][] fingerBounds;
    
    /**
     * Per step, ids passed to setElementVisible; show applies the hide list first, then the show
     * list, so an id in both ends up visible.
     */
    static byte[][] showIds;
    static byte[][] hideIds;
    
    static final String STORE_KEY = "king_guide_1321313";
    
    public static short currentId;
    
    public static short currentIndex;
    public static short currentType;
    
    /**
     * Only STATE_IDLE is ever assigned in this class, and render and currentPhase act only in that
     * state.
     */
    public static byte state;
    public static final byte STATE_IDLE = 0;
    
    public static final short SURE_BUTTON_ID = 3526;
    
    public static boolean dialogActive;
    public static int charCount;
    
    /**
     * Milliseconds between typewriter ticks; with a character every third tick, text grows by
     * about one character per 90 ms.
     */
    public static final int TICK_INTERVAL = 30;
    
    /**
     * Step ids in file order; nextIds holds the id of the following step, and a negative value
     * ends the chain.
     */
    static short[] guideIds;
    static short[] nextIds;
    static byte[] stateFlags;
    
    /**
     * Guide type of each step, matched against the type passed to activate and used as the index
     * into shownFlags.
     */
    static byte[] guideTypes;
    
    /**
     * Indexed by guide type; true means that guide has not yet been completed for the current
     * role. Null until loadProgress runs.
     */
    static boolean[] shownFlags;
    
    static final byte STEP_IDLE = 0;
    static final byte STEP_ONE = 1;
    static final byte STEP_TWO = 2;
    static final byte STEP_THREE = 3;
    static final byte STEP_FOUR      = 4;
    static final byte STEP_FIVE = 5;
    
    public static String sureGuideName = "guidesure";
    
    public static String fingerGuideName = "guideFinger";
    
    public static String headGuideName = "guideHead";
    
    public static String dialogGuideName = "guidedialog";
    
    /**
     * -1 makes the first timing check in tick pass at once after show resets it.
     */
    public static long lastTick = -1L;
    
    public static byte tickCount = 0;
    
    private static boolean guideActive = false;
    
    /**
     * Default number of guide types when no stored flags exist for the role.
     */
    private static byte guideCount = 10;
    
    /**
     * Role the loaded flags belong to; activate reloads whenever the current role differs.
     */
    private static long ownerId = -1L;
    
    /**
     * Number of per-role records kept in the store. Role records sit in slots 2 to saveCount+1,
     * and slot 1 holds this count.
     */
    static int saveCount = 1;
    
    /**
     * Shows the current step only when its state flag is zero; background music is enabled in
     * either case.
     */
    public static void applyCurrent() {
	
	if (stateFlags[currentIndex] == 0) {
	
	    state = STATE_IDLE;
	    show();
	}
	BattleScreen.setBgmEnabled(true);
    }
    
    /**
     * Record order per step: id, type, next id, four box offset/percent pairs, head id and flag,
     * sure-button id and flag, title, message, four button pairs, finger id and flag, two finger
     * pairs, a counted show list, a counted hide list and one unused string. The count comes
     * first, as a short.
     */
    public static void load(String fileName) {
    
	short count = scriptAPI.api.DataStore.readShort(fileName);
	
	stateFlags = new byte[count];
	guideIds = new short[count];
	guideTypes = new byte[count];
	nextIds = new short[count];
	bounds = new short[count][4];
	baseBounds = new short[count][4];
	
	scaleRatios = new byte[count][4];
	headIds = new short[count];
	headFlags = new byte[count];
	
	headBounds = new short[count][2];
	
	sureIds = new short[count];
	sureFlags = new byte[count];
	
	sureBounds = new short[count][2];
	
	titles = new String[count];
	messages = new String[count];
	
	buttonBase = new short[count][4];
	buttonScale = new byte[count][4];
	
	buttonBounds = new short[count][4];
	
	fingerIds = new short[count];
	fingerFlags = new byte[count];
	fingerBase = new short[count][2];
	fingerScale = new byte[count][2];
	
	fingerBounds = new short[count][2];
	
	showIds = new byte[count][];
	hideIds = new byte[count][];
	
	for (int i = 0; i < count; i++) {
	
	    guideIds[i] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    guideTypes[i] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    nextIds[i] = 
		scriptAPI.api.DataStore.readShort(fileName);
	    
	    baseBounds[i][0] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    scaleRatios[i][0] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    baseBounds[i][1] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    scaleRatios[i][1] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    baseBounds[i][2] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    scaleRatios[i][2] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    baseBounds[i][3] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    scaleRatios[i][3] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    headIds[i] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    headFlags[i] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    sureIds[i] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    sureFlags[i] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    titles[i] = scriptAPI.api.DataStore.readUTF(fileName);
	    messages[i] = scriptAPI.api.DataStore.readUTF(fileName);
	    
	    buttonBase[i][0] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    buttonScale[i][0] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    buttonBase[i][1] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    buttonScale[i][1] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    buttonBase[i][2] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    buttonScale[i][2] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    buttonBase[i][3] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    buttonScale[i][3] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    fingerIds[i] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    fingerFlags[i] = scriptAPI.api.DataStore.readByte(fileName);
	    
	    fingerBase[i][0] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    fingerScale[i][0] = 
		scriptAPI.api.DataStore.readByte(fileName);
		
	    fingerBase[i][1] = 
		scriptAPI.api.DataStore.readShort(fileName);
		
	    fingerScale[i][1] = 
		scriptAPI.api.DataStore.readByte(fileName);
		
	    // The list lengths are signed bytes, so each list holds at most 127 ids.
	    byte showCount = scriptAPI.api.DataStore.readByte(fileName);
	    showIds[i] = new byte[showCount];
	    
	    for (int j = 0; j < showCount; j++) {
	    
		showIds[i][j] = 
		    scriptAPI.api.DataStore.readByte(fileName);
	    }
	    
	    byte hideCount = scriptAPI.api.DataStore.readByte(fileName);
	    hideIds[i] = new byte[hideCount];
	    
	    for (int j = 0; j < hideCount; j++) {
	    
		hideIds[i][j] = 
		    scriptAPI.api.DataStore.readByte(fileName);
	    }

	    // Read only to advance past the last field of the record.
	    scriptAPI.api.DataStore.readUTF(fileName);
	}
	
	// Layout uses the screen size at load time, so a change in screen size requires layoutAll
	// again.
	layoutAll();
    }

    /**
     * Returns false while the script status code is 1, when the type is already completed, or when
     * no step has that type; otherwise it starts the first step in file order whose type matches.
     */
    public static boolean activate(byte type) {
    
	if (ScriptManager.getStatusCode() == 1) {
	
	    return false;
	}
	
	// Progress is loaded lazily and again after a role switch, so the flags always belong to the
	// role now playing.
	if (shownFlags == null || ownerId != valneRen.data.Role.getId()) {
	
	    loadProgress();
	}
	
	// An out-of-range type throws here, since shownFlags holds only as many entries as were stored
	// or guideCount.
	if (!shownFlags[type]) {
	
	    return false;
	}
	else {
	    for (int i = 0; i < guideIds.length; i++) {
	    
		int idx = indexOf(guideIds[i]);
		
		if (guideTypes[idx] == type) {
		
		    currentId = guideIds[i];
		    currentIndex = (short)idx;
		    currentType = (short)type;
		    
		    guideActive = true;
		    
		    applyCurrent();
		    
		    return true;
		}
	    }
	    
	    return false;
	}
    }

    /**
     * Does not change currentType, so steps reached through nextIds still complete the type that
     * activate started.
     */
    public static boolean activateById(short id) {
    
	int idx = indexOf(id);
	
	if (idx >= 0) {
	
	    currentId = id;
	    currentIndex = (short)idx;
	    
	    guideActive = true;
	    
	    applyCurrent();
	}
	else {
	    return false;
	}
	
	return true;
    }
    
    /**
     * Returns tick's result in the idle state: -1 while the guide continues, 0 once it completes.
     * Any other state returns -1.
     */
    public static int currentPhase() {
    
	if (state == STATE_IDLE) {
	
	    return tick();
	}

	return -1;
    }



    /**
     * Each coordinate is screen size times percent over 100 plus an offset; for example, width 240
     * with 50% and offset -60 gives x = 60. Unknown ids are ignored.
     */
    static void layoutGuide(short id) {
    
	int idx = indexOf(id);
	
	if (idx >= 0) {
	
	    int sw = ScriptUtil.getScreenWidth(); 
	    int sh = ScriptUtil.getScreenHeight();
	    
	    bounds[idx][0] = (short)(sw * scaleRatios[idx][0] / 100 
		+ baseBounds[idx][0]);
		
	    bounds[idx][1] = (short)(sh * scaleRatios[idx][1] / 100 
		+ baseBounds[idx][1]);
		
	    bounds[idx][2] = (short)(sw * scaleRatios[idx][2] / 100 
		+ baseBounds[idx][2]);
		
	    // Height needed for "title:message" wrapped to the inner width, plus 20 for padding.
	    int h = TipDialog.getTextHeight(
			    titles[idx] + ":" + messages[idx], 
			    bounds[idx][2] - 25) + 20;
			    
	    // Height is then clamped to at most maxH and at least 70; for example, text of 40 becomes
	    // 70, and 200 with maxH 150 becomes 150. maxH wins if it is below 70.
	    int maxH = scriptAPI.api.ScriptUtil.getScreenHeight() * scaleRatios[idx][3] / 100 + baseBounds[idx][3];
	    
	    // text taller than the configured box keeps the configured height
	    h = h > maxH ? 
		maxH : h < 70 ? 70 : h;
		
	    bounds[idx][3] = (short)h;
	    
	    // The head sprite sits at the box top, on the left edge when headFlags is 1 and on the
	    // right edge otherwise.
	    headBounds[idx][1] = bounds[idx][1];
	    headBounds[idx][0] = headFlags[idx] == 1 ? 
		bounds[idx][0] : 
		(short)(bounds[idx][0] + bounds[idx][2]);
	    
	    buttonBounds[idx][0] = (short)(sw * buttonScale[idx][0] / 100 
		+ buttonBase[idx][0]);
		
	    buttonBounds[idx][1] = (short)(sh * buttonScale[idx][1] / 100 
		+ buttonBase[idx][1]);
		    
	    buttonBounds[idx][2] = (short)(sw * buttonScale[idx][2] / 100 
		+ buttonBase[idx][2]);
		
	    buttonBounds[idx][3] = (short)(sh * buttonScale[idx][3] / 100 
		+ buttonBase[idx][3]);
	    
	    fingerBounds[idx][0] = 
		(short)(sw * fingerScale[idx][0] / 100 
		+ fingerBase[idx][0]);
		
	    fingerBounds[idx][1] = 
		(short)(sh * fingerScale[idx][1] / 100 
		+ fingerBase[idx][1]);
	}
    }

    /**
     * Linear search that returns the first matching position, or -1 when the id is absent.
     */
    static int indexOf(short id) {
    
	for (int i = 0; i < guideIds.length; i++) {
	
	    if (guideIds[i] == id) {
	    
		return i;
	    }
	}

	return -1;
    }

    public static void render() {
    
	if (state == STATE_IDLE) {
	
	    paint();
	}
    }

    /**
     * Forces the next activate to reload progress from the store.
     */
    public static void reset() {
    
	shownFlags = null;
	
	guideActive = false;
    }

    /**
     * Each sprite is removed before being reloaded, so nothing from the previous step stays on
     * screen; a negative sprite id leaves that sprite absent.
     */
    public static void show() {
    
	state = STATE_IDLE;
	
	scriptAPI.api.ScriptResourceApi.removeSprite(sureGuideName, false);
	
	if (sureIds[currentIndex] >= 0) {
	
	    // Sure button goes right-aligned 5 px inside the box and 2 px below its bottom edge.
	    sureBounds[currentIndex][0] = 
		(short)(bounds[currentIndex][0] + bounds[currentIndex][2] - 
			scriptAPI.api.ScriptResourceApi.getImageWidth(SURE_BUTTON_ID, 0) - 5);
			
	    sureBounds[currentIndex][1] = 
		(short)(bounds[currentIndex][1] + bounds[currentIndex][3] + 2);
		
	    scriptAPI.api.ScriptResourceApi.loadSprite(
			    sureGuideName,
			    SURE_BUTTON_ID,
			    sureBounds[currentIndex][0], 
			    sureBounds[currentIndex][1]);
			    
	    scriptAPI.api.ScriptResourceApi.setSpritePosition(
		sureGuideName, 0, -1);
	}
	
	scriptAPI.api.ScriptResourceApi.removeSprite(fingerGuideName, false);
	
	if (fingerIds[currentIndex] >= 0) {
	
	    scriptAPI.api.ScriptResourceApi.loadSprite(
		    fingerGuideName,
		    fingerIds[currentIndex],
		    fingerBounds[currentIndex][0],
		    fingerBounds[currentIndex][1]);
		    
	    // Flag values of 1 or more select frame flag-1; 0 or a negative value selects frame 0.
	    int i = fingerFlags[currentIndex] - 1;
	    
	    if (i < 0) {
	    
		i = 0;
	    }
	    scriptAPI.api.ScriptResourceApi.setSpritePosition(
			    fingerGuideName, i, -1);
	}
	
	scriptAPI.api.ScriptResourceApi.removeSprite(headGuideName, false);
	
	if (headIds[currentIndex] >= 0) {
	
	    scriptAPI.api.ScriptResourceApi.loadSprite(headGuideName, 
			    headIds[currentIndex],
			    headBounds[currentIndex][0],
			    headBounds[currentIndex][1]);
			    
	    int i = headFlags[currentIndex] - 1;
	    
	    if (i < 0) {
	    
		i = 0;
	    }
	    scriptAPI.api.ScriptResourceApi.setSpritePosition(
			    headGuideName, i, -1);
	}
	
	for (int i = 0; i < hideIds[currentIndex].length; i++) {
	
	    setElementVisible(hideIds[currentIndex][i], false);
	}

	for (int i = 0; i < showIds[currentIndex].length; i++) {
	
	    setElementVisible(showIds[currentIndex][i], true);
	}
	
	PanelManager.removePanel(dialogGuideName);
	
	// Scroll panel clip starts 5 px below the box top and is 20 px shorter than the box.
	short x = bounds[currentIndex][0];
	short y = (short)(bounds[currentIndex][1] + 5);
	short w = bounds[currentIndex][2];
	short h = (short)(bounds[currentIndex][3] - 20);
	
	short[] clip = { x, y, w, h };
	
	PanelManager.addPanel(dialogGuideName, clip);
	
	// Scroll range is the height of the wrapped message alone, not including the title.
	PanelManager.setRange(
	    dialogGuideName,
	    bounds[currentIndex][2],
	    TipDialog.getTextHeight(
		messages[currentIndex], 
		bounds[currentIndex][2] - 25));
	    
	// Resets the typewriter so each step starts with no characters revealed.
	tickCount = 0;
	lastTick = -1L;
	charCount = 0;
	
	// The typewriter runs only on platform 3; elsewhere dialogActive stays as it was and paint
	// shows the full text.
	if (scriptAPI.api.Platform2.getPlatform() == 3) {
	
	    dialogActive = true;
	}
    }

    /**
     * Handles one frame of input and animation; it returns -1 while the guide continues and 0 once
     * complete() has run.
     */
    public static int tick() {
    
	boolean skip = true;
	
	int ret = 0;
	
	// This local shadows the static state field and holds the press-delay state: 0 idle, and 2
	// lets the guide advance.
	int state = TipDialog.getPressDelayState();
	
	if (state == 0) {
	
	    // A hit on an area three times the sure sprite's size, tested once typing has finished,
	    // starts the press delay rather than advancing at once; advancing comes later when the
	    // delay state reaches 2.
	    if (!dialogActive && sureIds[currentIndex] >= 0 
		&& scriptAPI.api.ScriptSystem.applyFlags(1,
			    sureBounds[currentIndex][0] - 
			    scriptAPI.api.ScriptResourceApi.getSpriteX(sureGuideName) -
			    scriptAPI.api.ScriptResourceApi.getSpriteWidth(sureGuideName), 
			    sureBounds[currentIndex][1] - 
			    scriptAPI.api.ScriptResourceApi.getSpriteY(sureGuideName) -
			    scriptAPI.api.ScriptResourceApi.getSpriteHeight(sureGuideName),
			    scriptAPI.api.ScriptResourceApi.getSpriteWidth(sureGuideName) * 3, 
			    scriptAPI.api.ScriptResourceApi.getSpriteHeight(sureGuideName) * 3)) {
		
		TipDialog.startPressDelay();
		ScriptSystem.resetCounters();
		skip = false;
	    }
	    else {
	    
		// When state 65536 is set, skip stays true and the guide advances this frame; otherwise
		// the panel only scrolls.
		if (ScriptSystem.hasState(65536)) {
		
		    ScriptSystem.resetCounters();
		}
		else {
		    skip = false;
		}
		
		PanelManager.handlePanelInput(dialogGuideName, 3);
		
		scriptAPI.api.ScriptResourceApi.resetSprite(sureGuideName);
		scriptAPI.api.ScriptResourceApi.resetSprite(fingerGuideName);
		scriptAPI.api.ScriptResourceApi.resetSprite(headGuideName);
	    }
	}
	else {
	    // While the press delay runs, the guide advances only when its state reaches 2.
	    skip = false;
	}
	
	// typewriter effect: one more character every third tick
	if (dialogActive 
	    && SceneManager.getTimeMillis() - lastTick >= TICK_INTERVAL) {

	    lastTick = SceneManager.getTimeMillis();
	    tickCount++;
	    if (tickCount == 3) {
	    
		tickCount = 0;
		charCount++;

		// Typing stops 5 ticks after the last character; a 20-character message ends at charCount
		// 25, and paint never shows more than the message length.
		if (messages[currentIndex].length() + 5 == charCount) {
		
		    dialogActive = false;
		}
	    }
	}

	// A negative next id or an unknown id ends the guide through complete().
	if (state == 2 || skip) {
	
	    if (nextIds[currentIndex] < 0) {
	    
		complete();
		return ret;
	    }
	    else if (!activateById(nextIds[currentIndex])) {
	    
		complete();
		return ret;
	    }
	    else {
		applyCurrent();
	    }
	}

	return -1;
    }

    /**
     * Draws the outer panel and an inner panel inset by 5 px, the scroll bar, the message, the
     * button highlight and the sprites.
     */
    public static void paint() {
    
	TipDialog.drawPanel(4, 
	    bounds[currentIndex][0], 
	    bounds[currentIndex][1],
	    bounds[currentIndex][2], 
	    bounds[currentIndex][3]);
	    
	TipDialog.drawPanel(5, 
	    bounds[currentIndex][0] + 5, 
	    bounds[currentIndex][1] + 5,
	    bounds[currentIndex][2] - 10, 
	    bounds[currentIndex][3] - 10);
	    
	PanelManager.showPanel(dialogGuideName, 
	    bounds[currentIndex][0] + bounds[currentIndex][2] - 10, 
	    bounds[currentIndex][1] + 8,
	    bounds[currentIndex][3] - 16);
	    
	int ex1 = bounds[currentIndex][0] + 10;
	int ey1 = bounds[currentIndex][1] + 10;
	    
	if (dialogActive) {
	   
	    // Element 5 of the panel rect is the scroll offset, subtracted from the text y so that
	    // scrolling moves the text up.
	    short oy = PanelManager.getPanelRect(dialogGuideName)[5];
	    // charCount can run up to 5 past the message length, so it is clamped to keep substring in
	    // range.
	    int count = 
		charCount <= messages[currentIndex].length() ? 
			    charCount : messages[currentIndex].length();
	    
	    ScriptGraphics.setColor(0x7EF8C3);
	
	    String s = messages[currentIndex].substring(0, count);
	    
	    ScriptGraphics.drawWrappedText(s, ex1, ey1 - oy, ex1, ey1, 
		bounds[currentIndex][2] - 25, bounds[currentIndex][3] - 20, 2);
	    
	    if (tickCount == 1 || tickCount != 3) {
	    
	    }
	} else {
	    short oy = PanelManager.getPanelRect(dialogGuideName)[5];
	    
	    ScriptGraphics.setColor(0x7EF8C3);
	    
	    ScriptGraphics.getWrappedTextHeight(messages[currentIndex], ex1, ey1 - oy, ex1, ey1, 
		bounds[currentIndex][2] - 25, bounds[currentIndex][3] - 20);
	    
	    TipDialog.drawCenteredText(sureBounds[currentIndex][0] - 5, 
		bounds[currentIndex][1] + bounds[currentIndex][3], 8, 
		scriptAPI.api.ScriptResourceApi.getImageWidth(SURE_BUTTON_ID, 0) + 10, "", true);
		
	    scriptAPI.api.ScriptResourceApi.alignSprite(sureGuideName, 0);
	}
	
	// Highlight colour depends on whether the finger sprite reports a count of 2.
	ScriptGraphics.setColor(scriptAPI.api.ScriptResourceApi.getSpriteCount(fingerGuideName) == 2 ? 
		    0xff0000 : 0x7EF8C3);
	
	ScriptGraphics.drawRect(buttonBounds[currentIndex][0], 
		    buttonBounds[currentIndex][1], 
		    buttonBounds[currentIndex][2], 
		    buttonBounds[currentIndex][3]);
	
	scriptAPI.api.ScriptResourceApi.alignSprite(fingerGuideName, 0);
	scriptAPI.api.ScriptResourceApi.alignSprite(headGuideName, 0);
    }
	
    /**
     * Marks the current type as completed for this role and saves it at once, so the guide does
     * not return after a restart.
     */
    public static void complete() {
    
	shownFlags[currentType] = false;
	
	guideActive = false;
	
	saveProgress();

	if (currentType == FINGER_SLOT) {
	
	}
    }

    public static boolean isActive() {
    
	return guideActive;
    }

    public static void clearActive() {
    
	guideActive = false;
    }

    static void layoutAll() {
    
	for (int i = 0; i < guideIds.length; i++) {
	
	    layoutGuide(guideIds[i]);
	}
    }

    /**
     * Every type starts pending, then stored flags for the role replace the array; a role of level
     * 30 or above has every type cleared and saved.
     */
    static void loadProgress() {
    
	shownFlags = new boolean[guideCount];

	for (int i = 0; i < shownFlags.length; i++) {
	
	    shownFlags[i] = true;
	}
	
	loadFromStore();
	
	if (valneRen.data.Role.getLevel() >= 30) {
	
	    for (int i = 0; i < shownFlags.length; i++) {
	    
		shownFlags[i] = false;
	    }
	    
	    saveProgress();
	}
    }

    /**
     * Slot 1 holds saveCount; slots 2 and up each hold a role id, a flag count and the flags. When
     * no slot matches the role, saveCount grows by one and ownerId is set, so the next save fills
     * a new slot.
     */
    public static void loadFromStore() {
    
	if (scriptAPI.api.DataStore.recordStoreExists(STORE_KEY)) {
	
	    scriptAPI.api.DataStore.openRecordStore(STORE_KEY);
	    
	    scriptAPI.api.DataStore.openFromBytes(
		scriptAPI.api.DataStore.readRecord(STORE_KEY, 1), STORE_KEY);
		
	    saveCount = scriptAPI.api.DataStore.readInt(STORE_KEY);
	    scriptAPI.api.DataStore.closeInput(STORE_KEY);
	    
	    if (saveCount > 0) {
	    
		for (int i = 0; i < saveCount; i++) {
		
		    int slot = i + 2;
		    
		    if (scriptAPI.api.DataStore.hasRecord(STORE_KEY, slot)) {
		    
			byte[] buf = scriptAPI.api.DataStore.readRecord(STORE_KEY, slot);
			
			if (buf != null) {
			
			    scriptAPI.api.DataStore.openFromBytes(buf, STORE_KEY);
			    
			    long id = scriptAPI.api.DataStore.readLong(STORE_KEY);
			    
			    // The stored flag count sets the array length, which may differ from guideCount.
			    if (id == valneRen.data.Role.getId()) {
			    
				ownerId = id;
				byte flags = scriptAPI.api.DataStore.readByte(STORE_KEY);
				shownFlags = new boolean[flags];
				
				for (int j = 0; j < flags; j++) {
				
				    shownFlags[j] = 
					scriptAPI.api.DataStore.readBoolean(STORE_KEY);
				}
				scriptAPI.api.DataStore.closeInput(STORE_KEY);
				break;
			    }
			    
			    scriptAPI.api.DataStore.closeInput(STORE_KEY);
			}
		    }
		    
		    // Reached only on the last slot without a match; for example, saveCount 2 becomes 3
		    // and the new role's data goes to slot 4.
		    if (i == saveCount - 1) {
		    
			saveCount++;
			ownerId = valneRen.data.Role.getId();
			break;
		    }
		}
	    }
	    
	    scriptAPI.api.DataStore.closeRecordStore(STORE_KEY);
	}
    }

    /**
     * Both buffers are built before the store is opened, because findSavedSlot opens and closes
     * the store itself.
     */
    public static void saveProgress() {
    
	if (shownFlags != null) {
	
	    scriptAPI.api.DataStore.openOutput(STORE_KEY);
	    
	    scriptAPI.api.DataStore.writeLong(STORE_KEY, valneRen.data.Role.getId());
	    
	    scriptAPI.api.DataStore.writeByte(STORE_KEY, (byte)shownFlags.length);
	    
	    for (int i = 0; i < shownFlags.length; i++) {
	    
		scriptAPI.api.DataStore.writeBoolean(STORE_KEY, shownFlags[i]);
	    }
	    
	    byte[] buf = scriptAPI.api.DataStore.getOutputBytes(STORE_KEY);
	    
	    scriptAPI.api.DataStore.closeOutput(STORE_KEY);
	    
	    scriptAPI.api.DataStore.openOutput(STORE_KEY);
	    
	    scriptAPI.api.DataStore.writeInt(STORE_KEY, saveCount);
	    
	    byte[] buf2 = scriptAPI.api.DataStore.getOutputBytes(STORE_KEY);
	    
	    scriptAPI.api.DataStore.closeOutput(STORE_KEY);
	    
	    int slot = findSavedSlot();
	    
	    // With no existing slot for the role, the write goes to the slot after the last counted
	    // one; with saveCount 1 that is slot 2.
	    int writeSlot = slot < 2 ? saveCount + 1 : slot;
	    
	    scriptAPI.api.DataStore.openRecordStore(STORE_KEY);
	    
	    scriptAPI.api.DataStore.writeRecord(STORE_KEY, writeSlot, buf);
	    // The count record is rewritten on every save, so an incremented saveCount from
	    // loadFromStore is persisted here.
	    scriptAPI.api.DataStore.writeRecord(STORE_KEY, 1, buf2);
	    scriptAPI.api.DataStore.closeRecordStore(STORE_KEY);
	}
    }

    /**
     * Returns the record slot (2 or above) holding this role's flags, or -1 when the store or a
     * matching record is missing.
     */
    public static int findSavedSlot() {
    
	if (scriptAPI.api.DataStore.recordStoreExists(STORE_KEY)) {
	
	    scriptAPI.api.DataStore.openRecordStore(STORE_KEY);
	    scriptAPI.api.DataStore.openFromBytes(
		scriptAPI.api.DataStore.readRecord(STORE_KEY, 1), STORE_KEY);
		
	    int count = scriptAPI.api.DataStore.readInt(STORE_KEY);
	    scriptAPI.api.DataStore.closeInput(STORE_KEY);
	    
	    if (count > 0) {
	    
		for (int i = 0; i < count; i++) {
		
		    int id = i + 2;
		    
		    if (scriptAPI.api.DataStore.hasRecord(STORE_KEY, id)) {
		    
			byte[] buf = 
			    scriptAPI.api.DataStore.readRecord(STORE_KEY, id);
			    
			if (buf != null) {
			
			    scriptAPI.api.DataStore.openFromBytes(buf, STORE_KEY);
			    
			    if (scriptAPI.api.DataStore.readLong(STORE_KEY) == 
				valneRen.data.Role.getId()) {
				
				// Closes the record store before returning the matching slot.
				scriptAPI.api.DataStore.closeInput(STORE_KEY);
				scriptAPI.api.DataStore.closeRecordStore(STORE_KEY);
				
				return id;
			    }
			    
			    scriptAPI.api.DataStore.closeInput(STORE_KEY);
			}
		    }
		}
	    }
	    scriptAPI.api.DataStore.closeRecordStore(STORE_KEY);
	}
	return -1;
    }

    /** The screen elements a guide step shows or hides, by the ids its record lists. */
    static boolean[] elementVisible = new boolean[256];

    /**
     * Masking with 0xff maps negative byte ids to 128 to 255; for example, -1 sets entry 255.
     */
    static void setElementVisible(byte id, boolean visible) {
	elementVisible[id & 0xff] = visible;
    }

}
