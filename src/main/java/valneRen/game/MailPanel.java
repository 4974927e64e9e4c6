package valneRen.game;

import valneRen.game.comUI.RollField;
import java.lang.reflect.Array;
import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.RoleTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;
import scriptAPI.api.ScriptSystem;
import valneRen.game.channel.ShareChannel;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.extAPI.TextWrapper;
import valneRen.data.BuildingTable;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.data.Role;

/**
 * Every field and method is static, so the panel's state outlives a single opening until
 * clearDetailCaches, clearArrays or drawFrame2 drop it.
 */
public class MailPanel {
    static byte pageState;
    static byte subState;
    static byte detailOpen;
    static byte lastPage;
    static final String MENU_NAME = "menu";
    /**
     * Height of one row in the doc, mail and sys lists, set by layoutMailTabs, initDocTab and
     * initMailPage to two text lines plus 4 pixels, but never below 50.
     */
    static short rowHeight;
    static final String ALL_NAME = "all";
    /**
     * Shared focus byte whose meaning depends on the open view: on the list tabs 0 is the list and
     * 1 and 2 the bottom buttons, on the write page 0 to 6 index the seven rects of updateMail's
     * layout, in the mail view 0 to 2 are the steps of updateMailState, and openDetailView sets 3
     * or 4.
     */
    static byte mode;
    static final String DOC_KEY = "doc";
    static short[] docRect;
    static short[] docListRect;
    static short[] docTitleRect;
    static short[] docBodyRect;
    static byte docState;
    static final String MAIL_KEY = "mail";
    static short[] mailListRect;
    static short[] mailTitleRect;
    static short[] mailBodyRect;
    static byte mailState;
    static boolean mailLoaded;
    static byte mailTab;
    /**
     * Type byte that onMailAction passes to sendMessage when the write form is sent; updateMail
     * and initMailPage both set it to 0.
     */
    static byte fieldIndex;
    /**
     * First of the three choice buttons of the write page, laid out by layoutMailFields;
     * handleDeleteChoice and drawTitleBar use it as the first of their two buttons.
     */
    static short[] choiceBoundsA;
    /**
     * Second write-page choice button; layoutPanels replaces it with the single back button of the
     * result view, which handleChoice2 tests and drawDetail2 draws.
     */
    static short[] choiceBoundsB;
    /**
     * Send button of the write page, focus value 6, centred on the screen near the bottom of
     * bounds.
     */
    static short[] boundsD;
    /**
     * Third write-page choice button; its y anchors the field panel below it.
     */
    static short[] choiceBoundsC;
    static short[] readRect;
    static int mailCount;
    static long[] mailItemIds;
    static byte[] mailTypes;
    static long[] attachmentIds;
    static byte readState;
    static byte replyState;
    static String[][] mailLines;
    static int pageIndex;
    static int pageCount;
    static String senderName;
    static String readTitle;
    static String readContent;
    static boolean readLoaded;
    static byte attachmentState;
    static byte[][] attachmentTypes;
    static byte[][] attachmentFlags;
    static String[][] attachmentNames;
    static String[][] attachmentCounts;
    static long[][] attachmentItemIds;
    /**
     * The receiver, title and content field rows of the write page; updateMail lists them as
     * entries 3 to 5 of its layout and drawMailFields draws them.
     */
    static short[] receiverFieldRect;
    static short[] titleFieldRect;
    static short[] contentFieldRect;
    /**
     * Set by requestRefresh and consumed by the next updateMail, which then moves focus to the
     * title field.
     */
    static boolean flagOpened;
    /**
     * Contact arrays filled by onContactList in the order read; the picker's rows index
     * contactNames, contactNotes, contactLevels and contactStates by row, so they must keep one
     * length.
     */
    public static String[] contactNames;
    public static byte[] contactStatus;
    public static short[] contactLevels;
    public static String[] contactInfo;
    static long[] contactIds;
    static short[] contactRect;
    /**
     * While true drawContactPicker shows text 219 in place of the contact rows.
     */
    public static boolean contactsLoading;
    /**
     * Focus of the contact picker: 0 the list, 1 its button.
     */
    public static byte contactFocus;
    static final String NO_TEXT = "";
    /**
     * The four sub-tab buttons of the system tab, laid out by layoutMailTabs and hit-tested by
     * updateMailTabs.
     */
    static short[] firstTabRect;
    static short[] secondTabRect;
    static short[] thirdTabRect;
    static short[] fourthTabRect;
    /**
     * Selected system sub-tab 0 to 3; -1 makes the next updateMailTabs see a change and build the
     * list.
     */
    static byte selectedTab;
    static int[] tabCounts;
    static int tabOffset;
    static int tabScroll;
    static short[] systemListRect;
    static short[] systemBodyRect;
    static final short ROW_NONE = 0;
    static final short ROW_INVALID = -1;
    static final short ROW_BAD = -2;
    static long[] mailIds2;
    static byte battleState;
    static int battleCount;
    static long battleId;
    static short[] battleListRect;
    static short[] battleTitleRect;
    static short[] battleBodyRect;
    static short[] battleButtonRect;
    public static byte battleTab;
    static byte battlePage;
    static byte battleMode;
    static final byte VIEW_0 = 0;
    static final byte VIEW_1 = 1;
    static final byte VIEW_2 = 2;
    static final byte VIEW_3 = 3;
    static final byte VIEW_4 = 4;
    static final String BATTLE_KEY = "battle";
    public static String reportTitle;
    public static byte reportType;
    public static byte reportResult;
    public static short[] reportRect;
    public static byte reportState;
    static boolean reportLoaded = false;
    static String reportText;
    static short[] reportListRect;
    static short[] reportTitleRect;
    static short[] reportBodyRect;
    static boolean detailLoaded;
    static short[] detailRect;
    static String detailTitle;
    static byte detailState;
    static String detailText;
    static short[] detailListRect;
    static short[] okRect;
    static short[] cancelRect;
    static short[] backRect;
    static short[] submitRect;
    static boolean submitting;
    static int submitCount;
    static boolean confirmShown;
    static int[][] cellPositions;
    static short[] headerRect;
    public static final byte TYPE_0 = 0;
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte ACTION_50 = 50;
    public static final byte ACTION_51 = 51;
    public static final byte ACTION_64 = 64;
    public static final byte ACTION_80 = 80;
    static final int ROW_LIMIT = 50;
    static long[][] groupIds;
    static byte[][] groupFlags;
    static String[] groupNames;
    static long[][] groupMemberIds;
    static String[][] groupMemberNames;
    static String[][] groupTitles;
    static String[][] groupTexts;
    static long[][] groupTimes;
    static byte[][] groupStates;
    static boolean groupsLoaded;
    public static final short MAIL_KIND_1 = 1;
    public static final short MAIL_KIND_2 = 2;
    public static final short MAIL_KIND_3 = 3;
    public static final short MAIL_KIND_4 = 4;
    public static final short MAIL_KIND_5 = 5;
    public static final short MAIL_KIND_6 = 6;
    public static final short MAIL_KIND_7 = 7;
    public static final short MAIL_KIND_8 = 8;
    public static final short MAIL_KIND_9 = 9;
    public static final short MAIL_KIND_10 = 10;
    public static final short MAIL_KIND_11 = 11;
    public static short mailKind;
    static int scrollOffset;
    static int scrollLimit;
    static byte selectState;
    static byte selectIndex;
    public static short[] selectRect;
    public static int selectX;
    public static int selectY;
    static byte step;
    static final byte PHASE_0 = 0;
    static final byte PHASE_1 = 1;
    static final byte PHASE_2 = 2;
    public static final byte ACTION_16 = 16;
    public static final byte ACTION_17 = 17;
    public static final byte ACTION_18 = 18;
    public static final byte ACTION_19 = 19;
    public static final byte ACTION_32 = 32;
    public static final byte ACTION_33 = 33;
    public static final byte ACTION_34 = 34;
    public static final byte ACTION_48 = 48;
    public static final byte ACTION_49 = 49;
    static String[] optionNames;
    static int optionCount;
    static int popupX;
    static int popupY;
    static int popupWidth;
    static int popupHeight;
    static String[] hintLines;
    static int hintIndex;
    public static final short MAIL_KIND_12 = 12;
    static byte[] noticeFlags;
    static String[] noticeTitles;
    static String[] noticeTexts;
    static String[][] noticeLines;
    static String[][] noticeLinks;
    static short[][][] noticeRects;
    static short[][][] iconRects;
    public static String[] itemNames;
    static String[][] itemDescriptions;
    static String[] itemCounts;
    static int itemCount;
    static byte itemState;
    static String itemTitle;
    static String itemText;
    static String[] rewardNames;
    static String[] rewardCounts;
    static int rewardCount;
    static short[][] rewardRects;
    static int rewardIndex;
    static short[][] buttonRects;
    static short[][] labelRects;
    static String promptText;
    static int frameCount;
    static short[] screenRect;
    static short[] titleBarRect;
    static short[] bottomBarRect;
    /**
     * Screen size and font line height, read once when the class loads.
     */
    static final int SCR_W = ScriptUtil.getScreenWidth();
    static final int SCR_H = ScriptUtil.getScreenHeight();
    static final int TXT_H = ScriptGraphics.getLineHeight();
    /**
     * Height of a style-8 frame; used as the height of the write page's buttons and in
     * layoutMailFields' arithmetic.
     */
    static final int MARGIN = TipDialog.getFrameWidth(8);
    static final int screenWidth = ScriptUtil.getScreenWidth();

    /** 按钮间距 = 5/240 * width */
    static int itemGap = screenWidth * 5 / 240;
    /**
     * Height of one of the six vertical slots of the write page, computed by layoutMailFields.
     */
    static int slotHeight = 0;
    /**
     * Width of the current view's content panel; layoutMailFields, layoutPanels, layoutMailDetail,
     * layoutSysDetail, layoutBattleRows and layoutProcessPanel each rewrite it for the view they
     * open.
     */
    static int panelWidth = 0;

    //绘制帮助反馈界面的基本参数
    static int panelHeight = 0;
    static int wideButtonWidth = itemGap * 2 + 60;
    static int adState = 0;
    static int snState = 1;
    static int drawState = 2;
    static int flState = 3;
    static int lsState = 4;
    static int oeState = 5;
    static int oaState = 6;
    static int cgState = 7;
    static final short[][] emptyLayout = {};

    /** 收件人输入 */
    static String receiverText = "";
    /**
     * Title typed on the write page; copied from the "title" input label by updateMail and cleared
     * after sending.
     */
    static String titleText = "";

    /** 正文输入 */
    static String bodyText = "";
    static final String[] smNames = {valneRen.data.TextLoader.getText(2343, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2343, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2342, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2341, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2341, "", (String[][]) null),
            valneRen.data.TextLoader.getText(2340, "", (String[][]) null)};
    static final short[][] kindLayout = {};
    static boolean scrolling = false;
    static int scrollStep = 0;
    static final short[][] selectLayout = {};
    static final short[][] optionLayout = {};
    public static boolean needsReload = false;
    static long lastId = -1L;
    /**
     * Set to -1 by openMenu and initLayout to ask for a tab rebuild; isTabReloadRequested turns it
     * back to 0 and reports the request once.
     */
    static byte initTabBar;
    static boolean activeButtonIndex;
    /**
     * FAQ level the menu built by showFaqMenu belongs to; update() reads 0 as a category choice
     * and 1 as an entry choice.
     */
    static byte battleStage;
    public static byte[] dataBytes;
    public static byte[] itemLevels;
    public static String[] csList;

    /** 离开本页前置为 true */
    public static boolean loaded = false;
    static short[] lblUnitTypes;
    /**
     * Screen rect of the FAQ menu built by showFaqMenu: x, y, width, height.
     */
    static int[] menuBounds;
    static int selectedButtonIndex;
    /**
     * Category of the mail opened by selectButton; it picks the detail view and, in the mail view,
     * whether the inbox (32) or the outbox is read.
     */
    static byte activeChatChannel;
    /**
     * Slot of the open mail in the fifty-slot arrays; drawFrame recomputes it every frame from
     * lastIndex so it follows the mail when new ones arrive above it.
     */
    static int selectedIndex;
    /**
     * Id of the open mail or report; delete, content and course requests are sent for it.
     */
    static long selectedItemId;
    static short[] unitValues;

    /** 邮件 ID 映射 */
    static long[][] idTable;

    /** 邮件标志 */
    static byte[][] flagTable;
    /**
     * Per-slot value carried from the old list by refreshPage when the same id is listed again,
     * and moved with its slot by removeMessage.
     */
    static long[][] mailTime;
    /**
     * Per-slot name from loadList's first string column; the mail view shows it as the other
     * party, a reply uses it as the receiver and the role button compares it with the player's
     * name.
     */
    static String[][] mailSubject;

    /** 邮件记录数据: [0]=收件箱, [1]=发件箱 */
    static String[][] mailBodies;
    /**
     * Body text of each slot, null until readPageRecord loads it; selectButton sends a content
     * request while it is null.
     */
    static String[][] bodyTable;

    /** 邮件发送时间戳 */
    static long[][] timeTable;

    /** 邮件状态标志 */
    static byte[][] mailFlags;
    /**
     * Raised by loadList when the inbox gained mails; isDataChanged consumes it so updateMenu
     * rebuilds the current tab.
     */
    static boolean listDirty;
    /**
     * Inbox size when the mail was opened; drawFrame compares it with the current size to shift
     * selectedIndex.
     */
    static int listCount;
    /**
     * Slot of the mail when it was opened, the base of drawFrame's selectedIndex.
     */
    static int lastIndex;
    static String[] rewardLines;
    static int combatSid;
    /**
     * Start of the inbox-only report detail arrays (through detailTexts), one element per slot,
     * filled by readPageRecord from a category-16 record and moved with their slot by
     * removeMessage and refreshPage; null or 0 until that record arrives.
     */
    static byte[] dbBytes;
    static String[] mailFrom;
    static String[] mailTitle;
    static String[][] extraA;
    static String[][] altTextRows;
    static int[] countList;
    static short[][][] battleSlots;
    static int[] altPartCounts;
    static short[][][] altPartShapes;
    static short[][][] enemyLoseStats;
    static String[] extraH;
    static String[][] extraI;
    static String[] detailTexts;
    /**
     * Last count of flag-0 inbox mails and notices, refreshed by loadList to detect new arrivals.
     */
    static int unreadCount;
    /**
     * Kind byte of the last battle report read by readBattleReport; handleDataResult reads 33 as a
     * request for the outbox body.
     */
    static byte reportKind;
    static String battleResult2;
    static String[] reportLinesA;
    static String[] reportLinesB;
    static int firstPairFlag;
    static short[][] firstPairs;
    static int secondPairFlag;
    static short[][] secondPairs;
    static short[][] thirdPairs;
    static String rewardText;
    static int selectedTabIndex;

    /** 按钮宽度 = 2 * spacing + 60 */
    static int buttonWidth = itemGap * 2 + 60;
    /**
     * dialogType values that update() dispatches on; each equals the value drawFrame uses for the
     * same screen: 0 list, 1 and 3 the two-button text view, 2 the battle report, 4 (modeAction)
     * the mail view, 5 the system view.
     */
    static int STATE_NONE = 0;
    static int STATE_MARK = 1;
    static int STATE_DELETE_ALL = 2;
    static int STATE_READ = 3;
    static int modeAction = 4;
    static int STATE_TAB_FIVE = 5;
    static String adText = "";
    /**
     * 1 when the report's result text matched the literal in readBattleReport, 2 otherwise.
     */
    static int reportWinnerSide = 0;
    public static boolean detailRequested = false;
    static short[] pageCodes;
    static int listPos;
    static long[] pageIdList;
    static String[] pageMailTypes;
    static byte[] pageIndices;
    static long[] pageItemHeights;
    static long[] pageScrollPositions;
    static byte[] pageFlags;
    static long[] pageNextIds;
    static byte battleEnabled;
    static byte listMode;
    static String[] battleReplays;
    static byte[][] replayLimits;
    static int cursorPos;
    static int menuIndex;
    static long reqpId;
    /**
     * Text of the current course-of-combat page; null and "" select placeholders in drawBattleBar,
     * and a value starting with text 133 means the page is not cached.
     */
    public static String pageTitle;
    /**
     * Focus of the course pages: 0 the text panel, 1 the "process" buttons.
     */
    public static byte pageMode;
    public static short[] battleRect;
    /**
     * Focus of the main report view: 0 the tab's content, 1 the "battle" buttons.
     */
    public static byte battlePhase;
    /**
     * While true update() polls the announcement's illustration panel and drawList draws it.
     */
    static boolean detailOpen2;
    /**
     * Height of the report view's content box, derived from battleRect when it has four entries.
     */
    public static short boxHeight;
    static String[] pageTexts;
    static String reportWinner;
    static String[] attackerNames;
    static String[] battleLoseTexts;
    static int attackerCount;
    static int defenderCount;

    /** 字体行高 */
    static final int lineHeight = ScriptGraphics.getLineHeight();
    /**
     * Height of a style-8 frame, used as the height of bottom buttons in the detail views.
     */
    static final int padding = TipDialog.getFrameWidth(8);

    static int btnSize = itemGap * 2 + 40;
    static final short[][] emptyRows = {};
    /**
     * While false, mails whose dbBytes is 5 or 11 show a tip instead of opening the result view.
     */
    static boolean inTransition = false;

    // 1 and 2 select the pending share key shown with the detail panel
    static int battleResult = 0;
    static final int verticalPadding = TipDialog.getFrameWidth(8);
    static final short[][] geneEntries = {};
    static long[] tickCounts;
    static byte battleLevel;
    static String[] battleNames;
    static String[][] battleTexts;
    static int battleIndex;
    static String battleTitle;
    static String battleSubtitle;
    static String phoneNumber;
    /**
     * While true update() polls the FAQ menu through getChosenFaq before any view.
     */
    static boolean battleDone;
    static byte[][] battleFlags;
    /**
     * Focus of the enemylose view: 0 the tab content, 1 the back button.
     */
    static byte loseState;
    /**
     * Selected tab of the enemylose bar; -1 after initBattle so the next updateBattle builds the
     * content.
     */
    static byte enemyWinResult;
    public static short[] enemyIds;
    /**
     * Focus of the enemyEnelose view: 0 the tab content, 1 the back button; dialogMode is its
     * selected tab.
     */
    public static int cursorState;
    public static int dialogMode;
    static String[] battleTexts2;
    static String[] reportTexts;
    static String[][] reportGeneRows;
    static short[][] allyStats;
    static short[][] defenderHeroes;
    static String battleText;
    static final short[][] loseGeneEntries = {};

    //邮件信息显示数据
    static String[] titles;          //邮件标题
    static byte[] extTypes;         //状态
    static long[] cooldowns;        //倒计时
    static long[] cooldownStarts;   //倒计时开始计时(毫秒)
    static byte[][] cellFlags;            //详情各项的类型(决定字段名颜色)
    static String[][] cellTexts;         //详情各项字段名
    static String[][] itemValues;         //详情各项内容
    static long[][] replyTimes;

    /** 标题输入 */
    static String emptyText = "";
    static short[] itemRects;

    // === 操作按钮 ===
    static short[] bounds;
    static short[] rowSlots;        //已解决按钮的坐标(详情中有)
    static short[] closeRect2;
    static short[] detailRect2;      //输入框的坐标(详情中有)
    static String battleTitle2;     //输入的问题
    static int currentIndex;       //当前查看的邮件下标
    static boolean awaitingReply;
    /**
     * Focused item of the question detail, the rating screen and the announcement page; each
     * screen gives the numbers its own meaning in its input method.
     */
    static int action;
    static short[] buttonBounds;     //反馈面板区域
    static short[] actionBounds;     //“满意”选项的坐标(反馈中有)
    static short[] bodyBounds;      //“一般”选项的坐标(反馈中有)
    static short[] bonusIds;        //“不满意”选项的坐标(反馈中有)
    static short[] dissatisfiedRect; //意见反馈输入区的坐标(反馈中有)
    static short[] backRect2;
    static String battleTitle3;
    static byte fontSize;
    static short[] listRect2;
    static short[] ids;
    /**
     * Touch rects of the five announcement tab icons, built by resetLayout as x, y, width, height.
     */
    static int[][] ackSlots;
    /**
     * Focused announcement row, -1 before one is chosen; openDetail2 opens its detail.
     */
    static int announceIndex;
    /**
     * While true update() runs MenuController and drawList draws it.
     */
    static boolean locked;
    /**
     * Bulk action of the state-7 confirm: 0 deletes, 1 marks as read.
     */
    static byte allAction;
    /**
     * Folder of the bulk action: 1 the whole inbox, 2 to 5 the document tabs, 6 the inbox and 7
     * the outbox page.
     */
    static byte allIndex;
    static short[] cells;
    /**
     * Customer-service question ids, newest first, parallel to titles, extTypes, itemFlags,
     * tickCounts and the cooldown and reply arrays.
     */
    static long[] itemIds;
    static byte[] itemFlags;
    static long[] csIds;
    static short[] boundsA;
    public static byte csState;
    static short[] boundsB;
    static short[] boundsC;
    static byte tab;
    static int cursor;
    static short[] rectSet;
    /**
     * Ids of the rows in the current doc, mail or sys list, in row order; rows find their slot by
     * id through findIndex, so this must be rebuilt whenever the list is.
     */
    static long[] itemIds2;
    static long mailId;
    /**
     * Focus in the text and detail views: 0 the scrolling panel, 1 the first button, 2 the second
     * where there is one.
     */
    static byte choiceState;
    /**
     * Set by layoutBattleRows (0 for category 17, 1 for 18); drawTitleBar picks its notice by it.
     */
    static byte mailMode;
    /**
     * Source of the course pages: 0 the open mail's report (selectedItemId), 1 a report opened
     * through BattleInfoPanel (mailId).
     */
    public static byte loadMode;
    /**
     * While true the visible tip is the question prompt whose choice 0 sends the solved state.
     */
    static boolean pendingQuery;
    static String[][] titleTable;
    /**
     * Raised by refreshStatus; takeClearFlag consumes it.
     */
    static boolean clearPending;
    /**
     * Current course page, 1-based.
     */
    static int currentPage;

    /** 当前状态 */
    static int dialogType;
    /**
     * Value 7 of dialogType: the bulk confirm, for which drawFrame paints only the tip.
     */
    static int STATE_TAB_SEVEN = 7;
    /**
     * Read by isDetailVisible: true makes the report views use the report fields of
     * readBattleReport; sendCheckMsg clears it.
     */
    public static boolean checkPending = false;
    static byte pendingMode;
    static byte subIndex;
    static final String ALL_TOKEN = "all";
    static byte chatChannel;
    static short[][] attackerUnits;

    /** 邮件子页: 0=收件箱 1=发件箱 2=写信 */
    static byte mailSubMode;
    static byte appealType;
    /**
     * Set to -1 by initLayout; drawFrame draws the list instead of a visible tip only while it is
     * 4.
     */
    static byte idleFlag;
    /**
     * Raised by drawFrame(int) and initMailPage; handleMailInput3 consumes it and switches to
     * defaultTab.
     */
    static boolean firstRun;

    /** 首次进入时选中的子页 */
    static byte defaultTab;
    static short[] spareRect;
    static short[] confirmRect;
    static short[] frontRect2;
    /**
     * Selects how handleDataResult reads the next content reply: 0 for the open detail, 3 for the
     * mail chosen by loadList, anything else for ClanManaFlow.
     */
    static int pendingId;
    static int totalCount;
    static int pageCount2;

    // === 布局 ===
    static short[] footerBounds;
    /**
     * Left bottom button of the list tabs; the all tab treats it as the mark button, the doc, mail
     * and sys tabs as focus 1.
     */
    static short[] deleteButtonBounds;
    /**
     * Bottom button centred on the screen; focus 2 on the list tabs.
     */
    static short[] fieldTwoRect;
    static final int screenHeight = ScriptUtil.getScreenHeight();

    // Values of dialogType; each selects what drawFrame() draws
    static int viewList = 0;
    static int viewTitle = 1;
    static int viewSecond = 2;
    static int viewTitleAlt = 3;
    static int viewMode = 4;
    static int viewState = 5;
    static int viewTip = 7;

    /** 成对的图片资源 ID */
    static final short[][] tabIconIds = {{2332, 2327}, {2333, 2328}, {2334, 2329}, {2335, 2330}, {10587, 2638}};

    // 0: content has focus, 1: close button has focus
    static byte focus;
    /**
     * Menu tab whose content is built: 0 all, 1 documents, 2 mail, 3 system, 4 options.
     */
    static byte currentTab;
    /**
     * Row height of the all list, two text lines plus 4 but at least 50.
     */
    static short itemHeight;

    // 0: list, 1: mark-read button, 2: delete-all button
    static byte listFocus;
    static short[] docTabRect0;
    static short[] docTabRect1;
    static short[] docTabRect2;
    static short[] docTabRect3;
    static byte docTabIndex;
    static short[] mailTabRect0;
    static short[] mailTabRect1;
    static short[] mailTabRect2;
    static byte mailBoxType;
    /**
     * Notice arrays read by countMailsWithReadFlag: notices of type 2 or 4 with read flag 0 add to
     * the unread count.
     */
    static long[] noticeIds;
    static byte[] noticeTypes;
    static byte[] noticeReadFlags;
    static byte optionSubMode;
    public static byte[] contactTypes;
    public static byte[] contactStates;
    public static String[] contactNotes;
    public static boolean contactsDirty;
    /**
     * State of tab 4 checked by updateMenu and drawMenu for the close button; initOptionTab resets
     * it.
     */
    static int optionMode;
    static int optionFocus;
    /**
     * Snapshot of getMailIds(0) taken by initAllTab; the all list's rows index it.
     */
    static long[] visibleMailIds;
    /**
     * While true the tab bar takes no input and the close button cannot be touched.
     */
    static boolean tabsLocked;
    static String statusText;
    static boolean editorOpen;
    static int requestCount;
    static boolean pickerOpen;
    static long[][] mailIds;
    static byte[][] mailCategories;
    static long[][] mailSenderIds;
    static String[][] mailSenders;
    static String[][] mailTitles;
    static long[][] mailTimes;
    static byte[][] mailReadFlags;
    static byte enemyLoseSelection;
    public static int enemyEneLoseSelection;
    static byte contactListMode;
    /**
     * Course lines per page from the last page reply, at least 1.
     */
    static int linesPerPage;
    static int reportPage;
    /**
     * Total course lines of the current report, never negative.
     */
    static int totalLines;
    /**
     * Cache of course lines of battleReportId, indexed by line number; null until a page arrives
     * and after a failed reply.
     */
    static String[] reportLines;
    static int lastLinesPerPage;
    static byte[] detailKinds;
    static String[] detailSubTexts;
    static String[][] detailItemNames;
    static String[][] detailItemValues;
    static int[] detailItemCounts;
    static short[][][] detailItemRects;
    static int[] detailRewardCounts;
    static short[][][] detailRewardIcons;
    static short[][][] detailRewardRects;
    static String[] detailLinks;
    static String[][] detailLinkArgs;
    static String[] mailContents;
    static short[] frameRect;
    static short[] listRect;
    static short[] closeButtonRect;     //返回按钮的坐标(详情中有)
    static int tabButtonWidth = itemGap * 2 + 40;
    /**
     * Report whose lines are in reportLines; a reply for another id reallocates the cache.
     */
    static long battleReportId = -1L;
    static final String MENU_KEY = "menu";
    /**
     * Selected document sub-tab 0 to 3.
     */
    static byte selectedRow;
    static short[] menuBounds2;

    /**
     * Rebuilds the mail page's inbox list: the old "mail" list is removed and a new one added just
     * below the sub-tab strip (top moved down and height reduced by one style-12 frame), with one
     * rowHeight row per category-32 inbox id. The rows follow itemIds2, so both must be rebuilt
     * together.
     */
    static void setupMailList() {
        int index = 0;
        valneRen.game.comUI.ListManager.removeList(MAIL_KEY);
        valneRen.game.comUI.ListManager.addList(MAIL_KEY,
                new short[]{bounds[0], (short) (bounds[1] + TipDialog.getFrameWidth(12)), bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        // Type 2 takes every read state, so read and unread category-32 mails are both listed, in
        // slot order.
        itemIds2 = collectPageIds(32, 2);
        int length = itemIds2.length;
        for (; index < length; index++) {
            valneRen.game.comUI.ListManager.appendItem(MAIL_KEY, rowHeight);
        }
    }

    /**
     * Lays out the write page inside bounds: a row of three choice buttons, a framed panel with
     * the receiver, title and content fields, and a send button near the bottom. drawMailFields
     * and updateMail use these rects, so handleMailInput3 runs this when the write sub-page is
     * entered.
     */
    static void layoutMailFields() {
        valneRen.game.comUI.ListManager.clearItems(MAIL_KEY);
        // The button width follows the screen through itemGap; on a 240-wide screen itemGap is 5
        // and fieldW is 60.
        int fieldW = itemGap * 2 + 50;
        int entry0Y = TipDialog.getFrameWidth(12);
        // Six equal slots share the height left after the sub-tab strip, two button heights and
        // three text rows. Example: bounds height 300, strip 20, MARGIN 24 and TXT_H 16 give (300
        // - 20 - 48 - 48) / 6 = 30.
        slotHeight = (bounds[3] - entry0Y - MARGIN * 2 - TXT_H * 3) / 6;
        // Four equal gaps, one at each end and two between the buttons. Example: width 200 and
        // fieldW 60 give (200 - 180) / 4 = 5, so the buttons start 5, 70 and 135 from the left
        // edge.
        int choiceGap = (bounds[2] - fieldW * 3) / 4;
        choiceBoundsA = new short[]{(short) (bounds[0] + choiceGap), (short) (bounds[1] + entry0Y + slotHeight), (short) fieldW, (short) MARGIN};
        choiceBoundsB = new short[]{(short) (bounds[0] + choiceGap * 2 + fieldW), (short) (bounds[1] + entry0Y + slotHeight), (short) fieldW, (short) MARGIN};
        choiceBoundsC = new short[]{(short) (choiceGap * 3 + bounds[0] + fieldW * 2), (short) (bounds[1] + entry0Y + slotHeight), (short) fieldW, (short) MARGIN};
        // The send button is centred on the whole screen, not on bounds, one slot above the bottom
        // of bounds.
        boundsD = new short[]{(short) ((SCR_W - fieldW) / 2), (short) (bounds[1] + bounds[3] - MARGIN - slotHeight), (short) fieldW, (short) MARGIN};
        // The field panel is four fifths of the width; its height is what remains after four
        // slots, the strip and two button heights.
        panelWidth = bounds[2] * 4 / 5;
        panelHeight = bounds[3] - entry0Y - MARGIN * 2 - slotHeight * 4;
        // panelTop is one MARGIN and one slot below the choice row, the same y at which
        // drawMailFields draws the panel frame.
        int panelY = choiceBoundsC[1] + MARGIN;
        int panelTop = slotHeight + panelY;
        int halfW = panelWidth / 2;
        // The receiver label's width sets the x of all three fields, so every label ends at one
        // common column.
        int labelW = scriptAPI.api.ScriptGraphics.getTextWidth(valneRen.data.TextLoader.getText(1660, "", (String[][]) null) + "");
        // Centres label plus field (half the panel width) on the screen.
        int startX = (SCR_W - labelW - halfW) / 2;
        // Four equal gaps around and between the three rows: the rows start at panelTop plus one
        // gap, plus two gaps and one row, plus three gaps and two rows.
        int rowSpacing = (panelHeight - TXT_H * 3) / 4;
        receiverFieldRect = new short[]{(short) (startX + labelW), (short) (panelTop + rowSpacing), (short) halfW, (short) TXT_H};
        titleFieldRect = new short[]{(short) (startX + labelW), (short) (rowSpacing * 2 + panelTop + TXT_H), (short) halfW, (short) TXT_H};
        contentFieldRect = new short[]{(short) (labelW + startX), (short) (rowSpacing * 3 + panelTop + TXT_H * 2), (short) halfW, (short) TXT_H};
        // Focus starts on the first choice button.
        mode = 0;
    }

    /**
     * Asks the write page to put its focus on the title field at the next updateMail.
     */
    public static void requestRefresh() {
        flagOpened = true;
    }

    /**
     * Per-frame input of the write page: it copies text returned by the platform input labels into
     * the three fields, then lets ExpeditionPage.navigate move focus over the seven rects. Returns
     * 1 when navigate reports 7, which handleMailInput3 passes up so updateMenu gives focus to the
     * close button, and -1 otherwise.
     */
    static int updateMail() {
        // A pending requestRefresh is consumed once and focuses the title field (mode 4).
        if (flagOpened) {
            flagOpened = false;
            mode = 4;
        }
        // An empty label means no new input, so the field keeps its text; only a non-empty result
        // overwrites it.
        if (!scriptAPI.api.ScriptSystem.getLabel("receiver").equals(NO_TEXT)) {
            receiverText = scriptAPI.api.ScriptSystem.getLabel("receiver");
        }
        if (!scriptAPI.api.ScriptSystem.getLabel("title").equals(NO_TEXT)) {
            titleText = scriptAPI.api.ScriptSystem.getLabel("title");
        }
        if (!scriptAPI.api.ScriptSystem.getLabel("content").equals(NO_TEXT)) {
            bodyText = scriptAPI.api.ScriptSystem.getLabel("content");
        }
        // A receiver equal to text 1659 counts as no receiver and is cleared.
        if (receiverText.equals(valneRen.data.TextLoader.getText(1659, "", (String[][]) null))) {
            fieldIndex = 0;
            receiverText = NO_TEXT;
        } else {
            fieldIndex = 0;
        }
        // The order fixes the meaning of mode: positions 0 to 6 are the values that drawMailFields
        // highlights and onMailAction acts on (0 to 2 choices, 3 to 5 fields, 6 send).
        short[][] layout = {choiceBoundsA, choiceBoundsB, choiceBoundsC, receiverFieldRect, titleFieldRect, contentFieldRect, boundsD};
        // navigate's answer is encoded: 7 leaves the page, 100 + n confirms item n, -100 - n
        // focuses item n without acting, -1 changes nothing, any other value is the new focus.
        // Example: 104 sets mode 4 and runs onMailAction, which opens the title input.
        int action = (byte) ExpeditionPage.navigate(mode, layout);
        int result;
        if (action == 7) {
            result = 1;
        } else {
            if (action >= 100) {
                action -= 100;
                mode = (byte) action;
                detailOpen = 0;
                onMailAction();
            } else if (action <= -100) {
                mode = (byte) (-action - 100);
                detailOpen = 0;
            } else if (action != -1) {
                mode = (byte) action;
            }
            result = -1;
        }
        return result;
    }

    /**
     * Draws the write page laid out by layoutMailFields; an item is highlighted when mode equals
     * its index and no detail is open (detailOpen 0).
     */
    static void drawMailFields() {
        TipDialog.drawCenteredFrame(choiceBoundsA[0], choiceBoundsA[1], 8, choiceBoundsA[2], 2647, detailOpen == 0 && mode == 0);
        TipDialog.drawCenteredFrame(choiceBoundsB[0], choiceBoundsB[1], 8, choiceBoundsB[2], 2637, detailOpen == 0 && mode == 1);
        TipDialog.drawCenteredFrame(choiceBoundsC[0], choiceBoundsC[1], 8, choiceBoundsC[2], 2638, detailOpen == 0 && mode == 2);
        TipDialog.drawCenteredFrame(boundsD[0], boundsD[1], 8, boundsD[2], 2601, detailOpen == 0 && mode == 6);
        TipDialog.drawPanel(5, (SCR_W - panelWidth) / 2, choiceBoundsC[1] + MARGIN + slotHeight, panelWidth, panelHeight);
        // fieldH is the style-11 frame height; each field frame is centred in its TXT_H row by
        // (TXT_H - fieldH) / 2.
        int fieldH = TipDialog.getFrameWidth(11);
        String receiverLabel = valneRen.data.TextLoader.getText(1660, "", (String[][]) null) + "";
        String titleLabel = valneRen.data.TextLoader.getText(1661, "", (String[][]) null) + "";
        String contentLabel = valneRen.data.TextLoader.getText(170, "", (String[][]) null) + "";
        // Labels and fields use font size 12; the default font is restored once the fields are
        // drawn.
        scriptAPI.api.ScriptGraphics.setFontSize(0, 12);
        // all labels start at the same x, taken from the receiver label's width
        TipDialog.drawTextOutlined(receiverLabel, receiverFieldRect[0] - scriptAPI.api.ScriptGraphics.getTextWidth(receiverLabel), receiverFieldRect[1], 8321219, 0, 0);
        TipDialog.drawCenteredText(receiverFieldRect[0], receiverFieldRect[1] + (TXT_H - fieldH) / 2, 11, receiverFieldRect[2], receiverText, detailOpen == 0 && mode == 3);
        TipDialog.drawTextOutlined(titleLabel, titleFieldRect[0] - scriptAPI.api.ScriptGraphics.getTextWidth(receiverLabel), titleFieldRect[1], 8321219, 0, 0);
        // The title and content frames are drawn without text and the text is drawn over them, cut
        // to the field width, in one colour when focused and another otherwise.
        TipDialog.drawCenteredText(titleFieldRect[0], titleFieldRect[1] + (TXT_H - fieldH) / 2, 11, titleFieldRect[2], "", detailOpen == 0 && mode == 4);
        TipDialog.drawTruncatedText(titleText, titleFieldRect[0], titleFieldRect[1], titleFieldRect[2], detailOpen == 0 && mode == 4 ? 16711680 : 15204202);
        TipDialog.drawTextOutlined(contentLabel, contentFieldRect[0] - scriptAPI.api.ScriptGraphics.getTextWidth(receiverLabel), contentFieldRect[1], 8321219, 0, 0);
        TipDialog.drawCenteredText(contentFieldRect[0], contentFieldRect[1] + (TXT_H - fieldH) / 2, 11, contentFieldRect[2], "", detailOpen == 0 && mode == 5);
        TipDialog.drawTruncatedText(bodyText, contentFieldRect[0], contentFieldRect[1], contentFieldRect[2], detailOpen == 0 && mode == 5 ? 16711680 : 15204202);
        scriptAPI.api.ScriptGraphics.useDefaultFont();
        // While a field has focus a highlight frame 4 pixels larger is drawn around it, moved down
        // by (mode - 3) row pitches. Example: mode 5 puts it two pitches below the receiver row.
        if (mode >= 3 && mode <= 5 && detailOpen == 0) {
            TipDialog.drawPanel(3, contentFieldRect[0] - 4, receiverFieldRect[1] - 4 + (mode - 3) * (titleFieldRect[1] - receiverFieldRect[1]) + (TXT_H - fieldH) / 2, contentFieldRect[2] + 8, TipDialog.getFrameWidth(11) + 8);
        }
    }

    /**
     * Builds the contact picker: group "choosemailer" with one button at the panel's bottom right
     * and list "choosemailer" with one 30-high row per contact name. Rows are added only when the
     * list was newly added (addList returned 0) and names are loaded; otherwise drawContactPicker
     * shows the placeholder. Focus starts on the list.
     */
    public static void initContactPicker() {
        String[] buttons = {""};
        valneRen.game.comUI.ItemGroups.removeGroup("choosemailer", true);
        valneRen.game.comUI.CommandBuffer.addCommandWithText(buttons[0], 8, 2547, 2547, "", btnSize);
        if (valneRen.game.comUI.ItemGroups.addGroup("choosemailer") == 0) {
            valneRen.game.comUI.ItemGroups.addPositionedItem("choosemailer", buttons[0], TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize, TipDialog.panelY + TipDialog.panelHeight - 5 - MARGIN);
        }
        valneRen.game.comUI.ListManager.removeList("choosemailer");
        if (valneRen.game.comUI.ListManager.addList("choosemailer",
                new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5), (short) (TipDialog.panelWidth - 15), (short) (TipDialog.bottomY - 15 - MARGIN)})
                == 0 && contactNames != null) {
            for (int index = 0; index < contactNames.length; index++) {
                valneRen.game.comUI.ListManager.appendItem("choosemailer", 30);
            }
        }
        contactFocus = 0;
    }

    /**
     * Per-frame input of the contact picker. Returns 1 when a contact row is confirmed, 0 when the
     * button is confirmed, -1 otherwise; updateMailState reads 1 as a chosen receiver and 0 as
     * back. Input is taken only while the press delay is idle (state 0); a delay ending in state 2
     * confirms the current focus.
     */
    public static int updateContactPicker() {
        int listKeys = 3;
        int state = TipDialog.getPressDelayState();
        if (state == 0) {
            if (contactFocus == 1) {
                byte focus = valneRen.game.comUI.ItemGroups.getSelectedIndex("choosemailer");
                // On the button, state or flag 1 while the group's first item is selected hands
                // focus back to the list.
                if ((scriptAPI.api.ScriptSystem.hasState(1) || scriptAPI.api.ScriptSystem.hasFlag(1)) && focus == 0) {
                    contactFocus = 0;
                    scriptAPI.api.ScriptSystem.resetCounters();
                }
            }
            // State 262144 jumps to the last button and starts the press delay, so its confirm
            // arrives later as delay state 2.
            if (scriptAPI.api.ScriptSystem.hasState(262144)) {
                contactFocus = 1;
                TipDialog.startPressDelay();
                valneRen.game.comUI.ItemGroups.setSelectedIndex("choosemailer", valneRen.game.comUI.ItemGroups.getItemCount("choosemailer") - 1);
                scriptAPI.api.ScriptSystem.resetCounters();
            }
            // The group's key ends in 2 on a confirm and in 1 when the group takes the focus.
            String command = valneRen.game.comUI.ItemGroups.moveSelection("choosemailer", contactFocus == 1 ? 3 : 2);
            if (command.endsWith("2")) {
                state = 2;
            } else if (command.endsWith("1")) {
                contactFocus = 1;
            }
            // The list gets active input (3) only while it has focus, passive input (2) otherwise.
            // As the callers here read it, a result equal to the row count means the cursor moved
            // past the last row, -100 - n a touch on row n and 10000 + n a confirm of row n.
            int result = valneRen.game.comUI.ListManager.updateInput("choosemailer", contactFocus != 0 ? 2 : listKeys);
            // An empty list cannot keep the focus, which passes to the button.
            if (valneRen.game.comUI.ListManager.getItemCount("choosemailer") <= 0 && contactFocus == 0) {
                contactFocus = 1;
            } else if (result == valneRen.game.comUI.ListManager.getItemCount("choosemailer") && contactFocus == 0) {
                contactFocus = 1;
                scriptAPI.api.ScriptSystem.resetCounters();
            } else if (result <= -100) {
                contactFocus = 0;
            } else if (result >= 10000) {
                contactFocus = 0;
                state = 2;
            }
        }
        if (state == 2) {
            if (contactFocus == 0) {
                return 1;
            }
            if (contactFocus == 1) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Draws the contact picker: the notice, the button group, then the visible contact rows or a
     * placeholder (text 219 while contactsLoading, text 5 for an empty list).
     */
    public static void drawContactPicker() {
        BattleScreen.showNoticeById((short) 2907);
        valneRen.game.comUI.ItemGroups.drawGroup("choosemailer", contactFocus == 1, false);
        short listX = valneRen.game.comUI.ListManager.getStats("choosemailer")[0];
        short listY = valneRen.game.comUI.ListManager.getStats("choosemailer")[1];
        short listW = valneRen.game.comUI.ListManager.getStats("choosemailer")[2];
        short listH = valneRen.game.comUI.ListManager.getStats("choosemailer")[3];
        if (valneRen.game.comUI.ListManager.getItemCount("choosemailer") > 0 && !contactsLoading) {
            valneRen.game.comUI.ListManager.drawList("choosemailer", listX + listW, listY, listH);
            // Row height is list stat 5 shared evenly over the rows, less 3 for the frame; stat 4
            // is the scroll offset subtracted from each row's y.
            int itemH = valneRen.game.comUI.ListManager.getStats("choosemailer")[5] / valneRen.game.comUI.ListManager.getItemCount("choosemailer") - 3;
            short scroll = valneRen.game.comUI.ListManager.getStats("choosemailer")[4];
            int[] clip = scriptAPI.api.ScriptGraphics.getClip();
            // Clip to the list box so scrolled rows are cut at its edges; the previous clip is
            // restored after the loop.
            scriptAPI.api.ScriptGraphics.setClip(listX, listY - 3, listW, listH);
            for (int index = 0; index < valneRen.game.comUI.ListManager.getItemCount("choosemailer"); index++) {
                int itemY = valneRen.game.comUI.ListManager.itemOffset("choosemailer", index);
                // only rows that are at least partly visible are drawn
                if (itemY + itemH - scroll > 0 && itemY - scroll <= listH) {
                    boolean selected = valneRen.game.comUI.ListManager.getCursor("choosemailer") == index && contactFocus == 0;
                    TipDialog.drawPanel(5, listX, listY + itemY - scroll, listW, itemH);
                    int rowY = listY - scroll + itemY;
                    // Rows index the contact arrays directly, so every array must be at least as
                    // long as contactNames, which onContactList ensures by allocating them
                    // together.
                    String name = contactNames[index];
                    String info = contactNotes[index];
                    short level = contactLevels[index];
                    // The detail reads status text 222 or 221 by contactStates, then in brackets
                    // the note and the level formatted by text 2267.
                    String details = (contactStates[index] == 0 ? valneRen.data.TextLoader.getText(222, "", (String[][]) null)
                            : valneRen.data.TextLoader.getText(221, "", (String[][]) null)) + " (" + info + " "
                            + valneRen.data.TextLoader.getText(2267, "",
                            new String[][]{{"", new StringBuilder().append("").append(level).toString()}})
                            + ")";
                    TipDialog.drawTextOutlined(name, listX + 5, listY + itemY + (itemH - TXT_H) / 2 - scroll, 8321219, 0, 0);
                    // The detail starts 10 pixels right of the name.
                    TipDialog.drawTextOutlined(details, scriptAPI.api.ScriptGraphics.getTextWidth(name) + (listX + 15) - 5, listY + itemY + (itemH - TXT_H) / 2 - scroll, 3381657, 0, 0);
                    // The highlight is drawn only while the list, not the button, has focus.
                    if (selected) {
                        TipDialog.drawPanel(3, listX - 2, rowY - 3, listW + 4, itemH + 6);
                    }
                }
            }
            scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            TipDialog.drawPanel(5, listX, listY, listW, listH);
            TipDialog.drawTextOutlined(contactsLoading ? valneRen.data.TextLoader.getText(219, "", (String[][]) null)
                    : valneRen.data.TextLoader.getText(5, "", (String[][]) null), listX + 5, listY + 10,
                    8321219, 0, 0);
        }
    }

    /**
     * Lays out the system tab: the "sys" list below a row of four sub-tab buttons. Only geometry
     * is set here; the rows are built by updateMailTabs on its first pass, which sees selectedTab
     * -1.
     */
    static void layoutMailTabs() {
        // Rows hold two text lines with 2 pixels each. Example: line height 16 gives 36, raised to
        // 50; line height 24 gives 52.
        rowHeight = (short) ((TXT_H + 2) * 2);
        if (rowHeight < 50) {
            rowHeight = 50;
        }
        valneRen.game.comUI.ListManager.removeList("sys");
        valneRen.game.comUI.ListManager.addList("sys",
                new short[]{bounds[0], (short) (bounds[1] + TipDialog.getFrameWidth(12) + 10), bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        int tabW = itemGap * 2 + 40;
        int tabH = TipDialog.getFrameWidth(12);
        int tabGap = 5;
        // The 5-pixel gap is dropped when four tabs and their gaps would not fit in bounds.
        if (tabW * 4 + 15 > bounds[2]) {
            tabGap = 0;
        }
        // A tab width of exactly 82 is widened to 90.
        if (tabW == 82) {
            tabW += 8;
        }
        firstTabRect = new short[]{(short) (bounds[0] + 5), bounds[1], (short) tabW, (short) tabH};
        secondTabRect = new short[]{(short) (bounds[0] + 5 + tabW + tabGap), bounds[1], (short) tabW, (short) tabH};
        thirdTabRect = new short[]{(short) (bounds[0] + 5 + (tabW + tabGap) * 2), bounds[1], (short) tabW, (short) tabH};
        fourthTabRect = new short[]{(short) ((tabGap + tabW) * 3 + (bounds[0] + 5)), bounds[1], (short) tabW, (short) tabH};
        mode = 0;
        selectedTab = -1;
    }

    /**
     * Per-frame input of the system tab. Touches on the two bottom buttons and the four sub-tabs
     * come first, then states 8 and 4 step the sub-tab, then either the list and buttons take
     * input or, after a sub-tab change, the list is rebuilt. Returns 1 when the close button
     * should take focus or another menu tab was chosen, -1 otherwise.
     */
    static int updateMailTabs() {
        int listKeys = 3;
        byte previousTab = selectedTab;
        // A touch on the left bottom button focuses it (mode 1) and starts the press delay, so
        // updateMenu confirms it when the delay ends.
        if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, deleteButtonBounds[0], deleteButtonBounds[1], deleteButtonBounds[2], deleteButtonBounds[3])) {
            mode = 1;
            detailOpen = 0;
            TipDialog.startPressDelay();
            scriptAPI.api.ScriptSystem.resetCounters();
        } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, fieldTwoRect[0], fieldTwoRect[1], fieldTwoRect[2], fieldTwoRect[3])) {
            mode = 2;
            detailOpen = 0;
            TipDialog.startPressDelay();
            scriptAPI.api.ScriptSystem.resetCounters();
        } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, firstTabRect[0], firstTabRect[1], firstTabRect[2], firstTabRect[3])) {
            selectedTab = 0;
            scriptAPI.api.ScriptSystem.resetCounters();
        } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, secondTabRect[0], secondTabRect[1], secondTabRect[2], secondTabRect[3])) {
            selectedTab = 1;
            scriptAPI.api.ScriptSystem.resetCounters();
        } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, thirdTabRect[0], thirdTabRect[1], thirdTabRect[2], thirdTabRect[3])) {
            selectedTab = 2;
            scriptAPI.api.ScriptSystem.resetCounters();
        } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, fourthTabRect[0], fourthTabRect[1], fourthTabRect[2], fourthTabRect[3])) {
            selectedTab = 3;
            scriptAPI.api.ScriptSystem.resetCounters();
        }
        // moving past the outer tabs switches to the neighbouring menu page
        if (scriptAPI.api.ScriptSystem.hasState(8)) {
            if (selectedTab < 3) {
                selectedTab++;
            } else if (selectedTab == 3) {
                valneRen.game.comUI.TabBar.setSelectedIndex("menu", 4);
                scriptAPI.api.ScriptSystem.resetCounters();
                return 1;
            }
        } else if (scriptAPI.api.ScriptSystem.hasState(4)) {
            if (selectedTab == 0) {
                valneRen.game.comUI.TabBar.setSelectedIndex("menu", 2);
                scriptAPI.api.ScriptSystem.resetCounters();
                return 1;
            }
            selectedTab--;
        }
        // Unchanged sub-tab: mode 0 is the list, 1 and 2 the bottom buttons. State 2 steps right
        // and past button 2 returns 1 so the close button takes focus; state 1 steps back.
        // Example: mode 1 with state 2 gives mode 2; pressed again, the method returns 1.
        if (previousTab == selectedTab && selectedTab != -1) {
            if (mode != 0) {
                if (scriptAPI.api.ScriptSystem.hasState(2)) {
                    if (mode >= 2) {
                        return 1;
                    }
                    mode++;
                } else if (scriptAPI.api.ScriptSystem.hasState(65536)) {
                    openSelectedMail();
                } else if (scriptAPI.api.ScriptSystem.hasState(1)) {
                    mode--;
                }
                scriptAPI.api.ScriptSystem.resetCounters();
            }
            // The list gets active input only while neither a detail nor a button has focus.
            int result = valneRen.game.comUI.ListManager.updateInput("sys", detailOpen != 0 || mode != 0 ? 2 : listKeys);
            if (result >= 10000) {
                int row = result - 10000;
                openSelectedMail();
            } else if (result <= -100) {
                int row = -result - 100;
                detailOpen = 0;
                mode = 0;
            } else if (result == valneRen.game.comUI.ListManager.getItemCount("sys") && mode == 0) {
                mode = 1;
            }
        } else {
            // Changed or unset sub-tab: the list is rebuilt, scrolling titles are dropped and
            // focus returns to the list. Sub-tab 0, also taken on the first pass with -1, lists
            // the unread (flag 0) mails of categories 47 to 51; sub-tabs 1 to 3 list every mail of
            // category 48, 49 and 50.
            if (selectedTab != 0 && selectedTab != -1) {
                if (selectedTab == 1) {
                    buildSysListOfKind48();
                } else if (selectedTab == 2) {
                    buildSysListOfKind49();
                } else if (selectedTab == 3) {
                    buildSysListOfKind50();
                }
            } else {
                selectedTab = 0;
                buildSysListOfKind51();
            }
            RollField.destroy();
            mode = 0;
            detailOpen = 0;
        }
        return -1;
    }

	/**
	 * Parses a battle report for the report view; handleDataResult calls it while isDetailVisible
	 * is true. The record is read only if its id matches selectedItemId, otherwise text 1406 is
	 * shown and the rest is left unread. Fields come strictly in stream order (kind, title,
	 * result, two counted text lists, pair blocks, reward text and lines, optional role block), so
	 * any change must follow the sender's layout exactly.
	 */
	public static void readBattleReport(byte type, long id, String table) {
		if (selectedItemId != id) {
			TipDialog.showTip(TextLoader.getText(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", (String[][]) null));
		} else {
			reportKind = DataStore.readByte(table);
			reportTitle = DataStore.readUTF(table);
			battleResult2 = DataStore.readUTF(table);
			byte countA = DataStore.readByte(table);
			reportLinesA = new String[countA];
			for (int i = 0; i < countA; i++) {
				reportLinesA[i] = DataStore.readUTF(table);
			}
			byte countB = DataStore.readByte(table);
			reportLinesB = new String[countB];
			for (int i = 0; i < countB; i++) {
				reportLinesB[i] = DataStore.readUTF(table);
			}
			firstPairFlag = DataStore.readInt(table);
			firstPairs = (short[][]) null;
			// A flag of 0 or less means no first pair list follows and firstPairs stays null.
			if (firstPairFlag > 0) {
				int[] dims = new int[2];
				// dims[0] takes the pair count from the stream and Array.newInstance builds a
				// count x 2 short array. Example: count 3 gives firstPairs[3][2], then filled with
				// three id and value pairs.
				byte pairCount = (byte) (dims[0] = DataStore.readByte(table));
				dims[1] = 2;
				firstPairs = (short[][]) Array.newInstance(short.class, dims);
				for (int i = 0; i < pairCount; i++) {
					firstPairs[i][0] = DataStore.readShort(table);
					firstPairs[i][1] = DataStore.readShort(table);
				}
			}
			secondPairFlag = DataStore.readInt(table);
			secondPairs = (short[][]) null;
			thirdPairs = (short[][]) null;
			// A positive second flag is followed by two pair lists, kept in secondPairs and
			// thirdPairs; otherwise both stay null.
			if (secondPairFlag > 0) {
				int[] dims = new int[2];
				byte pairCount = (byte) (dims[0] = DataStore.readByte(table));
				dims[1] = 2;
				secondPairs = (short[][]) Array.newInstance(short.class, dims);
				for (int i = 0; i < pairCount; i++) {
					secondPairs[i][0] = DataStore.readShort(table);
					secondPairs[i][1] = DataStore.readShort(table);
				}
				int[] dims2 = new int[2];
				byte pairCount2 = (byte) (dims2[0] = DataStore.readByte(table));
				dims2[1] = 2;
				thirdPairs = (short[][]) Array.newInstance(short.class, dims2);
				for (int i = 0; i < pairCount2; i++) {
					thirdPairs[i][0] = DataStore.readShort(table);
					thirdPairs[i][1] = DataStore.readShort(table);
				}
			}
			rewardText = DataStore.readUTF(table);
			// strip the leading label from the reward text
			String prefix = TextLoader.getText(1670, "di_\u6218\u5229\u54c1", (String[][]) null);
			// Example: if text 1670 were "A:" and the reward text "A:gold", only "gold" would be
			// kept; a text without the prefix is kept whole.
			if (rewardText.startsWith(prefix)) {
				rewardText = rewardText.substring(prefix.length(), rewardText.length());
			}
			byte rewardCount = DataStore.readByte(table);
			rewardLines = new String[rewardCount];
			for (int i = 0; i < rewardCount; i++) {
				rewardLines[i] = DataStore.readUTF(table);
			}
			// The boolean says whether a role block follows; RoleTable.loadRoles reads it from the
			// same stream.
			if (DataStore.readBoolean(table)) {
				RoleTable.loadRoles(table);
			}
			// The main report view is rebuilt (battleMode 0) and the battle screen state set to 13
			// before reportLoaded is raised.
			resetMode();
			BattleScreen.screenState = 13;
			reportLoaded = true;
			// Only an exact match with the literal result string gives side 1; any other text, and
			// null, give side 2.
			if (battleResult2 != null && battleResult2.equals("\u6211\u519b\u80dc\u5229!")) {
				reportWinnerSide = 1;
			} else {
				reportWinnerSide = 2;
			}
		}
	}

	/**
	 * Sends a customer-service mail as packet 25140: a type byte, an id, then four strings in the
	 * order of the parameters. The "CSSendNewMail" buffer is opened, filled, read out and closed
	 * in one call, so nothing is left between calls; a waiting tip (text 2378) is shown and
	 * activated.
	 */
	static void sendNewMail(byte type, long til, String toName, String subject,
			String body, String date) {
		DataStore.openOutput("CSSendNewMail");
		DataStore.writeByte("CSSendNewMail", type);
		DataStore.writeLong("CSSendNewMail", til);
		DataStore.writeUTF("CSSendNewMail", toName);
		DataStore.writeUTF("CSSendNewMail", subject);
		DataStore.writeUTF("CSSendNewMail", body);
		DataStore.writeUTF("CSSendNewMail", date);
		byte[] b = DataStore.getOutputBytes("CSSendNewMail");
		DataStore.closeOutput("CSSendNewMail");
		PacketBuffer.addPacket((short) 25140, b);
		TipDialog.showTipAndActivate(TextLoader.getText(2378, "di_\u53d1\u9001\u5ba2\u670d\u95ee\u9898\u4e2d", (String[][]) null));
	}

	/**
	 * Selects menu tab nState; only 1 to 4 are taken. initTabBar -1 makes updateMenu rebuild the
	 * tab even when the index stays the same.
	 */
	public static void openMenu(int nState) {
		if (nState > 0 && nState <= 4) {
			initTabBar = -1;
			TabBar.setSelectedIndex("menu", nState);
		}
	}

	/**
	 * Requests a delete or mark as packet 4374: two bytes then an id. The callers use (0, -1, id)
	 * for one inbox mail, (0, 0, id) for one outbox mail and (0 or 1, allIndex, -1) for a folder's
	 * bulk delete or bulk mark. The ints are cut to bytes, so only -128 to 127 pass unchanged.
	 */
	static void deleteMessage(int type, int off, long til) {
		DataStore.openOutput("reqDelMsg");
		DataStore.writeByte("reqDelMsg", (byte) type);
		DataStore.writeByte("reqDelMsg", (byte) off);
		DataStore.writeLong("reqDelMsg", til);
		byte[] b = DataStore.getOutputBytes("reqDelMsg");
		DataStore.closeOutput("reqDelMsg");
		PacketBuffer.addPacket((short) 4374, b);
	}

	/**
	 * Removes the mail with this id from box type (0 inbox, 1 outbox) and closes the gap; an id
	 * that is not in the box, or a negative one, changes nothing. Only the inbox moves its detail
	 * arrays, the only box that has them.
	 */
	static void removeMessage(int type, long id) {
		int off = findIndex(type, id);
		if (off >= 0) {
			// shift the later entries up over the removed one (none follow slot 49, the last of the 50 slots)
			for (int i = 0; i < 50; i++) {
				// Entries after the removed one move up one slot. Example: off 2 moves slots 3 to
				// 49 into 2 to 48, and slot 49 is cleared below.
				if (i > off) {
					idTable[type][i - 1] = idTable[type][i];
					flagTable[type][i - 1] = flagTable[type][i];
					mailTime[type][i - 1] = mailTime[type][i];
					mailSubject[type][i - 1] = mailSubject[type][i];
					mailBodies[type][i - 1] = mailBodies[type][i];
					bodyTable[type][i - 1] = bodyTable[type][i];
					timeTable[type][i - 1] = timeTable[type][i];
					mailFlags[type][i - 1] = mailFlags[type][i];
					if (type == 0) {
						dbBytes[i - 1] = dbBytes[i];
						mailFrom[i - 1] = mailFrom[i];
						mailTitle[i - 1] = mailTitle[i];
						extraA[i - 1] = extraA[i];
						altTextRows[i - 1] = altTextRows[i];
						countList[i - 1] = countList[i];
						battleSlots[i - 1] = battleSlots[i];
						altPartCounts[i - 1] = altPartCounts[i];
						altPartShapes[i - 1] = altPartShapes[i];
						enemyLoseStats[i - 1] = enemyLoseStats[i];
						extraH[i - 1] = extraH[i];
						extraI[i - 1] = extraI[i];
						detailTexts[i - 1] = detailTexts[i];
					}
				}
			}
			// Slot 49 is then left over (the removed entry, or a copy of the one shifted into 48), so it is
			// reset to the empty markers: -1 ids and flags, and null or 0 data.
			idTable[type][49] = -1L;
			flagTable[type][49] = -1;
			mailTime[type][49] = -1L;
			mailSubject[type][49] = null;
			mailBodies[type][49] = null;
			bodyTable[type][49] = null;
			timeTable[type][49] = 0L;
			mailFlags[type][49] = 0;
			if (type == 0) {
				dbBytes[49] = 0;
				mailFrom[49] = null;
				mailTitle[49] = null;
				extraA[49] = null;
				altTextRows[49] = null;
				countList[49] = 0;
				battleSlots[49] = (short[][]) null;
				altPartCounts[49] = 0;
				altPartShapes[49] = (short[][]) null;
				enemyLoseStats[49] = (short[][]) null;
				extraH[49] = null;
				extraI[49] = null;
				detailTexts[49] = null;
			}
		}
	}

	/**
	 * Sends a written mail as packet 4376: the type byte, receiver, title and body, in that order.
	 */
	static void sendMessage(int type, String target, String subject,
			String text) {
		DataStore.openOutput("reqSendMsg");
		DataStore.writeByte("reqSendMsg", (byte) type);
		DataStore.writeUTF("reqSendMsg", target);
		DataStore.writeUTF("reqSendMsg", subject);
		DataStore.writeUTF("reqSendMsg", text);

		byte[] b = DataStore.getOutputBytes("reqSendMsg");
		DataStore.closeOutput("reqSendMsg");
		PacketBuffer.addPacket((short) 4376, b);
	}

	/**
	 * Asks for an FAQ list as packet 25138 with one id and shows an activated waiting tip (text
	 * 1683).
	 */
	static void requestFaqList(long id) {
		DataStore.openOutput("CSFAQLIST");
		DataStore.writeLong("CSFAQLIST", id);
		byte[] b = DataStore.getOutputBytes("CSFAQLIST");
		DataStore.closeOutput("CSFAQLIST");
		PacketBuffer.addPacket((short) 25138, b);

		TipDialog.showTipAndActivate(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
	}

	/**
	 * Opens the detail view of one mail: it records the id and slot, picks the view by category
	 * and requests the content when the slot holds none, which handleDataResult later fills in.
	 * The dialogType chosen here decides what update() runs and drawFrame() draws next.
	 */
	static void selectButton(long id, byte type) {
		// The next drawFrame fills the background before drawing the view.
		BattleScreen.flushPending = true;
		selectedItemId = id;
		// Category 33 lives in the outbox (table 1); every other category is looked up in the
		// inbox.
		if (type == 33) {
			selectedIndex = findIndex(1, selectedItemId);
		} else {
			selectedIndex = findIndex(0, selectedItemId);
		}
		activeChatChannel = type;

		// Category 17 opens the two-button text view as dialogType 1 and 18 as 3, 16 the battle
		// report (2), 32 and 33 the mail view (4), 48 to 51 the system view (5). Any other
		// category keeps the current dialogType.
		if (activeChatChannel == 17) {
			dialogType = STATE_MARK;
			layoutBattleRows(0);
			if (bodyTable[0][selectedIndex] == null) {
				TipDialog.showTipAndActivate(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		} else if (activeChatChannel == 16) {
			dialogType = STATE_DELETE_ALL;
			resetMode();
			// Category-16 records fill the report arrays instead of bodyTable, so the cache is
			// tested through mailFrom.
			if (mailFrom[selectedIndex] == null) {
				TipDialog.showTipAndActivate(TextLoader.getText(1684, "di_\u8054\u7f51\u8bf7\u6c42\u6218\u62a5", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		} else if (activeChatChannel == 18) {
			dialogType = STATE_READ;
			layoutBattleRows(1);
			if (bodyTable[0][selectedIndex] == null) {
				TipDialog.showTipAndActivate(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		} else if (activeChatChannel == 32
				|| activeChatChannel == 33) {
			// The mail view starts at step 0, the mail itself.
			dialogType = modeAction;
			layoutMailDetail();
			setPendingMode(0);
			int list = 0;
			if (activeChatChannel == 32) {
				list = 0;
			} else {
				list = 1;
			}
			if (bodyTable[list][selectedIndex] == null) {
				TipDialog.showTipAndActivate(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		} else if (activeChatChannel == 51
				|| activeChatChannel == 50
				|| activeChatChannel == 49
				|| activeChatChannel == 48) {
			dialogType = STATE_TAB_FIVE;
			layoutSysDetail();

			if (bodyTable[0][selectedIndex] == null) {
				TipDialog.showTipAndActivate(TextLoader.getText(1683, "di_\u8054\u7f51\u8bf7\u6c42\u5185\u5bb9", (String[][]) null));
				sendCheckMsg(selectedItemId);
			}
		}
		// The slot and inbox size are snapshot so drawFrame can follow the mail when new mails are
		// inserted above it.
		lastIndex = selectedIndex;
		listCount = getMailIds(0).length;
	}

	/**
	 * Sends a question's solved state and rating as packet 25143: id, evaluation byte, approval
	 * short and message. update() sends (id, 0, 0, "") when the pending question tip is accepted.
	 */
	static void sendSolveAndCheck(long til, byte isQuestionEvaluated,
			short approval, String msg) {
		DataStore.openOutput("CSSOLVEANDPRAISE");
		DataStore.writeLong("CSSOLVEANDPRAISE", til);
		DataStore
				.writeByte("CSSOLVEANDPRAISE", isQuestionEvaluated);
		DataStore.writeShort("CSSOLVEANDPRAISE", approval);
		DataStore.writeUTF("CSSOLVEANDPRAISE", msg);
		byte[] b = DataStore.getOutputBytes("CSSOLVEANDPRAISE");
		DataStore.closeOutput("CSSOLVEANDPRAISE");
		PacketBuffer.addPacket((short) 25143, b);
	}

	/**
	 * Asks for one page of the course of combat as packet 4381; the page number sid is kept in
	 * combatSid and written as a short, and the id becomes selectedItemId so later pages go to the
	 * same report.
	 */
	static void sendMailCheckCourseOfCombat(long til, int sid) {
		combatSid = sid;
		selectedItemId = til;
		DataStore.openOutput("reqCheckCourseOfCombat");
		DataStore.writeLong("reqCheckCourseOfCombat", til);
		DataStore.writeShort("reqCheckCourseOfCombat", (short) sid);
		byte[] b = DataStore.getOutputBytes("reqCheckCourseOfCombat");
		DataStore.closeOutput("reqCheckCourseOfCombat");
		PacketBuffer.addPacket((short) 4381, b);
	}

	/**
	 * Fills the write page's receiver, as the contact picker and the reply button do.
	 */
	public static void setAdText(String text) {
		receiverText = text;
	}

	/**
	 * Parses a mail list into box nType (0 inbox, 1 outbox): a count byte, then per mail its id,
	 * category, two strings, time and a tab byte. refreshPage stores them: merge true replaces the
	 * box with them, merge false puts them above the mails already there. It also flags the inbox
	 * for a rebuild and refreshes unreadCount.
	 */
	public static void loadList(String dbTable, int nType, boolean merge) {
		// initBar is true only for the first list after the arrays were cleared, which limits the
		// automatic open below to that first load.
		boolean initBar = (idTable == null);
		long notifyId = -1L;
		boolean needReload = false;
		// A box not yet allocated is built first; needReload then keeps this first load from
		// counting as new mail.
		if (idTable == null || idTable[nType] == null) {
			needReload = true;
			initMailArrays(nType);
		}
		byte count = DataStore.readByte(dbTable);
		// A count of 0 without merge changes nothing; with merge it empties the box.
		if (count > 0 || merge) {
			long[] mailIds = new long[count];
			byte[] mailTypes = new byte[count];
			String[] mailTitles = new String[count];
			String[] mailFroms = new String[count];
			long[] mailTimes = new long[count];
			byte[] tabIndexs = new byte[count];
			boolean doMark = false;
			for (int i = 0; i < count; i++) {
				mailIds[i] = DataStore.readLong(dbTable);
				mailTypes[i] = DataStore.readByte(dbTable);
				mailTitles[i] = DataStore.readUTF(dbTable);
				mailFroms[i] = DataStore.readUTF(dbTable);
				mailTimes[i] = DataStore.readLong(dbTable);
				tabIndexs[i] = DataStore.readByte(dbTable);
				// Category-48 mails whose date field 5 equals today's decide the automatic open.
				// Each tab-0 mail overwrites notifyId until a tab-1 mail appears while notifyId is
				// still unset, which blocks every later one. Example: tabs 0, 1, 0 end with the
				// third id; tabs 1, 0 leave notifyId at -1.
				if (mailTypes[i] == 48
						&& ScriptUtil.getDateField(mailTimes[i], 5) == ScriptUtil
								.getDateField(SceneManager.getTimeMillis(), 5)) {
					if (tabIndexs[i] == 1 && notifyId < 0L) {
						doMark = true;
					}
					if (tabIndexs[i] == 0 && !doMark) {
						notifyId = mailIds[i];
					}
				}
			}
			refreshPage(merge, nType, mailIds, mailTypes,
					mailTitles, mailFroms, mailTimes, tabIndexs);

			// Only a later inbox load counts as new mail: it plays a sound on j2me and raises
			// listDirty so updateMenu rebuilds the tab.
			if (nType == 0 && !needReload) {
				if (GameConfig.getOs().equals("j2me")) {
					MusicPlayer.playChannel(1, 1, "choose.mav", 1);
				}
				listDirty = true;
			}
			// On the first load the chosen mail's content is requested with pendingId 3, so
			// handleDataResult opens it in GoldRechargePanel when it arrives.
			if (initBar && notifyId >= 0L) {
				sendCheckMsg(notifyId);
				setPendingId(3);
			}
			// A rise in flag-0 inbox mails also raises listDirty.
			int temp = unreadCount;
			unreadCount = countMailsWithReadFlag(0);
			if (countMailsWithReadFlag(0) > temp) {
				setListDirty(true);
			}
		}
	}

	/**
	 * Allocates the 50 slots of list kind (0 inbox, 1 sent) with every id -1; the inbox also gets
	 * its report detail arrays.
	 */
	static void initMailArrays(int kind) {
		// The two-box outer arrays are made once; later calls only replace one box's inner arrays.
		if (idTable == null) {
			idTable = new long[2][];
			flagTable = new byte[2][];
			mailTime = new long[2][];
			mailSubject = new String[2][];
			mailBodies = new String[2][];
			bodyTable = new String[2][];
			timeTable = new long[2][];
			mailFlags = new byte[2][];
		}
		idTable[kind] = new long[50];
		flagTable[kind] = new byte[50];
		mailTime[kind] = new long[50];
		mailSubject[kind] = new String[50];
		mailBodies[kind] = new String[50];
		bodyTable[kind] = new String[50];
		timeTable[kind] = new long[50];
		mailFlags[kind] = new byte[50];
		if (kind == 0) {
			dbBytes = new byte[50];
			mailFrom = new String[50];
			mailTitle = new String[50];
			extraA = new String[50][];
			altTextRows = new String[50][];
			countList = new int[50];
			battleSlots = new short[50][][];
			altPartCounts = new int[50];
			altPartShapes = new short[50][][];
			enemyLoseStats = new short[50][][];
			extraH = new String[50];
			extraI = new String[50][];
			detailTexts = new String[50];
		}
		// Only ids and categories get the -1 empty marker; the other arrays keep Java's 0 and null
		// defaults.
		for (int n = 0; n < 50; n++) {
			idTable[kind][n] = -1L;
			flagTable[kind][n] = -1;
		}
	}

	static void setListDirty(boolean dirty) {
		listDirty = dirty;
	}

	/**
	 * Rebuilds box kind from a new list while keeping what is known: the old arrays are held by
	 * reference, new ones allocated, the new entries written from slot 0, and content already
	 * loaded for an id that was listed before carried to its new slot.
	 */
	static void refreshPage(boolean merge, int kind, long[] ids, byte[] types,
			String[] titles, String[] froms, long[] times, byte[] tabs) {
		// These references must be taken before initMailArrays replaces the fields, or the old
		// data would be lost.
		long[] oldIds = idTable[kind];
		byte[] oldFlags = flagTable[kind];
		long[] oldMailTime = mailTime[kind];
		String[] oldSubjects = mailSubject[kind];
		String[] oldBodies = mailBodies[kind];
		String[] oldBodyTable = bodyTable[kind];
		long[] oldTimes = timeTable[kind];
		byte[] oldMailFlags = mailFlags[kind];
		byte[] oldDbBytes = dbBytes;
		String[] oldFrom = mailFrom;
		String[] oldTitle = mailTitle;
		String[][] oldExtraA = extraA;
		String[][] oldAltTextRows = altTextRows;
		int[] oldCountList = countList;
		short[][][] oldBattleSlots = battleSlots;
		int[] oldAltPartCounts = altPartCounts;
		short[][][] oldAltPartShapes = altPartShapes;
		short[][][] oldEnemyLoseStats = enemyLoseStats;
		String[] oldExtraH = extraH;
		String[][] oldExtraI = extraI;
		String[] oldDetailTexts = detailTexts;
		initMailArrays(kind);
		int length = ids.length;
		// At most 50 entries are kept; any beyond are dropped.
		if (length > 50) {
			length = 50;
		}
		for (int i = 0; i < length; i++) {
			idTable[kind][i] = ids[i];
			flagTable[kind][i] = types[i];
			mailSubject[kind][i] = titles[i];
			mailBodies[kind][i] = froms[i];
			timeTable[kind][i] = times[i];
			mailFlags[kind][i] = tabs[i];
			// keep the details already loaded for a mail that was listed before
			for (int j = 0; j < oldIds.length; j++) {
				if (idTable[kind][i] == oldIds[j]) {
					mailTime[kind][i] = oldMailTime[j];
					bodyTable[kind][i] = oldBodyTable[j];
					// Only the inbox carries the report detail arrays.
					if (kind == 0) {
						dbBytes[i] = oldDbBytes[j];
						mailFrom[i] = oldFrom[j];
						mailTitle[i] = oldTitle[j];
						extraA[i] = oldExtraA[j];
						altTextRows[i] = oldAltTextRows[j];
						countList[i] = oldCountList[j];
						battleSlots[i] = oldBattleSlots[j];
						altPartCounts[i] = oldAltPartCounts[j];
						altPartShapes[i] = oldAltPartShapes[j];
						enemyLoseStats[i] = oldEnemyLoseStats[j];
						extraH[i] = oldExtraH[j];
						extraI[i] = oldExtraI[j];
						detailTexts[i] = oldDetailTexts[j];
					}
					break;
				}
			}
		}
		if (!merge) {
			// fill the remaining slots with the previous list
			int j = 0;
			// Example: 3 new entries without merge put old slots 0 to 46 into slots 3 to 49, and
			// old slots 47 to 49 fall off. With merge the remaining slots stay empty (-1).
			for (; length < 50; length++) {
				idTable[kind][length] = oldIds[j];
				flagTable[kind][length] = oldFlags[j];
				mailTime[kind][length] = oldMailTime[j];
				mailSubject[kind][length] = oldSubjects[j];
				mailBodies[kind][length] = oldBodies[j];
				bodyTable[kind][length] = oldBodyTable[j];
				timeTable[kind][length] = oldTimes[j];
				mailFlags[kind][length] = oldMailFlags[j];
				if (kind == 0) {
					dbBytes[length] = oldDbBytes[j];
					mailFrom[length] = oldFrom[j];
					mailTitle[length] = oldTitle[j];
					extraA[length] = oldExtraA[j];
					altTextRows[length] = oldAltTextRows[j];
					countList[length] = oldCountList[j];
					battleSlots[length] = oldBattleSlots[j];
					altPartCounts[length] = oldAltPartCounts[j];
					altPartShapes[length] = oldAltPartShapes[j];
					enemyLoseStats[length] = oldEnemyLoseStats[j];
					extraH[length] = oldExtraH[j];
					extraI[length] = oldExtraI[j];
					detailTexts[length] = oldDetailTexts[j];
				}
				j++;
			}
		}
	}

	/**
	 * Records a detail request; the id also becomes selectedItemId.
	 */
	public static void setDetailRequest(boolean requested, long id) {
		detailRequested = requested;
		selectedItemId = id;
	}

	/**
	 * Builds the FAQ menu "ChooseFAQ" centred on screen: the entries of m top-down as buttons 1 to
	 * n and a back button 0 at the bottom, all as wide as the widest entry or buttonWidth + 20.
	 * idleValue goes to battleStage, which update() reads to know which FAQ level was chosen.
	 * Nothing is built when m is null.
	 */
	static void showFaqMenu(String[] m, byte idleValue) {
		if (m != null && m.length >= 0) {
			int width = 0;
			for (int i = 0; i < m.length; i++) {
				width = ScriptMath.max(width, ScriptGraphics.getTextWidth(m[i]));
			}
			width = ScriptMath.max(width, buttonWidth + 20);
			int height = TipDialog.getFrameWidth(8);
			// The height is one frame plus 5 per button, entries plus back, and 20 of padding.
			// Example: 3 entries and a frame of 24 give 29 * 4 + 20 = 136, centred vertically.
			menuBounds = new int[] { (ScriptUtil.getScreenWidth() - width - 20) / 2,
					(ScriptUtil.getScreenHeight() - (height + 5) * (m.length + 1) - 20) / 2, width + 20,
					(height + 5) * (m.length + 1) + 20 };
			selectedButtonIndex = -1;
			activeButtonIndex = true;
			ItemGroups.removeGroup("ChooseFAQ", true);
			ItemGroups.addGroup("ChooseFAQ");
			// Button keys are "ChooseFAQname" plus the index, so getChosenFaq's selected index
			// equals the entry number.
			CommandBuffer.addCommandWithText("ChooseFAQ" + "name" + 0, 7, -1, -1,
					TextLoader.getText(2606, "di_\u8fd4\u56de", (String[][]) null), width);
			ItemGroups.addPositionedItem("ChooseFAQ", "ChooseFAQ" + "name" + 0, menuBounds[0] + (menuBounds[2] - width) / 2, menuBounds[1] + menuBounds[3] - 10 - height);
			for (int i = 1; i <= m.length; i++) {
				CommandBuffer.addCommandWithText("ChooseFAQ" + "name" + i, 7, -1, -1, m[i - 1], width);
				ItemGroups.addPositionedItem("ChooseFAQ", "ChooseFAQ" + "name" + i, menuBounds[0] + (menuBounds[2] - width) / 2, menuBounds[1] + 10 + (i - 1) * (height + 5));
			}
			battleStage = idleValue;
		}
	}

	/**
	 * Stores the four tables given; the arrays are kept by reference.
	 */
	public static void setNameTables(String[] itemNames, byte[] dataBytes,
			byte[] itemLevels, String[] csList) {
		MailPanel.itemNames = itemNames;
		MailPanel.dataBytes = dataBytes;
		MailPanel.itemLevels = itemLevels;
		MailPanel.csList = csList;
	}

    /**
     * Reads one mail's content record into the slot of reqId in box page and returns whether the
     * slot was found. A category-16 record carries the full report block; any other carries one
     * body string. The slot is then given flag 1 and an optional role block is read. When the id
     * is not found nothing is read and false is returned, so handleDataResult shows text 1406.
     */
    static boolean readPageRecord(int page, long reqId, String data) {
        boolean found = false;

        // Prints the id to the platform log.
        ScriptUtil.print("reqpId = " + reqId);

        int index = findIndex(page, reqId);
        if (index >= 0) {
            // records of type 16 carry a full detail block
            if (flagTable[page][index] == 16) {
                dbBytes[index] = DataStore.readByte(data);
                mailFrom[index] = DataStore.readUTF(data);
                mailTitle[index] = DataStore.readUTF(data);
                byte rowLen = DataStore.readByte(data);
                extraA[index] = new String[rowLen];
                for (int j = 0; j < rowLen; j++) {
                    extraA[index][j] = DataStore.readUTF(data);
                }
                rowLen = DataStore.readByte(data);
                altTextRows[index] = new String[rowLen];
                for (int j = 0; j < rowLen; j++) {
                    altTextRows[index][j] = DataStore.readUTF(data);
                }
                countList[index] = DataStore.readInt(data);
                // A positive count says a pair list follows; with 0 or less nothing is read and
                // the slot's previous battleSlots stay.
                if (countList[index] > 0) {
                    byte count = DataStore.readByte(data);
                    battleSlots[index] = new short[count][2];
                    for (byte m = 0; m < count; ++m) {
                        battleSlots[index][m][0] = DataStore.readShort(data);
                        battleSlots[index][m][1] = DataStore.readShort(data);
                    }
                }

                altPartCounts[index] = DataStore.readInt(data);
                // A positive count is followed by two pair lists, for altPartShapes and
                // enemyLoseStats.
                if (altPartCounts[index] > 0) {
                    byte count = DataStore.readByte(data);
                    altPartShapes[index] = new short[count][2];
                    for (byte m = 0; m < count; ++m) {
                        altPartShapes[index][m][0] = DataStore.readShort(data);
                        altPartShapes[index][m][1] = DataStore.readShort(data);
                    }
                    count = DataStore.readByte(data);
                    enemyLoseStats[index] = new short[count][2];
                    for (byte m = 0; m < count; ++m) {
                        enemyLoseStats[index][m][0] = DataStore.readShort(data);
                        enemyLoseStats[index][m][1] = DataStore.readShort(data);
                    }
                }

                extraH[index] = DataStore.readUTF(data);
                // The same leading text 1670 that readBattleReport strips is removed here.
                String prefix = TextLoader.getText(1670, "", null);
                if (extraH[index].startsWith(prefix)) {
                    extraH[index] = extraH[index].substring(prefix.length(), extraH[index].length());
                }
                rowLen = DataStore.readByte(data);
                extraI[index] = new String[rowLen];
                for (int j = 0; j < rowLen; j++) {
                    extraI[index][j] = DataStore.readUTF(data);
                }
            } else {
                bodyTable[page][index] = DataStore.readUTF(data);
            }
            // Flag 1 on a loaded slot means countMailsWithReadFlag(0) no longer counts it.
            mailFlags[page][index] = 1;

            if (DataStore.readBoolean(data)) {
                RoleTable.loadRoles(data);
            }

            found = true;
        }

        return found;
    }

    /**
     * Returns the ids of inbox mails matching a kind and a read state, in slot order. kind is one
     * category, or for 19, 34 and 51 that category and the four just below it (15 to 19, 30 to 34,
     * 47 to 51). type 2 takes any read state, any other value only mails whose mailFlags equals
     * it. Empty slots hold -1 and never match; before any list has arrived the result is empty.
     */
    static long[] collectPageIds(int kind, int type) {
        long[] ids;
        if (flagTable == null) {
            ids = new long[0];
        } else {
            int count = 0;

            for (int i = 0; i < 50; i++) {
                // Example: kind 51 minus category 48 is 3, inside 1 to 4, so 48 matches; category
                // 51 fails the difference test but matches the equality.
                if ((flagTable[0][i] == kind || (kind == 19 || kind == 34 || kind == 51) && kind - flagTable[0][i] > 0 && kind - flagTable[0][i] < 5) && (type == 2 || mailFlags[0][i] == type)) {
                    ++count;
                }
            }

            // The counting pass sizes the array so the second pass fills it exactly.
            ids = new long[count];
            int nIndex = 0;
            for (int i = 0; i < 50; i++) {
                if ((flagTable[0][i] == kind || (kind == 19 || kind == 34 || kind == 51) && kind - flagTable[0][i] > 0 && kind - flagTable[0][i] < 5) && (type == 2 || mailFlags[0][i] == type)) {
                    ids[nIndex++] = idTable[0][i];
                }
            }
        }

        return ids;
    }

    /**
     * Draws the course-of-combat page (battleMode 1): the text panel with its scroll bar, then the
     * "process" buttons, highlighted while pageMode is 1. A null pageTitle shows text 133, an
     * empty one text 1663, anything else is wrapped and moved up by the panel's offset stat 5.
     */
    public static void drawBattleBar() {
        BattleScreen.showNoticeById((short) 2857);
        int barX = TipDialog.panelX + 5;
        int barY = TipDialog.panelY + 5;
        TipDialog.drawPanel(5, barX, barY, panelWidth, panelHeight);
        PanelManager.showPanel("battle", panelWidth + barX - 5, barY + 3, panelHeight - 6);
        if (pageTitle == null) {
            String txt = TextLoader.getText(133, "", null);
            TipDialog.drawTextOutlined(txt, barX + 5, barY + 5, 8321219, 0, 0);
        } else if (pageTitle.equals("")) {
            String txt = TextLoader.getText(1663, "", null);
            TipDialog.drawTextOutlined(txt, barX + 5, barY + 5, 8321219, 0, 0);
        } else {
            short txtH = PanelManager.getPanelRect("battle")[5];

            ScriptGraphics.setColor(8321219);

            ScriptGraphics.getWrappedTextHeight(pageTitle, barX + 5, barY - txtH + 5, barX + 5, barY + 5, panelWidth - 20, panelHeight - 10);
        }
        ItemGroups.drawGroup("process", pageMode == 1, true);
    }

    /**
     * Builds the main report view: an optional tab bar and the "battle" group of four buttons, two
     * wide ones stacked at the left, a third between them and the fourth at the right of the lower
     * row. Focus starts on the buttons (battlePhase 1) with the second button selected.
     */
    static void initBattleLayout() {
        ScriptResourceApi.getImageHeight(1876, 0);

        battleRect = new short[]{};
        // The first commit left the box's rect and the tab table empty: with no box there is no box
        // height, and with no tabs no bar is added (TabBar lays out no bar of no tabs), so the view
        // keeps only its buttons: the result, the course, delete and back.
        if (battleRect.length > 3) {
            boxHeight = (short) (battleRect[3] - padding * 2 - 10);
        }

        final String[] barShortcut = new String[]{"", "", "", ""};
        final short[][] tabItems = {};

        TabBar.removeTab("battle");
        if (tabItems.length > 0) {
            TabBar.addTab("battle", new short[]{(short) (TipDialog.panelX), (short) (TipDialog.panelY), (short) (TipDialog.panelWidth), (short) (TipDialog.panelHeight)});
        }
        for (int i = 0, len = tabItems.length; i < len; i++) {
            TabBar.addItem("battle", emptyRows[i], null);
        }
        battleTab = -1;

        ItemGroups.removeGroup("battle", true);

        CommandBuffer.addCommandWithText(barShortcut[0], 8, 2921, 2921, null, buttonWidth + 30);
        CommandBuffer.addCommandWithText(barShortcut[1], 8, 2857, 2857, null, buttonWidth + 30);
        CommandBuffer.addCommandWithText(barShortcut[2], 8, 2643, 2643, "", btnSize);
        CommandBuffer.addCommandWithText(barShortcut[3], 8, 2547, 2547, "", btnSize);

        if (ItemGroups.addGroup("battle") == 0) {
            // The first wide button sits one frame-9 height below the panel bottom, less 10 and
            // two paddings; the other three sit one padding and 5 pixels lower.
            int cmdY = (TipDialog.panelY + TipDialog.panelHeight) + TipDialog.getFrameWidth(9) - 10 - padding * 2;
            // spacing puts the third button halfway between the wide button and the right-hand
            // one.
            int spacing = (TipDialog.panelWidth - 10 - (buttonWidth + 30 + btnSize * 2)) / 2;
            ItemGroups.addPositionedItem("battle", barShortcut[0], TipDialog.panelX + 5, cmdY);
            ItemGroups.addPositionedItem("battle", barShortcut[1], TipDialog.panelX + 5, cmdY + 5 + padding);

            // While the view shows server report fields (isDetailVisible), the third button is
            // placed at x -btnSize, off the left edge.
            if (isDetailVisible()) {
                ItemGroups.addPositionedItem("battle", barShortcut[2], -btnSize, padding);
            } else {
                ItemGroups.addPositionedItem("battle", barShortcut[2], spacing + (TipDialog.panelX + 5 + buttonWidth + 30), cmdY + 5 + padding);
            }
            int rightX = TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize;
            ItemGroups.addPositionedItem("battle", barShortcut[3], rightX, cmdY + 5 + padding);
        }

        ItemGroups.setSelectedIndex("battle", 1);
        battlePhase = 1;
    }

    /**
     * Per-frame input of the main report view: tab input, focus between the tab content
     * (battlePhase 0) and the buttons (1), and the action of a confirmed button. Returns 0 when
     * the view must close (the fourth button, or the third on a mail report), -1 otherwise;
     * updateMode passes it on to update().
     */
    static int handleBattleInput() {

        int result = 0;
        int selected = TipDialog.getPressDelayState();
        boolean confirmed;
        if (selected == 0) {

            // The local keeps the tab from before input so a change can be seen; it hides the
            // static of the same name.
            byte selectedTab = battleTab;
            TabBar.handleInput("battle", 3);

            battleTab = (byte) TabBar.getSelectedIndex("battle");

            // On the first button, state 1 hands focus to the content.
            if (battlePhase == 1 && ItemGroups.getSelectedIndex("battle") == 0 && ScriptSystem.hasState(1)) {
                battlePhase = 0;
                ScriptSystem.resetCounters();
            }

            // State 262144 jumps to the last button and starts the press delay; the confirm comes
            // later with delay state 2.
            if (ScriptSystem.hasState(262144)) {
                battlePhase = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("battle", ItemGroups.getFreeItemSlot("battle") - 1);
                ScriptSystem.resetCounters();
                return -1;
            }

            String comKey = ItemGroups.moveSelection("battle", battlePhase == 1 ? 3 : 2);
            if (comKey.endsWith("2")) {
                ScriptSystem.resetCounters();
                confirmed = true;
            } else {
                if (comKey.endsWith("1")) {
                    battlePhase = 1;
                    ScriptSystem.resetCounters();
                    return -1;
                }
                confirmed = false;
            }

            // Same tab: its content takes input and may return a new focus (0 content, 1 buttons).
            // Tab 1 has no content input, so focus stays on the buttons.
            if (selectedTab == battleTab) {

                int idx;

                if (battleTab == 0) {
                    idx = updateDetailSelection();
                } else if (battleTab == 1) {
                    battlePhase = 1;
                    idx = -1;
                } else if (battleTab == 2) {
                    idx = updateBattleGene();
                } else {
                    idx = -1;
                }

                if (idx >= 0) {
                    battlePhase = (byte) idx;
                }

            } else if (battleTab == 0) {
                // A changed tab builds its content once: detail rows for tab 0, the gene list for
                // tab 2.
                showDetailPanel();
            } else if (battleTab == 2) {
                startBattleGene();
            }
        } else {
            confirmed = false;
        }

        if (selected == 2 || confirmed) {
            if (battlePhase == 1) {

                byte selectedIdx = ItemGroups.getSelectedIndex("battle");
                if (selectedIdx == 0) {

                    // Unless inTransition is set, mails with dbBytes 5 or 11 show a tip (text 1717
                    // or 1718) instead of the result view.
                    if (!inTransition && dbBytes[selectedIndex] == 5) {
                        TipDialog.showTip(TextLoader.getText(1717, "", null));
                    } else if (!inTransition && dbBytes[selectedIndex] == 11) {
                        TipDialog.showTip(TextLoader.getText(1718, "", null));
                    } else {

                        // The result text is requested only if the slot has none; then the result
                        // view opens (battleMode 2) and the one-shot share override battleResult
                        // is cleared.
                        if (detailTexts[selectedIndex] == null) {
                            requestBattleResult(selectedItemId);
                        }

                        layoutPanels();

                        battleMode = 2;

                        battleResult = 0;
                    }
                } else if (selectedIdx == 1) {

                    // The course view opens in load mode 0 with its page cache cleared, and page 1
                    // is requested.
                    layoutProcessPanel(0);

                    battleMode = 1;
                    reportLines = null;

                    sendMailCheckCourseOfCombat(selectedItemId, 1);
                } else if (selectedIdx == 2) {
                    // The third button acts only for a mail report: it sends the delete, shows
                    // text 1686 and closes the view.
                    if (!isDetailVisible()) {
                        deleteMessage(0, -1, idTable[0][selectedIndex]);
                        TipDialog.showTip(TextLoader.getText(1686, "", null));
                        return result;
                    }
                } else if (selectedIdx == 3) {
                    return result;
                }
            } else if (battlePhase == 0) {

                // With focus on the content, a confirm on tab 0 opens the sub-view of its selected
                // button.
                if (battleTab == 0) {
                    openDetailView();
                }
            }
        }

        return -1;
    }

    /**
     * Draws the main report view: the band and frame under the panel bottom, the tab bar, the
     * buttons and the current tab's content.
     */
    static void drawBattlePage() {

        TipDialog.drawPanel(6, TipDialog.panelX + 1, (TipDialog.panelY + TipDialog.panelHeight), TipDialog.panelWidth - 2, 60);
        TipDialog.drawCenteredFrame(TipDialog.panelX, (TipDialog.panelY + TipDialog.panelHeight), 9, TipDialog.panelWidth, 2911, false);

        TabBar.render("battle");

        ItemGroups.drawGroup("battle", battlePhase == 1, true);

        if (battleTab == 0) {
            drawDetailRows();
        } else if (battleTab == 1) {
            drawBattleName();
        } else if (battleTab == 2) {
            drawBattleGene();
        }
    }

    /**
     * Builds tab 0's content: four buttons in a column at the right of battleRect and the
     * "battledetail" scroll panel over the box. It also sets ShareChannel's pending key, which
     * drawDetailRows shows as the share button.
     */
    public static void showDetailPanel() {
        final String[] barShortcut = new String[]{"", "", "", ""};

        ItemGroups.removeGroup("battledetail", true);

        CommandBuffer.addCommandWithText(barShortcut[0], 8, 2545, 2545, "", btnSize);
        CommandBuffer.addCommandWithText(barShortcut[1], 8, 2545, 2545, "", btnSize);
        CommandBuffer.addCommandWithText(barShortcut[2], 8, 2545, 2545, "", btnSize);
        CommandBuffer.addCommandWithText(barShortcut[3], 8, 2545, 2545, "", btnSize);

        if (ItemGroups.addGroup("battledetail") == 0) {
            int cmdY = battleRect[1] + 5 + lineHeight * 3;
            // GAP is the larger of the line height and the padding, so buttons never sit closer
            // than a text line.
            final int GAP = (lineHeight > padding) ? lineHeight : padding;
            ItemGroups.addPositionedItem("battledetail", barShortcut[0], TipDialog.panelX + battleRect[2] - btnSize, cmdY);
            ItemGroups.addPositionedItem("battledetail", barShortcut[1], TipDialog.panelX + battleRect[2] - btnSize, cmdY + GAP);
            ItemGroups.addPositionedItem("battledetail", barShortcut[2], TipDialog.panelX + battleRect[2] - btnSize, cmdY + GAP * 2);
            ItemGroups.addPositionedItem("battledetail", barShortcut[3], TipDialog.panelX + battleRect[2] - btnSize, cmdY + GAP * 3);
        }

        PanelManager.removePanel("battledetail");

        PanelManager.addPanel("battledetail", new short[]{battleRect[0], battleRect[1], battleRect[2], boxHeight});

        final int GAP = (lineHeight > padding) ? lineHeight : padding;

        // The scroll range covers four rows of GAP and four text lines plus 10.
        PanelManager.setRange("battledetail", battleRect[2], GAP * 4 + lineHeight * 4 + 10);

        // battleResult 1 or 2 overrides the key once and is then reset, so later openings fall
        // back to the rule below.
        if (battleResult == 1) {

            ShareChannel.setPendingKey(ShareChannel.resultShareKey);

            battleResult = 0;
        } else if (battleResult == 2) {

            ShareChannel.setPendingKey("");

            battleResult = 0;
        } else {

            // With an empty mailTitle the key depends on dbBytes (1, 5 or other); any other title
            // clears the key.
            if (mailTitle[selectedIndex] != null && mailTitle[selectedIndex].equals("")) {

                if (dbBytes[selectedIndex] == 1) {
                    ShareChannel.setPendingKey(ShareChannel.firstTypeShareKey);
                } else if (dbBytes[selectedIndex] == 5) {
                    ShareChannel.setPendingKey(ShareChannel.fifthTypeShareKey);
                } else {
                    ShareChannel.setPendingKey(ShareChannel.defaultShareKey);
                }
            } else {

                ShareChannel.setPendingKey("");
            }
        }
    }

    /**
     * Input for tab 0 of the report view. Returns 1 when focus should move to the main buttons, 0
     * after a confirm, -1 otherwise.
     */
    public static int updateDetailSelection() {
        int result;

        // State 2 on the last content button while the content has focus leaves the content.
        if ((ItemGroups.getSelectedIndex("battledetail") == ItemGroups.getFreeItemSlot("battledetail") - 1) && ScriptSystem.hasState(2) && battlePhase == 0) {

            ScriptSystem.resetCounters();
            result = 1;
        } else {
            byte lastIndex = ItemGroups.getSelectedIndex("battledetail");

            final String comKey = ItemGroups.moveSelection("battledetail", battlePhase == 0 ? 3 : 2);
            if (comKey.endsWith("2")) {
                openDetailView();

                ScriptSystem.resetCounters();
                result = 0;
            } else if (comKey.endsWith("1")) {

                ScriptSystem.resetCounters();
                result = 0;
            } else {

                // Without a confirm the panel scrolls and the buttons are moved to follow it.
                PanelManager.handlePanelInput("battledetail", 2);

                byte selectedIndex = ItemGroups.getSelectedIndex("battledetail");
                if (lastIndex != selectedIndex) {

                    // Selecting the first button sets offset stat 5 to 0; selecting one beyond the
                    // second sets it to stat 7 minus stat 3 when that is positive.
                    if (selectedIndex == 0) {

                        PanelManager.getPanelRect("battledetail")[5] = 0;
                    } else if (selectedIndex > 1) {

                        int cJ = (PanelManager.getPanelRect("battledetail")[7] - PanelManager.getPanelRect("battledetail")[3]);

                        if (cJ > 0) {

                            PanelManager.getPanelRect("battledetail")[5] = (short) cJ;
                        }
                    }
                }

                final String[] barShortcut = new String[]{"", "", "", ""};
                int cmdY = battleRect[1] + lineHeight * 4;
                final int GAP = (lineHeight > padding) ? lineHeight : padding;
                short cY = PanelManager.getPanelRect("battledetail")[5];
                // Each frame the four buttons are placed at their content y minus the offset cY,
                // so they scroll with the rows.
                ItemGroups.setItemPosition("battledetail", barShortcut[0], TipDialog.panelX + battleRect[2] - btnSize, cmdY - cY);
                ItemGroups.setItemPosition("battledetail", barShortcut[1], TipDialog.panelX + battleRect[2] - btnSize, cmdY + GAP - cY);
                ItemGroups.setItemPosition("battledetail", barShortcut[2], TipDialog.panelX + battleRect[2] - btnSize, cmdY + GAP * 2 - cY);
                ItemGroups.setItemPosition("battledetail", barShortcut[3], TipDialog.panelX + battleRect[2] - btnSize, cmdY + GAP * 3 - cY);
                result = -1;
            }
        }
        return result;
    }

    /**
     * Opens the sub-view of the selected content button: 0 and 2 set mode 4 and build the
     * enemyEnelose view, 1 and 3 set mode 3 and build the enemylose view; 2 and 3 then select the
     * view's second tab.
     */
    public static void openDetailView() {
        byte selectedIndex = ItemGroups.getSelectedIndex("battledetail");
        if (selectedIndex == 0) {

            mode = 4;
            initEnemyLose();
        } else if (selectedIndex == 1) {

            mode = 3;
            initBattle();
        } else if (selectedIndex == 2) {

            mode = 4;
            initEnemyLose();
            selectEnemyEneLoseTab(1);
        } else if (selectedIndex == 3) {

            mode = 3;
            initBattle();
            selectEnemyLoseTab(1);
        }
    }

    /**
     * Draws tab 0's seven label and value rows in the scrolled, clipped box, then the buttons and
     * the share button. Values come from the report fields while isDetailVisible is true,
     * otherwise from the selected slot; a missing value shows text 1406 (na).
     */
    public static void drawDetailRows() {

        TipDialog.drawPanel(5, battleRect[0], battleRect[1], battleRect[2] + 5, boxHeight);

        PanelManager.showPanel("battledetail", battleRect[2] + TipDialog.panelX + 3, battleRect[1], boxHeight);

        short cY = PanelManager.getPanelRect("battledetail")[5];
        final int[] cR = ScriptGraphics.getClip();
        ScriptGraphics.setClip(battleRect[0], battleRect[1] + 5, battleRect[2] + 5, boxHeight - 10);

        final int GAP = (lineHeight > padding) ? lineHeight : padding;
        int startX = battleRect[0] + 5;
        int startY = battleRect[1] + 5 - cY;
        final String na = TextLoader.getText(1406, "", null);
        final String[] cJ = new String[]{TextLoader.getText(1438, "", null) + "", TextLoader.getText(27, "", null), TextLoader.getText(2110, "", null) + "", TextLoader.getText(2085, "", null) + "", TextLoader.getText(2069, "", null) + "", TextLoader.getText(1687, "", null), TextLoader.getText(1688, "", null)};
        // Both sources give seven values in the same order: a time, a name, a text, two list
        // lengths and two counts. In the slot branch the last two fall back to na unless mailFrom
        // is loaded.
        final String[] cJvalue = isDetailVisible()
                ? new String[]{TipDialog.formatDateTime(timeTable[0][findIndex(0, selectedItemId)]), (reportWinner != null && !reportWinner.equals("")) ? reportWinner : na, (detailText != null && !detailText.equals("")) ? detailText : na, (attackerNames == null) ? na : "" + attackerNames.length, (battleLoseTexts == null) ? na : "" + battleLoseTexts.length, (reportWinner != null && !reportWinner.equals("")) ? "" + attackerCount : na, (reportWinner != null && !reportWinner.equals("")) ? "" + defenderCount : na}
                : new String[]{((timeTable == null) || (timeTable[0] == null)) ? na : TipDialog.formatDateTime(timeTable[0][selectedIndex]), (mailFrom == null || mailFrom[selectedIndex] == null) ? na : mailFrom[selectedIndex], (mailTitle == null || mailTitle[selectedIndex] == null) ? na : mailTitle[selectedIndex], (extraA == null || extraA[selectedIndex] == null) ? na : "" + extraA[selectedIndex].length, (altTextRows == null || altTextRows[selectedIndex] == null) ? na : "" + altTextRows[selectedIndex].length, (mailFrom == null || mailFrom[selectedIndex] == null) ? na : "" + countList[selectedIndex], (mailFrom == null || mailFrom[selectedIndex] == null) ? na : "" + altPartCounts[selectedIndex]};
        for (int i = 0, len = cJ.length; i < len; i++) {
            // The first three rows step by lineHeight, later rows by GAP times the index. Example:
            // lineHeight 16 and GAP 24 put rows at 0, 16, 32, 72, 96, 120 and 144.
            int gapY = (i < 3) ? lineHeight : GAP;

            TipDialog.drawTextAt(cJ[i], startX, startY + (gapY * i), 0, 13421772);
            TipDialog.drawTextAt(cJvalue[i], ScriptGraphics.getTextWidth(cJ[i]) + startX, startY + (gapY * i), 0, 8321219);
        }

        ItemGroups.drawGroup("battledetail", battlePhase == 0, false);

        ScriptGraphics.setClip(cR[0], cR[1], cR[2], cR[3]);

        // The share button is drawn 21 pixels in from the box's right edge and 28 above it, after
        // the clip is restored.
        ShareChannel.submitShareResult(battleRect[0] + battleRect[2] - 21, battleRect[1] - 28);
    }

    static void initBattle() {
        int imgBattleH = ScriptResourceApi.getImageHeight(1876, 0);
        battleRect = new short[]{};
        // As in initBattleLayout, the first commit left the box's rect and the tab table empty: with
        // no box there is no panel height, and with no tabs no bar is added (TabBar lays out no bar
        // of no tabs), so the view keeps only its back button.
        if (battleRect.length > 3) {
            panelHeight = battleRect[3] - verticalPadding - 5;
        }
        // Buttons
        String[] labels = {""};
        short[][] tabItems = {};
        String[] tabLabels = {"", ""};
        TabBar.removeTab("enemylose");
        if (tabItems.length > 0) {
            TabBar.addTab("enemylose", new short[]{(short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        }
        for (int i = 0; i < tabItems.length; i++) {
            TabBar.addItem("enemylose", geneEntries[i], null);
        }
        ItemGroups.removeGroup("enemylose", true);
        CommandBuffer.addCommandWithText(labels[0], (1 << 3), 2547, 2547, "", btnSize);
        if (ItemGroups.addGroup("enemylose") == 0) {
            int gy = TipDialog.panelY + TipDialog.panelHeight - verticalPadding - 5;
            ItemGroups.addPositionedItem("enemylose", labels[0], TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize, gy);
        }
        // loseState 0 gives the content focus; enemyWinResult -1 makes the next updateBattle see a
        // tab change and build the content.
        loseState = 0;
        enemyWinResult = -1;
    }

    static void initEnemyLose() {
        int imgBattleH = ScriptResourceApi.getImageHeight(1876, 0);
        battleRect = new short[]{};
        // As in initBattleLayout, the first commit left the box's rect and the tab table empty: with
        // no box there is no panel height, and with no tabs no bar is added (TabBar lays out no bar
        // of no tabs), so the view keeps only its back button.
        if (battleRect.length > 3) {
            panelHeight = battleRect[3] - verticalPadding - 5;
        }
        // Buttons
        String[] labels = {""};
        short[][] tabItems = {};
        String[] tabLabels = {"", ""};
        TabBar.removeTab("enemyEnelose");
        if (tabItems.length > 0) {
            TabBar.addTab("enemyEnelose", new short[]{(short) TipDialog.panelX, (short) TipDialog.closeButtonY, (short) TipDialog.panelWidth, (short) TipDialog.bottomY});
        }
        for (int i = 0; i < tabItems.length; i++) {
            TabBar.addItem("enemyEnelose", loseGeneEntries[i], null);
        }
        ItemGroups.removeGroup("enemyEnelose", true);
        CommandBuffer.addCommandWithText(labels[0], (1 << 3), 2547, 2547, "", btnSize);
        if (ItemGroups.addGroup("enemyEnelose") == 0) {
            int gy = TipDialog.panelY + TipDialog.panelHeight - verticalPadding - 5;
            ItemGroups.addPositionedItem("enemyEnelose", labels[0], TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize, gy);
        }
        // cursorState 0 gives the content focus; dialogMode -1 makes the next updateState see a
        // tab change and build the content.
        cursorState = 0;
        dialogMode = -1;
    }

    /**
     * Draws tab 1 of the report view: a text from the report fields while isDetailVisible is true,
     * otherwise the slot's entry of reportTexts. An empty text shows 1719, a missing one 1406.
     */
    public static void drawBattleName() {
        TipDialog.drawPanel(5, battleRect[0], battleRect[1], battleRect[2], boxHeight);
        int x = battleRect[0] + 5, y = battleRect[1] + 5;
        if (isDetailVisible()) {
            if (battleText != null) {
                if (battleText.equals("")) {
                    TipDialog.drawTextAt(TextLoader.getText(1719, "", (String[][]) null), x, y, 0, 13421772);
                } else {
                    ScriptGraphics.setColor(13421772);
                    ScriptGraphics.getWrappedTextHeight(battleText, x, y, x, y, battleRect[2] - 10, boxHeight - 10);
                }
            } else {
                TipDialog.drawTextAt(TextLoader.getText(1406, "", (String[][]) null), x, y, 0, 13421772);
            }
        } else {
            if (reportTexts != null && reportTexts[selectedIndex] != null) {
                if (reportTexts[selectedIndex].equals("")) {
                    TipDialog.drawTextAt(TextLoader.getText(1719, "", (String[][]) null), x, y, 0, 13421772);
                } else {
                    ScriptGraphics.setColor(13421772);
                    ScriptGraphics.getWrappedTextHeight(reportTexts[selectedIndex], x, y, x, y, battleRect[2] - 10, boxHeight - 10);
                }
            } else {
                TipDialog.drawTextAt(TextLoader.getText(1406, "", (String[][]) null), x, y, 0, 13421772);
            }
        }
    }

    /**
     * Builds tab 2's "battleGene" list over the box, one 60-high row per gene row of the slot;
     * with none the list stays empty and drawBattleGene shows text 1720.
     */
    public static void startBattleGene() {
        ListManager.removeList("battleGene");
        int cnt;
        if (ListManager.addList("battleGene", new short[]{battleRect[0], battleRect[1], battleRect[2], boxHeight}) == 0 && reportGeneRows != null && reportGeneRows[selectedIndex] != null) {
            cnt = reportGeneRows[selectedIndex].length;
            for (int i = 0; i < cnt; i++) {
                ListManager.appendItem("battleGene", 60);
            }
        }
    }

    /**
     * List input for tab 2. Returns 1 to give focus to the buttons (an empty list, or moving past
     * the last row), 0 to keep it on the list after a touch or confirm, -1 otherwise.
     */
    public static int updateBattleGene() {
        int state = battlePhase == 0 ? 3 : 2;
        int idx = ListManager.updateInput("battleGene", state);
        if (ListManager.getItemCount("battleGene") <= 0 && battlePhase == 0) {
            return 1;
        } else if (idx == ListManager.getItemCount("battleGene") && battlePhase == 0) {
            battlePhase = 1;
            ScriptSystem.resetCounters();
            return 1;
        } else if (idx <= -100) {
            battlePhase = 0;
            ScriptSystem.resetCounters();
            return 0;
        } else if (idx >= 10000) {
            battlePhase = 0;
            ScriptSystem.resetCounters();
            return 0;
        }
        return -1;
    }

    /**
     * Draws tab 2: the visible gene rows, each split at newlines. Rows come from battleTexts2
     * while isDetailVisible is true, otherwise from the slot's gene rows.
     */
    public static void drawBattleGene() {
        short ax = ListManager.getStats("battleGene")[0];
        short ay = ListManager.getStats("battleGene")[1];
        short w = ListManager.getStats("battleGene")[2];
        short h = ListManager.getStats("battleGene")[3];
        int cnt = 0;
        if (ListManager.getItemCount("battleGene") <= 0) {
            TipDialog.drawPanel(5, ax, ay, w, h);
            TipDialog.drawTextOutlined(TextLoader.getText(1720, "", (String[][]) null), ax + 5, ay + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("battleGene", ax + w, ay, h);
            int itemHeight = ListManager.getStats("battleGene")[5] / ListManager.getItemCount("battleGene") - 3;
            short scrollOffset = ListManager.getStats("battleGene")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ax, ay - 3, w, h);

            for (int i = 0; i < ListManager.getItemCount("battleGene"); ++i) {
                int itemY = ListManager.itemOffset("battleGene", i);
                if (itemY + itemHeight - scrollOffset > 0 && itemY - scrollOffset <= h) {
                    boolean isSelectedItem = ListManager.getCursor("battleGene") == i && battlePhase == 0;
                    TipDialog.drawPanel(5, ax, ay + itemY - scrollOffset, w, itemHeight);
                    int behindTextScrollY = ay - scrollOffset;
                    int textY = itemY + behindTextScrollY;

                    String[] result = TextWrapper.splitText(isDetailVisible() ? battleTexts2[i] : reportGeneRows[selectedIndex][i], "\n");
                    cnt = result.length;
                    // at most three lines per entry
                    cnt = cnt > 3 ? 3 : cnt;
                    int y = textY;
                    // The first line is drawn at the row top in one colour; further lines follow
                    // 20 pixels apart in another. Example: "a\nb\nc\nd" shows a, b and c.
                    TipDialog.drawTextAt(result[0], ax + 5, y, 0, 13421772);
                    for (int j = 1; j < cnt; j++) {
                        TipDialog.drawTextAt(result[j], ax + 5, (j * 20) + textY, 0, 3328089);
                    }
                    if (isSelectedItem) {
                        TipDialog.drawPanel(3, ax - 2, (ay + itemY - 3 - scrollOffset), w + 4, itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
    }

    /**
     * Builds the "battleloseGene" list: one 60-high row per entry of battleLoseTexts while
     * isDetailVisible is true, otherwise of the slot's altTextRows.
     */
    public static void startLoseGene() {
        ListManager.removeList("battleloseGene");
        int cnt = 0;
        if (ListManager.addList("battleloseGene", new short[]{battleRect[0], battleRect[1], battleRect[2], (short) panelHeight}) == 0) {
            if (isDetailVisible()) {
                if (battleLoseTexts != null) {
                    cnt = battleLoseTexts.length;
                    for (int i = 0; i < cnt; i++) {
                        ListManager.appendItem("battleloseGene", 60);
                    }
                }
            } else {
                if (altTextRows != null && altTextRows[selectedIndex] != null) {
                    cnt = altTextRows[selectedIndex].length;
                    for (int i = 0; i < cnt; i++) {
                        ListManager.appendItem("battleloseGene", 60);
                    }
                }
            }
        }
    }

    /**
     * List input for tab 0 of the enemylose view, with updateBattleGene's returns: 1 to the
     * button, 0 to the list, -1 no change.
     */
    public static int updateLoseGene() {
        int state = loseState == 0 ? 3 : 2;
        int idx = ListManager.updateInput("battleloseGene", state);

        if (ListManager.getItemCount("battleloseGene") <= 0 && loseState == 0) {

            return 1;
        } else if (idx == ListManager.getItemCount("battleloseGene") && loseState == 0) {
            loseState = 1;
            ScriptSystem.resetCounters();
            return 1;
        } else if (idx <= -100) {
            loseState = 0;
            ScriptSystem.resetCounters();
            return 0;
        } else if (idx >= 10000) {
            loseState = 0;
            ScriptSystem.resetCounters();
            return 0;
        }
        return -1;
    }

    /**
     * Draws the lose list as drawBattleGene draws its list, with text 1664 when empty and the tip
     * bar after the rows.
     */
    public static void drawLoseGene() {
        short ax = ListManager.getStats("battleloseGene")[0];
        short ay = ListManager.getStats("battleloseGene")[1];
        short w = ListManager.getStats("battleloseGene")[2];
        short h = ListManager.getStats("battleloseGene")[3];
        int cnt = 0;
        if (ListManager.getItemCount("battleloseGene") <= 0) {
            TipDialog.drawPanel(5, ax, ay, w, h);
            TipDialog.drawTextOutlined(TextLoader.getText(1664, "", (String[][]) null), ax + 5, ay + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("battleloseGene", ax + w, ay, h);
            int itemHeight = ListManager.getStats("battleloseGene")[5] / ListManager.getItemCount("battleloseGene") - 3;
            short scrollOffset = ListManager.getStats("battleloseGene")[4];
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(ax, ay - 3, w, h);

            for (int i = 0; i < ListManager.getItemCount("battleloseGene"); ++i) {
                int itemY = ListManager.itemOffset("battleloseGene", i);
                if (itemY + itemHeight - scrollOffset > 0 && itemY - scrollOffset <= h) {
                    boolean isSelectedItem = ListManager.getCursor("battleloseGene") == i && loseState == 0;
                    TipDialog.drawPanel(5, ax, ay + itemY - scrollOffset, w, itemHeight);
                    int behindTextScrollY = ay - scrollOffset;
                    int textY = itemY + behindTextScrollY;

                    String[] result = (TextWrapper.splitText(isDetailVisible() ? battleLoseTexts[i] : altTextRows[selectedIndex][i], "\n"));
                    cnt = result.length;
                    // at most three lines per entry
                    cnt = cnt > 3 ? 3 : cnt;
                    int y = textY;
                    TipDialog.drawTextAt(result[0], ax + 5, y, 0, 13421772);
                    for (int j = 1; j < cnt; j++) {
                        TipDialog.drawTextAt(result[j], ax + 5, (j * 20) + textY, 0, 3328089);
                    }
                    if (isSelectedItem) {
                        TipDialog.drawPanel(3, ax - 2, (ay + itemY - 3 - scrollOffset), w + 4, itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            BattleScreen.drawTipBar();
        }
    }

    /**
     * Per-frame input of the enemylose view: tab 0 is the lose list, tab 1 the enemy table.
     * Returns 0 when the back button is confirmed while it has focus, -1 otherwise; updateMode
     * then goes back to the main view.
     */
    static int updateBattle() {
        int result = -1;
        int cIndex = 0;
        int state = TipDialog.getPressDelayState();
        boolean isInputDone = false;
        if (state == 0) {
            int pre = enemyWinResult;
            TabBar.handleInput("enemylose", 3);
            enemyWinResult = (byte) TabBar.getSelectedIndex("enemylose");
            // On the back button, state or flag 1 returns focus to the content.
            if (loseState == 1 && ItemGroups.getSelectedIndex("enemylose") == 0 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                loseState = 0;
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(262144)) {
                loseState = 1;
                TipDialog.startPressDelay();
                ItemGroups.setSelectedIndex("enemylose", ItemGroups.getFreeItemSlot("enemylose") - 1);
                ScriptSystem.resetCounters();
                return result;
            }
            String va = ItemGroups.moveSelection("enemylose", loseState == 1 ? 3 : 2);
            if (va.endsWith("2")) {
                ScriptSystem.resetCounters();
                isInputDone = true;
            } else if (va.endsWith("1")) {
                loseState = 1;
                ScriptSystem.resetCounters();
                return result;
            }
            // Same tab: the content takes input, and a result of 0 or 1 becomes the new focus.
            if (pre == enemyWinResult) {
                if (enemyWinResult == 0) {
                    cIndex = updateLoseGene();
                } else if (enemyWinResult == 1) {
                    cIndex = checkEnemyDone();
                } else {
                    cIndex = -1;
                }
                if (cIndex >= 0) {
                    loseState = (byte) (cIndex);
                }
            } else {
                // A changed tab builds its content once.
                if (enemyWinResult == 0) {
                    startLoseGene();
                } else if (enemyWinResult == 1) {
                    buildEnemyList();
                }
            }
        }
        if (state == 2 || isInputDone) {
            if (loseState == 1) {
                return 0;
            }
            if (loseState == 0) {
                return result;
            }
        }
        return result;
    }

    /**
     * Builds the enemy table's ids and its "battle" scroll panel. Ids of the first side come first
     * in their order, then ids of the second side that the first lacks. Example: first side 5, 7
     * and second side 7, 9 give 5, 7, 9.
     */
    public static void buildEnemyList() {
        PanelManager.removePanel("battle");
        PanelManager.addPanel("battle", new short[]{battleRect[0], (short) (battleRect[1] + 5), battleRect[2], (short) (panelHeight - 10)});
        short[][] result = null;
        short[][] defResult = null;
        if (isDetailVisible()) {
            result = allyStats;
            defResult = defenderHeroes;
        } else {
            if (altPartCounts != null && altPartShapes[selectedIndex] != null) {
                result = altPartShapes[selectedIndex];
            }
            if (enemyLoseStats != null && enemyLoseStats[selectedIndex] != null) {
                defResult = enemyLoseStats[selectedIndex];
            }
        }
        int len;
        int len2 = 0;
        if (result != null) {
            len = result.length;
        } else {
            len = 0;
        }
        // count ids that appear only on the defender side
        if (defResult != null) {
            // This pass only counts the extra ids to size enemyIds; the second pass fills them.
            int dc = len;
            for (int i = 0; i < defResult.length; i++) {
                boolean isSame = true;
                for (int j = 0; j < len; j++) {
                    if (defResult[i][0] == result[j][0]) {
                        isSame = false;
                        break;
                    }
                }
                if (isSame) {
                    dc++;
                }
            }
            len2 = dc;
        } else {
            len2 = len;
        }
        enemyIds = new short[len2];
        if (result != null) {
            len = result.length;
            for (int n = 0; n < len; n++) {
                enemyIds[n] = result[n][0];
            }
        } else {
            len = 0;
        }
        if (defResult != null) {
            int dc = len;
            for (int i = 0; i < defResult.length; i++) {
                boolean isSame = true;
                for (int j = 0; j < len; j++) {
                    if (defResult[i][0] == result[j][0]) {
                        isSame = false;
                        break;
                    }
                }
                if (isSame) {
                    enemyIds[dc] = defResult[i][0];
                    dc++;
                }
            }
        }
        // The range holds one line per id plus one for the header.
        int len3 = lineHeight * enemyIds.length + lineHeight;
        PanelManager.setRange("battle", panelWidth - 10, len3);
    }

    /**
     * Scroll input of the enemy table. Returns 1, giving focus to the button, when the panel
     * reports 2 or the content fits (stat 3 not below stat 7) while the content has focus, -1
     * otherwise.
     */
    public static int checkEnemyDone() {
        int result = -1;
        int state = loseState == 0 ? 3 : 2;
        int index = PanelManager.handlePanelInput("battle", state);

        if (index == 2 || (PanelManager.getPanelRect("battle")[3] >= PanelManager.getPanelRect("battle")[7] && loseState == 0)) {
            ScriptSystem.resetCounters();
            result = 1;
        }
        return result;
    }

    /**
     * Draws the enemy table: a header and one row per id with the building name and each side's
     * count in columns at 0, one third and two thirds of the width. A side lacking the id shows 0;
     * an empty table shows text 1666.
     */
    public static void drawEnemyList() {
        TipDialog.drawPanel(5, battleRect[0], battleRect[1], battleRect[2] + 5, panelHeight);
        int x = battleRect[0] + 5;
        int y = battleRect[1] + 5;
        if (enemyIds.length > 0) {
            short[][] result = null;
            short[][] defResult = null;

            if (isDetailVisible()) {
                result = allyStats;
                defResult = defenderHeroes;
            } else {
                if (altPartCounts != null && altPartShapes[selectedIndex] != null) {
                    result = altPartShapes[selectedIndex];
                }
                if (enemyLoseStats != null && enemyLoseStats[selectedIndex] != null) {
                    defResult = enemyLoseStats[selectedIndex];
                }
            }
            PanelManager.showPanel("battle", battleRect[0] + battleRect[2] - 5, y, panelHeight - 10);
            // Rows are moved up by the panel offset; the header is drawn only while its bottom is
            // below the panel top.
            int headerY = y - PanelManager.getPanelRect("battle")[5];
            int x2 = x + battleRect[2] / 3;
            int x3 = x + battleRect[2] * 2 / 3;
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(battleRect[0], (battleRect[1] + 5), battleRect[2], (panelHeight - 10));
            if (lineHeight + headerY > y) {
                String name = TextLoader.getText(843, "", (String[][]) null);
                String alyAttr = TextLoader.getText(1665, "", (String[][]) null);
                String defAttr = TextLoader.getText(945, "", (String[][]) null);
                TipDialog.drawTextAt(name, x + 15, headerY, 0, 3381657);
                TipDialog.drawTextAt(alyAttr, x2, headerY, 0, 3381657);
                TipDialog.drawTextAt(defAttr, x3, headerY, 0, 3381657);
            }
            int rowY = headerY + lineHeight;
            for (int i = 0; i < enemyIds.length; i++) {
                if (lineHeight + rowY > y && rowY < panelHeight + y) {
                    TipDialog.drawTextAt((i + 1) + "." + BuildingTable.getName(enemyIds[i]), x, (lineHeight * i) + rowY, 0, 8321219);
                    boolean isFind = false;
                    if (result != null) {
                        for (int j = 0; j < result.length; j++) {
                            if (enemyIds[i] == result[j][0]) {
                                isFind = true;
                                TipDialog.drawTextAt(result[j][1] + "", x2, (lineHeight * i) + rowY, 0, 8321219);
                                break;
                            }
                        }
                    }
                    if (!isFind) {
                        TipDialog.drawTextAt("0", x2, (lineHeight * i) + rowY, 0, 8321219);
                    }
                    isFind = false;
                    if (defResult != null) {
                        for (int j = 0; j < defResult.length; j++) {
                            if (enemyIds[i] == defResult[j][0]) {
                                isFind = true;
                                TipDialog.drawTextAt(defResult[j][1] + "", x3, (lineHeight * i) + rowY, 0, 8321219);
                                break;
                            }
                        }
                    }
                    if (!isFind) {
                        TipDialog.drawTextAt("0", x3, (lineHeight * i) + rowY, 0, 8321219);
                    }
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        } else {
            TipDialog.drawTextOutlined(TextLoader.getText(1666, "", (String[][]) null), x + 5, (y + 10), 8321219, 0, 0);
        }
    }

    /**
     * Draws the enemylose view: the top band and frame, the tab bar, the tab's content and the
     * back button.
     */
    static void drawBattle() {
        boolean isDrawArrow = false;
        TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 60);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3132, false);
        TabBar.render("enemylose");
        if (enemyWinResult == 0) {
            drawLoseGene();
        } else if (enemyWinResult == 1) {
            drawEnemyList();
        }
        ItemGroups.drawGroup("enemylose", loseState == 1 ? true : isDrawArrow, true);
    }

    /**
     * Per-frame input of the enemyEnelose view: tab 0 is the attacker list, tab 1 the slot table.
     * Returns 0 when the back button is confirmed with focus on it, -1 otherwise.
     */
    static int updateState() {
        int result = 0;
        int inputState = TipDialog.getPressDelayState();
        int confirmed = 0;
         if (inputState == 0) {
            int prevMode = dialogMode;
            TabBar.handleInput("enemyEnelose", 3);
            dialogMode = (byte) TabBar.getSelectedIndex("enemyEnelose");
            // On the back button, state or flag 1 returns focus to the content.
            if (cursorState == 1&&ItemGroups.getSelectedIndex("enemyEnelose")==0&&(ScriptSystem.hasState(1)||ScriptSystem.hasFlag(1))) {
                cursorState = 0;
                ScriptSystem.resetCounters();
            }
            if (ScriptSystem.hasState(262144)) {
                TipDialog.startPressDelay();
                cursorState = 1;
                ItemGroups.setSelectedIndex("enemyEnelose", ItemGroups.getFreeItemSlot("enemyEnelose") - 1);
                ScriptSystem.resetCounters();
                return -1;
            } else {
                int moveMode = 2;
                if (cursorState == 1) {
                    moveMode = 3;
                }
                String selection = ItemGroups.moveSelection("enemyEnelose", moveMode);
                if (selection.endsWith("2")) {
                    ScriptSystem.resetCounters();
                    confirmed = 1;
                } else if (selection.endsWith("1")) {
                    cursorState = 1;
                    ScriptSystem.resetCounters();
                    return -1;
                }
                int checkResult;
                // Same tab: the content takes input and 0 or 1 becomes the focus; a changed tab
                // builds its content once.
                if (prevMode == dialogMode) {
                    if (dialogMode == 0) {
                        checkResult = checkEnemyGene();
                    } else if (dialogMode == 1) {
                        checkResult = checkBattleScroll();
                    } else {
                        checkResult = -1;
                    }

                    if (checkResult >= 0) {
                        cursorState = (byte) checkResult;
                    }
                } else {
                    if (dialogMode == 0) {
                        updateEnemyGene();
                    } else if (dialogMode == 1) {
                        updateBattleScroll();
                    }
                }
            }
        }

        if (inputState == 2 || confirmed != 0) {
            if (cursorState == 1) {
                return result;
            }

            if (cursorState == 0) {
            }
        }

        return -1;
    }

    /**
     * Draws the enemyEnelose view: band, frame, tab bar, back button, then the tab's content.
     */
    static void drawState() {
        TipDialog.drawPanel(6, TipDialog.panelX + 1, TipDialog.panelY, TipDialog.panelWidth - 2, 60);
        TipDialog.drawCenteredFrame(TipDialog.panelX, TipDialog.panelY, 9, TipDialog.panelWidth, 3107, false);
        TabBar.render("enemyEnelose");
        ItemGroups.drawGroup("enemyEnelose", cursorState == 1, true);
        //内容区

        if (dialogMode == 0) {
            drawEnergyList();
        } else if (dialogMode == 1) {
            drawBattleList();
        }

    }

    /**
     * 情报详情面板
     */
    public static void updateEnemyGene() {
        // Builds the "battleEneGene" list: one 60-high row per attacker name while isDetailVisible
        // is true, otherwise per entry of the slot's extraA.
        ListManager.removeList("battleEneGene");
        if (ListManager.addList("battleEneGene", new short[]{battleRect[0], battleRect[1], battleRect[2], (short) panelHeight}) == 0) {
            int index;
            if (isDetailVisible()) {
                if (attackerNames != null) {
                    for (index = 0; index < attackerNames.length; ++index) {
                        ListManager.appendItem("battleEneGene", 60);
                    }
                }
            } else {
                if (extraA != null && extraA[selectedIndex] != null) {
                    for (index = 0; index < extraA[selectedIndex].length; ++index) {
                        ListManager.appendItem("battleEneGene", 60);
                    }
                }
            }
        }
    }

    /**
     * List input for tab 0 of the enemyEnelose view; returns 1 to the button, 0 to the list, -1 no
     * change.
     */
    public static int checkEnemyGene() {
        int result = -1;
        int selected = ListManager.updateInput("battleEneGene", cursorState == 0 ? 3 : 2);
        if (ListManager.getItemCount("battleEneGene") <= 0 && cursorState == 0) {
            result = 1;
        } else {
            if (selected == ListManager.getItemCount("battleEneGene") && cursorState == 0) {
                cursorState = 1;
                ScriptSystem.resetCounters();
                result = 1;
            } else if (selected <= -100) {
                cursorState = 0;
                ScriptSystem.resetCounters();
                result = 0;
            } else if (selected >= 10000) {
                cursorState = 0;
                ScriptSystem.resetCounters();
                result = 0;
            }

        }

        return result;
    }

    /**
     * Focus handling of the question detail. action names the focused item: 0 the close button, 2
     * the button at rowSlots, 3 the button at closeRect2, 4 the input box, 5 the text panel. Types
     * 3 and 4 lack the rowSlots button and the input box, type 5 also lacks the closeRect2 button,
     * and a running cooldown hides the input box. State 2 steps forward through the items present,
     * state 1 back; touches focus an item and start the press delay. Returns -1 every time.
     */
    static int handleInput2() {
        if (ScriptSystem.hasState(2)) {
            if (action == 5) {
                // From the panel, focus moves on only when the panel reports 2 or its content
                // fits.
                if (PanelManager.handlePanelInput("CS_conns_msgdetail", 3) == 2 ||
                        PanelManager.getPanelRect("CS_conns_msgdetail")[3] > PanelManager.getPanelRect("CS_conns_msgdetail")[7]) {
                    if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                        if (extTypes[currentIndex] == 5) {
                            action = 0;
                            ScriptSystem.resetCounters();
                        } else if (cooldowns[currentIndex] != 0L) {
                            action = 3;
                            ScriptSystem.resetCounters();
                        } else {
                            action = 4;
                            ScriptSystem.resetCounters();
                        }
                    } else {
                        action = 3;
                        ScriptSystem.resetCounters();
                    }
                }
            } else if (action == -1) {
                // Without focus, state 2 starts on the text panel.
                action = 5;
                ScriptSystem.resetCounters();
            } else if (action == 5) {
                if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                    if (extTypes[currentIndex] == 5) {
                        action = 0;
                        ScriptSystem.resetCounters();
                    } else if (cooldowns[currentIndex] != 0L) {
                        action = 3;
                        ScriptSystem.resetCounters();
                    } else {
                        action = 4;
                        ScriptSystem.resetCounters();
                    }
                } else {
                    action = 3;
                    ScriptSystem.resetCounters();
                }
            } else if (action == 4) {
                action = 3;
                ScriptSystem.resetCounters();
            } else if (action == 3) {
                if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4 && extTypes[currentIndex] != 5) {
                    action = 2;
                    ScriptSystem.resetCounters();
                } else {
                    action = 0;
                    ScriptSystem.resetCounters();
                }
            } else if (action == 2) {
                action = 0;
                ScriptSystem.resetCounters();
            }
        } else if (ScriptSystem.hasState(1)) {
            if (action == 0) {
                if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                    if (extTypes[currentIndex] == 5) {
                        action = 5;
                        ScriptSystem.resetCounters();
                    } else {
                        action = 2;
                        ScriptSystem.resetCounters();
                    }
                } else {
                    action = 3;
                    ScriptSystem.resetCounters();
                }
            } else if (action == 2) {
                action = 3;
                ScriptSystem.resetCounters();
            } else if (action == 3) {
                if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                    if (cooldowns[currentIndex] != 0L) {
                        action = 5;
                        ScriptSystem.resetCounters();
                    } else {
                        action = 4;
                        ScriptSystem.resetCounters();
                    }
                } else {
                    action = 5;
                    ScriptSystem.resetCounters();
                }
            } else if (action == 4) {
                action = 5;
                ScriptSystem.resetCounters();
            }
        } else if (ScriptSystem.applyFlagsInverted(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2], closeButtonRect[3])) {
            action = 0;
            TipDialog.startPressDelay();
        } else if (ScriptSystem.applyFlagsInverted(1, closeRect2[0], closeRect2[1], closeRect2[2], closeRect2[3])) {
            if (extTypes[currentIndex] != 5) {
                action = 3;
                TipDialog.startPressDelay();
            }
        } else if (ScriptSystem.applyFlagsInverted(1, rowSlots[0], rowSlots[1], rowSlots[2], rowSlots[3])) {
            if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4 && extTypes[currentIndex] != 5) {
                action = 2;
                TipDialog.startPressDelay();
            }
        } else if (ScriptSystem.applyFlagsInverted(1, detailRect2[0], detailRect2[1], detailRect2[2], detailRect2[3])) {
            if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4 && extTypes[currentIndex] != 5 && cooldowns[currentIndex] == 0L) {
                action = 4;
                TipDialog.startPressDelay();
            }
        }

        // New non-empty text from the question input label replaces battleTitle2, and the label is
        // removed so the text is taken once.
        String input = ScriptSystem.getLabel("addnewques_input");
        if (!input.equals("") && !battleTitle2.equals(input)) {
            battleTitle2 = input;
            ScriptSystem.removeLabel("addnewques_input");
            ScriptSystem.clearLabels();
        }

        // The text panel also gets passive input every frame.
        PanelManager.handlePanelInput("CS_conns_msgdetail", 3);
        return -1;
    }

    /**
     * Draws the question detail: the buttons its type allows, the subject line, the reply rows in
     * the clipped, scrolled panel, and a bottom area chosen by type and cooldown (a thanks line, a
     * countdown, the input prompt or the typed question). The rating screen is drawn over it while
     * awaitingReply is true.
     */
    static void drawDetail() {
        int lineHeight = ScriptGraphics.getLineHeight();
        if (!awaitingReply) {
            if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
                if (extTypes[currentIndex] != 5) {
                    TipDialog.drawCenteredFrame(closeRect2[0], closeRect2[1], 6, closeRect2[2], 2601, action != 3);
                }
            } else {
                TipDialog.drawCenteredFrame(closeRect2[0], closeRect2[1], 6, closeRect2[2], 10589, action != 3);
            }
        }

        if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4 && extTypes[currentIndex] != 5) {
            TipDialog.drawCenteredFrame(rowSlots[0], rowSlots[1], 6, rowSlots[2], 10590, action != 2);
        }

        short[] panelRect = PanelManager.getPanelRect("CS_conns_msgdetail");
        PanelManager.showPanel("CS_conns_msgdetail", panelRect[0] + panelRect[2], panelRect[1] + 5, panelRect[3] - 10);
        String subjectLabel = TextLoader.getText(2337, "di_主题", (String[][]) null) + "：";
        // A subject wider than the panel plus 20 scrolls in a RollField; otherwise it is drawn in
        // place.
        if (ScriptGraphics.getTextWidth(subjectLabel + titles[currentIndex]) > panelRect[2] + 20) {
            RollField.draw("MSG_DETAIL_TITLE_ROLLFIELD", subjectLabel + titles[currentIndex], panelRect[0] + 5, panelRect[1] - lineHeight - 3, panelRect[2] + 10, true, 16777215);
        } else {
            TipDialog.drawTextOutlined(subjectLabel + titles[currentIndex], panelRect[0] + 5, panelRect[1] - lineHeight - 3, 16777215, 0, 0);
        }

        int offsetY = 0;
        short scrollOffset = panelRect[5];
        int contentWidth = panelRect[2] - 10;
        int[] oldClip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(panelRect[0], panelRect[1], contentWidth, panelRect[3]);

        for (int row = 0; row < itemValues[currentIndex].length; ++row) {
            String rowText = cellTexts[currentIndex][row] + ":" + itemValues[currentIndex][row];
            // Each row is as tall as its wrapped label and value plus 5; offsetY adds 5 more
            // between rows, and only rows overlapping the panel are drawn.
            int rowHeight = TipDialog.getTextHeight(rowText, contentWidth - 10) + 5;
            // The row type picks one of two panel styles and label colours; rows of any other type
            // take space but are not drawn.
            if (cellFlags[currentIndex][row] == 0) {
                if (panelRect[1] - scrollOffset + offsetY <= panelRect[1] + panelRect[3] && panelRect[1] - scrollOffset + offsetY + rowHeight >= panelRect[1]) {
                    TipDialog.drawPanel(23, panelRect[0], panelRect[1] - scrollOffset + offsetY, contentWidth, rowHeight);
                    ScriptGraphics.setColor(65526);
                    ScriptGraphics.drawText(cellTexts[currentIndex][row] + ":", panelRect[0] + 5, panelRect[1] - scrollOffset + offsetY, 0);
                    ScriptGraphics.setColor(16777215);
                    ScriptGraphics.getWrappedTextHeight(itemValues[currentIndex][row], panelRect[0] + 5 + ScriptGraphics.getTextWidth(cellTexts[currentIndex][row] + ":"), panelRect[1] - scrollOffset + offsetY, panelRect[0] + 5, panelRect[1], contentWidth - 5, panelRect[3]);
                }
            } else if (cellFlags[currentIndex][row] == 1 && panelRect[1] - scrollOffset + offsetY <= panelRect[1] + panelRect[3] && panelRect[1] - scrollOffset + offsetY + rowHeight >= panelRect[1]) {
                TipDialog.drawPanel(24, panelRect[0], panelRect[1] - scrollOffset + offsetY, contentWidth, rowHeight);
                ScriptGraphics.setColor(16751616);
                ScriptGraphics.drawText(cellTexts[currentIndex][row] + ":", panelRect[0] + 5, panelRect[1] - scrollOffset + offsetY, 0);
                ScriptGraphics.setColor(16777215);
                ScriptGraphics.getWrappedTextHeight(itemValues[currentIndex][row], panelRect[0] + 5 + ScriptGraphics.getTextWidth(cellTexts[currentIndex][row] + ":"), panelRect[1] - scrollOffset + offsetY, panelRect[0] + 5, panelRect[1], contentWidth - 10, panelRect[3]);
            }

            offsetY += rowHeight + 5;
        }

        ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);

        String rateTip = TextLoader.getText(2442, "di_请点击按钮对服务进行评价", (String[][]) null);
        String solvedTip = TextLoader.getText(2443, "di_请点击已解决按钮", (String[][]) null);
        String solvedThanks = TextLoader.getText(2444, "di_此问题已解决感谢来访和评价", (String[][]) null);
        if (extTypes[currentIndex] != 3 && extTypes[currentIndex] != 4) {
            if (extTypes[currentIndex] == 5) {
                if (ScriptGraphics.getTextWidth(solvedThanks) > bounds[2]) {
                    RollField.draw("Roll_cs_tipmsg", solvedThanks, panelRect[0] + 5, detailRect2[1] + (detailRect2[3] + 8) / 2, panelRect[2], true, 65280);
                } else {
                    TipDialog.drawTextOutlined(solvedThanks, panelRect[0] + 5, detailRect2[1] + (detailRect2[3] + 8) / 2, 65280, 0, 0);
                }
            } else if (cooldowns[currentIndex] != 0L) {
                // Once the time since cooldownStarts reaches the cooldown, the cooldown is cleared
                // and the input box returns on the next frame.
                if (ScriptUtil.getCurrentTime() - cooldownStarts[currentIndex] >= cooldowns[currentIndex]) {
                    cooldowns[currentIndex] = 0L;
                } else {
                    TipDialog.drawPanel(29, detailRect2[0], detailRect2[1], detailRect2[2], detailRect2[3]);
                    if (ScriptGraphics.getTextWidth(solvedTip) > bounds[2]) {
                        RollField.draw("Roll_cs_tipmsg", solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, panelRect[2], true, 65280);
                    } else {
                        TipDialog.drawTextOutlined(solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, 65280, 0, 0);
                    }

                    ScriptGraphics.setColor(16777215);
                    ScriptGraphics.drawText(TextLoader.getText(2348, "di_请等待回复", (String[][]) null), detailRect2[0] + 5, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, 0);
                    ScriptGraphics.setColor(16711680);
                    // waitTime is start plus cooldown minus now, the time left. Example: start
                    // 1000, cooldown 30000 and now 11000 give 20000, shown as 20 seconds; 75000
                    // would show 1 minute 15 seconds.
                    long remaining = cooldowns[currentIndex] - ScriptUtil.getCurrentTime();
                    long waitTime = cooldownStarts[currentIndex] + remaining;
                    String timeText;
                    if (waitTime < 60000L) {
                        timeText = waitTime / 1000L + TextLoader.getText(2133, "di_时间秒", (String[][]) null);
                    } else {
                        timeText = waitTime / 60000L + TextLoader.getText(2084, "di_时间分", (String[][]) null) + waitTime % 60000L / 1000L + TextLoader.getText(2133, "di_时间秒", (String[][]) null);
                    }

                    int textX = detailRect2[0] + 5;
                    ScriptGraphics.drawText(timeText, ScriptGraphics.getTextWidth(TextLoader.getText(2348, "di_请等待回复", (String[][]) null)) + textX, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, 0);
                    ScriptGraphics.setColor(16777215);
                    String resendText = TextLoader.getText(2349, "di_后可再次发送信息", (String[][]) null);
                    textX = detailRect2[0] + 5;
                    ScriptGraphics.drawText(resendText, ScriptGraphics.getTextWidth(TextLoader.getText(2348, "di_请等待回复", (String[][]) null) + timeText) + textX, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, 0);
                }
            } else if (battleTitle2.equals("")) {
                TipDialog.drawPanel(11, detailRect2[0], detailRect2[1], detailRect2[2], detailRect2[3]);
                if (action == 4) {
                    TipDialog.drawPanel(3, detailRect2[0] - 5, detailRect2[1] - 5, detailRect2[2] + 10, detailRect2[3] + 10);
                }

                ScriptGraphics.setColor(16777215);
                ScriptGraphics.drawText(TextLoader.getText(2350, "di_请输入您想继续咨询的问题", (String[][]) null), detailRect2[0] + 5, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, 0);
                if (ScriptGraphics.getTextWidth(solvedTip) > bounds[2]) {
                    RollField.draw("Roll_cs_tipmsg", solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, panelRect[2], true, 65280);
                } else {
                    TipDialog.drawTextOutlined(solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, 65280, 0, 0);
                }
            } else {
                TipDialog.drawPanel(11, detailRect2[0], detailRect2[1], detailRect2[2], detailRect2[3]);
                if (action == 4) {
                    TipDialog.drawPanel(3, detailRect2[0] - 5, detailRect2[1] - 5, detailRect2[2] + 10, detailRect2[3] + 10);
                }

                TipDialog.drawTruncatedText(battleTitle2, detailRect2[0] + 5, detailRect2[1] + (detailRect2[3] - lineHeight) / 2, detailRect2[2] - 10, 16777215);
                if (ScriptGraphics.getTextWidth(solvedTip) > bounds[2]) {
                    RollField.draw("Roll_cs_tipmsg", solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, panelRect[2], true, 65280);
                } else {
                    TipDialog.drawTextOutlined(solvedTip, panelRect[0] + 5, detailRect2[1] + detailRect2[3] + 5, 65280, 0, 0);
                }
            }
        } else if (ScriptGraphics.getTextWidth(rateTip) > bounds[2]) {
            RollField.draw("Roll_cs_tipmsg", rateTip, panelRect[0] + 5, detailRect2[1] + (detailRect2[3] + 8) / 2, panelRect[2], true, 65280);
        } else {
            TipDialog.drawTextOutlined(rateTip, panelRect[0] + 5, detailRect2[1] + (detailRect2[3] + 8) / 2, 65280, 0, 0);
        }

        if (awaitingReply) {
            drawScreen();
        }

    }

    /**
     * Lays out the rating screen over the question detail: a title text, three rating options in a
     * row, the feedback box, and back and submit buttons, used by drawScreen and handleInput3.
     * Focus starts on the first option (action 2) and fontSize 3 marks the first option as chosen.
     */
    static void initPanel() {
        ScriptSystem.clearLabels();

        buttonBounds = new short[]{(short) TipDialog.panelX, (short) TipDialog.panelY, (short) TipDialog.panelWidth, (short) TipDialog.panelHeight};

        battleTitle3 = TextLoader.getText(2385, "di_问题完毕感谢咨询", (String[][]) null);
        detailTitle = "";

        fontSize = 3;
        String satisfiedText = TextLoader.getText(2344, "di_满意", (String[][]) null);
        String normalText = TextLoader.getText(2345, "di_一般", (String[][]) null);
        String unsatisfiedText = TextLoader.getText(2346, "di_不满意", (String[][]) null);
        String feedbackLabel = TextLoader.getText(2347, "di_意见反馈", (String[][]) null) + ":";
        int titleHeight = TipDialog.getTextHeight(battleTitle3, buttonBounds[2] - 20);
        int headerHeight = TipDialog.getFrameWidth(9);
        int iconWidth = ScriptResourceApi.getImageWidth(1656, 0);
        int iconHeight = ScriptResourceApi.getImageHeight(1656, 0);
        // 三个评价选项之间的间距
        int spacing = (buttonBounds[2] - 20 - (iconWidth * 3 + 15 + ScriptGraphics.getTextWidth(satisfiedText + normalText + unsatisfiedText))) / 4;
        // Example of the option spacing: width 220, icon width 16 and labels 60 wide give (200 -
        // (48 + 15 + 60)) / 4 = 19.
        actionBounds = new short[]{(short) (buttonBounds[0] + 10 + spacing), (short) (titleHeight + (buttonBounds[1] + headerHeight + 10) + ScriptGraphics.getLineHeight()), (short) (iconWidth + 5 + ScriptGraphics.getTextWidth(satisfiedText)), (short) iconHeight};
        bodyBounds = new short[]{(short) (actionBounds[0] + spacing + iconWidth + 5 + ScriptGraphics.getTextWidth(satisfiedText)), actionBounds[1], (short) (iconWidth + 5 + ScriptGraphics.getTextWidth(normalText)), (short) iconHeight};
        bonusIds = new short[]{(short) (bodyBounds[0] + spacing + iconWidth + 5 + ScriptGraphics.getTextWidth(normalText)), actionBounds[1], (short) (iconWidth + 5 + ScriptGraphics.getTextWidth(unsatisfiedText)), (short) iconHeight};
        // The feedback box fills the height from one line below the options to the header height
        // above the panel bottom, right of its label.
        dissatisfiedRect = new short[]{(short) (buttonBounds[0] + 10 + ScriptGraphics.getTextWidth(feedbackLabel)), (short) (actionBounds[1] + actionBounds[3] + ScriptGraphics.getLineHeight()), (short) (buttonBounds[2] - 20 - ScriptGraphics.getTextWidth(feedbackLabel)), (short) (buttonBounds[1] + buttonBounds[3] - headerHeight - 10 - actionBounds[1] - actionBounds[3] - ScriptGraphics.getLineHeight())};
        backRect2 = new short[]{buttonBounds[0], (short) (buttonBounds[1] + buttonBounds[3] + 2 - 4 - TipDialog.getFrameWidth(1)), (short) btnSize, (short) TipDialog.getFrameWidth(1)};
        submitRect = new short[]{(short) (buttonBounds[0] + buttonBounds[2] - btnSize), (short) (buttonBounds[1] + buttonBounds[3] - TipDialog.getFrameWidth(1)), (short) btnSize, (short) TipDialog.getFrameWidth(1)};

        action = 2;
    }

	/**
	 * First layout of the announcement page: the list rect below the heading and icons, with two
	 * icon rows when five icons do not fit. It requests the bulletin list and sets text 1683 as
	 * the waiting tip.
	 */
	static void layoutContent() {
		announceIndex = -1;
		detailOpen2 = false;
		int h1 = TipDialog.getDigitHeight(12);
		int h2 = ScriptGraphics.getLineHeight();
		int bw = ScriptResourceApi.getImageWidth(0x277a, 0);
		int bh = ScriptResourceApi.getImageHeight(0x277a, 0);
		int h3;
		// 五个页签一行放不下时分两行
		if (bw * 5 + 12 >= bounds[2] - 10)
			h3 = bh * 2 + 10;
		else
			h3 = bh;
		listRect2 = new short[] { (short) (bounds[0] + 5), (short) (bounds[1] + h1 + 5 + h2 + h3 + 10), (short) (bounds[2] - 10),
				(short) (bounds[3] - h1 - 5 - h3 - 10 - h2) };
		LoginScreen.requestBulletinList(0);
		TipDialog.setTipText(TextLoader.getText(1683, "di_联网请求内容", (String[][]) null));
	}

	/**
	 * Input of the rating screen. State 2 cycles focus 2, 3, 4, 5 (the options and the feedback
	 * box), then 1 (back), then 0 (submit); state 1 runs the other way. A touch focuses the item
	 * and starts the press delay; state 65536 closes the screen through resetDetail. Returns -1
	 * every time.
	 */
	static int handleInput3() {
		if (ScriptSystem.hasState(65536)) {
			resetDetail();
		} else if (ScriptSystem.hasState(2)) {
			if (action == -1) {
				action = 2;
				ScriptSystem.resetCounters();
			} else if (action == 2) {
				action = 3;
				ScriptSystem.resetCounters();
			} else if (action == 3) {
				action = 4;
				ScriptSystem.resetCounters();
			} else if (action == 4) {
				action = 5;
				ScriptSystem.resetCounters();
			} else if (action == 5) {
				action = 1;
				ScriptSystem.resetCounters();
			} else if (action == 1) {
				action = 0;
				ScriptSystem.resetCounters();
			}
		} else if (ScriptSystem.hasState(1)) {
			if (action == -1) {
				action = 2;
				ScriptSystem.resetCounters();
			} else if (action == 0) {
				action = 1;
				ScriptSystem.resetCounters();
			} else if (action == 1) {
				action = 5;
				ScriptSystem.resetCounters();
			} else if (action == 5) {
				action = 4;
				ScriptSystem.resetCounters();
			} else if (action == 4) {
				action = 3;
				ScriptSystem.resetCounters();
			} else if (action == 3) {
				action = 2;
				ScriptSystem.resetCounters();
			}
		} else if (ScriptSystem.applyFlagsInverted(1, submitRect[0], submitRect[1], submitRect[2], submitRect[3])) {
			action = 0;
			TipDialog.startPressDelay();
		} else if (ScriptSystem.applyFlagsInverted(1, backRect2[0], backRect2[1], backRect2[2], backRect2[3])) {
			action = 1;
			TipDialog.startPressDelay();
		} else if (ScriptSystem.applyFlagsInverted(1, actionBounds[0] - 5, actionBounds[1] - 5, actionBounds[2] + 10, actionBounds[3] + 10)) {
			action = 2;
			TipDialog.startPressDelay();
		} else if (ScriptSystem.applyFlagsInverted(1, bodyBounds[0] - 5, bodyBounds[1] - 5, bodyBounds[2] + 10, bodyBounds[3] + 10)) {
			action = 3;
			TipDialog.startPressDelay();
		} else if (ScriptSystem.applyFlagsInverted(1, bonusIds[0] - 5, bonusIds[1] - 5, bonusIds[2] + 10, bonusIds[3] + 10)) {
			action = 4;
			TipDialog.startPressDelay();
		} else if (ScriptSystem.applyFlagsInverted(1, dissatisfiedRect[0] - 5, dissatisfiedRect[1] - 5, dissatisfiedRect[2] + 10,
				dissatisfiedRect[3] + 10)) {
			action = 5;
			TipDialog.startPressDelay();
		}
		// New feedback text from its input label replaces detailTitle, and the label is removed
		// once taken.
		String input = ScriptSystem.getLabel("CS_conns_Evaluate_input");
		if (!input.equals("") && !detailTitle.equals(input)) {
			detailTitle = input;
			ScriptSystem.removeLabel("CS_conns_Evaluate_input");
			ScriptSystem.clearLabels();
		}
		return -1;
	}

	/**
	 * Draws the rating screen: frame, back and submit buttons, the wrapped title, three option
	 * icons with labels, the marker on the chosen option (fontSize 3, 2 or 1 for the first to
	 * third), the feedback box with its text and the focus frame for action 2 to 5.
	 */
	static void drawScreen() {
		int h1 = TipDialog.getDigitHeight(9);
		int h2 = ScriptGraphics.getLineHeight();
		TipDialog.drawPanel(24, buttonBounds[0] - 15, buttonBounds[1] + h1 - 15, buttonBounds[2] + 30, buttonBounds[3] - h1 + 15);
		TipDialog.drawCenteredFrame(buttonBounds[0] - 15, buttonBounds[1] + 5 - 15, 9, buttonBounds[2] + 30, 0x278a, false);
		int[] clip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(buttonBounds[0], buttonBounds[1] + h1, buttonBounds[2], buttonBounds[3] - h1 - 10 - TipDialog.getDigitHeight(8));
		ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		TipDialog.drawPanel(23, buttonBounds[0], buttonBounds[1] + h1, buttonBounds[2], buttonBounds[3] - h1 + 2 - 10 - TipDialog.getDigitHeight(8));
		TipDialog.drawCenteredFrame(backRect2[0], backRect2[1], 6, backRect2[2], 0x295d, action != 1);
		TipDialog.drawCenteredFrame(submitRect[0], submitRect[1], 6, submitRect[2], 0x09f3, action != 0);
		ScriptGraphics.setColor(0xffffff);
		ScriptGraphics.getWrappedTextHeight(battleTitle3, buttonBounds[0] + 10, buttonBounds[1] + h1 + 10, buttonBounds[0] + 10, buttonBounds[1] + 10,
				buttonBounds[2] - 20, buttonBounds[3]);
		int bw = ScriptResourceApi.getImageWidth(0x0678, 0);
		int bh = ScriptResourceApi.getImageHeight(0x0678, 0);
		String s1 = TextLoader.getText(2344, "di_满意", (String[][]) null);
		String s2 = TextLoader.getText(2345, "di_一般", (String[][]) null);
		String s3 = TextLoader.getText(2346, "di_不满意", (String[][]) null);
		String s4 = TextLoader.getText(2347, "di_意见反馈", (String[][]) null);
		ScriptResourceApi.drawImage(0x0678, actionBounds[0], actionBounds[1], 0);
		ScriptGraphics.drawText(s1, actionBounds[0] + bw + 5, actionBounds[1] + (bh - h2) / 2, 0);
		ScriptResourceApi.drawImage(0x0678, bodyBounds[0], bodyBounds[1], 0);
		ScriptGraphics.drawText(s2, bodyBounds[0] + bw + 5, bodyBounds[1] + (bh - h2) / 2, 0);
		ScriptResourceApi.drawImage(0x0678, bonusIds[0], bonusIds[1], 0);
		ScriptGraphics.drawText(s3, bw + bonusIds[0] + 5, bonusIds[1] + (bh - h2) / 2, 0);
		if (fontSize == 3)
			ScriptResourceApi.drawImage(0x0679, actionBounds[0], actionBounds[1], 0);
		else if (fontSize == 2)
			ScriptResourceApi.drawImage(0x0679, bodyBounds[0], bodyBounds[1], 0);
		else if (fontSize == 1)
			ScriptResourceApi.drawImage(0x0679, bonusIds[0], bonusIds[1], 0);
		ScriptGraphics.drawText(s4, buttonBounds[0] + 5, actionBounds[1] + actionBounds[3] + h2, 0);
		TipDialog.drawPanel(7, dissatisfiedRect[0], dissatisfiedRect[1], dissatisfiedRect[2], dissatisfiedRect[3] - 5);
		ScriptGraphics.getWrappedTextHeight(detailTitle, dissatisfiedRect[0] + 5, dissatisfiedRect[1] + 5, dissatisfiedRect[0] + 5, dissatisfiedRect[1] + 5,
				dissatisfiedRect[2] - 10, dissatisfiedRect[3] - 10);
		if (action == 2) {
			TipDialog.drawPanel(3, actionBounds[0] - 5, actionBounds[1] - 5, actionBounds[2] + 10, actionBounds[3] + 10);
		} else if (action == 3) {
			TipDialog.drawPanel(3, bodyBounds[0] - 5, bodyBounds[1] - 5, bodyBounds[2] + 10, bodyBounds[3] + 10);
		} else if (action == 4) {
			TipDialog.drawPanel(3, bonusIds[0] - 5, bonusIds[1] - 5, bonusIds[2] + 10, bonusIds[3] + 10);
		} else if (action == 5) {
			TipDialog.drawPanel(3, dissatisfiedRect[0] - 5, dissatisfiedRect[1] - 5, dissatisfiedRect[2] + 10, dissatisfiedRect[3] + 5);
		}
	}

	/**
	 * Input of the announcement page: action 1 to 5 focus the icons, 6 the list. State 2 steps
	 * forward and reaching 6 selects the first row; state 1 steps back, and at 6 a negative list
	 * result returns to icon 5. The list also takes input every frame and a touched icon takes
	 * focus. Returns -1 every time.
	 */
	static int handleNavigation() {
		if (ScriptSystem.hasState(2)) {
			if (action == -1) {
				action = 1;
				ScriptSystem.resetCounters();
			} else if (action < 6) {
				action++;
				ScriptSystem.resetCounters();
				if (action == 6) {
					announceIndex = 0;
				}
			} else if (action == 6) {
				int selected = ListManager.updateInput("Game_annoice", 3);
				if (selected >= 0 && selected < ListManager.getItemCount("Game_annoice")) {
					action = 6;
					announceIndex = selected;
					ScriptSystem.resetCounters();
				} else if (selected <= -100) {
					action = 6;
					announceIndex = -selected - 100;
					ScriptSystem.resetCounters();
				} else if (selected >= 10000) {
					action = 6;
					announceIndex = selected - 10000;
					ScriptSystem.resetCounters();
				}
			}
		} else if (ScriptSystem.hasState(1)) {
			if (action == 6) {
				int selected = ListManager.updateInput("Game_annoice", 3);
				if (selected >= 0 && selected < ListManager.getItemCount("Game_annoice")) {
					action = 6;
					announceIndex = selected;
					ScriptSystem.resetCounters();
				} else if (selected < 0) {
					action = 5;
					announceIndex = 0;
					ScriptSystem.resetCounters();
				} else if (selected <= -100) {
					action = 6;
					announceIndex = -selected - 100;
					ScriptSystem.resetCounters();
				} else if (selected >= 10000) {
					action = 6;
					announceIndex = selected - 10000;
					ScriptSystem.resetCounters();
				}
			} else if (action > 1) {
				action--;
				ScriptSystem.resetCounters();
			} else if (action < 1) {
				action = 1;
				ScriptSystem.resetCounters();
			}
		}
		int selected = ListManager.updateInput("Game_annoice", 3);
		if (selected >= 10000) {
			action = 6;
			selected -= 10000;
			announceIndex = selected;
			ScriptSystem.resetCounters();
			TipDialog.startPressDelay();
		} else if (selected <= -100) {
			announceIndex = -selected - 100;
			action = 6;
			ScriptSystem.resetCounters();
		}
		// A touch on one of the five ackSlots focuses that icon and starts the press delay.
		for (int i = 0; i < 5; i++) {
			if (ScriptSystem.applyFlagsInverted(1, ackSlots[i][0], ackSlots[i][1], ackSlots[i][2], ackSlots[i][3])) {
				action = i + 1;
				TipDialog.startPressDelay();
				break;
			}
		}
		return -1;
	}

	/**
	 * Full layout of the announcement page: focus reset, the "Game_annoice" list rebuilt with one
	 * row per entry of LoginScreen.fieldKeys, and the five icons placed. A row is the wrapped
	 * name, a wrapped sample time line and 6 pixels, the same heights drawList measures.
	 */
	static void resetLayout() {
		action = -1;
		detailOpen = 0;
		currentIndex = -1;
		locked = false;
		int h1 = TipDialog.getDigitHeight(12);
		int h2 = ScriptGraphics.getLineHeight();
		int bw = ScriptResourceApi.getImageWidth(0x277a, 0);
		int bh = ScriptResourceApi.getImageHeight(0x277a, 0);
		int h3;
		if (bw * 5 + 12 >= bounds[2] - 10)
			h3 = bh * 2 + 10;
		else
			h3 = bh;
		listRect2 = new short[] { (short) (bounds[0] + 5), (short) (bounds[1] + h1 + 5 + h2 + h3 + 10), (short) (bounds[2] - 10),
				(short) (bounds[3] - h1 - 5 - h3 - 10 - h2) };
		ListManager.removeList("Game_annoice");
		ListManager.addList("Game_annoice", listRect2);
		for (int i = 0; i < LoginScreen.fieldKeys.length; i++) {
			int p1 = TipDialog.getTextHeight(LoginScreen.activityNames[i], bounds[2] - 45);
			int p2 = TipDialog.getTextHeight("活动时间:2222-22-22 22:22 至 2222-22-22 22:22", bounds[2] - 45);
			ListManager.appendItem("Game_annoice", p1 + p2 + 6);
		}
		ListManager.setCursor("Game_annoice", 0);
		int cw = ScriptResourceApi.getImageWidth(0x278b, 0);
		int ch = ScriptResourceApi.getImageHeight(0x278b, 0);
		// Icons share the width in equal gaps: six for one row of five, four for a first row of
		// three. Example: width 300 and icon 50 give (310 - 250) / 6 = 10.
		int gap = (bounds[2] + 10 - bw * 5) / 6;
		if (bw * 5 + 12 >= bounds[2] - 10)
			gap = (bounds[2] + 10 - bw * 3) / 4;
		// One row when h3 is one icon high; otherwise three icons on the first row and two below,
		// one icon height and 5 pixels lower.
		if (h3 == bh) {
			ackSlots = new int[][] { { bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 3 + bw * 2 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 4 + bw * 3 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 5 + bw * 4 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch } };
		} else {
			ackSlots = new int[][] { { bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap * 3 + bw * 2 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, cw, ch },
					{ bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2 + bh + 5, cw, ch },
					{ bounds[0] + gap * 2 + bw + (bw - cw) / 2, bh + (bounds[1] + h1 + 5 + h2 + (bh - ch) / 2) + 5, cw, ch } };
		}
		TipDialog.setTipVisible(false);
	}

	/**
	 * Shows the focused announcement's detail in the illustration panel, which update() polls
	 * while detailOpen2 is true; announceIndex must be a valid row.
	 */
	static void openDetail2() {
		detailOpen2 = true;
		BattleScreen.showIlluPanel(LoginScreen.activityDetails[announceIndex], (short) 3499, null, 0);
	}

	/**
	 * Draws the announcement page: the five icons with the focused one (action 1 to 5) in the
	 * first frame image, the list frame, the visible rows with their name and time lines, the
	 * focus frame for announceIndex, then the menu and the detail panel when open.
	 */
	static void drawList() {
		int h1 = TipDialog.getDigitHeight(12);
		int h2 = ScriptGraphics.getLineHeight();
		int bw = ScriptResourceApi.getImageWidth(0x277a, 0);
		int bh = ScriptResourceApi.getImageHeight(0x277a, 0);
		int cw = ScriptResourceApi.getImageWidth(0x278b, 0);
		int ch = ScriptResourceApi.getImageHeight(0x278b, 0);
		int gap = (bounds[2] + 10 - bw * 5) / 6;
		if (bw * 5 + 12 >= bounds[2] - 10) {
			gap = (bounds[2] + 10 - bw * 3) / 4;
			int frame1 = action == 1 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame1, bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame2 = action == 2 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame2, bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame3 = action == 3 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame3, bounds[0] + gap * 3 + bw * 2 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame4 = action == 4 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame4, bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2 + 5 + bh, 0);
			int frame5 = action == 5 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame5, bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2 + 5 + bh, 0);
			ScriptResourceApi.drawImage(0x277a, bounds[0] + gap, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277b, bounds[0] + gap * 2 + bw, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277c, bounds[0] + gap * 3 + bw * 2, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277d, bounds[0] + gap, bounds[1] + h1 + 5 + h2 + 5 + bh, 0);
			ScriptResourceApi.drawImage(0x277e, bounds[0] + gap * 2 + bw, bounds[1] + h1 + 5 + h2 + 5 + bh, 0);
		} else {
			int frame1 = action == 1 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame1, bounds[0] + gap + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame2 = action == 2 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame2, bounds[0] + gap * 2 + bw + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame3 = action == 3 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame3, bounds[0] + gap * 3 + bw * 2 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame4 = action == 4 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame4, bounds[0] + gap * 4 + bw * 3 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			int frame5 = action == 5 ? 0x278b : 0x278d;
			ScriptResourceApi.drawImage(frame5, bounds[0] + gap * 5 + bw * 4 + (bw - cw) / 2, bounds[1] + h1 + 5 + h2 + (bh - ch) / 2, 0);
			ScriptResourceApi.drawImage(0x277a, bounds[0] + gap, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277b, bounds[0] + gap * 2 + bw, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277c, bounds[0] + gap * 3 + bw * 2, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277d, bounds[0] + gap * 4 + bw * 3, bounds[1] + h1 + 5 + h2, 0);
			ScriptResourceApi.drawImage(0x277e, bounds[0] + gap * 5 + bw * 4, bounds[1] + h1 + 5 + h2, 0);
		}
		int listY = bounds[1] + h1 + 5 + h2 * 3;
		ListManager.drawList("Game_annoice", bounds[0] + bounds[2] - 10, listY, bounds[3] - h1 - 5 - h2 * 3 - 10);
		short[] stats = ListManager.getStats("Game_annoice");
		// Without list stats a fallback with listRect2's box and scroll 0 is used.
		if (stats == null) {
			int h3;
			if (bw * 5 + 12 >= bounds[2] - 10)
				h3 = bh * 2 + 10;
			else
				h3 = bh;
			stats = new short[] { (short) (bounds[0] + 5), (short) (bounds[1] + h1 + 5 + h2 + h3 + 10), (short) (bounds[2] - 10),
					(short) (bounds[3] - h1 - 5 - h3 - 10 - h2), 0 };
		}
		short scroll = stats[4];
		if (LoginScreen.fieldKeys != null) {
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(listRect2[0], listRect2[1], listRect2[2] + 30, listRect2[3] - 5);
			ScriptGraphics.setColor(0x7ef8c3);
			int itemY = listRect2[1] + 5 - scroll;
			for (int i = 0; i < LoginScreen.fieldKeys.length; i++) {
				int p1 = TipDialog.getTextHeight(LoginScreen.activityNames[i], bounds[2] - 45);
				int p2 = TipDialog.getTextHeight("活动时间:2222-22-22 22:22 至 2222-22-22 22:22", bounds[2] - 45);
				if (itemY <= listRect2[1] + listRect2[3] - 5 && itemY + p1 + p2 + 2 >= listRect2[1]) {
					TipDialog.drawPanel(23, bounds[0] + 20, itemY, bounds[2] - 35, p1 + p2 + 2);
					// clipY and clipH keep each wrapped text inside the list: text starting above
					// the list is clipped from the list top, text starting below it gets height 0,
					// and text crossing the bottom is cut there.
					int clipH = p1 + 2;
					int clipY;
					if (itemY < stats[1]) {
						clipY = stats[1];
					} else if (itemY > stats[1] + stats[3]) {
						clipY = stats[3];
						clipH = 0;
					} else {
						clipY = itemY;
						if (itemY + clipH > stats[1] + stats[3]) {
							clipH = (stats[1] + stats[3]) - itemY;
							clipY = itemY;
						}
					}
					ScriptGraphics.getWrappedTextHeight((i + 1) + " - " + LoginScreen.activityNames[i], bounds[0] + 25, itemY, bounds[0] + 25, clipY,
							bounds[2] - 45, clipH);
					clipY = itemY + 2 + p1;
					clipH = p2 + 2;
					int timeClipY;
					if (clipY < stats[1]) {
						timeClipY = stats[1];
					} else if (clipY > stats[1] + stats[3]) {
						timeClipY = stats[3];
						clipH = 0;
					} else {
						timeClipY = clipY;
						if (clipY + clipH > stats[1] + stats[3]) {
							clipH = (stats[1] + stats[3]) - clipY;
						}
					}
					ScriptGraphics.getWrappedTextHeight(
							TextLoader.getText(2440, "di_活动时间", (String[][]) null) + LoginScreen.activityRegions[i] + " " + TextLoader.getText(2441, "di_至", (String[][]) null) + LoginScreen.activityPeriods[i],
							bounds[0] + 25, itemY + 2 + p1, bounds[0] + 25, timeClipY, bounds[2] - 45, clipH);
					if (i == announceIndex) {
						TipDialog.drawPanel(3, bounds[0] + 15, itemY - 5, bounds[2] - 25, p1 + p2 + 2 + 10);
					}
				}
				// itemY advances by the name height, the time height and 7 pixels.
				itemY += p1 + 5 + p2 + 2;
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		if (locked) {
			MenuController.draw();
		}
		if (detailOpen2) {
			BattleScreen.drawIlluPanel();
		}
	}

  /**
   * Asks for the customer-service list as packet 25136 with an empty body.
   */
  static void sendCsList()
  {
    scriptAPI.api.DataStore.openOutput("CSLIST");
    byte[] data = scriptAPI.api.DataStore.getOutputBytes("CSLIST");
    scriptAPI.api.DataStore.closeOutput("CSLIST");
    valneRen.net.PacketBuffer.addPacket((short)25136, data);
  }

  /**
   * Asks for an FAQ list as packet 25141 with an empty body, using the buffer name that
   * requestFaqList uses for packet 25138.
   */
  static void sendCsFaqList()
  {
    scriptAPI.api.DataStore.openOutput("CSFAQLIST");
    byte[] data = scriptAPI.api.DataStore.getOutputBytes("CSFAQLIST");
    scriptAPI.api.DataStore.closeOutput("CSFAQLIST");
    valneRen.net.PacketBuffer.addPacket((short)25141, data);
  }

  /**
   * Rebuilds the "sys" list for system sub-tab 0: flag-0 mails of categories 47 to 51, rowHeight
   * each, following itemIds2.
   */
  static void buildSysListOfKind51()
  {
    int i = 0;
    valneRen.game.comUI.ListManager.removeList("sys");
    valneRen.game.comUI.ListManager.addList("sys", new short[] { bounds[0], (short)(bounds[1] + valneRen.game.TipDialog.getFrameWidth(12)), bounds[2], (short)(bounds[3] - valneRen.game.TipDialog.getFrameWidth(12)) });
    itemIds2 = collectPageIds(51, 0);
    int length = itemIds2.length;
    for (; i < length; i++) {
      valneRen.game.comUI.ListManager.appendItem("sys", rowHeight);
    }
  }

  /**
   * System sub-tab 1: every category-48 mail, read or not.
   */
  static void buildSysListOfKind48()
  {
    int i = 0;
    valneRen.game.comUI.ListManager.removeList("sys");
    valneRen.game.comUI.ListManager.addList("sys", new short[] { bounds[0], (short)(bounds[1] + valneRen.game.TipDialog.getFrameWidth(12)), bounds[2], (short)(bounds[3] - valneRen.game.TipDialog.getFrameWidth(12)) });
    itemIds2 = collectPageIds(48, 2);
    int length = itemIds2.length;
    for (; i < length; i++) {
      valneRen.game.comUI.ListManager.appendItem("sys", rowHeight);
    }
  }

  /**
   * System sub-tab 2: every category-49 mail.
   */
  static void buildSysListOfKind49()
  {
    int i = 0;
    valneRen.game.comUI.ListManager.removeList("sys");
    valneRen.game.comUI.ListManager.addList("sys", new short[] { bounds[0], (short)(bounds[1] + valneRen.game.TipDialog.getFrameWidth(12)), bounds[2], (short)(bounds[3] - valneRen.game.TipDialog.getFrameWidth(12)) });
    itemIds2 = collectPageIds(49, 2);
    int length = itemIds2.length;
    for (; i < length; i++) {
      valneRen.game.comUI.ListManager.appendItem("sys", rowHeight);
    }
  }

  /**
   * System sub-tab 3: every category-50 mail.
   */
  static void buildSysListOfKind50()
  {
    int i = 0;
    valneRen.game.comUI.ListManager.removeList("sys");
    valneRen.game.comUI.ListManager.addList("sys", new short[] { bounds[0], (short)(bounds[1] + valneRen.game.TipDialog.getFrameWidth(12)), bounds[2], (short)(bounds[3] - valneRen.game.TipDialog.getFrameWidth(12)) });
    itemIds2 = collectPageIds(50, 2);
    int length = itemIds2.length;
    for (; i < length; i++) {
      valneRen.game.comUI.ListManager.appendItem("sys", rowHeight);
    }
  }

  /**
   * Input of the two-button text view (dialogType 1 and 3). choiceState 0 is the text panel, 1 the
   * first button (delete), 2 the second. A touch, or state 131072 or 262144, picks a button and
   * starts the press delay; when the delay reports 2, or state 65536 confirms, the choice is acted
   * on. Returns 0 to close the view, -1 to stay.
   */
  static int handleDeleteChoice()
  {
    int tipState = valneRen.game.TipDialog.getPressDelayState();
    int confirmed;

    if (tipState == 0) {
      if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, choiceBoundsA[0], choiceBoundsA[1], choiceBoundsA[2], choiceBoundsA[3])) {
        choiceState = 1;
        valneRen.game.TipDialog.startPressDelay();
        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, choiceBoundsB[0], choiceBoundsB[1], choiceBoundsB[2], choiceBoundsB[3])) {
        choiceState = 2;
        valneRen.game.TipDialog.startPressDelay();
        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      } else if (scriptAPI.api.ScriptSystem.hasState(131072)) {
        choiceState = 1;
        valneRen.game.TipDialog.startPressDelay();
        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      } else if (scriptAPI.api.ScriptSystem.hasState(262144)) {
        choiceState = 2;
        valneRen.game.TipDialog.startPressDelay();
        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      } else {
        // While the panel has focus it takes input; when it reports 2, or its text fits, focus
        // moves to the first button.
        if ((valneRen.game.comUI.PanelManager.handlePanelInput("battle", choiceState == 0 ? 3 : 2) == 2)
          || ((valneRen.game.comUI.PanelManager.getPanelRect("battle")[3] > valneRen.game.comUI.PanelManager.getPanelRect("battle")[7]) && (choiceState == 0))) {
          choiceState = 1;
        }
        if (choiceState != 0) {
          if (scriptAPI.api.ScriptSystem.hasState(2)) {
            if (choiceState < 2) {
              choiceState++;
            }
            scriptAPI.api.ScriptSystem.resetCounters();
            confirmed = 0;
          } else if (scriptAPI.api.ScriptSystem.hasState(1)) {
            if (choiceState > 0) {
              choiceState--;
            }
            scriptAPI.api.ScriptSystem.resetCounters();
            confirmed = 0;
          } else if (scriptAPI.api.ScriptSystem.hasState(65536)) {
            confirmed = 1;
            scriptAPI.api.ScriptSystem.resetCounters();
          } else {
            confirmed = 0;
          }
        } else {
          confirmed = 0;
        }
      }
    } else {
      confirmed = 0;
    }

    int result;
    // Example: a touch on the first button sets choiceState 1 and starts the delay; later tipState
    // 2 sends the delete for selectedItemId with a waiting tip and returns 0. A confirm on the
    // second button, or on the panel, only closes.
    if ((tipState != 2) && (confirmed == 0)) {
      result = -1;
    } else {
      // the first button confirms deleting the shown message
      if (choiceState == 1) {
        deleteMessage(0, -1, selectedItemId);
        valneRen.game.TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(1685, "di_\u8054\u7f51\u5220\u67d0\u6d88\u606f", (String[][])null));
      }
      result = 0;
    }
    return result;
  }

  /**
   * Draws the two-button text view: the title row from mailBodies, the body scrolled by the panel
   * offset, and the two buttons. mailMode 0 shows notice 2812, any other 3124.
   */
  static void drawTitleBar()
  {
    if (mailMode == 0) {
      valneRen.game.BattleScreen.showNoticeById((short)2812);
    } else {
      valneRen.game.BattleScreen.showNoticeById((short)3124);
    }
    int x = valneRen.game.TipDialog.panelX + 5;
    int y = valneRen.game.TipDialog.closeButtonY + 5;

    valneRen.game.TipDialog.drawPanel(5, x, y, panelWidth, lineHeight + 6);

    valneRen.game.TipDialog.drawTextAt(valneRen.data.TextLoader.getText(1661, "di_\u6807\u9898", (String[][])null) + "\uff1a" + mailBodies[0][selectedIndex], x + 5, y + 5, 0, 16383799);

    y += lineHeight + 6 + 5;
    valneRen.game.TipDialog.drawPanel(5, x, y, panelWidth, panelHeight);

    valneRen.game.comUI.PanelManager.showPanel("battle", panelWidth + x - 7, y + 5, panelHeight - 10);

    short maxOff = valneRen.game.comUI.PanelManager.getPanelRect("battle")[5];

    if (bodyTable[0][selectedIndex] != null) {
      scriptAPI.api.ScriptGraphics.setColor(3328089);
      scriptAPI.api.ScriptGraphics.getWrappedTextHeight(bodyTable[0][selectedIndex], x + 5, y + 5 - maxOff, x + 5, y + 5, panelWidth - 15, panelHeight - 10);
    }

    valneRen.game.TipDialog.drawCenteredFrame(choiceBoundsA[0], choiceBoundsA[1], 8, choiceBoundsA[2], 2643, choiceState == 1);
    valneRen.game.TipDialog.drawCenteredFrame(choiceBoundsB[0], choiceBoundsB[1], 8, choiceBoundsB[2], 2547, choiceState == 2);
  }

  /**
   * Opens the main report view with battleMode 0 and a fresh layout.
   */
  static void resetMode() {
    battleMode = 0;
    initBattleLayout();
  }

  /**
   * Per-frame input of the report view by battleMode: 0 the main view, 1 course pages, 2 the
   * result text, 3 and 4 the two sub-views. A sub-view returning 0 goes back to the main view;
   * only the main view's result goes up, otherwise -1.
   */
  static int updateMode() {
    if (battleMode == 0) {
      return handleBattleInput();
    }
    if (battleMode == 1) {
      if (handlePaging() == 0) {
        battleMode = 0;
        // Leaving the course pages rebuilds the main layout and restores the open tab;
        // selectBattleTab sets battleTab to -1 so that tab's content is built again.
        int id = valneRen.game.comUI.TabBar.getSelectedIndex("battle");
        initBattleLayout();
        selectBattleTab(id);
      }
    } else if (battleMode == 2) {
      if (handleChoice2() == 0)
        battleMode = 0;
    }
    else if (battleMode == 3) {
      if (updateBattle() == 0)
        battleMode = 0;
    }
    else if ((battleMode == 4) && 
      (updateState() == 0)) {
      battleMode = 0;
    }

    return -1;
  }

  /**
   * Draws the report view for battleMode, matching updateMode.
   */
  static void drawMode()
  {
    if (battleMode == 0) {
      drawBattlePage();
    }
    else if (battleMode == 1) {
      drawBattleBar();
    }
    else if (battleMode == 2) {
      drawDetail2();
    }
    else if (battleMode == 3) {
      drawBattle();
    }
    else if (battleMode == 4)
      drawState();
  }

  /**
   * Removes the panels, tab bars, groups and lists of the report view on close, so the next
   * opening builds them anew.
   */
  static void hidePanels()
  {
    valneRen.game.comUI.PanelManager.removePanel("battle");
    valneRen.game.comUI.TabBar.removeTab("battle");
    valneRen.game.comUI.TabBar.removeTab("enemylose");
    valneRen.game.comUI.ItemGroups.removeGroup("battle", true);
    valneRen.game.comUI.ItemGroups.removeGroup("battledetail", true);
    valneRen.game.comUI.ItemGroups.removeGroup("enemylose", true);
    valneRen.game.comUI.ListManager.removeList("battleGene");
    valneRen.game.comUI.ListManager.removeList("battleloseGene");
  }

  /**
   * Lays out the result text view: a panel under a two-line header, a back button at the bottom
   * right in choiceBoundsB, and a scroll range from the text. Focus starts on the button.
   */
  static void layoutPanels()
  {
    panelWidth = (valneRen.game.TipDialog.panelWidth - 10);

    panelHeight = (valneRen.game.TipDialog.bottomY - 20 - padding - (lineHeight * 2 + 6));

    int btnY = valneRen.game.TipDialog.panelY + valneRen.game.TipDialog.panelHeight - 5 - padding;
    choiceBoundsB = new short[] { (short)(valneRen.game.TipDialog.panelX + valneRen.game.TipDialog.panelWidth - 5 - btnSize), (short)btnY, (short)btnSize, (short)padding };

    valneRen.game.comUI.PanelManager.removePanel("battle");
    valneRen.game.comUI.PanelManager.addPanel("battle", new short[] { (short)(valneRen.game.TipDialog.panelX + 5), (short)(valneRen.game.TipDialog.closeButtonY + 10 + (lineHeight * 2 + 6) + 5), (short)panelWidth, (short)(panelHeight - 10) });

    if (isDetailVisible()) {
      if (detailText != null) {
        int txtHeight = valneRen.game.TipDialog.getTextHeight(detailText, panelWidth - 30);

        valneRen.game.comUI.PanelManager.setRange("battle", panelWidth - 10, txtHeight);
      }
    } else if (detailTexts[selectedIndex] != null) {
      int txtHeight = valneRen.game.TipDialog.getTextHeight(detailTexts[selectedIndex], panelWidth - 30);

      valneRen.game.comUI.PanelManager.setRange("battle", panelWidth - 10, txtHeight);
    }

    choiceState = 1;
  }

  /**
   * Input of the result text view: focus 0 is the text, 1 the back button. Returns 0 when the
   * button is confirmed with focus on it, -1 otherwise.
   */
  static int handleChoice2()
  {
    int tipState = valneRen.game.TipDialog.getPressDelayState();

    int confirmed = 0;

    if (tipState == 0) {
      int panelAction = valneRen.game.comUI.PanelManager.handlePanelInput("battle", choiceState == 0 ? 3 : 2);
      // Focus moves to the button when the panel reports 2 or the whole text fits while it has
      // focus.
      if (panelAction == 2 || ((valneRen.game.comUI.PanelManager.getPanelRect("battle")[3] >= valneRen.game.comUI.PanelManager.getPanelRect("battle")[7]) && (choiceState == 0))) {
        choiceState = 1;
        if (panelAction == 2) {
          scriptAPI.api.ScriptSystem.resetCounters();
        }

      }

      if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, choiceBoundsB[0], choiceBoundsB[1], choiceBoundsB[2], choiceBoundsB[3])) {
        valneRen.game.TipDialog.startPressDelay();
        choiceState = 1;

        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      }
      else if (scriptAPI.api.ScriptSystem.hasState(262144)) {
        valneRen.game.TipDialog.startPressDelay();
        choiceState = 1;

        scriptAPI.api.ScriptSystem.resetCounters();
        confirmed = 0;
      }
      else if (choiceState == 1) {
        if (scriptAPI.api.ScriptSystem.hasState(1)) {
          choiceState = 0;
          confirmed = 0;
        }
        else if (scriptAPI.api.ScriptSystem.hasState(65536))
          confirmed = 1; else {
          confirmed = 0;
        }
      }
    }
    if ((confirmed != 0) || (tipState == 2))
    {
      if (choiceState == 1) {
        return 0;
      }
      scriptAPI.api.ScriptSystem.resetCounters();
    }

    return -1;
  }

  /**
   * Draws the result text view: a two-line header with title and time, the text or a placeholder
   * (text 133 while null, 1663 when empty) and the back button. Report fields are used while
   * isDetailVisible is true, otherwise the slot.
   */
  static void drawDetail2()
  {
    valneRen.game.BattleScreen.showNoticeById((short)2921);

    int x = valneRen.game.TipDialog.panelX + 5;
    int y = valneRen.game.TipDialog.closeButtonY + 5;

    valneRen.game.TipDialog.drawPanel(5, x, y, panelWidth, lineHeight * 2 + 6);
    if (isDetailVisible()) {
      valneRen.game.TipDialog.drawTextAt(reportTitle, x + 5, y + 5, 0, 16383799);
      valneRen.game.TipDialog.drawTextAt(valneRen.game.TipDialog.formatDateTime(timeTable[0][findIndex(0, selectedItemId)]), x + 5, y + 5 + lineHeight, 0, 16383799);
    }
    else {
      valneRen.game.TipDialog.drawTextAt(mailBodies[0][selectedIndex], x + 5, y + 5, 0, 16383799);
      valneRen.game.TipDialog.drawTextAt(valneRen.game.TipDialog.formatDateTime(timeTable[0][selectedIndex]), x + 5, y + 5 + lineHeight, 0, 16383799);
    }

    y += lineHeight * 2 + 6 + 5;
    valneRen.game.TipDialog.drawPanel(5, x, y, panelWidth, panelHeight);

    valneRen.game.comUI.PanelManager.showPanel("battle", panelWidth + x - 5, y + 3, panelHeight - 6);
    if (isDetailVisible()) {
      if (detailText == null) {
        String dispatcherName = valneRen.data.TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][])null);

        valneRen.game.TipDialog.drawTextOutlined(dispatcherName, x + 5, y + 5, 8321219, 0, 0);
      } else if (detailText.equals("")) {
        String dispatcherName = valneRen.data.TextLoader.getText(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", (String[][])null);

        valneRen.game.TipDialog.drawTextOutlined(dispatcherName, x + 5, y + 5, 8321219, 0, 0);
      } else {
        scriptAPI.api.ScriptGraphics.setColor(8321219);

        scriptAPI.api.ScriptGraphics.getWrappedTextHeight(detailText, x + 5, y - valneRen.game.comUI.PanelManager.getPanelRect("battle")[5] + 5, x + 5, y + 5, panelWidth - 20, panelHeight - 10);
      }
    }
    else if (detailTexts[selectedIndex] == null) {
      String dispatcherName = valneRen.data.TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][])null);

      valneRen.game.TipDialog.drawTextOutlined(dispatcherName, x + 5, y + 5, 8321219, 0, 0);
    } else if (detailTexts[selectedIndex].equals("")) {
      String dispatcherName = valneRen.data.TextLoader.getText(1663, "di_\u65e0\u6218\u5f79\u7ed3\u679c", (String[][])null);

      valneRen.game.TipDialog.drawTextOutlined(dispatcherName, x + 5, y + 5, 8321219, 0, 0);
    } else {
      scriptAPI.api.ScriptGraphics.setColor(8321219);

      scriptAPI.api.ScriptGraphics.getWrappedTextHeight(detailTexts[selectedIndex], x + 5, y - valneRen.game.comUI.PanelManager.getPanelRect("battle")[5] + 5, x + 5, y + 5, panelWidth - 20, panelHeight - 10);
    }

    valneRen.game.TipDialog.drawCenteredFrame(choiceBoundsB[0], choiceBoundsB[1], 8, choiceBoundsB[2], 2547, choiceState == 1);
  }

  /**
   * Input of the course pages. pageMode 0 is the text panel, 1 the "process" buttons: 0 the
   * battle, 1 previous page, 2 a page number input, 3 next page, 4 return. A page move redraws at
   * once and requests the page if not cached. Returns 0 on return, after removing its widgets, -1
   * otherwise.
   */
  public static int handlePaging() {
    int cmd = valneRen.game.comUI.PanelManager.handlePanelInput("battle", pageMode == 0 ? 3 : 2);

    if (cmd == 2) {
      scriptAPI.api.ScriptSystem.resetCounters();
    }
    // Focus goes to the buttons when the panel reports 2 or the text fits.
    if ((cmd == 2) || ((valneRen.game.comUI.PanelManager.getPanelRect("battle")[3] >= valneRen.game.comUI.PanelManager.getPanelRect("battle")[7]) && (pageMode == 0))) {
      pageMode = 1;
    }

    if (scriptAPI.api.ScriptSystem.hasState(131072)) {
      pageMode = 1;
      valneRen.game.TipDialog.startPressDelay();
      valneRen.game.comUI.ItemGroups.setSelectedIndex("process", 0);
      scriptAPI.api.ScriptSystem.resetCounters();
    } else if (scriptAPI.api.ScriptSystem.hasState(262144)) {
      pageMode = 1;
      valneRen.game.TipDialog.startPressDelay();
      valneRen.game.comUI.ItemGroups.setSelectedIndex("process", valneRen.game.comUI.ItemGroups.getFreeItemSlot("process") - 1);
      scriptAPI.api.ScriptSystem.resetCounters();
    }

    if ((pageMode == 1) && (valneRen.game.comUI.ItemGroups.getSelectedIndex("process") == 0) && ((scriptAPI.api.ScriptSystem.hasState(1)) || (scriptAPI.api.ScriptSystem.hasFlag(1)))) {
      pageMode = 0;
      scriptAPI.api.ScriptSystem.resetCounters();
    }
    String selTag = valneRen.game.comUI.ItemGroups.moveSelection("process", pageMode == 1 ? 3 : 2);

    if (selTag.endsWith("2")) {
      byte selected = valneRen.game.comUI.ItemGroups.getSelectedIndex("process");

      if (selected == 0)
      {
        // Load mode 0 asks for the battle of the open mail, mode 1 for the report opened through
        // BattleInfoPanel.
        BattleScene.requestBattleInfo(loadMode == 0 ? selectedItemId : mailId, 4);
      }
      else if (selected == 1) {
        if (currentPage > 1) {
          currentPage -= 1;
          drawPageText(currentPage);

          // drawPageText leaves pageTitle starting with text 133 when the page's lines are not
          // cached; only then is the page requested.
          if (pageTitle.startsWith(valneRen.data.TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][])null))) {
            if (loadMode == 0) {
              sendMailCheckCourseOfCombat(selectedItemId, currentPage);
            }
            else if (loadMode == 1) {
              BattleInfoPanel.sendCourseRequest(mailId, currentPage);
            }
          }
        }
      } else if (selected == 2) {
        scriptAPI.api.ScriptSystem.createLabel("compage", valneRen.data.TextLoader.getText(115, "di_\u6807\u9898\u8f93\u5165\u9875\u7801", (String[][])null), "" + currentPage, 0, 1, 5, 1, false);
      }
      else if (selected == 3) {
        if (currentPage < pageCount) {
          currentPage += 1;
          drawPageText(currentPage);

          if (pageTitle.startsWith(valneRen.data.TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][])null))) {
            if (loadMode == 0) {
              sendMailCheckCourseOfCombat(selectedItemId, currentPage);
            }
            else if (loadMode == 1) {
              BattleInfoPanel.sendCourseRequest(mailId, currentPage);
            }
          }
        }
      }
      else if (selected == 4) {
        valneRen.game.comUI.ItemGroups.removeGroup("process", true);
        valneRen.game.comUI.PanelManager.removePanel("battle");

        return 0;
      }
    } else if (selTag.endsWith("1")) {
      pageMode = 1;
    }

    String msg = scriptAPI.api.ScriptSystem.getLabel("compage");
    // A typed page is taken when it is numeric, differs from the current page and lies in 1 to
    // pageCount; the label is then removed. Example: pageCount 5 and input 3 move to page 3; input
    // 9 is ignored and the label stays.
    if ((!msg.equals("")) && (scriptAPI.api.ScriptUtil.isNumeric(msg)) && 
      (currentPage != 0) && 
      (!msg.equals("" + currentPage)) && (pageTitle != null)) {
      int page = scriptAPI.api.ScriptUtil.parseIntSafe(msg);

      if ((page >= 1) && (page <= pageCount)) {
        currentPage = page;
        if (loadMode == 0) {
          sendMailCheckCourseOfCombat(selectedItemId, currentPage);
        }
        else if (loadMode == 1) {
          BattleInfoPanel.sendCourseRequest(mailId, currentPage);
        }

        drawPageText(currentPage);
        scriptAPI.api.ScriptSystem.removeLabel("compage");
        scriptAPI.api.ScriptSystem.clearLabels();
      }
    }
    // While no page text exists the glass overlay is enabled.
    if (pageTitle == null) {
      valneRen.game.TipDialog.enableGlass();
    }
    return -1;
  }

  /**
   * Per-frame input of the whole panel. Overlays come first in a fixed order: a visible tip, the
   * locked menu, the announcement detail, the FAQ menu; only with none active does dialogType pick
   * the view. Returns -1 when the list menu closes, after clearing all groups and commands, and 0
   * otherwise.
   */
  public static int update()
  {
    int result = 0;

    if (valneRen.game.TipDialog.visible) {
      // On the question prompt, choice 0 sends the solved state without a rating for currentIndex;
      // choice 1 only dismisses.
      if (pendingQuery) {
        int choice = valneRen.game.TipDialog.processTip();

        if (choice == 0) {
          sendSolveAndCheck(itemIds[currentIndex], (byte)0, (short)0, "");
          pendingQuery = false;
          valneRen.game.TipDialog.setTipVisible(false);
        } else if (choice == 1) {
          pendingQuery = false;
          valneRen.game.TipDialog.setTipVisible(false);
        }
      }
      else if (valneRen.game.TipDialog.processTip() == 0)
      {
        valneRen.game.TipDialog.setTipVisible(false);
      }
    }
    else if (locked) {
      // The menu closes when MenuController reports 0 or its state falls to 0.
      if (valneRen.game.MenuController.updateState() == 0) {
        locked = false;
      }
      else if (valneRen.game.MenuController.state == 0) {
        locked = false;
      }

    }
    else if (detailOpen2) {
      if (valneRen.game.BattleScreen.pollIlluChoice() >= 0) {
        detailOpen2 = false;
      }
    } else if (battleDone) {
      // The FAQ menu is polled until an entry is confirmed. At stage 0 a non-zero choice is the
      // 1-based category; battleIndex and battleTitle are reset and action becomes 5. At stage 1
      // the choice is the entry and action becomes 1.
      int chosen = getChosenFaq();

      if (chosen >= 0) {
        battleDone = false;

        if (battleStage == 0)
        {
          battleCount = chosen;

          if (battleCount != 0) {
            if (battleCount == battleNames.length) {}
            battleIndex = -1;
            battleTitle = "";
            action = 5;
          }
        }
        else if (battleStage == 1)
        {
          battleIndex = chosen;

          // Entries are 1-based, so an index equal to the category's entry count is its last
          // entry, which opens the free description label. Example: three entries, choice 3.
          if ((battleIndex != 0) && (battleIndex == battleTexts[(battleCount - 1)].length)) {
            scriptAPI.api.ScriptSystem.createLabel("autoFAQtitledetail_input", "请输入你想要描述的问题", battleTitle, 0, 2, 20, 0, false);
          }

          action = 1;
        }

      }

    }
    else if (dialogType == STATE_NONE) {
      // A negative result from the list view closes the panel.
      if (updateMenu() < 0) {
        valneRen.game.comUI.ItemGroups.clearAll();
        valneRen.game.comUI.CommandBuffer.clear();
        result = -1;
      }
    }
    else if (dialogType == STATE_MARK) {
      // Views 1 and 3 share the two-button dialog; closing returns to the list.
      if (handleDeleteChoice() == 0) {
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == STATE_DELETE_ALL) {
      // The report view also removes its widgets on close.
      if (updateMode() == 0) {
        hidePanels();
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == STATE_READ) {
      if (handleDeleteChoice() == 0) {
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == modeAction) {
      if (updateMailState() == 0) {
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == STATE_TAB_FIVE) {
      if (handleSysInput() == 0) {
        dialogType = STATE_NONE;
      }
    }
    else if (dialogType == STATE_TAB_SEVEN) {
      // Bulk confirmation. allAction 0 deletes all messages of allIndex and allAction 1 marks them
      // read. After choice 0 the page goes back to its list, where the wait tip stays until the
      // reply closes it.
      int choice = valneRen.game.TipDialog.processTip();

      if (choice == 0) {
        String tip;

        if (allAction == 0) {
          deleteMessage(0, allIndex, -1L);
          tip = valneRen.data.TextLoader.getText(412, "di_\u8054\u7f51\u5168\u90e8\u5220\u9664", (String[][])null);
        } else if (allAction == 1) {
          deleteMessage(1, allIndex, -1L);
          tip = valneRen.data.TextLoader.getText(1657, "di_\u5168\u90e8\u5df2\u8bfb", (String[][])null);
        } else {
          tip = "";
        }

        valneRen.game.TipDialog.showTipAndActivate(tip);
        dialogType = STATE_NONE;
      } else if (choice == 1) {
        dialogType = STATE_NONE;
      }
    }

    return result;
  }

  /**
   * Returns the slot of id in box table by scanning the 50 slots in order, or -1. A negative id
   * returns -1 at once, so the -1 of empty slots never matches; the box must be allocated.
   */
  static int findIndex(int table, long id)
  {
    int notFound = -1;

    if (id < 0L) {
      return notFound;
    }
    for (int i = 0; i < 50; i++) {
      if (idTable[table][i] == id) {
        return i;
      }
    }
    return notFound;
  }

  public static void setMode(int value)
  {
    mode = (byte)value;
  }

  /**
   * Asks for one mail's content as packet 4372 with its id, and clears checkPending so the views
   * read the slot arrays.
   */
  public static void sendCheckMsg(long id)
  {
    scriptAPI.api.DataStore.openOutput("reqCheckMsg");

    scriptAPI.api.DataStore.writeLong("reqCheckMsg", id);

    byte[] data = scriptAPI.api.DataStore.getOutputBytes("reqCheckMsg");
    scriptAPI.api.DataStore.closeOutput("reqCheckMsg");
    valneRen.net.PacketBuffer.addPacket((short)4372, data);

    checkPending = false;
  }

  /**
   * Applies a question status update: a count byte, then ids; each id found in itemIds has its new
   * type byte read and its flag cleared. clearPending is raised when a list exists and the count
   * is positive.
   */
  public static void refreshStatus(String key)
  {
    byte count = scriptAPI.api.DataStore.readByte(key);

    if ((itemIds != null) && (itemIds.length > 0) && (count > 0)) {
      clearPending = true;

      for (int i = 0; i < count; i++) {
        long id = scriptAPI.api.DataStore.readLong(key);

        for (int j = 0; j < itemIds.length; j++) {
          if (itemIds[j] == id) {
            extTypes[j] = scriptAPI.api.DataStore.readByte(key);

            itemFlags[j] = 0;
            break;
          }
        }
      }
    }
  }

	 
	

	
	/**
	 * Draws tab 0 of the enemyEnelose view: visible rows of attacker names (isDetailVisible) or
	 * the slot's extraA, each split into at most three lines, then the tip bar; an empty list
	 * shows text 1667.
	 */
	public static void drawEnergyList() {
		
		
	
		
		// 获取列表参数
		short startX = ListManager.getStats("battleEneGene")[0];
		short startY = ListManager.getStats("battleEneGene")[1];
		short drawWidth = ListManager.getStats("battleEneGene")[2];
		short viewHeight = ListManager.getStats("battleEneGene")[3];

		// 列表为空时显示提示
		if (ListManager.getItemCount("battleEneGene") <= 0) {
			TipDialog.drawPanel(5, startX, startY, drawWidth + 5, viewHeight);
			TipDialog.drawTextOutlined(TextLoader.getText(1667, "", (String[][]) null), startX + 5, startY + 10, 0x7EF8C3, 0, 0);
			return;
		} else {
			ListManager.drawList("battleEneGene", startX + drawWidth, startY, viewHeight);
		}

		

		// 计算每项高度
		int perItemHeight = (int) (ListManager.getStats("battleEneGene")[5] / ListManager.getItemCount("battleEneGene"));
		perItemHeight -= 3; // 预留边框
		short yCoord = ListManager.getStats("battleEneGene")[4];
		// 设置裁剪区域
		int[] oldClip = ScriptGraphics.getClip();
		ScriptGraphics.setClip(startX, startY - 3, drawWidth, viewHeight);

		// 绘制列表项
		for (int i = 0; i < ListManager.getItemCount("battleEneGene"); i++) {
			int currentY = (ListManager.itemOffset("battleEneGene", i));
			// 检查是否在可视区域内
			if ((currentY + perItemHeight - yCoord > 0) && (currentY - yCoord <= viewHeight)) {
				boolean isSelected = ListManager.getCursor("battleEneGene") == i && cursorState == 0;

				TipDialog.drawPanel(5, startX, startY + currentY - yCoord, drawWidth, perItemHeight);

				// 绘制项目内容
				int itemY = startY - yCoord + currentY;

				String[] lines = TextWrapper.splitText(isDetailVisible() ? attackerNames[i] : extraA[selectedIndex][i], "\n");
				int drawLines = lines.length > 3 ? 3 : lines.length;

				// 首行
				TipDialog.drawTextAt(lines[0], startX + 5, itemY, 0, 0xCCCCCC);

				// 其余行，最多显示三行
				for (int l = 1; l < drawLines; l++) {
					TipDialog.drawTextAt(lines[l], startX + 5, itemY + l * 20, 0, 0x32C859);
				}

				// 绘制选中边框
				if (isSelected) {
					TipDialog.drawPanel(3, startX - 2, startY + currentY - 3 - yCoord, drawWidth + 4, perItemHeight + 6);
				}
			}
		}

		// 恢复裁剪区域
		ScriptGraphics.setClip(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		
		BattleScreen.drawTipBar();
	}

	/**
	 * Builds the "battle" scroll panel for tab 1 of the enemyEnelose view: one line per entry of
	 * attackerUnits while isDetailVisible is true, otherwise of the slot's battleSlots; with none
	 * the range is 0.
	 */
	public static void updateBattleScroll() {
		int contentHeight = 0;
		PanelManager.removePanel("battle");
		PanelManager.addPanel("battle", new short[] { (short) (battleRect[0]), (short) (battleRect[1] + 5), battleRect[2], (short) (panelHeight - 10) });
		if (isDetailVisible()) {
			if (attackerUnits != null) {
				contentHeight = attackerUnits.length * lineHeight;
			}
		} else {
			if (battleSlots != null && battleSlots[selectedIndex] != null) {
				contentHeight = battleSlots[selectedIndex].length * lineHeight;
			}
		}
		PanelManager.setRange("battle", panelWidth - 10, contentHeight);
	}

	/**
	 * Scroll input of that tab. Returns 1, giving focus to the back button, when the panel reports
	 * 2 or the content fits while focused, -1 otherwise.
	 */
	public static int checkBattleScroll() {
		int result = 0;
		if (!(PanelManager.handlePanelInput("battle", cursorState == 0 ? 3 : 2) == 2 || (PanelManager.getPanelRect("battle")[3] >= PanelManager.getPanelRect("battle")[7] && cursorState == 0))) {
			result = -1;
		} else {
			ScriptSystem.resetCounters();
			result = 1;
		}
		return result;
	}

	/**
	 * Draws tab 1 of the enemyEnelose view: numbered building names and their values in two
	 * columns, moved up by the scroll offset, or text 1668 without a table.
	 */
	public static void drawBattleList() {
		int x = battleRect[0];
		int y = battleRect[1];
		int i;
		
		// 背景范围
		TipDialog.drawPanel(5, x, y, battleRect[2] + 5, panelHeight);

		int textX = x + 5;
		int textY = y + 5;

		

		short[][] seq = null;
		if (isDetailVisible()) {
			seq = attackerUnits;
		} else {
			if (battleSlots != null && battleSlots[selectedIndex] != null) {
				seq = battleSlots[selectedIndex];
			}
		}
		if (seq != null) {
			PanelManager.showPanel("battle", battleRect[0] + battleRect[2] - 5, textY, panelHeight - 10);
			i = textY - PanelManager.getPanelRect("battle")[5];
			int valueX = textX + battleRect[2] / 3;
			int[] clip = ScriptGraphics.getClip();
			ScriptGraphics.setClip(battleRect[0], battleRect[1] + 5, battleRect[2], panelHeight - 10);

			for (int row = 0; row < seq.length; row++) {
				if (!(lineHeight + i <= textY || i >= textY + panelHeight)) {
					TipDialog.drawTextAt((row + 1) + "." + BuildingTable.getName(seq[row][0]), textX, i + row * lineHeight, 0, 0x7EF8C3);
					TipDialog.drawTextAt((seq[row][1]) + "", valueX, i + row * lineHeight, 0, 0x7EF8C3);
				}
			}
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			TipDialog.drawTextOutlined(TextLoader.getText(1668, "", (String[][]) null), textX + 5, textY + 10, 0x7EF8C3, 0, 0);
		}
	}

	static void clearBattleState() {
	}

	/**
	 * Returns -1 for every call.
	 */
	static int noResult() {
		return -1;
	}

	static void resetMailState() {
	}

	/**
	 * Per-frame input of the mail view (dialogType 4) by step: 0 the mail and its buttons, 1 the
	 * contact picker, 2 the role view run by ClanManaFlow. Returns 0 to close the view, -1 to
	 * stay.
	 */
	static int updateMailState() {
		int result = 0;
		if (mode == 0) {
			result = handleMailInput2();
		} else {
			if (mode == 1) {
				int s = updateContactPicker();
				if (s == 0) {
					return result;
				}
				// A chosen contact becomes the receiver and the view closes; the picker's cursor
				// row indexes contactNames.
				if (s == 1) {
					setAdText(contactNames[ListManager.getCursor("choosemailer")]);
					ScriptSystem.clearLabels();
					return result;
				}
			} else if (mode == 2) {
				// ClanManaFlow's flag 0 closes the view, -1 is reset, and 1 runs its sub-state
				// until it reports 0, which returns to step 0 with the mail layout rebuilt.
				int r = ClanManaFlow.getStateFlag();
				if (r == 0)
					return result;
				if (r == -1)
					ClanManaFlow.resetStateFlag();
				else if (r == 1 && ClanManaFlow.updateSubState() == 0) {
					mode = 0;
					layoutMailDetail();
				}
			}
			result = -1;
		}
		
		return result;
	}

	/**
	 * Draws the mail view for the same steps that updateMailState runs.
	 */
	static void drawMailState() {
		if (mode == 0) {
			drawMailBody();
		} else if (mode == 1) {
			drawContactPicker();
		} else if (mode == 2) {
			int r = ClanManaFlow.getStateFlag();
			if(r == 0) {
				return;
			}
			if (r == -1) {
				ClanManaFlow.resetStateFlag();
			} else if (r == 1) {
				ClanManaFlow.dispatchPage();
			}
		}
	}

	/**
	 * Lays out the mail view: the "mesDetail" buttons on the bottom row, the body panel size and
	 * the scroll range from the body. An inbox mail (32) gets three buttons from the left and one
	 * at the right; any other gets one at each side. Focus starts on the buttons.
	 */
	static void layoutMailDetail() {
		int posY = TipDialog.panelY + TipDialog.panelHeight - 5 - padding;
		
		String[] actions = {"", "", "", ""};
		ItemGroups.removeGroup("mesDetail", true);
		CommandBuffer.addCommandWithText(actions[0], 8, 0xCB8, 0xCB8, "", btnSize);
		CommandBuffer.addCommandWithText(actions[1], 8, 0xA53, 0xA53, "", btnSize);
		CommandBuffer.addCommandWithText(actions[2], 8, 0xCBC, 0xCBC, "", btnSize);
		CommandBuffer.addCommandWithText(actions[3], 8, 0x9F3, 0x9F3, "", btnSize);
		
		if (ItemGroups.addGroup("mesDetail") == 0) {
			if (activeChatChannel == 32) {
				// 计算按钮间距
				final int gap = (TipDialog.panelWidth - 10 - btnSize * 4) / 3;
				int startX = TipDialog.panelX + 5;
				ItemGroups.addPositionedItem("mesDetail", actions[0], startX, posY);
				ItemGroups.addPositionedItem("mesDetail", actions[1], startX + gap + btnSize, posY);
				ItemGroups.addPositionedItem("mesDetail", actions[2], startX + (gap + btnSize) * 2, posY);
			} else {
				ItemGroups.addPositionedItem("mesDetail", actions[1], TipDialog.panelX + 5, posY);
			}
			// 关闭按钮放在最右侧
			ItemGroups.addPositionedItem("mesDetail", actions[3], TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize, posY);
		}
		
		panelWidth = TipDialog.panelWidth - 10;
		// The body panel leaves room for two header rows of lineHeight + 6 and one more line.
		panelHeight = TipDialog.bottomY - padding - 25 - ((lineHeight + 6) * 2 + lineHeight);

		PanelManager.removePanel("battle");
		PanelManager.addPanel("battle", new short[] { });
        // Category 32 reads the inbox, any other the outbox.
        int type = (activeChatChannel == 32 ? 0 : 1);
		if (bodyTable[type][selectedIndex] != null) {
			int totalH = TipDialog.getTextHeight(bodyTable[type][selectedIndex], panelWidth - 30);
			PanelManager.setRange("battle", panelWidth - 10, totalH);
		}
		choiceState = 1;
	}

	/**
	 * Input of the mail step: it scrolls the body, lets states 131072 and 262144 jump to the first
	 * or last button, returns to the text on state or flag 1 from the first button, and acts on a
	 * confirmed button (reply, delete, view the other party, close). Returns 0 to close the view,
	 * -1 otherwise.
	 */
	static int handleMailInput2() {
		int result = -1;
		int type = (activeChatChannel == 32 ? 0 : 1);

		// 处理滑动
		if (PanelManager.handlePanelInput("battle", choiceState == 0 ? 3 : 2) == 2 || (PanelManager.getPanelRect("battle")[3] > PanelManager.getPanelRect("battle")[7] && choiceState == 0)) {
			choiceState = 1;
		}
		final String[] actions = { "", "", "", "" };
		if (ScriptSystem.hasState(131072)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("mesDetail", 0);
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("mesDetail", ItemGroups.getFreeItemSlot("mesDetail") - 1);
			ScriptSystem.resetCounters();
		}

		if (ItemGroups.getSelectedIndex("mesDetail") == 0 && choiceState == 1 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
			choiceState = 0;
			ScriptSystem.resetCounters();
		}
		String target = ItemGroups.moveSelection("mesDetail", (choiceState == 1 ? 3 : 2));
		if (target.endsWith("2")) {
			// The confirm marker, the key's last character, is cut off before comparing.
			target = target.substring(0, target.length() - 1);
			if (target.equals(actions[0])) {
				ItemGroups.removeGroup("mesDetail", true);
				String subject = mailSubject[type][selectedIndex];
				// A sender equal to text 150 cannot be replied to: text 1669 is shown and the view
				// closes.
				if (subject.equals(TextLoader.getText(150, "", (String[][]) null))) {
					TipDialog.showTip(TextLoader.getText(1669, "", (String[][]) null));
					return 0;
				}
				// A reply moves to menu tab 2, whose write sub-page opens through drawFrame(2),
				// with the receiver filled in.
				openMenu(2);
				drawFrame(2);
				setAdText(subject);
				return 0;
			}
			// 删除
			else if (target.equals(actions[1])) {
				ItemGroups.removeGroup("mesDetail", true);
				// Inbox deletes use offset -1, outbox deletes 0.
				if (activeChatChannel == 32) {
					deleteMessage(0, -1, selectedItemId);
				} else if (activeChatChannel == 33) {
					deleteMessage(0, 0, selectedItemId);
				}
				TipDialog.showTipAndActivate(TextLoader.getText(1686, "", (String[][]) null));

				return 0;
			}
			// 邀请
			else if (target.equals(actions[2])) {
				// 对方是自己时直接切换场景
				if (mailSubject[(activeChatChannel == 32 ? 0 : 1)][selectedIndex].equals(Role.getName())) {
					RoleManager.init();
					SceneManager.setScene(42);
					return result;
				}
				
				ItemGroups.removeGroup("mesDetail", true);
				// Otherwise the other party's role is requested by name, and step 2 waits for
				// ClanManaFlow behind a waiting tip.
				ClanManaFlow.sendRoleInfoRequest(-1L, mailSubject[(activeChatChannel == 32 ? 0 : 1)][selectedIndex]);
				ClanManaFlow.resetView(0);
		
				mode = 2;
				TipDialog.showTipAndActivate(TextLoader.getText(1689, "", (String[][]) null));
			}
			// 关闭
			else if (target.equals(actions[3])) {
				ItemGroups.removeGroup("mesDetail", true);
				result = 0;
			}
		}
		return result;
	}

	static void drawMailBody() {
		BattleScreen.showNoticeById((short) 2815);
		boolean isDown = false;
		int type = (activeChatChannel == 32 ? 0 : 1);
		int x = TipDialog.panelX;
		int y = TipDialog.panelY;
		int top = y + 5;
		x += 5;
		// title
		TipDialog.drawPanel(5, x, top, panelWidth, (lineHeight + 6));
		final int textY = top + 3;
		// title - 标题
		String who = TextLoader.getText(1661, "", (String[][]) null) + "" + mailBodies[type][selectedIndex];
		if (ScriptGraphics.getTextWidth(who) > panelWidth - 10) {
			RollField.draw("MSGDETAIL", who, x + 5, textY, panelWidth - 10, true, 0xF9FF37);
		} else {
			TipDialog.drawTextAt(who, x + 5, textY, 0, 0xF9FF37);
		}
		top += (lineHeight + 11);
		// 邮件主体
		TipDialog.drawPanel(5, x, top, panelWidth, (lineHeight * 2 + 6));
		int tx = 0;
		String mesInfo = null;
		if (appealType == 2 && mailSubMode == 1) {
			mesInfo = TextLoader.getText(1660, "", (String[][]) null);
		} else {
			mesInfo = TextLoader.getText(1662, "", (String[][]) null) + "";
		}

		tx = ScriptGraphics.getTextWidth(mesInfo);
		TipDialog.drawTextAt(mesInfo, x + 5, top + 3, 0, 0x339999);
		TipDialog.drawTextAt(mailSubject[(type)][selectedIndex], x + 5 + (tx), top + 3, 0, 0xE6BB76);
		TipDialog.drawTextAt((TipDialog.formatDateTime(timeTable[(type)][selectedIndex])), x + 5, top + 3 + lineHeight, 0, 0xCCCCCC);
		final int col = 0;
		if (LoginScreen.isSpecialChannel() && flagTable[type][selectedIndex] == 32) {
			ScriptResourceApi.drawImage(10723, (panelWidth + x) - ScriptResourceApi.getImageWidth(10723, col) - 10, ((lineHeight * 2 + 6) - ScriptResourceApi.getImageHeight(10723, col)) / 2 + top, 0);
		}
		top += (lineHeight * 2 + 6) + 5;
		// 底色
		TipDialog.drawPanel(5, x, top, panelWidth, panelHeight);

		PanelManager.showPanel("battle", panelWidth + x - 7, top + 5, panelHeight - 10);
		// 文本
		String noTips = TextLoader.getText(1406, "", (String[][]) null);
		
		final short posY = PanelManager.getPanelRect("battle")[5];
		String text = (bodyTable[(type)][selectedIndex] != null ? bodyTable[(type)][selectedIndex] : noTips);
		// 绘制邮件的主体
		ScriptGraphics.getWrappedTextHeight(text, x + 5, top + 5 - posY, x + 5, top + 5, panelWidth - 10, panelHeight -
		10);
 
		ItemGroups.drawGroup("mesDetail", choiceState == 1 ? true : isDown, true);
	}

	static void layoutSysDetail() {
		int posY = TipDialog.panelY + TipDialog.panelHeight - 5 - padding;
		String[] actions = { "", ""};
		ItemGroups.removeGroup("sysDetail", true);
		CommandBuffer.addCommandWithText(actions[0], 8, 0xA53, 0xA53, "", btnSize);
		CommandBuffer.addCommandWithText(actions[1], 8, 0x9F3, 0x9F3, "", btnSize);
		if (ItemGroups.addGroup("sysDetail") == 0) {
			// 关闭按钮放在最右侧
			ItemGroups.addPositionedItem("sysDetail", actions[0], TipDialog.panelX + 5, posY);
			ItemGroups.addPositionedItem("sysDetail", actions[1], TipDialog.panelX + TipDialog.panelWidth - 5 - btnSize, posY);
		}
		// 默认选择关闭按钮
		ItemGroups.setSelectedIndex("sysDetail", 1);
		panelWidth = TipDialog.panelWidth - 10;
		panelHeight = TipDialog.bottomY - padding - 25 - ((lineHeight + 6) * 2);

		PanelManager.removePanel("battle");
		PanelManager.addPanel("battle", new short[] { });
		if (bodyTable[(0)][selectedIndex] != null) {
			int totalH = TipDialog.getTextHeight(bodyTable[(0)][selectedIndex], panelWidth - 30);
			PanelManager.setRange("battle", panelWidth - 10, totalH);
		}
		
		if (mailBodies[0][selectedIndex] != null) {
            if (mailBodies[0][selectedIndex].equals("\u53c2\u4e0e\u5efa\u56fd\u6210\u529f")) {
            	
            	ShareChannel.setPendingKey(ShareChannel.extraTextU);
             
            } else if (mailBodies[0][selectedIndex].equals("")) {
            	ShareChannel.setPendingKey(ShareChannel.extraTextA);
            } else {
            	ShareChannel.setPendingKey("");
            }
        }
		

		choiceState = 1;
	}

	static int handleSysInput() {
		int result = -1;
		// 处理滑动
		if (PanelManager.handlePanelInput("battle", choiceState == 0 ? 3 : 2) == 2 || (PanelManager.getPanelRect("battle")[3] > PanelManager.getPanelRect("battle")[7] && choiceState == 0)) {
			choiceState = 1;
		}
		if (ScriptSystem.hasState(131072)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("sysDetail", 0);
			ScriptSystem.resetCounters();
		} else if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("sysDetail", ItemGroups.getFreeItemSlot("sysDetail") - 1);
			ScriptSystem.resetCounters();
		}

		if (ItemGroups.getSelectedIndex("sysDetail") == 0 && choiceState == 1 && ScriptSystem.hasState(1)) {
			choiceState = 0;
			ScriptSystem.resetCounters();
		}
		String target = ItemGroups.moveSelection("sysDetail", (choiceState == 1 ? 3 : 2));
		if (target.endsWith("2")) {
			final byte result1 = ItemGroups.getSelectedIndex("sysDetail");
			ItemGroups.removeGroup("sysDetail", true);
			if (result1 == 0) {
				deleteMessage(0, -1, selectedItemId);
				TipDialog.showTipAndActivate(TextLoader.getText(1685, "", (String[][]) null));
				ItemGroups.removeGroup("sysDetail", true);
				return 0;
			} else
			if (result1 == 1) {
				ItemGroups.removeGroup("sysDetail", true);
				return 0;
			}

		}
		return result;
	}

	static void drawSysBody() {
		BattleScreen.showNoticeById((short) 2814);
		
		int x = TipDialog.panelX;
		int y = TipDialog.panelY;
		int top = y + 5;
		x += 5;
		
		// title
		TipDialog.drawPanel(5, x, top, panelWidth, lineHeight + 6);
		RollField.draw("recent", mailBodies[(0)][selectedIndex], x + 5, top + ((lineHeight + 6 -lineHeight)/2),   panelWidth - 8, ScriptGraphics.getTextWidth(mailBodies[(0)][selectedIndex])
																									  > panelWidth - 8, 0xCCCCCC);
		top += (lineHeight + 11);
		// 邮件主体
		TipDialog.drawPanel(5, x, top, panelWidth, panelHeight);
		PanelManager.showPanel("battle", panelWidth + x - 7, top + 5, panelHeight - 10);
		String noTips = TextLoader.getText(1406, "", (String[][]) null);
		String title = noTips;
		short posY = PanelManager.getPanelRect("battle")[5];
		if (bodyTable[(0)][selectedIndex] != null) {
			title = bodyTable[(0)][selectedIndex];
			if(!mailBodies[0][selectedIndex].equals("") || title.indexOf(Role.getName()) >= 0) {
				ShareChannel.submitShareResult((panelWidth - ScriptResourceApi.getImageWidth(10800, 0)) / 2 + x, top + panelHeight + lineHeight + 5 + 10);
			}
		}
		
		
		// 绘制邮件的主体
		ScriptGraphics.getWrappedTextHeight(title, x + 5, top + 5 - posY, x + 5, top + 5, panelWidth - 10, panelHeight - 10);
		
		
		// 间隔
		top += (panelHeight) + 5;
		// 时间
		TipDialog.drawPanel(5, x, top, panelWidth, (lineHeight + 6));
		// time
		TipDialog.drawTextAt(TipDialog.formatDateTime(timeTable[(0)][selectedIndex]), x + 5, top + 3, 0, 0xCCCCCC);

		
		ItemGroups.drawGroup("sysDetail", choiceState == 1, true);
}

	
	/**
	 * 清除所有缓存信息
	 */
	static void clearDetailCaches() {
		idTable = null;
		flagTable = null;
		mailTime = null;
		mailSubject = null;
		mailBodies = null;
		bodyTable = null;
		timeTable = null;
		mailFlags = null;
		dbBytes = null;

		mailFrom = null;

		mailTitle = null;

		extraA = null;

		altTextRows = null;

		countList = null;
		
		battleSlots = null;
		altPartCounts = null;
		altPartShapes = null;
		enemyLoseStats = null;
		extraH = null;
		extraI = null;
		 
		detailTexts = null;
	}

	static boolean takeClearFlag() {
		boolean f = clearPending;
		clearPending = false;
		return f;
	}

	
	public static boolean isClearPending() {
		return clearPending;
	}

	
	static void sendSettleRequest() {
		PacketBuffer.addPacket((short)0x111A, new byte[]{1});
		
	}

	static void sendCancelRequest() {
		PacketBuffer.addPacket((short)0x180A, new byte[]{0});
		
	 
	}

	public static boolean isDetailVisible() {
		return checkPending;
	}

    public static void drawFrame() {
        BattleScreen.flushBackBuffer();
        // Every view except the list is drawn over the current battle screen, and a tip over the list
        // (the back buffer holds the fief map as it was when the mail opened).
        if (dialogType != viewList || TipDialog.visible) BattleScreen.drawCurrentScreen();
        if (BattleScreen.flushPending) {
            if (dialogType == viewList) BattleScreen.flushPending = false;
            BattleScreen.fillRect(BattleScreen.colorTable[BattleScreen.getBgmState()][0], BattleScreen.colorTable[BattleScreen.getBgmState()][1], 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        }
        if (TipDialog.visible && (dialogType != viewList || idleFlag != 4)) {
            TipDialog.paint();
            return;
        }
        selectedIndex = lastIndex + getMailIds(0).length - listCount;
        if (dialogType == viewList) {
            drawMenu();
        } else if (dialogType == viewTitle) {
            drawTitleBar();
        } else if (dialogType == viewSecond) {
            drawMode();
        } else if (dialogType == viewTitleAlt) {
            drawTitleBar();
        } else if (dialogType == viewMode) {
            drawMailState();
        } else if (dialogType == viewState) {
            drawSysBody();
        } else if (dialogType == viewTip) {
            TipDialog.paint();
        }
    }

    public static void drawFrame(int i) {
        firstRun = true;
        defaultTab = (byte) i;
    }

    static void requestBattleResult(long id) {
        DataStore.openOutput("reqFightResult");
        DataStore.writeLong("reqFightResult", id);
        byte[] data = DataStore.getOutputBytes("reqFightResult");
        DataStore.closeOutput("reqFightResult");
        PacketBuffer.addPacket((short) 4383, data);
    }

    public static void handleResultCode(String s) {
        TipDialog.setTipVisible(false);
        short reqType = DataStore.readShort(s);
        byte subType = DataStore.readByte(s);
        if (reqType == -1) {
            TipDialog.showTip(TextLoader.getText(2367, "di_\u8f7d\u5165\u5931\u8d25", (String[][]) null));
            battleLevel = 0;
        } else if (reqType == -2) {
            TipDialog.showTip(TextLoader.getText(2351, "di_\u95ee\u9898\u6570\u6ee1\u65e0\u6cd5\u65b0\u5efa", (String[][]) null));
            battleLevel = 0;
        } else if (reqType == -3) {
            TipDialog.showTip(TextLoader.getText(2368, "di_\u90ae\u4ef6\u5df2\u8bc4\u4ef7\u4e0d\u53ef\u56de\u590d", (String[][]) null));
            battleLevel = 0;
        } else if (reqType == -1002) {
            TipDialog.showTip(TextLoader.getText(2369, "di_\u627e\u4e0d\u5230\u5bf9\u5e94\u90ae\u4ef6", (String[][]) null));
            battleLevel = 0;
        } else if (reqType == -1003) {
            TipDialog.showTip(TextLoader.getText(2370, "di_\u6807\u9898\u7c7b\u578b\u4e3a\u7a7a", (String[][]) null));
        } else if (reqType == -1004) {
            TipDialog.showTip(TextLoader.getText(2371, "di_\u6807\u9898\u7c7b\u578b\u957f\u5ea6\u9519\u8bef", (String[][]) null));
        } else if (reqType == -1005) {
            TipDialog.showTip(TextLoader.getText(2372, "di_\u6807\u9898\u4e3a\u7a7a", (String[][]) null));
        } else if (reqType == -1006) {
            TipDialog.showTip(TextLoader.getText(2373, "di_\u6807\u9898\u957f\u5ea6\u9519\u8bef", (String[][]) null));
        } else if (reqType == -1007) {
            TipDialog.showTip(TextLoader.getText(2374, "di_\u5185\u5bb9\u4e3a\u7a7a", (String[][]) null));
        } else if (reqType == -1008) {
            TipDialog.showTip(TextLoader.getText(2375, "di_\u5185\u5bb9\u957f\u5ea6\u9519\u8bef", (String[][]) null));
        } else if (reqType == -1009) {
            TipDialog.showTip(TextLoader.getText(2361, "di_\u8f93\u5165\u624b\u673a\u53f7\u7801\u9519\u8bef", (String[][]) null));
        } else if (reqType == -1010) {
            TipDialog.showTip(TextLoader.getText(2376, "di_\u73a9\u5bb6\u8bc4\u4ef7\u610f\u89c1\u8fc7\u957f", (String[][]) null));
        } else if (reqType == -10) {
            TipDialog.showTip(TextLoader.getText(2364, "di_\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374", (String[][]) null));
        } else if (reqType == 0) {
            byte num = DataStore.readByte(s);
            if (subType == 0) {
                itemIds = new long[num];
                titles = new String[num];
                extTypes = new byte[num];
                itemFlags = new byte[num];
                tickCounts = new long[num];
                cooldowns = new long[num];
                cooldownStarts = new long[num];
                battleFlags = new byte[num][];
                cellFlags = new byte[num][];
                cellTexts = new String[num][];
                itemValues = new String[num][];
                replyTimes = new long[num][];
                for (byte j = 0; j < num; ++j) {
                    itemIds[j] = DataStore.readLong(s);
                    titles[j] = DataStore.readUTF(s);
                    extTypes[j] = DataStore.readByte(s);
                    itemFlags[j] = DataStore.readByte(s);
                    tickCounts[j] = DataStore.readLong(s);
                    cooldowns[j] = 0L;
                    cooldownStarts[j] = 0L;
                }
                action = -1;
                currentIndex = -1;
                detailOpen = 0;
                battleDone = false;
                battleLevel = 0;
                battleSubtitle = "";
                layoutItemList();
            } else if (subType == 1) {
                if (itemIds.length >= 5) {
                    // Full list: shift entries down and put the new one on top
                    for (int idx = 4; idx > 0; --idx) {
                        itemIds[idx] = itemIds[idx - 1];
                        titles[idx] = titles[idx - 1];
                        extTypes[idx] = extTypes[idx - 1];
                        itemFlags[idx] = itemFlags[idx - 1];
                        tickCounts[idx] = tickCounts[idx - 1];
                        cooldowns[idx] = cooldowns[idx - 1];
                        cooldownStarts[idx] = cooldownStarts[idx - 1];
                        battleFlags[idx] = battleFlags[idx - 1];
                        cellFlags[idx] = cellFlags[idx - 1];
                        cellTexts[idx] = cellTexts[idx - 1];
                        itemValues[idx] = itemValues[idx - 1];
                        replyTimes[idx] = replyTimes[idx - 1];
                    }
                    itemIds[0] = DataStore.readLong(s);
                    titles[0] = DataStore.readUTF(s);
                    extTypes[0] = DataStore.readByte(s);
                    itemFlags[0] = DataStore.readByte(s);
                    tickCounts[0] = DataStore.readLong(s);
                } else {
                    int len = itemIds.length + 1;
                    long[] oldIds = itemIds;
                    String[] oldTitles = titles;
                    byte[] oldExt = extTypes;
                    byte[] oldFlags = itemFlags;
                    long[] oldTicks = tickCounts;
                    long[] oldCd = cooldowns;
                    long[] oldCdStarts = cooldownStarts;
                    byte[][] oldBf = battleFlags;
                    byte[][] oldCf = cellFlags;
                    String[][] oldCt = cellTexts;
                    String[][] oldIv = itemValues;
                    long[][] oldRt = replyTimes;
                    itemIds = new long[len];
                    titles = new String[len];
                    extTypes = new byte[len];
                    itemFlags = new byte[len];
                    tickCounts = new long[len];
                    cooldowns = new long[len];
                    cooldownStarts = new long[len];
                    battleFlags = new byte[len][];
                    cellFlags = new byte[len][];
                    cellTexts = new String[len][];
                    itemValues = new String[len][];
                    replyTimes = new long[len][];
                    itemIds[0] = DataStore.readLong(s);
                    titles[0] = DataStore.readUTF(s);
                    extTypes[0] = DataStore.readByte(s);
                    itemFlags[0] = DataStore.readByte(s);
                    tickCounts[0] = DataStore.readLong(s);
                    cooldowns[0] = 0L;
                    for (int idx = 1; idx < len; ++idx) {
                        itemIds[idx] = oldIds[idx - 1];
                        titles[idx] = oldTitles[idx - 1];
                        extTypes[idx] = oldExt[idx - 1];
                        itemFlags[idx] = oldFlags[idx - 1];
                        tickCounts[idx] = oldTicks[idx - 1];
                        cooldowns[idx] = oldCd[idx - 1];
                        cooldownStarts[idx] = oldCdStarts[idx - 1];
                        battleFlags[idx] = oldBf[idx - 1];
                        cellFlags[idx] = oldCf[idx - 1];
                        cellTexts[idx] = oldCt[idx - 1];
                        itemValues[idx] = oldIv[idx - 1];
                        replyTimes[idx] = oldRt[idx - 1];
                    }
                }
                action = -1;
                currentIndex = -1;
                detailOpen = 0;
                battleDone = false;
                battleLevel = 0;
                battleSubtitle = "";
                layoutItemList();
            } else if (subType == 3 || subType == 4) {
                long id = DataStore.readLong(s);
                int idx = -1;
                int j = 0;
                while (j < itemIds.length) {
                    if (itemIds[j] == id) {
                        idx = j;
                        break;
                    }
                    ++j;
                }
                if (idx == -1) {
                    battleLevel = 0;
                    action = -1;
                    TipDialog.showTip("error");
                    return;
                }
                DataStore.readUTF(s);
                extTypes[idx] = DataStore.readByte(s);
                itemFlags[idx] = DataStore.readByte(s);
                tickCounts[idx] = DataStore.readLong(s);
                cooldowns[idx] = 0L;
                battleTitle2 = "";
                if (subType == 3) {
                    initPanel();
                    awaitingReply = true;
                } else {
                    awaitingReply = false;
                    battleLevel = 0;
                    action = -1;
                    TipDialog.showTip(TextLoader.getText(2377, "di_\u611f\u8c22\u8bc4\u4ef7", (String[][]) null));
                }
                layoutItemList();
            }
        }
    }

    public static void drawFrame2() {
        clearDetailCaches();
        clearArrays();
    }

    static void layoutBattleRows(int state) {
        mailMode = (byte) state;
        int icW = (itemGap * 2) + 50;
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.bottomY - 15 - padding - lineHeight - 6;
        int yy = (TipDialog.panelY + TipDialog.panelHeight) - 5 - padding;
        confirmRect = new short[]{(short) (TipDialog.panelX + 5), (short) yy, (short) icW, (short) padding};
        cancelRect = new short[]{(short) ((TipDialog.panelX + TipDialog.panelWidth) - 5 - icW), (short) yy, (short) icW, (short) padding};
        PanelManager.removePanel("battle");
        PanelManager.addPanel("battle", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 10 + (lineHeight + 6)), (short) panelWidth, (short) (panelHeight - 10)});
        if (bodyTable[0][selectedIndex] != null) {
            int totalH = TipDialog.getTextHeight(bodyTable[0][selectedIndex], panelWidth - 30);
            PanelManager.setRange("battle", panelWidth - 10, totalH);
        }
        choiceState = 1;
    }

    public static void loadNameTables(String s) {
        byte n1 = DataStore.readByte(s);
        battleNames = new String[n1];
        battleTexts = new String[n1][];
        for (byte a = 0; a < n1; ++a) {
            battleNames[a] = DataStore.readUTF(s);
            byte n2 = DataStore.readByte(s);
            battleTexts[a] = new String[n2];
            for (byte b = 0; b < n2; ++b) battleTexts[a][b] = DataStore.readUTF(s);
        }
    }

    public static void clearArrays() {
        itemIds = null;
        titles = null;
        extTypes = null;
        itemFlags = null;
        tickCounts = null;
        RollField.destroy();
    }

    public static void layoutProcessPanel(int mode) {
        loadMode = (byte) mode;
        panelWidth = TipDialog.panelWidth - 10;
        panelHeight = TipDialog.bottomY - 20 - padding * 2;
        String[] cmds = {"process_war", "process_up", "process_page", "process_down", "process_return"};
        ItemGroups.removeGroup("process", true);
        CommandBuffer.addCommandWithText(cmds[0], 8, 3136, 3136, "", buttonWidth);
        CommandBuffer.addCommandWithText(cmds[1], 8, 2612, 2612, "", btnSize);
        CommandBuffer.addCommandWithText(cmds[2], 8, -1, -1, "0/0", btnSize);
        CommandBuffer.addCommandWithText(cmds[3], 8, 2617, 2617, "", btnSize);
        CommandBuffer.addCommandWithText(cmds[4], 8, 2547, 2547, "", btnSize);
        if (ItemGroups.addGroup("process") == 0) {
            int sp = (TipDialog.panelWidth - btnSize * 4 - 10) / 3;
            int row1y = (TipDialog.panelHeight + TipDialog.panelY) - 5 - padding;
            int row2y = (TipDialog.panelY + TipDialog.panelHeight) - 10 - padding * 2;
            ItemGroups.addPositionedItem("process", cmds[0], TipDialog.panelX + 5, row2y);
            ItemGroups.addPositionedItem("process", cmds[1], TipDialog.panelX + 5, row1y);
            ItemGroups.addPositionedItem("process", cmds[2], TipDialog.panelX + 5 + btnSize + sp, row1y);
            ItemGroups.addPositionedItem("process", cmds[3], (sp + btnSize) * 2 + TipDialog.panelX + 5, row1y);
            ItemGroups.addPositionedItem("process", cmds[4], (TipDialog.panelX + TipDialog.panelWidth) - 5 - btnSize, row1y);
        }
        pageMode = 1;
        drawPageText(1);
        ScriptSystem.removeLabel("compage");
        ScriptSystem.clearLabels();
    }

    public static void applyLoadResult(String s) {
        short type = DataStore.readShort(s);
        TipDialog.setTipVisible(false);
        if (type == 0) {
            long id = DataStore.readLong(s);
            int idx = -1;
            for (int j = 0; j < itemIds.length; ++j) {
                if (itemIds[j] == id) {
                    idx = j;
                    break;
                }
            }
            extTypes[idx] = DataStore.readByte(s);
            DataStore.readUTF(s);
            tickCounts[currentIndex] = DataStore.readLong(s);
            cooldowns[currentIndex] = DataStore.readLong(s);
            if (cooldowns[currentIndex] != 0L) {
                cooldownStarts[currentIndex] = ScriptUtil.getCurrentTime();
            }
            short rc = DataStore.readShort(s);
            if (rc == 0) {
                battleFlags[currentIndex] = null;
                cellFlags[currentIndex] = null;
                cellTexts[currentIndex] = null;
                itemValues[currentIndex] = null;
                replyTimes[currentIndex] = null;
            } else {
                battleFlags[currentIndex] = new byte[rc];
                cellFlags[currentIndex] = new byte[rc];
                cellTexts[currentIndex] = new String[rc];
                itemValues[currentIndex] = new String[rc];
                replyTimes[currentIndex] = new long[rc];
                for (short k = 0; k < rc; ++k) {
                    battleFlags[currentIndex][k] = DataStore.readByte(s);
                    cellFlags[currentIndex][k] = DataStore.readByte(s);
                    cellTexts[currentIndex][k] = DataStore.readUTF(s);
                    itemValues[currentIndex][k] = DataStore.readUTF(s);
                    replyTimes[currentIndex][k] = DataStore.readLong(s);
                }
            }
            refreshDetail();
        } else if (type == -1) {
            TipDialog.showTip("RESULT_FAIL");
        } else if (type == -2) {
            TipDialog.showTip("RESULT_NOT_FOUNT");
        } else if (type == -1007) {
            TipDialog.showTip(TextLoader.getText(2374, "di_\u5185\u5bb9\u4e3a\u7a7a", (String[][]) null));
        } else if (type == -1008) {
            TipDialog.showTip(TextLoader.getText(2379, "di_\u53d1\u9001\u5185\u5bb9\u8fc7\u957f", (String[][]) null));
        } else if (type == -10) {
            TipDialog.showTip(TextLoader.getText(2364, "di_\u8bf7\u7b49\u5f85\u65f6\u95f4\u51b7\u5374", (String[][]) null));
        } else {
            TipDialog.showTip("Error!");
        }
    }

    static void initLayout() {
        dialogType = viewList;
        int textHeight = ScriptResourceApi.getImageHeight(1876, 0);
        short[] dims = BattleScreen.computeScreenSize();
        short w = dims[0];
        short h = dims[1];
        frameRect = new short[]{(short) ((screenWidth - w) / 2), (short) ((screenHeight - h) / 2), w, h};
        footerBounds = new short[]{(short) (frameRect[0] + 10), (short) (frameRect[1] + 35), (short) (frameRect[2] - 20), (short) (frameRect[3] - 70)};
        bounds = new short[]{(short) (footerBounds[0] + 5), (short) (footerBounds[1] + textHeight + 5), (short) (footerBounds[2] - 20), (short) (footerBounds[3] - textHeight - 10)};
        int btnW = itemGap * 2 + 50;
        closeButtonRect = new short[]{(short) (footerBounds[0] + footerBounds[2] - btnW - 2), (short) (footerBounds[1] + footerBounds[3] + 3), (short) btnW, (short) padding};
        deleteButtonBounds = new short[]{(short) (footerBounds[0] + 2), (short) (footerBounds[1] + footerBounds[3] + 3), (short) btnW, (short) padding};
        fieldTwoRect = new short[]{(short) ((screenWidth - btnW) / 2), (short) (footerBounds[1] + footerBounds[3] + 3), (short) btnW, (short) padding};
        TabBar.removeTab("menu");
        TabBar.addTab("menu", footerBounds);
        for (int i = 0; i < tabIconIds.length; ++i) {
            TabBar.addItem("menu", tabIconIds[i], null);
        }
        detailOpen = 1;
        idleFlag = -1;
        initTabBar = -1;
        BattleScreen.computeIllustrationRect();
    }

    public static void drawPageText(int mode) {
        PanelManager.removePanel("battle");
        PanelManager.addPanel("battle", new short[]{(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 10), (short) panelWidth, (short) (panelHeight - 10)});
        pageTitle = TextLoader.getText(133, "di_\u5185\u5bb9\u83b7\u53d6", (String[][]) null);
        CommandBuffer.setText("process_page", currentPage + "/" + pageCount);
        if (reportLines != null) {
            int end = linesPerPage * mode > totalLines ? totalLines : linesPerPage * mode;
            int start = (mode - 1) * linesPerPage;
            if (start <= totalLines) {
                if (start >= 0) {
                    String titles = "";
                    for (int i = start; i < end; ++i) {
                        if (reportLines[i] != null) titles += reportLines[i] + "\n";
                    }
                    if (!titles.equals("")) pageTitle = titles;
                }
                int totalH = TipDialog.getTextHeight(pageTitle, panelWidth - 20);
                PanelManager.setRange("battle", panelWidth - 10, totalH);
            }
        }
    }

    public static void handleDataResult(String data) {
        if (pendingId == 0) {
            TipDialog.setTipVisible(false);
            if (MailPanel.isDetailVisible()) {
                byte type = DataStore.readByte(data);
                long id = DataStore.readLong(data);
                readBattleReport(type, id, data);
            } else {
                byte type = DataStore.readByte(data);
                long id = DataStore.readLong(data);
                if (!readPageRecord(type, id, data)) {
                    TipDialog.showTip(TextLoader.getText(1406, "di_\u5185\u5bb9\u53d6\u5931\u8d25", (String[][]) null));
                }
                if (reportKind == 33) {
                    if (bodyTable[1][selectedIndex] != null) {
                        int totalH = TipDialog.getTextHeight(bodyTable[1][selectedIndex], panelWidth - 30);
                        PanelManager.setRange("battle", panelWidth - 10, totalH);
                    }
                } else if (bodyTable[0][selectedIndex] != null) {
                    if (dialogType == viewTitle && mailBodies[0][selectedIndex].equals(TextLoader.getText(1681, "di_\u63a0\u593a\u8b66\u62a5", (String[][]) null))) {
                        bodyTable[0][selectedIndex] += "\n" + TextLoader.getText(1722, "di_\u8bf4\u660e\u63a0\u593a\u65b9\u6cd5", (String[][]) null);
                    }
                    int totalH = TipDialog.getTextHeight(bodyTable[0][selectedIndex], panelWidth - 30);
                    PanelManager.setRange("battle", panelWidth - 10, totalH);
                }
            }
        } else if (pendingId == 3) {
            byte t = DataStore.readByte(data);
            long id = DataStore.readLong(data);
            readPageRecord(t, id, data);
            int idx = findIndex(t, id);
            if (idx >= 0) {
                if (flagTable[t][idx] == 48) {
                    SceneManager.setLastScene(SceneManager.getScene());
                    SceneManager.setScene(56);
                    GoldRechargePanel.open(idTable[t][idx], mailBodies[t][idx], bodyTable[t][idx], timeTable[t][idx]);
                }
            }
            pendingId = 0;
        } else {
            ClanManaFlow.updateMemberText(data);
            pendingId = 0;
        }
    }

    /**
     * Polls the FAQ menu built by showFaqMenu. Once an entry is confirmed the menu is removed and its
     * index is returned (0 is the back button, 1 to n the entries); -1 while nothing is chosen.
     */
    static int getChosenFaq() {
        String choice = ItemGroups.moveSelection("ChooseFAQ", 3);
        if (choice.endsWith("2")) {
            int chosen = ItemGroups.getSelectedIndex("ChooseFAQ");
            ItemGroups.removeGroup("ChooseFAQ", true);
            return chosen;
        }
        return -1;
    }

    /** Consumes the tab-bar reset that openMenu and initLayout (the page's open) request. */
    static boolean isTabReloadRequested() {
        if (initTabBar == -1) {
            initTabBar = 0;
            return true;
        }
        return false;
    }

    /** Consumes the flag loadList sets when the inbox changed. */
    static boolean isDataChanged() {
        boolean changed = listDirty;
        listDirty = false;
        return changed;
    }

    /** The list of the current menu tab. */
    static String getTabListKey() {
        if (currentTab == 0) {
            return "all";
        } else if (currentTab == 1) {
            return "doc";
        } else if (currentTab == 2) {
            return "mail";
        }
        return "sys";
    }

    static int getListSelection() {
        return ListManager.getCursor(getTabListKey());
    }

    static void setListSelection(int selection) {
        ListManager.setCursor(getTabListKey(), selection);
    }

    /** Sets the current tab up again, so its list follows the changed mail arrays. */
    static void rebuildLists() {
        if (currentTab == 0) {
            initAllTab();
        } else if (currentTab == 1) {
            initDocTab();
        } else if (currentTab == 2) {
            initMailPage();
        } else if (currentTab == 3) {
            layoutMailTabs();
        }
    }

    /** Opens the system-list mail under the cursor, as openItem does for the documents. */
    static void openSelectedMail() {
        if (mode == 0) {
            int cursor = ListManager.getCursor("sys");
            int rowIndex = findIndex(0, itemIds2[cursor]);
            selectButton(itemIds2[cursor], flagTable[0][rowIndex]);
        }
    }

    /** Sets the step of the mail detail that updateMailState runs (0 the mail, 1 the contact picker, 2 the role view). */
    static void setPendingMode(int value) {
        mode = (byte) value;
    }

    public static int getMenuIndex() {
        return TabBar.getSelectedIndex("menu");
    }

    public static void selectBattleTab(int index) {
        if (index >= 0 && index < 3) {
            battleTab = -1;
            TabBar.setSelectedIndex("battle", index);
        }
    }

    public static void onMailListResponse(String data) {
        byte result = DataStore.readByte(data);
        byte boxType = DataStore.readByte(data);
        int slot;
        if (boxType != 0 && boxType != 7) {
            slot = 0;
        } else {
            slot = 1;
        }
        if (DataStore.readByte(data) == 1) {
            byte count = DataStore.readByte(data);
            for (int n = 0; n < count; n++) {
                int index = findIndex(slot, DataStore.readLong(data));
                if (index >= 0) {
                    mailFlags[slot][index] = 1;
                }
            }
        } else {
            loadList(data, slot, true);
        }
        TipDialog.setTipVisible(false);
        int selection = getListSelection();
        rebuildLists();
        setListSelection(selection);
        if (result == 1) {
            TipDialog.showTip(TextLoader.getText(558, "di_\u63d0\u793a\u64cd\u4f5c\u5931\u8d25", (String[][]) null));
        }
    }

    static int updateMenu() {
        int result = 0;
        int tipState = TipDialog.getPressDelayState();
        int confirmed;
        if (tipState == 0) {
            if (!tabsLocked && (currentTab != 4 || currentTab == 4 && optionMode == 0 && optionSubMode == 0
                    || currentTab == 4 && optionMode == 1)
                    && ScriptSystem.applyFlagsInverted(1, closeButtonRect[0], closeButtonRect[1], closeButtonRect[2],
                            closeButtonRect[3])) {
                focus = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                confirmed = 0;
            } else if (!ScriptSystem.hasState(262144) && TipDialog.getPressDelayState() != 1) {
                if (focus != 0) {
                    if (ScriptSystem.hasState(1)) {
                        focus = 0;
                        ScriptSystem.resetCounters();
                        confirmed = 0;
                    } else if (ScriptSystem.hasState(2)) {
                        focus = 1;
                        ScriptSystem.resetCounters();
                        confirmed = 0;
                    } else if (ScriptSystem.hasState(65536)) {
                        ScriptSystem.resetCounters();
                        confirmed = 1;
                    } else {
                        confirmed = 0;
                    }
                } else {
                    confirmed = 0;
                }
                if (!tabsLocked) {
                    TabBar.handleInput("menu", 2);
                }
                byte tabIndex = (byte) TabBar.getSelectedIndex("menu");
                if (isTabReloadRequested() && currentTab != 4 || tabIndex != currentTab || isDataChanged()) {
                    currentTab = tabIndex;
                    if (currentTab == 0) {
                        initAllTab();
                    } else if (currentTab == 1) {
                        initDocTab();
                    } else if (currentTab == 2) {
                        initMailPage();
                    } else if (currentTab == 3) {
                        layoutMailTabs();
                    } else if (currentTab == 4) {
                        initOptionTab();
                    }
                } else {
                    int tabResult = -1;
                    if (currentTab == 0) {
                        tabResult = updateAllTab();
                    } else if (currentTab == 1) {
                        tabResult = handleMainInput();
                    } else if (currentTab == 2) {
                        tabResult = handleMailInput3();
                    } else if (currentTab == 3) {
                        tabResult = updateMailTabs();
                    } else if (currentTab == 4) {
                        tabResult = updateOptionTab();
                    }
                    if (tabResult == 0) {
                        focus = 0;
                    } else if (tabResult == 1) {
                        focus = 1;
                    }
                }
            } else {
                focus = 1;
                TipDialog.startPressDelay();
                ScriptSystem.resetCounters();
                confirmed = 0;
            }
        } else {
            confirmed = 0;
        }
        if (tipState == 2 || confirmed != 0) {
            if (focus == 1) {
                ScriptSystem.resetCounters();
                PanelManager.removePanel("menu");
                RollField.destroy();
                result = -1;
            } else if (focus == 0) {
                if (currentTab == 0) {
                    confirmAllTab();
                } else if (currentTab == 1) {
                    openItem();
                } else if (currentTab == 2) {
                    onMailAction();
                } else if (currentTab == 3) {
                    openSelectedMail();
                } else if (currentTab == 4) {
                    confirmOptionTab();
                }
            }
        }
        return result;
    }

    public static void selectEnemyLoseTab(int index) {
        if (index >= 0 && index <= 1) {
            enemyLoseSelection = -1;
            TabBar.setSelectedIndex("enemylose", index);
        }
    }

    public static void onSentMailResponse(String data) {
        byte result = DataStore.readByte(data);
        String message = DataStore.readUTF(data);
        if (result == 0) {
            loadList(data, 1, false);
        }
        TipDialog.showTip(message);
    }

    static void drawMenu() {
        TipDialog.resetClip();
        TipDialog.drawPanel(1, frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
        TipDialog.drawPanel(6, footerBounds[0], frameRect[1] + 6, footerBounds[2], bounds[1] - frameRect[1] - 7);
        TipDialog.drawPanel(6, footerBounds[0], footerBounds[1] + footerBounds[3] - 3, footerBounds[2], padding + 9);
        TipDialog.resetClip();
        TabBar.render("menu");
        String countText;
        if (currentTab == 0) {
            countText = collectPageIds(19, 0).length + collectPageIds(51, 0).length
                    + collectPageIds(34, 0).length + "/" + getMailIds(0).length;
            drawAllTab();
        } else if (currentTab == 1) {
            countText = collectPageIds(19, 0).length + "/" + collectPageIds(19, 2).length;
            drawList2();
        } else if (currentTab == 2) {
            countText = collectPageIds(34, 0).length + "/" + collectPageIds(34, 2).length;
            drawMailPage();
        } else if (currentTab == 3) {
            countText = collectPageIds(51, 0).length + "/" + collectPageIds(51, 2).length;
            drawSystemTab();
        } else if (currentTab == 4) {
            countText = "";
            drawOptionTab();
        } else {
            countText = "";
        }
        if (currentTab != 4) {
            TipDialog.drawTextOutlined(TextLoader.getText(1658, "di_\u6d88\u606f\u5217\u8868", (String[][]) null) + countText,
                    footerBounds[0] + 5, frameRect[1] + (footerBounds[1] - frameRect[1] - lineHeight) / 2, 8321219, 0, 0);
        }
        if ((currentTab != 4 || !tabsLocked) && !editorOpen && !pickerOpen) {
            TipDialog.drawCenteredFrame(closeButtonRect[0], closeButtonRect[1], 8, closeButtonRect[2], 2547,
                    focus == 1 || currentTab == 4 && optionMode == 0 && optionFocus == 0
                            || currentTab == 4 && optionMode == 1 && optionFocus == 0);
        }
    }

    public static void selectEnemyEneLoseTab(int index) {
        if (index >= 0 && index <= 1) {
            enemyEneLoseSelection = -1;
            TabBar.setSelectedIndex("enemyEnelose", index);
        }
    }

    public static void onSentMailList(String data) {
        initMailArrays(1);
        loadList(data, 1, false);
        if (mailBoxType == 1 && currentTab == 2) {
            loadMailList();
        }
    }

    static void initAllTab() {
        itemHeight = (short) ((lineHeight + 2) * 2);
        if (itemHeight < 50) {
            itemHeight = 50;
        }
        ListManager.clearAll();
        visibleMailIds = getMailIds(0);
        if (ListManager.addList("all", bounds) == 0) {
            for (int n = 0; n < visibleMailIds.length; n++) {
                ListManager.appendItem("all", itemHeight);
            }
        }
        listFocus = 0;
        focus = 0;
        RollField.destroy();
    }

    static void setContactListMode(int mode) {
        contactListMode = (byte) mode;
        BattleScreen.flushPending = true;
        if (contactListMode == 0) {
            refreshFriendList();
        } else if (contactListMode == 1) {
            initContactPicker();
        }
    }

    public static void onBattleReportPage(String data) {
        TipDialog.setTipVisible(false);
        if (DataStore.readByte(data) == 0) {
            long reportId = DataStore.readLong(data);
            totalLines = DataStore.readShort(data);
            if (totalLines < 0) {
                totalLines = 0;
            }
            if (reportId != battleReportId || reportLines == null
                    || reportLines != null && reportLines.length != totalLines) {
                reportLines = new String[totalLines];
            }
            battleReportId = reportId;
            linesPerPage = DataStore.readShort(data);
            currentPage = DataStore.readShort(data);
            if (linesPerPage <= 0) {
                linesPerPage = 1;
            }
            short start = DataStore.readShort(data);
            byte count = DataStore.readByte(data);
            if (linesPerPage * count < totalLines) {
                if (linesPerPage == 1 || lastLinesPerPage != linesPerPage) {
                    int fullPages = totalLines / linesPerPage;
                    pageCount = (totalLines % linesPerPage == 0 ? 0 : 1) + fullPages;
                }
            } else {
                pageCount = count;
            }
            for (int n = 0; n < count; n++) {
                String line = DataStore.readUTF(data);
                if (isReportLineIndex(start + n)) {
                    reportLines[start + n] = line;
                }
            }
            int contentHeight;
            if (reportLines != null) {
                contentHeight = 0;
                for (int n = 0; n < count; n++) {
                    if (isReportLineIndex(start + n)) {
                        contentHeight = TipDialog.getTextHeight(reportLines[start + n], panelWidth - 20) + contentHeight;
                    }
                }
            } else {
                contentHeight = 0;
            }
            PanelManager.getPanelRect("battle")[6] = 0;
            PanelManager.getPanelRect("battle")[5] = 0;
            int width = panelWidth;
            contentHeight += 20;
            PanelManager.setRange("battle", width, contentHeight);
        } else {
            reportLines = null;
        }
        drawPageText(currentPage);
    }

    private static boolean isReportLineIndex(int index) {
        return reportLines != null && index >= 0 && index < reportLines.length;
    }

    static int updateAllTab() {
        if (ScriptSystem.applyFlagsInverted(1, deleteButtonBounds[0], deleteButtonBounds[1], deleteButtonBounds[2],
                deleteButtonBounds[3])) {
            listFocus = 1;
            focus = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1, fieldTwoRect[0], fieldTwoRect[1],
                fieldTwoRect[2], fieldTwoRect[3])) {
            listFocus = 2;
            focus = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.hasState(8)) {
                TabBar.setSelectedIndex("menu", 1);
                ScriptSystem.resetCounters();
                return 1;
            }
            if (listFocus != 0) {
                if (ScriptSystem.hasState(2)) {
                    if (listFocus >= 2) {
                        return 1;
                    }
                    listFocus++;
                    ScriptSystem.resetCounters();
                } else if (ScriptSystem.hasState(65536)) {
                    ScriptSystem.resetCounters();
                    confirmAllTab();
                } else if (ScriptSystem.hasState(1)) {
                    listFocus--;
                    ScriptSystem.resetCounters();
                }
            }
            int listResult = ListManager.updateInput("all", focus != 0 || listFocus != 0 ? 2 : 3);
            if (listResult >= 10000) {
                int selectedIndex = listResult - 10000;
                confirmAllTab();
            } else if (listResult <= -100) {
                int leftIndex = -listResult - 100;
                focus = 0;
                listFocus = 0;
            } else if (listResult == ListManager.getItemCount("all") && listFocus == 0) {
                listFocus = 1;
            }
        }
        return -1;
    }

    static void resetMailSlot(int slot) {
        if (mailIds == null) {
            mailIds = new long[2][];
            mailCategories = new byte[2][];
            mailSenderIds = new long[2][];
            mailSenders = new String[2][];
            mailTitles = new String[2][];
            mailBodies = new String[2][];
            mailTimes = new long[2][];
            mailReadFlags = new byte[2][];
        }
        mailIds[slot] = new long[50];
        mailCategories[slot] = new byte[50];
        mailSenderIds[slot] = new long[50];
        mailSenders[slot] = new String[50];
        mailTitles[slot] = new String[50];
        mailBodies[slot] = new String[50];
        mailTimes[slot] = new long[50];
        mailReadFlags[slot] = new byte[50];
        if (slot == 0) {
            detailKinds = new byte[50];
            detailTexts = new String[50];
            detailSubTexts = new String[50];
            detailItemNames = new String[50][];
            detailItemValues = new String[50][];
            detailItemCounts = new int[50];
            detailItemRects = new short[50][][];
            detailRewardCounts = new int[50];
            detailRewardIcons = new short[50][][];
            detailRewardRects = new short[50][][];
            detailLinks = new String[50];
            detailLinkArgs = new String[50][];
            mailContents = new String[50];
        }
        for (int n = 0; n < 50; n++) {
            mailIds[slot][n] = -1L;
            mailCategories[slot][n] = -1;
        }
    }

    public static void onMailContent(String data) {
        if (DataStore.readByte(data) == 0) {
            int index = findIndex(0, DataStore.readLong(data));
            if (index >= 0) {
                detailTexts[index] = DataStore.readUTF(data);
            }
            onContentLoaded();
        }
    }

    static void confirmAllTab() {
        if (listFocus == 0) {
            int selected = ListManager.getCursor("all");
            findIndex(0, visibleMailIds[selected]);
            selectButton(visibleMailIds[selected], flagTable[0][selected]);
        } else if (listFocus == 2) {
            // Both batch actions confirm through state 7. Folder 1 covers every mail; action 0
            // deletes and action 1 marks as read.
            dialogType = STATE_TAB_SEVEN;
            allAction = 0;
            allIndex = 1;
            TipDialog.showTipWithType(TextLoader.getText(1705, "di_\u63d0\u793a\u5220\u5168\u6d88\u606f", (String[][]) null), 0);
        } else if (listFocus == 1) {
            dialogType = STATE_TAB_SEVEN;
            allAction = 1;
            allIndex = 1;
            TipDialog.showTipWithType(TextLoader.getText(1706, "di_\u63d0\u793a\u6807\u8bb0\u5df2\u8bfb", (String[][]) null), 0);
        }
    }

    public static void onContactList(String data) {
        byte count = DataStore.readByte(data);
        contactIds = new long[count];
        contactNames = new String[count];
        contactLevels = new short[count];
        contactTypes = new byte[count];
        contactStates = new byte[count];
        contactNotes = new String[count];
        for (int n = 0; n < count; n++) {
            contactIds[n] = DataStore.readLong(data);
            contactNames[n] = DataStore.readUTF(data);
            contactLevels[n] = DataStore.readShort(data);
            contactTypes[n] = DataStore.readByte(data);
            contactStates[n] = DataStore.readByte(data);
            contactNotes[n] = DataStore.readUTF(data);
        }
        contactsDirty = false;
        initContactPicker();
    }

    // Returns the leading run of valid (non-negative) mail ids in the slot.
    static long[] getMailIds(int slot) {
        int n = 0;
        int count;
        if (idTable != null && idTable[slot] != null) {
            count = 0;
            while (true) {
                if (count >= 50) {
                    count = 50;
                    break;
                }
                if (idTable[slot][count] < 0L) {
                    break;
                }
                count++;
            }
        } else {
            count = 0;
        }
        long[] ids = new long[count];
        for (; n < count; n++) {
            ids[n] = idTable[slot][n];
        }
        return ids;
    }

    static int countMailsWithReadFlag(int readFlag) {
        int n = 0;
        int count;
        if (idTable != null && idTable[0] != null) {
            count = 0;
            for (int index = 0; index < idTable[0].length; index++) {
                if (idTable[0][index] >= 0L && mailFlags[0][index] == readFlag) {
                    count++;
                }
            }
        } else {
            count = 0;
        }
        if (noticeIds != null && noticeIds.length > 0) {
            for (; n < noticeIds.length; n++) {
                if ((noticeTypes[n] == 2 || noticeTypes[n] == 4) && noticeReadFlags[n] == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    static void drawAllTab() {
        short x = bounds[0];
        short y = bounds[1];
        if (ListManager.getItemCount("all") <= 0) {
            TipDialog.drawPanel(5, x, y, bounds[2], bounds[3]);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), x + 5, y + 10,
                    8321219, 0, 0);
        } else {
            ListManager.drawList("all", bounds[0] + bounds[2], bounds[1], bounds[3]);
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(bounds[0], bounds[1] - 3, bounds[2], bounds[3]);
            short scrollY = ListManager.getStats("all")[4];
            for (int n = 0; n < ListManager.getItemCount("all"); n++) {
                int itemY = ListManager.itemOffset("all", n);
                if (itemHeight + itemY - scrollY > 0 && itemY - scrollY <= bounds[3]) {
                    int selected;
                    if (focus == 0 && listFocus == 0 && ListManager.getCursor("all") == n) {
                        selected = 1;
                    } else {
                        selected = 0;
                    }
                    TipDialog.drawPanel(5, x, y + itemY - scrollY, bounds[2] - 7, itemHeight);
                    int index = findIndex(0, visibleMailIds[n]);
                    byte readFlag = mailFlags[0][index];
                    byte category = flagTable[0][index];
                    String title = mailBodies[0][index];
                    long time = timeTable[0][index];
                    int iconId;
                    if (readFlag == 0) {
                        iconId = 1993;
                    } else {
                        iconId = 1994;
                    }
                    int iconHeight = ScriptResourceApi.getImageHeight(iconId, 0);
                    int iconWidth = ScriptResourceApi.getImageWidth(iconId, 0);
                    ScriptResourceApi.drawImage(iconId, x + 5, (lineHeight - iconHeight) / 2 + (y + itemY - scrollY), 0);
                    TipDialog.drawTextAt(TipDialog.formatDateTime(time), x + 10 + iconWidth, y + itemY - scrollY, 0,
                            BattleScreen.paletteColors[2]);
                    RollField.draw("allmail" + n, title, x + 5, y + itemY - scrollY + lineHeight, bounds[2] - 16,
                            selected != 0 && bounds[2] - 16 < ScriptGraphics.getTextWidth(title), 6280918);
                    if (!CopyerPanel.isSmallScreen()) {
                        if (category == 48) {
                            ScriptResourceApi.drawImage(10722, bounds[2] + x - 10 - ScriptResourceApi.getImageWidth(10722, 0),
                                    y + itemY - scrollY + (itemHeight - ScriptResourceApi.getImageHeight(10722, 0)) / 2, 0);
                        } else if (category == 32) {
                            ScriptResourceApi.drawImage(10723, bounds[2] + x - 10 - ScriptResourceApi.getImageWidth(10723, 0),
                                    y + itemY - scrollY + (itemHeight - ScriptResourceApi.getImageHeight(10723, 0)) / 2, 0);
                        }
                    }
                    if (selected != 0) {
                        TipDialog.drawPanel(3, x - 2, y + itemY - 3 - scrollY, bounds[2], itemHeight + 6);
                    }
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        TipDialog.drawCenteredFrame(deleteButtonBounds[0], deleteButtonBounds[1], 8, deleteButtonBounds[2], 2641,
                focus == 0 && listFocus == 1);
        TipDialog.drawCenteredFrame(fieldTwoRect[0], fieldTwoRect[1], 8, fieldTwoRect[2], 2640,
                focus == 0 && listFocus == 2);
    }

    static String getCategoryName(int category) {
        String name;
        switch (category) {
            case 16:
                name = TextLoader.getText(1671, "di_\u516c\u6587\u6218\u62a5", (String[][]) null);
                break;
            case 17:
                name = TextLoader.getText(1672, "di_\u516c\u6587\u8b66\u62a5", (String[][]) null);
                break;
            case 18:
                name = TextLoader.getText(1673, "di_\u516c\u6587\u5176\u4ed6", (String[][]) null);
                break;
            case 32:
                name = TextLoader.getText(1674, "di_\u6536\u4ef6\u7bb1", (String[][]) null);
                break;
            case 33:
                name = TextLoader.getText(1675, "di_\u53d1\u4ef6\u7bb1", (String[][]) null);
                break;
            case 48:
                name = TextLoader.getText(1676, "di_\u7cfb\u7edf\u5b98\u65b9", (String[][]) null);
                break;
            case 49:
                name = TextLoader.getText(1677, "di_\u7cfb\u7edf\u4e8b\u4ef6", (String[][]) null);
                break;
            case 50:
                name = TextLoader.getText(1678, "di_\u7cfb\u7edf\u6d3b\u52a8", (String[][]) null);
                break;
            case 64:
                name = TextLoader.getText(1679, "di_\u5e08\u95e8\u6218\u62a5", (String[][]) null);
                break;
            case 80:
                name = TextLoader.getText(1680, "di_\u7ed3\u62dc\u6218\u62a5", (String[][]) null);
                break;
            default:
                name = "\u5176\u4ed6";
                break;
        }
        return name;
    }

    static void initDocTab() {
        rowHeight = (short) ((lineHeight + 2) * 2);
        if (rowHeight < 50) {
            rowHeight = 50;
        }
        ListManager.clearAll();
        ListManager.addList("doc",
                new short[]{bounds[0], (short) (bounds[1] + TipDialog.getFrameWidth(12) + 10), bounds[2],
                        (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        int tabWidth = itemGap * 2 + 40;
        int spacing = 5;
        if (tabWidth * 4 + 15 > bounds[2]) {
            spacing = 0;
        }
        if (tabWidth == 82) {
            tabWidth += 8;
        }
        int tabHeight = TipDialog.getFrameWidth(12);
        docTabRect0 = new short[]{(short) (bounds[0] + 5), bounds[1], (short) tabWidth, (short) tabHeight};
        docTabRect1 = new short[]{(short) (bounds[0] + 5 + tabWidth + spacing), bounds[1], (short) tabWidth,
                (short) tabHeight};
        docTabRect2 = new short[]{(short) (bounds[0] + 5 + (tabWidth + spacing) * 2), bounds[1], (short) tabWidth,
                (short) tabHeight};
        docTabRect3 = new short[]{(short) ((spacing + tabWidth) * 3 + (bounds[0] + 5)), bounds[1],
                (short) tabWidth, (short) tabHeight};
        listFocus = 0;
        // selectedRow is -1 until a document sub-tab is chosen, so the first pass loads the first folder.
        selectedRow = -1;
    }

    /**
     * 邮件面板 — 收件箱/发件箱/写信。
     * <p>
     * 三个标签页：收件箱、发件箱、写信。
     * 收件箱显示接收的邮件，发件箱显示已发送的邮件。
     * 支持查看邮件详情、删除邮件、写信发送等功能。
     */

    /**
     * 处理公文页面输入
     *
     * @return 1=离开本页 -1=继续
     */
    static int handleMainInput() {
        // 暂存
        byte flag = selectedRow;

        if (ScriptSystem.applyFlagsInverted(1,
                deleteButtonBounds[0], deleteButtonBounds[1], deleteButtonBounds[2], deleteButtonBounds[3])) {
            mode = 1;
            detailOpen = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                fieldTwoRect[0], fieldTwoRect[1], fieldTwoRect[2], fieldTwoRect[3])) {
            mode = 2;
            detailOpen = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                docTabRect0[0], docTabRect0[1], docTabRect0[2], docTabRect0[3])) {
            selectedRow = 0;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                docTabRect1[0], docTabRect1[1], docTabRect1[2], docTabRect1[3])) {
            selectedRow = 1;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                docTabRect2[0], docTabRect2[1], docTabRect2[2], docTabRect2[3])) {
            selectedRow = 2;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                docTabRect3[0], docTabRect3[1], docTabRect3[2], docTabRect3[3])) {
            selectedRow = 3;
            ScriptSystem.resetCounters();
        } else {
            if (ScriptSystem.hasState(8)) {
                if (selectedRow == 3) {
                    TabBar.setSelectedIndex(MENU_KEY, 2);
                    ScriptSystem.resetCounters();
                    return 1;
                }
                selectedRow++;
            } else if (ScriptSystem.hasState(4)) {
                if (selectedRow == 0) {
                    TabBar.setSelectedIndex(MENU_KEY, 0);
                    ScriptSystem.resetCounters();
                    return 1;
                }
                selectedRow--;
            }

            if (mode != 0) {
                if (ScriptSystem.hasState(2)) {
                    if (mode >= 2) {
                        return 1;
                    }
                    mode++;
                } else if (ScriptSystem.hasState(65536)) {
                    openItem();
                } else if (ScriptSystem.hasState(1)) {
                    mode--;
                }
                ScriptSystem.updateCounters();
            }

            int event = ListManager.updateInput("doc",
                    (detailOpen == 0 && mode == 0) ? 3 : 2);
            if (event >= 10000) {
                int pageId = event - 10000;
                openItem();
            } else if (event <= -100) {
                int code = -event - 100;
                detailOpen = 0;
                mode = 0;
            } else if (event == ListManager.getItemCount("doc")) {
                if (mode == 0) {
                    mode = 1;
                }
            }
        }

        // 标签切换时重新加载列表
        if (flag != selectedRow || selectedRow == -1) {
            if (selectedRow == 0 || selectedRow == -1) {
                selectedRow = 0;
                loadFolder0();
            } else if (selectedRow == 1) {
                loadFolder1();
            } else if (selectedRow == 2) {
                loadFolder2();
            } else if (selectedRow == 3) {
                loadFolder3();
            }
            RollField.destroy();
            detailOpen = 0;
            mode = 0;
        }
        return -1;
    }

    public static void setPendingId(int id) {
        pendingId = id;
    }

    /**
     * 打开列表项 — 根据当前模式触发操作（查看/标记/删除）
     */
    static void openItem() {
        if (mode == 0) {

            int cursor = ListManager.getCursor("doc");
            int rowIndex = findIndex(0, itemIds2[cursor]);
            selectButton(itemIds2[cursor], flagTable[0][rowIndex]);
        } else if (mode == 2) {
            dialogType = STATE_TAB_SEVEN;
            allAction = 0;
            TipDialog.showTipWithType(TextLoader.getText(1707, "di_提示删此公文", (String[][]) null), 0);
            // allIndex encodes the target folder as tab + 2, giving 2..5 for the four document
            // tabs. The mail page uses 6 (inbox) and 7 (outbox), the all tab 1, for the same confirm dialog.
            allIndex = (byte) (selectedRow + 2);
        } else if (mode == 1) {
            dialogType = STATE_TAB_SEVEN;
            allAction = 1;
            allIndex = (byte) (selectedRow + 2);
            TipDialog.showTipWithType(TextLoader.getText(1708, "di_提示标此公文", (String[][]) null), 0);
        }
    }

    /** 绘制公文列表 */
    static void drawList2() {

        int frameWidth = TipDialog.getFrameWidth(12);
        short left = bounds[0];
        int top = bounds[1] + frameWidth + 5;

        if (ListManager.getItemCount("doc") <= 0) {
            TipDialog.drawPanel(5, left, top, bounds[2], bounds[3] - frameWidth);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][]) null),
                    left + 5, top + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("doc", bounds[0] + bounds[2], top, bounds[3] - frameWidth);
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(bounds[0], top - 3, bounds[2], bounds[3] - frameWidth - 10);

            short scroll = ListManager.getStats("doc")[4];

            for (int row = 0; row < ListManager.getItemCount("doc"); row++) {
                int rowY = ListManager.itemOffset("doc", row);
                if (rowHeight + rowY - scroll <= 0 || rowY - scroll > bounds[3]) continue;

                boolean isSel = (detailOpen == 0 && mode == 0 && ListManager.getCursor("doc") == row);
                TipDialog.drawPanel(5, left, top + rowY - scroll, bounds[2] - 7, rowHeight);

                int idx = findIndex(0, itemIds2[row]);
                byte kind = mailFlags[0][idx];
                byte flag = flagTable[0][idx];
                String body = mailBodies[0][idx];
                long time = timeTable[0][idx];

                int iconId = (kind == 0) ? 1993 : 1994;
                int iconH = ScriptResourceApi.getImageHeight(iconId, 0);
                int iconW = ScriptResourceApi.getImageWidth(iconId, 0);
                ScriptResourceApi.drawImage(iconId, left + 5,
                        (lineHeight - iconH) / 2 + (top + rowY - scroll), 0);
                TipDialog.drawTextAt(TipDialog.formatDateTime(time),
                        left + 10 + iconW, top + rowY - scroll, 0,
                        BattleScreen.paletteColors[2]);
                RollField.draw("docmail" + row, body,
                        left + 5, top + rowY - scroll + lineHeight,
                        bounds[2] - 16, isSel && bounds[2] - 16 < ScriptGraphics.getTextWidth(body),
                        6280918);

                if (isSel) {
                    TipDialog.drawPanel(3, left - 2, top + rowY - 3 - scroll,
                            bounds[2], rowHeight + 6);
                }
            }

            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }

        TipDialog.drawCenteredFrame(docTabRect0[0], docTabRect0[1], 12, docTabRect0[2],
                selectedRow == 0 ? 2405 : 2410, selectedRow == 0);
        TipDialog.drawCenteredFrame(docTabRect1[0], docTabRect1[1], 12, docTabRect1[2],
                selectedRow == 1 ? 2406 : 2411, selectedRow == 1);
        TipDialog.drawCenteredFrame(docTabRect2[0], docTabRect2[1], 12, docTabRect2[2],
                selectedRow == 2 ? 2407 : 2412, selectedRow == 2);
        TipDialog.drawCenteredFrame(docTabRect3[0], docTabRect3[1], 12, docTabRect3[2],
                selectedRow == 3 ? 2408 : 2413, selectedRow == 3);
        TipDialog.drawCenteredFrame(deleteButtonBounds[0], deleteButtonBounds[1], 8,
                deleteButtonBounds[2], 2641, detailOpen == 0 && mode == 1);
        TipDialog.drawCenteredFrame(fieldTwoRect[0], fieldTwoRect[1], 8,
                fieldTwoRect[2], 2640, detailOpen == 0 && mode == 2);
    }

    /** 加载公文列表 0 */
    static void loadFolder0() {
        ListManager.removeList("doc");
        ListManager.addList("doc", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        ListManager.clearItems("doc");
        itemIds2 = collectPageIds(19, 0);
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("doc", rowHeight);
        }
    }

    /** 加载公文列表 1 */
    static void loadFolder1() {
        ListManager.removeList("doc");
        ListManager.addList("doc", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        ListManager.clearItems("doc");
        itemIds2 = collectPageIds(17, 2);
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("doc", rowHeight);
        }
    }

    /** 加载公文列表 2 */
    static void loadFolder2() {
        ListManager.removeList("doc");
        ListManager.addList("doc", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        ListManager.clearItems("doc");
        itemIds2 = collectPageIds(16, 2);
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("doc", rowHeight);
        }
    }

    /** 加载公文列表 3 */
    static void loadFolder3() {
        ListManager.removeList("doc");
        ListManager.addList("doc", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        itemIds2 = collectPageIds(18, 2);
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("doc", rowHeight);
        }
    }

    /**
     * 初始化邮件页面
     */
    static void initMailPage() {
        rowHeight = (short) ((lineHeight + 2) * 2);
        if (rowHeight < 50) rowHeight = 50;

        ListManager.clearAll();
        ListManager.addList("mail", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12) + 10),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});

        int width = itemGap * 2 + 40;
        int rowH = TipDialog.getFrameWidth(12);
        if (width == 82) width += 8;

        listRect = new short[]{(short) (bounds[0] + 5), bounds[1], (short) width, (short) rowH};
        cancelRect = new short[]{(short) (bounds[0] + 5 + width + 5),
                bounds[1], (short) width, (short) rowH};
        menuBounds2 = new short[]{(short) (bounds[0] + 5 + (width + 5) * 2),
                bounds[1], (short) width, (short) rowH};

        mode = 0;
        mailSubMode = -1;
        firstRun = true;
        fieldIndex = 0;
    }

    /**
     * 处理邮件页面输入
     */
    static int handleMailInput3() {
        // 暂存
        byte flag = mailSubMode;

        if (firstRun) {
            firstRun = false;
            mailSubMode = defaultTab;
        }

        if (ScriptSystem.applyFlagsInverted(1,
                deleteButtonBounds[0], deleteButtonBounds[1], deleteButtonBounds[2], deleteButtonBounds[3])) {
            mode = 1;
            detailOpen = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                fieldTwoRect[0], fieldTwoRect[1], fieldTwoRect[2], fieldTwoRect[3])) {
            mode = 2;
            detailOpen = 0;
            TipDialog.startPressDelay();
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                listRect[0], listRect[1], listRect[2], listRect[3])) {
            mailSubMode = 0;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                cancelRect[0], cancelRect[1], cancelRect[2], cancelRect[3])) {
            mailSubMode = 1;
            ScriptSystem.resetCounters();
        } else if (ScriptSystem.applyFlagsInverted(1,
                menuBounds2[0], menuBounds2[1], menuBounds2[2], menuBounds2[3])) {
            mailSubMode = 2;
            ScriptSystem.resetCounters();
        }

        if (ScriptSystem.hasState(8)) {
            if (mailSubMode >= 2) {
                TabBar.setSelectedIndex(MENU_KEY, 3);
                ScriptSystem.resetCounters();
                return 1;
            }
            mailSubMode++;
        } else if (ScriptSystem.hasState(4)) {
            if (mailSubMode == 0) {
                TabBar.setSelectedIndex(MENU_KEY, 1);
                ScriptSystem.resetCounters();
                return 1;
            }
            mailSubMode--;
        }

        if (flag != mailSubMode || mailSubMode == -1) {
            if (mailSubMode == 0 || mailSubMode == -1) {
                mailSubMode = 0;
                setupMailList();
            } else if (mailSubMode == 1) {
                sendSettleRequest();
                loadMailList();
            } else if (mailSubMode == 2) {
                layoutMailFields();
            }
            RollField.destroy();
            mode = 0;
            detailOpen = 0;
        } else {
            if (mailSubMode == 2) {
                return updateMail();
            }

            if (mode != 0) {
                if (ScriptSystem.hasState(2)) {
                    if (mode >= 2) {
                        return 1;
                    }
                    mode++;
                } else if (ScriptSystem.hasState(65536)) {
                    onMailAction();
                    return -1;
                } else if (ScriptSystem.hasState(1)) {
                    mode--;
                }
                ScriptSystem.updateCounters();
            }

            int event = ListManager.updateInput("mail",
                    (detailOpen == 0 && mode == 0) ? 3 : 2);
            if (event >= 10000) {
                int pageId = event - 10000;
                onMailAction();
            } else if (event <= -100) {
                int code = -event - 100;
                detailOpen = 0;
                mode = 0;
            } else if (event == ListManager.getItemCount("mail")) {
                if (mode == 0) {
                    mode = 1;
                }
            }
        }
        return -1;
    }

    /** 邮件操作 */
    static void onMailAction() {
        if (mailSubMode == 0) {
            // 收件箱
            if (mode == 0) {
                selectButton(itemIds2[ListManager.getCursor("mail")], (byte) 32);
            } else if (mode == 2) {
                // 删除
                dialogType = STATE_TAB_SEVEN;
                allAction = 0;
                TipDialog.showTipWithType(TextLoader.getText(1709, "di_提示删收件箱", (String[][]) null), 0);
                allIndex = 6;
            } else if (mode == 1) {
                // 标记
                dialogType = STATE_TAB_SEVEN;
                allAction = 1;
                allIndex = 6;
                TipDialog.showTipWithType(TextLoader.getText(1710, "di_提示标收件箱", (String[][]) null), 0);
            }
        } else if (mailSubMode == 1) {
            // 发件箱
            if (mode == 0) {
                selectButton(itemIds2[ListManager.getCursor("mail")], (byte) 33);
            } else if (mode == 2) {
                dialogType = STATE_TAB_SEVEN;
                allAction = 0;
                TipDialog.showTipWithType(TextLoader.getText(1711, "di_提示删发件箱", (String[][]) null), 0);
                allIndex = 7;
            } else if (mode == 1) {
            }
        } else if (mailSubMode == 2) {
            // 写信页
            if (mode == 0) {
                loaded = true;
                sendCancelRequest();
                initContactPicker();
                setPendingMode(1);
                dialogType = modeAction;
            } else if (mode == 1) {
                ExpeditionPage.setPendingCount(1);
                ClanManaFlow.requestSocialInfo(0);
                ClanManaFlow.setPhase2(1);
                initContactPicker();
                setPendingMode(1);
                dialogType = modeAction;
                loaded = true;
            } else if (mode == 2) {
                TabBar.setSelectedIndex(MENU_KEY, 4);
                ScriptSystem.clearLabels();
            } else if (mode == 3) {
                // 收件人输入
                ScriptSystem.createLabel("receiver",
                        TextLoader.getText(1660, "di_收件人", (String[][]) null),
                        receiverText, 0, 2, 10, 0, false);
            } else if (mode == 4) {
                // 标题输入
                ScriptSystem.createLabel("title",
                        TextLoader.getText(1661, "di_标题", (String[][]) null),
                        titleText, 0, 0, 20, 0, false);
            } else if (mode == 5) {
                ScriptSystem.createLabel("content",
                        TextLoader.getText(170, "di_内容", (String[][]) null),
                        bodyText, 0, 0, 100, 0, false);
            } else if (mode == 6) {
                // 发送
                if (receiverText.equals("")) {
                    TipDialog.showTip(TextLoader.getText(1712, "di_提示收件人空", (String[][]) null));
                } else if (titleText.equals("")) {
                    TipDialog.showTip(TextLoader.getText(1713, "di_提示标题空", (String[][]) null));
                } else if (bodyText.equals("")) {
                    TipDialog.showTip(TextLoader.getText(1714, "di_提示内容空", (String[][]) null));
                } else {
                    if (fieldIndex == 0) {
                        sendMessage(0, receiverText, titleText, bodyText);
                    } else if (fieldIndex == 1) {
                        sendMessage(1, receiverText, titleText, bodyText);
                    }
                    dialogType = STATE_NONE;
                    TipDialog.showTipAndActivate(TextLoader.getText(1682, "di_联网发送邮件", (String[][]) null));
                    receiverText = "";
                    titleText = "";
                    bodyText = "";
                    ScriptSystem.clearLabels();
                }
            }
        }
    }

    /** 绘制邮件页面 */
    static void drawMailPage() {
        int frameWidth = TipDialog.getFrameWidth(12);
        short left = bounds[0];
        int top = bounds[1] + frameWidth + 5;

        if (mailSubMode == 2) {
            drawMailFields();
        } else {
            if (ListManager.getItemCount("mail") <= 0) {
                TipDialog.drawPanel(5, left, top, bounds[2], bounds[3] - frameWidth);
                TipDialog.drawTextOutlined(TextLoader.getText(5, "di_列表为空", (String[][]) null),
                        left + 5, top + 10, 8321219, 0, 0);
            } else {
                ListManager.drawList("mail", bounds[0] + bounds[2], top, bounds[3] - frameWidth);
                int[] clip = ScriptGraphics.getClip();
                ScriptGraphics.setClip(bounds[0], top - 3, bounds[2], bounds[3] - frameWidth - 10);

                short scroll = ListManager.getStats("mail")[4];

                for (int row = 0; row < ListManager.getItemCount("mail"); row++) {
                    int rowY = ListManager.itemOffset("mail", row);
                    if (rowHeight + rowY - scroll <= 0 || rowY - scroll > bounds[3]) continue;

                    boolean isSel = (detailOpen == 0 && mode == 0 && ListManager.getCursor("mail") == row);
                    TipDialog.drawPanel(5, left, top + rowY - scroll, bounds[2] - 7, rowHeight);

                    int side = (mailSubMode == 0) ? 0 : 1;
                    int idx = findIndex(side, itemIds2[row]);
                    byte kind = mailFlags[side][idx];

                    String label = (mailSubMode == 0)
                            ? TextLoader.getText(1662, "di_发件人", (String[][]) null)
                            : TextLoader.getText(1660, "di_收件人", (String[][]) null);
                    String body = mailBodies[side][idx];
                    long time = timeTable[side][idx];

                    int iconId = (kind == 0) ? 1993 : 1994;
                    int iconH = ScriptResourceApi.getImageHeight(iconId, 0);
                    int iconW = ScriptResourceApi.getImageWidth(iconId, 0);
                    ScriptResourceApi.drawImage(iconId, left + 5,
                            (lineHeight - iconH) / 2 + (top + rowY - scroll), 0);
                    TipDialog.drawTextAt(TipDialog.formatDateTime(time),
                            left + 10 + iconW, top + rowY - scroll, 0,
                            BattleScreen.paletteColors[2]);
                    TipDialog.drawTextAt(body, left + 5,
                            top + rowY - scroll + lineHeight, 0, 6280918);
                    RollField.draw("mailmail" + row, body,
                            left + 5, top + rowY - scroll + lineHeight,
                            bounds[2] - 16, isSel && bounds[2] - 16 < ScriptGraphics.getTextWidth(body),
                            6280918);

                    if (isSel) {
                        TipDialog.drawPanel(3, left - 2, top + rowY - 3 - scroll,
                                bounds[2], rowHeight + 6);
                    }
                }

                ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
            TipDialog.drawCenteredFrame(deleteButtonBounds[0], deleteButtonBounds[1], 8, deleteButtonBounds[2],
                    2641, detailOpen == 0 && mode == 1);
            TipDialog.drawCenteredFrame(fieldTwoRect[0], fieldTwoRect[1], 8, fieldTwoRect[2],
                    2640, detailOpen == 0 && mode == 2);
        }

        TipDialog.drawCenteredFrame(listRect[0], listRect[1], 12, listRect[2],
                (mailSubMode == 0) ? 2415 : 2419, mailSubMode == 0);
        TipDialog.drawCenteredFrame(cancelRect[0], cancelRect[1], 12, cancelRect[2],
                (mailSubMode == 1) ? 2416 : 2420, mailSubMode == 1);
        TipDialog.drawCenteredFrame(menuBounds2[0], menuBounds2[1], 12, menuBounds2[2],
                (mailSubMode == 2) ? 2417 : 2421, mailSubMode == 2);
    }

    /** 加载发件箱列表 */
    static void loadMailList() {
        ListManager.removeList("mail");
        ListManager.addList("mail", new short[]{bounds[0],
                (short) (bounds[1] + TipDialog.getFrameWidth(12)),
                bounds[2], (short) (bounds[3] - TipDialog.getFrameWidth(12))});
        // A null outbox slot, or no list loaded yet, gives an empty list rather than an exception.
        if (idTable != null && idTable[1] != null) {
            itemIds2 = getMailIds(1);
        } else {
            itemIds2 = new long[0];
        }
        for (int i = 0, n = itemIds2.length; i < n; i++) {
            ListManager.appendItem("mail", rowHeight);
        }
    }

    /** Confirm on the rating screen closes it, as the server's "rated" answer (subtype 4) does. */
    static void resetDetail() {
        awaitingReply = false;
        battleLevel = 0;
        action = -1;
    }

    /**
     * The question list changed (handleResultCode). Nothing in the client draws that list, so there
     * is nothing to lay out; the entries stay in itemIds for the detail and rating screens.
     */
    static void layoutItemList() {
    }

    /** Sizes the scroll panel of the question detail to the replies that applyLoadResult read. */
    static void refreshDetail() {
        short[] rect = {(short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + lineHeight + 10),
                (short) (TipDialog.panelWidth - 10), (short) (TipDialog.bottomY - lineHeight - 20 - padding)};
        PanelManager.removePanel("CS_conns_msgdetail");
        PanelManager.addPanel("CS_conns_msgdetail", rect);
        int height = 0;
        for (int row = 0; itemValues[currentIndex] != null && row < itemValues[currentIndex].length; ++row) {
            height += TipDialog.getTextHeight(cellTexts[currentIndex][row] + ":" + itemValues[currentIndex][row], rect[2] - 20) + 10;
        }
        PanelManager.setRange("CS_conns_msgdetail", rect[2], height);
        detailOpen = 1;
    }

    /** Tab 4 has no content in the client: its state is reset and the close button keeps the focus. */
    static void initOptionTab() {
        optionMode = 0;
        optionSubMode = 0;
        optionFocus = 0;
    }

    static int updateOptionTab() {
        return 1;
    }

    static void confirmOptionTab() {
    }

    static void drawOptionTab() {
        TipDialog.drawPanel(5, bounds[0], bounds[1], bounds[2], bounds[3]);
        TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), bounds[0] + 5, bounds[1] + 10, 8321219, 0, 0);
    }

    /** The system tab (kind 51 and its three sub-lists): the "sys" rows, drawn as drawList2 draws the documents. */
    static void drawSystemTab() {
        int frameWidth = TipDialog.getFrameWidth(12);
        short left = bounds[0];
        int top = bounds[1] + frameWidth + 5;
        if (ListManager.getItemCount("sys") <= 0) {
            TipDialog.drawPanel(5, left, top, bounds[2], bounds[3] - frameWidth);
            TipDialog.drawTextOutlined(TextLoader.getText(5, "di_\u5217\u8868\u4e3a\u7a7a", (String[][]) null), left + 5, top + 10, 8321219, 0, 0);
        } else {
            ListManager.drawList("sys", bounds[0] + bounds[2], top, bounds[3] - frameWidth);
            int[] clip = ScriptGraphics.getClip();
            ScriptGraphics.setClip(bounds[0], top - 3, bounds[2], bounds[3] - frameWidth - 10);
            short scroll = ListManager.getStats("sys")[4];
            for (int row = 0; row < ListManager.getItemCount("sys"); row++) {
                int rowY = ListManager.itemOffset("sys", row);
                if (rowHeight + rowY - scroll <= 0 || rowY - scroll > bounds[3]) continue;
                boolean isSel = (detailOpen == 0 && mode == 0 && ListManager.getCursor("sys") == row);
                TipDialog.drawPanel(5, left, top + rowY - scroll, bounds[2] - 7, rowHeight);
                int idx = findIndex(0, itemIds2[row]);
                int iconId = (mailFlags[0][idx] == 0) ? 1993 : 1994;
                ScriptResourceApi.drawImage(iconId, left + 5, (lineHeight - ScriptResourceApi.getImageHeight(iconId, 0)) / 2 + (top + rowY - scroll), 0);
                TipDialog.drawTextAt(TipDialog.formatDateTime(timeTable[0][idx]), left + 10 + ScriptResourceApi.getImageWidth(iconId, 0), top + rowY - scroll, 0, BattleScreen.paletteColors[2]);
                RollField.draw("sysmail" + row, mailBodies[0][idx], left + 5, top + rowY - scroll + lineHeight,
                        bounds[2] - 16, isSel && bounds[2] - 16 < ScriptGraphics.getTextWidth(mailBodies[0][idx]), 6280918);
                if (isSel) {
                    TipDialog.drawPanel(3, left - 2, top + rowY - 3 - scroll, bounds[2], rowHeight + 6);
                }
            }
            ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        }
        short[][] tabs = {firstTabRect, secondTabRect, thirdTabRect, fourthTabRect};
        for (int i = 0; i < tabs.length; i++) {
            TipDialog.drawCenteredText(tabs[i][0], tabs[i][1], 12, tabs[i][2], "" + (i + 1), selectedTab == i);
        }
        TipDialog.drawCenteredFrame(deleteButtonBounds[0], deleteButtonBounds[1], 8, deleteButtonBounds[2], 2641, detailOpen == 0 && mode == 1);
        TipDialog.drawCenteredFrame(fieldTwoRect[0], fieldTwoRect[1], 8, fieldTwoRect[2], 2640, detailOpen == 0 && mode == 2);
    }

    /** Contact list mode 0 (friends): asks for the friend list, as the write page's receiver picker does. */
    static void refreshFriendList() {
        ClanManaFlow.requestSocialInfo(0);
        ClanManaFlow.setPhase2(1);
    }

    /** The mail content has arrived: the waiting tip that the request put up is closed. */
    static void onContentLoaded() {
        TipDialog.setTipVisible(false);
    }

    /** The panel that the option tab (menu tab 4) opens on, as the main menu's customer-service entry asks (MenuController). */
    static int optionPanel;

    static void openPanel(int panel) {
        optionPanel = panel;
    }
}
