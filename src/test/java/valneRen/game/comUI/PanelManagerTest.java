/*
 * Drives a scrolling panel with real key and touch events on the game view, then paints it and
 * checks the scroll bar's pixels. The box is 120 high over a range of 400, so 280 can be hidden.
 * Each assertion reads the scroll offset from the array getPanelRect returned, so the test relies
 * on that array following the panel's own scrolling. An event must be dispatched before the
 * handlePanelInput call that is meant to see it.
 */
package valneRen.game.comUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import main.MainMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystemTest;

import valneRen.GameLaunch;
import valneRen.game.TipDialog;
import valneRen.game.TipDialogTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PanelManagerTest {

	/**
	 * Sends a press and then its release, so the view gets one whole key stroke, as a player's
	 * finger would make.
	 */
	static void key(View view, int code) {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** A battle report taller than its box, as MailPanel shows it: scrolled by keys and by dragging the text. */
	@Test
	public void textPanelScrolls() {
		GameLaunch.launch();
		View view = MainMIDlet.gameView;
		PanelManager.removePanel("battledetail");
		PanelManager.addPanel("battledetail", new short[] { 20, 100, 300, 120 });
		PanelManager.setRange("battledetail", 300, 400);
		short[] rect = PanelManager.getPanelRect("battledetail");

		// One step down moves the text 10 pixels. The 0 returned after a scroll contrasts with the
		// 1 returned below, when the text is already at the top and nothing moves.
		key(view, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, PanelManager.handlePanelInput("battledetail", 3));
		assertEquals(10, rect[5]);
		key(view, KeyEvent.KEYCODE_DPAD_UP);
		PanelManager.handlePanelInput("battledetail", 3);
		key(view, KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("already at the top", 1, PanelManager.handlePanelInput("battledetail", 3));

		// The drag goes up 70 pixels, from y 200 to y 130, with handlePanelInput run after each
		// event as a frame would run it. The two up keys left the offset at 0, so it ends at 70.
		ScriptSystemTest.touch(view, MotionEvent.ACTION_DOWN, 40, 200);
		PanelManager.handlePanelInput("battledetail", 2);
		ScriptSystemTest.touch(view, MotionEvent.ACTION_MOVE, 40, 130);
		PanelManager.handlePanelInput("battledetail", 2);
		ScriptSystemTest.touch(view, MotionEvent.ACTION_UP, 40, 130);
		PanelManager.handlePanelInput("battledetail", 2);
		assertEquals("the text followed the finger", 70, rect[5]);

		Bitmap frame = TipDialogTest.paint(() -> PanelManager.showPanel("battledetail", 330, 100, 120));
		// a panel's scroll bar is drawn from scrollBarFrames[1]: end, track, thumb
		short[] bar = TipDialog.scrollBarFrames[1];
		int track = TipDialogTest.colourOf(bar[1]);
		int thumb = TipDialogTest.colourOf(bar[2]);
		assertNotEquals("the pieces tell the thumb from the track", track, thumb);
		// 120 pixels from y 100, an end piece at each end; the thumb travels the rest, 70 of the 280 hidden
		int endH = ScriptResourceApi.getImageHeight(bar[0], 0);
		int thumbH = ScriptResourceApi.getImageHeight(bar[2], 0);
		assertEquals("the track, above the bottom end", track, frame.getPixel(331, 100 + 120 - endH - 2));
		// Thumb centre: 70 of the 280 hidden pixels is a quarter, so the thumb's top sits (120 -
		// thumbH) / 4 below y 100. Adding half its height lands the probe inside it.
		assertEquals("the thumb, a quarter down", thumb, frame.getPixel(331, 100 + (120 - thumbH) / 4 + thumbH / 2));
	}
}
