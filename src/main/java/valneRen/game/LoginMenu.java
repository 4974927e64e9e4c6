/*
 * Drives the account screen shown before play as one static state machine. It lays out three
 * tabbed pages of text fields and buttons, reads the player's typed values, and hands login,
 * registration and account-binding actions to LoginScreen, PhoneBindPanel and BattleScreen. The
 * caller runs update each tick and render each frame; update sends input to whichever sub-page the
 * state field selects, and while TipDialog is visible it processes only the tip. The layout
 * methods rebuild one shared item group and set subMode, which handleClick, drawFields and the
 * submit methods all branch on. The rating and feedback prompts at the end switch scenes through
 * SceneManager instead.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.SystemApi;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.Role;
import valneRen.data.TextLoader;
import valneRen.data.UserSession;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.PanelManager;

/**
 * Login menu controller.
 * Handles panel layout, tab switching, field input, and login flow actions.
 */
public class LoginMenu {
    /**
     * Hit areas for the second and third tabs as {x, y, width, height}; like tab0Rect they stay
     * null until layoutControls runs.
     */
    static short[] tab1Rect;
    static short[] tab2Rect;
    /**
     * A strip one row high just below the panel, built by enterPanelMode and framed by drawFields
     * only in sub-mode 2.
     */
    static short[] panelRect;
    static short[] bufferRect;
    /**
     * Selected tab: 0 for the login fields, 1 for the three-field page, 2 for the button page. The
     * three layout methods set it, and handleClick, drawFields and waitResult read it.
     */
    public static int subMode;
    static int padding;
    /**
     * Frame counter for the caret blink; drawFields increments it once per field row drawn.
     */
    public static int blinkTimer;
    /**
     * Set through setPending by the field handlers and passed to ItemGroups.drawGroup as its first
     * flag.
     */
    static boolean inputFlag;
    /**
     * Becomes 1 after a login with empty credentials or through item 3, and 0 after a login with
     * typed credentials. It decides which request waitResult repeats.
     */
    static byte loginType;
    static boolean spareFlag;
    /**
     * False until waitResult has made its one storage call for the current connection error;
     * showConnectError clears it so each error gets a fresh attempt.
     */
    static boolean awaitingResult;
    /**
     * Records which prompt opened the dialog: 0 from showRatePrompt, 1 from showFeedbackPrompt.
     * handleRatingChoice reads it when the confirm entry is chosen.
     */
    public static byte pendingAction;
    public static final int MAX_ROWS = 15;
    /**
     * Values of state. update, render and the submit methods test and assign the literal numbers
     * rather than these names, so both must change together.
     */
    public static final int STATE_MAIN = 1;
    public static final int STATE_RESERVED = 2;
    public static final int STATE_TREATY = 3;
    public static final int STATE_ALTER = 4;
    public static final int STATE_ACCOUNT_PAGE = 5;
    public static final int STATE_WAIT_RESULT = 6;
    public static final int STATE_REGISTER_DONE = 7;
    public static final int STATE_START = 8;
    public static final int STATE_ILLU = 9;
    static int originY;
    static int originX;
    static int panelWidth;
    static int panelHeight;
    static int rowSpacing;
    static int columnSpacing;
    static short[] tab0Rect;
    /**
     * Cleared by checkAndClearActive the first time it succeeds, and set to match the type by
     * setLoginType.
     */
    static boolean active = true;
    /**
     * Starts at 0, which no constant names; in that state update does nothing and render draws
     * only the field screen until enterAccountScreen sets 1.
     */
    public static int state = 0;
    /**
     * Name of the item group shared by all three tab layouts; each layout removes and recreates it
     * so items from the previous tab do not linger.
     */
    static String screenId = "comlistloginios";
    static int screenWidth = 960;
    static int screenHeight = 640;
    static int rowGap = 0;
    static int fieldWidth = 0;
    static int spareInt = 0;
    static int unusedIndex = 0;
    /**
     * Units scaled from the design size: 960*5/240 = 20 and 640*5/320 = 10. That gives buttonWidth
     * 20*2+40 = 80 and buttonHeight 20*2+60 = 100, both built from unitX.
     */
    static int unitX = LoginMenu.screenWidth * 5 / 240;
    static int unitY = LoginMenu.screenHeight * 5 / 320;
    static int buttonWidth = LoginMenu.unitX * 2 + 40;
    static int buttonHeight = LoginMenu.unitX * 2 + 60;
    /**
     * Evaluated when the class is first loaded, so image and frame resources must be available
     * before any LoginMenu member is touched.
     */
    static int rowHeight = ScriptResourceApi.getImageHeight(3630, 0);
    static int extraOffset = TipDialog.getFrameWidth(8);
    /**
     * Item names per tab, indexed as [tab][item]: row 0 holds two fields then two buttons, row 1
     * three fields then two buttons, row 2 three buttons. The same string serves as the key in
     * CommandBuffer, ItemGroups and ScriptSystem labels.
     */
    static String[][] labels = new String[][] { new String[]{"", "", "", ""},
            new String[]{"", "", "", "", ""},
            new String[]{"", "", ""}};
    static String refreshName = "accountrefresh";
    // The fields' and buttons' two pictures (CommandBuffer.addCommandWithText): -1, none, each drawn as its word.
    static int[][] widths = new int[][] { new int[]{-1, -1, -1, -1},
            new int[]{-1, -1, -1, -1, -1},
            new int[]{-1, -1, -1}};
    static int[][] heights = new int[][] { new int[]{-1, -1, -1, -1},
            new int[]{-1, -1, -1, -1, -1},
            new int[]{-1, -1, -1}};
    /**
     * Hint strings passed with each command, in the same shape as labels.
     */
    static String[][] hints = new String[][]{new String[]{"", "", "", ""},
            new String[]{"", "", "", "", ""},
            new String[]{"", "", ""}};
    /**
     * Values typed on the login tab; drawFields shows the password only as a fixed six-star mask.
     */
    static String account = "";
    static String password = "";
    /**
     * Registration page values, collected into LoginScreen.registFields when its submit button is
     * chosen.
     */
    static String firstValue = "";
    static String secondValue = "";
    static String thirdValue = "";
    /**
     * The last command string returned by ItemGroups.moveSelection, checked again at the end of
     * handleClick.
     */
    static String lastInput = "";
    static String message = "";
    /**
     * Index into messages that enterAccountScreen uses for the initial message.
     */
    static int defaultIndex = 1;
    public static String[] messages = new String[]{ "", "" };
    static int[] emptyIds = new int[0];
    static long startTime = 0;
    /**
     * Stays -1 until the player picks the later entry in the rating dialog, then holds the role
     * level at that moment.
     */
    public static int roleLevel = -1;
    public static boolean ready = false;

    /**
     * Only paints TipDialog; it changes no visibility flag.
     */
    public static void hideDialog() {
        TipDialog.paint();
    }

    /**
     * Loads the stored account into UserSession before reading it, so the copied user ID and
     * password reflect that load.
     */
    static void refreshAccountInfo() {
        UserSession.loadAccount();
        account = UserSession.getUserId();
        password = UserSession.getPassword();
    }

    /**
     * Switches to the start screen; update and render then hand over to StartScreen.
     */
    public static void enterCreateState() {
        state = 8;
    }

    /**
     * Type 1 also arms active so checkAndClearActive can fire once; any other type disarms it,
     * e.g. setLoginType(0) makes checkAndClearActive return false.
     */
    public static void setLoginType(int type) {
        loginType = (byte)type;
        if (loginType == 1) {
            active = true;
        } else {
            active = false;
        }
    }

    public static void setMessage(String msg) {
        message = msg;
    }

    static void setPending(boolean flag) {
        inputFlag = flag;
    }

    /**
     * Returns true when the login type is 1.
     */
    public static boolean isLoginMode() {
        // Only type 1 yields true; 0 and every other value yield false.
        if (loginType == 1) {
            return true;
        }

        if (loginType == 0) {
            return false;
        }
        return false;
    }

    public static void setState(int newState) {
        state = newState;
    }

    /**
     * Consumes the active flag.
     * Returns true once while the flag is set for login type 1 and the session check fails.
     */
    public static boolean checkAndClearActive() {
        // Because of short-circuiting, UserSession.consumeDebugFlag runs only when active is set
        // and the type is 1. If it returns true, active stays set and this call returns false.
        boolean result = true;
        if (active && loginType == 1 && !UserSession.consumeDebugFlag()) {
            active = false;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Must run before the first frame in state 1, because drawFields and handleClick read the tab
     * rectangles that layoutControls creates. It also returns to the login tab, since
     * layoutControls sets subMode 0.
     */
    public static void enterAccountScreen() {
        refreshAccountInfo();
        layoutControls();
        message = messages[defaultIndex];
        state = 1;
    }

    public static int getState() {
        return state;
    }

    /**
     * Per-tick input step. It returns -1 except when the state-5 unbind panel reports a nonzero
     * result, which passes straight to the caller; handleClick, used for state 1, also returns -1.
     * A showing tip is dismissed once processTip returns 0 or more.
     */
    public static int update() {
        if (TipDialog.visible) {
            int result = TipDialog.processTip();
            if (result >= 0) {
                TipDialog.visible = false;
            }
        } else {
            if (state == 1) {
                return handleClick();
            }

            if (state == 3) {
                // A zero result from the treaty panel removes its group and panel and returns to
                // the main screen; any other result keeps state 3.
                int treatyResult = LoginScreen.handleInput();
                if (treatyResult == 0) {
                    ItemGroups.removeGroup("treaty", true);
                    PanelManager.removePanel("treaty");
                    state = 1;
                }
            } else if (state == 4) {
                LoginScreen.updateAlterPage();
            } else if (state == 5) {
                // Zero means the unbind panel has finished, so control returns to state 1.
                int modifyResult = PhoneBindPanel.tickUnbind();
                if (modifyResult != 0) {
                    return modifyResult;
                }
                state = 1;
            } else if (state == 6) {
                waitResult();
            } else if (state == 7) {
                LoginScreen.handleRegisterSuccess();
            } else if (state == 8) {
                StartScreen.update();
            } else if (state == 9 && BattleScreen.pollIlluChoice() == 0) {
                state = 1;
            }
        }

        return -1;
    }

    /**
     * State 8 shows only the start screen. Every other state draws the centered text and tab
     * fields first, then the sub-page on top, then the role name; the tip dialog is painted last
     * so it overlays everything.
     */
    public static void render() {
        if (state == 8) {
            StartScreen.render();
        } else {
            StartScreen.drawCenteredText();
            drawFields();

            if (state != 1) {
                if (state == 3) {
                    LoginScreen.drawTreatyPanel((short)3306);
                } else if (state == 4) {
                    LoginScreen.drawAlterPage();
                } else if (state == 5) {
                    PhoneBindPanel.drawUnbind();
                } else if (state == 6) {
                    closeDialog();
                } else if (state == 7) {
                    LoginScreen.drawRegisterSuccess();
                } else if (state == 9) {
                    BattleScreen.drawIlluPanel();
                }
            }

            // Right-aligned: x is the screen width minus the text width minus a 4-pixel margin, at
            // y 1.
            TipDialog.drawTextOutlined(GameConfig.getRoleName(),
                    ScriptUtil.getScreenWidth() - 4 - ScriptGraphics.getTextWidth(GameConfig.getRoleName()), 1,
                    BattleScreen.paletteColors[0], 0, 0);
        }

        if (TipDialog.visible) {
            TipDialog.paint();
        }
    }

    public static String getMessage() {
        return message;
    }

    static boolean isInputPending() {
        return inputFlag;
    }

    /**
     * Builds the login tab. With screenWidth 960 the panel is 320 wide, centered horizontally, and
     * sits above the bottom by one row plus a 25th of the screen height. The tabs sit one row
     * above it, each 106 wide at offsets 0, 106 and 212; the last is widened by 2 to 108 so the
     * three cover all 320.
     */
    static void layoutControls() {
        panelWidth = screenWidth / 3;
        panelHeight = rowHeight * 3 + 60;
        originX = (ScriptUtil.getScreenWidth() - panelWidth) / 2;
        originY = ScriptUtil.getScreenHeight() - panelHeight - rowHeight - ScriptUtil.getScreenHeight() / 25;
        rowGap = ScriptResourceApi.getImageHeight(3622, 0);
        padding = 20;
        // Width of a text field: the panel width less three paddings and two icon widths plus 4
        // pixels each. With a 16-pixel icon, 320 - 60 - 40 = 220.
        fieldWidth = panelWidth - padding * 3 - (ScriptResourceApi.getImageWidth(1751, 0) + 4) * 2;
        tab0Rect = new short[] { (short)originX, (short)(originY - rowHeight), (short)(panelWidth / 3),
                (short)rowHeight };
        tab1Rect = new short[] { (short)(originX + panelWidth / 3), (short)(originY - rowHeight),
                (short)(panelWidth / 3), (short)rowHeight };
        tab2Rect = new short[] { (short)(originX + panelWidth / 3 * 2), (short)(originY - rowHeight),
                (short)(panelWidth / 3 + 2), (short)rowHeight };
        // Vertical step between rows, spread over five intervals after reserving two row gaps; the
        // first field starts two steps below the panel top.
        rowSpacing = (panelHeight - rowGap * 2) / 5;
        columnSpacing = (panelWidth - panelWidth * 2 / 2) / 3;
        ItemGroups.removeGroup(screenId, true);
        ItemGroups.addGroup(screenId);
        int baseX = originX;
        int currentY = originY + rowSpacing * 2;

        // Each text field is registered with CommandBuffer using code 27, as all text fields here
        // are (buttons use 26). It is placed right of the icon column and each row moves down by
        // one step plus one gap.
        for (int i = 0; i < 2; i++) {
            CommandBuffer.addCommandWithText(labels[0][i], 27, widths[0][i], widths[0][i], hints[0][i], fieldWidth);
            ItemGroups.addPositionedItem(
                    screenId,
                    labels[0][i],
                    padding + baseX + ScriptResourceApi.getImageWidth(3640, 0) * 2 + 4,
                    currentY);
            currentY += rowSpacing + rowGap;
        }

        currentY += rowSpacing;

        // Two buttons on the panel's bottom edge, each half the panel wide, laid left to right
        // with columnSpacing before each.
        for (int i = 0; i < 2; i++) {
            int bottomY = originY + panelHeight;
            CommandBuffer.addCommandWithText(labels[0][i + 2], 26, widths[0][i + 2], heights[0][i + 2],
                    hints[0][i + 2], panelWidth / 2);
            ItemGroups.addPositionedItem(screenId, labels[0][i + 2], columnSpacing + baseX, bottomY);
            baseX += columnSpacing + panelWidth / 2;
        }

        // Sets the tab last so handleClick and drawFields treat the rebuilt group as the login
        // tab.
        subMode = 0;
    }

    /**
     * Handles one tick of the main screen. Press state 0 lets a press hit a tab or reach the
     * current tab's field handler, and press state 2 runs the current tab's submit. A tab switch
     * returns at once so the same press is not also handled by the new layout.
     */
    static int handleClick() {
        int result = TipDialog.getPressDelayState();
        if (result == 0) {
            // Each tab hit rebuilds the item group for its page and resets the ScriptSystem
            // counters before returning.
            if (ScriptSystem.applyFlagsInverted(1, tab0Rect[0], tab0Rect[1], tab0Rect[2], tab0Rect[3])) {
                subMode = 0;
                ScriptSystem.resetCounters();
                layoutControls();
                return -1;
            }

            if (ScriptSystem.applyFlagsInverted(1, tab1Rect[0], tab1Rect[1], tab1Rect[2], tab1Rect[3])) {
                subMode = 1;
                ScriptSystem.resetCounters();
                enterFieldMode();
                return -1;
            }

            if (ScriptSystem.applyFlagsInverted(1, tab2Rect[0], tab2Rect[1], tab2Rect[2], tab2Rect[3])) {
                enterPanelMode();
                subMode = 2;
                ScriptSystem.resetCounters();
                return -1;
            }

            if (subMode == 0) {
                handleFieldOne();
            } else if (subMode == 1) {
                handleFieldTwo();
            } else if (subMode == 2) {
                handleFieldThree();
            }
        }

        if (result == 2) {
            if (subMode == 0) {
                submitAccount();
            } else if (subMode == 1) {
                submitFields();
            } else if (subMode == 2) {
                submitThird();
            }
        }

        if (isInputPending()) {
            if (state == 1 && !lastInput.endsWith("")) {
                setPending(false);
            }
        }

        return -1;
    }

    /**
     * Draws the three tab frames, raising the selected one by 2 pixels and using its other image,
     * then the panel and the item group. Each field row adds an icon to the left of the item, its
     * text, and a caret when that row is selected.
     */
    static void drawFields() {
        TipDialog.drawCenteredFrame(tab0Rect[0], subMode == 0 ? tab0Rect[1] - 2 : (int)tab0Rect[1], 25, tab0Rect[2],
                subMode == 0 ? 3634 : 3633, subMode == 0);
        TipDialog.drawCenteredFrame(tab1Rect[0], subMode == 1 ? tab1Rect[1] - 2 : (int)tab1Rect[1], 25, tab1Rect[2],
                subMode == 1 ? 3653 : 3652, subMode == 1);
        TipDialog.drawCenteredFrame(tab2Rect[0], subMode == 2 ? tab2Rect[1] - 2 : (int)tab2Rect[1], 25, tab2Rect[2],
                subMode == 2 ? 3642 : 3641, subMode == 2);
        TipDialog.drawPanel(12, originX, originY, panelWidth, panelHeight);
        ItemGroups.drawGroup(screenId, isInputPending(), false);

        if (subMode == 0) {
            for (int i = 0; i < 2; i++) {
                int itemX = ItemGroups.getItemX(screenId, labels[0][i]);
                int itemY = ItemGroups.getItemY(screenId, labels[0][i]);
                CommandBuffer.getValue(labels[0][i]);
                int itemWidth = CommandBuffer.getWidth(labels[0][i]);

                if (i == 0 || i == 1) {
                    int imageId;
                    if (i == 0) {
                        imageId = 3640;
                    } else {
                        imageId = 3637;
                    }

                    // The icon is right-aligned 8 pixels left of the field and centered vertically
                    // against the value CommandBuffer.getWidth returns.
                    ScriptResourceApi.drawImage(imageId,
                            itemX - 8 - ScriptResourceApi.getImageWidth(imageId, 0),
                            (itemWidth - ScriptResourceApi.getImageHeight(imageId, 0)) / 2 + itemY, 0);

                    // A typed password shows as the fixed mask "******" whatever its length, or as
                    // empty when none is typed, so its length is not revealed.
                    String textToDraw;
                    if (i == 0) {
                        textToDraw = account;
                    } else if (password.length() == 0) {
                        textToDraw = "";
                    } else {
                        textToDraw = "******";
                    }

                    // Text is offset 5 pixels into the field and centered within the height of
                    // image 3622. The account row centers a full line height and the masked row
                    // two thirds of one: image height 40 and line height 24 give offsets of 8 and
                    // 12.
                    TipDialog.drawTextAt(textToDraw, itemX + 5,
                            (ScriptResourceApi.getImageHeight(3622, 0) - (i == 0 ? ScriptGraphics.getLineHeight()
                                    : ScriptGraphics.getLineHeight() * 2 / 3)) / 2 + itemY, 0,
                            BattleScreen.paletteColors[0]);
                }

                // Counted once per field row per frame, so the 40-count blink cycle lasts 20
                // frames on this tab and about 13 on the three-field tab.
                blinkTimer++;

                // Blinking caret after the selected field's text
                if (ItemGroups.getSelectedIndex(screenId) == i && blinkTimer % 40 < 20) {
                    // The caret shows for counts 0-19 of each 40. The counter resets only on a
                    // shown tick above 500, e.g. at 520, whose remainder is 0.
                    if (blinkTimer > 500) {
                        blinkTimer = 0;
                    }

                    itemX += 5;
                    String textToMeasure;

                    if (i == 0) {
                        textToMeasure = account;
                    } else if (password.length() == 0) {
                        textToMeasure = "";
                    } else {
                        textToMeasure = "******";
                    }

                    int textWidth = ScriptGraphics.getTextWidth(textToMeasure);
                    // The caret follows the text actually drawn, so on masked rows it sits after
                    // the mask rather than after the real password.
                    ScriptGraphics.drawText("", itemX + textWidth,
                            (ScriptResourceApi.getImageHeight(3622, 0) - ScriptGraphics.getLineHeight()) / 2 + itemY, 0);
                }
            }
        } else if (subMode == 1) {
            // Draws the three registration fields the same way as the login tab, but the icons sit
            // 4 pixels left rather than 8 and both later rows are masked.
            for (int i = 0; i < 3; i++) {
                int itemX = ItemGroups.getItemX(screenId, labels[1][i]);
                int itemY = ItemGroups.getItemY(screenId, labels[1][i]);
                CommandBuffer.getValue(labels[1][i]);
                int itemWidth = CommandBuffer.getWidth(labels[1][i]);

                if (i == 0 || i == 1 || i == 2) {
                    int imageId;
                    if (i == 0) {
                        imageId = 3640;
                    } else if (i == 1) {
                        imageId = 3637;
                    } else {
                        imageId = 3664;
                    }

                    ScriptResourceApi.drawImage(imageId,
                            itemX - 4 - ScriptResourceApi.getImageWidth(imageId, 0),
                            (itemWidth - ScriptResourceApi.getImageHeight(imageId, 0)) / 2 + itemY, 0);

                    String textToDraw;
                    if (i == 0) {
                        textToDraw = firstValue;
                    } else if (i == 1) {
                        if (secondValue.length() == 0) {
                            textToDraw = "";
                        } else {
                            textToDraw = "******";
                        }
                    } else if (thirdValue.length() == 0) {
                        textToDraw = "";
                    } else {
                        textToDraw = "******";
                    }

                    TipDialog.drawTextAt(textToDraw, itemX + 5,
                            (ScriptResourceApi.getImageHeight(3622, 0) - (i == 0 ? ScriptGraphics.getLineHeight()
                                    : ScriptGraphics.getLineHeight() * 2 / 3)) / 2 + itemY, 0,
                            BattleScreen.paletteColors[0]);
                }

                blinkTimer++;

                if (ItemGroups.getSelectedIndex(screenId) == i && blinkTimer % 40 < 20) {
                    if (blinkTimer > 500) {
                        blinkTimer = 0;
                    }

                    itemX += 5;
                    String textToMeasure;

                    if (i == 0) {
                        textToMeasure = firstValue;
                    } else if (i == 1) {
                        if (secondValue.length() == 0) {
                            textToMeasure = "";
                        } else {
                            textToMeasure = "******";
                        }
                    } else if (thirdValue.length() == 0) {
                        textToMeasure = "";
                    } else {
                        textToMeasure = "******";
                    }

                    int textWidth = ScriptGraphics.getTextWidth(textToMeasure);
                    ScriptGraphics.drawText("", itemX + textWidth,
                            (ScriptResourceApi.getImageHeight(3622, 0) - ScriptGraphics.getLineHeight()) / 2 + itemY, 0);
                }
            }
        } else if (subMode == 2) {
            // The button tab draws only the frame of panelRect here; its buttons come from the
            // item group drawn above.
            TipDialog.drawCenteredFrame(panelRect[0], panelRect[1], 26, panelRect[2], -1, false);
        }
    }

    /**
     * Builds the registration tab: three fields spread over six intervals with three gaps, then
     * buttons 3 and 4 along the panel's bottom. The button index i is declared before the field
     * loop and starts at 3 so it continues the label row after the fields.
     */
    public static void enterFieldMode() {
        int i = 3;
        ItemGroups.removeGroup(screenId, true);
        ItemGroups.addGroup(screenId);
        rowSpacing = (panelHeight - rowGap * 3) / 6;
        columnSpacing = (panelWidth - panelWidth * 2 / 2) / 3;
        padding = 20;
        fieldWidth = panelWidth - padding * 3 - (ScriptResourceApi.getImageWidth(1751, 0) + 4) * 2;
        int currentX = originX;
        int currentY = originY + rowSpacing * 2;

        for (int row = 0; row < 3; row++) {
            CommandBuffer.addCommandWithText(labels[1][row], 27, widths[1][row], widths[1][row], hints[1][row], fieldWidth);
            ItemGroups.addPositionedItem(
                    screenId,
                    labels[1][row],
                    padding + currentX + ScriptResourceApi.getImageWidth(3640, 0) * 2 + 4,
                    currentY);
            currentY += rowSpacing + rowGap;
        }

        currentY += rowSpacing;

        for (; i < 5; i++) {
            int bottomY = originY + panelHeight;
            CommandBuffer.addCommandWithText(labels[1][i], 26, widths[1][i], heights[1][i], hints[1][i],
                    panelWidth / 2);
            ItemGroups.addPositionedItem(screenId, labels[1][i], columnSpacing + currentX, bottomY);
            currentX += columnSpacing + panelWidth / 2;
        }

        subMode = 1;
    }

    /**
     * Builds the button tab. Three half-width buttons are stacked and centered by columnSpacing,
     * which is (320-160)/2 = 80 on a 320-pixel panel, followed by the strip below the panel that
     * drawFields frames.
     */
    static void enterPanelMode() {
        ItemGroups.removeGroup(screenId, true);
        ItemGroups.addGroup(screenId);
        int smallRowGap = ScriptResourceApi.getImageHeight(3624, 0);
        rowSpacing = (panelHeight - smallRowGap * 3) / 6;
        columnSpacing = (panelWidth - panelWidth / 2) / 2;
        padding = 20;
        fieldWidth = panelWidth - padding * 3 - (ScriptResourceApi.getImageWidth(1751, 0) + 4) * 2;
        int baseX = originX;
        int currentY = originY + rowSpacing * 2;

        for (int i = 0; i < 3; i++) {
            CommandBuffer.addCommandWithText(labels[1][i], 26, widths[2][i], heights[2][i], hints[2][i], panelWidth / 2);
            ItemGroups.addPositionedItem(screenId, labels[1][i], columnSpacing + baseX, currentY);
            currentY += rowSpacing + smallRowGap;
        }

        subMode = 2;
        panelRect = new short[] { (short)originX, (short)(originY + panelHeight), (short)panelWidth,
                (short)rowHeight };
    }

    /**
     * Copies any non-empty edited label value into the login fields and LoginScreen; an empty
     * value keeps the previous one, so a field cannot be cleared here. It then moves the selection
     * with argument 3 and records the returned command.
     */
    static int handleFieldOne() {
        String value = ScriptSystem.getLabel(labels[0][0]);
        if (!value.equals("")) {
            account = value;
            LoginScreen.setUsername(account);
        }

        String passValue = ScriptSystem.getLabel(labels[0][1]);
        if (!passValue.equals("")) {
            password = passValue;
            LoginScreen.setAccountToken(password);
        }

        String command = ItemGroups.moveSelection(screenId, 3);
        lastInput = command;
        if (command.endsWith("")) {
            submitAccount();
        } else if (command.endsWith("")) {
            setPending(true);
        }

        return -1;
    }

    /**
     * Acts on the selected item. Items 0 and 1 open ScriptSystem input labels seeded with the
     * current account or password, the password one with its last flag true. Item 2 requests the
     * area list when both values are empty and otherwise tries a login with them; item 3 takes the
     * area list path. With DataStore mode 0, any of these requests goes to showConnectError
     * instead.
     */
    static void submitAccount() {
        byte selected = ItemGroups.getSelectedIndex(screenId);
        if (selected == 0) {
            ScriptSystem.createLabel(labels[0][0], TextLoader.getText(1366, "", (String[][])null), account, 0, 3, 16, 3, false);
        } else if (selected == 1) {
            ScriptSystem.createLabel(labels[0][1], TextLoader.getText(1367, "", (String[][])null), password, 0, 6, 12, 3, true);
        } else if (selected == 2) {
            // LoginScreen receives the credentials before either request, so the request, or a
            // later retry from waitResult, uses them.
            LoginScreen.account = account;
            LoginScreen.password = password;
            if (account.equals("") && password.equals("")) {
                if (DataStore.getMode() == 0) {
                    showConnectError();
                } else {
                    LoginScreen.requestAreaList();
                    TipDialog.showTipAndActivate(TextLoader.getText(1607, "", (String[][]) null));
                }

                // Set after the request so that, if the connection failed, waitResult repeats the
                // matching one: type 1 repeats the area list request, type 0 the login.
                setLoginType(1);
            } else {
                if (DataStore.getMode() == 0) {
                    showConnectError();
                } else {
                    TipDialog.showTipAndActivate(TextLoader.getText(1606, "", (String[][]) null));
                    LoginScreen.tryLogin();
                }

                setLoginType(0);
            }
        } else if (selected == 3) {
            if (DataStore.getMode() == 0) {
                showConnectError();
            } else {
                LoginScreen.requestAreaList();
                TipDialog.showTipAndActivate(TextLoader.getText(1607, "", (String[][]) null));
            }

            setLoginType(1);
        }

    }

    /**
     * Reads the three registration fields the same way handleFieldOne reads its two, without
     * forwarding them to LoginScreen.
     */
    static int handleFieldTwo() {
        String fieldA = ScriptSystem.getLabel(labels[1][0]);
        if (!fieldA.equals("")) {
            firstValue = fieldA;
        }

        String fieldB = ScriptSystem.getLabel(labels[1][1]);
        if (!fieldB.equals("")) {
            secondValue = fieldB;
        }

        String fieldC = ScriptSystem.getLabel(labels[1][2]);
        if (!fieldC.equals("")) {
            thirdValue = fieldC;
        }

        String command = ItemGroups.moveSelection(screenId, 3);
        lastInput = command;
        if (command != null && command.endsWith("")) {
            submitFields();
        } else if (command.endsWith("")) {
            setPending(true);
        }

        return -1;
    }

    /**
     * Items 0 to 2 open input labels for the three fields, the last two masked. Item 3 submits the
     * registration with the values plus an empty fourth entry, and item 4 opens the treaty page in
     * state 3. The selection is set back to the same index afterwards.
     */
    static void submitFields() {
        byte selected = ItemGroups.getSelectedIndex(screenId);
        if (selected == 0) {
            ScriptSystem.createLabel(labels[1][0], TextLoader.getText(1366, "", (String[][])null), firstValue, 0, 3, 16, 3, false);
        } else if (selected == 1) {
            ScriptSystem.createLabel(labels[1][1], TextLoader.getText(1367, "", (String[][])null), secondValue, 0, 6, 12, 3, true);
        } else if (selected == 2) {
            ScriptSystem.createLabel(labels[1][2], TextLoader.getText(1540, "", (String[][])null), thirdValue, 0, 6, 12, 3, true);
        } else if (selected == 3) {
            LoginScreen.registFields = new String[] { firstValue, secondValue, thirdValue, "" };
            if (DataStore.getMode() == 0) {
                showConnectError();
            } else {
                LoginScreen.submitRegistration();
            }
        } else if (selected == 4) {
            state = 3;
            LoginScreen.initTreaty(LoginScreen.menuEntries);
        }

        ItemGroups.setSelectedIndex(screenId, selected);
        ItemGroups.getSelectedIndex(screenId);
    }

    /**
     * The button tab has no text fields, so only selection movement is handled.
     */
    static int handleFieldThree() {
        String command = ItemGroups.moveSelection(screenId, 3);
        lastInput = command;
        if (command != null && command.endsWith("")) {
            submitThird();
        } else if (command.endsWith("")) {
            setPending(true);
        }

        return -1;
    }

    /**
     * Item 0 binds an account when LoginScreen has no account name, or opens the unbind panel in
     * state 5 when it has one. Item 1 opens the alter page in state 4. Item 2 resets the password
     * when bindPwdResult is empty, or shows that result in the illu panel in state 9.
     */
    static void submitThird() {
        byte selected = ItemGroups.getSelectedIndex(screenId);
        if (selected == 0) {
            if (LoginScreen.accountName.equals("")) {
                LoginScreen.bindAccount();
                TipDialog.showTipAndActivate(TextLoader.getText(1453, "", (String[][])null));
            } else {
                state = 5;
                PhoneBindPanel.initUnbindLayout();
            }
        } else if (selected == 1) {
            state = 4;
            LoginScreen.initAlterPage();
        } else if (selected == 2) {
            if (LoginScreen.bindPwdResult.equals("")) {
                LoginScreen.resetPassword();
                TipDialog.showTipAndActivate(TextLoader.getText(1454, "", (String[][])null));
            } else {
                BattleScreen.showIlluPanel(LoginScreen.bindPwdResult, (short)-1, TextLoader.getText(1554, "", (String[][])null), 0);
                state = 9;
            }
        }

    }

    /**
     * Enters state 6 with awaitingResult cleared, so the next waitResult tick makes one storage
     * attempt. The tip text is queued and its visible and active flags are then switched off.
     */
    static void showConnectError() {
        awaitingResult = false;
        state = 6;
        TipDialog.showTipAndActivate(TextLoader.getText(1608, "", (String[][])null));
        TipDialog.setTipVisible(false);
        TipDialog.setActive(false);
    }

    /**
     * On the first tick it calls DataStore.initStorage with the password URL, shows one of three
     * texts for a result of -1, 0 or anything else, and sets awaitingResult. Later ticks wait for
     * processTip to return 0, then repeat the current tab's action and return to state 1; other
     * processTip results keep waiting.
     */
    static void waitResult() {
        if (!awaitingResult) {
            int result = DataStore.initStorage(GameConfig.getPasswordUrl());
            TipDialog.showTip(result == -1 ? TextLoader.getText(1618, "", (String[][])null)
                    : result == 0 ? TextLoader.getText(1513, "", (String[][])null)
                            : TextLoader.getText(1514, "", (String[][])null));
            TipDialog.setTipVisible(false);
            TipDialog.setActive(false);
            awaitingResult = true;
        } else if (TipDialog.processTip() == 0) {
            // The retry depends on the tab: the login and button tabs pick between the area list
            // request and the login by loginType, and the registration tab resubmits.
            if (subMode == 0) {
                if (isLoginMode()) {
                    LoginScreen.requestAreaList();
                } else {
                    LoginScreen.tryLogin();
                }
            } else if (subMode == 1) {
                LoginScreen.submitRegistration();
            } else if (subMode == 2) {
                if (isLoginMode()) {
                    LoginScreen.requestAreaList();
                    TipDialog.showTipAndActivate(TextLoader.getText(1607, "", (String[][])null));
                } else {
                    TipDialog.showTipAndActivate(TextLoader.getText(1606, "", (String[][])null));
                    LoginScreen.tryLogin();
                }
            }

            state = 1;
        }

    }

    /**
     * Only paints the tip; render calls it for state 6.
     */
    static void closeDialog() {
        TipDialog.paint();
    }

    /**
     * Switches SceneManager to scene -2 and shows a tip; choosing confirm in handleRatingChoice
     * then logs out and resets, because pendingAction is 0.
     */
    public static void showRatePrompt() {
        pendingAction = 0;
        SceneManager.setScene(-2);
        TipDialog.showTip(TextLoader.getText(1615, "", (String[][])null));
        TipDialog.setTipVisible(false);
    }

    /**
     * Records the current scene before leaving, so choosing confirm can return to it.
     */
    public static void showFeedbackPrompt() {
        pendingAction = 1;
        SceneManager.setLastScene(SceneManager.getScene());
        SceneManager.setScene(-2);
        TipDialog.showTip(TextLoader.getText(1616, "", (String[][])null));
        TipDialog.setTipVisible(false);
    }

    /**
     * Offers three named entries. handleRatingChoice matches the chosen command name against the
     * same strings, so the two lists must stay in step.
     */
    public static void showRatingOptions() {
        SceneManager.setLastScene(SceneManager.getScene());
        SceneManager.setScene(-2);
        String[] menuItems = new String[] { "pingjia_yes", "pingjia_no", "pingjia_later" };
        short[] iconIds = new short[] { (short)3620, (short)3621, (short)3655 };
        String[] hintTexts = new String[] { "", "", "" };
        TipDialog.showTipPanelB(TextLoader.getText(1617, "", (String[][])null), menuItems, iconIds, hintTexts, 0);
    }

    /**
     * Runs while the rating or feedback tip is showing; a negative processTip result means no
     * choice yet. The confirm label acts on pendingAction, and each rating entry returns to the
     * stored scene: yes also resets SystemApi, and later also records the role level.
     */
    public static void handleRatingChoice() {
        int selectedIndex = TipDialog.processTip();
        if (selectedIndex >= 0) {
            String[] menuItems = new String[] { "pingjia_yes", "pingjia_no", "pingjia_later" };
            String selectedItem = TipDialog.getCommandName(selectedIndex);
            if (selectedItem.equals(TipDialog.confirmLabel)) {
                if (pendingAction == 0) {
                    SceneManager.logoutAndReset();
                } else if (pendingAction == 1) {
                    SceneManager.setScene(SceneManager.getLastScene());
                }
            } else if (selectedItem.equals(menuItems[0])) {
                SceneManager.setScene(SceneManager.getLastScene());
                SystemApi.reset();
            } else if (selectedItem.equals(menuItems[1])) {
                SceneManager.setScene(SceneManager.getLastScene());
            } else if (selectedItem.equals(menuItems[2])) {
                SceneManager.setScene(SceneManager.getLastScene());
                roleLevel = Role.getLevel();
            }
        }
    }
}
