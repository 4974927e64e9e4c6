package valneRen.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import engineBase.graphics.Graphics;

import java.lang.reflect.Field;

import main.MainMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import scriptAPI.api.ScriptGraphics;
import scriptAPI.api.ScriptResourceApi;
import scriptAPI.api.ScriptSystemTest;

import valneRen.GameLaunch;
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

	/** One of TipDialog's frame tables (panelFrames, buttonFrames, ...) as the game holds it. */
	public static short[][] frameTable(String name) throws ReflectiveOperationException {
		Field table = TipDialog.class.getDeclaredField(name);
		table.setAccessible(true);
		return (short[][]) table.get(null);
	}

	/** The colour of a frame piece: its image, loaded by the engine from the game's resources, drawn alone. */
	public static int colourOf(int id) {
		Bitmap piece = paint(() -> ScriptResourceApi.drawImage(id, 0, 0, 0));
		return piece.getPixel(ScriptResourceApi.getImageWidth(id, 0) / 2, ScriptResourceApi.getImageHeight(id, 0) / 2);
	}

	/** A tip with its OK button: drawn over the screen, closed by a tap on the button. */
	@Test
	public void tipIsShownAndClosedByATap() throws Exception {
		GameLaunch.launch();
		View view = MainMIDlet.gameView;
		TipDialog.showTip("Saved");
		assertTrue(TipDialog.isVisible());

		String ok = TipDialog.confirmLabel;
		int x = ItemGroups.getItemX(TipDialog.listName, ok);
		int y = ItemGroups.getItemY(TipDialog.listName, ok);
		int h = CommandBuffer.getWidth(ok);
		assertTrue("the button has a height to tap", h > 0);
		Bitmap frame = paint(TipDialog::paint);
		// panels by index: corner, top edge, left edge, fill; the box is panel 4, a chosen command's frame panel 3
		short[][] panels = frameTable("buttonFrames");
		int edge = colourOf(panels[4][2]);
		int inside = colourOf(panels[4][3]);
		assertNotEquals("the box's pieces tell its edge from its inside", edge, inside);
		assertEquals("the box's edge", edge, frame.getPixel(TipDialog.boxX + 2, TipDialog.boxY + TipDialog.boxHeight / 2));
		assertEquals("the box's inside", inside, frame.getPixel(x - 12, y + h / 2));
		assertEquals("the selected button's frame", colourOf(panels[3][2]), frame.getPixel(x - 2, y + h / 2));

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
		GameLaunch.launch();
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

	/** The loading tip (showTipWithType 2, as LoadScene's progress shows it): its one button, a tap on it answers 0. */
	@Test
	public void loadingTipIsAnsweredByItsOneButton() throws Exception {
		GameLaunch.launch();
		TipDialog.showTipWithType("Loading 10%", 2);
		String cancel = TipDialog.extraCommand;
		int x = ItemGroups.getItemX(TipDialog.listName, cancel);
		int y = ItemGroups.getItemY(TipDialog.listName, cancel);

		ScriptSystemTest.touch(MainMIDlet.gameView, MotionEvent.ACTION_DOWN, x + 3, y + 5);
		ScriptSystemTest.touch(MainMIDlet.gameView, MotionEvent.ACTION_UP, x + 3, y + 5);
		assertEquals("the press shows first", -1, TipDialog.processTip());
		int answer = -1;
		for (long end = System.currentTimeMillis() + 5000; answer == -1 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			answer = TipDialog.processTip();
		}
		assertEquals(0, answer);
	}
}
