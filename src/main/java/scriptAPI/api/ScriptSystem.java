package scriptAPI.api;

import android.view.View;

import engineBase.geometry.TextLabel;
import engineBase.graphics.RenderMode;

import java.util.Hashtable;

import main.GameCanvas;
import main.MainMIDlet;

public class ScriptSystem {
	
	public static final byte FLAG_NONE = (byte)0x0;
	
	public static final byte FLAG_UP = (byte)0x1;
	
	public static final byte FLAG_DOWN = (byte)0x2;
	
	public static final byte FLAG_LEFT = (byte)0x4;
	
	public static final byte FLAG_FIRE = (byte)0x10;
	
	private static Hashtable labels = new Hashtable<>();
	
	public static int getStatus() {
		// -1 signals that input is locked.
		return GameCanvas.isInputLocked() ? -1 : GameCanvas.getStatus();
	}
	
	public static String getLabel(String name) {
		return !labels.containsKey(name) ? "" : ((TextLabel) labels.get(name)).getText(name);
	}
	
	/**
	 * The second argument is not used.
	 */
	public static String getLabelWithDefault(String name,String defaultValue) {
		return !labels.containsKey(name) ? "" : ((TextLabel) labels.get(name)).getText(name);
	}
	
	/**
	 * Creates the label only when cond is 0.
	 */
	public static void createLabelIf(int cond,String name,String font,String text,int id,int x,int y,int fontSize,boolean visible) {
		if (cond == 0) {
			createLabel(name, font, text, id, x, y, fontSize, visible);
		}
	}
	
	/**
	 * Creates a label
	 * 
	 */
	public static void createLabel(String labelName,String fontName,String initialText,int labelType,int x,int y,int labelId,boolean glyphMode) {
		GameCanvas canvas = GameCanvas.getInstance();
		View view = canvas.getView();
		// In render mode 0 the label attaches to the main game view, otherwise to the canvas view.
		View target = RenderMode.getMode() == 0 ? MainMIDlet.gameView : view;
		TextLabel label = new TextLabel(canvas.getContext(), target, labelName, fontName, initialText, labelType);
		// A label with an existing name replaces the old entry.
		labels.put(labelName, label);
	}
	
	public static boolean hasState(int flag) {
		return GameCanvas.hasState(flag);
	}
	
	/**
	 * Like applyFlags, but mode 1 also gets bit 8 set.
	 */
	public static boolean applyFlagsInverted(int mode,int x,int y,int width,int height) {
		// Mode 1 becomes 9 (1 | 8) before forwarding; every other mode is passed through
		// unchanged.
		return GameCanvas.isInputLocked() ? false : GameCanvas.applyFlags((byte) (mode == 1 ? mode | 8 : mode), x, y, width, height);
	}
	
	public static int getCount() {
		return GameCanvas.isInputLocked() ? -1 : GameCanvas.getCount();
	}
	
	public static void removeLabel(String name) {
		labels.remove(name);
	}
	
	public static boolean hasFlag(int mask) {
		return GameCanvas.hasFlag(mask);
	}
	
	/**
	 * Returns false while input is locked, otherwise forwards the flags and rectangle.
	 */
	public static boolean applyFlags(int flagsToBeSet,int x,int y,int width,int height) {
		return GameCanvas.isInputLocked() ? false : GameCanvas.applyFlags((byte) flagsToBeSet, x, y, width, height);
	}
	
	public static int getNoValue() {
		return -1;
	}
	
	public static boolean hasBit(int bitValue) {
		return GameCanvas.hasBit(bitValue);
	}
	
	public static int getInvalid() {
		return -1;
	}
	
	/**
	 * Returns the four pointer values and resets them to -1 (the last two only when no pointer id is set).
	 * All four are -1 while input is locked.
	 */
	public static int[] getStates() {
		// The values are captured before the reset, so each pointer event is reported once; the
		// end position persists while a pointer id is still active.
		int[] states = {GameCanvas.getPointerX(), GameCanvas.getPointerY(), GameCanvas.getPointerEndX(), GameCanvas.getPointerEndY()};
		GameCanvas.setPointerX(-1);
		GameCanvas.setPointerY(-1);
		if (GameCanvas.getPointerId() == -1) {
			GameCanvas.setPointerEndX(-1);
			GameCanvas.setPointerEndY(-1);
		}
		// The reset happens even while input is locked, so events arriving during a lock are
		// dropped.
		if (GameCanvas.isInputLocked()) {
			states[0] = -1;
			states[1] = -1;
			states[2] = -1;
			states[3] = -1;
		}
		return states;
	}
	
	public static int getZero() {
		return 0;
	}
	
	public static void resetCounters() {
		GameCanvas.resetCounters();
	}
	
	public static void updateCounters() {
		GameCanvas.updateCounters();
	}
	
	public static void pollInput() {
		GameCanvas.pollInput();
	}
	
	/**
	 * Clear table
	 */
	public static void clearLabels() {
		labels.clear();
	}
	
	/**
	 * The pointer's current drag position, left as it is (getStates resets it); -1 while input is locked.
	 */
	public static int getPointerEndX() {
		return GameCanvas.isInputLocked() ? -1 : GameCanvas.getPointerEndX();
	}
	
	public static int getPointerEndY() {
		return GameCanvas.isInputLocked() ? -1 : GameCanvas.getPointerEndY();
	}
}
