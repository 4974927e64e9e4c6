/*
 * Holds one bitmap as an OpenGL ES 1.x texture, padded to power-of-two dimensions, while
 * remembering the logical size of the content. Constructors build the bitmap (from an image, a
 * resized copy or rendered text) and init records sizes and allocates vertex buffers. The bitmap
 * is uploaded lazily on the first draw or getTextureId and then recycled. Drawing builds a quad
 * from destination and source rectangles, caching the last ones to skip refilling buffers. A
 * static current filter is shared by all textures created while it is set.
 */
package engineBase.graphics.opengl.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import engineBase.graphics.opengl.base.util.Size;
import engineBase.graphics.opengl.base.util.TextureFilter;
import engineBase.graphics.opengl.base.util.Transform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class Texture {
	public static final int MAX_SIZE = 2048;

	/**
	 * Each new texture stores a reference to currentFilter, so the setNearestFilter and
	 * setLinearFilter changes also reach textures made earlier with that same object, as long as
	 * they have not uploaded yet.
	 */
	private static TextureFilter savedFilter, currentFilter = new TextureFilter(GL10.GL_NEAREST, GL10.GL_NEAREST,
			GL10.GL_CLAMP_TO_EDGE, GL10.GL_CLAMP_TO_EDGE);

	@SuppressWarnings("unused")
	private boolean hasAlpha;

	private Bitmap bitmap;
	private Size size;

	private int[] textureIds = new int[1];
	private boolean uploaded;
	private int width, height;
	private float scaleX, scaleY;
	private TextureFilter filter;

	private static int totalBytes;
	private boolean nearest;

	/**
	 * Copies the source unscaled into an ARGB_8888 bitmap of the given size (cropping or padding)
	 * and recycles the source.
	 */
	public Texture(Bitmap source, Size size) {
		Bitmap.Config config = Bitmap.Config.ARGB_8888;
		Bitmap rescaled = Bitmap.createBitmap((int) size.width, (int) size.height, config);
		Canvas canvas = new Canvas(rescaled);
		canvas.drawBitmap(source, 0, 0, new Paint());
		source.recycle();
		init(rescaled, size);
	}

	public Texture(String s, String fontName, float fontSize, int color) {
		this(s, measureLabel(s, fontName, fontSize), 2, fontName, fontSize, color);
	}

	/**
	 * The height is ascent plus descent, and 4 pixels are added to the width as a margin.
	 */
	private static Size measureLabel(String s, String fontName, float fontSize) {
		Typeface font = Typeface.create(fontName, Typeface.NORMAL);
		Paint paint = new Paint();
		paint.setTypeface(font);
		paint.setTextSize(fontSize);
		int ascent = (int) Math.ceil(-paint.ascent());
		int descent = (int) Math.ceil(paint.descent());
		int textWidth = (int) Math.ceil(paint.measureText(s) + 4);

		return Size.create(textWidth, ascent + descent);
	}

	/**
	 * A 100x60 bitmap pads to 128x64 with the content at top-left and size 100x60; a 3000x1000 one
	 * starts at 4096x1024 and the loop halves it to 2048x512 with size 1500x500.
	 */
	public Texture(Bitmap source) {
		Size rect = Size.create(source.getWidth(), source.getHeight());

		Transform transform = Transform.identity();
		int width = nextPowerOfTwo((int) rect.width);
		int height = nextPowerOfTwo((int) rect.height);

		while (width > MAX_SIZE || height > MAX_SIZE) {
			width /= 2;
			height /= 2;
			transform = transform.scale(.5d, .5d);
			rect.width *= 0.5f;
			rect.height *= 0.5f;
		}

		// The source is drawn without scaling, so content beyond the halved size is cut off; the
		// source bitmap is recycled.
		if (rect.width != width || rect.height != height) {
			Bitmap.Config config = source.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
			Bitmap rescaled = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas();
			canvas.setBitmap(rescaled);
			canvas.drawBitmap(source, 0, 0, null);
			source.recycle();
			source = rescaled;
		}
		init(source, rect);
	}

	/**
	 * Draws the string into a power-of-two ARGB bitmap; align 0 centres it, 1 right-aligns it, 2
	 * left-aligns it, and any other value centres it.
	 */
	public Texture(String s, Size size, int align, String fontName, float fontSize, int color) {
		Typeface font = Typeface.create(fontName, Typeface.NORMAL);
		Paint paint = new Paint();
		paint.setTypeface(font);
		paint.setTextSize(fontSize);
		int ascent = (int) Math.ceil(-paint.ascent());
		int descent = (int) Math.ceil(paint.descent());
		int textWidth = (int) Math.ceil(paint.measureText(s));

		int width = nextPowerOfTwo((int) size.width);
		int height = nextPowerOfTwo((int) size.height);

		addTotalBytes(width * height);

		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		int x = 0;
		// The baseline centres the text box vertically; with the size from measureLabel the
		// padding term is 0, so y equals the ascent.
		int y = ((int) size.height - (ascent + descent)) / 2 + ascent;

		switch (align) {
		case 0:
			x = ((int) size.width - textWidth) / 2;
			break;
		case 1:
			x = (int) size.width - textWidth;
			break;
		case 2:
			x = 0;
			break;
		default:
			x = ((int) size.width - textWidth) / 2;
			break;
		}

		paint.setAntiAlias(true);
		// Adding 0xff000000 makes a colour with no alpha byte opaque: 0x00FF0000 becomes
		// 0xFFFF0000.
		paint.setColor(0xff000000 + color);
		canvas.drawText(s, x, y, paint);

		init(bmp, size);
	}

	/**
	 * Adds width*height to the running total, and a total that goes negative is reset to 0.
	 */
	public static void addTotalBytes(int count) {
		totalBytes += count;
		if (totalBytes < 0) {
			totalBytes = 0;
		}
	}

	private void init(Bitmap bitmap, Size size) {
		this.bitmap = bitmap;
		hasAlpha = bitmap.hasAlpha();
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.size = size;

		// The scales map logical size onto the padded bitmap: 100 over 128 gives 0.78125.
		this.scaleX = this.size.width / width;
		this.scaleY = this.size.height / height;
		this.filter = currentFilter;

		// Prepare the buffer for the vertex X, Y and the texture S,T
		// vertices
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asShortBuffer();

		byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		texCoordBuffer = byteBuffer.asFloatBuffer();
	}

	public static void setDefaultFilter(final TextureFilter filter) {
		currentFilter = filter;
	}

	/**
	 * 256 returns 256 and 300 returns 512; 1 returns 1 through the loop, and 0 returns 0.
	 */
	private static int nextPowerOfTwo(int number) {
		if (number != 1 && (number - 1 & number) == 0) {
			return number;
		}

		int result = 1;
		while (result < number) {
			result <<= 1;
		}
		return result;
	}

	public static int getTotalBytes() {
		return totalBytes;
	}

	public static TextureFilter getFilter() {
		return currentFilter;
	}

	/**
	 * Needs an earlier saveFilter; otherwise currentFilter becomes null.
	 */
	public static void restoreFilter() {
		currentFilter = savedFilter;
	}

	public static void saveFilter() {
		savedFilter = currentFilter.copy();
	}

	/**
	 * Mutates the shared filter object rather than replacing it.
	 */
	public static void setNearestFilter() {
		currentFilter.minFilter = GL10.GL_NEAREST;
		currentFilter.magFilter = GL10.GL_NEAREST;
	}

	public static void setLinearFilter() {
		currentFilter.minFilter = GL10.GL_LINEAR;
		currentFilter.magFilter = GL10.GL_LINEAR;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * After release the bitmap is already recycled, so upload cannot recreate the texture and
	 * later draws return without drawing.
	 */
	public void release(GL10 gl) {
		if (uploaded) {
			gl.glDeleteTextures(textureIds.length, textureIds, 0);
			textureIds[0] = 0;
			uploaded = false;
		}
	}

	private int lastDstX, lastDstY, lastDstW, lastDstH;

	public void draw(GL10 gl, int dstX, int dstY, int dstWidth, int dstHeight, int rotation) {
		drawRegionFlipped(gl, dstX, dstY, dstWidth, dstHeight, 0, 0, (int) size.width, (int) size.height, rotation);
	}

	public void drawRegion(GL10 gl, int dstX, int dstY, int srcX, int srcY, int width, int height, int rotation) {
		drawRegionFlipped(gl, dstX, dstY, width, height, srcX, srcY, width, height, rotation);
	}

	private int lastSrcX, lastSrcY, lastSrcW, lastTexHeight, lastFlip;

	/**
	 * Uploads on demand, then draws a two-triangle strip. The vertices run top-left, top-right,
	 * bottom-left, bottom-right in destination pixels.
	 */
	public void drawRegionFlipped(GL10 gl, int dstX, int dstY, int dstWidth, int dstHeight, int srcX, int srcY,
			int srcWidth, int srcHeight, int rotation) {
		if (!uploaded) {
			upload(gl);
			if (!uploaded) {
				return;
			}
		}

		// Buffers are refilled only when the rectangle changes; the cache starts at zeros, so an
		// all-zero first rectangle leaves the buffer unfilled.
		if (dstX != lastDstX || dstY != lastDstY || dstWidth != lastDstW || dstHeight != lastDstH) {
			vertexCoords[0] = (short) dstX;
			vertexCoords[1] = (short) dstY;
			vertexCoords[2] = (short) (dstX + dstWidth);
			vertexCoords[3] = (short) dstY;
			vertexCoords[4] = (short) dstX;
			vertexCoords[5] = (short) (dstY + dstHeight);
			vertexCoords[6] = (short) (dstX + dstWidth);
			vertexCoords[7] = (short) (dstY + dstHeight);

			vertexBuffer.put(vertexCoords);
			vertexBuffer.position(0);

			lastDstX = dstX;
			lastDstY = dstY;
			lastDstW = dstWidth;
			lastDstH = dstHeight;
		}

		if (srcX != lastSrcX || srcY != lastSrcY || srcWidth != lastSrcW || srcHeight != lastTexHeight
				|| rotation != lastFlip) {
			// Source pixels are divided by the padded size, so 0..100 in a 128-wide texture spans
			// 0 to 0.78125. Here u and v are horizontal and s and t vertical.
			float u = ((float) srcX) / getWidth();
			float v = ((float) (srcX + srcWidth)) / getWidth();
			float s = ((float) srcY) / getHeight();
			float t = ((float) (srcY + srcHeight)) / getHeight();

			// Rotation here mirrors rather than turns: 2 swaps left and right, 1 swaps top and
			// bottom, 3 does both; other values keep the previous coordinates.
			if (rotation == 0) {
				texCoords[0] = u;
				texCoords[1] = s;
				texCoords[2] = v;
				texCoords[3] = s;
				texCoords[4] = u;
				texCoords[5] = t;
				texCoords[6] = v;
				texCoords[7] = t;
			} else if (rotation == 2) {
				texCoords[0] = v;
				texCoords[1] = s;
				texCoords[2] = u;
				texCoords[3] = s;
				texCoords[4] = v;
				texCoords[5] = t;
				texCoords[6] = u;
				texCoords[7] = t;
			} else if (rotation == 1) {
				texCoords[0] = u;
				texCoords[1] = t;
				texCoords[2] = v;
				texCoords[3] = t;
				texCoords[4] = u;
				texCoords[5] = s;
				texCoords[6] = v;
				texCoords[7] = s;
			} else if (rotation == 3) {
				texCoords[0] = v;
				texCoords[1] = t;
				texCoords[2] = u;
				texCoords[3] = t;
				texCoords[4] = v;
				texCoords[5] = s;
				texCoords[6] = u;
				texCoords[7] = s;
			}

			texCoordBuffer.put(texCoords);
			texCoordBuffer.position(0);

			lastSrcX = srcX;
			lastSrcY = srcY;
			lastSrcW = srcWidth;
			lastTexHeight = srcHeight;
			lastFlip = rotation;
		}

		// With alpha the source colour is added unscaled, matching Android's premultiplied bitmap
		// data; opaque textures scale it by source alpha.
		gl.glBlendFunc(hasAlpha ? GL10.GL_ONE : GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glVertexPointer(2, GL10.GL_SHORT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private ShortBuffer vertexBuffer;

	private short[] vertexCoords = new short[4 * 2];

	private FloatBuffer texCoordBuffer;
	private float[] texCoords = new float[4 * 2];

	public void setNearest(boolean state) {
		this.nearest = state;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Recycling after the upload frees CPU memory; the GPU copy is then the only copy of the
	 * pixels.
	 */
	public void upload(GL10 gl) {
		if (!uploaded && bitmap != null) {
			gl.glGenTextures(1, textureIds, 0);
			applyFilter(gl);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
			bitmap = null;
			uploaded = true;
		}
	}

	public float getVirtualWidth() {
		return size.width;
	}

	/**
	 * Leaves this texture bound; the nearest flag overrides only min and mag, and wrap always
	 * comes from the stored filter.
	 */
	public void applyFilter(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		// when the flag is set, nearest filtering overrides the texture's filter
		if (nearest) {
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		} else {
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter.minFilter);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter.magFilter);
		}
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, filter.wrapS);
		gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, filter.wrapT);
	}

	public float getVirtualHeight() {
		return size.height;
	}

	public void generateMipmap(GL10 gl) {
		assert (width == nextPowerOfTwo(width) && height == nextPowerOfTwo(height))
				: "Mimpap texture only works in POT textures";
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL11.GL_GENERATE_MIPMAP, GL10.GL_TRUE);
		// upload has recycled the bitmap: the levels are made from the level 0 that the texture holds
		((GL11ExtensionPack) gl).glGenerateMipmapOES(GL10.GL_TEXTURE_2D);
	}

	private GL10 gl;

	/**
	 * Caches the renderer's GL on first use and uploads lazily, so the id is 0 until a GL context
	 * exists.
	 */
	public int getTextureId() {
		if (gl == null)
			gl = GLRenderer.gl;
		if (gl != null)
			upload(gl);
		return textureIds[0];
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public boolean isMutable() {
		return false;
	}

	public final Size getSize() {
		return size;
	}
}
