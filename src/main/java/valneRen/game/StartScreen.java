/*
 * Runs the start screen as three states kept in screenState: 0 shows a three-item menu, 1 lays a
 * two-button confirmation panel over that menu, and 2 shows an image with a title whose characters
 * are raised one after another until an input moves on to the login scene. update and render are
 * called per frame and both branch on screenState. A visible TipDialog takes input priority in
 * update, and the timer field delays storage setup until five updates after start. Unqualified
 * GameConfig here is valneRen.GameConfig, brought in by the import, whereas the package's own
 * class is always written fully qualified.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.Platform2;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.channel.ChargeChannel;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;

public class StartScreen {
    static boolean ready;
    static boolean active;

    public static void setActive(boolean canInput) {
        active = canInput;
    }

    public static boolean isActive() {
        return active;
    }
    
    final static short OK_IMAGE_ID = 0x06c1;
    final static short OK_PRESSED_IMAGE_ID = 0x06c2;
    final static short CANCEL_IMAGE_ID = 0x06bb;
    final static short CANCEL_PRESSED_IMAGE_ID = 0x06bc;

    static int lastChoice;
    private static final int MODE_NONE = 0;
    private static final int MODE_ONE = 1;
    private static final byte MODE_TWO = 2;
    private static final short TEXT_ID_A = 0x0734;
    private static final short TEXT_ID_B = 0x073a;
    private static final short TEXT_ID_C = 0x0736;
    private static final short TEXT_ID_D = 0x073b;
    private static final short TEXT_ID_E = 0x0737;
    private static final short TEXT_ID_F = 0x073c;
    private static final short TEXT_ID_G = 0x0738;
    public static int screenState = 0;
    /**
     * Frame counter for delayed storage setup: -1 means idle, start sets it to 0, and update
     * counts it up.
     */
    public static byte timer = -1;
    /**
     * These sizes are read once, when the class initialises. Code that uses these fields does not
     * see later size changes, while much of the class queries ScriptUtil directly.
     */
    public static final int screenWidth = ScriptUtil.getScreenWidth();
    public static final int screenHeight = ScriptUtil.getScreenHeight();
    public static final int lineHeight = ScriptGraphics.getLineHeight();
    /**
     * Advances by one per rendered frame in state 2. Starting at -1 makes the first frame 0.
     */
    static byte blinkTick = -1;
    /**
     * Name of the image chosen by updateLayout and drawn by drawCenteredText.
     */
    static String hintText = "";
    /**
     * Key of the menu's item group in ItemGroups.
     */
    static String emptyText = "";
    /**
     * Title of the confirmation panel, loaded once at class initialisation.
     */
    private static String loadingTitle = TextLoader.getText(0x07a1, "", null);

    /**
     * Must run before the first update, because it builds the layout image and the menu and may
     * arm the storage timer.
     */
    public static void start() {
        TipDialog.setActive(true);
        updateLayout();
        initMenu();
        
        // On platforms other than 3, when channel.motherId is unset and the storage mode is 0, a
        // tip is prepared but kept hidden, and the timer starts so that storage is initialised a
        // few frames later.
        int platform = Platform2.getPlatform();
        if (platform != 3 && platform != 3) {
            if (valneRen.game.GameConfig.getMotherId().equals("")) {
                if (DataStore.getMode() == 0) {
                    TipDialog.showTip(TextLoader.getText(0x0648, "", null));
                    TipDialog.setTipVisible(false);
                    timer = 0;
                }
            }
        }
    }

    /**
     * Makes update wait for an input that leaves for login, and makes render show the animated
     * title.
     */
    public static void setStateReady() {
        // Sets screen state to 2 (ready)
        screenState = 2;
    }

    /**
     * Picks the image name by platform first. Platform 2 splits at width 480, and platform 3 at
     * widths 480, 800 and 960. Other platforms test the channel and auth settings, then exact
     * resolutions, then size ranges, some of which also split on channel.id. The chosen image is
     * loaded right away.
     */
    public static void updateLayout() {
        if (Platform2.getPlatform() == 2) {
            // Platform2.getPlatform() == 2
            if (ScriptUtil.getScreenWidth() > 480) {
                hintText = "";
            } else {
                hintText = "";
            }
            ScriptGraphics.loadPng(hintText);
        } else if (Platform2.getPlatform() == 3) {
            // Platform2.getPlatform() == 3
            int width = ScriptUtil.getScreenWidth();
            if (width <= 480) {
                hintText = "";
            } else if (width <= 800) {
                hintText = "";
            } else if (width <= 960) {
                hintText = "";
            } else {
                hintText = "";
            }
            ScriptGraphics.loadPng(hintText);
        } else if (!valneRen.game.GameConfig.getChannelId().equals("") && !valneRen.game.GameConfig.getChannelId().equals("")
                && !valneRen.game.GameConfig.getChannelId().equals("") && !valneRen.game.GameConfig.getChannelId().equals("")
                || GameConfig.getAuthKey().equals("")
                || GameConfig.getAuthKey().equals("")
                        && (!GameConfig.getAuthKey().equals("") || !valneRen.game.GameConfig.getChannelId().equals(""))) {
            hintText = "";
            ScriptGraphics.loadPng(hintText);
        } else {
            if (ScriptUtil.getScreenHeight() == 320 && ScriptUtil.getScreenWidth() == 480) {
                hintText = "";
            } else if (ScriptUtil.getScreenHeight() == 360 && ScriptUtil.getScreenWidth() == 640) {
                hintText = "";
            } else if (ScriptUtil.getScreenHeight() == 320 && ScriptUtil.getScreenWidth() == 240) {
                hintText = "";
            } else if (ScriptUtil.getScreenHeight() == 240 && ScriptUtil.getScreenWidth() == 320) {
                hintText = "";
            } else if (ScriptUtil.getScreenHeight() == 480 && (ScriptUtil.getScreenWidth() == 800 || ScriptUtil.getScreenWidth() == 854)) {
                hintText = "";
            } else if (ScriptUtil.getScreenHeight() == 600 && ScriptUtil.getScreenWidth() == 800) {
                if (valneRen.game.GameConfig.getChannelId().equals("")) {
                    hintText = "";
                } else {
                    hintText = "";
                }
            } else if (ScriptUtil.getScreenHeight() == 768 && ScriptUtil.getScreenWidth() == 1024) {
                if (valneRen.game.GameConfig.getChannelId().equals("")) {
                    hintText = "";
                } else {
                    hintText = "";
                }
            } else if (ScriptUtil.getScreenHeight() <= 320 && ScriptUtil.getScreenWidth() <= 240) {
                hintText = "";
            } else if (ScriptUtil.getScreenHeight() >= 240 && ScriptUtil.getScreenHeight() <= 320 && ScriptUtil.getScreenWidth() <= 480) {
                hintText = "";
            } else if (ScriptUtil.getScreenHeight() >= 320 && ScriptUtil.getScreenHeight() <= 360 && ScriptUtil.getScreenWidth() <= 640) {
                hintText = "";
            } else if (ScriptUtil.getScreenHeight() >= 360 && ScriptUtil.getScreenHeight() <= 480 && (ScriptUtil.getScreenWidth() <= 800 || ScriptUtil.getScreenWidth() <= 854)) {
                hintText = "";
            } else if (ScriptUtil.getScreenHeight() >= 480 && ScriptUtil.getScreenHeight() <= 600 && (ScriptUtil.getScreenWidth() <= 800 || ScriptUtil.getScreenWidth() <= 854)) {
                if (valneRen.game.GameConfig.getChannelId().equals("")) {
                    hintText = "";
                } else {
                    hintText = "";
                }
            } else if (ScriptUtil.getScreenHeight() >= 600) {
                if (valneRen.game.GameConfig.getChannelId().equals("")) {
                    hintText = "";
                } else {
                    hintText = "";
                }
            } else if (valneRen.game.GameConfig.getChannelId().equals("")) {
                if (ScriptUtil.getScreenHeight() <= 480) {
                    hintText = "";
                } else {
                    hintText = "";
                }
            } else {
                hintText = "";
            }
            ScriptGraphics.loadPng(hintText);
        }
    }

    public static void drawCenteredText() {
        // Centres the image using the cached width but the live screen height.
        ScriptGraphics.drawImage(hintText, (screenWidth - ScriptGraphics.getImageWidth(hintText)) / 2,
                (ScriptUtil.getScreenHeight() - ScriptGraphics.getImageHeight(hintText)) / 2, 0, 0);
    }

    public static void update() {
        // While a tip is visible, it takes over update entirely. A result of 0 or more hides the
        // tip, and normal handling resumes on the next frame.
        if (TipDialog.visible) {
            if (TipDialog.processTip() >= 0) {
                TipDialog.setTipVisible(false);
            }
        } else {
            if (timer >= 0) {
                // timer >= 0
                timer++;
                // timer goes from 0 to 5 over five updates, and storage is then initialised once
                // with the password URL. A result of -1 shows a tip, and timer returns to -1 so
                // this step runs only once.
                if (timer >= 5) {
                    if (DataStore.initStorage(GameConfig.getPasswordUrl()) == -1) {
                        TipDialog.showTip(TextLoader.getText(0x0652, "", null));
                    }
                    timer = -1;
                }
            } else {
                if (screenState == 0) {
                    // screenState == 0
                    handleMainMenu();
                } else if (screenState == 1) {
                    // screenState == 1
                    updateTimer();
                    // State 1 returns right after reading panel input, so nothing else is handled
                    // for that frame.
                    return;
                } else {
                    // Any one of the listed input states, or a full-screen hit reported by
                    // applyFlags, releases all images, initialises the login screen and switches
                    // to scene 64.
                    if (screenState == 2) {
                        // screenState == 2
                        if (ScriptSystem.hasState(0x00020000) || ScriptSystem.hasState(0x00040000) || ScriptSystem.hasState(0x00002000)
                                || ScriptSystem.hasState(0x00000010) || ScriptSystem.hasState(0x00000020)
                                || ScriptSystem.hasState(0x00000040) || ScriptSystem.hasState(0x00000080)
                                || ScriptSystem.hasState(0x00000100) || ScriptSystem.hasState(0x00000200)
                                || ScriptSystem.hasState(0x00000400) || ScriptSystem.hasState(0x00000800)
                                || ScriptSystem.hasState(0x00001000) || ScriptSystem.hasState(0x00001000)
                                || ScriptSystem.hasState(0x00010000) || ScriptSystem.hasState(0x00008000)
                                || ScriptSystem.hasState(0x00004000)
                                || ScriptSystem.applyFlags(1, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight())) {
                            ScriptResourceApi.clearAllImages();
                            LoginScreen.init();
                            SceneManager.setScene(64);
                        }
                    }
                }
            }
        }
    }

    /**
     * Always clears to black first. State 2 draws only the image and the title. The other states
     * draw the menu, the panel in state 1, a dimmed tip when one is visible, the role name
     * right-aligned 4 pixels from the right edge, and the tip again while the storage timer runs.
     */
    public static void render() {
        ScriptGraphics.setColor(0x00000000);
        ScriptGraphics.fillRect(0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        
        if (screenState == 2) {
            // screenState == 2
            drawCenteredText();
            blinkTick++;
            
            String title = TextLoader.getText(0x0669, "", null);
            String spacer = TextLoader.getText(0x07fb, "", null);
            int len = title.length();
            
            // Wraps after each character has had three frames, so a 4-character title cycles
            // blinkTick through 0..11. The title must be non-empty, and at most 42 characters so
            // that len * 3 fits in the byte counter.
            if (blinkTick == len * 3) {
                blinkTick = 0;
            }
            
            // step picks the raised character. Tick 7 gives step 2, so characters 0 and 1 are
            // drawn normally, character 2 five pixels higher, and the rest after it.
            int step = blinkTick / 3;
            String charA = title.substring(0, step);
            String charB = title.substring(step, step + 1);
            String charC = title.substring(step + 1);
            
            // The segments are placed at startX plus step times the spacer width, so the layout
            // assumes every character is as wide as the spacer text.
            int startX = (ScriptUtil.getScreenWidth() - ScriptGraphics.getTextWidth(title)) / 2;
            int baseY = ScriptUtil.getScreenHeight() - ScriptGraphics.getLineHeight() * 2;
            int spacerWidth = ScriptGraphics.getTextWidth(spacer);
            
            TipDialog.drawTextOutlined(charA == null ? "" : charA, startX, baseY, 0, BattleScreen.paletteColors[0], 0);
            TipDialog.drawTextOutlined(charB != null ? charB : "", startX + step * spacerWidth, baseY - 5, 0, BattleScreen.paletteColors[0], 0);
            TipDialog.drawTextOutlined(charC != null ? charC : "", startX + (step + 1) * spacerWidth, baseY, 0, BattleScreen.paletteColors[0], 0);
        } else {
            drawMenu();
            if (screenState == 1) {
                // screenState == 1
                drawBackground();
            }
            if (TipDialog.visible) {
                // Fills palette color 2 with alpha 0x32 into rect {0, 0, screenWidth, screenHeight}
                BattleScreen.fillRect(BattleScreen.paletteColors[2], 50, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
                TipDialog.paint();
            }
            
            // Right-aligned text at the top edge
            TipDialog.drawTextOutlined(GameConfig.getRoleName(), screenWidth - 4 - ScriptGraphics.getTextWidth(GameConfig.getRoleName()),
                    1, BattleScreen.paletteColors[0], 0, 0);
                    
            if (timer >= 0) {
                TipDialog.paint();
            }
        }
    }

    private static void initMenu() {
        screenState = 0;
        short[] ids = {-1, -1, -1}; // no pictures: each item drawn as its text (the array was empty)
        short[] flags = {-1, -1, -1};
        String[] labels = { "", "", "" };
        
        // Removes any earlier group under the same key first, so rebuilding the menu does not
        // duplicate its items.
        ItemGroups.removeGroup(emptyText, true);
        
        // Items are half the screen wide and centred: at width 480, halfWidth is 240 and leftX is
        // 120.
        int halfWidth = screenWidth / 2;
        int lineH = TipDialog.getFrameWidth(1);
        int leftX = (screenWidth - halfWidth) / 2;
        // Stacks the rows against the bottom edge with a 10-pixel gap. A height of 320 and a frame
        // height of 30 give startY 200 and rows at 200, 240 and 280.
        int startY = ScriptUtil.getScreenHeight() - (lineH + 10) * ids.length;
        
        int idx = 0;
        ItemGroups.addGroup(emptyText);
        
        while (idx < ids.length) {
            // Each label is registered both as a command of width halfWidth and as a positioned
            // item in the group, and both use the label as identifier.
            CommandBuffer.addCommandWithText(labels[idx], 1, ids[idx], flags[idx], labels[idx], halfWidth);
            ItemGroups.addPositionedItem(emptyText, labels[idx], leftX, (lineH + 10) * idx + startY);
            idx++;
        }
        // The middle item starts out selected.
        ItemGroups.setSelectedIndex(emptyText, 1);
    }

    private static void handleMainMenu() {
        // This input state opens the confirmation panel, switching to state 1, and resets the
        // input counters.
        if (ScriptSystem.hasState(0x00040000)) {
            showLoadingPanel();
            ScriptSystem.resetCounters();
        }
        
        String result = ItemGroups.moveSelection(emptyText, 3);
        
        if (result.endsWith("")) {
            // Items 0 and 2 drop the menu group before leaving. Item 1 keeps it while the charge
            // channel runs in scene 4.
            byte choice = ItemGroups.getSelectedIndex(emptyText);
            if (choice == 0) {
                ItemGroups.removeGroup(emptyText, true);
                SceneManager.setScene(3);
                FreshmanGuide.start();
            } else if (choice == 1) {
                SceneManager.setScene(4);
                LoginScreen.clearPages();
                ChargeChannel.start();
            } else {
                if (choice == 2) {
                    ItemGroups.removeGroup(emptyText, true);
                    SceneManager.setScene(4);
                    LoginScreen.clearPages();
                    LoginScreen.init();
                }
            }
        }
    }

    private static void drawMenu() {
        drawCenteredText();
        ItemGroups.drawGroup(emptyText, true, true);
    }
    
    private static void showLoadingPanel() {
        screenState = 1;
        // Centres the 200-pixel-wide panel: at width 480, x is 140. The panel sits 50 pixels from
        // the top and is 120 pixels high.
        short x = (short) ((ScriptUtil.getScreenWidth() - 200) / 2);
        String[] labels = { "", "" };
        // Both buttons share one width: the OK image's width at frame 0 plus 40 pixels.
        int labelWidth = ScriptResourceApi.getImageWidth(0x06c1, 0) + 40;
        
        CommandBuffer.addCommandWithText(labels[0], 0, OK_IMAGE_ID, OK_PRESSED_IMAGE_ID, null, labelWidth);
        CommandBuffer.addCommandWithText(labels[1], 0, CANCEL_IMAGE_ID, CANCEL_PRESSED_IMAGE_ID, null, labelWidth);
        TipDialog.setTipText(loadingTitle);
        TipDialog.showTipPanel(x, 50, 200, 120, labels, 0, 0, 0);
    }

    private static void updateTimer() {
        // the raw answer: a confirmed button is its index - 100
        lastChoice = TipDialog.updateInput();
        // For example, -100 becomes 0, which leaves for scene 0 and the splash screen, while -99
        // becomes 1, which returns to the menu state. Any other value leaves the panel in place.
        if (lastChoice < 0) {
            // lastChoice < 0
            lastChoice += 100;
            if (lastChoice == 0) {
                SceneManager.setScene(0);
                SplashScreen.init(1);
                return;
            }
            if (lastChoice == 1) {
                screenState = 0;
            }
        }
    }

    private static void drawBackground() {
        // Dims the screen the same way as the tip overlay, then shows the panel title as a notice
        // and paints the panel on top.
        BattleScreen.fillRect(BattleScreen.paletteColors[2], 50, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        BattleScreen.showNotice(loadingTitle);
        TipDialog.paint();
    }
}
