package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.gartelix.king.KingActivity;

import engineBase.graphics.Graphics;

import main.MainMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystemTest;

import valneRen.game.comUI.CommandBuffer;
import valneRen.game.comUI.ItemGroups;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class TipDialogTest {

	/** Draws a frame's overlays into a bitmap as the canvas does. */
	public static Bitmap paint(Runnable draw) {
		Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		Graphics g = Graphics.createCanvas(new Canvas(frame));
		ScriptGraphics.setDrawer(g);
		ScriptResourceApi.setCanvas(g);
		draw.run();
		return frame;
	}

	/** A tip with its OK button: drawn over the screen, closed by a tap on the button. */
	@Test
	public void tipIsShownAndClosedByATap() throws Exception {
		Robolectric.buildActivity(KingActivity.class).setup();
		View view = MainMIDlet.gameView;
		TipDialog.showTip("Saved");
		assertTrue(TipDialog.isVisible());

		String ok = TipDialog.confirmLabel;
		int x = ItemGroups.getItemX(TipDialog.listName, ok);
		int y = ItemGroups.getItemY(TipDialog.listName, ok);
		int h = CommandBuffer.getWidth(ok);
		assertTrue("the button has a height to tap", h > 0);
		Bitmap frame = paint(TipDialog::paint);
		assertEquals("the box's edge", Color.rgb(74, 54, 34), frame.getPixel(TipDialog.boxX + 2, TipDialog.boxY + TipDialog.boxHeight / 2));
		assertEquals("the box's inside", Color.rgb(92, 68, 48), frame.getPixel(x - 12, y + h / 2));
		assertEquals("the selected button's frame", Color.rgb(74, 54, 34), frame.getPixel(x - 2, y + h / 2));

		assertEquals("nothing pressed", -1, TipDialog.processTip());
		ScriptSystemTest.touch(view, MotionEvent.ACTION_DOWN, x + 3, y + h / 2);
		ScriptSystemTest.touch(view, MotionEvent.ACTION_UP, x + 3, y + h / 2);
		assertEquals("the press shows first", -1, TipDialog.processTip());
		assertTrue(TipDialog.isVisible());
		Thread.sleep(120);
		assertEquals("then the button's index", 0, TipDialog.processTip());
		assertFalse(TipDialog.isVisible());
	}

	/** A question with OK and Cancel (showTipWithType 0): a tap on Cancel answers 1. */
	@Test
	public void questionIsAnsweredByItsSecondButton() throws Exception {
		Robolectric.buildActivity(KingActivity.class).setup();
		TipDialog.setTipVisible(true);
		TipDialog.showTipWithType("Leave the alliance?", 0);
		String cancel = TipDialog.cancelLabel;
		int x = ItemGroups.getItemX(TipDialog.listName, cancel);
		int y = ItemGroups.getItemY(TipDialog.listName, cancel);
		assertTrue("right of OK", x > ItemGroups.getItemX(TipDialog.listName, TipDialog.confirmLabel));

		ScriptSystemTest.touch(MainMIDlet.gameView, MotionEvent.ACTION_DOWN, x + 3, y + 5);
		ScriptSystemTest.touch(MainMIDlet.gameView, MotionEvent.ACTION_UP, x + 3, y + 5);
		assertEquals(-1, TipDialog.processTip());
		Thread.sleep(120);
		assertEquals(1, TipDialog.processTip());
		assertFalse(TipDialog.isVisible());
	}
}
