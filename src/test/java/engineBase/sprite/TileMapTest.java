/*
 * Renders map 5150 through ScriptResourceApi into a 160x120 bitmap in canvas mode. It then checks
 * every pixel against the checker of 64 px squares expected for the current view offset. The two
 * neighbouring pixels at x 27 and x 28 supply the two square colours. At view (100,60),
 * (27+100)/64 + (30+60)/64 = 1 + 1 = 2, which is even, and (28+100)/64 + 1 = 3, which is odd.
 * Three moves of 30 px on each axis then bring the view to (190,150), and the whole frame is
 * checked again.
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
public class TileMapTest {

	@Test
	public void fiefMapPaintsItsTilesAtTheView() {
		RenderMode.setMode(RenderMode.MODE_CANVAS);
		Screen.width = 160;
		Screen.height = 120;
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		ResManager.setActivity(activity);
		Image.initialize(activity);
		Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		ScriptResourceApi.setCanvas(Graphics.createCanvas(new Canvas(frame)));

		// map 5150: 32 px cells in 2x2 blocks of two tiles, a checker of 64 px squares
		ScriptResourceApi.loadMap("newfiefmap", 5150, 100, 60);
		ScriptResourceApi.renderMap("newfiefmap");
		int even = frame.getPixel(27, 30), odd = frame.getPixel(28, 30);
		assertNotEquals(0, even);
		assertNotEquals(even, odd);
		assertChecker(frame, 100, 60, even, odd);

		// steps of less than a tile reuse the wrapped cache, repainting the strips that enter
		for (int step = 1; step <= 3; step++) {
			// Each move of 30 px is less than the 32 px cell, and the moves add up to 90 px.
			ScriptResourceApi.setMapOffsetX("newfiefmap", 100 + 30 * step);
			ScriptResourceApi.setMapOffsetY("newfiefmap", 60 + 30 * step);
			ScriptResourceApi.renderMap("newfiefmap");
		}
		assertChecker(frame, 190, 150, even, odd);
	}

	private static void assertChecker(Bitmap frame, int viewX, int viewY, int even, int odd) {
		for (int y = 0; y < frame.getHeight(); y++) {
			for (int x = 0; x < frame.getWidth(); x++) {
				// The square index is the sum of the world column and row at 64 px. For example,
				// at x 0 and y 0 with view (190,150), 190/64 + 150/64 = 2 + 2 = 4, which is even.
				int square = (x + viewX) / 64 + (y + viewY) / 64;
				// The message names the failing pixel, so a mismatch points to the strip that was
				// painted wrong.
				assertEquals("at " + x + "," + y, square % 2 == 0 ? even : odd, frame.getPixel(x, y));
			}
		}
	}
}
