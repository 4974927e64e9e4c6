/*
 * Keeps up to 15 horizontal tab strips in static parallel arrays keyed by a string name, each
 * holding up to 20 items that are either an icon pair or a text label, and draws them and moves
 * their selection and scrolling. The first add call allocates the arrays, and reset drops them so
 * the next add allocates them again. Item x positions are laid out once per tab on the first
 * render, input or selection call, then cached. handleInput changes selectedIndex and
 * scrollOffset, render and renderFlat draw from them, and every tab shares dragAnchor.
 */
package valneRen.game.comUI;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;

import valneRen.game.TipDialog;
import scriptAPI.api.Platform2;

/**
 * @description 标签面板
 */
public class TabBar {
	/**
	 * Number of tab slots allocated by init; the add methods fail once every slot holds a name.
	 */
	static final int maxTabs = 15;
	/**
	 * Matches the 20 item slots that the add methods allocate per tab.
	 */
	static final int itemsPerTab = 20;

	/**
	 * A null entry marks a free slot that the add methods can reuse.
	 */
	private static String[] tabNames;
	/**
	 * Per tab {x, y, width, height}, kept as the caller's array; render reads all four entries.
	 */
	private static short[][] tabBounds;
	/**
	 * A non-null entry is an icon pair: [0] is drawn in the strip and [1] in the selected overlay;
	 * null means the item is text.
	 */
	private static short[][][] items;
	private static String[][] itemTexts; // 标签项文字
	/**
	 * Stored as a byte, so indices above 127 wrap.
	 */
	private static byte[] selectedIndex;
	/**
	 * Pixels subtracted from each item's laid-out x; each scrolling path clamps it at 0 or above
	 * after changing it.
	 */
	private static short[] scrollOffset;
	/**
	 * Absolute x of each item's left edge before scrolling; a 0 in slot 0 means the tab has not
	 * been laid out yet.
	 */
	private static short[][] itemPositions;
	/**
	 * Row of styleTable whose column 1 gives the arrow image for this tab.
	 */
	private static byte[] styleIndex;

	/**
	 * Passed to the TipDialog draw calls and picks the width rule in itemHeight.
	 */
	private static byte[] itemStyle;
	private static byte[] labelStyle;
	/**
	 * Width used for the visible strip and the overflow tests, which can differ from tabBounds[2]
	 * after setTabWidth.
	 */
	private static short[] tabWidth;

	private static boolean initialized;
	private static byte[] focusedItem;
	/**
	 * x of the last touch sample during a strip drag, or -1 when no drag is in progress.
	 */
	private static int dragAnchor = -1;

	/**
	 * Read once when the class loads; itemHeight scales its padding from it.
	 */
	static final int viewWidth = ScriptUtil.getScreenWidth();
	static final int viewHeight = ScriptUtil.getScreenHeight();

	/**
	 * Each row is {item style, arrow image, label style}; addStyledTab reads columns 0 and 2, and
	 * the draw code reads column 1.
	 */
	static short[][] styleTable = new short[][] {
			new short[] { 4, 1876, 4 },
			new short[] { 40, 7792, 4 } };

	/**
	 * Returns the horizontal width an item takes in the strip, not a height. Style 19 always gets
	 * minH. Style 40 with an icon gets 16 plus the icon width. Any other icon gets the icon width
	 * plus padding. Text gets its width plus padding, but never less than minH.
	 */
	private static int itemHeight(int tabId, int itemId) {
		int minH = ScriptResourceApi.getImageWidth(1964, 0);
		// Scales with the screen: 240 px wide gives 5, 480 gives 10.
		int tabPaddingV = viewWidth * 5 / 240;
		if (itemStyle[tabId] != 19) {
			if (itemStyle[tabId] == 40 && items[tabId][itemId] != null) {
				return 16 + ScriptResourceApi.getImageWidth(
						items[tabId][itemId][0], 0);
			} else if (items[tabId][itemId] != null) {
				return ScriptResourceApi.getImageWidth(
						items[tabId][itemId][0], 0) + tabPaddingV;
			} else {
				// Example: text 30 wide on a 240 screen gives 35; if minH is 40, the method falls
				// through and returns 40.
				int th = ScriptGraphics.getTextWidth(itemTexts[tabId][itemId]);
				th += tabPaddingV;
				if (th >= minH) {
					return th;
				}
			}
		}
		return minH;
	}

	/**
	 * 清除所有标签页
	 */
	public static void reset() {
		// With tabNames null, indexOf returns -1 for every name and the next add call runs init
		// again.
		tabNames = null;
		tabBounds = null;
		items = null;
		itemTexts = null;
		selectedIndex = null;
		scrollOffset = null;
		itemPositions = null;
		focusedItem = null;
		tabWidth = null;
		itemStyle = null;
		labelStyle = null;
		focusedItem = null;
		styleIndex = null;

	}

	public static void removeTab(String tabId) {
		int index = indexOf(tabId);
		if (index < 0) {
			return;
		}

		// A null name frees the slot; indexOf skips it and the add methods refill it, rewriting
		// bounds, items, positions and styles.
		tabNames[index] = null;

		tabBounds[index] = null;

		items[index] = null;

		itemTexts[index] = null;

		selectedIndex[index] = 0;
		scrollOffset[index] = 0;
		itemPositions[index] = null;

		focusedItem[index] = -1;
		tabWidth[index] = 0;
		styleIndex[index] = 0;

	}

	/**
	 * index is not range-checked: a value outside 0..19 throws when itemHeight reads the item
	 * slot.
	 */
	public static void setSelectedIndex(String tabId, int index) {
		int tabIndex = indexOf(tabId);
		if (tabIndex < 0) {
			return;
		}

		// Runs first so that itemPositions holds real x values before they are compared.
		layoutItems(tabId);
		int itemWidth = itemHeight(tabIndex, index);

		short tabX = tabBounds[tabIndex][0];
		short tabW = tabBounds[tabIndex][2];

		int arrowW = ScriptResourceApi
				.getImageWidth(styleTable[styleIndex[tabIndex]][1], 0);
		int arrowH = ScriptResourceApi
				.getImageHeight(styleTable[styleIndex[tabIndex]][1], 0);

		// The strip loses arrowW on each side only when the content is wider than the tab.
		boolean navArrows = needsScroll(tabIndex);
		int visW = tabW - 4 - (navArrows ? 2 * arrowW : 0);
		int visX = tabX + 2 + (navArrows ? arrowW : 0);

		selectedIndex[tabIndex] = (byte) index;

		// This branch measures from tabBounds[2] rather than tabWidth. Example: visX 20, visW 100,
		// item at 150 of width 30, offset 0: the right edge 180 passes tabX + visW, so the offset
		// becomes 60 and the edge lands at 120 = visX + visW.
		if (itemWidth + itemPositions[tabIndex][index]
				- scrollOffset[tabIndex] > (tabX + visW)) {

			scrollOffset[tabIndex] = (short) (itemWidth
					+ itemPositions[tabIndex][index] - visX - visW);
		} else if (itemPositions[tabIndex][index] - scrollOffset[tabIndex] < (visX)) {

			scrollOffset[tabIndex] = (short) (itemPositions[tabIndex][index] - visX);
		}
		// The left-edge branch goes negative for an item at or left of visX, so the offset is
		// clamped back to 0.
		if (scrollOffset[tabIndex] < 0) {
			scrollOffset[tabIndex] = 0;
		}
	}

	/**
	 * Positions already laid out are kept, so widths computed under the previous item style stay
	 * in effect.
	 */
	public static void setStyle(String tabId, int itemStyle_, int labelStyle_) {
		int tabIndex = indexOf(tabId);
		if (tabIndex < 0) {
			return;
		}

		itemStyle[tabIndex] = (byte) itemStyle_;
		labelStyle[tabIndex] = (byte) labelStyle_;
	}

	/**
	 * Fills the first slot whose icon and text are both null, so items stay contiguous, which
	 * countItems relies on; a 21st item is dropped silently. An item added after the tab was laid
	 * out keeps position 0, because layoutItems only runs while slot 0 is 0.
	 */
	public static void addItem(String tabId, short[] iconPair, String text) {
		int index = indexOf(tabId);
		if (index < 0) {
			return;
		}

		for (int j = 0; j < items[index].length; j++) {
			if (items[index][j] == null && itemTexts[index][j] == null) {
				items[index][j] = iconPair;
				itemTexts[index][j] = text;
				return;
			}
		}
	}

	/**
	 * Compares the right edge of the last item, measured from the tab's left x, against tabWidth
	 * minus the 4 pixels of side margins. A tab with no items needs no scrolling.
	 */
	private static boolean needsScroll(int index) {
		int itemCount = countItems(index);
		int maxWidth = tabWidth[index] - 4;
		int tabX = tabBounds[index][0];
		return itemCount > 0 && (itemPositions[index][itemCount - 1] - tabX + itemHeight(index,
				itemCount - 1)) > maxWidth;
	}

	/**
	 * Returns false for a duplicate name or a full registry. The new tab uses item and label style
	 * 4 and styleTable row 0.
	 */
	public static boolean addTab(String tabId, short[] bounds) {
		boolean result = false;
		if (tabNames == null) {
			init();
		}
		// Duplicate names are rejected before any slot is touched.
		if (indexOf(tabId) >= 0) {
			return result;
		}
		for (int i = 0; i < tabNames.length; i++) {
			if (tabNames[i] != null) {
				continue;
			}
			tabNames[i] = tabId;

			tabBounds[i] = bounds;

			items[i] = new short[20][];

			itemTexts[i] = new String[20];

			itemPositions[i] = new short[20];

			itemStyle[i] = 4;
			labelStyle[i] = 4;

			styleIndex[i] = 0;
			// tabWidth starts as the given width; setTabWidth can change it later without touching
			// bounds.
			tabWidth[i] = bounds[2];
			result = true;
			return true;
		}
		// Reached only when all 15 slots hold names.
		ScriptUtil.print("添加标签面板缓冲区溢出！");
		return result;
	}

	/**
	 * style must be 0 or 1, the rows of styleTable; any other value throws before a slot is
	 * claimed.
	 */
	public static boolean addStyledTab(String tabId, short[] bounds, int style) {
		boolean result = false;
		if (tabNames == null) {
			init();
		}
		if (indexOf(tabId) >= 0) {
			return result;
		}
		for (int i = 0; i < tabNames.length; i++) {
			if (tabNames[i] != null) {
				continue;
			}
			tabNames[i] = tabId;

			tabBounds[i] = bounds;

			items[i] = new short[20][];

			itemTexts[i] = new String[20];

			itemPositions[i] = new short[20];

			itemStyle[i] = (byte) styleTable[style][0];
			labelStyle[i] = (byte) styleTable[style][2];
			tabWidth[i] = bounds[2];
			styleIndex[i] = (byte) style;
			result = true;
			return true;
		}
		ScriptUtil.print("添加标签面板缓冲区溢出！");
		return result;
	}

	/**
	 * Returns -1 for an unknown tab name.
	 */
	public static int getSelectedIndex(String tabId) {
		int tabIndex = indexOf(tabId);
		if (tabIndex < 0) {
			return -1;
		}
		return selectedIndex[tabIndex];
	}

	/** Returns 1 while a press is held on the strip, which is the tab bar's, else 0. */
	public static int handleInput(String tabId, int eventFlags) {
		// An unknown tab name returns -1, separate from the 0/1 result.
		int tabIndex = indexOf(tabId);
		if (tabIndex < 0) {
			return -1;
		}

		layoutItems(tabId);
		int curSel = selectedIndex[tabIndex];
		int totalItems = getItemCount(tabId);

		// 1. 获取标签页布局属性
		short tabX = tabBounds[tabIndex][0];
		short tabW = tabBounds[tabIndex][2];

		// 2. 获取箭头图标尺寸
		int arrowW = ScriptResourceApi
				.getImageWidth(styleTable[styleIndex[tabIndex]][1], 0);
		int arrowH = ScriptResourceApi
				.getImageHeight(styleTable[styleIndex[tabIndex]][1], 0);

		// 3. 计算可见区域
		boolean navArrows = needsScroll(tabIndex);
		int visW = tabWidth[tabIndex] - 4 - (navArrows ? 2 * arrowW : 0);
		int visX = tabX + 2 + (navArrows ? arrowW : 0);

		// 4. 检查按键标志
		int deviceType = 0;
		int held = 0;
		if (ScriptSystem.hasFlag(4)) {
			deviceType = 1;
		} else if (ScriptSystem.hasFlag(8)) {
			deviceType = 2;
		}

		// 5. 处理输入事件
		if (((eventFlags & 1) == 1)
				&& (ScriptSystem.hasState(4) || deviceType == 1)) {
			// 选中上一项

			if (curSel > 0) {
				// Scrolls just enough to bring the previous item's left edge to visX.
				int prevSel = curSel - 1;
				if ((itemPositions[tabIndex][prevSel] - scrollOffset[tabIndex]) < (visX)) {
					scrollOffset[tabIndex] = (short) (itemPositions[tabIndex][prevSel] - visX);
				}
				selectedIndex[tabIndex]--;
			}
			// Counters are reset even when the selection was already at the end.
			ScriptSystem.resetCounters();
		} else if (((eventFlags & 1) == 1)
				&& (ScriptSystem.hasState(8) || deviceType == 2)) {
			// 选中下一项

			if (curSel < totalItems - 1) {
				// Scrolls just enough to bring the next item's right edge to visX + visW. Example:
				// position 200, width 40, visX 20, visW 180: the offset becomes 40.
				int nextSel = curSel + 1;
				int nextWidth = itemHeight(tabIndex, nextSel);
				if (((itemPositions[tabIndex][nextSel] + nextWidth) - scrollOffset[tabIndex]) > (visX + visW)) {
					scrollOffset[tabIndex] = (short) (itemPositions[tabIndex][nextSel] + nextWidth - visX - visW);
				}
				selectedIndex[tabIndex]++;
			}
			ScriptSystem.resetCounters();
		} else if ((eventFlags & 2) == 2) {
			// 触摸事件
			if (navArrows
					&& ScriptSystem.applyFlagsInverted(8, tabBounds[tabIndex][0],
							tabBounds[tabIndex][1] - arrowH / 2,
							tabBounds[tabIndex][2], arrowH * 2)) {
				// 拖动标签栏
				held = 1;

				// This branch runs only when navArrows is true, which needsScroll grants only with
				// at least one item, so lastIdx below is never negative.
				int touchX = ScriptSystem.getStatus();
				int touchY = ScriptSystem.getCount();

				// dragAnchor is shared by all tabs and starts at -1, so the first drag
				// after startup is treated as a press.
				if (dragAnchor == -1) {
					dragAnchor = touchX;

					// Only the press sample selects: the first item for which checkOverlap does
					// not return 1 is chosen.
					for (int i = 0; i < totalItems; i++) {
						int itemW = itemHeight(tabIndex, i);

						if (ScriptUtil.checkOverlap(touchX, touchY, 2, 2,
								itemPositions[tabIndex][i]
										- scrollOffset[tabIndex],
								tabBounds[tabIndex][1] - 5, itemW, arrowH + 10) != 1) {
							selectedIndex[tabIndex] = (byte) i;
							break;
						}
					}
				} else {

					// Moving the finger left increases the offset. Example: anchor 100, touch 90
					// moves the content 10 px left.
					int delta = dragAnchor - touchX;
					scrollOffset[tabIndex] += delta;

					if (scrollOffset[tabIndex] < 0) {
						scrollOffset[tabIndex] = 0;
					}

					int lastIdx = totalItems - 1;
					int lastW = itemHeight(tabIndex, lastIdx);
					// Stops the scroll once the last item's right edge would come inside the
					// visible strip's right edge.
					if ((itemPositions[tabIndex][lastIdx] + lastW)
							- scrollOffset[tabIndex] < visX + visW) {
						scrollOffset[tabIndex] = (short) (itemPositions[tabIndex][lastIdx]
								+ lastW - visX - visW);
					}

					dragAnchor = touchX;
				}
			} else {
				// Any touch outside the drag zone ends the drag, so the next drag starts with a
				// fresh anchor.
				dragAnchor = -1; // 重置拖拽状态

				// 检查标签文字区域
				if (ScriptSystem.applyFlags(1, visX,
						tabBounds[tabIndex][1] - 5, visW, arrowH + 10)) {

					// Selects the first item hit under the touch and scrolls it fully into view,
					// the same way the key handlers do.
					for (int i = 0; i < totalItems; i++) {
						int itemW = itemHeight(tabIndex, i);

						if (ScriptSystem.applyFlagsInverted(1,
								itemPositions[tabIndex][i]
										- scrollOffset[tabIndex],
								tabBounds[tabIndex][1] - 5, itemW, arrowH + 10)) {
							selectedIndex[tabIndex] = (byte) i;
							// 调整视图滚动位置
							int itemRight = itemPositions[tabIndex][i]
									+ itemW - scrollOffset[tabIndex];
							if (itemRight > (visX + visW)) {
								scrollOffset[tabIndex] = (short) (itemPositions[tabIndex][i]
										+ itemW - visX - visW);
							} else if (itemPositions[tabIndex][i]
									- scrollOffset[tabIndex] < visX) {
								scrollOffset[tabIndex] = (short) (itemPositions[tabIndex][i] - visX);
							}
							ScriptSystem.resetCounters();
							break;
						}
					}
				} else if (navArrows) {
					// 处理箭头点击
					int scrollDelta = 0;

					// The arrows scroll by the width of the selected item and leave the selection
					// as it is; with no arrow hit, the delta stays 0 and only the clamps run.
					if (ScriptSystem
							.applyFlagsInverted(1, tabBounds[tabIndex][0],
									tabBounds[tabIndex][1] - 5, arrowW,
									arrowH + 10)) {
						// 左箭头
						scrollDelta = -itemHeight(tabIndex, curSel);
						ScriptSystem.resetCounters();
					} else if (ScriptSystem.applyFlagsInverted(1, visX + visW,
							tabBounds[tabIndex][1] - 5, arrowW, arrowH + 10)) {
						// 右箭头
						scrollDelta = itemHeight(tabIndex, curSel);
						ScriptSystem.resetCounters();
					}

					// Same clamps as the drag: not below 0, and not past the last item's right
					// edge.
					scrollOffset[tabIndex] += scrollDelta;

					if (scrollOffset[tabIndex] < 0) {
						scrollOffset[tabIndex] = 0;
					}

					int lastIdx = totalItems - 1;
					int lastW = itemHeight(tabIndex, lastIdx);
					if ((itemPositions[tabIndex][lastIdx] + lastW)
							- scrollOffset[tabIndex] < visX + visW) {
						scrollOffset[tabIndex] = (short) (itemPositions[tabIndex][lastIdx]
								+ lastW - visX - visW);
					}
				}
			}
		}

		return held;
	}

	/**
	 * 初始化标签面板
	 */
	private static void init() {
		// Every per-tab array gets maxTabs entries; the item arrays for a slot are created only
		// when a tab claims it.
		tabNames = new String[maxTabs];
		tabBounds = new short[maxTabs][];
		items = new short[maxTabs][][];
		itemTexts = new String[maxTabs][];
		selectedIndex = new byte[maxTabs];
		scrollOffset = new short[maxTabs];
		itemPositions = new short[maxTabs][];
		itemStyle = new byte[maxTabs];
		styleIndex = new byte[maxTabs];
		labelStyle = new byte[maxTabs];

		initialized = Platform2.getPlatform() != 0;

		// 初始化焦点列表
		focusedItem = new byte[maxTabs];
		tabWidth = new short[maxTabs];
		// focusedItem starts at -1 in every slot, not at the default 0.
		for (int i = 0; i < maxTabs; i++) {
			focusedItem[i] = -1;
		}
	}

	/**
	 * 判断面板是否已滚动
	 */
	private static boolean isScrolled(int tabId) {
		// True while the strip is scrolled at all, which is when render draws the left arrow.
		return scrollOffset[tabId] > 0;
	}

	/**
	 * Uses item style 30 and label style 14; styleIndex is not written, so it stays 0 for a fresh
	 * or removed slot and the arrows come from styleTable row 0.
	 */
	public static boolean addPlainTab(String tabId, short[] bounds) {
		boolean result = false;
		if (tabNames == null) {
			init();
		}
		if (indexOf(tabId) >= 0) {
			return result;
		}
		for (int i = 0; i < tabNames.length; i++) {
			if (tabNames[i] != null) {
				continue;
			}

			tabNames[i] = tabId;
			tabBounds[i] = bounds;
			items[i] = new short[20][];
			itemTexts[i] = new String[20];
			itemPositions[i] = new short[20];
			itemStyle[i] = 30;
			labelStyle[i] = 14;
			tabWidth[i] = bounds[2];
			result = true;
			return true;
		}
		ScriptUtil.print("添加标签面板缓冲区溢出！");
		return result;
	}
	
	/**
	 * Draws in three passes: the visible items clipped to the strip, then the arrows that apply,
	 * then the selected item again with its second icon and the highlight flag. Last comes the
	 * label panel under the strip.
	 */
	public static void render(String tab) {
		int tabId = indexOf(tab);
		if (tabId < 0) {
			return;
		}
		layoutItems(tab);
		int itemNum = getItemCount(tab);
		short[][] itemList = items[tabId];
		int currentIdx = selectedIndex[tabId];
		short scrollPos = scrollOffset[tabId];

		// 1. 获取标签页基础属性
		short tabX = tabBounds[tabId][0];
		short tabY = tabBounds[tabId][1];
		short tabW = tabBounds[tabId][2];
		short tabH = tabBounds[tabId][3];

		// 2. 获取箭头图标尺寸
		int arrowW = ScriptResourceApi.getImageWidth(
				styleTable[styleIndex[tabId]][1], 0);
		int arrowH = ScriptResourceApi.getImageHeight(
				styleTable[styleIndex[tabId]][1], 0);

		// 3. 计算可见区域
		boolean navArrows = needsScroll(tabId);
		int visW = tabWidth[tabId] - 4 - (navArrows ? 2 * arrowW : 0);
		int visX = tabX + 2 + (navArrows ? arrowW : 0);

		// 保存当前剪扯区域，后面统一恢复
		int[] prevClip = ScriptGraphics.getClip();
		// Clipping keeps items that are only partly visible from drawing over the arrows.
		ScriptGraphics.setClip(visX, tabY - 4, visW, arrowH + 4);
		// This value is the vertical size used to center items. Example: arrowH 20 and a value of
		// 14 put items at tabY + 3.
		int itemYOrig = TipDialog.getFrameWidth(itemStyle[tabId]);

		for (int idx = 0; idx < itemNum; idx++) {
			int curW = itemHeight(tabId, idx);
			int itemLeft = itemPositions[tabId][idx] - scrollPos;

			// 跳过不可见项
			if (itemLeft + curW < visX || itemLeft >= visX + visW) {
				// Items lying wholly outside the strip are skipped instead of being drawn into the
				// clip.
				continue;
			}

			int yOff = 0;
			// The selected item is drawn 2 px higher than the others.
			if (idx == currentIdx) {
				yOff = 2; // 选中项Y偏移
			}

			if (itemList[idx] != null) {
				TipDialog.drawCenteredFrame(itemLeft, (arrowH - itemYOrig) / 2
						+ tabY - yOff, itemStyle[tabId], curW,
						itemList[idx][0], false);
			} else {
				TipDialog.drawCenteredText(itemLeft, (arrowH - itemYOrig) / 2
						+ tabY - yOff, itemStyle[tabId], curW,
						itemTexts[tabId][idx], false);
			}
		}

		ScriptGraphics.setClip(prevClip[0], prevClip[1], prevClip[2],
				prevClip[3]);

		// 6. 绘制箭头图标
		if (isScrolled(tabId)) {
			// The left arrow is drawn only after scrolling; the right arrow is the same image
			// drawn with last argument 2 at the strip's right end.
			ScriptResourceApi.drawImage(styleTable[styleIndex[tabId]][1],
					tabX + 2, tabY, 0);
		}
		if (overflowsEnd(tabId)) {
			ScriptResourceApi.drawImage(styleTable[styleIndex[tabId]][1],
					tabWidth[tabId] + tabX - arrowW - 2, tabY, 2);
		}

		// 7. 绘制当前选中项
		ScriptGraphics.setClip(visX, tabY - 1, visW, arrowH + 2);

		// Nothing is drawn here while the selected index points at no item, as in an empty tab.
		if (itemList[currentIdx] != null) {
			TipDialog.drawCenteredFrame(itemPositions[tabId][currentIdx]
					- scrollPos, tabY + arrowH - itemYOrig, itemStyle[tabId],
					itemHeight(tabId, currentIdx), itemList[currentIdx][1], true);
		} else if (itemTexts[tabId][currentIdx] != null) {
			TipDialog.drawCenteredText(itemPositions[tabId][currentIdx]
					- scrollPos, tabY + arrowH - itemYOrig, itemStyle[tabId],
					itemHeight(tabId, currentIdx), itemTexts[tabId][currentIdx],
					true);
		}

		// 恢复剪扯区域
		ScriptGraphics.setClip(prevClip[0], prevClip[1], prevClip[2],
				prevClip[3]);
		// The panel starts below the arrow row and fills the rest of tabBounds' height, using the
		// bounds width rather than tabWidth.
		TipDialog.drawPanel(labelStyle[tabId], tabX, tabY + arrowH, tabW, tabH
				- arrowH);
	}

	public static void setTabWidth(String tab, int width) {
		int tabId = indexOf(tab);
		if (tabId < 0) {
			return;
		}
		// Layout is not redone, so existing positions stay; only the visible width and the
		// overflow tests change.
		tabWidth[tabId] = (short) width;
	}
	
	/** 判断标签内容是否溢出到面板 */
	private static boolean overflowsEnd(int tabId) {
		// True when the last item's right edge, after scrolling, lies past the strip's right end;
		// render uses it to draw the right arrow.
		int itemNum = countItems(tabId);
		short scrollPos = scrollOffset[tabId];
		short tabX = tabBounds[tabId][0];
		short tabW = tabBounds[tabId][2];

		// 2. 获取箭头图标尺寸
		int arrowW = ScriptResourceApi.getImageWidth(
				styleTable[styleIndex[tabId]][1], 0);

		// 3. 计算可见区域
		boolean navArrows = needsScroll(tabId);
		int visW = navArrows ? tabWidth[tabId] - 4 - 2 * arrowW
				: tabWidth[tabId] - 4;
		int visX = tabX + 2 + (navArrows ? arrowW : 0);

		return itemNum > 0 && (itemPositions[tabId][itemNum - 1]
				+ itemHeight(tabId, itemNum - 1) - scrollPos) > (visX + visW);
	}

	/** 统计标签项数量 */
	private static int countItems(int tabId) {
		// Counts filled slots from 0 up to the first slot with neither icon nor text, the same
		// count as getItemCount but by slot index.
		int count = 0;
		short[][] tabItems = items[tabId];
		for (int i = 0; i < tabItems.length; i++) {
			if (tabItems[i] == null && itemTexts[tabId][i] == null) {
				break;
			}
			count++;
		}
		return count;
	}

	/**
	 * 渲染平面滚动标签
	 * 
	 * @param tab
	 *            标签页ID
	 */
	public static void renderFlat(String tab) {
		// Unlike render, always reserves arrow space on both sides and always draws both arrows,
		// and draws neither the selected overlay nor the label panel.
		int tabId = indexOf(tab);
		if (tabId < 0) {
			return;
		}
		layoutItems(tab);
		int itemNum = getItemCount(tab);
		short[][] itemList = items[tabId];
		int currentIdx = selectedIndex[tabId];
		short scrollPos = scrollOffset[tabId];

		// 1. 获取标签页基础属性
		short tabX = tabBounds[tabId][0];
		short tabY = tabBounds[tabId][1];
		short tabW = tabBounds[tabId][2];
		short tabH = tabBounds[tabId][3];

		// 2. 获取箭头图标尺寸
		int arrowW = ScriptResourceApi.getImageWidth(
				styleTable[styleIndex[tabId]][1], 0);
		int arrowH = ScriptResourceApi.getImageHeight(
				styleTable[styleIndex[tabId]][1], 0);

		// 3. 计算可见区域
		boolean navArrows = needsScroll(tabId);
		int visW = tabWidth[tabId] - 4 - 2 * arrowW;
		int visX = tabX + arrowW + 2;

		// 保存当前剪扯区域，后面统一恢复
		int[] prevClip = ScriptGraphics.getClip();

		// The clip starts 2 px above tabY so the raised selected item still shows.
		ScriptGraphics.setClip(visX, tabY - 2, visW, arrowH + 2);

		int itemYOrig = TipDialog.getFrameWidth(itemStyle[tabId]);

		for (int i = 0; i < itemNum; i++) {
			int curW = itemHeight(tabId, i);
			int itemLeft = itemPositions[tabId][i] - scrollPos;
			if (itemLeft + curW < visX || itemLeft >= visX + visW) {
				continue;
			}
			int yOff = 0;
			if (i == currentIdx) {
				yOff = 2;
			}
			if (itemList[i] != null) {
				TipDialog.drawCenteredFrame(itemLeft,
						(arrowH - itemYOrig) / 2 + tabY - yOff,
						itemStyle[tabId], curW, itemList[i][0], false);
			} else {
				TipDialog.drawCenteredText(itemLeft, (arrowH - itemYOrig) / 2
						+ tabY - yOff, itemStyle[tabId], curW,
						itemTexts[tabId][i], false);
			}
		}
		// 5. 恢复统一的剪扯区域
		ScriptGraphics.setClip(prevClip[0], prevClip[1], prevClip[2],
				prevClip[3]);
		
		// 6. 绘制箭头图标
		ScriptResourceApi.drawImage(styleTable[styleIndex[tabId]][1], tabX + 2,
				tabY, 0);
		ScriptResourceApi.drawImage(styleTable[styleIndex[tabId]][1],
				tabWidth[tabId] + tabX - arrowW - 2, tabY, 2);
	}

	/**
	 * 初始化标签页项位置
	 */
	private static void layoutItems(String tab) {
		// Positions are laid out in order with no gap, starting past a left-arrow slot.
		// needsScroll reads those positions, so they are written before it runs. Without
		// scrolling, all are shifted back by arrowW. Example: tabX 10, arrowW 12, widths 30 and 40
		// give 24 and 54, or 12 and 42 without scrolling.
		int tabId = indexOf(tab);
		if (tabId < 0) {
			return;
		}

		// A tab with no items keeps 0 in slot 0, so its layout is tried again on each call until
		// items exist.
		if (itemPositions[tabId][0] != 0) {
			return;
		}

		int totalItems = getItemCount(tab);

		// 获取箭头图标尺寸
		int arrowW = ScriptResourceApi.getImageWidth(
				styleTable[styleIndex[tabId]][1], 0);

		int currentPos = tabBounds[tabId][0] + arrowW + 2;
		int spacing = 0;

		// 计算每个项的位置
		for (int i = 0; i < totalItems; i++) {
			int itemW = itemHeight(tabId, i);
			itemPositions[tabId][i] = (short) currentPos;
			currentPos = currentPos + itemW + spacing;
		}
		if (!needsScroll(tabId)) {
			for (int i = 0; i < totalItems; i++) {
				itemPositions[tabId][i] -= arrowW;
			}
		}
	}

	/**
	 * Returns 0 for an unknown tab.
	 */
	private static int getItemCount(String tabId) {
		int count = 0;
		int index = indexOf(tabId);
		if (index < 0) {
			return count;
		}
		short[][] arr = items[index];
		for (int j = 0; j < arr.length; j++) {
			if (arr[j] == null && itemTexts[index][j] == null) {
				break;
			}
			count++;
		}
		return count;
	}

	/**
	 * Linear scan over the slots; returns -1 before init, after reset, or when no slot holds the
	 * name. A null tabId throws once any slot is filled.
	 */
	private static int indexOf(String tabId) {
		if (tabNames != null) {
			for (int i = 0; i < tabNames.length; i++) {
				if (tabNames[i] == null) {
					continue;
				}
				if (tabId.equals(tabNames[i])) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}
}
