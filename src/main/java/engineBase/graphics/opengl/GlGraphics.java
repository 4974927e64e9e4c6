/*
 * Draws 2D primitives, images and text through OpenGL ES 1.x, either to the screen or to an
 * offscreen framebuffer bound between beginOffscreen and endOffscreen. Coordinates come in with a
 * top-left origin; the static activeFramebuffer and flipState decide whether clip rectangles,
 * anchors, image positions and shape y values are mirrored to match GL's bottom-left origin. Color
 * set by setColor, setRgb and setAlpha is applied by the untextured shape calls, which switch
 * texturing off and back on around each draw. Text goes through FontCache, as whole strings or one
 * character at a time depending on the static textMode.
 */
package engineBase.graphics.opengl;

import android.graphics.Paint;

import engineBase.graphics.opengl.base.GLRenderer;
import engineBase.graphics.opengl.base.Texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class GlGraphics {

	private int		viewWidth;

	private int		viewHeight;

	private int		clipX;

	private int		clipY;

	private int		clipWidth;

	private int		clipHeight;

	private int		alphaPercent;

	private int		rgbColor;

	private float	red;

	private float	green;

	private float	blue;

	/**
	 * Local handle of the OpenGL graphics context.
	 */
	private GL10	gl;
	/**
	 * Direct native-order buffer reused for every shape; each draw writes its coordinates from
	 * index 0 and rewinds before handing it to GL.
	 */
	private ShortBuffer		vertexBuffer;

	private int framebuffer;
	private int savedFramebuffer;

	short[]					vertexCoords;
	private FontCache				fontCache;

	/**
	 * Framebuffer currently bound by this class; 0 means the default framebuffer, where setClip
	 * and the five-argument drawImage convert to GL's bottom-up layout.
	 */
	private static int		activeFramebuffer;

	/**
	 * -1 until the first beginOffscreen probes the target, then 0 for no flip or 1 when shape and
	 * region draws must mirror y.
	 */
	private static byte		flipState				= -1;

	private int extraFlag;

	public static final byte	FLAG_BIT_1	= 1;
	public static final byte	FLAG_BIT_2	= 2;
	public static final byte	FLAG_BIT_4	= 4;
	public static final byte	FLAG_BIT_8	= 8;
	public static final byte	FLAG_BIT_16	= 16;
	public static final byte	FLAG_BIT_32	= 32;
	public static final byte	FLAG_BIT_64	= 64;

	public static final int	LEVEL_3				= 3;
	public static final int	LEVEL_2				= 2;
	public static final int	LEVEL_1				= 1;
	public static final int	LEVEL_0				= 0;

	/**
	 * Paint shared by every FontCache; setFont sets its text size before handing it to the font.
	 */
	static Paint				sharedPaint				= new Paint();

	public static int			textMode				= 1;

	private static void enableTexture(GL10 gl) {

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

	}

	private static void disableTexture(GL10 gl) {

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public GlGraphics() {
		vertexCoords = new short[8];
		fontCache = new FontCache(FontCache.FONT_SIZE_SMALL);
		sharedPaint.setTextSize(fontCache.size);
		fontCache.setPaint(sharedPaint);

		gl = GLRenderer.gl;

		ByteBuffer byteBuf = ByteBuffer.allocateDirect(vertexCoords.length * 2 * 3);
		byteBuf.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuf.asShortBuffer();
	}

	/**
	 * Must be paired with endOffscreen, which pops the two matrices pushed here and rebinds the
	 * framebuffer saved here.
	 */
	public void beginOffscreen() {

		// The static active target is updated after detectFlip, which calls this method again
		// while flipState is 0 so it does not recurse further.
		if (flipState == -1) {
			detectFlip();
		}

		activeFramebuffer = framebuffer;

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();

		int pEnum[] = new int[1];
		// Records the binding in effect before switching, so endOffscreen can restore it.
		gl.glGetIntegerv(GL11ExtensionPack.GL_FRAMEBUFFER_BINDING_OES, pEnum, 0);

		savedFramebuffer = pEnum[0];

		((GL11ExtensionPack) gl)
				.glBindFramebufferOES(
						GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebuffer);

		gl.glClear(GL10.GL_DEPTH_BUFFER_BIT);

		// The projection maps x from 0 to viewWidth and y from 0 to viewHeight, with y increasing
		// upward.
		gl.glOrthof(
				0,
				viewWidth,
				0,
				viewHeight,
				-1, 1);

		gl.glViewport( 0 ,
				0 , viewWidth, viewHeight);

		// Re-applies the stored clip now that activeFramebuffer has changed, because setClip's y
		// conversion depends on it.
		setClip(clipX, clipY, clipWidth, clipHeight);

		enableTexture(gl);
	}

	/**
	 * Draws a probe pixel offscreen and reads it back to find out whether
	 * the offscreen target is vertically flipped.
	 */
	private void detectFlip() {

		// Set before the nested beginOffscreen so that call skips the probe.
		flipState = 0;

		final int viewWidth = this.viewWidth;
		final int viewHeight = this.viewHeight;

		beginOffscreen();

		setClip(0, 0, viewWidth,viewHeight);

		// Fills the view green, then fills a 1x1 clip at the origin yellow; setColor treats these
		// zero alpha bytes as fully opaque.
		setColor((0 << 16 & 0xff0000) + (255 << 8 & 0xff00)
				+ (0 & 0xff));
		fillRect(0, 0, viewWidth,viewHeight);

		setClip(0, 0, 1, 1);

		setColor((255 << 16 & 0xff0000) + (255 << 8 & 0xff00)
				+ (0 & 0xff));

		fillRect(0, 0, 1, 1);

		ByteBuffer data = ByteBuffer.allocate(30);
		// Reads a 2x2 RGBA block, 16 bytes, from GL's bottom-left corner into the 30-byte buffer.
		gl.glReadPixels(0,
				0, 2, 2, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, data);

		if (gl.glGetError() == GL10.GL_NO_ERROR) {

			byte[] pixelArray = new byte[30];

			data.get(pixelArray);

			byte r = pixelArray[0];

			// A red byte of 0xff means the yellow probe landed at GL's origin and no flip is
			// needed; reading the green fill sets flipState to 1. If glReadPixels reported an
			// error, flipState stays 0.
			if (r != (byte) 0xff) {
				flipState = 1;
			}
		}
		setClip(0, 0, viewWidth,viewHeight);

		setColor((0 << 16 & 0xff0000) + (0 << 8 & 0xff00)
				+ (0 & 0xff));
		// Clears the target to black before returning.
		fillRect(0, 0, viewWidth,viewHeight);

		endOffscreen();
	}

	public void drawChar(char character, int x, int y, int anchor) {
		drawString(character + "", x, y, anchor);
	}

	public void setColor(int argb) {
		// A zero alpha byte is taken as fully opaque, so plain 0xRRGGBB values draw solid;
		// 0x80FF0000 gives 128 * 100 / 255 = 50 percent.
		if ((argb & 0xff000000) == 0x00000000) {
			alphaPercent = 100;
		} else {
			// The alpha byte is scaled from 0 to 255 onto 0 to 100, so the 100 clamp never
			// triggers.
			alphaPercent = ((argb >> 24) & 0xff) * 100 / 255;
			if (alphaPercent > 100) {
				alphaPercent = 100;
			}
		}

		rgbColor = argb & 0x00FFFFFF;
		red = ((argb >> 16) & 0xff) / (float) 255;
		green = ((argb >> 8) & 0xff) / (float) 255;
		blue = (argb & 0x0000ff) / (float) 255;
	}

	/**
	 * Resets the clip size to the full target but keeps clipX and clipY.
	 */
	public void setTarget(int target, int width, int height) {
		this.framebuffer = target;
		this.viewHeight = height;
		this.viewWidth = width;
		this.clipWidth = width;
		this.clipHeight = height;
	}

	public void setClip(final int x, final int y, final int width,
			final int height) {
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = width;
		this.clipHeight = height;

		int vy = y;
		// On the default framebuffer y is converted to bottom-up: viewHeight 480, y 10 and height
		// 100 give vy 370.
		if (activeFramebuffer == 0) {
			vy = this.viewHeight - y - height;
		}

		// glScissor rejects negative sizes, so they are clamped to 0.
		final int vwidth = (width < 0) ? 0 : width;
		final int vheight = (height < 0) ? 0 : height;
		gl.glScissor(x, vy, vwidth, vheight);

	}

	public void setFont(FontCache font) {
		sharedPaint.setTextSize(font.size);
		font.setPaint(sharedPaint);
		this.fontCache = font;
	}

	public void drawImage(GlImage img, int x, int y, int anchor) {
		drawImage(img, 0, 0, img.getWidth(), img.getHeight(),
				0, x, y, anchor);
	}

	public void drawImage(GlImage img, int x, int y, int transform, int anchor) {
		drawImage(img, 0, 0, img.getWidth(), img.getHeight(), transform,
				x, y, anchor);
	}

	public void drawImage(GlImage img, int x, int y, int width, int height,
			int anchor) {

		final Texture texture = img.texture;

		int anchorFlip = anchor;

		// On the default framebuffer bit 0x1 of the anchor is toggled before the texture draws
		// with it.
		if (activeFramebuffer == 0) {
			if ((anchor & 0x1) == 0) {
				anchorFlip = anchor | 0x1;
			} else {
				anchorFlip = anchor & ~0x1;
			}
		}

		texture.draw(gl, x, y, width,
				height, anchorFlip);

	}

	public void drawImage(GlImage img, int x, int y, int width, int height,
			int transform, int dx, int dy, int anchor) {

		final Texture texture = img.texture;
		int vtransform = transform;
		int vdy = dy;

		// On a flipped target bit 0x1 of the transform is toggled and the destination y mirrored:
		// viewHeight 480, dy 10 and height 32 give vdy 438.
		if (flipState == 1) {
			if ((transform & 0x1) == 0) {
				vtransform = transform | 0x1;
			} else {
				vtransform = transform & ~0x1;
			}
			vdy = viewHeight - dy - height;
		}

		texture.drawRegion(gl, dx, vdy, x,
				y, width, height, vtransform);
	}

	public void drawString(String str, int x, int y, int anchor) {

		if (str == null || str.equals("")) {
			return;
		}

		// Mode 0 draws each character from the glyph cache and advances by its width; otherwise
		// the whole string is one cached image keyed by the RGB part of the current color.
		if (textMode == 0) {
			drawChars(str.toCharArray(), 0, str.length(), x, y, anchor);
		} else {

			GlImage glyph = fontCache.getGlyph(str, rgbColor);
			if (glyph != null) {

				this.drawImage(glyph, x, y, anchor);

			}
		}
	}

	public void drawString(String str, int offset, int len, int x, int y,int anchor) {
		String substr = str.substring(offset, offset + len);
		drawString(substr, x, y, anchor);
	}

	public void drawChars(char[] chars, int offset, int count, int x, int y, int anchor) {

		final int length = chars.length;

		for (int i = 0; i < count; i++) {

			// Indexes past the end of chars are skipped, and characters without a glyph do not
			// advance x.
			if (offset + i < length) {

				String ch = chars[offset + i] + "";

				GlImage glyph = fontCache.getGlyph(ch, rgbColor);

				if (glyph != null) {
					this.drawImage(glyph, x, y, anchor);
					x += glyph.getWidth();
				}
			}
		}
	}

	public void endOffscreen() {

		// Restores the binding saved by beginOffscreen, then pops the projection and modelview
		// matrices it pushed.
		activeFramebuffer = savedFramebuffer;

		((GL11ExtensionPack) gl)
				.glBindFramebufferOES(
						GL11ExtensionPack.GL_FRAMEBUFFER_OES, activeFramebuffer);

		enableTexture(gl);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();

	}

	public void setAlpha(int alpha) {
		// Converts 0 to 255 into a percent, e.g. 128 gives 50.
		alphaPercent = alpha * 100 / 255;
	}

	public void setRgb(int r, int g, int b) {

		red = r / (float) 255;
		green = g / (float) 255;
		blue = b / (float) 255;

		rgbColor = (r << 16 & 0xff0000) + (g << 8 & 0xff00)
				+ (b & 0xff);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {

		// Lines are mirrored only by flipState, not by activeFramebuffer; each y becomes
		// viewHeight - y.
		if (flipState == 1) {
			y1 = viewHeight - y1;
			y2 = viewHeight - y2;
		}

		vertexCoords[0] = (short) x1;
		vertexCoords[1] = (short) y1;

		vertexCoords[2] = (short) x2;
		vertexCoords[3] = (short) y2;

		// Only the first two vertices are drawn, although all eight values are copied.
		vertexBuffer.put(vertexCoords);
		vertexBuffer.position(0);

		disableTexture(gl);
		gl.glColor4f(red, green, blue, (float) alphaPercent / 100);
		gl.glVertexPointer(2, GL10.GL_SHORT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_LINES, 0, 2);
		// Resets the current color to opaque white so it does not tint later textured draws.
		gl.glColor4f((float) 1, (float) 1, (float) 1, (float) 1);
		enableTexture(gl);
	}

	public FontCache getFont() {
		return this.fontCache;
	}

	public void setExtraFlag(int extraFlag) {
		this.extraFlag = extraFlag;
	}

	public void drawRectFrame(int x, int y, int width, int height) {

		gl.glLineWidth(1);

		if (flipState == 1) {
			y = viewHeight - y - height;
		}

		// Vertices go around the perimeter in order, as GL_LINE_LOOP needs.
		vertexCoords[0] = (short) x;
		vertexCoords[1] = (short) y;

		vertexCoords[2] = (short) (x + width);
		vertexCoords[3] = (short) y;

		vertexCoords[4] = (short) (x + width);
		vertexCoords[5] = (short) (y + height);

		vertexCoords[6] = (short) x;
		vertexCoords[7] = (short) (y + height);

		vertexBuffer.put(vertexCoords);
		vertexBuffer.position(0);

		disableTexture(gl);
		gl.glColor4f(red, green, blue, (float) alphaPercent / 100);
		gl.glVertexPointer(2, GL10.GL_SHORT, 0, vertexBuffer);
		gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
		gl.glColor4f((float) 1, (float) 1, (float) 1, (float) 1);
		enableTexture(gl);
	}

	public int getFontHeight() {
		return (fontCache != null) ? fontCache.getLineHeight() : 0;
	}

	public void fillRect(int x, int y, int width, int height) {

		// Example: viewHeight 480, y 10 and height 100 give y 370.
		if (flipState == 1) {
			y = viewHeight - y - height;
		}

		// Vertices zigzag, bottom pair then top pair, so GL_TRIANGLE_STRIP forms two triangles
		// covering the rectangle.
		vertexCoords[0] = (short) x;
		vertexCoords[1] = (short) y;

		vertexCoords[2] = (short) (x + width);
		vertexCoords[3] = (short) y;

		vertexCoords[4] = (short) x;
		vertexCoords[5] = (short) (y + height);

		vertexCoords[6] = (short) (x + width);
		vertexCoords[7] = (short) (y + height);

		vertexBuffer.put(vertexCoords);
		vertexBuffer.position(0);

		disableTexture(gl);
		gl.glColor4f(red, green, blue, (float) alphaPercent / 100);
		gl.glVertexPointer(2, GL10.GL_SHORT, 0, vertexBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glColor4f((float) 1, (float) 1, (float) 1, (float) 1);
		enableTexture(gl);

	}

	public int getExtraFlag() {
		return extraFlag;
	}

	public int getClipX() {
		return clipX;
	}

	public int getClipY() {
		return clipY;
	}

	public int getClipWidth() {
		return clipWidth;
	}

	public int getClipHeight() {
		return clipHeight;
	}
}
