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
public class TabBarTest {

	/** Two icon tabs, as the chat's channel bar adds them: a tap picks the second, which draws raised. */
	@Test
	public void tapSelectsATab() throws Exception {
		GameLaunch.launch();
		View view = MainMIDlet.gameView;
		TabBar.removeTab("channels");
		TabBar.addTab("channels", new short[] { 10, 100, 300, 200 });
		TabBar.addItem("channels", new short[] { 2570, 2570 }, "");
		TabBar.addItem("channels", new short[] { 2547, 2547 }, "");
		TabBar.handleInput("channels", 3);
		assertEquals(0, TabBar.getSelectedIndex("channels"));

		// the tabs sit side by side from x 12, 82 pixels each (72 of icon and 10 of padding)
		ScriptSystemTest.touch(view, MotionEvent.ACTION_DOWN, 134, 102);
		ScriptSystemTest.touch(view, MotionEvent.ACTION_UP, 134, 102);
		TabBar.handleInput("channels", 3);
		assertEquals(1, TabBar.getSelectedIndex("channels"));

		Bitmap frame = TipDialogTest.paint(() -> TabBar.render("channels"));
		// a tab's items are drawn in style 4: panelFrames[4], the normal start tile then the selected one at [2]
		short[] tiles = TipDialogTest.frameTable("panelFrames")[4];
		int normal = TipDialogTest.colourOf(tiles[0]);
		int chosen = TipDialogTest.colourOf(tiles[2]);
		assertNotEquals("the tiles tell the chosen tab from the others", normal, chosen);
		assertEquals("the first tab", normal, frame.getPixel(13, 110));
		assertEquals("the chosen tab", chosen, frame.getPixel(95, 110));
	}

	/** A bar to which no item has been added yet (the mail's enemy-lose view adds none): it takes input and draws its panel alone. */
	@Test
	public void barWithNoItemsTakesInputAndDrawsItsPanel() throws Exception {
		GameLaunch.launch();
		TabBar.removeTab("none");
		TabBar.addTab("none", new short[] { 10, 100, 300, 200 });
		TabBar.handleInput("none", 3);
		assertEquals(0, TabBar.getSelectedIndex("none"));

		Bitmap frame = TipDialogTest.paint(() -> TabBar.render("none"));
		int arrowH = ScriptResourceApi.getImageHeight(1876, 0); // its style's arrow, the strip's height
		Bitmap panel = TipDialogTest.paint(() -> TipDialog.drawPanel(4, 10, 100 + arrowH, 300, 200 - arrowH));
		assertTrue(frame.sameAs(panel));
	}
}
