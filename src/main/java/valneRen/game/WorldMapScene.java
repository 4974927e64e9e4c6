/*
 * Runs a scrollable fief map scene with 23 building spots: fixed buildings 0–9, and build slots
 * 10–22 whose type, level and timers come from PageDataStore. enterMap sets the map and calls
 * layoutCamera, which loads the map, the building sprites and the bird, patrol and soldier
 * sprites. Each frame updateScene gives input to a tip, to a sub-panel chosen by sceneState and
 * nextSceneTask, or to handleInput. handleInput's handleDrag moves the camera, tracks hover and
 * taps, and places sprites on the map layer. drawScene draws the map, labels, state bars and the
 * active overlay, all from shared static camera, selection and build-state fields.
 */
package valneRen.game;

import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import valneRen.SceneManager;
import valneRen.data.PageDataStore;
import valneRen.data.Role;
import valneRen.data.ScriptData;
import valneRen.data.TextLoader;
import valneRen.game.channel.BlueGemVip;
import valneRen.game.channel.ChannelPanel;
import valneRen.game.comUI.ListManager;
import scriptAPI.api.ScriptUtil;

/**
 * All members are static, so there is one camera, one selection and one set of sprite keys shared
 * by every caller.
 */
public class WorldMapScene
{
    
    static final short shadowSpriteId = 6766;
    public static final byte modeIdle = 0;
    public static final byte modeRoute = 1;
    public static final byte modeBuildMenu = 2;
    public static final byte modeCastle = 3;
    public static final byte modeBarracks = 4;
    public static final byte modeStable = 5;
    public static final byte modeWall = 6;
    public static final byte modeTower = 7;
    public static final byte modeFarm = 8;
    public static final byte modeMine = 9;
    public static final byte modeMarket = 10;
    public static final byte modeSmithy = 11;
    public static final byte modeTemple = 12;
    public static final byte modeLibrary = 13;
    public static final byte modeHarbor = 14;
    public static final byte modeArmory = 15;
    public static final byte modeGate = 16;
    public static final byte modeTrade = 17;
    public static final byte modeRecruit = 18;
    /**
     * Bird position in map pixels. initBirdAndPatrols sets it to the start of
     * birdRoutes[birdRouteIndex], and updatePatrols adds birdStepDeltas to it on every call.
     */
    public static short[] birdPosition;
    public static final short patrolSpriteId = 5820;
    /**
     * Per-patrol step counters, both advanced together. A count divided by its patrolStepLimits
     * entry gives how far along its route a patrol is drawn.
     */
    public static int[] patrolStepCounts;
    /**
     * Time of the last patrol step tick in updatePatrols. The bird itself moves on every call,
     * whatever this holds.
     */
    public static long lastBirdMoveTime;
    public static final short soldierSpriteId = 5614;
    public static final short leftSoldierSpriteId = 6248;
    public static final short rightSoldierSpriteId = 6249;
    public static final short hornSoldierSpriteId = 6250;
    public static final int soldierAnimIntervalMs = 10000;
    /**
     * Set when the sprites load, and again each time 10000 ms have passed in updatePatrols. Each
     * such pass makes the visible left and right soldiers play their second animation.
     */
    public static long lastSoldierAnimTime;
    public static final byte modeSaveLoad = 1;
    public static final byte modeSceneA = 19;
    public static final byte modeChannelAn = 20;
    public static final byte modeSceneC = 21;
    public static final byte modeChannelT = 22;
    /**
     * Building sprite keys are this prefix plus the buildingRects index 0–22; for example
     * newfief_build12 is build slot 2.
     */
    static final String buildKeyPrefix = "newfief_build";
    static final int soldierDelayMs = 500;
    static final short mapFrameSpriteId = 466;
    static final short buildingFrameSpriteId = 467;
    /**
     * State-sprite keys use the slot index 0–12, which is the buildingRects index minus 10, so
     * newfief_buildstate2 sits over newfief_build12.
     */
    static final String buildStateKeyPrefix = "newfief_buildstate";
    /**
     * One entry per build slot. -100 means no state sprite, -1 means seen but not yet classified,
     * and 0–8 index buildStateSpriteIds. It is null until updateBuildingState first runs and is
     * set back to null by clearBuildStates.
     */
    static byte[] buildStates;
    /**
     * The level seen for each slot on the previous updateBuildingState call. A change between
     * calls is how slots in state 2 move to 3, and slots in states 0 or 6 move to 1.
     */
    static byte[] lastBuildLevels;
    public static final short birdSpriteId = 5135;
    public static final String birdKey = "newfiefbird";
    /**
     * Holds 0 or 1, the row of birdRoutes and birdStepDeltas in use. updatePatrols flips it
     * whenever the bird leaves the map.
     */
    public static byte birdRouteIndex;
    /**
     * Set at the end of each drawBuildings pass and cleared by enterMap. drawScene uses the back
     * buffer only while it is true.
     */
    public static boolean mapReady;
    public static final byte modeSceneBa = 2;
    public static final byte modeSceneBb = 3;
    public static final byte modeSceneBc = 4;
    public static final byte modeSceneBd = 5;
    public static final byte modeSceneBe = 6;
    public static final byte modeSceneBf = 7;
    public static final byte modeSceneBg = 8;
    public static final byte modeSceneBh = 9;
    public static final byte modeSceneBi = 10;
    public static final byte modeSceneBj = 11;
    public static final byte modeSceneBk = 12;
    public static final byte modeSceneBl = 13;
    public static final byte modeMapZero = 0;
    public static final byte modeMapOne = 1;
    public static final byte modeMapTwenty = 20;
    public static final byte modeMapTwentyTwo = 22;
    /**
     * While true, updateScene returns before BuildMenu.updateAnim. enterMap clears it.
     */
    public static boolean pendingRefresh;
    /**
     * True for a frame in which handleDrag scrolled by a held arrow or a pointer is held. While
     * set, handleInput goes straight to handleDrag and drawMapLayer skips the chat panel.
     */
    public static boolean dragging;
    public static final String mapKey = "newfiefmap";
    public static final short mapSpriteId = 5150;
    /**
     * Holds -1 when nothing is being timed. For held arrow flags it is the hold start, and
     * scrolling begins once more than 100 ms have passed. For a touch it marks when the pointer
     * first moved.
     */
    static long dragStartTime;
    static long holdTime;
    static final int touchDragDelayMs = 200;
    static final int slowDelayMs = 250;
    static final int keyRepeatDelayMs = 100;
    static final int buildIndexOffset = 10;
    static final int buildSlotCount = 13;
    static final int buildingCount = 23;
    /**
     * Holds -1 before any map is entered. enterMap replaces a negative or unknown id with
     * PageDataStore.getId(0).
     */
    public static long currentMapId = -1L;
    /**
     * updateScene and drawScene act on modeRoute, modeChannelAn and modeChannelT. Any other value
     * lets handleInput run the map itself.
     */
    public static byte sceneState = 0;
    /**
     * Top-left of the view in map pixels. The pair -1,-1 tells layoutCamera to centre on building
     * 10; enterMap sets that pair when the map changes.
     */
    public static short cameraX = -1;
    public static short cameraY = -1;
    /**
     * Pointer position from the previous frame of a held touch, or -1 when no touch is held. Each
     * frame the camera moves by the difference between this and the new position.
     */
    static int touchStartX = -1;
    static int touchStartY = -1;
    static int lastTouchX = -1;
    static int lastTouchY = -1;
    /**
     * Tap tracking: -100 means none, -(i+1) a press over building i, and i (0 or more) a released
     * tap waiting to open. For example, a press over building 12 stores -13. After release it
     * becomes 12, and on the next frame without a pointer handleSceneTask(7) opens it.
     */
    static byte pressedSlot = -100;
    /**
     * One row per building: {centre x, centre y, width, height} in map pixels. Indices 0–9 are
     * fixed buildings and 10–22 the 13 build slots (slot = index - 10). toScreenPos and the
     * diamond hit test both work from the centre.
     */
    static final short[][] buildingRects =
    {
      {710, 185, 140, 140}, {465, 259, 140, 140}, {614, 294, 140, 140}, {1005, 269, 140, 140},
      {1001, 459, 140, 140}, {1215, 458, 140, 140}, {1060, 560, 140, 140}, {933, 702, 140, 140},
      {1104, 802, 140, 140}, {355, 876, 160, 180}, {825, 396, 200, 200}, {431, 458, 156, 78}, {334, 510, 156, 78},
      {240, 557, 156, 78}, {527, 506, 156, 78}, {429, 554, 156, 78}, {335, 603, 156, 78}, {655, 568, 156, 78},
      {557, 617, 156, 78}, {463, 667, 156, 78}, {750, 615, 156, 78}, {652, 665, 156, 78}, {559, 713, 156, 78}
    };
    /**
     * Indexed by fixed building 0–9. This image is drawn framed above the building by
     * drawSpriteCentered. The slotIconIds entry is the hover image, placed using slotIconOffsets.
     */
    static final short[] slotSpriteIds = {6289, 6288, 6286, 6280, 6285, 6284, 6287, 6281, 6282, 6283};
    static final short[] slotIconIds = {4286, 4284, 4280, 4288, 4278, 4294, 4282, 4290, 4292, 4274};
    static final short[][] slotIconOffsets =
    {
      {59, 50}, {51, 52}, {54, 56}, {69, 56}, {56, 42}, {73, 55}, {79, 46}, {67, 62},
      {84, 66}, {37, 115}, {63, 54}
    };
    /**
     * Rows follow the order of groupKeys and columns are level tiers 0–4. getBuildingLevelSprite
     * reads this table, and buildingLevelOffsets holds the matching draw offsets.
     */
    static final short[][] buildingLevelSprites =
    {
      {7832, 7833, 7834, 7835, 7836}, {4307, 4309, 4311, 4313, 4315},
      {5879, 5880, 5881, 5882, 5883}, {4337, 4339, 4341, 4343, 4345}, {4327, 4329, 4331, 4333, 4335},
      {4317, 4319, 4321, 4323, 4325}, {4357, 4359, 4361, 4363, 4365}, {4347, 4349, 4351, 4353, 4355}
    };
    static final short[][][] buildingLevelOffsets =
    {
      {{63, 81}, {109, 110}, {92, 116}, {95, 111}, {114, 118}},
      {{68, 54}, {66, 51}, {69, 50}, {68, 55}, {69, 68}}, {{70, 55}, {71, 54}, {72, 55}, {69, 55}, {69, 64}},
      {{70, 49}, {69, 48}, {71, 51}, {72, 58}, {71, 72}}, {{70, 54}, {70, 58}, {72, 67}, {75, 75}, {70, 91}},
      {{70, 68}, {71, 76}, {70, 75}, {74, 74}, {74, 75}}, {{68, 49}, {68, 68}, {69, 76}, {71, 93}, {73, 100}},
      {{70, 76}, {72, 90}, {70, 87}, {71, 92}, {70, 104}}
    };
    // Rows of building indices used for key navigation
    static final byte[][] buildingGroups =
    {
      {0, 3, 5}, {1, 2, 10, 4, 6}, {11, 14, 17, 20, 7, 8}, {12, 15, 18, 21},
      {13, 16, 19, 22}, {9}
    };
    static byte selectedIndex = -1;
    /**
     * Parallel to groupKeys: entry i is the sprite for build type groupKeys[i]. Type 7 has no
     * entry, so it falls back to the first sprite.
     */
    static short[] groupSpriteIds = {5110, 5105, 5104, 5109, 5107, 5106, 5111, 5108};
    /**
     * Sprites of fixed buildings 0–9, loaded at the same index by loadBuildingSprites.
     */
    static short[] buildingSpriteIds = {5116, 5115, 5113, 5117, 5112, 5120, 5114, 5118, 5119, 5139};
    static byte[] groupKeys = {0, 1, 2, 3, 4, 5, 6, 8};
    /**
     * Building under the hover point this frame, or -1. drawBuildings and updateBuildings
     * highlight it.
     */
    static short hoverIndex = -1;
    /**
     * Building whose BuildMenu is open or about to open, or -1 for none. It is set after
     * hoverIndex stays on one building for 500 ms.
     */
    static short pressedIndex = -1;
    static short previousIndex = -1;
    /**
     * Start of the current hover dwell, or -1 when none. releaseStartTime is the start of the time
     * spent away from pressedIndex. Each must reach 500 ms before it takes effect.
     */
    static long pressStartTime = -1L;
    static long releaseStartTime = -1L;
    /**
     * Indexed by buildStates values 0–8.
     */
    static final short[] buildStateSpriteIds = {5124, 5123, 5127, 5128, 5126, 5129, 5125, 5123, 5128};
    /**
     * Only the first two values of each row are read, as the bird's start point in map pixels.
     * birdStepDeltas gives the step added on each call.
     */
    public static final short[][] birdRoutes = {{0, 132, 1117, 960}, {1076, 0, 220, 960}};
    public static short[][] birdStepDeltas = {{1, 1}, {-1, 1}};
    public static final String[] patrolKeys = {"patrol0", "patrol1"};
    /**
     * Per patrol: {from x, from y, to x, to y} in map pixels. updatePatrols swaps patrol 1's ends
     * in place at each turn, so initBirdAndPatrols builds fresh copies.
     */
    public static short[][] patrolRoutes = {{233, 717, 748, 428}, {144, 564, 526, 765}};
    /**
     * Animation index per patrol. Patrol 1 alternates between 1 and 2 at each turn, and
     * initBirdAndPatrols sets both values back.
     */
    public static final byte[] patrolDirections = {0, 1};
    /**
     * Steps per leg, with a step at most once per 30 ms: patrol 0 crosses in 2000 steps and patrol
     * 1 in 1500.
     */
    public static final int[] patrolStepLimits = {2000, 1500};
    public static final String[] soldierKeys = {"SOLDIER0", "SOLDIER1", "SOLDIER2", "SOLDIER3", "SOLDIER4", "SOLDIER5"};
    /**
     * Map positions of the idle soldiers, matching soldierKeys by index.
     */
    public static final short[][] soldierPositions = {{640, 794}, {693, 824}, {663, 846}, {612, 821}, {757, 857}, {723, 870}};
    public static final String[] leftSoldierKeys =
    {
      "SOLDIERL0", "SOLDIERL1", "SOLDIERL2", "SOLDIERL3", "SOLDIERL4", "SOLDIERL5",
      "SOLDIERL6", "SOLDIERL7", "SOLDIERL8", "SOLDIERL9", "SOLDIERL10", "SOLDIERL11", "SOLDIERL12", "SOLDIERL13",
      "SOLDIERL14", "SOLDIERL15"
    };
    /**
     * Anchor of the 4-by-4 left block. initBirdAndPatrols offsets each soldier from it by its
     * column and row.
     */
    public static final short[] leftSoldierOrigin = {762, 737};
    public static final String[] rightSoldierKeys =
    {
      "SOLDIERR0", "SOLDIERR1", "SOLDIERR2", "SOLDIERR3", "SOLDIERR4", "SOLDIERR5",
      "SOLDIERR6", "SOLDIERR7", "SOLDIERR8", "SOLDIERR9", "SOLDIERR10", "SOLDIERR11", "SOLDIERR12", "SOLDIERR13",
      "SOLDIERR14", "SOLDIERR15"
    };
    public static final short[] rightSoldierOrigin = {843, 779};
    public static final String[] hornSoldierKeys = {"SOLDIERH0", "SOLDIERH1", "SOLDIERH2", "SOLDIERH3", "SOLDIERH4"};
    public static final short[][] hornSoldierPositions = {{861, 754}, {837, 739}, {882, 762}, {807, 729}, {910, 779}};
    /**
     * Set by handleSceneTask and cleared by the tasks shown inside this scene (6, 11, 12, 13).
     * While set, drawSceneOverlay first covers the screen with a colour from
     * BattleScreen.colorTable.
     */
    public static boolean sceneSwitching = false;
    /**
     * Chooses which sub-panel owns input and drawing while sceneState is modeRoute. checkSceneTask
     * and drawSceneOverlay both branch on it.
     */
    public static byte nextSceneTask = 0;
    
    /**
     * Finds nGroupType in groupKeys and returns the sprite at that position, else the first
     * sprite. For example, type 8 is at position 7 and gives 5108; type 7 is absent and gives
     * 5110.
     */
    public static int getGroupSprite(int nGroupType)
    {
	int nIDresult = groupSpriteIds[0];
	
	for (int i = 0; i < groupKeys.length; i++)
	{
	    if (groupKeys[i] == nGroupType)
	    {
		nIDresult = groupSpriteIds[i];
		break;
	    }
	}
	
	return nIDresult;
    }
    
    public static long getCurrentMapId()
    {
	return currentMapId;
    }
    
    /**
     * Moves selectedIndex through the rows of buildingGroups. nItemDelta moves within the row,
     * clamped to its ends, and nGroupDelta moves between rows. It expects selectedIndex to be in
     * one of the rows.
     */
    public static void moveSelection(int nGroupDelta, int nItemDelta)
    {
	int nItemIndex = -1;
	int nGroupIndex = -1;
	
	// Locates the row and column of the current selection. The outer loop stops as soon as a row
	// matched.
	for (int i = 0; i < buildingGroups.length && nGroupIndex == -1; i++)
	{
	    for (int j = 0; j < buildingGroups[i].length; j++)
	    {
		if (buildingGroups[i][j] == selectedIndex)
		{
		    nItemIndex = j;
		    nGroupIndex = i;
		    break;
		}
	    }
	}
	
	if (nItemDelta != 0)
	{
	    nItemIndex += nItemDelta;
	    
	    if (nItemIndex < 0)
	    {
		nItemIndex = 0;
	    }
	    else if (nItemIndex >= buildingGroups[nGroupIndex].length)
	    {
		nItemIndex = buildingGroups[nGroupIndex].length - 1;
	    }
	}
	
	// Changing row remaps the column so the cursor lands on a building above or below. The bottom
	// row has one entry, so entering it picks column 0, and going up into the row above it picks
	// that row's last column. A row index clamped at either end keeps its column.
	if (nGroupDelta != 0)
	{
	    nGroupIndex += nGroupDelta;
	    
	    if (nGroupIndex < 0)
	    {
		nGroupIndex = 0;
	    }
	    else if (nGroupIndex >= buildingGroups.length)
	    {
		nGroupIndex = buildingGroups.length - 1;
	    }
	    else if (nGroupIndex == buildingGroups.length - 1)
	    {
		nItemIndex = 0;
	    }
	    else if ((nGroupIndex == buildingGroups.length - 2) && (nGroupDelta == -1))
	    {
		nItemIndex = buildingGroups[nGroupIndex].length - 1;
	    }
	    else if ((nGroupIndex == 1) && (nGroupDelta == 1))
	    {
		// Going down from row 0 into row 1, column 1 becomes 2 and column 2 becomes the last
		// column. So building 3 goes down to 10 and building 5 to 6, while building 0 keeps column
		// 0 and lands on building 1.
		if (nItemIndex == 1)
		{
		    nItemIndex = 2;
		}
		else if (nItemIndex == 2)
		{
		    nItemIndex = buildingGroups[nGroupIndex].length - 1;
		}
	    }
	    else if (nGroupIndex == 0)
	    {
		// Going into row 0 maps row 1's five columns onto three: columns 0–1 go to 0, the last
		// goes to 2, and any other goes to 1. For example, building 10 in column 2 goes up to
		// building 3.
		if (nItemIndex <= 1)
		{
		    nItemIndex = 0;
		}
		else if (nItemIndex == buildingGroups[1].length - 1)
		{
		    nItemIndex = 2;
		}
		else
		{
		    nItemIndex = 1;
		}
	    }
	    else if (buildingGroups[nGroupIndex].length <= nItemIndex)
	    {
		nItemIndex = buildingGroups[nGroupIndex].length - 1;
	    }
	}
	
	// The move is kept only when checkOverlap of the whole screen against the target's screen
	// point does not return 1. Otherwise selectedIndex stays as it was.
	if (ScriptUtil.checkOverlap(0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight(), toScreenPos(buildingRects[buildingGroups[nGroupIndex][nItemIndex]])[0], toScreenPos(buildingRects[buildingGroups[nGroupIndex][nItemIndex]])[1], 1, 1) != 1)
	{
	    selectedIndex = buildingGroups[nGroupIndex][nItemIndex];
	}
    }
    
    /**
     * Draws frame image 466 at the destination, then centres the sprite inside it. For example, a
     * 100-pixel frame and a 60-pixel sprite put the sprite 20 pixels in.
     */
    static void drawSpriteCentered(int nSpriteID, int nDestX, int nDestY, boolean bInClip)
    {
	ScriptResourceApi.drawImage(466, nDestX, nDestY, 0);
	int nFrameWidth = ScriptResourceApi.getImageWidth(466, 0);
	int nFrameHeight = ScriptResourceApi.getImageHeight(466, 0);
	ScriptResourceApi.drawImage(nSpriteID, (nFrameWidth - ScriptResourceApi.getImageWidth(nSpriteID, 0)) / 2 + nDestX, (nFrameHeight - ScriptResourceApi.getImageHeight(nSpriteID, 0)) / 2 + nDestY, 0);
    }
    
    public static void setCurrentMapId(long nNewMapID)
    {
	currentMapId = nNewMapID;
	PageConsts.setMapId(currentMapId);
    }
    
    /**
     * Loads the sprite for the slot's build type at the given screen position and starts the
     * animation for its level tier, tierOf(level) - 1.
     */
    public static void loadBuildingSprite(String strKey, int nMapIndex, int nSlotIndex, int nDestX, int nDestY)
    {
	byte nBuildType = PageDataStore.getStateFlagAt(nMapIndex, nSlotIndex);
	byte nLevel = PageDataStore.getRepeatCountAt(nMapIndex, nSlotIndex);
	int nSpriteID = getGroupSprite(nBuildType);
	int nLoadResult = ScriptResourceApi.loadSprite(strKey, nSpriteID, nDestX, nDestY, true);
	ScriptResourceApi.setSpriteResource(strKey, nSpriteID);
	int nLevelIndex = PageDataStore.tierOf(nLevel) - 1;
	// Load results 0 and 2 both start the tier animation with -1 as the last argument. Result 1
	// leaves it unstarted.
	if (nLoadResult == 0)
	{
	    ScriptResourceApi.playSprite(strKey, nLevelIndex, -1);
	}
	else if (nLoadResult == 1)
	{
	    ScriptUtil.print("");
	}
	else if (nLoadResult == 2)
	{
	    ScriptResourceApi.playSprite(strKey, nLevelIndex, -1);
	}
    }
    
    /**
     * Draws frame 466 and centres outlined text in it using the text width and line height. For
     * example, a 100-pixel frame and 64-pixel text start the text 18 pixels in.
     */
    static void drawNameLabel(String strText, int nDestX, int nDestY, boolean bInClip)
    {
	ScriptResourceApi.drawImage(466, nDestX, nDestY, 0);
	int nFrameWidth = ScriptResourceApi.getImageWidth(466, 0);
	int nFrameHeight = ScriptResourceApi.getImageHeight(466, 0);
	TipDialog.drawTextOutlined(strText, nDestX + (nFrameWidth - ScriptGraphics.getTextWidth(strText)) / 2, nDestY + (nFrameHeight - ScriptGraphics.getLineHeight()) / 2, BattleScreen.paletteColors[0], 0, 0);
    }
    
    /**
     * Removes all 23 building sprites. clearBuildStates then drops the state sprites and nulls
     * buildStates, so the next updateBuildingState call rebuilds the per-slot states from scratch.
     */
    public static void reloadBuildSprites(boolean bInClip)
    {
	int i = 0;
	
	while (i < 23)
	{
	    ScriptResourceApi.removeSprite(new StringBuilder().append("newfief_build").append(i).toString(), bInClip);
	    i++;
	}
	
	clearBuildStates();
    }
    
    // Diamond-shaped hit test around the given centre
    public static boolean isInEllipse(int nPointX, int nPointY, int nCenterX, int nCenterY, int nWidth, int nHeight)
    {
	// Works on half sizes, so a width and height of 140 become 70. An offset of (35, 30) passes,
	// since 70 * (70 - 35) / 70 = 35 >= 30, while (35, 40) fails. Integer division rounds the
	// bound down.
	nWidth /= 2;
	nHeight /= 2;
	int nOffsetX = ScriptMath.abs(nPointX - nCenterX);
	int nOffsetY = ScriptMath.abs(nPointY - nCenterY);
	return (nOffsetX < nWidth) && (nOffsetY < nHeight) && (nHeight * (nWidth - nOffsetX) / nWidth >= nOffsetY);
    }
    
    /**
     * Subtracts the camera and returns a fresh array on each call. Only the first two entries of
     * the input are read, so a buildingRects row works as a point.
     */
    public static short[] toScreenPos(short[] nWorldPoint)
    {
	return new short[]
	{
	  (short) (nWorldPoint[0] - cameraX), (short) (nWorldPoint[1] - cameraY)
	};
    }
    
    /**
     * Runs one frame of logic. A visible tip is the only input handler and is hidden once
     * processTip returns 0 or more. Otherwise animations advance, and input goes to the routed
     * sub-panel, a channel panel or handleInput.
     */
    public static void updateScene()
    {
	if (TipDialog.isVisible())
	{
	    if (TipDialog.processTip() >= 0)
	    {
		TipDialog.setTipVisible(false);
	    }
	}
	else
	{
	    ScriptResourceApi.tickAnimations();
	    
	    if (sceneState == modeRoute)
	    {
		checkSceneTask();
	    }
	    else if (sceneState == modeChannelAn)
	    {
		if (ChannelPanel.pollDialog() == -1)
		{
		    sceneState = modeIdle;
		}
	    }
	    else if (sceneState == modeChannelT)
	    {
		if (BlueGemVip.handleBack() == -1)
		{
		    sceneState = modeIdle;
		}
	    }
	    else
	    {
		handleInput();
	    }
	    
	    // While pendingRefresh is set, or while one of these guide steps is active, the frame ends
	    // here and BuildMenu.updateAnim is skipped: type 2 at any level, type 6 at levels 5–9, or
	    // type 7 at levels 10–15.
	    if (pendingRefresh || (GuideManager.isActive() && GuideManager.currentType == 2) || ((Role.getLevel() >= 5) && (Role.getLevel() < 10) ? (GuideManager.isActive() && GuideManager.currentType == 6)
		    : (Role.getLevel() >= 10) && (Role.getLevel() < 16) && (GuideManager.isActive() && GuideManager.currentType == 7)))
	    {
		return;
	    }
	}
	
	BuildMenu.updateAnim();
    }
    
    /**
     * Classifies build slot nIndex (0–12) from its store entry into buildStates. When the state
     * changes, it reloads the state sprite over the slot. drawBuildings calls it for every slot on
     * each pass.
     */
    public static void updateBuildingState(int nIndex)
    {
	int nMapIndex = PageDataStore.indexOfId(currentMapId);
	int nBuildIndex = PageDataStore.findSlotIndex(nMapIndex, nIndex);
	// The first call after a reset allocates the 13 per-slot arrays. Every slot starts at -100,
	// and every previous level is seeded from the slot passed on this call.
	if (buildStates == null)
	{
	    buildStates = new byte[13];
	    lastBuildLevels = new byte[13];
	    for (int nSlotIndex = 0; nSlotIndex < buildStates.length; nSlotIndex++)
	    {
		buildStates[nSlotIndex] = -100;
		lastBuildLevels[nSlotIndex] = PageDataStore.getRepeatCountAt(nMapIndex, nBuildIndex);
	    }
	}
	// A value of -100 means nothing to reload. A value of -1 or 0 is passed as playSprite's last
	// argument when the new state sprite starts.
	int nStateResource = -100;
	if (PageDataStore.getEntryId(nMapIndex, nBuildIndex) >= 0L)
	{
	    int nStateType = PageDataStore.getStateKind(nMapIndex, nBuildIndex);
	    byte nLevel = PageDataStore.getRepeatCountAt(nMapIndex, nBuildIndex);
	    // A slot seen for the first time moves from -100 to -1 so that the kind-1 checks classify
	    // it.
	    if (buildStates[nIndex] == -100)
	    {
		buildStates[nIndex] = -1;
	    }
	    
	    // For kind 1, a slot in state 0 or 6 whose level changed since the last call becomes state
	    // 1, and BattleView.refresh runs. Any other slot goes through the inner checks for states
	    // 2, 4, 5, -1 and the unchanged-level case.
	    if (nStateType == 1)
	    {
		if (((buildStates[nIndex] != 0) && (buildStates[nIndex] != 6)) || (lastBuildLevels[nIndex] == nLevel))
		{
		    // A slot in state 2 whose level changed becomes state 3.
		    if ((buildStates[nIndex] == 2) && (lastBuildLevels[nIndex] != nLevel))
		    {
			buildStates[nIndex] = 3;
			nStateResource = 0;
		    }
		    else if (buildStates[nIndex] == 4)
		    {
			// States 4 and 5 last only while their condition holds: the end time for 4, the record
			// flags for 5. Once the condition is gone, the state sprite is removed and the slot
			// returns to -100.
			if (!PageDataStore.containsEndTime(PageDataStore.getEntryId(nMapIndex, nBuildIndex)))
			{
			    clearBuildingState(nIndex);
			}
		    }
		    else if (buildStates[nIndex] == 5)
		    {
			if (PageDataStore.getRecordFlags(nMapIndex, nBuildIndex) == null)
			{
			    clearBuildingState(nIndex);
			}
		    }
		    else if (buildStates[nIndex] == -1)
		    {
			// A newly seen slot takes state 5 when it has record flags, else state 4 when the
			// store has an end time for it. Otherwise it stays at -1 with no sprite.
			boolean bHasItem = PageDataStore.getRecordFlags(nMapIndex, nBuildIndex) != null;
			boolean bCanCollect = PageDataStore.containsEndTime(PageDataStore.getEntryId(nMapIndex, nBuildIndex));
			if (bHasItem)
			{
			    buildStates[nIndex] = 5;
			    nStateResource = -1;
			}
			else if (bCanCollect)
			{
			    buildStates[nIndex] = 4;
			    nStateResource = -1;
			}
			else
			{
			    nStateResource = -100;
			}
		    }
		    else if (((buildStates[nIndex] == 0) || (buildStates[nIndex] == 6) || (buildStates[nIndex] == 2)) && (lastBuildLevels[nIndex] == nLevel))
		    {
			// A slot in state 0, 6 or 2 whose level stayed the same becomes state 8.
			buildStates[nIndex] = 8;
			nStateResource = 0;
		    }
		}
		else
		{
		    buildStates[nIndex] = 1;
		    BattleView.refresh(0, currentMapId);
		    nStateResource = 0;
		}
	    }
	    else if (nStateType == 2)
	    {
		// For kind 2, level 0 gives state 6 and any other level gives state 0. The sprite reloads
		// only when the state actually changes.
		if (PageDataStore.getRepeatCountAt(nMapIndex, nBuildIndex) == 0)
		{
		    if (buildStates[nIndex] != 6)
		    {
			buildStates[nIndex] = 6;
			nStateResource = -1;
		    }
		}
		else if (buildStates[nIndex] != 0)
		{
		    buildStates[nIndex] = 0;
		    nStateResource = -1;
		}
	    }
	    else if ((nStateType == 3) && (buildStates[nIndex] != 2))
	    {
		// Kind 3 gives state 2, and the sprite loads only on entering it.
		buildStates[nIndex] = 2;
		nStateResource = -1;
	    }
	    // Storing the level lets the next call see whether it changed.
	    lastBuildLevels[nIndex] = nLevel;
	}
	else
	{
	    // With no entry for the slot, any classified state except 3 becomes 3 once. A slot at -100
	    // stays there, so a slot that never had a state shows none.
	    if ((buildStates[nIndex] >= -1) && (buildStates[nIndex] != 3))
	    {
		buildStates[nIndex] = 3;
		nStateResource = 0;
	    }
	    lastBuildLevels[nIndex] = 0;
	}
	// Every branch that sets nStateResource to -1 or 0 also sets a state from 0 to 8, so the
	// sprite table lookup stays in range. The old sprite is removed before the new one loads at
	// the slot's screen point.
	if (nStateResource >= -1)
	{
	    ScriptResourceApi.removeSprite(new StringBuilder().append(buildStateKeyPrefix).append(nIndex).toString(), false);
	    ScriptResourceApi.loadSprite(new StringBuilder().append(buildStateKeyPrefix).append(nIndex).toString(), buildStateSpriteIds[buildStates[nIndex]], toScreenPos(buildingRects[nIndex + buildIndexOffset])[0], toScreenPos(buildingRects[nIndex + buildIndexOffset])[1]);
	    ScriptResourceApi.playSprite(new StringBuilder().append(buildStateKeyPrefix).append(nIndex).toString(), 0, nStateResource);
	}
    }
    
    /**
     * Puts map point (x, y) at the screen centre, clamped to the map. For example, on an
     * 800-pixel-wide screen, x = 300 gives cameraX 300 - 400 = -100, which is clamped to 0.
     */
    public static void centerCamera(int nCenterX, int nCenterY)
    {
	int nHalfWidth = ScriptUtil.getScreenWidth() / 2;
	int nHalfHeight = ScriptUtil.getScreenHeight() / 2;
	cameraX = (short) (nCenterX - nHalfWidth);
	cameraY = (short) (nCenterY - nHalfHeight);
	if (cameraX < 0)
	{
	    cameraX = 0;
	}
	else if (cameraX > (ScriptResourceApi.getMapColumns(mapKey) - ScriptUtil.getScreenWidth()))
	{
	    cameraX = (short) (ScriptResourceApi.getMapColumns(mapKey) - ScriptUtil.getScreenWidth());
	}
	if (cameraY < 0)
	{
	    cameraY = 0;
	}
	else if (cameraY > (ScriptResourceApi.getMapRows(mapKey) - ScriptUtil.getScreenHeight()))
	{
	    cameraY = (short) (ScriptResourceApi.getMapRows(mapKey) - ScriptUtil.getScreenHeight());
	}
    }
    
    /**
     * Draws badge image 467 with the level number centred in it, using digit font 6.
     */
    static void drawBuildingOverlay(int nDestX, int nDestY, int nLevel, boolean bInClip)
    {
	ScriptResourceApi.drawImage(467, nDestX, nDestY, 0);
	int nTextHeight = TipDialog.getDigitHeight(6);
	int nTextWidth = TipDialog.measureLabel(6, nLevel);
	int nWidth = ScriptResourceApi.getImageWidth(467, 0);
	int nHeight = ScriptResourceApi.getImageHeight(467, 0);
	TipDialog.drawNumber(6, nLevel, -1, (nWidth - nTextWidth) / 2 + nDestX, nDestY + (nHeight - nTextHeight) / 2, true);
    }
    
    /**
     * Enters the map scene for nMapID, falling back to the first stored map when the id is
     * negative or unknown. The camera resets only when the map changes, so coming back to the same
     * map keeps the view.
     */
    public static void enterMap(long nMapID)
    {
	mapReady = false;
	
	if ((nMapID < 0L) || (PageDataStore.indexOfId(nMapID) < 0))
	{
	    nMapID = PageDataStore.getId(0);
	}
	
	if (nMapID != currentMapId)
	{
	    setCurrentMapId(nMapID);
	    cameraX = (short) (-1);
	    cameraY = (short) (-1);
	}
	
	BattleView.setMapId(currentMapId);
	
	layoutCamera();
	sceneState = modeIdle;
	SceneManager.setLastScene(9);
	SceneManager.setScene(9);
	BattleScreen.drawBackBuffer(true);
	TipDialog.setDirty(true);
	
	// A track whose name does not start with "map" is reset. With no track at all, map1.mp3 starts
	// on channel 0 at volume 100.
	if ((MusicPlayer.getCurrentMusic() != null) && !MusicPlayer.getCurrentMusic().startsWith("map"))
	{
	    MusicPlayer.resetPlayState();
	}
	else if (MusicPlayer.getCurrentMusic() == null)
	{
	    MusicPlayer.setVolume(0, 100);
	    MusicPlayer.playChannel(0, 1, "map1.mp3", 0);
	}
	
	BattleLauncher.resetMenus();
	
	pendingRefresh = false;
	
	// The chat panel is set up only while its state is still -100.
	if (ChatPanel.state == -100)
	{
	    ChatPanel.init();
	}
    }
    
    /**
     * Same lookup as getGroupSprite, with the column chosen by level tier 0–4. For example, type 1
     * at tier 2 gives 4311, and an unknown type gives the first entry.
     */
    public static int getBuildingLevelSprite(int nGroupType, int nLevel)
    {
	int nIDresult = buildingLevelSprites[0][0];
	
	for (int i = 0; i < groupKeys.length; i++)
	{
	    if (groupKeys[i] == nGroupType)
	    {
		nIDresult = buildingLevelSprites[i][nLevel];
		break;
	    }
	}
	
	return nIDresult;
    }
    
    /**
     * Draws one frame: the map layer, then the overlay of the routed sub-panel or channel panel,
     * then the build menu on top.
     */
    public static void drawScene()
    {
	if (mapReady)
	{
	    BattleScreen.bufferReady = true; // each frame into the back buffer: the pages opened over the map show it as it stands
	    BattleScreen.releaseBuffer();
	}
	
	drawMapLayer();
	
	if (sceneState == modeRoute)
	{
	    drawSceneOverlay();
	}
	else if (sceneState == modeChannelAn)
	{
	    ChannelPanel.draw();
	}
	else if (sceneState == modeChannelT)
	{
	    BlueGemVip.refreshNotify();
	}
	
	BuildMenu.draw();
	
	// A frame drawn into the back buffer is laid on the screen.
	if (mapReady && BattleScreen.bufferReady)
	{
	    BattleScreen.flushBackBuffer();
	}
	
	// With a tip up, the whole screen is filled through BattleScreen.fillRect, and the tip is
	// marked inactive and dirty.
	if (TipDialog.isVisible())
	{
	    BattleScreen.fillRect(0, 30, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
	    TipDialog.setActive(false);
	    TipDialog.setDirty(true);
	}
    }
    
    /**
     * Keeps slot nIndex's state sprite at the slot's screen point. For states 0, 2 and 6 it also
     * draws a progress bar and a time label 100 pixels above that point.
     */
    public static void drawBuildingState(int nIndex)
    {
	String strKey = new StringBuilder().append(buildStateKeyPrefix).append(nIndex).toString();
	ScriptResourceApi.setSpriteSize(strKey, toScreenPos(buildingRects[nIndex + buildIndexOffset])[0], toScreenPos(buildingRects[nIndex + buildIndexOffset])[1]);
	ScriptResourceApi.resetSprite(strKey);
	ScriptResourceApi.alignSprite(strKey, 0);
	
	if ((buildStates != null) && ((buildStates[nIndex] == 0) || (buildStates[nIndex] == 2) || (buildStates[nIndex] == 6)))
	{
	    int nMapIndex = PageDataStore.indexOfId(currentMapId);
	    int nSlotIndex = PageDataStore.findSlotIndex(nMapIndex, nIndex);
	    byte nBuildType = PageDataStore.getStateFlagAt(nMapIndex, nSlotIndex);
	    byte nLevel = PageDataStore.getRepeatCountAt(nMapIndex, nSlotIndex);
	    int nStateType = PageDataStore.getStateKind(nMapIndex, nSlotIndex);
	    
	    // The total comes from getAltId for the build type at level + 1, or at the current level
	    // for kind 3. getDurationAt is divided by 1000 to get seconds.
	    int nBarValue = PageDataStore.getAltId(nBuildType, (nStateType == 3 ? 0 : 1) + nLevel);
	    int nCurrentTime = PageDataStore.getDurationAt(nMapIndex, nSlotIndex) / 1000;
	    int nBarMax;
	    
	    // Kind 3 uses half the total and caps the shown value there. A total of 600 gives 300, so
	    // 400 seconds shows 300, a full bar.
	    if (nStateType == 3)
	    {
		nBarValue /= 2;
		if (nCurrentTime >= nBarValue)
		{
		    nBarMax = nBarValue;
		}
		else
		{
		    nBarMax = nBarValue;
		    nBarValue = nCurrentTime;
		}
	    }
	    else
	    {
		nBarMax = nBarValue;
		nBarValue = nCurrentTime;
	    }
	    
	    short[] nBarPos = toScreenPos(buildingRects[nIndex + buildIndexOffset]);
	    // Kind 2 fills with the remaining part: a max of 600 and a value of 150 give (600 - 150) *
	    // 100 / 600 = 75. Other kinds use the value itself.
	    int nProgress = (nStateType == 2 ? nBarMax - nBarValue : nBarValue) * 100 / nBarMax;
	    TipDialog.drawProgressBar(nBarPos[0] - 40, nBarPos[1] - 100, 80, nProgress, 3);
	    
	    // The timer text is centred on an eight-digit width of font 6.
	    int nLabelWidth = TipDialog.getDigitWidth(6) * 8;
	    TipDialog.drawTimeDisplay((long) nCurrentTime, 6, nBarPos[0] - nLabelWidth / 2, nBarPos[1] - 100 + 4);
	}
	// A state sprite whose load state reads 1 is removed, and the slot returns to -100.
	if (ScriptResourceApi.getLoadState(strKey) == 1)
	{
	    clearBuildingState(nIndex);
	}
    }
    
    /**
     * Frees the building sprites, the state sprites and the left, right and horn soldier sprites.
     * The idle soldiers, the bird and the patrols stay loaded.
     */
    public static void releaseResources()
    {
	reloadBuildSprites(true);
	hideSoldierLabels();
    }
    
    /**
     * Needs buildStates to be allocated. It sets the slot back to -100 and removes its state
     * sprite.
     */
    public static void clearBuildingState(int nIndex)
    {
	buildStates[nIndex] = -100;
	ScriptResourceApi.removeSprite(new StringBuilder().append(buildStateKeyPrefix).append(nIndex).toString(), false);
    }
    
    /**
     * Offsets matching getBuildingLevelSprite, subtracted from the slot's screen point when
     * updateBuildings draws the level image. For example, type 0 at tier 0 gives {63, 81}.
     */
    public static short[] getBuildingLevelOffset(int nGroupType, int nLevel)
    {
	short[] nIDresult = buildingLevelOffsets[0][0];
	
	for (int i = 0; i < groupKeys.length; i++)
	{
	    if (groupKeys[i] == nGroupType)
	    {
		nIDresult = buildingLevelOffsets[i][nLevel];
		break;
	    }
	}
	
	return nIDresult;
    }
    
    /**
     * Loads the map at the camera, clamps the camera inside it, and loads the building, bird,
     * patrol and soldier sprites. The selection is reset to building 10 on every call.
     */
    public static void layoutCamera()
    {
	// With no camera yet, building 10 is centred. On an 800 by 480 screen, (825, 396) gives camera
	// (425, 156).
	if ((cameraX == -1) && (cameraY == -1))
	{
	    cameraX = (short) (buildingRects[10][0] - ScriptUtil.getScreenWidth() / 2);
	    cameraY = (short) (buildingRects[10][1] - ScriptUtil.getScreenHeight() / 2);
	}
	
	selectedIndex = 10;
	
	ScriptResourceApi.loadMap("newfiefmap", 5150, cameraX, cameraY);
	
	// The clamp reads the size of the loaded map, so it must follow loadMap.
	if (cameraX + ScriptUtil.getScreenWidth() > ScriptResourceApi.getMapColumns("newfiefmap"))
	{
	    cameraX = (short) (ScriptResourceApi.getMapColumns("newfiefmap") - ScriptUtil.getScreenWidth());
	}
	else if (cameraX < 0)
	{
	    cameraX = 0;
	}
	
	if (cameraY + ScriptUtil.getScreenHeight() > ScriptResourceApi.getMapRows("newfiefmap"))
	{
	    cameraY = (short) (ScriptResourceApi.getMapRows("newfiefmap") - ScriptUtil.getScreenHeight());
	}
	else if (cameraY < 0)
	{
	    cameraY = 0;
	}
	
	ScriptResourceApi.setMapOffsetX("newfiefmap", cameraX);
	ScriptResourceApi.setMapOffsetY("newfiefmap", cameraY);
	ScriptResourceApi.resetMap("newfiefmap");
	loadBuildingSprites();
	initBirdAndPatrols();
	BattleLauncher.layoutMenus();
    }
    
    /**
     * Opens what a task id asks for. Several ids switch SceneManager to another scene and record
     * the current one as last. Ids 2, 6, 11, 12 and 13, and id 7 on building 0 or a build slot,
     * keep this scene; they route input through modeRoute with nextSceneTask set.
     */
    public static void handleSceneTask(int nTaskId)
    {
	sceneSwitching = true;
	ScriptSystem.resetCounters();
	// A press that a control took marked the building under it: dropped, so it doesn't open once the task's panel closes
	pressedSlot = -100;
	if (nTaskId == 1)
	{
	    SceneManager.setLastScene(SceneManager.getScene());
	    SceneManager.setScene(15);
	    ExpeditionPage.startExpedition(currentMapId);
	}
	else if (nTaskId == 2)
	{
	    BattleView.openPanel(0, 0);
	    nextSceneTask = (byte) nTaskId;
	    sceneState = modeRoute;
	}
	else if (nTaskId == 3)
	{
	    SceneManager.setLastScene(SceneManager.getScene());
	    SceneManager.setScene(8);
	    ActionDispatcher.start();
	}
	else if (nTaskId == 4)
	{
	    SceneManager.setLastScene(SceneManager.getScene());
	    SceneManager.setScene(42);
	    RoleManager.init();
	    RoleManager.setMainMenuPanel(3);
	}
	else if (nTaskId == 5)
	{
	    SceneManager.setLastScene(SceneManager.getScene());
	    SceneManager.setScene(60);
	    BattleInfoPanel.open(0, 0);
	}
	else if (nTaskId == 6)
	{
	    BattleLauncher.openTaskPanel(0);
	    nextSceneTask = (byte) nTaskId;
	    sceneState = modeRoute;
	    BattleLauncher.initTaskPanel();
	    sceneSwitching = false;
	}
	else if (nTaskId == 11)
	{
	    nextSceneTask = (byte) nTaskId;
	    sceneState = modeRoute;
	    sceneSwitching = false;
	}
	else if (nTaskId == 13)
	{
	    nextSceneTask = (byte) nTaskId;
	    sceneState = modeRoute;
	    sceneSwitching = false;
	    BattleLauncher.openActivity();
	}
	else if (nTaskId == 12)
	{
	    nextSceneTask = (byte) nTaskId;
	    sceneState = modeRoute;
	    sceneSwitching = false;
	}
	else if (nTaskId == 7)
	{
	    // Task 7 opens the selected building. Build slots show their detail inside this scene as
	    // task 8, and building 0 shows the role list as task 9. Building 2 stays on the map; the
	    // other buildings switch scene.
	    if (selectedIndex >= 10)
	    {
		BattleView.close();
		// For example, selection 12 is slot 2, and findSlotIndex gives its store index to
		// BattleView.
		int nBuildIndex = selectedIndex - 10;
		int nSlotIndex = PageDataStore.findSlotIndex(PageDataStore.indexOfId(currentMapId), nBuildIndex);
		BattleView.setIdAndIndex(currentMapId, nSlotIndex);
		SceneManager.setLastScene(SceneManager.getScene());
		nextSceneTask = 8;
		sceneState = modeRoute;
	    }
	    else if (selectedIndex == 0)
	    {
		RoleManager.selectedTab = 0;
		RoleManager.setTab(0);
		RoleManager.openList();
		nextSceneTask = 9;
		sceneState = modeRoute;
	    }
	    else if (selectedIndex == 1)
	    {
		SceneManager.setLastScene(SceneManager.getScene());
		SceneManager.setScene(26);
		MarketScene.open();
		MarketScene.selectTab(0);
	    }
	    else if (selectedIndex == 2)
	    {
		// Building 2 stays on the map, starts the add-point flow and shows text 51 as a tip.
		ProfileSync.startAddPoint(0);
		ProfileSync.setAddPointType(1);
		TipDialog.showTip(TextLoader.getText(51, "di_提示招募将领", (String[][]) null));
	    }
	    else if (selectedIndex == 3)
	    {
		SceneManager.setLastScene(SceneManager.getScene());
		BattleView.reset();
		BattleView.setMapId(currentMapId);
		SceneManager.setScene(12);
		BattleView.setTab(2);
	    }
	    else if (selectedIndex == 4)
	    {
		SceneManager.setLastScene(SceneManager.getScene());
		SceneManager.setScene(22);
		AchieveTask.open();
	    }
	    else if (selectedIndex == 5)
	    {
		SceneManager.setLastScene(SceneManager.getScene());
		BattleView.reset();
		BattleView.setMapId(currentMapId);
		SceneManager.setScene(12);
		BattleView.setTab(5);
	    }
	    else if (selectedIndex == 6)
	    {
		SceneManager.setLastScene(SceneManager.getScene());
		BattleView.reset();
		BattleView.setMapId(currentMapId);
		SceneManager.setScene(12);
		BattleView.setTab(4);
	    }
	    else if (selectedIndex == 7)
	    {
		SceneManager.setLastScene(SceneManager.getScene());
		BattleView.reset();
		BattleView.setMapId(currentMapId);
		SceneManager.setScene(12);
		BattleView.setTab(3);
	    }
	    else if (selectedIndex == 8)
	    {
		SceneManager.setLastScene(SceneManager.getScene());
		SceneManager.setScene(24);
		MailPanel.initLayout();
	    }
	    else if (selectedIndex == 9)
	    {
		SceneManager.setLastScene(SceneManager.getScene());
		SceneManager.setScene(32);
		MilitaryScreen.enterMilitaryScreen();
	    }
	}
    }
    
    /**
     * Per-frame input for the plain map view. While a drag is active only handleDrag runs.
     * Otherwise the chat panel, shortcuts, notices and the two toolbox areas get the input first.
     */
    public static void handleInput()
    {
	if (Platform2.getPlatform() == 3)
	{
	    BattleLauncher.updateSoftKeys();
	}
	
	PageConsts.update();
	
	if (!dragging)
	{
	    if (ChatPanel.getBlockState() == 0)
	    {
		if ((Platform2.getPlatform() != 3) && (Platform2.getPlatform() != 3))
		{
		    // While a refresh cooldown is running and the launcher's refresh flag is 1, an
		    // achievement sync is sent and a tip is shown.
		    if ((AchieveTask.getCooldownMs() != -1L) && (BattleLauncher.getRefreshFlag() == 1))
		    {
			AchieveTask.setSourceType((byte) 4);
			AchieveTask.sendAchieveSync();
			TipDialog.showTip(TextLoader.getText(55, "di_联网获取信息", (String[][]) null));
		    }
		    
		    if (BattleLauncher.getStatus() != 1)
		    {
			BattleLauncher.updateNotices();
			BattleLauncher.updateEvents();
			
			if (PageConsts.getPendingState() >= 0)
			{
			    handleSceneTask(11);
			}
			
			BattleLauncher.setMode(1);
			BattleLauncher.updateShortcuts();
			int nPendingCode = BattleLauncher.getPendingCode();
			// Shortcut codes 100–104 map to tasks 1–5. For example, 102 becomes 2 and opens task
			// 3.
			if (nPendingCode >= 100)
			{
			    nPendingCode -= 100;
			    if (nPendingCode == 0)
			    {
				handleSceneTask(1);
			    }
			    else if (nPendingCode == 1)
			    {
				handleSceneTask(2);
			    }
			    else if (nPendingCode == 2)
			    {
				handleSceneTask(3);
			    }
			    else if (nPendingCode == 3)
			    {
				handleSceneTask(4);
			    }
			    else if (nPendingCode == 4)
			    {
				handleSceneTask(5);
			    }
			}
			
			// The two touch areas share y, width and height (entries 1–3) and differ only in x
			// (entries 0 and 4). State 131072, or applyFlags(1) on the first area, opens task 6.
			// State 262144, or applyFlags(1) on the second, frees the sprites and leaves through
			// LoadScene.enterScene(2).
			int[] nToolbox = BattleLauncher.getTouchArea();
			if (!ScriptSystem.hasState(131072) && !ScriptSystem.applyFlags(1, nToolbox[0], nToolbox[1], nToolbox[2], nToolbox[3]))
			{
			    if (!ScriptSystem.hasState(262144) && !ScriptSystem.applyFlags(1, nToolbox[4], nToolbox[1], nToolbox[2], nToolbox[3]))
			    {
				handleDrag();
			    }
			    else
			    {
				LoadScene.enterScene(2);
				releaseResources();
				ScriptSystem.resetCounters();
			    }
			}
			else
			{
			    handleSceneTask(6);
			}
		    }
		}
		else
		{
		    // Platform 3 handles soft keys instead of the toolbar.
		    BattleLauncher.handleSoftKeys();
		    handleDrag();
		}
	    }
	    else
	    {
		// The chat panel took the press: the building marked under it doesn't open once the panel closes
		pressedSlot = -100;
	    }
	}
	else
	{
	    handleDrag();
	}
    }
    
    /**
     * Draws the map, the labels and state bars from updateBuildings, and the HUD. The HUD is
     * skipped while the chat panel's block state is 1, and the chat panel is skipped while
     * dragging.
     */
    public static void drawMapLayer()
    {
	ScriptResourceApi.renderMap("newfiefmap");
	ScriptResourceApi.drawMap("newfiefmap", ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
	
	updateBuildings();
	restoreBirdState();
	
	if (ChatPanel.getBlockState() != 1)
	{
	    if ((Platform2.getPlatform() != 3) && (Platform2.getPlatform() != 3))
	    {
		BattleLauncher.drawMode(1);
		BattleLauncher.drawNotices();
		BattleLauncher.drawTopBar();
		BattleLauncher.drawMenu();
		PageConsts.draw();
		BattleLauncher.drawEvents();
		BattleLauncher.drawButtons(2998, 3001, true);
		BattleLauncher.drawShortcuts();
		if (AchieveTask.getCooldownMs() != -1L)
		{
		    BattleLauncher.drawRefreshHint();
		}
	    }
	    else
	    {
		BattleLauncher.drawSoftKeys(1);
	    }
	}
	
	if (!dragging)
	{
	    ChatPanel.draw();
	}
    }
    
    /**
     * Handles one frame of map input in priority order: held arrow flags scroll, arrow states move
     * the cursor, and state 65536 opens the selection. Otherwise the pointer drags, taps or
     * hovers. Afterwards it clamps the camera and places the building, bird, patrol and soldier
     * sprites on the map.
     */
    public static void handleDrag()
    {
	long nCurrentTime = SceneManager.getTimeMillis();
	dragging = false;
	
	if (ScriptSystem.hasFlag(4))
	{
	    // While an arrow is held, the first frame only records the time. After more than 100 ms
	    // the camera moves 20 pixels each frame, left for flag 4.
	    if (dragStartTime == -1L)
	    {
		dragStartTime = nCurrentTime;
	    }
	    else if (nCurrentTime - dragStartTime > 100L)
	    {
		cameraX = (short) (cameraX - 20);
		dragging = true;
	    }
	}
	else if (ScriptSystem.hasFlag(8))
	{
	    if (dragStartTime == -1L)
	    {
		dragStartTime = nCurrentTime;
	    }
	    else if (nCurrentTime - dragStartTime > 100L)
	    {
		cameraX = (short) (cameraX + 20);
		dragging = true;
	    }
	}
	else if (ScriptSystem.hasFlag(1))
	{
	    if (dragStartTime == -1L)
	    {
		dragStartTime = nCurrentTime;
	    }
	    else if (nCurrentTime - dragStartTime > 100L)
	    {
		cameraY = (short) (cameraY - 20);
		dragging = true;
	    }
	}
	else if (ScriptSystem.hasFlag(2))
	{
	    if (dragStartTime == -1L)
	    {
		dragStartTime = nCurrentTime;
	    }
	    else if (nCurrentTime - dragStartTime > 100L)
	    {
		cameraY = (short) (cameraY + 20);
		dragging = true;
	    }
	}
	else if (ScriptSystem.hasState(4))
	{
	    // An arrow press resets hold timing and moves the cursor one step.
	    dragStartTime = -1L;
	    moveSelection(0, -1);
	}
	else if (ScriptSystem.hasState(8))
	{
	    dragStartTime = -1L;
	    moveSelection(0, 1);
	}
	else if (ScriptSystem.hasState(1))
	{
	    dragStartTime = -1L;
	    moveSelection(-1, 0);
	}
	else if (ScriptSystem.hasState(2))
	{
	    dragStartTime = -1L;
	    moveSelection(1, 0);
	}
	else if (ScriptSystem.hasState(65536))
	{
	    handleSceneTask(7);
	}
	else
	{
	    // The touch position is the pointer end, which reads -1 when there is none. The hover
	    // position comes from getStatus and getCount.
	    int nTouchX = ScriptSystem.getPointerEndX();
	    int nTouchY = ScriptSystem.getPointerEndY();
	    int nHoverX = ScriptSystem.getStatus();
	    int nHoverY = ScriptSystem.getCount();
	    // A held pointer anywhere on screen counts as dragging.
	    if (ScriptSystem.applyFlags(8, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight()))
	    {
		dragging = true;
		// On the first frame of a touch, the point is stored and the building under it is marked
		// as -(i+1) for a possible tap.
		if ((touchStartX == -1) && (touchStartY == -1))
		{
		    touchStartX = nTouchX;
		    touchStartY = nTouchY;
		    lastTouchX = nTouchX;
		    lastTouchY = nTouchY;
		    for (int i = 0; i < buildingRects.length; i++)
		    {
			if (isInEllipse(nTouchX, nTouchY, toScreenPos(buildingRects[i])[0], toScreenPos(buildingRects[i])[1], buildingRects[i][2], buildingRects[i][3]))
			{
			    pressedSlot = (byte) (-(i + 1));
			    break;
			}
		    }
		}
		else
		{
		    // The drag timer starts on the first frame in which the pointer has moved.
		    if ((touchStartX != -1) && (touchStartY != -1) && ((touchStartX != nTouchX) || (touchStartY != nTouchY)) && (dragStartTime == -1L))
		    {
			dragStartTime = nCurrentTime;
		    }
		    
		    // Once movement has lasted 50 ms on PC, or 200 ms elsewhere, the press counts as a
		    // drag and the tap mark is dropped.
		    int nPressDelay = Platform2.getPlatformName().equals("PC") ? 50 : 200;
		    if ((dragStartTime != -1L) && (SceneManager.getTimeMillis() - dragStartTime >= nPressDelay))
		    {
			pressedSlot = -100;
		    }
		    // The camera moves against the pointer. Going from x 300 to 280 adds 20 to cameraX, so
		    // the map follows the finger.
		    cameraX = (short) (cameraX + (touchStartX - nTouchX));
		    cameraY = (short) (cameraY + (touchStartY - nTouchY));
		    touchStartX = nTouchX;
		    touchStartY = nTouchY;
		}
	    }
	    else
	    {
		// When the pointer is up, touch tracking is reset.
		touchStartX = -1;
		touchStartY = -1;
		dragStartTime = -1L;
		// a press taken as a drag (pressedSlot -100), or begun over no building, marks none where it is let go
		if ((nTouchX != -1) && (nTouchY != -1) && (pressedSlot != -100))
		{
		    for (int i = 0; i < buildingRects.length; i++)
		    {
			if (isInEllipse(nTouchX, nTouchY, toScreenPos(buildingRects[i])[0], toScreenPos(buildingRects[i])[1], buildingRects[i][2], buildingRects[i][3]))
			{
			    pressedSlot = (byte) (-(i + 1));
			    break;
			}
		    }
		}
	    }
	    // Hover is tested only where BuildMenu.isTouchOutside returns true, and picks the first
	    // building whose diamond contains the point.
	    hoverIndex = -1;
	    if (BuildMenu.isTouchOutside(nHoverX, nHoverY))
	    {
		for (int i = 0; i < buildingRects.length; i++)
		{
		    if (isInEllipse(nHoverX, nHoverY, toScreenPos(buildingRects[i])[0], toScreenPos(buildingRects[i])[1], buildingRects[i][2], buildingRects[i][3]))
		    {
			hoverIndex = (short) i;
			break;
		    }
		}
	    }
	    
	    // A menu opens after 500 ms on one building and closes after 500 ms away. For example,
	    // hovering from t = 0 to t = 500 sets pressedIndex; moving to an empty spot at t = 800
	    // clears it at t = 1300.
	    if (hoverIndex >= 0)
	    {
		if (hoverIndex != pressedIndex)
		{
		    if (pressStartTime == -1L)
		    {
			pressedIndex = -1;
			pressStartTime = SceneManager.getTimeMillis();
		    }
		    else if (SceneManager.getTimeMillis() - pressStartTime >= 500L)
		    {
			pressedIndex = (short) (byte) hoverIndex;
			releaseStartTime = -1L;
			pressStartTime = -1L;
		    }
		}
		else if (hoverIndex == pressedIndex)
		{
		    releaseStartTime = -1L;
		    pressStartTime = -1L;
		}
	    }
	    else if (pressedIndex >= 0)
	    {
		if (releaseStartTime == -1L)
		{
		    releaseStartTime = SceneManager.getTimeMillis();
		}
		else if (SceneManager.getTimeMillis() - releaseStartTime >= 500L)
		{
		    releaseStartTime = -1L;
		    pressStartTime = -1L;
		    pressedIndex = -1;
		}
	    }
	    else
	    {
		releaseStartTime = -1L;
		pressStartTime = -1L;
		pressedIndex = -1;
	    }
	    if (pressedIndex == -1)
	    {
		BuildMenu.close();
	    }
	    else if (!BuildMenu.isVisible() && (pressedIndex >= 0))
	    {
		boolean bOpened;
		
		// Fixed buildings open menu type 1 with their index. Build slots open type 0 with the
		// build type and a "kind`level`mapId" string; for example, kind 2, level 3 and map 7 give
		// "2`3`7".
		if (pressedIndex < 10)
		{
		    bOpened = BuildMenu.open(1, pressedIndex, null, nHoverX, nHoverY);
		}
		else
		{
		    int nBuildIndex = pressedIndex - 10;
		    int nMapIndex = PageDataStore.indexOfId(currentMapId);
		    int nSlotIndex = PageDataStore.findSlotIndex(nMapIndex, nBuildIndex);
		    bOpened = BuildMenu.open(0, PageDataStore.getStateFlagAt(nMapIndex, nSlotIndex), new StringBuilder().append(PageDataStore.getStateKind(nMapIndex, nSlotIndex)).append("`").append((int) PageDataStore.getRepeatCountAt(nMapIndex, nSlotIndex)).append("`").append(currentMapId).toString(), nHoverX, nHoverY);
		}
		
		// If the menu does not open, the timers reset and the dwell starts again.
		if (!bOpened)
		{
		    releaseStartTime = -1L;
		    pressStartTime = -1L;
		    pressedIndex = -1;
		}
	    }
	    
	    // A released tap on a building moves the cursor there and opens it (a press that a control or a drag took leaves the cursor)
	    if ((pressedSlot != -100) && (pressedSlot < 0) && (nTouchX == -1) && (nTouchY == -1))
	    {
		pressedSlot = (byte) (-pressedSlot - 1);
		selectedIndex = pressedSlot;
	    }
	    else if ((pressedSlot >= 0) && (nTouchX == -1) && (nTouchY == -1))
	    {
		// A tap resolved on an earlier frame opens its building through task 7 once no pointer end
		// is reported.
		BuildMenu.close();
		pressedIndex = -1;
		pressedSlot = -100;
		handleSceneTask(7);
		ScriptSystem.resetCounters();
	    }
	}
	
	// The camera is clamped to between 0 and the map size minus the screen size on both axes. For
	// example, a map width of 1400, a screen of 800 and cameraX 650 give 600.
	if (cameraX < 0)
	{
	    cameraX = 0;
	}
	else if (cameraX > (ScriptResourceApi.getMapColumns("newfiefmap") - ScriptUtil.getScreenWidth()))
	{
	    cameraX = (short) (ScriptResourceApi.getMapColumns("newfiefmap") - ScriptUtil.getScreenWidth());
	}
	if (cameraY < 0)
	{
	    cameraY = 0;
	}
	else if (cameraY > (ScriptResourceApi.getMapRows("newfiefmap") - ScriptUtil.getScreenHeight()))
	{
	    cameraY = (short) (ScriptResourceApi.getMapRows("newfiefmap") - ScriptUtil.getScreenHeight());
	}
	ScriptResourceApi.setMapOffsetX("newfiefmap", cameraX);
	ScriptResourceApi.setMapOffsetY("newfiefmap", cameraY);
	ScriptResourceApi.showMap("newfiefmap");
	
	// drawBuildings and updatePatrols place their sprites between showMap and hideMap.
	drawBuildings();
	updatePatrols();
	
	ScriptResourceApi.hideMap("newfiefmap");
    }
    
    /**
     * Removes every old building sprite, then reloads them at their screen positions. Fixed
     * buildings always load; build slots load only when the store has an entry.
     */
    public static void loadBuildingSprites()
    {
	reloadBuildSprites(false);
	for (int i = 0; i < 23; i++)
	{
	    if (i >= buildIndexOffset)
	    {
		int nMapIndex = PageDataStore.indexOfId(currentMapId);
		int nSlotIndex = PageDataStore.findSlotIndex(nMapIndex, i - buildIndexOffset);
		String strKey = new StringBuilder().append(buildKeyPrefix).append(i).toString();
		if (PageDataStore.getEntryId(nMapIndex, nSlotIndex) >= 0L)
		{
		    loadBuildingSprite(strKey, nMapIndex, nSlotIndex, buildingRects[i][0] - cameraX, buildingRects[i][1] - cameraY);
		}
	    }
	    else if (i < buildIndexOffset)
	    {
		String strKey = new StringBuilder().append(buildKeyPrefix).append(i).toString();
		short nSpriteID = buildingSpriteIds[i];
		ScriptResourceApi.loadSprite(strKey, nSpriteID, buildingRects[i][0] - cameraX, buildingRects[i][1] - cameraY, true);
		ScriptResourceApi.playSprite(strKey, 0, -1);
		ScriptResourceApi.setSpriteResource(strKey, nSpriteID);
	    }
	}
    }
    
    /**
     * Syncs each building sprite with the store and highlights the hovered one. For each slot it
     * refreshes the state, then puts the building on map layer 0 at its map position. Finishing
     * the pass sets mapReady.
     */
    public static void drawBuildings()
    {
	for (int i = 0; i < 23; i++)
	{
	    String strKey = new StringBuilder().append(buildKeyPrefix).append(i).toString();
	    short[] nDraw = toScreenPos(buildingRects[i]);
	    int bSelected = 0;
	    if (hoverIndex == i)
	    {
		bSelected = 1;
	    }
	    if (i >= buildIndexOffset)
	    {
		int nBuildIndex = i - buildIndexOffset;
		int nMapIndex = PageDataStore.indexOfId(currentMapId);
		int nSlotIndex = PageDataStore.findSlotIndex(nMapIndex, nBuildIndex);
		// A loaded slot sprite (load state not 2) has its animation switched only when its level
		// tier changes.
		if ((PageDataStore.getEntryId(nMapIndex, nSlotIndex) >= 0L) && (ScriptResourceApi.getLoadState(strKey) != 2))
		{
		    byte nLevel = PageDataStore.getRepeatCountAt(nMapIndex, nSlotIndex);
		    int nLevelIndex = PageDataStore.tierOf(nLevel) - 1;
		    if (nLevelIndex != ScriptResourceApi.getSpriteFrame(strKey))
		    {
			ScriptResourceApi.playSprite(strKey, nLevelIndex, -1);
		    }
		    if ((bSelected != 0) && (nLevel > 0))
		    {
			int nLevelSprite = getBuildingLevelSprite(PageDataStore.getStateFlagAt(nMapIndex, nSlotIndex), nLevelIndex);
			ScriptResourceApi.drawPngText(strKey, nLevelSprite, -1, 50, 50, 50);
		    }
		}
		else if ((PageDataStore.getEntryId(nMapIndex, nSlotIndex) >= 0L) && (ScriptResourceApi.getLoadState(strKey) == 2) && (PageDataStore.getRepeatCountAt(nMapIndex, nSlotIndex) >= 1))
		{
		    // Load state 2 with a level of 1 or more reloads the sprite. A slot without an entry
		    // loses its sprite and shows image 6766 when hovered.
		    loadBuildingSprite(strKey, nMapIndex, nSlotIndex, nDraw[0], nDraw[1]);
		}
		else
		{
		    ScriptResourceApi.removeSprite(strKey, false);
		    if (bSelected != 0)
		    {
			ScriptResourceApi.drawPngText(strKey, 6766, -1, 50, 50, 50);
		    }
		}
		
		updateBuildingState(nBuildIndex);
	    }
	    else
	    {
		if (i == 9)
		{
		    // Building 9 plays frame 0 while ScriptData.getId(0) is not -1, and frame 1 when it
		    // reads -1.
		    if ((ScriptData.getId(0) != -1L) && (ScriptResourceApi.getSpriteFrame(strKey) == 1))
		    {
			ScriptResourceApi.playSprite(strKey, 0, -1);
		    }
		    else if ((ScriptData.getId(0) == -1L) && (ScriptResourceApi.getSpriteFrame(strKey) == 0))
		    {
			ScriptResourceApi.playSprite(strKey, 1, -1);
		    }
		}
		if (bSelected != 0)
		{
		    ScriptResourceApi.drawPngText(strKey, slotIconIds[i], -1, 50, 50, 50);
		}
	    }
	    // Unlike the screen positions used when loading, the sprite gets map coordinates here
	    // before it goes on map layer 0.
	    ScriptResourceApi.setSpriteSize(strKey, buildingRects[i][0], buildingRects[i][1]);
	    ScriptResourceApi.setMapLayer("newfiefmap", 0, strKey, 0);
	}
	mapReady = true;
    }
    
    /**
     * Draws the labels over each building. Slots with a build type get a level image when hovered,
     * plus a name label and a level badge; empty slots get image 6766, and every slot gets its
     * state bar. Fixed buildings get their centred image and a hover icon.
     */
    public static void updateBuildings()
    {
	for (int i = 0; i < 23; i++)
	{
	    String strKey = new StringBuilder().append(buildKeyPrefix).append(i).toString();
	    short[] nDraw = toScreenPos(buildingRects[i]);
	    int bSelected = 0;
	    if (hoverIndex == i)
	    {
		bSelected = 1;
	    }
	    if (i >= buildIndexOffset)
	    {
		int nBuildIndex = i - buildIndexOffset;
		int nMapIndex = PageDataStore.indexOfId(currentMapId);
		int nSlotIndex = PageDataStore.findSlotIndex(nMapIndex, nBuildIndex);
		byte nBuildType = PageDataStore.getStateFlagAt(nMapIndex, nSlotIndex);
		
		if (nBuildType >= 0)
		{
		    byte nLevel = PageDataStore.getRepeatCountAt(nMapIndex, nSlotIndex);
		    int nFrameWidth = ScriptResourceApi.getImageWidth(466, 0);
		    int nBadgeWidth = ScriptResourceApi.getImageWidth(467, 0);
		    // The badge and the name frame sit side by side, centred on the slot, about two thirds
		    // of the height above the centre. For example, a frame of 100 and a badge of 40 give a
		    // 140-pixel line, with the badge at x - 70 and the name at x - 35.
		    int nLineWidth = nFrameWidth + nBadgeWidth;
		    if ((bSelected != 0) && (PageDataStore.getRepeatCountAt(nMapIndex, nSlotIndex) > 0))
		    {
			int nLevelIndex = PageDataStore.tierOf(PageDataStore.getRepeatCountAt(nMapIndex, nSlotIndex)) - 1;
			short[] nLabelPos = getBuildingLevelOffset(nBuildType, nLevelIndex);
			ScriptResourceApi.drawResText(getBuildingLevelSprite(nBuildType, nLevelIndex), strKey, nDraw[0] - nLabelPos[0], nDraw[1] - nLabelPos[1], 0, false);
		    }
		    drawNameLabel(PageDataStore.getTitleText(nBuildType), nDraw[0] - nLineWidth / 2 + nBadgeWidth - 5, nDraw[1] - buildingRects[i][3] * 2 / 3 - 21, true);
		    
		    drawBuildingOverlay(nDraw[0] - nLineWidth / 2, nDraw[1] - buildingRects[i][3] * 2 / 3 - 20, nLevel, true);
		}
		else
		{
		    // Platform 3 always draws the empty-slot image; elsewhere it appears only on hover.
		    if ((Platform2.getPlatform() == 3) || (Platform2.getPlatform() == 3))
		    {
			ScriptResourceApi.drawImage(6766, nDraw[0] - ScriptResourceApi.getImageWidth(6766, 0) / 3, nDraw[1] - ScriptResourceApi.getImageHeight(6766, 0) * 2 / 3, 0);
		    }
		    if (bSelected != 0)
		    {
			ScriptResourceApi.drawPngText(strKey, 6766, -1, 50, 50, 50);
			ScriptResourceApi.drawResText(6766, strKey, nDraw[0] - ScriptResourceApi.getImageWidth(6766, 0) / 3, nDraw[1] - ScriptResourceApi.getImageHeight(6766, 0) * 2 / 3, 0, false);
		    }
		}
		
		drawBuildingState(nBuildIndex);
	    }
	    else
	    {
		if (bSelected != 0)
		{
		    ScriptResourceApi.drawResText(slotIconIds[i], strKey, nDraw[0] - slotIconOffsets[i][0], nDraw[1] - slotIconOffsets[i][1], 0, false);
		}
		drawSpriteCentered(slotSpriteIds[i], nDraw[0] - ScriptResourceApi.getImageWidth(466, 0) / 2, nDraw[1] - buildingRects[i][3] / 2, true);
	    }
	}
    }
    
    /**
     * Removes state-sprite keys 0–22 and drops buildStates, so the next updateBuildingState call
     * allocates and seeds fresh arrays.
     */
    public static void clearBuildStates()
    {
	for (int i = 0; i < 23; i++)
	{
	    ScriptResourceApi.removeSprite(new StringBuilder().append(buildStateKeyPrefix).append(i).toString(), false);
	}
	buildStates = null;
    }
    
    /**
     * Starts the bird on route 0 at a screen position, restores the patrol routes and directions,
     * resets the step counts, and loads every soldier sprite at map coordinates.
     */
    public static final void initBirdAndPatrols()
    {
	birdRouteIndex = 0;
	ScriptResourceApi.loadSprite(birdKey, birdSpriteId, birdRoutes[birdRouteIndex][0] - cameraX, birdRoutes[birdRouteIndex][1] - cameraY, true);
	ScriptResourceApi.playSprite(birdKey, 0, -1);
	birdPosition = new short[]
	{
	  birdRoutes[birdRouteIndex][0], birdRoutes[birdRouteIndex][1]
	};
	patrolDirections[0] = 0;
	patrolDirections[1] = 1;
	// updatePatrols swaps patrol 1's ends in place, so fresh copies put both patrols back at their
	// starting points.
	patrolRoutes = new short[][]
	{
	  {
	    233, 717, 748, 428
	  }, {
	    144, 564, 526, 765
	  }
	};
	for (int i = 0; i < patrolKeys.length; i++)
	{
	    ScriptResourceApi.loadSprite(patrolKeys[i], patrolSpriteId, patrolRoutes[i][0], patrolRoutes[i][1]);
	    ScriptResourceApi.playSprite(patrolKeys[i], patrolDirections[i], -1);
	}
	patrolStepCounts = new int[]
	{
	  0, 0
	};
	
	for (int i = 0; i < soldierKeys.length; i++)
	{
	    ScriptResourceApi.loadSprite(soldierKeys[i], soldierSpriteId, soldierPositions[i][0], soldierPositions[i][1]);
	    ScriptResourceApi.playSprite(soldierKeys[i], 0, -1);
	    ScriptResourceApi.setSpriteFrame(soldierKeys[i], 0, ScriptMath.absolute(ScriptResourceApi.getSpriteValue(soldierKeys[i])), true);
	}
	
	for (int i = 0; i < leftSoldierKeys.length; i++)
	{
	    // Left and right soldiers stand in a 4-by-4 block. The column i % 4 moves each soldier 23
	    // left and 15 down, and the row i / 4 moves it 20 right and 10 down. For example, i = 5
	    // sits at (762 - 23 + 20, 737 + 15 + 10) = (759, 762).
	    int nX = leftSoldierOrigin[0] - (i % 4) * 23 + (i / 4) * 20;
	    int nY = leftSoldierOrigin[1] + (i % 4) * 15 + (i / 4) * 10;
	    ScriptResourceApi.loadSprite(leftSoldierKeys[i], leftSoldierSpriteId, nX, nY);
	    ScriptResourceApi.playSprite(leftSoldierKeys[i], 0, -1);
	    ScriptResourceApi.setSpriteFrame(leftSoldierKeys[i], 0, 0, true);
	}
	
	for (int i = 0; i < rightSoldierKeys.length; i++)
	{
	    int nX = rightSoldierOrigin[0] - (i % 4) * 23 + (i / 4) * 20;
	    int nY = rightSoldierOrigin[1] + (i % 4) * 15 + (i / 4) * 10;
	    ScriptResourceApi.loadSprite(rightSoldierKeys[i], rightSoldierSpriteId, nX, nY);
	    ScriptResourceApi.playSprite(rightSoldierKeys[i], 0, -1);
	    ScriptResourceApi.setSpriteFrame(rightSoldierKeys[i], 0, 0, true);
	}
	
	for (int i = 0; i < hornSoldierKeys.length; i++)
	{
	    ScriptResourceApi.loadSprite(hornSoldierKeys[i], hornSoldierSpriteId, hornSoldierPositions[i][0], hornSoldierPositions[i][1]);
	    ScriptResourceApi.playSprite(hornSoldierKeys[i], 0, -1);
	    ScriptResourceApi.setSpriteFrame(hornSoldierKeys[i], 0, 0, true);
	}
	
	lastSoldierAnimTime = SceneManager.getTimeMillis();
    }
    
    /**
     * Advances the ambient animation once per handleDrag. The bird moves one step, the patrols
     * follow their routes, and the number of visible soldiers follows the map's effect total.
     */
    public static void updatePatrols()
    {
	birdPosition[0] += birdStepDeltas[birdRouteIndex][0];
	birdPosition[1] += birdStepDeltas[birdRouteIndex][1];
	
	// When the bird leaves the map in any direction, it switches to the other route and restarts
	// at that route's start.
	if ((birdPosition[0] >= ScriptResourceApi.getMapColumns(mapKey)) || (birdPosition[0] < 0) || (birdPosition[1] >= ScriptResourceApi.getMapRows(mapKey)) || (birdPosition[1] < 0))
	{
	    birdRouteIndex = birdRouteIndex == 0 ? (byte) 1 : (byte) 0;
	    birdPosition = new short[]
	    {
	      birdRoutes[birdRouteIndex][0], birdRoutes[birdRouteIndex][1]
	    };
	}
	ScriptResourceApi.setSpriteSize(birdKey, birdPosition[0] - cameraX, birdPosition[1] - cameraY);
	ScriptResourceApi.resetSprite(birdKey);
	// Patrol steps advance together, at most once per 30 ms.
	if (SceneManager.getTimeMillis() - lastBirdMoveTime >= 30L)
	{
	    lastBirdMoveTime = SceneManager.getTimeMillis();
	    patrolStepCounts[0]++;
	    patrolStepCounts[1]++;
	}
	for (int i = 0; i < patrolKeys.length; i++)
	{
	    if (patrolStepCounts[i] < patrolStepLimits[i])
	    {
		// Gives the linear position along the route. Patrol 0 at step 1000 of 2000 is at x = 233 +
		// 515 * 1000 / 2000 = 490 and y = 717 - 289 * 1000 / 2000 = 573, since integer division
		// truncates toward zero.
		int nX = patrolRoutes[i][0] + (patrolRoutes[i][2] - patrolRoutes[i][0]) * patrolStepCounts[i] / patrolStepLimits[i];
		int nY = patrolRoutes[i][1] + (patrolRoutes[i][3] - patrolRoutes[i][1]) * patrolStepCounts[i] / patrolStepLimits[i];
		ScriptResourceApi.setSpriteSize(patrolKeys[i], nX, nY);
		ScriptResourceApi.setMapLayer("newfiefmap", 0, patrolKeys[i], 0);
	    }
	    else if (patrolStepCounts[i] == patrolStepLimits[i])
	    {
		// At its limit, patrol 1 turns round: its ends are swapped, its count restarts and its
		// animation flips between 1 and 2. Patrol 0 keeps counting without being placed until the
		// limit plus 500, then starts over from the same end.
		if (i == 1)
		{
		    patrolStepCounts[i] = 0;
		    ScriptResourceApi.setMapLayer("newfiefmap", 0, patrolKeys[i], 0);
		    short[] routeSwap =
		    {
		      patrolRoutes[i][2], patrolRoutes[i][3], patrolRoutes[i][0], patrolRoutes[i][1]
		    };
		    
		    patrolRoutes[i] = routeSwap;
		    
		    patrolDirections[i] = (byte) (patrolDirections[i] == 1 ? 2 : 1);
		}
		ScriptResourceApi.playSprite(patrolKeys[i], patrolDirections[i], -1);
	    }
	    else if (patrolStepCounts[i] >= (patrolStepLimits[i] + 500))
	    {
		patrolStepCounts[i] = 0;
	    }
	}
	int nMapIndex = PageDataStore.indexOfId(currentMapId);
	int nTotalStars = 0;
	// Effect values summed over the map's effect ids choose a tier: 0 or less gives 0, up to 99
	// gives 1, up to 999 gives 2, up to 9999 gives 3, and more gives 4. For example, a total of
	// 250 is tier 2.
	for (int i = 0; i < PageDataStore.getEffectIds()[nMapIndex].length; i++)
	{
	    nTotalStars += PageDataStore.findEffectValue(nMapIndex, PageDataStore.getEffectIds()[nMapIndex][i]);
	}
	
	int nStarIndex;
	if (nTotalStars <= 0)
	{
	    nStarIndex = 0;
	}
	else if ((nTotalStars > 0) && (nTotalStars < 100))
	{
	    nStarIndex = 1;
	}
	else if ((nTotalStars >= 100) && (nTotalStars < 1000))
	{
	    nStarIndex = 2;
	}
	else if ((nTotalStars >= 1000) && (nTotalStars < 10000))
	{
	    nStarIndex = 3;
	}
	else
	{
	    nStarIndex = 4;
	}
	// Visible soldiers per group: horn, left, right, idle
	short[][] soldierCounts =
	{
	  {
	    0, 1, 2, 3, 5
	  }, {
	    0, 4, 8, 12, 16
	  }, {
	    0, 4, 8, 12, 16
	  }, {
	    0, 2, 4, 6, 6
	  }
	};
	// Only the first entries of each group, up to the count for the tier, are placed on the layer.
	// Tier 2 shows 4 idle, 8 left, 8 right and 2 horn soldiers.
	for (int i = 0; i < soldierKeys.length && i < soldierCounts[3][nStarIndex]; i++)
	{
	    ScriptResourceApi.setMapLayer("newfiefmap", 0, soldierKeys[i], 0);
	}
	boolean bTriggerAnim;
	// Every 10000 ms the visible left and right soldiers play animation 1 with 3 as the last
	// argument. A soldier whose load state reads 1 goes back to animation 0.
	if (SceneManager.getTimeMillis() - lastSoldierAnimTime >= 10000L)
	{
	    lastSoldierAnimTime = SceneManager.getTimeMillis();
	    bTriggerAnim = true;
	}
	else
	{
	    bTriggerAnim = false;
	}
	for (int i = 0; i < leftSoldierKeys.length && i < soldierCounts[1][nStarIndex]; i++)
	{
	    if (bTriggerAnim)
	    {
		ScriptResourceApi.playSprite(leftSoldierKeys[i], 1, 3);
	    }
	    else if (ScriptResourceApi.getLoadState(leftSoldierKeys[i]) == 1)
	    {
		ScriptResourceApi.playSprite(leftSoldierKeys[i], 0, -1);
	    }
	    ScriptResourceApi.setMapLayer("newfiefmap", 0, leftSoldierKeys[i], 0);
	}
	
	for (int i = 0; i < rightSoldierKeys.length && i < soldierCounts[2][nStarIndex]; i++)
	{
	    if (bTriggerAnim)
	    {
		ScriptResourceApi.playSprite(rightSoldierKeys[i], 1, 3);
	    }
	    else if (ScriptResourceApi.getLoadState(rightSoldierKeys[i]) == 1)
	    {
		ScriptResourceApi.playSprite(rightSoldierKeys[i], 0, -1);
	    }
	    ScriptResourceApi.setMapLayer("newfiefmap", 0, rightSoldierKeys[i], 0);
	}
	
	for (int i = 0; i < hornSoldierKeys.length && i < soldierCounts[0][nStarIndex]; i++)
	{
	    if (ScriptResourceApi.getLoadState(hornSoldierKeys[i]) == 1)
	    {
		ScriptResourceApi.playSprite(hornSoldierKeys[i], 0, -1);
	    }
	    ScriptResourceApi.setMapLayer("newfiefmap", 0, hornSoldierKeys[i], 0);
	}
    }
    
    /**
     * Runs from drawMapLayer each frame and passes the bird's route index to alignSprite.
     */
    public static void restoreBirdState()
    {
	ScriptResourceApi.alignSprite(birdKey, birdRouteIndex);
    }
    
    /**
     * Removes the left, right and horn soldier sprites; the idle soldiers are not removed here.
     */
    public static void hideSoldierLabels()
    {
	for (int i = 0; i < leftSoldierKeys.length; i++)
	{
	    ScriptResourceApi.removeSprite(leftSoldierKeys[i], true);
	}
	for (int i = 0; i < rightSoldierKeys.length; i++)
	{
	    ScriptResourceApi.removeSprite(rightSoldierKeys[i], true);
	}
	for (int i = 0; i < hornSoldierKeys.length; i++)
	{
	    ScriptResourceApi.removeSprite(hornSoldierKeys[i], true);
	}
    }
    
    /**
     * Runs the sub-panel chosen by nextSceneTask for one frame and returns sceneState to modeIdle
     * when the panel reports it is done. It always returns -1. Task 5 does nothing here, and task
     * 12 never returns to idle here.
     */
    public static int checkSceneTask()
    {
	if (nextSceneTask == 1)
	{
	    // Expedition result 1 opens tab 2 of BattleView in scene 12, while 0 just returns to the
	    // map.
	    int nResult = ExpeditionPage.runStateMachine();
	    if (nResult == 0)
	    {
		sceneState = modeIdle;
	    }
	    else if (nResult == 1)
	    {
		sceneState = modeIdle;
		SceneManager.setLastScene(SceneManager.getScene());
		BattleView.reset();
		BattleView.setMapId(currentMapId);
		SceneManager.setScene(12);
		BattleView.setTab(2);
	    }
	}
	else if (nextSceneTask == 2)
	{
	    // In the map selector, result 1 enters the picked map through LoadScene. It falls back to
	    // the first id when the selection is past the list of valid ids.
	    int nResult = BattleView.getState();
	    if (nResult == 0)
	    {
		sceneState = modeIdle;
	    }
	    else if (nResult == 1)
	    {
		sceneState = modeIdle;
		int nSelected = BattleView.getSelected();
		long nNewMapId = PageDataStore.getId(0);
		if (nSelected < PageDataStore.getValidIds().length)
		{
		    nNewMapId = PageDataStore.getId(nSelected);
		}
		// From the world map (scene 6) the picked fief is entered, the one last shown too
		if ((nNewMapId != currentMapId) || (SceneManager.getScene() == 6))
		{
		    LoadScene.setSavedTime(nNewMapId);
		    LoadScene.enterScene(0);
		}
	    }
	}
	else if (nextSceneTask == 9)
	{
	    if (RoleManager.updateList() == 0)
	    {
		sceneState = modeIdle;
	    }
	}
	else if (nextSceneTask == 10)
	{
	    // A picked general's page (updateRecruit's growMode 2), and the famous generals' page (24, its famous button), are the generals tab's: the fief view opens on it,
	    // and coming back from it returns to this page, in the list's layout (the page set its own panel height)
	    // and with the list asked for again, as the building opens it (a general hired there has left it).
	    if (ProfileSync.pendingAction == 17)
	    {
		ProfileSync.pendingAction = 1;
		ProfileSync.initLayout3();
		ProfileSync.startAddPoint(0);
		ProfileSync.setAddPointType(1);
	    }
	    // The item panel that a refresh opens without its item (12) takes the input over this page; used or closed, it gives the list back
	    int nRecruit = (ProfileSync.pendingAction == 12) ? ProfileSync.handleGeneralInput() : ProfileSync.updateRecruit();
	    byte nPage = ProfileSync.pendingAction;
	    if ((nPage == 17) || (nPage == 24))
	    {
		ProfileSync.recruitIndex = ListManager.getCursor(ProfileSync.itemlistRecruitKey);
		SceneManager.setLastScene(SceneManager.getScene());
		BattleView.reset();
		BattleView.setMapId(currentMapId);
		SceneManager.setScene(12);
		BattleView.setTab(2);
		ProfileSync.pendingAction = nPage;
	    }
	    else if ((nRecruit == 0) || ProfileSync.recruitPending)
	    {
		sceneState = modeIdle;
		if (ProfileSync.pendingCount != 0)
		{
		    ScriptSystem.resetCounters();
		    // The recruit list keeps its cursor after a refresh, pulled back to the item count if
		    // the list shrank. For example, cursor 7 with 5 items becomes 5.
		    int nCursor = ListManager.getCursor(ProfileSync.itemlistRecruitKey);
		    ProfileSync.initLayout3();
		    ProfileSync.recruitIndex = nCursor;
		    if (ListManager.getItemCount(ProfileSync.itemlistRecruitKey) < nCursor)
		    {
			ListManager.setCursor(ProfileSync.itemlistRecruitKey, ListManager.getItemCount(ProfileSync.itemlistRecruitKey));
		    }
		    else
		    {
			ListManager.setCursor(ProfileSync.itemlistRecruitKey, nCursor);
		    }
		}
	    }
	}
	else if (nextSceneTask != 5)
	{
	    if (nextSceneTask == 6)
	    {
		if (BattleLauncher.updateTaskPanel() == -1)
		{
		    sceneState = modeIdle;
		}
	    }
	    else if (nextSceneTask == 8)
	    {
		if (BattleView.updateDetail() == 0)
		{
		    sceneState = modeIdle;
		}
	    }
	    else if (nextSceneTask == 12)
	    {
		AchieveTask.runTaskScreen();
	    }
	    else if (nextSceneTask == 11)
	    {
		if (PageConsts.getPendingState() == -1)
		{
		    sceneState = modeIdle;
		}
	    }
	    else if ((nextSceneTask == 13) && (BattleLauncher.updateActivity() == 4))
	    {
		sceneState = modeIdle;
	    }
	}
	
	return -1;
    }
    
    /**
     * Draws the sub-panel for nextSceneTask, matching the branches of checkSceneTask. Tasks 5 and
     * 11 draw nothing.
     */
    public static void drawSceneOverlay()
    {
	// While a task is switching, and the layout mode is 0 or the scene is no longer 9, the screen
	// is first covered with colour 2 of BattleScreen.colorTable.
	if (sceneSwitching && ((BattleScreen.getLayoutMode() == 0) || (SceneManager.getScene() != 9)))
	{
	    ScriptGraphics.setColorAlphaClip(BattleScreen.colorTable[2][0], BattleScreen.colorTable[2][1], 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
	}
	
	if (nextSceneTask == 1)
	{
	    ExpeditionPage.finishPending();
	}
	else if (nextSceneTask == 2)
	{
	    BattleView.drawSelector();
	}
	else if (nextSceneTask == 9)
	{
	    RoleManager.drawList();
	}
	else if (nextSceneTask == 10)
	{
	    ProfileSync.drawRecruitPage();
	    if (ProfileSync.pendingAction == 12)
	    {
		BattleView.drawPropPanel();
	    }
	}
	else if (nextSceneTask != 5)
	{
	    if (nextSceneTask == 6)
	    {
		BattleLauncher.drawTaskPanel();
	    }
	    else if (nextSceneTask == 8)
	    {
		BattleView.drawDetail();
	    }
	    else if (nextSceneTask != 11)
	    {
		if (nextSceneTask == 12)
		{
		    AchieveTask.drawTaskScreen();
		}
		else if (nextSceneTask == 13)
		{
		    BattleLauncher.drawActivity();
		}
	    }
	}
    }
}
