package valneRen.game.comUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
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
public class ListManagerTest {

	/** A list of six rows dragged up by a finger, one updateInput a frame as a screen runs it. */
	@Test
	public void dragScrollsTheList() {
		GameLaunch.launch();
		View view = MainMIDlet.gameView;
		ListManager.addList("city", new short[] { 10, 20, 200, 150 });
		for (int i = 0; i < 6; i++) {
			ListManager.appendItem("city", 60);
		}

		int[] ys = { 150, 100, 60, 40 };
		ScriptSystemTest.touch(view, MotionEvent.ACTION_DOWN, 100, ys[0]);
		ListManager.updateInput("city", 2);
		for (int i = 1; i < ys.length; i++) {
			ScriptSystemTest.touch(view, MotionEvent.ACTION_MOVE, 100, ys[i]);
			ListManager.updateInput("city", 2);
		}
		ScriptSystemTest.touch(view, MotionEvent.ACTION_UP, 100, 40);
		assertTrue("a drag is no tap", ListManager.updateInput("city", 2) >= 0);
		assertTrue(ListManager.updateInput("city", 2) >= 0);
		assertEquals("the rows followed the finger", 110, ListManager.getStats("city")[4]);

		Bitmap frame = TipDialogTest.paint(() -> ListManager.drawList("city", 215, 20, 150));
		// a list's scroll bar is drawn from scrollBarFrames[0]: end, track, thumb
		short[] bar = TipDialog.scrollBarFrames[0];
		int track = TipDialogTest.colourOf(bar[1]);
		int thumb = TipDialogTest.colourOf(bar[2]);
		assertNotEquals("the pieces tell the thumb from the track", track, thumb);
		// 150 pixels from y 20, an end piece at each end; the thumb travels the rest as far as the rows have scrolled
		int endH = ScriptResourceApi.getImageHeight(bar[0], 0);
		int thumbH = ScriptResourceApi.getImageHeight(bar[2], 0);
		short[] stats = ListManager.getStats("city");
		assertEquals("the track, above the bottom end", track, frame.getPixel(216, 20 + 150 - endH - 2));
		assertEquals("the thumb, a little under half way", thumb, frame.getPixel(216, 20 + (150 - thumbH) * 110 / (stats[5] - stats[3]) + thumbH / 2));
	}
}
