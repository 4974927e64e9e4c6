/*
 * Runs sprite 3574 through the ScriptResourceApi calls a script would make, drawing into a 100x100
 * bitmap in canvas mode. It checks the sprite's placement and how many passes it plays. The pixel
 * checks bound the diamond: it is inked at its centre (50,50) and 20 px to the left, and blank 28
 * px to either side. Those blank points lie beyond the 24 px half-width of the 48x48 frame. The
 * resetSprite calls are separated by real sleeps of 50 ms and then 200 ms, which lets a 200 ms
 * frame elapse between the last two calls.
 */
package engineBase.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import engineBase.graphics.Graphics;
import engineBase.graphics.Image;
import engineBase.graphics.RenderMode;
import engineBase.res.ResManager;
import engineBase.scene.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import scriptAPI.api.ScriptResourceApi;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnimatedSpriteTest {

	@Test
	public void tipSpritePlaysItsLoopsAtTheFrameDelayAndDrawsAroundItsCentre() throws Exception {
		RenderMode.setMode(RenderMode.MODE_CANVAS);
		Screen.width = Screen.height = 100;
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		ResManager.setActivity(activity);
		Image.initialize(activity);
		Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		ScriptResourceApi.setCanvas(Graphics.createCanvas(new Canvas(frame)));

		// sprite 3574 (a 48x48 frame centred on its point, 200 ms a frame), as the achievement tip
		assertEquals(0, ScriptResourceApi.loadSprite("tip", 3574, 0, 0));
		ScriptResourceApi.playSprite("tip", 0, 1);
		ScriptResourceApi.setSpritePosition("tip", 50, 50);
		ScriptResourceApi.alignSprite("tip", 0);
		// a diamond filling the 48x48 frame, its centre on the sprite's point
		assertNotEquals(0, frame.getPixel(50, 50));
		assertNotEquals(0, frame.getPixel(30, 50));
		// x 22 and x 78 are each 28 px from the centre at x 50, outside the frame's 24 px
		// half-width, while x 30 is 20 px in.
		assertEquals(0, frame.getPixel(22, 50));
		assertEquals(0, frame.getPixel(78, 50));

		ScriptResourceApi.resetSprite("tip"); // first pass ends
		Thread.sleep(50);
		ScriptResourceApi.resetSprite("tip");
		// A state of 0 means the sprite is still running after its first pass.
		assertEquals(0, ScriptResourceApi.getLoadState("tip"));
		Thread.sleep(200);
		ScriptResourceApi.resetSprite("tip"); // second pass ends: the sprite stops
		// After the second pass, the state reads 1.
		assertEquals(1, ScriptResourceApi.getLoadState("tip"));
	}
}
