package valneRen.game.comUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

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

import scriptAPI.api.ScriptSystemTest;

import valneRen.GameLaunch;
import valneRen.game.TipDialogTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ItemGroupsTest {

	/** A popup menu of three text commands, as CountryScene builds its approval popup. */
	@Test
	public void popupMenuDrawsAndTakesTapsAndKeys() throws Exception {
		GameLaunch.launch();
		View view = MainMIDlet.gameView;
		String[] keys = { "popagree", "popdel", "popreturn" };
		ItemGroups.removeGroup("pop", true);
		for (String key : keys) {
			CommandBuffer.addCommandWithText(key, 7, -1, -1, key, 200);
		}
		// three rows of 28 in 104: 5 pixels between, from y 205
		assertEquals(0, ItemGroups.addMenuGroup("pop", 140, 200, 200, 104));
		for (String key : keys) {
			ItemGroups.addItem("pop", key);
		}

		Bitmap frame = TipDialogTest.paint(() -> ItemGroups.drawGroup("pop", true, false));
		// a command of type 7 is drawn from panelFrames[7]: normal start and middle tiles, then the selected ones
		short[] rows = TipDialogTest.frameTable("panelFrames")[7];
		int chosen = TipDialogTest.colourOf(rows[2]);
		int normal = TipDialogTest.colourOf(rows[0]);
		assertNotEquals("the tiles tell a chosen row from the others", chosen, normal);
		assertEquals("the chosen row", chosen, frame.getPixel(141, 207));
		assertEquals("the next row", normal, frame.getPixel(141, 240));

		ScriptSystemTest.touch(view, MotionEvent.ACTION_DOWN, 200, 280);
		ScriptSystemTest.touch(view, MotionEvent.ACTION_UP, 200, 280);
		assertEquals("pressed", "popreturn1", ItemGroups.moveSelection("pop", 3));
		Thread.sleep(120);
		assertEquals("then chosen", "popreturn2", ItemGroups.moveSelection("pop", 3));

		PanelManagerTest.key(view, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("down from the last row wraps", "popagree0", ItemGroups.moveSelection("pop", 3));
		PanelManagerTest.key(view, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("popagree2", ItemGroups.moveSelection("pop", 3));
	}

	/** Buttons narrower than their menu's box: a tap beside a centred button, still inside the box, picks none. */
	@Test
	public void tapBesideANarrowMenuButtonPicksNone() throws Exception {
		GameLaunch.launch();
		View view = MainMIDlet.gameView;
		String[] keys = { "narrowok", "narrowback" };
		ItemGroups.removeGroup("narrow", true);
		for (String key : keys) {
			CommandBuffer.addCommandWithText(key, 7, -1, -1, key, 100);
		}
		// two rows of 28 in 96: 13 pixels between, from y 213; each button 100 wide, centred from x 190
		assertEquals(0, ItemGroups.addMenuGroup("narrow", 140, 200, 200, 96));
		for (String key : keys) {
			ItemGroups.addItem("narrow", key);
		}
		while (valneRen.game.TipDialog.getPressDelayState() != 0) {
			Thread.sleep(20);
		}
		ScriptSystemTest.touch(view, MotionEvent.ACTION_DOWN, 320, 260);
		ScriptSystemTest.touch(view, MotionEvent.ACTION_UP, 320, 260);
		assertEquals("the first button stays chosen, none pressed", "narrowok0", ItemGroups.moveSelection("narrow", 3));
	}
}
