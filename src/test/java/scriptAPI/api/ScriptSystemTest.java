/*
 * Sends touches and key presses through the game's view and reads them back through ScriptSystem's
 * query methods, as the screens do. A tap counts only when both the press and the release fall
 * inside the rectangle, so a drag that starts outside does not count. resetCounters and pollInput
 * clear handled input between the cases so one case does not leak into the next.
 */
package scriptAPI.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import main.MainMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import valneRen.GameLaunch;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class ScriptSystemTest {

	/**
	 * Both the down time and the event time are the current uptime, so the view takes the event as
	 * arriving now; the final 0 is the meta state, meaning no modifier keys.
	 */
	public static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Taps and the select key on the game's canvas, read as the screens read them. */
	@Test
	public void canvasInputReachesTheScripts() {
		// The activity is set up first so that MainMIDlet.gameView holds the game's view for the
		// dispatches below.
		GameLaunch.launch();
		View view = MainMIDlet.gameView;

		// a button tap: down and up inside the button
		touch(view, MotionEvent.ACTION_DOWN, 50, 60);
		// (50,60) and (55,62) both lie inside the rectangle that starts at (40,50) with extent 30
		// by 20, while the rectangle that starts at x 100 misses them.
		assertFalse("no tap before the release", ScriptSystem.applyFlagsInverted(1, 40, 50, 30, 20));
		assertTrue("pressed inside", ScriptSystem.applyFlagsInverted(8, 40, 50, 30, 20));
		touch(view, MotionEvent.ACTION_UP, 55, 62);
		assertTrue(ScriptSystem.applyFlagsInverted(1, 40, 50, 30, 20));
		assertFalse("elsewhere", ScriptSystem.applyFlagsInverted(1, 100, 50, 30, 20));
		ScriptSystem.resetCounters();
		assertFalse("handled taps are cleared", ScriptSystem.applyFlagsInverted(1, 40, 50, 30, 20));

		// a drag that went down elsewhere is no tap on the button, though it ends there
		touch(view, MotionEvent.ACTION_DOWN, 200, 300);
		touch(view, MotionEvent.ACTION_MOVE, 50, 60);
		touch(view, MotionEvent.ACTION_UP, 50, 60);
		assertFalse(ScriptSystem.applyFlagsInverted(1, 40, 50, 30, 20));
		assertFalse("nor a plain release test: the release that ends a drag is no click", ScriptSystem.applyFlags(1, 40, 50, 30, 20));
		ScriptSystem.pollInput();

		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		// Only the state 65536 reports the centre press, and reading it consumes it, so the second
		// query for the same state is false.
		assertFalse(ScriptSystem.hasState(131072));
		assertTrue(ScriptSystem.hasState(65536));
		assertFalse("a press is read once", ScriptSystem.hasState(65536));
	}
}
