/*
 * Shared screen-level helpers for the game's menus. They size the play area from the device screen
 * and keep an offscreen back-buffer image. They also run a scrollable "illu" text panel with
 * return and confirm buttons, a centered state popup menu, a horizontally dragged item list and
 * the background-music switch. Nearly all state is static and shared: screenState 1 turns off
 * back-buffer work and turns on drawBackgroundImage, layoutMode selects the sizes
 * computeScreenSize returns, and touchRect holds the dragged list's geometry. The panel flows work
 * in triples: showIlluPanel or showPopupText builds the panel and buttons, drawIlluPanel or
 * drawIlluPanelRect paints them each frame, and pollIlluChoice returns 0, 1 or -1. requestUseItem
 * queues a packet and remembers the slot, and handleItemResponse uses that slot to route the
 * reply.
 */
package valneRen.game;

import scriptAPI.api.DataStore;
import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;
import valneRen.GameConfig;
import valneRen.SceneManager;
import valneRen.data.TextLoader;
import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;
import valneRen.game.comUI.ListManager;
import valneRen.game.comUI.PanelManager;
import valneRen.game.comUI.RollField;
import valneRen.game.comUI.TabBar;
import valneRen.net.PacketBuffer;

public class BattleScreen {
	/**
	 * Parallel to stateNames; set together by showStateMenu, which indexes all three arrays by the
	 * same position.
	 */
	static String[] stateTexts;
	static short[] stateIcons;
	static final int STATE_FIRST = 1;
	static final int STATE_SECOND = 2;
	/**
	 * Value 1 (STATE_FIRST) makes every back-buffer method a no-op, lets drawBackgroundImage draw,
	 * and makes getBgmState report 2.
	 */
	static byte screenState;
	static final String BAK_BUF_IMAGE = "UI_bakBufImage";
	/**
	 * -1 means no drag is in progress; otherwise it holds the pointer status from the previous
	 * frame, so handleScrollList can turn two frames into a delta.
	 */
	static int lastPointerY = -1;
	public static final byte ALIGN_LEFT =(byte)0;
	public static final byte ALIGN_CENTER =(byte)1;
	public static final byte ALIGN_RIGHT =(byte)2;
	public static final byte ALIGN_FILL = (byte)3;
	/**
	 * {x, y, width, height} of the illustration image, filled by computeIllustrationRect or
	 * layoutIllu; pollRectTouch and drawIlluImage read it, so one of those must run first.
	 */
	static short[] illuRect;
	static int illuWidth;
	static int illuHeight;
	static int illuImageId;
	public static final  int ACTION_0 = 0;
	public static final  int ACTION_1 = 1;
	public static final  int ACTION_2 = 2;
	public static final  int ACTION_3 = 3;
	public static final  int ACTION_4 = 4;
	public static final  int ACTION_5 = 5;
	public static final  int ACTION_6 = 6;
	public static final  int ACTION_7 = 7;
	public static final  int ACTION_8 = 8;
	public static final  int ACTION_9 = 9;
	public static final  int ACTION_10 = 10;
	public static final  int ACTION_11 = 11;	
	public static final byte ACTION_12 =(byte)12;
	public static final byte ACTION_13 =(byte)13;
	public static final byte ACTION_14 =(byte)14;
	public static final byte ACTION_15 =(byte)15;
	public  static String[] itemNames;
	/**
	 * The slot sent by requestUseItem; handleItemResponse uses it to index itemNames and to choose
	 * the follow-up screen.
	 */
	public  static byte pendingItemSlot;
	public static final byte MODE_ZERO =(byte)0;
	public static final byte MODE_ONE =(byte)1;
	public static final byte MODE_TWO =(byte)2;
	public static final byte LAYOUT_0 =(byte)0;
	public static final byte LAYOUT_1 =(byte)1;
	public static final byte LAYOUT_2 =(byte)2;
	public static final byte LAYOUT_3 =(byte)3;
	static String illuText;
	/**
	 * 1 gives the buttons focus and 0 gives the scrolling text focus; the pollers switch between
	 * them and pass panel input mode 2 or 3 accordingly.
	 */
	static byte illuPhase;
	static short illuMessageId;
	static String illuMessage;
	static final String ILLU_KEY = "illu";
	static String[] stateNames;
	/**
	 * Read once when the class loads. scaleUnit is 5 per 240 pixels of width, so a 480-wide screen
	 * gives 10, which makes buttonWidth 60 and bottomMargin 80.
	 */
	public static int screenWidth = ( ScriptUtil.getScreenWidth());
	public static int screenHeight = ( ScriptUtil.getScreenHeight());
	public static int scaleUnit  = ( screenWidth * 5 / 240);
	public static int  touchHoldFrames = 0;
	public  static int fontHeight=( ScriptGraphics.getLineHeight());
	public static boolean flushPending = false;
	/**
	 * Taken from TipDialog's statics at class load, so those must already be set; showIlluPanel
	 * recomputes panelWidth and panelHeight the same way, while showPopupText overwrites them from
	 * LoginScreen.
	 */
	public static int lineSpacing = ( TipDialog.getFrameWidth(8));
	public static short panelWidth = (short)(TipDialog.panelWidth - 10);
	public static short panelHeight = (short)(TipDialog.bottomY - 15 - lineSpacing);
	public static int buttonWidth = ( scaleUnit * 2 + 40);
	public static int bottomMargin = ( scaleUnit * 2 + 60);
	public static int[][] colorTable= { { 0, 50},{ 0xc3c3c3, 15 }, { 0x0f161c, 50 } };

	public static int[] paletteColors = { 0xc3c3c3, 0xffffff, 0xadadad };
	private static boolean bgmEnabled = true;
	/**
	 * -1 means nothing is queued; setDisplayFlags stores 0 or 1 here, and applyPendingBgm applies
	 * it once.
	 */
	private static byte pendingBgmState = (byte) -1;
	/**
	 * Bit 0 is the pending flag; flushBuffer ORs its caller's bits in.
	 */
	static int flags = 0;
	/**
	 * bufferReady is set when drawBackBuffer has cleared the back image, and bufferFresh stays
	 * true until releaseBuffer renders into it again; flushBackBuffer calls renderOverlay only
	 * when the buffer is ready and no longer fresh.
	 */
	static boolean bufferReady = false;
	static boolean bufferFresh = false;
	static boolean cacheReady = false;
	static boolean wasHidden = false;
	static boolean visible = true;
	public static  String backgroundImage="";
	/**
	 * List geometry used by handleScrollList and drawListItems: [0..3] are the x, y, width and
	 * height of the touch rect, [4] the scroll offset, [5] the content extent, [6] the item width,
	 * and [7] the item count.
	 */
	static int[] touchRect = new int[8];
	/**
	 * Stays LAYOUT_1 until updateLayoutMode runs.
	 */
	public  static byte layoutMode = 1;
	public static int designWidth = 480;
	public static int designHeight = 450;

	public static int getDesignWidth() {
		return designWidth;
	}

	public static int getDesignHeight() {
		return designHeight;
	}

	/**
	 * Returns {width, height} of the play area. LAYOUT_0 uses the full width; LAYOUT_2 caps the
	 * width at designWidth and fixes the height at designHeight; LAYOUT_1 fixes the width and caps
	 * the height; LAYOUT_3 uses the design size outright. Example: on a 1024x768 screen in
	 * LAYOUT_3 the result is {480, 450}.
	 */
	public static short[] computeScreenSize() {
		int width = 240;
		int height = screenHeight;
		int candidateWidth = screenWidth - 20;
		// This width, screenWidth - 20 but never below 240, survives only when layoutMode matches
		// none of the four layout constants.
		if (candidateWidth >= 240) {
			width = candidateWidth;
		}
		if (getLayoutMode() == LAYOUT_0) {
			width = screenWidth;
		} else if (getLayoutMode() == LAYOUT_2) {
			if (screenWidth > designWidth) {
				width = designWidth;
			} else {
				width = screenWidth;
			}
			height = designHeight;
		} else if (getLayoutMode() == LAYOUT_1) {
			width = designWidth;
			if (screenHeight > designHeight) {
				height = designHeight;
			} else {
				height = screenHeight;
			}
		} else if (getLayoutMode() == LAYOUT_3) {
			width = designWidth;
			height = designHeight;
		}
		short localWidth  = (short) width  ;
		short localHeight = (short) height;
		short[] screenSize = { localWidth, localHeight };
		return screenSize;
	}

	public static void drawTipBar() {
		TipDialog.drawCenteredText(TipDialog.panelX + 2,  TipDialog.panelY
				+  TipDialog.panelHeight - 2 -  lineSpacing - (lineSpacing / 2)
				,  10,  TipDialog.panelWidth - 4, "", false);
	}

	/**
	 * Centers the play area on the screen and anchors the image at its top-right corner: half the
	 * image hangs past the right edge (less 8 pixels), and it rises above the top by its height
	 * minus 15. Example: an 800x600 screen in LAYOUT_3 gives offsets 160 and 75, so a 40x40 image
	 * lands at x = 480+160-40+20-8 = 612 and y = 75-40+15 = 50.
	 */
	public static void computeIllustrationRect() {
		short screenW = computeScreenSize()[0];
		short screenH = computeScreenSize()[1];
		int offsetX = (screenWidth - screenW)/2;
		int offsetY = (screenHeight - screenH)/2;
		illuImageId = 1937;
		illuWidth =( ScriptResourceApi.getImageWidth(illuImageId, 0));
		illuHeight =( ScriptResourceApi.getImageHeight(illuImageId, 0));
		illuRect =  new short[] { (short) (screenW + offsetX - illuWidth + (illuWidth / 2) - 8),
				(short) (offsetY - illuHeight + 15), 
				(short) illuWidth,
				(short) illuHeight 
				};
	}

	/**
	 * Returns 1 when a flag-1 touch falls inside the image rect grown by 10 pixels on each side,
	 * and resets the counters so the touch is not handled twice. In LAYOUT_0 it returns -1 without
	 * testing, since drawIlluImage draws nothing there.
	 */
	public static int pollRectTouch() {
		int result = 1;
		if (getLayoutMode() == 0||!ScriptSystem.applyFlagsInverted(1, illuRect[0] - 10, illuRect[1] - 10, illuRect[2] + 20,
				illuRect[3] + 20)) {
			result = -1;
		} else {
			ScriptSystem.resetCounters();
		}
		return result;
	}

	public static void drawIlluImage() {
		if (getLayoutMode() != LAYOUT_0) {
			ScriptResourceApi.drawImage(illuImageId, illuRect[0], illuRect[1], 0);
		}
	}

	/**
	 * Screen state 1 reports 2 regardless of the switch; otherwise it reports 0 when music is off
	 * and 1 when it is on.
	 */
	public static int getBgmState() {
		int state = 1;
		if (getScreenState() == 1) {
			state = 2;
		} else if (!isBgmEnabled()) {
			state = 0;
		}
		return state;
	}

	public static int handleScrollList(String title, String[] items, int[] bounds) {
		int result = -1;

		// The caller's array is kept by reference, so scroll-offset writes to touchRect[4] are
		// visible in the caller's bounds.
		touchRect = bounds;
		// While flag 8 holds for the rect, the pointer is dragging; otherwise a flag-1 event ends
		// the drag, forgets the last position and returns 1. During a drag the result stays -1.
		if (ScriptSystem.applyFlagsInverted(8, touchRect[0], touchRect[1], touchRect[2], touchRect[3])) {
			int status = ScriptSystem.getStatus();
			ScriptSystem.getCount();
			// The first frame of a drag only records the starting position.
			if (lastPointerY == -1) {
				lastPointerY = status;
			}else {
				// A positive delta means the status value fell. Example: 100 then 90 gives a delta
				// of 10, which lowers touchRect[4] by 10 and shifts every item the same amount.
				int delta = lastPointerY - status;
				// When the first item already sits at or right of the list start and delta is
				// negative, the offset snaps back to 0 so the list cannot scroll past its start.
				if (touchRect[0] <= (ItemGroups.getItemX(title, items[0])) && delta < 0) {
					touchRect[4] = 0;
					drawListItems(0, 0, title, items);
				} else if (touchRect[5] > ( ScriptMath.abs(touchRect[4])) + touchRect[2] - touchRect[6] / 2
						|| delta <= 0) {
					touchRect[4] -= delta;
					drawListItems(0, 0, title, items);
					if (touchRect[0] <= (ItemGroups.getItemX(title, items[0])) && delta < 0) {
						touchRect[4] = 0;
						drawListItems(0, 0, title, items);
					} else if (touchRect[5] <= ( ScriptMath.abs(touchRect[4])) + touchRect[2] && delta > 0) {
						// scrolled to the end: keep the previous pointer position
						return result;
					}
					lastPointerY = status;
				}
			}
		} else if (ScriptSystem.applyFlagsInverted(1, touchRect[0], touchRect[1], touchRect[2], touchRect[3])) {
			lastPointerY = -1;
			result = 1;
		}
		return result;
	}

	/**
	 * Bit 1 carries the new on/off value, and bit 2 first queues the current value in
	 * pendingBgmState. The change applies only on screens under 800x480, unless bit 2 is set.
	 * Example: flagBits 3 queues the old state and switches music on, and applyPendingBgm later
	 * restores it; flagBits 1 on a 1024x768 screen changes nothing.
	 */
	public static void setDisplayFlags(byte flagBits) {
		int one = 1;
		int twoBit;
		if ((flagBits & 2) == 2) {
			twoBit = one;
		}else {
			twoBit = 0;
		}
		boolean oneBit = (flagBits & one) == one;
		if ((screenWidth < 800 && screenHeight < 480) || twoBit != 0) {
			if (twoBit != 0) {
				pendingBgmState = (byte) (!isBgmEnabled() ? 0 : one);
			}
			bgmEnabled = oneBit;
		}
	}

	/**
	 * Outside state 1, a ready buffer is finished with renderOverlay and the caller's bit is ORed
	 * into flags. bufferReady is cleared either way, so a second call does nothing.
	 */
	public static void flushBuffer(int flag) {
		if (getScreenState() != STATE_FIRST) {
			if (bufferReady) {
				ScriptGraphics.renderOverlay();
				BattleScreen.flags |= flag;
			}
			bufferReady = false;
		}
	}

	/**
	 * The same anchoring as computeIllustrationRect, but it uses the caller's area size instead of
	 * computeScreenSize.
	 */
	public static void layoutIllu(int width, int height) {
		int offsetX = (screenWidth - width) / 2;
		int offsetY = (screenHeight - height) / 2;
		illuImageId = 1937;
		illuWidth = ScriptResourceApi.getImageWidth(illuImageId, 0);
		illuHeight = ScriptResourceApi.getImageHeight(illuImageId, 0);
		illuRect = new short[] { (short) (offsetX + width - illuWidth + (illuWidth / 2) - 8),
				(short) (offsetY - illuHeight + 15), (short) illuWidth, (short) illuHeight };
	}

	/**
	 * In state 1 the flushPending marker is cleared before the fill.
	 */
	public static void fillRect(int color, int alpha, int x, int y, int width, int height) {
		if (getScreenState() == 1) {
			flushPending = false;
		}
		ScriptGraphics.setColorAlphaClip(color, alpha, x, y, width, height);
	}

	/**
	 * Places each item at x + (item width + 6) * index + offset. Items outside the visible span
	 * get x -1, which the +10 shift skips. Example: with x 20, width 200, item width 40 and offset
	 * -50, index 1 lands at 16 < 20 and is hidden, while index 2 lands at 62 and is placed at 72.
	 */
	static void drawListItems(int unusedA, int unusedB, String title, String[] items) {
		for (int index = 0; index < touchRect[7]; index++) {
			int itemX = touchRect[0] + (touchRect[6] + 6) * index + touchRect[4];
			int itemY = touchRect[1];
			if (itemX > touchRect[0] + touchRect[2] - touchRect[6] || itemX < touchRect[0]) {
				itemX = -1;
			}
			ItemGroups.setItemPosition(title, items[index], itemX + (itemX > 6 ? 10 : 0), itemY);
		}
	}

	/**
	 * Draws a style-9 header across the top of the tip panel, then a style-4 body filling the rest
	 * below the header's height; showNoticeById does the same with a text id.
	 */
	public static void showNotice(String text) {
		TipDialog.drawCenteredText(TipDialog.panelX, TipDialog.panelY,  9,
				 TipDialog.panelWidth,  text, false);
		TipDialog.drawPanel( 4,  TipDialog.panelX,  TipDialog.panelY
				+ (TipDialog.getFrameWidth( 9)),  TipDialog.panelWidth,
				 TipDialog.panelHeight - (TipDialog.getFrameWidth( 9)));

	}

	/**
	 * Builds the illu panel inside the LoginScreen area instead of the tip area, and pairs with
	 * drawIlluPanelRect, which reuses the panelWidth and panelHeight set here. If the text is
	 * taller than the panel minus lineSpacing, the width shrinks by 5 and the text is measured
	 * once more.
	 */
	public static void showPopupText(String text, int confirmMode) {
		illuText = text;
		short left = (short) (LoginScreen.originX + scaleUnit);
		short top = (short) (LoginScreen.originY + 10);
		panelWidth = (short) (LoginScreen.panelWidth - (scaleUnit * 2));
		panelHeight = (short) (LoginScreen.panelHeight - 20);
		int textHeight = TipDialog.getTextHeight(illuText, panelWidth - 20) + fontHeight;
		if (textHeight > panelHeight - lineSpacing) {
			panelWidth -= 5;
			textHeight = TipDialog.getTextHeight(illuText, panelWidth - 20) + fontHeight;
		}
		// Any earlier panel and group under the same key are cleared before rebuilding, so
		// repeated calls reuse one key.
		PanelManager.removePanel(ILLU_KEY);
		PanelManager.addPanel(ILLU_KEY, new short[] { (short) (left + 5), (short) (top + 5), panelWidth,
				(short) (panelHeight - lineSpacing - 12) });
		PanelManager.setRange(ILLU_KEY, panelWidth, textHeight);
		ItemGroups.removeGroup(ILLU_KEY, true);
		if (confirmMode == 1) {
			CommandBuffer.addCommandWithText("illusure",  28, 4407, 4407, "", buttonWidth);
		}
		CommandBuffer.addCommandWithText("illureturn",  28, 4415, 4415, "", buttonWidth);
		// The buttons are placed only when addGroup returns 0. The confirm button sits bottom-left
		// and the return button bottom-right, both one line above the panel's bottom edge.
		if (ItemGroups.addGroup(ILLU_KEY) == 0) {
			if (confirmMode == 1) {
				ItemGroups.addPositionedItem(ILLU_KEY, "illusure", left + 5, top + panelHeight - 5 - lineSpacing);
			}
			ItemGroups.addPositionedItem(ILLU_KEY, "illureturn", left + panelWidth - buttonWidth - 5, top + panelHeight - 5 - lineSpacing);
		}
		illuPhase = 1;
	}

	/**
	 * The panel sits under TipDialog's close button at the same origin that drawIlluPanel uses.
	 * When message is null, drawIlluPanel shows messageId as the header instead. illuPhase is set
	 * to 1, so the buttons start with focus.
	 */
	public static void showIlluPanel(String text, short messageId, String message, int confirmMode) {
		illuText = text;
		illuMessageId = messageId;
		illuMessage = message;
		panelWidth = (short) (TipDialog.panelWidth - 10);
		panelHeight = (short) (TipDialog.bottomY - 15 - lineSpacing);
		int textHeight = TipDialog.getTextHeight(illuText, panelWidth - 20) + fontHeight;
		PanelManager.removePanel(ILLU_KEY);
		PanelManager.addPanel(ILLU_KEY, new short[] { (short) (TipDialog.panelX + 5), (short) (TipDialog.closeButtonY + 5),
				 panelWidth,  panelHeight});
		PanelManager.setRange(ILLU_KEY, panelWidth, textHeight);
		ItemGroups.removeGroup(ILLU_KEY, true);
		if (confirmMode == 1) {
			CommandBuffer.addCommandWithText("illusure",  8,  2570, 2570, "", buttonWidth);
		}
		CommandBuffer.addCommandWithText("illureturn",  8,  2547, 2547, "", buttonWidth);
		if (ItemGroups.addGroup(ILLU_KEY) == 0) {
			if (confirmMode == 1) {
				ItemGroups.addPositionedItem(ILLU_KEY, "illusure", TipDialog.panelX + 5, TipDialog.panelY + TipDialog.panelHeight - 5 - lineSpacing);
			}
			ItemGroups.addPositionedItem(ILLU_KEY, "illureturn", TipDialog.panelX + panelWidth - buttonWidth - 5, TipDialog.panelY + TipDialog.panelHeight - 5 -  BattleScreen.lineSpacing);
		}
		illuPhase = 1;
	}

	public static void showNoticeById(short text) {
		TipDialog.drawCenteredFrame( TipDialog.panelX,  TipDialog.panelY,  9,
				 TipDialog.panelWidth, text, false);
		TipDialog.drawPanel( 4,  TipDialog.panelX,
				 TipDialog.panelY + (TipDialog.getFrameWidth( 9)),  TipDialog.panelWidth,
				 TipDialog.panelHeight - (TipDialog.getFrameWidth( 9)));
	}

	public static void setBgmEnabled(boolean enabled) {
		if (screenWidth < 800 && screenHeight < 480) {
			bgmEnabled = enabled;
		}
	}

	/**
	 * icons and texts must have at least as many entries as names. The menu is centered, and its
	 * height is the number of names times (style-7 frame height + 10); for example, 3 names with a
	 * 30-pixel frame give 120. Old commands with the same names are removed before they are added
	 * again.
	 */
	public  static void showStateMenu(short[] icons, String[] names, String[] texts, int menuWidth) {
		int index = 0;
		stateNames = names;
		stateTexts = texts;
		stateIcons = icons;
		int menuHeight = stateNames.length * (TipDialog.getFrameWidth( 7) + 10);
		ItemGroups.removeGroup("statecompop", true);
		for (int i = 0; i < stateNames.length; i++) {
			CommandBuffer.remove(stateNames[i]);
		}
		for (int i = 0; i < stateNames.length; i++) {
			CommandBuffer.addCommandWithText(stateNames[i],  7, stateIcons[i],
					stateIcons[i], stateTexts[i], menuWidth);
		}
		if (ItemGroups.addMenuGroup("statecompop", (screenWidth - menuWidth) / 2,
				(screenHeight - menuHeight) / 2, menuWidth, menuHeight) == 0) {
			while (index < stateNames.length) {
				ItemGroups.addItem("statecompop", stateNames[index]);
				index++;
			}
		}
	}

	/**
	 * Empties every UI registry, so panels, groups and menus must be rebuilt through the show
	 * methods before they are drawn or polled.
	 */
	public static void destroyAll() {
		CommandBuffer.clear();
		ItemGroups.clearAll();
		ListManager.clearAll();
		PanelManager.clearPanels();
		TabBar.reset();
		RollField.destroy();
	}

	static void setScreenState(byte state) {
		screenState = state;
	}

	public static void handleItemResponse(String text) {
		TipDialog.setTipVisible(false); // the reply closes the request's wait
		// The reply starts with a status byte and, on success, is followed by a UTF string; the
		// reads must keep this order.
		byte status =  (DataStore.readByte(text));
		if (itemNames == null) {
			// Allocated lazily with 16 entries, covering slots 0 to 15.
			itemNames = new String[16];
		}
		// Each slot stores the name, sets another screen's state field and then opens the illu
		// panel with a slot-specific header id. Slots 6 to 8 hand off to ClanManaFlow instead, and
		// any other slot only stores the name.
		if (status == 0) {
			String content = DataStore.readUTF(text);
			itemNames[pendingItemSlot] = content;
			if (pendingItemSlot == 1) {
				showIlluPanel(itemNames[1], (short) 3674, null, 0);
				RoleManager.cityDetailState = 104;
			} else if (pendingItemSlot == 2) {
				showIlluPanel(itemNames[2], (short) 3675, null, 0);
				RoleManager.cityDetailState = 104;
			} else if (pendingItemSlot == 3) {
				BattleView.screenState = 10;
				showIlluPanel(itemNames[3], (short) 2592, null, 0);
			} else if (pendingItemSlot == 4) {
				ExpeditionPage.screenMode = 16;
				showIlluPanel(itemNames[4], (short) 3503, null, 0);
			} else if (pendingItemSlot == 5) {
				CountryScreen.menuIndex = 2;
				CountryPage.actionCode2 = 19;
				showIlluPanel(itemNames[5], (short) 2822, null, 0);
			} else if (pendingItemSlot == 6) {
				ClanManaFlow.bufferByte = 4;
				ClanManaFlow.dispatchAction(20);
			} else if (pendingItemSlot == 7) {
				ClanManaFlow.bufferByte = 6;
				ClanManaFlow.runAction(13);
			} else if (pendingItemSlot == 8) {
				ClanManaFlow.bufferByte = 2;
				ClanManaFlow.setSubMode(8);
			} else {
				if (pendingItemSlot == 10) {
					// When the expedition page is adjusting and scene 69 is not active, the name
					// goes to the hurdle window instead of the panel.
					if (ExpeditionPage.adjusting && SceneManager.getScene()!=69) {
						ExpeditionPage.adjusting=false;
						ExpeditionPage.hurdleText = itemNames[10];
						ExpeditionPage.showHurdleWindow();
					} else {
						CopyerPanel.dialogMode = 8;
						showIlluPanel(itemNames[10], (short) 3706, null, 0);
					}
				} else if (pendingItemSlot == 11) {
					CopyerPanel.dialogMode = 16;
					showIlluPanel(itemNames[11], (short) 3706, null, 0);
				} else if (pendingItemSlot == 12) {
					ArenaScreen.screenState = 3;
					showIlluPanel(itemNames[12], (short) 3671, null, 0);
				} else if (pendingItemSlot == 13) {
					ArenaScreen.screenState = 14;
					showIlluPanel(itemNames[13], (short) 3671, null, 0);
				} else if (pendingItemSlot == 14) {
					ArenaScreen.screenState = 15;
					showIlluPanel(itemNames[14], (short) 3671, null, 0);
				} else if (pendingItemSlot == 15) {
					BattleView.pendingState = BattleView.savedState;
					showIlluPanel(itemNames[15], (short) 2659, null, 0);
				}
			}
		} else {
			// Any nonzero status shows a failure tip loaded from text id 703.
			TipDialog.showTip(TextLoader.getText(703, "di_\u63d0\u793a\u8bf7\u6c42\u5931\u8d25", (String[][]) null));
		}
	}

	public static void setVisible(boolean flag) {
		visible = flag;
	}

	/**
	 * The queued value is applied once and then reset to -1; 1 turns music on, and any other
	 * queued value turns it off.
	 */
	public static void applyPendingBgm() {
		boolean on = true;
		if (pendingBgmState >= 0) {
			bgmEnabled = pendingBgmState != 1 ? false : on;
			pendingBgmState = (byte) -1;
		}
	}

	/**
	 * Outside state 1 this creates a screen-sized image. With clearFirst it also renders into the
	 * image, fills it white and finishes with renderOverlay, and only then marks the buffer ready
	 * and fresh.
	 */
	public static void drawBackBuffer(boolean clearFirst) {
		if (getScreenState() != 1) {
			ScriptGraphics.createImage(BAK_BUF_IMAGE, screenWidth, screenHeight, false);
			if (clearFirst) {
				ScriptGraphics.renderImage(BAK_BUF_IMAGE);
				ScriptGraphics.setColor(0xffffff);
				ScriptGraphics.fillRect(0, 0, screenWidth, screenHeight);
				ScriptGraphics.renderOverlay();
				bufferReady = true;
				bufferFresh = true;
			}
		}
	}

	/**
	 * The slot is remembered before sending so handleItemResponse can route the reply. The output
	 * stream must be opened, written and read before it is closed, and the bytes are queued as
	 * packet 4120.
	 */
	public static void requestUseItem(byte slot) {
		pendingItemSlot = slot;
		DataStore.openOutput("reqUseItem");
		DataStore.writeByte("reqUseItem", slot);
		byte[] bytes = DataStore.getOutputBytes("reqUseItem");
		DataStore.closeOutput("reqUseItem");
		PacketBuffer.addPacket((short) 4120, bytes);
	}

	static void drawBackground() {
		ScriptGraphics.setColorAlphaClip(0x1a2a02, 80, TipDialog.panelX, TipDialog.panelY, TipDialog.panelWidth, TipDialog.panelHeight);
	}

	static boolean isBgmEnabled() {
		return bgmEnabled;
	}

	/**
	 * Called each frame while the panel is open. A panel event of 2, or a panel rect whose [3]
	 * entry has reached its [7] entry, hands focus to the buttons. With focus on the first button,
	 * a state-1 input returns focus to the text. Input 262144 jumps to the last button and 131072
	 * to the first. A selection name ending in "2" counts as activation: it tears down the text,
	 * group and panel, then returns 0 for return, 1 for confirm, and -1 otherwise.
	 */
	public static int pollIlluChoice() {
		int selectIndex = 3;
		int resultCode;
		int panelEvent = PanelManager.handlePanelInput(ILLU_KEY, illuPhase == 0 ? 3 : 2);
		if (panelEvent == 2 || PanelManager.getPanelRect(ILLU_KEY)[3] >= PanelManager.getPanelRect(ILLU_KEY)[7]) {
			illuPhase =1;
			if (panelEvent == 2) {
				ScriptSystem.resetCounters();
			}
		}
		if (illuPhase == 1 && ItemGroups.getSelectedIndex(ILLU_KEY) == 0 && ScriptSystem.hasState(1)) {
			illuPhase = 0;
			ScriptSystem.resetCounters();
			resultCode = -1;
		} else {
			if (ScriptSystem.hasState(262144)) {
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(ILLU_KEY, ItemGroups.getFreeItemSlot(ILLU_KEY) - 1);
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(131072)) {
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(ILLU_KEY, 0);
				ScriptSystem.resetCounters();
			}
			String choice = ItemGroups.moveSelection(ILLU_KEY, illuPhase != 1 ? 2 : selectIndex);
			if (choice.endsWith("2")) {
				illuText = null;
				ItemGroups.removeGroup(ILLU_KEY, true);
				PanelManager.removePanel(ILLU_KEY);
				if (choice.startsWith("illureturn")) {
					return 0;
				}
				if (choice.startsWith("illusure")) {
					return 1;
				}
			}
			resultCode = -1;
		}
		return resultCode;
	}

	/**
	 * Draws the header, then the buttons, which are highlighted only in phase 1, then the frame
	 * and scrollbar. The text is shifted up by the panel's scroll offset [5] and clipped to the
	 * panel interior. A null illuText, which the poller leaves on close, is drawn as empty.
	 */
	public static void drawIlluPanel() {
		boolean on = true;
		if (illuMessage != null) {
			showNotice(illuMessage);
		} else {
			showNoticeById(illuMessageId);
		}
		ItemGroups.drawGroup(ILLU_KEY, illuPhase != 1 ? false : on, false);
		int left = TipDialog.panelX + 5;
		int top = TipDialog.closeButtonY + 5;
		short scrollOffset = PanelManager.getPanelRect(ILLU_KEY)[5];
		TipDialog.drawPanel(5, left, top, panelWidth, panelHeight);
		PanelManager.showPanel(ILLU_KEY, left + panelWidth - 5, top + 3, panelHeight - 6);
		ScriptGraphics.setColor(0x5fd6d6);
		if (illuText == null) {
			illuText = "";
		}
		String text = illuText;
		int textX = left + 5;
		int textY = (top + 5) - scrollOffset;
		ScriptGraphics.getWrappedTextHeight(text, textX, textY, left + 5, top + 5, panelWidth - 15, panelHeight - 10);
	}


	/**
	 * Runs the same steps as pollIlluChoice on the same ILLU_KEY panel and group, with the same
	 * results: 0 for return, 1 for confirm and -1 otherwise.
	 */
	public static int pollIlluChoiceLegacy() {
		int selectIndex = 3;
		int resultCode;
		int panelEvent = PanelManager.handlePanelInput(ILLU_KEY, illuPhase == 0 ? 3 : 2);
		if (panelEvent == 2 || PanelManager.getPanelRect(ILLU_KEY)[3] >= PanelManager.getPanelRect(ILLU_KEY)[7]) {
			illuPhase =1;
			if (panelEvent == 2) {
				ScriptSystem.resetCounters();
			}
		}
		if (illuPhase == 1 && ItemGroups.getSelectedIndex(ILLU_KEY) == 0 && ScriptSystem.hasState(1)) {
			illuPhase = 0;
			ScriptSystem.resetCounters();
			resultCode = -1;
		} else {
			if (ScriptSystem.hasState(262144)) {
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(ILLU_KEY, ItemGroups.getFreeItemSlot(ILLU_KEY) - 1);
				ScriptSystem.resetCounters();
			} else if (ScriptSystem.hasState(131072)) {
				TipDialog.startPressDelay();
				ItemGroups.setSelectedIndex(ILLU_KEY, 0);
				ScriptSystem.resetCounters();
			}
			String choice = ItemGroups.moveSelection(ILLU_KEY, illuPhase != 1 ? 2 : selectIndex);
			if (choice.endsWith("2")) {
				illuText = null;
				ItemGroups.removeGroup(ILLU_KEY, true);
				PanelManager.removePanel(ILLU_KEY);
				if (choice.startsWith("illureturn")) {
					return 0;
				}
				if (choice.startsWith("illusure")) {
					return 1;
				}
			}
			resultCode = -1;
		}
		return resultCode;
	}


	/**
	 * The LoginScreen-area counterpart of drawIlluPanel. The text clip height drops lineSpacing +
	 * 12 to leave room for the buttons, matching the panel rect built in showPopupText.
	 */
	public static void drawIlluPanelRect() {
		TipDialog.drawPanel(14, LoginScreen.originX + scaleUnit, LoginScreen.originY + 10, LoginScreen.panelWidth - (scaleUnit * 2), LoginScreen.panelHeight - 20);
		ItemGroups.drawGroup(ILLU_KEY, illuPhase == 1, false);
		short left = (short) (LoginScreen.originX + scaleUnit);
		short top = (short) (LoginScreen.originY + 10);
		short scrollOffset = PanelManager.getPanelRect(ILLU_KEY)[5];
		PanelManager.showPanel(ILLU_KEY, panelWidth + left - 5, top + 3, panelHeight - lineSpacing - 12);
		ScriptGraphics.setColor(0x5fd6d6);
		ScriptGraphics.getWrappedTextHeight(illuText,  left + 5,  (top + 5) - scrollOffset,  (left + 5), (top + 5) , (panelWidth - 15), (panelHeight - lineSpacing - 12));

	}

	/**
	 * The selection is read before input 262144 moves it to the last item, so that jump affects
	 * the next frame. On activation the last item returns 0 and any other returns its index + 1;
	 * with 3 items, index 0 gives 1 and index 2 gives 0.
	 */
	public static int pollStateMenuChoice() {
		String choice = ItemGroups.moveSelection("statecompop", 3);
		byte selected = ItemGroups.getSelectedIndex("statecompop");
		if (ScriptSystem.hasState(262144)) {
			TipDialog.startPressDelay();
			ItemGroups.setSelectedIndex("statecompop", ItemGroups.getFreeItemSlot("statecompop") - 1);
			ScriptSystem.resetCounters();
		}
		if (choice.endsWith("2")) {
			return selected == ItemGroups.getFreeItemSlot("statecompop") - 1 ? 0 : selected + 1;
		}
		return -1;
	}

	public static void drawStateMenuFrame() {
		// The frame extends 10 pixels beyond the group rect on every side.
		TipDialog.drawPanel(4, ItemGroups.getGroupRect("statecompop")[0] - 10, ItemGroups.getGroupRect("statecompop")[1] - 10, ItemGroups.getGroupRect("statecompop")[2] + 20, ItemGroups.getGroupRect("statecompop")[3] + 20);
		ItemGroups.drawGroup("statecompop", true, false);
	}

	public static void clearFlags() {
		BattleScreen.flags = 0;
	}

	public static void setPendingFlag() {
		BattleScreen.flags |= 1;
	}

	public static void clearPendingFlag() {
		// ANDing with -2 clears only bit 0.
		BattleScreen.flags &= -2;
	}

	public static boolean isPendingFlag() {
		return (BattleScreen.flags & 1) == 1;
	}

	static byte getScreenState() {
		return screenState;
	}

	public static boolean isVisible() {
		return visible;
	}

	public static void releaseBuffer() {
		if (getScreenState() != 1 && bufferReady) {
			ScriptGraphics.renderImage(BAK_BUF_IMAGE);
			bufferFresh = false;
		}
	}

	public static void resetBuffer() {
		if (getScreenState() != 1) {
			if (bufferReady) {
				ScriptGraphics.renderOverlay();
			}
			bufferReady = false;
		}
	}

	/**
	 * Outside state 1, a buffer that is ready but no longer fresh is finished first; the back
	 * image is then drawn at the origin even when it was not ready.
	 */
	public static void flushBackBuffer() {
		if (getScreenState() != 1) {
			if (bufferReady && !bufferFresh) {
				bufferReady = false;
				ScriptGraphics.renderOverlay();
			}
			ScriptGraphics.drawImage(BAK_BUF_IMAGE, 0, 0, 0, 0);
		}
	}

	public static void destroyBackBuffer() {
		if (getScreenState() != 1) {
			bufferReady = false;
			ScriptGraphics.disposeImage(BAK_BUF_IMAGE);
		}
	}

	/**
	 * The device id is checked first, then exact resolutions, then height and width ranges, with
	 * combak_800 as the fallback. Example: 854x480 matches exactly and gives combak_800, while
	 * 400x300 falls to the 240-320 height range and gives combak_480.
	 */
	public static void selectBackgroundImage() {
		if ((GameConfig.getDeviceId()).equals("1005")){
			backgroundImage = "combak_320.png";
		} else if ((GameConfig.getDeviceId()).equals("1001")){
			backgroundImage = "combak_240.png";
		} else if ((GameConfig.getDeviceId()).equals("1002")){
			backgroundImage = "combak_640.png";
		}else {
			if (ScriptUtil.getScreenHeight() == 320 && ScriptUtil.getScreenWidth() == 480) {
				backgroundImage = "combak_480.png";
			} else if (ScriptUtil.getScreenHeight() == 360 && ScriptUtil.getScreenWidth() == 640) {
				backgroundImage = "combak_640.png";
			} else if (ScriptUtil.getScreenHeight() == 320 && ScriptUtil.getScreenWidth() == 240) {
				backgroundImage = "combak_240.png";
			} else if (ScriptUtil.getScreenHeight() == 240 && ScriptUtil.getScreenWidth() == 320) {
				backgroundImage = "combak_320.png";
			} else if (ScriptUtil.getScreenHeight() == 480 && (ScriptUtil.getScreenWidth() == 800 ||ScriptUtil.getScreenWidth() == 854 )) {
				backgroundImage = "combak_800.png";
			} else if (ScriptUtil.getScreenHeight() == 600 && ScriptUtil.getScreenWidth() == 800) {
				backgroundImage = "combak_800.png";
			} else if (ScriptUtil.getScreenHeight() == 768 && ScriptUtil.getScreenWidth() == 1024) {
				backgroundImage = "combak_800.png";
			} else if (ScriptUtil.getScreenHeight() <= 320 && ScriptUtil.getScreenWidth() <= 240) {
				backgroundImage = "combak_240.png";
			}  else if (ScriptUtil.getScreenHeight() >= 240 && ScriptUtil.getScreenHeight()<= 320 && ScriptUtil.getScreenWidth() <= 480) {
				backgroundImage = "combak_480.png";
			} else if (ScriptUtil.getScreenHeight() >= 320 && ScriptUtil.getScreenHeight()<= 360 && ScriptUtil.getScreenWidth() <= 640) {
				backgroundImage = "combak_640.png";
			} else if (ScriptUtil.getScreenHeight() >= 360 && ScriptUtil.getScreenHeight()<= 480 && (ScriptUtil.getScreenWidth() <= 800 ||ScriptUtil.getScreenWidth() <= 854 )) {
				backgroundImage = "combak_800.png";
			} else if (ScriptUtil.getScreenHeight() >= 480 && ScriptUtil.getScreenHeight()<= 600 &&( ScriptUtil.getScreenWidth() <= 800 ||ScriptUtil.getScreenWidth() <= 854)) {
				backgroundImage = "combak_800.png";
			} else if (ScriptUtil.getScreenHeight() >= 600 ) {
				backgroundImage = "combak_800.png";
			}else {
				backgroundImage = "combak_800.png";
			}
		}
		ScriptGraphics.loadPng(backgroundImage);
	}

	public static void drawBackgroundImage() {
		if (getScreenState() == 1) {
			// The image is centered on the screen using its own loaded size.
			ScriptGraphics.drawImage(backgroundImage, (screenWidth - ScriptGraphics.getImageWidth(backgroundImage)) / 2, (ScriptUtil.getScreenHeight() - ScriptGraphics.getImageHeight(backgroundImage))/2, 0, 0);
		}
	}

	/**
	 * Dispatches the draw call by scene id. Scenes not listed draw nothing, and nothing is drawn
	 * in state 1.
	 */
	public static void drawCurrentScreen() {
		if (getScreenState() != 1) {
			if (SceneManager.getScene()==32) {
				MilitaryScreen.drawMainMenu();
			} else if (SceneManager.getScene()==24) {
				MailPanel.drawMenu();
			} else if (SceneManager.getScene()==42) {
				RoleManager.drawMainMenu();
			}else if (SceneManager.getScene()==10) {
				CityPanel.drawCityMenu();
			}else if (SceneManager.getScene()==8) {
				CountryScreen.draw();
			}else if (SceneManager.getScene()==20) {
				ClanManaFlow.drawMenu();
			}else if (SceneManager.getScene()==28) {
				MallPanel.drawMain();
			}else if (SceneManager.getScene()==26) {
				MarketScene.drawIdle();
			}else if (SceneManager.getScene()==22) {
				AchieveTask.drawMenu();
			}
			else if (SceneManager.getScene()==12) {
				BattleView.updateView();
			}
		}
	}

	/**
	 * The thresholds are 800 wide and 600 high. For example, 800x480 gives LAYOUT_0, 1024x480
	 * gives LAYOUT_1, 480x800 gives LAYOUT_2, and 800x600 gives LAYOUT_3.
	 */
	public static void updateLayoutMode() {
		int width = screenWidth * 100 / 100;
		int height = screenHeight * 100 / 100;
		if (width <= 800 && height < 600) {
			layoutMode = LAYOUT_0;
		} else if (width >= 800 && height >= 600) {
			layoutMode = LAYOUT_3;
		} else if (width > 800 && height < 600) {
			layoutMode = LAYOUT_1;
		} else if (width < 800 && height >= 600) {
			layoutMode = LAYOUT_2;
		} else {
			layoutMode = LAYOUT_0;
		}
	}

	public static byte getLayoutMode() {
		return layoutMode;
	}

}
