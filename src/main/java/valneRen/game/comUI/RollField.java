/*
 * Draws named text fields that scroll sideways inside a clipped box, with each field's state held
 * in four parallel static arrays indexed by slot. draw is the per-frame entry point. On the first
 * call for a key it only registers the field through newRoleField. Later calls update the position
 * and text, advance the scroll offset on a timer, and paint the clipped text. The arrays are
 * created on first registration, and destroy frees one slot or drops all the arrays.
 */
package valneRen.game.comUI;

import scriptAPI.api.ScriptGraphics;

import scriptAPI.api.ScriptUtil;

import valneRen.SceneManager;

import valneRen.game.TipDialog;

/***************************************************************************************************************
 * show roll text
 *
 */
public class RollField {
	static final byte MAX_ROLLS = 100;
	static final int SCROLL_PAUSE = 30;
	static final int SCROLL_STEP = 2;
	static final int SCROLL_GAP = 30;
	

	static String[/*MAX_ROLLS*/] names;
	static String[] texts;
	// per entry: x, y, width, scroll offset, text width
	static short[/*5*/][] rollData;
	/**
	 * Time in milliseconds from which the next scroll step may run; it can lie in the future to
	 * hold the text still.
	 */
	static long[] nextTimes;
	

	/**
	 * A null or empty key never matches, and every key gives -1 before init has run.
	 */
	static int indexOf(String key) {
		if (names != null && key != null && !key.equals("")) {
			for (int i = 0; i < names.length; i++) {
				if (names[i] != null && names[i].equals(key)) {
					return i;
				}
			}
		}
		return -1;
	}

	public static void destroy() {
		names = null;
		texts = null;
		nextTimes = null;
		rollData = null;
	}
		
	public static void destroy(String key) {
		int idx = indexOf(key);
		if (idx >= 0) {
			names[idx] = null;
			texts[idx] = null;
			// With the name cleared, newRoleField can reuse this slot.
			nextTimes[idx] = -1;
			rollData[idx] = null;
		}
	}

	/**
	 * 更新和指定名称的滚动文本
	 */
	public static boolean draw(String key, String Value, int Left, int Right, int Width, boolean EnableRoll, int nColor) {
		boolean Ret = false;
		
		int idx = indexOf(key);
		if (idx >= 0) {
			resetRollPos(key, Left, Right);
			setText(key, Value);
			// One step at most every 30 ms, moving the text 2 pixels when rolling is enabled.
			if (SceneManager.getTimeMillis() - nextTimes[idx] >= SCROLL_PAUSE) {
				nextTimes[idx] = SceneManager.getTimeMillis();
				if (EnableRoll) {
					rollData[idx][3] += SCROLL_STEP;
				} else {
					rollData[idx][3] = 0;
				}
				// The text has fully passed plus a 30 pixel gap: a text 100 wide resets at offset
				// 130, waits 30*50 = 1500 ms, and returns true without drawing this frame.
				if (rollData[idx][3] >= rollData[idx][4] + SCROLL_GAP) {
					rollData[idx][3] = 0;
					nextTimes[idx] += SCROLL_PAUSE * 50;
					return true;
				}
			}
			int[] clip = ScriptGraphics.getClip();
			// The field box is x, y-2, width and line height + 4, trimmed to the current clip so
			// the text stays inside both.
			int[] newClip = {rollData[idx][0], rollData[idx][1] - 2, rollData[idx][2], ScriptGraphics.getLineHeight() + 4};
			if (clip[0] > newClip[0]) {
				newClip[2] = newClip[0] + newClip[2] - clip[0];
				newClip[0] = clip[0];
			}
			if ((clip[0] + clip[2]) < (newClip[0] + newClip[2])) {
				newClip[2] = clip[0] + clip[2] - newClip[0];
			}
			if (clip[1] > rollData[idx][1]) {
				newClip[1] = clip[1];
			}
			if ((clip[1] + clip[3]) < (rollData[idx][1] + ScriptGraphics.getLineHeight() + 4)) {
				newClip[3] = clip[1] + clip[3] - newClip[1];
			}
			ScriptGraphics.setClip(newClip[0], newClip[1], newClip[2], newClip[3]);
			// The offset shifts the text left of x, and restoring the clip afterwards leaves later
			// drawing unaffected.
			TipDialog.drawTextAt(texts[idx], rollData[idx][0] - rollData[idx][3], rollData[idx][1], 0, nColor);
			ScriptGraphics.setClip(clip[0], clip[1], clip[2], clip[3]);
		} else {
			// For an unknown key this call only registers the field and draws nothing.
			newRoleField(key, Value, Left, Right, Width);
		}
		return Ret;
	}

	/**
	 * 当前名称文本
	 */
	public static String getText(String key) {
		int idx = indexOf(key);
		return idx >= 0? texts[idx]: "";
	}

	public static void init() {
		names = new String[MAX_ROLLS];
		texts = new String[MAX_ROLLS];
		nextTimes = new long[MAX_ROLLS];
		rollData = new short[MAX_ROLLS][];
	}
	
	/**
	 * Desc:设置和绑定文本滚动
	 */
	public static boolean newRoleField(String key, String Value, int Left, int Right, int Width) {
		boolean Ret = false;

		if (names == null) {
			init();
		}
		
		if (indexOf(key) >= 0) {
			ScriptUtil.print("滚动文本已存在！");
			return Ret;
		}
		
		for(int i = 0; i < names.length; i++) {
			if (names[i] == null) {
				names[i] = key;
				texts[i] = Value;
				rollData[i] = new short[5];
				rollData[i][0] = (short) Left;
				rollData[i][1] = (short) Right;
				rollData[i][2] = (short) Width;
				rollData[i][3] = 0;
				rollData[i][4] = (short) ScriptGraphics.getTextWidth(Value);
				// The first scroll starts 1500 ms after creation.
				nextTimes[i] = SceneManager.getTimeMillis() + SCROLL_PAUSE * 50;						
				Ret = true;
				break;
			}
			// Reached only when the last slot is also taken; the method then returns false.
			if (i == names.length - 1) {
				ScriptUtil.print("添加滚动文本溢出！");
			}
		}

		return Ret;		
	}
	
	/**
	 * Desc:设置和绑定文本滚动座标
	 */
	public static boolean resetRollPos(String key, int Left, int Right) {
		boolean Ret = false;

		int idx = indexOf(key);
		
		if (idx >= 0) {
			rollData[idx][0] = (short) Left;
			rollData[idx][1] = (short) Right;				
		}
		
		return Ret;		
	}
	
	/**
	 * Desc:设置和绑定文本滚动内容
	 */
	public static int setText(String key, String Value) {
		int Ret = 0;

		int idx = indexOf(key);
		
		if (idx >= 0) {
			texts[idx] = Value;	
			if (rollData[idx] != null) {
				// The wrap point in draw follows the new text's width.
				rollData[idx][4] = (short) ScriptGraphics.getTextWidth(Value);
			}
		} else {
			Ret = -1;
		}
		
		return Ret;		
	}
}
