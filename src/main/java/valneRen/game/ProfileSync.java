package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptUtil;
import valneRen.data.GeneralCache;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.game.channel.ShareChannel;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * This class holds the general-profile screen state in static fields. layoutLabels recomputes all
 * panel and button rectangles from the current screen and layout mode.
 */
public class ProfileSync {

	static byte[] buffer;
	static short[][] heroStats;
	static int cityId;
	static long fiefId;
	static byte pendingAction;

	final static byte CODE_0 = 0;
	final static byte CODE_1 = 1;
	final static byte CODE_2 = 2;
	final static byte CODE_3 = 3;
	final static byte CODE_4 = 4;
	final static byte CODE_5 = 5;
	final static byte CODE_6 = 6;
	final static byte CODE_7 = 7;
	final static byte ACTION_BACK = 8;
	final static byte CODE_9 = 9;
	final static byte KIND_TRAIN = 10;
	final static byte ACTION_CONFIRM = 11;

	final static short strengthenTextIdA = 2013;
	final static short confirmTextId = 2012;
	final static short cancelTextId = 2014;
	final static short strengthenTextIdD = 2010;
	final static short hintTextId = 2007;

	static short[] activeRect;
	static short[] footerRect;
	static long coinCost;
	static int selectedIndex;

	final static String itemlistRecruitKey = "itemlist_recruit";
	static short[] firstButtonRect;
	static short[] skillTextBuf;
	static short[] leftActionRect;
	static short[] rightActionRect;
	static short[] centerActionRect;
	static short[] extraActionRect;
	static boolean flushPending;
	static byte generalTab;
	public static String commandName;
	public static byte checkFlagA;
	public static byte checkFlagB;
	public static boolean configEnabled;
	public static short[] configValues;

	final static byte STATE_RECRUIT = 12;
	final static byte STATE_DISMISS = 13;
	final static byte STATE_SOLDIER = 14;
	final static byte STATE_ASSIGN = 15;
	final static byte STATE_RECALL = 16;
	final static byte ACTION_ID_17 = 17;
	final static byte ACTION_ID_18 = 18;
	final static byte ACTION_ID_20 = 20;
	final static byte ACTION_ID_22 = 22;
	final static byte ACTION_ID_23 = 23;
	final static byte ACTION_ID_24 = 24;
	final static byte ACTION_ID_26 = 26;
	final static byte ACTION_ID_27 = 27;
	final static byte ACTION_ID_28 = 28;
	final static byte STATE_CLOSE = 29;
	final static byte ACTION_ID_30 = 30;

	static int equipMode;
	static int selectedIndex2;
	static int mode;
	static int busyState;
	static boolean active;
	final static String labelNameKey = "general_labelname";
	static int scrollOffset;
	static int[] columnOffsets;
	static String cachedText;
	static short infoY;
	static int maxCoin;
	static int stateIndex;
	final static String changeNameKey = "changename";
	static short[][][] bufGrid;
	static short[][][] downFrames;
	static short[][] labelGrid;
	public static byte confirmState2;
	static int cachedMode;
	public static boolean trainingActive;
	public static short configShort;
	public static long generalKey;
	public static byte sendState;
	public static byte mode2;

	public final static byte STATE_IDLE = 0;
	public final static byte STATE_LIST = 2;
	public final static byte STATE_DETAIL = 3;
	public final static byte MENU_GROUP = 4;
	public final static byte STATE_CONFIRM = 5;

	static byte listMode;
	public static short panelX;
	public static short panelY;
	public static short panelWidth;
	public static short panelHeight;
	public static String panelTitle;
	static int autoAssignFlag;

	static short currentListIndex;
	static short listRowPos;
	static short displayField;
	static short displayLimit;
	static long lastRequestTime;
	static long lastRefreshTime;
	static long lastUpdateTime;
	static long lastSyncTime;
	static int pendingCount;
	static byte trainState;
	static final byte PHASE_0 = 0;
	static final byte PHASE_1 = 1;
	static final byte PHASE_2 = 2;
	static final byte PHASE_3 = 3;
	static final byte PHASE_4 = 4;
	static final byte PHASE_5 = 5;
	static final byte PHASE_6 = 6;
	static final byte PHASE_7 = 7;
	static final byte PHASE_8 = 8;
	static final byte PHASE_9 = 9;
	static long[] queuedIds;
	static byte queueMode;
	static short[] queueValues;
	static byte sortMode;
	static byte sortOrder;
	static int sortIndex;
	static final String trainPanelKey = "infopanel_train";
	static int trainIndex;
	static int[] attributeValues;
	static int[] attributeLimits;
	static int attributeIndex;
	static long trainStartTime;
	static long trainEndTime;
	static int[] bonusValues;
	static int[] bonusLimits;
	static int[] bonusCosts;
	static final String addSoldierListKey = "itemlist_addso";
	static int soldierCount;
	static byte[] soldierTypes;
	static int soldierIndex;
	static long soldierCost;
	static int soldierMax;
	static short[] addButtonRect;
	static short[] subButtonRect;
	static short[] countRect;
	static short[] confirmRect;
	static byte soldierMode;
	static long[] soldierIds;
	public static byte recruitState;
	public static boolean recruitPending;
	public static int recruitIndex;
	public static int recruitCount;
	public static long recruitId;
	public static boolean recruitRefresh;
	static byte promoteState;
	static final byte PROMOTE_26 = 26;
	static final byte PROMOTE_28 = 28;
	static final byte PROMOTE_30 = 30;
	static final byte PROMOTE_32 = 32;
	static final byte PROMOTE_34 = 34;
	static final byte PROMOTE_36 = 36;
	static final byte PROMOTE_38 = 38;
	static final byte PROMOTE_40 = 40;
	static final byte PROMOTE_42 = 42;
	static final byte PROMOTE_43 = 43;
	static final byte PROMOTE_44 = 44;
	static final byte PROMOTE_45 = 45;
	static final byte PROMOTE_46 = 46;
	static final byte PROMOTE_47 = 47;
	static final byte PROMOTE_48 = 48;
	static final byte PROMOTE_50 = 50;
	static String promoteText;
	static byte promoteMode;
	static short[] promoteValues;
	public static final byte PROMOTE_LIMIT = 5;
	public static short[] promoteIds;
	public static boolean promoteDone;
	static int[][] loyaltyTable;
	static int loyaltyIndex;
	static int loyaltyValue;
	static boolean loyaltyDirty;
	public static final byte RESULT_0 = 0;
	public static final byte RESULT_1 = 1;
	public static final byte RESULT_2 = 2;
	public static final byte RESULT_M1 = -1;
	public static final byte RESULT_M2 = -2;
	public static final byte RESULT_M3 = -3;
	public static final byte RESULT_M4 = -4;
	public static final byte RESULT_M5 = -5;
	public static byte advanceState;
	public static final byte ADVANCE_0 = 0;
	public static final byte ADVANCE_2 = 2;
	public static final byte ADVANCE_4 = 4;
	public static short[] advanceValues;
	public static String advanceText;
	static boolean listLoaded;
	static int[] drawListIds;
	static int[] drawListLevels;
	static int[] drawListStars;
	static int[] drawListFlags;
	static int drawListCount;
	static int drawListIndex;
	static int[] famousIds;
	static int[] famousLevels;
	static int[] famousStars;
	static int[] famousFlags;
	static int famousCount;
	static int famousPage;
	static int famousPageCount;
	static int famousIndex;
	static int[] famousOrder;
	static int famousSelected;
	static short infoX;
	static short infoTop;
	static short infoWidth;
	static short infoHeight;
	static short infoLineHeight;
	static boolean infoVisible;
	static boolean infoDirty;
	static long senderId;
	static String senderName;
	static long targetId;
	static String targetName;
	static byte messageType;
	static short messageCode;
	static short messageArg;
	static String messageText;
	static long replyId;
	static String replyName;
	static byte replyType;
	static short replyCode;
	static short replyArg;
	static long inquiryId;
	static String inquiryName;
	static int inquiryCost;
	static String inquiryText;
	static int inquiryState;
	static short[] famousButtonRect;
	static short[] famousListRect;
	static int famousScroll;
	static int famousRows;
	static int famousColumns;
	static int famousCursor;
	static int famousRequest;
	public static final int SEARCH_0 = 0;
	public static final int SEARCH_M1 = -1;
	public static final int SEARCH_M2 = -2;
	public static final int SEARCH_M3 = -3;
	public static final int SEARCH_M4 = -4;
	public static final int SEARCH_M5 = -5;
	public static final int LOOKUP_M1 = -1;
	public static final int LOOKUP_1 = 1;
	public static final int LOOKUP_M2 = -2;
	public static final int LOOKUP_M3 = -3;
	static int drawPage;
	static int drawPageCount;
	static int drawColumns;
	static int drawRows;
	static int drawCursor;
	static int[] drawOrder;
	static int drawScroll;
	static int drawSelected;
	static short[] drawButtonRect;
	static short[] drawListRect;
	static int detailIndex;
	static int detailCount;
	static int[] detailIds;
	static int[] detailLevels;
	static int[] detailStars;
	static int[] detailFlags;
	static int detailScroll;
	static int detailRows;
	static int detailCursor;
	static boolean detailLoaded;
	static boolean detailDirty;
	static int detailState;
	public static final int QUERY_M4 = -4;
	public static final int QUERY_M5 = -5;
	public static long[] generalListIds;
	public static String[] generalListNames;
	public static byte[] generalListLevels;
	public static byte[] generalListStars;
	public static short[] generalListIcons;
	public static String[] generalListTitles;
	public static String[] generalListCities;
	public static byte[] generalListStates;
	public static String[] generalListOwners;
	public static short[] generalListTypes;
	public static byte[] generalListFlags;
	public static long[] generalListExp;
	public static long[] generalListNextExp;
	public static short[] generalListForce;
	public static short[] generalListIntellect;
	public static short[] generalListCommand;
	public static short[] generalListGrowth;
	public static short[] generalListSoldiers;
	public static short[] generalListMaxSoldiers;
	public static short[] generalListHealth;
	public static short[] generalListLoyalty;
	public static short[] generalListSkills;
	static byte queryMode;
	public static final int QUERY_TYPE_0 = 0;
	public static final int QUERY_TYPE_1 = 1;
	public static final int QUERY_TYPE_2 = 2;
	static byte querySort;
	static byte queryFilter;
	static String[] cachedNames;
	static short[] cachedIcons;
	static byte[] cachedLevels;
	static long[] cachedIds;
	static short[] cachedTypes;
	static String[] cachedTitles;
	static short[] cachedStars;
	static byte[] cachedStates;
	static short[] cachedForce;
	static short[] cachedIntellect;
	static short[] cachedCommand;
	static short[] cachedGrowth;
	static short[] cachedSoldiers;
	static short[] cachedHealth;
	static boolean[] cachedSelected;
	static int cachedCount;
	public static final int QUERY_0 = 0;
	public static final int QUERY_M1 = -1;
	public static final int QUERY_M2 = -2;
	public static final int QUERY_M3 = -3;
	public static short[] generalListArmies;
	static byte infoMode;
	static byte tabIndex;
	static byte pageMode;
	public static long[] generalIds;
	static String[] generalNames;
	static short[] generalIcons;
	static String[] generalTitles;
	static int[] generalLevels;
	static int[][] generalAttributes;
	static final byte SLOT_COUNT = 6;
	static long[] generalExp;
	static String[] generalCities;
	static byte[] generalStates;
	static short[] generalArmies;

	/**
	 * Screen size and platform code are read once, when the class loads. Every size derived from
	 * them keeps those values even if the screen changes later.
	 */
	static final int screenWidth = ScriptGraphics.getScreenWidth();
	static final int screenHeight = ScriptGraphics.getScreenHeight();
	static final int platformCode = ScriptUtil.getPlatformCode();
	/**
	 * The 240-pixel-wide screen is the base, with 3 pixels per unit. A 240-wide screen gives 3 and
	 * a 480-wide screen gives 6. unitHeight does the same with a 320-pixel base height.
	 */
	static int unitSize = ProfileSync.screenWidth * 3 / 240;
	static int unitHeight = ProfileSync.screenHeight * 3 / 320;
	static int scrollX = 0;
	static int scrollY = 0;
	static int scrollStep = 0;
	static int buttonHeight = TipDialog.getFrameWidth(8);
	/**
	 * Java runs static initializers in textual order, so unitSize must stay declared above this
	 * line. If it moved below, unitSize would still be 0 here and buttonWidth would come out as
	 * just 40.
	 */
	static int buttonWidth = ProfileSync.unitSize * 2 + 40;
	static int wideButtonWidth = ProfileSync.unitSize * 2 + 60;
	static byte lastMode = 0;
	static short generalIconId = 2126;
	static short headerImageId = 2759;
	static short footerImageId = 2762;
	static short trainImageId = 2578;
	static short starImageId = 2757;
	static short lockImageId = 2746;
	static short arrowImageId = 2742;
	static short levelImageId = 2747;
	static short nameImageId = 2760;
	static short stateImageId = 2758;
	public static boolean refreshPending = false;
	/**
	 * This table has 23 rows, the same count as the 23 entries in buttonKeys.
	 */
	static short[][] buttonImageIds = {{2933, 2933}, {2935, 2935}, {2936, 2936}, {2932, 2932}, {2938, 2938},
			{2577, 2577}, {2580, 2580}, {2562, 2562}, {2578, 2578}, {2565, 2565}, {2551, 2551}, {2572, 2572},
			{2569, 2569}, {2547, 2547}, {2576, 2576}, {2567, 2567}, {2570, 2570}, {2558, 2558}, {2564, 2564},
			{2582, 2582}, {2939, 2939}, {2944, 2944}, {2961, 2961}};
	static String[] buttonKeys = {"popup_check", "popup_addhealth", "popup_addsoldier", "popup_fillup",
			"popup_return", "small_shuffle", "small_add", "small_addhealth", "small_train", "small_promote",
			"small_fillup", "small_sure1", "small_cancel", "small_return", "big_advanceone", "big_skillillu",
			"small_sure", "small_adjust", "small_relieve", "small_changename", "popup_recruit", "popup_detail",
			"popup_callback"};
	static String[] menuKeys = {"general_commmandlist_popup", "General_SURE_CANCEL", "General_AdvanceOneLoyal"};
	static String responsingKey = "responsing";
	static String generalTabKey = "generalTabName";
	static byte tabMode = 0;
	static byte confirmState = 0;

	/**
	 * The starting value 2 matches the value that layoutLabels restores on every run.
	 */
	static int cursor = 2;

	/**
	 * There are five rows here. layoutLabels uses only the first two when lastMode is 2.
	 */
	static final short[][] emptyTable = {
			{2267, 2261},
			{2268, 2262},
			{2269, 2263},
			{2270, 2264},
			{8114, 8115}
	};

	static short[] outerBounds = new short[4];
	static short[] frameRect = new short[4];
	static short[] panelRect = new short[4];
	static short[] buttonBoundsA = new short[4];
	static short[] buttonBoundsB = new short[4];
	static short[] buttonBoundsC = new short[4];
	static short[] buttonBoundsD = new short[4];
	static short[] barRect = new short[4];
	static short[] buttonBoundsF = new short[4];

	static int pageIndex = 0;

	static short[][][] frameSetsA = new short[10][][];
	static short[][][] frameSetsB = new short[10][][];
	static short[][] generalIconsC = new short[10][];

	static String attributeListKey = "Itemlist_attribute";

	static int loadedFlag = 0;

	/**
	 * These labels are resolved once, when the class loads. The trailing empty entry makes six
	 * slots from five text ids.
	 */
	static String[] buildLabels = {
			TextLoader.getText(1259, "di_武力加攻", (String[][])null),
			TextLoader.getText(1260, "di_智力加防", (String[][])null),
			TextLoader.getText(1261, "di_统帅加兵", (String[][])null),
			TextLoader.getText(1262, "di_成长值高", (String[][])null),
			TextLoader.getText(1263, "di_在战斗时", (String[][])null), ""
	};
	static String stateKey = "generalstateinfo";

	static String[] stateLabels = {
			TextLoader.getText(77, "di_空闲", (String[][])null),
			TextLoader.getText(621, "di_联网出征", (String[][])null),
			TextLoader.getText(1269, "di_防守", (String[][])null),
			TextLoader.getText(1270, "di_被俘虏", (String[][])null),
			TextLoader.getText(1271, "di_死亡", (String[][])null),
			TextLoader.getText(1272, "di_修炼", (String[][])null),
			TextLoader.getText(1273, "di_作战中", (String[][])null),
			TextLoader.getText(1274, "di_待招募", (String[][])null),
			TextLoader.getText(167, "di_按钮返回", (String[][])null), "（辞）"
	};

	static String hintText = "";

	static int hintIndex = 0;

	static byte listMode2 = 0;

	static String countText = "0";

	static byte filterMode = 0;

	final static int[] columnOrder = {1, 2, 0, 3};

	private static final int[] tierColors = {
			14013395,
			2342629,
			2420745,
			16776960
	};

	static short[][] armyTable = {
			{3, 178, 198},
			{34, 179, 199},
			{35, 180, 200},
			{119, 181, 201},
			{120, 182, 202},
			{121, 183, 203},
			{122, 184, 204},
			{123, 185, 205}
	};

	static byte flagByteDf = 0;
	public static boolean confirmPending = false;
	public static boolean cancelPending = false;

	private static int[] itemColors = {
			13879753,
			12765440,
			13244697,
			10692264,
			16737792
	};

	static String tokenHintText = TextLoader.getText(1361, "di_说明勇士令", (String[][])null);

	static String inputText = "";

	static String infoPanelId = "Infopanel_GenralListDraw";
	static String listPanelId = "GeralDrawList";
	static String[] inputIds = { "bInput2" };
	static String[] defaultNames = { "" };

	private static final short[] buttonIds = { 2859, 2890, 2889, 2547 };

	/**
	 * The monarch name from Role.getName() is substituted once, at class load. A later name change
	 * does not reach this text until the class is loaded again.
	 */
	static String exchangeHint = TextLoader.getText(1362, "re_说明包打听", new String[][] {
			{ "君主名", Role.getName() }
	});

	static String infoIndexKey = "infopanel_idx";
	static String famousGeneralKey = "infopanel_famousgeneral";

	static int inputMode = 0;

	static String drawHintText = TextLoader.getText(1325, "di_取得将领画册", (String[][])null);

	static String drawListKey = "genraldrawlist";

	static String generalInfoKey = "generanInfo";

	static final short[][] infoRowsTemplate = {
			{3094, 3093},
			{3106, 3105},
			{3102, 3101}
	};

	static String famousItemListKey = "FamousGenralItemList";
	static byte famousTabNone = 0;
	static byte famousTabForce = 1;
	static byte famousTabIntellect = 2;
	static byte famousTabCommand = 3;
	static byte famousTabGrowth = 4;
	static String famousGeneralListKey = "famousgeneralItemlist";
	static String famousCommonListKey = "famousgeneralcommonlist";
	static String famousInfoKey = "famousGeneralInfoCom";
	static String famousPanelKey = "infopanelFamousGeneral";
	public static short headerX = 0;
	public static short currentGeneralIndex = 0;

	static void layoutLabels() {
		// on larger screens the panel height follows the layout's design height
		int height;
		if (BattleScreen.getLayoutMode() == 0) {
			if (ProfileSync.screenHeight < 320) {
				height = ProfileSync.screenHeight;
			} else {
				// Integer arithmetic scales the height to 195/340 of the screen height plus 208.
				// For example, a 320-pixel screen gives (320 + 208) * 195 / 340 = 302, and a
				// 640-pixel screen gives 848 * 195 / 340 = 486.
				height = (BattleScreen.screenHeight + 208) * 195 / 340;
			}
		} else if (ProfileSync.screenHeight < 320) {
			height = ProfileSync.screenHeight;
		} else {
			height = (BattleScreen.getDesignHeight() + 208) * 195 / 340;
		}
		// The outer box is centred vertically. When the screen is under 320 pixels, height equals
		// the screen height, so the top is 0 and the box fills the screen.
		outerBounds = new short[] {
				(short) TipDialog.panelX,
				(short) ((ProfileSync.screenHeight - height) / 2),
				(short) TipDialog.panelWidth,
				(short) height
		};
		// The frame starts below the general icon image plus a 10-pixel gap. Its height shrinks by
		// the same amount, so its bottom edge stays on the outer box's bottom edge.
		frameRect = new short[] {
				outerBounds[0],
				(short) (outerBounds[1] + ScriptResourceApi.getImageHeight(generalIconId, 0) + 10),
				outerBounds[2],
				(short) (outerBounds[3] - (ScriptResourceApi.getImageHeight(generalIconId, 0) + 10))
		};
		// The panel is inset 5 pixels on each side, which is why the width loses 10. Its height
		// also leaves room for the header image, 12 pixels of spacing and a bottom button row of
		// frame width 8.
		panelRect = new short[] {
				(short) (frameRect[0] + 5),
				(short) (frameRect[1] + ScriptResourceApi.getImageHeight(1876, 0) + 5),
				(short) (frameRect[2] - 10),
				(short) (frameRect[3] - ScriptResourceApi.getImageHeight(1876, 0)
						- 12 - TipDialog.getFrameWidth(8))
		};
		// The tab is removed before it is added, so running the layout again replaces the earlier
		// tab under this key.
		TabBar.removeTab("general_labelname");
		TabBar.addTab("general_labelname", frameRect);
		int length = emptyTable.length;
		// In mode 2 only the first two rows of emptyTable become tab items. Otherwise all five
		// rows are used.
		if (lastMode == 2) {
			length = 2;
		}
		for (int i = 0; i < length; i++) {
			TabBar.addItem("general_labelname", ProfileSync.emptyTable[i], null);
		}

		// This button sits at the top-right corner, 5 pixels in from the right edge. Its width and
		// height use the same formulas as buttonWidth and buttonHeight. On a 240-wide screen that
		// width is 3 * 2 + 40 = 46.
		buttonBoundsA = new short[] {
				(short) (outerBounds[0] + outerBounds[2] - (unitSize * 2 + 40) - 5),
				(short) (outerBounds[1] + 10),
				(short) (unitSize * 2 + 40),
				(short) TipDialog.getFrameWidth(8)
		};
		// This is the first of the bottom button row. All bottom buttons share this y, which is
		// buttonHeight plus 5 pixels above the outer box's bottom.
		buttonBoundsD = new short[] {
				(short) (outerBounds[0] + 5),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) buttonWidth,
				(short) buttonHeight
		};
		// The second button is placed one buttonWidth plus a 5-pixel gap to the right of the
		// first.
		buttonBoundsB = new short[] {
				(short) (outerBounds[0] + 10 + buttonWidth),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) buttonWidth,
				(short) buttonHeight
		};
		// The third button follows the second after another 5-pixel gap, at 15 + 2 * buttonWidth
		// from the left.
		buttonBoundsC = new short[] {
				(short) (outerBounds[0] + 15 + buttonWidth + buttonWidth),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) buttonWidth,
				(short) buttonHeight
		};
		// This button is aligned to the right edge with the same 5-pixel margin as the left-hand
		// buttons.
		buttonBoundsF = new short[] {
				(short) (outerBounds[0] + outerBounds[2] - buttonWidth - 5),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) buttonWidth,
				(short) buttonHeight
		};
		// The bar has the same origin as buttonBoundsD but uses unitSize * 2 + 70 as its width.
		// That is 30 pixels wider than a standard button.
		barRect = new short[] {
				(short) (outerBounds[0] + 5),
				(short) (outerBounds[1] + outerBounds[3] - buttonHeight - 5),
				(short) (unitSize * 2 + 70),
				(short) buttonHeight
		};
		// After every layout the cursor returns to 2, its initial value. The auto-assign flag
		// returns to -1, and the pending confirm and cancel requests are dropped.
		cursor = 2;
		autoAssignFlag = -1;
		RoleManager.roleDirty = false;
		confirmPending = false;
		cancelPending = false;
		// generalIds must be non-null and selectedIndex2 must be a valid index into it, or this
		// line throws. A slot value of 99 or more sets the extra pending key. Any lower value
		// clears the key with an empty string.
		if (GeneralCache.getSlotV(0,
				GeneralCache.indexOfEntry(0, generalIds[ProfileSync.selectedIndex2])) >= 99) {
			ShareChannel.setPendingKey(ShareChannel.extraTextF);
		} else {
			ShareChannel.setPendingKey("");
		}
	}

	// sends a famous-general search request for the given keyword
	static void sendFamousSearch(String keyword) {
		// The fields are written in this order: a byte 1, then the keyword as UTF. The receiver
		// reads them in the same order, so the sequence must not change.
		DataStore.openOutput("reqFamousSearch");
		DataStore.writeByte2("reqFamousSearch", (byte) 1);
		DataStore.writeUTF2("reqFamousSearch", keyword);
		// The bytes are taken from the named stream before closeOutput ends it. They are then
		// queued as packet 4722.
		byte[] bytes = DataStore.getOutputBytes("reqFamousSearch");
		DataStore.closeOutput("reqFamousSearch");
		PacketBuffer.addPacket((short) 4722, bytes);
	}
}
