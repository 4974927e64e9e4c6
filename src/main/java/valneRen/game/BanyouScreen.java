/*
 * Runs a three-tab activity screen built from one server payload. loadData reads a title, a list
 * of item ids, a list of achievement ids and name/description pairs, switches to scene 70, and
 * init lays out the panel and fills the first tab. Each frame, update and render dispatch on
 * currentState (1 tabbed list, 2 item detail, 3 achievement detail, 4 period detail, 5 tip), and
 * the sub-handlers return 0 to drop back to the list. All state is static and shared: subState
 * picks the tab, rewardCount says whether the list or the button row has focus, and itemIndex,
 * copied from the list cursor, tells every detail page which entry to show. handleAction rebuilds
 * the list through addTaskTab, addTaskInfo or addDescriptionTab whenever the tab changes, and the
 * setup methods must run before their matching render, since they size the scroll panels and
 * button groups these read.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.SceneManager;
import valneRen.data.CityTable;
import valneRen.data.PageDataStore;
import valneRen.data.PropertyTable;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

/**
 * Holds no instances; every member is static, so the screen keeps its state between visits until
 * loadData or the setup methods overwrite it.
 */
public class BanyouScreen {
    /**
     * Set by every tab change in updateTab1; handleAction reads it first, rebuilds the list for
     * the new subState and clears it, so while it is set a confirm does not act on the list.
     */
    static boolean justSetScene;
    // set while the achievement list is being requested for the second tab
    static boolean taskTabLoaded;
    /**
     * Cursor of the shared list, copied each frame while list input runs; it indexes rewardItems
     * on tab 0, descItemIds and taskTypeFlags on tab 1, and periodNames and periodDescs on tab 2,
     * and the detail pages keep using it after the list is left.
     */
    static int itemIndex;
    /**
     * One entry per achievement row: 1 when the id is found in AchieveTask.taskIds[1], 0 when
     * found in taskIds[0]; addTaskInfo allocates it zero-filled and drawNamedItem fills it as rows
     * are drawn, so a row reads 0 until it has been drawn once.
     */
    static byte[] taskTypeFlags;
    /**
     * Fixed at -3 by init and added or subtracted in most vertical sums, so changing it moves the
     * tabs, list and title boxes together.
     */
    static int copier_itemY;
    /**
     * Sub-phase of state 2: 1 shows the item detail panel, 2 hands update and draw to CartonScene
     * after the play button starts a script.
     */
    static byte phase;
    static final byte SUB_STATE_1 = 1;
    static final byte SUB_STATE_2 = 2;
    /**
     * Height of the scrollable text box on a detail page; setupDetail and setupDetail2 each
     * compute it with their own margins, so it only fits the page set up last.
     */
    static int contentHeight;
    // 1 while the detail page's button row has the focus
    static int subStateSelected;
    /**
     * Wrapped height of the current description; when it exceeds contentHeight - 4 the text needs
     * scrolling and focus may move into the panel.
     */
    static int maxScroll;
    /**
     * Index of the selected button on the item detail page, refreshed each frame: 0 toggles the
     * checkbox, 1 runs the item action, 2 plays the item's script, 3 returns to the list.
     */
    static int subTabState;
    /**
     * Checkbox state on the item detail page; button 0 flips it and stores it in ScriptManager's
     * unit list under the item id, and handleAction later skips the detail page for items whose
     * stored flag is true.
     */
    static boolean showPopup;
    // 1 while the growth detail page's button row has the focus
    static int growupButtonFocus;
    /**
     * Selected button on the period detail page: 0 opens scene 62 through MenuController, 1
     * returns to the list.
     */
    static int growupButtonIndex;
    static String panelTitle;
    /**
     * Item ids shown on tab 0; PropertyTable maps each to its name, rank image, description,
     * script name and action kind.
     */
    static short[] rewardItems;
    /**
     * Achievement ids shown on tab 1, matched against AchieveTask.taskIds to find each row's title
     * and type.
     */
    static long[] descItemIds;
    /**
     * Period names for tab 2; periodDescs holds the matching description at the same index, both
     * sized by one count in loadData.
     */
    static String[] periodNames;
    static String[] periodDescs;
    /**
     * Set when data loads or a tip is dismissed; while set, render paints a full-screen rectangle
     * over the frame, and clears the flag on a frame in state 1 or once ScriptManager reports
     * status 0.
     */
    public static boolean pendingReturn;
    /**
     * Selects the update and render branch; this class changes it only through setState.
     */
    static byte currentState;
    static final byte MAIN_SCREEN = 1;
    static final byte ROLE_PANEL = 2;
    static final byte EVENT_DETAIL = 3;
    static final byte GROWUP_DETAIL = 4;
    static final byte TIP_SCREEN = 5;
    /**
     * 240 on small screens, else 320; only the compact branch of layoutPanel reads it, setting
     * panelH to it minus 2.
     */
    static int baseHeight;
    /**
     * Panel rectangle set by layoutPanel; the render methods shift panelY temporarily while
     * drawing title boxes and reset it to the centred value afterwards.
     */
    static int panelW;
    static int panelH;
    static int panelX;
    static int panelY;
    static int popupX;
    /**
     * Widths of the narrow (50) and wide (70) buttons, used both when the buttons are created and
     * when they are positioned against the panel's right edge.
     */
    static int popupBtnW;
    static int formatBtnW;
    /**
     * Height of image 3820 plus 4, reserved as the title row above the tabs.
     */
    static int titleHeight;
    /**
     * Height of tab image 3789 plus 2, giving 1 px above and below the tab images.
     */
    static int tabHeight;
    /**
     * Height of the list area: panelH less title, tabs, one line for the button row, 5 px and the
     * -3 offset. Example: panelH 318, titleHeight 30, tabHeight 22 and lineSpacing 16 give 318 -
     * 30 - 22 - 16 - 5 - 3 = 242.
     */
    static int contentBottom;
    /**
     * Hit and draw rectangles {x, y, width, height} of the three tabs, left to right for tabs 0, 1
     * and 2; init spaces them evenly.
     */
    static short[] tabCursorRec;
    static short[] tabIconRec;
    static short[] tabHilightRec;
    /**
     * List area {x, y, width, height}, rebuilt by each tab builder; render1 draws rows inside it
     * and drawListItem clamps wrapped names to its top and bottom.
     */
    static short[] rewardInfoRec;
    // 1 = list has the focus, 2 = buttons have the focus
    static int rewardCount;
    /**
     * Selected tab: 0 items, 1 achievements, 2 periods; arrow input keeps it within 0..2.
     */
    static int subState;
    /**
     * imageName keys the main screen's button group in ItemGroups and imageScrow its list in
     * ListManager; each tab builder removes both before re-adding them, so only one tab's list
     * exists at a time.
     */
    static String imageName = "comlistbanyou";
    static String imageScrow = "listbanyou";
    static String backgroundImageName = "banyoubakimage";
    /**
     * customPageName and customPageTopName key the item detail page's button group and scroll
     * panel; menuDetailPanel and menuDetailButton do the same for the period detail page.
     */
    static String customPageName = "comcandodetail";
    static String customPageTopName = "infocandodetail";
    static String menuDetailPanel = "comgrowup";
    static String menuDetailButton = "infogrowup";
	
	public static void reset()
	{}
    /**
     * Queues opcode 4130 with an empty body; restart calls it after clearing the cached
     * achievement ids.
     */
    public static void sendRequest() {
        PacketBuffer.addPacket((short)4130, new byte[0]);
    }
    
    
    /**
     * Reads the payload stored under str in a fixed order: UTF title, a byte count and that many
     * shorts, a byte count and that many longs, then a byte count and that many name/description
     * UTF pairs. Counts are signed bytes, so at most 127 entries per list; a negative count makes
     * the array allocation throw NegativeArraySizeException.
     */
    public static void loadData(final String str) {
        // Hides any tip still showing, such as the one restart puts up.
        TipDialog.visible = false;
        BanyouScreen.panelTitle = DataStore.readUTF(str);
        final byte b = DataStore.readByte(str);
        BanyouScreen.rewardItems = new short[b];
        for (int i = 0; i < b; ++i) {
            BanyouScreen.rewardItems[i] = DataStore.readShort(str);
        }
        final byte b2 = DataStore.readByte(str);
        BanyouScreen.descItemIds = new long[b2];
        for (int j = 0; j < b2; ++j) {
            BanyouScreen.descItemIds[j] = DataStore.readLong(str);
        }
        final byte b3 = DataStore.readByte(str);
        BanyouScreen.periodNames = new String[b3];
        BanyouScreen.periodDescs = new String[b3];
        for (int k = 0; k < b3; ++k) {
            BanyouScreen.periodNames[k] = DataStore.readUTF(str);
            BanyouScreen.periodDescs[k] = DataStore.readUTF(str);
        }
        // Records the scene being left before switching to 70.
        SceneManager.setLastScene(SceneManager.getScene());
        SceneManager.setScene(70);
        // Must follow the reads, because init builds tab 0 from rewardItems.length.
        init();
        setState((byte)1);
        // Makes render paint its full-screen rectangle on the first frame.
        BanyouScreen.pendingReturn = true;
    }
    
    public static void setState(final byte currentState) {
        BanyouScreen.currentState = currentState;
    }
    
    /**
     * Writes the item id as a single short into the DataStore output buffer named "acitvitybanyou"
     * and queues it as opcode 4131; the bytes are fetched before closeOutput is called.
     */
    public static void saveItem(final short n) {
        DataStore.openOutput("acitvitybanyou");
        DataStore.writeShort("acitvitybanyou", n);
        final byte[] outputBytes = DataStore.getOutputBytes("acitvitybanyou");
        DataStore.closeOutput("acitvitybanyou");
        PacketBuffer.addPacket((short)4131, outputBytes);
    }
    
    /**
     * All main-screen geometry derives from the panel, so layoutPanel runs first; the method then
     * builds tab 0 and selects it.
     */
    static void init() {
        layoutPanel();
        BanyouScreen.copier_itemY = -3;
        BanyouScreen.titleHeight = ScriptResourceApi.getImageHeight(3820, 0) + 4;
        // Tab image 3789 sets the size of all three tabs.
        final int imageWidth2 = ScriptResourceApi.getImageWidth(3789, 0);
        final int imageHeight2 = ScriptResourceApi.getImageHeight(3789, 0);
        BanyouScreen.tabHeight = imageHeight2 + 2;
        BanyouScreen.contentBottom = BanyouScreen.panelH - BanyouScreen.titleHeight - BanyouScreen.tabHeight - BattleScreen.lineSpacing - 5 + BanyouScreen.copier_itemY;
        // Splits the spare width into four equal gaps around three tabs. Example: panelW 221 and
        // tab width 50 give (221 - 150) / 4 = 17, so tabs start at panelX + 17, + 84 and + 151.
        final int n5 = (BanyouScreen.panelW - imageWidth2 * 3) / 4;
        final int n2 = (BanyouScreen.tabHeight - imageHeight2) / 2;
        // The y works out to panelY + n2 + titleHeight + 2 because the -3 and -copier_itemY
        // cancel; with tabHeight two more than the image, n2 is 1, so tabs sit 3 px below the
        // title row.
        BanyouScreen.tabCursorRec = new short[] { (short)(BanyouScreen.panelX + n5), (short)(BanyouScreen.panelY + n2 + BanyouScreen.titleHeight + 1 - 3 - BanyouScreen.copier_itemY + 1), (short)imageWidth2, (short)imageHeight2 };
        BanyouScreen.tabIconRec = new short[] { (short)(BanyouScreen.tabCursorRec[0] + imageWidth2 + n5), BanyouScreen.tabCursorRec[1], (short)imageWidth2, (short)imageHeight2 };
        BanyouScreen.tabHilightRec = new short[] { (short)(BanyouScreen.tabIconRec[0] + imageWidth2 + n5), BanyouScreen.tabCursorRec[1], (short)imageWidth2, (short)imageHeight2 };
        addTaskTab();
        BanyouScreen.subState = 0;
    }
    
    /**
     * Per-frame input for the whole screen; returns 0 only when the main list handler returns 0,
     * and -1 in every other case, including all detail states.
     */
    public static int update() {
        int scene = 0;
        // The tip dialog takes input before the current state; when processTip returns 0 the tip
        // closes and pendingReturn is set, but the state handler still runs this frame.
        if (TipDialog.isVisible() && TipDialog.processTip() == 0) {
            TipDialog.setTipVisible(false);
            BanyouScreen.pendingReturn = true;
        }
        if (BanyouScreen.currentState == 1) {
            if (updateTab1() == 0) {
                return scene;
            }
        }
        else if (BanyouScreen.currentState == 2) {
            // States 2, 3 and 4 fall back to the main list when their handler returns 0;
            // updateRoleTab always returns -1, so state 3 never returns this way.
            if (updateSubState() == 0) {
                setState((byte)1);
            }
        }
        else if (BanyouScreen.currentState == 3) {
            if (updateRoleTab() == 0) {
                setState((byte)1);
            }
        }
        else if (BanyouScreen.currentState == 4) {
            if (updateTab2() == 0) {
                setState((byte)1);
            }
        }
        else if (BanyouScreen.currentState == 5 && TipDialog.processTip() >= 0) {
            SceneManager.setScene(6);
            CityMapPanel.reloadScene();
            BanyouScreen.restart();
        }
        scene = -1;
        return scene;
    }
    
    /**
     * Clearing taskIds makes the next visit to the achievement tab request fresh data; text 53 is
     * shown as a tip while opcode 4130 is sent.
     */
    public static void restart() {
        AchieveTask.taskIds = null;
        TipDialog.showTip(TextLoader.getText(53, "", (String[][])null));
        sendRequest();
    }
    
    /**
     * Draws CityMapPanel's frame underneath, then optional full-screen fills, then the page for
     * currentState, and the tip dialog last so it stays on top.
     */
    public static void render() {
        CityMapPanel.renderFrame();
        // In layout mode 0 with status code 1 the whole screen is filled with colour pair 2 from
        // BattleScreen.colorTable.
        if (BattleScreen.getLayoutMode() == 0 && ScriptManager.getStatusCode() == 1) {
            BattleScreen.fillRect(BattleScreen.colorTable[2][0], BattleScreen.colorTable[2][1] , 0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight);
        }
        // The fill below is drawn on this frame even when the flag is cleared, so a load or a tip
        // dismissal always shows it at least once.
        if(BanyouScreen.pendingReturn)
        {
        	if(BanyouScreen.currentState == 1)
        	{
        		 BanyouScreen.pendingReturn = false;
        	}
        	else if(ScriptManager.getStatusCode() == 0)
        	{
        		BanyouScreen.pendingReturn = false;
        	}
       
        	BattleScreen.fillRect(0, 20, 0, 0, ScriptUtil.getScreenWidth(), ScriptUtil.getScreenHeight());
        }
        if (BanyouScreen.currentState == 1) {
            render1();
        }
        else if (BanyouScreen.currentState == 2) {
            render2();
        }
        else if (BanyouScreen.currentState == 3) {
            renderRoleTab();
        }
        else if (BanyouScreen.currentState == 4) {
            drawRewardDetail();
        }
        else if (BanyouScreen.currentState == 5) {
            TipDialog.paint();
        }
        // A visible tip is painted over whatever the state drew.
        if (TipDialog.visible) {
            TipDialog.paint();
        }
    }
    
    /**
     * Chooses between a scaled panel for screens larger than 320 in both dimensions and a fixed
     * 221-wide panel otherwise, then centres it.
     */
    static void layoutPanel() {
		int n = 0;
		if (CopyerPanel.isSmallScreen()) {
			BanyouScreen.baseHeight = 240;
		}
		else {
			BanyouScreen.baseHeight = 320;
		}
        // The 320 checks imply the 240 ones, so only screens wider and taller than 320 take the
        // scaled branch.
        if(BattleScreen.screenWidth > 240 && BattleScreen.screenHeight > 240 &&  BattleScreen.screenWidth > 320 && BattleScreen.screenHeight > 320)
        {
        	// Example: a 480 x 800 screen gives panelW = 656 * 100 / 320 = 205 and panelH = 1008 *
        	// 185 / 340 = 548, which the cap below cuts to 350, so panelY = (800 - 350) / 2 = 225.
        	panelW = (ScriptUtil.getScreenWidth() + 176) * 100 / 320;
			panelH = (ScriptUtil.getScreenHeight() + 208) * 185 / 340;
			// The comparison applies to the whole sum (240 - panelW) / 2 + screen width; when it
			// exceeds 240 the panel is centred, otherwise it stays at x 0. With panelW 205 on a
			// 480 screen the sum is 17 + 480 = 497, so panelX = (480 - 205) / 2 = 137.
			BanyouScreen.panelX = (240 - panelW) / 2 + ScriptUtil.getScreenWidth() > 240 ? 
				(ScriptUtil.getScreenWidth() - panelW) / 2 : n;
			if (panelH > 350) {
				panelH = 350;
			}
			BanyouScreen.panelY = (ScriptUtil.getScreenHeight() - panelH) / 2;
			// popupX derives from panelY plus TipDialog's frame width for style 9.
			BanyouScreen.popupX = BanyouScreen.panelY + TipDialog.getFrameWidth(9);
			BanyouScreen.popupBtnW = 50;
			BanyouScreen.formatBtnW = 70;
        }
        else
        {
           // Example: a 240 x 320 screen that is not small gives panelH 318, panelX (240 - 221) /
           // 2 = 9 since 9 + 240 exceeds 240, and panelY (320 - 318) / 2 = 1.
           BanyouScreen.panelW = 221;
			BanyouScreen.panelH = BanyouScreen.baseHeight - 2;
			BanyouScreen.panelX = (240 - BanyouScreen.panelW) / 2 + ScriptUtil.getScreenWidth() > 240 ? (ScriptUtil.getScreenWidth() - BanyouScreen.panelW) / 2 : n;
			BanyouScreen.panelY = (ScriptUtil.getScreenHeight() - BanyouScreen.panelH) / 2;
			BanyouScreen.popupX = BanyouScreen.panelY + TipDialog.getFrameWidth(9);
			BanyouScreen.popupBtnW = 50;
			BanyouScreen.formatBtnW = 70;
        }
    }
    
    /**
     * Main-screen input: tab taps and arrows change the tab, focus moves between the list and the
     * button row, and a confirm or tab change is carried out by handleAction, whose result it
     * returns; otherwise -1.
     */
    static int updateTab1() {
    	int scene = 0;
        int nextState = 0;
     
        // Completes the achievement request handleAction started: once AchieveTask.taskIds arrives
        // while tab 1 is shown, the rows are built once and the pending flag cleared.
        if (BanyouScreen.subState == 1 && AchieveTask.taskIds != null && BanyouScreen.taskTabLoaded) {
            BanyouScreen.taskTabLoaded = false;
            addTaskInfo();
        }
      
        // Input is read only when the press-delay state is 0; a state of 2 hands over to
        // handleAction at the end.
        final int state = TipDialog.getPressDelayState();
        if (state == 0) {
            // Tapping a tab other than the current one empties the list, starts the press delay
            // and marks the tab change, returning at once; the list is rebuilt by handleAction
            // when the delay reports 2.
            if (BanyouScreen.subState != 0 && ScriptSystem.applyFlagsInverted(1, BanyouScreen.tabCursorRec[0], BanyouScreen.tabCursorRec[1], BanyouScreen.tabCursorRec[2], BanyouScreen.tabCursorRec[3])) {
                ListManager.clearItems(imageScrow);
                TipDialog.startPressDelay();
                BanyouScreen.subState = 0;
                BanyouScreen.justSetScene = true;
                ScriptSystem.resetCounters();
                return -1;
            }
            if (BanyouScreen.subState != 1 && ScriptSystem.applyFlagsInverted(1,BanyouScreen.tabIconRec[0], BanyouScreen.tabIconRec[1], BanyouScreen.tabIconRec[2], BanyouScreen.tabIconRec[3])) {
                ListManager.clearItems(imageScrow);
                TipDialog.startPressDelay();
                BanyouScreen.subState = 1;
                BanyouScreen.justSetScene = true;
                ScriptSystem.resetCounters();
                return -1;
            }
            if (BanyouScreen.subState != 2 && ScriptSystem.applyFlagsInverted(1, BanyouScreen.tabHilightRec[0], BanyouScreen.tabHilightRec[1], BanyouScreen.tabHilightRec[2], BanyouScreen.tabHilightRec[3])) {
               
                ListManager.clearItems(imageScrow);
                TipDialog.startPressDelay();
                BanyouScreen.subState = 2;
                BanyouScreen.justSetScene = true;
                ScriptSystem.resetCounters();
                return -1;
            }
            // Keys 4 and 8 step the tab left or right, clamped to 0..2; the list is cleared and
            // rebuilt this same frame even when the tab is already at the edge.
            if (ScriptSystem.hasState(4)) {
                ListManager.clearItems(imageScrow);
                if (BanyouScreen.subState > 0 && BanyouScreen.subState < 3) {
                    --BanyouScreen.subState;
                }
                BanyouScreen.justSetScene = true;
                ScriptSystem.resetCounters();
                nextState = 1;
            }
            else if (ScriptSystem.hasState(8)) {
                ListManager.clearItems(imageScrow);
                if (BanyouScreen.subState >= 0 && BanyouScreen.subState < 2) {
                    ++BanyouScreen.subState;
                }
                BanyouScreen.justSetScene = true;
                ScriptSystem.resetCounters();
                nextState = 1;
            }
            else if (ScriptSystem.hasState(262144)) {
                TipDialog.startPressDelay();
                BanyouScreen.rewardCount = 2;
                if (BanyouScreen.subState == 2)
                {
                    ItemGroups.setSelectedIndex(BanyouScreen.imageName, 1);
                }
                ScriptSystem.resetCounters();
            }
            else if (BanyouScreen.subState == 2 && ScriptSystem.hasState(131072)) {
                TipDialog.startPressDelay();
                BanyouScreen.rewardCount = 2;
                ItemGroups.setSelectedIndex(BanyouScreen.imageName, 0);
                ScriptSystem.resetCounters();
            }
            else if (BanyouScreen.rewardCount == 2 && ItemGroups.getSelectedIndex(BanyouScreen.imageName) == 0 && ScriptSystem.hasState(1)) {
                BanyouScreen.rewardCount = 1;
                ScriptSystem.resetCounters();
            }
            // The button group reads input in mode 3 while it has the focus and 2 otherwise; a
            // result ending in "1" gives it the focus, and one ending in "2" also triggers
            // handleAction this frame.
            final String moveSelection = ItemGroups.moveSelection(BanyouScreen.imageName,  (BanyouScreen.rewardCount == 2) ? 3 : 2);
            if (moveSelection.endsWith("1")) { 
            	ScriptSystem.resetCounters();
            	BanyouScreen.rewardCount = 2;
            }
            else if (moveSelection.endsWith("2")) {
            	BanyouScreen.rewardCount = 2;
                nextState = 1;
            }
            
            // List input runs unless the list is both empty and focused, in which case focus goes
            // to the buttons.
            if (ListManager.getItemCount(BanyouScreen.imageScrow) > 0 || BanyouScreen.rewardCount != 1) {
                // The list reads input in mode 3 while focused and 2 otherwise. A result equal to
                // the item count with the list focused passes focus to the buttons; -100 or less
                // gives the list focus; 10000 or more gives it focus and triggers handleAction; -1
                // only resets the counters.
                scene = ListManager.updateInput(BanyouScreen.imageScrow, (BanyouScreen.rewardCount != 1) ? 2 : 3);
                itemIndex = ListManager.getCursor(BanyouScreen.imageScrow);
                if (scene == ListManager.getItemCount(BanyouScreen.imageScrow) && BanyouScreen.rewardCount == 1) {
                	BanyouScreen.rewardCount = 2;
                    ScriptSystem.resetCounters();
                }
                else if (scene <= -100) {
                	BanyouScreen.rewardCount = 1;
                }
                else if (scene >= 10000) {
                	BanyouScreen.rewardCount = 1;
                    ScriptSystem.resetCounters();
                    nextState = 1;
                }
                else if (scene == -1) {
                    ScriptSystem.resetCounters();
                }
            }
            else {
            	BanyouScreen.rewardCount = 2;
            }
        }
        // Returns handleAction's result when the delay reached 2 or an action was triggered above,
        // else -1.
        return (state == 2 || nextState != 0) ? handleAction() : -1;
    }
    
    /**
     * Draws the main screen: frame, button row, title box beside icon 3820, the list or an
     * empty-state message, then the three tab images.
     */
    static void render1() {
        drawFrame(TextLoader.getText(54, "", (String[][])null));
        ItemGroups.drawGroup(BanyouScreen.imageName, BanyouScreen.rewardCount == 2, false);
        final short n = BanyouScreen.rewardInfoRec[0];
        final short n2 = BanyouScreen.rewardInfoRec[1];
        final short n10 = BanyouScreen.rewardInfoRec[2];
		final short n3 = BanyouScreen.rewardInfoRec[3];
		final int imageWidth = ScriptResourceApi.getImageWidth(3820, 0);
		final int imageHeight = ScriptResourceApi.getImageHeight(3820, 0);
		final int n8 = BattleScreen.fontHeight * 2 + 5;
		// panelY is moved temporarily so the two-line title box lines up with icon 3820, and reset
		// to the centred value below; the icon clip and the tab-0 footer position read it after
		// the reset.
		BanyouScreen.panelY = (ScriptUtil.getScreenHeight() - BanyouScreen.panelH) / 2 + (imageHeight - n8 + 2) - BanyouScreen.copier_itemY;
		TipDialog.drawPanel(5, n + imageWidth, BanyouScreen.panelY + 2, n10 - imageWidth, n8);
			
        // A title wider than the box is drawn wrapped inside it; a shorter one is centred on one
        // line, with x = box left + 5 + (box width - 10 - text width) / 2.
        if (n10 - imageWidth < ScriptGraphics.getTextWidth(BanyouScreen.panelTitle)) {
			final int n9 = BanyouScreen.panelY + 3;
			ScriptGraphics.setColor(16295804);
			ScriptGraphics.getWrappedTextHeight(BanyouScreen.panelTitle, n + imageWidth + 5, BanyouScreen.panelY + 1, n + imageWidth + 5, n9, n10 - imageWidth, n8 + 5);
		}
		else {
			TipDialog.drawTextAt(BanyouScreen.panelTitle, n + imageWidth + 5 + (n10 - imageWidth - 10 - ScriptGraphics.getTextWidth(BanyouScreen.panelTitle)) / 2, BanyouScreen.panelY + 5 + (n8 - BattleScreen.fontHeight) / 2, 0, 16295804);
		}
        BanyouScreen.panelY = (ScriptUtil.getScreenHeight() - BanyouScreen.panelH) / 2;
        // Clips to the list's width while drawing icon 3820, then restores the caller's clip.
        final int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(n, BanyouScreen.panelY + 2, n10, n3);
        ScriptResourceApi.drawImage(3820, n + imageWidth / 2, BanyouScreen.panelY + 1 + (BanyouScreen.titleHeight - imageHeight) / 2 + imageHeight / 2 - BanyouScreen.copier_itemY, 0);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        
        // With no rows, the message is text 53 on tab 1 while the achievement request is pending
        // and text 5 otherwise.
        if (ListManager.getItemCount(BanyouScreen.imageScrow) <= 0) { 
        	TipDialog.drawPanel(5, n, n2, n10, n3);
            final String text = (BanyouScreen.subState == 1) ? (BanyouScreen.taskTabLoaded ? TextLoader.getText(53,  "", (String[][])null) : TextLoader.getText(5,  "", (String[][])null)) : TextLoader.getText(5,  "", (String[][])null);
          
            TipDialog.drawTextOutlined(text, n + 5, n2 + 10, BattleScreen.paletteColors[0], 0, 0);
        }
        else {
        	int n4 = ScriptUtil.getScreenWidth() - BanyouScreen.panelX * 2 - 15;
        	
            // Tab 0 draws a panel per row instead of one panel behind the whole list.
            if (BanyouScreen.subState == 0) {
                final int n5 = BanyouScreen.panelY + BanyouScreen.panelH - 2 - BattleScreen.lineSpacing - 6;
                n4 += 8;
                TipDialog.drawCenteredText(n - 3, n5, 10, n4, "", false);
                ListManager.drawList(BanyouScreen.imageScrow, n + n10 - 5, n2, n3);
            }
            else {
                TipDialog.drawPanel(5, n, n2, n10, n3);
                ListManager.drawList(BanyouScreen.imageScrow, n + n10 - 5, n2, n3);
            }
            // Row height is stats[5] averaged over the rows, less 3, and stats[4] is subtracted
            // from each row offset, shifting rows up as it grows. Example: stats[5] 180 over 3
            // rows gives 57 px rows.
            final int n6 = ListManager.getStats(BanyouScreen.imageScrow)[5] / ListManager.getItemCount(BanyouScreen.imageScrow) - 3;
            final short n7 = ListManager.getStats(BanyouScreen.imageScrow)[4];
            
            final int[] clip1 = ScriptGraphics.getClip();
            ScriptGraphics.setClip(n, n2 - 3, n10, n3);
            // Rows narrow by 10 px when stats[5] exceeds stats[3] by more than 3, leaving the
            // right strip where drawList was anchored.
            final int n11 =  (ListManager.getStats(BanyouScreen.imageScrow)[5] > ListManager.getStats(BanyouScreen.imageScrow)[3] + 3) ? (n10 - 10) : n10;
			for (int i = 0; i < ListManager.getItemCount(BanyouScreen.imageScrow);i++) {
				final int itemOffset=  ListManager.itemOffset(BanyouScreen.imageScrow, i);
				// A row is drawn when its bottom is below the list top and its top is not below
				// the list bottom, so partly visible rows at either edge are still drawn and cut
				// by the clip.
				if (itemOffset + n6 - n7 > 0 && itemOffset - n7 <= n3) {
					boolean b2;
					// A row is highlighted only when it holds the cursor and the list, not the
					// buttons, has the focus.
					if (ListManager.getCursor(BanyouScreen.imageScrow) == i && BanyouScreen.rewardCount == 1) {
						b2 = true;
					}
					else {
						b2 = false;
					}
					if (BanyouScreen.subState == 0) {
						TipDialog.drawPanel(5, n, n2 + itemOffset - n7, n11, n6);
					}
					if (BanyouScreen.subState == 0) {
						drawListItem(i, n, n2 + itemOffset - n7, n11, n6, b2);
					}
					else if (BanyouScreen.subState == 1) {
						drawNamedItem(i, n, n2 + itemOffset - n7, n11, n6, b2);
					}
					else if (BanyouScreen.subState == 2) {
						drawDescriptionItem(i, n, n2 + itemOffset - n7, n11, n6, b2);
					}
					// The highlight frame sits 2 px outside the row on the sides and 3 px above
					// and below it.
					if (b2) {
						TipDialog.drawPanel(3, n - 2, n2 + itemOffset - 3 - n7, n11 + 4, n6 + 6);
					}
				}
			}
			ScriptGraphics.setClip(clip1[0], clip1[1], clip1[2], clip1[3]);
		}
        // Tab images are drawn last, over anything beneath them.
        ScriptResourceApi.drawImage(3792, BanyouScreen.tabCursorRec[0], BanyouScreen.tabCursorRec[1], 0);
        ScriptResourceApi.drawImage(3794, BanyouScreen.tabIconRec[0], BanyouScreen.tabIconRec[1], 0);
        ScriptResourceApi.drawImage(3790, BanyouScreen.tabHilightRec[0], BanyouScreen.tabHilightRec[1], 0);
    }
    
    /**
     * Carries out a pending tab change or a confirm. With a tab change flagged it only rebuilds
     * the list; otherwise a list confirm opens the entry for the current tab, and a button confirm
     * returns 0 on tabs 0 and 1 and for the right button on tab 2, and opens scene 62 for the left
     * button on tab 2. Returns -1 in every other case.
     */
    static int handleAction() {
    	int scene = 0;
        if (BanyouScreen.justSetScene) {
            if (BanyouScreen.subState == 0) {
                addTaskTab();
            }
            else if (BanyouScreen.subState == 1) {
                // Without achievement data the tab stays empty, the pending flag is raised and a
                // sync with source type 3 is requested; updateTab1 builds the rows once taskIds
                // arrives.
                if (AchieveTask.taskIds == null) {
                    BanyouScreen.taskTabLoaded = true;
                    AchieveTask.setSourceType((byte)3);
                    AchieveTask.sendAchieveSync();
                }
                else {
                    addTaskInfo();
                }
            }
            else if (BanyouScreen.subState == 2) {
                addDescriptionTab();
            }
            BanyouScreen.justSetScene = false;
        }
        else if (BanyouScreen.rewardCount == 1) {
            if (BanyouScreen.subState == 0) {
                // Queues the chosen item id as opcode 4131 before deciding where to go.
                saveItem(BanyouScreen.rewardItems[itemIndex]);
               
                scene = 0;
                // Searches the stored unit list for the item; the outer loop runs exactly once,
                // leaving i at the match or at unitCount, with scene acting as the found flag.
                ScriptManager.loadUnitList();
                int i = 0;
                while (true) {
                    while (i < ScriptManager.unitCount) {
                        if(ScriptManager.unitIds[i] != BanyouScreen.rewardItems[itemIndex])
                        {
                           i++ ;
                        }
                        else
                        {
                        	scene = 1;
                            break;
                        }
                    }
                    break;
                }
               
                // When the item's stored checkbox flag is true the detail page is skipped and the
                // item action runs at once; i is only read as an index after a match.
                if (scene != 0 && ScriptManager.unitFlags[i]) {
                    onItemAction(BanyouScreen.rewardItems[itemIndex]);
                    return -1;
                }
                // Otherwise the item detail page opens in phase 1.
                setState((byte)2);
                setupDetail();
                BanyouScreen.phase = 1;
            }
            else if (BanyouScreen.subState == 1) {
                AchieveTask.setSourceType((byte)3);
                
                // The type flag comes from drawNamedItem, so it matches the task list only for a
                // row drawn since addTaskInfo.
                AchieveTask.showTaskPanel(BanyouScreen.taskTypeFlags[itemIndex], BanyouScreen.descItemIds[itemIndex]);
                
                // When the task's description is not cached yet it is requested and text 55 is
                // shown as a tip while the state stays 1; otherwise the achievement detail state
                // opens.
                if (AchieveTask.taskDescs[BanyouScreen.taskTypeFlags[itemIndex]][AchieveTask.findTaskIndex(BanyouScreen.taskTypeFlags[itemIndex], BanyouScreen.descItemIds[itemIndex])] == null) {
                    AchieveTask.requestTaskInfo(BanyouScreen.taskTypeFlags[itemIndex], BanyouScreen.descItemIds[itemIndex]);
                    showMessage((byte)1, TextLoader.getText(55, "", (String[][])null));
                }
                else {
                    setState((byte)3);
                }
            }
            else if (BanyouScreen.subState == 2) {
                // Tab 2 opens the period detail page; setupDetail2 must run before the page is
                // drawn.
                setState((byte)4);
                 setupDetail2();
            }
        }
        else if (BanyouScreen.rewardCount == 2) {
            // Tabs 0 and 1 have one button, and confirming it returns 0 so update passes 0 to its
            // caller.
            if (BanyouScreen.subState != 2) {
                return 0;
            }
            // On tab 2 the left button opens scene 62 and the right one returns 0.
            if (ItemGroups.getSelectedIndex(BanyouScreen.imageName) == 0) {
                SceneManager.setScene(62);
                MenuController.open();
            }
            else if (ItemGroups.getSelectedIndex(BanyouScreen.imageName) == 1) {
                return 0;
            }
        }
        return -1;
    }
    
    /**
     * Phase 1 returns 0 when the detail page's back button is confirmed; phase 2 runs the script
     * scene and starts the item action when it asks to go back. Returns -1 otherwise.
     */
    static int updateSubState() {
        if (BanyouScreen.phase == 1) {
            if (handleDetailInput() == 0) {
                return 0;
            }
        }
        else if (BanyouScreen.phase == 2) {
           CartonScene.update();
            if (CartonScene.takeBackRequest()) {
                onItemAction(BanyouScreen.rewardItems[itemIndex]);
            }
        }
        return -1;
    }
    
    static void render2() {
        if (BanyouScreen.phase == 1) {
            renderDetailPanel();
        }
        else if (BanyouScreen.phase == 2) {
            CartonScene.draw();
        }
    }
    
    /**
     * Builds the item detail page for rewardItems[itemIndex]: a checkbox button and three text
     * buttons along the bottom, and a scroll panel sized to the item's description. Example:
     * panelH 318, lineSpacing 16 and titleHeight 30 give contentHeight = 318 - (32 + 23 + 30) - 6
     * - 3 = 224.
     */
    static void setupDetail() {
        BanyouScreen.contentHeight = BanyouScreen.panelH - (BattleScreen.lineSpacing * 2 + 20 + 3 + BanyouScreen.titleHeight) - 6 + BanyouScreen.copier_itemY;
        ItemGroups.removeGroup(BanyouScreen.customPageName, true);
       
        ScriptResourceApi.getImageWidth(1656, 0);
        ScriptResourceApi.getImageHeight(1656, 0);
        final String[] array = { "", "", "", "" };
        final String[] array2 = { "", "", "", "" };
        final short[] array3 = { -1, -1, -1, -1 }; // no picture: the buttons drawn as their text
        int n5 = BanyouScreen.formatBtnW;
        // Button 0 is the checkbox, added with addCommand at line height; buttons 1 to 3 use
        // addCommandWithText, the last with the narrow width.
        for (int i = 0; i < array.length; i++) {
            int n9;
            if (i == 3) {
                n9 = BanyouScreen.popupBtnW;
            }
            else {
                n9 = BanyouScreen.formatBtnW;
            }
            if (i == 0) {
                CommandBuffer.addCommand(array[i], n9, BattleScreen.lineSpacing);
            }
            else {
                CommandBuffer.addCommandWithText(array[i], 8, array3[i], array3[i], array2[i], n9);
            }
        }
        if (ItemGroups.addGroup(BanyouScreen.customPageName) == 0) {
            // Positions: the checkbox two lines above the bottom at the left, button 1 at the left
            // of the bottom row, button 3 right-aligned, and button 2 centred in the gap between.
            // Example: panelW 221 puts button 2 at panelX + 5 + 70 + (221 - 140 - 50 - 10) / 2 =
            // panelX + 85.
            ItemGroups.addPositionedItem(BanyouScreen.customPageName, array[0], BanyouScreen.panelX + 10, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing * 2 - 5 - 3);
            ItemGroups.addPositionedItem(BanyouScreen.customPageName, array[1], BanyouScreen.panelX + 5, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing - 3);
            ItemGroups.addPositionedItem(BanyouScreen.customPageName, array[2], BanyouScreen.panelX + 5 + n5 + (BanyouScreen.panelW - n5 * 2 - BanyouScreen.popupBtnW - 10) / 2, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing - 3);
            ItemGroups.addPositionedItem(BanyouScreen.customPageName, array[3], BanyouScreen.panelX + BanyouScreen.panelW - BanyouScreen.popupBtnW - 5, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing - 3);
        }
        PanelManager.removePanel(BanyouScreen.customPageTopName);
        // Panel rectangle {x, y, width, height} below the title; the description is measured at
        // width minus 25 and that height sets the scroll range.
        final short[] array4 = { (short)(BanyouScreen.panelX + 5), (short)(BanyouScreen.panelY + 5 + BanyouScreen.titleHeight + 5), (short)(BanyouScreen.panelW - 10), (short)(BanyouScreen.contentHeight - 4) };
        PanelManager.addPanel(BanyouScreen.customPageTopName, array4);
        BanyouScreen.maxScroll = TipDialog.getTextHeight(PropertyTable.getDescription(BanyouScreen.rewardItems[itemIndex]), array4[2] - 25);
        PanelManager.setRange(BanyouScreen.customPageTopName, array4[2], BanyouScreen.maxScroll);
        // The page opens with the buttons focused on button 1 and the checkbox shown clear.
        BanyouScreen.subStateSelected = 1;
        ItemGroups.setSelectedIndex(BanyouScreen.customPageName, 1);
        BanyouScreen.showPopup = false;
    }
    
    /**
     * Item detail input. Focus moves between the scroll panel and the button row; a confirm acts
     * on subTabState: 0 toggles and stores the checkbox, 1 runs the item action, 2 starts the
     * item's script, 3 returns 0 to leave the page. Returns -1 otherwise.
     */
    static int handleDetailInput() {
        int state = TipDialog.getPressDelayState();
        if (state == 0) {
            // Key 1 on the checkbox moves focus into the text, but only when the text is taller
            // than the panel.
            if (BanyouScreen.subStateSelected == 1 && BanyouScreen.subTabState == 0 && ScriptSystem.hasState(1) && BanyouScreen.maxScroll > BanyouScreen.contentHeight - 4) {
                BanyouScreen.subStateSelected = 0;
                ScriptSystem.resetCounters();
            }
            final int scrollResult = PanelManager.handlePanelInput(BanyouScreen.customPageTopName, BanyouScreen.subStateSelected == 0 ? 3 : 2);
            // Focus returns to the buttons when the text overflows and the panel either reports 2
            // or has its rect entry 3 at or past entry 7.
            if (BanyouScreen.maxScroll >= BanyouScreen.contentHeight - 4 && BanyouScreen.subStateSelected == 0
                    && (scrollResult == 2 || PanelManager.getPanelRect(BanyouScreen.customPageTopName)[3] >= PanelManager.getPanelRect(BanyouScreen.customPageTopName)[7])) {
                BanyouScreen.subStateSelected = 1;
                if (scrollResult == 2) {
                    ScriptSystem.resetCounters();
                }
            }
            // subTabState follows the group's selection each frame; a result ending in "1" gives
            // the buttons focus, and one ending in "2" confirms at once.
            final String moveSelection = ItemGroups.moveSelection(BanyouScreen.customPageName, BanyouScreen.subStateSelected == 1 ? 3 : 2);
            BanyouScreen.subTabState = ItemGroups.getSelectedIndex(BanyouScreen.customPageName);
            if (moveSelection.endsWith("1")) {
            	BanyouScreen.subStateSelected = 1;
                return -1;
            }
            if (moveSelection.endsWith("2")) {
                state = 2;
                ScriptSystem.resetCounters();
            }
        }
        // Confirm with the checkbox selected: the flag is flipped and written back under the item
        // id, replacing its entry or appending a new one.
        if (state == 2) {
            if (BanyouScreen.subTabState == 0) {
                ScriptManager.loadUnitList();
                BanyouScreen.showPopup = !BanyouScreen.showPopup;
                boolean found = false;
                int i = 0;
                while (i < ScriptManager.unitCount) {
                    if (ScriptManager.unitIds[i] == BanyouScreen.rewardItems[itemIndex]) {
                        found = true;
                        break;
                    }
                    i++;
                }
                if (found) {
                    ScriptManager.unitFlags[i] = BanyouScreen.showPopup;
                    ScriptManager.saveUnitList(ScriptManager.unitFlags, ScriptManager.unitCount, ScriptManager.unitIds);
                    return -1;
                }
                // Appending copies the existing lists into arrays one longer; with unitCount 3 the
                // copies have 4 slots and the item goes in slot 3.
                final short[] array = new short[ScriptManager.unitCount + 1];
                final boolean[] array2 = new boolean[ScriptManager.unitCount + 1];
                for (int j = 0; j < ScriptManager.unitCount + 1; ++j) {
                    if (j < ScriptManager.unitCount) {
                        array[j] = ScriptManager.unitIds[j];
                        array2[j] = ScriptManager.unitFlags[j];
                    }
                    else {
                        array[j] = BanyouScreen.rewardItems[itemIndex];
                        array2[j] = BanyouScreen.showPopup;
                    }
                }
                ScriptManager.saveUnitList(array2, ScriptManager.unitCount + 1, array);
                return -1;
            }
            if (BanyouScreen.subTabState == 1) {
                onItemAction(BanyouScreen.rewardItems[itemIndex]);
            }
            else if (BanyouScreen.subTabState == 2) {
                // An item whose getIcon string is empty shows tip 57; otherwise phase 2 starts
                // that script in CartonScene with exit target -1.
                if (PropertyTable.getIcon(BanyouScreen.rewardItems[itemIndex]).equals("")) {
                    showMessage((byte)0, TextLoader.getText(57, "", (String[][])null));
                }
                else {
                	BanyouScreen.phase = 2;
                    StartScreen.setActive(true);
                    CartonScene.enterScript(PropertyTable.getIcon(BanyouScreen.rewardItems[itemIndex]));
                    CartonScene.setExitTarget(-1);
                }
            }
            else if (BanyouScreen.subTabState == 3) {
                return 0;
            }
        }
        return -1;
    }
    
    /**
     * Draws the item detail page: frame, item name box beside icon 3820, description panel with
     * the checkbox and its label text 59, the button row, the scroll bar and the scrolled
     * description.
     */
    static void renderDetailPanel() {
        drawFrame(TextLoader.getText(58, "", (String[][])null));
        // title bar
        final int gap        = 5;
        final int topLayer   = 7;
        final int imageWidth = ScriptResourceApi.getImageWidth(3820, 0);
        final int imageHeight = ScriptResourceApi.getImageHeight(3820, 0);
      
        final int n8 = 2;
        final int n3 = n8 * BattleScreen.fontHeight + 5;
        // panelY is shifted for the name box only and reset below; the rest of the page uses the
        // centred value. Example: panelH 318 on a 320 screen with fontHeight 12 and icon height 30
        // gives n3 29 and a shift of (30 - 29 + 2) + 3 = 6.
        BanyouScreen.panelY = (ScriptUtil.getScreenHeight() - BanyouScreen.panelH) / 2 + (imageHeight - n3 + n8) - BanyouScreen.copier_itemY;
        
        TipDialog.drawPanel(5, BanyouScreen.panelX + gap + imageWidth, BanyouScreen.panelY + topLayer, BanyouScreen.panelW - gap - imageWidth - gap, n3);
        
        // The name fits on one line when narrower than the panel less the icon and three 5 px
        // gaps; otherwise it is drawn wrapped.
        if (ScriptGraphics.getTextWidth(PropertyTable.getName(BanyouScreen.rewardItems[itemIndex])) < BanyouScreen.panelW - gap - imageWidth - gap - gap) {
            TipDialog.drawTextAt(PropertyTable.getName(BanyouScreen.rewardItems[itemIndex]), BanyouScreen.panelX + gap + imageWidth + gap, BanyouScreen.panelY + gap + (n3 - BattleScreen.fontHeight) / 2, 0, 16295804);
        }
        else {
            ScriptGraphics.setColor(16295804);
            ScriptGraphics.getWrappedTextHeight(PropertyTable.getName(BanyouScreen.rewardItems[itemIndex]), BanyouScreen.panelX + gap + imageWidth + gap, BanyouScreen.panelY + topLayer, BanyouScreen.panelX + gap + imageWidth + gap, BanyouScreen.panelY + topLayer, BanyouScreen.panelW - 15 - imageWidth, n3);
        }
        
        
    	BanyouScreen.panelY = (ScriptUtil.getScreenHeight() - BanyouScreen.panelH) / 2;
      
        final int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(BanyouScreen.panelX, BanyouScreen.panelY - 3, BanyouScreen.panelW, BanyouScreen.panelH);
        ScriptResourceApi.drawImage(3820, BanyouScreen.panelX + gap + imageWidth / 2, BanyouScreen.panelY + gap + (BanyouScreen.titleHeight - imageHeight) / 2 + 1 + imageHeight / 2 - BanyouScreen.copier_itemY, 0);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        
        // description
        
        int imageWidth2 = ScriptResourceApi.getImageWidth(1656, 0);
        int imageHeight2 = ScriptResourceApi.getImageHeight(1656, 0);
        TipDialog.drawPanel(5, BanyouScreen.panelX + 5, BanyouScreen.panelY + gap + BanyouScreen.titleHeight + 5 - BanyouScreen.copier_itemY, BanyouScreen.panelW - 10, BanyouScreen.contentHeight + BanyouScreen.copier_itemY);
        ScriptResourceApi.drawImage(1656, BanyouScreen.panelX + 10, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing * 2 - 5 - 3 + 2, 0);        
        TipDialog.drawTextAt(TextLoader.getText(59, "", (String[][])null), BanyouScreen.panelX + gap + imageWidth2 + 15, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing * 2 - 5 - 3, 0, 11789639);
        if (BanyouScreen.showPopup) {
            // Image 1657 is drawn over the box image 1656 when the checkbox is set.
            ScriptResourceApi.drawImage(1657, BanyouScreen.panelX + 10, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing * 2 - 5 - 3, 0);
        }
        // The checkbox gets a highlight frame 4 px outside its image on the top and sides when the
        // buttons have focus on button 0.
        if (BanyouScreen.subStateSelected == 1 && BanyouScreen.subTabState == 0) {
            final int n29 = BanyouScreen.panelX + 10 - 4;
            final int n30 = BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing * 2 - 5 - 3 + 2 - 4;
            imageWidth2 += 8;
            imageHeight2 += 8;
            TipDialog.drawPanel(3, n29, n30, imageWidth2, imageHeight2 + 2);
        }
        ItemGroups.drawSelectedGroup(BanyouScreen.customPageName, BanyouScreen.subStateSelected == 1);
        PanelManager.showPanel(BanyouScreen.customPageTopName, BanyouScreen.panelX + BanyouScreen.panelW - 10, BanyouScreen.panelY + gap + BanyouScreen.titleHeight + 5, BanyouScreen.contentHeight - 4);
        // description text
        final short n31 = PanelManager.getPanelRect(BanyouScreen.customPageTopName)[5];
        // Entry 5 of the panel rect is subtracted from the text's y, moving the description up by
        // that amount, while its clip region starts 2 px lower.
        ScriptGraphics.setColor(1231778);
        ScriptGraphics.drawWrappedText(PropertyTable.getDescription(BanyouScreen.rewardItems[itemIndex]), BanyouScreen.panelX + gap + gap, BanyouScreen.panelY + gap + gap + BanyouScreen.titleHeight - n31 - BanyouScreen.copier_itemY, BanyouScreen.panelX + gap + gap, BanyouScreen.panelY + gap + gap + BanyouScreen.titleHeight + n8 - BanyouScreen.copier_itemY, BanyouScreen.panelW - 20, BanyouScreen.contentHeight + BanyouScreen.copier_itemY - n8, 0);
        
    }
    
    /**
     * Delegates to AchieveTask and always returns -1.
     */
    static int updateRoleTab() {
       AchieveTask.updateTaskDetail();
        return -1;
    }
    
    static void renderRoleTab() {
        AchieveTask.drawTaskDetail();
    }
    
    /**
     * Period detail input, like handleDetailInput with two buttons: keys 131072 and 262144 pick
     * the left or right button directly, and a confirm only acts while the buttons have focus,
     * opening scene 62 for the left button and returning 0 for the right.
     */
    static int updateTab2() {
        int state = TipDialog.getPressDelayState();
        
        if (state == 0) {
            // Key 1 on the left button moves focus into the text when it overflows; the direct
            // button keys are checked only when this does not apply.
            if (BanyouScreen.growupButtonFocus == 1 && BanyouScreen.growupButtonIndex == 0 && BanyouScreen.maxScroll > BanyouScreen.contentHeight - 4 && ScriptSystem.hasState(1)) {
                BanyouScreen.growupButtonFocus = 0;
                ScriptSystem.resetCounters();
            }
            else {
                if (ScriptSystem.hasState(131072)) {
                    TipDialog.startPressDelay();
                    BanyouScreen.growupButtonFocus = 1;
                    ItemGroups.setSelectedIndex(BanyouScreen.menuDetailPanel, 0);
                    ScriptSystem.resetCounters();
                    return -1;
                }
                if (ScriptSystem.hasState(262144)) {
                    TipDialog.startPressDelay();
                    BanyouScreen.growupButtonFocus = 1;
                    ItemGroups.setSelectedIndex(BanyouScreen.menuDetailPanel, 1);
                    ScriptSystem.resetCounters();
                    return -1;
                }
            }
            // Same panel handoff as the item detail page, using the period page's panel and focus
            // flag.
            final int scrollResult = PanelManager.handlePanelInput(BanyouScreen.menuDetailButton, BanyouScreen.growupButtonFocus == 0 ? 3 : 2);
            if (BanyouScreen.maxScroll >= BanyouScreen.contentHeight - 4 && BanyouScreen.growupButtonFocus == 0
                    && (scrollResult == 2 || PanelManager.getPanelRect(BanyouScreen.menuDetailButton)[3] >= PanelManager.getPanelRect(BanyouScreen.menuDetailButton)[7])) {
                BanyouScreen.growupButtonFocus = 1;
                if (scrollResult == 2) {
                    ScriptSystem.resetCounters();
                }
            }
            final String moveSelection = ItemGroups.moveSelection(BanyouScreen.menuDetailPanel, (BanyouScreen.growupButtonFocus != 1 ? 2 : 3));
            BanyouScreen.growupButtonIndex = ItemGroups.getSelectedIndex(BanyouScreen.menuDetailPanel);
            if (moveSelection.endsWith("1")) {
            	BanyouScreen.growupButtonFocus = 1;
                return -1;
            }
            if (moveSelection.endsWith("2")) {
                state = 2;
            }
        }
        
        if (state == 2 && BanyouScreen.growupButtonFocus == 1) {
        	BanyouScreen.growupButtonIndex = ItemGroups.getSelectedIndex(BanyouScreen.menuDetailPanel);
            if (BanyouScreen.growupButtonIndex == 0) {
                SceneManager.setScene(62);
                MenuController.open();
            }
            else if (BanyouScreen.growupButtonIndex == 1) {
                return 0;
            }
        }
     
        return -1;
    }
    
    /**
     * Draws the period detail page like renderDetailPanel, using periodNames and periodDescs at
     * itemIndex and without the checkbox.
     */
    static void drawRewardDetail() {
        drawFrame(TextLoader.getText(60, "", (String[][])null));
        // title bar
        final int gap        = 5;
        final int topLayer   = 7;
        final int imageWidth = ScriptResourceApi.getImageWidth(3820, 0);
        final int imageHeight = ScriptResourceApi.getImageHeight(3820, 0);
      
        final int n8 = 2;
        final int n3 = n8 * BattleScreen.fontHeight + 5;
        BanyouScreen.panelY = (ScriptUtil.getScreenHeight() - BanyouScreen.panelH) / 2 + (imageHeight - n3 + n8) - BanyouScreen.copier_itemY;
        
        TipDialog.drawPanel(5, BanyouScreen.panelX + gap + imageWidth, BanyouScreen.panelY + topLayer, BanyouScreen.panelW - gap - imageWidth - gap, n3);
        if (ScriptGraphics.getTextWidth(BanyouScreen.periodNames[itemIndex]) < BanyouScreen.panelW - gap - imageWidth - gap - gap) {
            TipDialog.drawTextAt(BanyouScreen.periodNames[itemIndex], BanyouScreen.panelX + gap + imageWidth + gap, BanyouScreen.panelY + gap + (n3 - BattleScreen.fontHeight) / 2, 0, 16295804);
        }
        else {
            ScriptGraphics.setColor(16295804);
            ScriptGraphics.getWrappedTextHeight(BanyouScreen.periodNames[itemIndex], BanyouScreen.panelX + gap + imageWidth + gap, BanyouScreen.panelY + topLayer, BanyouScreen.panelX + gap + imageWidth, BanyouScreen.panelY + n8, BanyouScreen.panelW - 15 - imageWidth, n3);
        }
        
        BanyouScreen.panelY = (ScriptUtil.getScreenHeight() - BanyouScreen.panelH) / 2;
        
        final int[] clip = ScriptGraphics.getClip();
        ScriptGraphics.setClip(BanyouScreen.panelX, BanyouScreen.panelY - 3, BanyouScreen.panelW, BanyouScreen.panelH);
        ScriptResourceApi.drawImage(3820, BanyouScreen.panelX + gap + imageWidth / 2, BanyouScreen.panelY + gap + (BanyouScreen.titleHeight - imageHeight) / 2 + 1 + imageHeight / 2 - BanyouScreen.copier_itemY, 0);
        ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
        
        TipDialog.drawPanel(5, BanyouScreen.panelX + 5, BanyouScreen.panelY + gap + BanyouScreen.titleHeight + 5 - BanyouScreen.copier_itemY, BanyouScreen.panelW - 10, BanyouScreen.contentHeight + BanyouScreen.copier_itemY);
        ItemGroups.drawSelectedGroup(BanyouScreen.menuDetailPanel, BanyouScreen.growupButtonFocus == 1);
        final short n25 = PanelManager.getPanelRect(BanyouScreen.menuDetailButton)[5];
        PanelManager.showPanel(BanyouScreen.menuDetailButton, BanyouScreen.panelX + BanyouScreen.panelW - 10, BanyouScreen.panelY + gap + BanyouScreen.titleHeight + 5, BanyouScreen.contentHeight - 4);
        ScriptGraphics.setColor(1231778);
        ScriptGraphics.drawWrappedText(BanyouScreen.periodDescs[itemIndex], BanyouScreen.panelX + 10, BanyouScreen.panelY + gap + 5 + BanyouScreen.titleHeight - n25 - BanyouScreen.copier_itemY, BanyouScreen.panelX + 10, BanyouScreen.panelY + gap + 8 + BanyouScreen.titleHeight - BanyouScreen.copier_itemY, BanyouScreen.panelW - 20, BanyouScreen.contentHeight - 4 + BanyouScreen.copier_itemY, 0);
        
    }
    
    /**
     * Builds the period detail page for periodDescs[itemIndex]: two buttons along the bottom and a
     * scroll panel. Example: panelH 318, lineSpacing 16 and titleHeight 30 give contentHeight =
     * 318 - (16 + 13 + 30) - 5 = 254.
     */
    static void setupDetail2() {
    	
        BanyouScreen.contentHeight = BanyouScreen.panelH - (BattleScreen.lineSpacing + 10 + 3 + BanyouScreen.titleHeight) - 5;
        ItemGroups.removeGroup(BanyouScreen.menuDetailPanel, true);
        final String[] array = { "", ""};
        final String[] array2 = { "", ""};
        final short[] array3 = { -1, -1 }; // no picture: the buttons drawn as their text
        CommandBuffer.addCommandWithText(array[0], 8, array3[0], array3[0], array2[0], BanyouScreen.formatBtnW);
        CommandBuffer.addCommandWithText(array[1], 8, array3[1], array3[1], array2[1], BanyouScreen.popupBtnW);
        if (ItemGroups.addGroup(BanyouScreen.menuDetailPanel) == 0) {
            ItemGroups.addPositionedItem(BanyouScreen.menuDetailPanel, array[0], BanyouScreen.panelX + 5, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing - 3);
            ItemGroups.addPositionedItem(BanyouScreen.menuDetailPanel, array[1], BanyouScreen.panelX + BanyouScreen.panelW - BanyouScreen.popupBtnW - 5, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing - 3);
        }
        PanelManager.removePanel(BanyouScreen.menuDetailButton);
        final short[] array4 = { (short)(BanyouScreen.panelX + 5), (short)(BanyouScreen.panelY + 5 + BanyouScreen.titleHeight + 5), (short)(BanyouScreen.panelW - 10), (short)(BanyouScreen.contentHeight - 4) };
        PanelManager.addPanel(BanyouScreen.menuDetailButton, array4);
        // The text is measured at the panel width less 20; focus starts on the buttons when it is
        // shorter than contentHeight and in the text otherwise.
        BanyouScreen.maxScroll = TipDialog.getTextHeight(BanyouScreen.periodDescs[itemIndex], array4[2] - 20);
        PanelManager.setRange(BanyouScreen.menuDetailButton, array4[2], BanyouScreen.maxScroll);
        if (BanyouScreen.maxScroll < BanyouScreen.contentHeight) {
           BanyouScreen.growupButtonFocus = 1;
        }
        else {
        	BanyouScreen.growupButtonFocus = 0;
        }
    }
    
    /**
     * Rebuilds the main screen for tab 0: one narrow right-aligned button and one list entry per
     * reward item, each appended with 54 where the other tabs use 30.
     */
    static void addTaskTab() {
        ItemGroups.removeGroup(BanyouScreen.imageName, true);
        final String[] array = { "" };
        final short[] array2 = { -1 }; // no picture: the button drawn as its text (the array was empty)
        CommandBuffer.addCommandWithText(array[0], 8, array2[0], array2[0], "", BanyouScreen.popupBtnW);
        if (ItemGroups.addGroup(BanyouScreen.imageName) == 0) {
            ItemGroups.addPositionedItem(BanyouScreen.imageName, array[0], BanyouScreen.panelX + BanyouScreen.panelW - BanyouScreen.popupBtnW - 5, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing - 3);
        }
        ListManager.removeList(BanyouScreen.imageScrow);
        final int length = BanyouScreen.rewardItems.length;
        // The list starts just under the tabs at y = panelY + titleHeight + tabHeight + 3 and is
        // contentBottom tall.
        BanyouScreen.rewardInfoRec = new short[] { (short)(BanyouScreen.panelX + 5), (short)(BanyouScreen.panelY + BanyouScreen.titleHeight + BanyouScreen.tabHeight - BanyouScreen.copier_itemY), (short)(BanyouScreen.panelW - 10), (short)BanyouScreen.contentBottom };
        if (ListManager.addList(BanyouScreen.imageScrow, BanyouScreen.rewardInfoRec) == 0) {
            for (int i = 0; i < length; ++i) {
                ListManager.appendItem(BanyouScreen.imageScrow, 54);
            }
        }
        // An empty list gives the buttons the focus, since there is no row to select.
        if (length > 0) {
            BanyouScreen.rewardCount = 1;
        }
        else {
            BanyouScreen.rewardCount = 2;
        }
    }
    
    /**
     * Tab 2: a wide left and a narrow right button, and one list entry per period name.
     */
    static void addDescriptionTab() {
        ItemGroups.removeGroup(BanyouScreen.imageName, true);
        final String[] array = { "", "" };
        final short[] array2 = { -1, -1 }; // no picture: the buttons drawn as their text
        CommandBuffer.addCommandWithText(array[0], 8, array2[0], array2[0], "", BanyouScreen.formatBtnW);
        CommandBuffer.addCommandWithText(array[1], 8, array2[1], array2[1], "", BanyouScreen.popupBtnW);
        if (ItemGroups.addGroup(BanyouScreen.imageName) == 0) {
            ItemGroups.addPositionedItem(BanyouScreen.imageName, array[0], BanyouScreen.panelX + 5, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing - 3);
            ItemGroups.addPositionedItem(BanyouScreen.imageName, array[1], BanyouScreen.panelX + BanyouScreen.panelW - BanyouScreen.popupBtnW - 5, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing - 3);
        }
        ListManager.removeList(BanyouScreen.imageScrow);
        final int length = BanyouScreen.periodNames.length;
        BanyouScreen.rewardInfoRec = new short[] { (short)(BanyouScreen.panelX + 5), (short)(BanyouScreen.panelY + BanyouScreen.titleHeight + BanyouScreen.tabHeight - BanyouScreen.copier_itemY), (short)(BanyouScreen.panelW - 10), (short)BanyouScreen.contentBottom };
        if (ListManager.addList(BanyouScreen.imageScrow, BanyouScreen.rewardInfoRec) == 0) {
            for (int i = 0; i < length; ++i) {
                ListManager.appendItem(BanyouScreen.imageScrow, 30);
            }
        }
        if (length > 0) {
            BanyouScreen.rewardCount = 1;
        }
        else {
            BanyouScreen.rewardCount = 2;
        }
    }
    
    /**
     * Tab 1: one narrow button and one entry per achievement id; taskTypeFlags is reallocated
     * here, so types recorded by earlier draws are dropped and refilled as rows are drawn.
     */
    static void addTaskInfo() {
        ItemGroups.removeGroup(BanyouScreen.imageName, true);
        final String[] array = { "" };
        final short[] array2 = { -1 }; // no picture: the button drawn as its text
        CommandBuffer.addCommandWithText(array[0], 8, array2[0], array2[0], "", BanyouScreen.popupBtnW);
        if (ItemGroups.addGroup(BanyouScreen.imageName) == 0) {
            ItemGroups.addPositionedItem(BanyouScreen.imageName, array[0], BanyouScreen.panelX + BanyouScreen.panelW - BanyouScreen.popupBtnW - 5, BanyouScreen.panelY + BanyouScreen.panelH - BattleScreen.lineSpacing - 3);
        }
        ListManager.removeList(BanyouScreen.imageScrow);
        final int length = BanyouScreen.descItemIds.length;
        BanyouScreen.taskTypeFlags = new byte[length];
        BanyouScreen.rewardInfoRec = new short[] { (short)(BanyouScreen.panelX + 5), (short)(BanyouScreen.panelY + BanyouScreen.titleHeight + BanyouScreen.tabHeight - BanyouScreen.copier_itemY), (short)(BanyouScreen.panelW - 10), (short)BanyouScreen.contentBottom };
        if (ListManager.addList(BanyouScreen.imageScrow, BanyouScreen.rewardInfoRec) == 0) {
            for (int i = 0; i < length; ++i) {
                ListManager.appendItem(BanyouScreen.imageScrow, 30);
            }
        }
        if (length > 0) {
            BanyouScreen.rewardCount = 1;
        }
        else {
            BanyouScreen.rewardCount = 2;
        }
    }
    
    /**
     * Types 0 and 1 both show a plain tip and type 2 a typed tip; any other value shows nothing
     * new. In every case the tip takes the panel width, is made inactive and is laid out again.
     */
    static void showMessage(final byte b, final String s) {
        TipDialog.panelWidth = BanyouScreen.panelW;
        if (b == 0) {
            TipDialog.showTip(s);
        }
        else if (b == 1) {
            TipDialog.showTip(s);
        }
        else if (b == 2) {
            TipDialog.showTipWithType(s, 0);
        }
        TipDialog.active = false;
        TipDialog.updateLayout();
    }
    
    // Draws the outer frame; the title argument is not used.
    static void drawFrame(final String title) {
        TipDialog.drawPanel(4, BanyouScreen.panelX, BanyouScreen.panelY, BanyouScreen.panelW, BanyouScreen.panelH);
    }
    
    /**
     * Runs the action tied to an item's kind from PropertyTable, switching scene and preparing the
     * target screen for most of kinds 1 to 16; kind 8 scrolls the city map and shows a tip, kind
     * 11 shows a tip when nothing qualifies, and other kinds do nothing.
     */
    public static void onItemAction(final short b) {
        if (PropertyTable.getKind(b) == 1) {
            CopyerPanel.refreshTeamCopy(2);
        }
        else if (PropertyTable.getKind(b) == 2) {
            SceneManager.setScene(15);
            ExpeditionPage.initLayout();
            ExpeditionPage.screenMode = 0;
            ExpeditionPage.setSlot(1, CityTable.getParentId(PageDataStore.getParentId(0)), CityTable.getOwnerId(PageDataStore.getParentId(0)));
        }
        else if (PropertyTable.getKind(b) == 3) {
            LoadScene.setSavedTime(PageDataStore.getId(0));
            LoadScene.enterScene(0);
        }
        else if (PropertyTable.getKind(b) == 4) {
            SceneManager.setScene(15);
            ExpeditionPage.startExpedition(PageDataStore.getId(0));
        }
        else if (PropertyTable.getKind(b) == 5) {
            SceneManager.setScene(8);
            ActionDispatcher.resetCountry();
        }
        else if (PropertyTable.getKind(b) == 6) {
            BattleView.setMapId(PageDataStore.getId(0));
            SceneManager.setScene(12);
            BattleView.show();
            TabBar.setSelectedIndex("fTab", 2);
            ProfileSync.startAddPoint(0);
            TipDialog.showTip(TextLoader.getText(51, "", (String[][])null));
        }
        else if (PropertyTable.getKind(b) == 7) {
            SceneManager.setScene(42);
            RoleManager.init();
            TabBar.setSelectedIndex("role", 3);
            RoleManager.currentPage = 8;
            RoleManager.pendingAction = 0;
            RoleManager.initTreasureList();
        }
        else if (PropertyTable.getKind(b) == 8) {
            // Scrolls the map to the first city record, multiplying both of its coordinates by 64.
            CityMapPanel.clampAndScroll(CityTable.getParentId(CityTable.getRecordIds()[0]) * 64, CityTable.getOwnerId(CityTable.getRecordIds()[0]) * 64);
            showMessage((byte)1, TextLoader.getText(1463, "", (String[][])null));
        }
        else if (PropertyTable.getKind(b) == 9) {
            SceneManager.setScene(12);
            BattleView.setMapId(PageDataStore.getId(0));
            BattleView.show();
            TabBar.setSelectedIndex("fTab", 4);
        }
        else if (PropertyTable.getKind(b) == 10) {
              SceneManager.setScene(22);
              AchieveTask.open();
        }
        else if (PropertyTable.getKind(b) == 11) {
            // Looks for the first valid id whose first active entry exists and has a state kind
            // other than 2 or 3; n becomes 1 on a match and n2 keeps its index.
            final long[] validIds = PageDataStore.getValidIds();
            int n = 0;
            int n2 = 0;
            while (n2 < validIds.length) {
                if (PageDataStore.getFirstActiveEntryId(PageDataStore.indexOfId(validIds[n2])) != -1L && PageDataStore.getStateKind(PageDataStore.indexOfId(validIds[n2]), PageDataStore.indexOfEntryId(PageDataStore.getFirstActiveEntryId(PageDataStore.indexOfId(validIds[n2])))) != 2 && PageDataStore.getStateKind(PageDataStore.indexOfId(validIds[n2]), PageDataStore.indexOfEntryId(PageDataStore.getFirstActiveEntryId(PageDataStore.indexOfId(validIds[n2])))) != 3) {
                    n = 1;
                    break;
                }
                ++n2;
            }
            if (n != 0) {
                SceneManager.setScene(42);
                RoleManager.init();
                TabBar.setSelectedIndex("role", 1);
                RoleManager.currentPage = 4;
                RoleManager.fiefAction = 28;
                
                // n2 still indexes the match, since the loop broke there.
                BattleView.setMapId(PageDataStore.getId(PageDataStore.indexOfId(validIds[n2])));
                BattleView.targetType = PageDataStore.indexOfEntryId(PageDataStore.getFirstActiveEntryId(PageDataStore.indexOfId(validIds[n2])));
                BattleView.targetLevel = 3;
                BattleView.viewMode = 3;
                BattleView.open();
                return;
            }
            showMessage((byte)0, TextLoader.getText(52, "", (String[][])null));
            return;
        }
        else if (PropertyTable.getKind(b) == 12) {
            SceneManager.setScene(60);
            BattleInfoPanel.open(0, 0);
        }
        else if (PropertyTable.getKind(b) == 13) {
            SceneManager.setScene(15);
            ExpeditionPage.screenMode = 1;
            ExpeditionPage.initLayout();
            ExpeditionPage.setSlot(0, CityTable.getParentId(PageDataStore.getParentId(0)), CityTable.getOwnerId(PageDataStore.getParentId(0)));
        }
        else if (PropertyTable.getKind(b) == 14) {
            SceneManager.setScene(8);
            ActionDispatcher.resetCountry();
            TabBar.setSelectedIndex("country", 3);
        }
        else if (PropertyTable.getKind(b) == 15) {
            SceneManager.setScene(22);
            AchieveTask.open();
            TabBar.setSelectedIndex("menu", 1);
        }
        else if (PropertyTable.getKind(b) == 16) {
            SceneManager.setScene(66);
            AchievementScreen.setMode(1);
            AchievementScreen.setListKind(3);
        }
    }
    
    /**
     * Draws one tab-0 row at (n2, n3) of size n4 by n5 for rewardItems[n]: frame image 3788, the
     * item's rank image centred in it or 3814 when the rank is -1, and the name in the selected
     * colour when clip is true.
     */
    static void drawListItem(final int n, final int n2, final int n3, final int n4, final int n5, final boolean clip) {
        final int n6 = ScriptResourceApi.getImageWidth(3788, 0);
        final int n7 = ScriptResourceApi.getImageHeight(3788, 0);
        short n8;
        if (PropertyTable.getRank(BanyouScreen.rewardItems[n]) != -1) {
            n8 = PropertyTable.getRank(BanyouScreen.rewardItems[n]);
        }
        else {
            n8 = 3814;
        }
        final int n9 = ScriptResourceApi.getImageWidth(n8, 0);
        final int n10 = ScriptResourceApi.getImageHeight(n8, 0);
        ScriptResourceApi.drawImage(3788, n2 + 5, (n5 - n7) / 2 + n3, 0);
        ScriptResourceApi.drawImage(n8, n2 + 5 + (n6 - n9) / 2, (n5 - n10) / 2 + n3, 0);
     
        // A name too wide for the space right of the frame is wrapped, with its clip region
        // limited to the list rectangle. Example: list top 100 and height 200, row y 280 and
        // height 50: the region starts at 285 and is 300 - 285 = 15 px tall.
        if (n4 - n6 - 5 > ScriptGraphics.getTextWidth(PropertyTable.getName(BanyouScreen.rewardItems[n]))) {
            TipDialog.drawTextAt(PropertyTable.getName(BanyouScreen.rewardItems[n]), n2 + 5 + n6 + 5, n3 + (n5 - BattleScreen.fontHeight) / 2, 0, clip ? 2228199 : 701053);
        }
        else {
            ScriptGraphics.setColor(clip ? 2228199 : 701053);
            ScriptGraphics.getWrappedTextHeight(PropertyTable.getName(BanyouScreen.rewardItems[n]), n2 + 5 + n6 + 5, n3 + 5, n2 + 5 + n6 + 5, (n3 + 5 < BanyouScreen.rewardInfoRec[1]) ? BanyouScreen.rewardInfoRec[1] : (n3 + 5), n4 - n6 - 10, (n3 + 5 + n5 > BanyouScreen.rewardInfoRec[1] + BanyouScreen.rewardInfoRec[3]) ? (BanyouScreen.rewardInfoRec[3] + BanyouScreen.rewardInfoRec[1] - (n3 + 5)) : n5);
        }
    }
    
    /**
     * Draws one tab-1 row when achievement data is present: the id is looked up first in
     * taskIds[1], then in taskIds[0], recording 1 or 0 in taskTypeFlags; an id in neither list
     * draws an empty title and keeps its flag.
     */
    static void drawNamedItem(final int n, final int n2, final int n3, final int n4, final int n5, final boolean b) {
        if (AchieveTask.taskIds != null) {
            String s = "";
            boolean b2 = false;
            for (int n6 = 0; n6 < AchieveTask.taskIds[1].length; ++n6) {
                if (BanyouScreen.descItemIds[n] == AchieveTask.taskIds[1][n6]) {
                    s = AchieveTask.taskTitles[1][n6];
                    b2 = true;
                    BanyouScreen.taskTypeFlags[n] = 1;
                    break;
                }
            }
            if (!b2) {
                for (int n7 = 0; n7 < AchieveTask.taskIds[0].length; ++n7) {
                    if (BanyouScreen.descItemIds[n] == AchieveTask.taskIds[0][n7]) {
                        s = AchieveTask.taskTitles[0][n7];
                        BanyouScreen.taskTypeFlags[n] = 0;
                        break;
                    }
                }
            }
            // The title is centred horizontally and vertically, in the selected colour when b is
            // true.
            TipDialog.drawTextAt(s, n2 + (n4 - ScriptGraphics.getTextWidth(s)) / 2, n3 + (n5 - BattleScreen.fontHeight) / 2, 0, b ? 2228199 : 701053);
            TipDialog.drawCenteredText(n2 + 3, n3 + n5, 10, n4 - 8, "", false);
        }
    }
    
    /**
     * Draws one tab-2 row: the period name centred in the row, in the selected colour when b is
     * true.
     */
    static void drawDescriptionItem(final int n, final int n2, final int n3, final int n4, final int n5, final boolean b) {
        TipDialog.drawTextAt(BanyouScreen.periodNames[n], n2 + (n4 - ScriptGraphics.getTextWidth(BanyouScreen.periodNames[n])) / 2, n3 + (n5 - BattleScreen.fontHeight) / 2, 0, b ? 2228199 : 701053);
        TipDialog.drawCenteredText(n2 + 3, n3 + n5, 10, n4 - 6, "", false);
    }
}
