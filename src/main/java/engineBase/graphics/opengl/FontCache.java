/*
 * Measures text with a size-specific copy of a shared Paint and caches rendered text images per
 * string and color for the OpenGL renderer. getGlyph keeps a two-level table, string to color to
 * GlImage, and before adding a new string it may empty the whole table: by image count when
 * GlGraphics.textMode is 0, or by total texture bytes when it is 1. GlGraphics calls setPaint
 * whenever it selects this font, so the stored line height follows the paint.
 */
package engineBase.graphics.opengl;

import android.graphics.Paint;

import engineBase.graphics.opengl.base.Texture;

import java.util.Enumeration;
import java.util.Hashtable;

import scriptAPI.api.ScriptUtil;

public class FontCache {

	public static final byte	FONT_SIZE_SMALL			= 16;
	public static final byte	FONT_SIZE_MEDIUM			= 20;
	public static final int	FONT_SIZE_LARGE			= 30;
	public static byte			STYLE_NORMAL				= 0;
	public static byte			STYLE_BOLD					= 0;
	public static byte			STYLE_ITALIC				= 0;
	private Hashtable			cacheHash					= new Hashtable();

	int	size;

	Paint	paint;

	int	lineHeight;

	/**
	 * Line height is taken from a copy of the shared paint sized to this font; setPaint recomputes
	 * it after the paint changes.
	 */
	public FontCache(int size) {
		this.size = size;
		this.paint = GlGraphics.sharedPaint;
		Paint.FontMetrics metrics = sized().getFontMetrics();
		// Ascent is negative, so with ascent -14.8 and descent 3.9 the height is ceil(18.7) = 19.
		lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
	}

	public static FontCache create(int face, int style, int size) {
		return new FontCache(size);
	}
	
	public int getLineHeight() {
		return lineHeight;
	}

	public int measureWidth(char ch) {
		return (int) sized().measureText(ch + "");
	}

	public int measureWidth(String str) {
		return (int) sized().measureText(str);
	}

	public int measureWidth(String str, int offset, int length) {
		return (int) sized().measureText(str, offset, offset + length);
	}

	public int measureWidth(char[] data, int offset, int length) {
		return (int) sized().measureText(data, offset, length);
	}

	/**
	 * Works on a copy, so setting the size never changes the paint held in the paint field.
	 */
	private Paint sized() {
		Paint p = new Paint(paint);
		p.setTextSize(size);
		return p;
	}

	public GlImage getGlyph(String str, int color) {
		Hashtable cache = (Hashtable) cacheHash.get(str);

		boolean shouldFlushCache = false;

		if (cache == null) {

			if (GlGraphics.textMode == 0) {

				int count = 0;
				for (Enumeration e = cacheHash.elements(); e.hasMoreElements();) {
					Hashtable c = (Hashtable) e.nextElement();
					count += c.size();
				}
				// Counts cached images across all strings, not distinct strings.
				if (count >= 3000) {
					shouldFlushCache = true;
				}
			} else if (GlGraphics.textMode == 1) {
				// flush once glyph textures use about two screens of memory
				int bytes = Texture.getTotalBytes();
				// Example: an 800x480 screen gives a limit of 768000 bytes; the counter is lowered
				// by the amount found, so it starts again from about zero after the flush.
				if (bytes >= ScriptUtil.getScreenWidth()
						* ScriptUtil.getScreenHeight() * 2) {
					Texture.addTotalBytes(-bytes);
					shouldFlushCache = true;
				}
			}

			if (shouldFlushCache) {
				Enumeration e = cacheHash.elements();
				while (e.hasMoreElements()) {
					Hashtable c = (Hashtable) e.nextElement();
					for (Enumeration e1 = c.elements(); e1.hasMoreElements();) {
						GlImage img = (GlImage) e1.nextElement();
						img.reset();
					}
				}
				cacheHash.clear();
			}

			cache = new Hashtable();

			// Strings that measure zero wide get no image, so getGlyph returns null for them,
			// while their empty color table is still stored.
			if (this.measureWidth(str) > 0) {
				GlImage glyph = GlImage.fromText(str, size, color);

				cache.put(color, glyph);

			}
			cacheHash.put(str, cache);

		} else if (!cache.containsKey(color)) {

			if (this.measureWidth(str) > 0) {
				GlImage glyph = GlImage.fromText(str, size, color);
				cache.put(color, glyph);
			}

		}

		return (GlImage) cache.get(color);
	}

	public void setPaint(Paint p) {
		paint = p;
		Paint.FontMetrics metrics = sized().getFontMetrics();
		lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent);
	}

}
