/*
 * Checks that Graphics in canvas mode draws correctly, by drawing into a real 100x60 ARGB bitmap
 * under Robolectric's native graphics and reading pixels back. JUnit makes a new instance for each
 * test, so each test starts on a fresh, fully transparent frame, where an untouched pixel reads 0.
 * The @Before step selects canvas rendering, sets the static Screen size to the bitmap's size and
 * wraps a Canvas over the frame. The inked helper checks text placement by looking for any white
 * pixel in a rectangle, so it does not depend on glyph shapes. One test only builds a GL view,
 * pauses it and resumes it.
 */
package engineBase.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import engineBase.graphics.opengl.base.BaseGLSurfaceView;
import engineBase.scene.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphicsTest {
	private final Bitmap frame = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
	private Graphics g;

	@Before
	public void canvasMode() {
		RenderMode.setMode(RenderMode.MODE_CANVAS);
		Screen.width = 100;
		// Screen's static size matches the bitmap, 100x60.
		Screen.height = 60;
		g = Graphics.createCanvas(new Canvas(frame));
	}

	@Test
	public void drawsShapesImageAndText() {
		// a colour without alpha is drawn opaque
		g.setColor(0x0000FF);
		g.fillRect(0, 0, 10, 10);
		// Color.BLUE is 0xFF0000FF, so this match shows that the missing alpha byte of 0x0000FF
		// was drawn as full alpha.
		assertEquals(Color.BLUE, frame.getPixel(5, 5));

		// an image anchored at its bottom-right corner ends just before the point
		Bitmap green = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		// A 4x4 image anchored bottom-right at (40,40) covers x and y 36 through 39.
		g.drawImage(Image.fromBitmap(green), 40, 40, Graphics.ANCHOR_BOTTOM | Graphics.ANCHOR_RIGHT);
		assertEquals(Color.GREEN, frame.getPixel(36, 36));
		assertEquals(Color.GREEN, frame.getPixel(39, 39));
		assertEquals(0, frame.getPixel(40, 40));

		// top-anchored text lies below its y, inside the clip only
		g.setClip(60, 0, 40, 60);
		g.setColor(0xFFFFFFFF);
		g.drawString("WWWW", 50, 30, Graphics.ANCHOR_TOP | Graphics.ANCHOR_LEFT);
		// With a top anchor at y 30, ink must appear in rows 30 and below inside the clip, and in
		// neither the clipped-off left part nor the rows 21 to 29 above it.
		assertTrue(inked(60, 30, 100, 60));
		assertFalse(inked(0, 30, 60, 60));
		assertFalse(inked(60, 21, 100, 30));
	}

	@Test
	public void drawsAMirroredRegionOfAnImage() {
		int[] columns = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
		Image strip = Image.fromBitmap(Bitmap.createBitmap(columns, 4, 1, Bitmap.Config.ARGB_8888));
		// columns 0..2, mirrored: blue, green, red, and nothing of the rest
		g.drawRegion(strip, 0, 0, 3, 1, Graphics.FLIP_HORIZONTAL, 10, 5, 0);
		assertEquals(Color.BLUE, frame.getPixel(10, 5));
		assertEquals(Color.GREEN, frame.getPixel(11, 5));
		assertEquals(Color.RED, frame.getPixel(12, 5));
		assertEquals(0, frame.getPixel(9, 5));
		assertEquals(0, frame.getPixel(13, 5));
	}

	@Test
	public void drawsARegionAnchoredByItsOwnSize() {
		int[] columns = { Color.RED, Color.GREEN, Color.BLUE, Color.WHITE };
		Image strip = Image.fromBitmap(Bitmap.createBitmap(columns, 4, 1, Bitmap.Config.ARGB_8888));
		// columns 1..2 anchored at their right edge end just before x 20
		g.drawRegion(strip, 1, 0, 2, 1, Graphics.FLIP_NONE, 20, 5, Graphics.ANCHOR_TOP | Graphics.ANCHOR_RIGHT);
		assertEquals(Color.GREEN, frame.getPixel(18, 5));
		assertEquals(Color.BLUE, frame.getPixel(19, 5));
		assertEquals(0, frame.getPixel(20, 5));
	}

	@Test
	public void fillsATriangle() {
		g.setColor(0xFFFFFFFF);
		// The triangle's right angle sits at the origin and its legs are 20 long, so (5,5) lies
		// inside because 5 + 5 < 20.
		g.fillTriangle(0, 0, 20, 0, 0, 20);
		assertEquals(Color.WHITE, frame.getPixel(5, 5));
	}

	@Test
	public void drawsARunOfChars() {
		g.setColor(0xFFFFFFFF);
		g.drawChars("WWW".toCharArray(), 0, 3, 30, 50, 0);
		// The chars are drawn with anchor 0 at y 50, and ink is sought from row 30 through row 50,
		// at or above that y.
		assertTrue(inked(30, 30, 100, 51));
	}

	@Test
	public void measuresAFontAtItsOwnSize() {
		// the graphics has the small font set; a large font still measures larger
		assertTrue(new Font(Font.LARGE_SIZE).getTextWidth("WWWW") > new Font(Font.SMALL_SIZE).getTextWidth("WWWW"));
		assertTrue(new Font(Font.LARGE_SIZE).getHeight() > new Font(Font.SMALL_SIZE).getHeight());
	}

	@Test
	public void glViewResumesAfterAPause() {
		// GL cannot render here: the view is built, paused and resumed with no surface
		BaseGLSurfaceView view = new BaseGLSurfaceView(Robolectric.buildActivity(Activity.class).get()) {
			@Override
			public void onCreateGame() {
			}
		};
		view.onPause();
		view.resume();
		assertTrue(view.isFocusableInTouchMode());
	}

	/**
	 * Scans the half-open rectangle [x1,x2) x [y1,y2) and returns at the first pure-white pixel.
	 */
	private boolean inked(int x1, int y1, int x2, int y2) {
		for (int y = y1; y < y2; y++) {
			for (int x = x1; x < x2; x++) {
				if (frame.getPixel(x, y) == Color.WHITE) {
					return true;
				}
			}
		}
		return false;
	}
}
