/*
 * Runs the in-game chat in one of two layouts chosen by init from the platform: a classic mode,
 * which is a bottom ticker that opens into a full framed panel with tabs, a message list and an
 * input row, and a newer mode docked at the bottom-left with a header strip, side scroll arrows
 * and a row of buttons. Incoming batches go from onMessages to addMessages, which keeps seven
 * parallel 400-slot arrays packed toward slot 0, caps each channel at 50 entries, wraps the text
 * and splits every line into plain and face-tag segments. The host calls run() and draw() each
 * frame; the input paths send through trySend and sendMessage, and onSendResult consumes the
 * server's reply. Popups are opened with openDialog and driven by runDialog and drawDialog. List
 * rows are rebuilt by rebuildList or selectChannel with the same channel filter the draw loops
 * use, so list item indexes and drawn rows line up.
 */
package valneRen.game;

import valneRen.data.Role;

public class ChatPanel {

    // ================================================================
    //  消息缓冲区（最多 400 条）
    // ================================================================

    static long[] msgSenderIds;
    /**
     * Slot-indexed like the other six message arrays: slot n of msgTypes, msgLines, msgSenderIds,
     * msgCityIds, msgSenderNames, msgSourceFlags and msgVipLevels together describe one message.
     * City ids are read from the stream only for messages of channel index 5, so other slots hold
     * 0 here.
     */
    static long[] msgCityIds;
    /**
     * Sender name per slot; the draw loops copy the highlighted row's entry into selectedSender,
     * which the confirm handlers then use for role-info requests and the player menu.
     */
    static String[] msgSenderNames;
    /** 表情标记前缀，后跟三位表情编号 */
    static final String TAG_PREFIX = "f//";
    /**
     * Image ids indexed by the number that follows a face tag; drawSegments draws the tag as plain
     * text when this is null or the parsed number falls outside it.
     */
    static short[] faceIcons;
    /**
     * Channel index per slot (an index into channelFlags, not a flag). A value of 0 marks the slot
     * as free: addMessages drops type-0 slots when it compacts, and new messages are written from
     * the first type-0 slot onward.
     */
    static byte[] msgTypes;
    /**
     * Per slot, the wrapped lines of the message, each line an array of segments that are either
     * plain text or a face tag starting with the tag prefix; null means the slot holds no message.
     */
    static String[][][] msgLines;
    /** 0 表示消息由自己发出 */
    static byte[] msgSourceFlags;
    /**
     * VIP level per slot; above 0, addMessages prepends a bracketed VIP tag to the text, which the
     * classic drawer later strips from the stored first segment and paints separately in yellow.
     */
    static byte[] msgVipLevels;

    /**
     * Classic state values: STATE_MAIN runs the panel, STATE_MENU runs a popup dialog; runClassic
     * returns 0 for any other value.
     */
    static final int STATE_MAIN = 0;
    static final int STATE_MENU = 1;
    /**
     * Set to 1 by openDialog and back to 0 by the dialog handlers and closeFullPanel; only the
     * classic path branches on it.
     */
    static int state;

    /**
     * listX, listY, listW and listH describe whichever area is active: the ticker box from
     * layoutTicker or the classic panel's message list from openFullPanel; clear sets listY to -1.
     */
    static int listX;
    static int listY;
    static int auxIndex;
    /**
     * Cursor row in the classic list. It also briefly holds ListManager.updateInput's encoded
     * results (10000 or more for a confirm, -100 or less for leaving the list) before they are
     * decoded back to a row.
     */
    static int selectedRow;
    /**
     * Channel index currently shown. In the classic panel it can step one past the last tab
     * (channelNames.length), a position that stands for the close button; the filtering code
     * clamps or replaces that value before indexing.
     */
    static int currentChannel;
    /**
     * Classic focus: 0 while the message list takes the keys, 1 while the input row does.
     */
    static int inputFocus;

    static final int MAX_PANEL_WIDTH = 790;
    static final int MAX_PANEL_HEIGHT = 470;
    /**
     * Matches the 10-second window in which drawClassicPanel shows the sending image after a send
     * through the FCM channel.
     */
    static final long SENDING_ICON_MS = 10000L;

    /**
     * Time the current send started; both run loops clear sending and show a failure tip once 15 s
     * pass with no reply.
     */
    static long sendStartTime;
    /**
     * sendAnimTime and sendAnimFrame drive the classic send-button animation, advancing one of
     * three frames every 500 ms while sending is true.
     */
    static long sendAnimTime;
    static byte sendAnimFrame;

    /**
     * Popup selector read by openDialog, runDialog and drawDialog: below 20 is a menu (0 channels,
     * 1 player actions), 21 private-chat name entry, 22 city picker, 23 role info, 24 confirmation
     * tip, 25 item shortage, 26 mall, 30 phone verification.
     */
    public static int dialogType;
    /**
     * Labels of the open menu; its length sets the menu height and the positions of the back and
     * exit entries that runMenu checks.
     */
    static String[] menuItems;
    static String menuTitle;
    static int menuIndex;
    /**
     * Selected item in the private-chat dialog: 0 is the name field, 1 the confirm button, 2 the
     * back button.
     */
    static int privateFocus;
    /**
     * Private-chat dialog box as {x, y, width, height}, computed in openPrivateInput.
     */
    static int[] privateRect;
    static int privateBodyH;
    /**
     * City picker focus: 0 on the city list, 1 on the button row.
     */
    static int cityFocus;
    /**
     * Owned city ids captured when the picker opens; the list cursor indexes into it, so rows and
     * ids stay aligned until the picker is reopened.
     */
    static long[] ownCityIds;
    static int cityX;
    static int cityY;
    static int cityW;
    static int cityH;
    /**
     * Last classic tab index; rebuildList and drawClassicPanel substitute it whenever
     * currentChannel is 0, and openFullPanel restores the tab bar to it.
     */
    static int savedTab;
    /**
     * 0 while the classic chat shows only the ticker, 1 while the full panel is open; layoutTicker
     * sets 0 and openFullPanel sets 1.
     */
    static int layoutMode;
    static int fullPanelReady;
    /**
     * Frame counter for the input cursor: the cursor shows while blinkTick % 40 is below 20, so 20
     * frames on and 20 off.
     */
    static int blinkTick;
    /**
     * New-style flag for a live text input; on platform 3 a hit anywhere on the screen clears it,
     * and the send key only sends while it is set.
     */
    static boolean inputActive;
    /**
     * Classic button row as {left x, y, width, height, right x}: the left button opens the channel
     * menu, the right one sends.
     */
    static short[] sendButtons;
    /**
     * Classic input row as {x, y, width, height}; built on the first openFullPanel and reused on
     * later opens.
     */
    static short[] inputRect;
    /**
     * channelBtnW through sendIconH cache image sizes; openFullPanel reads the images only while
     * channelBtnW is still 0.
     */
    static int channelBtnW;
    static int channelBtnH;
    static int closeBtnW;
    static int closeBtnH;
    static int sendIconW;
    static int sendIconH;
    static final int MAX_PER_CHANNEL = 50;
    /**
     * Time of the last ticker scroll step; a step advances only when at least 50 ms have passed
     * since it.
     */
    static long tickerScrollTime;
    /**
     * How many of the newest messages the ticker scrolls through; onMessages adds each batch's
     * count to it and caps it.
     */
    static int tickerCount;
    static final short TITLE_ICON = 7561;
    static final String SENDING_IMAGE = "chatSending.png";

    public static final int SIDE_PADDING = 6;
    public static final int BAR_HEIGHT = 44;
    public static final int ICON_SIZE = 20;

    public static short[] cornerBtnRect;
    public static short[] scrollUpRect;
    public static short[] scrollDownRect;
    /** 0=消息列表, 1=底部按钮 */
    public static byte focusArea;
    /**
     * Tab index seen on the previous frame in the new panel; layoutChatPanel sets it to -1 so the
     * next selected tab is treated as a change.
     */
    public static byte lastTabIndex;

    /**
     * 300000 ms is five minutes, the spacing refreshTicker enforces between header-strip rebuilds.
     */
    public static final int TICKER_REFRESH_MS = 300000;
    public static final int TICKER_LINES = 2;
    /**
     * For each header-strip entry, the channel index that picks its bracketed tag and colour: 4,
     * 7, 6 and 3 are the indexes of flags 8, 64, 32 and 256 in channelFlags.
     */
    static int[] tickerChannels;
    /**
     * Chosen once in init; it selects between the new-style and classic paths in run, draw,
     * addMessages, openMenu and runMenu.
     */
    public static boolean newStyle;

    /**
     * Time of the last accepted send; trySend refuses another until 5000 ms have passed, so a send
     * at 10000 blocks the next until 15000.
     */
    static long lastSendTime;
    static final long SEND_INTERVAL_MS = 5000L;

    /**
     * Status bytes that onSendResult acts on; any other status leaves sending set until the 15 s
     * timeout clears it.
     */
    public static final int SEND_OK = 0;
    public static final int SEND_TOO_FAST = -1;
    public static final int SEND_NO_ITEM = -2;
    public static final int SEND_TOO_LONG = -5;

    /**
     * Last style passed to setReceiveStyle; a request packet goes out only when the new style
     * differs from it.
     */
    static int receiveStyle;
    static final byte STYLE_ALL = 0;
    static final byte STYLE_PRIVATE = 1;

    /**
     * New-style panel width: the side-bar image plus the tab bar plus the size-button image, set
     * by layoutChatPanel.
     */
    public static short panelWidth;
    public static final int MAX_SIZE_LEVEL = 3;

    // 频道标志位
    public static final int CHANNEL_ALL = 1;
    /**
     * Channel flags are distinct powers of two; channelFlags maps each channel index to one, and
     * packets to and from the server carry the flag, not the index.
     */
    public static final int CHANNEL_WORLD = 2;
    public static final int CHANNEL_CITY = 4;
    public static final int CHANNEL_PRIVATE = 8;
    public static final int CHANNEL_COUNTRY = 16;
    public static final int CHANNEL_MASTER = 32;
    public static final int CHANNEL_SWORN = 64;
    public static final int CHANNEL_SYSTEM = 128;
    public static final int CHANNEL_LEGION = 256;

    /**
     * 49407 is the colour every draw path uses for the bracketed channel tag.
     */
    static final int TAG_COLOR = 49407;
    /**
     * Millisecond spacing of ticker scroll steps, written as a literal in both draw paths.
     */
    static final int SCROLL_INTERVAL = 50;
    /**
     * Slot count of every message array; the loops over 400 and 399 in this class depend on it.
     */
    static final int MAX_MESSAGES = 400;

    // ================================================================
    //  面板尺寸
    // ================================================================

    static int panelW = scriptAPI.api.ScriptUtil.getScreenWidth() - 10;
    /**
     * The default panel fills the screen less a 5 px margin on each side; the static block below
     * replaces this on large screens.
     */
    static int panelH = scriptAPI.api.ScriptUtil.getScreenHeight() - 10;
    static int panelX = 5;
    static int panelY = 5;

    static {
        // 大屏时面板固定为 790x470 并居中
        if (scriptAPI.api.ScriptUtil.getScreenWidth() > 790 && scriptAPI.api.ScriptUtil.getScreenHeight() > 470) {
            // Only screens strictly larger than 790x470 in both directions get the fixed-size
            // panel; equal or smaller ones keep the margin-based size.
            panelW = 790;
            panelH = 470;
            // Centering example: on a 1024x600 screen panelX = (1024 - 790) / 2 = 117 and panelY =
            // (600 - 470) / 2 = 65.
            panelX = (scriptAPI.api.ScriptUtil.getScreenWidth() - panelW) / 2;
            panelY = (scriptAPI.api.ScriptUtil.getScreenHeight() - panelH) / 2;
        }
    }

    /**
     * Captured once at class load; later font-size changes, such as the new style's switch to size
     * 14, do not update it, and the draw code mixes it with live getLineHeight calls.
     */
    static final int fontHeight = scriptAPI.api.ScriptGraphics.getLineHeight();

    // ================================================================
    //  频道定义
    // ================================================================

    /** 频道索引 -> 频道标志位 */
    static int[] channelFlags = new int[]{1, 2, 16, 256, 8, 4, 32, 64, 128};
    /**
     * RGB text colours per channel index, used for message bodies and for header-strip entries.
     */
    static int[] channelColors = new int[]{0, 65526, 16751616, 56607, 16030207, 15461355, 10611982, 16749202, 16719647};
    /**
     * Bracketed tags per channel index, index 0 empty; every first line is indented by the width
     * of typeTags[1], whatever the width of the message's own tag.
     */
    static String[] typeTags = new String[]{"",
            "[" + valneRen.data.TextLoader.getText(145, "di_\u4e16\u754c", (String[][]) null) + "]",
            "[" + valneRen.data.TextLoader.getText(2093, "di_\u56fd\u5bb6", (String[][]) null) + "]",
            "[" + valneRen.data.TextLoader.getText(146, "di_\u519b\u56e2", (String[][]) null) + "]",
            "[" + valneRen.data.TextLoader.getText(147, "di_\u79c1\u804a", (String[][]) null) + "]",
            "[" + valneRen.data.TextLoader.getText(148, "di_\u57ce\u6c60", (String[][]) null) + "]",
            "[" + valneRen.data.TextLoader.getText(1994, "di_\u6807\u9898\u5e08\u5f92", (String[][]) null) + "]",
            "[" + valneRen.data.TextLoader.getText(149, "di_\u7ed3\u62dc", (String[][]) null) + "]",
            "[" + valneRen.data.TextLoader.getText(150, "di_\u7cfb\u7edf", (String[][]) null) + "]"};

    static int pendingIndex = -1;
    /**
     * Face icon size, used to center the icon inside the width of a full tag.
     */
    static int faceW = 20;
    static int faceH = 20;
    /**
     * TabBar key of the classic channel tabs.
     */
    static String channelKey = "chatLable";
    /**
     * Two image ids per classic tab, in the same channel-index order as channelNames.
     */
    static short[][] channelIcons = new short[][]{{1941, 1951}, {1942, 1952}, {1945, 1955}, {1949, 1959},
            {1944, 1954}, {1943, 1953}, {1946, 1956}, {1947, 1957}, {1948, 1958}};
    /**
     * One label per channel index; its length is the classic tab count, and the index one past it
     * stands for the close button.
     */
    static String[] channelNames = new String[]{
            valneRen.data.TextLoader.getText(151, "di_\u6c49\u5b57\u5168", (String[][]) null),
            valneRen.data.TextLoader.getText(152, "di_\u6c49\u5b57\u4e16", (String[][]) null),
            valneRen.data.TextLoader.getText(1589, "di_\u56fd", (String[][]) null),
            valneRen.data.TextLoader.getText(153, "di_\u6c49\u5b57\u56e2", (String[][]) null),
            valneRen.data.TextLoader.getText(154, "di_\u6c49\u5b57\u79c1", (String[][]) null),
            valneRen.data.TextLoader.getText(155, "di_\u6c49\u5b57\u57ce", (String[][]) null),
            valneRen.data.TextLoader.getText(1172, "di_\u5e08", (String[][]) null),
            valneRen.data.TextLoader.getText(1173, "di_\u4e49", (String[][]) null),
            valneRen.data.TextLoader.getText(156, "di_\u6c49\u5b57\u5b98", (String[][]) null)};
    /**
     * ListManager key of the classic message list, rebuilt by rebuildList.
     */
    static String listKey = "messageList";
    static int listW = 200;
    static int listH = 200;
    /**
     * Row spacing: classic rows step lineHeight + lineGap = 20 px, new-style and new ticker rows
     * compactLineHeight + lineGap = 16 px, so a three-line message is a 60 px or a 48 px list
     * item.
     */
    static int lineHeight = 18;
    static int compactLineHeight = 14;
    static int lineGap = 2;
    /**
     * Sender of the highlighted row, refreshed as a side effect of drawing; the next frame's
     * confirm handling reads it, and an empty value makes a confirm do nothing.
     */
    static String selectedSender = "";
    static String inputKey = "chatInput";
    /**
     * Text being composed; a non-empty input label overwrites it each frame, and onSendResult
     * clears it after a successful send.
     */
    static String inputText = "";
    /**
     * Channel index (not flag) used for sending; the default 1 maps to flag 2, and the tab, menu,
     * city and private flows change it.
     */
    static int sendChannel = 1;
    /**
     * Non-empty means a private send: sendMessage then writes this name instead of a city id, and
     * the prompt shows the private prefix.
     */
    static String privateTarget = "";
    /**
     * -1 means no city chosen; city sends and the city prompt use this id.
     */
    static long targetCityId = -1L;
    /**
     * Ticker phase: -1 idle, 0 asks the draw code to switch to the wide strip, then it counts up
     * one step per 50 ms; the first 10 steps hold the text still and each later step scrolls it up
     * 1 px.
     */
    static int tickerStep = -1;
    /**
     * Set on sends through the FCM channel; while it is not -1 trySend refuses to send, and it
     * returns to -1 on a send result or once drawClassicPanel finds 10 s elapsed.
     */
    static long fcmSendTime = -1L;
    /**
     * True from a successful trySend until onSendResult or the 15 s timeout; it blocks new sends
     * and the per-frame input-label reads.
     */
    private static boolean sending = false;
    /**
     * Set by drawClassicPanel when messages exist; runClassicPanel opens the full panel from a
     * ticker hit only when it is true, so the ticker must have been drawn first.
     */
    static boolean tickerVisible = false;
    static String menuKey = "chatMenu";
    static String privateInputKey = "privateInputList";
    static String privateCmdKey = "privateCmd";
    /**
     * Entries of the private-chat dialog; [0] is the name that lookups and startPrivateChat use.
     */
    static String[] privateNames = new String[]{"", ""};
    static String privateChatKey = "privateChat";
    static String cityListKey = "ownCityList";
    static int cityRowH = 28;
    static String cityCmdListKey = "cityListCmdList";
    static String cityChatCmdKey = "cityChatCmd";
    static String cityChatInputKey = "cityChatInput";
    static String cityChatText = "";
    /**
     * New-style sub-state: 0 panel, 1 popup dialog; runNew returns 0 for any other value.
     */
    static byte newStyleState = 0;
    /** 1 时只显示浮动消息条 */
    public static byte displayMode = 0;
    /**
     * Set each frame when the pointer's end position lies in the docked panel's column, from
     * panelTop down to the screen bottom.
     */
    public static boolean pointerInList = false;
    /**
     * Replaced in layoutChatPanel according to the size level.
     */
    public static short panelHeight = 300;
    /**
     * Size level whose absolute value picks the new panel height; starting from 2, each press of
     * the size button gives heights 3, 2, 1, 2, 3 and so on (traced in runChatPanel).
     */
    public static byte sizeLevel = 2;
    /**
     * Top edge of the docked panel; layoutChatPanel recomputes it as the screen height minus
     * panelHeight.
     */
    public static short panelTop = (short) (scriptAPI.api.ScriptUtil.getScreenHeight() - 40 - panelHeight);
    /**
     * True when the new panel used the input this frame; getBlockState reports it as 2.
     */
    public static boolean consumed = false;
    /**
     * One key shared by the new panel's TabBar, ListManager and ItemGroups; its five bottom
     * buttons use this key followed by tabIcons.length + 0 to tabIcons.length + 4.
     */
    public static String chatComponentKey = "newchatcomponent";
    /**
     * -1 until layoutChatPanel reads the side-bar image width.
     */
    public static short sideBarWidth = -1;
    public static final short[] sendBtnIcons = new short[]{7831, 7831};
    public static final short[] arrowIcons = new short[]{7781};
    public static final short[][] tabIcons = new short[][]{{7782, 7782}, {7783, 7783}, {7784, 7784}, {7785, 7785},
            {7786, 7786}, {7787, 7787}, {7788, 7788}, {7820, 7820}, {7821, 7821}};
    public static final short[] channelLabelIcons = new short[]{7822, 7823, 7824, 7825, 7826, 7827, 7828, 7829, 7830};
    public static short cornerIcon = 5988;
    /**
     * Starting at -1, the first refreshTicker rebuild happens as soon as the clock reads at least
     * 299999.
     */
    public static long tickerRefreshTime = -1L;
    /**
     * Up to two message line sets shown in the new panel's header strip, chosen by refreshTicker.
     */
    static String[][][] tickerLines = (String[][][]) null;
    /**
     * Four slots filled by queueTicker with the newest private, sworn, master and legion messages,
     * consumed and cleared by refreshTicker.
     */
    static String[][][] pendingTicker = (String[][][]) null;

    // ================================================================
    //  新版聊天面板
    // ================================================================

    public static void openNewStyle() {
        // Returns to the panel state and lays out at the current size level; layoutTicker(1) only
        // moves the ticker rectangle, and tickerStep -1 leaves the ticker idle.
        newStyleState = 0;
        layoutChatPanel(scriptAPI.api.ScriptMath.abs(sizeLevel));
        layoutTicker(1);
        tickerStep = -1;
    }

    /**
     * Frame input for the new style. A visible tip takes the frame; in panel state the result is
     * runChatPanel's (1 while the pointer is over the panel); in dialog state it returns 1 and
     * drops back to the panel once runDialog returns 0.
     */
    public static int runNew() {
        int result = 1;
        if (TipDialog.isVisible()) {
            if (TipDialog.processTip() >= 0) {
                TipDialog.setTipVisible(false);
            }
            consumed = true;
        } else if (newStyleState == 0) {
            result = runChatPanel();
        } else if (newStyleState == 1) {
            if (runDialog() == 0) {
                newStyleState = 0;
            }
            consumed = true;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Draws the panel first, then a dialog over it in dialog state, then the tip so it stays on
     * top.
     */
    public static void drawNew() {
        drawChatPanel();
        if (newStyleState != 0 && newStyleState == 1) {
            drawDialog();
        }
        if (TipDialog.isVisible()) {
            TipDialog.paint();
        }
    }

    /**
     * Per-frame input for the docked panel. In ticker-only mode it returns 0 unless the ticker is
     * hit; otherwise it returns 1 when the pointer is inside the panel rectangle and 0 when not,
     * while consumed reports whether input was taken. The send key and the corner and scroll-arrow
     * hits are checked first, then the input box, the tabs, the list and the buttons, and finally
     * a confirm is acted on according to focusArea.
     */
    public static int runChatPanel() {
        int result = 1;
        consumed = false;
        // In ticker-only mode a hit inside the ticker box brings the full panel back and counts as
        // consumed.
        if (displayMode == 1) {
            if (scriptAPI.api.ScriptSystem.applyFlags(1, listX, listY, listW, listH)) {
                displayMode = 0;
                scriptAPI.api.ScriptSystem.resetCounters();
                consumed = true;
            } else {
                result = 0;
            }
        } else {
            // A pending send locks the input; after 15 s with no onSendResult it is written off
            // with a failure tip.
            if (sending) {
                // 发送超时
                if (valneRen.SceneManager.currentTime() - sendStartTime > 15000L) {
                    sending = false;
                    TipDialog.showTipWithType("\u4fe1\u606f\u53d1\u9001\u5931\u8d25,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc", 1);
                }
            } else {
                // A non-empty label replaces the composed text; an empty or null label keeps the
                // previous text.
                String text = scriptAPI.api.ScriptSystem.getLabel(inputKey);
                if (text != null && !text.equals("")) {
                    inputText = text;
                }
                // On platform 3 the label is kept live every frame while inputActive is set, and a
                // hit anywhere on the screen deactivates it first.
                if (scriptAPI.api.Platform2.getPlatform() == 3) {
                    inputText = scriptAPI.api.ScriptSystem.getLabelWithDefault(inputKey, inputText);
                    if (scriptAPI.api.ScriptSystem.applyFlags(1, 0, 0, scriptAPI.api.ScriptUtil.getScreenWidth(),
                            scriptAPI.api.ScriptUtil.getScreenHeight())) {
                        inputActive = false;
                    }
                    if (inputActive) {
                        scriptAPI.api.ScriptSystem.createLabelIf(1, inputKey,
                                valneRen.data.TextLoader.getText(157, "di_\u6807\u9898\u804a\u5929", (String[][]) null),
                                inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                    }
                }
            }
            // getStatus and getCount are read as the pointer's x and y for the panel hit test.
            int pointerX = scriptAPI.api.ScriptSystem.getStatus();
            int pointerY = scriptAPI.api.ScriptSystem.getCount();
            int inPanel;
            // Inside the docked panel's rectangle: marks the input consumed and makes the method
            // return 1.
            if (displayMode == 0 && pointerX >= 0 && pointerX <= panelWidth && pointerY >= panelTop
                    && pointerY <= panelTop + panelHeight) {
                consumed = true;
                inPanel = 1;
            } else {
                inPanel = 0;
            }
            if (pointerX > 0) {
                scriptAPI.api.ScriptGraphics.fillRect(0, 0, 0, 0);
            }
            // Tip command: 0 lets the panel handle input, 2 is treated as a confirm below, other
            // values skip the input handlers.
            int command = TipDialog.processTip();
            int confirm;
            if (command == 0) {
                // Send key: on platform 3 it only sends while the input is active, and never while
                // a send is pending.
                if (scriptAPI.api.ScriptSystem.hasState(65536)) {
                    if ((scriptAPI.api.Platform2.getPlatform() == 3 && !inputActive ? 0 : 1) != 0 && !sending
                            && trySend(sendChannel, targetCityId, inputText, privateTarget)) {
                        sending = true;
                        sendAnimTime = valneRen.SceneManager.currentTime();
                        sendStartTime = sendAnimTime;
                        sendAnimFrame = 1;
                    }
                    confirm = 0;
                } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, cornerBtnRect[0], cornerBtnRect[1], cornerBtnRect[2] * 2,
                        cornerBtnRect[3])) {
                    confirm = 0;
                } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, scrollUpRect[0], scrollUpRect[1], scrollUpRect[2] * 2,
                        scrollUpRect[3])) {
                    // The scroll-up arrow moves the list cursor back one message; the arrow hit
                    // areas come from the rectangles built in layoutChatPanel.
                    int selected = valneRen.game.comUI.ListManager.getCursor(chatComponentKey);
                    valneRen.game.comUI.ListManager.setCursor(chatComponentKey, selected - 1);
                    scriptAPI.api.ScriptSystem.resetCounters();
                    confirm = 0;
                } else if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, scrollDownRect[0], scrollDownRect[1], scrollDownRect[2],
                        scrollDownRect[3])) {
                    int selected = valneRen.game.comUI.ListManager.getCursor(chatComponentKey);
                    valneRen.game.comUI.ListManager.setCursor(chatComponentKey, selected + 1);
                    scriptAPI.api.ScriptSystem.resetCounters();
                    confirm = 0;
                } else {
                    // Ticker-only mode ignores the remaining panel controls.
                    if (displayMode == 1) {
                        return 0;
                    }
                    if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1,
                            valneRen.game.comUI.ItemGroups.getItemX(chatComponentKey,
                                    chatComponentKey + (tabIcons.length + 1)),
                            valneRen.game.comUI.ItemGroups.getItemY(chatComponentKey,
                                    chatComponentKey + (tabIcons.length + 1)),
                            valneRen.game.comUI.CommandBuffer.getValue(chatComponentKey + (tabIcons.length + 1)),
                            valneRen.game.comUI.CommandBuffer.getWidth(chatComponentKey + (tabIcons.length + 1)) * 2)) {
                        // Hitting the input box (bottom item tabIcons.length + 1) opens the text
                        // label and marks the input active; the frame ends here, returning whether
                        // the pointer was in the panel.
                        scriptAPI.api.ScriptSystem.createLabelIf(scriptAPI.api.Platform2.getPlatform() == 3 ? 1 : 0, inputKey,
                                valneRen.data.TextLoader.getText(157, "di_\u6807\u9898\u804a\u5929", (String[][]) null),
                                inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                        scriptAPI.api.ScriptSystem.resetCounters();
                        inputActive = true;
                        return inPanel;
                    }
                    // Tab input; a new tab both switches the list filter and, for the channels one
                    // can post to, the send channel.
                    valneRen.game.comUI.TabBar.handleInput(chatComponentKey, 2);
                    int tab = valneRen.game.comUI.TabBar.getSelectedIndex(chatComponentKey);
                    // Compared with the previous frame so the work is done only on a change; -1
                    // means no tab is selected.
                    if (lastTabIndex != tab && tab != -1) {
                        lastTabIndex = (byte) tab;
                        // The tab index equals the channel index. Tabs map to send channels by
                        // flag: 2 to 1, 4 to 5, 16 to 2, 32 to 6, 64 to 7, 256 to 3; tabs 0 (all),
                        // 4 (private) and 8 (system) leave sendChannel unchanged.
                        if (tab < tabIcons.length) {
                            currentChannel = (byte) tab;
                            if (tab != 0) {
                                if (channelFlags[currentChannel] == 2) {
                                    privateTarget = "";
                                    sendChannel = 1;
                                    inputActive = true;
                                } else if (channelFlags[currentChannel] == 4) {
                                    privateTarget = "";
                                    // The city tab with no chosen city takes element 0 of
                                    // CityTable.getActiveIds as the target.
                                    if (targetCityId == -1L) {
                                        targetCityId = valneRen.data.CityTable.getActiveIds()[0];
                                    }
                                    sendChannel = 5;
                                    inputActive = true;
                                } else if (channelFlags[currentChannel] == 16) {
                                    sendChannel = 2;
                                    privateTarget = "";
                                    inputActive = true;
                                } else if (channelFlags[currentChannel] == 32) {
                                    privateTarget = "";
                                    sendChannel = 6;
                                    inputActive = true;
                                } else if (channelFlags[currentChannel] == 64) {
                                    privateTarget = "";
                                    sendChannel = 7;
                                    inputActive = true;
                                } else if (channelFlags[currentChannel] == 256) {
                                    sendChannel = 3;
                                    privateTarget = "";
                                    inputActive = true;
                                }
                            }
                            // Rebuilds the list items for the chosen channel and moves the cursor
                            // to the newest message.
                            selectChannel(currentChannel);
                        }
                    }
                    // updateInput's result is encoded: -100 or less moves focus back to the list
                    // and ends the frame, 10000 or more is a confirm on the current row.
                    int listResult = valneRen.game.comUI.ListManager.updateInput(chatComponentKey, 2);
                    if (listResult <= -100) {
                        focusArea = 0;
                        scriptAPI.api.ScriptSystem.resetCounters();
                        consumed = true;
                        return result;
                    }
                    if (listResult >= 10000) {
                        focusArea = 0;
                        confirm = 1;
                        scriptAPI.api.ScriptSystem.resetCounters();
                    } else {
                        confirm = 0;
                    }
                    // moveSelection returns the selected bottom item's key; a key ending in 2 is
                    // handled as a confirm, one ending in 1 moves focus to the buttons and ends
                    // the frame.
                    String key = valneRen.game.comUI.ItemGroups.moveSelection(chatComponentKey, 2);
                    if (key.endsWith("2")) {
                        scriptAPI.api.ScriptSystem.resetCounters();
                        confirm = 1;
                    } else if (key.endsWith("1")) {
                        focusArea = 1;
                        scriptAPI.api.ScriptSystem.resetCounters();
                        consumed = true;
                        return result;
                    }
                    // pointerInList is true when the pointer's end position lies inside the
                    // panel's column, from panelTop to the screen bottom.
                    int dragX = scriptAPI.api.ScriptSystem.getPointerEndX();
                    int dragY = scriptAPI.api.ScriptSystem.getPointerEndY();
                    pointerInList = false;
                    if (dragY >= panelTop && dragY < scriptAPI.api.ScriptUtil.getScreenHeight() && dragX >= 0 && dragX <= panelWidth) {
                        pointerInList = true;
                    }
                }
            } else {
                confirm = 0;
            }
            // A confirm, from tip command 2 or raised above, acts on whatever has focus.
            if (command == 2 || confirm != 0) {
                if (focusArea == 0) {
                    if (!selectedSender.equals("")) {
                        // List focus: asks for the highlighted sender's role info and opens dialog
                        // 23, which then waits on ClanManaFlow; an empty sender does nothing.
                        ClanManaFlow.sendRoleInfoRequest(0L, selectedSender);
                        TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(158, "di_\u63d0\u793a\u73a9\u5bb6\u4fe1\u606f", (String[][]) null));
                        TipDialog.setActive(false);
                        ClanManaFlow.setMode(0);
                        openDialog(23);
                        scriptAPI.api.ScriptSystem.resetCounters();
                    }
                } else if (focusArea == 1) {
                    // Button focus: the selected item's key tells which of the five bottom buttons
                    // was confirmed.
                    byte focus = valneRen.game.comUI.ItemGroups.getSelectedIndex(chatComponentKey);
                    String childKey = valneRen.game.comUI.ItemGroups.getItem(chatComponentKey, focus);
                    // Bottom buttons by suffix offset: +0 opens the channel menu, +1 the input, +2
                    // sends, +3 cycles the size, +4 jumps to the newest message.
                    if (childKey.equals(chatComponentKey + tabIcons.length)) {
                        openDialog(0);
                        scriptAPI.api.ScriptSystem.resetCounters();
                    } else if (childKey.equals(chatComponentKey + (tabIcons.length + 1))) {
                        scriptAPI.api.ScriptSystem.createLabelIf(scriptAPI.api.Platform2.getPlatform() == 3 ? 1 : 0, inputKey,
                                valneRen.data.TextLoader.getText(157, "di_\u6807\u9898\u804a\u5929", (String[][]) null),
                                inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                        scriptAPI.api.ScriptSystem.resetCounters();
                        inputActive = true;
                    } else if (childKey.equals(chatComponentKey + (tabIcons.length + 2))) {
                        if (!sending && trySend(sendChannel, targetCityId, inputText, privateTarget)) {
                            sending = true;
                            sendAnimTime = valneRen.SceneManager.currentTime();
                            sendStartTime = sendAnimTime;
                            sendAnimFrame = 1;
                        }
                    } else if (childKey.equals(chatComponentKey + (tabIcons.length + 3))) {
                        // 切换面板大小
                        sizeLevel++;
                        int size = scriptAPI.api.ScriptMath.abs(sizeLevel);
                        // Trace from sizeLevel 2: the increment gives 3, height 3, flipped to -3;
                        // then -2 gives height 2; then -1 gives height 1 and flips to 1; then 2
                        // gives height 2; so heights cycle 3, 2, 1, 2.
                        if (sizeLevel == 3 || sizeLevel == -1) {
                            sizeLevel = (byte) -sizeLevel;
                        }
                        layoutChatPanel(size);
                    } else if (childKey.equals(chatComponentKey + (tabIcons.length + 4))) {
                        // The last item index is the newest message in the filtered list.
                        int count = valneRen.game.comUI.ListManager.getItemCount(chatComponentKey);
                        valneRen.game.comUI.ListManager.setCursor(chatComponentKey, count - 1);
                        scriptAPI.api.ScriptSystem.resetCounters();
                    }
                } else if (focusArea == 2) {}
                consumed = true;
            }
            // Called every frame; refreshTicker itself enforces the five-minute spacing.
            refreshTicker();
            result = inPanel;
        }
        return result;
    }

    /** 每隔一段时间挑选最多两条非世界频道消息用于顶部滚动条 */
    public static void refreshTicker() {
        // slot walks pendingTicker; count is how many strip entries are filled so far.
        int slot = 0;
        // Needs messages to exist and five minutes since the last rebuild; otherwise the strip
        // keeps its previous content.
        if (msgTypes != null && valneRen.SceneManager.currentTime() - tickerRefreshTime >= 300000L) {
            tickerRefreshTime = valneRen.SceneManager.currentTime();
            tickerLines = new String[2][][];
            tickerChannels = new int[2];
            int count;
            // Queued messages are used first, in slot order private, sworn, master, legion, so two
            // queued channels fill both entries.
            if (pendingTicker != null) {
                count = 0;
                for (; slot < pendingTicker.length; slot++) {
                    if (pendingTicker[slot] != null) {
                        tickerLines[count] = pendingTicker[slot];
                        // Slot-to-channel-index table: slot 0 gives 4, 1 gives 7, 2 gives 6, 3
                        // gives 3, matching the flags queueTicker stores in each slot.
                        tickerChannels[count] = (new int[]{4, 7, 6, 3})[slot];
                        count++;
                    }
                    if (count >= 2) {
                        break;
                    }
                }
            } else {
                count = 0;
            }
            // The queue is emptied whether or not its entries were used.
            pendingTicker = (String[][][]) null;
            if (count < 2) {
                // Remaining entries come from the newest slot backward. A message is taken only if
                // its channel differs from the entry just before it: two newest private messages
                // give one private entry, then the scan keeps going for another channel's message.
                for (int index = msgTypes.length - 1; index >= 0; index--) {
                    if (msgLines[index] != null) {
                        int flag = channelFlags[msgTypes[index]];
                        // Only flags 8, 64, 32 and 256 are eligible, so world, country, city,
                        // system and all-channel messages never reach the strip.
                        if (flag == 8 && (count < 1 || count >= 1 && tickerChannels[count - 1] != 4)) {
                            tickerLines[count] = msgLines[index];
                            tickerChannels[count] = 4;
                            count++;
                        } else if (flag == 64 && (count < 1 || count >= 1 && tickerChannels[count - 1] != 7)) {
                            tickerLines[count] = msgLines[index];
                            tickerChannels[count] = 7;
                            count++;
                        } else if (flag == 32 && (count < 1 || count >= 1 && tickerChannels[count - 1] != 6)) {
                            tickerLines[count] = msgLines[index];
                            tickerChannels[count] = 6;
                            count++;
                        } else if (flag == 256 && (count < 1 || count >= 1 && tickerChannels[count - 1] != 3)) {
                            tickerLines[count] = msgLines[index];
                            tickerChannels[count] = 3;
                            count++;
                        }
                        // Stops as soon as both entries are filled.
                        if (count >= 2) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the new-style chat. In ticker-only mode it scrolls the newest tickerCount messages
     * inside the ticker box under image 1960; otherwise it draws the docked panel: header strip,
     * message list clipped to the ListManager bounds, tabs, bottom buttons and the input prompt.
     */
    public static void drawChatPanel() {
        if (displayMode == 1) {
            // Step 0 is a request from onMessages: switch the ticker rectangle to the wide
            // two-line strip before scrolling.
            if (tickerStep == 0) {
                layoutTicker(0);
            }
            if (tickerStep >= 0) {
                if (valneRen.SceneManager.currentTime() - tickerScrollTime >= 50L) {
                    tickerStep = 1 + tickerStep;
                    tickerScrollTime = valneRen.SceneManager.currentTime();
                }
                // Holds for 10 steps, then scrolls 1 px per step: at step 25 the text sits 15 px
                // above its start.
                int scroll = tickerStep >= 10 ? tickerStep - 10 : 0;
                int[] clip = scriptAPI.api.ScriptGraphics.getClip();
                int left = listX + scriptAPI.api.ScriptResourceApi.getImageWidth(1960, 0);
                scriptAPI.api.ScriptGraphics.setClip(left, listY, listW, listH);
                scriptAPI.api.ScriptGraphics.setColorAlphaClip(8324, 15, left, listY, panelW, listH);
                int row = 0;
                // The newest message is the highest filled slot because addMessages packs messages
                // toward slot 0; with no messages the search stops at 0.
                int last = 399;
                while (true) {
                    if (last < 0) {
                        last = 0;
                        break;
                    }
                    if (msgLines != null && msgLines[last] != null) {
                        break;
                    }
                    last--;
                }
                for (int k = 0; k < tickerCount; k++) {
                    // Walks the last tickerCount slots oldest first: with last 30 and tickerCount
                    // 3 it draws slots 28, 29 and 30.
                    int index = last - (tickerCount - 1) + k;
                    if (msgLines != null && index >= 0 && index < msgLines.length) {
                        String[][] lines = msgLines[index];
                        if (lines != null) {
                            for (int line = 0; line < lines.length; line++) {
                                int top = listY + 2 - scroll;
                                // Each drawn line moves down one 16 px row (compactLineHeight +
                                // lineGap), counted across all ticker messages.
                                int y = (compactLineHeight + lineGap) * row + top;
                                if (fontHeight + y >= listY && y < listY + listH) {
                                    int x = left + 13;
                                    if (line == 0) {
                                        scriptAPI.api.ScriptGraphics.setColor(49407);
                                        scriptAPI.api.ScriptGraphics.drawText(typeTags[msgTypes[index]], x, y, 0);
                                        x += scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[1]);
                                    }
                                    scriptAPI.api.ScriptGraphics.setColor(channelColors[msgTypes[index]]);
                                    drawSegments(lines[line], x, y);
                                }
                                row++;
                                // Once the last line of the newest message has scrolled above the
                                // box, the ticker goes idle and back to its small layout.
                                if (k == tickerCount - 1 && line == lines.length - 1 && y < listY - fontHeight) {
                                    tickerStep = -1;
                                    layoutTicker(1);
                                }
                            }
                        }
                    }
                }
                scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
            // The ticker frame image is drawn at listX and listY after the clipped text, both
            // while idle and while scrolling.
            scriptAPI.api.ScriptResourceApi.drawImage(1960, listX, listY, 0);
        } else {
            // Recreates the layout when another screen removed the panel's item group or its list.
            ensureLayout();
            int[] clip = scriptAPI.api.ScriptGraphics.getClip();
            scriptAPI.api.ScriptGraphics.setClip(0, panelTop, panelWidth, panelHeight);
            // Panel background to the right of the side bar, stopping above the bottom bar.
            TipDialog.drawPanel(22, sideBarWidth, panelTop, panelWidth - sideBarWidth, panelHeight - TipDialog.getFrameWidth(41));
            // List stats: entries 0 to 3 are the visible rectangle and entry 4 the scroll offset
            // subtracted from item offsets; without stats nothing further is drawn.
            short[] bounds = valneRen.game.comUI.ListManager.getStats(chatComponentKey);
            if (bounds != null) {
                int barH = panelHeight - TipDialog.getFrameWidth(40) - TipDialog.getFrameWidth(41);
                TipDialog.drawButtonFrame(0, panelTop, barH, bounds[5] - bounds[3], bounds[4], 0, 3);
                scriptAPI.api.ScriptGraphics.setFontSize(-1, 14);
                // Header strip: the first line of each chosen message with face tags dropped,
                // because drawTruncatedText takes plain text, truncated to the list width less the
                // tag width.
                if (tickerLines != null) {
                    int tickerY = panelTop + 3 + scriptAPI.api.ScriptGraphics.getLineHeight() / 2;
                    int shown = 0;
                    for (int k = 0; k < tickerLines.length; k++) {
                        String[][] lines = tickerLines[k];
                        if (lines != null) {
                            shown++;
                            scriptAPI.api.ScriptGraphics.setColor(49407);
                            scriptAPI.api.ScriptGraphics.drawText(typeTags[tickerChannels[k]], bounds[0] + 2 + 5, tickerY, 0);
                            String[] segments = lines[0];
                            int x = bounds[0] + 2 + 5 + scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[1]);
                            String joined = "";
                            for (int n = 0; n < segments.length; n++) {
                                if (!segments[n].startsWith("f//")) {
                                    joined = joined + segments[n];
                                }
                            }
                            TipDialog.drawTruncatedText(joined, x, tickerY,
                                    bounds[2] - (scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[1] + "aa") + 7),
                                    channelColors[tickerChannels[k]]);
                            tickerY += compactLineHeight + lineGap;
                        }
                    }
                    // With nothing chosen, a welcome line built from the player's name is shown
                    // under the tag of channel index 8, in the last colour.
                    if (shown == 0) {
                        scriptAPI.api.ScriptGraphics.setColor(49407);
                        scriptAPI.api.ScriptGraphics.drawText(typeTags[8], bounds[0] + 2 + 5, tickerY, 0);
                        int left = bounds[0] + 2 + 5;
                        int x = scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[1]) + left;
                        TipDialog.drawTruncatedText(Role.getName()
                                + valneRen.data.TextLoader.getText(186, "di_\u6b22\u8fce\u73a9\u5bb6", (String[][]) null), x, tickerY,
                                bounds[2] - (scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[1] + "aa") + 7),
                                channelColors[channelColors.length - 1]);
                    }
                }
                TipDialog.drawFramedBox(sideBarWidth, bounds[1] - 6, 10, bounds[2], false);
                scriptAPI.api.ScriptGraphics.setClip(bounds[0], bounds[1], bounds[2], bounds[3] + 3);
                int itemIndex = 0;
                int selected = valneRen.game.comUI.ListManager.getCursor(chatComponentKey);
                if (msgLines != null) {
                    // Same filter as selectChannel (the current channel, or every channel for
                    // index 0), so itemIndex counts the same items the list holds.
                    for (int n = 0; n < 400; n++) {
                        String[][] lines = msgLines[n];
                        if (lines != null && (currentChannel == msgTypes[n] || currentChannel == 0)) {
                            int itemY = valneRen.game.comUI.ListManager.itemOffset(chatComponentKey, itemIndex);
                            int itemTop = bounds[1] + itemY - bounds[4];
                            int itemH = valneRen.game.comUI.ListManager.getItemSize(chatComponentKey, itemIndex);
                            for (int line = 0; line < lines.length; line++) {
                                // Line offset inside the item relative to the scroll position;
                                // lines entirely outside the list rectangle are skipped.
                                int offset = (compactLineHeight + lineGap) * line + itemY - bounds[4];
                                if (offset <= bounds[3] && compactLineHeight + offset >= 0) {
                                    int y = bounds[1] + offset;
                                    if (line == 0) {
                                        scriptAPI.api.ScriptGraphics.setColor(49407);
                                        scriptAPI.api.ScriptGraphics.drawText(typeTags[msgTypes[n]], bounds[0] + 2 + 5, y, 0);
                                    }
                                    scriptAPI.api.ScriptGraphics.setColor(channelColors[msgTypes[n]]);
                                    String[] segments = lines[line];
                                    int x = bounds[0] + 2 + 5;
                                    drawSegments(segments,
                                            (line == 0 ? scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[1]) : 0) + x, y);
                                }
                            }
                            // The cursor's item updates selectedSender and gets a highlight only
                            // when it lies fully inside the visible area.
                            if (itemIndex == selected) {
                                selectedSender = msgSenderNames[n];
                                if (itemY - bounds[4] >= 0 && itemY - bounds[4] + itemH <= bounds[3]) {
                                    TipDialog.drawPanel(3, bounds[0], itemTop - 5, bounds[2], itemH + 10);
                                }
                            }
                            itemIndex++;
                        }
                    }
                }
                scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
                valneRen.game.comUI.TabBar.renderFlat(chatComponentKey);
                TipDialog.drawFramedBox(0, scriptAPI.api.ScriptUtil.getScreenHeight() - TipDialog.getFrameWidth(41), 41, panelWidth, false);
                valneRen.game.comUI.ItemGroups.drawItem(chatComponentKey, chatComponentKey + tabIcons.length,
                        newStyleState == 1, false);
                int pressed;
                if (newStyleState == 1) {
                    pressed = 1;
                } else {
                    pressed = 0;
                }
                // The send-channel label and arrow sit inside the 60 px channel button: the label
                // centered in the room left by the arrow, the arrow 5 px from the right edge and
                // drawn in its pressed frame during a dialog.
                int iconW = scriptAPI.api.ScriptResourceApi.getImageWidth(tabIcons[sendChannel][pressed], 0);
                int arrowW = scriptAPI.api.ScriptResourceApi.getImageWidth(arrowIcons[0], 0);
                short labelIcon = channelLabelIcons[sendChannel];
                int btnX = valneRen.game.comUI.ItemGroups.getItemX(chatComponentKey, chatComponentKey + tabIcons.length);
                scriptAPI.api.ScriptResourceApi.drawImage(labelIcon, (60 - iconW - arrowW) / 2 + btnX,
                        valneRen.game.comUI.ItemGroups.getItemY(chatComponentKey, chatComponentKey + tabIcons.length)
                        + (TipDialog.getFrameWidth(36) - scriptAPI.api.ScriptResourceApi.getImageHeight(channelLabelIcons[sendChannel], 0)) / 2, 0);
                scriptAPI.api.ScriptResourceApi.drawImage(arrowIcons[0],
                        valneRen.game.comUI.ItemGroups.getItemX(chatComponentKey, chatComponentKey + tabIcons.length)
                        + 60 - arrowW - 5,
                        valneRen.game.comUI.ItemGroups.getItemY(chatComponentKey, chatComponentKey + tabIcons.length)
                        + (TipDialog.getFrameWidth(36) - scriptAPI.api.ScriptResourceApi.getImageHeight(arrowIcons[0], 0)) / 2,
                        pressed == 1 ? 1 : 0);
                valneRen.game.comUI.ItemGroups.drawItem(chatComponentKey, chatComponentKey + (tabIcons.length + 2),
                        false, false);
                valneRen.game.comUI.ItemGroups.drawItem(chatComponentKey, chatComponentKey + (tabIcons.length + 3),
                        false, false);
                scriptAPI.api.ScriptResourceApi.drawImage(7795,
                        valneRen.game.comUI.ItemGroups.getItemX(chatComponentKey, chatComponentKey + (tabIcons.length + 3))
                        + (scriptAPI.api.ScriptResourceApi.getImageWidth(7793, 0) - scriptAPI.api.ScriptResourceApi.getImageWidth(7795, 0)) / 2,
                        valneRen.game.comUI.ItemGroups.getItemY(chatComponentKey, chatComponentKey + (tabIcons.length + 3))
                        + (scriptAPI.api.ScriptResourceApi.getImageHeight(7793, 0) - scriptAPI.api.ScriptResourceApi.getImageHeight(7795, 0)) / 2, 0);
                scriptAPI.api.ScriptResourceApi.drawImage(7791,
                        valneRen.game.comUI.ItemGroups.getItemX(chatComponentKey, chatComponentKey + (tabIcons.length + 4)),
                        valneRen.game.comUI.ItemGroups.getItemY(chatComponentKey, chatComponentKey + (tabIcons.length + 4)),
                        0);
                String prompt;
                // Prompt priority: a placeholder when nothing is typed and no city or private
                // target is set (empty on platform 3), then a city-name prefix when sending to a
                // city, then the private-chat prefix, else the raw text.
                if (inputText.equals("") && targetCityId == -1L && privateTarget.equals("")) {
                    prompt = valneRen.data.TextLoader.getText(159, "di_\u53d1\u9001\u5185\u5bb9", (String[][]) null);
                    if (scriptAPI.api.Platform2.getPlatform() == 3) {
                        prompt = "";
                    } else if (scriptAPI.api.Platform2.getPlatform() == 3) {
                        prompt = valneRen.data.TextLoader.getText(159, "di_\u53d1\u9001\u5185\u5bb9", (String[][]) null);
                    }
                } else if (targetCityId != -1L && channelFlags[sendChannel] == 4) {
                    // A city id with no name in CityTable is replaced by the first active city id
                    // before use.
                    if (valneRen.data.CityTable.getKey(targetCityId).equals("")) {
                        targetCityId = valneRen.data.CityTable.getActiveIds()[0];
                    }
                    prompt = valneRen.data.CityTable.getKey(targetCityId) + "\uff1a" + inputText;
                } else if (!privateTarget.equals("")) {
                    prompt = valneRen.data.TextLoader.getText(160, "re_\u804a\u5929\u4fe1\u606f",
                            new String[][]{{"\u541b\u4e3b\u540d1", privateTarget}}) + inputText;
                } else {
                    prompt = inputText;
                }
                // 输入框光标闪烁
                if (scriptAPI.api.Platform2.getPlatform() == 3 && inputActive) {
                    blinkTick++;
                    // The cursor is visible for 20 of every 40 frames; the counter resets only
                    // inside a visible phase past 300, for example at 320.
                    if (blinkTick % 40 < 20) {
                        if (blinkTick > 300) {
                            blinkTick = 0;
                        }
                        prompt = prompt + "|";
                    }
                }
                int[] inputClip = scriptAPI.api.ScriptGraphics.getClip();
                int textX = valneRen.game.comUI.ItemGroups.getItemX(chatComponentKey,
                        chatComponentKey + (tabIcons.length + 1)) + 3;
                int textY = valneRen.game.comUI.ItemGroups.getItemY(chatComponentKey,
                        chatComponentKey + (tabIcons.length + 1)) + (TipDialog.getFrameWidth(35) - scriptAPI.api.ScriptGraphics.getLineHeight()) / 2 + 1;
                int boxW = valneRen.game.comUI.CommandBuffer.getValue(chatComponentKey + (tabIcons.length + 1));
                scriptAPI.api.ScriptGraphics.setClip(textX,
                        valneRen.game.comUI.ItemGroups.getItemY(chatComponentKey, chatComponentKey + (tabIcons.length + 1)),
                        boxW, TipDialog.getFrameWidth(41));
                // Text wider than the box is shifted left so its end, where the cursor is, stays
                // visible: 300 px of text in a 200 px box starts 100 px left of textX.
                TipDialog.drawTextAt(prompt, scriptAPI.api.ScriptGraphics.getTextWidth(prompt) > boxW
                        ? textX + boxW - scriptAPI.api.ScriptGraphics.getTextWidth(prompt) : textX, textY, 0, 16777215);
                scriptAPI.api.ScriptGraphics.setClip(inputClip[0], inputClip[1], inputClip[2], inputClip[3]);
                scriptAPI.api.ScriptGraphics.useDefaultFont();
            }
        }
    }

    /**
     * Re-lays out only when the item group or the list stats are gone, so calling it every frame
     * costs little.
     */
    public static void ensureLayout() {
        if (!valneRen.game.comUI.ItemGroups.hasGroup(chatComponentKey)
                || valneRen.game.comUI.ListManager.getStats(chatComponentKey) == null) {
            layoutChatPanel(scriptAPI.api.ScriptMath.abs(sizeLevel));
        }
    }

    public static boolean isNewStyle() {
        return newStyle;
    }

    /**
     * Platform 3 selects the new style; every other platform selects the classic one.
     */
    public static void init() {
        if (scriptAPI.api.Platform2.getPlatform() != 3 && scriptAPI.api.Platform2.getPlatform() != 3) {
            newStyle = false;
            openClassic();
        } else {
            newStyle = true;
            openNewStyle();
        }
    }

    /**
     * Both run and draw dispatch on newStyle, so init must run before either.
     */
    public static int run() {
        return newStyle ? runNew() : runClassic();
    }

    public static void draw() {
        if (newStyle) {
            drawNew();
        } else {
            drawClassic();
        }
    }

    // ================================================================
    //  消息接收与排版
    // ================================================================

    static int addMessages(byte[] types, String[] texts, byte[] sourceFlags, long[] senderIds, String[] senderNames,
            long[] cityIds, byte[] vipLevels) {
        // Incoming count, possibly cut below to the number of free slots.
        int count = types.length;
        // Incoming messages per channel index; types past the table are not counted.
        int[] incoming = new int[channelFlags.length];
        for (int k = 0; k < types.length; k++) {
            byte type = types[k];
            if (type < incoming.length) {
                incoming[type]++;
            }
        }
        int[] kept = new int[channelFlags.length];
        // Old references are kept because the marking loop zeroes entries of msgTypes, which is
        // this same array, and the copy loop then reads the survivors from it.
        byte[] oldTypes = msgTypes;
        String[][][] oldLines = msgLines;
        long[] oldSenderIds = msgSenderIds;
        long[] oldCityIds = msgCityIds;
        String[] oldSenderNames = msgSenderNames;
        byte[] oldSourceFlags = msgSourceFlags;
        byte[] oldVipLevels = msgVipLevels;
        int removedBefore = 0;
        // 每个频道最多保留 50 条，从新到旧计数，超出的标记删除
        for (int index = 399; index >= 0; index--) {
            // Walks from newest to oldest so each channel keeps its newest messages; msgTypes must
            // already be allocated, which onMessages does first.
            byte type = msgTypes[index];
            if (type > 0) {
                // A channel keeps old messages only while incoming plus kept stays below 50: with
                // 3 incoming and 47 kept, the next older message is dropped, leaving 50 after the
                // insert.
                if (incoming[type] + kept[type] < 50) {
                    kept[type]++;
                } else {
                    msgTypes[index] = 0;
                    // Counts dropped messages that sit before the classic cursor, or every dropped
                    // one when a single channel is shown; used later to keep the cursor on the
                    // same message.
                    if (currentChannel > 0 || selectedRow > index) {
                        removedBefore++;
                    }
                }
            }
        }
        // Fresh arrays; survivors are copied to the front in their old order, which keeps the
        // slots packed and oldest first.
        msgTypes = new byte[400];
        msgLines = new String[400][][];
        msgSenderIds = new long[400];
        msgCityIds = new long[400];
        msgSenderNames = new String[400];
        msgSourceFlags = new byte[400];
        msgVipLevels = new byte[400];
        int written = 0;
        for (int index = 0; index < oldTypes.length; index++) {
            if (oldTypes[index] > 0) {
                msgTypes[written] = oldTypes[index];
                msgLines[written] = oldLines[index];
                msgSenderIds[written] = oldSenderIds[index];
                msgCityIds[written] = oldCityIds[index];
                msgSenderNames[written] = oldSenderNames[index];
                msgSourceFlags[written] = oldSourceFlags[index];
                msgVipLevels[written] = oldVipLevels[index];
                written++;
            }
        }
        // First free slot after compaction; it stays 399 when none is free, so a full buffer takes
        // one new message into slot 399.
        int firstFree = 399;
        for (int index = 0; index < msgTypes.length; index++) {
            if (msgTypes[index] == 0) {
                firstFree = index;
                break;
            }
        }
        // Clips the batch to the free slots: firstFree 390 with 15 incoming writes only the first
        // 10.
        if (count > msgTypes.length - firstFree) {
            count = msgTypes.length - firstFree;
        }
        // Wrap width: classic uses the panel width less 10; the new style switches to the size-14
        // font and uses the docked list width.
        int wrapWidth = panelW - 10;
        if (newStyle) {
            scriptAPI.api.ScriptGraphics.setFontSize(-1, 14);
            wrapWidth = panelWidth - sideBarWidth - 10;
        }
        for (int k = 0; k < count; k++) {
            msgTypes[k + firstFree] = types[k];
            String text = texts[k];
            byte sourceFlag = sourceFlags[k];
            msgSourceFlags[k + firstFree] = sourceFlag;
            msgSenderIds[k + firstFree] = senderIds[k];
            msgCityIds[k + firstFree] = cityIds[k];
            String senderName = senderNames[k];
            msgSenderNames[k + firstFree] = senderName;
            msgVipLevels[k + firstFree] = vipLevels[k];
            int flag = channelFlags[msgTypes[k + firstFree]];
            String fullText;
            // Private flag: others' messages get the sender name and a colon, own messages the
            // localized target text plus ":"; the VIP tag is added only for channel index 4
            // messages not sent by this player.
            if (flag == 8) {
                String prefix = senderName + "\uff1a";
                if (sourceFlag == 0) {
                    prefix = valneRen.data.TextLoader.getText(184, "re_\u53d1\u9001\u5bf9\u8c61",
                            new String[][]{{"\u541b\u4e3b\u540d", senderName}}) + ":";
                }
                if (msgVipLevels[k + firstFree] > 0 && msgTypes[k + firstFree] == 4 && msgSourceFlags[k + firstFree] != 0) {
                    fullText = "[VIP " + (int) vipLevels[k] + "]" + prefix + text;
                } else {
                    fullText = prefix + text;
                }
            } else {
                String prefix = "";
                // City flag: a bracketed city-name prefix, falling back to a localized
                // unknown-name text when CityTable has no name for the id.
                if (flag == 4) {
                    String cityName = valneRen.data.CityTable.getKey(cityIds[k]);
                    if (cityName.equals("")) {
                        cityName = valneRen.data.TextLoader.getText(185, "di_\u672a\u77e5", (String[][]) null);
                    }
                    prefix = "\u3010" + cityName + "\u3011";
                }
                // Own messages show the player's name; others show the sender name when it is not
                // empty, so messages without a sender get no name prefix.
                if (sourceFlag == 0 || !senderName.equals("")) {
                    prefix = new StringBuilder().append(prefix).append(sourceFlag == 0 ? Role.getName() : senderName)
                            .append("\uff1a").toString();
                }
                if (vipLevels[k] > 0) {
                    fullText = "[VIP " + (int) vipLevels[k] + "]" + prefix + text;
                } else {
                    fullText = prefix + text;
                }
            }
            // 首行要留出频道标签的宽度
            String[] wrapped = scriptAPI.extAPI.TextWrapper.wrap(fullText,
                    wrapWidth - scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[1]) - 15, 0);
            // The first line is wrapped narrower to leave room for the channel tag; the rest,
            // taken from the first line's length onward, is rewrapped at the full width less 15
            // and merged behind it.
            if (wrapped.length != 1) {
                String[] rest = scriptAPI.extAPI.TextWrapper.wrap(fullText.substring(wrapped[0].length(), fullText.length()),
                        wrapWidth - 15, 0);
                String[] merged = new String[rest.length + 1];
                merged[0] = wrapped[0];
                for (int n = 1; n < merged.length; n++) {
                    merged[n] = rest[n - 1];
                }
                wrapped = merged;
            }
            msgLines[k + firstFree] = new String[wrapped.length][];
            for (int line = 0; line < wrapped.length; line++) {
                // 把每行拆成普通文字段和表情段
                String lineText = wrapped[line];
                // A line can split into at most length + 1 segments, which bounds the scratch
                // array.
                String[] segments = new String[lineText.length() + 1];
                int segCount = 0;
                int from = 0;
                int done = 0;
                while (done == 0) {
                    // Splitting trace: "hi f//012 yo" gives "hi ", "f//012" and " yo"; a line that
                    // is only "f//012" gives "f//012" and a trailing empty segment; a line with no
                    // tag stays one segment.
                    int indexOf = lineText.indexOf("f//", from);
                    if (indexOf < 0) {
                        done = 1;
                        segments[segCount] = lineText.substring(from);
                    } else {
                        int next;
                        if (indexOf > 0) {
                            next = segCount + 1;
                            segments[segCount] = lineText.substring(from, indexOf);
                        } else {
                            next = segCount;
                        }
                        segCount = next + 1;
                        // A tag is the prefix plus up to three characters; a tag cut by wrapping
                        // keeps what fits, and drawSegments parses the shorter number.
                        int tagEnd = Math.min("f//".length() + indexOf + 3, lineText.length());
                        segments[next] = lineText.substring(indexOf, tagEnd);
                        from = tagEnd;
                        if (from >= lineText.length()) {
                            segments[segCount] = "";
                            break;
                        }
                    }
                }
                // Stores exactly segCount + 1 segments from the scratch array.
                msgLines[k + firstFree][line] = new String[segCount + 1];
                for (int n = 0; n < segCount + 1; n++) {
                    msgLines[k + firstFree][line][n] = segments[n];
                }
            }
            // On platform 3 private, sworn, master and legion messages are queued for the header
            // strip.
            if (scriptAPI.api.Platform2.getPlatform() == 3 || scriptAPI.api.Platform2.getPlatform() == 3) {
                queueTicker(msgLines[k + firstFree], channelFlags[msgTypes[k + firstFree]]);
            }
        }
        // Classic list: rebuilt either with the scroll position preserved or moved to the newest
        // message.
        if (!newStyle) {
            short[] bounds = valneRen.game.comUI.ListManager.getStats(listKey);
            if (bounds != null) {
                // A cursor on the last item means the view was at the bottom; the cursor row's
                // on-screen offset is saved before the rebuild changes offsets.
                int atBottom = selectedRow == valneRen.game.comUI.ListManager.getItemCount(listKey) - 1 ? 1 : 0;
                int rowOffset = valneRen.game.comUI.ListManager.itemOffset(listKey, selectedRow) - bounds[4];
                rebuildList();
                // At the bottom, the view follows new messages only if one of them belongs to the
                // shown channel or the shown channel is the all-channel tab.
                if (atBottom != 0) {
                    for (int n = 0; n < types.length; n++) {
                        if (types[n] == currentChannel
                                || currentChannel < channelFlags.length && channelFlags[currentChannel] == 1) {
                            valneRen.game.comUI.ListManager.setCursor(listKey,
                                    valneRen.game.comUI.ListManager.getItemCount(listKey) - 1);
                            break;
                        }
                    }
                } else {
                    // Otherwise the same message stays under the cursor: with selectedRow 20 and 3
                    // removed before it, the cursor moves to row 17 and the scroll is set so row
                    // 17 keeps its old on-screen offset, never below 0.
                    int row = selectedRow - removedBefore;
                    if (row < 0) {
                        row = 0;
                    }
                    int newOffset = valneRen.game.comUI.ListManager.itemOffset(listKey, row) - rowOffset;
                    int offset = newOffset < 0 ? 0 : newOffset;
                    valneRen.game.comUI.ListManager.setCursor(listKey, row);
                    valneRen.game.comUI.ListManager.setScrollOffset(listKey, offset);
                }
            } else {
                // No list yet: build it and show the newest message.
                rebuildList();
                valneRen.game.comUI.ListManager.setCursor(listKey, valneRen.game.comUI.ListManager.getItemCount(listKey) - 1);
            }
        } else {
            // Restores the font switched above and rebuilds the docked list.
            scriptAPI.api.ScriptGraphics.useDefaultFont();
            selectChannel(currentChannel);
        }
        // Slot of the last message written: firstFree 390 with 10 written gives 399; with none
        // written it is firstFree - 1.
        return firstFree + count - 1;
    }

    /** 逐段绘制一行，表情段画成图标；返回绘制宽度 */
    static int drawSegments(String[] segments, int x, int y) {
        // A face number is parsed from the characters after the prefix.
        int prefixLength = "f//".length();
        // Each face is centered in a slot as wide as the text of a full three-digit tag.
        int faceSlotW = scriptAPI.api.ScriptGraphics.getTextWidth("f//000");
        int cursorX = x;
        for (int k = 0; k < segments.length; k++) {
            if (segments[k].startsWith("f//")) {
                int face = scriptAPI.api.ScriptUtil.parseIntSafe(segments[k].substring(prefixLength, segments[k].length()));
                // Known faces draw as icons; unknown numbers, or a missing icon table, fall back
                // to the tag's text.
                if (faceIcons != null && face >= 0 && face < faceIcons.length) {
                    scriptAPI.api.ScriptResourceApi.drawImage(faceIcons[face], (faceSlotW - faceW) / 2 + cursorX, (fontHeight - faceH) / 2 + y, 0);
                } else {
                    scriptAPI.api.ScriptGraphics.drawText(segments[k], cursorX, y, 0);
                }
            } else {
                scriptAPI.api.ScriptGraphics.drawText(segments[k], cursorX, y, 0);
            }
            // Advances by the segment's text width, so a full tag advances exactly one face slot
            // and the returned width matches the plain-text layout used for wrapping.
            cursorX += scriptAPI.api.ScriptGraphics.getTextWidth(segments[k]);
        }
        return cursorX - x;
    }

    /**
     * Classic entry point: state 0, ticker layout, and on the FCM channel the sending image
     * preloaded.
     */
    public static void openClassic() {
        resetClassic();
    }

    public static void setDisplayMode(byte mode) {
        displayMode = mode;
    }

    /**
     * Sets the ticker rectangle and leaves classic full-panel mode by setting layoutMode 0. Mode 0
     * is a full-width two-line strip above the bottom bar, so a 16 px font with 2 px gaps gives 16
     * * 2 + 2 * 3 = 38 px; any other mode is a box sized to image 1960 at the left, its top moved
     * to 15 px above the bar on screens shorter than 320.
     */
    static void layoutTicker(int mode) {
        layoutMode = 0;
        int barH = TipDialog.getFrameWidth(14);
        if (mode == 0) {
            listW = scriptAPI.api.ScriptUtil.getScreenWidth();
            listH = fontHeight * 2 + lineGap * 3;
            listX = 0;
            listY = scriptAPI.api.ScriptUtil.getScreenHeight() - barH - 5 - listH;
        } else {
            listX = 2;
            listW = scriptAPI.api.ScriptResourceApi.getImageWidth(1960, 0);
            listH = scriptAPI.api.ScriptResourceApi.getImageHeight(1960, 0);
            listY = scriptAPI.api.ScriptUtil.getScreenHeight() - (barH + 8) - listH;
            if (scriptAPI.api.ScriptUtil.getScreenHeight() < 320) {
                listY = scriptAPI.api.ScriptUtil.getScreenHeight() - barH - 15;
            }
        }
    }

    /**
     * Adds a button keyed "2" + suffix directly above one keyed "3" + suffix at (x, y), 2 px
     * apart, both as wide as the back label's text plus 40.
     */
    static void addDialogButtons(int x, int y, String containerKey, String suffix) {
        int width = scriptAPI.api.ScriptGraphics.getTextWidth(
                valneRen.data.TextLoader.getText(167, "di_\u6309\u94ae\u8fd4\u56de", (String[][]) null)) + 40;
        int btnH = TipDialog.getFrameWidth(8);
        String okKey = "2" + suffix;
        valneRen.game.comUI.CommandBuffer.addCommandWithText(okKey, 8, 2570, 2570, "", width);
        valneRen.game.comUI.ItemGroups.addPositionedItem(containerKey, okKey, x, y - 2 - btnH);
        String backKey = "3" + suffix;
        valneRen.game.comUI.CommandBuffer.addCommandWithText(backKey, 8, 2547, 2547, "", width);
        valneRen.game.comUI.ItemGroups.addPositionedItem(containerKey, backKey, x, y);
    }

    /** 处理发送结果 */
    public static void onSendResult(String key) {
        // Reads a send reply from the DataStore key: the status byte first, then for status 0 the
        // echoed message batch and, if more data follows, role data.
        fcmSendTime = -1L;
        valneRen.game.TipDialog.setTipVisible(false);
        byte status = scriptAPI.api.DataStore.readByte(key);
        scriptAPI.api.DataStore.skipInput(key);
        // Success: messages are merged, the pending flag and the input are cleared, and unless the
        // all-channel tab is open the view switches to the channel just sent to.
        if (status == 0) {
            onMessages(key);
            if (scriptAPI.api.DataStore.hasMore(key)) {
                valneRen.data.RoleTable.loadRoles(key);
            }
            sending = false;
            inputText = "";
            scriptAPI.api.ScriptSystem.clearLabels();
            // With a single channel shown, the tab jumps to sendChannel; both are channel indexes,
            // so the tab and the list filter agree.
            if (channelFlags[currentChannel] != 1) {
                currentChannel = sendChannel;
                valneRen.game.comUI.TabBar.setSelectedIndex(channelKey, currentChannel);
            }
            rebuildList();
            valneRen.game.comUI.ListManager.setCursor(listKey, valneRen.game.comUI.ListManager.getItemCount(listKey) - 1);
        } else if (status == -1) {
            // Too frequent: the pending state is cleared, the cursor goes to the newest row and a
            // tip explains the wait.
            sending = false;
            scriptAPI.api.ScriptSystem.clearLabels();
            valneRen.game.comUI.ListManager.setCursor(listKey, valneRen.game.comUI.ListManager.getItemCount(listKey) - 1);
            TipDialog.showTip(valneRen.data.TextLoader.getText(183, "di_\u63d0\u793a\u53d1\u8a00\u9891\u7e41", (String[][]) null));
        } else if (status == -2) {
            // Missing required item: opens the item-shortage dialog, which can lead into the mall.
            sending = false;
            scriptAPI.api.ScriptSystem.clearLabels();
            valneRen.game.comUI.ListManager.setCursor(listKey, valneRen.game.comUI.ListManager.getItemCount(listKey) - 1);
            openDialog(25);
        } else if (status == -5) {
            // Too long: the pending state is cleared and the length tip is shown.
            sending = false;
            scriptAPI.api.ScriptSystem.clearLabels();
            valneRen.game.comUI.ListManager.setCursor(listKey, valneRen.game.comUI.ListManager.getItemCount(listKey) - 1);
            TipDialog.showTip(valneRen.data.TextLoader.getText(2610, "di_\u53d1\u8a00\u8fc7\u957f", (String[][]) null));
        }
    }

    /**
     * Draws a frame-9 title bar ending at y with the title centered in it, outlined.
     */
    static void drawTitle(String title, int x, int y, int width) {
        int barH = TipDialog.getFrameWidth(9);
        TipDialog.drawCenteredText(x, y - barH, 9, width, null, false);
        TipDialog.drawTextOutlined(title, x + (width - scriptAPI.api.ScriptGraphics.getTextWidth(title)) / 2,
                (barH - fontHeight) / 2 + (y - barH), 16637098, 3348224, 0);
    }

    /**
     * Same title bar as drawTitle, with an image centered instead of text.
     */
    static void drawTitleIcon(short icon, int x, int y, int width) {
        int iconW = scriptAPI.api.ScriptResourceApi.getImageWidth(icon, 0);
        int iconH = scriptAPI.api.ScriptResourceApi.getImageHeight(icon, 0);
        int barH = TipDialog.getFrameWidth(9);
        TipDialog.drawCenteredText(x, y - barH, 9, width, null, false);
        scriptAPI.api.ScriptResourceApi.drawImage(icon, (width - iconW) / 2 + x, y - barH + (barH - iconH) / 2, 0);
    }

    /**
     * Keeps only the newest message per eligible flag until refreshTicker consumes the queue;
     * other flags are ignored.
     */
    public static void queueTicker(String[][] lines, int flag) {
        if (pendingTicker == null) {
            pendingTicker = new String[4][][];
        }
        if (flag == 8) {
            pendingTicker[0] = lines;
        } else if (flag == 64) {
            pendingTicker[1] = lines;
        } else if (flag == 32) {
            pendingTicker[2] = lines;
        } else if (flag == 256) {
            pendingTicker[3] = lines;
        }
    }

    /** 检查发送条件，满足时发出消息 */
    static boolean trySend(int channel, long cityId, String content, String target) {
        // Checks run in order: empty text, the 5 s interval, the channel's membership rule, then
        // the FCM lock, which overrides any other error. Returns true only when a packet was
        // queued; each failure is shown as a tip.
        int sent = 0;
        long now = valneRen.SceneManager.currentTime();
        String error = null;
        if (content.equals("")) {
            error = valneRen.data.TextLoader.getText(176, "di_\u63d0\u793a\u5185\u5bb9\u4e3a\u7a7a", (String[][]) null);
        } else if (now - lastSendTime >= 5000L) {
            int flag = channelFlags[channel];
            if (channelFlags[channel] == 2) {
                // The world channel needs a positive sum from RoleTable.sumRoleValues(9);
                // otherwise the item-shortage dialog opens and neither a tip nor a send happens.
                if (valneRen.data.RoleTable.sumRoleValues(9L) <= 0) {
                    openDialog(25);
                    return false;
                }
            } else if (flag == 16) {
                if (valneRen.data.Role.getCounty() < 0L) {
                    error = valneRen.data.TextLoader.getText(175, "di_\u63d0\u793a\u6ca1\u6709\u56fd\u5bb6", (String[][]) null);
                } else if (!valneRen.data.ScriptState.getFlag(9)) {
                    error = valneRen.data.TextLoader.getText(177, "di_\u63d0\u793a\u6e38\u6c11\u53d1\u8a00", (String[][]) null);
                }
            } else if (flag == 256) {
                if (valneRen.data.ScriptState.getTaskId() == -1L) {
                    error = valneRen.data.TextLoader.getText(178, "di_\u63d0\u793a\u6ca1\u6709\u519b\u56e2", (String[][]) null);
                }
            } else if (flag == 32) {
                if (!valneRen.data.Relations.hasMaster()) {
                    error = valneRen.data.TextLoader.getText(179, "di_\u63d0\u793a\u6ca1\u6709\u5e08\u95e8", (String[][]) null);
                }
            } else if (flag == 64) {
                if (!valneRen.data.Relations.hasSworn()) {
                    error = valneRen.data.TextLoader.getText(180, "di_\u63d0\u793a\u6ca1\u6709\u7ed3\u62dc", (String[][]) null);
                }
            } else if (flag == 8 && target.equals("")) {
                // Private sends need a target name.
                error = valneRen.data.TextLoader.getText(181, "di_\u63d0\u793a\u6ca1\u6709\u5bf9\u8c61", (String[][]) null);
            }
            // A previous FCM send still inside its window blocks this one.
            if (fcmSendTime != -1L) {
                error = valneRen.data.TextLoader.getText(182, "di_\u63d0\u793a\u4e0d\u80fd\u53d1\u8a00", (String[][]) null);
            }
            if (error == null) {
                // lastSendTime moves only on success, so refused attempts do not restart the 5 s
                // wait; the packet carries the flag, not the index.
                lastSendTime = now;
                sendMessage(flag, cityId, target, content);
                if (scriptAPI.api.Platform2.getChannel().equals("FCM")) {
                    fcmSendTime = valneRen.SceneManager.currentTime();
                }
                sent = 1;
            } else {
                sent = 0;
            }
        } else {
            error = valneRen.data.TextLoader.getText(183, "di_\u63d0\u793a\u53d1\u8a00\u9891\u7e41", (String[][]) null);
        }
        // Any error is shown as a tip and marked inactive.
        if (error != null) {
            TipDialog.showTip(error);
            TipDialog.setActive(false);
        }
        return sent == 1;
    }

    // ================================================================
    //  旧版聊天界面
    // ================================================================

    public static int runClassic() {
        // Classic frame input: the tip first, then the panel or the open dialog; dialogs close
        // themselves by setting state, so runDialog's result is not used here.
        int result = 1;
        if (TipDialog.isVisible()) {
            if (TipDialog.processTip() >= 0) {
                TipDialog.setTipVisible(false);
            }
        } else if (state == 0) {
            result = runClassicPanel();
        } else if (state == 1) {
            // The dialog's return value is dropped; state alone decides whether the next frame
            // runs the panel.
            runDialog();
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Opens the classic full panel: the button row at the bottom sized from the touch area, the
     * list between the title and tab bars and the buttons, the tab bar recreated, the list rebuilt
     * with the cursor at the newest message, and the saved tab restored.
     */
    static void openFullPanel(int unused) {
        int[] rect = BattleLauncher.getTouchArea();
        // Layout {left x, row y, width, height, right x}, with the row's bottom on the panel's
        // bottom edge.
        sendButtons = new short[]{(short) panelX, (short) (panelY + panelH - rect[3]), (short) rect[2], (short) rect[3],
                (short) (panelX + panelW - rect[2])};
        fullPanelReady = 1;
        layoutMode = 1;
        listX = panelX;
        // The list starts below the title bar (frame 9) and the tab bar (frame 19).
        int top = TipDialog.getFrameWidth(19) + TipDialog.getFrameWidth(9);
        listY = panelY + top;
        listW = panelW;
        listH = panelH - top - sendButtons[3];
        // Narrow panels put the input row above the buttons, so the list loses 30 px.
        if (panelW <= 240) {
            listH -= 30;
        }
        if (channelBtnW == 0) {
            channelBtnW = scriptAPI.api.ScriptResourceApi.getImageWidth(1936, 0);
            channelBtnH = scriptAPI.api.ScriptResourceApi.getImageHeight(1936, 0);
            closeBtnW = scriptAPI.api.ScriptResourceApi.getImageWidth(1937, 0);
            closeBtnH = scriptAPI.api.ScriptResourceApi.getImageHeight(1937, 0);
            sendIconW = scriptAPI.api.ScriptResourceApi.getImageWidth(1938, 0);
            sendIconH = scriptAPI.api.ScriptResourceApi.getImageHeight(1938, 0);
        }
        valneRen.game.comUI.TabBar.removeTab(channelKey);
        boolean created = valneRen.game.comUI.TabBar.addTab(channelKey,
                new short[]{(short) listX, (short) (listY - TipDialog.getFrameWidth(9)), (short) listW, (short) (panelH - TipDialog.getFrameWidth(9))});
        valneRen.game.comUI.TabBar.setTabWidth(channelKey, panelW);
        // Items are added only when addTab reports a new tab, so reopening does not duplicate
        // them.
        if (created) {
            for (int k = 0; k < channelNames.length; k++) {
                valneRen.game.comUI.TabBar.addItem(channelKey, channelIcons[k], channelNames[k]);
            }
            valneRen.game.comUI.TabBar.setStyle(channelKey, 19, 4);
        }
        rebuildList();
        valneRen.game.comUI.ListManager.setCursor(listKey, valneRen.game.comUI.ListManager.getItemCount(listKey) - 1);
        if (inputRect == null) {
            inputRect = new short[4];
            inputRect[3] = (short) TipDialog.getFrameWidth(14);
            // Narrow: a full-width row just above the buttons; wide: between the two buttons on
            // the button row.
            if (panelW <= 240) {
                inputRect[0] = (short) panelX;
                inputRect[1] = (short) (sendButtons[1] - sendButtons[3] - 2);
                inputRect[2] = (short) panelW;
            } else {
                inputRect[2] = (short) (panelW - sendButtons[2] * 2);
                inputRect[1] = (short) (panelY + (panelH - sendButtons[3]));
                inputRect[0] = (short) (panelX + sendButtons[2]);
            }
        }
        valneRen.game.comUI.TabBar.setSelectedIndex(channelKey, savedTab);
    }

    /**
     * Request on "getSendMSGData": a short channel flag, then byte 1 and the target name for
     * private sends or byte 0 and the city id, then the text; queued as packet 4370.
     */
    static void sendMessage(int flag, long cityId, String target, String content) {
        scriptAPI.api.DataStore.openOutput("getSendMSGData");
        scriptAPI.api.DataStore.writeShort("getSendMSGData", (short) flag);
        if (target != null && !target.equals("")) {
            scriptAPI.api.DataStore.writeByte("getSendMSGData", (byte) 1);
            scriptAPI.api.DataStore.writeUTF("getSendMSGData", target);
        } else {
            scriptAPI.api.DataStore.writeByte("getSendMSGData", (byte) 0);
            scriptAPI.api.DataStore.writeLong("getSendMSGData", cityId);
        }
        scriptAPI.api.DataStore.writeUTF("getSendMSGData", content);
        byte[] data = scriptAPI.api.DataStore.getOutputBytes("getSendMSGData");
        scriptAPI.api.DataStore.closeOutput("getSendMSGData");
        valneRen.net.PacketBuffer.addPacket((short) 4370, data);
    }

    public static void onNotify(String key) {}

    /**
     * In dialog state the panel is drawn first and the dialog over it.
     */
    public static void drawClassic() {
        if (state == 0) {
            drawClassicPanel();
        } else if (state == 1) {
            drawClassicPanel();
            drawDialog();
        }
        if (TipDialog.isVisible()) {
            TipDialog.paint();
        }
    }

    /**
     * Sets both state fields so either style enters its dialog state; types 23, 24, 26 and 30 need
     * no setup here because the code that opens them prepares them first.
     */
    static void openDialog(int type) {
        state = 1;
        newStyleState = 1;
        dialogType = type;
        if (dialogType < 20) {
            openMenu();
        } else if (dialogType == 21) {
            openPrivateInput();
        } else if (dialogType == 22) {
            openCityList();
        } else if (dialogType != 23 && dialogType != 24) {
            if (dialogType == 25) {
                showItemShortage();
            } else if (dialogType == 26) {}
        }
        scriptAPI.api.ScriptSystem.resetCounters();
    }

    /** 解析服务器推送的消息列表 */
    public static void onMessages(String key) {
        // The arrays are created on first use; clear nulls them again.
        if (msgTypes == null) {
            msgTypes = new byte[400];
            msgLines = new String[400][][];
            msgSenderIds = new long[400];
            msgVipLevels = new byte[400];
            msgCityIds = new long[400];
            msgSenderNames = new String[400];
            msgSourceFlags = new byte[400];
        }
        // The batch size is a signed byte, so at most 127; a negative count is read as an empty
        // batch.
        byte count = scriptAPI.api.DataStore.readByte(key);
        if (count < 0) {
            count = 0;
        }
        byte[] types = new byte[count];
        String[] texts = new String[count];
        byte[] sourceFlags = new byte[count];
        long[] senderIds = new long[count];
        long[] cityIds = new long[count];
        String[] senderNames = new String[count];
        byte[] vipLevels = new byte[count];
        for (int k = 0; k < count; k++) {
            // The server sends a flag; it becomes a channel index, and an unknown flag turns into
            // 0, which marks a free slot.
            types[k] = (byte) channelIndexOf(scriptAPI.api.DataStore.readShort(key));
            texts[k] = scriptAPI.api.DataStore.readUTF(key);
            sourceFlags[k] = scriptAPI.api.DataStore.readByte(key);
            senderIds[k] = scriptAPI.api.DataStore.readLong(key);
            vipLevels[k] = scriptAPI.api.DataStore.readByte(key);
            senderNames[k] = scriptAPI.api.DataStore.readUTF(key);
            // 城池频道附带城池 ID
            if (types[k] == 5) {
                cityIds[k] = scriptAPI.api.DataStore.readLong(key);
            }
        }
        // Empty batches change nothing except the ticker reset below.
        if (count > 0) {
            addMessages(types, texts, sourceFlags, senderIds, senderNames, cityIds, vipLevels);
            // An idle ticker restarts at step 0 with this batch; a running one extends its count.
            if (tickerStep < 0) {
                tickerStep = 0;
                tickerCount = count;
            } else {
                tickerCount += count;
            }
            // Caps tickerCount, setting it to 399 once it exceeds the slot count.
            if (tickerCount > msgLines.length) {
                tickerCount = msgLines.length - 1;
            }
        }
        // The ticker is cancelled while the classic full panel is open or outside scenes 6, 13 and
        // 14.
        if (layoutMode != 0 || valneRen.SceneManager.getScene() != 6 && valneRen.SceneManager.getScene() != 13
                && valneRen.SceneManager.getScene() != 14) {
            tickerCount = 0;
            tickerStep = -1;
        }
    }

    /**
     * Drops all messages and strip content; tickerRefreshTime -1 lets the strip rebuild once
     * messages return.
     */
    public static void clear() {
        msgTypes = null;
        msgLines = (String[][][]) null;
        msgSenderIds = null;
        msgVipLevels = null;
        msgCityIds = null;
        msgSenderNames = null;
        msgSourceFlags = null;
        tickerLines = (String[][][]) null;
        tickerRefreshTime = -1L;
        listY = -1;
        tickerCount = 0;
    }

    /**
     * Ignored in scenes up to 4; otherwise a request goes out only on a change.
     */
    public static void setReceiveStyle(int style) {
        if (valneRen.SceneManager.getScene() > 4) {
            if (style != receiveStyle) {
                requestReceiveStyle(style);
            }
            receiveStyle = style;
        }
    }

    /**
     * 0 when chat does not block: classic returns 1 while a dialog or the full panel is open, the
     * new style returns 2 when the panel consumed input.
     */
    public static int getBlockState() {
        int result = 0;
        if (!newStyle) {
            if (state == 1 || state == 0 && layoutMode == 1) {
                result = 1;
            }
        } else if (consumed) {
            result = 2;
        }
        return result;
    }

    /**
     * One-byte request on "reqSetMsgRecieveStyle", queued as packet 4371.
     */
    public static void requestReceiveStyle(int style) {
        scriptAPI.api.DataStore.openOutput("reqSetMsgRecieveStyle");
        scriptAPI.api.DataStore.writeByte("reqSetMsgRecieveStyle", (byte) style);
        byte[] data = scriptAPI.api.DataStore.getOutputBytes("reqSetMsgRecieveStyle");
        scriptAPI.api.DataStore.closeOutput("reqSetMsgRecieveStyle");
        valneRen.net.PacketBuffer.addPacket((short) 4371, data);
    }

    /**
     * Flag to channel index, e.g. 256 gives 3 and 8 gives 4; an unknown flag gives 0.
     */
    static int channelIndexOf(int flag) {
        int index;
        for (index = 0; index < channelFlags.length; index++) {
            if (channelFlags[index] == flag) {
                return index;
            }
        }
        index = 0;
        return index;
    }

    /**
     * layoutTicker(1) also puts the chat back into ticker mode.
     */
    static void resetClassic() {
        state = 0;
        layoutTicker(1);
        if (scriptAPI.api.Platform2.getChannel().equals("FCM")) {
            scriptAPI.api.ScriptGraphics.loadPng("chatSending.png");
        }
    }

    static int runClassicPanel() {
        // active is the label flag used on platform 3; result stays 0 in ticker mode and when the
        // input row takes focus early, and is 1 after a full-panel frame.
        int active = 1;
        int result = 0;
        // Ticker mode: a hit on the ticker box, or hasState(16384), opens the full panel; type
        // "005" right-aligns the box, matching drawClassicPanel.
        if (layoutMode == 0) {
            int tickerX = listX;
            int tickerY = listY;
            if (GameConfig.getTypeNum().equals("005")) {
                int barH = TipDialog.getFrameWidth(14);
                tickerX = scriptAPI.api.ScriptUtil.getScreenWidth() - listW - 2;
                tickerY = scriptAPI.api.ScriptUtil.getScreenHeight() - (barH + 8) - listH;
            }
            // tickerVisible keeps the panel from opening before any message has been drawn.
            if (tickerVisible && (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, tickerX, tickerY, listW, listH)
                    || scriptAPI.api.ScriptSystem.hasState(16384))) {
                openFullPanel(0);
                scriptAPI.api.ScriptSystem.resetCounters();
            }
        } else if (layoutMode == 1) {
            // Saved to detect a channel change by the end of the frame.
            int prevChannel = currentChannel;
            if (sending) {
                if (valneRen.SceneManager.currentTime() - sendStartTime > 15000L) {
                    sending = false;
                    TipDialog.showTip("\u4fe1\u606f\u53d1\u9001\u5931\u8d25,\u8bf7\u68c0\u67e5\u7f51\u7edc");
                }
            } else {
                // The label text is read only while no send is pending.
                String text = scriptAPI.api.ScriptSystem.getLabel(inputKey);
                if (!text.equals("")) {
                    inputText = text;
                }
                if (scriptAPI.api.Platform2.getPlatform() == 3) {
                    inputText = scriptAPI.api.ScriptSystem.getLabelWithDefault(inputKey, inputText);
                    scriptAPI.api.ScriptSystem.createLabelIf(1, inputKey,
                            valneRen.data.TextLoader.getText(157, "di_\u6807\u9898\u804a\u5929", (String[][]) null),
                            inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                }
            }
            // The left part of the input row, the channel label, opens the channel menu.
            int tabW = scriptAPI.api.ScriptResourceApi.getImageWidth(1936, 0);
            if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, inputRect[0], inputRect[1] - 5, tabW, inputRect[3] + 10)) {
                openDialog(0);
                scriptAPI.api.ScriptSystem.resetCounters();
            } else if (!sending
                    && !scriptAPI.api.ScriptSystem.applyFlagsInverted(8, inputRect[0] + tabW, inputRect[1] - 5, inputRect[2] - tabW,
                            inputRect[3] + 10)
                    && (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, inputRect[0] + tabW, inputRect[1] - 5, inputRect[2] - tabW,
                            inputRect[3] + 10) || scriptAPI.api.ScriptSystem.hasState(32768))) {
                // Hitting the text part, or hasState(32768), focuses the input and opens its
                // label, ending the frame.
                inputFocus = 1;
                scriptAPI.api.ScriptSystem.createLabelIf(scriptAPI.api.Platform2.getPlatform() != 3 ? 0 : active, inputKey,
                        valneRen.data.TextLoader.getText(157, "di_\u6807\u9898\u804a\u5929", (String[][]) null),
                        inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                scriptAPI.api.ScriptSystem.resetCounters();
                return result;
            }
            int action;
            // The left button or hasState(131072) opens the channel menu; the right button, or on
            // platform 3 the send key, sends; hasState(262144) closes the panel on Android and
            // sends elsewhere. action 1 asks for the panel to close.
            if (!scriptAPI.api.ScriptSystem.applyFlagsInverted(1, sendButtons[0], sendButtons[1], sendButtons[2], sendButtons[3])
                    && !scriptAPI.api.ScriptSystem.hasState(131072)) {
                if (!scriptAPI.api.ScriptSystem.applyFlagsInverted(1, sendButtons[4], sendButtons[1], sendButtons[2], sendButtons[3])
                        && (scriptAPI.api.Platform2.getPlatform() != 3 || !scriptAPI.api.ScriptSystem.hasState(65536))) {
                    if (scriptAPI.api.ScriptSystem.hasState(262144)) {
                        if (GameConfig.getOs().equals("android")) {
                            scriptAPI.api.ScriptSystem.resetCounters();
                            action = 1;
                        } else if (sending) {
                            action = -1;
                        } else {
                            if (trySend(sendChannel, targetCityId, inputText, privateTarget)) {
                                sending = true;
                                sendAnimTime = valneRen.SceneManager.currentTime();
                                sendStartTime = sendAnimTime;
                                sendAnimFrame = 1;
                            }
                            action = -1;
                        }
                    } else {
                        action = -1;
                    }
                } else if (sending) {
                    action = -1;
                } else {
                    int allowed;
                    // 部分渠道在世界/国家频道发言前需要先完成验证
                    if (PhoneBindPanel.hasItem(1) && (scriptAPI.api.Platform2.getChannel().startsWith("g139")
                            || scriptAPI.api.Platform2.getChannel().startsWith("gamebox") || scriptAPI.api.Platform2.getChannel().startsWith("appstore"))) {
                        // For those channels, when PhoneBindPanel.hasItem(1) holds, world (flag 2)
                        // and country (flag 16) sends need a non-empty session token; without one
                        // the verification dialog 30 opens instead.
                        int flag = channelFlags[sendChannel];
                        if (flag == 2 || flag == 16) {
                            String phone = valneRen.data.UserSession.getToken();
                            if ((phone != null && !phone.equals("") ? 1 : 0) == 0) {
                                PhoneBindPanel.initVerifyLayout();
                                openDialog(30);
                                allowed = 0;
                            } else {
                                allowed = 1;
                            }
                        } else {
                            allowed = 1;
                        }
                    } else {
                        allowed = 1;
                    }
                    if (allowed != 0 && trySend(sendChannel, targetCityId, inputText, privateTarget)) {
                        sending = true;
                        sendAnimTime = valneRen.SceneManager.currentTime();
                        sendStartTime = sendAnimTime;
                        sendAnimFrame = 1;
                    }
                    scriptAPI.api.ScriptSystem.resetCounters(); // the send button's tap is taken, as the panel's other buttons take theirs
                    action = -1;
                }
            } else {
                openDialog(0);
                scriptAPI.api.ScriptSystem.resetCounters();
                action = -1;
            }
            // Key navigation past the last tab: hasState(8) on the last tab moves to the
            // close-button position (index channelCount), hasState(4) moves back, and
            // hasState(65536) there closes.
            int channelCount = channelNames.length;
            if (currentChannel == channelCount - 1 && scriptAPI.api.ScriptSystem.hasState(8)) {
                currentChannel++;
            } else if (currentChannel == channelCount) {
                if (scriptAPI.api.ScriptSystem.hasState(4)) {
                    currentChannel--;
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.hasState(65536)) {
                    action = 1;
                }
            }
            // A hit on the close image closes the panel.
            if (scriptAPI.api.ScriptSystem.applyFlagsInverted(1, panelX + panelW - closeBtnW, panelY + TipDialog.getFrameWidth(9) - closeBtnH,
                    closeBtnW, closeBtnH)) {
                action = 1;
                scriptAPI.api.ScriptSystem.resetCounters();
            }
            int close;
            // close is set by action 1 or hasState(16384).
            if (action == 0) {
                close = 0;
            } else if (action != 1 && !scriptAPI.api.ScriptSystem.hasState(16384)) {
                close = 0;
            } else {
                close = 1;
                scriptAPI.api.ScriptSystem.resetCounters();
            }
            // Tab input runs after the close checks; savedTab follows the selected tab every
            // frame.
            int prevTab = valneRen.game.comUI.TabBar.getSelectedIndex(channelKey);
            valneRen.game.comUI.TabBar.handleInput(channelKey, 3);
            int tab = valneRen.game.comUI.TabBar.getSelectedIndex(channelKey);
            savedTab = tab;
            if (prevTab != tab) {
                currentChannel = tab;
                // Same tab-to-send-channel mapping as the new panel, except that privateTarget is
                // cleared on every tab change here.
                if (channelFlags[currentChannel] == 2) {
                    sendChannel = 1;
                } else if (channelFlags[currentChannel] == 4) {
                    privateTarget = "";
                    if (targetCityId == -1L) {
                        targetCityId = valneRen.data.CityTable.getActiveIds()[0];
                    }
                    sendChannel = 5;
                } else if (channelFlags[currentChannel] == 16) {
                    sendChannel = 2;
                } else if (channelFlags[currentChannel] == 32) {
                    sendChannel = 6;
                } else if (channelFlags[currentChannel] == 64) {
                    sendChannel = 7;
                } else if (channelFlags[currentChannel] == 256) {
                    sendChannel = 3;
                }
                privateTarget = "";
            }
            // Closing wins; otherwise a changed channel rebuilds the list at its newest message;
            // otherwise the focused area handles its keys.
            if (close != 0) {
                closeFullPanel();
            } else if (currentChannel < channelCount && prevChannel != currentChannel) {
                rebuildList();
                selectedRow = valneRen.game.comUI.ListManager.getItemCount(listKey) - 1;
                valneRen.game.comUI.ListManager.setCursor(listKey, selectedRow);
            } else if (inputFocus == 0) {
                // At the last row, hasState(2) moves focus to the input row.
                if (selectedRow == valneRen.game.comUI.ListManager.getItemCount(listKey) - 1
                        && scriptAPI.api.ScriptSystem.hasState(2)) {
                    inputFocus = 1;
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else {
                    // updateInput returns the row, the item count when moving past the end (focus
                    // to input), row + 10000 on confirm, or -(row + 100) on leaving: 10007 is a
                    // confirm on row 7, -103 means row 3.
                    selectedRow = valneRen.game.comUI.ListManager.updateInput(listKey, 3);
                    if (selectedRow == valneRen.game.comUI.ListManager.getItemCount(listKey)) {
                        inputFocus = 1;
                        scriptAPI.api.ScriptSystem.resetCounters();
                    } else if (selectedRow >= 10000) {
                        // A confirm on a row asks for its sender's role info, like the new panel's
                        // list confirm.
                        selectedRow -= 10000;
                        if (!selectedSender.equals("")) {
                            ClanManaFlow.sendRoleInfoRequest(0L, selectedSender);
                            TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(158, "di_\u63d0\u793a\u73a9\u5bb6\u4fe1\u606f", (String[][]) null));
                            TipDialog.setActive(false);
                            ClanManaFlow.setMode(0);
                            openDialog(23);
                            scriptAPI.api.ScriptSystem.resetCounters();
                        }
                    } else if (selectedRow <= -100) {
                        selectedRow = -selectedRow - 100;
                    }
                }
            } else {
                // With input focus the list still scrolls; a leave code returns focus to the list.
                selectedRow = valneRen.game.comUI.ListManager.updateInput(listKey, 2);
                if (selectedRow >= 10000) {
                    selectedRow -= 10000;
                } else if (selectedRow <= -100) {
                    selectedRow = -selectedRow - 100;
                    inputFocus = 0;
                }
                // hasState(1) returns focus to the list at the newest row; hasState(65536) opens
                // the text label.
                if (scriptAPI.api.ScriptSystem.hasState(1)) {
                    inputFocus = 0;
                    selectedRow = valneRen.game.comUI.ListManager.getItemCount(listKey) - 1;
                    scriptAPI.api.ScriptSystem.resetCounters();
                } else if (scriptAPI.api.ScriptSystem.hasState(65536)) {
                    scriptAPI.api.ScriptSystem.createLabelIf(scriptAPI.api.Platform2.getPlatform() == 3 ? 1 : 0, inputKey,
                            valneRen.data.TextLoader.getText(157, "di_\u6807\u9898\u804a\u5929", (String[][]) null),
                            inputText == null ? "" : inputText, 0, 0, 100, 0, false);
                    scriptAPI.api.ScriptSystem.resetCounters();
                }
            }
            result = 1;
        }
        return result;
    }

    /**
     * Lays out the docked panel for a size: 1 gives 7 rows, 2 or -1 gives 12 rows, 3 gives the
     * screen height less 250, other values keep the current height; with 16 px rows size 2 is 192
     * px plus the two frame heights plus 12. It then rebuilds the arrow and corner rectangles, the
     * tab bar, the five bottom buttons and the list, focuses the buttons and resets lastTabIndex.
     */
    public static void layoutChatPanel(int size) {
        sideBarWidth = (short) scriptAPI.api.ScriptResourceApi.getImageWidth(7802, 0);
        if (size == 1) {
            panelHeight = (short) ((compactLineHeight + lineGap) * 7 + TipDialog.getFrameWidth(41) + TipDialog.getFrameWidth(40) + 12);
        } else if (size != 2 && size != -1) {
            if (size == 3) {
                panelHeight = (short) (scriptAPI.api.ScriptUtil.getScreenHeight() - 250);
            }
        } else {
            panelHeight = (short) ((compactLineHeight + lineGap) * 12 + TipDialog.getFrameWidth(41) + TipDialog.getFrameWidth(40) + 12);
        }
        panelTop = (short) (scriptAPI.api.ScriptUtil.getScreenHeight() - panelHeight);
        // The tab bar is two 7792 images plus 264 wide; the panel adds the side bar and the
        // size-button width.
        int tabW = scriptAPI.api.ScriptResourceApi.getImageWidth(7792, 0) * 2 + 264;
        panelWidth = (short) (sideBarWidth + tabW + scriptAPI.api.ScriptResourceApi.getImageWidth(7793, 0));
        cornerBtnRect = new short[]{(short) (panelWidth - scriptAPI.api.ScriptResourceApi.getImageWidth(cornerIcon, 0)), panelTop,
                (short) scriptAPI.api.ScriptResourceApi.getImageWidth(cornerIcon, 0), (short) scriptAPI.api.ScriptResourceApi.getImageHeight(cornerIcon, 0)};
        scrollUpRect = new short[]{0, panelTop, sideBarWidth, (short) scriptAPI.api.ScriptResourceApi.getImageHeight(7789, 0)};
        scrollDownRect = new short[]{0,
                (short) (panelTop + (panelHeight - TipDialog.getFrameWidth(40) - TipDialog.getFrameWidth(41) - scriptAPI.api.ScriptResourceApi.getImageHeight(7789, 0))),
                sideBarWidth, (short) scriptAPI.api.ScriptResourceApi.getImageHeight(7789, 0)};
        // Tab items are added only when the tab is newly created.
        if (valneRen.game.comUI.TabBar.addStyledTab(chatComponentKey,
                new short[]{sideBarWidth, (short) (scriptAPI.api.ScriptUtil.getScreenHeight() - TipDialog.getFrameWidth(40) - TipDialog.getFrameWidth(41)), (short) tabW, 20}, 1)) {
            for (int k = 0; k < tabIcons.length; k++) {
                valneRen.game.comUI.TabBar.addItem(chatComponentKey, tabIcons[k], null);
            }
        }
        valneRen.game.comUI.ItemGroups.removeGroup(chatComponentKey, false);
        // Button commands are re-added on each layout so their widths follow panelWidth; the input
        // box takes the width left between the two 60 px buttons and the margins.
        valneRen.game.comUI.CommandBuffer.addCommandWithText(chatComponentKey + tabIcons.length, 38, -1, -1, "", 60);
        valneRen.game.comUI.CommandBuffer.addCommandWithText(chatComponentKey + (tabIcons.length + 1), 41, -1, -1, "", panelWidth - 120 - 4);
        valneRen.game.comUI.CommandBuffer.addCommandWithText(chatComponentKey + (tabIcons.length + 2), 38, sendBtnIcons[0], sendBtnIcons[1], "", 60);
        valneRen.game.comUI.CommandBuffer.addCommandWithText(chatComponentKey + (tabIcons.length + 3), 40, -1, -1, "",
                scriptAPI.api.ScriptResourceApi.getImageWidth(7793, 0));
        valneRen.game.comUI.CommandBuffer.addCommandWithText(chatComponentKey + (tabIcons.length + 4), 40, -1, -1, "",
                scriptAPI.api.ScriptResourceApi.getImageWidth(7791, 0));
        // Positions are assigned only when the group has no items.
        if (valneRen.game.comUI.ItemGroups.getItemCount(chatComponentKey) == 0) {
            valneRen.game.comUI.ItemGroups.addPositionedItem(chatComponentKey, chatComponentKey + tabIcons.length, 2,
                    panelTop + panelHeight + (-TipDialog.getFrameWidth(41) - TipDialog.getFrameWidth(38)) / 2);
            valneRen.game.comUI.ItemGroups.addPositionedItem(chatComponentKey, chatComponentKey + (tabIcons.length + 1), 62,
                    panelTop + panelHeight - TipDialog.getFrameWidth(41));
            valneRen.game.comUI.ItemGroups.addPositionedItem(chatComponentKey, chatComponentKey + (tabIcons.length + 2),
                    panelWidth - 60 - 2, panelTop + panelHeight + (-TipDialog.getFrameWidth(41) - TipDialog.getFrameWidth(38)) / 2);
            valneRen.game.comUI.ItemGroups.addPositionedItem(chatComponentKey, chatComponentKey + (tabIcons.length + 3),
                    panelWidth - scriptAPI.api.ScriptResourceApi.getImageWidth(7793, 0) - 2,
                    panelTop + panelHeight - TipDialog.getFrameWidth(40) - TipDialog.getFrameWidth(41));
            valneRen.game.comUI.ItemGroups.addPositionedItem(chatComponentKey, chatComponentKey + (tabIcons.length + 4), 0,
                    panelTop + panelHeight - TipDialog.getFrameWidth(40) - TipDialog.getFrameWidth(41));
        }
        // Rebuilds the list for the new bounds.
        selectChannel(currentChannel);
        focusArea = 1;
        lastTabIndex = -1;
    }

    public static void refresh() {}

    /** 按频道重建新版消息列表 */
    public static void selectChannel(int channel) {
        // Rebuilds the docked list for a channel index: index 0 shows every message, any other
        // only that channel.
        int k = 0;
        currentChannel = (byte) channel;
        short left = sideBarWidth;
        // The list area starts three 16 px rows plus 9 below panelTop, leaving the header strip
        // free, and its height shrinks by the same rows and the frames.
        short[] bounds = {(short) left, (short) (panelTop + 9 + (compactLineHeight + lineGap) * 3), (short) (panelWidth - left),
                (short) (panelHeight - TipDialog.getFrameWidth(40) - TipDialog.getFrameWidth(41) - (compactLineHeight + lineGap) * 3 - 12)};
        valneRen.game.comUI.ListManager.clearItems(chatComponentKey);
        valneRen.game.comUI.ListManager.addList(chatComponentKey, bounds);
        // Scroll-bar bounds run in the side bar between the two arrows.
        valneRen.game.comUI.ListManager.setBounds(chatComponentKey,
                new short[]{0, (short) (panelTop + scrollUpRect[3]), (short) (scrollDownRect[1] - (panelTop + scrollUpRect[3])), 3});
        if (msgLines != null) {
            for (; k < 400; k++) {
                String[][] lines = msgLines[k];
                // Item height is lines times 16 px; this filter must match drawChatPanel's so item
                // indexes line up with drawn rows.
                if (lines != null && (msgTypes[k] == currentChannel || currentChannel == 0)) {
                    String key = chatComponentKey;
                    int step = compactLineHeight + lineGap;
                    valneRen.game.comUI.ListManager.appendItem(key, lines.length * step);
                }
            }
            // Cursor to the newest message; with no message arrays at all the cursor is left
            // untouched.
            valneRen.game.comUI.ListManager.setCursor(chatComponentKey,
                    valneRen.game.comUI.ListManager.getItemCount(chatComponentKey) - 1);
        }
    }

    static void drawClassicPanel() {
        // Draws the classic chat: nothing when there are no messages, the ticker in layout mode 0,
        // or the full panel in mode 1.
        if (msgLines == null) {
            tickerVisible = false;
        } else if (layoutMode == 0) {
            // Marks the ticker as drawn so runClassicPanel can open the full panel from a hit on
            // it.
            tickerVisible = true;
            if (tickerStep == 0) {
                layoutTicker(0);
            }
            if (tickerStep >= 0) {
                if (valneRen.SceneManager.currentTime() - tickerScrollTime >= 50L) {
                    tickerStep = 1 + tickerStep;
                    tickerScrollTime = valneRen.SceneManager.currentTime();
                }
                // Same timing as the new ticker, 10 steps still and then 1 px per 50 ms step, but
                // with 20 px rows.
                int scroll = tickerStep >= 10 ? tickerStep - 10 : 0;
                int[] clip = scriptAPI.api.ScriptGraphics.getClip();
                scriptAPI.api.ScriptGraphics.setClip(listX, listY, scriptAPI.api.ScriptUtil.getScreenWidth(), listH);
                TipDialog.drawCenteredText(listX, listY, 21, scriptAPI.api.ScriptUtil.getScreenWidth(), null, false);
                int row = 0;
                int last = 399;
                while (true) {
                    if (last < 0) {
                        last = 0;
                        break;
                    }
                    if (msgLines[last] != null) {
                        break;
                    }
                    last--;
                }
                for (int k = 0; k < tickerCount; k++) {
                    int index = last - (tickerCount - 1) + k;
                    if (index >= 0 && index < msgLines.length) {
                        String[][] lines = msgLines[index];
                        if (lines != null) {
                            // The VIP tag that addMessages put in the text; it is painted
                            // separately and removed from the stored first segment, so the strip
                            // happens once and later draws see the shortened text.
                            String vipTag = "[VIP " + (int) msgVipLevels[index] + "]";
                            for (int line = 0; line < lines.length; line++) {
                                int top = listY + 2 - scroll;
                                int y = (lineHeight + lineGap) * row + top;
                                if (fontHeight + y >= listY && y < listY + listH) {
                                    int x = listX + 13;
                                    if (line == 0) {
                                        scriptAPI.api.ScriptGraphics.setColor(49407);
                                        scriptAPI.api.ScriptGraphics.drawText(typeTags[msgTypes[index]], x, y, 0);
                                        x += scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[1]);
                                        // Own private messages (index 4, source 0) show no VIP
                                        // tag, matching addMessages not tagging them.
                                        if (msgVipLevels[index] > 0 && (msgTypes[index] != 4 || msgSourceFlags[index] != 0)) {
                                            scriptAPI.api.ScriptGraphics.setColor(16776960);
                                            scriptAPI.api.ScriptGraphics.drawText("[VIP " + (int) msgVipLevels[index] + "]", x, y, 0);
                                            x += scriptAPI.api.ScriptGraphics.getTextWidth("[VIP " + (int) msgVipLevels[index] + "]");
                                        }
                                        if (lines[line][0].startsWith(vipTag)) {
                                            lines[line][0] = lines[line][0].substring(vipTag.length());
                                        }
                                    }
                                    scriptAPI.api.ScriptGraphics.setColor(channelColors[msgTypes[index]]);
                                    drawSegments(lines[line], x, y);
                                }
                                row++;
                                if (k == tickerCount - 1 && line == lines.length - 1 && y < listY - fontHeight) {
                                    tickerStep = -1;
                                    layoutTicker(1);
                                }
                            }
                        }
                    }
                }
                scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
                return;
            }
            // Idle ticker: a static image above the bottom bar, right-aligned for type "005".
            int barH = TipDialog.getFrameWidth(14);
            int x = listX;
            int y = scriptAPI.api.ScriptUtil.getScreenHeight() - barH - listH;
            if (GameConfig.getTypeNum().equals("005")) {
                x = scriptAPI.api.ScriptUtil.getScreenWidth() - listW - 2;
                y = scriptAPI.api.ScriptUtil.getScreenHeight() - barH - listH;
            }
            scriptAPI.api.ScriptResourceApi.drawImage(1960, x, y, 0);
            // Extra icon on platform 0 j2me builds when info byte 10 is 0.
            if (scriptAPI.api.Platform2.getPlatform() == 0 && ScriptManager.getInfoByte(10) == 0
                    && GameConfig.getOs().equals("j2me")) {
                y -= 4;
                TipDialog.drawIcon(10, 9, x, y);
            }
        } else if (layoutMode == 1) {
            // Full panel: a titled frame with the title image, then the tab bar and the clipped
            // list.
            TipDialog.drawCenteredFrame(panelX, panelY, 9, panelW, 7561, false);
            TipDialog.drawPanel(4, panelX, panelY + TipDialog.getFrameWidth(9), panelW, panelH - TipDialog.getFrameWidth(9));
            selectedSender = "";
            valneRen.game.comUI.TabBar.render(channelKey);
            short[] bounds = valneRen.game.comUI.ListManager.getStats(listKey);
            int[] clip = scriptAPI.api.ScriptGraphics.getClip();
            scriptAPI.api.ScriptGraphics.setClip(listX + 5, listY, listW - 20, listH + 10);
            int itemIndex = 0;
            // Channel 0 is replaced by savedTab, and the close-button position is clamped to the
            // last channel index for filtering.
            if (currentChannel == 0) {
                currentChannel = savedTab;
            }
            int channel = currentChannel;
            if (channel >= channelFlags.length) {
                channel = channelFlags.length - 1;
            }
            for (int n = 0; n < 400; n++) {
                String[][] lines = msgLines[n];
                // Offset of the next list item; it is only used when this slot passes the filter.
                int itemY = valneRen.game.comUI.ListManager.itemOffset(listKey, itemIndex);
                // Same filter as rebuildList: the all-channel flag or an exact channel match.
                if (lines != null && (channelFlags[channel] == 1 || channel == msgTypes[n])) {
                    for (int line = 0; line < lines.length; line++) {
                        int offset = (lineHeight + lineGap) * line + itemY - bounds[4];
                        if (offset <= bounds[3] && lineHeight + offset >= 0) {
                            int y = offset + bounds[1];
                            int indent = 7;
                            if (line == 0) {
                                scriptAPI.api.ScriptGraphics.setColor(49407);
                                scriptAPI.api.ScriptGraphics.drawText(typeTags[msgTypes[n]], listX + 2 + 5, y, 0);
                                if (msgVipLevels[n] > 0) {
                                    scriptAPI.api.ScriptGraphics.setColor(16776960);
                                    String vipTag = "[VIP " + (int) msgVipLevels[n] + "]";
                                    // For own private messages the indent cancels the tag width;
                                    // for others' private messages a localized prefix (text 2296)
                                    // is also stripped from the stored segment.
                                    if (msgTypes[n] == 4) {
                                        if (msgSourceFlags[n] == 0) {
                                            indent = -scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[msgTypes[n]]);
                                            String tag = "[VIP " + (int) msgVipLevels[n] + "]";
                                            if (lines[line][0].startsWith(tag)) {
                                                lines[line][0] = lines[line][0].substring(tag.length());
                                            }
                                        } else {
                                            String tag = "[VIP " + (int) msgVipLevels[n] + "]";
                                            if (lines[line][0].startsWith(tag)) {
                                                lines[line][0] = lines[line][0].substring(tag.length());
                                            }
                                            int vipX = scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[msgTypes[n]]) + 7;
                                            scriptAPI.api.ScriptGraphics.setColor(16776960);
                                            scriptAPI.api.ScriptGraphics.drawText(tag, listX + vipX, y, 0);
                                            indent = vipX - scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[msgTypes[n]]);
                                            String youPrefix = valneRen.data.TextLoader.getText(2296, "di_\u60a8\u5bf9", (String[][]) null);
                                            if (lines[line][0].startsWith(youPrefix)) {
                                                lines[line][0] = lines[line][0].substring(youPrefix.length());
                                            }
                                        }
                                    } else {
                                        String tag = "[VIP " + (int) msgVipLevels[n] + "]";
                                        if (lines[line][0].startsWith(tag)) {
                                            lines[line][0] = lines[line][0].substring(tag.length());
                                        }
                                        int vipX = scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[msgTypes[n]]) + 7;
                                        scriptAPI.api.ScriptGraphics.drawText(tag, listX + vipX, y, 0);
                                        indent = vipX - scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[msgTypes[n]]);
                                    }
                                } else {
                                    indent = 10;
                                }
                            }
                            scriptAPI.api.ScriptGraphics.setColor(channelColors[msgTypes[n]]);
                            String[] segments = lines[line];
                            int x = listX + indent + (line == 0 ? scriptAPI.api.ScriptGraphics.getTextWidth(typeTags[1]) : 0);
                            drawSegments(segments, (msgVipLevels[n] > 0 && line == 0
                                    ? scriptAPI.api.ScriptGraphics.getTextWidth("[VIP " + (int) msgVipLevels[n] + "]") : 0) + x, y);
                        }
                    }
                    // The cursor row, while the list has focus, sets selectedSender and gets a
                    // highlight sized to its lines.
                    if (itemIndex == selectedRow && inputFocus == 0) {
                        selectedSender = msgSenderNames[n];
                        scriptAPI.api.ScriptGraphics.setClip(listX, listY - 5, listW, listH + 10);
                        int hlX = listX;
                        int hlY = bounds[1] + itemY - bounds[4] - 5;
                        int hlW = listW - 7;
                        int step = lineHeight + lineGap;
                        TipDialog.drawPanel(3, hlX, hlY, hlW, lines.length * step + 10);
                    }
                    itemIndex++;
                }
            }
            scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            // Scroll bar at the list's right edge.
            valneRen.game.comUI.ListManager.drawList(listKey, listX + listW - 8, listY, listH);
            int closeX = panelX + (panelW - closeBtnW);
            int closeY = panelY;
            scriptAPI.api.ScriptResourceApi.drawImage(1937, closeX, TipDialog.getFrameWidth(9) + closeY - closeBtnH, 0);
            // Close-button position: a highlight around the close image, since index channelCount
            // gives offset 0.
            if (currentChannel >= channelFlags.length) {
                int hlX = closeX + (currentChannel - channelFlags.length) * channelBtnW - 5;
                closeY -= 5;
                TipDialog.drawPanel(3, hlX, closeY, channelBtnW + 10, channelBtnH + 10);
            }
            // Within 10 s of an FCM send the right button shows the sending image; after that
            // fcmSendTime returns to -1, which lets trySend send again.
            if (fcmSendTime != -1L && valneRen.SceneManager.currentTime() - fcmSendTime < 10000L) {
                TipDialog.drawCenteredFrame(sendButtons[4], sendButtons[1], 14, sendButtons[2], -1, false);
                scriptAPI.api.ScriptGraphics.drawImage("chatSending.png",
                        sendButtons[4] + (sendButtons[2] - scriptAPI.api.ScriptGraphics.getImageWidth("chatSending.png")) / 2,
                        sendButtons[1] + (sendButtons[3] - scriptAPI.api.ScriptGraphics.getImageHeight("chatSending.png")) / 2, 0, 0);
            } else {
                fcmSendTime = -1L;
                if (sending) {
                    // 发送中的动画
                    if (valneRen.SceneManager.currentTime() - sendAnimTime > 500L) {
                        sendAnimTime = valneRen.SceneManager.currentTime();
                        sendAnimFrame++;
                        // Three frames in turn: 0 draws 8090, 1 draws 1935, 2 draws 8089.
                        if (sendAnimFrame >= 3) {
                            sendAnimFrame = 0;
                        }
                    }
                    TipDialog.drawCenteredFrame(sendButtons[4], sendButtons[1], 14, sendButtons[2], -1, false);
                    int iconW = scriptAPI.api.ScriptResourceApi.getImageWidth(8089, 0);
                    int frameIcon = sendAnimFrame == 0 ? 8090 : sendAnimFrame == 1 ? 1935 : 8089;
                    short left = sendButtons[4];
                    scriptAPI.api.ScriptResourceApi.drawImage(frameIcon, (sendButtons[2] - iconW) / 2 + left,
                            sendButtons[1] + (TipDialog.getFrameWidth(14) - scriptAPI.api.ScriptResourceApi.getImageHeight(8089, 0)) / 2, 0);
                } else {
                    TipDialog.drawCenteredFrame(sendButtons[4], sendButtons[1], 14, sendButtons[2], 1935, false);
                }
            }
            TipDialog.drawCenteredFrame(sendButtons[0], sendButtons[1], 14, sendButtons[2], 1939, false);
            int inputX = inputRect[0] + 1;
            int inputY = inputRect[1] + (inputRect[3] - channelBtnH) / 2;
            TipDialog.drawPanel(2, inputRect[0], inputRect[1], inputRect[2], inputRect[3] - 2);
            int labelX = inputX + 1;
            scriptAPI.api.ScriptResourceApi.drawImage(1936, labelX, inputY, 0);
            String label = channelNames[sendChannel];
            TipDialog.drawTextOutlined(label, (channelBtnW - scriptAPI.api.ScriptGraphics.getTextWidth(label)) / 2 + labelX,
                    (channelBtnH - fontHeight) / 2 + inputY, 16776960, 0, 0);
            int textX = labelX + (channelBtnW + 1);
            scriptAPI.api.ScriptGraphics.setColor(16777215);
            // Cursor blink with a 40-frame cycle, the counter reset past 500, for example at 520.
            blinkTick++;
            int showCursor;
            if (blinkTick % 40 < 20) {
                if (blinkTick > 500) {
                    blinkTick = 0;
                }
                showCursor = 1;
            } else {
                showCursor = 0;
            }
            String prompt;
            // Same prompt rules as the new panel's input.
            if (inputText.equals("") && targetCityId == -1L && privateTarget.equals("")) {
                prompt = valneRen.data.TextLoader.getText(159, "di_\u53d1\u9001\u5185\u5bb9", (String[][]) null);
                if (scriptAPI.api.Platform2.getPlatform() == 3) {
                    prompt = "";
                } else if (scriptAPI.api.Platform2.getPlatform() == 3) {
                    prompt = valneRen.data.TextLoader.getText(159, "di_\u53d1\u9001\u5185\u5bb9", (String[][]) null);
                }
            } else if (targetCityId != -1L && channelFlags[sendChannel] == 4) {
                if (valneRen.data.CityTable.getKey(targetCityId).equals("")) {
                    targetCityId = valneRen.data.CityTable.getActiveIds()[0];
                }
                prompt = valneRen.data.CityTable.getKey(targetCityId) + "\uff1a" + inputText;
            } else {
                prompt = !privateTarget.equals("")
                        ? valneRen.data.TextLoader.getText(160, "re_\u804a\u5929\u4fe1\u606f",
                        new String[][]{{"\u541b\u4e3b\u540d1", privateTarget}}) + inputText : inputText;
            }
            // The text is clipped to the input row after the label, with 5 px padding on both
            // sides.
            textX += 5;
            scriptAPI.api.ScriptGraphics.setClip(textX, inputY, inputRect[0] + inputRect[2] - textX - 5, inputRect[3]);
            scriptAPI.api.ScriptGraphics.drawText(new StringBuilder().append(prompt).append(showCursor != 0 ? "|" : "").toString(),
                    textX, inputRect[1] + (inputRect[3] - fontHeight) / 2, 0);
            scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            // Focus highlight on the text part only while the input has focus and nothing is
            // pending.
            if (inputFocus == 1 && !sending) {
                TipDialog.drawPanel(3, textX - 5, inputRect[1] + 2, inputRect[2] - channelBtnW - 4, inputRect[3] - 4);
            }
        }
    }

    /**
     * Returns the classic chat to ticker mode: state 0, the menu group removed, the channel reset
     * to 0 so rebuilds use savedTab, and the ticker idle and empty.
     */
    static void closeFullPanel() {
        state = 0;
        valneRen.game.comUI.ItemGroups.removeGroup(menuKey, true);
        currentChannel = 0;
        layoutTicker(1);
        tickerStep = -1;
        tickerCount = 0;
        valneRen.game.comUI.TabBar.setSelectedIndex(channelKey, valneRen.game.comUI.TabBar.getSelectedIndex(channelKey));
        scriptAPI.api.ScriptSystem.resetCounters();
    }

    // ================================================================
    //  弹出对话框
    // ================================================================

    static int runDialog() {
        // Runs the open popup; returns 0 once it has finished and 1 while it stays open, which
        // runNew uses to go back to the panel.
        int result = 0;
        if (dialogType < 20) {
            result = runMenu();
        } else if (dialogType == 21) {
            result = runPrivateInput();
        } else if (dialogType == 22) {
            result = runCityList();
        } else {
            if (dialogType == 23) {
                // Role info: flag 0 closes; -1 is reset and waited on; 1 runs the sub-flow until
                // it reports 0.
                int status = ClanManaFlow.getStateFlag();
                if (status == 0) {
                    state = 0;
                    return result;
                }
                if (status == -1) {
                    ClanManaFlow.resetStateFlag();
                } else if (status == 1 && ClanManaFlow.updateSubState() == 0) {
                    state = 0;
                    return result;
                }
            } else if (dialogType == 24) {
                // Confirmation tip: only while the tip is hidden, choice 0 keeps the dialog and
                // choice 1 closes it.
                if (!TipDialog.isVisible()) {
                    int choice = TipDialog.processTip();
                    if (choice == 0) {
                        return 1;
                    }
                    if (choice == 1) {
                        state = 0;
                        return result;
                    }
                }
            } else if (dialogType == 25) {
                // runItemShortage sets the state fields itself, so this path returns 1.
                runItemShortage();
            } else if (dialogType == 26) {
                // The mall and phone verification close on a result of 0 or 1.
                int shopResult = MallPanel.run();
                if (shopResult == 0 || shopResult == 1) {
                    state = 0;
                    return result;
                }
            } else if (dialogType == 30) {
                int verifyResult = PhoneBindPanel.tickVerify();
                if (verifyResult == 0 || verifyResult == 1) {
                    state = 0;
                    return result;
                }
            }
            result = 1;
        }
        return result;
    }

    /**
     * Draws the open popup over the panel; the city picker dims the whole screen first.
     */
    static void drawDialog() {
        if (dialogType < 20) {
            drawMenu();
        } else if (dialogType == 21) {
            drawPrivateInput();
        } else if (dialogType == 22) {
            scriptAPI.api.ScriptGraphics.setColorAlphaClip(0, 40, 0, 0, scriptAPI.api.ScriptUtil.getScreenWidth(),
                    scriptAPI.api.ScriptUtil.getScreenHeight());
            drawCityList();
        } else if (dialogType == 23) {
            if (!TipDialog.isVisible()) {
                ClanManaFlow.dispatchPage();
            }
        } else if (dialogType == 24) {
            if (!TipDialog.isVisible()) {
                TipDialog.paint();
            }
        } else if (dialogType == 25) {
            drawItemShortage();
        } else if (dialogType == 26) {
            MallPanel.draw();
        } else if (dialogType == 30) {
            PhoneBindPanel.drawVerify();
        }
    }

    /**
     * Builds the menu for dialogType 0, the channel list (the classic one adds a title plus back
     * and exit entries), or 1, actions on the selected player.
     */
    static void openMenu() {
        menuTitle = null;
        if (dialogType == 0) {
            if (newStyle) {
                menuTitle = null;
                menuItems = new String[]{valneRen.data.TextLoader.getText(145, "di_\u4e16\u754c", (String[][]) null),
                        valneRen.data.TextLoader.getText(2093, "di_\u56fd\u5bb6", (String[][]) null),
                        valneRen.data.TextLoader.getText(146, "di_\u519b\u56e2", (String[][]) null),
                        valneRen.data.TextLoader.getText(147, "di_\u79c1\u804a", (String[][]) null),
                        valneRen.data.TextLoader.getText(148, "di_\u57ce\u6c60", (String[][]) null),
                        valneRen.data.TextLoader.getText(1994, "di_\u6807\u9898\u5e08\u5f92", (String[][]) null),
                        valneRen.data.TextLoader.getText(149, "di_\u7ed3\u62dc", (String[][]) null)};
            } else {
                menuTitle = valneRen.data.TextLoader.getText(161, "di_\u6807\u9898\u9009\u62e9\u9891\u9053", (String[][]) null);
                menuItems = new String[]{valneRen.data.TextLoader.getText(145, "di_\u4e16\u754c", (String[][]) null),
                        valneRen.data.TextLoader.getText(2093, "di_\u56fd\u5bb6", (String[][]) null),
                        valneRen.data.TextLoader.getText(146, "di_\u519b\u56e2", (String[][]) null),
                        valneRen.data.TextLoader.getText(147, "di_\u79c1\u804a", (String[][]) null),
                        valneRen.data.TextLoader.getText(148, "di_\u57ce\u6c60", (String[][]) null),
                        valneRen.data.TextLoader.getText(1994, "di_\u6807\u9898\u5e08\u5f92", (String[][]) null),
                        valneRen.data.TextLoader.getText(149, "di_\u7ed3\u62dc", (String[][]) null),
                        valneRen.data.TextLoader.getText(167, "di_\u6309\u94ae\u8fd4\u56de", (String[][]) null),
                        valneRen.data.TextLoader.getText(166, "di_\u6309\u94ae\u9000\u51fa", (String[][]) null)};
            }
        } else if (dialogType == 1) {
            menuItems = new String[]{valneRen.data.TextLoader.getText(162, "di_\u67e5\u770b\u8d44\u6599", (String[][]) null),
                    valneRen.data.TextLoader.getText(163, "di_\u53d1\u8d77\u804a\u5929", (String[][]) null),
                    valneRen.data.TextLoader.getText(164, "di_\u53d1\u9001\u6d88\u606f", (String[][]) null),
                    valneRen.data.TextLoader.getText(1094, "di_\u8054\u7f51\u52a0\u4e3a\u597d\u53cb", (String[][]) null),
                    valneRen.data.TextLoader.getText(1086, "di_\u8054\u7f51\u9080\u8bf7\u5165\u56fd", (String[][]) null),
                    valneRen.data.TextLoader.getText(165, "di_\u6536\u5f92", (String[][]) null),
                    valneRen.data.TextLoader.getText(2068, "di_\u62dc\u5e08", (String[][]) null),
                    valneRen.data.TextLoader.getText(149, "di_\u7ed3\u62dc", (String[][]) null)};
        } else if (dialogType == 2) {}
        int rowH = TipDialog.getFrameWidth(5);
        int count = menuItems.length;
        // Height is the row count times the frame-5 height plus 8, e.g. 9 rows of 30 px give 278.
        int menuH = rowH * count + 8;
        valneRen.game.comUI.ItemGroups.removeGroup(menuKey, true);
        int left = panelX;
        // Classic: a 100 px menu centered in the panel; new style: at the left edge, just above
        // the bottom bar.
        int menuX = (panelW - 100) / 2 + left;
        int menuY = panelY + (panelH - menuH) / 2;
        if (newStyle) {
            menuY = panelTop + panelHeight - TipDialog.getFrameWidth(36) - menuH;
            menuX = 0;
        }
        valneRen.game.comUI.ItemGroups.addMenuGroup(menuKey, menuX, menuY, 100, menuH);
        for (int k = 0; k < count; k++) {
            // Command keys chatCmd0, chatCmd1 and so on are reused by each menu.
            valneRen.game.comUI.CommandBuffer.addCommandWithText("chatCmd" + k, 0, -1, -1, "chatCmd", 100);
            valneRen.game.comUI.ItemGroups.addItem(menuKey, "chatCmd" + k);
        }
        menuIndex = 0;
    }

    /**
     * Returns 0 when the menu closes, 1 while it stays open or another dialog has taken over.
     */
    static int runMenu() {
        String key = valneRen.game.comUI.ItemGroups.moveSelection(menuKey, 3);
        menuIndex = valneRen.game.comUI.ItemGroups.getSelectedIndex(menuKey);
        int result;
        // Closes on hasState(262144), or in the new style on a hit outside the menu.
        if (!scriptAPI.api.ScriptSystem.applyFlagsInverted(1, valneRen.game.comUI.ItemGroups.getGroupRect(menuKey)[0],
                valneRen.game.comUI.ItemGroups.getGroupRect(menuKey)[1], valneRen.game.comUI.ItemGroups.getGroupRect(menuKey)[2],
                valneRen.game.comUI.ItemGroups.getGroupRect(menuKey)[3])
                && scriptAPI.api.ScriptSystem.applyFlagsInverted(1, 0, 0, scriptAPI.api.ScriptUtil.getScreenWidth(), scriptAPI.api.ScriptUtil.getScreenHeight()) && newStyle
                || scriptAPI.api.ScriptSystem.hasState(262144)) {
            scriptAPI.api.ScriptSystem.resetCounters();
            state = 0;
            result = 0;
        } else if (key.endsWith("2")) {
            // Back and exit are recognized by position and label; the new-style channel menu has
            // no such entries.
            if (menuIndex == menuItems.length - 2
                    && menuItems[menuIndex].equals(valneRen.data.TextLoader.getText(167, "di_\u6309\u94ae\u8fd4\u56de", (String[][]) null))) {
                state = 0;
                valneRen.game.comUI.ItemGroups.removeGroup(menuKey, true);
                result = 0;
            } else if (menuIndex == menuItems.length - 1
                    && menuItems[menuIndex].equals(valneRen.data.TextLoader.getText(166, "di_\u6309\u94ae\u9000\u51fa", (String[][]) null))) {
                closeFullPanel();
                result = 0;
            } else {
                scriptAPI.api.ScriptSystem.resetCounters();
                // Channel menu index to send channel: 0 gives 1, 1 gives 2, 2 gives 3, 3 opens
                // private name entry, 4 opens the city picker, 5 gives 6, 6 gives 7; every choice
                // except index 2 clears the private target.
                if (dialogType == 0) {
                    if (menuIndex == 0) {
                        sendChannel = 1;
                    } else if (menuIndex == 1) {
                        sendChannel = 2;
                    } else if (menuIndex == 2) {
                        sendChannel = 3;
                    } else {
                        if (menuIndex == 3) {
                            openDialog(21);
                            return 1;
                        }
                        if (menuIndex == 4) {
                            openDialog(22);
                            return 1;
                        }
                        if (menuIndex == 5) {
                            sendChannel = 6;
                        } else if (menuIndex == 6) {
                            sendChannel = 7;
                        }
                    }
                    if (menuIndex != 2) {
                        privateTarget = "";
                    }
                } else if (dialogType == 1) {
                    // Player menu: 0 role info, 1 private chat prefilled with the sender, 3 a
                    // friend request with a confirmation dialog; the rest close the menu.
                    if (menuIndex == 0) {
                        ClanManaFlow.sendRoleInfoRequest(0L, selectedSender);
                        TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(158, "di_\u63d0\u793a\u73a9\u5bb6\u4fe1\u606f", (String[][]) null));
                        TipDialog.setActive(false);
                        ClanManaFlow.setMode(0);
                        openDialog(23);
                        return 1;
                    }
                    if (menuIndex == 1) {
                        privateNames[0] = selectedSender;
                        scriptAPI.api.ScriptSystem.removeLabel(privateChatKey + "0");
                        openDialog(21);
                        // Selection moves to item 1, the confirm button, since the name is already
                        // filled.
                        valneRen.game.comUI.ItemGroups.setSelectedIndex(privateInputKey, 1);
                        return 1;
                    }
                    if (menuIndex != 2) {
                        if (menuIndex == 3) {
                            TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(168, "di_\u8054\u7f51\u597d\u53cb\u8bf7\u6c42", (String[][]) null));
                            ClanManaFlow.sendActRoleRelation(0L, selectedSender, 0, 1);
                            openDialog(24);
                            return 1;
                        }
                        if (menuIndex != 4 && menuIndex != 5 && menuIndex != 6 && menuIndex == 7) {}
                    }
                }
                // Any other choice closes the menu.
                state = 0;
                result = 0;
            }
        } else {
            result = 1;
        }
        return result;
    }

    /**
     * Draws the menu box, one row per item with long labels cut, and a highlight on menuIndex.
     */
    static void drawMenu() {
        short[] bounds = valneRen.game.comUI.ItemGroups.getGroupRect(menuKey);
        if (menuTitle != null) {
            int titleH = TipDialog.getFrameWidth(9);
            TipDialog.drawCenteredText(bounds[0], bounds[1] - titleH, 9, bounds[2], null, false);
            scriptAPI.api.ScriptResourceApi.drawImage(2850, bounds[0] + (bounds[2] - scriptAPI.api.ScriptGraphics.getTextWidth(menuTitle)) / 2,
                    bounds[1] - titleH + (titleH - fontHeight) / 2 + 3, 0);
        }
        TipDialog.drawPanel(4, bounds[0], bounds[1], bounds[2], bounds[3]);
        int y = bounds[1] + 4;
        int rowH = TipDialog.getFrameWidth(5);
        int k = 0;
        while (k < menuItems.length) {
            String label = menuItems[k];
            // 过长的选项截断显示
            if (label.length() > 4) {
                // Labels longer than 4 characters keep 3 and an ellipsis: "ABCDEF" shows as
                // "ABC...".
                label = label.substring(0, 3) + "...";
            }
            int labelW = scriptAPI.api.ScriptGraphics.getTextWidth(label);
            TipDialog.drawPanel(5, bounds[0] + 3, y, bounds[2] - 6, rowH);
            short left = bounds[0];
            TipDialog.drawTextOutlined(label, (bounds[2] - labelW) / 2 + left, (rowH - fontHeight) / 2 + y, 15785089, 3348224, 0);
            k++;
            y += rowH;
        }
        TipDialog.drawPanel(3, bounds[0] - 1, bounds[1] + menuIndex * rowH, bounds[2] + 2, rowH + 6);
    }

    /**
     * Lays out the 240x150 private-chat dialog centered in the panel: one name field to the right
     * of its label and the two buttons centered at the bottom.
     */
    static void openPrivateInput() {
        int fieldH = TipDialog.getFrameWidth(11);
        int btnH = TipDialog.getFrameWidth(8);
        privateRect = new int[4];
        privateRect[2] = 240;
        privateRect[3] = 150;
        privateRect[0] = panelX + (panelW - privateRect[2]) / 2;
        privateRect[1] = panelY + (panelH - privateRect[3]) / 2;
        int labelW = scriptAPI.api.ScriptGraphics.getTextWidth(
                valneRen.data.TextLoader.getText(169, "di_\u540d\u5b57", (String[][]) null) + ":");
        valneRen.game.comUI.ItemGroups.removeGroup(privateInputKey, true);
        valneRen.game.comUI.ItemGroups.addGroup(privateInputKey);
        // Body height left after two button heights and 20 px, e.g. 150 - (2 * 30 + 20) = 70 with
        // 30 px buttons.
        privateBodyH = privateRect[3] - (btnH * 2 + 20);
        int top = privateRect[1] + 5;
        int fieldY = (privateBodyH - fieldH * 2 - 4) / 2 + top;
        int fieldW = privateRect[2] - labelW - 20;
        // One field only; privateNames[1] has no field in this dialog.
        for (int k = 0; k < 1; k++) {
            String fieldKey = k + privateCmdKey;
            valneRen.game.comUI.CommandBuffer.addCommand(fieldKey, fieldW, fieldH);
            int fieldX = privateRect[0] + 10 + labelW;
            valneRen.game.comUI.ItemGroups.addPositionedItem(privateInputKey, fieldKey, fieldX, (fieldH + 4) * k + fieldY);
        }
        int backW = scriptAPI.api.ScriptGraphics.getTextWidth(
                valneRen.data.TextLoader.getText(167, "di_\u6309\u94ae\u8fd4\u56de", (String[][]) null)) + 40;
        int left = privateRect[0];
        addDialogButtons((privateRect[2] - backW) / 2 + left, privateRect[1] + privateRect[3] - btnH - 6, privateInputKey,
                privateCmdKey);
    }

    /**
     * Returns 0 only when back is confirmed; a confirmed name starts a lookup and leaves the
     * dialog open.
     */
    static int runPrivateInput() {
        int result = 0;
        // Reads both name labels; an empty label keeps the stored name.
        for (int k = 0; k < 2; k++) {
            String text = scriptAPI.api.ScriptSystem.getLabel(privateChatKey + k);
            if (!text.equals("")) {
                privateNames[k] = text;
            }
        }
        // On platform 3 the name label is kept live while the field is focused.
        if (scriptAPI.api.Platform2.getPlatform() == 3 && privateFocus == 0) {
            privateNames[privateFocus] = scriptAPI.api.ScriptSystem.getLabel(privateChatKey + privateFocus);
            scriptAPI.api.ScriptSystem.createLabelIf(1, privateChatKey + privateFocus,
                    privateFocus == 0 ? valneRen.data.TextLoader.getText(169, "di_\u540d\u5b57", (String[][]) null)
                    : valneRen.data.TextLoader.getText(170, "di_\u5185\u5bb9", (String[][]) null),
                    privateNames[privateFocus], 0, 1, 50, 0, false);
        }
        String key = valneRen.game.comUI.ItemGroups.moveSelection(privateInputKey, 3);
        privateFocus = valneRen.game.comUI.ItemGroups.getSelectedIndex(privateInputKey);
        // Confirm: item 0 opens its label, item 1 checks and looks up the name, item 2 closes.
        if (key.endsWith("2")) {
            if (privateFocus == 0) {
                scriptAPI.api.ScriptSystem.createLabelIf(scriptAPI.api.Platform2.getPlatform() == 3 ? 1 : 0,
                        privateChatKey + privateFocus,
                        privateFocus == 0 ? valneRen.data.TextLoader.getText(169, "di_\u540d\u5b57", (String[][]) null)
                        : valneRen.data.TextLoader.getText(170, "di_\u5185\u5bb9", (String[][]) null),
                        privateNames[privateFocus], 0, 1, 50, 0, false);
            } else if (privateFocus == 1) {
                // Private chat with oneself is refused before any lookup is sent; the dialog closes
                // under its tip, as on a name the server refuses (ClanManaFlow.loadSocialInfo).
                if (Role.getName().equals(privateNames[0])) {
                    state = 0;
                    newStyleState = 0;
                    TipDialog.showTip(valneRen.data.TextLoader.getText(171, "di_\u63d0\u793a\u4e0d\u80fd\u79c1\u804a", (String[][]) null));
                } else {
                    TipDialog.showTipAndActivate(valneRen.data.TextLoader.getText(172, "di_\u8054\u7f51\u67e5\u627e\u541b\u4e3b", (String[][]) null));
                    ClanManaFlow.sendRoleInfoRequest(-1L, privateNames[0]);
                }
            } else if (privateFocus == 2) {
                state = 0;
                return result;
            }
            scriptAPI.api.ScriptSystem.resetCounters();
        }
        return 1;
    }

    static void drawPrivateInput() {
        int x = privateRect[0];
        int y = privateRect[1];
        // Title image bar above the box, then the box and its inner body panel.
        drawTitleIcon((short) 2842, privateRect[0], privateRect[1], privateRect[2]);
        TipDialog.drawPanel(4, x, y, privateRect[2], privateRect[3]);
        TipDialog.drawPanel(5, x + 5, y + 5, privateRect[2] - 10, privateBodyH);
        int labelW = scriptAPI.api.ScriptGraphics.getTextWidth(
                valneRen.data.TextLoader.getText(169, "di_\u540d\u5b57", (String[][]) null) + ":");
        scriptAPI.api.ScriptGraphics.setColor(BattleScreen.paletteColors[2]);
        int[] clip = scriptAPI.api.ScriptGraphics.getClip();
        for (int k = 0; k < 1; k++) {
            String fieldKey = k + privateCmdKey;
            int fieldX = valneRen.game.comUI.ItemGroups.getItemX(privateInputKey, fieldKey);
            int fieldY = valneRen.game.comUI.ItemGroups.getItemY(privateInputKey, fieldKey);
            int fieldW = valneRen.game.comUI.CommandBuffer.getValue(fieldKey);
            int fieldH = valneRen.game.comUI.CommandBuffer.getWidth(fieldKey);
            scriptAPI.api.ScriptGraphics.setColor(BattleScreen.paletteColors[2]);
            TipDialog.drawTextOutlined(k == 0 ? valneRen.data.TextLoader.getText(169, "di_\u540d\u5b57", (String[][]) null) + ":"
                    : valneRen.data.TextLoader.getText(170, "di_\u5185\u5bb9", (String[][]) null) + ":", fieldX - labelW,
                    (fieldH - fontHeight) / 2 + fieldY, 8558230, 0, 0);
            TipDialog.drawCenteredText(fieldX, fieldY, 11, fieldW, null, false);
            scriptAPI.api.ScriptGraphics.setClip(fieldX, fieldY, fieldW - 2, fieldH);
            scriptAPI.api.ScriptGraphics.setColor(0);
            scriptAPI.api.ScriptGraphics.drawText(privateNames[k], fieldX + 4, (fieldH - fontHeight) / 2 + fieldY, 0);
            scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
            // Highlight around the focused field.
            if (privateFocus == k) {
                TipDialog.drawPanel(3, fieldX - 4, fieldY - 4, fieldW - 2 + 8, fieldH + 8);
            }
        }
        valneRen.game.comUI.ItemGroups.drawSelectedGroup(privateInputKey, true);
    }

    /**
     * Switches sending to private chat with the entered name (channel index 4) and closes the
     * dialog in both styles.
     */
    public static void startPrivateChat() {
        privateTarget = privateNames[0];
        sendChannel = 4;
        scriptAPI.api.ScriptSystem.removeLabel(inputKey);
        state = 0;
        newStyleState = 0;
    }

    /**
     * City picker box: width grows with the panel as panelW * 40 / 240 + 200, giving 240 for a 240
     * px panel and 331 for 790; one 28 px row per owned city and a single back button.
     */
    static void openCityList() {
        int k = 0;
        cityW = panelW * 40 / 240 + 200;
        cityH = 250;
        cityX = panelX + (panelW - cityW) / 2;
        cityY = panelY + (panelH - cityH) / 2;
        cityFocus = 0;
        valneRen.game.comUI.ListManager.clearItems(cityListKey);
        valneRen.game.comUI.ListManager.addList(cityListKey,
                new short[]{(short) (cityX + 6), (short) (cityY + 6), (short) (cityW - 18),
                (short) (cityH - scriptAPI.api.ScriptGraphics.getLineHeight() - 10 - 5 - TipDialog.getFrameWidth(9))});
        ownCityIds = valneRen.data.CityTable.getOwnedIds();
        for (; k < ownCityIds.length; k++) {
            valneRen.game.comUI.ListManager.appendItem(cityListKey, cityRowH);
        }
        valneRen.game.comUI.ItemGroups.removeGroup(cityCmdListKey, true);
        valneRen.game.comUI.ItemGroups.addGroup(cityCmdListKey);
        int btnH = TipDialog.getFrameWidth(8);
        int backW = scriptAPI.api.ScriptGraphics.getTextWidth(
                valneRen.data.TextLoader.getText(167, "di_\u6309\u94ae\u8fd4\u56de", (String[][]) null)) + 40;
        int btnX = cityX + cityW - backW - 5;
        int btnY = cityY + cityH - btnH - 6;
        String backKey = "3" + cityChatCmdKey;
        valneRen.game.comUI.CommandBuffer.addCommandWithText(backKey, 8, 2547, 2547, "", backW);
        valneRen.game.comUI.ItemGroups.addPositionedItem(cityCmdListKey, backKey, btnX, btnY);
    }

    /**
     * Returns 0 when a city is chosen or back is confirmed, 1 otherwise; press state 0 is
     * navigation and 2 is a confirm.
     */
    static int runCityList() {
        String text = scriptAPI.api.ScriptSystem.getLabel(cityChatInputKey);
        if (!text.equals("")) {
            cityChatText = text;
        }
        int command = TipDialog.getPressDelayState();
        if (command == 0) {
            String key = valneRen.game.comUI.ItemGroups.moveSelection(cityCmdListKey, 2);
            if (key.endsWith("1")) {
                cityFocus = 1;
            } else if (key.endsWith("0")) {
                // Movement in mode 2; -100 or less returns focus to the list.
                int listResult = valneRen.game.comUI.ListManager.updateInput(cityListKey, 2);
                if (listResult <= -100) {
                    cityFocus = 0;
                }
                if (listResult >= 0 && listResult < 100) {
                    if (cityFocus == 0) {
                        // A second read in mode 1: a pick of 10000 or more confirms the city, a
                        // pick equal to the city count moves focus to the button.
                        int pick = valneRen.game.comUI.ListManager.updateInput(cityListKey, 1);
                        if (pick >= 10000) {
                            command = 2;
                        }
                        if (pick == ownCityIds.length) {
                            cityFocus = 1;
                            scriptAPI.api.ScriptSystem.resetCounters();
                        }
                    } else if (valneRen.game.comUI.ItemGroups.getSelectedIndex(cityCmdListKey) == 0
                            && scriptAPI.api.ScriptSystem.hasState(1)) {
                        cityFocus = 0;
                        scriptAPI.api.ScriptSystem.resetCounters();
                    } else {
                        String buttonKey = valneRen.game.comUI.ItemGroups.moveSelection(cityCmdListKey, 1);
                        if (buttonKey.endsWith("1")) {
                            cityFocus = 1;
                        } else if (buttonKey.endsWith("2")) {
                            command = 2;
                        }
                    }
                }
            }
        }
        if (command == 2) {
            scriptAPI.api.ScriptSystem.resetCounters();
            if (cityFocus == 0) {
                privateTarget = "";
                // The chosen city becomes the send target on channel index 5 and replaces any
                // private target.
                targetCityId = ownCityIds[valneRen.game.comUI.ListManager.getCursor(cityListKey)];
                sendChannel = 5;
                state = 0;
                return 0;
            }
            // Button focus: index 0, the back button, closes.
            if (valneRen.game.comUI.ItemGroups.getSelectedIndex(cityCmdListKey) == 0) {
                state = 0;
                return 0;
            }
        }
        return 1;
    }

    static void drawCityList() {
        boolean highlight = true;
        int[] clip = scriptAPI.api.ScriptGraphics.getClip();
        drawTitle(valneRen.data.TextLoader.getText(173, "di_\u6807\u9898\u9009\u62e9\u57ce\u6c60", (String[][]) null), cityX, cityY - 5, cityW);
        TipDialog.drawPanel(4, cityX - 1, cityY - 5, cityW + 2, cityH + 7);
        short[] bounds = valneRen.game.comUI.ListManager.getStats(cityListKey);
        scriptAPI.api.ScriptGraphics.setClip(bounds[0], bounds[1] - 3, bounds[2] + 20, bounds[3]);
        int count = valneRen.game.comUI.ListManager.getItemCount(cityListKey);
        int selected = valneRen.game.comUI.ListManager.getCursor(cityListKey);
        for (int k = 0; k < count; k++) {
            int y = bounds[1] + valneRen.game.comUI.ListManager.itemOffset(cityListKey, k) - bounds[4];
            // Only rows that intersect the list area are drawn.
            if (y < bounds[1] + bounds[3] && cityRowH + y > bounds[1]) {
                TipDialog.drawPanel(5, bounds[0], y, bounds[2], cityRowH);
                scriptAPI.api.ScriptGraphics.setColor(selected == k ? 7265480 : BattleScreen.paletteColors[2]);
                // Each row shows the city name followed by its two CityTable ids in parentheses.
                scriptAPI.api.ScriptGraphics.drawText(valneRen.data.CityTable.getKey(ownCityIds[k]) + "  ("
                        + valneRen.data.CityTable.getParentId(ownCityIds[k]) + ","
                        + valneRen.data.CityTable.getOwnerId(ownCityIds[k]) + ")", bounds[0] + 6, (cityRowH - fontHeight) / 2 + y, 0);
                if (cityFocus == 0 && valneRen.game.comUI.ListManager.getCursor(cityListKey) == k) {
                    int x = bounds[0] - 3;
                    y -= 3;
                    TipDialog.drawPanel(3, x, y, bounds[2] + 6, cityRowH + 6);
                }
            }
        }
        valneRen.game.comUI.ListManager.drawList(cityListKey, bounds[0] + bounds[2] + 3, bounds[1], bounds[3]);
        scriptAPI.api.ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        valneRen.game.comUI.ItemGroups.drawGroup(cityCmdListKey, cityFocus == 1, cityFocus != 1 ? false : highlight);
    }

    /**
     * Prepares the shortage tip hidden; drawItemShortage paints it while dialog 25 is open.
     */
    static void showItemShortage() {
        TipDialog.showTipWithType(valneRen.data.TextLoader.getText(174, "di_\u63d0\u793a\u6570\u91cf\u4e0d\u8db3", (String[][]) null), 0);
        TipDialog.setTipVisible(false);
    }

    static void runItemShortage() {
        int choice = TipDialog.processTip();
        // Choice 0 opens the mall as dialog 26; choice 1 closes the dialog in the active style.
        if (choice == 0) {
            MallPanel.open();
            MallPanel.selectTab(1); // the goods tab that lists item 9
            rebuildList(); // the mall's layout frees every list: the chat's, drawn under it, again
            valneRen.game.comUI.ListManager.setCursor(listKey, selectedRow);
            openDialog(26);
        } else if (choice == 1) {
            if (newStyle) {
                newStyleState = 0;
            } else {
                state = 0;
            }
        }
    }

    static void drawItemShortage() {
        TipDialog.paint();
    }

    /** 按当前频道重建旧版消息列表 */
    static void rebuildList() {
        // Rebuilds the classic list for the current channel, each item 20 px per line.
        int k = 0;
        valneRen.game.comUI.ListManager.clearItems(listKey);
        valneRen.game.comUI.ListManager.addList(listKey, new short[]{(short) listX, (short) listY, (short) listW, (short) listH});
        // Channel 0 becomes savedTab, and the close-button position uses the selected tab instead.
        if (currentChannel == 0) {
            currentChannel = savedTab;
        }
        int channel = currentChannel;
        if (currentChannel >= channelFlags.length) {
            channel = valneRen.game.comUI.TabBar.getSelectedIndex(channelKey);
        }
        if (msgLines != null) {
            for (; k < 400; k++) {
                String[][] lines = msgLines[k];
                // Filter shared with drawClassicPanel: the all-channel flag or an exact match.
                if (lines != null && lines != null && (channelFlags[channel] == 1 || channel == msgTypes[k])) {
                    String key = listKey;
                    int step = lineHeight + lineGap;
                    valneRen.game.comUI.ListManager.appendItem(key, lines.length * step);
                }
            }
        }
    }
}
