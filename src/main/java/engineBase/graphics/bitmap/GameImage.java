/*
 * Wraps an Android Bitmap for the engine, with static factories that build one from a size, an
 * existing bitmap, a pixel array, a stream or an asset path, plus whole-image operations for
 * rotating, cropping and recoloring. Asset loading reads through the Activity stored by
 * setActivity, so that call has to come first. Drawing onto the image goes through getPainter,
 * which lazily binds a Canvas to the bitmap and wraps it; releaseCanvas and recycle undo that
 * binding. Most loaders print and swallow exceptions, so callers can get a wrapper whose bitmap is
 * null, which getWidth and getHeight report as 0.
 */
package engineBase.graphics.bitmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.InputStream;

/**
 * Bitmap-backed image with a lazily created canvas painter.
 */
public class GameImage {
	protected Bitmap	bitmap;
	/**
	 * Shared 1x1 bitmap that releaseCanvas points a canvas at, so the canvas stops referring to
	 * the image's own bitmap.
	 */
	private static Bitmap	placeholderBitmap	= Bitmap.createBitmap(1, 1,
														Bitmap.Config.RGB_565);
	private static Activity	activity;
	CanvasGraphics			painter;
	Canvas					canvas;

	/**
	 * Rotates about the image center and recycles the input when a new bitmap is produced, so
	 * callers must use only the returned bitmap afterwards. A zero angle or null input is returned
	 * as is, and on OutOfMemoryError the original unrotated bitmap comes back.
	 */
	public static Bitmap rotate(Bitmap img, int angle) {

		if (angle == 0 || null == img)
			return img;

		Matrix matrix = new Matrix();
		matrix.setRotate(angle, img.getWidth() / 2.0f, img.getHeight() / 2.0f);

		try {
			Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
					img.getHeight(), matrix, true);
			// createBitmap can hand back the source itself, and recycling it then would destroy
			// the result.
			if (img != rotatedImg) {
				img.recycle();
				img = rotatedImg;
			}
		} catch (OutOfMemoryError e) {
			// keep the unrotated bitmap when memory runs out
		}

		return img;
	}

	public static GameImage create(int w, int h, boolean alpha)
			{
		GameImage image = new GameImage();

		image.bitmap = Bitmap.createBitmap(w, h,
				(alpha) ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		
		return image;
	}

	public static GameImage wrap(Bitmap img)
			{
		if (img == null) {
			return null;
		}

		GameImage image = new GameImage();
		image.bitmap = img;
		return image;
	}

	public static GameImage adjustColor(Bitmap srcImg, int transPercent,
			int rAdjust, int gAdjust, int bAdjust) {

		if (srcImg == null)
			return null;

		try {
			// A negative transPercent keeps each pixel's own alpha; otherwise 0 to 100 is scaled
			// to 0 to 255, e.g. 50 becomes 127.
			if (transPercent >= 0) {
				transPercent = transPercent * 255 / 100;
			}
			int width = srcImg.getWidth();
			int height = srcImg.getHeight();

			int[] pixels = new int[width * height];
			srcImg.getPixels(pixels, 0, width, 0, 0, width, height);

			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int index = y * width + x;
					int pixel = pixels[index];
					// Channels are clamped to the range 0 to 255 before the masks below keep
					// their low eight bits.
					int r = ((pixel >> 16) & 0xff) + rAdjust;
					r = (r > 255) ? 255 : (r < 0) ? 0 : r;

					int g = ((pixel >> 8) & 0xff) + gAdjust;
					g = (g > 255) ? 255 : (g < 0) ? 0 : g;

					int b = (pixel & 0xff) + bAdjust;
					b = (b > 255) ? 255 : (b < 0) ? 0 : b;

					// non-transparent pixels take the requested alpha
					if (pixel != 0 && transPercent >= 0) {
						// Only pixels that are entirely zero keep alpha 0; the color channels were
						// already read from the original value above, so replacing pixel here only
						// changes the alpha byte used below.
						pixel = transPercent << 24;
					}

					// Example: 0xFF102030 with rAdjust 250 and transPercent -1 gives red 0x10 +
					// 250 = 266, clamped to 255, so the result is 0xFFFF2030.
					pixels[index] = (pixel & 0xff000000)
							+ ((r << 16) & 0x00FF0000)
							+ ((g << 8) & 0x0000FF00) + (b & 0x000000ff);

				}
			}

			GameImage img = fromPixels(pixels, width, height);

			return img;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}

	/**
	 * Bitmap.createBitmap throws when the rectangle falls outside the source; that is caught, and
	 * the returned image then holds a null bitmap.
	 */
	public static GameImage crop(GameImage image, int x, int y, int w,
			int h, int preserveRGB) {

		GameImage newImage = new GameImage();

		try {
			newImage.bitmap = Bitmap.createBitmap(image.bitmap, x, y, w, h);
		} catch (Exception exp) {
			exp.printStackTrace();
		}

		return newImage;
	}

	public static GameImage loadStream(InputStream in) {
		GameImage wrapper = new GameImage();
		try {
			wrapper.bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return wrapper;
	}

	public static GameImage loadAsset(String path) {
		GameImage wrapper = new GameImage();
		try {
			InputStream in = GameImage.activity.getAssets().open(path);
			wrapper.bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return wrapper;
	}

	public static GameImage fromPixels(int[] pixels, int width, int height)
			{
		try {
			GameImage wrapper = new GameImage();

			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);

			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

			wrapper.bitmap = bitmap;

			return wrapper;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}

	public static GameImage fromPixelsRaw(int[] pixels, int width, int height,
			boolean withAlpha) {

		GameImage wrapper = new GameImage();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		wrapper.bitmap = bitmap;

		return wrapper;
	}

	public static void setActivity(Activity act) {
		activity = act;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void getPixels(int[] pixels, int offset, int scanlength, int x,
			int y, int width, int height) {
		bitmap.getPixels(pixels, offset, scanlength, x, y, width, height);
	}

	/**
	 * The canvas and painter are built once and reused; after releaseCanvas or recycle the next
	 * call binds a new canvas to whatever bitmap is current.
	 */
	public CanvasGraphics getPainter() {
		if (this.painter == null) {
			if (this.canvas == null) {
				this.canvas = new Canvas();
				this.canvas.setBitmap(this.bitmap);
			}
			this.painter = new CanvasGraphics(this.canvas);
		}
		return this.painter;
	}

	public int getWidth() {
		return (bitmap != null) ? bitmap.getWidth() : 0;
	}

	public int getHeight() {
		return (bitmap != null) ? bitmap.getHeight() : 0;
	}

	/**
	 * Detaches the canvas first, then recycles and clears the bitmap, so a second call does
	 * nothing.
	 */
	public void recycle() {
		releaseCanvas();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void releaseCanvas() {
		if (canvas != null) {
			canvas.setBitmap(placeholderBitmap);
			canvas = null;
			painter = null;
		}
	}
}
