/*
 * Loads resources from the app's assets through ResManager under Robolectric in canvas mode.
 * Before any load, the activity is handed to both ResManager and Image. One test fetches a picture
 * with a waiting request, checks by identity that it is cached, and checks its decoded size. The
 * other starts the loader thread with init and polls a non-waiting request until the sprite
 * arrives.
 */
package engineBase.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import engineBase.graphics.Image;
import engineBase.graphics.RenderMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResManagerTest {

	@Before
	public void fromAssets() {
		RenderMode.setMode(RenderMode.MODE_CANVAS);
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		ResManager.setActivity(activity);
		Image.initialize(activity);
	}

	@Test
	public void loadsAPictureFromAssetsOnceAndDecodesIt() {
		// data/12128.dat: a 72x28 picture record
		Res res = ResManager.getRes(12128, true);
		assertEquals(12128, res.resId);
		assertTrue(res.flag);
		// The same object on a second request shows the resource was cached, not loaded again.
		assertSame(res, ResManager.getRes(12128, true));
		Image img = ResManager.getPngImg(12128);
		assertEquals(72, img.getWidth());
		assertEquals(28, img.getHeight());
	}

	@Test
	public void theLoaderThreadServesARequestThatDoesNotWait() throws Exception {
		ResManager.init();
		// A non-waiting request returns null at first, leaving the load to the loader thread.
		assertNull(ResManager.getRes(10123, false));
		// Polls every 20 ms with a 5 s deadline on nanoTime, so the test cannot hang.
		long end = System.nanoTime() + 5_000_000_000L;
		while (ResManager.getRes(10123, false) == null && System.nanoTime() < end) {
			Thread.sleep(20);
		}
		assertEquals(120, ((SpriteRes) ResManager.getRes(10123, false)).getWidth2());
	}
}
