package valneRen.game.comUI;

import scriptAPI.api.ScriptMath;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystem;
import scriptAPI.api.ScriptUtil;

import valneRen.SceneManager;
import valneRen.game.BattleScreen;
import valneRen.game.TipDialog;

/**
 * Manages up to 50 scrollable list components.
 * <p>
 * Each managed list has a name, items (integer sizes), display area,
 * scroll state, and cursor position.
 * <p>
 * Touch: a tap on an item selects it when released; holding longer than
 * 250 ms or dragging more than 50 pixels cancels the tap.
 */
public class ListManager {

    /** @Comment 最大列表数量。 */
    public static final int MAX_LISTS = 50;
    /** @Comment 单条列表项目之间的间隔。 */
    public static final int ITEM_PADDING = 3;
    /** @Comment 确认选择时加到光标索引上的返回值偏移量。 */
    public static final int RESULT_OFFSET = 10000;

    /** @Comment 滚动步长（每次滚动滚多少像素）。 */
    static final int SCROLL_STEP = 20;
    /** @Comment 触摸开始时的锚定 Y 坐标。 */
    static int touchAnchor;
    /** @Comment 触摸开始时的时间戳（毫秒）。 */
    static long touchTime;
    /** @Comment 按下超过该时长则取消点选（毫秒）。 */
    static final int HOLD_TIME = 250;
    /** @Comment 默认重复间隔（按键长按时移动光标的初始间隔，毫秒）。 */
    static final int DEFAULT_REPEAT_DELAY = 400;
    /** @Comment 上一次重复输入的时间戳。 */
    static long lastRepeatTime;
    /** @Comment 每次重复时加速的步长。 */
    static final int REPEAT_STEP = 20;

    /** @Comment 各列表的名称数组。 */
    private static String[] listNames;
    /** @Comment 各列表的运行时状态数组（坐标、尺寸、滚动偏移、项目总高度）。 */
    private static short[][] listStats;
    /** @Comment 各列表的滚动条坐标与尺寸。 */
    private static short[][] listBounds;
    /** @Comment 各列表的项目高度数组。 */
    private static short[][] itemSizes;
    /** @Comment 各列表的光标当前索引。 */
    private static short[] cursorIndex;
    /** @Comment 各列表触摸按下的项目索引（-1 表示无）。 */
    private static short[] pressedIndex;
    /** @Comment 触摸拖拽起始 Y 坐标（用于计算拖拽偏移）。 */
    static int dragStartY = -1;
    /** @Comment 当前拖拽模式：-1=无拖拽、0=主列表拖拽、1=滚动条拖拽。 */
    static byte dragMode = -1;
    /** @Comment 当前的光标按键重复延迟（毫秒）。 */
    static int repeatDelay = DEFAULT_REPEAT_DELAY;

    // ------------------------------------------------------------------
    // Public API
    // ------------------------------------------------------------------

    /**
     * Advances the scroll offset of a list by one step once {@code delay}
     * milliseconds have passed since {@code timer}; wraps back to the top
     * after reaching the bottom.
     *
     * @param name   list name
     * @param delay  delay in ms before the next step
     * @param timer  previous timestamp (0 = current time)
     * @return 0 normally, 3 when wrapped to the top, 2 when no scrolling
     *         is needed, -1 for unknown name
     */
    public static int pollScroll(String name, long delay, long timer) {
        int result = 0;
        // A timer of 0 is replaced with the current time. The step then only happens when delay is
        // 0 or less.
        if (timer == 0) {
            timer = SceneManager.getTimeMillis();
        }
        boolean ready = SceneManager.getTimeMillis() - timer >= delay;
        int i = indexOf(name);

        if (i < 0) {
            result = -1;                                            // illegal name
        } else {
            // The range is how far the content can scroll. When it is zero or negative, everything
            // fits and 2 is returned.
            int range = listStats[i][5] - listStats[i][3];
            if (ready) {
                if (range > 0) {
                    // When the offset equals the range, the list is at the bottom. It wraps to
                    // offset 0 and returns 3.
                    if (listStats[i][4] == range) {
                        listStats[i][4] = 0;                        // bottom reached
                        result = 3;
                    } else {
                        listStats[i][4]++;
                        if (listStats[i][4] > range) {
                            listStats[i][4] = 0;                    // restore
                        }
                    }
                } else {
                    result = 2;                                     // scrolling not needed
                }
            }
        }
        return result;
    }

    /**
     * Initialises an empty component with the given items.
     * <pre>
     * short[] items = {80, 50, 40, 60};
     * ListManager.addList("test", items);
     * </pre>
     *
     * @param name  list name
     * @param items item sizes
     * @return 0 OK, 1 overflow, 2 null / duplicate name
     */
    public static int addList(String name, short[] items) {
        int result = 0;
        // A null items array is rejected with the same code as a duplicate name.
        if (items == null) return 2;
        if (listNames == null) {
            initTables();
        }
        // Names must be unique, because every other method finds a list by the first matching
        // name.
        for (int i = 0; i < listNames.length; i++) {  // reject duplicate
            if (listNames[i] != null && listNames[i].equals(name)) {
                return 2;
            }
        }
        for (int i = 0; i < listNames.length; i++) {
            if (listNames[i] == null) {
                listNames[i] = name;
                // The entries of items are copied in order into x, y, width, height, offset and
                // total. Anything not supplied stays 0.
                listStats[i] = new short[6];            // [x, y, w, h, scrollOffset, totalItemHeight]
                for (int j = 0; j < items.length && j < listStats[i].length; j++) {
                    listStats[i][j] = items[j];
                }
                // default scrollbar at the right edge of the list area
                listBounds[i] = new short[]{
                        (short) (listStats[i][0] + listStats[i][2]),
                        listStats[i][1],
                        listStats[i][3],
                        0
                };
                pressedIndex[i] = -1;
                return result;
            }
        }
        // All 50 slots are in use, so the list is not added.
        ScriptUtil.print("\u6dfb\u52a0\u5217\u8868\u7f13\u51b2\u533a\u6ea2\u51fa\uff01");
        return 1;
    }

    /**
     * Frees all components managed by this manager.
     */
    public static void clearAll() {
        if (listNames == null) return;
        for (int i = 0; i < listNames.length; i++) {
            // Every slot is released, but the tables themselves stay allocated for reuse.
            listNames[i]     = null;
            listStats[i]     = null;
            itemSizes[i]     = null;
            listBounds[i]    = null;
            cursorIndex[i]   = 0;
        }
    }

    /**
     * Removes all items from a component.
     *
     * @param name list name
     */
    public static void clearItems(String name) {
        int idx = indexOf(name);
        if (idx < 0) return;
        if (itemSizes[idx] == null) return;

        int count = getItemCount(name);
        // Items are removed from the last one backwards, so each removal shifts nothing that is
        // still waiting to be removed.
        for (int i = count - 1; i >= 0; i--) {
            removeItem(name, i);
        }
    }

    /**
     * Appends an item to the tail of a component.
     *
     * @param name  list name
     * @param item  height of the item
     */
    public static void appendItem(String name, int item) {
        int idx = indexOf(name);
        if (idx < 0) {
            return;
        }
        if (itemSizes[idx] == null) {
            // Lazily allocated with room for 200 items. A zero height marks the end of the list,
            // so a zero-height item would end the list at that point.
            itemSizes[idx] = new short[200];
        }
        // Appending walks to the first empty (zero) slot and adds every earlier item plus 3 pixels
        // of padding each. For example, with {80, 50} already present, appending 40 gives 83 + 53
        // + 3 + 40 = 179.
        int totalHeight = 0;
        for (int j = 0; j < itemSizes[idx].length; j++) {
            totalHeight += itemSizes[idx][j] + ITEM_PADDING;
            if (itemSizes[idx][j] == 0) {
                itemSizes[idx][j] = (short) item;
                totalHeight += itemSizes[idx][j];
                break;
            }
        }
        listStats[idx][5] = (short) totalHeight;
    }

    /**
     * Replaces an item at the given index.
     *
     * @param name  list name
     * @param index item index
     * @param item  new height
     */
    public static void setItem(String name, int index, int item) {
        // Zero or negative heights are rejected, because a zero would read as the end-of-list
        // marker.
        if (item <= 0 || index < 0) return;
        int idx = indexOf(name);
        if (idx < 0 || itemSizes[idx] == null) return;

        short temp = itemSizes[idx][index];
        itemSizes[idx][index] = (short) item;

        // The total is recounted only up to the first empty slot, and one padding is dropped at
        // the end. For example, {80, 50, 40} gives 83 + 53 + 43 - 3 = 176.
        int totalHeight = 0;
        int j;
        for (j = 0; j < itemSizes[idx].length; j++) {
            if (itemSizes[idx][j] != 0) {
                totalHeight += itemSizes[idx][j] + ITEM_PADDING;
                continue;
            }
            // An index at or past the first empty slot would leave a gap in the list, so the old
            // value is put back and the total is left untouched.
            if (index >= j) {
                itemSizes[idx][index] = temp;
                return;
            }
            break;
        }
        listStats[idx][5] = (short) (totalHeight - ITEM_PADDING);
    }

    /**
     * Draws the scroll indicator of a component. Has no effect when the
     * total item height fits inside the display height.
     *
     * @param name  list name
     * @param x     x of top-left corner
     * @param y     y of top-left corner
     * @param width drawing width
     */
    public static void drawList(String name, int x, int y, int width) {
        int idx = indexOf(name);
        if (idx < 0) return;
        // When the items fit within the display height there is nothing to scroll, so no indicator
        // is drawn.
        if (listStats[idx][3] >= listStats[idx][5]) return;

        TipDialog.drawButtonFrame(x, y, width,
                listStats[idx][5] - listStats[idx][3],
                listStats[idx][4], 0, 0);
    }

    private static void initTables() {
        // All tables share the same 50 slots, and the slot index is what links a name to its
        // state.
        listNames    = new String[MAX_LISTS];
        listStats    = new short[MAX_LISTS][];
        listBounds = new short[MAX_LISTS][];
        itemSizes    = new short[MAX_LISTS][];
        cursorIndex      = new short[MAX_LISTS];
        pressedIndex     = new short[MAX_LISTS];
    }

    /**
     * Removes an item from a component.
     *
     * @param name  list name
     * @param index item index to remove
     */
    public static void removeItem(String name, int index) {
        int idx = indexOf(name);
        if (idx < 0 || itemSizes[idx] == null || index < 0
                || index >= itemSizes[idx].length) return;

        // The total shrinks by the removed item plus its padding. Later items then shift one slot
        // to the left, and the last slot becomes 0.
        listStats[idx][5] -= itemSizes[idx][index] + ITEM_PADDING;
        for (int j = 0; j < itemSizes[idx].length; j++) {
            if (j == itemSizes[idx].length - 1) {
                itemSizes[idx][itemSizes[idx].length - 1] = 0;
            } else if (j >= index) {
                itemSizes[idx][j] = itemSizes[idx][j + 1];
            }
        }
    }

    /**
     * Sets the scrollbar coordinates and size of a component.
     *
     * @param name   list name
     * @param bounds [scrollbarX, scrollbarY, scrollbarHeight, imageId]
     * @return true on success
     */
    public static boolean setBounds(String name, short[] bounds) {
        boolean ok = false;
        int idx = indexOf(name);
        if (idx >= 0) {
            // A fresh 4-entry array is made each time. Entries not supplied in bounds stay 0, and
            // index 3 selects the image frame used for the scrollbar size.
            listBounds[idx] = new short[4];
            for (int i = 0; i < bounds.length; i++) {
                listBounds[idx][i] = bounds[i];
            }
            ok = true;
        } else {
            ScriptUtil.print("\u627e\u4e0d\u5230\u5217\u8868\uff01");
        }
        return ok;
    }

    /**
     * Returns scroll-state parameters of an input list.
     * <pre>
     * short[] s = ListManager.getStats("test");
     * // s[0] component left x
     * // s[1] component top y
     * // s[2] drawing width
     * // s[3] drawing height and scrollbar height
     * // s[4] scroll offset of the display area
     * // s[5] item total height
     * </pre>
     *
     * @param name list name
     * @return statistics, or null
     */
    public static short[] getStats(String name) {
        int idx = indexOf(name);
        if (idx >= 0) {
            // This returns the live state array, so writes through it change the list directly.
            return listStats[idx];
        }
        return null;
    }

    /**
     * Returns the cursor index of a component, or -1 for unknown name.
     *
     * @param name list name
     * @return cursor index, or -1
     */
    public static int getCursor(String name) {
        int idx = indexOf(name);
        if (idx >= 0) {
            return cursorIndex[idx];
        }
        return -1;
    }

    /**
     * Sets the cursor index of a component.
     *
     * @param name  list name
     * @param index cursor index (0-based)
     */
    public static void setCursor(String name, int index) {
        int idx = indexOf(name);
        if (idx < 0) return;
        int size = getItemCount(name);
        // Out-of-range indexes are ignored, and the cursor keeps its previous value.
        if (index < 0 || index >= size) return;

        cursorIndex[idx] = (short) index;
        int itemOffset = itemOffset(name, (int) index);
        short height  = listStats[idx][3];
        short scroll  = listStats[idx][4];
        // Setting the cursor also scrolls just enough to bring the item into view, using the same
        // rules as key movement.
        if (itemOffset - scroll < 0) {
            listStats[idx][4] = (short) (itemOffset - itemOffset(name, 0));
        } else if (itemSizes[idx][(int) index] + itemOffset - scroll > height) {
            listStats[idx][4] = (short) (itemSizes[idx][(int) index] + itemOffset - height);
        }
    }

    /**
     * Removes a component by name.
     *
     * @param name list name
     */
    public static void removeList(String name) {
        int idx = indexOf(name);
        if (idx >= 0) {
            listNames[idx]    = null;
            listStats[idx]    = null;
            itemSizes[idx]    = null;
            listBounds[idx]   = null;
            cursorIndex[idx]  = 0;
        }
    }

    /**
     * Sets the scroll offset of a component (0-based, y-axis).
     *
     * @param name   list name
     * @param offset y-offset
     */
    public static void setScrollOffset(String name, int offset) {
        int idx = indexOf(name);
        if (idx >= 0) {
            listStats[idx][4] = (short) offset;
        }
    }

    /**
     * Returns the item count of a component.
     *
     * @param name list name
     * @return item count, or 0 for unknown name
     */
    public static int getItemCount(String name) {
        int count = 0;
        int idx = indexOf(name);
        if (idx >= 0) {
            if (itemSizes[idx] != null) {
                // Counting stops at the first zero height, so the count equals the number of
                // leading non-zero items.
                for (int i = 0; i < itemSizes[idx].length; i++) {
                    if (itemSizes[idx][i] != 0) {
                        count++;
                    } else {
                        break;
                    }
                }
            } else {
                count = 0;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------
    // Interaction — update (handle touch / keyboard input)
    // ------------------------------------------------------------------

    /**
     * Updates a component (handles input, touch, scrolling).
     *
     * @param name name of the input component
     * @param type interaction flags: bit 1 enables key input,
     *             bit 2 enables touch input
     * @return -1 for illegal name or when moving up past the first item,
     *         the item count when moving down past the last item,
     *         -(i + 100) when item i was tapped,
     *         i + {@link #RESULT_OFFSET} when item i was confirmed,
     *         otherwise the cursor index
     */
    public static int updateInput(String name, int type) {
        int result;
        long tStamp = SceneManager.getTimeMillis();

        int idx = indexOf(name);
        if (idx < 0) return -1;
        int size = getItemCount(name);

        short cursor       = cursorIndex[idx];
        short mPressedIndex = pressedIndex[idx];
        short x       = listStats[idx][0];
        // The item area starts 3 pixels below the list's top edge, and this shifted y is what the
        // hit tests use.
        int   y = listStats[idx][1] + ITEM_PADDING;
        short width   = listStats[idx][2];
        short height  = listStats[idx][3];
        short scroll  = listStats[idx][4];
        short total   = listStats[idx][5];
        int   tipState = TipDialog.getPressDelayState();
        boolean insideArea = false;
        int pressedY = ScriptSystem.getInvalid();
        int keyState = ScriptSystem.getNoValue();
        int zoomValue = ScriptSystem.getZero();

        if (keyState >= x && keyState <= x + width
                && pressedY >= y && pressedY <= y + height) {
            insideArea = true;
        }

        if (tipState == 0) {
            // Confirm takes priority over direction keys in the same frame. It also resets key
            // repeat, so the next key press starts slow again.
            if ((type & 1) == 1 && ScriptSystem.hasState(65536)) {
                tipState = 2;
                repeatDelay = DEFAULT_REPEAT_DELAY;
                lastRepeatTime = 0;
                ScriptSystem.resetCounters();
            }
            // ---------- key input ----------
            else if ((type & 1) == 1 && (ScriptSystem.hasState(1) || ScriptSystem.hasFlag(1))) {
                // While the repeat delay has not yet elapsed the key is ignored, and the current
                // cursor is returned unchanged.
                if ((tStamp - lastRepeatTime) < repeatDelay) {
                    return cursorIndex[idx];
                }
                // Key repeat speeds up as the key is held. For moving up, the first press sets 420
                // and then subtracts 20, giving 400. The next repeat sees exactly 400 and jumps to
                // 120, giving 100, then 80, 60, and finally 40, where it stops.
                if (lastRepeatTime == 0) {
                    repeatDelay = DEFAULT_REPEAT_DELAY + 20;
                } else if (repeatDelay == DEFAULT_REPEAT_DELAY) {
                    repeatDelay = 120;
                }
                lastRepeatTime = tStamp;
                if (repeatDelay > 40) {
                    repeatDelay -= REPEAT_STEP;
                }
                // Moving up from the first item does not move the cursor. The -1 tells the caller
                // that the top was passed.
                if (cursor <= 0) return -1;
                int itemOffset = itemOffset(name, cursor - 1);
                // Only scroll when the new item's top is above the visible area. The offset
                // becomes that item's distance from item 0.
                if (itemOffset - scroll < 0) {
                    listStats[idx][4] = (short) (itemOffset - itemOffset(name, 0));
                }
                cursorIndex[idx]--;
                if (ScriptSystem.hasState(1)) {
                    ScriptSystem.resetCounters();
                }
            } else if ((type & 1) == 1 && (ScriptSystem.hasState(2) || ScriptSystem.hasFlag(2))) {
                if ((tStamp - lastRepeatTime) < repeatDelay) {
                    return cursorIndex[idx];
                }
                // Moving down follows the same pattern as moving up, but with a floor of 60. The
                // delays run 400, then 180 (200 minus 20), 160, and so on down to 60.
                if (lastRepeatTime == 0) {
                    repeatDelay = DEFAULT_REPEAT_DELAY + 20;
                } else if (repeatDelay == DEFAULT_REPEAT_DELAY) {
                    repeatDelay = 200;
                }
                lastRepeatTime = tStamp;
                if (repeatDelay > 60) {
                    repeatDelay -= REPEAT_STEP;
                }
                // Moving down from the last item returns the item count, so callers can tell the
                // bottom was passed.
                if (cursor >= size - 1) return size;
                int itemOffset = itemOffset(name, cursor + 1);
                // Scroll only when the new item's bottom edge falls below the display height. The
                // offset is chosen so that this item's bottom lines up with the bottom of the
                // area.
                if (itemSizes[idx][cursor + 1] + itemOffset - scroll > height) {
                    listStats[idx][4] = (short) (itemSizes[idx][cursor + 1] + itemOffset - height);
                }
                cursorIndex[idx]++;
                if (ScriptSystem.hasState(2)) {
                    ScriptSystem.resetCounters();
                }
            }
            // ---------- slide input ----------
            else if (zoomValue > 0 && insideArea) {
                // A positive wheel value scrolls up by 20 pixels per unit, stopping at offset 0.
                listStats[idx][4] -= ScriptMath.abs(zoomValue) * SCROLL_STEP;
                if (listStats[idx][4] < 0) {
                    listStats[idx][4] = 0;
                }
            } else if (zoomValue < 0 && insideArea) {
                // Downward wheel scrolling happens only when the items are taller than the
                // display. It stops where the last item's bottom meets the bottom of the area.
                if (listStats[idx][5] > height) {
                    listStats[idx][4] += ScriptMath.abs(zoomValue) * SCROLL_STEP;
                    if (listStats[idx][5] - listStats[idx][4] < height) {
                        listStats[idx][4] = (short) (listStats[idx][5] - height);
                    }
                }
            } else {
                // With no key or wheel input, the repeat state is reset, so the next press starts
                // again at the initial delay.
                if ((type & 1) == 1) {
                    repeatDelay = DEFAULT_REPEAT_DELAY;
                    lastRepeatTime = 0;
                }
                if ((type & 2) == 2) {   // touch input is allowed
                    int touchState = ScriptSystem.getStatus();
                    int touchY = ScriptSystem.getCount();
                    short imgX = listBounds[idx][0];
                    short imgY = listBounds[idx][1];
                    short imgH = listBounds[idx][2];
                    int imgW = ScriptResourceApi.getImageWidth(TipDialog.scrollBarFrames[listBounds[idx][3]][2], 0);
                    int imgDH = ScriptResourceApi.getImageHeight(TipDialog.scrollBarFrames[listBounds[idx][3]][2], 0);
                    // A floor of 10 pixels keeps the scrollbar hit area usable when its image is
                    // narrow or missing.
                    if (imgW < 10) {
                        imgW = 10;
                    }
                    if (ScriptSystem.applyFlagsInverted(8, 0, 0,
                            ScriptUtil.getScreenWidth(),
                            ScriptUtil.getScreenHeight())) {
                        // dragMode stays fixed for the rest of the gesture. A drag that began on
                        // the list keeps scrolling the list even if the finger crosses onto the
                        // scrollbar, and the reverse also holds. It resets to -1 only when no
                        // touch is found on the screen.
                        if ((dragMode == -1 || dragMode == 0)
                                && ScriptSystem.applyFlagsInverted(8, x, y, width, height)) {
                            dragMode = 0;
                        } else if ((dragMode == -1 || dragMode == 1)
                                && ScriptSystem.applyFlagsInverted(8, imgX, imgY, imgW, imgH)) {
                            dragMode = 1;
                        }
                        if (dragMode == 0) {                 // list component drag
                            // The first frame of a drag records the anchor, the start time and the
                            // item under the finger. Later frames only apply the change in Y.
                            if (dragStartY == -1) {
                                dragStartY = touchY;
                                touchAnchor = touchY;
                                touchTime = tStamp;
                                int itemY = 0;
                                for (int i = 0; i < size; i++) {
                                    if (itemY - scroll < height
                                            && itemSizes[idx][i] + itemY - scroll > 0) {
                                        if (ScriptUtil.checkOverlap(touchState, touchY,
                                                2, 2,
                                                x, itemY - scroll + y, width,
                                                itemSizes[idx][i]) != 1) {
                                            touchAnchor = touchY;
                                            pressedIndex[idx] = (short) i;
                                            cursorIndex[idx] = (short) i;
                                        }
                                    }
                                    itemY += itemSizes[idx][i] + ITEM_PADDING;
                                }
                            } else {
                                // Dragging upward (smaller Y) increases the offset by the same
                                // number of pixels, so the content follows the finger.
                                listStats[idx][4] += dragStartY - touchY;
                                dragStartY = touchY;
                                if (listStats[idx][4] > listStats[idx][5] - listStats[idx][3]) {
                                    listStats[idx][4] = (short) (listStats[idx][5] - listStats[idx][3]);
                                }
                                if (listStats[idx][4] < 0 || listStats[idx][5] - listStats[idx][3] < 0) {
                                    listStats[idx][4] = 0;
                                }
                            }
                        } else if (dragMode == 1) {          // scrollbar drag
                            if (dragStartY == -1) {
                                dragStartY = touchY;
                                touchAnchor = touchY;
                                touchTime = tStamp;
                            } else {
                                // Scrollbar drag maps the touch position linearly onto the scroll
                                // range, which is total height minus display height. For example,
                                // a range of 300, scrollbar height imgH 200, indicator height
                                // imgDH 20 and a touch 90 pixels below imgY give 300 * 90 / 180 =
                                // 150.
                                listStats[idx][4] = (short) (
                                        (listStats[idx][5] - listStats[idx][3]) * (touchY - imgY)
                                                / (imgH - imgDH));
                                // Clamp to the maximum first, then to zero. When the items are
                                // shorter than the display the range is negative, and the second
                                // check forces the offset back to 0.
                                if (listStats[idx][4] > listStats[idx][5] - listStats[idx][3]) {
                                    listStats[idx][4] = (short) (listStats[idx][5] - listStats[idx][3]);
                                }
                                if (listStats[idx][4] < 0 || listStats[idx][5] - listStats[idx][3] < 0) {
                                    listStats[idx][4] = 0;
                                }
                            }
                        }
                        // A press held for 250 ms or longer no longer counts as a tap, so its
                        // release will not select the item.
                        if ((tStamp - touchTime) >= HOLD_TIME) {
                            pressedIndex[idx] = -1;
                        }
                        // Moving more than 50 pixels from the anchor also cancels the tap, so a
                        // scroll gesture does not select the item under the finger.
                        if (ScriptMath.abs(touchY - touchAnchor) > 50) {
                            pressedIndex[idx] = -1;
                        }
                    } else {
                        // A release with an item still pressed counts as a tap. It returns -(index
                        // + 100), so item 2 gives -102, and this can never collide with a cursor
                        // index or with -1.
                        if ((mPressedIndex != -1) && touchState == -1) {
                            TipDialog.startPressDelay();
                            pressedIndex[idx] = -1;
                            dragStartY = -1;
                            ScriptSystem.resetCounters();
                            return -(cursorIndex[idx] + 100);
                        }
                        if (ScriptSystem.applyFlagsInverted(1,
                                0, 0, BattleScreen.screenWidth, BattleScreen.screenHeight)) {
                            if (ScriptSystem.applyFlagsInverted(1, x, y, width, height)) {   // touch at item
                                dragStartY = -1;
                                int itemY = 0;
                                for (int i = 0; i < size; i++) {
                                    if (itemY - scroll < height && itemSizes[idx][i] + itemY - scroll > 0) {
                                        if (ScriptSystem.applyFlagsInverted(1,
                                                x, itemY - scroll + y, width, itemSizes[idx][i])) {
                                            touchAnchor = touchY;
                                            pressedIndex[idx] = (byte) i;
                                            cursorIndex[idx] = (short) i;
                                            // reposition list
                                            int iOff = itemOffset(name, i);
                                            if (iOff - scroll < 0) {
                                                listStats[idx][4] = (short) (iOff - itemOffset(name, 0));
                                            } else if (itemSizes[idx][i] + iOff - scroll > height) {
                                                listStats[idx][4] = (short) (iOff + itemSizes[idx][i] - height);
                                            }
                                        }
                                    }
                                    itemY += itemSizes[idx][i] + ITEM_PADDING;
                                }
                            } else if (ScriptSystem.applyFlagsInverted(1,
                                    imgX, imgY, imgW, imgH)) {
                                dragStartY = -1;
                                int iOff = (listStats[idx][5] - listStats[idx][3])
                                        * (touchY - imgY) / (imgH - imgDH);
                                listStats[idx][4] = (short) iOff;
                                if (listStats[idx][4] > listStats[idx][5] - listStats[idx][3]) {
                                    listStats[idx][4] = (short) (listStats[idx][5] - listStats[idx][3]);
                                }
                                if (listStats[idx][4] < 0 || listStats[idx][5] - listStats[idx][3] < 0) {
                                    listStats[idx][4] = 0;
                                }
                            }
                        } else {
                            dragMode = -1;
                            dragStartY = -1;
                        }
                    }
                }
            }
        }

        // A confirm (state 2) returns cursor + 10000, so item 3 confirmed yields 10003. Values of
        // 10000 or more therefore always mean a confirmation.
        if (tipState == 2) {
            ScriptSystem.resetCounters();
            result = cursorIndex[idx] + RESULT_OFFSET;
        } else if (ScriptSystem.applyFlagsInverted(8, x, y, width, height)) {
            TipDialog.clearPressDelay();
            result = cursorIndex[idx];
        } else {
            result = cursorIndex[idx];
        }
        return result;
    }

    // ------------------------------------------------------------------
    // Internal helpers
    // ------------------------------------------------------------------

    private static int indexOf(String name) {
        if (listNames == null) return -1;
        for (int i = 0; i < listNames.length; i++) {
            if (listNames[i] != null && name.equals(listNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the cumulative Y offset of a component item (in pixels):
     * the heights and gaps of all items before it.
     */
    public static int itemOffset(String name, int index) {
        int idx = indexOf(name);
        if (idx < 0) return -1;
        short[] item = itemSizes[idx];
        if (item == null) return -1;
        int offset = 0;
        // The offset is the sum of each earlier item's height plus 3. For example, index 2 of {80,
        // 50, ...} is 83 + 53 = 136. An index beyond capacity returns -1.
        for (int i = 0; i < item.length; i++) {
            if (index == i) return offset;
            offset += item[i] + ITEM_PADDING;
        }
        return -1;
    }

    /**
     * Returns the height of an item (pixels).
     */
    public static int getItemSize(String name, int index) {
        int idx = indexOf(name);
        if (idx < 0) return -1;
        short[] item = itemSizes[idx];
        // Returns -1 for an unknown name, for a list with no items yet, or for an index outside
        // the 200-slot capacity. Empty slots inside the capacity return 0.
        if (item == null || index >= item.length || index < 0) return -1;
        return item[index];
    }
}
