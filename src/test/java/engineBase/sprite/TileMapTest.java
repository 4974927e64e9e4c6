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
		int left = frame.getPixel(27, 30), right = frame.getPixel(28, 30);
		assertNotEquals(0, left);
		assertNotEquals(left, right);
		assertEquals(left, frame.getPixel(0, 30));
		assertEquals(right, frame.getPixel(91, 30));
		assertEquals(left, frame.getPixel(92, 30));
		assertEquals(right, frame.getPixel(27, 3));
		assertEquals(right, frame.getPixel(92, 119));

		// 10 px on, the wrapped cache repaints the entering strip: the squares move 10 px left
		ScriptResourceApi.setMapOffsetX("newfiefmap", 110);
		ScriptResourceApi.renderMap("newfiefmap");
		assertEquals(left, frame.getPixel(17, 30));
		assertEquals(right, frame.getPixel(18, 30));
		assertEquals(left, frame.getPixel(82, 30));
		assertEquals(left, frame.getPixel(145, 30));
		assertEquals(right, frame.getPixel(146, 30));
	}
}
