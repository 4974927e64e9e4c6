/*
 * Image holds one backend image, a canvas GameImage or a GlImage, picked by RenderMode in
 * whichever static factory built it. The other field stays null, so every later call must run in
 * the same mode. Each factory creates an empty Image and fills that one field from a size, bitmap,
 * stream, asset, pixel array or region of another Image. getGraphics lazily wraps the backend's
 * painter or sprite batch in a Graphics. dispose frees the backend image, and reload releases its
 * drawing resources and drops the cached Graphics.
 */
package engineBase.graphics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import engineBase.graphics.bitmap.GameImage;
import engineBase.graphics.opengl.GlImage;

import java.io.InputStream;

public class Image {

    Graphics graphics;

    GameImage canvasImage;
    GlImage glImage;

    public Image() {
    }

    /**
     * Rotates the bitmap about its centre by angle degrees; an angle of 0 or a null bitmap returns
     * the input unchanged.
     */
    public static Bitmap rotate(Bitmap bitmap, int angle) {
        RenderMode.getMode();

        if (angle != 0 && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            // If memory runs out, the OutOfMemoryError is swallowed and the unrotated bitmap is
            // returned.
            try {
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap can return the same object, so the source is recycled only when a
                // new bitmap came back. After a successful rotation the caller's original bitmap
                // can no longer be used.
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }
            } catch (OutOfMemoryError ex) {
                // Do nothing
            }
        }

        return bitmap;
    }

    public static Image createBlank(int width, int height, boolean multiply) {
        final Image image = new Image();

        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            image.canvasImage = GameImage.create(width, height, multiply);
        } else {
            image.glImage = GlImage.createBlank(width, height, multiply);
        }

        return image;
    }

    public static Image fromBitmap(Bitmap bitmap) {
        final Image image = new Image();

        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            image.canvasImage = GameImage.wrap(bitmap);
        } else {
            image.glImage = GlImage.fromBitmap(bitmap);
        }

        return image;
    }

    public static Image fromBitmapRegion(Bitmap bitmap, int srcX, int srcY, int w, int h) {
        final Image image = new Image();

        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            image.canvasImage = GameImage.adjustColor(bitmap, srcX, srcY, w, h);
        } else {
            image.glImage = GlImage.adjustColor(bitmap, srcX, srcY, w, h);
        }

        return image;
    }

    /**
     * Reads the source's backend half for the current mode, so source must have been built in that
     * same mode.
     */
    public static Image copyRegion(Image source, int srcX, int srcY, int w, int h, int options) {
        final Image image = new Image();

        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            image.canvasImage = GameImage.crop(source.canvasImage, srcX, srcY, w, h, options);
        } else {
            image.glImage = GlImage.createSubImage(source.glImage, srcX, srcY, w, h, options);
        }

        return image;
    }

    public static Image fromStream(InputStream stream) {
        final Image image = new Image();

        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            image.canvasImage = GameImage.loadStream(stream);
        } else {
            image.glImage = GlImage.fromStream(stream);
        }

        return image;
    }

    /** Null when the file can't be read or decoded. */
    public static Image fromPath(String fileName) {
        final Image image = new Image();

        // The Image is returned only when the backend produced a bitmap or a texture; otherwise
        // the partly built object is dropped.
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            image.canvasImage = GameImage.loadAsset(fileName);
            return image.canvasImage.getBitmap() == null ? null : image;
        } else {
            image.glImage = GlImage.fromAsset(fileName);
            return image.glImage.getTexture() == null ? null : image;
        }
    }

    public static Image fromPixels(int[] rgb, int width, int height) {
        final Image image = new Image();

        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            image.canvasImage = GameImage.fromPixels(rgb, width, height);
        } else {
            image.glImage = GlImage.fromPixels(rgb, width, height);
        }

        return image;
    }

    public static Image fromPixelsAlpha(int[] rgbData, int width, int height, boolean hasAlpha) {
        final Image image = new Image();

        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            image.canvasImage = GameImage.fromPixelsRaw(rgbData, width, height, hasAlpha);
        } else {
            image.glImage = GlImage.fromPixelsFlagged(rgbData, width, height, hasAlpha);
        }

        return image;
    }

    /**
     * Hands the activity only to the backend chosen now; the other backend never receives it.
     */
    public static void initialize(Activity activity) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            GameImage.setActivity(activity);
        } else {
            GlImage.setActivity(activity);
        }
    }

    public GameImage getCanvasImage() {
        return canvasImage;
    }

    /**
     * Copies pixels out of the canvas image into rgb by passing every argument on to
     * GameImage.getPixels; in GL mode rgb is left untouched.
     */
    public void drawPixels(int[] rgb, int offset, int w, int x, int y, int width, int height) {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasImage.getPixels(rgb, offset, w, x, y, width, height);
        }
    }

    public GlImage getGlImage() {
        return glImage;
    }

    public Graphics getGraphics() {
        // Created on first call and reused until reload.
        if (graphics == null) {
            graphics = new Graphics();

            if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
                graphics.canvasGraphics = canvasImage.getPainter();
            } else {
                graphics.glGraphics = glImage.getSpriteBatch();
            }
        }

        return graphics;
    }

    public int getWidth() {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasImage.getWidth() : glImage.getWidth();
    }

    public int getHeight() {
        return RenderMode.getMode() == RenderMode.MODE_CANVAS ? canvasImage.getHeight() : glImage.getHeight();
    }

    /**
     * The field is nulled after release, so a later getWidth, getHeight or reload on this Image
     * dereferences null.
     */
    public void dispose() {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasImage.recycle();
            canvasImage = null;
        } else {
            glImage.reset();
            glImage = null;
        }
    }

    /**
     * Releases the backend's canvas or buffers, then drops the cached Graphics, so the next
     * getGraphics asks the backend for its painter or sprite batch again.
     */
    public void reload() {
        if (RenderMode.getMode() == RenderMode.MODE_CANVAS) {
            canvasImage.releaseCanvas();
        } else {
            glImage.releaseBuffers();
        }
        graphics = null;
    }
}
